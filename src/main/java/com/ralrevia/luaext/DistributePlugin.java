/*
 * Static relay that a host activity calls at each lifecycle step; each method hands the call to
 * SDKPlugin, to BelrevexSDKPlugin or to both, with SDKPlugin going first wherever both are called
 * except for activity results. The host must assign mainActivity before OnCreate, because OnCreate
 * is where that activity is copied into both plugins' own static fields.
 */
package com.ralrevia.luaext;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ralrevia.hoolaisdk.BelrevexSDKPlugin;
import com.ralrevia.sdk.SDKPlugin;

/**
 * Forwards activity lifecycle calls to SDKPlugin and BelrevexSDKPlugin. Only BelrevexSDKPlugin gets
 * the stop, start, restart, configuration, intent, saved-state, back and permission events.
 */
public class DistributePlugin {

    static {
        // Runs once, when the class is first initialized; if the native library cannot be loaded,
        // initialization throws and no method here can be used.
        System.loadLibrary("DistributePlugin");
    }

    /**
     * Read only by OnCreate, so a later change is not passed on to the plugins.
     */
    public static Activity mainActivity;
    public static Object eventObject;

    public static void PreInit(String channelName, int debug) {

    }

    public static void Load() {
    }

    public static void OnCreate() {
        // Each plugin receives the activity before its create call, so the activity is in place
        // while the plugin sets itself up.
        SDKPlugin.mainActivity = mainActivity;
        SDKPlugin.OnCreate();

        BelrevexSDKPlugin.mainActivity = mainActivity;
        BelrevexSDKPlugin.onCreate();
    }

    public static void OnStop() {
        BelrevexSDKPlugin.onStop();
    }

    public static void OnDestroy() {
        SDKPlugin.OnDestroy();
        BelrevexSDKPlugin.onDestroy();
    }

    public static void OnResume() {

        SDKPlugin.OnResume();
        BelrevexSDKPlugin.onResume();
    }

    public static void OnPause() {

        SDKPlugin.OnPause();
        BelrevexSDKPlugin.onPause();
    }

    public static void OnRestart() {
        BelrevexSDKPlugin.onRestart();
    }

    public static void OnStart() {
        BelrevexSDKPlugin.onStart();
    }

    public static void OnActivityResult(int requestCode, int resultCode, final Intent intent) {
        // BelrevexSDKPlugin receives the result before SDKPlugin does.
        BelrevexSDKPlugin.onActivityResult(requestCode, resultCode, intent);
        SDKPlugin.OnActivityResult(requestCode, resultCode, intent);
    }

    public static void OnConfigurationChanged(final Configuration newConfig) {
        BelrevexSDKPlugin.onConfigurationChanged(newConfig);
    }

    public static void OnNewIntent(final Intent intent) {
        BelrevexSDKPlugin.onNewIntent(intent);
    }

    public static void OnSaveInstanceState(final Bundle outState) {
        BelrevexSDKPlugin.onSaveInstanceState(outState);
    }

    public static void OnBackPressed() {
        BelrevexSDKPlugin.onBackPressed();
    }

    public static void OnRequestPermissionsResult(final int requestCode, final String permissions[],
                                                  final int[] grantResults) {
        BelrevexSDKPlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    public static void Init() {
        SDKPlugin.Init();
        BelrevexSDKPlugin.Init();
    }

    /**
     * Returns true for every request and result code without consulting either plugin.
     */
    public static boolean HandleActivityResult(int requestCode, int resultCode, Intent intent) {
        return true;
    }
}
