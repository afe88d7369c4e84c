/*
 * Two-button confirm dialog: a title, a message (simple HTML such as <br/> and <font> is honoured,
 * plain line breaks too) and buttons whose texts the caller chooses. The sure button runs
 * SureCallback, the cancel button runs CancleCallback; either closes the dialog. Back also counts
 * as cancel. It may be called from any thread: the dialog is always built on the main thread.
 */
package com.solvevex.weixiaobao.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

public class ConfirmAlertDialog {

    /**
     * Shows the dialog.
     *
     * @param context        an Activity; nothing is shown while it is finishing
     * @param title          title line
     * @param msg            message, plain text or simple HTML
     * @param sureText       text of the confirm button
     * @param cancleText     text of the cancel button
     * @param sureCallback   run when the confirm button is tapped
     * @param cancleCallback run when the cancel button is tapped or the dialog is cancelled
     */
    public static void showNotice(final Context context, final String title, final String msg,
                                  final String sureText, final String cancleText,
                                  final SureCallback sureCallback, final CancleCallback cancleCallback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!canShow(context)) {
                    return;
                }
                final Dialog dialog = new Dialog(context, R.style.ViewsDialog);
                View view = View.inflate(context, R.layout.views_dialog_confirm, null);
                ((TextView) view.findViewById(R.id.views_dialog_title)).setText(title);
                ((TextView) view.findViewById(R.id.views_dialog_message)).setText(formatMessage(msg));
                TextView sure = (TextView) view.findViewById(R.id.views_dialog_sure);
                TextView cancle = (TextView) view.findViewById(R.id.views_dialog_cancel);
                if (sureText != null && sureText.length() > 0) {
                    sure.setText(sureText);
                }
                if (cancleText != null && cancleText.length() > 0) {
                    cancle.setText(cancleText);
                }
                // Guards against a second callback: the cancel listener below also fires when
                // the dialog is cancelled with back or an outside tap.
                final boolean[] answered = new boolean[1];
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answered[0] = true;
                        dialog.dismiss();
                        if (sureCallback != null) {
                            try {
                                sureCallback.exec();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (answered[0]) {
                            return;
                        }
                        answered[0] = true;
                        if (cancleCallback != null) {
                            try {
                                cancleCallback.exec();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(view);
                show(dialog);
            }
        });
    }

    /** Turns a caller's message into display text: HTML tags apply and "\n" breaks the line. */
    static CharSequence formatMessage(String msg) {
        if (msg == null) {
            return "";
        }
        if (msg.indexOf('<') < 0 && msg.indexOf('&') < 0) {
            return msg;
        }
        return Html.fromHtml(msg.replace("\n", "<br/>"));
    }

    /** False for no context or an Activity that is finishing: no dialog can be shown there. */
    static boolean canShow(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            return !((Activity) context).isFinishing();
        }
        return true;
    }

    /** Shows the dialog; a window that is already gone (BadTokenException) only gets logged. */
    static void show(Dialog dialog) {
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /** Runs r now on the main thread, or posts it there from any other thread. */
    static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public interface SureCallback {
        void exec() throws Exception;
    }

    public interface CancleCallback {
        void exec() throws Exception;
    }
}
