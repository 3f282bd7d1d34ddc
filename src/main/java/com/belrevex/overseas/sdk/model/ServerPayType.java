/*
 * Two constants with no fields or behaviour of their own.
 */
package com.belrevex.overseas.sdk.model;

/**
 * The kind of a third-party payment (HLSdk.thirdPartyPay): the kinds that
 * HLSdk.supportThirdPayShorttermOrCashcard asks the server about, sent to it in lower case.
 */
public enum ServerPayType {
    CASHCARD,
    SHORTTERM
}
