/*
 * Tests ReYunUtils against the stub server's ReYun receiver, which keeps every event it gets in
 * reyunEvents and the one ids it hands out, per device, in oneIds. setUp resets the server and
 * ReYunUtils' static hasReYun flag so each test starts as if the process were new. events(n) polls
 * until at least n events have arrived and returns a copy, and type() turns an event into "_type
 * _event_name" so the order of events can be compared as strings. The tests cover the first run
 * against later runs, running offline, the fields an event carries, calls made before init, and
 * quit on background or on destroy.
 */
package com.belrevex.open.fastaccess.reyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belrevex.stub.StubServer;
import com.google.gson.JsonObject;
import com.reyun.solar.engine.SolarEngineManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * ReYunUtils as the channel calls it, against the stub server's ReYun receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ReYunUtilsTest {
    private StubServer server;
    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = StubServer.get();
        server.reset();
        // a new process: ReYun not started, no account
        setStatic(ReYunUtils.class, "hasReYun", false);
        SolarEngineManager.getInstance().logout();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the tests read one_id and visitor_id from this file to see what ReYunUtils stored.
        prefs = activity.getSharedPreferences("solar_engine", Context.MODE_PRIVATE);
    }

    /**
     * Writes a private static field by reflection; passing null as the target only works for
     * static fields, and a wrong name throws NoSuchFieldException, which fails the test.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Polls up to 1000 times, 10 ms apart, for about 10 seconds in all, then checks once more, so
     * a condition that turns true during the last sleep still passes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** the events the receiver got, after waiting for the count */
    private List<JsonObject> events(int count) throws InterruptedException {
        // Waits for at least count events, not exactly count, so a test that needs an exact number
        // asserts the size itself; copying under the list's lock keeps the indexes stable while
        // the receiver goes on adding events.
        await(() -> server.reyunEvents.size() >= count);
        synchronized (server.reyunEvents) {
            return new ArrayList<>(server.reyunEvents);
        }
    }

    /**
     * events without a name have an empty _event_name, which is why expected strings such as
     * "app_install " end in a space.
     */
    private static String type(JsonObject event) {
        return event.get("_type").getAsString() + " " + event.get("_event_name").getAsString();
    }

    @Test
    public void initSendsInstallOnlyOnTheFirstRunAndStoresTheOneId() throws Exception {
        ReYunUtils.init(activity, "app1", "ch1");
        List<JsonObject> events = events(2);
        assertEquals("app_install ", type(events.get(0)));
        assertEquals("app_start ", type(events.get(1)));
        assertEquals("app1", events.get(1).get("_appid").getAsString());
        assertEquals("ch1", events.get(1).get("_channel").getAsString());
        // the counter counts the install event as 1, so the start event is 2.
        assertEquals(2, events.get(1).get("_log_count").getAsInt());
        // visitor_id is stored after one_id
        await(() -> !prefs.getString("visitor_id", "").isEmpty());
        String first = prefs.getString("one_id", "");
        // only one value in oneIds means the device asked for a one id exactly once, and the id it
        // got is the one stored.
        assertEquals(new ArrayList<>(server.oneIds.values()), List.of(first));
        assertEquals(first, prefs.getString("visitor_id", ""));

        // a later run: the receiver now gives the device another one id
        server.reyunEvents.clear();
        synchronized (server) {
            server.oneIds.replaceAll((device, id) -> "one-reissued");
        }
        ReYunUtils.init(activity, "app1", "ch1");
        // waits until the reissued id has replaced the stored one before looking at the events.
        await(() -> prefs.getString("one_id", "").equals("one-reissued"));
        events = events(1);
        // exactly one event: the second run sends no app_install.
        assertEquals(1, events.size());
        assertEquals("app_start ", type(events.get(0)));
        // the start event of the second run still carries the first one id, and visitor_id keeps
        // that first id rather than taking the reissued one.
        assertEquals(first, events.get(0).get("_one_id").getAsString());
        assertEquals(first, prefs.getString("visitor_id", ""));
    }

    @Test
    public void withNoNetworkNoOneIdIsAsked() throws Exception {
        // a null active network makes the device look offline to the code under test.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ReYunUtils.init(activity, "app1", "ch1");
        // requests go out in order: once the later event arrived, the one id would have been asked
        ReYunUtils.track("marker");
        // index 2, after install and start.
        assertEquals("custom marker", type(events(3).get(2)));
        assertTrue(server.oneIds.isEmpty());
        assertEquals("", prefs.getString("one_id", ""));
    }

    @Test
    public void eventsCarryTheirFieldsTheAccountAndTheSuperProperties() throws Exception {
        ReYunUtils.init(activity, "app1", "ch1");
        // the session id of the first run, which the later custom event has to reuse.
        String session = events(2).get(1).get("_session_id").getAsString();
        await(() -> !prefs.getString("one_id", "").isEmpty());
        server.reyunEvents.clear();

        // Of these calls, only the three track calls send events; each event carries the super
        // properties and the account as they stand when it is sent.
        ReYunUtils.setSuperProperty(activity, "server", "s1");
        ReYunUtils.login("10001");
        ReYunUtils.track("level_up", new JSONObject().put("level", 5));
        ReYunUtils.unsetSuperProperty(activity, "server");
        ReYunUtils.setSuperProperty(activity, "vip", "3");
        ReYunUtils.trackPay("P1", 9.99, "USD", "google", "gem1", "Gems", 2, 1, "");
        ReYunUtils.clearSuperProperties(activity);
        ReYunUtils.logout();
        ReYunUtils.track("openapp");
        List<JsonObject> events = events(3);

        JsonObject custom = events.get(0);
        assertEquals("custom level_up", type(custom));
        assertEquals(5, custom.getAsJsonObject("_properties").get("level").getAsInt());
        // only "server" is set at this point; "vip" is added after it was removed.
        assertEquals("{\"server\":\"s1\"}", custom.get("_super_properties").toString());
        assertEquals("10001", custom.get("_account_id").getAsString());
        assertEquals(session, custom.get("_session_id").getAsString());
        assertEquals(prefs.getString("one_id", ""), custom.get("_one_id").getAsString());
        // install is 1, start is 2, so level_up is 3.
        assertEquals(3, custom.get("_log_count").getAsInt());

        JsonObject pay = events.get(1);
        assertEquals("pay ", type(pay));
        // the preset properties follow trackPay's arguments in order, with the amount as a number
        // and the product count and status as integers.
        assertEquals("{\"_order_id\":\"P1\",\"_pay_amount\":9.99,\"_currency_type\":\"USD\",\"_pay_type\":\"google\","
                + "\"_product_id\":\"gem1\",\"_product_name\":\"Gems\",\"_product_num\":2,\"_pay_status\":1,\"_fail_reason\":\"\"}",
                pay.get("_preset_properties").toString());
        assertEquals("{\"vip\":\"3\"}", pay.get("_super_properties").toString());
        assertEquals("10001", pay.get("_account_id").getAsString());

        JsonObject openapp = events.get(2);
        assertEquals("custom openapp", type(openapp));
        assertEquals("{}", openapp.get("_properties").toString());
        // both empty: clearSuperProperties removed vip and logout removed the account.
        assertEquals("{}", openapp.get("_super_properties").toString());
        assertFalse(openapp.has("_account_id"));
    }

    @Test
    public void callsBeforeInitAreDropped() throws Exception {
        // every call before init is ignored; login and the super property leave no trace either,
        // as the last event shows.
        ReYunUtils.track("early");
        ReYunUtils.track("early", new JSONObject());
        ReYunUtils.trackPay("P1", 1, "USD", "google", "gem1", "Gems", 1, 1, "");
        ReYunUtils.login("10001");
        ReYunUtils.setSuperProperty(activity, "server", "s1");
        ReYunUtils.unsetSuperProperty(activity, "server");
        ReYunUtils.clearSuperProperties(activity);
        ReYunUtils.init(activity, "app1", "ch1");
        ReYunUtils.track("marker");
        List<JsonObject> events = events(3);
        assertEquals(List.of("app_install ", "app_start ", "custom marker"),
                List.of(type(events.get(0)), type(events.get(1)), type(events.get(2))));
        assertFalse(events.get(2).has("_account_id"));
        assertEquals("{}", events.get(2).get("_super_properties").toString());
    }

    /**
     * The game's Activity starts ReYun in its onCreate; an SDK screen opens and closes over it.
     */
    @Test
    public void backgroundAndLastActivityDestroyedSendQuit() throws Exception {
        // only created, so init runs where the game's onCreate would call it, before start and
        // resume.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
        ReYunUtils.init(game.get(), "app1", "ch1");
        game.start().resume();
        // a second screen opening and closing while the game stays resumed sends no quit.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        String session = events(2).get(1).get("_session_id").getAsString();

        game.pause().stop();
        // 29 seconds in the background; the marker, sent after them, is the third event, so no
        // quit went out in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        ReYunUtils.track("marker");
        assertEquals("custom marker", type(events(3).get(2)));
        // the thirtieth second sends app_quit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("app_quit ", type(events(4).get(3)));

        game.resume();
        JsonObject start = events(5).get(4);
        assertEquals("app_start ", type(start));
        // coming back after a quit starts a new session with a new id.
        assertNotEquals(session, start.get("_session_id").getAsString());

        // destroying the last activity sends app_quit at once, with no idle time.
        game.pause().stop().destroy();
        assertEquals("app_quit ", type(events(6).get(5)));
    }
}
