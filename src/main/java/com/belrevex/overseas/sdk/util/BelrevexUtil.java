/*
 * Sets window layout parameters so a floating view attaches as a panel of the current activity's
 * window.
 */
package com.belrevex.overseas.sdk.util;

import android.view.WindowManager;

public class BelrevexUtil {

    /**
     * A view floating over the game: a panel window on top of the Activity's own window, which
     * needs no overlay permission.
     */
    public static void setFloatViewWindowType(WindowManager.LayoutParams params) {
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    }
}
