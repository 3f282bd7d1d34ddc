package com.belrevex.overseas.sdk.util;

import android.content.Context;

public class Util {

    /**
     * The id of the resource of that name and type ("id", "layout", "style", ...) in the app's package.
     */
    public static int getResID(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
