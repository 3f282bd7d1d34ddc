/*
 * Connects the SDK's login screens to the game's LoginCallback through local broadcasts. One
 * shared instance registers a single receiver for five local actions: login, login error, logout,
 * bind and bind error. Screens started by login and accountManage report back through those
 * broadcasts, and the receiver turns them into callback calls, alert dialogs or the success path.
 * The success path hands the user to the HTTP layer, channel info and stored accounts, may start
 * the floating window, then notifies the callback, checks push tags and reports the login.
 * Lifecycle calls reach the floating window only while it is enabled and marked shown, which the
 * success path sets.
 */
package com.belrevex.overseas.sdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.activity.BaseContentActivity;
import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.api.IHLSdk;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.api.OverseaLogin;
import com.belrevex.overseas.sdk.floatwindow.MyWindowManager;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.FacebookLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.GoogleLogout;
import com.belrevex.overseas.sdk.module.thirdpartylogins.vk.VKLogin;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.ResUtils;
import com.belrevex.overseas.sdk.util.UISwitchUtil;
import com.belrevex.overseas.sdk.util.Util;
import com.belrevex.overseas.sdk.xgpush.PushTagsCallback;

import java.util.TreeMap;

public class OverseaLoginImp implements OverseaLogin {
    /**
     * Kept after onDestroy (only the receiver is cleared), so login's re-registration check
     * depends on localReceiver being null.
     */
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Null means no receiver is registered; onDestroy sets it to null and login registers a new
     * one.
     */
    private LocalReceiver localReceiver;
    /**
     * Set by init. The success and logout paths call it without a null check, so init must run
     * before any login succeeds or any logout broadcast arrives.
     */
    private LoginCallback loginCallback;
    private boolean isLogining=false; //登录状态的管理
    private final IHLSdk sdk;
    /**
     * Replaced on every login call, so the receiver's dialogs and strings use the activity from
     * the most recent login.
     */
    private Activity activity;
    private static OverseaLoginImp imp;

    private OverseaLoginImp(Activity activity, IHLSdk sdk) {
        this.sdk = sdk;
        this.activity = activity;
        // The receiver is registered when the singleton is built, and stays until onDestroy.
        registerBroadcast(activity);
        ResUtils.init(activity.getApplicationContext());
    }

    /**
     * 登录成功后的处理
     *
     * @param loginInfo 登录信息
     * @param loginFailMsg 失败信息
     */
    private void loginSuccessd(final LoginInfo loginInfo, String loginFailMsg) {
        //成功后,设置httphelper
        BelrevexHttpMethods.getInstance().setUser(loginInfo.getUser());
        // The stored LoginInfo is what accountManage checks to decide whether a user is already
        // logged in.
        BelrevexChannelInfo.getInstance().setUserLoginInfo(loginInfo);
        User user = loginInfo.getUser();
        // Saves uid, account, password and login type together, keyed through the user's uid.
        AccountManager.storeAccount(user.getUid(), loginInfo.getCurAccount(), loginInfo.getPassword(), loginInfo.getLoginType());
        // setClientShow(true) here is what later lets onPause, onResume, onConfigurationChanged,
        // onDestroy and logout reach the floating window.
        if (BelrevexChannelInfo.getInstance().isShowFloatWindow()) {
            BelrevexChannelInfo.getInstance().setClientShow(true);
            MyWindowManager.init(activity);
        }
        loginCallback.onLoginSuccess(user);
        // The tag query is asynchronous. If the returned tags lack the "created role: yes" tag,
        // the "created role: no" tag is added, so a user who already has the yes tag is left
        // alone.
        HLSdk.queryTags(activity, new PushTagsCallback() {
            @Override
            public void onTagsResult(String tags) {
                if (!tags.contains("创建角色:是")) {
                    HLSdk.updateTags(activity, new String[]{"创建角色:否"});
                }
            }
        });
        if (user == null) {
            if (TextUtils.isEmpty(loginFailMsg)) {
                loginFailMsg = "";//避免为null的情况
            }
            loginCallback.onLoginFailed(loginFailMsg);
        } else if (HLSdk.userExtReporter != null) {
            // TreeMap keeps the keys sorted, so the report always lists "method" before "uid".
            TreeMap<String, String> data = new TreeMap<>();
            data.put("uid", user.getUid() + "");
            data.put("method", user.getChannel());
            HLSdk.userExtReporter.report("login", data);
        }
    }

