/*
 * Drives HLSdk's pay jobs through the pay module it loads: product info, Play wallet pay, cash
 * card pay on the server's page, and third-party pay. It checks what reaches the game's callbacks,
 * the stub server and the started activities. lastAnswer waits for a given number of callback
 * results and checks no extra one came; settle idles half a second where a test must show that
 * nothing happens. Page pays open a view intent at the stub server's /thirdPay/page, and the
 * order's state is asked when the game calls onResume. Play's purchase answers are fed to the
 * module directly through onPurchasesUpdated.
 */
package com.belrevex.overseas.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.SdkTestBase;
import com.belrevex.overseas.sdk.api.OverseaPay;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.PayProduct;
import com.belrevex.overseas.sdk.model.ServerPayType;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.stub.StubServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The pay jobs of HLSdk, through the pay module it loads, with a guest logged in against the stub
 * server. Play Billing has no store app here and answers billing unavailable (3).
 */
@RunWith(RobolectricTestRunner.class)
public class OverseaPayImpTest extends SdkTestBase {
    /** what the game's callbacks got: "success", "fail <msg>", "products <ids>" */
    private final List<String> answers = Collections.synchronizedList(new ArrayList<>());

    /**
     * One callback is shared by every pay call, and each result becomes one entry. Tests can
     * therefore count calls as well as read them.
     */
    private final PayCallback payCallback = new PayCallback() {
        @Override
        public void onSuccess() {
            answers.add("success");
        }

        @Override
        public void onFail(String msg) {
            answers.add("fail " + msg);
        }
    };

    /**
     * One order: item gem_1, amount 99, currency USD, extInfo o-1. The delivery test expects o-1
     * back as the orderId, and the third-party test expects o-1 and 99 on the server order.
     */
    private static GoodsInfo goods(String payType) {
        GoodsInfo goods = new GoodsInfo();
        goods.setItemId("gem_1");
        goods.setItemName("Gems");
        goods.setItemAmount(99);
        goods.setCurrencyCode("USD");
        goods.setExtInfo("o-1");
        goods.setPayType(payType);
        return goods;
    }

    /**
     * Waits until at least count answers exist, then fails if there are more, so a callback fired
     * twice is caught. The list's text is the failure message.
     */
    private String lastAnswer(int count) {
        idleUntil(() -> answers.size() >= count);
        assertEquals(String.valueOf(answers), count, answers.size());
        return answers.get(count - 1);
    }

    /** TO_PURCHASE (8) reached the server as an activation */
    private boolean purchaseReported() {
        // Streams over a copy, so the stream reads a fixed snapshot of the server's list.
        return new ArrayList<>(server.activations).stream().anyMatch(a -> "8".equals(a.get("type")));
    }

