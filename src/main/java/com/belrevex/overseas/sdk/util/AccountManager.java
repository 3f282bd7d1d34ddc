package com.belrevex.overseas.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The accounts that logged in on this device, kept in the app's preferences.
 */
public class AccountManager {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("belrevexAccounts", Context.MODE_PRIVATE);
    }
}
