/*
 * Immutable record of the package's channel as read from the assets file. Every value may be null
 * when the file lacked it.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * The package's channel: its id, product id, name and the channel's settings (extend info, JSON
 * text with sdkType and the third parties' keys).
 */
public class ChannelInfo {
    private Integer id;
    private Integer productId;
    private String channel;
    private String extendInfo;

    /**
     * id and productId are boxed, so a missing value stays null rather than 0.
     */
    public ChannelInfo(Integer id, Integer productId, String channel, String extendInfo) {
        this.id = id;
        this.productId = productId;
        this.channel = channel;
        this.extendInfo = extendInfo;
    }

    public Integer getId() {
        return id;
    }

    public Integer getProductId() {
        return productId;
    }

    public String getChannel() {
        return channel;
    }

    public String getExtendInfo() {
        return extendInfo;
    }
}
