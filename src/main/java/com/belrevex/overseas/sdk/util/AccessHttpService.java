/*
 * Keeps one shared, ordered set of HTTP header values for requests. init records the product id,
 * channel id and OpenUDID, and the other put methods add language, currency, advertising id and
 * channel headers as they become known. All writes go through putHeader under a lock on the map,
 * and readers get a copy from getHeaders.
 */
package com.belrevex.overseas.sdk.util;

import android.content.Context;

import com.belrevex.overseas.sdk.model.BuildPackageInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import OpenUDID.OpenUDID_manager;

/**
 * The headers that every request to the account server carries: the package's ids, the device
 * UDID, the language, the currency, the Google ad id and the access headers of the channel.
 */
public class AccessHttpService {
    private static final Map<String, String> headers = new LinkedHashMap<>();

    public static void init(Context context, BuildPackageInfo buildPackageInfo, boolean isGlobal) {
        OpenUDID_manager.sync(context);
        putHeader("productId", String.valueOf(buildPackageInfo.getProductId()));
        putHeader("channelId", String.valueOf(buildPackageInfo.getChannelId()));
        // The udid is read once, here only. If OpenUDID is not initialized yet, getUDID gives null
        // and no udid header is stored.
        putHeader("udid", getUDID());
    }

    public static String getUDID() {
        return OpenUDID_manager.isInitialized() ? OpenUDID_manager.getOpenUDID() : null;
    }

    public static void putLanguageHeader(String language) {
        putHeader("language", language);
    }

    public static void putCurrencyHeader(String currency) {
        putHeader("currency", currency);
    }

    public static void putGoogleAdidHeader(String googleAdid) {
        putHeader("gaid", googleAdid);
    }

    /**
     * The headers that the channel framework sends to its own server.
     */
    public static void putAccessHeader(Map<String, String> accessHeaders) {
        // A name already present keeps its place but takes the new value, so an access header with
        // the same name as an earlier header overrides it.
        for (Map.Entry<String, String> header : accessHeaders.entrySet()) {
            putHeader(header.getKey(), header.getValue());
        }
    }

    public static Map<String, String> getHeaders() {
        synchronized (headers) {
            // Returns a copy so callers can iterate or change it without holding the lock or
            // touching the shared map.
            return new LinkedHashMap<>(headers);
        }
    }

    private static void putHeader(String name, String value) {
        synchronized (headers) {
            // A null value removes the header, so no header ever carries null.
            if (value == null) {
                headers.remove(name);
            } else {
                headers.put(name, value);
            }
        }
    }
}
