package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for the TPNS push server's last step, which is not rebuilt (the tests and the engine
 * stand-in call it): hands this device a message as the server would. A notification is posted
 * in the status bar and reported as shown, and tapping it reports the click; any other message is
 * an in-app message, handed to the app only.
 */
public final class XGPushDelivery {
    private static final String CHANNEL = "tpns_default";
    private static int lastId;

    private XGPushDelivery() {
    }

    public static void deliver(Context context, boolean notification, String title, String content, String customContent, String activity) {
        Context app = context.getApplicationContext();
        XGPushManager.log(app, (notification ? "notification " : "message ") + title);
        if (!notification) {
            XGPushBaseReceiver.send(app, XGPushBaseReceiver.TEXT, 0, new XGPushTextMessage(title, content, customContent));
            return;
        }
        int id = ++lastId;
        PendingIntent tap = PendingIntent.getBroadcast(app, id, XGPushBaseReceiver.intent(app, XGPushBaseReceiver.CLICKED, 0,
                new XGPushClickedResult(activity, title, content, customContent, id)), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            XGPushManager.notifications(app).createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(app, CHANNEL);
        } else {
            builder = new Notification.Builder(app);
        }
        XGPushManager.notifications(app).notify(id, builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(content).setContentIntent(tap).setAutoCancel(true).build());
        XGPushBaseReceiver.send(app, XGPushBaseReceiver.SHOWED, 0,
                new XGPushShowedResult(title, content, customContent, activity, id, id, UUID.randomUUID().toString()));
    }
}
