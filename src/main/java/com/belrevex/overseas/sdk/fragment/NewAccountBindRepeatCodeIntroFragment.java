/*
 * Shows a static page about the recovery id and code, with a back button that removes it.
 */
package com.belrevex.overseas.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrevex.overseas.sdk.login.R;

/**
 * Explains the recovery id and code.
 */
public class NewAccountBindRepeatCodeIntroFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_new_accountbind_repeatcode_intro, container, false);
        // Back is the only control; this view id is shared with the other account pages.
        view.findViewById(R.id.hl_fragment_new_accountswitch_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFragment();
            }
        });
        return view;
    }
}
