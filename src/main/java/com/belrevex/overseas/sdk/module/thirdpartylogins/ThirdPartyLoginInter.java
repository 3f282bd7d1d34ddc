/*
 * Gives each third-party login a doLogin entry point and shares the steps that follow it. signIn
 * sends the provider's data to the server; on success it saves that data and broadcasts BIND.
 * reportInfo and bindLoginFailreportInfo turn failures into local broadcasts, with the channel
 * under loginResult. Both outcomes of signIn end in finish, which closes the calling activity and
 * the account manager if it is open.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.SharedpreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A login through a third party.
 */
public interface ThirdPartyLoginInter {

    void doLogin(Activity activity);

    /**
     * A third-party login failed or was cancelled; with sendLoginErr the login module hears of it
     * (LOGIN_ERR with the channel and the message) and tells the game, else it is only logged.
     */
    static void reportInfo(String channel, String msg, boolean sendLoginErr) {
        report("com.belrevex.overseas.sdk.receiver.local.LOGIN_ERR", channel, msg, sendLoginErr);
    }

    /**
     * Binding the third party's account failed; with sendBindErr the login module shows it
     * (BIND_ERR with the channel).
     */
    static void bindLoginFailreportInfo(String channel, String msg, boolean sendBindErr) {
        report("com.belrevex.overseas.sdk.receiver.local.BIND_ERR", channel, msg, sendBindErr);
    }

    /**
     * Always logs. The broadcast goes out only when send is true and a game activity exists, so a
     * failure that comes before the game activity is set is only logged.
     */
    static void report(String action, String channel, String msg, boolean send) {
        LogUtil.e(channel + " login failed: " + msg);
        if (send && HLSdk.mGameActivity != null) {
            Intent intent = new Intent(action);
            intent.putExtra("loginResult", channel);
            intent.putExtra("failMsg", msg);
            LocalBroadcastManager.getInstance(HLSdk.mGameActivity).sendBroadcast(intent);
        }
    }

    /**
     * The third party signed the player in: from the login view the server logs its account in,
     * else it logs in or binds it to the logged-in user. The profile and the server's token are
     * kept for the next quick login, the BIND broadcast tells the login module, and the sign-in
     * activity and the account manager finish.
     */
    static void signIn(final Activity activity, final Map<String, Object> listData, final int loginType, final String showName) {
        // Read once, then reused by the listener for the saved data and for both kinds of
        // broadcast.
        final String channel = (String) listData.get("channel");
        ObserverOnNextAndErrorListener<User> listener = new ObserverOnNextAndErrorListener<User>() {
            @Override
            public void onNext(User user) {
                // The saved map mixes the provider's own data with the accessToken from the user
                // the server returned.
                Map<String, String> spParams = new HashMap<String, String>();
                spParams.put("channel", channel);
                spParams.put("channelUid", (String) listData.get("channelUid"));
                spParams.put("email", (String) listData.get("email"));
                spParams.put("nickName", (String) listData.get("nickName"));
                spParams.put("accessToken", user.getAccessToken());
                // Stored under the name thirdpartUserInfo. Values can be empty strings; for
                // example, a Twitter login saves an empty email.
                SharedpreferencesUtil.getInstance(activity, "thirdpartUserInfo").saveListData(spParams);

                Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.BIND");
                intent.putExtra("loginResult", true);
                // showName becomes the LoginInfo's curAccount, the label shown for the account.
                intent.putExtra("user", new LoginInfo(user, loginType, showName));
                intent.putExtra("BIND_CHANNEL", channel);
                intent.putExtra("BIND_SHOW", showName);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                finish(activity);
            }

            @Override
            public void onError(BelrevexException e) {
                // Only CHANNEL_BIND_RESULT goes out as BIND_ERR; every other server error goes out
                // as LOGIN_ERR. Both are sent with send set to true.
                if (e.getCode() == BelrevexException.CHANNEL_BIND_RESULT) {
                    bindLoginFailreportInfo(channel, "Message:" + e.getMessage(), true);
                } else {
                    reportInfo(channel, "Message:" + e.getMessage(), true);
                }
                // finish runs on both outcomes, so the sign-in activity never stays open after the
                // server replies.
                finish(activity);
            }
        };
        // channelLogin takes only channel, channelUid and sessionId, which it casts to String. The
        // bind path gets the whole map, nickName and email included.
        if (BelrevexChannelInfo.getInstance().isShowLoginView()) {
            BelrevexHttpMethods.getInstance().channelLogin(activity, channel, (String) listData.get("channelUid"),
                    (String) listData.get("sessionId"), listener);
        } else {
            BelrevexHttpMethods.getInstance().bindChannelOrLogin(activity, listData, listener);
        }
    }

    /**
     * ac is a static reference to the account manager. It is checked for null here but never
     * cleared.
     */
    static void finish(Activity activity) {
        activity.finish();
        if (NewAccountManagerActivity.ac != null) {
            NewAccountManagerActivity.ac.finish();
        }
    }
}
