/*
 * Changes the logged-in account's password on the server. The form's account field becomes a
 * masked old-password field, and the password field holds the new one. On success the new password
 * is written to the in-memory LoginInfo and stored again through AccountManager under the same
 * uid, account name and login type, then the page closes.
 */
package com.belrevex.overseas.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.T;

/**
 * Changes the logged-in account's password; the saved account keeps the new one.
 */
public class ChangePwdFragment extends BaseFragment implements View.OnClickListener {
    private TextView oldPassword;
    private TextView newPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_account_form, container, false);
        ((TextView) view.findViewById(R.id.hl_form_title)).setText(R.string.hl_btn_text_change_pwd);
        // Runs before the fields are fetched so the shared password-field setup is already in
        // place when the hints are set.
        new PasswordFragment().onCreateView(getActivity(), view);
        oldPassword = (TextView) view.findViewById(R.id.hl_et_account);
        // The account field is plain text in the layout, so it is masked here to hide the old
        // password like the new one.
        oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        oldPassword.setHint(R.string.hl_hint_old_password);
        newPassword = (TextView) view.findViewById(R.id.hl_et_pwd);
        newPassword.setHint(R.string.hl_hint_new_password);
        // No argument sets this button's visibility, so it keeps whatever the layout gives it.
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
        // Neither password is trimmed; leading and trailing spaces are sent as typed.
        String oldPwd = oldPassword.getText().toString();
        final String newPwd = newPassword.getText().toString();
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            T.show(mActivity, getString(R.string.hl_input_can_not_null), false);
            return;
        }
        showLoading();
        BelrevexHttpMethods.getInstance().changePassword(mActivity, oldPwd, newPwd, new ObserverOnNextAndErrorListener<String>() {
            @Override
            public void onNext(String s) {
                dismissLoading();
                LoginInfo loginInfo = BelrevexChannelInfo.getInstance().getUserLoginInfo();
                // The in-memory login is updated first, then the same value is persisted, so the
                // current session and the stored account agree.
                loginInfo.setPassword(newPwd);
                AccountManager.storeAccount(loginInfo.getUser().getUid(), loginInfo.getCurAccount(), newPwd, loginInfo.getLoginType());
                T.show(mActivity, getString(R.string.hl_change_pwd_success), false);
                removeFragment();
            }

            @Override
            public void onError(BelrevexException e) {
                dismissLoading();
                T.show(mActivity, e.getMessage(), false);
            }
        });
    }
}
