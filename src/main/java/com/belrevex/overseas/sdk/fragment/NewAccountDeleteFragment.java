/*
 * Confirms, then deletes the logged-in account. On success the server has deleted it, every saved
 * account with its uid is removed from AccountManager, a local LOGOUT broadcast goes out, and the
 * activity finishes. On failure the message goes to T.show and nothing local changes.
 */
package com.belrevex.overseas.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.T;

/**
 * Asks to delete the logged-in account; confirmed, the server deletes it, it leaves the saved
 * accounts and the game is logged out.
 */
public class NewAccountDeleteFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_new_accountdelete, container, false);
        view.findViewById(R.id.hl_fragment_new_accountswitch_back).setOnClickListener(this);
        view.findViewById(R.id.hl_delete_cancel).setOnClickListener(this);
        view.findViewById(R.id.hl_delete_commit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Back and cancel both just close the page; only the commit id sends the request.
        if (v.getId() != R.id.hl_delete_commit) {
            removeFragment();
            return;
        }
        // The uid is read before the request so the removal below matches the account being
        // deleted.
        final Long uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid();
        showLoading();
        BelrevexHttpMethods.getInstance().deleteAccount(mActivity, new ObserverOnNextAndErrorListener<String>() {
            @Override
            public void onNext(String s) {
                dismissLoading();
                // Goes from the last index down so each removal only shifts entries already
                // checked. With three saved accounts where indexes 2 and 0 match, 2 is removed
                // first and index 0 is still the right entry.
                for (int i = AccountManager.getmCount() - 1; i >= 0; i--) {
                    if (uid.equals(AccountManager.getAccountByIndex(i).getUid())) {
                        AccountManager.removeAccountByIndex(i);
                    }
                }
                // This action string must match the receiver registered for logout.
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.belrevex.overseas.sdk.receiver.local.LOGOUT"));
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
