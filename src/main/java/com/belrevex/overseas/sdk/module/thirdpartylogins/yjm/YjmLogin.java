/*
 * Logs in with a user-given or saved account and, when the server says that account belongs to a
 * different user, switches the SDK session to it. doLogin settles the account, password and uid,
 * then calls repeatCodeAccount. Its callback reads the "sameUid" flag from the returned user's
 * extend info and either asks the player first through showSwitchAccount or goes straight to
 * refreshLoginInfo. refreshLoginInfo stores the user's third-party fields, sends the local LOGIN
 * broadcast and closes the account-manager screen. No fields are kept; state lives in
 * AccountManager, the preferences store and BelrevexChannelInfo.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.yjm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.service.AbsObserverOnNextAndErrorListener2;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.SharedpreferencesUtil;
import com.belrevex.overseas.sdk.util.Util;

import java.util.HashMap;
import java.util.Map;

public class YjmLogin {


    /**
     * 登录，未传入账号或密码时使用第一个已保存的账号
     */
    public void doLogin(final Activity mActivity, String account, String pwd, final boolean isShowDialog){

        String ac = account;
        String password = pwd;
        boolean isDefaultLogin = false;
        Long uid = null;
        // When either value is empty, both are replaced by the saved account at index 0, never
        // mixed with the one that was given. If nothing is saved, the empty values are sent as
        // they are and isDefaultLogin stays false.
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            AccountManager.AccountInfo accountInfo = AccountManager.getAccountByIndex(0);
            if(accountInfo != null) {
                ac = accountInfo.getAccount();
                password = accountInfo.getPassword();
                isDefaultLogin = true;
                uid = accountInfo.getUid();
            }
        }
        // The uid is only taken from a saved account. With an explicit account and password, or
        // with no saved account, it comes from the user of the current login session.
        if(uid == null) {
            uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid();
        }
        // The anonymous callback needs an effectively final copy. onError uses it to report a
        // failed automatic login instead of showing a toast.
        final boolean finalIsDefaultLogin = isDefaultLogin;
        BelrevexHttpMethods.getInstance().repeatCodeAccount(mActivity, uid, ac, password, new AbsObserverOnNextAndErrorListener2<User>() {
            @Override
            public void onNext(User user) {
                // A user with no uid is reported to the third-party channel with its toString text
                // and goes no further.
                if (user != null && user.getUid() == null) {
                    ThirdPartyLoginInter.reportInfo("belrevexAccount",
                            "User:" + user.toString(), false);
                    return;
                }
                // Without an extend-info map holding "sameUid", the response is dropped silently
                // and no login change happens.
                if(user == null) {
                    return;
                }
                if(user.getExtendInfo() == null) {
                    return;
                }
                if(!user.getExtendInfo().containsKey("sameUid")) {
                    return;
                }
                boolean sameUid = (Boolean) user.getExtendInfo().get("sameUid");
                // A different uid with isShowDialog set lets the player confirm the switch. Every
                // other case refreshes the login at once.
                if(!sameUid) {
                    if(isShowDialog) {
                        showSwitchAccount(mActivity, user);
                    } else {
                        refreshLoginInfo(mActivity, user);
                    }
                } else {
                    refreshLoginInfo(mActivity, user);
                }

            }

            @Override
            public void onError(BelrevexException e) {
                Log.e("accessSDK:", e.toString());
                // Errors during an automatic login from a saved account are only reported. An
                // explicit login shows the server message to the player.
                if(finalIsDefaultLogin) {
                    ThirdPartyLoginInter.reportInfo("belrevexAccount",
                            "Message:" + e.getMessage(), false);
                } else {
                    Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showSwitchAccount(final Activity mActivity, final User user) {
        // The string resource takes one format argument, filled here with an empty string.
        String tit = mActivity.getString(R.string.hl_bind_channel_uid_used, "");
        AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.Belrevex_Dialog_CustomTheme)
                .setMessage(tit).setPositiveButton(R.string.hl_dialog_exit_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        //告诉sdk用户退出
                        LocalBroadcastManager
                                .getInstance(mActivity)
                                .sendBroadcast(
                                        new Intent(
                                                "com.belrevex.overseas.sdk.receiver.local.LOGOUT"));

                        // The LOGOUT broadcast is sent first, so receivers end the old session
                        // before refreshLoginInfo sends LOGIN for the new user.
                        refreshLoginInfo(mActivity, user);
                    }
                }).setNegativeButton(R.string.hl_dialog_exit_close, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only closes the dialog, so the current session stays as it
                        // was.
                        dialog.dismiss();
                    }
                }).create();

        // The player has to pick a button, since a touch outside does not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // getButton is called after show() because AlertDialog creates its buttons when it is
        // shown. uiMode must equal exactly UI_MODE_NIGHT_YES (0x20) plus UI_MODE_TYPE_NORMAL
        // (0x01), which is 0x21; any other mode bits leave the default button colors.
        try {
            if(mActivity.getApplicationContext().getResources().getConfiguration().uiMode == Configuration.UI_MODE_NIGHT_YES + Configuration.UI_MODE_TYPE_NORMAL){
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
            }
        } catch (Exception e) {
            LogUtil.e("UI Mode exception:" + e.getMessage());
        }
        Util.setDialogFullScreen(dialog);
    }

    /**
     * 更新登录数据
     */
    private void refreshLoginInfo(Activity mActivity, User user) {
        // The third-party profile is saved under "thirdpartUserInfo" before the broadcast, so
        // receivers can read it when the LOGIN intent arrives.
        SharedpreferencesUtil sharedpreferencesUtil = SharedpreferencesUtil.getInstance(mActivity, "thirdpartUserInfo");
        Map<String, String> spParams = new HashMap<String,String>();
        spParams.put("channelUid", user.getChannelUid());
        spParams.put("channel", user.getChannel());
        spParams.put("email", user.getEmail());
        spParams.put("accessToken", user.getAccessToken());
        spParams.put("nickName", user.getNikeName());
        sharedpreferencesUtil.saveListData(spParams);


        // The recovery id and code from the server become the account and password carried by the
        // LoginInfo.
        String account = user.getRecovery_id();
        String pwd = user.getRecovery_code();
        LoginInfo loginInfo = new LoginInfo(user, 6, account);
        loginInfo.setAccount(account);
        loginInfo.setPassword(pwd);

        // "loginResult" true and the LoginInfo extra form the payload of the local LOGIN
        // broadcast.
        Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN");
        intent.putExtra("loginResult", true);
        intent.putExtra("user", loginInfo);

        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
        // The account-manager activity is held in a static field and is closed only if an instance
        // is currently set.
        Activity ac = NewAccountManagerActivity.ac;
        if(ac != null){
            ac.finish();
        }
    }

}
