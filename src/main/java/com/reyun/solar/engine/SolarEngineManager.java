/*
 * Singleton that the app calls into. initialize stores the app and channel IDs, sets up Global,
 * watches activity lifecycles and starts install reporting and the oneID request. track turns each
 * event into one JSON body. The body also carries the stored super properties, the in-memory
 * account ID, session, oneID and a per-type log count, and is queued on SeHttpClient. Super
 * properties live only in SharedPreferences, so each read re-parses them and each change rewrites
 * the whole string. initialize must run first, since SPUtils and track both go through Global.
 */
package com.reyun.solar.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.reyun.solar.engine.net.SeCallBack;
import com.reyun.solar.engine.net.SeHttpClient;
import com.reyun.solar.engine.net.SeRequest;
import com.reyun.solar.engine.net.SeResponse;
import com.reyun.solar.engine.net.api.GetOneIDService;
import com.reyun.solar.engine.tracker.TrackEvent;
import com.reyun.solar.engine.tracker.TrackEventType;
import com.reyun.solar.engine.utils.store.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口：初始化，事件上报，账号与公共属性
 */
public final class SolarEngineManager {
    private static final String TAG = "SolarEngineManager";

    /**
     * 公共属性以JSON存在 SharedPreferences 中，重启后仍附在每个事件上
     */
    private static final String SUPER_PROPERTIES = "super_properties";

    private String appId;
    private String channelId;
    /**
     * login 设置的账号ID，logout 后为 null
     */
    private String accountId;

    private SolarEngineManager() {
    }

    /**
     * Lazy holder idiom: INSTANCE is created when ClassHolder is first loaded, on the first
     * getInstance call, and class-initialization locking makes that happen once.
     */
    public static SolarEngineManager getInstance() {
        return ClassHolder.INSTANCE;
    }

    private static final class ClassHolder {
        private static final SolarEngineManager INSTANCE = new SolarEngineManager();
    }

    public void initialize(Context context, String appId, String channelId, SolarEngineConfig config) {
        this.appId = appId;
        this.channelId = channelId;
        // Global is set up before anything touches SPUtils or SpManager, because those reach
        // SharedPreferences through Global. It gets the application context, and the cast below
        // relies on that context being the Application.
        Global.getInstance().init(context.getApplicationContext(), config);
        AppLifecycleCallbacks callbacks = new AppLifecycleCallbacks();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(callbacks);
        // started from an Activity's onCreate, whose creation the callbacks did not see
        if (context instanceof Activity) {
            callbacks.onActivityCreated((Activity) context, null);
        }
        // 首次安装时上报安装事件，然后上报app_start
        SpManager.getInstance().init();
        GetOneIDService.getInstance().requetOneID();
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void logout() {
        this.accountId = null;
    }

    public void setSuperProperties(Context context, String key, String value) {
        // Read-modify-write of the stored object: a put with an existing key replaces its value.
        // If put throws, the error is logged and the unchanged object is still written back.
        JSONObject properties = getSuperProperties();
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            Global.getInstance().getLogger().logError(e);
        }
        SPUtils.putString(SUPER_PROPERTIES, properties.toString());
    }

    public void unsetSuperProperty(Context context, String key) {
        // Removing a key that is absent still rewrites the same object.
        JSONObject properties = getSuperProperties();
        properties.remove(key);
        SPUtils.putString(SUPER_PROPERTIES, properties.toString());
    }

    public void clearSuperProperties(Context context) {
        SPUtils.putString(SUPER_PROPERTIES, "{}");
    }

    private JSONObject getSuperProperties() {
        try {
            // A missing entry reads as "{}", and stored text that does not parse also gives an
            // empty object, so callers always get a usable object.
            return new JSONObject(SPUtils.getString(SUPER_PROPERTIES, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * 自定义事件
     */
    public void track(String eventName, JSONObject properties) {
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_CUSTOM, eventName, properties, null));
    }

    /**
     * 支付事件
     */
    public void track(String orderId, double payAmount, String currency, String payType, String productId, String productName, int productNum,
                      int payStatus, String payFailReason) {
        // Pay fields become the preset properties under fixed underscore keys. A null String
        // argument makes put drop that key, because org.json removes a mapping when the value put
        // is null.
        JSONObject pay = new JSONObject();
        try {
            pay.put("_order_id", orderId);
            pay.put("_pay_amount", payAmount);
            pay.put("_currency_type", currency);
            pay.put("_pay_type", payType);
            pay.put("_product_id", productId);
            pay.put("_product_name", productName);
            pay.put("_product_num", productNum);
            pay.put("_pay_status", payStatus);
            pay.put("_fail_reason", payFailReason);
        } catch (JSONException e) {
            Global.getInstance().getLogger().logError(e);
        }
        // Pay events carry an empty event name and no custom properties.
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_PAY, "", null, pay));
    }

    /**
     * 把事件连同公共属性、账号、会话、oneID和日志编号以JSON发给接收端
     */
    public void track(TrackEvent event) {
        Global global = Global.getInstance();
        JSONObject data = new JSONObject();
        try {
            data.put("_type", event.getType().getName());
            data.put("_event_name", event.getEventName());
            // Null property objects are replaced by empty ones, so the receiver always sees both
            // keys.
            data.put("_properties", event.getCustomProperties() == null ? new JSONObject() : event.getCustomProperties());
            data.put("_preset_properties", event.getPresetProperties() == null ? new JSONObject() : event.getPresetProperties());
            data.put("_super_properties", getSuperProperties());
            // After logout accountId is null and put removes the key, so events sent while logged
            // out have no _account_id at all.
            data.put("_account_id", accountId);
            data.put("_session_id", global.getSessionId());
            data.put("_one_id", global.getDeviceInfo().getOneID());
            data.put("_log_count", SpManager.getInstance().getLogCount(event.getType()));
            data.put("_appid", appId);
            data.put("_channel", channelId);
        } catch (JSONException e) {
            global.getLogger().logError(e);
            // Any JSONException drops the whole event after logging, and nothing is sent.
            return;
        }
        global.getLogger().logDebug(TAG, "track: " + data);
        // The body is the JSON text captured now, so later changes to the event's property objects
        // never reach the request. The path is appended straight onto the base domain name.
        SeRequest request = SeRequest.create().url(global.getDomainNameManagement().getBaseDomainName() + "receiver/api/sdk/event").post(data.toString());
        // These callbacks run on SeHttpClient's single worker thread, not on the caller's. A
        // failure is only logged and is not retried here; code -1 in the log means no response
        // came back.
        SeHttpClient.getInstance().enqueue(request, new SeCallBack() {
            @Override
            public void onFailed(SeRequest request, SeResponse response) {
                Global.getInstance().getLogger().logError(TAG, "event not sent: " + response.code() + " " + response.message());
            }

            @Override
            public void onSuccess(SeRequest request, SeResponse response) {
                Global.getInstance().getLogger().logDebug(TAG, "event sent: " + response.body().string());
            }
        });
    }
}
