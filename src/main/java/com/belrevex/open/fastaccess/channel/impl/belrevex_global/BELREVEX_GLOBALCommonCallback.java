/*
 * Wraps whatever object the game passed and forwards each result to it only when that object is a
 * CommonCallback.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex_global;

import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Hands a special function's result to the CommonCallback that the game gave as its first
 * parameter; without one the result is only logged.
 */
public class BELREVEX_GLOBALCommonCallback implements CommonCallback {
    private final Object callback;

    public BELREVEX_GLOBALCommonCallback(Object callback) {
        this.callback = callback;
    }

    @Override
    public void process(int functionCode, boolean success, Object data) {
        // instanceof is false for null as well, so a missing or wrongly typed callback only logs
        // the result instead of throwing.
        if (callback instanceof CommonCallback) {
            ((CommonCallback) callback).process(functionCode, success, data);
        } else {
            LogUtil.i("no callback for " + functionCode + ": " + success + " " + data);
        }
    }
}
