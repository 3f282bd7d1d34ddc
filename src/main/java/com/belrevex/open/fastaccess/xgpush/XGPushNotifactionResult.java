/*
 * Carries a tapped notification, with the activity name and message id fixed at construction.
 */
package com.belrevex.open.fastaccess.xgpush;

/**
 * A notification that the user tapped, as XGReceiver hands it on.
 */
public class XGPushNotifactionResult extends XGPushMessage {
    private final String activityName;
    private final long msgId;

    /**
     * The argument order differs from the superclass: title comes last and activityName first.
     */
    public XGPushNotifactionResult(String activityName, String content, String customContent, long msgId, String title) {
        super(title, content, customContent);
        this.activityName = activityName;
        this.msgId = msgId;
    }

    public String getActivityName() {
        return activityName;
    }

    public long getMsgId() {
        return msgId;
    }
}
