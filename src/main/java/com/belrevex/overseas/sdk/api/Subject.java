/*
 * Takes report observers, and it is left to each implementation how they are notified.
 */
package com.belrevex.overseas.sdk.api;

import com.belrevex.overseas.sdk.observer.AbstractObserver;

/**
 * An event source that the report observers register with.
 */
public interface Subject {

    void addObserver(AbstractObserver observer);
}
