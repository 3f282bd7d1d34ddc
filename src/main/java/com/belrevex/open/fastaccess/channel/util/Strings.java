/*
 * Holds one static check that treats null and the empty string alike.
 */
package com.belrevex.open.fastaccess.channel.util;

public class Strings {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
