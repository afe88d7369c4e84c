// MaxLengthWatcher: keeps an EditText at no more than maxLen characters; extra input is cut off
// (whether typed or pasted) and a toast says what the limit is.
package com.solvevex.weixiaobao.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaxLengthWatcher implements TextWatcher {

    private final int maxLen;
    private final EditText editText;
    private final Context context;

    public MaxLengthWatcher(int maxLen, EditText editText, Context context) {
        this.maxLen = maxLen;
        this.editText = editText;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLen) {
            int selection = editText.getSelectionEnd();
            s.delete(maxLen, s.length());
            editText.setSelection(Math.min(selection, s.length()));
            ToastUtils.showToastShort(context, "最多只能输入" + maxLen + "个字");
        }
    }
}
