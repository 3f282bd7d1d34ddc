/*
 * Drives the login module by sending the local broadcasts its login flows would send (BIND,
 * BIND_ERR, LOGIN, LOGIN_ERR, LOGOUT). It then checks what the game's login callbacks record in
 * loginEvents, what is kept in shared preferences, and which toasts, dialogs, windows and
 * activities appear. Every broadcast goes through send, so its receiver has run before the next
 * assertion. bind builds the BIND intent the tests share, so each test picks only the uid, the
 * binding tag and the channel. Each test starts from initGlobal, and some log a user in first with
 * login so a switch can be seen.
 */
package com.belrevex.overseas.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.SdkTestBase;
import com.belrevex.overseas.sdk.activity.BaseContentActivity;
import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.facebook.AccessToken;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * What the login module does with the login flows' broadcasts, and the float button.
 */
@RunWith(RobolectricTestRunner.class)
public class OverseaLoginImpTest extends SdkTestBase {

    /**
     * LocalBroadcastManager hands broadcasts to receivers through a handler on the main looper.
     * The idleUntil call after it lets that delivery run, so callers can assert right after send
     * returns.
     */
    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        idleUntil(() -> true);
    }

    private void bind(long uid, int tag, String channel) {
        // The user is read from JSON, so only uid and bindChannelTag are set. With tag 0 the tests
        // expect a direct login and a saved binding; with tags 2 and 3 they expect a confirmation
        // dialog first.
        User user = new Gson().fromJson("{\"uid\":" + uid + ",\"bindChannelTag\":" + tag + "}", User.class);
        send(new Intent("com.belrevex.overseas.sdk.receiver.local.BIND").putExtra("loginResult", true)
                .putExtra("user", new LoginInfo(user, 2, "player@example.com"))
                .putExtra("BIND_CHANNEL", channel).putExtra("BIND_SHOW", "player@example.com"));
    }

    /**
     * Reads the message through the dialog's Robolectric shadow and turns it into a String, so it
     * compares equal to a plain literal.
     */
    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void aBoundThirdPartyLogsInAndKeepsTheBinding() throws Exception {
        initGlobal();
        // With tag 0 there is no question: a toast, the shown account saved under
        // bind_21_facebook, and "success 21" as the first event.
        bind(21, 0, "facebook");
        assertEquals("Log in with the linked account", ShadowToast.getTextOfLatestToast());
        assertEquals("player@example.com", activity.getSharedPreferences("belrevexAccounts", Context.MODE_PRIVATE)
                .getString("bind_21_facebook", null));
        assertEquals("success 21", loginEvents.get(0));
        // the game starts again after onDestroy: its next login still reaches it
        HLSdk.getApi().onDestroy(activity);
        initGlobal();
        HLSdk.getApi().login(activity);
        bind(24, 0, "facebook");
        // The list still holds the first success, so the new one is at index 1. It arrives only if
        // the receiver reaches the game again after onDestroy and initGlobal.
        assertEquals("success 24", loginEvents.get(1));
    }

    @Test
    public void anAccountOfAnotherUserAsksBeforeSwitching() throws Exception {
        initGlobal();
        login(5);
        // Tag 2 while uid 5 is logged in asks before switching. Confirming logs uid 5 out before
        // the new login, so "logout" comes before "success 22".
        bind(22, 2, "facebook");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This facebook account is used by another account. Switch to it?", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> loginEvents.size() > 1);
        assertEquals("logout", loginEvents.get(0));
        assertEquals("success 22", loginEvents.get(1));

        // A current Facebook token is set so the decline can be seen to clear it. It expires
        // 3600_000 ms, one hour, from now, so it is still current when the dialog is answered.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "1234567890", "fb42", Collections.<String>emptySet(),
                null, null, null, new Date(System.currentTimeMillis() + 3600_000), null, null));
        bind(23, 3, "facebook");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new account was made for this facebook account. Switch to it?", message(dialog));
        // Declining the tag 3 switch clears the Facebook token and sends the game nothing, so the
        // count stays at the two events from the first switch.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> true);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(2, loginEvents.size());
    }

    @Test
    public void failuresReachTheGameAndLogoutLogsOut() throws Exception {
        initGlobal();
        // BIND_ERR carries the channel name, not a boolean, in loginResult, and that name appears
        // in the dialog text.
        send(new Intent("com.belrevex.overseas.sdk.receiver.local.BIND_ERR").putExtra("loginResult", "google"));
        assertEquals("Could not link google.", message(ShadowAlertDialog.getLatestAlertDialog()));

        send(new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN_ERR").putExtra("loginResult", "vk")
                .putExtra("failMsg", "cancel"));
        assertEquals("err vk cancel", loginEvents.get(0));

        // Logout is checked two ways, through the API call and through a LOGOUT broadcast after a
        // fresh login. Each adds one "logout" event.
        HLSdk.getApi().logout(activity);
        assertEquals("logout", loginEvents.get(1));
        login(5);
        send(new Intent("com.belrevex.overseas.sdk.receiver.local.LOGOUT"));
        assertEquals("logout", loginEvents.get(2));
    }

    @Test
    public void theFloatButtonFollowsLoginPauseResumeAndLogout() throws Exception {
        initGlobal("showFloatWindow");
        User user = new Gson().fromJson("{\"uid\":31}", User.class);
        // With the showFloatWindow switch, a successful LOGIN adds a view to the activity's window
        // manager. The test takes the view added last as the button.
        send(new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN").putExtra("loginResult", true)
                .putExtra("user", new LoginInfo(user, 0, "player")));
        ShadowWindowManagerImpl window = Shadow.extract(activity.getWindowManager());
        View button = window.getViews().get(window.getViews().size() - 1);
        assertTrue(button instanceof ImageView);

        // Pause sets the button to GONE and resume sets it back to VISIBLE. The button stays
        // attached to the window the whole time.
        HLSdk.getApi().onPause(activity);
        assertEquals(View.GONE, button.getVisibility());
        HLSdk.getApi().onResume(activity);
        assertEquals(View.VISIBLE, button.getVisibility());
        // A configuration with screenHeightDp 300 places the button at a third of that height in
        // pixels. At density 2.0 that is 300 * 2 / 3 = 200, and the int cast drops any fraction.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.screenHeightDp = 300;
        HLSdk.getApi().onConfigurationChanged(activity, turned);
        assertEquals((int) (300 * activity.getResources().getDisplayMetrics().density / 3),
                ((android.view.WindowManager.LayoutParams) button.getLayoutParams()).y);

        // getNextStartedActivity returns the oldest start not yet read. The check holds only if
        // nothing since the login has started an activity.
        button.performClick();
        assertEquals(NewAccountManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Logout both reports to the game and takes the button off the window manager.
        HLSdk.getApi().logout(activity);
        assertEquals("logout", loginEvents.get(loginEvents.size() - 1));
        assertTrue(!window.getViews().contains(button));
    }

    @Test
    public void accountManageBeforeLoginStartsTheLogin() throws Exception {
        initGlobal();
        // Before any login, account management sends the player to BaseContentActivity rather than
        // to NewAccountManagerActivity.
        HLSdk.getApi().accountManage();
        assertEquals(BaseContentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
