package com.belrevex.open.fastaccess.channel.callback;

/**
 * A product as the store prices it, as the game gets it: the overseas SDK's product (the price,
 * its currency priceLocal and the text to show priceTag).
 */
public class PayProduct extends com.belrevex.overseas.sdk.model.PayProduct {
}
