package com.belrevex.overseas.sdk.model;

/**
 * A product as the store lists it.
 */
public class PayProduct {
    private String priceLocal;

    public String getPriceLocal() {
        return priceLocal;
    }

    public void setPriceLocal(String priceLocal) {
        this.priceLocal = priceLocal;
    }
}
