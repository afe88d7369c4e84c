/*
 * Collects an Alipay account and name and saves them through WxbHttpComponent.setAlipayAccount.
 * When both fields are non-empty, the request's callback parses "errcode" and posts the outcome to
 * the main looper. On 0 it sets RESULT_OK and closes; on anything else it shows a toast with the
 * code. The up button also closes the screen.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAlipayAccountActivity extends AppCompatActivity {

    TextView tvSet;
    EditText etAccount;
    EditText etName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alipay_account);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(0);
        }
        etAccount = (EditText) this.findViewById(R.id.et_exchange_account);
        etName = (EditText) this.findViewById(R.id.et_exchange_name);
        tvSet = (TextView) this.findViewById(R.id.tv_exchange);
        tvSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the trimmed text, so a field of only spaces does not pass this check.
                if (!"".equals(etAccount.getText().toString().trim())
                        && !"".equals(etName.getText().toString().trim())) {
                    //设置账号
                    WxbHttpComponent.getInstance().setAlipayAccount("", etName.getText().toString().trim(), etAccount.getText().toString().trim()
                            , new WxbHttpComponent.HttpCallback() {
                                @Override
                                public void exec(Response response) throws IOException {
                                    try {
                                        // The body is read once. If the JSON or "errcode" is bad,
                                        // the error is printed and a failure toast appears. An
                                        // IOException from reading the body is thrown on to the
                                        // caller of exec.
                                        final JSONObject jobj = new JSONObject(response.body().string());
                                        final int retCode = jobj.getInt("errcode");
                                        // The finish and toast run on the main looper, since both
                                        // touch the UI.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (retCode == 0) {
                                                    // RESULT_OK tells the starting screen that the
                                                    // account was saved.
                                                    setResult(Activity.RESULT_OK);
                                                    finish();
                                                } else {
                                                    // The toast appends the code; for example, errcode 3
                                                    // shows "设置失败3".
                                                    Toast.makeText(SetAlipayAccountActivity.this, "设置失败" + retCode, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(SetAlipayAccountActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                } else {
                    Toast.makeText(SetAlipayAccountActivity.this, "请完善账号信息", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the bar holds only the up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled; every item returns true as consumed.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return true;
    }
}
