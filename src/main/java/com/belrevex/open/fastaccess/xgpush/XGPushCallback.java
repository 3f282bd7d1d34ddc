/*
 * Receives the push message objects that XGReceiver builds, with one method per kind: text, tapped
 * notification and shown notification.
 */
package com.belrevex.open.fastaccess.xgpush;

/**
 * The push messages XGReceiver hands on: HLSdk's proxy passes them to the game.
 */
public interface XGPushCallback {

    void onTextMessage(XGPushTextMessage xgPushTextMessage);

    void onNotifactionClickedResult(XGPushNotifactionResult message);

    void onNotifactionMessage(XGPushNotifactionMessage message);
}
