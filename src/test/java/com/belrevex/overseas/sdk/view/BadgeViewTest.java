/*
 * Checks BadgeView by rendering it into real bitmaps under native graphics. Built around a target,
 * the badge takes the target's slot in its parent with a new FrameLayout holding the target and
 * then the badge, and it starts hidden. Once visible, it paints its text as a red rounded shape.
 * Built without a target, it paints nothing. draw turns a view into pixels and hasRed looks for
 * the badge colour.
 */
package com.belrevex.overseas.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgeViewTest {

    /**
     * A fresh, fully set-up activity per test instance owns all the views, so nothing carries over
     * between tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Measures with EXACTLY specs and lays out at the origin so the view fills width × height
     * before it is drawn into a new ARGB_8888 bitmap.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean hasRed(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Whole ARGB values are compared, so only fully opaque pure red counts and blended
                // edge pixels do not.
                if (bitmap.getPixel(x, y) == Color.RED) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void badgeSharesNewFrameWithTargetAndDrawsItsText() {
        LinearLayout layout = new LinearLayout(activity);
        // This first child puts the target at index 1. A child count of 2 afterwards shows the
        // frame replaced the target rather than being appended.
        layout.addView(new TextView(activity));
        TextView target = new TextView(activity);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(80, 40);
        layout.addView(target, params);
        activity.setContentView(layout);

        BadgeView badge = new BadgeView(activity, target);
        assertEquals(2, layout.getChildCount());
        FrameLayout frame = (FrameLayout) layout.getChildAt(1);
        // The frame takes over the target's own LayoutParams object, so the 80 × 40 size stays
        // with the slot.
        assertSame(params, frame.getLayoutParams());
        assertSame(target, frame.getChildAt(0));
        assertSame(badge, frame.getChildAt(1));
        assertEquals(View.GONE, badge.getVisibility());

        badge.setVisibility(View.VISIBLE);
        badge.setText("1");
        // The TextView's own text stays empty after setText; the badge keeps the text for its own
        // drawing.
        assertEquals("", badge.getText().toString());
        Bitmap one = draw(frame, 80, 40);
        // the rounded badge at the target's top right, in the badge colour
        assertTrue(hasRed(one));
        badge.setText("8");
        // Changing "1" to "8" must change pixels, which shows the text itself is painted and not
        // only the shape.
        assertFalse(one.sameAs(draw(frame, 80, 40)));
    }

    @Test
    public void badgeWithoutTargetDrawsNothing() {
        BadgeView badge = new BadgeView(activity);
        // Unlike the targeted case, which starts GONE, a badge without a target starts visible.
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.setText("5");
        badge.setText(null);
        Bitmap bitmap = draw(badge, 80, 40);
        // A new ARGB_8888 bitmap is fully transparent, so equality means nothing was painted after
        // the text was set and then cleared with null.
        assertTrue(bitmap.sameAs(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888)));
    }
}
