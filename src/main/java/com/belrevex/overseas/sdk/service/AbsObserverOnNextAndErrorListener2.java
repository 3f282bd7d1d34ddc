package com.belrevex.overseas.sdk.service;

import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;

/**
 * A request listener that callers extend.
 */
public abstract class AbsObserverOnNextAndErrorListener2<T> implements ObserverOnNextAndErrorListener<T> {
}
