/*
 * Keeps the base class's fragment stack but maps types to its own screens. It also exposes the
 * live instance statically so that other flows can close it.
 */
package com.belrevex.overseas.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrevex.overseas.sdk.fragment.NewAccountManagerFragment;
import com.belrevex.overseas.sdk.fragment.NewAccountSwitchFragment;

/**
 * The account manager of the packages without the login view: type 0 its menu, 1 the switch screen
 * without a way back. The flows that log another account in finish the open one through ac.
 */
public class NewAccountManagerActivity extends BaseContentActivity {
    /**
     * Holds the most recently created instance, or null once that instance is destroyed.
     */
    public static Activity ac;

    public static void start(Activity activity, int type, Bundle data) {
        activity.startActivity(intent(activity, NewAccountManagerActivity.class, type, data));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the first fragment, which is created inside it, can
        // already find the activity through ac.
        ac = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment(int type) {
        switch (type) {
            case 0:
                return new NewAccountManagerFragment();
            case 1:
                // The false argument is passed straight to the switch fragment's factory.
                return NewAccountSwitchFragment.getFragment(false);
            default:
                return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, because a newer instance may already have replaced
        // it.
        if (ac == this) {
            ac = null;
        }
        super.onDestroy();
    }
}
