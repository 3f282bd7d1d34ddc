/*
 * Tracks Adjust events through reflection. The constructor resolves AdjustEvent and the static
 * Adjust.trackEvent once, and Adjust_trackEvent builds a fresh event on each call and hands it to
 * trackEvent. getInstance returns null when a lookup fails, and failures during a call are logged
 * rather than thrown.
 */
package com.belrevex.overseas.sdk.reflection;

import com.belrevex.overseas.sdk.util.LogUtil;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Adjust, reached by reflection so that a package may leave it out.
 */
public class AdjustReflectUtil {
    private static AdjustReflectUtil instance;

    private final Class<?> adjustEvent;
    private final Method trackEvent;

    private AdjustReflectUtil() throws Exception {
        adjustEvent = Class.forName("com.adjust.sdk.AdjustEvent");
        trackEvent = Class.forName("com.adjust.sdk.Adjust").getMethod("trackEvent", adjustEvent);
    }

    /**
     * Null when the Adjust SDK is not in the package.
     */
    public static synchronized AdjustReflectUtil getInstance() {
        if (instance == null) {
            try {
                // A failed lookup leaves instance null, so the next call tries again.
                instance = new AdjustReflectUtil();
            } catch (Exception e) {
                LogUtil.print("no Adjust SDK");
            }
        }
        return instance;
    }

    /**
     * Tracks the event with the params as its callback parameters.
     */
    public void Adjust_trackEvent(String token, Map<String, String> params) {
        try {
            // The event is built from the token, and each param becomes a callback parameter; null
            // params send the event with none.
            Object event = adjustEvent.getConstructor(String.class).newInstance(token);
            Method addCallbackParameter = adjustEvent.getMethod("addCallbackParameter", String.class, String.class);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    addCallbackParameter.invoke(event, param.getKey(), param.getValue());
                }
            }
            trackEvent.invoke(null, event);
        } catch (Exception e) {
            LogUtil.e("Adjust trackEvent failed", e);
        }
    }
}
