/*
 * Starts the Google login by opening this package's SignInActivity, which asks Google for an
 * account and passes it to the server.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.google;

import android.app.Activity;
import android.content.Intent;

import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;

/**
 * The Google login, run by SignInActivity.
 */
public class GoogleLogin implements ThirdPartyLoginInter {

    @Override
    public void doLogin(Activity activity) {
        activity.startActivity(new Intent(activity, SignInActivity.class));
    }
}
