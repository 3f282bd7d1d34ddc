/*
 * Routes a finished request to its SeCallBack on the calling thread. Codes 200 to 299 reach
 * onSuccess, so 204 succeeds, while 304 or the -1 no-response code reach onFailed.
 */
package com.reyun.solar.engine.net;

/**
 * 把应答分给回调：2xx 为成功，其余为失败
 */
public final class HttpUtils {
    private HttpUtils() {
    }

    public static void processResponseAsync(SeRequest request, SeResponse response, SeCallBack callBack) {
        if (response.code() >= 200 && response.code() < 300) {
            callBack.onSuccess(request, response);
        } else {
            processResponseFailed(request, response, callBack);
        }
    }

    public static void processResponseFailed(SeRequest request, SeResponse response, SeCallBack callBack) {
        callBack.onFailed(request, response);
    }
}
