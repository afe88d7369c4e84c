// SoftKeyboardUtil: shows/hides the soft keyboard and watches whether it is open (by how much of
// the window the visible frame lost).
package com.solvevex.weixiaobao.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardUtil {

    private SoftKeyboardUtil() {
    }

    /** Closes the keyboard opened for the window of {@code view}. */
    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Opens the keyboard for the focused view of the activity (or the window when none has focus). */
    public static void showSoftInput(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (focus == null || !imm.showSoftInput(focus, InputMethodManager.SHOW_FORCED)) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Reports keyboard open/close changes of the window holding {@code rootView}: the keyboard counts
     * as open when the visible part of the window is more than a quarter shorter than the root view.
     * The listener hears each change once.
     */
    public static void doMonitorSoftKeyWord(final View rootView, final OnSoftKeyWordShowListener listener) {
        if (rootView == null || listener == null) {
            return;
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private Boolean lastShown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int fullHeight = rootView.getRootView().getHeight();
                if (fullHeight <= 0) {
                    return;
                }
                int hidden = fullHeight - visible.bottom;
                boolean shown = hidden > fullHeight / 4;
                if (lastShown == null || lastShown != shown) {
                    lastShown = shown;
                    listener.hasShow(shown);
                }
            }
        });
    }

    public interface OnSoftKeyWordShowListener {
        void hasShow(boolean isShow);
    }
}
