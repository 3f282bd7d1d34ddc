/*
 * Carries a shown notification. The title, content, custom content and activity are fixed at
 * construction. The ids, channel and action type are filled afterwards through setters.
 */
package com.belrevex.open.fastaccess.xgpush;

/**
 * A notification that was shown, as XGReceiver hands it on.
 */
public class XGPushNotifactionMessage extends XGPushMessage {
    private final String activity;
    /**
     * Until their setters are called, the int and long fields stay 0 and the String fields stay
     * null.
     */
    private int notificationActionType;
    private int pushChannel;
    private String traceId;
    private String templateId;
    private int notifactionId;
    private long msgId;

    public XGPushNotifactionMessage(String title, String content, String customContent, String activity) {
        super(title, content, customContent);
        this.activity = activity;
    }

    public String getActivity() {
        return activity;
    }

    public void setNotificationActionType(int notificationActionType) {
        this.notificationActionType = notificationActionType;
    }

    public void setPushChannel(int pushChannel) {
        this.pushChannel = pushChannel;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setNotifactionId(int notifactionId) {
        this.notifactionId = notifactionId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }
}
