/*
 * Static helpers for the SDK's UI and environment. They cover resource lookup by name, immersive
 * system-bar flags for dialogs and activities, and timestamp formatting. They also fetch the
 * Google advertising id on a worker thread, show and log parameters for debugging, and read
 * manifest meta-data.
 */
package com.belrevex.overseas.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.belrevex.overseas.sdk.HLSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class Util {

    /**
     * The id of the resource of that name and type ("id", "layout", "style", ...) in the app's package.
     */
    public static int getResID(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Hides the system bars while the dialog shows, as the game's own window does.
     */
    public static void setDialogFullScreen(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            // Immersive sticky mode lets the bars show briefly on a swipe and then hide again on
            // their own. A dialog without a window is left as it is.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Hides the system bars of the activity's window again, after a dialog over it showed them.
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * @param timeStamp milliseconds since the epoch, as text
     */
    public static String dateFormat(String timeStamp, String format) {
        // Formats in the device's default time zone with English month and day names. A
        // non-numeric timeStamp throws NumberFormatException. Example: "1000" with format "ss"
        // gives "01".
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(Long.parseLong(timeStamp)));
    }

    /**
     * Looks up the Google advertising id off the main thread; when there is one, it goes to
     * HLSdk.googleADID and the request headers.
     */
    public static void getGoogleAdid(final Context context) {
        // AdvertisingIdClient must not be called on the main thread, so the lookup runs on a new
        // thread. Failures are only logged and leave the previous id in place.
        new Thread(() -> {
            try {
                String id = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
                // An empty id is ignored, so an id already set is not overwritten with nothing.
                if (!TextUtils.isEmpty(id)) {
                    HLSdk.googleADID = id;
                    AccessHttpService.putGoogleAdidHeader(id);
                }
            } catch (Exception e) {
                LogUtil.e("no Google advertising id", e);
            }
        }).start();
    }

    /**
     * In debug mode, shows an interface's parameters to the integrator in a dialog.
     */
    public static void showParams2Check(Context context, Map<String, String> params) {
        if (!LogUtil.isDebug()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Writes one line per entry, in the form key = value.
            text.append(param.getKey()).append(" = ").append(param.getValue()).append('\n');
        }
        LogUtil.print(text.toString());
        // The dialog needs an Activity context; with any other context the parameters are still
        // logged.
        if (context instanceof Activity) {
            new AlertDialog.Builder(context).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    public static void logMap(Map<String, ?> map) {
        // A null map logs nothing.
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                LogUtil.print(entry.getKey() + "=" + entry.getValue());
            }
        }
    }

    /**
     * A meta-data value of the app's manifest as text, or null.
     */
    public static String getAppStringMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // String.valueOf turns a non-string value such as the integer 123 into "123". A
            // missing bundle or missing key gives null.
            return metaData == null || metaData.get(key) == null ? null : String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
