/*
 * The in-app text kind, which adds nothing to the shared title, content and custom content.
 */
package com.belrevex.open.fastaccess.xgpush;

/**
 * An in-app (text) push message, as XGReceiver hands it on.
 */
public class XGPushTextMessage extends XGPushMessage {

    public XGPushTextMessage(String title, String content, String customContent) {
        super(title, content, customContent);
    }
}
