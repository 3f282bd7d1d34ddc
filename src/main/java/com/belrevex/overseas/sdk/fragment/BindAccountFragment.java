/*
 * Lets the current user bind an account name and password. The view is the shared account form
 * with the bind title, and PasswordFragment sets up its password field. A commit click checks both
 * fields, shows the loading state and calls bindAccount. On success the name the server returns
 * replaces the username in the shared login info, and that name and the typed password go to
 * SaveAccountInfoUtil.alertAndSave. On failure the server's message goes to T.show.
 * BelrevexChannelInfo must already hold a login, because onNext reads it.
 */
package com.belrevex.overseas.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.SaveAccountInfoUtil;
import com.belrevex.overseas.sdk.util.T;

/**
 * Gives the logged-in guest or third-party user an account name and password; set, a dialog shows
 * them with a button that saves them as a picture.
 */
public class BindAccountFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the account-name input that onClick reads; it is set in onCreateView.
     */
    private TextView account;
    private TextView password;

    /** the back button shows as in NewAccountSwitchFragment.getFragment */
    public static BindAccountFragment getFragment(boolean isShowExit) {
        // Carries the back-button flag in the arguments, which onCreateView reads.
        Bundle args = new Bundle();
        args.putBoolean(NewAccountSwitchFragment.SHOW_EXIT_BTN, isShowExit);
        BindAccountFragment fragment = new BindAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_account_form, container, false);
        ((TextView) view.findViewById(R.id.hl_form_title)).setText(R.string.hl_btn_text_bind_account);
        new PasswordFragment().onCreateView(getActivity(), view);
        account = (TextView) view.findViewById(R.id.hl_et_account);
        password = (TextView) view.findViewById(R.id.hl_et_pwd);
        account.setHint(R.string.hl_hint_account);
        password.setHint(R.string.hl_hint_password);
        View back = view.findViewById(R.id.hl_login_back);
        // getFragment always puts the key, so the true default only applies to a bundle built some
        // other way.
        back.setVisibility(getArguments().getBoolean(NewAccountSwitchFragment.SHOW_EXIT_BTN, true) ? View.VISIBLE : View.GONE);
        back.setOnClickListener(this);
        view.findViewById(R.id.hl_login_commit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only back and commit get this listener, so any other id is handled as commit.
        if (v.getId() == R.id.hl_login_back) {
            removeFragment();
            return;
        }
        // Only the name is trimmed: a typed password of " ab " is sent as four characters.
        final String name = account.getText().toString().trim();
        final String pwd = password.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            T.show(mActivity, getString(R.string.hl_account_and_pwd_can_not_null), false);
            return;
        }
        showLoading();
        BelrevexHttpMethods.getInstance().bindAccount(mActivity, name, pwd, new ObserverOnNextAndErrorListener<String>() {
            @Override
            public void onNext(String bound) {
                dismissLoading();
                // The server's returned name is stored, not the typed one, so any change the
                // server makes to the name is what the user sees.
                BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().setUsername(bound);
                SaveAccountInfoUtil.alertAndSave(mActivity, bound, pwd);
            }

            @Override
            public void onError(BelrevexException e) {
                dismissLoading();
                T.show(mActivity, e.getMessage(), false);
            }
        });
    }
}
