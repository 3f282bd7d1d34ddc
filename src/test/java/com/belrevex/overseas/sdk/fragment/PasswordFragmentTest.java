/*
 * Checks PasswordFragment against a hand-built LinearLayout that holds an EditText and an
 * ImageButton carrying the ids it looks up, so no layout has to be inflated.
 */
package com.belrevex.overseas.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belrevex.overseas.sdk.login.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordFragmentTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout view = new LinearLayout(activity);
    private final EditText password = new EditText(activity);
    private final ImageButton show = new ImageButton(activity);

    {
        password.setId(R.id.hl_et_pwd);
        show.setId(R.id.hl_password_show);
        view.addView(password);
        view.addView(show);
    }

    /**
     * The field starts masked. Each click swaps the transformation method and the icon: visible
     * text shows hl_sdk_hide and masked text shows hl_sdk_seek.
     */
    @Test
    public void buttonTogglesMaskingAndIcon() {
        new PasswordFragment().onCreateView(activity, view);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        show.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.hl_sdk_hide, shadowOf(show.getDrawable()).getCreatedFromResId());

        show.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.hl_sdk_seek, shadowOf(show.getDrawable()).getCreatedFromResId());
    }

    /**
     * setHint masks the field and sets the hint. A hint id of 0 leaves the previous hint in place,
     * and a view without the two ids must not make it throw.
     */
    @Test
    public void setHintMasksAndSetsHintUnlessZero() {
        PasswordFragment.setHint(activity, view, android.R.string.ok);
        assertEquals(activity.getString(android.R.string.ok), password.getHint().toString());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        PasswordFragment.setHint(activity, view, 0);
        assertEquals(activity.getString(android.R.string.ok), password.getHint().toString());

        // a view without the password views: nothing thrown
        PasswordFragment.setHint(activity, new LinearLayout(activity), android.R.string.ok);
    }
}
