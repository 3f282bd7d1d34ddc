package com.belrevex.overseas.sdk.service;

/**
 * A failed request: the server's error code, or one of the codes below, with the cause.
 */
public class BelrevexException extends Exception {
    /** The server could not be reached or answered with an HTTP error. */
    public static final int NETWORK_EXCEPTION = -1;
    /** The answer could not be read. */
    public static final int DATA_EXCEPTION = -2;

    private final int code;

    public BelrevexException(int code, Throwable cause) {
        super(cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
