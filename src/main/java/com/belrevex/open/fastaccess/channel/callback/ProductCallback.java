/*
 * Store-priced products for FastSdk.getProductInfo, or a failure message.
 */
package com.belrevex.open.fastaccess.channel.callback;

import java.util.List;

public interface ProductCallback {
    void onProductInfo(List<PayProduct> productInfo);

    void onFail(String message);
}
