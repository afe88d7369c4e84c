/*
 * Lets a user replace the login mobile number by entering a new number, requesting an SMS code,
 * typing the code and confirming. Tapping the code button checks the number's shape and the
 * READ_PHONE_STATE permission, then asks the server whether the number can be bound. If it can,
 * sendCode runs on a worker thread, and on success it starts a 60-second countdown on the
 * main-thread handler. The confirm button sends the new number, the code from the launching intent
 * and the typed code; on success it saves the number to preferences and finishes with RESULT_OK.
 * The newMobile and hasGetCode fields carry state between the two buttons and their callbacks.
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

public class ChangeMobileActivity extends BaseActivity {
    @Bind(R.id.tv_exchange)
    TextView tvExchange;
    @Bind(R.id.et_exchange_cointip)
    TextView etExchangeCointip;
    @Bind(R.id.et_exchange_name)
    EditText etExchangeName;
    @Bind(R.id.et_exchange_yz)
    EditText etExchangeYz;
    @Bind(R.id.tv_exchange_yz)
    TextView tvExchangeYz;
    @Bind(R.id.tv_cur_mobile)
    TextView tvCurMobile;
    /**
     * Both buttons overwrite this, and the async callbacks read it when they run, not when their
     * request started.
     */
    private String newMobile = "";
    /**
     * The confirm button refuses to submit until this is true; it is set by the code button and
     * nothing in this class resets it.
     */
    private boolean hasGetCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_mobile);
        // Binding runs before the listeners below are set, so the setOnClickListener calls later
        // in this method replace the listeners that bind installed on both buttons.
        ButterKnife.bind(this);
        // Comes from the launching intent under "code" and is sent unchanged with the confirm
        // request; getStringExtra gives null when the extra is absent.
        final String code = getIntent().getStringExtra("code");
        etExchangeCointip.setText("新手机号");
        tvExchange.setText("完成");
        tvCurMobile.setText("更换手机号后，新手机号将作为微小宝账号的登录账号");
        tvCurMobile.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_text));
        // The confirm button gets the active background only while both the number and the code
        // fields are non-empty; only its look changes, and it stays clickable either way.
        etExchangeYz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(etExchangeYz.getText())
                        && !TextUtils.isEmpty(etExchangeName.getText())) {
                    tvExchange.setBackground(ToolUtil.getDrawable(
                            ChangeMobileActivity.this,
                            R.drawable.button_back));
                } else {
                    tvExchange.setBackground(ToolUtil.getDrawable(
                            ChangeMobileActivity.this,
                            R.drawable.button_canot_back));
                }
            }
        });
        // Mirrors the watcher on the code field, so an edit to either field re-evaluates the pair.
        etExchangeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(etExchangeYz.getText())
                        && !TextUtils.isEmpty(etExchangeName.getText())) {
                    tvExchange.setBackground(ToolUtil.getDrawable(
                            ChangeMobileActivity.this,
                            R.drawable.button_back));
                } else {
                    tvExchange.setBackground(ToolUtil.getDrawable(
                            ChangeMobileActivity.this,
                            R.drawable.button_canot_back));
                }
            }
        });
        tvExchangeYz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The button text doubles as the lock: during the countdown it shows the seconds,
                // so a tap sends no second code and starts no second countdown.
                if (!tvExchangeYz.getText().toString().equals("获取验证码")) {
                    return;
                }
                newMobile = etExchangeName.getText().toString();
                // Accepts only 11-character input starting with "1", e.g. "10000000000"; a
                // 10-character "1000000000" or "20000000000" falls through to the toast below.
                // Characters after the first are not checked for being digits.
                if (!"".equals(newMobile) && newMobile.length() == 11 && newMobile.startsWith("1")) {
                    if (ContextCompat.checkSelfPermission(ChangeMobileActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // Without the permission, this tap only requests it with request code 10
                        // and sends nothing; the user must tap again once it is granted.
                        ActivityCompat.requestPermissions(ChangeMobileActivity.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                10);
                    } else {
                        // Set before any server reply arrives, so it records that a request was
                        // attempted, not that a code was delivered.
                        hasGetCode = true;
                        showLoading(ChangeMobileActivity.this);
                        // Asks whether the number can be bound. Only DealNetResponse's success
                        // path calls sendCode, and sendCode hides the loading view itself, so this
                        // success callback does not hide it.
                        WxbHttpComponent.getInstance().getMobilecanbindAction(newMobile, new WxbHttpComponent.HttpCallback() {
                            @Override
                            public void exec(Response response) throws IOException {
                                // string() reads the whole body and may throw IOException, which
                                // exec declares and passes on to its caller.
                                String res = response.body().string();
                                try {
                                    JSONObject json = new JSONObject(res);
                                    DealNetResponse.dealWxbResponse(ChangeMobileActivity.this, json, "", new DealNetResponse.SucceedCallback() {
                                        @Override
                                        public void exec() {
                                            sendCode(newMobile);
                                        }
                                    }, new DealNetResponse.FailureCallback() {
                                        @Override
                                        public void exec() {
                                            hideLoading();
                                        }
                                    });
                                } catch (JSONException e) {
                                    // A body that is not JSON ends the loading state and shows a
                                    // generic failure toast, and no code is requested.
                                    e.printStackTrace();
                                    hideLoading();
                                    ToastUtils.showToast(ChangeMobileActivity.this, "发送失败");
                                }
                            }
                        });
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "手机号码未输入或格式错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are re-read at tap time, so the submitted number is whatever the
                // field holds now, which can differ from the number the code was sent to.
                String yzmstr = etExchangeYz.getText().toString();
                newMobile = etExchangeName.getText().toString();
                // The checks run in the order number, code, then hasGetCode, and the first one
                // that fails picks the toast.
                if (!"".equals(newMobile)) {
                    if (!"".equals(yzmstr)) {
                        if (hasGetCode) {
                            WxbHttpComponent.getInstance().changemobileAction(newMobile, code, yzmstr, new WxbHttpComponent.HttpCallback() {
                                @Override
                                public void exec(Response response) throws IOException {
                                    String res = response.body().string();
                                    try {
                                        JSONObject json = new JSONObject(res);
                                        // A missing "result" key counts as success: {"errcode":0}
                                        // goes on to DealNetResponse, while {"result":false} shows
                                        // the wrong-code toast.
                                        boolean result = json.has("result") ? json.getBoolean("result") : true;
                                        if (result) {
                                            DealNetResponse.dealWxbResponse(ChangeMobileActivity.this, json, "", new DealNetResponse.SucceedCallback() {
                                                @Override
                                                public void exec() {
                                                    // The caller receives RESULT_OK only after the saved
                                                    // login account already holds the new number.
                                                    SPUtils.put(ChangeMobileActivity.this, "wxb_login_account", newMobile);
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            }, new DealNetResponse.FailureCallback() {
                                                @Override
                                                public void exec() {

                                                }
                                            });
                                        } else {
                                            ToastUtils.showToast(ChangeMobileActivity.this, "验证码错误");
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastUtils.showToast(ChangeMobileActivity.this, "验证失败，请重试");
                                    }
                                }
                            });
                        } else {
                            ToastUtils.showToast(ChangeMobileActivity.this, "请先获取验证码");
                        }
                    } else {
                        ToastUtils.showToast(ChangeMobileActivity.this, "请输入验证码");
                    }
                } else {
                    ToastUtils.showToast(ChangeMobileActivity.this, "请输入手机号");
                }
            }
        });
    }

    /**
     * getMobileCode2 returns the parsed JSON directly, so it runs on a new thread. Every outcome
     * posts back to the main looper to hide the loading view and show a toast.
     */
    private void sendCode(final String mobile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject responseObject = WxbHttpComponent
                            .getInstance().getMobileCode2(mobile);

                    // errcode 0 means the code was sent. The countdown is posted to the activity's
                    // handler, which is tied to the main looper, so the runnable updates the
                    // button on the UI thread even though it is posted from this worker thread.
                    if (responseObject.getInt("errcode") == 0) {
                        handler.postDelayed(runnable, 0);
                        final String msg;
                        // Server text is preferred for the toast, with the fixed strings as
                        // fallbacks; success reads "msg" and failure reads "message".
                        if (responseObject.has("msg")) {
                            msg = responseObject.getString("msg");
                        } else {
                            msg = "验证码已发送，请注意查收";
                        }

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                Toast.makeText(getApplicationContext(), msg,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        final String msg;
                        if (responseObject.has("message")) {
                            msg = responseObject.getString("message");
                        } else {
                            msg = "验证码发送失败";
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                Toast.makeText(getApplicationContext(), msg,
                                        Toast.LENGTH_LONG).show();

                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception lands here, including the JSONException getInt throws when
                    // "errcode" is missing. Its message is shown, or "发送失败" when it has none.
                    final String message = (e.getMessage() != null) ? e
                            .getMessage() : "发送失败";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            hideLoading();
                            Toast.makeText(getApplicationContext(), message,
                                    Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Target of the listeners installed by the view binder; onCreate replaces them on both views
     * after bind.
     */
    @OnClick({R.id.tv_exchange_yz, R.id.tv_exchange})
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Seconds left in the countdown; it holds 60 when no countdown is running and is restored to
     * 60 when one ends.
     */
    private int iTimeoutSeconds = 60;
    /**
     * Created while the activity is constructed, so it posts to the main looper; sendCode relies
     * on that to run the countdown on the UI thread.
     */
    Handler handler = new Handler();

    // Counts down once per second before the code can be requested again
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The counter is decremented before the check, so the first run shows 59. The first
            // run happens at once and the rest follow every second. The 60th run, about 59 s
            // later, reaches 0, restores the "获取验证码" label that the click guard waits for, and
            // resets the counter.
            iTimeoutSeconds--;
            if (iTimeoutSeconds > 0) {
                tvExchangeYz.setText(iTimeoutSeconds + "秒后重新获取");
                tvExchangeYz.setBackgroundResource(R.drawable.button_canot_back);
                handler.postDelayed(this, 1000);
            } else {
                tvExchangeYz.setText("获取验证码");
                tvExchangeYz.setBackgroundResource(R.drawable.button_back);
                iTimeoutSeconds = 60;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops a pending countdown tick so it cannot update the button after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

}
