package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit (no registry serves it): a signed-in Twitter user. The stand-in never
 * signs anyone in, so nothing makes one.
 */
public class TwitterSession {
    private final long userId;
    private final String userName;
    private final String authToken;

    public TwitterSession(long userId, String userName, String authToken) {
        this.userId = userId;
        this.userName = userName;
        this.authToken = authToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Gives a String; Twitter Kit's gives a TwitterAuthToken.
     */
    public String getAuthToken() {
        return authToken;
    }
}
