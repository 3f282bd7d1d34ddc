/*
 * Immutable response value whose body string is wrapped in SeResponseBody at construction.
 * createOkHttpFalied marks a missing response with code -1 and an empty body, which the 2xx test
 * in HttpUtils always sends to onFailed.
 */
package com.reyun.solar.engine.net;

/**
 * 一个应答：HTTP状态码、状态信息与内容
 */
public final class SeResponse {
    private final int code;
    private final String message;
    private final SeResponseBody body;

    private SeResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = new SeResponseBody(body);
    }

    public static SeResponse create(int code, String message, String body) {
        return new SeResponse(code, message, body);
    }

    /**
     * 请求没有得到应答（连接失败、超时等）
     */
    public static SeResponse createOkHttpFalied() {
        return new SeResponse(-1, "no response", "");
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public SeResponseBody body() {
        return body;
    }
}
