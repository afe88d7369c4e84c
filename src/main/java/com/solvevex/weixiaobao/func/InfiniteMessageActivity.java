/*
 * "Unlimited" customer-service message of an account that is not authorized to the 微小宝
 * platform (MessageActivity's ll_msg_allsend): one text sent to many fans through the MP session,
 * one singlesend per fan. WeChat only lets an account write to fans who talked to it in the last
 * 48 hours, so the receivers are picked in SelectFansActivity from the stored messages (it gets
 * the ids picked so far as send_ids and returns the fake ids as "ids"). Sending runs on a worker
 * thread and shows how many were sent and how many failed.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class InfiniteMessageActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_SELECT_FANS = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayList<String> ids = new ArrayList<String>();
    private TextView tvFans;
    private TextView tvProgress;
    private TextView tvSend;
    private EditText etContent;
    private boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_infinite_message);
        setTitle(R.string.tab_infinite_title);
        tvFans = (TextView) findViewById(R.id.tv_infinite_fans);
        tvProgress = (TextView) findViewById(R.id.tv_infinite_progress);
        tvSend = (TextView) findViewById(R.id.tv_infinite_send);
        etContent = (EditText) findViewById(R.id.et_infinite_content);
        findViewById(R.id.ll_infinite_select).setOnClickListener(this);
        tvSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_infinite_select) {
            Intent intent = new Intent(this, SelectFansActivity.class);
            intent.putStringArrayListExtra("send_ids", ids);
            startActivityForResult(intent, REQUEST_SELECT_FANS);
        } else if (v.getId() == R.id.tv_infinite_send) {
            send();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_FANS && resultCode == RESULT_OK && data != null
                && data.getStringArrayListExtra("ids") != null) {
            ids = data.getStringArrayListExtra("ids");
            tvFans.setText(ids.isEmpty() ? getString(R.string.tab_infinite_choose) : "已选择" + ids.size() + "位粉丝");
        }
    }

    private void send() {
        final Account account = WebchatComponent.getCurrentAccountInfo();
        final String content = etContent.getText().toString().trim();
        if (sending || account == null) {
            return;
        }
        if (ids.isEmpty()) {
            ToastUtils.showToast(this, "请选择群发对象");
            return;
        }
        if (content.length() == 0) {
            ToastUtils.showToast(this, "请输入内容");
            return;
        }
        MobclickAgent.onEvent(this, "InfiniteReply_Send");
        sending = true;
        tvSend.setEnabled(false);
        final ArrayList<String> receivers = new ArrayList<String>(ids);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ok = 0;
                for (int i = 0; i < receivers.size(); i++) {
                    progress("正在发送 " + (i + 1) + "/" + receivers.size());
                    try {
                        Response response = MPWeixinUtil.singleSendText(account.getCookie(), account.getToken(),
                                receivers.get(i), content, "");
                        JSONObject body = new JSONObject(response.body().string());
                        if (body.getJSONObject("base_resp").getInt("ret") == 0) {
                            ok++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final int sent = ok;
                final int failed = receivers.size() - ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sending = false;
                        tvSend.setEnabled(true);
                        String result = "发送完成：成功" + sent + "人，失败" + failed + "人";
                        tvProgress.setText(result);
                        ToastUtils.showToast(InfiniteMessageActivity.this, result);
                        if (failed == 0) {
                            etContent.setText("");
                        }
                    }
                });
            }
        }).start();
    }

    private void progress(final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tvProgress.setText(text);
            }
        });
    }
}
