/*
 * Picks a login path once the host activity exists. onActivityCreated reads the stored login type
 * and the saved access token from the "thirdpartUserInfo" preferences, then calls clientQuickLogin
 * or clientDefualtLogin. Channel logins start a request and remove this fragment at once, while
 * guest trial logins keep it until observerOnNextAndErrorListener finishes the activity. Server
 * replies reach two listeners: the guest one broadcasts success or failure and can retry after a
 * verification dialog, and the channel one turns the reply into a LoginInfo sent as a local LOGIN
 * or BIND broadcast. mChannel and mSp are set on the quick path and read again by its error
 * handling.
 */
package com.belrevex.overseas.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.api.MessageCallback;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.FacebookLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.GoogleLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.GoogleLogout;
import com.belrevex.overseas.sdk.module.thirdpartylogins.twitter.TwitterLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.vk.VKLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.yjm.YjmLogin;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.service.global.TencentVerificationCode;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.SharedpreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Headless login step that shows a loader and then resumes the last login type. With a stored
 * access token it tries a quick token login; without one it starts that channel's own login. Type
 * codes are 1 google, 2 facebook, 4 vk, 5 twitter and 6 "belrevexAccount"; any other value falls
 * back to a guest trial login.
 */
public class AutoLoginFragment extends BaseFragment {

    /**
     * Login type code read from AccountManager in onActivityCreated and used only to choose the
     * path.
     */
    private int mType;
    /**
     * Channel name of the current quick login, set in quickAuthorize and read by
     * thirdPartListener.onError to choose the cleanup.
     */
    private String mChannel;
    /**
     * Handle to the "thirdpartUserInfo" preferences that hold the token and channel fields;
     * created on first use by whichever method needs it.
     */
    private SharedpreferencesUtil mSp;
    /**
     * Verification dialog for the guest retry; kept in a field so its own callback can dismiss it.
     */
    TencentVerificationCode customDialog;

