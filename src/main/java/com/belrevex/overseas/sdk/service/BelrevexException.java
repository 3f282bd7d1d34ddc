/*
 * Carries a request's failure code together with its cause, and always takes the cause's message
 * as its own.
 */
package com.belrevex.overseas.sdk.service;

/**
 * A failed request: the server's error code, or one of the codes below, with the cause.
 */
public class BelrevexException extends Exception {
    /** The server could not be reached or answered with an HTTP error. */
    public static final int NETWORK_EXCEPTION = -1;
    /** The answer could not be read. */
    public static final int DATA_EXCEPTION = -2;
    /** The server asks for the captcha before another trial login (server code). */
    public static final int SECRET_VERIFY_LIMIT = 1010;
    /** The third party's token was refused (server code). */
    public static final int CHANNEL_LOGIN_VALIDATE_FAILED = 1011;
    /** The third-party account could not be bound (server code). */
    public static final int CHANNEL_BIND_RESULT = 1012;
    /** The stored access token no longer logs in (server code). */
    public static final int CHANNEL_BIND_LOGIN_FIAILED = 1013;

    private final int code;

    /**
     * cause must not be null, since its message is read here; enqueue passes NETWORK_EXCEPTION,
     * DATA_EXCEPTION, or the server's nonzero code.
     */
    public BelrevexException(int code, Throwable cause) {
        super(cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
