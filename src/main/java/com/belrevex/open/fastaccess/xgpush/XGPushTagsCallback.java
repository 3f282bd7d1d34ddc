/*
 * Delivers the result of a tag query as a JSON array.
 */
package com.belrevex.open.fastaccess.xgpush;

import org.json.JSONArray;

/**
 * The answer to XGUtils.queryTags: HLSdk's proxy passes its text to the game.
 */
public interface XGPushTagsCallback {

    void onTagsResult(JSONArray tags);
}
