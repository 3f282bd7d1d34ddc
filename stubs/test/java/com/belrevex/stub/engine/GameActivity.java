package com.belrevex.stub.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ralrevia.luaext.DistributePlugin;
import com.ralrevia.luaext.EventPlugin;

/**
 * Stand-in for the game engine's Activity (the host): it calls DistributePlugin as the engine
 * does, the start from onCreate and each lifecycle call from the matching callback.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DistributePlugin.mainActivity = this;
        DistributePlugin.PreInit(EventPlugin.getChannel(), 1);
        DistributePlugin.Load();
        DistributePlugin.OnCreate();
        DistributePlugin.Init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        DistributePlugin.OnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DistributePlugin.OnRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DistributePlugin.OnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DistributePlugin.OnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DistributePlugin.OnStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DistributePlugin.OnDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DistributePlugin.OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DistributePlugin.OnConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DistributePlugin.OnNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DistributePlugin.OnSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // No call to super, so unlike Activity's default the back key never finishes this screen
        // by itself; what happens is left wholly to DistributePlugin.OnBackPressed.
        DistributePlugin.OnBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DistributePlugin.OnRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
