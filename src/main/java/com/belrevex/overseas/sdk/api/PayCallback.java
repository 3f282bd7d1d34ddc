/*
 * Reports the end of one payment: success, or failure with a message.
 */
package com.belrevex.overseas.sdk.api;

public interface PayCallback {

    void onSuccess();

    void onFail(String msg);
}
