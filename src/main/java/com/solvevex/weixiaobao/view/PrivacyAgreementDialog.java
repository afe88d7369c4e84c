/*
 * Shows a full-screen, non-cancelable consent dialog whose body text carries two tappable, colored
 * titles, each opening HelpDetailsActivity with a title and page URL. The constructor only stores
 * the context and the two callbacks. onCreate inflates the layout, then initView wires the text
 * spans and the buttons. The open button runs the sure callback and the close icon runs the cancel
 * callback, each before the dialog dismisses itself, so the caller learns the user's choice from
 * whichever callback fires.
 */
package com.solvevex.weixiaobao.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.HelpDetailsActivity;

public class PrivacyAgreementDialog extends AlertDialog{
    SureCallback sureCallback;
    CancleCallback cancleCallback;
    View registerView;
    private TextView tv;
    /**
     * Kept for inflating the layout and for starting the detail activity from the span clicks.
     */
    Context context;

    public PrivacyAgreementDialog(Context context, SureCallback sureCallback, CancleCallback cancleCallback) {
        super(context);
        this.context= context;
        this.sureCallback= sureCallback;
        this.cancleCallback= cancleCallback;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent window background plus a full-size window lets dialog_agreement draw the
        // whole visible surface itself.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        registerView = View.inflate(context, R.layout.dialog_agreement, null);
        setContentView(registerView);
        setCanceledOnTouchOutside(false);
        // Back press and outside taps are both disabled, so the dialog closes only through the two
        // buttons wired in initView.
        setCancelable(false);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
    }
    private void initView(){
        tv= findViewById(R.id.tv_content);
        SpannableStringBuilder style=new SpannableStringBuilder();
        style.append("欢迎使用微小宝公众号助手，为了更好地保护您的隐私和个人信息安全，启航根据相关法律规定拟定了《隐私政策》和《用户协议》，请您在使用前仔细阅读并同意");
        ClickableSpan clickableSpan= new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent it = new Intent(context,HelpDetailsActivity.class);
                it.putExtra("title","隐私政策");
                it.putExtra("url","https://h5.example/treaty/secret");
                context.startActivity(it);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpan2= new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent it = new Intent(context,HelpDetailsActivity.class);
                it.putExtra("title","用户协议");
                it.putExtra("url","https://h5.example/treaty/user");
                context.startActivity(it);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // Index 45 is where the first 《 falls in the appended text, after 13 + 19 + 13 characters.
        // So 45–51 covers 《隐私政策》 and 52–58 covers 《用户协议》, after the single 和 at 51. Any edit to
        // the wording shifts these offsets.
        style.setSpan(clickableSpan,45,51,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(clickableSpan2,52,58,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(style);

        ForegroundColorSpan span=new ForegroundColorSpan(Color.parseColor("#46c68b"));
        style.setSpan(span,45,51,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
//隐私政策

        ForegroundColorSpan span2=new ForegroundColorSpan(Color.parseColor("#46c68b"));
        style.setSpan(span2,52,58,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the titles would render
        // but not respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set again after the color spans are added, so the shown text carries both
        // the link and the color spans.
        tv.setText(style);

        // The callback runs before dismiss, so it executes while the dialog is still showing.
        findViewById(R.id.tv_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sureCallback.exec();
                dismiss();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              cancleCallback.exec();
                dismiss();
            }
        });
    }
    public interface SureCallback {
        void exec();
    }

    public interface CancleCallback {
        void exec();
    }
}
