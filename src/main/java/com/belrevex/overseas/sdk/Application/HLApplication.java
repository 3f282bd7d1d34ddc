package com.belrevex.overseas.sdk.Application;

import android.app.Application;

/**
 * The overseas SDK's Application, which a channel's Application extends.
 */
public class HLApplication extends Application {
}
