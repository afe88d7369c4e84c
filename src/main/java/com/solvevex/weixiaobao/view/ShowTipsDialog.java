/*
 * One-button notice dialog ("知道了"): a title and a message (simple HTML and line breaks are
 * honoured). The optional callback runs when the button is tapped; back closes the dialog without
 * running it. May be called from any thread.
 */
package com.solvevex.weixiaobao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

import java.io.IOException;

public class ShowTipsDialog {

    /** Shows the notice with no action behind the button. */
    public static void showNotice(Context context, String title, String msg) {
        showNotice(context, title, msg, null);
    }

    /**
     * Shows the notice.
     *
     * @param context  an Activity; nothing is shown while it is finishing
     * @param callback run after the button closes the dialog; may be null
     */
    public static void showNotice(final Context context, final String title, final String msg, final Callback callback) {
        ConfirmAlertDialog.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!ConfirmAlertDialog.canShow(context)) {
                    return;
                }
                final Dialog dialog = new Dialog(context, R.style.ViewsDialog);
                View view = View.inflate(context, R.layout.views_dialog_tips, null);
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
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(view);
                ConfirmAlertDialog.show(dialog);
            }
        });
    }

    public interface Callback {
        void exec() throws IOException;
    }
}
