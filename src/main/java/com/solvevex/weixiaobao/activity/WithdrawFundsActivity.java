/*
 * Shows the user's payout account and the balance passed in by the caller, then sends a withdrawal
 * request for a typed whole-number amount. onCreate binds the views in initView, reads the "money"
 * extra into money, and calls setData. setData fetches the account on a worker thread and posts
 * the result to the main thread, which shows the masked account and keeps its id for the later
 * request. The withdraw button checks the amount against money and a minimum of 50 before calling
 * getFounds. On success it raises the static change flags of MyCoinFragment and MyMoneyFragment so
 * those screens reload when resumed, then closes, and setting an account through
 * SetAlipayAccountActivity with request code 10 reruns setData.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.fragment.MyCoinFragment;
import com.solvevex.weixiaobao.fragment.MyMoneyFragment;
import com.solvevex.weixiaobao.utils.LoadingDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawFundsActivity extends AppCompatActivity {

    LinearLayout llNoAccount;
    LinearLayout llAccount;
    TextView tvAccount;
    TextView tvMoney;
    EditText etMoney;
    TextView tvExchange;
    TextView tvSet;
    private ImageView iv;
    /**
     * Largest amount that may be withdrawn, read once from the "money" extra in onCreate. It
     * defaults to 0 when the extra is missing, and then every positive amount fails the balance
     * check.
     */
    private double money;
    /**
     * Account id taken from userCard in setData and sent with the withdrawal request. It stays
     * unset until a load returning errcode 0 and flag 0 has completed.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_withdraw_funds);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        initView();
        // The balance must be read before the tip text is built, because the text embeds it; for
        // example 120.5 gives 最多可转出120.5元.
        money = getIntent().getDoubleExtra("money", 0);
        tvMoney.setText("最多可转出"+ money +"元");
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WithdrawalsPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WithdrawalsPage");
        MobclickAgent.onPause(this);
    }

    private void setData() {
        // The indicator is hidden only from a runnable posted to the main thread, in both
        // errcode branches and when the load fails.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getAlipayAccount runs on this worker thread and returns the parsed response
                    // directly, which keeps the request off the UI thread.
                    final JSONObject object = WxbHttpComponent.getInstance().getAlipayAccount();
                    final int ret = object.getInt("errcode");
                    final int flag = object.getInt("flag");
                    // View updates must run on the main thread, so the results are posted to its
                    // Looper; ret and flag are final copies that the runnable can capture.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (ret == 0) {
                                // flag 0 means an account exists, so the account layout is shown
                                // and the prompt is hidden; any other flag shows the no-account
                                // prompt instead.
                                if (flag == 0) {
                                    llNoAccount.setVisibility(View.GONE);
                                    llAccount.setVisibility(View.VISIBLE);
                                    try {
                                        JSONObject userCard = object.getJSONObject("userCard");
                                        String account = userCard.getString("card_num");
                                        // Mask the middle part of the account for display
                                        if (account.contains("@")) {
                                            String before = account.substring(0, 3);
                                            int position = account.indexOf("@");
                                            String after = account.substring(position);
                                            account = before + "***" + after;
                                        } else {
                                            String before = account.substring(0, 3);
                                            String after = account.substring(7);
                                            account = before + "***" + after;
                                        }
                                        String name = userCard.getString("truename");
                                        id = userCard.getString("id");
                                        // The masked account is shown followed by the real name in
                                        // full-width parentheses.
                                        tvAccount.setText(account+ "（" + name + "）");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    llNoAccount.setVisibility(View.VISIBLE);
                                    llAccount.setVisibility(View.GONE);
                                }
                                dialog.hideIndicator();
                            } else {
                                dialog.hideIndicator();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                        }
                    });
                }
            }
        }).start();
    }

    private void initView() {
        llNoAccount = (LinearLayout) findViewById(R.id.ll_no_alipay);
        llAccount = (LinearLayout) findViewById(R.id.ll_alipay);
        tvAccount = (TextView) findViewById(R.id.tv_alipay_account);
        tvMoney = (TextView) findViewById(R.id.tv_alipay_tips);
        etMoney = (EditText) findViewById(R.id.et_exchange_money);
        tvExchange = (TextView) findViewById(R.id.tv_exchange);
        tvSet = (TextView) findViewById(R.id.tv_alipay_set);
        iv = (ImageView) findViewById(R.id.iv_edt_clean);
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit: the clear icon and the active button background follow
                // whether the field is empty.
                if (!"".equals(etMoney.getText().toString())) {
                    iv.setVisibility(View.VISIBLE);
                    tvExchange.setBackgroundResource(R.drawable.button_back);
                } else {
                    iv.setVisibility(View.GONE);
                    tvExchange.setBackgroundResource(R.drawable.button_canot_back);
                }
                // A lone 0 is wiped. Clearing it re-enters this watcher with an empty field, which
                // also hides the clear icon and greys the button, so a 0 typed first is removed.
                if ("0".equals(etMoney.getText().toString())) {
                    etMoney.setText("");
                }
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etMoney.setText("");
            }
        });
        tvExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mst = etMoney.getText().toString().trim();
                // An empty field does nothing and shows no message.
                if (!"".equals(mst)) {
                    // The amount is parsed as a whole number and must be strictly below money and
                    // at least 50. With money 120.5, 100 is sent, 30 shows the minimum message and
                    // 200 shows the insufficient-balance message.
                    if (money > Integer.parseInt(mst)) {
                        if (Integer.parseInt(mst) >= 50) {
                        	final LoadingDialog dialog = new LoadingDialog(WithdrawFundsActivity.this);
                        	dialog.showIndicator();
                            // getFounds takes the account id from setData and the raw amount
                            // string. Its callback runs off the main thread, so the reply is
                            // parsed there and the UI work is posted back.
                            WxbHttpComponent.getInstance().getFounds(id, mst, new WxbHttpComponent.HttpCallback() {
                                @Override
                                public void exec(Response response) throws IOException {
                                    try {
                                        final JSONObject object = new JSONObject(response.body().string());
                                        final int ret = object.getInt("errcode");
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ret == 0) {
                                                	dialog.hideIndicator();
                                                	// Raising both static flags makes MyCoinFragment and
                                                	// MyMoneyFragment reload their balances in their
                                                	// next onResume, before this screen finishes.
                                                	MyCoinFragment.COIN_CHANGE = 1;
                                                    MyMoneyFragment.MONEY_CHANGE = 1;
                                                	Toast.makeText(WithdrawFundsActivity.this, "提现成功", Toast.LENGTH_SHORT).show();
                                                	WithdrawFundsActivity.this.finish();
                                                } else {
                                                	dialog.hideIndicator();
                                                	// The server's errcode is appended to the failure
                                                	// message so a non-zero code is visible.
                                                	Toast.makeText(WithdrawFundsActivity.this, "提现失败" + ret, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.hideIndicator();
                                                Toast.makeText(WithdrawFundsActivity.this, "提现失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(WithdrawFundsActivity.this, "提现金额不能低于50元", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(WithdrawFundsActivity.this, "账户余额不足", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        tvSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10 is matched in onActivityResult to reload the account once it has
                // been set.
                startActivityForResult(new Intent(WithdrawFundsActivity.this, SetAlipayAccountActivity.class), 10);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for code 10 reloads; cancelling the account screen leaves the current
        // view as it is.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            setData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in onCreate closes this screen, and every item is reported
                // as handled.
                finish();
                break;
        }
        return true;
    }
}
