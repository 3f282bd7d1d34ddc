package com.tencent.android.tpns.mqtt.util;

/**
 * Stand-in for the string helper that Tencent TPNS carries (no registry serves TPNS).
 */
public final class Strings {
    private Strings() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
