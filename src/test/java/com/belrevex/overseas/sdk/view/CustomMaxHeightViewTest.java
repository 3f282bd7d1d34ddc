/*
 * Checks that CustomMaxHeightView caps its measured height by the mhv_HeightRatio of the screen
 * height, by the mhv_HeightDimen size, or by the smaller of the two when both are set. With
 * neither set, the cap is 0.6 of the screen. measured builds the view from these attributes,
 * offers a height in one measure mode and returns the height the view settled on.
 */
package com.belrevex.overseas.sdk.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.belrevex.overseas.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;

@RunWith(RobolectricTestRunner.class)
public class CustomMaxHeightViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * This is the display height in pixels that every ratio cap is taken from. Expected values
     * multiply it as a float and then truncate to int.
     */
    private final int screen = activity.getWindowManager().getDefaultDisplay().getHeight();

    /** the height the view takes when offered {@code offered} pixels in the given mode */
    private int measured(String ratio, String dimen, int mode, int offered) {
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        if (ratio != null) {
            attrs.addAttribute(R.attr.mhv_HeightRatio, ratio);
        }
        if (dimen != null) {
            attrs.addAttribute(R.attr.mhv_HeightDimen, dimen);
        }
        CustomMaxHeightView view = new CustomMaxHeightView(activity, attrs.build());
        view.setMinimumHeight(offered);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(offered, mode));
        return view.getMeasuredHeight();
    }

    @Test
    public void capsHeightByRatioDimensionBothOrDefault() {
        // Twice the screen height, so every screen-based cap is below what is offered.
        int big = screen * 2;
        // With no attributes, a screen of 800 pixels would give (int) (800 × 0.6) = 480.
        assertEquals((int) (screen * 0.6f), measured(null, null, View.MeasureSpec.EXACTLY, big));
        assertEquals((int) (screen * 0.5f), measured("0.5", null, View.MeasureSpec.AT_MOST, big));
        assertEquals(100, measured(null, "100px", View.MeasureSpec.EXACTLY, big));
        // both: the smaller of the two
        assertEquals(100, measured("0.5", "100px", View.MeasureSpec.EXACTLY, big));
        // A dimension of twice the screen loses to the half-screen ratio, so the ratio sets the
        // cap.
        assertEquals((int) (screen * 0.5f), measured("0.5", big + "px", View.MeasureSpec.EXACTLY, big));
        // under the cap the offered height stays
        assertEquals(50, measured("0.5", "100px", View.MeasureSpec.EXACTLY, 50));
    }
}
