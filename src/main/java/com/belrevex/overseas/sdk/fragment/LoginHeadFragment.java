/*
 * Builds the SDK's first login screen, picks one of three layouts from the saved accounts and the
 * device's binding state, and tries an automatic login based on the last recorded login type.
 * onCreateView finds the views, lays them out through initViews, wires the clicks, loads the first
 * saved account in initData, then calls autoLogin. Account and trial logins both send their
 * request through BelrevexHttpMethods to the shared observerOnNextAndErrorListener. That listener
 * reads loginType, startTime and curAccountInfo, which are set just before each request, to build
 * the LoginInfo and finish the activity. The account dropdown is a PopupWindow over a list
 * adapter, and its select and delete callbacks update curAccountInfo and the shown name.
 */
package com.belrevex.overseas.sdk.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.activity.RequestPermissionActivity;
import com.belrevex.overseas.sdk.adapter.SdkUserSelectAdapter;
import com.belrevex.overseas.sdk.adapter.ThirdPartyLoginAdapter;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.FacebookLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.GoogleLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.vk.VKLogin;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.UISwitchUtil;

import java.util.HashMap;

/**
 * 登录主界面
 *
 */
public class LoginHeadFragment extends BaseFragment implements  View.OnClickListener {

    /**
     * The post-decrement in autoLogin lets the saved-account auto-login fire only while this is
     * above zero, so starting from 1 it runs at most once per fragment instance.
     */
    private int autoTime = 1; //自动登录的次数

    View backBtn;

    View closeBtn;

    View trialLogin;

    Button belrevexLogin;

    RecyclerView recyclerView;

    LinearLayout ll_line_thirdlogin;

    private ThirdPartyLoginAdapter adapter;

    View login;

    TextView welcome; //设备已绑定过账号时给出提示，点击跳转账号登录

    TextView editAccount;
    View moreUser;

    View hl_ll_account;

    View fullscreen_loading_indicator;

    private View layout_option;
    private SdkUserSelectAdapter optionsAdapter;
    private PopupWindow selectPopupWindow;

    private AccountManager.AccountInfo curAccountInfo;
    /**
     * Callbacks from the dropdown rows, where position indexes AccountManager's saved account
     * list, the same index space setAccountAndPassword reads.
     */
    private SdkUserSelectAdapter.OnClicked onItemClicked = new SdkUserSelectAdapter.OnClicked() {
        @Override
        public void onItemSelected(int position) {
            LoginHeadFragment.this.setAccountAndPassword(position);
            LoginHeadFragment.this.uploadOptionPop(false);
        }

        @Override
        public void onItemDelete(int position) {
            AccountManager.removeAccountByIndex(position);
            // Refreshes the rows from the updated name list so row positions keep matching
            // AccountManager's indices after the removal.
            optionsAdapter.setAndUpdate(AccountManager.getmUserNames());

            // Position 0 is treated as the current account, matching the entry initData loads
            // first; after removal the next account moves into slot 0 and is shown.
            if (position == 0) { //删除当前账号
                if (AccountManager.getmCount() > 0) {
                    LoginHeadFragment.this.setAccountAndPassword(0);
                } else {
                    editAccount.setText("");
                    // No account is left, so a later onNext takes the guest branch. initViews then
                    // switches the screen to the no-account layout.
                    curAccountInfo = null;
                    initViews();
                }
            }

            LoginHeadFragment.this.uploadOptionPop(false);
        }
    };
    /**
     * Taken just before each login request; onNext compares against it to stretch very fast
     * responses.
     */
    private long startTime;
    /**
     * 0 for account login and -2 for trial login, set just before the request and copied into
     * LoginInfo by onNext; stays -1 until a request is made.
     */
    private int loginType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //sdk未初始化时直接关闭
        if (!HLSdk.initSuccess) {
            // Finishes the host and returns no view, so none of the setup below runs.
            mActivity.finish();
            return null;
        }
        View baseView = inflater.inflate(R.layout.hl_fragment_login_head, container, false);
        initView(baseView);
        TitleFragment.setValues(getActivity(),baseView);
        // Must run before initData and autoLogin: it creates the adapter that autoLogin queries
        // and sets the welcome visibility that the login click checks.
        initViews();
        trialLogin.setOnClickListener(this);
        belrevexLogin.setOnClickListener(this);
        login.setOnClickListener(this);
        welcome.setOnClickListener(this);
        moreUser.setOnClickListener(this);
        editAccount.setOnClickListener(this);
        // Loads account 0 into curAccountInfo when accounts exist, which autoLogin's type 0 case
        // depends on through login.callOnClick.
        initData();

