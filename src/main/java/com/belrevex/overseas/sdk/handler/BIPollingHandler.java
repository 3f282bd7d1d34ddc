/*
 * Sends a heartbeat BI record at once and then repeatedly on the main looper until stop(). Only
 * one beat Runnable exists at a time: start cancels the previous one, and each run sends a record
 * and then schedules itself again. Each record carries the product id, the day of the send, and a
 * JSON string with the device UDID and the millisecond time.
 */
package com.belrevex.overseas.sdk.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.Util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a "heartbeat" BI metric for this device at once and then every given number of seconds,
 * until stop().
 */
public class BIPollingHandler {
    public static final int BEAT_SECONDS = 60;

    /**
     * Bound to the main looper, so every beat after the first runs on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The beat currently scheduled, or null when stopped; both methods that touch it are
     * synchronized.
     */
    private static Runnable beat;

    public static synchronized void startPollingService(Context context, final int seconds) {
        // Cancels any running beat first, so calling start twice replaces the schedule instead of
        // doubling it.
        stop();
        // Keeps the application context so the repeating Runnable does not hold an activity.
        final Context app = context.getApplicationContext();
        beat = new Runnable() {
            @Override
            public void run() {
                sendHeartbeat(app);
                // Uses a long multiplication, so 60 seconds becomes 60000 ms without int overflow.
                // The next beat is scheduled after this send starts.
                handler.postDelayed(this, seconds * 1000L);
            }
        };
        // The first beat runs right away on the caller's thread; later ones come from the handler.
        beat.run();
    }

    public static synchronized void stop() {
        if (beat != null) {
            handler.removeCallbacks(beat);
            beat = null;
        }
    }

    private static void sendHeartbeat(Context context) {
        // One timestamp feeds both the date and the time fields, so the two always describe the
        // same moment.
        String timeStamp = System.currentTimeMillis() + "";
        Map<String, String> params = new HashMap<>();
        params.put("snid", "300");
        params.put("gameid", BuildPackageInfo.getInstance().getProductId() + "");
        params.put("ds", Util.dateFormat(timeStamp, "yyyy-MM-dd"));
        params.put("metric", "heartbeat");
        Map<String, String> json = new HashMap<>();
        json.put("udid", AccessHttpService.getUDID());
        json.put("time", timeStamp);
        // The inner map is sent as one JSON-encoded string parameter.
        params.put("jsonString", new JSONObject(json).toString());
        BelrevexHttpMethods.getInstance().sendBIData(context, params, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogUtil.print("heartbeat: " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.e("heartbeat failed", t);
            }
        });
    }
}