    /**
     * Handles trial (guest) logins; the retry after verification passes this same listener again,
     * so a second verify-limit error opens a new dialog.
     */
    private ObserverOnNextAndErrorListener<User> observerOnNextAndErrorListener = new ObserverOnNextAndErrorListener<User>() {
        @Override
        public void onNext(User user) {
            LogUtil.print("onNext回调:" + user.toString());
            // A user without a uid counts as a failure: it is reported and the activity closes
            // without any login broadcast.
            if (user.getUid() == null) {
                ThirdPartyLoginInter.reportInfo("belrevex", "User:" + user.toString(), false);
                mActivity.finish();
                return;
            }

            // Drops the guest marker, the first two characters, when the name starts with it.
            if (!TextUtils.isEmpty(user.getUsername()) && user.getUsername().startsWith("游客")) {
                user.setUsername(user.getUsername().substring(2));
            }
            // Guest results are wrapped with type -2, and both the third argument and the password
            // are the literal "guest".
            LoginInfo loginInfo = new LoginInfo(user, -2, "guest");
            loginInfo.setPassword("guest");
            sendLoginSuccessBroadcast(loginInfo);
            LogUtil.print("开始删除fragment并关闭登录页面");
            mActivity.finish();
        }

        @Override
        public void onError(BelrevexException e) {
            LogUtil.print("onErorr回调:" + e.getCode() + ",msg:" + e.getMessage());
            // The verify-limit code is the only error that retries; runOnUiThread puts the
            // dialog's creation and display on the main thread.
            if (e.getCode() == BelrevexException.SECRET_VERIFY_LIMIT) {
                getHoldingActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customDialog = new TencentVerificationCode(getHoldingActivity(), new MessageCallback() {
                            @Override
                            public void process(int functionCode, boolean ok, String params) {
                                try {
                                    HashMap<String, Object> loginParams = new HashMap<String, Object>();
                                    LogUtil.e("收到验证返回结果params:" + params);
                                    // The dialog hands back a JSON string. When ret is 0, randstr
                                    // and ticket go into the retry params as randStr and ticket.
                                    // If randstr is missing or empty, the retry is sent with empty
                                    // params.
                                    JSONObject jsonObject = new JSONObject(params);
                                    int ret = jsonObject.getInt("ret");
                                    if (ret == 0) {
                                        String randstr = null;
                                        String ticket = null;
                                        try {
                                            randstr = jsonObject.getString("randstr");
                                            ticket = jsonObject.getString("ticket");
                                        } catch (JSONException e) {
                                            LogUtil.e("参数异常:" + e.getMessage());
                                            e.printStackTrace();
                                        }
                                        if (randstr == null || randstr.isEmpty()) {
                                        } else {
                                            loginParams.put("randStr", randstr);
                                            loginParams.put("ticket", ticket);
                                        }
                                        customDialog.dismiss();
                                        BelrevexHttpMethods.getInstance().trialLogin(mActivity, loginParams, observerOnNextAndErrorListener);

                                    } else {
                                        // A nonzero ret, or JSON that fails to parse below,
                                        // reports the original error message and closes the
                                        // activity without a fail broadcast.
                                        customDialog.dismiss();
                                        ThirdPartyLoginInter.reportInfo("belrevex", "Message:" + e.getMessage(), true);
                                        getHoldingActivity().finish();
                                    }
                                } catch (JSONException e) {
                                    LogUtil.e("登录解析异常e:" + e.getMessage());
                                    ThirdPartyLoginInter.reportInfo("belrevex", "Message:" + e.getMessage(), true);
                                    getHoldingActivity().finish();
                                }
                            }
                        });
                        customDialog.setCanceledOnTouchOutside(false);
                        customDialog.show();
                    }
                });
            } else {
                // Every other error sends the fail broadcast with the server message before
                // closing.
                sendLoginFailBroadcast(e.getMessage());
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        }
    };
    /**
     * Receives the reply to quickAuthorize for every channel, including "belrevexAccount".
     */
    private ObserverOnNextAndErrorListener<User> thirdPartListener = new ObserverOnNextAndErrorListener<User>() {
        @Override
        public void onNext(User user) {
            if (user != null) {
                LogUtil.e("third part login Success :" + user.getUid());
            }
            SharedpreferencesUtil mSp = SharedpreferencesUtil.getInstance(mActivity, "thirdpartUserInfo");
            // Saves the returned token, so the next onActivityCreated takes the quick path again.
            mSp.save("accessToken", user.getAccessToken());
            Map<String, Object> extendInfo = user.getExtendInfo();
            String originChannel = (String) extendInfo.get("originChannel");
            String email = user.getEmail();
            LoginInfo loginInfo = null;
            // originChannel from the reply's extendInfo maps back to the type codes used by
            // clientQuickLogin; for example "vk" gives 4. The google, facebook, twitter and vk
            // entries carry the email, while "belrevexAccount" carries codeId, with the recovery
            // id and code as account and password.
            if (originChannel.equals("google")) {

                loginInfo = new LoginInfo(user, 1, email);
            } else if (originChannel.equals("facebook")) {

                loginInfo = new LoginInfo(user, 2, email);
            } else if (originChannel.equals("twitter")) {

                loginInfo = new LoginInfo(user, 5, email);
            } else if (originChannel.equals("vk")) {

                loginInfo = new LoginInfo(user, 4, email);
            } else if (originChannel.equals("belrevexAccount")) {

                String codeId = (String) extendInfo.get("codeId");
                loginInfo = new LoginInfo(user, 6, codeId);
                loginInfo.setAccount(user.getRecovery_id());
                loginInfo.setPassword(user.getRecovery_code());
            }
            if (loginInfo == null) Toast.makeText(mActivity, "loginInfo为null", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent();
            // "belrevexAccount" results go out as a LOGIN broadcast carrying the recovery id and
            // code. Every other channel goes out as BIND with the channel name and email.
            if (originChannel.equals("belrevexAccount")) {
                intent.setAction("com.belrevex.overseas.sdk.receiver.local.LOGIN");
                intent.putExtra("loginResult", true);
                intent.putExtra("user", loginInfo);
            } else {
                intent.setAction("com.belrevex.overseas.sdk.receiver.local.BIND");
                intent.putExtra("loginResult", true);
                intent.putExtra("user", loginInfo);
                intent.putExtra("BIND_CHANNEL", originChannel);
                intent.putExtra("BIND_SHOW", email);
            }
            // Sent through LocalBroadcastManager, so only receivers registered in this app get the
            // result.
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

            if (mActivity != null) {
                mActivity.finish();
            }
        }

        @Override
        public void onError(BelrevexException e) {
            // Clearing the token makes the next start use clientDefualtLogin instead of retrying
            // the same token. The "belrevexAccount" token is kept.
            if (!"belrevexAccount".equals(mChannel)) {
                if (mSp != null) {
                    mSp.save("accessToken", "");
                    String token = mSp.getString("accessToken", "");
                    LogUtil.e("清空token:" + token);
                }
            }
            int code = e.getCode();
            String message = e.getMessage();
            LogUtil.e("登录失败: code:" + code + ",desc:" + e.getMessage());

            // On a bind-login failure this ends the channel's own session. For "belrevexAccount" it
            // opens the account manager in mode 1 instead.
            if (code == BelrevexException.CHANNEL_BIND_LOGIN_FIAILED){
                // A channel not listed here skips cleanup and goes straight to the report below.
                switch (mChannel) {
                    case "google":
                        if (mActivity != null) {
                            GoogleLogout.getInstance().logOut(mActivity);
                        }
                        break;
                    case "facebook":
                        FacebookLogin.disconnectFromFacebook();
                        break;
                    case "twitter":
                        TwitterLogin.logout();
                        break;
                    case "vk":
                        VKLogin.loginOut();
                        break;
                    case "belrevexAccount":
                        NewAccountManagerActivity.start(mActivity, 1, null);
                        break;
                }
            }
            // Every error is reported under mChannel and closes the activity after any channel
            // cleanup.
            ThirdPartyLoginInter.reportInfo(mChannel, "Message:" + message, true);
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader shown in onCreateView is dismissed as soon as the activity exists. The
        // content container's background is set to 0, which is transparent, so only the channel's
        // own login UI stays visible.
        dismissLoading();
        mType = AccountManager.getLoginType();
        LogUtil.print("autoLogin type=" + mType);
        getHoldingActivity().findViewById(R.id.id_content).setBackgroundColor(0);

        if (mSp == null) {
            mSp = SharedpreferencesUtil.getInstance(mActivity, "thirdpartUserInfo");
        }
        // A missing or empty token selects the default path.
        String token = mSp.getString("accessToken", "");
        if (!TextUtils.isEmpty(token)) {
            LogUtil.e("quick token login");
            clientQuickLogin(mType);
        } else {
            LogUtil.e("default token:" + token);
            clientDefualtLogin(mType);
        }

    }

    /**
     * Types 1, 2, 4, 5 and 6 map to channel names and remove this fragment right after the request
     * is sent, with the reply going to thirdPartListener. Any other type, 0 included, runs a trial
     * login with empty params and keeps the fragment until the guest listener finishes the
     * activity.
     */
    private void clientQuickLogin(int type) {
        switch (type) {
            case 1:
                quickAuthorize(mActivity, "google");
                mActivity.removeFragment();
                break;
            case 2:
                quickAuthorize(mActivity, "facebook");
                mActivity.removeFragment();
                break;
            case 5:
                quickAuthorize(mActivity, "twitter");
                mActivity.removeFragment();
                break;
            case 4:
                quickAuthorize(mActivity, "vk");
                mActivity.removeFragment();
                break;
            case 6:
                quickAuthorize(mActivity, "belrevexAccount");
                mActivity.removeFragment();
                break;
            default:
                BelrevexHttpMethods.getInstance().trialLogin(mActivity, new HashMap<String, Object>(),
                        observerOnNextAndErrorListener);
                break;
        }
    }

    /**
     * Uses the same type mapping as clientQuickLogin, but starts each channel's own login flow
     * instead of a token call; type 6 passes two empty strings and false to YjmLogin.
     */
    private void clientDefualtLogin(int type) {
        switch (type) {
            case 1:
                new GoogleLogin().doLogin(getHoldingActivity());
                mActivity.removeFragment();
                break;
            case 2:
                new FacebookLogin().doLogin(getHoldingActivity());
                mActivity.removeFragment();
                break;
            case 5:
                TwitterLogin.login(getHoldingActivity());
                mActivity.removeFragment();
                break;
            case 4:
                new VKLogin().doLogin(getHoldingActivity());
                mActivity.removeFragment();
                break;
            case 6:
                new YjmLogin().doLogin(getHoldingActivity(), "", "", false);
                mActivity.removeFragment();
                break;
            default:
                BelrevexHttpMethods.getInstance().trialLogin(mActivity, new HashMap<String, Object>(),
                        observerOnNextAndErrorListener);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows the loader before the view is built; onActivityCreated hides it again.
        showLoading();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The mActivity parameter shadows the field of the same name, so every use inside refers to
     * the argument.
     */
    private void quickAuthorize(Activity mActivity, String channel) {
        this.mChannel = channel;
        // "belrevexAccount" logs in by token, using the uid of the first stored account (or -1
        // when none is stored) and the saved nickname.
        if (channel.equals("belrevexAccount")) {
            if (mSp == null) {
                mSp = SharedpreferencesUtil.getInstance(mActivity, "thirdpartUserInfo");
            }
            String nickName = mSp.getString("nickName", "");
            String accessToken = mSp.getString("accessToken", "");
            Long uid = -1l;
            AccountManager.AccountInfo accountInfo = AccountManager.getAccountByIndex(0);
            if (accountInfo != null) {
                uid = accountInfo.getUid();
            }
            BelrevexHttpMethods.getInstance().accessTokenLogin(mActivity, uid, channel, accessToken, nickName,
                    thirdPartListener);
        } else {
            if (mSp == null) {
                mSp = SharedpreferencesUtil.getInstance(mActivity, "thirdpartUserInfo");
            }
            // Other channels send the saved channel uid, email, nickname and token, plus
            // isAuthorize "true", to bindChannelOrLogin; any value not stored goes as an empty
            // string.
            Map<String, Object> listData = new HashMap<String, Object>();
            listData.put("channel", channel);
            listData.put("channelUid", mSp.getString("channelUid", ""));
            listData.put("email", mSp.getString("email", ""));
            listData.put("nickName", mSp.getString("nickName", ""));
            String accessToken = mSp.getString("accessToken", "");
            listData.put("accessToken", accessToken);
            listData.put("isAuthorize", "true");
            BelrevexHttpMethods.getInstance().bindChannelOrLogin(mActivity, listData, thirdPartListener);
        }
    }
}
