/*
 * Thin wrapper over one private preferences file, chosen by name, for reading and writing string
 * values.
 */
package com.belrevex.overseas.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * One named preferences file of the app's strings.
 */
public class SharedpreferencesUtil {
    private final SharedPreferences preferences;

    private SharedpreferencesUtil(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedpreferencesUtil getInstance(Context context, String name) {
        // Creates a new wrapper on every call; wrappers for the same name in one process work on
        // the same preferences.
        return new SharedpreferencesUtil(context, name);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveListData(Map<String, String> data) {
        // All entries go into one editor that is applied once, so they are written together rather
        // than with one apply per key.
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
