/*
 * Called once exit has gone through.
 */
package com.belrevex.overseas.sdk.api;

public interface ExitCallback {

    void onExitSuccess();
}
