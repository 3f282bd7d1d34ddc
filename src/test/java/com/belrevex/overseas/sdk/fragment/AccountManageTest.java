/*
 * Tests the account page that HLSdk.accountManage opens after a login against the stub server. It
 * covers what the page shows for guest, password and third-party users, the email, account and
 * password forms it opens, the sandbox switch behind repeated taps on the head image, and the copy
 * and logout actions. Each test logs in through the login view first. It then drains the
 * activities that the login started and opens the page with startNext. Forms are filled and
 * committed with the small helpers, and the test reads the toast each commit ends with.
 */
package com.belrevex.overseas.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.SdkTestBase;
import com.belrevex.overseas.sdk.activity.BaseContentActivity;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.SignInActivity;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.OkHttpImageView;
import com.belrevex.stub.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The account page of the packages with the login view, opened by HLSdk.accountManage after a
 * login against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManageTest extends SdkTestBase {

    /** the device's guest, logged in from the login view */
    private StubServer.Account guestLogin() {
        // "showLoginView" makes login open the login view, where the trial button logs in as the
        // device's guest.
        initGlobal("showLoginView");
        startLogin().findViewById(R.id.hl_trialLogin).performClick();
        idleUntil(() -> !loginEvents.isEmpty());
        return server.users.values().iterator().next();
    }

    /** an account with a password, logged in as the saved last account; waits for this login's own event */
    private StubServer.Account accountLogin(String name, String password) {
        StubServer.Account player = server.addUser(name, password);
        initGlobal("showLoginView");
        // The account is stored as the saved last account before login starts, so the login view
        // logs it in without any typing.
        AccountManager.storeAccount(player.uid, name, password, 0);
        // loginEvents keeps events from earlier inits in the same test, so the wait counts from
        // the current size.
        int before = loginEvents.size();
        startLogin();
        idleUntil(() -> loginEvents.size() > before);
        return player;
    }

    /** HLSdk.accountManage as the game calls it; the page it opens */
    private BaseContentActivity accountPage() {
        // Draining the queue means startNext below sees the page that accountManage starts, not a
        // leftover login page.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the login's own pages
        }
        HLSdk.getApi().accountManage();
        return startNext(activity, BaseContentActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /**
     * Clicks, then runs the main looper so the click's posted work and any fragment change finish.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idleUntil(() -> true);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static Object top(BaseContentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.id_content);
    }

    /** the commit of the form on top once its request is answered, and the toast it ends with */
    private static String commit(BaseContentActivity screen) {
        // The toast is reset first, so the text returned is from this commit; it is null if the
        // commit showed none.
        ShadowToast.reset();
        click(screen, R.id.hl_login_commit);
        // The wait lasts while a ProgressDialog, shown as the request starts, is still on screen.
        idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void thePageShowsTheNameTheNoticeAndTheButtonsOfTheLoginType() throws Exception {
        StubServer.Account guest = guestLogin();
        BaseContentActivity page = accountPage();
        assertTrue(top(page) instanceof AccountManageFragment);
        // The assertion message notes that the page shows the guest's uid as a plain number.
        assertEquals("the login drops the guest prefix", String.valueOf(guest.uid), text(page, R.id.hl_TextView_Account));
        assertEquals("Link an email to keep your account safe.", text(page, R.id.hl_sdk_notice));
        assertEquals("Link an email", text(page, R.id.hl_sdk_bind_phone));
        assertEquals(View.GONE, visibility(page, R.id.hl_sdk_change_pwd));
        assertEquals(View.VISIBLE, visibility(page, R.id.hl_sdk_bind_phone));
        assertEquals(View.VISIBLE, visibility(page, R.id.hl_sdk_bind_account));

        // Clearing instance lets initGlobal run a fresh init in the same test.
        HLSdk.instance = null;
        accountLogin("player", "secret");
        page = accountPage();
        assertEquals("player", text(page, R.id.hl_TextView_Account));
        assertEquals(View.VISIBLE, visibility(page, R.id.hl_sdk_change_pwd));
        assertEquals(View.VISIBLE, visibility(page, R.id.hl_sdk_bind_phone));
        assertEquals(View.GONE, visibility(page, R.id.hl_sdk_bind_account));

        // a third party's user without a user name: its nickname, bind offered
        StubServer.Account googleUser = server.addUser(null, null);
        googleUser.nikeName = "G Player";
        googleUser.channels.put("google", "g42");
        HLSdk.instance = null;
        initGlobal("showLoginView");
        googleAnswers(Robolectric.buildActivity(com.belrevex.overseas.sdk.module.thirdpartylogins.google.SignInActivity.class).setup().get());
        // This is the third login event of the test, after the guest and the password login.
        idleUntil(() -> loginEvents.size() > 2);
        page = accountPage();
        assertEquals("G Player", text(page, R.id.hl_TextView_Account));
        assertEquals(View.GONE, visibility(page, R.id.hl_sdk_change_pwd));
        assertEquals(View.VISIBLE, visibility(page, R.id.hl_sdk_bind_account));
    }

    @Test
    public void aFacebookUserSeesItsFacebookPicture() throws Exception {
        StubServer.Account player = server.addUser("fb_player", null);
        player.channels.put("facebook", "fb42");
        initGlobal("showLoginView");
        facebookAnswers(Robolectric.buildActivity(SignInActivity.class).setup().get(), "token");
        idleUntil(() -> !loginEvents.isEmpty());
        assertEquals("success " + player.uid, loginEvents.get(0));

        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/hl_sdk_seek.png"));
        List<String> fetched = new ArrayList<>();
        // The image view's static client is replaced. Every request is recorded and answered with
        // the bytes of a drawable from the source tree, so no network is used.
        setStatic(OkHttpImageView.class, "okHttpClient", new OkHttpClient.Builder().addInterceptor(chain -> {
            fetched.add(chain.request().url().toString());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("image/png"), png)).build();
        }).build());
        BaseContentActivity page = accountPage();
        // The head image turns into a BitmapDrawable only once the fetched picture has been
        // decoded and set.
        idleUntil(() -> ((ImageView) page.findViewById(R.id.hl_iv_head)).getDrawable() instanceof BitmapDrawable);

        assertEquals("fb_player", text(page, R.id.hl_TextView_Account));
        // Exactly one fetch is expected, built from the Facebook id fb42.
        assertEquals("[https://graph.facebook.com/v4.0/fb42/picture?type=normal]", fetched.toString());
        assertEquals(24, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.hl_iv_head)).getDrawable()).getBitmap().getWidth());
    }
    @Test
    public void bindEmailBindsItOnTheServerAndThePageShowsIt() throws Exception {
        StubServer.Account player = accountLogin("player", "secret");
        // This email is already taken by another account, so binding it must be refused.
        server.addUser("other", "pw").email = "other@example.com";
        BaseContentActivity page = accountPage();
        click(page, R.id.hl_sdk_bind_phone);
        assertTrue(top(page) instanceof BindPhoneFragment);

        // An empty form is rejected before any request is made.
        assertEquals("Fill in every field.", commit(page));
        type(page, R.id.hl_et_account, "other@example.com");
        assertEquals("other@example.com is used by another account", commit(page));
        type(page, R.id.hl_et_account, "player@example.com");
        commit(page);

        assertTrue(top(page) instanceof AccountManageFragment);
        assertEquals("player@example.com", player.email);
        assertEquals("Linked email: player@example.com", text(page, R.id.hl_sdk_notice));
        // Once an email is linked, the whole bind row is hidden.
        assertEquals(View.GONE, visibility(page, R.id.hl_ll_bind));
    }

    @Test
    public void bindAccountShowsTheAccountAndItsPictureIsSaved() throws Exception {
        StubServer.Account guest = guestLogin();
        BaseContentActivity page = accountPage();
        click(page, R.id.hl_sdk_bind_account);
        type(page, R.id.hl_et_account, "newname");
        type(page, R.id.hl_et_pwd, "newpass");
        // Binding a name and password to the guest changes the guest's own server account and
        // shows the new credentials in a dialog.
        commit(page);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("newname", ((TextView) dialog.findViewById(R.id.hl_account)).getText().toString());
        assertEquals("newpass", ((TextView) dialog.findViewById(R.id.hl_pwd)).getText().toString());
        assertEquals("newname", guest.username);
        assertEquals("newpass", guest.password);
        dialog.findViewById(R.id.hl_screen_shot).performClick();
        idleUntil(() -> true);
        assertEquals("The picture was saved.", ShadowToast.getTextOfLatestToast());
        // listFiles returns null if the directory does not exist, which counts as no saved
        // picture.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("belrevex_account_message_"));
        assertEquals(1, saved == null ? 0 : saved.length);
        assertFalse(dialog.isShowing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void changedPasswordIsSavedAndLogsInNextTime() throws Exception {
        StubServer.Account player = accountLogin("player", "secret");
        BaseContentActivity page = accountPage();
        click(page, R.id.hl_sdk_change_pwd);
        // On this form the account field holds the old password and the password field holds the
        // new one.
        type(page, R.id.hl_et_account, "wrong");
        type(page, R.id.hl_et_pwd, "better");
        assertEquals("wrong password", commit(page));
        type(page, R.id.hl_et_account, "secret");
        assertEquals("The password was changed.", commit(page));
        assertTrue(top(page) instanceof AccountManageFragment);
        assertEquals("better", player.password);
        // The saved account list must hold the new password too, or the automatic login below
        // would fail.
        assertEquals("better", AccountManager.getAccountByIndex(0).getPassword());

        HLSdk.instance = null;
        initGlobal("showLoginView");
        startLogin();
        idleUntil(() -> loginEvents.size() > 1);
        assertEquals("success " + player.uid, loginEvents.get(1));
    }

    @Test
    public void eighteenTapsWithinTwoSecondsOpenTheSandboxPasswordPage() throws Exception {
        accountLogin("player", "secret");
        server.sandboxPassword = "sandbox-pass";
        BaseContentActivity page = accountPage();
        // The clock is moved one hour forward so the taps are timed far from anything earlier. The
        // first tap is then followed by a 2001 ms gap, one millisecond outside the two-second
        // window, so it does not count.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        click(page, R.id.hl_iv_head);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2001));
        // These 17 taps fall within the window, which is one short of 18, so the page stays.
        for (int i = 0; i < 17; i++) {
            click(page, R.id.hl_iv_head);
        }
        assertTrue(top(page) instanceof AccountManageFragment);
        // The 18th tap within the window opens the sandbox password page.
        click(page, R.id.hl_iv_head);
        assertTrue(top(page) instanceof SanboxPwdFragment);

        type(page, R.id.hl_et_pwd, "guess");
        assertEquals("wrong sandbox password", commit(page));
        // A wrong password leaves isSandBox at "0". Only the server's sandbox password sets it to
        // "1".
        assertEquals("0", BuildPackageInfo.getInstance().getThirdInfo().get("isSandBox"));
        type(page, R.id.hl_et_pwd, "sandbox-pass");
        assertEquals("Payments now use the sandbox.", commit(page));
        assertEquals("1", BuildPackageInfo.getInstance().getThirdInfo().get("isSandBox"));
        assertTrue(top(page) instanceof AccountManageFragment);
    }

    @Test
    public void longPressOnTheHeadCopiesTheUdidAndLogoutReachesTheGame() throws Exception {
        accountLogin("player", "secret");
        BaseContentActivity page = accountPage();
        // A long press on the head image copies the device's UDID to the clipboard.
        page.findViewById(R.id.hl_iv_head).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AccessHttpService.getUDID(), clipboard.getText().toString());

        // Logout reaches the game's LoginCallback.onLogout and closes the page.
        click(page, R.id.hl_sdk_logout);
        assertEquals("logout", loginEvents.get(loginEvents.size() - 1));
        assertTrue(page.isFinishing());
    }
}
