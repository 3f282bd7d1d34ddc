/*
 * Calls AIHelp's static API through reflection. The constructor looks up AIHelpSupport and
 * UserConfig by name, and each method finds and invokes its AIHelp method when called, logging any
 * failure instead of throwing. getInstance makes the instance only when both classes exist, so
 * callers check for null before init, updateUserInfo or resetUserInfo.
 */
package com.belrevex.overseas.sdk.reflection;

import android.content.Context;

import com.belrevex.overseas.sdk.util.LogUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * AIHelp customer service, reached by reflection so that a package may leave it out.
 */
public class AIHelperReflectUtil {
    private static AIHelperReflectUtil instance;

    private final Class<?> support;
    private final Class<?> userConfig;

    private AIHelperReflectUtil() throws Exception {
        support = Class.forName("net.aihelp.init.AIHelpSupport");
        userConfig = Class.forName("net.aihelp.config.UserConfig");
    }

    /**
     * Null when the AIHelp SDK is not in the package.
     */
    public static synchronized AIHelperReflectUtil getInstance() {
        // A failed lookup leaves instance null, so each later call tries the lookup again and logs
        // again.
        if (instance == null) {
            try {
                instance = new AIHelperReflectUtil();
            } catch (Exception e) {
                LogUtil.print("no AIHelp SDK");
            }
        }
        return instance;
    }

    public void init(Context context, String appKey, String domain, String appId) {
        try {
            // The static init is invoked with a null receiver; a missing method or an exception
            // thrown inside AIHelp ends in the log.
            support.getMethod("init", Context.class, String.class, String.class, String.class)
                    .invoke(null, context, appKey, domain, appId);
        } catch (Exception e) {
            LogUtil.e("AIHelp init failed", e);
        }
    }

    /**
     * The user is USERID, named by ROLE_NAME on server SERVER_ID; the whole map goes along as
     * custom data, and importCrmUserInfo asks AIHelp to sync it to its CRM.
     */
    public void updateUserInfo(Map<String, String> userData, Boolean importCrmUserInfo) {
        try {
            // The builder class is looked up on every call; if it or any setter is missing, the
            // catch logs the failure and nothing is sent.
            Class<?> builderClass = Class.forName("net.aihelp.config.UserConfig$Builder");
            Object builder = builderClass.getConstructor().newInstance();
            builderClass.getMethod("setUserId", String.class).invoke(builder, userData.get("USERID"));
            builderClass.getMethod("setUserName", String.class).invoke(builder, userData.get("ROLE_NAME"));
            builderClass.getMethod("setServerId", String.class).invoke(builder, userData.get("SERVER_ID"));
            // The whole map, including USERID, ROLE_NAME and SERVER_ID, becomes the custom data
            // JSON.
            builderClass.getMethod("setCustomData", String.class).invoke(builder, new JSONObject(userData).toString());
            // A null importCrmUserInfo counts as false, because the setter takes a primitive
            // boolean.
            builderClass.getMethod("setSyncCrmInfo", boolean.class).invoke(builder, Boolean.TRUE.equals(importCrmUserInfo));
            support.getMethod("updateUserInfo", userConfig).invoke(null, builderClass.getMethod("build").invoke(builder));
        } catch (Exception e) {
            LogUtil.e("AIHelp updateUserInfo failed", e);
        }
    }

    public void resetUserInfo() {
        try {
            support.getMethod("resetUserInfo").invoke(null);
        } catch (Exception e) {
            LogUtil.e("AIHelp resetUserInfo failed", e);
        }
    }
}
