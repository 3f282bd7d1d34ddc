/*
 * Describes a store product with every value held as a String, including the price. Callers that
 * need numbers must parse them themselves.
 */
package com.belrevex.overseas.sdk.model;

/**
 * A product as the store lists it: its price in cents, the local currency and the shown price.
 */
public class PayProduct {
    private String itemId;
    /**
     * Kept as text; the class does no conversion between price, priceLocal and priceTag.
     */
    private String price;
    private String priceLocal;
    private String priceTag;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceLocal() {
        return priceLocal;
    }

    public void setPriceLocal(String priceLocal) {
        this.priceLocal = priceLocal;
    }

    public String getPriceTag() {
        return priceTag;
    }

    public void setPriceTag(String priceTag) {
        this.priceTag = priceTag;
    }
}
