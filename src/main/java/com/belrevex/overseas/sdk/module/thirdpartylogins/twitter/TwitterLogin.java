/*
 * Logs in through Twitter without an extra activity. TwitterAuthClient authorizes against the
 * given activity, and its callback either hands the session to signIn or reports a login error.
 * logout clears the stored Twitter session.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.twitter;

import android.app.Activity;

import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.util.LoginTypeConstants;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.HashMap;

/**
 * The Twitter login over Twitter Kit; isInitialized tells whether the kit was set up.
 */
public class TwitterLogin implements ThirdPartyLoginInter {
    public static boolean isInitialized;

    @Override
    public void doLogin(Activity activity) {
        login(activity);
    }

    public static void login(final Activity activity) {
        new TwitterAuthClient().authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(TwitterSession session) {
                HashMap<String, Object> listData = new HashMap<String, Object>();
                listData.put("channel", "twitter");
                // The numeric user id is turned into text, so channelUid is a String as in the
                // other logins.
                listData.put("channelUid", String.valueOf(session.getUserId()));
                listData.put("sessionId", session.getAuthToken());
                listData.put("nickName", session.getUserName());
                // Twitter supplies no email here, so it is sent empty and the user name serves as
                // the shown account.
                listData.put("email", "");
                ThirdPartyLoginInter.signIn(activity, listData, LoginTypeConstants.twitter, session.getUserName());
            }

            @Override
            public void failure(TwitterException exception) {
                // Only reports the error; the activity passed in is not finished on this path.
                ThirdPartyLoginInter.reportInfo("twitter", "Message:" + exception.getMessage(), true);
            }
        });
    }

    public static void logout() {
        new TwitterAuthClient().clearSession();
    }
}
