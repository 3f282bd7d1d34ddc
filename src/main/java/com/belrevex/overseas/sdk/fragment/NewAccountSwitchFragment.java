/*
 * Shows the account-switch screen. It decides which sign-in providers to offer from channel flags,
 * shows the current account's email or nickname, and starts a new sign-in for the provider the
 * user picks. For Google, Facebook and Twitter, a tap first clears that provider's existing
 * session and then launches its sign-in. The recovery-code entry pushes a form fragment instead. A
 * static factory uses the fragment arguments to pass whether the back button is shown.
 */
package com.belrevex.overseas.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.FacebookLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.GoogleLogout;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.SignInActivity;
import com.belrevex.overseas.sdk.module.thirdpartylogins.twitter.TwitterLogin;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.ResUtils;

public class NewAccountSwitchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key read in initView. When the key is absent, or the fragment was built without
     * getFragment, the back button stays visible.
     */
    public static final String SHOW_EXIT_BTN = "isShow";

    private ImageView mBackBtn;
    private TextView mUserName;
    private ImageView mGoogleBtn;
    private ImageView mFacebookBtn;
    private ImageView mTwitterBtn;
    private ImageView mRepeatCodeBtn;
    private View mGoogleLayout;
    private View mFacebookBtnLayout;
    private View mTwitterBtnLayout;
    private View mRepeatCodeLayout;

    /**
     * getFragment(false) gives a screen without the back button; the bare constructor behaves like
     * getFragment(true).
     */
    public static NewAccountSwitchFragment getFragment(boolean isShowExit) {

        Bundle mBundle = new Bundle();
        mBundle.putBoolean(SHOW_EXIT_BTN, isShowExit);
        NewAccountSwitchFragment mFragment = new NewAccountSwitchFragment();
        mFragment.setArguments(mBundle);

        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.hl_fragment_new_accountswitch,
                container, false);

        initView(mView);

        return mView;
    }

    private void initView(View view) {
        boolean isShowExit = true;

        if (getArguments() != null) {
            isShowExit = getArguments().getBoolean(SHOW_EXIT_BTN, true);
        }

        mBackBtn = (ImageView) view.findViewById(R.id.hl_fragment_new_accountswitch_back);
        mUserName = (TextView) view.findViewById(R.id.hl_fragment_new_accountswitch_username);
        mGoogleBtn = (ImageView) view.findViewById(R.id.hl_fragment_new_accountswitch_google);
        mFacebookBtn = (ImageView) view.findViewById(R.id.hl_fragment_new_accountswitch_facebook);
        mTwitterBtn = (ImageView) view.findViewById(R.id.hl_fragment_new_accountswitch_twitter);
        mGoogleLayout=view.findViewById(R.id.hl_fragment_new_accountswitch_google_layout);

        mFacebookBtnLayout = view.findViewById(R.id.hl_fragment_new_accountswitch_facebook_layout);
        mTwitterBtnLayout = view.findViewById(R.id.hl_fragment_new_accountswitch_twitter_layout);

        mRepeatCodeBtn=(ImageView)view.findViewById(R.id.hl_fragment_new_accountswitch_repeat_code);
        mRepeatCodeLayout=view.findViewById(R.id.hl_fragment_new_accountswitch_repeat_code_layout);


        // Each row's visibility follows its own channel flag, so any combination of providers can
        // appear, including none.
        mGoogleLayout.setVisibility(BelrevexChannelInfo.getInstance().isShowGoogleLogin()?View.VISIBLE:View.GONE);

        mFacebookBtnLayout.setVisibility(BelrevexChannelInfo.getInstance().isShowFBLogin() ? View.VISIBLE : View.GONE);
        mTwitterBtnLayout.setVisibility(BelrevexChannelInfo.getInstance().isShowTwitterLogin() ? View.VISIBLE : View.GONE);
        mRepeatCodeLayout.setVisibility(BelrevexChannelInfo.getInstance().isShowYJM() ? View.VISIBLE : View.GONE);


        // The Twitter icon is also hidden when the Twitter module is not initialized, even if the
        // channel flag made its row visible.
        if(!TwitterLogin.isInitialized){
            mTwitterBtn.setVisibility(View.GONE);
        }

        mBackBtn.setVisibility(isShowExit ? View.VISIBLE : View.GONE);

        mBackBtn.setOnClickListener(this);
        mGoogleBtn.setOnClickListener(this);
        mFacebookBtn.setOnClickListener(this);
        mTwitterBtn.setOnClickListener(this);
        mRepeatCodeBtn.setOnClickListener(this);

        // A login info with a non-null user is required here. The email takes precedence over the
        // nickname as the displayed name.
        LoginInfo userLoginInfo = BelrevexChannelInfo.getInstance().getUserLoginInfo();


        User mUser = userLoginInfo.getUser();
        String mail = mUser.getEmail();
        String nickName = mUser.getNikeName();
        LogUtil.e("nikeName:" + nickName + ",email:" + mail);

        if (!TextUtils.isEmpty(mail)) {
            mUserName.setText(mail);
        } else if (!TextUtils.isEmpty(nickName)) {

            // A nickname containing 游客 is not shown, but unlike the empty case the view stays
            // visible with its layout text.
            if (!nickName.contains("游客")) {
                mUserName.setText(nickName);

            }

        } else {
            // The name view is hidden only when both the email and the nickname are null or empty.
            mUserName.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getViewId("hl_fragment_new_accountswitch_back")) {

            removeFragment();

        } else if (v.getId() == ResUtils.getViewId("hl_fragment_new_accountswitch_google")) {

            // The current Google session is logged out before the sign-in activity starts.
            // Facebook and Twitter below follow the same order of logout, then sign-in.
            GoogleLogout.getInstance().logOut(mActivity);
            mActivity.startActivity(new Intent(mActivity, SignInActivity.class));

        } else if (v.getId() == ResUtils.getViewId("hl_fragment_new_accountswitch_facebook")) {

            FacebookLogin.disconnectFromFacebook();
            mActivity.startActivity(new Intent(mActivity, com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.SignInActivity.class));
        } else if (v.getId() == ResUtils.getViewId("hl_fragment_new_accountswitch_twitter")) {// twitter登陆
            LogUtil.print("twitter登陆");

            TwitterLogin.logout();

            TwitterLogin.login(mActivity);
        }else if(v.getId() == ResUtils.getViewId("hl_fragment_new_accountswitch_repeat_code")){
            // Recovery-code login uses its own form rather than a provider activity, so it is
            // pushed as a fragment on top of this one.
            addFragment(new NewAccountSwitchRepeatCodeFragment());
        }
    }
}
