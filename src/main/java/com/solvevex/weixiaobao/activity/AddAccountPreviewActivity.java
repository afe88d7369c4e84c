/*
 * Lets the user add budget coins to an account. The page shows the current figure from the
 * "preview" extra and fetches the spendable coin balance from the server into the coin field. It
 * then enables an add action that posts the entered amount for the account named by the "id"
 * extra. Network replies are parsed as JSON, and every view change is posted back through a
 * main-looper Handler. On success it broadcasts DELETE_EXPAND_ACCOUNT, returns the new total as
 * the activity result and finishes; a separate link opens MyAccountActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountPreviewActivity extends AppCompatActivity {
    TextView tvChange;
    TextView tvAdd;
    TextView tvEnable;
    TextView tvRemain;
    EditText editText;
    /**
     * Spendable balance from the last getAccountCoin reply, written in that callback and read by
     * the add click handler. It stays 0 until a reply with errcode 0 arrives, so before then any
     * positive amount is rejected by the limit check.
     */
    int coin = 0;
    private TextWatcher textWatcher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_add_account_preview);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bar != null) {
            bar.setElevation(0);
        }
        tvChange = (TextView)findViewById(R.id.tv_change_coin);
        tvAdd = (TextView)findViewById(R.id.tv_add_coin);
        tvEnable = (TextView)findViewById(R.id.tv_enable_coin);
        tvRemain = (TextView)findViewById(R.id.tv_remain_coin);
        editText = (EditText) findViewById(R.id.et_add_coin);
        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddAccountPreviewActivity.this,MyAccountActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics pair onPageStart here with onPageEnd in onPause under the same page
        // name.
        MobclickAgent.onPageStart("IncreaseBudgetPage"); //统计页面，"IncreaseBudgetPage"为页面名称
        MobclickAgent.onResume(this);
        // setView runs on every resume, so the balance is fetched again each time the page returns
        // to the foreground and the listeners are attached again.
        setView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("IncreaseBudgetPage"); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }

    private void setView() {
        // The preview extra is shown as text here and later parsed as an int to build the new
        // total, so it has to hold a decimal integer string.
        final String preview =getIntent().getStringExtra("preview");
        tvRemain.setText(preview);
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在加载...");
        WxbHttpComponent.getInstance().getAccountCoin(new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    // View updates below are posted to a Handler on the main looper so they run on
                    // the UI thread, whatever thread calls exec.
                    final JSONObject obj = new JSONObject(response.body().string());
                    if (obj.has("errcode") && obj.getInt("errcode") == 0) {
                        // enable_number arrives as a string inside userCoin; it is kept as text
                        // for display and parsed into coin for the limit check.
                        final String coinStr = obj.getJSONObject("userCoin").getString("enable_number");
                        coin = Integer.parseInt(coinStr);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                tvEnable.setText(coinStr);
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
                // Only the background of the add view changes with the box's content, so the click
                // handler still does its own empty check.
                if (!"".equals(editText.getText().toString()) && !"".equals(editText.getText().toString())) {
                    tvAdd.setBackgroundResource(R.drawable.button_back);
                } else {
                    tvAdd.setBackgroundResource(R.drawable.button_canot_back);
                }
            }
        };
        editText.addTextChangedListener(textWatcher);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String addPreview = editText.getText().toString().trim();
                final String id = getIntent().getStringExtra("id");
                // 未输入预算时按钮不可用
                if ("".equals(addPreview)) {
                    return;
                }
                // The amount may not exceed the balance. With coin 100, entering 100 sends
                // the request, while 150 shows the over-balance notice and clears the box.
                if (coin >= Integer.parseInt(addPreview)) {
                    final LoadingDialog dialog = new LoadingDialog(AddAccountPreviewActivity.this);
                    dialog.showIndicator("正在加载...");
                    WxbHttpComponent.getInstance().addExpandCoin(id,addPreview,new WxbHttpComponent.HttpCallback(){

                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                final JSONObject obj = new JSONObject(response.body().string());
                                final String msg;
                                int ret;
                                // msg falls back to an empty string so the failure toast always
                                // has a value. errcode is read with getInt, so a reply without it
                                // throws JSONException, which is logged, hides the loading dialog
                                // and shows a failure toast.
                                if (obj.has("msg")) { msg = obj.getString("msg"); } else { msg = ""; }
                                ret = obj.getInt("errcode");
                                if (ret == 0) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.hideIndicator();
                                            Toast.makeText(AddAccountPreviewActivity.this,
                                                    "增加预算成功", Toast.LENGTH_SHORT).show();
                                            // Announces the change to any receiver registered for
                                            // DELETE_EXPAND_ACCOUNT before this page closes.
                                            sendBroadcast(new Intent("DELETE_EXPAND_ACCOUNT"));
                                            Intent intent = new Intent(AddAccountPreviewActivity.this,ExpandSettingActivity.class);
                                            // The result carries the new total as an int extra:
                                            // preview 50 plus an added 20 gives 70. The
                                            // ExpandSettingActivity class only shapes the result
                                            // data; nothing is started, and a caller that used
                                            // startActivityForResult receives it.
                                            intent.putExtra("preview",Integer.parseInt(preview)+Integer.parseInt(addPreview));
                                            setResult(RESULT_OK,intent);
                                            finish();
                                        }
                                    });
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.hideIndicator();
                                            Toast.makeText(AddAccountPreviewActivity.this, msg, Toast.LENGTH_SHORT).show();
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
                    ShowTipsDialog.showNotice(AddAccountPreviewActivity.this,"提示","新增预算不可超过可用余额");
                    editText.setText("");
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
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the page; every
        // item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
