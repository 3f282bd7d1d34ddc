/*
 * Shows the logged-in guest's recovery id and code, formatted into string resources, and below
 * them a vertical list of third-party logins from ThirdPartyLoginAdapter. It needs a login in
 * BelrevexChannelInfo when the view is created.
 */
package com.belrevex.overseas.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.overseas.sdk.adapter.ThirdPartyLoginAdapter;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.User;

/**
 * Binds the logged-in guest: its recovery id and code to keep, and the third-party logins that the
 * channel switches on, which bind that account to the guest.
 */
public class NewAccountBindFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_new_accountbind, container, false);
        // Read once at creation, so the id and code shown do not follow later login changes.
        User user = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser();
        ((TextView) view.findViewById(R.id.id_recovery_id)).setText(getString(R.string.hl_recovery_id, user.getRecovery_id()));
        ((TextView) view.findViewById(R.id.id_recovery_code)).setText(getString(R.string.hl_recovery_code, user.getRecovery_code()));
        RecyclerView bindings = (RecyclerView) view.findViewById(R.id.hl_third_party_login_RecyclerView);
        // The list is vertical and not reversed.
        bindings.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        bindings.setAdapter(new ThirdPartyLoginAdapter(mActivity));
        view.findViewById(R.id.hl_fragment_new_accountswitch_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFragment();
            }
        });
        return view;
    }
}
