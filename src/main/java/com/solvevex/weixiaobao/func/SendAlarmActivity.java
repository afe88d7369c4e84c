/*
 * Lets the user pick a reminder time and switch a local reminder on or off for the current
 * account. onCreate first restores the saved switch state and time from SPUtils, under a key built
 * from the account's original username, and fills the TimePicker. Only then does it attach the
 * switch listener. Each toggle reads the picker through getNowTime and stores "on_H:M" or
 * "off_H:M". Turning it on schedules a daily broadcast to LocalNotifyReceiver through AlarmManager;
 * turning it off cancels that alarm and the notification with id send_notify_id.
 */
package com.solvevex.weixiaobao.func;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.notify.LocalNotifyReceiver;
import com.solvevex.weixiaobao.utils.SPUtils;

import java.util.Calendar;

public class SendAlarmActivity extends BaseActivity {

    /**
     * Request code 0, flags 0 and the same Intent on every toggle make getBroadcast hand back the
     * same PendingIntent, so a later AlarmManager.setRepeating replaces the earlier alarm.
     */
    private PendingIntent pendingIntent;

    /**
     * Fallback time of 12:30, kept when nothing is stored yet.
     */
    private int defaultHour = 12;
    private int defaultMinute = 30;

    private Context mContext;

    private NotificationManager mNManager;
    /**
     * Passed to NotificationManager.cancel when the switch is turned off.
     */
    private int send_notify_id = 1; // 通知编号

    private Notification notify1;// 外部通知栏
    private Bitmap LargeBitmap = null;// 通知栏专用bitmap

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        setContentView(R.layout.activity_func_send_alarm);

        mContext = MyApplication.getMyContext();

        Account curAccount = WebchatComponent.getCurrentAccountInfo();
        String curAccountId = curAccount.getOriginalUsername();
        String nickName = curAccount.getNickName();
        String fakeId = curAccount.getFakeId();

        final TimePicker timePicker = (TimePicker) this.findViewById(R.id.timePicker);
        final Switch alarmSwitch = (Switch) this.findViewById(R.id.switch1);

        // The stored value looks like "on_9:5": the state, an underscore, then hour and minute
        // without zero padding.
        final String storageKey = curAccountId + "_send_alarm_config";
        String oldSetTime = (String) SPUtils.get(mContext, storageKey, "");

        // 读取存储状态
        String[] oldSetParts;
        int setHourNum = defaultHour;
        int setMinuteNum = defaultMinute;
        // An empty stored string splits into one element, so oldSetParts[1] throws
        // ArrayIndexOutOfBoundsException and the 12:30 defaults remain. For example, "on_9:5"
        // yields hour 9, minute 5 and a checked switch.
        try {
            oldSetParts = oldSetTime.split("_");
            setHourNum = Integer.parseInt(oldSetParts[1].split(":")[0]);
            setMinuteNum = Integer.parseInt(oldSetParts[1].split(":")[1]);
            //  设置开关状态
            if (oldSetParts[0].equals("on")) {
                // The switch is checked before the listener is attached, so restoring state
                // neither rewrites the preference nor schedules an alarm.
                alarmSwitch.setChecked(true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // 如果分割的数组越界异常 说明数组没有值
        }

        // 设置时间
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            timePicker.setHour(setHourNum);
            timePicker.setMinute(setMinuteNum);
        } else {
            timePicker.setCurrentHour(setHourNum);
            timePicker.setCurrentMinute(setMinuteNum);
        }

        mNManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // 监听状态改变
        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The picker's time is stored only when the switch toggles; moving the picker
                // alone saves nothing.
                int[] time = getNowTime(timePicker);

                // 存储值
                String saveValue = time[0] + ":" + time[1];
                if (isChecked) {

                    SPUtils.put(mContext, storageKey, "on_" + saveValue);
                    Toast.makeText(mContext, "已打开提醒" + time[0] + ":" + time[1], Toast.LENGTH_SHORT)
                            .show();

                    Intent it = new Intent(mContext, SendAlarmActivity.class);
                    PendingIntent.getActivity(mContext, 0, it, 0);

                    // Only hour and minute are replaced, seconds cleared; a time already past today
                    // moves to tomorrow. At 10:15:42 with 9:05 chosen, the first trigger is
                    // tomorrow 09:05:00.
                    Calendar nowTime = Calendar.getInstance();

                    nowTime.set(Calendar.HOUR_OF_DAY, time[0]);
                    nowTime.set(Calendar.MINUTE, time[1]);
                    nowTime.set(Calendar.SECOND, 0);
                    if (nowTime.getTimeInMillis() <= System.currentTimeMillis()) nowTime.add(Calendar.DAY_OF_MONTH, 1);

                    Intent myIntent = new Intent(SendAlarmActivity.this, LocalNotifyReceiver.class);
                    pendingIntent = PendingIntent.getBroadcast(SendAlarmActivity.this, 0, myIntent,
                            0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

                    // An RTC alarm fires at that wall-clock time every day and does not wake the
                    // device.
                    alarmManager.setRepeating(AlarmManager.RTC, nowTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                } else {

                    mNManager.cancel(send_notify_id);
                    // The same Intent and request code give back the PendingIntent of the alarm, which is cancelled.
                    ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(SendAlarmActivity.this, 0, new Intent(SendAlarmActivity.this, LocalNotifyReceiver.class), 0));
                    // The current time is still saved with the "off_" prefix, so the picker shows
                    // it again next time.
                    SPUtils.put(mContext, storageKey, "off_" + saveValue);
                    Toast.makeText(mContext, "已关闭提醒", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * API 23 introduced getHour/getMinute; older releases need getCurrentHour/getCurrentMinute.
     * Either way both defaults in the array are overwritten.
     */
    private int[] getNowTime(TimePicker timePicker) {

        int[] time = {defaultHour, defaultMinute};

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            time[0] = timePicker.getHour();
            time[1] = timePicker.getMinute();

        } else {
            time[0] = timePicker.getCurrentHour();
            time[1] = timePicker.getCurrentMinute();
        }

        return time;
    }
}
