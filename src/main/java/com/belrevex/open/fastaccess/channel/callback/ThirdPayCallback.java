/*
 * Answers FastSdk.supportShortterm with whether third-party payment is supported.
 */
package com.belrevex.open.fastaccess.channel.callback;

public interface ThirdPayCallback {
    void result(boolean isSupportThirdPayment);
}
