/*
 * Receives the three kinds of push events: a text message, a shown notification and a tapped
 * notification.
 */
package com.belrevex.overseas.sdk.xgpush;

/**
 * XG push messages for the game.
 */
public interface PushCallback {

    void onTextMessage(PushTextResult result);

    void onNotifactionMessage(PushNotifactionResult result);

    void onNotifactionClickedResult(PushNotifactionClickedResult result);
}
