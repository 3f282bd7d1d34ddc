/*
 * Checks BelrevexToast's two ways of showing text. show goes through a platform Toast that
 * ShadowToast records, centred and long. makeText adds its own view to the activity's window
 * manager, shows one at a time and removes it after its duration. The second test installs
 * ViewToastShadow so Toast.makeText builds a toast with a real text view, as for target SDK 29. It
 * then sleeps and runs the main looper for up to 10 seconds until the toast's window is gone.
 */
package com.belrevex.overseas.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import com.belrevex.overseas.sdk.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BelrevexToastTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and window
     * manager.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Toast.makeText as the platform runs it for the game's target SDK (29): the toast has its own view. */
    @Implements(Toast.class)
    public static class ViewToastShadow extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // ToastPresenter.getTextToastView gives the platform's default text toast view, so
            // this toast carries a view with the text in it.
            Toast toast = new Toast(context);
            toast.setView(ToastPresenter.getTextToastView(context, text));
            toast.setDuration(duration);
            return toast;
        }
    }

    @Before
    public void showContent() {
        // Each activity gets an empty FrameLayout as content before any toast is shown.
        activity.setContentView(new FrameLayout(activity));
    }

    @Test
    public void showPostsCentredToast() {
        BelrevexToast.show(activity, "copied");
        assertEquals("copied", ShadowToast.getTextOfLatestToast());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
    }

    @Test
    @Config(shadows = ViewToastShadow.class)
    public void makeTextFloatsOverActivityThenGoes() throws InterruptedException {
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(activity.getWindowManager());
        int before = windows.getViews().size();
        BelrevexToast.makeText(activity, "saved", BelrevexToast.LENGTH_SHORT);
        // This second call comes while the first toast is still up, so the window count must rise
        // by exactly one.
        BelrevexToast.makeText(activity, "ignored while one shows", BelrevexToast.LENGTH_SHORT);

        List<android.view.View> views = windows.getViews();
        assertEquals(before + 1, views.size());
        // The view added last is the toast: a ViewGroup whose first child holds the text, with
        // hl_toast_shape_corner_rectangle as its background.
        ViewGroup toastView = (ViewGroup) views.get(views.size() - 1);
        assertEquals("saved", ((TextView) toastView.getChildAt(0)).getText().toString());
        assertEquals(R.drawable.hl_toast_shape_corner_rectangle,
                shadowOf(toastView.getBackground()).getCreatedFromResId());

        // The toast goes by real time, so the loop sleeps 50 ms and runs the main looper in turn.
        // It stops when the count drops back or 10 s have passed.
        long end = System.currentTimeMillis() + 10_000;
        while (windows.getViews().size() > before && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before, windows.getViews().size());
        // gone after its time: the next one shows
        BelrevexToast.makeText(activity, "again", BelrevexToast.LENGTH_SHORT);
        assertTrue(windows.getViews().size() > before);
        BelrevexToast.cancel();
    }
}
