/*
 * Reports whether third-party pay is supported.
 */
package com.belrevex.overseas.sdk.api;

public interface ThirdPayCallback {

    void result(boolean isSupport);
}
