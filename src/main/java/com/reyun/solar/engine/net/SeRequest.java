/*
 * Mutable request built by chaining from create(): it starts as a GET with an empty body, and post
 * switches it to POST with the JSON text. Content type and the 15,000 ms timeout (15 × 1000) are
 * the same for every request.
 */
package com.reyun.solar.engine.net;

/**
 * 一个请求：地址、方法（GET，或带JSON内容的POST）与超时
 */
public final class SeRequest {
    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    private static final int TIME_OUT_MILLSECONDS = 15 * 1000;

    private String url;
    private String method = "GET";
    private String body = "";

    private SeRequest() {
    }

    public static SeRequest create() {
        return new SeRequest();
    }

    public SeRequest url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Clears the body as well, so an earlier post body is never sent with a GET.
     */
    public SeRequest get() {
        this.method = "GET";
        this.body = "";
        return this;
    }

    public SeRequest post(String json) {
        this.method = "POST";
        this.body = json;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getBody() {
        return body;
    }

    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    public int getTimeOutMillseconds() {
        return TIME_OUT_MILLSECONDS;
    }
}
