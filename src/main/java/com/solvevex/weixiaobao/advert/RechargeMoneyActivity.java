/*
 * Wallet recharge (充值) through Alipay, opened from the wallet (advert.MyAccountActivity), from the
 * budget screen (AddAccountPreviewActivity) and from the "balance too low" dialogs of the campaign
 * settings (ExpandSettingActivity, ExpandDocSettingActivity, request code 100), with the current
 * available balance as the double extra "money" when the caller has it.
 * The backend first opens a recharge order for the typed amount (POST "/user/recharge": amount,
 * pay_type -> data{order_id, order_info}); the order info goes to the Alipay SDK (PayTask.payV2),
 * and only when the SDK reports it paid (resultStatus "9000") is the backend asked whether the
 * order is paid ("/user/rechargeStatus": order_id -> data{status:"paid"|"unpaid"}). The balance is
 * the backend's: it rises only when the backend has the payment, never on the app's word. On a
 * paid order the screen finishes with RESULT_OK and marks the wallet for a reload
 * (MyAccountActivity.MONEY_CHANGE); otherwise it tells the user the recharge did not go through.
 */
package com.solvevex.weixiaobao.advert;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class RechargeMoneyActivity extends BaseActivity {
    /** Smallest amount the backend opens a recharge order for, in yuan. */
    private static final double MIN_AMOUNT = 1;

    private TextView tvBalance;
    private EditText etAmount;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_recharge_money);
        setTitle("充值");
        tvBalance = (TextView) findViewById(R.id.tv_recharge_balance);
        etAmount = (EditText) findViewById(R.id.et_recharge_amount);
        dialog = new LoadingDialog(this);
        if (getIntent().hasExtra("money")) {
            showBalance(getIntent().getDoubleExtra("money", 0));
        } else {
            loadBalance();
        }
        etAmount.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                ViewToolUtils.setEditTextNumberDecimal2(2, s);
            }
        });
        findViewById(R.id.tv_recharge_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge();
            }
        });
    }

    private void showBalance(double money) {
        tvBalance.setText(new DecimalFormat("0.00").format(money));
    }

    private void loadBalance() {
        WxbHttpComponent.getInstance().getAccountCoin(new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    JSONObject data = obj.optJSONObject("data");
                    if (obj.optInt("errcode", -1) == 0 && data != null && data.has("account")) {
                        final double money = data.getJSONObject("account").getDouble("enable_money");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showBalance(money);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void recharge() {
        String text = etAmount.getText().toString().trim();
        if ("".equals(text)) {
            ToastUtils.showToast(this, "请输入充值金额");
            return;
        }
        double amount;
        try {
            amount = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            ToastUtils.showToast(this, "输入格式错误");
            return;
        }
        if (amount < MIN_AMOUNT) {
            ToastUtils.showToast(this, "充值金额不能少于" + (int) MIN_AMOUNT + "元");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("amount", text);
        params.put("pay_type", "alipay");
        dialog.showIndicator("正在创建充值订单...");
        WxbHttpComponent.getInstance().getActionCareWeb("/user/recharge", params, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    final int ret = obj.optInt("errcode", -1);
                    if (ret != 0) {
                        final String msg = obj.optString("msg", obj.optString("message", "创建充值订单失败"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                ToolUtil.reLoginWxbAccount(RechargeMoneyActivity.this, ret);
                                ToastUtils.showToast(RechargeMoneyActivity.this, msg);
                            }
                        });
                        return;
                    }
                    JSONObject data = obj.getJSONObject("data");
                    pay(data.getString("order_id"), data.getString("order_info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    fail("创建充值订单失败");
                }
            }
        }, new WxbHttpComponent.NoWebHttpCallback() {
            @Override
            public void exec() {
                fail("网络连接失败，请检查网络后重试");
            }
        });
    }

    /** Runs on the HTTP worker thread: the SDK call blocks until the payment ends. */
    private void pay(final String orderId, String orderInfo) {
        Map<String, String> result = new PayTask(this).payV2(orderInfo, true);
        if (!"9000".equals(result.get("resultStatus"))) {
            String memo = result.get("memo");
            fail("充值未完成" + (memo == null || memo.length() == 0 ? "" : "：" + memo));
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);
        WxbHttpComponent.getInstance().getActionCareWeb("/user/rechargeStatus", params, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    JSONObject data = obj.optJSONObject("data");
                    if (obj.optInt("errcode", -1) == 0 && data != null && "paid".equals(data.optString("status"))) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                MyAccountActivity.MONEY_CHANGE = 1;
                                ToastUtils.showToast(RechargeMoneyActivity.this, "充值成功");
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } else {
                        fail("充值未到账，请稍后在账单中查看");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    fail("充值未到账，请稍后在账单中查看");
                }
            }
        }, new WxbHttpComponent.NoWebHttpCallback() {
            @Override
            public void exec() {
                fail("网络连接失败，请稍后在账单中查看");
            }
        });
    }

    private void fail(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.hideIndicator();
                ToastUtils.showToast(RechargeMoneyActivity.this, msg);
            }
        });
    }
}
