/*
 * Covers login, pay, the activity lifecycle forwards, reports, BI data and Facebook sharing. The
 * lifecycle methods are meant to be called from the game's matching Activity callbacks.
 */
package com.belrevex.overseas.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.belrevex.overseas.sdk.model.EventReportType;
import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.ServerPayType;
import com.belrevex.overseas.sdk.module.facebookshare.FaceBookShare;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the game calls on the SDK instance (HLSdk.getApi()).
 */
public interface IHLSdk {

    /**
     * It receives the SDK instance itself, and the login callback it receives reports every later
     * login and logout.
     */
    void init(IHLSdk hlsdk, Activity activity, LoginCallback loginCallback);

    void accountManage();

    void login(Activity activity);

    void logout(Activity activity);

    void exit(Activity activity, ExitCallback exitCallback);

    void googlePay(Activity activity, String itemId, String callBackInfo, PayCallback payCallback);

    void pay(Activity activity, GoodsInfo goodsInfo, boolean useThirdPay, PayCallback payCallback);

    void thirdPartyPay(Activity activity, GoodsInfo goodsInfo, String payChannel, ServerPayType payType, PayCallback payCallback);

    void setUserExtData(Activity activity, Map<String, String> userData);

    /**
     * The forwarded lifecycle calls keep SDK screens and the float button in step with the game's
     * activity.
     */
    void onPause(Context activity);

    void onResume(Context activity);

    void onConfigurationChanged(Context activity, Configuration newConfig);

    void onDestroy(Context activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void productInfo(Activity activity, List<String> itemIds, ProductCallback pc);

    void sendBIData(Context context, String metric, String jsonString, SendBICallback callback);

    void supportThirdPayShorttermOrCashcard(Context context, ThirdPayCallback thirdPayCallback);

    /**
     * The string-named overload below takes the same params.
     */
    @Deprecated
    void reportData(EventReportType eventReportType, TreeMap<String, String> params);

    void reportData(String eventName, TreeMap<String, String> params);

    void FacebookShareLink(FaceBookShare faceBookShare, FacebookShareCallback facebookShareCallback);

    void FacebookShareImage(FaceBookShare faceBookShare, FacebookShareCallback facebookShareCallback);

    void FacebookShareVideo(FaceBookShare faceBookShare, FacebookShareCallback facebookShareCallback);

    void onNewIntent(Activity activity, Intent intent);
}
