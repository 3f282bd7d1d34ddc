/*
 * Keeps two shared maps in static state: request headers built from the package's channel and the
 * SDK version, and the device's model, OS version and Android id. FastSdk.onCreate fills both
 * through init. putHeader can add or drop a header afterwards. Readers always get copies, and each
 * map is guarded by its own lock.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers that every request to the framework's servers carries (the package's ids, the
 * channel, the SDK version, the AppsFlyer id) and the device's data that the reports send.
 */
public class AccessHttpService {
    /**
     * Every access locks on the map itself. Insertion order is kept, so headers come out in the
     * order they were first put.
     */
    private static final Map<String, String> headers = new LinkedHashMap<>();
    private static final Map<String, String> data = new LinkedHashMap<>();

    static void init(Context context, BuildPackageInfo buildPackageInfo) {
        ChannelInfo channelInfo = buildPackageInfo.getChannelInfo();
        // String.valueOf on a missing Integer gives the text "null", so a missing id is still
        // sent; a null channel name, by contrast, is removed by putHeader.
        putHeader("productId", String.valueOf(channelInfo.getProductId()));
        putHeader("channelId", String.valueOf(channelInfo.getId()));
        putHeader("channel", channelInfo.getChannel());
        putHeader("sdkVersion", FastSdk.getSdkVersion());
        synchronized (data) {
            data.put("model", Build.MODEL);
            data.put("osVersion", Build.VERSION.RELEASE);
            data.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
    }

    public static void putHeader(String name, String value) {
        synchronized (headers) {
            if (value == null) {
                headers.remove(name);
            } else {
                headers.put(name, value);
            }
        }
    }

    public static Map<String, String> getHeaders() {
        synchronized (headers) {
            return new LinkedHashMap<>(headers);
        }
    }

    /**
     * One item of the device's data; the China advertising id (oaid) is there only when a device
     * provider gave one, which none does here.
     */
    public static String getData(String key) {
        synchronized (data) {
            return data.get(key);
        }
    }

    static Map<String, String> getData() {
        synchronized (data) {
            return new LinkedHashMap<>(data);
        }
    }
}
