package com.belrevex.overseas.sdk.model;

/**
 * The kind of a third-party payment (HLSdk.thirdPartyPay).
 */
public enum ServerPayType {
}
