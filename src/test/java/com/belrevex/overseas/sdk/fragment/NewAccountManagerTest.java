/*
 * Drives the account manager screens from end to end under Robolectric. Each test logs a guest in
 * through the stub server and opens the manager with the game's accountManage call. It then taps
 * rows and buttons and checks three things: which fragment sits in the content container, what the
 * stub server and AccountManager hold afterwards, and which strings reached the game as
 * loginEvents. The helpers share one pattern. They find a view in the fragment shown in
 * R.id.id_content, click it, then call idleUntil with a condition that is already true, so that
 * the work the click queued has run before the next assertion.
 */
package com.belrevex.overseas.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.SdkTestBase;
import com.belrevex.overseas.sdk.activity.BaseContentActivity;
import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.SignInActivity;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.SharedpreferencesUtil;
import com.belrevex.stub.StubServer;
import com.facebook.AccessToken;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account manager of the packages without the login view, opened by HLSdk.accountManage after
 * the device's guest logged in against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewAccountManagerTest extends SdkTestBase {

    /** HLSdk.accountManage as the game calls it; the manager it opens */
    private NewAccountManagerActivity manager() {
        // Drains every activity the earlier login started, so that the next started activity that
        // startNext picks up is the one accountManage opens.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the login's own pages
        }
        HLSdk.getApi().accountManage();
        return startNext(activity, NewAccountManagerActivity.class);
    }

    /**
     * The fragment currently in the screen's content container; every check of which page is open
     * reads this.
     */
    private static Fragment top(BaseContentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.id_content);
    }

    /** a tap on a view of the screen on top */
    private static void click(BaseContentActivity screen, int id) {
        // Looks the id up in the top fragment's own view rather than in the whole activity, so a
        // page can reuse an id without the wrong copy being clicked. The always-true idleUntil
        // lets the fragment transaction started by the click finish before the caller asserts.
        top(screen).getView().findViewById(id).performClick();
        idleUntil(() -> true);
    }

    /** a tap on the title of a menu row */
    private static void row(BaseContentActivity screen, int id) {
        // A menu row is found by its id, but the click goes to the title text view nested inside
        // it.
        screen.findViewById(id).findViewById(R.id.hl_view_textview_tv).performClick();
        idleUntil(() -> true);
    }

    private static String text(BaseContentActivity screen, int id) {
        return ((TextView) top(screen).getView().findViewById(id)).getText().toString();
    }

    /**
     * Walks the menu. Each sub page is reached from its row and left by its back or cancel button,
     * which must bring NewAccountManagerFragment back before the next row can be tapped. The close
     * button finishes the whole manager activity.
     */
    @Test
    public void theMenuOpensBindSwitchAndDeleteAndCloses() throws Exception {
        StubServer.Account guest = guestLogin();
        NewAccountManagerActivity manager = manager();
        assertTrue(top(manager) instanceof NewAccountManagerFragment);

        row(manager, R.id.hl_fragment_new_accountmanager_bind);
        assertTrue(top(manager) instanceof NewAccountBindFragment);
        // The shown recovery ID is R followed by the uid, so a guest with uid 5 reads "Recovery
        // ID: R5".
        assertEquals("Recovery ID: R" + guest.uid, text(manager, R.id.id_recovery_id));
        assertEquals("Recovery code: " + guest.recoveryCode, text(manager, R.id.id_recovery_code));
        // The bind page's back button carries the same id as the switch page's back button.
        click(manager, R.id.hl_fragment_new_accountswitch_back);

        row(manager, R.id.hl_fragment_new_accountmanager_switch);
        assertTrue(top(manager) instanceof NewAccountSwitchFragment);
        // Opened from the menu, the switch page shows its back button; a later test opens it after
        // a refused token and expects the button hidden.
        assertEquals(View.VISIBLE, top(manager).getView().findViewById(R.id.hl_fragment_new_accountswitch_back).getVisibility());
        click(manager, R.id.hl_fragment_new_accountswitch_back);

        row(manager, R.id.hl_fragment_new_accountmanager_delete);
        assertTrue(top(manager) instanceof NewAccountDeleteFragment);
        click(manager, R.id.hl_delete_cancel);
        assertTrue(top(manager) instanceof NewAccountManagerFragment);

        click(manager, R.id.hl_fragment_new_accountmanager_close);
        assertTrue(manager.isFinishing());
    }

    /**
     * Only the Google flag is passed, so the bind list has exactly one row. Tapping it starts
     * Google's SignInActivity. After the answer, the stub server holds g42 under google for this
     * guest, and the game gets a second success event for the same uid.
     */
    @Test
    public void theBindScreenBindsTheChannelsLoginToTheGuest() throws Exception {
        StubServer.Account guest = guestLogin("showGoogleLogin");
        NewAccountManagerActivity manager = manager();
        row(manager, R.id.hl_fragment_new_accountmanager_bind);
        RecyclerView bindings = (RecyclerView) top(manager).getView().findViewById(R.id.hl_third_party_login_RecyclerView);
        assertEquals(1, bindings.getAdapter().getItemCount());
        bindings.findViewHolderForAdapterPosition(0).itemView.performClick();

        googleAnswers(startNext(manager, SignInActivity.class));
        // The first event is the guest login itself, so the binding shows up as the second event.
        idleUntil(() -> loginEvents.size() > 1);
        assertEquals("g42", guest.channels.get("google"));
        assertEquals("success " + guest.uid, loginEvents.get(1));
        assertTrue(manager.isFinishing());
    }

    /**
     * Five taps, a three-second pause and five more taps must not open the dialog, because the
     * first burst falls out of the window. The sixth tap of the second burst puts six taps within
     * three seconds and opens it.
     */
    @Test
    public void sixTapsOnTheLogoWithinThreeSecondsShowTheVersionInfoToCopy() throws Exception {
        StubServer.Account guest = guestLogin();
        NewAccountManagerActivity manager = manager();
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 5; i++) {
            click(manager, R.id.hl_fragment_new_accountmanager_logo);
        }
        // A real wall-clock pause: the test expects the tap window to be timed by a clock that
        // Thread.sleep advances.
        Thread.sleep(3000);
        for (int i = 0; i < 5; i++) {
            click(manager, R.id.hl_fragment_new_accountmanager_logo);
        }
        // Same instance as before the taps, so no new dialog was shown.
        assertSame(before, ShadowDialog.getLatestDialog());
        click(manager, R.id.hl_fragment_new_accountmanager_logo);

        Dialog dialog = ShadowDialog.getLatestDialog();
        String info = ((TextView) dialog.findViewById(R.id.hl_msg_text)).getText().toString();
        assertEquals("Version info", ((TextView) dialog.findViewById(R.id.hl_msg_title)).getText().toString());
        // One line each for the two SDK versions, the guest uid, the product and channel ids, the
        // stub server's host, the version and the device UDID. Several labels use a full-width
        // colon, and the comparison is exact.
        assertEquals("overseas sdk： 0.1.0\nfastaccess： 0.1.0\nuid：" + guest.uid + "\nproductId: 1001\nchannelId: 2001"
                + "\nhost: http://127.0.0.1:38017\nVersion：0.1.0\nUDID：" + AccessHttpService.getUDID(), info);
        // Confirming copies exactly the shown text to the clipboard, shows the Copied. toast and
        // dismisses the dialog.
        dialog.findViewById(R.id.hl_commit).performClick();
        ClipboardManager clipboard = (ClipboardManager) manager.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(info, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSwitchScreenSignsOutBeforeTheSignInsAndHasNoBackAfterARefusedRecoveryToken() throws Exception {
        // With these four flags, the Twitter row's layout is visible while its button is gone, and
        // the recovery-code row is visible.
        StubServer.Account guest = guestLogin("showGoogleLogin", "showFBLogin", "showTwitterLogin", "showYJM");
        NewAccountManagerActivity manager = manager();
        row(manager, R.id.hl_fragment_new_accountmanager_switch);
        View screen = top(manager).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hl_fragment_new_accountswitch_twitter_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.hl_fragment_new_accountswitch_twitter).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hl_fragment_new_accountswitch_repeat_code_layout).getVisibility());

        click(manager, R.id.hl_fragment_new_accountswitch_google);
        assertEquals(SignInActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        // A live Facebook token, valid for another hour, is set first. The null check after the
        // Facebook tap then proves the tap signed it out before starting Facebook's sign-in.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "1234567890", "fb42", Collections.singleton("public_profile"),
                null, null, null, new Date(System.currentTimeMillis() + 3600_000), null, null));
        click(manager, R.id.hl_fragment_new_accountswitch_facebook);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.SignInActivity.class.getName(),
                shadowOf(manager).getNextStartedActivity().getComponent().getClassName());

        // the next login's kept recovery token is refused: the switch screen opens without its back
        Map<String, String> kept = new HashMap<>();
        // A kept belrevexAccount login with a token the stub server does not know, together with a
        // stored account of login type 6, sends the next login down the recovery-token path, where
        // the token is refused.
        kept.put("channel", "belrevexAccount");
        kept.put("accessToken", "old-token");
        SharedpreferencesUtil.getInstance(activity, "thirdpartUserInfo").saveListData(kept);
        AccountManager.storeAccount(guest.uid, "R" + guest.uid, guest.recoveryCode, 6);
        // spent is a private field of the shared HLSdk.instance. setAccessible lets the test set
        // it to 0 before starting the second login.
        Field spent = HLSdk.class.getDeclaredField("spent");
        spent.setAccessible(true);
        spent.setLong(HLSdk.instance, 0);
        BaseContentActivity autoLogin = startLogin();
        // Waits for the second login event; the first one came from guestLogin.
        idleUntil(() -> loginEvents.size() > 1);
        NewAccountManagerActivity switchScreen = startNext(autoLogin, NewAccountManagerActivity.class);
        assertTrue(top(switchScreen) instanceof NewAccountSwitchFragment);
        // Opened after the refused token, the switch page hides its back button.
        assertEquals(View.GONE, top(switchScreen).getView().findViewById(R.id.hl_fragment_new_accountswitch_back).getVisibility());
    }

    @Test
    public void aRecoveryCodeOfAnotherAccountSwitchesToItAfterAsking() throws Exception {
        // A second stub account is given recovery ID R1 and code 123456 for the switch to find.
        guestLogin("showYJM");
        StubServer.Account other = server.addUser("游客1", null);
        other.recoveryId = "R1";
        other.recoveryCode = "123456";
        NewAccountManagerActivity manager = manager();
        row(manager, R.id.hl_fragment_new_accountmanager_switch);
        // The page visits its intro and comes back before submitting, which checks that
        // navigation.
        click(manager, R.id.hl_fragment_new_accountswitch_repeat_code);
        assertTrue(top(manager) instanceof NewAccountSwitchRepeatCodeFragment);
        click(manager, R.id.hl_fragment_new_accountswitch_show);
        assertTrue(top(manager) instanceof NewAccountBindRepeatCodeIntroFragment);
        click(manager, R.id.hl_fragment_new_accountswitch_back);

        click(manager, R.id.hl_repeat_code_submit);
        // Empty fields are refused on the device, with a toast and without a request.
        assertEquals("Enter the account and the password.", ShadowToast.getTextOfLatestToast());
        ((EditText) top(manager).getView().findViewById(R.id.hl_recovery_id_edit_account)).setText("R1");
        ((EditText) top(manager).getView().findViewById(R.id.hl_recovery_code_edit_account)).setText("654321");
        click(manager, R.id.hl_repeat_code_submit);
        // The wrong code goes to the server; its message comes back as a toast asynchronously, so
        // the test waits for it.
        idleUntil(() -> "wrong recovery id or code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("wrong recovery id or code", ShadowToast.getTextOfLatestToast());

        ((EditText) top(manager).getView().findViewById(R.id.hl_recovery_code_edit_account)).setText("123456");
        click(manager, R.id.hl_repeat_code_submit);
        // Waits until the progress dialog of the request has been replaced by the confirmation.
        // Until the user confirms, the game still has only the first login event.
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(1, loginEvents.size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming gives the game logout, then success for the other account's uid, and the
        // manager finishes.
        idleUntil(() -> loginEvents.size() > 2);
        assertEquals("logout", loginEvents.get(1));
        assertEquals("success " + other.uid, loginEvents.get(2));
        assertTrue(manager.isFinishing());
    }

    /**
     * Confirming delete removes the user from the stub server, drops the one locally saved
     * account, sends logout to the game and finishes the manager.
     */
    @Test
    public void deletingTheAccountRemovesItEverywhereAndLogsTheGameOut() throws Exception {
        StubServer.Account guest = guestLogin();
        assertEquals(1, AccountManager.getmCount());
        NewAccountManagerActivity manager = manager();
        row(manager, R.id.hl_fragment_new_accountmanager_delete);
        click(manager, R.id.hl_delete_commit);
        idleUntil(() -> loginEvents.size() > 1);

        assertFalse(server.users.containsKey(guest.uid));
        assertEquals(0, AccountManager.getmCount());
        assertEquals("logout", loginEvents.get(1));
        assertTrue(manager.isFinishing());
    }
}
