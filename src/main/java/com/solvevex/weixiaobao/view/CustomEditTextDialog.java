/*
 * Dialog with a single text field: a title, a hint, optional starting text, a length limit and an
 * optional tip line under the field. The limit counts a Chinese (non-ASCII) character as 2 and an
 * ASCII character as 1, so a limit of 16 takes 8 Chinese characters or 16 letters, as the callers'
 * hints say. "确定" hands the trimmed text to the callback; "取消" and back just close.
 */
package com.solvevex.weixiaobao.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

import java.io.IOException;

public class CustomEditTextDialog {

    /**
     * Shows the dialog.
     *
     * @param context   an Activity; nothing is shown while it is finishing
     * @param title     title line
     * @param hint      hint of the empty field
     * @param text      starting text, placed with the cursor at its end
     * @param maxLength limit in units (Chinese character = 2); 0 or less means no limit
     * @param tip       extra line under the field; hidden when empty
     * @param callback  receives the trimmed text when "确定" is tapped
     */
    public static void showDialog(final Context context, final String title, final String hint, final String text,
                                  final int maxLength, final String tip, final Callback callback) {
        ConfirmAlertDialog.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!ConfirmAlertDialog.canShow(context)) {
                    return;
                }
                final Dialog dialog = new Dialog(context, R.style.ViewsDialog);
                View view = View.inflate(context, R.layout.views_dialog_edit_text, null);
                ((TextView) view.findViewById(R.id.views_dialog_title)).setText(title);
                final EditText editText = (EditText) view.findViewById(R.id.views_dialog_edit);
                final TextView count = (TextView) view.findViewById(R.id.views_dialog_count);
                TextView tipView = (TextView) view.findViewById(R.id.views_dialog_tip);
                editText.setHint(hint);
                if (tip == null || tip.length() == 0) {
                    tipView.setVisibility(View.GONE);
                } else {
                    tipView.setText(tip);
                }
                if (maxLength > 0) {
                    editText.setFilters(new InputFilter[]{new UnitLengthFilter(maxLength)});
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int c, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int c) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            count.setText(unitLength(s) + "/" + maxLength);
                        }
                    });
                } else {
                    count.setVisibility(View.GONE);
                }
                String start = text == null ? "" : text;
                editText.setText(start);
                editText.setSelection(editText.getText().length());
                if (maxLength > 0) {
                    count.setText(unitLength(editText.getText()) + "/" + maxLength);
                }

                view.findViewById(R.id.views_dialog_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String cont = editText.getText().toString().trim();
                        dialog.dismiss();
                        if (callback != null) {
                            try {
                                callback.exec(cont);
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
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
                editText.requestFocus();
                ConfirmAlertDialog.show(dialog);
            }
        });
    }

    /** Length in units: 1 for an ASCII character, 2 for any other. */
    static int unitLength(CharSequence s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            n += s.charAt(i) < 0x80 ? 1 : 2;
        }
        return n;
    }

    /** Keeps the field within max units, cutting an insertion at the last character that fits. */
    private static class UnitLengthFilter implements InputFilter {
        private final int max;

        UnitLengthFilter(int max) {
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int kept = unitLength(dest.subSequence(0, dstart)) + unitLength(dest.subSequence(dend, dest.length()));
            int room = max - kept;
            int units = 0;
            int i = start;
            for (; i < end; i++) {
                int u = source.charAt(i) < 0x80 ? 1 : 2;
                if (units + u > room) {
                    break;
                }
                units += u;
            }
            if (i == end) {
                return null;
            }
            if (i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
                i--;
            }
            return source.subSequence(start, i);
        }
    }

    public interface Callback {
        void exec(String cont) throws IOException;
    }
}
