/*
 * Runs the engine plug-in end to end as the game would. engine.call invokes named plug-in
 * functions, and the plug-in answers with named events that events and await read back, while
 * requests go to the StubServer held by SdkTestBase. newProcess resets the statics that would
 * otherwise carry state between tests. recordChannel swaps FastSdk's live channel for one that
 * records each lifecycle call and each map of user data it gets. Covered here: lifecycle
 * forwarding, login and logout, products and pay, exit and the account page, reports, expansion
 * files, share, the store guide and ads.
 */
package com.ralrevia.hoolaisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.impl.belrevex_global.BELREVEX_GLOBALChannelInterfaceImpl;
import com.belrevex.open.fastaccess.reyun.ReYunUtils;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.SdkTestBase;
import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.api.OverseaPay;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.model.PayProduct;
import com.belrevex.stub.StubServer;
import com.belrevex.stub.engine.Engine;
import com.belrevex.stub.engine.GameActivity;
import com.ralrevia.luaext.EventPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The engine plug-in as the engine runs it: the engine stand-in opens GameActivity, which starts
 * DistributePlugin, and runs the handlers through EventPlugin against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class BelrevexSDKPluginTest extends SdkTestBase {
    /**
     * Everything the engine prints, such as the buttons of a shown dialog, collects here for the
     * exit test.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Autoflush is on, so each printed line is in printed as soon as it is written.
     */
    private final Engine engine = new Engine(new PrintStream(printed, true));
    private GameActivity game;

    @Before
    public void newProcess() throws Exception {
        // With hasReYun false, ReYun stays out of each run. The product map and the logged-in user
        // are static, so products queried or a login from an earlier test would otherwise carry
        // over.
        setStatic(ReYunUtils.class, "hasReYun", false);
        setStatic(BelrevexSDKPlugin.class, "productHashMap", new HashMap<String, Object>());
        AbstractChannelInterfaceImpl.userLoginResponse = null;
        // a one-shot handler left by an earlier test
        EventPlugin.Call("Call!");
    }

    /** the engine opens the game; waits for the SDK's init */
    private void start() {
        game = engine.start();
        // SdkTestBase's activity now points at the game, so the base's helpers act on it.
        activity = game;
        // Waits, running the looper, until the SDK's init has succeeded.
        idleUntil(() -> HLSdk.initSuccess);
    }

    /** the events of this name so far */
    private List<String> events(String name) {
        List<String> found = new ArrayList<>();
        // The lock guards the shared list while other code may add to it. Entries have the form
        // "name args", and the name and one space are stripped: "Dist_Logout []" yields "[]".
        synchronized (engine.events) {
            for (String event : engine.events) {
                if (event.startsWith(name + " ")) {
                    found.add(event.substring(name.length() + 1));
                }
            }
        }
        return found;
    }

    /** the engine's turns until an event of this name came, for at most 20 */
    private List<String> await(String name) {
        // Each turn lets the engine run one step. If nothing arrives in 20 turns, an empty list
        // comes back and the caller's assertion fails on it.
        for (int turn = 0; turn < 20 && events(name).isEmpty(); turn++) {
            engine.turn();
        }
        return events(name);
    }

    /** the game's login through the SDK: the device's guest */
    private StubServer.Account login() {
        engine.call("SDK_Login");
        await("Dist_LoginSuccess");
        // Takes the first account the server holds; right after a guest login that is the only
        // one.
        return server.users.values().iterator().next();
    }

    /** the channel that FastSdk runs replaced by one that records what it gets */
    private List<Object> recordChannel() throws Exception {
        List<Object> calls = new ArrayList<>();
        // Each override appends a short label. setUserExtData stores a copy of the map, so later
        // changes by the caller do not alter what was recorded.
        setStatic(FastSdk.class, "channel", new AbstractChannelInterfaceImpl(null) {
            @Override
            public void onStart(Context context) {
                calls.add("start");
            }

            @Override
            public void onRestart(Context context) {
                calls.add("restart");
            }

            @Override
            public void onResume(Context context) {
                calls.add("resume");
            }

            @Override
            public void onPause(Context context) {
                calls.add("pause");
            }

            @Override
            public void onStop(Context context) {
                calls.add("stop");
            }

            @Override
            public void onDestroy(Context context) {
                calls.add("destroy");
            }

            @Override
            public void onActivityResult(Context context, int requestCode, int resultCode, Intent intent) {
                calls.add("result " + requestCode);
            }

            @Override
            public void onConfigurationChanged(Context context, Configuration newConfig) {
                calls.add("configuration");
            }

            @Override
            public void onNewIntent(Intent intent) {
                calls.add("intent " + intent.getAction());
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                calls.add("save");
            }

            @Override
            public void onBackPressed() {
                calls.add("back");
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                calls.add("permissions " + requestCode);
            }

            @Override
            public void setUserExtData(Context context, Map<String, String> userExtData) {
                calls.add(new HashMap<>(userExtData));
            }
        });
        return calls;
    }

    @Test
    public void theGameStartsTheSdkAndItsLifecycleReachesTheChannel() throws Exception {
        start();
        // The first request the fastaccess server saw is the init config.
        assertEquals("/fastaccess/initConfig", server.fastaccess.get(0).get("path"));
        // The channel is swapped after start, so only the calls driven below are recorded.
        List<Object> calls = recordChannel();
        @SuppressWarnings("unchecked")
        ActivityController<GameActivity> controller = (ActivityController<GameActivity>) engine.screens.get(0);
        // A restart reaches the channel as "restart" then "start", matching the activity's own
        // callback order.
        controller.pause().stop().restart().resume().newIntent(new Intent("wake"))
                .configurationChange(new Configuration()).saveInstanceState(new Bundle());
        // The result answers request code 9 from startForResult and reaches the channel as "result
        // 9".
        shadowOf(game).receiveResult(startForResult(), Activity.RESULT_OK, null);
        game.onBackPressed();
        game.onRequestPermissionsResult(5, new String[0], new int[0]);
        controller.pause().stop().destroy();
        // The channel sees every callback in the same order the activity gets it, ending with
        // pause, stop and destroy.
        assertEquals(Arrays.asList("pause", "stop", "restart", "start", "resume", "intent wake", "configuration", "save", "result 9", "back", "permissions 5", "pause", "stop", "destroy"), calls);
    }

    /**
     * Sets a possibly private field declared on exactly this type; target is null for a static
     * field. A field is found only on the class that declares it.
     */
    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private Intent startForResult() {
        Intent intent = new Intent("pick");
        // Robolectric records the started intent, so receiveResult can pair the result with
        // request code 9.
        game.startActivityForResult(intent, 9);
        return intent;
    }

    @Test
    public void loginGivesItsSevenParametersAFailureAndALogoutTheirEvents() throws Exception {
        start();
        StubServer.Account guest = login();
        // Numbers arrive as doubles, so a uid of 5 shows as 5.0, and the fifth of the seven slots
        // is null.
        assertEquals(Collections.singletonList("[1001.0, " + guest.accessToken + ", " + guest.uid + ".0, belrevex, null, belrevex, 2001.0]"),
                events("Dist_LoginSuccess"));
        engine.call("SDK_Logout");
        // The logout event carries no parameters.
        assertEquals(Collections.singletonList("[]"), events("Dist_Logout"));

        // a package whose channel settings say sdkType false: the fastaccess server validates the login
        Field channel = FastSdk.class.getDeclaredField("channel");
        channel.setAccessible(true);
        set(channel.get(null), BELREVEX_GLOBALChannelInterfaceImpl.class, "isGlobal", false);
        // The fastaccess server now refuses requests, so this login can only end in
        // Dist_LoginFailed.
        server.fastaccessAvailable = false;
        set(HLSdk.getApi(), HLSdk.class, "spent", 0L);
        engine.call("SDK_Login");
        assertEquals(Collections.singletonList("[]"), await("Dist_LoginFailed"));
    }

    @Test
    public void payFailsWithoutBillingTakesTheQueriedProductAndRefusesAnAmountThatIsNoNumber() throws Exception {
        server.items.add(Map.of("itemId", "gem_1", "itemName", "Gems", "price", "499"));
        server.items.add(Map.of("itemId", "gem_2", "itemName", "More gems", "price", "999"));
        start();
        login();
        engine.call("SDK_Pay", "gem_1", "Gems", "499", "cb1");
        // Before the pay service is replaced below, the first purchase fails with an empty event.
        assertEquals(Collections.singletonList("[]"), await("Dist_PurchaseFail"));

        PayProduct priced = new PayProduct();
        priced.setItemId("gem_2");
        priced.setPrice("899");
        priced.setPriceLocal("EUR");
        priced.setPriceTag("€8.99");
        // A dynamic proxy replaces the static OverseaPay. productInfo answers only gem_2 with a
        // local price, googlePay succeeds at once, and every method returns null.
        setStatic(HLSdk.class, "overseaPay", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {OverseaPay.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("productInfo")) {
                        ((ProductCallback) args[2]).onProductInfo(Collections.singletonList(priced));
                    } else if (method.getName().equals("googlePay")) {
                        ((PayCallback) args[3]).onSuccess();
                    }
                    return null;
                }));
        engine.call("SDK_IAP_QueryProductsDetail", "gem_1", "gem_2");
        // The engine gets the store's price tag for gem_2; the store did not return gem_1.
        assertEquals("[€8.99]", Arrays.toString(engine.call("Get_IAP_Production_Price", "gem_2")));
        // the store did not return it
        assertEquals("[]", Arrays.toString(engine.call("Get_IAP_Production_Price", "gem_1")));

        engine.call("SDK_Pay", "gem_2", "More gems", "999", "cb2");
        assertEquals(Collections.singletonList("[]"), await("upload_PayTransaction"));
        // The server's order records the store's 899 rather than the 999 the game passed, and its
        // itemName holds the price tag.
        assertEquals("899 €8.99", server.orders.get("c-2").get("amount") + " " + server.orders.get("c-2").get("itemName"));

        int orders = server.orders.size();
        try {
            // "4.99" is not an integer, so the exception comes straight back out of engine.call.
            engine.call("SDK_Pay", "gem_1", "Gems", "4.99", "cb3");
            throw new AssertionError("a price with a point was taken");
        } catch (NumberFormatException e) {
            // refused before anything is posted
        }
        // One more turn gives any queued request a chance to post, so an unchanged count shows
        // that no order was sent.
        engine.turn();
        assertEquals(orders, server.orders.size());
    }

    @Test
    public void exitFinishesTheGameAndTheAccountPageOpens() {
        start();
        login();
        assertEquals("[true]", Arrays.toString(engine.call("SDK_HasAccountManage")));
        engine.call("SDK_ShowAccountManage");
        // The account page becomes the engine's top screen, and back returns to the game.
        assertEquals(NewAccountManagerActivity.class, engine.top().getClass());
        engine.back();

        engine.call("SDK_Exit");
        // The exit call shows a confirmation dialog whose two buttons the engine prints.
        assertTrue(printed.toString(), printed.toString().contains("dialog [Cancel, OK]"));
        // Tapping exit finishes the game, sends a home-category intent outside the app and kills
        // the process.
        engine.tap("hl_exit_btn");
        assertTrue(game.isDestroyed());
        assertEquals(Intent.CATEGORY_HOME, engine.outside.get(0).getCategories().iterator().next());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void reportMapsTheThreeActionsAndPassesAnyOther() throws Exception {
        start();
        List<Object> calls = recordChannel();
        // Each pair holds the action the game sends and the ACTION the channel should get:
        // ACTION_PAY passes through unchanged, level up becomes 2, create role 3 and enter server
        // 1.
        String[][] actions = {{"ACTION_PAY", "ACTION_PAY"}, {"ACTION_LEVEL_UP", "2"}, {"ACTION_CREATE_ROLE", "3"}, {"ACTION_ENTER_SERVER", "1"}};
        for (String[] action : actions) {
            engine.call("BelrevexSDK_Report", action[0], "mammal", "cat", "r7", "Hero", "12", "3", "Server 3");
        }
        // The zone id and name are also copied into SERVER_ID and SERVER_NAME.
        Map<String, String> expected = new HashMap<>(Map.of("PHYLUM", "mammal", "CLASSFIELD", "cat", "ROLE_ID", "r7",
                "ROLE_NAME", "Hero", "ROLE_LEVEL", "12", "ZONE_ID", "3", "ZONE_NAME", "Server 3", "SERVER_ID", "3",
                "SERVER_NAME", "Server 3"));
        for (int i = 0; i < actions.length; i++) {
            expected.put("ACTION", actions[i][1]);
            // Only the first round, ACTION_PAY, keeps PHYLUM and CLASSFIELD. They are removed
            // right after its check, and removeAll changes nothing in later rounds.
            assertEquals(expected, calls.get(i));
            // the three actions send no growth fields, by name or by code
            expected.keySet().removeAll(List.of("PHYLUM", "CLASSFIELD"));
        }
        engine.call("BelrevexSDK_Report", "2", "mammal", "cat", "r7", "Hero", "13", "3", "Server 3");
        // A raw code of 2, sent directly as the fifth report, also arrives without PHYLUM.
        assertFalse(((Map<?, ?>) calls.get(4)).containsKey("PHYLUM"));
    }

    @Test
    public void obbPathOnlyWhenTheManifestSaysSoAndItsCheckComparesTheMd5() throws Exception {
        // a device with its shared storage, where the expansion files are
        ShadowEnvironment.addExternalDir("storage");
        start();
        engine.call("GET_MAIN_OBB_PATH");
        // called[0] holds the last call's answer; without IS_OBB in the metadata it is null.
        assertNull(engine.called[0]);
        // This is the installed package's live metadata bundle, so the next call sees changes
        // without a restart.
        Bundle metaData = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
        metaData.putString("IS_OBB", "true");
        engine.call("GET_MAIN_OBB_PATH");
        // Follows the expansion-file naming main.<version code>.<package>.obb inside the app's obb
        // directory.
        File obb = new File(game.getObbDir(), "main.1.com.belrevex.ufc.ggsea.obb");
        assertEquals(obb.getAbsolutePath(), engine.called[0]);

        engine.call("CHECK_MAIN_OBB");
        // The file does not exist yet, so the check fails.
        assertEquals(false, engine.called[0]);
        Files.write(obb.toPath(), "expansion".getBytes(StandardCharsets.UTF_8));
        // BigInteger gives lowercase hex and would drop a leading zero digit, so the expected
        // value matches only when the digest has none.
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest("expansion".getBytes(StandardCharsets.UTF_8))).toString(16);
        metaData.putString("OBB_CHECK_MD5", md5.toUpperCase());
        engine.call("CHECK_MAIN_OBB");
        // The upper-case digest does not match, so the comparison is case-sensitive.
        assertEquals(false, engine.called[0]);
        metaData.putString("OBB_CHECK_MD5", md5);
        engine.call("CHECK_MAIN_OBB");
        assertEquals(true, engine.called[0]);
    }

    @Test
    public void shareFailsWithTheErrorTextGuideOpensTheStoreAndTheGlobalPackageShares() {
        start();
        engine.call("SDK_Facebook_Share", "/sdcard/shot.png", "game");
        String failed = await("ShareCallback_Failed").get(0);
        // With no way to show the share dialog here, the failure event carries the error text.
        assertTrue(failed, failed.startsWith("[Unable to show"));

        engine.call("SDK_GuideEvaluate");
        Intent store = engine.outside.get(0);
        // The guide opens a market: URI for the app's package, aimed at the Play Store package.
        assertEquals("market://details?id=com.belrevex.ufc.ggsea com.android.vending", store.getData() + " " + store.getPackage());
        // SDK_HideShare answers false, so the share entry stays visible in this package.
        assertEquals("[false]", Arrays.toString(engine.call("SDK_HideShare")));
    }

    @Test
    public void adsShowAndAreNeverReady() {
        start();
        engine.call("Ad_IsShow");
        // Ad_IsShow answers true even though no ad is ever ready.
        assertEquals(true, engine.called[0]);
        engine.call("AdTimingSDK_IsReady");
        assertEquals(false, engine.called[0]);
        engine.call("AdTimingSDK_ShowAD", "ext1");
        // ShowAD logs the extId it was given under the AD_SDK tag.
        assertTrue(ShadowLog.getLogsForTag("AD_SDK").stream().anyMatch(item -> item.msg.equals("extId is: ext1")));
    }
}
