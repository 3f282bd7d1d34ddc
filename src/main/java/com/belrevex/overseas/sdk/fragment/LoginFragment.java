/*
 * Logs in with an account name and password. The account comes prefilled from the arguments, and
 * the title bar is filled by TitleFragment. On a successful login a LoginInfo of the belrevex type
 * is built from the returned User plus the typed name and password. It is sent with
 * sendLoginSuccessBroadcast and the hosting activity finishes. On failure the message goes to
 * T.show and the form stays open.
 */
package com.belrevex.overseas.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.LoginTypeConstants;
import com.belrevex.overseas.sdk.util.T;

/**
 * Login with an account and its password, the account prefilled when one is given.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private TextView account;
    private TextView password;

    /**
     * The account may be null; TextView.setText(null) then shows an empty field.
     */
    public static LoginFragment getLoginFragment(String account) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreateView reads.
        args.putString("account", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_login, container, false);
        // The login layout has a title bar, which the account forms do not.
        TitleFragment.setValues(getActivity(), view);
        new PasswordFragment().onCreateView(getActivity(), view);
        account = (TextView) view.findViewById(R.id.hl_et_account);
        password = (TextView) view.findViewById(R.id.hl_et_pwd);
        account.setText(getArguments().getString("account"));
        view.findViewById(R.id.hl_login_back).setOnClickListener(this);
        view.findViewById(R.id.hl_login_commit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hl_login_back) {
            removeFragment();
            return;
        }
        // The name is trimmed, but the password is sent as typed.
        final String name = account.getText().toString().trim();
        final String pwd = password.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            T.show(mActivity, getString(R.string.hl_account_and_pwd_can_not_null), false);
            return;
        }
        showLoading();
        BelrevexHttpMethods.getInstance().login(mActivity, name, pwd, new ObserverOnNextAndErrorListener<User>() {
            @Override
            public void onNext(User user) {
                dismissLoading();
                // The typed name is passed both to the constructor and to setAccount, and the
                // plain password is kept too, so receivers of the broadcast have all three.
                LoginInfo loginInfo = new LoginInfo(user, LoginTypeConstants.belrevex, name);
                loginInfo.setAccount(name);
                loginInfo.setPassword(pwd);
                sendLoginSuccessBroadcast(loginInfo);
                // Finishing the activity closes the whole login flow, not just this fragment.
                mActivity.finish();
            }

            @Override
            public void onError(BelrevexException e) {
                dismissLoading();
                T.show(mActivity, e.getMessage(), false);
            }
        });
    }
}
