/*
 * Wraps the SolarEngineManager singleton so the rest of the app can send analytics without
 * touching the SDK. init builds a config with withDebug(), initializes the SDK and then raises a
 * static flag. Every other method checks that flag first, so any call made before init returns
 * without doing anything and is not queued. The three tracking methods are synchronized on the
 * class, so only one of them forwards an event at a time.
 */
package com.belrevex.open.fastaccess.reyun;

import android.content.Context;
import android.util.Log;

import com.reyun.solar.engine.SolarEngineConfig;
import com.reyun.solar.engine.SolarEngineManager;

import org.json.JSONObject;

/**
 * 描述:ReYun工具类
 */
public class ReYunUtils {
    private static final String TAG = "hl_reyun";

    /**
     * Set only by init and never cleared, so once init succeeds every later call is forwarded for
     * the rest of the process.
     */
    private static boolean hasReYun = false;

    public static void init(Context context, String appId, String channelId) {
        SolarEngineConfig solarEngineConfig = new SolarEngineConfig.Builder().withDebug().build();
        SolarEngineManager.getInstance().initialize(context, appId, channelId, solarEngineConfig);
        // Raised only after initialize returns; if initialize throws, the flag stays false and all
        // other methods keep doing nothing.
        hasReYun = true;
    }

    public static void setSuperProperty(Context context, String property, String value) {
        if (hasReYun)
            SolarEngineManager.getInstance().setSuperProperties(context, property, value);
    }

    public static void unsetSuperProperty(Context context, String property) {
        if (hasReYun)
            SolarEngineManager.getInstance().unsetSuperProperty(context, property);
    }

    public static void clearSuperProperties(Context context) {
        if (hasReYun)
            SolarEngineManager.getInstance().clearSuperProperties(context);
    }

    public static void login(String userId) {
        if (hasReYun) {
            Log.i(TAG, "设置用户id:" + userId);
            SolarEngineManager.getInstance().login(userId);
        }
    }

    public static void logout() {
        if (hasReYun) {
            Log.i(TAG, "清空用户id");
            SolarEngineManager.getInstance().logout();
        }
    }

    /**
     * Track Pay
     */
    public synchronized static void trackPay(String orderId, double payAmount, String currency, String payType, String productId, String productName, int productNum,
                                             int payStatus, String payFailReason) {
        // All nine arguments are passed to the SDK in the same order with no checking, so their
        // meaning and valid ranges are the SDK's.
        if (hasReYun)
            SolarEngineManager.getInstance().track(orderId, payAmount, currency, payType, productId, productName, productNum, payStatus, payFailReason);
    }

    /**
     * Track custom event
     */
    public synchronized static void track(String key, JSONObject params) {
        if (hasReYun) {
            Log.i(TAG, "reyun send EventName=" + key + ", EventValue= " + params);
            SolarEngineManager.getInstance().track(key, params);
        }
    }

    /**
     * Sends an empty JSONObject rather than null, so the event goes out with no parameters; unlike
     * the two-argument overload, nothing is logged.
     */
    public synchronized static void track(String key) {
        if (hasReYun)
            SolarEngineManager.getInstance().track(key, new JSONObject());
    }

}
