/*
 * The function code tells the receiver which function the result belongs to.
 */
package com.belrevex.overseas.sdk.api;

/**
 * A result handed back from a page or a dialog: its function, whether it succeeded, and its data.
 */
public interface MessageCallback {
    void process(int functionCode, boolean isSuccess, String params);
}
