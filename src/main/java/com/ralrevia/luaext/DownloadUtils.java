/*
 * Download and install helpers whose every method returns a fixed value without touching its
 * arguments: -1 from startDownload, installApk and getDownloadStatus, and 0 from the error-reason
 * and progress getters.
 */
package com.ralrevia.luaext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadUtils {

    /**
     * Its onReceive is empty, so nothing is done with any broadcast it might get.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public static Activity mainActivity;

    @SuppressLint("NewApi")
    public static long startDownload(String url, String titile, String description) {
        return -1;
    }

    public static void cancelDownload(long reference) {

    }

    @SuppressLint("NewApi")
    public static int installApk(Context context, long reference) {
        return -1;
    }

    public static int getDownloadStatus(long key) {
        return -1;
    }

    public static long getDownloadErrorReason(long key) {
        return 0;
    }

    public static int getDownloadProgress(long key) {
        return 0;
    }
}
