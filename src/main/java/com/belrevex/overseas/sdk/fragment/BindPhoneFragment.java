/*
 * Binds an email address to the current user. The shared account form is reused with the password
 * row hidden and an email keyboard on the account field. A commit click calls bindEmail with the
 * trimmed address. On success the returned address is stored on the shared User, and any
 * AccountManageFragment in the same fragment manager is redrawn before this page closes. On
 * failure the server's message goes to T.show.
 */
package com.belrevex.overseas.sdk.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.T;

/**
 * Binds an email to the logged-in user (the package binds no phone, HLSdk.isPhone); bound, the
 * account page shows it.
 */
public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The email input; it reuses the form's account field.
     */
    private TextView email;

    /** the back button shows as in NewAccountSwitchFragment.getFragment */
    public static BindPhoneFragment getFragment(boolean isShowExit) {
        Bundle args = new Bundle();
        args.putBoolean(NewAccountSwitchFragment.SHOW_EXIT_BTN, isShowExit);
        BindPhoneFragment fragment = new BindPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_account_form, container, false);
        ((TextView) view.findViewById(R.id.hl_form_title)).setText(R.string.hl_btn_text_bind_email);
        email = (TextView) view.findViewById(R.id.hl_et_account);
        email.setHint(R.string.hl_hint_email);
        // Combines the text class with the email-address variation so the keyboard offers email
        // keys.
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Hides the whole password row because this request sends no password.
        view.findViewById(R.id.hl_ll_pwd).setVisibility(View.GONE);
        View back = view.findViewById(R.id.hl_login_back);
        back.setVisibility(getArguments().getBoolean(NewAccountSwitchFragment.SHOW_EXIT_BTN, true) ? View.VISIBLE : View.GONE);
        back.setOnClickListener(this);
        view.findViewById(R.id.hl_login_commit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hl_login_back) {
            removeFragment();
            return;
        }
        // Trimmed, so an address made only of spaces becomes empty and is rejected below.
        String address = email.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            T.show(mActivity, getString(R.string.hl_input_can_not_null), false);
            return;
        }
        showLoading();
        BelrevexHttpMethods.getInstance().bindEmail(mActivity, address, new ObserverOnNextAndErrorListener<String>() {
            @Override
            public void onNext(String bound) {
                dismissLoading();
                // Updates the same User object the account page was showing, so the refresh below
                // reads the new email.
                User user = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser();
                user.setEmail(bound);
                // Walks every fragment in the same manager so an account page underneath shows the
                // bound email before this one is removed. If no AccountManageFragment is present,
                // nothing is refreshed.
                for (Fragment fragment : getParentFragmentManager().getFragments()) {
                    if (fragment instanceof AccountManageFragment) {
                        ((AccountManageFragment) fragment).refreshShow(AccountManager.getLoginType(), user);
                    }
                }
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
