/*
 * Forwards the game's calls to a single channel object held in static state. onCreate must come
 * first. It reads the build info, fills the shared headers, loads the channel class by reflection
 * and runs the channel's onCreate. It then posts to initConfig and, on any answer, stores
 * initConfigResponse and runs applicationInit. Until a channel exists, every forwarding method
 * does nothing, returns false or returns an empty map; only setUserExtData logs the dropped call.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.application.OldProcessApplicationImpl;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;
import com.belrevex.open.fastaccess.channel.pojo.FaceBookShareData;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The game's entry to the channel framework. onCreate reads the package's build info and creates
 * the channel implementation that it names (impl.&lt;channel&gt;.&lt;CHANNEL&gt;ChannelInterfaceImpl);
 * every other call goes to that channel, and is dropped before onCreate.
 */
public class FastSdk {
    /**
     * Sent as the sdkVersion header by AccessHttpService.init.
     */
    private static final String SDK_VERSION = "1.0.0";
    /**
     * Prefix of the reflected class name, so a channel class must live in a subpackage named after
     * its channel.
     */
    private static final String CHANNEL_PACKAGE = "com.belrevex.open.fastaccess.channel.impl.";

    /**
     * Set by onCreate even when the channel cannot be created, so EquipmentDataSender can still
     * report after a failed channel load.
     */
    static BuildPackageInfo buildPackageInfo;
    /**
     * Null until onCreate succeeds; each successful onCreate replaces it.
     */
    private static AbstractChannelInterfaceImpl channel;
    /**
     * Kept so that a callback set before onCreate reaches the channel once it is created.
     */
    private static LoginCallback loginCallback;

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static ChannelInfo getChannelInfo() {
        // Null before onCreate.
        return buildPackageInfo == null ? null : buildPackageInfo.getChannelInfo();
    }

    /**
     * Creates the channel and runs its onCreate, asks the fastaccess server for the init config,
     * then runs the channel's applicationInit, which answers the InitCallback.
     */
    public static void onCreate(final Activity activity, InitCallback initCallback) {
        // Never null: the reader falls back to empty build info when the assets file cannot be
        // read. A missing channel name then makes the class lookup below fail.
        buildPackageInfo = OldProcessApplicationImpl.getBuildPackageInfo(activity);
        AccessHttpService.init(activity, buildPackageInfo);
        String name = buildPackageInfo.getChannelInfo().getChannel();
        final AbstractChannelInterfaceImpl created;
        try {
            // For channel "belrevex_global" the class is
            // com.belrevex.open.fastaccess.channel.impl.belrevex_global.BELREVEX_GLOBALChannelInterfaceImpl.
            // Locale.ENGLISH keeps the upper-casing the same on every device locale, so under
            // Turkish rules "i" still becomes "I". The class must extend
            // AbstractChannelInterfaceImpl and have the public one-argument constructor.
            created = (AbstractChannelInterfaceImpl) Class.forName(CHANNEL_PACKAGE + name + "."
                    + String.valueOf(name).toUpperCase(Locale.ENGLISH) + "ChannelInterfaceImpl")
                    .getConstructor(BuildPackageInfo.class).newInstance(buildPackageInfo);
        } catch (Exception e) {
            // Any failure ends here: a missing class, the wrong type, a missing constructor, or an
            // exception thrown by the constructor. channel keeps its previous value and no init
            // request is sent.
            LogUtil.e("cannot create the channel " + name, e);
            initCallback.onInitFail("no channel " + name);
            return;
        }
        // Assigned before onCreate and before the init request, so game calls made while
        // initConfig is still pending already reach the channel.
        channel = created;
        created.initCallback = initCallback;
        // Null when the game has not called setLoginCallback yet; setLoginCallback fills it in
        // later.
        created.loginCallback2 = loginCallback;
        created.onCreate(activity);
        // The answer comes back on the main thread. applicationInit runs on success and on failure
        // alike, so the channel decides what a missing config means.
        new HttpTask(activity, (type, msg) -> {
            JSONObject answer = AbstractChannelInterfaceImpl.parseAnswer(type, msg);
            // Only code 0 stores the data text. A failed request, a non-JSON body or any other
            // code sets the value to null, replacing any earlier one.
            AbstractChannelInterfaceImpl.initConfigResponse = answer != null && answer.getIntValue("code") == 0
                    ? answer.getString("data") : null;
            created.applicationInit(activity);
        }).setUrl(buildPackageInfo.getFastAccessOpenApiUrl() + "/initConfig")
                .setPost(true)
                .setParams(new HashMap<>())
                .executeOnHttpTaskExecutor();
    }

