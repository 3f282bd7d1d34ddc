/*
 * Takes the game's purchases down two payment paths and answers each through a PayCallback. A
 * Google Play purchase connects the BillingClient on demand through connected, looks up the
 * product and launches the store's flow. The outcome arrives in onPurchasesUpdated, where the
 * account server verifies the purchase against the current OrderInfo before the item is consumed
 * and googleAnswer replies to the game. A third-party payment asks the server for an order and
 * opens its payUrl in a browser; the order id and callback wait until onResume, which asks the
 * server whether the order is paid. The one shared instance keeps its client across activities,
 * and onDestroy swaps in a fresh client.
 */
package com.belrevex.overseas.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.belrevex.overseas.sdk.api.IHLSdk;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.api.OverseaPay;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.PayProduct;
import com.belrevex.overseas.sdk.model.ServerPayType;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The pay module, loaded by HLSdk by class name. Google Play purchases go through Play Billing; the
 * account server verifies a bought item for the order of OrderInfo and delivers it, then the item is
 * consumed. A third party's payment is created by the server and paid on its page; when the game
 * resumes, the server tells whether the order is paid.
 */
public class OverseaPayImp implements OverseaPay, PurchasesUpdatedListener {
    /**
     * The shared instance; it and its billingClient outlive the activity that first created it.
     */
    private static OverseaPayImp imp;
    private final IHLSdk sdk;
    private BillingClient billingClient;
    /** the game's callback of the Google Play purchase under way */
    private PayCallback googleCallback;
    /** the third party's order whose page is open, and the game's callback of it */
    private String thirdOrderId;
    private PayCallback thirdCallback;

    private OverseaPayImp(Activity activity, IHLSdk sdk) {
        this.sdk = sdk;
        billingClient = newClient(activity);
    }

    /**
     * Once made, the same instance is always returned: only the first call's activity and sdk are
     * used, and the null check is not synchronized.
     */
    public static OverseaPay getInstance(Activity activity, IHLSdk sdk) {
        if (null == imp) {
            imp = new OverseaPayImp(activity, sdk);
        }
        return imp;
    }

    /**
     * Built on the application context so the client does not hold the activity; its purchase
     * updates go to this instance's onPurchasesUpdated, and enabling pending purchases means a
     * PENDING state can arrive there.
     */
    private BillingClient newClient(Context context) {
        return BillingClient.newBuilder(context.getApplicationContext()).setListener(this).enablePendingPurchases().build();
    }

    @Override
    public void init(IHLSdk sdk, Activity activity, LoginCallback loginCallback) {
        // The store is connected when the game first asks for products or pays.
    }

