/*
 * Tests HLSdk's calls for the game: refusals before init, the exit dialog, posting BI data, asking
 * about third-party pay, and the language setting. It uses SdkTestBase's activity, init,
 * initGlobal, login and idleUntil, and the stub server's biData, thirdPayProducts and available
 * fields. Calls that answer later are waited for with idleUntil on the value their callback sets.
 */
package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;

import com.belrevex.overseas.sdk.util.AccessHttpService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HLSdkGameTest extends SdkTestBase {

    @Test
    public void guardedCallsWaitForInitAndLoginRepeatsAreRefused() {
        init(true, null);
        // marks init as not done, so exit and login below do nothing: no dialog and no toast.
        HLSdk.initSuccess = false;
        HLSdk.getApi().exit(activity, () -> { });
        HLSdk.getApi().login(activity);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        HLSdk.initSuccess = true;
        HLSdk.getApi().login(activity);
        // with init done, login shows this warning toast.
        assertEquals(activity.getString(R.string.hl_login_text_warnig), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitDialogExitsOrCancels() {
        initGlobal();
        AtomicBoolean exited = new AtomicBoolean();
        HLSdk.getApi().exit(activity, () -> exited.set(true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the cancel button is looked up by name and the exit button by R.id; both close the
        // dialog, and only exit runs the callback.
        dialog.findViewById(activity.getResources().getIdentifier("hl_cancel_btn", "id", activity.getPackageName())).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(exited.get());

        HLSdk.getApi().exit(activity, () -> exited.set(true));
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.hl_exit_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(exited.get());
    }

    @Test
    public void sendBIDataPostsTheGamesMetricWithTheUser() throws Exception {
        // a fixed ANDROID_ID, so the udid inside jsonString can be checked.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
        initGlobal();
        AtomicReference<String> answer = new AtomicReference<>();
        HLSdk.getApi().sendBIData(activity, "online", "{\"n\":1}", answer::set);
        // before login there is no uid: the toast, and nothing is sent
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("jsonString"));
        answer.set(null);

        login(42);
        // SERVER_ID 9 is sent as clientid and ROLE_ID r1 as roleid in the checks below.
        Map<String, String> zone = new java.util.HashMap<>();
        zone.put("ACTION", "6");
        zone.put("ZONE_ID", "3");
        zone.put("SERVER_ID", "9");
        zone.put("ROLE_ID", "r1");
        HLSdk.getApi().setUserExtData(activity, zone);
        // the parameters are shown to the integrator in debug mode only
        assertNull(ShadowDialog.getLatestDialog());
        HLSdk.getApi().sendBIData(activity, "online", "{\"extra\":\"a:1\"}", answer::set);
        idleUntil(() -> answer.get() != null);
        // code 0 is the answer to a successful post.
        assertEquals(0, new JSONObject(answer.get()).getInt("code"));
        Map<String, String> sent = server.biData.get(0);
        assertEquals("300", sent.get("snid"));
        assertEquals("1001", sent.get("gameid"));
        assertEquals("9", sent.get("clientid"));
        assertEquals("online", sent.get("metric"));
        // ds is today's date in yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()), sent.get("ds"));
        JSONObject json = new JSONObject(sent.get("jsonString"));
        assertEquals("42", json.getString("userid"));
        assertEquals("r1", json.getString("roleid"));
        // the given extra "a:1" with idfv:null and source:android appended, separated by commas.
        assertEquals("a:1,idfv:null,source:android", json.getString("extra"));
        assertEquals("a1d", json.getString("udid"));
        // the top-level udid comes from AccessHttpService, apart from the ANDROID_ID inside
        // jsonString.
        assertEquals(AccessHttpService.getUDID(), sent.get("udid"));

        // the manifest's gameid 0 gives way to the channel's BI game id
        init(true, "{\"biGameId\":\"77\"}");
        login(42);
        answer.set(null);
        HLSdk.getApi().sendBIData(activity, "online", "{}", answer::set);
        idleUntil(() -> answer.get() != null);
        assertEquals("77", server.biData.get(1).get("gameid"));

        // a jsonString that is not valid JSON shows the same toast and sends nothing, so biData
        // still holds two posts.
        HLSdk.getApi().sendBIData(activity, "online", "not json", answer::set);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("jsonString"));
        assertEquals(2, server.biData.size());
    }

    @Test
    public void thirdPaySupportComesFromTheServer() {
        initGlobal();
        AtomicReference<Boolean> support = new AtomicReference<>();
        // listing game 1001 makes the server report support.
        server.thirdPayProducts.add("1001");
        HLSdk.getApi().supportThirdPayShorttermOrCashcard(activity, support::set);
        idleUntil(() -> support.get() != null);
        assertTrue(support.get());

        support.set(null);
        // with the server unavailable the answer is false, even though 1001 is listed.
        server.available = false;
        server.thirdPayProducts.add("1001");
        HLSdk.getApi().supportThirdPayShorttermOrCashcard(activity, support::set);
        idleUntil(() -> support.get() != null);
        assertFalse(support.get());
    }

    @Test
    public void languageIsTheStoredChoiceAndChangingItOffersARestart() {
        assertEquals("English", HLSdk.getSupportLanguage(activity).get("en"));
        assertEquals(9, HLSdk.getSupportLanguage(activity).size());
        // setLanguage reads hl_language from belrevexSPInfo; "zh-tw" becomes Locale("zh", "tw").
        activity.getSharedPreferences("belrevexSPInfo", Activity.MODE_PRIVATE).edit().putString("hl_language", "zh-tw").commit();
        HLSdk.setLanguage(activity);
        assertEquals(new Locale("zh", "tw"), activity.getResources().getConfiguration().locale);
        activity.getSharedPreferences("belrevexSPInfo", Activity.MODE_PRIVATE).edit().putString("hl_language", "en").commit();
        HLSdk.setLanguage(activity);
        assertEquals(new Locale("en"), activity.getResources().getConfiguration().locale);
        // the language goes to the server too
        initGlobal();
        assertEquals("en", AccessHttpService.getHeaders().get("language"));

        HLSdk.showRestartDiog(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.hl_dialog_restart_content), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idling the main looper runs the dismissal the negative button posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
