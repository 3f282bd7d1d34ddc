/*
 * Wraps the AppsFlyer SDK: init registers a conversion listener and a deep-link subscriber, then
 * records the key and an init flag in static fields that the static start, logEvent and
 * getAppsFlyerUID methods check. Non-organic installs and resolved deep links are both passed to
 * FastSdk.setUserExtData as an ACTION/CLASSFIELD pair, with ACTION set to "appsflyerConversion" or
 * "appsflyerLink". Calls must go init, then start: until init has run with a non-empty key, start
 * does nothing and getAppsFlyerUID returns "". All state is static, so every caller of getInstance
 * shares the same key, flag and deep-link marker.
 */
package com.belrevex.open.fastaccess.channel.impl.af;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.google.gson.Gson;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.tencent.android.tpns.mqtt.util.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsflyerUtil {
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static AppsflyerUtil appsflyerUtil;
    private final static String TAG = "appsflyer---";
    /**
     * Set only at the end of an init that got a non-empty key; start and getAppsFlyerUID check it.
     */
    private static boolean isInit = false;
    /**
     * Set whenever a deep link reaches reportDeepLink; a deferred link that arrives while it is
     * true is skipped once, and the flag is cleared.
     */
    static boolean deferred_deep_link_processed_flag = false;
    /**
     * logEvent checks this field rather than isInit.
     */
    private static String appKey = "";

    public static AppsflyerUtil getInstance() {
        if (appsflyerUtil == null) {
            synchronized (AppsflyerUtil.class) {
                appsflyerUtil = new AppsflyerUtil();
            }
        }
        return appsflyerUtil;
    }

    public void init(Context context, String appKey) {
        // Stored before the emptiness check, so an empty key also leaves logEvent disabled.
        AppsflyerUtil.appKey = appKey;
        if (TextUtils.isEmpty(appKey)) {
            LogUtil.i("appsflyer not configured");
            return;
        }

        AppsFlyerLib appsflyer = AppsFlyerLib.getInstance();
        final Context applicationContext = context;
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionDataMap) {
                try {
                    LogUtil.d("onConversionDataSuccess: " + JSON.toJSONString(conversionDataMap));

                    // A map with no af_status entry throws here; the catch below swallows it, so
                    // nothing is reported.
                    String af_status = Objects.requireNonNull(conversionDataMap.get("af_status")).toString();

                    // Only a non-organic status is forwarded, and the status string itself becomes
                    // CLASSFIELD, for example "Non-organic".
                    if (af_status.equals("Organic")) {
                        LogUtil.d(TAG, "Conversion: This is an organic install.");
                    } else {
                        Map<String, String> extData = new HashMap<>();
                        extData.put("ACTION", "appsflyerConversion");
                        extData.put("CLASSFIELD", af_status);
                        FastSdk.setUserExtData(applicationContext, extData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtil.d(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionDataMap) {
                LogUtil.d(TAG, "onAppOpenAttribution: This is fake call.");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtil.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        };
        setSubScribeDeepLink(context, appsflyer);
        appsflyer.setHost("", "appsflyer-cn.com");
        appsflyer.init(appKey, conversionListener, context);
        // Reached only with a non-empty key; start must still be called separately before the SDK
        // starts.
        isInit = true;
    }

    private void setSubScribeDeepLink(Context context, AppsFlyerLib appsflyer) {
        appsflyer.setDebugLog(true);
        appsflyer.setMinTimeBetweenSessions(0);
        final Context applicationContext = context;

        AppsFlyerLib.getInstance().setAppInviteOneLink("ONELINK_TEMPLATE_ID");

        appsflyer.subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
                // Only FOUND goes on; NOT_FOUND and any error status return after logging.
                if (dlStatus == DeepLinkResult.Status.FOUND) {
                    LogUtil.d("Deep link found");
                } else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
                    LogUtil.d("Deep link not found");
                    return;
                } else {
                    DeepLinkResult.Error dlError = deepLinkResult.getError();
                    LogUtil.d("There was an error getting Deep Link data: " + dlError.toString());
                    return;
                }

                DeepLink deepLinkObj = deepLinkResult.getDeepLink();

                try {
                    // Calling toString on a null DeepLink throws, and the catch ends handling when
                    // there is no payload.
                    LogUtil.d("The DeepLink data is: " + deepLinkObj.toString());
                } catch (Exception e) {
                    LogUtil.d("DeepLink data came back null");
                    return;
                }

                boolean is_deferred = deepLinkObj.isDeferred();

                String deepLinkValue;
                if (is_deferred) {
                    LogUtil.d("This is a deferred deep link");
                    // Example: a direct link is reported and sets the flag, so the next deferred
                    // link is dropped and the flag is reset; a deferred link after that is
                    // reported.
                    if (deferred_deep_link_processed_flag) {
                        LogUtil.d("Deferred deep link was already processed by GCD. This iteration can be skipped.");
                        deferred_deep_link_processed_flag = false;
                        return;
                    }

                } else {
                    LogUtil.d("This is a direct deep link");
                }

                String deeplinkObj = "";
                try {
                    // Use this value to route to the appropriate page
                    if (deepLinkObj != null) {
                        // The whole DeepLink is serialized with fastjson and passed to
                        // reportDeepLink, which only logs it; the route value is what gets
                        // reported.
                        deeplinkObj = JSON.toJSONString(deepLinkObj);
                    }
                    deepLinkValue = deepLinkObj.getDeepLinkValue();

                    LogUtil.d("The DeepLink will route to: " + deepLinkValue);
                    // Set before reporting, so the flag stays true even if reportDeepLink then
                    // throws.
                    deferred_deep_link_processed_flag = true;
                    reportDeepLink(applicationContext, deepLinkValue,deeplinkObj);

                } catch (Exception e) {
                    LogUtil.d("There's been an error: " + e.toString());
                    return;
                }
            }
        });
    }

    /**
     * 获取 AppsFlyer UID
     */
    public static String getAppsFlyerUID(Context context) {
        // Returns an empty string until init has completed with a key.
        return isInit ? AppsFlyerLib.getInstance().getAppsFlyerUID(context) : "";
    }

    public static void start(Context context) {
        if (isInit) {
            // The OAID read from AccessHttpService is handed to the SDK before start is called.
            AppsFlyerLib.getInstance().setOaidData(AccessHttpService.getData("oaid"));
            AppsFlyerLib.getInstance().start(context);
            AppsFlyerLib.getInstance().setDebugLog(true);
            LogUtil.i("appsflyer init succ");
        }
    }

    public static void logEvent(Context context, String eventName, Map<String, Object> eventValue) {
        // Gated on the stored key rather than isInit, so events go out whenever init was given a
        // non-empty key.
        if (!TextUtils.isEmpty(appKey)) {
            LogUtil.i("appsflyer submitted key:" + eventName);
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue);
        } else {
            LogUtil.i("appsflyerKey is null");
        }
    }

    private void reportDeepLink(Context context, String deepLinkValue, String deepLinkObj) {
        LogUtil.i(TAG, "deepLinkValue:" + deepLinkValue + "deepLinkObj:" + deepLinkObj);
        Map<String, String> extData = new HashMap<>();
        extData.put("ACTION", "appsflyerLink");
        // An empty route falls back to the literal "deepLinkValue"; a route of "promo" gives
        // CLASSFIELD "promo".
        extData.put("CLASSFIELD", Strings.isEmpty(deepLinkValue)?"deepLinkValue":deepLinkValue);
        FastSdk.setUserExtData(context, extData);
    }

    /**
     * Serializes the map with Gson, parses that text into an org.json JSONObject and passes it to
     * the DeepLink factory; returns null when the JSON parse fails.
     */
    public static DeepLink mapToDeepLinkObject(Map<String,Object> conversionDataMap) {
        try {
            Gson gson = new Gson();
            String objToStr = gson.toJson(conversionDataMap);
            return DeepLink.AFInAppEventParameterName(new JSONObject(objToStr));
        }catch (JSONException err ){
            LogUtil.d(TAG,"Error when converting map to DeepLink object: " + err.toString());
            return null;
        }
    }
}
