/*
 * Product record of the global channel. The charge server supplies the id, name and price, and the
 * setters let the store's prices overwrite the price fields.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex_global;

/**
 * A product of the charge server, priced again by the store.
 */
public class Item {
    private String itemId;
    private String itemName;
    private String price;
    private String priceLocal;
    private String priceTag;

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceLocal(String priceLocal) {
        this.priceLocal = priceLocal;
    }

    public void setPriceTag(String priceTag) {
        this.priceTag = priceTag;
    }
}
