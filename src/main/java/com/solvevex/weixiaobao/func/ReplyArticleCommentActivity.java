/*
 * Replies to one reader comment of an article in the MP comment manager. Opened for result (code
 * 100) from the comment rows of ArticleCommentActivity with the extras comment_id (the article's
 * comment thread) and content_id (the comment); the reply button of a top-level row also passes
 * the comment's id, which lets the reply feature the comment at the same time
 * (reply_and_set_good_comment). On success it returns result code 101, which makes
 * ArticleCommentActivity reload its list.
 */
package com.solvevex.weixiaobao.func;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;

import java.io.IOException;

import org.json.JSONObject;

public class ReplyArticleCommentActivity extends BaseActivity {

    private EditText etContent;
    private CheckBox cbSetGood;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_article_comment);
        setTitle("回复留言");
        etContent = (EditText) findViewById(R.id.et_reply_comment);
        cbSetGood = (CheckBox) findViewById(R.id.cb_reply_set_good);
        // Featuring needs the comment's own id, which only the reply button passes.
        cbSetGood.setVisibility(getIntent().hasExtra("id") ? View.VISIBLE : View.GONE);
        ((Button) findViewById(R.id.btn_reply_comment)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
    }

    private void sendReply() {
        String content = etContent.getText().toString().trim();
        if ("".equals(content)) {
            ToastUtils.showToastShort(this, "请输入回复内容");
            return;
        }
        // WeChat takes replies of at most 200 characters.
        if (content.length() > 200) {
            ToastUtils.showToastShort(this, "回复内容不能超过200字");
            return;
        }
        Account account = WebchatComponent.getCurrentAccountInfo();
        if (account == null) {
            ToastUtils.showToastShort(this, "请先登录公众号");
            return;
        }
        String action = cbSetGood.getVisibility() == View.VISIBLE && cbSetGood.isChecked()
                ? "reply_and_set_good_comment" : "reply_comment";
        showLoading(this, "回复中...");
        MPWeixinUtil.replyComment(account.getCookie(), account.getToken(), getIntent().getStringExtra("comment_id"),
                getIntent().getStringExtra("content_id"), content, action, getIntent().getIntExtra("id", 0) + "",
                new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        boolean ok = false;
                        try {
                            ok = new JSONObject(response.body().string()).getJSONObject("base_resp").getInt("ret") == 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final boolean success = ok;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                if (success) {
                                    ToastUtils.showToastShort(ReplyArticleCommentActivity.this, "回复成功");
                                    setResult(101);
                                    finish();
                                } else {
                                    ToastUtils.showToastShort(ReplyArticleCommentActivity.this, "回复失败，请重试");
                                }
                            }
                        });
                    }
                });
    }
}
