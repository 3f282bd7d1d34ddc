/*
 * Supplies the single brand's name string and logo drawable to login views; setUiType only logs
 * the requested type and changes nothing.
 */
package com.belrevex.overseas.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.belrevex.overseas.sdk.login.R;

/**
 * The brand that the login screens show: the company's name and logo.
 */
public class UISwitchUtil {
    /** the UI type of the channel's settings; the package has one brand, so every type shows it */
    public static void setUiType(int type, Activity activity) {
        LogUtil.print("ui type " + type);
    }

    public static String getCompanyName(Context context) {
        return context.getString(R.string.hl_company_name);
    }

    public static void switchLogo(ImageView logo) {
        logo.setImageResource(R.drawable.hl_sdk_logo);
    }

    /** the head of the brand's own accounts */
    public static void switchHeader(ImageView header) {
        // Uses the same drawable as switchLogo.
        header.setImageResource(R.drawable.hl_sdk_logo);
    }
}
