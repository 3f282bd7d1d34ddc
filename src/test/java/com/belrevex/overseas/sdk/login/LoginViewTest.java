/*
 * Drives the login view that appears when initGlobal gets showLoginView: the guest trial button,
 * the account-and-password page, the drop-down of saved accounts and the automatic login of the
 * last account. Tests put accounts on the stub server and into AccountManager, start the login
 * screen and click by id across the whole activity. They then check loginEvents, AccountManager's
 * login type and saved accounts, toasts, and which activity starts next.
 */
package com.belrevex.overseas.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.SdkTestBase;
import com.belrevex.overseas.sdk.activity.BaseContentActivity;
import com.belrevex.overseas.sdk.activity.RequestPermissionActivity;
import com.belrevex.overseas.sdk.fragment.LoginFragment;
import com.belrevex.overseas.sdk.fragment.LoginHeadFragment;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.stub.StubServer;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest extends SdkTestBase {

    /**
     * Unlike the manager tests, this finds ids anywhere in the activity, not only inside the top
     * fragment.
     */
    private static void click(BaseContentActivity screen, int id) {
        screen.findViewById(id).performClick();
        idleUntil(() -> true);
    }

    private static String text(BaseContentActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private LoginFragment accountLogin(BaseContentActivity screen) {
        return (LoginFragment) screen.getSupportFragmentManager().findFragmentById(R.id.id_content);
    }

    @Test
    public void trialLoginLogsANewGuestInAndSavesItsRecoveryPicture() throws Exception {
        // Facebook debug logging of app events is turned on before init. The last entry of
        // facebookEvents then holds the login event with the guest's uid.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        initGlobal("showLoginView");
        BaseContentActivity screen = startLogin();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hl_trialLogin).getVisibility());
        assertEquals("Belrevex account login", text(screen, R.id.hl_Belrevex_Login));
        assertEquals(View.GONE, screen.findViewById(R.id.hl_ll_account).getVisibility());

        click(screen, R.id.hl_trialLogin);
        idleUntil(() -> !loginEvents.isEmpty());

        StubServer.Account guest = server.users.values().iterator().next();
        assertEquals("success " + guest.uid, loginEvents.get(0));
        assertEquals(1, loginEvents.size());
        assertEquals(-2, AccountManager.getLoginType());
        // The trial login saves the new guest as the first account, under the name guest.
        assertEquals(Long.valueOf(guest.uid), AccountManager.getAccountByIndex(0).getUid());
        assertEquals("guest", AccountManager.getAccountByIndex(0).getAccount());
        JSONObject reported = facebookEvents().get(facebookEvents().size() - 1);
        assertEquals("login", reported.getString("_eventName"));
        assertEquals(String.valueOf(guest.uid), reported.getString("uid"));
        assertTrue(screen.isFinishing());

        // After the login, the SDK starts RequestPermissionActivity. Granting
        // WRITE_EXTERNAL_STORAGE for request code 101 saves exactly one file whose name starts
        // with belrevex_account_recovery_.
        RequestPermissionActivity permission = startNext(screen, RequestPermissionActivity.class);
        // The permission is granted on the application's shadow and also passed in the result
        // arrays.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permission.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> true);
        assertEquals("The picture was saved.", ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("belrevex_account_recovery_"));
        // listFiles returns null when the directory does not exist; that case counts as zero
        // files.
        assertEquals(1, saved == null ? 0 : saved.length);
    }

    @Test
    public void refusedPermissionSavesNoPicture() throws Exception {
        initGlobal("showLoginView");
        BaseContentActivity screen = startLogin();
        click(screen, R.id.hl_trialLogin);
        idleUntil(() -> !loginEvents.isEmpty());
        RequestPermissionActivity permission = startNext(screen, RequestPermissionActivity.class);
        permission.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied permission finishes the page without showing any toast.
        assertTrue(permission.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedAccountsShowTheFirstAndTheDropDownSelectsAndDeletes() throws Exception {
        initGlobal("showLoginView");
        // Two accounts are stored with login type 0, and the login type is then cleared. The
        // account stored last shows in the field: its 36-character name is cut to 17 characters
        // followed by three dots.
        AccountManager.storeAccount(7L, "second", "pw2", 0);
        AccountManager.storeAccount(8L, "a.very.long.account.name@example.com", "pw1", 0);
        AccountManager.clearLoginType();
        BaseContentActivity screen = startLogin();
        assertEquals("a.very.long.accou...", text(screen, R.id.hl_login_edit_account));
        assertEquals(View.GONE, screen.findViewById(R.id.hl_trialLogin).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hl_Login).getVisibility());

        click(screen, R.id.more_user);
        // The popup is the private field layout_option of LoginHeadFragment, read by reflection to
        // reach its list.
        Field popup = LoginHeadFragment.class.getDeclaredField("layout_option");
        popup.setAccessible(true);
        View shown = (View) popup.get(screen.getSupportFragmentManager().findFragmentById(R.id.id_content));
        assertTrue(shown.isAttachedToWindow());
        ListAdapter options = ((ListView) shown.findViewById(R.id.layout_options_list)).getAdapter();
        assertEquals(2, options.getCount());
        // Row 1 is second, and choosing it fills the field. Deleting row 0, the long name, leaves
        // the field at second. Deleting the one row left empties the list, which hides the login
        // button and shows the trial button.
        options.getView(1, null, null).findViewById(R.id.hl_item_user_name).performClick();
        assertEquals("second", text(screen, R.id.hl_login_edit_account));
        options.getView(0, null, null).findViewById(R.id.hl_item_user_delete).performClick();
        assertEquals("second", text(screen, R.id.hl_login_edit_account));
        assertEquals(1, AccountManager.getmCount());
        options.getView(0, null, null).findViewById(R.id.hl_item_user_delete).performClick();
        assertEquals(0, AccountManager.getmCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hl_trialLogin).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.hl_Login).getVisibility());
    }

    /**
     * A stored type-0 account whose password matches the server's logs in without any tap.
     */
    @Test
    public void theLastAccountLogsInByItself() throws Exception {
        initGlobal("showLoginView");
        StubServer.Account player = server.addUser("player", "secret");
        AccountManager.storeAccount(player.uid, "player", "secret", 0);
        BaseContentActivity screen = startLogin();
        idleUntil(() -> !loginEvents.isEmpty());
        assertEquals("success " + player.uid, loginEvents.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSavedGuestLogsInAgainAsTheSameGuest() throws Exception {
        initGlobal("showLoginView");
        // The first trial login opens a permission page, which is drained. The SDK is then rebuilt
        // without showLoginView. The stored guest logs in as the same uid, the server still has
        // one user and nothing else starts.
        click(startLogin(), R.id.hl_trialLogin);
        idleUntil(() -> !loginEvents.isEmpty());
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the first login's permission page
        }
        HLSdk.instance = null;
        initGlobal();
        BaseContentActivity screen = startLogin();
        idleUntil(() -> loginEvents.size() > 1);
        assertEquals(loginEvents.get(0), loginEvents.get(1));
        assertEquals(1, server.users.size());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aRefusedSavedAccountOpensAccountLoginPrefilled() throws Exception {
        // The stored password secret no longer matches the server's changed. The automatic login
        // is refused quietly: the account page opens with the name filled in, login type becomes
        // -1 and the game hears nothing.
        initGlobal("showLoginView");
        StubServer.Account player = server.addUser("player", "changed");
        AccountManager.storeAccount(player.uid, "player", "secret", 0);
        BaseContentActivity screen = startLogin();
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof LoginFragment);
        assertEquals("player", text(screen, R.id.hl_et_account));
        assertEquals(-1, AccountManager.getLoginType());
        assertTrue(loginEvents.isEmpty());
    }

    /**
     * Empty fields are refused on the device with a toast. A wrong password gets the server's
     * message and no event. The right one logs in with type 0 and saves the password with the
     * account.
     */
    @Test
    public void accountLoginChecksTheFieldsAndThePassword() throws Exception {
        initGlobal("showLoginView");
        StubServer.Account player = server.addUser("player", "secret");
        BaseContentActivity screen = startLogin();
        click(screen, R.id.hl_Belrevex_Login);
        assertTrue(accountLogin(screen) != null);

        click(screen, R.id.hl_login_commit);
        assertEquals("Enter the account and the password.", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.hl_et_account)).setText("player");
        ((EditText) screen.findViewById(R.id.hl_et_pwd)).setText("wrong");
        click(screen, R.id.hl_login_commit);
        idleUntil(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertTrue(loginEvents.isEmpty());

        ((EditText) screen.findViewById(R.id.hl_et_pwd)).setText("secret");
        click(screen, R.id.hl_login_commit);
        idleUntil(() -> !loginEvents.isEmpty());
        assertEquals("success " + player.uid, loginEvents.get(0));
        assertEquals(0, AccountManager.getLoginType());
        assertEquals("secret", AccountManager.getAccountByIndex(0).getPassword());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aThirdPartyLastLoginStartsThatSignIn() throws Exception {
        initGlobal("showLoginView");
        Class<?>[] signIns = {com.belrevex.overseas.sdk.module.thirdpartylogins.google.SignInActivity.class,
                com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.SignInActivity.class,
                com.belrevex.overseas.sdk.module.thirdpartylogins.vk.VKLogin.SignInActivity.class};
        // Types 1, 2 and 4 map to the Google, Facebook and VK sign-ins listed above. Each round
        // starts a new HLSdk, so the type stored in that round is the one used.
        int[] types = {1, 2, 4};
        for (int i = 0; i < types.length; i++) {
            AccountManager.storeAccount(5L, "player@example.com", null, types[i]);
            HLSdk.instance = null;
            initGlobal();
            BaseContentActivity screen = startLogin();
            assertEquals(signIns[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
