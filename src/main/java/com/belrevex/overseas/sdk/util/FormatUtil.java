/*
 * Normalizes values in a string parameter map in place. Each check leaves a key alone when its
 * value already has the expected form; otherwise it overwrites the value with the default, turned
 * into a string.
 */
package com.belrevex.overseas.sdk.util;

import android.text.TextUtils;

import java.util.Map;

public class FormatUtil {

	public static void checkString(Map<String, String> dataMap, String arg,
			String defaultValue) {

		String temp = dataMap.get(arg);

		// A missing key and an empty string both count as empty and get the default.
		if (TextUtils.isEmpty(temp)) {
			dataMap.put(arg, defaultValue);
		}
	}

	public static void checkInteger(Map<String, String> dataMap, String arg,
			Integer defaultValue) {

		try {
			// A missing key gives null, and Integer.valueOf(null) throws NumberFormatException. So
			// absent and non-numeric values both fall to the catch: "abc" with default 5 becomes
			// "5".
			Integer.valueOf(dataMap.get(arg));
		} catch (Exception e) {
			dataMap.put(arg, String.valueOf(defaultValue));
		}
	}

	public static void checkBoolean(Map<String, String> dataMap, String arg,
			Boolean defaultValue) {

		String value = dataMap.get(arg);
		// The match ignores case, so "TRUE" is kept as written, while "yes" or null is replaced by
		// "true" or "false".
		if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
			dataMap.put(arg, String.valueOf(defaultValue));
		}
	}

	public static void checkIntegerBoolean(Map<String, String> dataMap,
			String arg, Boolean defaultValue) {

		try {
			Integer temp = Integer.valueOf(dataMap.get(arg));
			// Only 0 and 1 pass. For example, "2" with default true becomes "1".
			if (temp < 0 || temp > 1) {
				dataMap.put(arg, defaultValue ? "1" : "0");
			}
		} catch (Exception e) {
			dataMap.put(arg, defaultValue ? "1" : "0");
		}
	}
}
