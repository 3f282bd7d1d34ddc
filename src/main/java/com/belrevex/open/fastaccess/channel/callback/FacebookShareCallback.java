/*
 * Reports how a Facebook share ended: success, cancel or error.
 */
package com.belrevex.open.fastaccess.channel.callback;

public interface FacebookShareCallback {
    void onSuccess(String result);

    void onCancel();

    void onError(String message);
}
