/*
 * Contract for a loader: a blocking load that returns a response, or a load that reports through a
 * callback.
 */
package com.reyun.solar.engine.net;

import java.io.IOException;

/**
 * 网络请求的实现
 */
public interface IHttpLoader {
    SeResponse syncLoad() throws IOException;

    void asyncLoad(SeCallBack callBack);
}
