/*
 * Holds the response text; string() returns it unchanged and can be called any number of times.
 */
package com.reyun.solar.engine.net;

public final class SeResponseBody {
    private final String content;

    SeResponseBody(String content) {
        this.content = content;
    }

    public String string() {
        return content;
    }
}
