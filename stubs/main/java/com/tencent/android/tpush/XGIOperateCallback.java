package com.tencent.android.tpush;

/**
 * Stand-in for Tencent TPNS's operation callback (no registry serves TPNS): the answer to a
 * registration or a tag operation, on the main thread.
 */
public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
