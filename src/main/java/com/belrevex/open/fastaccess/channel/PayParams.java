/*
 * Mutable holder that the game fills before FastSdk.pay. saveCallbackInfo copies the item, amount,
 * count and callbackInfo into the order's form fields, while extendParams stay available to the
 * channel by key.
 */
package com.belrevex.open.fastaccess.channel;

import java.util.HashMap;
import java.util.Map;

/**
 * A payment the game asks for: the item, its amount in cents, the count, the data handed back to
 * the game server (callbackInfo) and extend params such as currency, payType and
 * isSupportThirdPayment.
 */
public class PayParams {
    private String itemId;
    private String itemName;
    /**
     * Boxed, so an unset amount is null and is sent as the text "null". A value of 600 means 600
     * cents.
     */
    private Integer amount;
    /**
     * Zero until set; sent as text, so 1 becomes "1".
     */
    private int count;
    private String callbackInfo;
    /**
     * Never null. A key that was never added reads as null, and adding a key again replaces its
     * value.
     */
    private final Map<String, String> extendParams = new HashMap<>();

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

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public String getExtendParam(String key) {
        return extendParams.get(key);
    }

    public void addExtendParam(String key, String value) {
        extendParams.put(key, value);
    }
}
