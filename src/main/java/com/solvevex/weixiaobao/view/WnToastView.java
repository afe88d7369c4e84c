/*
 * Empty-state hint shown as a list footer when a list has nothing to show: a picture centred
 * above a short grey text. Callers set the text with setWnToast and the picture with setWnImage.
 */
package com.solvevex.weixiaobao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

public class WnToastView extends LinearLayout {
    private ImageView ivImage;
    private TextView tvText;

    public WnToastView(Context context) {
        this(context, null);
    }

    public WnToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (40 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        inflate(context, R.layout.views_wn_toast, this);
        ivImage = (ImageView) findViewById(R.id.views_wn_toast_image);
        tvText = (TextView) findViewById(R.id.views_wn_toast_text);
    }

    /** Sets the hint text. */
    public void setWnToast(String text) {
        tvText.setText(text);
    }

    /** Sets the picture above the text from a drawable or mipmap resource and shows it. */
    public void setWnImage(int resId) {
        ivImage.setImageResource(resId);
        ivImage.setVisibility(View.VISIBLE);
    }
}
