/*
 * Tests how HLSdk.reportData and setUserExtData fan one game event out to the Adjust, Facebook and
 * Firebase reporters. Adjust packages are caught by a proxy package handler put in through
 * AdjustFactory. Facebook events are read back from the log lines that Facebook's SDK writes when
 * its debug logging is on. Firebase calls are redirected by reflection into a FirebaseRecorder.
 * Each test runs a global init and a fake login with uid 42 first, because the reports carry that
 * uid.
 */
package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IPackageHandler;
import com.belrevex.overseas.sdk.model.EventReportType;
import com.belrevex.overseas.sdk.observer.FirebaseReportObserver;
import com.belrevex.overseas.sdk.subject.EventReporter;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HLSdkReportTest extends SdkTestBase {

    /** what the Firebase observer hands to FirebaseAnalytics.logEvent */
    public static class FirebaseRecorder {
        /**
         * Each entry is {event name, Bundle}, kept in call order.
         */
        final List<Object[]> events = new ArrayList<>();

        public void logEvent(String name, Bundle params) {
            events.add(new Object[]{name, params});
        }
    }

    /**
     * Builds a sorted map from alternating key and value arguments. For example, ("b", "2", "a",
     * "1") gives {a=1, b=2}. A repeated key keeps its last value, and an odd count throws on the
     * missing value.
     */
    private static TreeMap<String, String> params(String... keyValues) {
        TreeMap<String, String> map = new TreeMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void reportDataReachesAdjustAndFacebookWithTheirArguments() throws Exception {
        List<ActivityPackage> adjust = new ArrayList<>();
        // The proxy returns null for every IPackageHandler method and records only the packages
        // passed to addPackage. Nothing is ever sent to Adjust.
        AdjustFactory.setPackageHandler((IPackageHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IPackageHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addPackage")) {
                        adjust.add((ActivityPackage) args[0]);
                    }
                    return null;
                }));
        // The Adjust SDK must be created and resumed before init, or the reporter's track calls
        // would not turn into packages.
        Adjust.onCreate(new AdjustConfig(activity, "abcdefghijkl", AdjustConfig.ENVIRONMENT_SANDBOX));
        Adjust.onResume();
        // Facebook only writes the "Created app event" lines that facebookEvents parses when debug
        // and APP_EVENTS logging are on.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        initGlobal();
        login(42);

        // LEVEL_UP is one of the fixed event names. The test expects it to reach Adjust with only
        // the mapped level argument, and to reach Facebook with every argument.
        HLSdk.getApi().reportData("LEVEL_UP", params("LEVEL", "5", "OTHER", "x"));
        // a game's own event: its name is the Adjust token, and it keeps every argument
        HLSdk.getApi().reportData("own123", params("OTHER", "x"));
        // the fixed events' tokens: the type's value, then each non-empty param value
        HLSdk.getApi().reportData(EventReportType.ADJUST_REPORT_ENTERSERVER, params("a", ""));
        // Four packages are expected: one that is not from these reports, and then the three
        // events in call order from index 1.
        idleUntil(() -> adjust.size() == 4);

        // callback_params is a JSON string. Besides the mapped level, it carries the logged-in uid
        // and the device's UDID as bi_device_id.
        Map<String, String> levelUp = adjust.get(1).getParameters();
        assertEquals("lvlup5", levelUp.get("event_token"));
        JSONObject callback = new JSONObject(levelUp.get("callback_params"));
        assertEquals("5", callback.getString("ADJUST_REPORT_LEVEL"));
        assertEquals("42", callback.getString("uid"));
        assertEquals(AccessHttpService.getUDID(), callback.getString("bi_device_id"));
        assertFalse(callback.has("OTHER"));
        assertEquals("own123", adjust.get(2).getParameters().get("event_token"));
        assertEquals("x", new JSONObject(adjust.get(2).getParameters().get("callback_params")).getString("OTHER"));
        // ENTERSERVER's only param value is empty, so the type's own value alone makes the token.
        assertEquals("enter2", adjust.get(3).getParameters().get("event_token"));
        assertEquals("42", new JSONObject(adjust.get(3).getParameters().get("callback_params")).getString("uid"));

        // Facebook keeps the game's event name and both raw params, unlike Adjust's filtered
        // callback.
        JSONObject facebook = facebookEvents().get(0);
        assertEquals("LEVEL_UP", facebook.getString("_eventName"));
        assertEquals("5", facebook.getString("LEVEL"));
        assertEquals("x", facebook.getString("OTHER"));
    }

    @Test
    public void setUserExtDataChecksKeepsAndReportsTheData() throws Exception {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        initGlobal();
        login(42);
        FirebaseRecorder firebase = new FirebaseRecorder();
        // observers is private on EventReporter, so reflection finds the Firebase observer
        // attached to HLSdk.userExtReporter.
        Field observers = EventReporter.class.getDeclaredField("observers");
        observers.setAccessible(true);
        for (Object observer : (List<?>) observers.get(HLSdk.userExtReporter)) {
            if (observer instanceof FirebaseReportObserver) {
                // Replacing both the analytics object and the Method the observer calls makes its
                // logEvent land on the recorder.
                setField(observer, "mFirebaseAnalytics", firebase);
                setField(observer, "logEvent", FirebaseRecorder.class.getMethod("logEvent", String.class, Bundle.class));
            }
        }

        Map<String, String> data = new HashMap<>();
        data.put("ACTION", "5");
        data.put("ZONE_ID", "3");
        // A SERVER_ID that is not a number is written back into the same map as "0". The map is
        // the game's own object: setUserExtData keeps it and fills in defaults.
        data.put("SERVER_ID", "not a number");
        data.put("ROLE_LEVEL", "12");
        data.put("CUSTOM_KEY", "k");
        HLSdk.getApi().setUserExtData(activity, data);

        assertSame(data, HLSdk.getUserExtData());
        assertEquals("0", data.get("SERVER_ID"));
        assertEquals("unknown", data.get("ROLE_NAME"));
        assertEquals("0", data.get("VIP"));
        // Keys other than the known ones are stored lower-cased, so CUSTOM_KEY becomes custom_key.
        assertEquals("k", data.get("custom_key"));
        assertEquals("3", HLSdk.getZoneId());
        assertEquals("0", HLSdk.getServerId());

        // Firebase: "5" is level_up, role_level goes as the long "level", zone as server_id
        assertEquals(1, firebase.events.size());
        // ACTION "5" maps to the Firebase event level_up, and ACTION itself is dropped from the
        // bundle.
        assertEquals("level_up", firebase.events.get(0)[0]);
        Bundle bundle = (Bundle) firebase.events.get(0)[1];
        assertEquals(12L, bundle.getLong("level"));
        assertEquals("3", bundle.getString("server_id"));
        assertEquals("42", bundle.getString("uid"));
        assertFalse(bundle.containsKey("action"));
        // Facebook gets the same sorted copy, without ACTION
        JSONObject facebook = facebookEvents().get(0);
        assertEquals("5", facebook.getString("_eventName"));
        assertFalse(facebook.has("ACTION"));
        assertEquals("k", facebook.getString("custom_key"));

        // A map without ACTION is refused with a toast, and the earlier map stays as the user
        // data.
        HLSdk.getApi().setUserExtData(activity, new HashMap<>(params("ZONE_ID", "1")));
        assertEquals(activity.getString(R.string.hl_actiontype_null), ShadowToast.getTextOfLatestToast());
        assertSame(data, HLSdk.getUserExtData());
        // tutorial_complete keeps its role and zone
        HLSdk.getApi().setUserExtData(activity, new HashMap<>(params("ACTION", "tutorial_complete", "ROLE_ID", "r1")));
        assertEquals("r1", ((Bundle) firebase.events.get(1)[1]).getString("role_id"));
    }

    /**
     * Sets a private instance field by name on the target's own class, not on its superclasses.
     */
    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
