/*
 * Takes the package's sandbox password and has the server check it. The account form is reused
 * with the account field hidden. On success the string the server returns is put under "isSandBox"
 * in BuildPackageInfo's third-info map and the page closes. On failure the message goes to T.show.
 */
package com.belrevex.overseas.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.T;

/**
 * The hidden page of the account page: the package's sandbox password, checked by the server,
 * switches its orders to the sandbox (the build info's isSandBox).
 */
public class SanboxPwdFragment extends BaseFragment implements View.OnClickListener {
    private TextView password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_account_form, container, false);
        ((TextView) view.findViewById(R.id.hl_form_title)).setText(R.string.hl_hint_sandbox_password);
        new PasswordFragment().onCreateView(getActivity(), view);
        // Only a password is needed, so the account field is hidden.
        view.findViewById(R.id.hl_et_account).setVisibility(View.GONE);
        password = (TextView) view.findViewById(R.id.hl_et_pwd);
        password.setHint(R.string.hl_hint_sandbox_password);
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
        // Not trimmed; the password is sent exactly as typed.
        String pwd = password.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            T.show(mActivity, getString(R.string.hl_input_can_not_null), false);
            return;
        }
        showLoading();
        BelrevexHttpMethods.getInstance().sandboxPassword(mActivity, pwd, new ObserverOnNextAndErrorListener<String>() {
            @Override
            public void onNext(String sandbox) {
                dismissLoading();
                // Writes to the shared in-memory map, so later reads of "isSandBox" see the value
                // for the rest of the process. The assets file is never changed.
                BuildPackageInfo.getInstance().getThirdInfo().put("isSandBox", sandbox);
                T.show(mActivity, getString(R.string.hl_sandbox_on), false);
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