    /** runs the main looper for what a request would take */
    private static void settle() {
        // The condition is the wall clock, so the looper keeps running until 500 ms have passed,
        // whatever is queued.
        long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** the page the game opened last: its order id */
    private String openedPayPage() {
        // Waits for a start, then takes it off the queue so a later call sees only the next page.
        // The order id is read from the orderId query parameter of the stub server URL.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().startsWith("http://127.0.0.1:" + StubServer.PORT + "/thirdPay/page"));
        return page.getData().getQueryParameter("orderId");
    }

    @Test
    public void productInfoGivesTheStoresFailureAndTheFirstProductsCurrencyBecomesTheHeader() throws Exception {
        initGlobal();
        ProductCallback game = new ProductCallback() {
            @Override
            public void onProductInfo(List<PayProduct> products) {
                answers.add("products " + products.get(0).getItemId() + " " + products.get(1).getItemId());
            }

            @Override
            public void onFail(String msg) {
                answers.add("fail " + msg);
            }
        };
        // With no store app, Play Billing fails the request, and the game gets "fail billing "
        // followed by the response code.
        HLSdk.getApi().productInfo(activity, Collections.singletonList("gem_1"), game);
        assertTrue(lastAnswer(1), lastAnswer(1).startsWith("fail billing " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE));
        // the game is destroyed and started again: the module HLSdk kept asks the store again
        HLSdk.getApi().onDestroy(activity);
        initGlobal();
        HLSdk.getApi().productInfo(activity, Collections.singletonList("gem_1"), game);
        assertTrue(lastAnswer(2), lastAnswer(2).startsWith("fail billing " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE));

        // a store that lists products: HLSdk's callback hands them on, then sends the first one's currency
        List<PayProduct> listed = new ArrayList<>();
        for (String[] p : new String[][] {{"gem_1", "EUR"}, {"gem_2", "USD"}}) {
            PayProduct product = new PayProduct();
            product.setItemId(p[0]);
            product.setPriceLocal(p[1]);
            listed.add(product);
        }
        // HLSdk's overseaPay field is replaced by a proxy of OverseaPay. Its productInfo answers
        // at once with the two listed products through args[2], the callback, and every method
        // returns null.
        setStatic(HLSdk.class, "overseaPay", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {OverseaPay.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("productInfo")) {
                        ((ProductCallback) args[2]).onProductInfo(listed);
                    }
                    return null;
                }));
        HLSdk.getApi().productInfo(activity, Collections.singletonList("gem_1"), game);
        assertEquals("products gem_1 gem_2", lastAnswer(3));
        // The currency header comes from the first product, EUR for gem_1, not from the USD of
        // gem_2.
        assertEquals("EUR", AccessHttpService.getHeaders().get("currency"));
    }

    @Test
    public void walletPayReportsToPurchaseAndFailsWhenTheStoreIsUnavailable() {
        guestLogin();
        HLSdk.getApi().pay(activity, goods("wallet"), false, payCallback);
        // The failure comes back first, and the type 8 report may come later, so purchaseReported
        // is waited on and not only read once.
        assertTrue(lastAnswer(1), lastAnswer(1).startsWith("fail billing " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE));
        idleUntil(this::purchaseReported);
        assertTrue(purchaseReported());
    }

    @Test
    public void aBoughtItemIsVerifiedForTheOrderOfTheLastPayAndAPendingOneIsNot() throws Exception {
        StubServer.Account guest = guestLogin();
        HLSdk.getApi().pay(activity, goods("wallet"), false, payCallback);
        // The wallet pay records order o-1 for the module. Its failure answer is used up here, so
        // the count later must stay at 1.
        lastAnswer(1);
        // Play's answers to the pay module: a pending purchase, then the same one bought
        OverseaPayImp module = (OverseaPayImp) OverseaPayImp.getInstance(activity, HLSdk.getApi());
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // The same purchase JSON is formatted twice with a different purchaseState, first 4 and
        // then 0, per the comment above.
        String bought = "{\"productId\":\"gem_1\",\"purchaseToken\":\"pt-1\",\"purchaseState\":%d}";
        module.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(String.format(bought, 4), "sig")));
        settle();
        // After half a second no delivery has reached the server, so the pending purchase was held
        // back.
        assertTrue(server.deliveries.isEmpty());

        module.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(String.format(bought, 0), "sig")));
        idleUntil(() -> !server.deliveries.isEmpty());
        Map<String, String> delivery = server.deliveries.get(0);
        // The delivery ties the purchase to the last pay: orderId o-1 from extInfo, item gem_1,
        // channel google, sanbox 0 and the guest's uid.
        assertEquals("o-1 gem_1 google 0 " + guest.uid, delivery.get("orderId") + " " + delivery.get("itemId") + " "
                + delivery.get("channel") + " " + delivery.get("sanbox") + " " + delivery.get("uid"));
        // Delivery sends the game no answer of its own. The single entry is still the earlier
        // billing failure.
        assertEquals(1, answers.size());
    }

    @Test
    public void cashcardPayOpensTheServersPageAndTheOrderStateAnswersOnResume() {
        server.thirdPayProducts.add("1001");
        // Product 1001 is on the server's third-party list, and with useThirdPay the cashcard pay
        // opens the server's page instead of calling Play.
        guestLogin("useThirdPay");
        HLSdk.getApi().pay(activity, goods("cashcard"), false, payCallback);
        String unpaid = openedPayPage();
        assertEquals("cashcard", server.thirdPayOrders.get(unpaid).get("payType"));
        HLSdk.getApi().onResume(activity);
        // onResume asks the server about the page's order. An unpaid order fails with its id in
        // the message.
        assertEquals("fail the order " + unpaid + " is not paid", lastAnswer(1));

        HLSdk.getApi().pay(activity, goods("cashcard"), true, payCallback);
        String paid = openedPayPage();
        // Marking the order paid on the server makes the next onResume answer success.
        server.paidOrders.add(paid);
        HLSdk.getApi().onResume(activity);
        assertEquals("success", lastAnswer(2));
        // a later resume has no page to ask about
        HLSdk.getApi().onResume(activity);
        // settle gives any request from the second resume time to answer, and the count must still
        // be 2.
        settle();
        assertEquals(2, answers.size());
    }

    @Test
    public void unsupportedPayTypeShowsTheToastAndNothingIsSentBeforeLogin() {
        initGlobal();
        // Before login an unsupported pay type sends no activation and shows no toast.
        int reported = server.activations.size();
        HLSdk.getApi().pay(activity, goods("sms"), false, payCallback);
        settle();
        assertEquals(reported, server.activations.size());
        assertNull(ShadowToast.getLatestToast());

        // After a login through the login screen, the same pay shows hl_pay_unspport and never
        // calls the game back.
        startLogin();
        idleUntil(() -> !loginEvents.isEmpty());
        HLSdk.getApi().pay(activity, goods("sms"), false, payCallback);
        assertEquals(activity.getString(R.string.hl_pay_unspport), ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(answers.isEmpty());
    }

    @Test
    public void thirdPartyPaySendsTheChannelAndKindAndAMarkedOrderSucceeds() {
        server.thirdPayProducts.add("1001");
        guestLogin();
        // The channel molpay and the kind CASHCARD reach the server order as payChannel and
        // payType ("cashcard"), along with extInfo o-1 and amount 99 from the goods.
        HLSdk.getApi().thirdPartyPay(activity, goods("wallet"), "molpay", ServerPayType.CASHCARD, payCallback);
        String order = openedPayPage();
        Map<String, String> payment = server.thirdPayOrders.get(order);
        assertEquals("molpay cashcard o-1 99", payment.get("payChannel") + " " + payment.get("payType") + " "
                + payment.get("extInfo") + " " + payment.get("amount"));
        server.paidOrders.add(order);
        // As with the cashcard pay, the paid mark on the server becomes a success at the next
        // onResume.
        HLSdk.getApi().onResume(activity);
        assertEquals("success", lastAnswer(1));
    }
}
