/*
 * Reports whether init succeeded, passing the channel info on success.
 */
package com.belrevex.overseas.sdk.api;

import com.belrevex.overseas.sdk.model.ChannelInfo;

public interface InitCallback {

    void onInitSuccess(ChannelInfo channelInfo);

    void onInitFail(String msg);
}
