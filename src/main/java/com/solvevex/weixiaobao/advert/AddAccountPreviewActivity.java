/*
 * Screen for raising a budget by an entered amount that may not exceed the account's available
 * balance. On every resume, it shows the current budget from the "preview" extra, fetches the
 * available balance from the server into enable_money and coin, and sets the input and button
 * listeners. Submitting posts the amount and the "id" extra to /adsaccount/renew, or to
 * /adsdoc/renew when a "doc" extra is present. On success, it returns the summed budget as the
 * "preview" result and finishes. Server callbacks post to the main looper before touching views or
 * dialogs.
 */
package com.solvevex.weixiaobao.advert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountPreviewActivity extends BaseActivity {
    /**
     * Opens the recharge screen with the current available balance.
     */
    TextView tvChange;
    /**
     * Submit button; its background reflects whether the amount field is empty.
     */
    TextView tvAdd;
    TextView tvEnable;
    TextView tvRemain;
    /**
     * Parsed available balance; it stays 0 until the balance request succeeds, so any positive
     * entry fails the comparison before then.
     */
    double coin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account_preview);
        tvChange = (TextView) findViewById(R.id.tv_change_coin);
        tvAdd = (TextView) findViewById(R.id.tv_add_coin);
        tvEnable = (TextView) findViewById(R.id.tv_enable_coin);
        tvRemain = (TextView) findViewById(R.id.tv_remain_coin);
        // editText is declared at the end of the class; focus is requested so the amount field is
        // active when the screen opens.
        editText = (EditText) findViewById(R.id.et_add_coin);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddAccountPreviewActivity.this, RechargeMoneyActivity.class);
                // coin is filled only by the balance request in setView, and is passed on as a
                // double extra named "money"; until then the recharge screen loads the balance.
                if (enable_money != null) {
                    intent.putExtra("money",coin);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("IncreaseBudgetPage"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        // setView runs on every resume, so the balance is fetched again each time the screen
        // returns to the front.
        setView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page end must use the same name as onPageStart in onResume so the analytics library
        // can pair the two.
        MobclickAgent.onPageEnd("IncreaseBudgetPage");
        MobclickAgent.onPause(this);
    }

    /**
     * Raw balance string from the server; it is shown as is and also parsed into coin.
     */
    private String enable_money;
    private TextWatcher textWatcher;

    private void setView() {
        // The current budget text; it is later added to the entered amount, so it must parse as a
        // double.
        String preview = getIntent().getStringExtra("preview");
        tvRemain.setText(preview);
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在加载...");
        WxbHttpComponent.getInstance().getAccountCoin(new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    // Only errcode 0 with data.account updates the balance; any other errcode just
                    // hides the indicator, and JSON errors are printed and hide it too.
                    if (obj.has("errcode") && obj.getInt("errcode") == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        if (data.has("account")) {
                            JSONObject object = data.getJSONObject("account");
                            enable_money = object.getString("enable_money");
                            coin = Double.parseDouble(enable_money);
                            // Views and the dialog are touched only after posting to the main
                            // looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    tvEnable.setText(enable_money);
                                    dialog.hideIndicator();
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hideIndicator();
                                }
                            });
                        }
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                            }
                        });
                    }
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

        editText.removeTextChangedListener(textWatcher);
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field gets the disabled-looking background, but the button stays
                // clickable and checks for empty input itself.
                if ("".equals(editText.getText().toString()) || "".equals(editText.getText().toString())) {
                    tvAdd.setBackgroundResource(R.drawable.button_canot_back);
                } else {
                    tvAdd.setBackgroundResource(R.drawable.button_back);
                }

                ViewToolUtils.setEditTextNumberDecimal2(2, s);
            }
        };
        editText.addTextChangedListener(textWatcher);

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String addPreview = editText.getText().toString().trim();
                if (!"".equals(addPreview)) {
                    try {
                        // The endpoint is chosen by the presence of the "doc" extra, not by its
                        // value.
                        String id = getIntent().getStringExtra("id");
                        String url = "/adsaccount/renew";
                        if (getIntent().hasExtra("doc")) {
                            url = "/adsdoc/renew";
                        }
                        // A non-numeric entry throws here and is handled by the catch at the end
                        // of this listener.
                        double addCoin = Double.parseDouble(addPreview);
                        // The amount may not exceed the balance: with a balance of 100, entering
                        // 100 goes ahead, while 100.5 shows the notice.
                        if (coin >= addCoin) {
                            final LoadingDialog dialog = new LoadingDialog(AddAccountPreviewActivity.this);
                            dialog.showIndicator("正在加载...");
                            WxbHttpComponent.getInstance().addExpandCoin(url, id, addPreview, new WxbHttpComponent.HttpCallback() {
                                @Override
                                public void exec(Response response) throws IOException {
                                    try {
                                        JSONObject obj = new JSONObject(response.body().string());
                                        // The server message is captured before errcode is read so
                                        // it can be shown as the failure toast.
                                        String msg = "";
                                        if (obj.has("message")) {
                                            msg = obj.getString("message");
                                        }
                                        int ret = obj.getInt("errcode");
                                        if (ret == 0) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.hideIndicator();
                                                    Toast.makeText(AddAccountPreviewActivity.this, "增加预算成功", Toast.LENGTH_SHORT).show();
                                                    sendBroadcast(new Intent("DELETE_EXPAND_ACCOUNT"));
                                                    Intent intent = new Intent(AddAccountPreviewActivity.this, ExpandSettingActivity.class);
                                                    // The new total is the added amount plus the
                                                    // previous budget, e.g. preview "50" and entry "20"
                                                    // give "70.0", because a double is concatenated into
                                                    // the string.
                                                    double sum = Double.parseDouble(addPreview) + Double.parseDouble(preview);
                                                    intent.putExtra("preview", "" + sum);
                                                    // -1 is Activity.RESULT_OK; the intent only carries
                                                    // the new "preview" back to the caller.
                                                    setResult(RESULT_OK, intent);
                                                    sendBroadcast(new Intent("DELETE_EXPAND_ACCOUNT"));
                                                    finish();
                                                }
                                            });
                                        } else {
                                            final String errorText = msg;
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.hideIndicator();
                                                    Toast.makeText(AddAccountPreviewActivity.this, errorText, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.hideIndicator();
                                                Toast.makeText(AddAccountPreviewActivity.this, "增加预算失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        } else {

                            ShowTipsDialog.showNotice(AddAccountPreviewActivity.this, "提示", "新增预算不可超过可用余额", new ShowTipsDialog.Callback() {
                                @Override
                                public void exec() throws IOException {

                                }
                            });
                            // The field is cleared after a rejected amount so the user enters a
                            // new one.
                            editText.setText("");
                        }
                    } catch (Exception e) {
                        // Only exceptions whose message mentions "double" show the format toast;
                        // other failures are only printed.
                        if (e.getMessage().contains("double")) {
                            Toast.makeText(AddAccountPreviewActivity.this, "输入格式错误", Toast.LENGTH_SHORT).show();
                        }
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AddAccountPreviewActivity.this, "请输入要增加的预算", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.ll_exchange_coin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the action bar up button) closes the screen; every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }


    /**
     * Assigned in onCreate and read by the listeners set in setView.
     */
    EditText editText;
}
