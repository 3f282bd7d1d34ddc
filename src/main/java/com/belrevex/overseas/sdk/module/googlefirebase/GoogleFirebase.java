/*
 * Sets up Firebase once per process. The first getInstance call reads the build info, initializing
 * it if needed, and calls FirebaseApp.initializeApp. Later calls return the same instance and do
 * nothing more.
 */
package com.belrevex.overseas.sdk.module.googlefirebase;

import android.content.Context;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.Map;

/**
 * Starts Firebase for the app with the keys of the build info's third info (firebaseAppId,
 * firebaseApiKey, firebaseProjectId, firebaseSenderId); without a sender id Firebase stays off.
 */
public class GoogleFirebase {
    private static GoogleFirebase instance;

    private GoogleFirebase(Context context) {
        // Uses the build info if it already exists; otherwise initializes it with false.
        BuildPackageInfo info = BuildPackageInfo.getInstance() != null
                ? BuildPackageInfo.getInstance() : BuildPackageInfo.init(context, false);
        Map<String, Object> keys = info.getThirdInfo();
        // A cast, so a non-String value under this key throws ClassCastException.
        String senderId = (String) keys.get("firebaseSenderId");
        // Also skipped when any Firebase app already exists, so an app created elsewhere is not
        // initialized a second time.
        if (TextUtils.isEmpty(senderId) || !FirebaseApp.getApps(context).isEmpty()) {
            return;
        }
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId((String) keys.get("firebaseAppId"))
                .setApiKey((String) keys.get("firebaseApiKey"))
                .setProjectId((String) keys.get("firebaseProjectId"))
                .setGcmSenderId(senderId)
                .build());
        LogUtil.print("Firebase started for sender " + senderId);
    }

    public static synchronized GoogleFirebase getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleFirebase(context);
        }
        return instance;
    }
}
