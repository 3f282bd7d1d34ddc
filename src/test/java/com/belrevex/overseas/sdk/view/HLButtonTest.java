/*
 * Checks HLButton, which is built from the hl_btn_text and hl_btn_icon attributes. Its title picks
 * a brand background only for the exact titles Google, Facebook and Twitter. setLinkedState
 * switches between an unlinked look, where background clicks reach the button's listener, and a
 * grey linked look that shows the title, the text and the icon. backgroundRes tells which drawable
 * resource a view's background was inflated from.
 */
package com.belrevex.overseas.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HLButtonTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Every button gets the same icon drawable, so only the title varies between them.
     */
    private HLButton button(String title) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hl_btn_text, title)
                .addAttribute(R.attr.hl_btn_icon, "@drawable/hl_sdk_seek").build();
        return new HLButton(activity, attrs);
    }

    private static int backgroundRes(View view) {
        // Robolectric's drawable shadow records the resource id the background came from, so tests
        // compare ids rather than pixels.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void backgroundFollowsTitle() {
        assertEquals(R.drawable.hl_img_google, backgroundRes(button("Google").findViewById(R.id.hl_view_button_bg)));
        assertEquals(R.drawable.hl_img_facebook, backgroundRes(button("Facebook").findViewById(R.id.hl_view_button_bg)));
        assertEquals(R.drawable.hl_img_twitter, backgroundRes(button("Twitter").findViewById(R.id.hl_view_button_bg)));
        // any other title, or another case, keeps the layout's own background
        assertEquals(R.drawable.hl_shape_bg_white, backgroundRes(button("google").findViewById(R.id.hl_view_button_bg)));
    }

    @Test
    public void unlinkedClickReachesListenerAndLinkedShowsViews() {
        HLButton button = button("Google");
        View bg = button.findViewById(R.id.hl_view_button_bg);
        TextView title = button.findViewById(R.id.hl_view_button_title);
        // Until a linked state is set, the title view stays hidden.
        assertEquals(View.GONE, title.getVisibility());

        button.setLinkedState(false);
        int[] clicks = {0};
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // count clicks.
        button.setBtnClickListener(() -> clicks[0]++);
        bg.performClick();
        assertEquals(1, clicks[0]);
        // In the unlinked state the brand background from construction gives way to the
        // switch-login selector.
        assertEquals(R.drawable.hl_selector_button_switchlogin, backgroundRes(bg));

        button.setLinkedState(true);
        assertEquals(R.drawable.hl_shape_bg_grey, backgroundRes(bg));
        assertEquals("Google", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, button.findViewById(R.id.hl_view_button_text).getVisibility());
        View icon = button.findViewById(R.id.hl_view_button_iv);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The hl_btn_icon attribute ends up as the icon view's background.
        assertEquals(R.drawable.hl_sdk_seek, backgroundRes(icon));
        // The background view keeps a click listener in the linked state too.
        assertTrue(bg.hasOnClickListeners());
    }
}
