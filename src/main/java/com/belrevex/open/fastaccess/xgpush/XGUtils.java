/*
 * Gathers the push library's calls behind static helpers and holds the single app-wide push
 * callback that XGReceiver reads. register turns on debug and other push channels, starts
 * registration and stores the callback. When registration succeeds, it replaces the device's tags
 * with one language tag. Most other methods forward to XGPushManager or XGPushConfig and report
 * results only to the log. queryTags is the exception, handing parsed tags to a callback supplied
 * by the caller.
 */
package com.belrevex.open.fastaccess.xgpush;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.tpns.baseapi.core.net.HttpRequestCallback;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:信鸽工具类
 */
public class XGUtils {

    private static final String TAG = "accessSdk";

    /**
     * Shared with XGReceiver through getPushCallback. It stays null until register runs or
     * getPushCallback installs its fallback.
     */
    private static XGPushCallback pushCallback;

    /**
     * 注册信鸽
     */
    public static void register(final Context context, final XGPushCallback callback) {
        Log.i(TAG, "开始初始化信鸽推送服务");

        // Both config switches are written before registerPush is called below.
        XGPushConfig.enableDebug(context, true);

        //启动其他推送
        XGPushConfig.enableOtherPush(context, true);

        //注册信鸽推送
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.i(TAG, "信鸽注册成功，设备token为：" + data);

                //添加语言标签
                Configuration config = context.getResources().getConfiguration();
                Locale locale = config.locale;
                // The language code of the configuration's locale, so a device set to English
                // gives "en" and the tag sent becomes "语言:en".
                String languageLabel = locale.getLanguage();

                // Runs on every successful registration and replaces the tag set with this single
                // tag, so other tags set through chearAndAppendTags do not survive a new
                // registration.
                chearAndAppendTags(context.getApplicationContext(), new String[]{"语言:" + languageLabel});
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.i(TAG, "信鸽注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });

        // Stored after registerPush returns. If XGReceiver asks for the callback before this line
        // runs, getPushCallback installs its no-op fallback, which this assignment then replaces.
        pushCallback = callback;
    }

    /**
     * 获取信鸽注册码
     */
    public static String getXGToken(Context context) {
        String token = XGPushConfig.getToken(context);
        Log.i(TAG, "获取信鸽推送token:" + token);

        return token;
    }

    /**
     * 上传信鸽日志
     */
    public static void uploadXGLog(Context context) {
        Log.i(TAG, "上传信鸽推送日志");

        // The outcome goes only to the log; per the success message, s carries the uploaded file's
        // location.
        XGPushManager.uploadLogFile(context, new HttpRequestCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "XGPush上传成功，文件地址：" + s);
            }

            @Override
            public void onFailure(int errCode, String s) {
                Log.i(TAG, "XGPush上传失败，错误码：" + errCode + ",错误信息：" + s);
            }
        });
    }

    /**
     * 清除所有推送
     */
    public static void cancelAllNotifaction(Context context) {
        XGPushManager.cancelAllNotifaction(context);
    }

    /**
     * 反注册信鸽推送服务
     */
    public static void unregister(Context context) {
        Log.i(TAG, "反注册信鸽推送");
        XGPushManager.unregisterPush(context);
    }

    /**
     * 创建通知channel
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName
            , boolean enableVibration, boolean enableLights, boolean enableSound, Uri soundUri) {
        XGPushManager.createNotificationChannel(context, channelId, channelName, enableVibration, enableLights, enableSound, soundUri);
    }

    /**
     * 设置 enableShowInMsg 开关
     */
    public static void enableShowInMsg(Context context, boolean isShow) {
        XGPushConfig.enableShowInMsg(context, isShow);
    }

    public static XGPushCallback getPushCallback() {
        // Lazily installs a do-nothing callback so XGReceiver can call it without a null check.
        // Events received while this fallback is in place are dropped until register stores a real
        // callback.
        if (pushCallback == null)
            pushCallback = new XGPushCallback() {
                @Override
                public void onTextMessage(XGPushTextMessage xgPushTextMessage) {

                }

                @Override
                public void onNotifactionClickedResult(XGPushNotifactionResult message) {

                }

                @Override
                public void onNotifactionMessage(XGPushNotifactionMessage message) {

                }
            };

        return pushCallback;
    }

    /**
     * 设置是否允许拉起其他应用
     */
    public static void pullUp(Context context, boolean isClose) {
        // isClose is forwarded unchanged as the boolean argument of enablePullUpOtherApp.
        XGPushConfig.enablePullUpOtherApp(context, isClose);
    }

    /**
     * 替换标签,设置标签
     */
    public static void chearAndAppendTags(Context context, String[] tags) {
        // The set removes duplicates and does not keep order, so an array of "a", "a", "b" becomes
        // a two-element set.
        Set<String> sets = new HashSet<>();
        for (String tag : tags)
            sets.add(tag);

        Log.i(TAG, "信鸽更新标签:" + sets.toString());

        // The callbacks only log, so callers of this method never learn whether the replacement
        // succeeded.
        XGPushManager.clearAndAppendTags(context, "3", sets, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
                Log.i(TAG, "信鸽更新标签成功");
            }

            @Override
            public void onFail(Object o, int i, String s) {
                Log.i(TAG, "信鸽更新失败:" + s);
            }
        });
    }

    /**
     * 新增标签
     */
    public static void appendTags(Context context, String tagName, Set<String> tags) {
        Log.i(TAG, "新增标签:" + tags.toString());
        // tagName and the set are forwarded unchanged, and the outcome is only logged.
        XGPushManager.appendTags(context, tagName, tags, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
                Log.i(TAG, "新增标签成功:" + o.toString() + ",int值:" + i);
            }

            @Override
            public void onFail(Object o, int i, String s) {
                Log.i(TAG, "新增标签失败:" + o.toString() + ",str值:" + s);
            }
        });
    }

    /**
     * Converts the array to a set the same way chearAndAppendTags does, then deletes under a fixed
     * tag name that is hard-coded here.
     */
    public static void delTags(Context context, String[] tags) {
        Set<String> sets = new HashSet<>();
        for (String tag : tags)
            sets.add(tag);

        delTags(context, "hoolaisdk", sets);
    }

    /**
     * 删除标签
     */
    public static void delTags(Context context, String tagName, Set<String> tags) {
        // Both callbacks are empty, so neither success nor failure is reported anywhere.
        XGPushManager.delTags(context, tagName, tags, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
            }

            @Override
            public void onFail(Object o, int i, String s) {
            }
        });
    }

    /**
     * 取消掉标签
     */
    public static void clearTags(Context context) {
        // Uses the same fixed name as the array overload of delTags.
        clearTags(context, "hoolaisdk");
    }

    /**
     * 取消掉标签
     */
    public static void clearTags(Context context, String tagName) {
        XGPushManager.clearTags(context, tagName, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
            }

            @Override
            public void onFail(Object o, int i, String s) {
            }
        });
    }

    /**
     * 查询标签
     */
    public static void queryTags(Context context, String tagName, final XGPushTagsCallback tagsCallback) {
        XGPushManager.queryTags(context, tagName, 0, 100, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
                // When the result is null, tagsCallback is never called, and onFail below only
                // logs, so callers must not wait on the callback.
                if (o != null) {
                    JSONObject temp;
                    try {
                        // The result's string form must be a JSON object with a "tags" key. For
                        // {"tags":["a","b"]} the callback gets a one-element array whose only
                        // element is ["a","b"]. If the key is missing, get throws, the exception
                        // is printed and the callback is skipped.
                        temp = new JSONObject(o.toString());

                        JSONArray array = new JSONArray();
                        array.put(temp.get("tags"));
                        tagsCallback.onTagsResult(array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(Object o, int i, String s) {
                Log.i(TAG, "信鸽查询标签失败:" + o + ", str:" + s);
            }
        });
    }
}
