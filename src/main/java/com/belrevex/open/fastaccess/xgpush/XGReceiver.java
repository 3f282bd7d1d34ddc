/*
 * Receives results from the push library and passes three kinds on to the app: text messages,
 * notification clicks and notifications shown. Each of these is copied from the library's result
 * object into this package's own message type and handed to the callback that XGUtils holds.
 * Registration and unregistration results are only logged, and tag, account and attribute results
 * are discarded. XGUtils.getPushCallback never returns null, because it falls back to a do-nothing
 * callback, so forwarding works even when XGUtils.register was never called. In that case the
 * event is simply dropped.
 */
package com.belrevex.open.fastaccess.xgpush;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;

/**
 * 描述:推送回调
 */
public class XGReceiver extends XGPushBaseReceiver {

    // 注册回调
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
        // An errorCode of 0 is treated as success and the token is read from the result; any other
        // code is logged as a failure.
        if (errorCode == 0) {
            Log.i("accessSdk", "注册成功, token:" + xgPushRegisterResult.getToken());
        } else {
            // On failure the whole result object is written through its toString rather than a
            // single field.
            Log.i("accessSdk", "注册失败， 错误码:" + errorCode + "，失败原因：" + xgPushRegisterResult);
        }
    }

    // 反注册回调
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        Log.i("accessSdk", errorCode == 0 ? "反注册成功" : "反注册失败");
    }

    /**
     * These empty overrides discard results for tag, account and attribute operations. The tag
     * helpers in XGUtils log through their own operation callbacks instead of relying on this
     * receiver.
     */
    @Override
    public void onSetTagResult(Context context, int i, String s) {
    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {
    }

    @Override
    public void onSetAccountResult(Context context, int i, String s) {
    }

    @Override
    public void onDeleteAccountResult(Context context, int i, String s) {
    }

    @Override
    public void onSetAttributeResult(Context context, int i, String s) {
    }

    @Override
    public void onQueryTagsResult(Context context, int i, String s, String s1) {
    }

    @Override
    public void onDeleteAttributeResult(Context context, int i, String s) {
    }

    @Override
    public void onTextMessage(Context context, com.tencent.android.tpush.XGPushTextMessage xgPushTextMessage) {
        Log.i("accessSdk", "XGReceiver.onTextMessage:" + xgPushTextMessage.toString());

        XGPushCallback pushCallback = XGUtils.getPushCallback();
        // The parameter is written with its fully qualified name because the simple name
        // XGPushTextMessage means this package's class here. Only title, content and custom
        // content are copied into it.
        XGPushTextMessage message = new XGPushTextMessage(xgPushTextMessage.getTitle(), xgPushTextMessage.getContent(), xgPushTextMessage.getCustomContent());

        pushCallback.onTextMessage(message);
    }

    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        Log.i("accessSdk", "XGReceiver.ClickResult:" + xgPushClickedResult.toString());

        XGPushCallback pushCallback = XGUtils.getPushCallback();
        // The local constructor takes activity name, content, custom content, message id and then
        // title, with title last. A reordering mistake here would swap fields without a compile
        // error when the types match.
        XGPushNotifactionResult clickedResult = new XGPushNotifactionResult(xgPushClickedResult.getActivityName()
                , xgPushClickedResult.getContent()
                , xgPushClickedResult.getCustomContent()
                , xgPushClickedResult.getMsgId()
                , xgPushClickedResult.getTitle());

        pushCallback.onNotifactionClickedResult(clickedResult);
    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        Log.i("accessSdk", "XGReceiver.Notification:" + xgPushShowedResult.toString());

        XGPushCallback pushCallback = XGUtils.getPushCallback();
        // The constructor copies four fields and the six setters below copy the rest. A new field
        // on the shown result needs both a getter call and a setter here before callbacks can see
        // it.
        XGPushNotifactionMessage showedResult = new
                XGPushNotifactionMessage(xgPushShowedResult.getTitle(), xgPushShowedResult.getContent(), xgPushShowedResult.getCustomContent(), xgPushShowedResult.getActivity());
        showedResult.setNotificationActionType(xgPushShowedResult.getNotificationActionType());
        showedResult.setPushChannel(xgPushShowedResult.getPushChannel());
        showedResult.setTraceId(xgPushShowedResult.getTraceId());
        showedResult.setTemplateId(xgPushShowedResult.getTemplateId());
        showedResult.setNotifactionId(xgPushShowedResult.getNotifactionId());
        showedResult.setMsgId(xgPushShowedResult.getMsgId());

        pushCallback.onNotifactionMessage(showedResult);
    }

}
