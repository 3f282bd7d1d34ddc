package com.twitter.sdk.android.core;

import android.app.Activity;

/**
 * Stand-in for Twitter Kit's sign-in (no registry serves it, and the sign-in service is not
 * rebuilt): every sign-in answers that Twitter sign-in is unavailable, so no session exists.
 */
public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // Fails at once, where Twitter Kit opens Twitter's sign-in.
        callback.failure(new TwitterException("Twitter sign-in is unavailable"));
    }

    /** no session is ever kept, so there is none to clear */
    public void clearSession() {
    }
}
