/*
 * Wraps android.util.Log so every call is a no-op unless debug is on. Debug is on either through
 * setDebug or when the "fastaccess" tag is loggable at VERBOSE. Most output uses the accessSdk
 * tag, while logEvent writes under its own event tag.
 */
package com.belrevex.overseas.sdk.util;

import android.util.Log;

public class LogUtil {
    private static String TAG = "accessSdk";
    private static boolean debug = false;

    public static void print(String message) {
        if (isDebug()) {
            // Appends the calling thread's name, e.g. "login ok [ThreadName=main]".
            String temp = message + " [ThreadName=" + Thread.currentThread().getName() + "]";

            Log.i(TAG, temp);
        }
    }

    public static void logEvent(String message) {
        if (message == null || !isDebug()) {
            return;
        }
        Log.i("BELREVEX_EVENT", message);
    }

    public static void e(String message) {
        if (!isDebug()) {
            return;
        }
        Log.e(TAG, message);
    }

    public static void e(Throwable tr) {
        if (!isDebug()) {
            return;
        }
        // tr is dereferenced, so a null throwable throws NullPointerException once debug is on.
        Log.e(TAG, tr.getMessage(), tr);
    }

    public static void e(String message, Throwable tr) {
        if (!isDebug()) {
            return;
        }
        Log.e(TAG, message, tr);
    }

    public static boolean isDebug() {
        // The static flag is checked first; the loggable check lets logging be switched on without
        // a setDebug call.
        return debug || Log.isLoggable("fastaccess", Log.VERBOSE);
    }

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }
}
