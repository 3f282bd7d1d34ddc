/*
 * Typed get and put wrappers over the SharedPreferences that Global hands out, fetched afresh on
 * every call, so Global must be initialized first. Each put commits its own edit with apply. That
 * updates memory at once and writes to disk in the background, so a get right after a put sees the
 * new value.
 */
package com.reyun.solar.engine.utils.store;

import android.content.SharedPreferences;

import com.reyun.solar.engine.Global;

/**
 * SDK的 SharedPreferences 读写
 */
public final class SPUtils {
    private SPUtils() {
    }

    private static SharedPreferences sp() {
        return Global.getInstance().getSharedPreferences();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }
}
