/*
 * Drives XG push through the HLSdk calls a game makes. onPushCallback registers, giving a
 * 32-character token and a tag set, and delivered messages then reach the game's PushCallback as
 * text, shown and clicked records. Tags also follow the guest login and the role data the game
 * sends. idle and idleUntil run the main looper so queued work finishes before each check. The
 * static callback in XGUtils is cleared before each test, because it lives across tests in the
 * same process.
 */
package com.belrevex.overseas.sdk.xgpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.belrevex.open.fastaccess.xgpush.XGUtils;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.SdkTestBase;
import com.tencent.android.tpush.XGPushDelivery;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * XG push as the game calls it through HLSdk, over the TPNS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HLSdkPushTest extends SdkTestBase {
    /**
     * Each entry starts with its callback kind, so one ordered list shows both what arrived and in
     * which order.
     */
    private final List<String> pushes = new ArrayList<>();
    private final PushCallback game = new PushCallback() {
        @Override
        public void onTextMessage(PushTextResult r) {
            pushes.add("text " + r.getTitle() + " " + r.getContent() + " " + r.getCustomContent());
        }

        @Override
        public void onNotifactionMessage(PushNotifactionResult r) {
            pushes.add("shown " + r.getTitle() + " " + r.getContent() + " " + r.getCustomContent() + " " + r.getActivity());
        }

        @Override
        public void onNotifactionClickedResult(PushNotifactionClickedResult r) {
            // Only whether a positive message id arrived is recorded, because its value is not
            // fixed.
            pushes.add("clicked " + r.getTitle() + " " + r.getContent() + " " + r.getCustomContent() + " " + r.getActivityName()
                    + (r.getMsgId() > 0 ? " with id" : " without id"));
        }
    };

    @Before
    public void noPushCallbackYet() throws Exception {
        // An earlier test's registration would otherwise stay in this static, and the early
        // message in aMessageBeforeRegistering would reach a game callback.
        setStatic(XGUtils.class, "pushCallback", null);
    }

    private static void idle() {
        // Runs every task now due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the tags under key "3", as HLSdk.queryTags answers */
    private String tags() {
        // null means not answered yet, which is what idleUntil waits on; the callback fills the
        // single slot.
        String[] got = new String[1];
        HLSdk.queryTags(activity, tags -> got[0] = tags);
        idleUntil(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void registersTagsTheLanguageAndHandsMessagesToTheGame() throws Exception {
        HLSdk.onPushCallback(activity, game);
        idle();
        String token = HLSdk.getXGToken(activity);
        // The token is checked only by its length of 32.
        assertEquals(32, token.length());
        // Registering alone sets one tag built from the language, en here.
        assertEquals("[[\"语言:en\"]]", tags());

        // a second registration keeps the token and replaces the tags with the language alone
        HLSdk.updateTags(activity, new String[]{"other"});
        HLSdk.onPushCallback(activity, game);
        idle();
        assertEquals(token, HLSdk.getXGToken(activity));
        assertEquals("[[\"语言:en\"]]", tags());

        // First a text message with custom content and no activity, then a notification that names
        // the activity to open.
        XGPushDelivery.deliver(activity, false, "t", "hello", "{\"k\":1}", null);
        XGPushDelivery.deliver(activity, true, "n", "news", "{}", "com.game.Main");
        idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification message posts a notification; the text message goes straight to
        // the game.
        assertEquals(1, shadowOf(notifications).size());
        // Sending the notification's content intent is what produces the clicked record, which has
        // a positive id.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        idle();
        assertEquals(Arrays.asList("text t hello {\"k\":1}", "shown n news {} com.game.Main",
                "clicked n news {} com.game.Main with id"), pushes);

        // cancelAllNotifaction removes the posted notification, so none is left.
        HLSdk.cancelAllNotifaction(activity);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aMessageBeforeRegisteringReachesNoGameCallback() {
        XGPushDelivery.deliver(activity, false, "early", "c", "{}", null);
        idle();
        boolean received = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The receiver's log line is the only trace of the early message, since no game
            // callback exists yet.
            received |= item.msg.startsWith("XGReceiver.onTextMessage:XGPushTextMessage[title=early");
        }
        assertTrue(received);
        HLSdk.onPushCallback(activity, game);
        XGPushDelivery.deliver(activity, false, "late", "c", "{}", null);
        idle();
        // Only the late message reaches the game; the early one is not replayed after registering.
        assertEquals(Arrays.asList("text late c {}"), pushes);
    }

    @Test
    public void theLogUploadWritesWhatThePushServiceDid() throws Exception {
        HLSdk.onPushCallback(activity, game);
        idle();
        HLSdk.uploadXGLog(activity);
        idle();
        String path = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The upload names the file it wrote in its success log line. The loop keeps the last
            // such path, and a missing line leaves path null, so reading it would fail.
            if (item.msg.startsWith("XGPush上传成功，文件地址：")) {
                path = item.msg.substring("XGPush上传成功，文件地址：".length());
            }
        }
        String log = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        // The written log must record the registration with the same token getXGToken returns.
        assertTrue(log, log.contains("register " + HLSdk.getXGToken(activity)));
    }

    @Test
    public void aPlayerWithoutARoleIsTaggedSoUntilTheGameCreatesOne() {
        // A guest login with no role yet sets the role tag to its no-role value, as the test name
        // says.
        guestLogin();
        assertEquals("[[\"创建角色:否\"]]", tags());

        Map<String, String> role = new HashMap<>();
        // ACTION "2" with VIP "3": the tags become the VIP level followed by the role tag's
        // role-created value.
        role.put("ACTION", "2");
        role.put("VIP", "3");
        HLSdk.getApi().setUserExtData(activity, role);
        idle();
        assertEquals("[[\"VIP等级:3\",\"创建角色:是\"]]", tags());
    }

    @Test
    public void aPlayerWithARoleKeepsTheTag() {
        // A role tag set before login survives the guest login rather than being replaced.
        HLSdk.updateTags(activity, new String[]{"创建角色:是"});
        guestLogin();
        assertEquals("[[\"创建角色:是\"]]", tags());
    }
}
