/*
 * Keeps one float button in static fields. init replaces any previous button. onPause and onResume
 * only change its visibility. onConfigurationChanged moves it, and onLogout or onDestroy remove
 * it. Every method except init does nothing while no button exists.
 */
package com.belrevex.overseas.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.login.R;

/**
 * The float button over the game's window after login: a tap opens the account page; hidden while
 * the game is paused, put back at the left edge when the screen turns, removed at logout.
 */
public class MyWindowManager {
    /**
     * The three fields belong to the current button only and are replaced together by init.
     */
    private static WindowManager windowManager;
    private static ImageView floatView;
    private static WindowManager.LayoutParams params;

    public static void init(Activity activity) {
        // Removing the old view first means that calling init twice never leaves two buttons on
        // screen.
        onDestroy();
        windowManager = activity.getWindowManager();
        floatView = new ImageView(activity);
        floatView.setImageResource(R.drawable.hl_float_button);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HLSdk.getApi().accountManage();
            }
        });
        // It is an application window tied to the activity. Because it is not focusable, key input
        // stays with the game.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Anchored to the top-left, so x and y are offsets from the top-left corner.
        params.gravity = Gravity.START | Gravity.TOP;
        // Starts at the left edge a third of the way down. For example, a height of 1920 px gives
        // y = 640.
        params.y = activity.getResources().getDisplayMetrics().heightPixels / 3;
        windowManager.addView(floatView, params);
    }

    public static void onPause() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    public static void onResume() {
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    public static void onConfigurationChanged(Context context, Configuration newConfig) {
        if (floatView != null) {
            params.x = 0;
            // The new height is converted from dp to px. For example, 640 dp at density 3.0 is
            // 1920 px, which gives y = 640.
            params.y = (int) (newConfig.screenHeightDp * context.getResources().getDisplayMetrics().density / 3);
            windowManager.updateViewLayout(floatView, params);
        }
    }

    public static void onLogout() {
        onDestroy();
    }

    public static void onDestroy() {
        if (floatView != null) {
            // The field is cleared, so a second call, or one after logout, removes nothing.
            windowManager.removeView(floatView);
            floatView = null;
        }
    }
}