    /**
     * Stored statically and, when a channel already exists, set on it as well, so either call
     * order reaches the channel.
     */
    public static void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
        if (channel != null) {
            channel.loginCallback2 = callback;
        }
    }

    public static void login(Activity activity, Object params) {
        if (channel != null) {
            channel.login(activity, params);
        }
    }

    public static void logout(Activity activity, Object params) {
        if (channel != null) {
            channel.logout(activity, params);
        }
    }

    public static void pay(Activity activity, PayParams params, PayCallback payCallback) {
        if (channel != null) {
            channel.pay(activity, params, payCallback);
        }
    }

    public static void exit(Activity activity, Object params, ExitCallback exitCallback) {
        if (channel != null) {
            channel.exit(activity, params, exitCallback);
        }
    }

    public static void accountManage(Activity activity, Object params) {
        if (channel != null) {
            channel.accountManage(activity, params);
        }
    }

    /**
     * False before onCreate; otherwise whatever the channel reports.
     */
    public static boolean hasAccountManage() {
        return channel != null && channel.hasAccountManage();
    }

    /**
     * The data given before onCreate is logged and lost, not queued.
     */
    public static void setUserExtData(Context context, Map<String, String> userExtData) {
        if (channel != null) {
            channel.setUserExtData(context, userExtData);
        } else {
            LogUtil.e("setUserExtData before onCreate: " + userExtData);
        }
    }

    public static void getProductInfo(List<String> ids, ProductCallback productCallback) {
        if (channel != null) {
            channel.getProductInfo(ids, productCallback);
        }
    }

    public static void facebookShare(FacebookShareType type, FaceBookShareData data, FacebookShareCallback callback) {
        if (channel != null) {
            channel.facebookShare(type, data, callback);
        }
    }

    public static void facebookShare(FacebookShareType type, String path, FacebookShareCallback callback) {
        if (channel != null) {
            channel.facebookShare(type, path, callback);
        }
    }

    public static void reportData(String eventName, TreeMap<String, String> data) {
        if (channel != null) {
            channel.reportData(eventName, data);
        }
    }

    public static void supportShortterm(ThirdPayCallback callback) {
        if (channel != null) {
            channel.supportShortterm(callback);
        }
    }

    /**
     * The channel's special functions: code -> what it does.
     */
    public static Map<Integer, String> getSpecialFunctionCodes() {
        // An empty map before onCreate; otherwise the channel's own map.
        return channel != null ? channel.getSpecialFunctionCodes() : new HashMap<>();
    }

    public static void invokeSpecialFunction(int functionCode, Object... params) {
        if (channel != null) {
            channel.invokeSpecialFunction(functionCode, params);
        }
    }

    /**
     * The lifecycle methods from here on mirror the Activity's and are dropped before onCreate.
     */
    public static void onStart(Activity activity) {
        if (channel != null) {
            channel.onStart(activity);
        }
    }

    public static void onRestart(Activity activity) {
        if (channel != null) {
            channel.onRestart(activity);
        }
    }

    public static void onResume(Activity activity) {
        if (channel != null) {
            channel.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (channel != null) {
            channel.onPause(activity);
        }
    }

    public static void onStop(Activity activity) {
        if (channel != null) {
            channel.onStop(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        if (channel != null) {
            channel.onDestroy(activity);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (channel != null) {
            channel.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (channel != null) {
            channel.onConfigurationChanged(activity, newConfig);
        }
    }

    public static void onNewIntent(Intent intent) {
        if (channel != null) {
            channel.onNewIntent(intent);
        }
    }

    public static void onSaveInstanceState(Bundle outState) {
        if (channel != null) {
            channel.onSaveInstanceState(outState);
        }
    }

    public static void onBackPressed() {
        if (channel != null) {
            channel.onBackPressed();
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (channel != null) {
            channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