    @Override
    public void googlePay(final Activity activity, final String itemId, String callBackInfo, PayCallback payCallback) {
        // The callback is stored before connecting, so every failure below, including a failed
        // connection passed through googleAnswer, reaches this same callback, as does the later
        // result in onPurchasesUpdated.
        googleCallback = payCallback;
        connected(() -> billingClient.queryProductDetailsAsync(products(Collections.singletonList(itemId)), (result, details) -> {
            // An OK answer with no details means the store does not know the id as an in-app
            // product, and gets its own message; any other code is reported through reason.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()) {
                googleAnswer(result.getResponseCode() == BillingClient.BillingResponseCode.OK
                        ? itemId + " is not sold by the store" : reason(result));
                return;
            }
            final BillingFlowParams flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0)).build())).build();
            // launchBillingFlow runs on the activity's UI thread whatever thread the query
            // answered on; a successful launch answers nothing here, because the outcome comes to
            // onPurchasesUpdated.
            activity.runOnUiThread(() -> {
                BillingResult launched = billingClient.launchBillingFlow(activity, flow);
                if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    googleAnswer(reason(launched));
                }
            });
        }), this::googleAnswer);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancelled or failed flow arrives as a non-OK code, and an OK code with a null list is
        // reported the same way.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            googleAnswer(reason(result));
            return;
        }
        // googleAnswer clears the callback at its first answer, so with several purchases only the
        // first answer to arrive reaches the game and the rest are logged.
        for (final Purchase purchase : purchases) {
            // A pending purchase comes back here once it is paid, after the game was answered.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                googleAnswer("the payment is pending");
                continue;
            }
            // The server gets the current OrderInfo as JSON along with the store's signed purchase
            // data and signature; consumption happens only after the server answers success, so a
            // refused verification leaves the purchase unconsumed.
            BelrevexHttpMethods.getInstance().googleVerify(null, new Gson().toJson(OrderInfo.getInstance()),
                    purchase.getOriginalJson(), purchase.getSignature(), new ObserverOnNextAndErrorListener<String>() {
                        @Override
                        public void onNext(String orderId) {
                            // The server delivered it, so the game is answered; a failed consumption is only logged.
                            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                                    (consumed, token) -> LogUtil.print("consume " + orderId + ": " + reason(consumed)));
                            googleAnswer(null);
                        }

                        @Override
                        public void onError(BelrevexException e) {
                            googleAnswer(e.getMessage());
                        }
                    });
        }
    }

    /** the Google Play purchase's answer to the game, once: null is success, else the reason */
    private void googleAnswer(String failure) {
        // The field is read and cleared before calling out, so a later answer for the same
        // purchase finds null and is only logged; for example, a pending purchase that completes
        // after the game was told it is pending.
        PayCallback callback = googleCallback;
        googleCallback = null;
        if (callback == null) {
            LogUtil.print("google pay: " + failure);
        } else if (failure == null) {
            callback.onSuccess();
        } else {
            callback.onFail(failure);
        }
    }

    @Override
    public void pay(Activity activity, GoodsInfo goodsInfo, boolean useThirdPay, PayCallback payCallback) {
        // Without third pay the purchase goes through sdk.googlePay rather than straight to this
        // class's googlePay, with the goods' extInfo as callBackInfo.
        if (!useThirdPay) {
            sdk.googlePay(activity, goodsInfo.getItemId(), goodsInfo.getExtInfo(), payCallback);
            return;
        }
        thirdPay(activity, goodsInfo, null, goodsInfo.getPayType(), payCallback);
    }

    @Override
    public void thirdPartyPay(Activity activity, GoodsInfo goodsInfo, String payChannel, ServerPayType payType, PayCallback payCallback) {
        // An explicit payType is sent as its enum name in lower case; Locale.ROOT keeps that
        // lowering the same whatever the device language.
        thirdPay(activity, goodsInfo, payChannel, payType == null ? goodsInfo.getPayType() : payType.name().toLowerCase(Locale.ROOT), payCallback);
    }

    /**
     * The callback is stored only once the server has created the order, so a failed creation
     * answers the game at once and leaves the fields of any earlier pending order untouched.
     */
    private void thirdPay(final Activity activity, GoodsInfo goodsInfo, String payChannel, String payType, final PayCallback payCallback) {
        BelrevexHttpMethods.getInstance().thirdPay(activity, goodsInfo, payChannel, payType, new ObserverOnNextAndErrorListener<Map<String, String>>() {
            @Override
            public void onNext(Map<String, String> payment) {
                // Both values are read from the server's answer map, and the order id and callback
                // are stored before the browser opens, so the resume that follows finds them.
                thirdOrderId = payment.get("orderId");
                thirdCallback = payCallback;
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payment.get("payUrl"))));
            }

            @Override
            public void onError(BelrevexException e) {
                payCallback.onFail(e.getMessage());
            }
        });
    }

    @Override
    public void productInfo(Activity activity, List<String> itemIds, final ProductCallback productCallback) {
        // All ids go in one query, and the store returns details only for the ids it knows, so an
        // unknown id is simply missing from the list.
        connected(() -> billingClient.queryProductDetailsAsync(products(itemIds), (result, details) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                productCallback.onFail(reason(result));
                return;
            }
            List<PayProduct> products = new ArrayList<>();
            for (ProductDetails detail : details) {
                ProductDetails.OneTimePurchaseOfferDetails offer = detail.getOneTimePurchaseOfferDetails();
                PayProduct product = new PayProduct();
                product.setItemId(detail.getProductId());
                // Micros divided by 10,000 gives hundredths of the currency unit: 1,990,000 micros
                // (1.99) becomes "199". priceLocal holds the currency code and priceTag holds the
                // store's formatted text.
                product.setPrice(String.valueOf(offer.getPriceAmountMicros() / 10000));
                product.setPriceLocal(offer.getPriceCurrencyCode());
                product.setPriceTag(offer.getFormattedPrice());
                products.add(product);
            }
            productCallback.onProductInfo(products);
        }), productCallback::onFail);
    }

    /** the store's in-app products of those ids */
    private static QueryProductDetailsParams products(List<String> itemIds) {
        // Every id is queried as an INAPP product, so this query never finds subscriptions.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String itemId : itemIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(itemId)
                    .setProductType(BillingClient.ProductType.INAPP).build());
        }
        return QueryProductDetailsParams.newBuilder().setProductList(products).build();
    }

    /** runs the job with the store connected; else the store's reason goes to failed */
    private void connected(final Runnable job, final Consumer<String> failed) {
        // A ready client runs the job on the caller's thread; otherwise the job runs inside the
        // setup callback, so jobs must not rely on the thread they run on.
        if (billingClient.isReady()) {
            job.run();
            return;
        }
        // Each call made while the client is not ready starts its own connection, and the job runs
        // once, when that setup finishes OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    job.run();
                } else {
                    failed.accept(reason(result));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is only logged; the next connected call sees isReady false
                // and connects again.
                LogUtil.print("billing service disconnected");
            }
        });
    }

    /**
     * The game sees the code and the store's message; a user cancel, for example, gives "billing
     * 1: " followed by the debug message.
     */
    private static String reason(BillingResult result) {
        return "billing " + result.getResponseCode() + ": " + result.getDebugMessage();
    }

    /** Back from the third party's page: the server tells whether its order is paid. */
    @Override
    public void onResume(Context context) {
        // Both fields are read first and the callback is cleared before the request, so a resume
        // with nothing pending returns at once, and a second resume while the state request is
        // still out asks nothing.
        final PayCallback callback = thirdCallback;
        final String orderId = thirdOrderId;
        if (callback == null) {
            return;
        }
        thirdCallback = null;
        BelrevexHttpMethods.getInstance().thirdPayState(context, orderId, new ObserverOnNextAndErrorListener<Boolean>() {
            @Override
            public void onNext(Boolean paid) {
                if (Boolean.TRUE.equals(paid)) {
                    callback.onSuccess();
                } else {
                    callback.onFail("the order " + orderId + " is not paid");
                }
            }

            @Override
            public void onError(BelrevexException e) {
                callback.onFail(e.getMessage());
            }
        });
    }

    @Override
    public void onDestroy(Context context) {
        billingClient.endConnection();
        // an ended client cannot connect again, and HLSdk keeps this module for a later init
        billingClient = newClient(context);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Play Billing answers through onPurchasesUpdated, and the third party's page (a browser,
        // which may answer at once) is checked in onResume.
    }
}
