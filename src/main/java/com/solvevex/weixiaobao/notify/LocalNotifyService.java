/*
 * Posts a reminder notification each time the service is started, through the onStart callback.
 * Each start fetches the notification manager, decodes the launcher icon, and builds a fresh
 * notification with sound, vibration, lights and a tap intent for SendAlarmActivity. The fields
 * only hold the latest start's objects, and the fixed id is the one value carried from start to
 * start. The service does no work when created or destroyed.
 */
package com.solvevex.weixiaobao.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.func.SendAlarmActivity;

public class LocalNotifyService extends Service {
    private int send_notify_id = 1;
    private NotificationManager mManager;
    private Notification notify1;
    private Bitmap LargeBitmap=null;

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);


        mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Tapping the notification opens the reminder screen; auto-cancel then clears it.
        Intent notifyIntent = new Intent(getApplicationContext(), SendAlarmActivity.class);

        // Decoded again on every start; the field keeps only the latest bitmap.
        LargeBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

        // The shown timestamp is one second after build time. The PendingIntent uses request code
        // 0 and flags 0, so a later start with an equal intent gets back the existing
        // PendingIntent.
        mBuilder.setContentTitle("群发提醒")
                .setContentText("公众号："+"的群发提醒")
                .setTicker("群发提醒")
                .setLargeIcon(LargeBitmap)
                .setSmallIcon(R.mipmap.icon_send)
                .setWhen(System.currentTimeMillis()+1000)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentIntent(android.app.PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent, 0))
                .setAutoCancel(true);

        notify1 = mBuilder.build();
        // The id is always send_notify_id, the one SendAlarmActivity cancels, so each start
        // replaces the previous reminder instead of stacking a new one.
        mManager.notify(send_notify_id, notify1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
