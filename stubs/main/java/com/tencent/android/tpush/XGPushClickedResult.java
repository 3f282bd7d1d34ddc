package com.tencent.android.tpush;

/**
 * Stand-in for Tencent TPNS's result of a tapped notification (no registry serves TPNS).
 */
public class XGPushClickedResult extends XGPushBaseMessage {
    private final String activityName;
    private final long msgId;

    XGPushClickedResult(String activityName, String title, String content, String customContent, long msgId) {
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
