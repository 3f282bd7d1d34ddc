/*
 * Application entry point for this channel. After MultiDex is installed, it starts a background
 * lookup of the Google advertising ID and initializes AppsFlyer with the dev key taken from the
 * channel's extend info. The advertising ID is copied to HLSdk, the HTTP header and the channel
 * implementation only when it is non-empty, and AppsFlyer init does not wait for it.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex_global;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.application.OldProcessApplicationImpl;
import com.belrevex.open.fastaccess.channel.impl.af.AppsflyerUtil;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.overseas.sdk.Application.HLApplication;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.util.AccessHttpService;

public class BELREVEX_GLOBALApplication extends HLApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after super.attachBaseContext so that classes in secondary dex files can
        // load before onCreate runs.
        MultiDex.install(this);
        Log.i("GLOBALApplication", "MultiDex.install");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    public static void getGaid(Application application) {
        // Runs on a new thread because getAdvertisingIdInfo blocks and cannot be called on the
        // main thread.
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application);

                if (!TextUtils.isEmpty(adInfo.getId())){
                    HLSdk.googleADID = adInfo.getId();
                    AccessHttpService.putGoogleAdidHeader(HLSdk.googleADID);
                    LogUtil.i("HLSdk.googleADID = " + HLSdk.googleADID);
                    BELREVEX_GLOBALChannelInterfaceImpl.gaid = adInfo.getId();
                }
            } catch (Exception e) {
                // On any failure the stack trace is printed and the ID fields stay unset.
                e.printStackTrace();
            }
        }).start();

    }

    public static void init(Application application){
        getGaid(application);
        BuildPackageInfo buildPackageInfo = OldProcessApplicationImpl.getBuildPackageInfo(application);
        // extendInfo is parsed as JSON; if appsflyerDevKey is missing, getString returns null,
        // which AppsflyerUtil.init treats as not configured and returns early.
        JSONObject jsonObject = JSON.parseObject(buildPackageInfo.getChannelInfo().getExtendInfo());
        //初始化 AppsFlyer
        AppsflyerUtil.getInstance().init(application, jsonObject.getString("appsflyerDevKey"));
    }

}
