/*
 * Holds the channel and three server URLs read from the assets file, all fixed at construction.
 * Any of them is null when the file could not be read.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * The package's build info as the channel framework reads it (the assets file that the overseas
 * SDK reads too): the channel and the fastaccess and charge servers.
 */
public class BuildPackageInfo {
    private final ChannelInfo channelInfo;
    private final String fastAccessOpenApiUrl;
    private final String chargeOpenApiUrl;
    private final String notifyUrl;

    /**
     * The URLs are used as bases with a path appended, as in getFastAccessOpenApiUrl() +
     * "/validateSid", so a base ending in a slash yields a double slash in the path.
     */
    public BuildPackageInfo(ChannelInfo channelInfo, String fastAccessOpenApiUrl, String chargeOpenApiUrl, String notifyUrl) {
        this.channelInfo = channelInfo;
        this.fastAccessOpenApiUrl = fastAccessOpenApiUrl;
        this.chargeOpenApiUrl = chargeOpenApiUrl;
        this.notifyUrl = notifyUrl;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    /**
     * The fastaccess server: init config, login validation and reports.
     */
    public String getFastAccessOpenApiUrl() {
        return fastAccessOpenApiUrl;
    }

    /**
     * The charge server: products and orders.
     */
    public String getChargeOpenApiUrl() {
        return chargeOpenApiUrl;
    }

    /**
     * Where the payment's result is sent for the game server.
     */
    public String getNotifyUrl() {
        return notifyUrl;
    }
}
