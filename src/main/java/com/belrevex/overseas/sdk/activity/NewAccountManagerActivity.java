package com.belrevex.overseas.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The account manager of the packages without the login view. The flows that log another account
 * in finish the open one through ac.
 */
public class NewAccountManagerActivity extends BaseContentActivity {
    public static Activity ac;

    public static void start(Activity activity, int type, Bundle data) {
        activity.startActivity(intent(activity, NewAccountManagerActivity.class, type, data));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ac = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (ac == this) {
            ac = null;
        }
        super.onDestroy();
    }
}
