package com.tencent.tpns.baseapi.core.net;

/**
 * Stand-in for Tencent TPNS's request callback (no registry serves TPNS): the answer to
 * XGPushManager.uploadLogFile.
 */
public interface HttpRequestCallback {

    void onSuccess(String result);

    void onFailure(int errCode, String msg);
}
