package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Stand-in for Tencent TPNS's receiver base (no registry serves TPNS). The stand-in sends its
 * results and messages as broadcasts of ACTION to the app's package; the subclass declared in the
 * manifest with that action gets each one in the method for its kind.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    /** the stand-in's own action; the manifest's receiver filters on it */
    public static final String ACTION = "com.tencent.android.tpush.action.PUSH";
    static final int REGISTER = 1;
    static final int UNREGISTER = 2;
    static final int TEXT = 3;
    static final int SHOWED = 4;
    static final int CLICKED = 5;

    static Intent intent(Context context, int kind, int code, Serializable data) {
        return new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("kind", kind).putExtra("code", code).putExtra("data", data);
    }

    static void send(Context context, int kind, int code, Serializable data) {
        context.sendBroadcast(intent(context, kind, code, data));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int code = intent.getIntExtra("code", 0);
        Serializable data = intent.getSerializableExtra("data");
        switch (intent.getIntExtra("kind", 0)) {
            case REGISTER:
                onRegisterResult(context, code, (XGPushRegisterResult) data);
                break;
            case UNREGISTER:
                onUnregisterResult(context, code);
                break;
            case TEXT:
                onTextMessage(context, (XGPushTextMessage) data);
                break;
            case SHOWED:
                onNotificationShowedResult(context, (XGPushShowedResult) data);
                break;
            case CLICKED:
                onNotificationClickedResult(context, (XGPushClickedResult) data);
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    /**
     * The stub never calls this or the other tag, account and attribute methods, so tag operations
     * answer only through XGIOperateCallback; TPNS also reports those results to the receiver.
     */
    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);
}
