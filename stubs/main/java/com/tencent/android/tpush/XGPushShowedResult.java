package com.tencent.android.tpush;

/**
 * Stand-in for Tencent TPNS's result of a notification shown in the status bar (no registry
 * serves TPNS).
 */
public class XGPushShowedResult extends XGPushBaseMessage {
    /** the notification's action kind: its activity (the stand-in reports the tap and opens nothing) */
    static final int ACTION_OPEN_ACTIVITY = 1;
    /** the stand-in's own channel, the only one here: no phone maker's push service is used */
    static final int CHANNEL_OWN = 0;

    private final String activity;
    private final int notifactionId;
    private final long msgId;
    private final String traceId;

    XGPushShowedResult(String title, String content, String customContent, String activity, int notifactionId, long msgId, String traceId) {
        super(title, content, customContent);
        this.activity = activity;
        this.notifactionId = notifactionId;
        this.msgId = msgId;
        this.traceId = traceId;
    }

    public String getActivity() {
        return activity;
    }

    public int getNotificationActionType() {
        return ACTION_OPEN_ACTIVITY;
    }

    public int getPushChannel() {
        return CHANNEL_OWN;
    }

    public String getTraceId() {
        return traceId;
    }

    /** messages here are not made from a template */
    public String getTemplateId() {
        return "";
    }

    public int getNotifactionId() {
        return notifactionId;
    }

    public long getMsgId() {
        return msgId;
    }
}
