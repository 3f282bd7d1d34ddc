package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for Tencent TPNS's settings (no registry serves TPNS), kept in the app's preferences.
 * The debug switch logs what the stand-in does to Logcat. There is no phone maker's push service,
 * no other app to pull up and no in-app message display here, so the other switches are only kept.
 */
public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
        set(context, "debug", debug);
    }

    public static void enableOtherPush(Context context, boolean enable) {
        set(context, "otherPush", enable);
    }

    public static void enableShowInMsg(Context context, boolean show) {
        set(context, "showInMsg", show);
    }

    public static void enablePullUpOtherApp(Context context, boolean enable) {
        set(context, "pullUpOtherApp", enable);
    }

    /** the device token, or null before the first registration */
    public static String getToken(Context context) {
        return XGPushManager.prefs(context).getString("token", null);
    }

    static boolean isEnabled(Context context, String name) {
        return XGPushManager.prefs(context).getBoolean(name, false);
    }

    private static void set(Context context, String name, boolean on) {
        XGPushManager.prefs(context).edit().putBoolean(name, on).apply();
    }
}
