/*
 * IOException carrying an HTTP status code, which SeHttpClient copies into the failure SeResponse
 * together with the exception message.
 */
package com.reyun.solar.engine.net;

import java.io.IOException;

/**
 * 服务器应答了非2xx的状态码
 */
public final class SeResponseException extends IOException {
    private final int code;

    /**
     * @param hasResponse 是否来自服务器的应答；连接失败时抛出的是 OkHttp 自己的 IOException，所以这里总是 true
     */
    public SeResponseException(String message, int code, boolean hasResponse) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
