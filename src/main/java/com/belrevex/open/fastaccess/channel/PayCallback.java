/*
 * Result of FastSdk.pay. The base class calls onFail when the order cannot be saved at the charge
 * server.
 */
package com.belrevex.open.fastaccess.channel;

public interface PayCallback {
    void onSuccess(String message);

    void onFail(String message);
}
