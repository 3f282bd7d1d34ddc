/*
 * Reports connectivity: false when the ConnectivityManager is missing or there is no active
 * network, otherwise whether the active network is connected at this moment.
 */
package com.reyun.solar.engine.utils.store;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isCanConnectionNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
