/*
 * Receives each request's outcome together with the request and its response.
 */
package com.reyun.solar.engine.net;

public interface SeCallBack {
    void onFailed(SeRequest request, SeResponse response);

    void onSuccess(SeRequest request, SeResponse response);
}
