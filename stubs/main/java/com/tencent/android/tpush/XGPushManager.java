package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.tpns.baseapi.core.net.HttpRequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Tencent TPNS's push manager (no registry serves TPNS), with the members the
 * project calls, working on the device alone: the token is made once and kept, the device's one set
 * of tags is kept in the app's preferences (the tag key only names the operation in the log),
 * notifications go through the NotificationManager, and the answers reach the callbacks on the
 * main thread. The push server is not rebuilt: XGPushDelivery hands the device a message as the
 * server would.
 */
public class XGPushManager {
    private static final String TAGS = "tpns_tags";
    /** what the stand-in did in this process, for the log upload */
    private static final List<String> LOG = new ArrayList<>();

    /**
     * The token is a random UUID with its dashes removed, made on the device and reused until
     * unregisterPush removes it, whereas TPNS gets the token from its push server.
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        log(context, "register " + token);
        final String result = token;
        answer(() -> callback.onSuccess(result, 0));
        XGPushBaseReceiver.send(context, XGPushBaseReceiver.REGISTER, 0, new XGPushRegisterResult(token));
    }

    /** no more pushes to this token: the next registration makes a new one */
    public static void unregisterPush(Context context) {
        prefs(context).edit().remove("token").apply();
        log(context, "unregister");
        XGPushBaseReceiver.send(context, XGPushBaseReceiver.UNREGISTER, 0, null);
    }

    public static void appendTags(Context context, String tagKey, Set<String> tags, XGIOperateCallback callback) {
        Set<String> kept = tags(context);
        kept.addAll(tags);
        saveTags(context, tagKey, kept, callback);
    }

    public static void clearAndAppendTags(Context context, String tagKey, Set<String> tags, XGIOperateCallback callback) {
        saveTags(context, tagKey, new TreeSet<>(tags), callback);
    }

    public static void delTags(Context context, String tagKey, Set<String> tags, XGIOperateCallback callback) {
        Set<String> kept = tags(context);
        kept.removeAll(tags);
        saveTags(context, tagKey, kept, callback);
    }

    public static void clearTags(Context context, String tagKey, XGIOperateCallback callback) {
        saveTags(context, tagKey, new TreeSet<>(), callback);
    }

    /** the device's tags, in their order, from offset, at most limit: JSON {"tags": [...]} */
    public static void queryTags(Context context, String tagKey, int offset, int limit, final XGIOperateCallback callback) {
        List<String> kept = new ArrayList<>(tags(context));
        int from = Math.min(offset, kept.size());
        JSONArray page = new JSONArray(kept.subList(from, Math.min(from + limit, kept.size())));
        final String result = new JSONObject(Collections.singletonMap("tags", page)).toString();
        answer(() -> callback.onSuccess(result, 0));
    }

    public static void cancelAllNotifaction(Context context) {
        notifications(context).cancelAll();
    }

    public static void createNotificationChannel(Context context, String channelId, String channelName, boolean enableVibration,
                                                 boolean enableLights, boolean enableSound, Uri soundUri) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(enableVibration);
            channel.enableLights(enableLights);
            if (!enableSound || soundUri != null) {
                channel.setSound(enableSound ? soundUri : null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            notifications(context).createNotificationChannel(channel);
        }
    }

    /** writes this process's log to the app's files and answers the file's path */
    public static void uploadLogFile(Context context, final HttpRequestCallback callback) {
        final File file = new File(context.getFilesDir(), "tpns/tpns.log");
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            synchronized (LOG) {
                for (String line : LOG) {
                    out.write(line + "\n");
                }
            }
            answer(() -> callback.onSuccess(file.getPath()));
        } catch (final IOException e) {
            answer(() -> callback.onFailure(-1, e.toString()));
        }
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("tpns", Context.MODE_PRIVATE);
    }

    static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void log(Context context, String line) {
        synchronized (LOG) {
            LOG.add(System.currentTimeMillis() + " " + line);
        }
        if (XGPushConfig.isEnabled(context, "debug")) {
            Log.d("TPNS", line);
        }
    }

    private static Set<String> tags(Context context) {
        return new TreeSet<>(context.getSharedPreferences(TAGS, Context.MODE_PRIVATE).getStringSet("tags", Collections.emptySet()));
    }

    private static void saveTags(Context context, final String tagKey, Set<String> tags, final XGIOperateCallback callback) {
        context.getSharedPreferences(TAGS, Context.MODE_PRIVATE).edit().putStringSet("tags", tags).apply();
        log(context, "tags " + tagKey + " " + tags);
        answer(() -> callback.onSuccess(tagKey, 0));
    }

    private static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
