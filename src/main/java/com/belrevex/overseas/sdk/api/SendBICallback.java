/*
 * Receives the outcome of one sendBIData call.
 */
package com.belrevex.overseas.sdk.api;

public interface SendBICallback {

    /**
     * The BI server's answer, or the error's message.
     */
    void onSendBIResult(String result);
}
