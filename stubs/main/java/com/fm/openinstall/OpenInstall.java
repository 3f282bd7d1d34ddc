package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

/**
 * Stand-in for the OpenInstall SDK (not served). A wake-up is an Intent whose data is a link with
 * the query parameters channelCode and bindData; the first wake-up's parameters are kept on the
 * device as the install's, which getInstall answers (empty before any).
 */
public class OpenInstall {
    private static final String CHANNEL_CODE = "channelCode";
    private static final String BIND_DATA = "bindData";
    private static SharedPreferences installParams;

    public static void init(Context context) {
        installParams = context.getApplicationContext().getSharedPreferences("openinstall", Context.MODE_PRIVATE);
    }

    /**
     * Answers only an Intent that carries a wake-up link.
     */
    public static void getWakeUp(Intent intent, AppWakeUpAdapter listener) {
        Uri link = intent == null ? null : intent.getData();
        if (link == null || !link.isHierarchical()
                || link.getQueryParameter(CHANNEL_CODE) == null && link.getQueryParameter(BIND_DATA) == null) {
            return;
        }
        AppData appData = new AppData(link.getQueryParameter(CHANNEL_CODE), link.getQueryParameter(BIND_DATA));
        if (installParams != null && !installParams.contains(CHANNEL_CODE)) {
            installParams.edit().putString(CHANNEL_CODE, appData.getChannel()).putString(BIND_DATA, appData.getData()).apply();
        }
        listener.onWakeUp(appData);
    }

    /**
     * Answers from what getWakeUp stored on this device, whereas the OpenInstall SDK gets the
     * install parameters from its server.
     */
    public static void getInstall(AppInstallAdapter listener) {
        if (installParams == null) {
            throw new IllegalStateException("OpenInstall.init was not called");
        }
        listener.onInstall(new AppData(installParams.getString(CHANNEL_CODE, ""), installParams.getString(BIND_DATA, "")));
    }
}
