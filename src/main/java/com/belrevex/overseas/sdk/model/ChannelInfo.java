/*
 * Holds the channel id and product id as a mutable pair of nullable Integers.
 */
package com.belrevex.overseas.sdk.model;

/**
 * The ids that init hands to the game.
 */
public class ChannelInfo {
    private Integer id;
    private Integer productId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }
}