    /**
     * 注册广播
     */
    private void registerBroadcast(Activity activity) {
        // One filter and one receiver cover all five actions, so a single unregister in onDestroy
        // stops every one of them.
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belrevex.overseas.sdk.receiver.local.LOGIN_ERR");
        intentFilter.addAction("com.belrevex.overseas.sdk.receiver.local.LOGIN");
        intentFilter.addAction("com.belrevex.overseas.sdk.receiver.local.LOGOUT");
        intentFilter.addAction("com.belrevex.overseas.sdk.receiver.local.BIND");
        intentFilter.addAction("com.belrevex.overseas.sdk.receiver.local.BIND_ERR");
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        LogUtil.print("注册广播成功!");
    }

    /**
     * Only the first call builds the instance, so only the first call's activity (until login gives
     * another) and sdk are kept; later arguments are ignored.
     */
    public static OverseaLogin getInstance(Activity activity, IHLSdk sdk) {
        if (null == imp) {
            imp = new OverseaLoginImp(activity, sdk);
        }
        return imp;
    }

    @Override
    public void init(IHLSdk sdk, Activity activity, LoginCallback loginCallback) {
        // The sdk and activity arguments are not stored here; the instance keeps those given to
        // getInstance and login.
        this.loginCallback = loginCallback;
        UISwitchUtil.setUiType(BelrevexChannelInfo.getInstance().getUitype(), activity);
    }

    @Override
    public void accountManage() {
        // A user counts as logged in only if login info exists and its user says so. Otherwise the
        // call falls back to the sdk's login.
        if (BelrevexChannelInfo.getInstance().getUserLoginInfo() !=null &&
                BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().isLoginedUser()) {
            // 如果已经登陆了就直接显示管理页面
            if (BelrevexChannelInfo.getInstance().isShowLoginView()) {
                // Page code 1 opens the account management page inside BaseContentActivity, while
                // the other branch uses a separate activity.
                BaseContentActivity.start(activity, 1, null);
            } else {
                activity.startActivity(new Intent(activity, NewAccountManagerActivity.class));
            }
        } else {
            sdk.login(activity);
        }
    }

    @Override
    public void login(Activity activity) {
        this.activity = activity;
        // After onDestroy, localReceiver is null, so the next login registers a fresh receiver
        // before opening the login screen.
        if(localReceiver == null || localBroadcastManager == null) {//防止重复注册广播
            registerBroadcast(activity);
        }
        // Page code 0 is used when the channel shows the login view and code 3 when it does not.
        // The result arrives later as a LOGIN or LOGIN_ERR broadcast.
        if (BelrevexChannelInfo.getInstance().isShowLoginView()) {
            BaseContentActivity.start(activity, 0, null);
        } else {
            BaseContentActivity.start(activity, 3, null);
        }
    }

    @Override
    public void logout(Activity activity) {
        // Before any successful login there is no login info and no login type to log.
        LoginInfo loginInfo = BelrevexChannelInfo.getInstance().getUserLoginInfo();
        LogUtil.print("oversea logout:  loginType=" + (loginInfo == null ? null : loginInfo.getLoginType()));
        LogUtil.print("remove three logout");
        // 登出悬浮窗
        if (BelrevexChannelInfo.getInstance().isShowFloatWindow() && BelrevexChannelInfo.getInstance().isClientShow()) {
            LogUtil.print("悬浮窗登出");
            MyWindowManager.onLogout();
        }
        // The callback is told about the logout even when no floating window was shown.
        loginCallback.onLogout();
    }

