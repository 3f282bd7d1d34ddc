/*
 * Provides the pay-related part of IHLSdk, with the lifecycle hooks that pay needs.
 */
package com.belrevex.overseas.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.ServerPayType;

import java.util.List;

/**
 * The pay module, loaded by HLSdk by class name.
 */
public interface OverseaPay {

    /**
     * It takes the login callback like the login module does, so both modules are initialised the
     * same way.
     */
    void init(IHLSdk sdk, Activity activity, LoginCallback loginCallback);

    void googlePay(Activity activity, String itemId, String callBackInfo, PayCallback payCallback);

    void pay(Activity activity, GoodsInfo goodsInfo, boolean useThirdPay, PayCallback payCallback);

    void thirdPartyPay(Activity activity, GoodsInfo goodsInfo, String payChannel, ServerPayType payType, PayCallback payCallback);

    void productInfo(Activity activity, List<String> itemIds, ProductCallback productCallback);

    void onResume(Context context);

    void onDestroy(Context context);

    /**
     * Receives the activity results forwarded by IHLSdk.onActivityResult.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
