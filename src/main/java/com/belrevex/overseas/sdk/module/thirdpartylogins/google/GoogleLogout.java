/*
 * Holds one instance, created eagerly, whose logOut signs out a Google client built with the
 * default sign-in options.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.google;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Signs the player out of Google, so the next Google login asks for the account again.
 */
public class GoogleLogout {
    private static final GoogleLogout instance = new GoogleLogout();

    public static GoogleLogout getInstance() {
        return instance;
    }

    public void logOut(Activity activity) {
        // signOut returns a task that is not awaited, so logOut returns before the sign-out
        // finishes.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }
}
