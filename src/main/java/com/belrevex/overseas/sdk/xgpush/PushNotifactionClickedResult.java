/*
 * Adds the tapped notification's activity name and message id to the common title, content and
 * custom content.
 */
package com.belrevex.overseas.sdk.xgpush;

/**
 * A notification that the user tapped.
 */
public class PushNotifactionClickedResult extends PushTextResult {
    private final String activityName;
    private final long msgId;

    public PushNotifactionClickedResult(String activityName, String content, String customContent, long msgId, String title) {
        // The constructor takes title last, so its arguments are reordered here into the
        // superclass's title-first order.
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
