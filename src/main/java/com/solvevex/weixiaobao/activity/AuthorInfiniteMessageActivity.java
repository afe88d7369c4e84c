/*
 * "Unlimited" customer-service message of an account authorized to the 微小宝 platform
 * (MessageActivity's ll_msg_allsend): func.InfiniteMessageActivity's screen and send loop, with
 * the text sent through the backend (sendTextMsgAction) to each picked fan. The receivers come
 * from SelectAuthorFansActivity, the fans who wrote in the last 48 hours (it gets send_ids, and
 * "chooseAll" when all were picked; it returns "ids" and "chooseAll" = 1 for "all"). For "all",
 * the full list is read page by page from getAccountMessageAction (the same list the picker
 * shows) before sending. A lapsed 微小宝 login stops the run and asks to log in again.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.func.InfiniteMessageActivity;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorInfiniteMessageActivity extends InfiniteMessageActivity {

    private boolean chooseAll;

    @Override
    protected Intent pickerIntent() {
        Intent intent = new Intent(this, SelectAuthorFansActivity.class);
        if (chooseAll) {
            intent.putExtra("chooseAll", 1);
        } else {
            intent.putStringArrayListExtra("send_ids", ids);
        }
        return intent;
    }

    @Override
    protected void picked(Intent data) {
        chooseAll = data.hasExtra("chooseAll");
        if (data.getStringArrayListExtra("ids") == null) {
            data.putStringArrayListExtra("ids", new ArrayList<String>());
        }
        super.picked(data);
        if (chooseAll) {
            tvFans.setText("全部粉丝");
        }
    }

    @Override
    protected boolean nothingPicked() {
        return !chooseAll && super.nothingPicked();
    }

    @Override
    protected void gatherReceivers() {
        if (chooseAll) {
            tvProgress.setText("正在读取粉丝...");
            collectFans(new LinkedHashSet<String>(ids), "");
        } else {
            super.gatherReceivers();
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
                                    sendAll(new ArrayList<String>(receivers));
                                }
                            }
                        });
                    }
                }, null);
    }

    /** Sends the text to one fan through the backend; its errcode is the answer. */
    @Override
    protected void sendTo(String fan) {
        WxbHttpComponent.getInstance().sendTextMsgAction(account.getOriginalUsername(), fan, content,
                new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        int errcode = -1;
                        try {
                            errcode = new JSONObject(response.body().string()).optInt("errcode", -1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        answered(errcode);
                    }
                });
    }

    /** 401: the 微小宝 login lapsed; the run stops and the user is asked to log in again. */
    @Override
    protected void sent(int code) {
        if (code == 401) {
            finishSending();
            ToolUtil.reLoginWxbAccount(this, code);
            return;
        }
        super.sent(code);
    }
}
