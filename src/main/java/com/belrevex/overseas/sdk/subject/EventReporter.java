/*
 * Passes each reported action and its parameters to every observer, calling them in the order they
 * were added.
 */
package com.belrevex.overseas.sdk.subject;

import com.belrevex.overseas.sdk.api.Subject;
import com.belrevex.overseas.sdk.observer.AbstractObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Hands each reported event to every observer that registered.
 */
public class EventReporter implements Subject {
    private final List<AbstractObserver> observers = new ArrayList<>();

    @Override
    public void addObserver(AbstractObserver observer) {
        observers.add(observer);
    }

    public void report(String action, TreeMap<String, String> params) {
        for (AbstractObserver observer : observers) {
            // Every observer gets the same map instance, so a change made by one observer is seen
            // by the ones after it; an observer added twice is called twice.
            observer.update(action, params);
        }
    }
}
