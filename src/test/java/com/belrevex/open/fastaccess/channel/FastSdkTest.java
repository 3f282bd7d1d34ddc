/*
 * Robolectric tests that call FastSdk the way a game does and check three kinds of outcome: what
 * its callbacks receive, the requests and events recorded by the base class's stub server, and
 * lines written to ShadowLog. newProcess resets static state and installs a recording
 * LoginCallback before every test, and start or create then runs FastSdk.onCreate on the game
 * Activity. Where a test needs a scripted answer from the overseas SDK or a third-party library,
 * it swaps in collaborators by reflection (setStatic, setField, find) or through a dynamic proxy
 * for OverseaPay. Waits go through idleUntil, which polls snapshots of the server's synchronized
 * lists.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.callback.PayProduct;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.impl.belrevex_global.BELREVEX_GLOBALChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.pojo.FaceBookShareData;
import com.belrevex.open.fastaccess.channel.impl.af.AppsflyerUtil;
import com.belrevex.open.fastaccess.reyun.ReYunUtils;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.SdkTestBase;
import com.belrevex.overseas.sdk.activity.BaseContentActivity;
import com.belrevex.overseas.sdk.api.OverseaPay;
import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.stub.StubServer;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.gson.JsonObject;
import com.tencent.android.tpush.XGPushDelivery;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The channel framework as the game calls it: FastSdk running the package's channel against the
 * stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class FastSdkTest extends SdkTestBase {
    /** what the InitCallback got: "success <msg>" or "fail <msg>" */
    private String initAnswer;
    /** what the LoginCallback got: "success", "failed <msg>", "logout" */
    private final List<String> logins = new ArrayList<>();
    /**
     * Last response given to onLoginSuccess. Each successful login overwrites it, and tests read
     * the uid, channel, token and extend info from it.
     */
    private UserLoginResponse loginResponse;

    @Before
    public void newProcess() throws Exception {
        setStatic(ReYunUtils.class, "hasReYun", false);
        AbstractChannelInterfaceImpl.userLoginResponse = null;
        FastSdk.setLoginCallback(new LoginCallback() {
            @Override
            public void onLoginSuccess(UserLoginResponse response) {
                // The response is stored before "success" is appended. A waiter that sees logins
                // grow, as guestLogin does, therefore finds loginResponse already set.
                loginResponse = response;
                logins.add("success");
            }

            @Override
            public void onLoginFailed(String message) {
                logins.add("failed " + message);
            }

            @Override
            public void onLogout(Object... objects) {
                logins.add("logout");
            }
        });
    }

    /** FastSdk.onCreate as the game calls it from its Activity; waits for the InitCallback */
    private void start(Activity game) {
        // initAnswer is not cleared here, so if an earlier start already set it the wait ends at
        // once. A second start has to null it first to wait for the new answer.
        create(game);
        idleUntil(() -> initAnswer != null);
    }

    /** FastSdk.onCreate, its InitCallback still to come */
    private void create(Activity game) {
        // Points the base class's activity field at this game, so later steps that use activity
        // act on it.
        activity = game;
        FastSdk.onCreate(game, new InitCallback() {
            @Override
            public void onInitSuccess(String message) {
                initAnswer = "success " + message;
            }

            @Override
            public void onInitFail(String message) {
                initAnswer = "fail " + message;
            }
        });
    }

    /** the paths of the fastaccess and charge servers' requests so far */
    private List<String> requests() {
        List<String> paths = new ArrayList<>();
        // Iterates while holding the list's monitor and returns a separate list that the caller
        // can keep.
        synchronized (server.fastaccess) {
            for (Map<String, String> request : server.fastaccess) {
                // A recorded request with path /fastaccess/equipment and action login_channel
                // becomes "/fastaccess/equipment login_channel"; a request without an action stays
                // the bare path.
                paths.add(request.get("path") + (request.containsKey("action") ? " " + request.get("action") : ""));
            }
        }
        return paths;
    }

    /** the ReYun events of these names, once there are count of them */
    private List<JsonObject> reyun(String name, int count) {
        List<JsonObject> events = new ArrayList<>();
        idleUntil(() -> {
            // Each poll starts from an empty list, so the result reflects only the last poll. With
            // count 0 the condition holds on the first poll, and whatever matches at that moment
            // is returned.
            events.clear();
            synchronized (server.reyunEvents) {
                for (JsonObject event : server.reyunEvents) {
                    // Events without _event_name are skipped rather than failing on the missing
                    // member.
                    if (event.has("_event_name") && event.get("_event_name").getAsString().equals(name)) {
                        events.add(event);
                    }
                }
            }
            return events.size() >= count;
        });
        return events;
    }

    @Test
    public void onCreateInitsTheOverseasSdkFromTheInitConfigAndLoadsTheProducts() {
        // The item has to exist before start, because the product list is requested during init.
        server.items.add(Map.of("itemId", "gem_1", "itemName", "Gems", "price", "499"));
        start(activity);
        assertEquals("success init success", initAnswer);
        assertTrue(HLSdk.initSuccess);
        // The items request can arrive after the init answer, so it is waited for before the order
        // is checked. The expected order is the init config first, then the charge list, and
        // nothing else.
        idleUntil(() -> requests().contains("/charge/getItemsList.hl"));
        assertEquals(List.of("/fastaccess/initConfig", "/charge/getItemsList.hl"), requests());
        // Index 1 is the charge list request, which must carry the package's channel ID 2001.
        assertEquals("2001", server.fastaccess.get(1).get("channelId"));
        // reyun returns once one openapp event exists, and the assert then rules out a second one.
        assertEquals(1, reyun("openapp", 1).size());
    }

    /** the game's Activity, opened by this Intent */
    private static Activity game(Intent intent) {
        // setup() takes the Activity through create, start and resume, with this Intent as its
        // launch intent.
        return Robolectric.buildActivity(Activity.class, intent).setup().get();
    }

    /** FastSdk.login as the game calls it: the device's guest logs in on the login screen */
    private StubServer.Account guestLogin(Activity game) {
        // The size is noted first, so the wait ends on any new answer, success or failure. The
        // account returned is the first value in server.users, which is the guest when only one
        // account exists.
        int before = logins.size();
        FastSdk.login(game, null);
        startNext(game, BaseContentActivity.class);
        idleUntil(() -> logins.size() > before);
        return server.users.values().iterator().next();
    }

    /** the channel that FastSdk runs */
    private static Object channel() throws Exception {
        // get(null) is used because channel is a static field.
        Field field = FastSdk.class.getDeclaredField("channel");
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setField(Object target, Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField looks only in the class given, so the declaring class is passed
        // separately from the target, which may be an instance of a subclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** whether AppsFlyer sent this event */
    private static boolean appsFlyerSent(String event) {
        // Waits for the line, then checks it again to give the caller a boolean to assert on.
        idleUntil(() -> logged("******* sendTrackingWithEvent: " + event));
        return logged("******* sendTrackingWithEvent: " + event);
    }

    /** whether a log line starts so */
    private static boolean logged(String start) {
        // Scans every log line captured so far in the test, so a match from an earlier step also
        // counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFailedInitReachesTheGameAndWithoutTheInitConfigTheAccountServerIsAsked() {
        // First run: the fastaccess server is down, yet the game still gets a success answer.
        server.fastaccessAvailable = false;
        start(activity);
        assertEquals("success init success", initAnswer);

        // Cleared so that the second start waits for the new answer instead of seeing the first
        // one.
        initAnswer = null;
        server.fastaccessAvailable = true;
        // With no products on the stub server, the second init fails with code 1001.
        server.products.clear();
        start(activity);
        assertTrue(initAnswer, initAnswer.startsWith("fail init Exception: code=[1001]"));
    }

    @Test
    public void globalLoginHandsOnTheOverseasUserWithTheOpenInstallWakeUpAndLogoutFollows() {
        // The launch intent's channelCode and bindData query parameters come back in the login
        // response as openInstall_channelCode and openInstall_appData, here c7 and inviter42.
        Activity game = game(new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/open?channelCode=c7&bindData=inviter42")));
        start(game);
        StubServer.Account guest = guestLogin(game);
        assertEquals(List.of("success"), logins);
        assertEquals(Long.valueOf(guest.uid), loginResponse.getUid());
        assertEquals("belrevex", loginResponse.getChannel());
        assertEquals(guest.accessToken, loginResponse.getAccessToken());
        assertEquals(guest.nikeName, loginResponse.getNickName());
        assertEquals("belrevex", loginResponse.getExtendInfo().get("originChannel"));
        assertEquals("c7", loginResponse.getExtendInfo().get("openInstall_channelCode"));
        assertEquals("inviter42", loginResponse.getExtendInfo().get("openInstall_appData"));
        // The equipment login_channel report can follow the login callback, so it is waited for
        // before both requests are checked.
        idleUntil(() -> requests().contains("/fastaccess/equipment login_channel"));
        assertTrue(requests().toString(), requests().containsAll(List.of("/fastaccess/invokeChannelLogin", "/fastaccess/equipment login_channel")));
        // The login event's _properties.uid holds the guest's uid as a string.
        assertEquals(String.valueOf(guest.uid), reyun("login", 1).get(0).getAsJsonObject("_properties").get("uid").getAsString());

        FastSdk.logout(game, null);
        // logins holds one entry at this point, so the wait ends with the logout answer.
        idleUntil(() -> logins.size() > 1);
        assertEquals(List.of("success", "logout"), logins);
    }

    @Test
    public void onNewIntentGivesTheActivityTheIntentAndItsWakeUp() {
        start(activity);
        Intent wakeUp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/open?channelCode=c9&bindData=friend"));
        // onNewIntent after start replaces the Activity's intent, and the next login reads the
        // wake-up parameters from it: c9 and friend.
        FastSdk.onNewIntent(wakeUp);
        assertEquals(wakeUp, activity.getIntent());
        guestLogin(activity);
        assertEquals("c9", loginResponse.getExtendInfo().get("openInstall_channelCode"));
        assertEquals("friend", loginResponse.getExtendInfo().get("openInstall_appData"));
    }

    @Test
    public void nonGlobalLoginIsTheFastaccessServersValidationOrItsFailure() throws Exception {
        // create does not wait, so isGlobal can be switched to false on the channel FastSdk holds
        // before the init answer is awaited.
        create(activity);
        // a package whose channel settings say sdkType false
        setField(channel(), BELREVEX_GLOBALChannelInterfaceImpl.class, "isGlobal", false);
        idleUntil(() -> initAnswer != null);
        StubServer.Account guest = guestLogin(activity);
        // On this path the response gives the guest's uid as a string for the channel uid, and
        // takes the nickname from username rather than nikeName.
        assertEquals(List.of("success"), logins);
        assertEquals(Long.valueOf(guest.uid), loginResponse.getUid());
        assertEquals("belrevex_global", loginResponse.getChannel());
        assertEquals(String.valueOf(guest.uid), loginResponse.getChannelUid());
        assertEquals(guest.username, loginResponse.getNickName());

        // Second login, with the fastaccess server down: the failure answer starts with HTTP 503
        // and lands at logins index 1.
        server.fastaccessAvailable = false;
        // The spent field on the HLSdk api object is zeroed before the second login.
        setField(HLSdk.getApi(), HLSdk.class, "spent", 0L);
        guestLogin(activity);
        assertTrue(logins.toString(), logins.get(1).startsWith("failed HTTP 503"));
    }

    @Test
    public void payOrdersAtTheChargeServerThenPaysThroughTheOverseasSdk() throws Exception {
        // Product 1001 is marked useThirdPay on the stub server before init.
        server.products.get("1001").addProperty("useThirdPay", true);
        start(activity);
        List<String> answers = new ArrayList<>();
        PayCallback payCallback = new PayCallback() {
            @Override
            public void onSuccess(String message) {
                answers.add("success " + message);
            }

            @Override
            public void onFail(String message) {
                answers.add("fail " + message);
            }
        };
        PayParams params = new PayParams();
        params.setItemId("gem_1");
        params.setItemName("Gold  Pack 100");
        params.setAmount(499);
        params.setCount(1);
        params.setCallbackInfo("cb1");
        params.addExtendParam("currency", "EUR");
        params.addExtendParam("payType", "2");
        // before login the charge server takes no order
        FastSdk.pay(activity, params, payCallback);
        idleUntil(() -> !answers.isEmpty());
        // The exact failure text for a pay attempted before any login.
        assertEquals(List.of("fail no user null"), answers);

        StubServer.Account guest = guestLogin(activity);
        List<Object[]> paid = new ArrayList<>();
        // The proxy replaces HLSdk's overseaPay. pay and googlePay calls have their arguments
        // recorded, and their PayCallback (the fourth argument) is answered with success on the
        // spot; every other method returns null.
        setStatic(HLSdk.class, "overseaPay", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {OverseaPay.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("pay") || method.getName().equals("googlePay")) {
                        paid.add(args);
                        ((com.belrevex.overseas.sdk.api.PayCallback) args[3]).onSuccess();
                    }
                    return null;
                }));
        FastSdk.pay(activity, params, payCallback);
        idleUntil(() -> answers.size() > 1);
        // answers index 1 is this pay; index 0 is the failure from before login.
        assertEquals("success Payment success.", answers.get(1));
        // c-1 is the first order the stub server took and c-2, below, the second. This order's
        // cpOrderId is 15 digits, an underscore and more digits.
        Map<String, String> order = server.orders.get("c-1");
        assertTrue(order.get("cpOrderId"), order.get("cpOrderId").matches("\\d{15}_\\d+"));
        // The order keeps the item name with its spaces removed, so "Gold  Pack 100" becomes
        // GoldPack100. It also records amount 499, callbackInfo cb1 and the guest's uid.
        assertEquals("GoldPack100 499 cb1 " + guest.uid, order.get("itemName") + " " + order.get("amount") + " "
                + order.get("callbackInfo") + " " + order.get("uid"));
        // extend3 carries the device's AppsFlyer UID.
        assertEquals(AppsflyerUtil.getAppsFlyerUID(activity), order.get("extend3"));
        // In the recorded pay arguments, index 1 is the GoodsInfo and index 2 the boolean checked
        // at the end of the string. payType 2 shows as cashcard, the currency comes from the
        // currency extend param, and extInfo is the order ID c-1.
        GoodsInfo goods = (GoodsInfo) paid.get(0)[1];
        assertEquals("gem_1 GoldPack100 499 EUR cashcard c-1 http://127.0.0.1:38017/charge/notify true",
                goods.getItemId() + " " + goods.getItemName() + " " + goods.getItemAmount() + " " + goods.getCurrencyCode() + " "
                        + goods.getPayType() + " " + goods.getExtInfo() + " " + goods.getCallbackUrl() + " " + paid.get(0)[2]);
        // The sdk_pay event's _properties carry pay_status, order_id and userId.
        JsonObject pay = reyun("sdk_pay", 1).get(0).getAsJsonObject("_properties");
        assertEquals("success c-1 " + guest.uid, pay.get("pay_status").getAsString() + " " + pay.get("order_id").getAsString()
                + " " + pay.get("userId").getAsString());

        // any other pay type is the wallet, and "false" keeps third parties out: Google Play
        PayParams wallet = new PayParams();
        wallet.setItemId("gem_1");
        wallet.setItemName("Gems");
        wallet.setAmount(99);
        wallet.addExtendParam("isSupportThirdPayment", "false");
        FastSdk.pay(activity, wallet, payCallback);
        idleUntil(() -> paid.size() > 1);
        // The wallet pay goes to googlePay with item ID gem_1 and the second order, c-2.
        assertEquals("googlePay gem_1 c-2", "googlePay " + paid.get(1)[1] + " " + paid.get(1)[2]);
    }

    @Test
    public void productInfoIsTheChargeServersListPricedByTheStoreOrTheStoresFailure() throws Exception {
        server.items.add(Map.of("itemId", "gem_1", "itemName", "Gems", "price", "499"));
        server.items.add(Map.of("itemId", "gem_2", "itemName", "More gems", "price", "999"));
        List<String> answers = new ArrayList<>();
        ProductCallback callback = new ProductCallback() {
            @Override
            public void onProductInfo(List<PayProduct> productInfo) {
                for (PayProduct product : productInfo) {
                    answers.add(product.getItemId() + " " + product.getPrice() + " " + product.getPriceLocal() + " " + product.getPriceTag());
                }
            }

            @Override
            public void onFail(String message) {
                answers.add("fail " + message);
            }
        };
        // no list: the charge server was down
        server.fastaccessAvailable = false;
        start(activity);
        FastSdk.getProductInfo(Arrays.asList("gem_1", "gem_2"), callback);
        idleUntil(() -> !answers.isEmpty());
        // With the server down at start, the query answers a failure starting with HTTP 503. That
        // answer is removed so answers starts out empty again.
        assertTrue(answers.remove(0).startsWith("fail HTTP 503"));
        server.fastaccessAvailable = true;
        // initAnswer still holds the first start's answer, so this start returns without waiting.
        // The wait on the billing log line below is what holds the test until the store's failure
        // is logged.
        start(activity);
        // the list loaded at start was priced: the store was unavailable
        idleUntil(() -> logged("getGoogleItemInfo fail:billing 3"));
        FastSdk.getProductInfo(Arrays.asList("gem_1", "gem_2"), callback);
        idleUntil(() -> !answers.isEmpty());
        // The second query fails with the store's billing 3 message instead of returning a product
        // list.
        assertTrue(answers.toString(), answers.get(0).startsWith("fail billing 3"));

        com.belrevex.overseas.sdk.model.PayProduct priced = new com.belrevex.overseas.sdk.model.PayProduct();
        priced.setItemId("gem_2");
        priced.setPrice("899");
        priced.setPriceLocal("EUR");
        priced.setPriceTag("€8.99");
        // From here the proxy answers productInfo at once with one priced product, after checking
        // that the IDs arrive as args[1]; the callback is args[2].
        setStatic(HLSdk.class, "overseaPay", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {OverseaPay.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("productInfo")) {
                        assertEquals(Arrays.asList("gem_1", "gem_2"), args[1]);
                        ((com.belrevex.overseas.sdk.api.ProductCallback) args[2]).onProductInfo(Collections.singletonList(priced));
                    }
                    return null;
                }));
        FastSdk.getProductInfo(Arrays.asList("gem_1", "gem_2"), callback);
        idleUntil(() -> answers.size() > 1);
        // Only gem_2 is priced, so a single line is answered: ID, price, priceLocal and price tag.
        assertEquals("gem_2 899 EUR €8.99", answers.get(1));
        // the list loaded at start is reused
        assertEquals(1, Collections.frequency(requests(), "/charge/getItemsList.hl"));
    }

    @Test
    public void userExtDataSwapsZoneAndServerMapsTheActionsAndSendsAfActionsToAppsFlyerOnly() {
        start(activity);
        // ACTION 1 is entering a server.
        Map<String, String> enter = new HashMap<>(Map.of("ACTION", "1", "ZONE_ID", "7", "ZONE_NAME", "Zone 7",
                "SERVER_ID", "2", "SERVER_NAME", "S2", "ROLE_ID", "r1", "ROLE_LEVEL", "3"));
        FastSdk.setUserExtData(activity, enter);
        Map<String, String> stored = HLSdk.getUserExtData();
        // The stored data swaps zone and server and maps ACTION 1 to 2. SERVER_ID 7 and
        // SERVER_NAME "Zone 7" come from the zone keys, and ZONE_ID 2 and ZONE_NAME S2 from the
        // server keys.
        assertEquals("2 7 Zone 7 2 S2", stored.get("ACTION") + " " + stored.get("SERVER_ID") + " " + stored.get("SERVER_NAME")
                + " " + stored.get("ZONE_ID") + " " + stored.get("ZONE_NAME"));
        // The enter_server event carries the role ID in its _properties.
        assertEquals("r1", reyun("enter_server", 1).get(0).getAsJsonObject("_properties").get("ROLE_ID").getAsString());

        // Each row holds the game's ACTION, the stored ACTION and the expected event, with null
        // meaning no event is checked. 2 becomes 5 with level_up, 3 becomes 4 with create_role,
        // and oversea_custom becomes 9.
        String[][] actions = {{"2", "5", "level_up"}, {"3", "4", "create_role"}, {"oversea_custom", "9", null}};
        for (String[] action : actions) {
            FastSdk.setUserExtData(activity, new HashMap<>(Map.of("ACTION", action[0], "ROLE_ID", "r1")));
            assertEquals(action[1], HLSdk.getUserExtData().get("ACTION"));
            if (action[2] != null) {
                assertEquals(1, reyun(action[2], 1).size());
            }
        }
        // An af_ action leaves the stored ACTION at 9, goes to AppsFlyer and produces no receiver
        // event. reyun with count 0 checks that at once.
        FastSdk.setUserExtData(activity, new HashMap<>(Map.of("ACTION", "af_tutorial", "CLASSFIELD", "done")));
        assertEquals("9", HLSdk.getUserExtData().get("ACTION"));
        assertTrue(appsFlyerSent("af_tutorial"));
        assertEquals(0, reyun("af_tutorial", 0).size());
        // without an ACTION the data is not kept
        FastSdk.setUserExtData(activity, new HashMap<>(Map.of("ROLE_ID", "r2")));
        assertEquals("9", HLSdk.getUserExtData().get("ACTION"));
    }

    @Test
    public void exitAccountManageShareReportAndShorttermGoToTheOverseasSdk() {
        // Product 1001 is put on the stub's third-pay list before init.
        server.thirdPayProducts.add("1001");
        start(activity);
        List<String> answers = new ArrayList<>();
        FastSdk.exit(activity, null, new ExitCallback() {
            @Override
            public void onExitSuccess(String message) {
                answers.add("exit " + message);
            }

            @Override
            public void onCustomExit(String message) {
                answers.add("custom " + message);
            }
        });
        // exit shows a dialog; its exit button is found by resource name and clicked, which
        // answers onExitSuccess.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(activity.getResources().getIdentifier("hl_exit_btn", "id", activity.getPackageName())).performClick();
        assertEquals(List.of("exit Exit success"), answers);

        // hasAccountManage reports true for this channel.
        assertTrue(FastSdk.hasAccountManage());
        FastSdk.accountManage(activity, null);
        // nobody is logged in: the login screen
        assertEquals(BaseContentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        FacebookShareCallback share = new FacebookShareCallback() {
            @Override
            public void onSuccess(String result) {
                answers.add("shared " + result);
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }

            @Override
            public void onError(String message) {
                answers.add("error " + message);
            }
        };
        // Null share data fails at once with "data err". answers index 0 holds the exit answer, so
        // the error is at index 1.
        FastSdk.facebookShare(FacebookShareType.IMAGE, (FaceBookShareData) null, share);
        assertEquals("error data err", answers.get(1));
        FaceBookShareData link = new FaceBookShareData();
        link.setUrl("https://example.com/game");
        link.setHashTag("#game");
        FastSdk.facebookShare(FacebookShareType.LINK, link, share);
        // Both link shares, one from FaceBookShareData and one from a plain URL string, start an
        // activity for result. The expected list puts the later call's link first.
        FastSdk.facebookShare(FacebookShareType.LINK, "https://example.com/path", share);
        List<String> links = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Intent feed = shadowOf(activity).getNextStartedActivityForResult().intent;
            // NativeProtocol reads the share's method arguments back out of the started intent,
            // and the link sits in their params bundle.
            links.add(com.facebook.internal.NativeProtocol.getMethodArgumentsFromIntent(feed).getBundle("params").getString("link"));
        }
        assertEquals(List.of("https://example.com/path", "https://example.com/game"), links);

        // The reportData event must reach the Facebook events that the base class collects, under
        // _eventName.
        FastSdk.reportData("tutorial_done", new TreeMap<>(Map.of("step", "3")));
        idleUntil(() -> {
            try {
                return facebookEvents().stream().anyMatch(e -> e.optString("_eventName").equals("tutorial_done"));
            } catch (Exception e) {
                // facebookEvents throws checked exceptions, which the lambda cannot, so they are
                // rethrown as AssertionError.
                throw new AssertionError(e);
            }
        });

        // A one-element array holds the result, because the lambda may only capture effectively
        // final locals.
        Boolean[] shortterm = new Boolean[1];
        FastSdk.supportShortterm(support -> shortterm[0] = support);
        idleUntil(() -> shortterm[0] != null);
        assertTrue(shortterm[0]);
    }

    @Test
    public void specialFunctionsDeepLinkShareAppsFlyerPushTagsAndToken() throws Exception {
        // Facebook's deferred app link fetch, held until Facebook answers it below
        List<AppLinkData.CompletionHandler> fetches = new ArrayList<>();
        // The original executor is kept so other tasks can pass through it and it can be restored
        // afterwards.
        java.util.concurrent.Executor facebook = FacebookSdk.getExecutor();
        FacebookSdk.setExecutor(task -> {
            // A task holding a CompletionHandler itself or in a direct field is the deferred app
            // link fetch. It is held instead of run, so the test decides when Facebook answers and
            // with what.
            AppLinkData.CompletionHandler fetch = find(task, AppLinkData.CompletionHandler.class, 1);
            if (fetch != null) {
                fetches.add(fetch);
            } else {
                // Every other task runs on the original executor, so Facebook's other work is not
                // blocked.
                facebook.execute(task);
            }
        });
        List<String> answers = new ArrayList<>();
        CommonCallback callback = (code, success, data) -> answers.add(code + " " + success + " " + data);
        create(activity);
        // the game keeps its deep-link callback right after onCreate
        FastSdk.invokeSpecialFunction(111, callback);
        // Waits until the fetch is captured, then restores the executor so later Facebook work
        // runs normally.
        idleUntil(() -> !fetches.isEmpty());
        FacebookSdk.setExecutor(facebook);
        Bundle link = new Bundle();
        link.putString("target_url", "https://game.example/invite?from=42");
        fetches.get(0).onDeferredAppLinkDataFetched(AppLinkData.createFromAlApplinkData(new Intent().putExtra("al_applink_data", link)));
        // The answer for code 111 carries the link's target_url as requestURI in its JSON data.
        assertTrue(answers.toString(), answers.get(0).startsWith("111 true ")
                && answers.get(0).contains("\"requestURI\":\"https://game.example/invite?from=42\""));
        assertEquals(15, FastSdk.getSpecialFunctionCodes().size());

        FastSdk.invokeSpecialFunction(112, "Invite", "Play with me");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Invite " + Intent.ACTION_SEND + " text/plain Play with me", chooser.getStringExtra(Intent.EXTRA_TITLE)
                + " " + sent.getAction() + " " + sent.getType() + " " + sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = Uri.parse("content://com.belrevex.ufc.ggsea.file.global/files/shot.png");
        FastSdk.invokeSpecialFunction(113, "Shot", picture);
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/* " + picture, sent.getType() + " " + sent.getParcelableExtra(Intent.EXTRA_STREAM));
        FastSdk.invokeSpecialFunction(114, "Shots", new ArrayList<>(Arrays.asList(picture, picture)));
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE + " 2", sent.getAction() + " " + sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        FastSdk.invokeSpecialFunction(115, "Save", picture);
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/* " + picture, sent.getType() + " " + sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Code 8 sends the named event to AppsFlyer.
        FastSdk.invokeSpecialFunction(8, "gift_opened", "box1");
        assertTrue(appsFlyerSent("gift_opened"));

        FastSdk.invokeSpecialFunction(120, callback);
        FastSdk.invokeSpecialFunction(127, callback);
        idleUntil(() -> answers.size() > 1);
        // answers index 1 is "0 true " followed by a 32-character word token.
        assertTrue(answers.get(1), answers.get(1).matches("0 true \\w{32}"));
        // deliver is called with false and then with true. This gives index 2 with code 3 and the
        // first delivery's content, and index 3 with code 2.
        XGPushDelivery.deliver(activity, false, "t", "hello", "{}", null);
        XGPushDelivery.deliver(activity, true, "n", "news", "{}", "com.game.Main");
        idleUntil(() -> answers.size() > 3);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's contentIntent stands for a tap, which adds index 4 with code
        // 1.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        idleUntil(() -> answers.size() > 4);
        // substring(0, 7) is "3 true " (code, space, true, space), and the regex pulls the content
        // value out of the JSON; together they must read "3 true hello".
        assertEquals("3 true hello", answers.get(2).substring(0, 7) + answers.get(2).replaceAll(".*\"content\":\"(\\w+)\".*", "$1"));
        assertEquals(List.of("2", "1"), List.of(answers.get(3).substring(0, 1), answers.get(4).substring(0, 1)));

        // The (Object) cast passes the String[] as a single varargs element; without it the array
        // itself would become the Object... argument.
        FastSdk.invokeSpecialFunction(121, (Object) new String[] {"vip", "guild"});
        // Tag calls: 121 adds vip and guild, 122 deletes vip and 124 clears all. Each 123 answers
        // the current tags, guild before vip, giving [["guild","vip"]], [["guild"]] and [[]] at
        // indices 5 to 7.
        FastSdk.invokeSpecialFunction(123, callback);
        FastSdk.invokeSpecialFunction(122, (Object) new String[] {"vip"});
        FastSdk.invokeSpecialFunction(123, callback);
        FastSdk.invokeSpecialFunction(124);
        FastSdk.invokeSpecialFunction(123, callback);
        idleUntil(() -> answers.size() > 7);
        assertEquals(List.of("0 true [[\"guild\",\"vip\"]]", "0 true [[\"guild\"]]", "0 true [[]]"), answers.subList(5, 8));
    }

    @Test
    public void theApplicationStartsAppsFlyerAndTheAdIdIsReportedOnceByTheNextOnCreate() throws Exception {
        // Reads AppsflyerUtil's private static appKey to confirm the key was already set before
        // any test code ran.
        Field appKey = AppsflyerUtil.class.getDeclaredField("appKey");
        appKey.setAccessible(true);
        assertEquals("afDevKey123", appKey.get(null));
        // The ad ID is set before start. After onCreate reports it, gaid is back to null, so a
        // later onCreate has nothing to report.
        BELREVEX_GLOBALChannelInterfaceImpl.gaid = "ad-1";
        start(activity);
        assertTrue(appsFlyerSent("reyunOverSeaOpenApp"));
        assertNull(BELREVEX_GLOBALChannelInterfaceImpl.gaid);
        // The AppsFlyer UID is non-empty once the library has started.
        assertFalse(AppsflyerUtil.getAppsFlyerUID(activity).isEmpty());
    }

    @Test
    public void appsFlyerConversionsAndDeepLinksReachUserExtDataAndLogEventNeedsAKey() throws Exception {
        start(activity);
        // The conversion listener is found within four field levels of the AppsFlyerLib instance.
        com.appsflyer.AppsFlyerConversionListener conversions = find(com.appsflyer.AppsFlyerLib.getInstance(),
                com.appsflyer.AppsFlyerConversionListener.class, 4);
        // Organic data comes first, then Non-organic. Only one appsflyerConversion line is logged
        // and it carries Non-organic as CLASSFIELD, so the organic data is not passed on.
        conversions.onConversionDataSuccess(new HashMap<>(Map.of("af_status", "Organic")));
        conversions.onConversionDataSuccess(new HashMap<>(Map.of("af_status", "Non-organic")));
        assertTrue(appsFlyerSent("appsflyerConversion"));
        assertEquals(1, ShadowLog.getLogs().stream().filter(item -> item.msg.contains("key=appsflyerConversion")).count());
        assertTrue(logged("AF扩展报送(含af_)送参数:key=appsflyerConversion，value={ACTION=appsflyerConversion, CLASSFIELD=Non-organic}"));

        // AppsFlyer 6.10.0 keeps the deep-link listener in its deep-link singleton
        com.appsflyer.deeplink.DeepLinkListener links = find(Class.forName("com.appsflyer.internal.AFa1qSDK")
                .getMethod("AFInAppEventParameterName").invoke(null), com.appsflyer.deeplink.DeepLinkListener.class, 1);
        // mapToDeepLinkObject builds a non-deferred link whose deep_link_value, castle, becomes
        // the CLASSFIELD of appsflyerLink.
        com.appsflyer.deeplink.DeepLink link = AppsflyerUtil.mapToDeepLinkObject(Map.of("deep_link_value", "castle", "is_deferred", false));
        links.onDeepLinking(new com.appsflyer.deeplink.DeepLinkResult(link, null));
        assertTrue(appsFlyerSent("appsflyerLink"));
        assertTrue(logged("AF扩展报送(含af_)送参数:key=appsflyerLink，value={ACTION=appsflyerLink, CLASSFIELD=castle}"));

        // After re-initialization with an empty key, logEvent logs that appsflyerKey is null.
        AppsflyerUtil.getInstance().init(activity, "");
        AppsflyerUtil.logEvent(activity, "af_level", new HashMap<>());
        assertTrue(logged("appsflyerKey is null"));
    }

    @Test
    public void globalEventsOfTheOverseasSdkReachUserExtData() {
        start(activity);
        // oversea_custom is stored as ACTION 9, with the second and third arguments as CLASSFIELD
        // and PHYLUM.
        HLSdk.reportGlobalEvent(activity, "oversea_custom", "share", "facebook");
        assertEquals("9 share facebook", HLSdk.getUserExtData().get("ACTION") + " " + HLSdk.getUserExtData().get("CLASSFIELD")
                + " " + HLSdk.getUserExtData().get("PHYLUM"));
    }

    /** the first object of that type among the fields of target and of the objects they hold, to that depth */
    @SuppressWarnings("unchecked")
    private static <T> T find(Object target, Class<T> type, int depth) {
        // The type test comes before the depth test, so at depth 0 the object itself can still
        // match.
        if (type.isInstance(target)) {
            return (T) target;
        }
        // Recursion stops at null, at depth 0, at java-prefixed classes such as String or
        // collections, and at arrays. JDK internals are therefore never searched, and cycles end
        // when the depth runs out.
        if (target == null || depth == 0 || target.getClass().getName().startsWith("java") || target.getClass().isArray()) {
            return null;
        }
        // Walks the class and its superclasses up to the first java-prefixed one, so inherited
        // fields are searched too. Static fields are included, since getDeclaredFields returns
        // them.
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("java"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Primitive fields cannot hold the type, so they are skipped without being read.
                if (!field.getType().isPrimitive()) {
                    T found;
                    try {
                        field.setAccessible(true);
                        found = find(field.get(target), type, depth - 1);
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        continue;
                    }
                    // The search is depth-first and the first match in declaration order wins.
                    // With depth 1 only the target's direct fields are tested, and nothing deeper
                    // is read.
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }
}
