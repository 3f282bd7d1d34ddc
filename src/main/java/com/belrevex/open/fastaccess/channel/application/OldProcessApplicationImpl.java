/*
 * Builds the BuildPackageInfo from the JSON file in the app's assets that the overseas SDK also
 * reads. It never throws for a missing or unreadable file; instead it returns info whose values
 * are all null.
 */
package com.belrevex.open.fastaccess.channel.application;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class OldProcessApplicationImpl {
    private static final String ASSETS_FILE = com.belrevex.overseas.sdk.model.BuildPackageInfo.ASSETS_FILE;

    /**
     * Reads the package's build info from its assets; the channel's extend info is kept as JSON text.
     */
    public static BuildPackageInfo getBuildPackageInfo(Context context) {
        JSONObject json;
        // try-with-resources closes the asset stream even when parsing fails.
        try (InputStream in = context.getAssets().open(ASSETS_FILE)) {
            json = JSON.parseObject(in, StandardCharsets.UTF_8, JSONObject.class);
        } catch (Exception e) {
            LogUtil.e("cannot read " + ASSETS_FILE, e);
            json = new JSONObject();
        }
        ChannelInfo channelInfo = new ChannelInfo(json.getInteger("channelId"), json.getInteger("productId"),
                json.getString("channel"), json.getString("extendInfo"));
        return new BuildPackageInfo(channelInfo, json.getString("fastAccessOpenApiUrl"),
                json.getString("chargeOpenApiUrl"), json.getString("notifyUrl"));
    }
}
