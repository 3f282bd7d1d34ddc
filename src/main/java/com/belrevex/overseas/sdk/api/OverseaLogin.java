/*
 * Provides the login-related part of IHLSdk, including its lifecycle hooks.
 */
package com.belrevex.overseas.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The login module, loaded by HLSdk by class name.
 */
public interface OverseaLogin {

    /**
     * It receives the same arguments as IHLSdk.init.
     */
    void init(IHLSdk sdk, Activity activity, LoginCallback loginCallback);

    void accountManage();

    void login(Activity activity);

    void logout(Activity activity);

    void onPause(Context context);

    void onResume(Context context);

    void onConfigurationChanged(Context context, Configuration newConfig);

    void onDestroy(Context context);
}
