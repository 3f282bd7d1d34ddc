/*
 * Checks HLTextView, a row with a title and an optional right icon built from attributes. The
 * title's text, colour and size come from those attributes. Clicks on the title and on the icon
 * reach the text listener until an image listener is set. Pressing either child swaps the row
 * layout's background to the pressed shape until release.
 */
package com.belrevex.overseas.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HLTextViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private HLTextView row(boolean rightIcon) {
        // "#FF0000" has no alpha digits and parses as opaque, so it equals Color.RED. The unitless
        // "20" reads back as a text size of 20.
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "Bind account")
                .addAttribute(R.attr.titleTextColor, "#FF0000")
                .addAttribute(R.attr.titleTextSize, "20");
        if (rightIcon) {
            // Without this attribute the right view is present but gets no click handling, as the
            // last check of the first test shows.
            builder.addAttribute(R.attr.icon_right, "@drawable/hl_sdk_seek");
        }
        AttributeSet attrs = builder.build();
        return new HLTextView(activity, attrs);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // The event goes through dispatchTouchEvent so a touch listener on the child runs, which
        // performClick would skip. It is a single pointer at (1,1) with equal down and event
        // times.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void titleFromAttributesAndClicksReachListener() {
        HLTextView row = row(true);
        TextView title = row.findViewById(R.id.hl_view_textview_tv);
        // getAccountName answers the text taken from the titleText attribute.
        assertEquals("Bind account", row.getAccountName());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(20f, title.getTextSize(), 0.01f);

        int[] clicks = {0};
        row.setTextClickListener(() -> clicks[0]++);
        title.performClick();
        // With no image listener yet, the icon click also reaches the text listener, which makes
        // two clicks.
        row.findViewById(R.id.hl_view_textview_right).performClick();
        assertEquals(2, clicks[0]);
        row.setImgClickListener(() -> clicks[0] += 10);
        // Once set, the image listener takes the icon click: 2 + 10 = 12.
        row.findViewById(R.id.hl_view_textview_right).performClick();
        assertEquals(12, clicks[0]);

        HLTextView plain = row(false);
        plain.setTextClickListener(() -> clicks[0]++);
        // Without icon_right, clicking the right view reaches no listener, so the count stays 12.
        plain.findViewById(R.id.hl_view_textview_right).performClick();
        assertEquals(12, clicks[0]);
    }

    @Test
    public void rowBackgroundFollowsPressAndRelease() {
        HLTextView row = row(true);
        View layout = row.findViewById(R.id.hl_view_textview_layout);
        // The title and the right icon both drive the same layout background, press after release.
        for (int viewId : new int[] {R.id.hl_view_textview_tv, R.id.hl_view_textview_right}) {
            View view = row.findViewById(viewId);
            touch(view, MotionEvent.ACTION_DOWN);
            assertEquals(R.drawable.hl_shape_bg_pressed, shadowOf(layout.getBackground()).getCreatedFromResId());
            touch(view, MotionEvent.ACTION_UP);
            assertEquals(R.drawable.hl_shape_bg_white, shadowOf(layout.getBackground()).getCreatedFromResId());
        }
    }
}
