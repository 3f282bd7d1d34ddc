/*
 * Robolectric tests of two engine paths: the per-day event counter that SpManager keeps in the
 * engine's shared preferences, and how Okhttp3Loader reports a refused post to the stub event
 * receiver. Before each test, setUp resets the stub server and initialises Global with a default
 * config, and only then takes Global's preferences. As a result, the first test writes straight
 * into the store that SpManager reads, as its assertions rely on. The first test seeds the date
 * and count keys and checks how each read advances them. The second posts bodies the receiver
 * rejects and checks that both the blocking load and the callback load report HTTP 400 and that
 * nothing is recorded.
 */
package com.reyun.solar.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import com.belrevex.stub.StubServer;
import com.reyun.solar.engine.net.Okhttp3Loader;
import com.reyun.solar.engine.net.SeCallBack;
import com.reyun.solar.engine.net.SeRequest;
import com.reyun.solar.engine.net.SeResponse;
import com.reyun.solar.engine.net.SeResponseException;
import com.reyun.solar.engine.tracker.TrackEventType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SolarEngineTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        StubServer.get().reset();
        Global.getInstance().init(RuntimeEnvironment.getApplication(), new SolarEngineConfig.Builder().build());
        prefs = Global.getInstance().getSharedPreferences();
    }

    @Test
    public void logCountRisesOnTheSameDayAndRestartsOnANewDay() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Seeding today's date keeps the counter on the same day; apply() updates the in-memory
        // preferences at once, so the reads below see 5 without waiting for the disk write.
        prefs.edit().putString("current_date", today).putInt("log_count", 5).apply();
        // Each counted read answers the stored count and leaves one more behind: the custom event
        // answers 5 and stores 6, then application start answers 6 and stores 7.
        assertEquals(5, SpManager.getInstance().getLogCount(TrackEventType.TRACK_EVENT_TYPE_CUSTOM));
        assertEquals(6, SpManager.getInstance().getLogCount(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START));

        // Single-start and user-set events are not counted: they answer 0 and leave the stored 7
        // untouched, as the check below proves.
        assertEquals(0, SpManager.getInstance().getLogCount(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START_SINGLE));
        assertEquals(0, SpManager.getInstance().getLogCount(TrackEventType.TRACK_EVENT_TYPE_USER_SET));
        assertEquals(7, prefs.getInt("log_count", 0));

        // A past date makes the next counted read start a new day: it answers 1 and rewrites
        // current_date to today, so the read after it answers 2 on the same day.
        prefs.edit().putString("current_date", "2000-01-01").apply();
        assertEquals(1, SpManager.getInstance().getLogCount(TrackEventType.TRACK_EVENT_TYPE_CUSTOM));
        assertEquals(today, prefs.getString("current_date", ""));
        assertEquals(2, SpManager.getInstance().getLogCount(TrackEventType.TRACK_EVENT_TYPE_CUSTOM));
    }

    @Test
    public void aNon2xxAnswerFailsBothLoads() throws Exception {
        // the receiver refuses an event that is not JSON, or empty, with HTTP 400
        SeRequest request = SeRequest.create().url(Global.getInstance().getDomainNameManagement().getBaseDomainName()
                + "receiver/api/sdk/event").post("not json");
        // Each body goes to the same URL in a fresh request; syncLoad must throw
        // SeResponseException with the status, so reaching fail means a 400 answer was taken as
        // success.
        for (String body : new String[] {"not json", ""}) {
            try {
                new Okhttp3Loader(SeRequest.create().url(request.getUrl()).post(body)).syncLoad();
                fail("no exception");
            } catch (SeResponseException e) {
                assertEquals(400, e.getCode());
            }
        }

        // The future carries the callback's verdict back to the test thread; get waits at most 10
        // seconds and throws TimeoutException if neither callback runs.
        CompletableFuture<String> result = new CompletableFuture<>();
        new Okhttp3Loader(request).asyncLoad(new SeCallBack() {
            @Override
            public void onFailed(SeRequest failed, SeResponse response) {
                // The status and whether the failed request has the sent URL are packed into one
                // string, so a single assertEquals checks both.
                result.complete("failed " + response.code() + " " + failed.getUrl().equals(request.getUrl()));
            }

            @Override
            public void onSuccess(SeRequest succeeded, SeResponse response) {
                result.complete("success " + response.code());
            }
        });
        assertEquals("failed 400 true", result.get(10, TimeUnit.SECONDS));
        // None of the refused posts, blocking or asynchronous, may show up among the events the
        // stub server recorded.
        assertTrue(StubServer.get().reyunEvents.isEmpty());
    }
}
