/*
 * Looks up resource ids by name through reflection on the public static int fields of R.layout and
 * R.id.
 */
package com.belrevex.overseas.sdk.util;

import android.content.Context;

import com.belrevex.overseas.sdk.login.R;

/**
 * Resource ids of this package by name.
 */
public class ResUtils {

    /**
     * The ids come from the package's R classes, so there is nothing to keep of the context.
     */
    public static void init(Context context) {
    }

    public static int getLayoutId(String name) {
        return getId(R.layout.class, name);
    }

    public static int getViewId(String name) {
        return getId(R.id.class, name);
    }

    private static int getId(Class<?> type, String name) {
        try {
            return type.getField(name).getInt(null);
        } catch (Exception e) {
            // Any lookup failure, such as an unknown name, is logged and returns 0, so callers get
            // 0 instead of an exception.
            LogUtil.e("no resource " + type.getSimpleName() + "/" + name);
            return 0;
        }
    }
}
