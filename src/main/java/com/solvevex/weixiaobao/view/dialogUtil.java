/*
 * Confirm dialog with fixed "取消" / "确定" buttons. Only "确定" runs the callback; "取消", back
 * and an outside tap just close it. Called both statically and through an instance by the code
 * base, so showNotice is static (an instance call resolves to the same method).
 */
package com.solvevex.weixiaobao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

import java.io.IOException;

public class dialogUtil {

    /**
     * Shows the dialog.
     *
     * @param context  an Activity; nothing is shown while it is finishing
     * @param title    title line
     * @param msg      message, plain text or simple HTML
     * @param callback run after "确定" closes the dialog
     */
    public static void showNotice(final Context context, final String title, final String msg, final Callback callback) {
        ConfirmAlertDialog.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!ConfirmAlertDialog.canShow(context)) {
                    return;
                }
                final Dialog dialog = new Dialog(context, R.style.ViewsDialog);
                View view = View.inflate(context, R.layout.views_dialog_confirm, null);
                ((TextView) view.findViewById(R.id.views_dialog_title)).setText(title);
                ((TextView) view.findViewById(R.id.views_dialog_message)).setText(ConfirmAlertDialog.formatMessage(msg));
                view.findViewById(R.id.views_dialog_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callback != null) {
                            try {
                                callback.exec();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                view.findViewById(R.id.views_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(view);
                ConfirmAlertDialog.show(dialog);
            }
        });
    }

    public interface Callback {
        void exec() throws IOException;
    }
}
