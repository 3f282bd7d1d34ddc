/*
 * Gives every channel a default behaviour and the shared server calls. FastSdk creates one
 * subclass by reflection, sets its callbacks and forwards each game call to it. The lifecycle and
 * feature hooks here do nothing, so a channel overrides only what it supports. The protected
 * helpers post form parameters through HttpTask and read the answer with parseAnswer. validateSid
 * turns a channel login into the static userLoginResponse, which saveCallbackInfo later reads for
 * the order's uid, so an order saved before any validated login carries a null uid.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.ILoginResponse;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;
import com.belrevex.open.fastaccess.channel.pojo.FaceBookShareData;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The base of a channel implementation: FastSdk hands it every call. What a channel does not
 * override does nothing, except exit, which leaves the exit screen to the game. Its servers answer
 * JSON {code, msg, data}, code 0 on success.
 */
public abstract class AbstractChannelInterfaceImpl {
    /**
     * The fastaccess server's init config, as JSON text whose value is the overseas init answer;
     * null when the server did not give it.
     */
    public static String initConfigResponse;
    /**
     * The last login handed to the game.
     */
    public static UserLoginResponse userLoginResponse;

    /**
     * Set once by the constructor. Every server call takes its base URL from here.
     */
    protected final BuildPackageInfo buildPackageInfo;
    /**
     * post hands HttpTask an activity only when this holds an Activity; any other Context, or
     * null, makes it pass null.
     */
    protected Context currentContext;
    /**
     * FastSdk sets initCallback and loginCallback2 before calling onCreate, so both can be read
     * from onCreate on.
     */
    protected InitCallback initCallback;
    /**
     * Replaced whenever the game calls FastSdk.setLoginCallback; stays null if the game never
     * does.
     */
    protected LoginCallback loginCallback2;
    /**
     * Stored by pay and used by saveCallbackInfo to report a failed save, so an override of pay
     * must call super or set this field itself.
     */
    protected PayCallback payCallback;
    /**
     * What validateSid sends for the channel's login: its uid, nickname, session and extend info.
     */
    protected String channelUid;
    /**
     * Like channelUid, these are read only when validateSid builds its request, so a subclass must
     * set them before calling it.
     */
    protected String nickName;
    protected String sessionId;
    protected String extendInfo;

