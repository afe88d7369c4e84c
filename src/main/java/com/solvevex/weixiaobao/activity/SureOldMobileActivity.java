/*
 * Confirms by SMS code that the user still controls the phone number on record. The number is
 * shown read-only. When allowed, the code button asks the server for a code on a worker thread and
 * starts a 60-second lockout that counts down on the main thread. The next button sends the
 * entered code for checking and, if it is accepted, moves on either to authentication or to
 * changing the number. A successful change reported back from ChangeMobileActivity finishes this
 * screen with RESULT_OK.
 */
package com.solvevex.weixiaobao.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SureOldMobileActivity extends BaseActivity {
    @Bind({R.id.et_exchange_cointip})
    TextView etExchangeCointip;
    @Bind({R.id.et_exchange_name})
    EditText etExchangeName;
    @Bind({R.id.et_exchange_yz})
    EditText etExchangeYz;
    @Bind({R.id.tv_exchange_yz})
    TextView tvExchangeYz;
    @Bind({R.id.tv_exchange})
    TextView tvExchange;
    @Bind({R.id.tv_cur_mobile})
    TextView tvCurMobile;

    /**
     * True when the caller passed isAuth. It changes the title and sends a verified user to
     * AuthUserActivity instead of ChangeMobileActivity.
     */
    boolean isAuth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_mobile);
        ButterKnife.bind(this);

        // The number comes from the "mobile" extra when present, otherwise from stored preferences
        // under "login_mobile". It defaults to an empty string, which later blocks code requests.
        final String mobile;
        if (getIntent().hasExtra("mobile")) {
            mobile = getIntent().getStringExtra("mobile");
        } else {
            mobile = (String) SPUtils.get(SureOldMobileActivity.this, "login_mobile", "");
        }
        isAuth = getIntent().getBooleanExtra("isAuth", false);
        if (isAuth) {
            setTitle("身份认证");
        }

        etExchangeCointip.setText("手机号");
        etExchangeName.setText(mobile);
        etExchangeName.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_text));
        // TYPE_NULL stops the soft keyboard from editing the number, so it is shown for reading
        // only.
        etExchangeName.setInputType(InputType.TYPE_NULL);
        tvCurMobile.setVisibility(View.VISIBLE);
        tvExchange.setText("下一步");

        etExchangeYz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only swaps the button background between its enabled and disabled looks. The
                // click handler checks for an empty code again on its own.
                if (!TextUtils.isEmpty(etExchangeYz.getText())) {
                    tvExchange.setBackground(ToolUtil.getDrawable(SureOldMobileActivity.this, R.drawable.button_back));
                } else {
                    tvExchange.setBackground(ToolUtil.getDrawable(SureOldMobileActivity.this, R.drawable.button_canot_back));
                }
            }
        });
        tvExchangeYz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"".equals(mobile)) {
                    // The button text doubles as the lock. During the countdown it shows a seconds
                    // message, so clicks fall through and no second request is sent until the
                    // runnable restores this exact text.
                    if (tvExchangeYz.getText().toString().equals("获取验证码")) {
                        // Without READ_PHONE_STATE, this click only asks for it under request code
                        // 10 and sends nothing. The code is requested only by a click made while
                        // the permission is held.
                        if (ContextCompat.checkSelfPermission(SureOldMobileActivity.this,
                                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(SureOldMobileActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 10);
                        } else {
                            showLoading(SureOldMobileActivity.this);
                            // The request runs on a worker thread. Dismissing the loading view and
                            // showing toasts are posted to the main looper, because views may be
                            // touched only there.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = WxbHttpComponent.getInstance().getMobileCode1();

                                        // errcode 0 means the code was sent. The countdown is
                                        // started through handler, which was created on the main
                                        // thread together with the activity, so runnable updates
                                        // the button there.
                                        if (jsonObject.getInt("errcode") == 0) {
                                            handler.postDelayed(runnable, 0);
                                            final String msg;
                                            if (jsonObject.has("msg")) {
                                                msg = jsonObject.getString("msg");
                                            } else {
                                                msg = "验证码已发送，请注意查收。";
                                            }
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoading();
                                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } else {
                                            // On failure the message comes from "msg", then
                                            // "message", then a fixed fallback, in that order.
                                            final String msg;
                                            if (jsonObject.has("msg")) {
                                                msg = jsonObject.getString("msg");
                                            } else if (jsonObject.has("message")) {
                                                msg = jsonObject.getString("message");
                                            } else {
                                                msg = "发送验证码失败";
                                            }
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoading();
                                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        // Any failure ends here, including a JSON error or a
                                        // missing errcode. The loading view is still dismissed,
                                        // and the toast uses a default text when the exception
                                        // carries no message.
                                        final String message = ex.getMessage() != null ? ex.getMessage() : "发送失败";
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoading();
                                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "账号未绑定手机号码", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tvExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is rejected locally. Otherwise the server checks the code, and the
                // JSON body decides the next step.
                if (!"".equals(etExchangeYz.getText().toString())) {
                    WxbHttpComponent.getInstance().checkVerifyCodeAction(etExchangeYz.getText().toString(), new WxbHttpComponent.HttpCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            String result = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A missing "result" field counts as success; only an explicit
                                // false shows the wrong-code toast.
                                boolean ok = true;
                                if (jsonObject.has("result")) {
                                    ok = jsonObject.getBoolean("result");
                                }
                                if (ok) {
                                    // Success still goes through dealWxbResponse, and the next
                                    // screen opens only from its success callback. Its failure
                                    // callback does nothing here.
                                    DealNetResponse.dealWxbResponse(SureOldMobileActivity.this, jsonObject, "", new DealNetResponse.SucceedCallback() {
                                        @Override
                                        public void exec() {
                                            if (isAuth) {
                                                startActivity(new Intent(SureOldMobileActivity.this, AuthUserActivity.class));
                                                finish();
                                            } else {
                                                Intent intent = new Intent(SureOldMobileActivity.this, ChangeMobileActivity.class);
                                                // The verified code is forwarded to
                                                // ChangeMobileActivity. Request code 100 ties that
                                                // activity's result back to onActivityResult.
                                                intent.putExtra("code", etExchangeYz.getText().toString());
                                                startActivityForResult(intent, 100);
                                            }
                                        }
                                    }, new DealNetResponse.FailureCallback() {
                                        @Override
                                        public void exec() {

                                        }
                                    });
                                } else {
                                    ToastUtils.showToast(SureOldMobileActivity.this, "验证码错误");
                                }
                            } catch (JSONException e) {
                                // A body that is not valid JSON is logged and reported to the
                                // user as a failed check.
                                e.printStackTrace();
                                ToastUtils.showToast(SureOldMobileActivity.this, "验证失败，请重试");
                            }
                        }
                    });
                } else {
                    ToastUtils.showToast(SureOldMobileActivity.this, "请输入验证码");
                }
            }
        });
    }

    /**
     * Countdown state for the resend button. Each run lowers the count by one and reposts itself
     * after 1000 ms. Starting from 60, the button shows 59 down to 1 seconds. The run that takes
     * the count from 1 to 0 restores the clickable text and resets the count to 60 for the next
     * request.
     */
    private int iTimeoutSeconds = 60;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            iTimeoutSeconds--;
            if (iTimeoutSeconds > 0) {
                tvExchangeYz.setText(iTimeoutSeconds + "秒后重新获取");
                tvExchangeYz.setBackgroundResource(R.drawable.button_canot_back);
                handler.postDelayed(this, 1 * 1000);
            } else {
                tvExchangeYz.setText("获取验证码");
                tvExchangeYz.setBackgroundResource(R.drawable.button_back);
                iTimeoutSeconds = 60;
            }
        }
    };

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful number change from ChangeMobileActivity is passed straight back to this
        // activity's caller as RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 100) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * ButterKnife attaches this handler during bind. onCreate then calls setOnClickListener on
     * both views, which replaces it, so the listeners set in onCreate are the ones that run.
     */
    @OnClick({R.id.tv_exchange_yz, R.id.tv_exchange})
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
}
