/*
 * Callback through which every HttpTask delivers its result.
 */
package com.belrevex.open.fastaccess.channel.util;

/**
 * An HttpTask's answer, on the main thread: type 1 and the response body, or type 0 and the
 * failure's message.
 */
public interface AsyncHttpResponse {
    void getMsg(int type, String msg);
}
