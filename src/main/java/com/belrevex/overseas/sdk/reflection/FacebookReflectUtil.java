/*
 * Starts Facebook's SDK and logs app events through reflection. The instance is created eagerly,
 * and logger stays null until init succeeds, so logEvent returns without logging if called before
 * init or after a failed one. Failures are logged, not thrown.
 */
package com.belrevex.overseas.sdk.reflection;

import android.content.Context;
import android.os.Bundle;

import com.belrevex.overseas.sdk.util.LogUtil;

import java.util.Map;

/**
 * Facebook's SDK and app events, reached by reflection. Without the Facebook SDK in the package
 * its calls do nothing.
 */
public class FacebookReflectUtil {
    private static final FacebookReflectUtil instance = new FacebookReflectUtil();

    /**
     * Held as a plain Object; its logEvent method is looked up by reflection on every call.
     */
    private Object logger;

    public static FacebookReflectUtil getInstance() {
        return instance;
    }

    /**
     * Starts Facebook's SDK (the app id is the manifest's com.facebook.sdk.ApplicationId).
     */
    public void init(Context context) {
        try {
            // The application context is used so that neither the SDK nor the logger holds the
            // caller's activity.
            Context app = context.getApplicationContext();
            Class.forName("com.facebook.FacebookSdk").getMethod("sdkInitialize", Context.class).invoke(null, app);
            logger = Class.forName("com.facebook.appevents.AppEventsLogger").getMethod("newLogger", Context.class).invoke(null, app);
        } catch (Exception e) {
            LogUtil.e("Facebook SDK init failed", e);
        }
    }

    /**
     * Logs an app event with the params as its parameters.
     */
    public void logEvent(String eventName, Map<String, String> params) {
        if (logger == null) {
            return;
        }
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Every value goes into the bundle as a string, so numeric parameters reach
                // Facebook as text.
                bundle.putString(param.getKey(), param.getValue());
            }
        }
        try {
            logger.getClass().getMethod("logEvent", String.class, Bundle.class).invoke(logger, eventName, bundle);
        } catch (Exception e) {
            LogUtil.e("Facebook logEvent failed", e);
        }
    }
}
