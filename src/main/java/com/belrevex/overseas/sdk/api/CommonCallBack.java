/*
 * Lets the callback carry data of its own type, which the caller can set and read besides the
 * success flag and result.
 */
package com.belrevex.overseas.sdk.api;

/**
 * A callback that also carries data for the one who calls it back.
 *
 * @param <T> what callBack returns
 * @param <V> the result handed to callBack
 * @param <D> the data kept with the callback
 */
public interface CommonCallBack<T, V, D> {

    T callBack(boolean success, V result);

    void setData(D data);

    D getData();
}
