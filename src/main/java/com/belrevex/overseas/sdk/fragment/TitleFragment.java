/*
 * Fills a view's title bar with the logo and company name chosen by UISwitchUtil.
 */
package com.belrevex.overseas.sdk.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.util.UISwitchUtil;

/**
 * This is not an Android fragment. It fills the title bar (hl_title_logo, hl_title_company) of a
 * login view with the brand's logo and company name.
 */
public class TitleFragment {

    /**
     * baseView must contain both ids; LoginFragment calls this with its login layout.
     */
    public static void setValues(Activity activity, View baseView) {
        UISwitchUtil.switchLogo((ImageView) baseView.findViewById(R.id.hl_title_logo));
        ((TextView) baseView.findViewById(R.id.hl_title_company)).setText(UISwitchUtil.getCompanyName(activity));
    }
}
