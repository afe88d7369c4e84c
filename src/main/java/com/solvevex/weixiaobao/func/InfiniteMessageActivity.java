/*
 * "Unlimited" customer-service message of an account that is not authorized to the 微小宝
 * platform (MessageActivity's ll_msg_allsend): one text sent to many fans through the MP session,
 * one singlesend per fan. WeChat only lets an account write to fans who talked to it in the last
 * 48 hours, so the receivers are picked in SelectFansActivity from the stored messages (it gets
 * the ids picked so far as send_ids and returns the fake ids as "ids"). The sends go one after
 * another and the screen shows how many were sent and how many failed.
 * activity.AuthorInfiniteMessageActivity extends this screen for authorized accounts: it replaces
 * the picker, the gathering of the receivers and the send to one fan.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONObject;

public class InfiniteMessageActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_SELECT_FANS = 1;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected ArrayList<String> ids = new ArrayList<String>();
    protected TextView tvFans;
    protected TextView tvProgress;
    private TextView tvSend;
    private EditText etContent;
    protected Account account;
    protected String content;
    private boolean sending;
    private List<String> receivers;
    private int index;
    private int sent;
    private int failed;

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
            startActivityForResult(pickerIntent(), REQUEST_SELECT_FANS);
        } else if (v.getId() == R.id.tv_infinite_send) {
            send();
        }
    }

    /** The fan picker, given the fans picked so far. */
    protected Intent pickerIntent() {
        Intent intent = new Intent(this, SelectFansActivity.class);
        intent.putStringArrayListExtra("send_ids", ids);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_FANS && resultCode == RESULT_OK && data != null) {
            picked(data);
        }
    }

    /** Takes the picker's answer: the ids of the picked fans as "ids". */
    protected void picked(Intent data) {
        if (data.getStringArrayListExtra("ids") != null) {
            ids = data.getStringArrayListExtra("ids");
            tvFans.setText(ids.isEmpty() ? getString(R.string.tab_infinite_choose) : "已选择" + ids.size() + "位粉丝");
        }
    }

    protected boolean nothingPicked() {
        return ids.isEmpty();
    }

    private void send() {
        account = WebchatComponent.getCurrentAccountInfo();
        content = etContent.getText().toString().trim();
        if (sending || account == null) {
            return;
        }
        if (nothingPicked()) {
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
        gatherReceivers();
    }

    /** Finds who gets the text and hands them to sendAll (main thread): here the picked fans. */
    protected void gatherReceivers() {
        sendAll(new ArrayList<String>(new LinkedHashSet<String>(ids)));
    }

    /** Sends the text to each receiver in turn (main thread). */
    protected void sendAll(List<String> receivers) {
        this.receivers = receivers;
        index = 0;
        sent = 0;
        failed = 0;
        sendNext();
    }

    private void sendNext() {
        if (index >= receivers.size()) {
            finishSending();
            String result = "发送完成：成功" + sent + "人，失败" + failed + "人";
            tvProgress.setText(result);
            ToastUtils.showToast(this, result);
            if (failed == 0) {
                etContent.setText("");
            }
            return;
        }
        tvProgress.setText("正在发送 " + (index + 1) + "/" + receivers.size());
        sendTo(receivers.get(index));
    }

    /** Sends the text to one fan through the MP session on a worker thread, then sent(ret). */
    protected void sendTo(final String fan) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = -1;
                try {
                    ret = new JSONObject(MPWeixinUtil.singleSendText(account.getCookie(), account.getToken(), fan, content, "")
                            .body().string()).getJSONObject("base_resp").getInt("ret");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                answered(ret);
            }
        }).start();
    }

    /** Reports the answer to one send (any thread): 0 is sent, anything else failed. */
    protected void answered(final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sent(code);
            }
        });
    }

    /** One send was answered (main thread); goes on with the next receiver. */
    protected void sent(int code) {
        if (code == 0) {
            sent++;
        } else {
            failed++;
        }
        index++;
        sendNext();
    }

    /** Ends a run (or one that could not start); the send button works again. */
    protected void finishSending() {
        sending = false;
        tvSend.setEnabled(true);
    }
}
