/*
 * Turns every broadcast it receives into a start of LocalNotifyService, which posts the reminder
 * notification; the broadcast's intent contents are not read.
 */
package com.solvevex.weixiaobao.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, LocalNotifyService.class));

    }
}
