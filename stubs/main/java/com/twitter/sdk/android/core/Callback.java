package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit (no registry serves it): the answer of a sign-in.
 */
public abstract class Callback<T> {
    /**
     * Gets T itself; Twitter Kit's Callback gets a Result<T>.
     */
    public abstract void success(T result);

    public abstract void failure(TwitterException exception);
}
