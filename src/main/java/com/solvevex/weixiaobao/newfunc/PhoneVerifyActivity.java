/*
 * Verifies the current account by an SMS code sent to the phone passed in the "mobile" extra. On
 * creation it shows the masked number and requests a code; a successful request starts a 60-second
 * countdown on tvTime, after which tvTime turns into a resend link. Tapping Next checks the typed
 * code through MPWeixinUtil.vertifySafePhone, and err_code 0 opens VertifyCodeActivity with that
 * code and type "mobile".
 */
package com.solvevex.weixiaobao.newfunc;

import android.content.Intent;
import android.graphics.Color;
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
 * @desc 保护工作号安全+手机号验证界面
 */
public class PhoneVerifyActivity extends BaseActivity {
    private TextView tvTip, tvTime, tvNextTip;
    private EditText etCode;
    /**
     * Countdown value in seconds; the runnable decrements it and puts it back to 60 when it
     * reaches zero, ready for the next send.
     */
    private int iTimeoutSeconds = 60;
    /**
     * handler and runnable are created in setView() and used by sendCode()'s callback, so they
     * must exist before the send response is handled.
     */
    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verify);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // 显示返回图标
            ab.setDisplayHomeAsUpEnabled(true);
        }
        if (ab != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ab.setElevation(0);
        }

        tvTime = findViewById(R.id.tv_vertify_time);
        tvNextTip = findViewById(R.id.tv_next_tip);
        tvTip = findViewById(R.id.tv_vertify_tip);
        etCode = findViewById(R.id.et_vertify_code);

        String mobile = getIntent().getStringExtra("mobile");
        // For an 11-character number this keeps characters 0–2 and 7–10 and replaces the four in
        // between with "****".
        if (!mobile.equals("")) {
            tvTip.setText("我们已经给您的手机" + mobile.substring(0, 3) + "****" + mobile.substring(7) + "发送了一条验证短息");

        }

        // sendCode() runs before setView(), yet the countdown it starts uses the handler and
        // runnable that setView() creates.
        sendCode();

        setView();

    }

    private void setView() {

        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text shown after the countdown ends triggers a resend, so taps during
                // the countdown do nothing.
                if ("重新发送".equals(tvTime.getText().toString())) {
                    //重新发送
                    sendCode();
                }
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the Next button's background changes here; the click handler checks the
                // trimmed code itself.
                if (!"".equals(etCode.getText().toString())) {
                    tvNextTip.setBackgroundResource(R.drawable.button_back);
                } else {
                    tvNextTip.setBackgroundResource(R.drawable.button_canot_back);
                }
            }
        });


        // This Handler is tied to the thread that runs onCreate, so the countdown ticks update
        // tvTime on that thread.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Starting from 60, the first run shows 59 and each later run comes one second
                // after the last. When the value drops to 0 the resend text appears and the
                // counter goes back to 60, and no further run is posted.
                iTimeoutSeconds--;
                if (iTimeoutSeconds > 0) {
                    //发送验证码后倒计时
                    tvTime.setText(iTimeoutSeconds + "秒后重新获取");
                    tvTime.setTextColor(Color.parseColor("#888888"));
                    handler.postDelayed(this, 1000);
                } else {
                    tvTime.setText("重新发送");
                    tvTime.setTextColor(Color.parseColor("#46c68b"));
                    iTimeoutSeconds = 60;
                }
            }
        };

        tvNextTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed input is what gets sent; empty after trimming means nothing is sent.
                final String code = etCode.getText().toString().trim();
                if (!"".equals(code)) {
                    Account curAccount = WebchatComponent.getCurrentAccountInfo();
                    MPWeixinUtil.vertifySafePhone(curAccount.getCookie(), curAccount.getToken(), code, new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            String resStr = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(resStr);
                                // Success requires err_code to be present and equal to 0; a
                                // missing err_code shows the error toast.
                                if (jsonObject.has("err_code") && jsonObject.getInt("err_code") == 0) {
                                    Intent intent = new Intent(PhoneVerifyActivity.this, VertifyCodeActivity.class);
                                    // Unlike the identity path, the code typed by the user is
                                    // forwarded.
                                    intent.putExtra("code", code);
                                    intent.putExtra("type", "mobile");
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // The toast is posted to the main looper so it is shown on the
                                    // UI thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(PhoneVerifyActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PhoneVerifyActivity.this, "验证失败，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

        });
    }

    private void sendCode() {
        Account curAccount = WebchatComponent.getCurrentAccountInfo();
        // Asks for a new SMS code with the current account's cookie and token; this runs at
        // creation and on each resend tap.
        MPWeixinUtil.getPhoneCode(curAccount.getCookie(), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                String res = response.body().string();
                try {
                    JSONObject resjon = new JSONObject(res);
                    if (resjon.has("err_code")) {
                        if (resjon.getInt("err_code") == 0) {
                            // The countdown starts only when err_code is 0. Any other reply, or a
                            // body that is not JSON, leaves tvTime unchanged and the failure
                            // unreported to the user.
                            // A running countdown is cancelled and restarted from 60 on the
                            // handler's thread, so only one chain ticks at a time.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.removeCallbacks(runnable);
                                    iTimeoutSeconds = 60;
                                    runnable.run();
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Home closes the screen; the item still goes to the superclass, which decides the return
        // value.
        return super.onOptionsItemSelected(item);
    }
}
