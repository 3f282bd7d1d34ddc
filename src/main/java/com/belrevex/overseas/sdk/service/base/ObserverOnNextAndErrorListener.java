/*
 * Receives a request's outcome: onNext gets the result value, and onError gets the
 * BelrevexException describing a failure.
 */
package com.belrevex.overseas.sdk.service.base;

import com.belrevex.overseas.sdk.service.BelrevexException;

/**
 * The result of a request, on the main thread.
 */
public interface ObserverOnNextAndErrorListener<T> {

    void onNext(T t);

    void onError(BelrevexException e);
}
