/*
 * Runs a real-name identity form. onCreate asks the server for account data and, when errcode is 0
 * and data.flag is 1, fills the name field from data.card.truename and keeps that value in
 * orignal_name. Two text watchers switch the submit button between its active and inactive
 * backgrounds, depending on whether both the name and ID number fields hold text. Tapping submit
 * checks both inputs and compares the typed name with orignal_name. It then opens a confirmation
 * dialog whose confirm action calls authPersonalMessage, which sends the data, posts an EBAuth
 * event on success and closes the screen.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.EBAuth;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名身份认证
 */
public class AuthUserActivity extends BaseActivity {
    @Bind(R.id.et_exchange_cointip)
    TextView etExchangeCointip;
    @Bind(R.id.et_exchange_name)
    EditText etExchangeName;
    @Bind(R.id.item_change_phone)
    RelativeLayout itemChangePhone;
    @Bind(R.id.tv_phone)
    TextView tvPhone;
    @Bind(R.id.et_number)
    EditText etNumber;
    @Bind(R.id.tv_exchange)
    TextView tvExchange;
    @Bind(R.id.tv_cur_mobile)
    TextView tvCurMobile;
    /**
     * Name returned by the server. While it stays "", the submit check treats any typed name as
     * matching. It is only written on the main thread, inside the account callback.
     */
    String orignal_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_user);
        ButterKnife.bind(this);
        // The request starts before setView runs, but its result is posted to the main looper, so
        // the watchers are already attached when the name is filled in.
        WxbHttpComponent.getInstance().getAccountCoin(new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    // The body can be read only once, so it is kept in a local before parsing.
                    String body = response.body().string();
                    JSONObject bodyJson = new JSONObject(body);
                    // A missing errcode, or a body that is not JSON, throws and lands in the catch
                    // below, and nothing is shown.
                    final int ret = bodyJson.getInt("errcode");
                    // When the reply has no data object, nothing is posted and the form stays
                    // empty.
                    if(bodyJson.has("data")){
                        final JSONObject dataJson = bodyJson.getJSONObject("data");
                        // A missing flag throws before anything is posted.
                        final int flag = dataJson.getInt("flag");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // Both conditions must hold. For example, errcode 0 with flag 0
                                // leaves the name field empty and orignal_name as "".
                                if(ret == 0 && flag == 1){
                                    try {
                                        if(dataJson.has("card")){
                                            JSONObject data = dataJson.getJSONObject("card");
                                            // If card has no truename, getString throws,
                                            // orignal_name stays "", and the field is not filled.
                                            orignal_name = data.getString("truename");
                                            // Setting the text fires the name watcher, which
                                            // updates the button background.
                                            etExchangeName.setText(orignal_name);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        setView();
    }

    private void setView() {
        // Both watchers run the same both-fields-filled check, so an edit in either field
        // refreshes the button.
        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(etNumber.getText()) && !TextUtils.isEmpty(etExchangeName.getText())) {
                    tvExchange.setBackground(ToolUtil.getDrawable(AuthUserActivity.this, R.drawable.button_back));
                } else {
                    tvExchange.setBackground(ToolUtil.getDrawable(AuthUserActivity.this, R.drawable.button_canot_back));
                }
            }
        });
        etExchangeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(etExchangeName.getText()) && !TextUtils.isEmpty(etNumber.getText())) {
                    tvExchange.setBackground(ToolUtil.getDrawable(AuthUserActivity.this, R.drawable.button_back));
                } else {
                    tvExchange.setBackground(ToolUtil.getDrawable(AuthUserActivity.this, R.drawable.button_canot_back));
                }
            }
        });
        // Html.fromHtml turns each <br/> into a line break, so the notice shows as three lines.
        tvCurMobile.setText(Html.fromHtml("注意：<br/>1.实名认证信息需与提现的支付宝账户信息一致；<br/>2.身份认证信息只能提交一次，通过后无法修改。"));
        tvExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed name is what gets compared and sent, while the emptiness check below
                // uses the raw text.
                final String name = etExchangeName.getText().toString().trim();
                if (TextUtils.isEmpty(etExchangeName.getText())) {
                    ToastUtils.showToast(AuthUserActivity.this, "姓名不能为空");
                } else if ((TextUtils.isEmpty(etNumber.getText()) || etNumber.getText().toString().length() < 18)) {
                    ToastUtils.showToast(AuthUserActivity.this, "身份证号码不能为空且长度不能小于18位");
                } else {
                    // flag ends up true when no server name exists or when the typed name equals
                    // it exactly. For example, orignal_name "" gives true, and a stored name
                    // differing from the typed one gives false.
                    boolean flag = true;
                    if(!"".equals(orignal_name)){
                        flag = orignal_name.equals(name);
                    }
                    if(flag){
                        // In the matching case, confirming submits and the cancel callback does
                        // nothing beyond closing the dialog.
                        ConfirmAlertDialog.showNotice(AuthUserActivity.this, "提示", "审核通过后无法修改，确认提交？", "确定",
                                "取消", new ConfirmAlertDialog.SureCallback() {
                                    @Override
                                    public void exec() throws Exception {
                                        authPersonalMessage(name);
                                    }
                                }, new ConfirmAlertDialog.CancleCallback() {
                                    @Override
                                    public void exec() throws Exception {
                                    }
                                });
                    }else{
                        // In the mismatch case the user can still submit with the typed name, or
                        // go back and edit it.
                        ConfirmAlertDialog.showNotice(AuthUserActivity.this, "提示",
                                "提现账户真实姓名与认证姓名不一致<br/>企业用户无法完成认证，可联系客服（QQ：1234567890）", "继续提交", "返回修改", new ConfirmAlertDialog.SureCallback() {
                                    @Override
                                    public void exec() throws Exception {
                                        authPersonalMessage(name);
                                    }
                                }, new ConfirmAlertDialog.CancleCallback() {
                                    @Override
                                    public void exec() throws Exception {
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Shows the loading indicator and sends the name with the trimmed ID number. The indicator is
     * hidden again in the failure callback, or in the success dialog's callback.
     */
    private void authPersonalMessage(String name) {
        showLoading(this);
        WxbHttpComponent.getInstance().authUserIdentity(name, etNumber.getText().toString().trim(), new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // DealNetResponse decides from the JSON whether the success or failure
                    // callback runs, using "确定" as the button text.
                    DealNetResponse.dealWxbResponse(AuthUserActivity.this, jsonObject, "确定", new DealNetResponse.SucceedCallback() {
                        @Override
                        public void exec() throws JSONException {
                            ShowTipsDialog.showNotice(AuthUserActivity.this, "提示", "身份认证成功！", new ShowTipsDialog.Callback() {
                                @Override
                                public void exec() throws IOException {
                                    hideLoading();
                                    // The EBAuth event goes out before finish, so subscribers
                                    // learn the identity is now verified.
                                    EventBus.getDefault().post(new EBAuth());
                                    finish();
                                }
                            });
                        }
                    }, new DealNetResponse.FailureCallback() {
                        @Override
                        public void exec() {
                            hideLoading();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
