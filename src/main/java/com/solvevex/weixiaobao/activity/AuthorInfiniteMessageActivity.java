/*
 * "Unlimited" customer-service message of an account authorized to the 微小宝 platform
 * (MessageActivity's ll_msg_allsend): one text sent through the backend (sendTextMsgAction) to
 * each picked fan. The receivers come from SelectAuthorFansActivity, the fans who wrote in the
 * last 48 hours (it gets send_ids, and "chooseAll" when all were picked; it returns "ids" and
 * "chooseAll" = 1 for "all"). For "all", the full list is read page by page from
 * getAccountMessageAction (the same list the picker shows) before sending. Sends go one after
 * another; the screen shows how many were sent and how many failed, and a lapsed 微小宝 login
 * stops the run and asks to log in again.
 */
package com.solvevex.weixiaobao.activity;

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
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorInfiniteMessageActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_SELECT_FANS = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayList<String> ids = new ArrayList<String>();
    private boolean chooseAll;
    private TextView tvFans;
    private TextView tvProgress;
    private TextView tvSend;
    private EditText etContent;
    private Account account;
    private String content;
    private boolean sending;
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
            Intent intent = new Intent(this, SelectAuthorFansActivity.class);
            if (chooseAll) {
                intent.putExtra("chooseAll", 1);
            } else {
                intent.putStringArrayListExtra("send_ids", ids);
            }
            startActivityForResult(intent, REQUEST_SELECT_FANS);
        } else if (v.getId() == R.id.tv_infinite_send) {
            send();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_FANS && resultCode == RESULT_OK && data != null) {
            chooseAll = data.hasExtra("chooseAll");
            ids = data.getStringArrayListExtra("ids") != null ? data.getStringArrayListExtra("ids") : new ArrayList<String>();
            if (chooseAll) {
                tvFans.setText("全部粉丝");
            } else {
                tvFans.setText(ids.isEmpty() ? getString(R.string.tab_infinite_choose) : "已选择" + ids.size() + "位粉丝");
            }
        }
    }

    private void send() {
        account = WebchatComponent.getCurrentAccountInfo();
        content = etContent.getText().toString().trim();
        if (sending || account == null) {
            return;
        }
        if (!chooseAll && ids.isEmpty()) {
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
        sent = 0;
        failed = 0;
        LinkedHashSet<String> receivers = new LinkedHashSet<String>(ids);
        if (chooseAll) {
            tvProgress.setText("正在读取粉丝...");
            collectFans(receivers, "");
        } else {
            sendNext(new ArrayList<String>(receivers), 0);
        }
    }

    /** Reads every page of fans who wrote in the last 48 hours, then sends to all of them. */
    private void collectFans(final LinkedHashSet<String> receivers, final String minTime) {
        WxbHttpComponent.getInstance().getAccountMessageAction(account.getOriginalUsername(), "1", minTime,
                new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        int errcode = -1;
                        String next = "";
                        boolean more = false;
                        try {
                            JSONObject body = new JSONObject(response.body().string());
                            errcode = body.optInt("errcode", -1);
                            JSONArray data = body.optJSONArray("data");
                            for (int i = 0; errcode == 0 && data != null && i < data.length(); i++) {
                                String openid = data.getJSONObject(i).optString("openid");
                                if (openid.length() > 0) {
                                    receivers.add(openid);
                                }
                            }
                            next = body.optString("min_time", "");
                            more = errcode == 0 && data != null && data.length() > 0
                                    && next.length() > 0 && !next.equals(minTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final int code = errcode;
                        final String nextTime = next;
                        final boolean hasMore = more;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (code != 0) {
                                    finishSending();
                                    tvProgress.setText("");
                                    ToastUtils.showToast(AuthorInfiniteMessageActivity.this, "读取粉丝失败");
                                    ToolUtil.reLoginWxbAccount(AuthorInfiniteMessageActivity.this, code);
                                } else if (hasMore) {
                                    collectFans(receivers, nextTime);
                                } else if (receivers.isEmpty()) {
                                    finishSending();
                                    ToastUtils.showToast(AuthorInfiniteMessageActivity.this, "暂无48小时内互动的粉丝");
                                } else {
                                    sendNext(new ArrayList<String>(receivers), 0);
                                }
                            }
                        });
                    }
                }, null);
    }

    private void sendNext(final List<String> receivers, final int index) {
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
        WxbHttpComponent.getInstance().sendTextMsgAction(account.getOriginalUsername(), receivers.get(index), content,
                new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        int errcode = -1;
                        try {
                            errcode = new JSONObject(response.body().string()).optInt("errcode", -1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final int code = errcode;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (code == 401) {
                                    finishSending();
                                    ToolUtil.reLoginWxbAccount(AuthorInfiniteMessageActivity.this, code);
                                    return;
                                }
                                if (code == 0) {
                                    sent++;
                                } else {
                                    failed++;
                                }
                                sendNext(receivers, index + 1);
                            }
                        });
                    }
                });
    }

    private void finishSending() {
        sending = false;
        tvSend.setEnabled(true);
    }
}
