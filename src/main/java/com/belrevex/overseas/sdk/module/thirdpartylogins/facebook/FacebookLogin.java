/*
 * Starts the Facebook login by opening SignInActivity, where the sign-in work itself happens. It
 * can also end the Facebook session.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.facebook;

import android.app.Activity;
import android.content.Intent;

import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.facebook.login.LoginManager;

/**
 * The Facebook login, run by SignInActivity.
 */
public class FacebookLogin implements ThirdPartyLoginInter {

    @Override
    public void doLogin(Activity activity) {
        // Launched without a request code, so no result comes back to this class.
        activity.startActivity(new Intent(activity, SignInActivity.class));
    }

    /** ends the Facebook session, so the next login asks again */
    public static void disconnectFromFacebook() {
        LoginManager.getInstance().logOut();
    }
}
