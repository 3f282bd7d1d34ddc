/*
 * Callback the game passes to special functions to receive their result.
 */
package com.belrevex.open.fastaccess.channel.callback;

/**
 * The answer to a special function: its code, whether it worked and its data.
 */
public interface CommonCallback {
    void process(int functionCode, boolean success, Object data);
}