        //自动登录
        autoLogin();

        //上报打开页面事件
        HLSdk.reportGlobalEvent(getHoldingActivity(), "global_click"
                , "open_show", "18");
        return baseView;
    }

    private void initView(View baseView) {
        // Each tag set here becomes the event label onClick reports, so views left without a tag,
        // such as editAccount and moreUser, report no click event.
        backBtn = baseView.findViewById(R.id.Hl_Sdk_Close);
        setTag(backBtn,"登陆首页返回");
        closeBtn = baseView.findViewById(R.id.Hl_Sdk_Close2);
        setTag(closeBtn,"登陆首页关闭");
        trialLogin = baseView.findViewById(R.id.hl_trialLogin);
        setTag(trialLogin,"试玩");
        belrevexLogin = (Button) baseView.findViewById(R.id.hl_Belrevex_Login);
        setTag(belrevexLogin,"切换到账号登陆");
        recyclerView = (RecyclerView) baseView.findViewById(R.id.hl_third_party_login_RecyclerView);
        setTag(recyclerView,"第三方登陆");
        ll_line_thirdlogin = (LinearLayout) baseView.findViewById(R.id.ll_line_thirdlogin);
        login = baseView.findViewById(R.id.hl_Login);
        setTag(login,"选择账号登陆");
        welcome = (TextView) baseView.findViewById(R.id.hl_welcome);
        setTag(welcome,"设备已游客绑定过账号，跳转账号登陆");
        editAccount = (TextView) baseView.findViewById(R.id.hl_login_edit_account);
        moreUser = baseView.findViewById(R.id.more_user);
        hl_ll_account = baseView.findViewById(R.id.hl_ll_account);
        fullscreen_loading_indicator = baseView.findViewById(R.id.fullscreen_loading_indicator);
    }
    private void setTag(View v,String value){
        // Skips null views and empty labels, so a layout without one of these ids does not fail
        // here.
        if (v!=null&&!TextUtils.isEmpty(value)){
            v.setTag(value);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is reported as a global_click event with the view's tag before it is
        // dispatched, but only while a host activity is attached.
        if (getHoldingActivity() != null){
            Object tag=v.getTag();
            if (tag!=null){
                HLSdk.reportGlobalEvent(getHoldingActivity(), "global_click", ""+tag, "18");
            }
        }
        // The trial button passes true, so a successful trial login from here also opens the
        // permission activity.
        if(v.getId()==trialLogin.getId()){
            //试玩登录
            tryLogin(true);
        }else if(v.getId()==belrevexLogin.getId()){
            //跳转到账号登录
            addFragment(LoginFragment.getLoginFragment(null));
        }else if(v.getId()==login.getId()){
            //登陆  选择账号登陆

            //设备已绑定过账号时，跳转到登录界面
            if (welcome.getVisibility() == View.VISIBLE) {
                // A visible welcome means initViews took its device-bound branch with no saved
                // accounts, so the login button opens account login with no prefilled account.
                addFragment(LoginFragment.getLoginFragment(null));
                return;
            }

            //当前账号为游客或试玩时
            if (curAccountInfo != null && (curAccountInfo.getLoginType() == -2 || curAccountInfo.getLoginType() == -3)) {
                // Saved guest (-2) or trial (-3) accounts log in again through the trial request,
                // passing false so no permission screen follows.
                tryLogin(false);
                return;
            }

            //账号列表中取到的账号登录
            login(curAccountInfo);

        }else if(v.getId()==welcome.getId()){
            //跳转帐号密码登陆
            addFragment(LoginFragment.getLoginFragment(BelrevexChannelInfo.getInstance().getCurrentDeviceBindAccount()));

        }else if(v.getId()==editAccount.getId()){
            //隐藏下拉的账号列表
            if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
                // Clearing the reference makes the next uploadOptionPop(true) build a fresh popup.
                selectPopupWindow.dismiss();
                selectPopupWindow = null;
            }

        }else if(v.getId()==moreUser.getId()){
            //显示下拉的账号列表

            if (AccountManager.getmCount() > 0) {
                // The dropdown opens only when at least one saved account exists.
                uploadOptionPop(true);
            }
        }
    }

    /**
     * 根据上次的登录方式自动登录
     */
    private void autoLogin() {
        // Types with no case below start no request and leave the screen waiting for input.
        int type = AccountManager.getLoginType();
        LogUtil.print("autoLogin type=" + type);
        switch (type) {
            case 0:
                // 自动登陆，调起官方登陆
                if (autoTime-- > 0) {
                    // callOnClick goes through onClick, so it reports the tag event and follows
                    // the same branches: welcome check, guest or trial relogin, or account login
                    // with curAccountInfo.
                    login.callOnClick();
                }
                break;
            case -2:
            case -3:
                // 上次使用游客或者试玩登陆，直接使用游客登陆
                tryLogin(false);

                break;
            case 2:
                // 自动登陆，调起FB
                ThirdPartyLoginInter facebookLogin = adapter.getByClass(FacebookLogin.class);
                // The provider row built in initViews may not hold this provider, so a new
                // instance is used instead; the same fallback applies to Google and VK below.
                if (facebookLogin == null) {
                    facebookLogin = new FacebookLogin();
                }
                facebookLogin.doLogin(getHoldingActivity());
                break;
            case 1:
                // 自动登陆，调起Google
                ThirdPartyLoginInter googleLogin = adapter.getByClass(GoogleLogin.class);
                if (googleLogin == null) {
                    googleLogin = new GoogleLogin();
                }
                googleLogin.doLogin(getHoldingActivity());
                break;
            case 4:
                // 自动登陆，调起VK
                ThirdPartyLoginInter vkLogin = adapter.getByClass(VKLogin.class);
                if (vkLogin == null) {
                    vkLogin = new VKLogin();
                }
                vkLogin.doLogin(getHoldingActivity());
                break;
        }

    }

    public void initData(){
        // Preselects the first saved account only when the list is non-empty.
        if (AccountManager.getmCount() > 0) {
            setAccountAndPassword(0);
        }

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Inflated once with no parent; each new PopupWindow built in uploadOptionPop reuses this
        // same content view.
        layout_option = layoutInflater.inflate(R.layout.hl_layout_popup_window_options, null);
        ListView lvOptions = (ListView) layout_option.findViewById(R.id.layout_options_list);

        // Starts with the current name list; onItemDelete later refreshes it through setAndUpdate.
        optionsAdapter = new SdkUserSelectAdapter(getActivity(), AccountManager.getmUserNames());
        optionsAdapter.setOnClicked(onItemClicked);
        lvOptions.setAdapter(optionsAdapter);
    }


    /**
     * 设置账号与密码，点击用户名调用
     */
    private void setAccountAndPassword(int position) {
        AccountManager.AccountInfo info = AccountManager.getAccountByIndex(position);
        // Becomes the account that the login button and onNext use.
        curAccountInfo = info;
        if ("guest".equals(info.getAccount())) {
            // The literal "guest" account is shown with the SP_GUEST_CN label rather than its raw
            // name.
            editAccount.setText(AccountManager.SP_GUEST_CN);
        } else {
            String showAccount = info.getAccount();

            //账号长度大于20时，做截断
            if (!TextUtils.isEmpty(showAccount) && showAccount.length() > 20) {
                // A 25-character account shows its first 17 characters plus "...", 20 characters
                // in all, so no shown name is longer than 20.
                showAccount = showAccount.substring(0, 17) + "...";
            }

            editAccount.setText(showAccount);
        }
    }

    /**
     * 账号密码登陆
     */
    private void login(AccountManager.AccountInfo accountInfo) {

        if (accountInfo == null) {
            // No account is selected, so it returns without showing the loader or sending a
            // request.
            return;
        }

        loginType = 0;
        fullscreen_loading_indicator.setVisibility(View.VISIBLE);
        startTime = System.currentTimeMillis();

        // The result arrives through the shared observer, which reads loginType and startTime set
        // above.
        BelrevexHttpMethods.getInstance().login(this.getActivity(), accountInfo.getAccount(), accountInfo.getPassword(), observerOnNextAndErrorListener);
    }

    /**
     * 登录成功后是否跳转权限申请页面
     */
    private boolean isNeedAlertRecoveryCodeView = false;


    private void tryLogin(boolean isNeedAlertRecoveryCodeView) {
        //设备绑定过账号时，点击试玩直接跳到账号登录界面
        if (BelrevexChannelInfo.getInstance().getBindLoginInfo() != null) {
            // bindEmail and bindUserName are filled in initViews. A non-empty email takes
            // precedence over the user name.
            String email = bindEmail;
            if (!TextUtils.isEmpty(email)) {
                addFragment(LoginFragment.getLoginFragment(email));
                return;
            }

            email = bindUserName;
            if (!TextUtils.isEmpty(email)) {
                addFragment(LoginFragment.getLoginFragment(email));
                return;
            }
        }


        // Kept in a field because onNext runs later and decides from it whether to open the
        // permission activity.
        this.isNeedAlertRecoveryCodeView = isNeedAlertRecoveryCodeView;

        loginType = -2;
        fullscreen_loading_indicator.setVisibility(View.VISIBLE);
        startTime = System.currentTimeMillis();
        HashMap<String, Object> params = new HashMap<>();
        // The trial request is sent with an empty parameter map.
        BelrevexHttpMethods.getInstance().trialLogin(getActivity(), params, observerOnNextAndErrorListener);
    }

    /**
     * Shared by login and tryLogin; it tells the two apart only through loginType and
     * curAccountInfo.
     */
    private ObserverOnNextAndErrorListener<User> observerOnNextAndErrorListener = new ObserverOnNextAndErrorListener<User>() {
        @Override
        public void onNext(User user) {
            // 去掉用户名中的“游客”前缀
            if (!TextUtils.isEmpty(user.getUsername()) && user.getUsername().startsWith("游客")) {
                String userName = user.getUsername();
                // Drops the two-character prefix, so "游客123" becomes "123".
                userName = userName.substring(2);
                user.setUsername(userName);
            }

            // 请求返回过快时稍作延时
            if (System.currentTimeMillis() - LoginHeadFragment.this.startTime < 300) {
                // A response within 300 ms sleeps a further 500 ms, so one arriving after 120 ms
                // completes at about 620 ms; this blocks whatever thread calls onNext.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            LoginInfo loginInfo = null;

            // A null curAccountInfo means no saved account was chosen, as in a first trial login,
            // so the record is stored under the "guest" account and password.
            if (curAccountInfo == null) {
                loginInfo = new LoginInfo(user, loginType, "guest");
                loginInfo.setPassword("guest");
            } else {
                loginInfo = new LoginInfo(user, loginType, curAccountInfo.getAccount());
                loginInfo.setAccount(curAccountInfo.getAccount());
                loginInfo.setPassword(curAccountInfo.getPassword());
            }

            // The broadcast goes out before the permission activity starts and before the host
            // finishes.
            LoginHeadFragment.this.sendLoginSuccessBroadcast(loginInfo);
            // 需要时跳转到读写权限申请页面
            if (isNeedAlertRecoveryCodeView) {
                // Hands the login record to RequestPermissionActivity along with the write-storage
                // permission name and request code 101.
                Intent intent = new Intent(mActivity, RequestPermissionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("requestPermission", "android.permission.WRITE_EXTERNAL_STORAGE");
                bundle.putInt("requestCode", 101);
                bundle.putSerializable("loginInfo", loginInfo);
                intent.putExtras(bundle);

                mActivity.startActivity(intent);
            }

            fullscreen_loading_indicator.setVisibility(View.GONE);
            // The host closes after every successful login, whether or not the permission activity
            // was started.
            mActivity.finish();
        }

        @Override
        public void onError(BelrevexException e) {
            LoginHeadFragment.this.fullscreen_loading_indicator.setVisibility(View.GONE);
            // Network failures leave the screen unchanged for a retry; any other error clears the
            // login type that autoLogin reads and opens account login, prefilled with the current
            // account when there is one.
            if (e.getCode() != BelrevexException.NETWORK_EXCEPTION) {
                AccountManager.clearLoginType();
                addFragment(LoginFragment.getLoginFragment(curAccountInfo == null ? null : curAccountInfo.getAccount()));
            }
        }
    };

    /**
     * 设备绑定过的邮箱与用户名
     */
    private String bindEmail;
    private String bindUserName;
    /**
     * 根据账号状态初始化界面，sdk未初始化时关闭页面
     */
    private void initViews() {

        // 如果不成功finish
        if (!HLSdk.initSuccess || BelrevexChannelInfo.getInstance() == null) {
            // Closes the host when the SDK is not ready; callers still run code after this
            // returns.
            getActivity().finish();
            return;
        }
        // The bind fields change only when binding info exists; otherwise they keep earlier
        // values, null at first.
        if (BelrevexChannelInfo.getInstance().getBindLoginInfo() != null) {
            bindEmail = BelrevexChannelInfo.getInstance().getBindLoginInfo().getEmail();
            bindUserName = BelrevexChannelInfo.getInstance().getBindLoginInfo().getUsername();
        }

        // A new adapter is created on each call, so rebuilding after the last account is deleted
        // leaves out the account-login entry that only the saved-account branch adds.
        adapter = new ThirdPartyLoginAdapter(mActivity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL,false));

        // 隐藏返回按钮，显示关闭按钮
        backBtn.setVisibility(View.GONE);
        closeBtn.setVisibility(View.VISIBLE);

        // 有已保存的账号时，优先展示账号，隐藏试玩按钮
        if (AccountManager.getmCount() > 0) {
            // With saved accounts, the account field and login button replace the trial and
            // account-login buttons.
            trialLogin.setVisibility(View.GONE);
            belrevexLogin.setVisibility(View.GONE);

            hl_ll_account.setVisibility(View.VISIBLE);
            login.setVisibility(View.VISIBLE);
            welcome.setVisibility(View.GONE);
            // Adds the account-login entry to the provider row, since the belrevexLogin button is
            // hidden in this state.
            adapter.addBelrevexLogin();
        } else if (!TextUtils.isEmpty(BelrevexChannelInfo.getInstance().getCurrentDeviceBindAccount())) {
            //当前设备绑定过账号时
            trialLogin.setVisibility(View.GONE);
            // Device-bound with no saved accounts: only the login button and the welcome prompt
            // stay visible.
            belrevexLogin.setVisibility(View.GONE);
            hl_ll_account.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            welcome.setVisibility(View.VISIBLE);
            // The prompt text shows the bound account, formatted into the string resource.
            welcome.setText(getString(R.string.hl_btn_text_old_account, BelrevexChannelInfo.getInstance().getCurrentDeviceBindAccount()));
        } else {//无账号时显示试玩与账号登录
            // With no accounts and no binding, the screen shows only the trial and account-login
            // buttons.
            trialLogin.setVisibility(View.VISIBLE);
            belrevexLogin.setVisibility(View.VISIBLE);

            hl_ll_account.setVisibility(View.GONE);
            login.setVisibility(View.GONE);
            welcome.setVisibility(View.GONE);
            // Reads the bind fields filled above, so the alternate trial text appears only when a
            // bound email or user name is known.
            if (!TextUtils.isEmpty(bindEmail) ||  !TextUtils.isEmpty(bindUserName))//设备绑定过账号时，更换试玩按钮文字
                ((Button)trialLogin).setText(R.string.hl_btn_text_fast_regist_have_binduser);

        }
        // The account-login label includes the company name returned by UISwitchUtil.
        belrevexLogin.setText(getString(R.string.hl_btn_text_login_head, UISwitchUtil.getCompanyName(getActivity())));

        // Hides the provider row container when the adapter holds no login entries.
        if (adapter.getList().size() < 1) {
            ll_line_thirdlogin.setVisibility(View.GONE);
        } else {
            ll_line_thirdlogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下拉的账号列表的显示与否
     */
    public void uploadOptionPop(boolean show_flag) {
        if (show_flag) {
            // Any popup already open is dismissed and replaced, so at most one is shown at a time.
            if (selectPopupWindow != null) {
                if (selectPopupWindow.isShowing())
                    selectPopupWindow.dismiss();

                selectPopupWindow = null;
            }
            selectPopupWindow = new PopupWindow(layout_option, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);

            // A background drawable lets outside touches dismiss the popup, together with the
            // outside-touch flag set below.
            selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 显示在用户名下
            selectPopupWindow.showAsDropDown(hl_ll_account, 0, 0);
            // Set after showing, so the update call below applies it to the popup already on
            // screen.
            selectPopupWindow.setOutsideTouchable(true);

            selectPopupWindow.update();
        } else {
            // Hiding is a no-op when no popup exists.
            if (selectPopupWindow != null) {
                selectPopupWindow.dismiss();
                selectPopupWindow = null;
            }
        }
    }


}
