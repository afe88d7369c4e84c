// NotificationUtil: posts the notifications of Getui pushes (DemoIntentService, PushDemoReceiver).
// Each push gets its own notification (they stack); a tap opens the given screen with the push's
// data as extras. On API 26+ they go to the channel "wxb_push".
package com.solvevex.weixiaobao.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solvevex.weixiaobao.R;

import org.json.JSONObject;

import java.util.Map;

public class NotificationUtil {

    public static final String CHANNEL_ID = "wxb_push";
    /** Broadcast sent when a push reports new fan messages (the message screens recount). */
    public static final String ACTION_NEW_MESSAGE = "NOTIFY_NEW_MESSAGE";

    private static NotificationUtil instance;

    private final Context context;
    private final NotificationManager manager;
    private int nextId = 1;

    private NotificationUtil(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    this.context.getString(R.string.utils_notify_channel), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
    }

    /** The helper of this application (made anew when the application object is a new one). */
    public static synchronized NotificationUtil getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new NotificationUtil(context);
        }
        return instance;
    }

    /** A notification that opens {@code cls}. */
    public void showIntentActivity(String title, String content, String ticker, Class<?> cls) {
        showIntentActivity(title, content, ticker, cls, null);
    }

    /** A notification that opens {@code cls} with each entry of {@code extras} as a String extra. */
    public void showIntentActivity(String title, String content, String ticker, Class<?> cls, Map<String, String> extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        notify(title, content, ticker, intent);
    }

    /**
     * A new-fan-message push: tells the open message screens (broadcast NOTIFY_NEW_MESSAGE) and
     * posts a notification opening {@code cls} with the push JSON as the "data" extra.
     */
    public void showIntenttoMsgActivity(String title, String content, String ticker, Class<?> cls, JSONObject json) {
        context.sendBroadcast(new Intent(ACTION_NEW_MESSAGE).setPackage(context.getPackageName()));
        Intent intent = new Intent(context, cls);
        if (json != null) {
            intent.putExtra("data", json.toString());
        }
        notify(title, content, ticker, intent);
    }

    private synchronized void notify(String title, String content, String ticker, Intent intent) {
        if (manager == null) {
            return;
        }
        int id = nextId++;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, flags);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pending)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        }
        builder.setStyle(new Notification.BigTextStyle().bigText(content));
        manager.notify(id, builder.build());
    }
}
