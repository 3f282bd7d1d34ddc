/*
 * Reduces a throwable to a short one-line signature: the deepest cause's class name and message,
 * cut to 100 characters, followed by up to five stack frames joined with semicolons. toClassfiled
 * drives the steps: getOrignal finds the deepest cause, isBelrevexCrash picks which frame filter
 * applies, and toBelrevexCrashMsg or toOtherCrashMsg builds the frame list.
 */
package com.belrevex.overseas.sdk.util;

import android.text.TextUtils;

public class ThrowableUtil {

    private static int maxCauseDepth = 100;

    public static String toClassfiled(Throwable ex) {

        // The message and frames come from the deepest cause, not from the wrapper that was passed
        // in.
        ex = getOrignal(ex);

        String exMsg = ex.getClass().getName() + ":" + ex.getMessage();

        if (TextUtils.isEmpty(exMsg)) {
            exMsg = "unkown";
        }

        // Messages of 100 characters or more are cut to exactly their first 100 characters.
        if (exMsg.length() >= 100) {
            exMsg = exMsg.substring(0, 100);
        }

        StackTraceElement[] stackTraces = ex.getStackTrace();

        // If any frame starts with com.belrevex, only those frames are kept; otherwise the first
        // five frames of any package are used.
        if (isBelrevexCrash(stackTraces)) {
            return exMsg + ";" + toBelrevexCrashMsg(stackTraces);
        } else {
            return exMsg + ";" + toOtherCrashMsg(stackTraces);
        }
    }

    /**
     * Takes the first five frames in order; with eight frames the result is frames 0 to 4, each
     * followed by a semicolon.
     */
    private static String toOtherCrashMsg(StackTraceElement[] stackTraces) {

        StringBuilder stringBuilder = new StringBuilder();

        int count = 0;

        for (int i = 0; i < stackTraces.length; i++) {

            if (count >= 5) {
                return stringBuilder.toString();
            }

            count++;

            String elementStr = stackTraces[i].toString();

            stringBuilder.append(elementStr);
            stringBuilder.append(";");

        }

        return stringBuilder.toString();
    }

    /**
     * Frames outside com.belrevex are skipped, and the first five that match are kept, so a
     * matching frame deep in the trace can still be included.
     */
    private static String toBelrevexCrashMsg(StackTraceElement[] stackTraces) {

        StringBuilder stringBuilder = new StringBuilder();

        int count = 0;

        for (int i = 0; i < stackTraces.length; i++) {
            String elementStr = stackTraces[i].toString();

            if (elementStr.startsWith("com.belrevex")) {
                if (count >= 5) {
                    return stringBuilder.toString();
                }

                count++;

                stringBuilder.append(elementStr);
                stringBuilder.append(";");
            }
        }

        return stringBuilder.toString();
    }

    private static boolean isBelrevexCrash(StackTraceElement[] stackTraces) {

        for (StackTraceElement stackTraceElement : stackTraces) {
            if (stackTraceElement.toString().startsWith("com.belrevex")) {
                return true;
            }
        }

        return false;
    }

    private static Throwable getOrignal(Throwable ex) {
        Throwable t = ex;
        // 限制每次向下查找 cause 的层数
        int remaining = maxCauseDepth;
        // The walk stops at a self-referencing cause and after at most maxCauseDepth (100) steps, so
        // a long or cyclic chain cannot loop forever.
        while (t.getCause() != null && t != t.getCause()) {
            if ((remaining--) <= 0) {
                break;
            }
            t = t.getCause();
        }
        return t;
    }
}
