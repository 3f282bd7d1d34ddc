/*
 * Keeps the order currently being paid as one lazily created instance for the whole process. Every
 * setter overwrites that shared state, so a second payment started before the first ends replaces
 * the first one's fields.
 */
package com.belrevex.overseas.sdk.model;

/**
 * The order being paid: one shared instance, filled by HLSdk.googlePay.
 */
public class OrderInfo {
    private static OrderInfo instance;

    private String itemId;
    private String itemName;
    private String extInfo;
    private String orderId;
    /**
     * A primitive int, so it reads as 0 until set.
     */
    private int sanbox;
    private String channel;
    /**
     * Integer, so an unset channel id stays null rather than 0.
     */
    private Integer channelId;
    private String serverId;
    private String zoneId;

    /**
     * Synchronized so that two threads asking at once still get a single instance; the fields
     * themselves are not guarded.
     */
    public static synchronized OrderInfo getInstance() {
        if (instance == null) {
            instance = new OrderInfo();
        }
        return instance;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSanbox(int sanbox) {
        this.sanbox = sanbox;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
