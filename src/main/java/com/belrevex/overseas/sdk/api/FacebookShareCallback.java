/*
 * Receives the three outcomes of a Facebook share.
 */
package com.belrevex.overseas.sdk.api;

public interface FacebookShareCallback {

    /**
     * @param postId the id of the post, when Facebook gives one
     */
    void onSuccess(String postId);

    void onCancel();

    void onError(String msg);
}
