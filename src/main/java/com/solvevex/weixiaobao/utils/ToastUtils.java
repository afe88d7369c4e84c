// ToastUtils: shows a plain toast from any thread. One toast is reused, so a new message replaces the
// one on screen instead of queueing behind it.
package com.solvevex.weixiaobao.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;

    private ToastUtils() {
    }

    /** Long toast. */
    public static void showToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    /** Short toast. */
    public static void showToastShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, final String message, final int duration) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(appContext, message, duration);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showNow(appContext, message, duration);
                }
            });
        }
    }

    private static void showNow(Context context, String message, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, duration);
        toast.show();
    }
}
