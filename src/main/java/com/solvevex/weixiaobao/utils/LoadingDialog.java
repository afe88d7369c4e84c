// LoadingDialog: the app's busy indicator - a small undecorated dialog with a spinner and a message
// (layout utils_loading_dialog; without a message it reads "加载中..."). showIndicator/hideIndicator
// may be called from any thread and do nothing once the owning activity is finishing. Callers may
// change the message of a showing dialog through indicatorDlg (on the main thread).
package com.solvevex.weixiaobao.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

public class LoadingDialog extends Dialog {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The message line under the spinner. */
    public TextView indicatorDlg;

    public LoadingDialog(Context context) {
        super(context, R.style.UtilsLoadingDialog);
        setContentView(R.layout.utils_loading_dialog);
        indicatorDlg = (TextView) findViewById(R.id.utils_loading_text);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /** Shows the spinner with the default message "加载中...". */
    public void showIndicator() {
        showIndicator(null);
    }

    /** Shows the spinner with a message (or updates the message when it is already showing). */
    public void showIndicator(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                indicatorDlg.setText(TextUtils.isEmpty(text) ? getContext().getString(R.string.utils_loading) : text);
                if (!isShowing() && ownerAlive()) {
                    try {
                        show();
                    } catch (RuntimeException e) {
                        // the window went away between the check and show(); nothing to show then
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** Hides the spinner; safe to call when it is not showing. */
    public void hideIndicator() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    try {
                        dismiss();
                    } catch (RuntimeException e) {
                        // the owning window is already gone
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private boolean ownerAlive() {
        Context context = getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            Context base = ((android.content.ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
