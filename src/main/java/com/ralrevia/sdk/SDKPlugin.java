/*
 * Registers the ad query and show handlers with EventPlugin and provides lifecycle hooks for the
 * engine to call. Query handlers reply in two steps: the first Call registers a one-shot reply
 * handler. The engine's following Call with the name Call! then writes the boolean into slot 0 of
 * token 1. The channel check runs once, when the class is initialized.
 */
package com.ralrevia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ralrevia.luaext.EventPlugin;

public class SDKPlugin {

    public static Activity mainActivity;

    public static String Tag = "AD_SDK";
    /**
     * Must equal the name EventPlugin treats as one-shot; otherwise reply handlers would stay
     * registered and run again on every call.
     */
    private static String EventCall = "Call!";
    private static String CHANNEL_SEA = "googleplay_sea";

    /**
     * Set by the static initializer from getChannel, so whatever getChannel reads must be
     * available before SDKPlugin is first used.
     */
    private static boolean isSeaChannel;

    static {
        // Evaluated once when the class initializes, so a later channel change does not update
        // this flag.
        isSeaChannel = EventPlugin.getChannel().equals(CHANNEL_SEA);
    }

    public static void OnCreate() {
        Log.d(Tag, "channel is " + EventPlugin.getChannel());
        if (!isSeaChannel) {
            return;
        }
    }

    public static void Init() {
        // Query handlers answer indirectly. Each one registers a handler under EventCall that
        // writes the boolean result when that event runs.
        EventPlugin.RegHandler("Ad_IsShow", new Runnable() {
            @Override
            public void run() {
                EventPlugin.RegHandler(EventCall, new Runnable() {
                    @Override
                    public void run() {
                        // Example: the engine calls Ad_IsShow and gets an empty reply, then calls
                        // Call! and gets [true]. After that, Call! returns null until another
                        // query registers a reply handler again.
                        EventPlugin.SetParamCount(1, 1);
                        EventPlugin.SetValBool(true);
                        EventPlugin.SetParam(1, 0);
                    }
                });
            }
        });
        EventPlugin.RegHandler("AdTimingSDK_IsReady", new Runnable() {
            @Override
            public void run() {
                // Read here, so the answer reflects readiness when the query arrives, not when
                // EventCall runs.
                boolean isReady = IsReady();
                EventPlugin.RegHandler(EventCall, new Runnable() {
                    @Override
                    public void run() {
                        // Sizes token 1 to one slot so SetParam can store the answer at index 0.
                        EventPlugin.SetParamCount(1, 1);
                        EventPlugin.SetValBool(isReady);
                        EventPlugin.SetParam(1, 0);
                    }
                });
            }
        });
        EventPlugin.RegHandler("AdTimingSDK_ShowAD", new Runnable() {
            @Override
            public void run() {
                // Slot 0 of token 0 holds the first argument the engine passed to Call, so
                // Call("AdTimingSDK_ShowAD", "x") gives extId x. Nothing is written back, so the
                // reply is empty.
                String extId = getStringFromEnvent(0);
                ShowAds(extId);
            }
        });
    }

    public static void OnActivityResult(int requestCode, int resultCode, final Intent intent) {

    }

    public static void OnResume() {
    }

    public static void OnPause() {
    }

    public static void OnDestroy() {

    }

    public static void OnBackPressed() {

    }

    /**
     * The UI thread is posted to only when the returned Runnable runs, and mainActivity must be
     * non-null by then.
     */
    public static Runnable RunOnUIThread(final Runnable raw) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // runOnUiThread runs the wrapped Runnable at once when already on the UI thread
                // and posts it otherwise.
                mainActivity.runOnUiThread(raw);
            }
        };
        return r;
    }

    public static void ShowAds(String extId) {
        Log.d(Tag, "extId is: " + extId);
    }

    /**
     * Always false, so AdTimingSDK_IsReady always answers false.
     */
    public static boolean IsReady() {
        // check whether hava ad.
        return false;
    }

    public static String getStringFromEnvent(int pos) {
        // Selects parameter pos before the string is read, so keep this order.
        EventPlugin.GetParam(0, pos);
        return EventPlugin.GetValStr();
    }


}
