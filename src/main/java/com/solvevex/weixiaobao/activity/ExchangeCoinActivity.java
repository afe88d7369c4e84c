/*
 * Converts between the cash balance and coins at a fixed five coins per yuan, in the direction
 * given by the "type" extra: 0 means cash to coins, and any other value means coins to cash. The
 * upper limit comes from the "money" extra or, when that is absent, from an account request.
 * Typing updates the coin preview. The exchange button checks the limit, posts the request and
 * hands the reply to finishExchange, which goes back to the main thread to close the screen or
 * show the server message.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.advert.MyAccountActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.LoadingDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档简述：金币兑换
 */
public class ExchangeCoinActivity extends BaseActivity {
    /**
     * 显示金币
     */
    TextView etCoin;
    /**
     * 输入金额
     */
    EditText etMoney;
    /**
     * 兑换按钮
     */
    TextView tvExchange;
    /**
     * 提示
     */
    TextView tvTip;
    /**
     * Largest amount in yuan that may be entered. It is 0.0 until it is set from the extra or the
     * account request, so any positive entry is refused before then.
     */
    private double money;
    private int type;
    private ImageView iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_coin);
        etCoin = (TextView) findViewById(R.id.et_exchange_coin);
        etMoney = (EditText) findViewById(R.id.et_exchange_money);
        tvExchange = (TextView) findViewById(R.id.tv_exchange);
        tvTip = (TextView) findViewById(R.id.et_exchange_cointip);
        iv = (ImageView) findViewById(R.id.iv_edt_clean);
        // A missing type defaults to 0.
        type = getIntent().getIntExtra("type", 0);
        if (getIntent().hasExtra("money")) {
            if (type == 0) {
                tvTip.setText("所得金币");
                money = getIntent().getDoubleExtra("money", 0);
                etMoney.setHint("本次最多兑换" + money + "元");
                setTitle("人民币兑换成金币");
            } else {
                // Here the extra is an int coin count, and the integer division happens before
                // widening to double: 23 coins gives 4, and the hint reads 4.0.
                money = getIntent().getIntExtra("money", 0) / 5;
                etMoney.setHint("本次最多兑换" + money + "元");
                tvTip.setText("所花金币");
                setTitle("金币兑换成人民币");
            }
        } else {
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.showIndicator("正在加载");
            // Without a "money" extra the limit is fetched from the account. The title and tip
            // text are then left as the layout sets them, whatever the type.
            WxbHttpComponent.getInstance().getAccountCoin(new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        final JSONObject jsonObject = new JSONObject(response.body().string());
                        final int ret = jsonObject.getInt("errcode");
                        // The reply is parsed in the callback, and the view updates are posted to
                        // the main looper because views may only be touched on that thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (ret == 0) {
                                    dialog.hideIndicator();
                                    try {
                                        JSONObject object = jsonObject.getJSONObject("account");
                                        // enable_money becomes the limit. If errcode is nonzero,
                                        // the dialog is only hidden and money stays 0.0.
                                        money = object.getDouble("enable_money");
                                        etMoney.setHint("本次最多兑换" + money + "元");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    dialog.hideIndicator();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                            }
                        });
                    }
                }
            });
        }
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!"".equals(etMoney.getText().toString())) {
                    tvExchange.setBackgroundResource(R.drawable.button_back);
                    iv.setVisibility(View.VISIBLE);
                    // The coin preview is five times the entered whole number, for example 12
                    // shows 60, in both directions.
                    int money = Integer.parseInt(etMoney.getText().toString().trim());
                    etCoin.setText(money * 5 + "");
                } else {
                    iv.setVisibility(View.GONE);
                    tvExchange.setBackgroundResource(R.drawable.button_canot_back);
                }
                // A lone "0" is cleared. That runs this watcher again with empty text, which hides
                // the clear icon and restores the disabled button background.
                if ("0".equals(etMoney.getText().toString())) {
                    etMoney.setText("");
                }
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etMoney.setText("");
            }
        });
        tvExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String moneyText = etMoney.getText().toString();
                if (!"".equals(moneyText)) {
                    // The entry is compared as an int against the double limit: with money at 4.0,
                    // entering 4 passes and entering 5 shows the toast for the current direction.
                    if (money >= Integer.parseInt(moneyText)) {
                        final LoadingDialog dialog = new LoadingDialog(ExchangeCoinActivity.this);
                        dialog.showIndicator("正在加载...");
                        // Both directions send the raw entered text and share finishExchange.
                        if (type == 0) {
                            WxbHttpComponent.getInstance().changeMoneytoCoin(etMoney.getText().toString(), new WxbHttpComponent.HttpCallback() {
                                @Override
                                public void exec(Response response) throws IOException {
                                    finishExchange(response, dialog);
                                }
                            });
                        } else {
                            WxbHttpComponent.getInstance().changeCointoMoney(etMoney.getText().toString(), new WxbHttpComponent.HttpCallback() {
                                @Override
                                public void exec(Response response) throws IOException {
                                    finishExchange(response, dialog);
                                }
                            });
                        }
                    } else {
                        if (type == 0) {
                            Toast.makeText(ExchangeCoinActivity.this, "兑换的人民币金额不能超过人民币账号的余额", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ExchangeCoinActivity.this, "兑换的金币金额不能超过金币账号的余额", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name follows type, and onPause ends the same name, so each start and end stay
        // paired.
        if (type == 0) {
            MobclickAgent.onPageStart("ConvertibleIntoGoldPage");
        } else {
            MobclickAgent.onPageStart("ConvertibleIntoRMBPage");
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (type == 0) {
            MobclickAgent.onPageEnd("ConvertibleIntoGoldPage");
        } else {
            MobclickAgent.onPageEnd("ConvertibleIntoRMBPage");
        }
        MobclickAgent.onPause(this);
    }

    /**
     * 完成兑换
     */
    private void finishExchange(Response response, final LoadingDialog dialog) throws IOException {
        try {
            // An errcode of 0 means success; a missing message field gives an empty toast text.
            final JSONObject jsonObject = new JSONObject(response.body().string());
            final int ret = jsonObject.getInt("errcode");
            final String msg = jsonObject.has("message") ? jsonObject.getString("message") : "";
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (ret == 0) {
                        dialog.hideIndicator();
                        // Sets the static MyAccountActivity.MONEY_CHANGE flag to 1 before closing
                        // this screen.
                        MyAccountActivity.MONEY_CHANGE = 1;
                        finish();
                    } else {
                        dialog.hideIndicator();
                        Toast.makeText(ExchangeCoinActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dialog.hideIndicator();
                    Toast.makeText(ExchangeCoinActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes the screen; every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

}
