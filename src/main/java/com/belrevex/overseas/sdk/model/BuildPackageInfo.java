/*
 * Loads the package's build info once from an assets JSON file with Gson and keeps it as a shared
 * instance. If the read or parse fails, the error is logged and an empty instance is kept, so its
 * getters return null. The third-info map stays writable at runtime.
 */
package com.belrevex.overseas.sdk.model;

import android.content.Context;

import com.belrevex.overseas.sdk.util.LogUtil;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The package's build info: its ids, the server URLs and the third parties' keys and event tokens
 * (third info, string values), read from the assets file that the channel framework reads too.
 */
public class BuildPackageInfo {
    public static final String ASSETS_FILE = "belrevex_build_info.json";

    private static BuildPackageInfo instance;

    private Integer productId;
    private Integer channelId;
    private String channel;
    private String accessOpenApiUrl;
    private String biUrl;
    private String captchaUrl;
    /**
     * Starts empty, so the fallback instance built after a failed read still has a map to write
     * into.
     */
    private Map<String, Object> thirdInfo = new HashMap<>();
    private transient ChannelInfo channelInfo;

    /**
     * Reads the assets file; the global and the other builds read the same file.
     */
    public static BuildPackageInfo init(Context context, boolean isGlobal) {
        // try-with-resources closes the reader on every path. A missing file or bad JSON lands in
        // the catch instead of leaving the instance unset.
        try (Reader reader = new InputStreamReader(context.getAssets().open(ASSETS_FILE), StandardCharsets.UTF_8)) {
            instance = new Gson().fromJson(reader, BuildPackageInfo.class);
        } catch (Exception e) {
            LogUtil.e("cannot read " + ASSETS_FILE, e);
            instance = new BuildPackageInfo();
        }
        return instance;
    }

    public static BuildPackageInfo getInstance() {
        return instance;
    }

    public Integer getProductId() {
        return productId;
    }

    public Integer getChannelId() {
        return channelId;
    }

    /**
     * The channel's name.
     */
    public String getChannel() {
        return channel;
    }

    /**
     * The account server.
     */
    public String getAccessOpenApiUrl() {
        return accessOpenApiUrl;
    }

    /**
     * The BI data server.
     */
    public String getBiUrl() {
        return biUrl;
    }

    /**
     * The captcha page that a login shows when the server asks for it.
     */
    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public Map<String, Object> getThirdInfo() {
        return thirdInfo;
    }

    /**
     * Returns the same map as getThirdInfo, not a copy.
     */
    public Map<String, Object> getThird_info() {
        return getThirdInfo();
    }

    /**
     * The field is transient and no getter is shown, so this only keeps a reference.
     */
    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }
}
