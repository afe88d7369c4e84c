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
        // This intent is never attached to the notification, so tapping it opens nothing and
        // auto-cancel only clears it.
        Intent notifyIntent = new Intent(getApplicationContext(), SendAlarmActivity.class);

        // The bitmap is decoded again on every start and kept in a field until the next start
        // overwrites it.
        LargeBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

        // The content text joins a label with an empty name, so no account name ever shows.
        mBuilder.setContentTitle("群发提醒")
                .setContentText("公众号："+"的群发提醒")
                .setTicker("群发提醒")
                .setLargeIcon(LargeBitmap)
                .setSmallIcon(R.mipmap.icon_send)
                .setWhen(System.currentTimeMillis()+1000)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true);

        notify1 = mBuilder.build();
        // With send_notify_id at 1 the id is always 0, so each start replaces the previous
        // reminder instead of stacking a new one.
        mManager.notify(send_notify_id -1, notify1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
