/*
 * Shows a view.Calendar in a dialog for picking one day. The owner sets the usable range
 * ("yyyyMMdd" start and end) and the listener, then calls show(). Every tap is passed on; a tap on
 * a usable day also closes the dialog, a tap on a day outside the range leaves it open.
 */
package com.solvevex.weixiaobao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.solvevex.weixiaobao.R;

public class CalendarManager {
    private final Context context;
    private String usableStart = "";
    private String usableEnd = "";
    private Calendar.OnChooseListener onChooseListener;

    public CalendarManager(Context context) {
        this.context = context;
    }

    /** Days that can be picked, both inclusive, as "yyyyMMdd"; used at the next show(). */
    public void setUsableDays(String start, String end) {
        usableStart = start;
        usableEnd = end;
    }

    public void setOnChooseListener(Calendar.OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    /** Opens the dialog on the month of the range start. */
    public void show() {
        if (!ConfirmAlertDialog.canShow(context)) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.ViewsDialog);
        View view = View.inflate(context, R.layout.views_dialog_calendar, null);
        Calendar calendar = (Calendar) view.findViewById(R.id.views_calendar);
        calendar.setUsableDays(usableStart, usableEnd);
        final Calendar.OnChooseListener listener = onChooseListener;
        calendar.setOnChooseListener(new Calendar.OnChooseListener() {
            @Override
            public void onSingleChoose(int year, int month, int day, boolean overdue, int gapToday, int weekday) {
                if (!overdue) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onSingleChoose(year, month, day, overdue, gapToday, weekday);
                }
            }
        });
        dialog.setContentView(view);
        ConfirmAlertDialog.show(dialog);
    }
}
