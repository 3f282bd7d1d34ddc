package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit (no registry serves it): why a sign-in failed.
 */
public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
