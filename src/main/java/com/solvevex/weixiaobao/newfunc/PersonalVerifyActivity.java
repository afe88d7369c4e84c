/*
 * Collects a name and an ID number for identity verification of the current account. Two
 * TextWatchers keep each field's clear icon and the Next button's look in step with what is typed.
 * Tapping Next sends both values, with the current account's cookie and token, through
 * MPWeixinUtil.vertifySafePersonal. A reply whose base_resp.ret is 0 and that has a "code" opens
 * VertifyCodeActivity with that code and type "id"; any other reply shows a mismatch toast.
 */
package com.solvevex.weixiaobao.newfunc;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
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
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保护工作号安全+个人身份验证界面
 */
public class PersonalVerifyActivity extends BaseActivity {
    private EditText etName, etNumber;
    private TextView tvNextTip;
    private ImageView ivName, ivNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_verify);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // 显示返回图标
            ab.setDisplayHomeAsUpEnabled(true);
        }
        if (ab != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ab.setElevation(0);
        }

        etName = findViewById(R.id.et_vertify_name);
        etNumber = findViewById(R.id.et_vertify_number);
        tvNextTip = findViewById(R.id.tv_next_tip);
        ivName = findViewById(R.id.iv_vertify_name);
        ivNumber = findViewById(R.id.iv_vertify_number);

        // Views must be found before setView(), because every listener it installs reads these
        // fields.
        setView();

    }

    private void setView() {
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while this field has text.
                if ("".equals(etName.getText().toString())) {
                    ivName.setVisibility(View.GONE);
                } else {
                    ivName.setVisibility(View.VISIBLE);
                }

                // The button background only signals readiness; clicks are checked again in the
                // Next listener, not blocked by this.
                if (!"".equals(etName.getText().toString()) && !"".equals(etNumber.getText().toString())) {
                    tvNextTip.setBackgroundResource(R.drawable.button_back);
                } else {
                    tvNextTip.setBackgroundResource(R.drawable.button_canot_back);
                }
            }
        });

        // Mirrors the name watcher, and checks both fields so the background is right whichever
        // field changed last.
        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("".equals(etNumber.getText().toString())) {
                    ivNumber.setVisibility(View.GONE);
                } else {
                    ivNumber.setVisibility(View.VISIBLE);
                }

                if (!"".equals(etNumber.getText().toString()) && !"".equals(etName.getText().toString())) {
                    tvNextTip.setBackgroundResource(R.drawable.button_back);
                } else {
                    tvNextTip.setBackgroundResource(R.drawable.button_canot_back);

                }
            }
        });

        ivName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "" fires the watcher above, which hides this icon and greys out the Next
                // button.
                etName.setText("");
            }
        });

        ivNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etNumber.setText("");

            }
        });

        tvNextTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = etName.getText().toString().trim();
                final String id = etNumber.getText().toString().trim();

                // Values are trimmed here, while the watchers test raw text. Input of only spaces
                // therefore shows the active background, yet a tap sends nothing.
                if (!"".equals(name) && !"".equals(id)) {
                    // Takes cookie and token from whatever account WebchatComponent reports as
                    // current when Next is tapped.
                    Account curAccount = WebchatComponent.getCurrentAccountInfo();
                    MPWeixinUtil.vertifySafePersonal(curAccount.getCookie(), curAccount.getToken(), name, id, new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            // An IOException while reading the body is not caught here; it leaves
                            // exec through its throws clause.
                            String resStr = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(resStr);
                                // getJSONObject and getInt throw JSONException when base_resp or
                                // ret is missing; the catch below prints it and shows a toast.
                                int ret = jsonObject.getJSONObject("base_resp").getInt("ret");
                                if (ret == 0 && jsonObject.has("code")) {
                                    String code = jsonObject.getString("code");

                                    // Forwards the code returned by the server, not anything the
                                    // user typed, and closes this screen so Back does not return
                                    // to it.
                                    Intent intent = new Intent(PersonalVerifyActivity.this, VertifyCodeActivity.class);
                                    intent.putExtra("code", code);
                                    intent.putExtra("type", "id");
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // The toast is posted to the main looper so it is shown on the
                                    // UI thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(PersonalVerifyActivity.this, "身份信息不符", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PersonalVerifyActivity.this, "验证失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Home closes the screen; the item is still passed to the superclass, which decides the
        // return value.
        return super.onOptionsItemSelected(item);
    }
}
