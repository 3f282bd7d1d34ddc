package com.tencent.android.tpush;

/**
 * Stand-in for Tencent TPNS's in-app (text) message (no registry serves TPNS).
 */
public class XGPushTextMessage extends XGPushBaseMessage {

    XGPushTextMessage(String title, String content, String customContent) {
        super(title, content, customContent);
    }
}
