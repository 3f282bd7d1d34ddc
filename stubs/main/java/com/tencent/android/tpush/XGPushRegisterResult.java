package com.tencent.android.tpush;

import java.io.Serializable;

/**
 * Stand-in for Tencent TPNS's registration result (no registry serves TPNS).
 */
public class XGPushRegisterResult implements Serializable {
    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult[token=" + token + "]";
    }
}
