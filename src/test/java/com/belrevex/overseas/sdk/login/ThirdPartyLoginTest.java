/*
 * Runs each third-party sign-in (Facebook, Google, VK and the recovery-code login) against the
 * stub server. Each test starts from initGlobal and opens a sign-in activity or calls a login. It
 * answers for the provider, with facebookAnswers, googleAnswers or a result intent for VK. It then
 * waits with idleUntil until loginEvents or a dialog shows the outcome. Assertions read the
 * server's users map and AccountManager's stored account and login type, so each test relies on
 * the server holding no other users.
 */
package com.belrevex.overseas.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belrevex.overseas.sdk.SdkTestBase;
import com.belrevex.overseas.sdk.activity.BaseContentActivity;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.SignInActivity;
import com.belrevex.overseas.sdk.module.thirdpartylogins.vk.VKLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.yjm.YjmLogin;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.stub.StubServer;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends SdkTestBase {

    @Test
    public void facebookLoginFromTheLoginViewLogsTheAccountIn() throws Exception {
        initGlobal("showLoginView", "showFBLogin");
        // showLoginView and showFBLogin make the login screen list Facebook. The item at position
        // 0 of its third-party list is clicked, and it must start the Facebook SignInActivity.
        BaseContentActivity screen = startLogin();
        ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.hl_third_party_login_RecyclerView))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        SignInActivity signIn = startNext(screen, SignInActivity.class);
        facebookAnswers(signIn, "token");
        idleUntil(() -> !loginEvents.isEmpty());

        // The server's first user is the one this login created. Its facebook channel holds fb42,
        // the id from the answered login.
        StubServer.Account player = server.users.values().iterator().next();
        assertEquals("fb42", player.channels.get("facebook"));
        assertEquals("success " + player.uid, loginEvents.get(0));
        // Login type 2 and a finishing SignInActivity show that the flow both stored the result
        // and closed itself.
        assertEquals(2, AccountManager.getLoginType());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void facebookCancelAndErrorReachTheGame() throws Exception {
        initGlobal("showLoginView");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // "cancel" reaches the game as "err facebook cancel". "nothing" gives the Facebook SDK a
        // result it does not expect, and the game gets that exception's message unchanged.
        facebookAnswers(signIn, "cancel");
        idleUntil(() -> !loginEvents.isEmpty());
        assertEquals("err facebook cancel", loginEvents.get(0));

        signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        facebookAnswers(signIn, "nothing");
        idleUntil(() -> loginEvents.size() > 1);
        assertEquals("err facebook Message:Unexpected call to LoginManager.onActivityResult", loginEvents.get(1));
        // Neither the cancel nor the error may create a user on the server.
        assertTrue(server.users.isEmpty());
    }

    @Test
    public void googleLoginBindsTheGoogleAccount() throws Exception {
        initGlobal();
        Activity signIn = Robolectric.buildActivity(com.belrevex.overseas.sdk.module.thirdpartylogins.google.SignInActivity.class).setup().get();
        // Google sign-in stores the google id on the server user and the email both on the server
        // and as the first saved account.
        googleAnswers(signIn);
        idleUntil(() -> !loginEvents.isEmpty());

        StubServer.Account player = server.users.values().iterator().next();
        assertEquals("g42", player.channels.get("google"));
        assertEquals("player@example.com", player.email);
        assertEquals("success " + player.uid, loginEvents.get(0));
        assertEquals("player@example.com", AccountManager.getAccountByIndex(0).getAccount());
    }

    @Test
    public void vkLoginLogsTheVkAccountIn() throws Exception {
        initGlobal();
        Activity signIn = Robolectric.buildActivity(VKLogin.SignInActivity.class).setup().get();
        // The VK activity starts another activity for a result as soon as it is set up. Answering
        // it with token, user id 77 and expires_in "0" drives the login, which records vk "77" and
        // login type 4.
        ShadowActivity.IntentForResult started = shadowOf(signIn).getNextStartedActivityForResult();
        shadowOf(signIn).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "vk-token").putExtra("user_id", "77").putExtra("expires_in", "0"));
        idleUntil(() -> !loginEvents.isEmpty());

        StubServer.Account player = server.users.values().iterator().next();
        assertEquals("77", player.channels.get("vk"));
        assertEquals("success " + player.uid, loginEvents.get(0));
        assertEquals(4, AccountManager.getLoginType());
    }

    @Test
    public void theRecoveryCodeOfAnotherGuestSwitchesToItAfterTheDialog() throws Exception {
        initGlobal();
        // A second guest with recovery id R1 and code 123456 is made on the server, then uid 5
        // logs in so the recovery means a switch.
        StubServer.Account guest = server.addUser("游客1", null);
        guest.recoveryId = "R1";
        guest.recoveryCode = "123456";
        login(5);

        // A wrong code only shows the server's toast, and the game gets no event.
        new YjmLogin().doLogin(activity, "R1", "wrong", true);
        idleUntil(() -> "wrong recovery id or code".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(loginEvents.isEmpty());

        // The right code for another guest asks first. Confirming logs out, then logs in as that
        // guest and saves R1 as the first account with login type 6.
        new YjmLogin().doLogin(activity, "R1", "123456", true);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> loginEvents.size() > 1);
        assertEquals("logout", loginEvents.get(0));
        assertEquals("success " + guest.uid, loginEvents.get(1));
        assertEquals("R1", AccountManager.getAccountByIndex(0).getAccount());
        assertEquals(6, AccountManager.getLoginType());
    }
}
