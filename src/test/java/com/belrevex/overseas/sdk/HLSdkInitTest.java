/*
 * Tests HLSdk.init against the stub server under Robolectric. The tests cover what reaches the
 * game's InitCallback, the debug switch that the server's product settings turn on, the heartbeat
 * that only the non-global package sends and that onDestroy stops, and the retry dialog after a
 * network failure. They also cover Firebase setup in onCreate and an init response that the game
 * supplies itself. Each test starts from the state that SdkTestBase.startGame resets, and it
 * drives the main looper by hand, so any queued callback runs only when the test idles the looper.
 */
package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.belrevex.overseas.sdk.handler.BIPollingHandler;
import com.belrevex.overseas.sdk.model.ChannelInfo;
import com.belrevex.overseas.sdk.model.EventReportType;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.google.firebase.FirebaseApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HLSdkInitTest extends SdkTestBase {

    @Test
    public void initGivesTheChannelAndTurnsOnDebugFromTheServer() {
        // Product 1001 is the one init asks for in the stub server's first state. Its "debug"
        // property is what turns LogUtil's debug mode on, so the property must be set before init
        // reads the settings.
        server.products.get("1001").addProperty("debug", true);
        initGlobal();
        ChannelInfo channel = (ChannelInfo) initResult;
        // 2001 and 1001 are the channel and product ids that the stub server returns in its first
        // state.
        assertEquals(Integer.valueOf(2001), channel.getId());
        assertEquals(Integer.valueOf(1001), channel.getProductId());
        assertTrue(LogUtil.isDebug());
        assertSame(HLSdk.instance, HLSdk.getApi());
        // With debug on, reportData also shows an AlertDialog naming the event type. The test
        // reads the latest dialog's message to prove the report went through this path.
        HLSdk.getApi().reportData(EventReportType.ADJUST_REPORT_TOPURCHASE, null);
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
                .contains("EventReportType = ADJUST_REPORT_TOPURCHASE"));
        // the global package sends no heartbeat
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(BIPollingHandler.BEAT_SECONDS));
        // biData collects the BI rows the stub server receives. It stays empty after a full beat
        // interval of looper time.
        assertTrue(server.biData.isEmpty());
    }

    @Test
    public void nonGlobalPackageBeatsUntilDestroyed() {
        // This is the non-global package with no preset response, so init makes a real request and
        // then starts the heartbeat.
        init(false, null);
        assertTrue(HLSdk.initSuccess);
        // The first heartbeat arrives without advancing the clock, so it is sent right after init.
        // A second one needs one BEAT_SECONDS step of looper time.
        idleUntil(() -> server.biData.size() == 1);
        assertEquals("heartbeat", server.biData.get(0).get("metric"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(BIPollingHandler.BEAT_SECONDS));
        idleUntil(() -> server.biData.size() == 2);
        assertEquals(2, server.biData.size());

        // onDestroy clears the api, so getApi returns null from here on.
        HLSdk.getApi().onDestroy(activity);
        assertNull(HLSdk.getApi());
        // The looper advances two whole beat intervals, which would give two more heartbeats if
        // the polling still ran. The 500 ms of real time below lets any request already in flight
        // reach the server before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(BIPollingHandler.BEAT_SECONDS * 2));
        long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(2, server.biData.size());
    }

    @Test
    public void failedInitOffersARetryThatSucceeds() {
        // With the server unavailable, init fails with the NETWORK_EXCEPTION code in the message
        // passed to onInitFail. It also leaves a dialog open on the activity.
        server.available = false;
        init(true, null);
        assertFalse(HLSdk.initSuccess);
        assertTrue(String.valueOf(initResult), ((String) initResult).contains("code=[" + BelrevexException.NETWORK_EXCEPTION + "]"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.hl_init_fail_dialog_msg), shadowOf(dialog).getMessage());

        server.available = true;
        // initResult is cleared before the click so that idleUntil waits for the retry's own
        // callback and not the earlier failure.
        initResult = null;
        // The dialog's positive button runs init again. The server is available now, so the same
        // callbacks receive a ChannelInfo.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> initResult != null);
        assertTrue(initResult instanceof ChannelInfo);
        assertTrue(HLSdk.initSuccess);
    }

    @Test
    public void unknownProductFailsWithTheServersCode() {
        // With no products known, the server answers init with code 1001, and the SDK passes that
        // code into the failure message.
        server.products.clear();
        init(true, null);
        assertTrue(String.valueOf(initResult), ((String) initResult).contains("code=[1001]"));
    }

    @Test
    public void onCreateStartsFirebaseWithTheBuildInfosKeys() {
        HLSdk.onCreate(activity);
        // The sender id and project id are the Firebase keys that the test build's package info
        // holds.
        assertEquals("1234567890", FirebaseApp.getInstance().getOptions().getGcmSenderId());
        assertEquals("belrevex-demo", FirebaseApp.getInstance().getOptions().getProjectId());
    }

    @Test
    public void initResponseIsUsedWithoutARequest() {
        // The server is off, so success can only come from the JSON passed as initResponse. Its
        // "debug" flag turns debugging on just as the server's setting would.
        server.available = false;
        init(true, "{\"debug\":true,\"biGameId\":\"77\"}");
        assertTrue(initResult instanceof ChannelInfo);
        assertTrue(LogUtil.isDebug());
    }
}
