/*
 * Null and emptiness checks. The string checks use TextUtils, which counts both null and a
 * zero-length string as empty.
 */
package com.reyun.solar.engine.utils;

import android.text.TextUtils;

public final class Objects {
    private Objects() {
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }
}
