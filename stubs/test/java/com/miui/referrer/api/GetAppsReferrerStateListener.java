package com.miui.referrer.api;

/**
 * Stand-in for the type of the Xiaomi install referrer library (not served) that AppsFlyer's
 * classes name. On Android, AppsFlyer looks for that library's client first and skips it when it
 * is missing; the JVM's verifier under Robolectric loads this type before, so the tests need it.
 */
public interface GetAppsReferrerStateListener {
}
