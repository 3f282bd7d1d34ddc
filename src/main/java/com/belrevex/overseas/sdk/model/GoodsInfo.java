/*
 * Holds the details of one purchase the game asks for, as plain fields read and written through
 * matching getters and setters. Nothing is checked or converted, so any String field may be null
 * until it is set.
 */
package com.belrevex.overseas.sdk.model;

/**
 * What the game buys.
 */
public class GoodsInfo {
    private String itemId;
    private String itemName;
    /**
     * A primitive, so an unset amount reads as 0 rather than null, unlike the String fields.
     */
    private long itemAmount;
    private String currencyCode;
    private String extInfo;
    private String payType;
    private String callbackUrl;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public long getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(long itemAmount) {
        this.itemAmount = itemAmount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