    /**
     * FastSdk finds this constructor with getConstructor(BuildPackageInfo.class), so every channel
     * class needs a public constructor with exactly this parameter.
     */
    public AbstractChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
        this.buildPackageInfo = buildPackageInfo;
    }

    public Context getCurrentContext() {
        return currentContext;
    }

    public void setCurrentContext(Context currentContext) {
        this.currentContext = currentContext;
    }

    public void onCreate(Context context) {
    }

    public void applicationInit(Context context) {
    }

    public void onStart(Context context) {
    }

    public void onRestart(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onStop(Context context) {
    }

    public void onDestroy(Context context) {
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent intent) {
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onBackPressed() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void login(Context context, Object params) {
    }

    public void logout(Context context, Object params) {
    }

    /**
     * Without an override the game always gets onCustomExit and shows its own exit screen.
     * exitCallback is dereferenced, so it must not be null.
     */
    public void exit(Context context, Object params, ExitCallback exitCallback) {
        exitCallback.onCustomExit("the channel has no exit screen");
    }

    /**
     * Does not start a payment; it only keeps payCallback for saveCallbackInfo.
     */
    public void pay(Context context, PayParams params, PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void accountManage(Context context, Object params) {
    }

    /**
     * FastSdk.hasAccountManage returns this value unchanged, so it is false for every channel that
     * does not override it.
     */
    public boolean hasAccountManage() {
        return false;
    }

    public void setUserExtData(Context context, Map<String, String> userExtData) {
    }

    public void getProductInfo(List<String> ids, ProductCallback productCallback) {
    }

    public void reportData(String eventName, TreeMap<String, String> data) {
    }

    public void supportShortterm(ThirdPayCallback callback) {
    }

    public void facebookShare(FacebookShareType type, FaceBookShareData data, FacebookShareCallback callback) {
    }

    public void facebookShare(FacebookShareType type, String path, FacebookShareCallback callback) {
    }

    /**
     * A new empty map on each call, so a caller may change the result without affecting the
     * channel.
     */
    public Map<Integer, String> getSpecialFunctionCodes() {
        return new HashMap<>();
    }

    public void invokeSpecialFunction(int functionCode, Object... params) {
    }

    /**
     * Has the fastaccess server check the channel's login (channelUid, sessionId, extendInfo); its
     * answer becomes the login.
     */
    protected void validateSid(Context context, final ILoginResponse response) {
        Map<String, String> params = new HashMap<>();
        params.put("channelUid", channelUid);
        params.put("nickName", nickName);
        params.put("sessionId", sessionId);
        params.put("extendInfo", extendInfo);
        // The answer arrives on the main thread. On code 0 the data is stored as the static
        // userLoginResponse before success is called, so the login is already visible to
        // saveCallbackInfo by the time the caller hears of it.
        post(buildPackageInfo.getFastAccessOpenApiUrl() + "/validateSid", params, (type, msg) -> {
            JSONObject answer = parseAnswer(type, msg);
            if (answer != null && answer.getIntValue("code") == 0) {
                userLoginResponse = answer.getObject("data", UserLoginResponse.class);
                response.success(userLoginResponse);
            } else {
                // The failure text is the server's msg when the answer was JSON. Otherwise it is
                // HttpTask's failure message, or the raw body when that body was not JSON.
                response.fail(answer != null ? answer.getString("msg") : msg);
            }
        });
    }

    /**
     * Saves the order at the charge server, which gives it its id; a failure goes to the
     * PayCallback.
     */
    protected void saveCallbackInfo(final Context context, String cpOrderId, final PayParams params) {
        // LinkedHashMap keeps the fields in this order. A pair from getSaveCallbackExInfo with the
        // same name replaces the value but keeps the first position.
        Map<String, String> fields = new LinkedHashMap<>();
        // With no validated login the uid is null. A login whose uid is missing sends the text
        // "null", and a uid of 1024 is sent as "1024".
        fields.put("uid", userLoginResponse == null ? null : String.valueOf(userLoginResponse.getUid()));
        fields.put("cpOrderId", cpOrderId);
        fields.put("itemId", params.getItemId());
        fields.put("itemName", params.getItemName());
        // String.valueOf turns 600 into "600", and an unset amount into the text "null".
        fields.put("amount", String.valueOf(params.getAmount()));
        fields.put("count", String.valueOf(params.getCount()));
        fields.put("callbackInfo", params.getCallbackInfo());
        // With the default "&reissue=false", the split gives "" and "reissue=false". The empty
        // piece has no '=' (indexOf gives -1) and is skipped. The second piece has '=' at index 7,
        // so reissue=false is added. A piece that starts with '=' is skipped as well.
        for (String field : getSaveCallbackExInfo(params, false).split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                fields.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        // On code 0 the answer's data is the order id, and it goes to onSaveCallbackInfoSuccess,
        // which does nothing unless a channel overrides it.
        post(buildPackageInfo.getChargeOpenApiUrl() + "/saveCallbackInfo.hl", fields, (type, msg) -> {
            JSONObject answer = parseAnswer(type, msg);
            if (answer != null && answer.getIntValue("code") == 0) {
                onSaveCallbackInfoSuccess(context, answer.getString("data"), params);
            } else {
                payCallback.onFail(answer != null ? answer.getString("msg") : msg);
            }
        });
    }

    /**
     * The order's further fields, as "&name=value" pairs.
     */
    public String getSaveCallbackExInfo(PayParams params, boolean reissue) {
        // Each pair must begin with & and read name=value. saveCallbackInfo splits on & and then
        // on the first =, so a value must not contain &. An override that drops this pair sends no
        // reissue field.
        return "&reissue=" + reissue;
    }

    /**
     * Called on the main thread with the charge server's order id; empty by default.
     */
    protected void onSaveCallbackInfoSuccess(Context context, String orderId, PayParams params) {
    }

    /**
     * Reports the overseas login's failure message to the fastaccess server.
     */
    protected void sendLoginCallbck(String msg) {
        // The answer is only logged; nothing is returned to the caller, and failures are not
        // retried.
        Map<String, String> params = new HashMap<>();
        params.put("msg", msg);
        post(buildPackageInfo.getFastAccessOpenApiUrl() + "/loginCallback", params, (type, answer) -> LogUtil.d("loginCallback: " + answer));
    }

    /**
     * Reports to the fastaccess server that the game started the channel's login.
     */
    protected void sendInvokeChannelLogin() {
        // Sends an empty form, so only the path tells the server what happened. The answer is only
        // logged.
        post(buildPackageInfo.getFastAccessOpenApiUrl() + "/invokeChannelLogin", new HashMap<>(),
                (type, answer) -> LogUtil.d("invokeChannelLogin: " + answer));
    }

    /**
     * Every helper goes through here, so all of them are POST form requests run on HttpTask's
     * executor. The callback gets type 1 with the body, or type 0 with a failure message.
     */
    private void post(String url, Map<String, String> params, AsyncHttpResponse response) {
        new HttpTask(currentContext instanceof Activity ? (Activity) currentContext : null, response)
                .setUrl(url)
                .setPost(true)
                .setParams(params)
                .executeOnHttpTaskExecutor();
    }

    /**
     * The server's answer, or null when none came or it is not JSON.
     */
    static JSONObject parseAnswer(int type, String msg) {
        // Only type 1 carries a body. Text that is not a JSON object makes parsing throw; that
        // case is logged and treated as no answer, so callers need only a null check.
        try {
            return type == 1 ? JSON.parseObject(msg) : null;
        } catch (Exception e) {
            LogUtil.e("not an answer: " + msg);
            return null;
        }
    }
}
