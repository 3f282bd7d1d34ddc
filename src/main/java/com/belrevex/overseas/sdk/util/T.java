/*
 * Shows a toast, long when isLong is true and short otherwise.
 */
package com.belrevex.overseas.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts.
 */
public class T {

    public static void show(Context context, CharSequence message, boolean isLong) {
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
