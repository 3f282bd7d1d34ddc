/*
 * Receives the push tags, all passed as one string.
 */
package com.belrevex.overseas.sdk.xgpush;

public interface PushTagsCallback {

    void onTagsResult(String tags);
}
