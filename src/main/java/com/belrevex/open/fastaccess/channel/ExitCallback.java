/*
 * Answers FastSdk.exit, by default through onCustomExit.
 */
package com.belrevex.open.fastaccess.channel;

public interface ExitCallback {
    void onExitSuccess(String message);

    /**
     * The channel has no exit screen: the game shows its own.
     */
    void onCustomExit(String message);
}