    @Override
    public void onPause(Context context) {
        // All three flags must be set; with the floating window enabled but no login yet,
        // clientShow is false and nothing is forwarded.
        if (BelrevexChannelInfo.getInstance() != null && BelrevexChannelInfo.getInstance().isShowFloatWindow() && BelrevexChannelInfo.getInstance().isClientShow()) {
            MyWindowManager.onPause();
        }
    }

    @Override
    public void onResume(Context context) {
        if (BelrevexChannelInfo.getInstance() != null && BelrevexChannelInfo.getInstance().isShowFloatWindow() && BelrevexChannelInfo.getInstance().isClientShow()) {
            MyWindowManager.onResume();
        }
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        if (BelrevexChannelInfo.getInstance() != null && BelrevexChannelInfo.getInstance().isShowFloatWindow() && BelrevexChannelInfo.getInstance().isClientShow()) {
            MyWindowManager.onConfigurationChanged(context, newConfig);
        }
    }

    @Override
    public void onDestroy(Context context) {
        if (BelrevexChannelInfo.getInstance() != null && BelrevexChannelInfo.getInstance().isShowFloatWindow() && BelrevexChannelInfo.getInstance().isClientShow()) {
            MyWindowManager.onDestroy();
        }
        // Unregisters the receiver added in registerBroadcast; the next login registers it again.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(localReceiver);
            localReceiver = null;
        }
    }

    /**
     * Runs on the main thread for each local broadcast and dispatches on the action string.
     * Actions other than these five are ignored.
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.print("onReceive：" + intent);
            String action = intent.getAction();
            // failMsg is read for every action but used only by LOGIN_ERR and by the success path,
            // where it matters only when the user is null.
            String errMsg = intent
                    .getStringExtra("failMsg");
            if ("com.belrevex.overseas.sdk.receiver.local.LOGIN_ERR".equals(action)) {
                if (loginCallback != null) {
                    String loginResult = intent.getStringExtra("loginResult");
                    loginCallback.loginErrInfo(loginResult, errMsg);
                }
            } else if ("com.belrevex.overseas.sdk.receiver.local.BIND_ERR".equals(action)) {
                if(loginCallback != null) {
                    final String loginResult = intent.getStringExtra("loginResult");
                    // The "loginResult" extra is formatted into the bind-error message. Because
                    // the callback null check guards this branch, no dialog appears before init.
                    String showTitle = activity.getString(R.string.hl_bind_channel_error, loginResult);
                    AlertDialog messageDialog = new AlertDialog.Builder(activity, R.style.Belrevex_Dialog_CustomTheme)
                            .setMessage(showTitle)
                            .setPositiveButton(R.string.hl_dialog_exit_ok, new DialogInterface.OnClickListener() {//exit_ok
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                    messageDialog.show();
                    try {
                        // The check needs an exact match. For example, night mode with the normal
                        // UI type gives NIGHT_YES|TYPE_NORMAL and the buttons turn white, but any
                        // other type bits in uiMode fail the comparison and leave the default
                        // colours.
                        Configuration config = activity.getApplicationContext().getResources().getConfiguration();
                        if (config.uiMode == (Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL)){
                            messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                            messageDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                        }
                    }catch (Exception e){
                        LogUtil.e("UI Mode exception:"+e.getMessage());
                    }
                    Util.setDialogFullScreen(messageDialog);
                }
            } else if ("com.belrevex.overseas.sdk.receiver.local.LOGIN".equals(action)) {
                // A false or missing result is ignored here; failures are reported through
                // LOGIN_ERR instead.
                boolean loginResult = intent.getBooleanExtra("loginResult", false);
                if (loginResult) {
                    // A success broadcast without a "user" extra is dropped silently and the
                    // callback hears nothing.
                    LoginInfo loginInfo = (LoginInfo) intent.getSerializableExtra("user");
                    if (loginInfo == null) {
                        return;
                    }
                    loginSuccessd(loginInfo, errMsg);
                }
            }
            else if ("com.belrevex.overseas.sdk.receiver.local.LOGOUT".equals(action)) {
                //通知sdk登出
                sdk.logout(activity);
            } else if ("com.belrevex.overseas.sdk.receiver.local.BIND".equals(action)) {
                // Bind results carry the login info plus the channel and display name as separate
                // extras.
                final LoginInfo bindInfo = (LoginInfo) intent
                        .getSerializableExtra("user");
                if (bindInfo == null) {
                    return;
                }
                // With a null tag, or a tag other than 0 to 3, nothing happens at all.
                Integer bindTag = bindInfo.getBindChannelTag();
                if(bindTag !=null) {
                    final String channel = intent.getStringExtra("BIND_CHANNEL");
                    final String bindShowName = intent.getStringExtra("BIND_SHOW");
                    String title = null;
                    // Cases 1 and 2 fall through on purpose. Tag 1 sets the "already bound" text,
                    // case 2 skips because the title is set, and case 3 then builds the dialog
                    // with it. Tag 2 gets the "uid used" text and tag 3 the "new account" text, so
                    // all three share one dialog.
                    switch (bindTag) {
                        case 1://帐号已被绑定
                            title = activity.getString(R.string.hl_bind_channel_binded, channel);
                        case 2://渠道已被使用
                            if(TextUtils.isEmpty(title)) {
                                title = activity.getString(R.string.hl_bind_channel_uid_used, channel);
                            }
                        case 3:// 绑定新账号
                            if(TextUtils.isEmpty(title)) {
                                title = activity.getString(R.string.hl_bind_channel_uid_new, channel);
                            }
                            AlertDialog messageDialog = new AlertDialog.Builder(activity, R.style.Belrevex_Dialog_CustomTheme)
                                    .setMessage(title)
                                    .setPositiveButton(R.string.hl_dialog_exit_ok, new DialogInterface.OnClickListener() {//exit_ok
                                        // The confirm button queues a LOGOUT and then a LOGIN
                                        // through the same receiver. The logout is handled first
                                        // through sdk.logout, then the login runs the success path
                                        // with the bind info. No failMsg extra is set, so errMsg
                                        // is null there.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 先注销
                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.belrevex.overseas.sdk.receiver.local.LOGOUT"));
                                            // 立马登录
                                            Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN");
                                            intent.putExtra("loginResult", true);
                                            intent.putExtra("user", bindInfo);
                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                        }
                                    }).setNegativeButton(R.string.hl_dialog_exit_close, new DialogInterface.OnClickListener() {//exit_close
                                        // The close button keeps the current login and signs out
                                        // only of the third-party channel named in the bind
                                        // broadcast. An unrecognised channel signs out of nothing.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            if ("google".equals(channel)) {
                                                GoogleLogout.getInstance().logOut(activity);
                                            } else if ("facebook".equals(channel)) {
                                                FacebookLogin.disconnectFromFacebook();
                                            } else if ("vk".equals(channel)) {
                                                VKLogin.loginOut();
                                            }
                                        }
                                    }).create();
                            messageDialog.show();
                            try {
                                Configuration config = activity.getApplicationContext().getResources().getConfiguration();
                                if (config.uiMode == (Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL)){
                                    messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                                    messageDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                                }
                            }catch (Exception e){
                                LogUtil.e("UI Mode exception:"+e.getMessage());
                            }
                            Util.setDialogFullScreen(messageDialog);
                            break;
                        // Tag 0 means the bind succeeded. It shows a toast, saves the bind info
                        // under the user's uid, and then runs the full success path again with the
                        // bound login info.
                        case 0:// 绑定成功
                            String message = activity.getString(R.string.hl_btn_text_fast_regist_have_binduser);
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            // 保存绑定信息
                            AccountManager.saveBindInfo(activity, bindInfo.getUser().getUid(), channel, bindShowName);
                            loginSuccessd(bindInfo, "");
                            break;
                    }
                }
            }
        }
    }

}
