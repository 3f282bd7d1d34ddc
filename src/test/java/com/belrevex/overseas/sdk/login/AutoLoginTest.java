/*
 * Exercises the login that runs at startup without a login view. What startLogin does depends on
 * the kept thirdpartUserInfo preferences and on the last account stored in AccountManager. It logs
 * in a new guest, replays a kept third-party or recovery token against the stub server, or starts
 * the channel's own sign-in activity. Outcomes are read from the strings the game receives in
 * loginEvents, the login type AccountManager records, toasts, and whether the login screen
 * finished.
 */
package com.belrevex.overseas.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.SdkTestBase;
import com.belrevex.overseas.sdk.activity.BaseContentActivity;
import com.belrevex.overseas.sdk.service.global.TencentVerificationCode;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.SharedpreferencesUtil;
import com.belrevex.stub.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The headless auto login of the packages without the login view.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest extends SdkTestBase {

    /** the profile and token that the last third-party login kept */
    private void keepLogin(String channel, String channelUid, String accessToken) {
        Map<String, String> kept = new HashMap<>();
        kept.put("channel", channel);
        kept.put("channelUid", channelUid);
        kept.put("accessToken", accessToken);
        // Saves under the preferences name thirdpartUserInfo, the same name the tests later read
        // accessToken from.
        SharedpreferencesUtil.getInstance(activity, "thirdpartUserInfo").saveListData(kept);
    }

    /**
     * With nothing stored, the only user on the stub server afterwards is the new guest, and login
     * type -2 is recorded.
     */
    @Test
    public void withNothingKeptAGuestLogsIn() throws Exception {
        initGlobal();
        BaseContentActivity screen = startLogin();
        idleUntil(() -> !loginEvents.isEmpty());
        StubServer.Account guest = server.users.values().iterator().next();
        assertEquals("success " + guest.uid, loginEvents.get(0));
        assertEquals(-2, AccountManager.getLoginType());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedGuestLoginReachesTheGame() throws Exception {
        initGlobal();
        // With no products left, the stub server refuses the guest request. The game still gets an
        // err event carrying channel belrevex and the server's message, and the screen finishes
        // instead of staying open.
        server.products.clear();
        BaseContentActivity screen = startLogin();
        idleUntil(() -> !loginEvents.isEmpty());
        assertEquals("err belrevex unknown product 1001", loginEvents.get(0));
        assertTrue(screen.isFinishing());
    }

    /**
     * Type 2 marks Facebook as the last login, and the kept token matches the player's token on
     * the server. The login succeeds without a sign-in page, the kept token equals the server's
     * afterwards, and a toast names the linked account.
     */
    @Test
    public void aKeptTokenLogsTheThirdPartyAccountInQuickly() throws Exception {
        initGlobal();
        StubServer.Account player = server.addUser("fb_player", null);
        player.channels.put("facebook", "fb1");
        player.accessToken = "kept-token";
        keepLogin("facebook", "fb1", "kept-token");
        AccountManager.storeAccount(player.uid, "player@example.com", null, 2);

        startLogin();
        idleUntil(() -> !loginEvents.isEmpty());
        assertEquals("success " + player.uid, loginEvents.get(0));
        assertEquals(player.accessToken, SharedpreferencesUtil.getInstance(activity, "thirdpartUserInfo").getString("accessToken", ""));
        assertEquals("Log in with the linked account", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Type 6 with the belrevexAccount channel follows the recovery path, using ID R1 and code
     * 123456 stored with the account; the login type stays 6.
     */
    @Test
    public void aKeptRecoveryTokenLogsTheGuestInWithItsRecoveryCode() throws Exception {
        initGlobal();
        StubServer.Account guest = server.addUser("游客1", null);
        guest.recoveryId = "R1";
        guest.recoveryCode = "123456";
        guest.accessToken = "kept-token";
        keepLogin("belrevexAccount", null, "kept-token");
        AccountManager.storeAccount(guest.uid, "R1", "123456", 6);

        startLogin();
        idleUntil(() -> !loginEvents.isEmpty());
        assertEquals("success " + guest.uid, loginEvents.get(0));
        assertEquals(6, AccountManager.getLoginType());
    }

    /**
     * The server does not know old-token, so the game gets err google with the server's message.
     * accessToken is then stored as an empty string, since the null default would otherwise come
     * back.
     */
    @Test
    public void aRefusedTokenIsDroppedAndTheFailureReported() throws Exception {
        initGlobal();
        keepLogin("google", "g1", "old-token");
        AccountManager.storeAccount(3L, "player@example.com", null, 1);

        startLogin();
        idleUntil(() -> !loginEvents.isEmpty());
        assertEquals("err google Message:the token no longer logs in", loginEvents.get(0));
        assertEquals("", SharedpreferencesUtil.getInstance(activity, "thirdpartUserInfo").getString("accessToken", null));
    }

    /**
     * Type 1 with no kept token starts Google's SignInActivity and finishes the login screen. For
     * type 5, HLSdk.instance is cleared and initGlobal runs again, so the second login starts from
     * a fresh SDK and reports Twitter's failure to the game.
     */
    @Test
    public void withoutATokenTheChannelsOwnLoginStarts() throws Exception {
        initGlobal();
        AccountManager.storeAccount(3L, "player@example.com", null, 1);
        BaseContentActivity screen = startLogin();
        assertEquals(com.belrevex.overseas.sdk.module.thirdpartylogins.google.SignInActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // Twitter's sign-in is not available here: its failure reaches the game
        AccountManager.storeAccount(4L, "player", null, 5);
        HLSdk.instance = null;
        initGlobal();
        startLogin();
        idleUntil(() -> !loginEvents.isEmpty());
        assertEquals("err twitter Message:Twitter sign-in is unavailable", loginEvents.get(0));
    }

    /**
     * A verifyLimit of 0 on the stub server makes the login open TencentVerificationCode, whose
     * WebView loads the stub's /captcha page. The test fetches a result from /captcha/verify and
     * passes it to the page's JavaScript bridge named captcha. The login then succeeds and the
     * dialog closes.
     */
    @Test
    public void theServersVerifyLimitShowsTheCaptchaAndItsTicketLogsIn() throws Exception {
        initGlobal();
        server.verifyLimit = 0;
        startLogin();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TencentVerificationCode);
        TencentVerificationCode captcha = (TencentVerificationCode) ShadowDialog.getLatestDialog();
        WebView page = (WebView) ((ViewGroup) captcha.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(captcha.isShowing());
        assertEquals("http://127.0.0.1:38017/captcha", shadowOf(page).getLastLoadedUrl());

        String result;
        try (InputStream in = new URL("http://127.0.0.1:38017/captcha/verify").openStream()) {
            result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Object bridge = shadowOf(page).getJavascriptInterface("captcha");
        // The bridge's class is known only at run time, so onResult is looked up and invoked by
        // reflection.
        java.lang.reflect.Method onResult = bridge.getClass().getMethod("onResult", String.class);
        onResult.setAccessible(true);
        onResult.invoke(bridge, result);
        idleUntil(() -> !loginEvents.isEmpty());
        assertTrue(loginEvents.get(0).startsWith("success "));
        assertTrue(!captcha.isShowing());
    }
}
