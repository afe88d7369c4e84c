/*
 * Lets the user enter or edit the Alipay account and name used for withdrawals, checked by an SMS
 * code sent to the mobile number bound to the user's account. onCreate binds the views, fills the
 * fields from intent extras when an existing account is edited, and starts getAccountMobile, which
 * loads the bound number in the background into the shared mobile field. The send-code button, the
 * save button and the change-number screen all read that field, so they rely on the lookup having
 * finished. When the number is changed on the other screen, the lookup runs again on return.
 */
package com.solvevex.weixiaobao.advert;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.AuthUserInfoActivity;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.SureOldMobileActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ViewToolUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAlipayAccountActivity extends BaseActivity {

    EditText etAccount;

    @Bind(R.id.et_exchange_yz)
    EditText etExchangeYz;

    @Bind(R.id.tv_exchange_yz)
    TextView tvExchangeYz;

    EditText etName;

    TextView tvSet;

    @Bind(R.id.tv_cur_mobile)
    TextView tvMobile;

    @Bind(R.id.tv_change_mobile)
    TextView tvChangeMobile;
    @Bind(R.id.tv_auth)
    TextView tv_auth;

    /**
     * Written on the worker thread in getAccountMobile, and set to "" when userInfo has no mobile
     * key. Read by both click handlers and passed on to the change-number screen.
     */
    private String mobile;
    /**
     * Stays empty for a new account and takes the "id" extra when an existing one is edited; it is
     * always sent with setAlipayAccount.
     */
    private String account_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alipay_account);
        // Must run after setContentView, because the binder looks up the @Bind views by id in the
        // inflated layout.
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        etAccount = (EditText) findViewById(R.id.et_exchange_account);
        etName = (EditText) findViewById(R.id.et_exchange_name);
        tvSet = (TextView) findViewById(R.id.tv_exchange);

        Intent intent = getIntent();

        // A "name" extra means an existing account is being edited. The account, name and id are
        // copied in, and the name field is disabled so that only the account can change.
        if(intent.hasExtra("name")){
            etAccount.setText(intent.getStringExtra("account"));
            etName.setText(intent.getStringExtra("name"));
            account_id = intent.getStringExtra("id");
            ViewToolUtils.setEditTextEnable(etName,false);

        }

        // Runs asynchronously, so the listeners below are wired before mobile holds a value.
        getAccountMobile();

        tvExchangeYz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or not yet loaded mobile means no number is known, so only a toast is
                // shown and no code is requested.
                if(mobile != null && !"".equals(mobile)) {
                    // Without READ_PHONE_STATE, this tap only asks for the permission under
                    // request code 10 and sends no code.
                    if ((ContextCompat.checkSelfPermission(SetAlipayAccountActivity.this,
                            Manifest.permission.READ_PHONE_STATE))!= PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SetAlipayAccountActivity.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE}, 10);
                    } else {


                        showLoading(SetAlipayAccountActivity.this);
                        // getMobileCode returns its JSON directly, so it runs off the main thread.
                        // Every toast and hideLoading call is posted back to the main looper.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = WxbHttpComponent.getInstance().getMobileCode(mobile, "text");

                                    // errcode 0 means the code was sent. The toast reads mobile +
                                    // "-" + msg, using the server's msg when present and a fixed
                                    // default otherwise.
                                    int errcode = jsonObject.getInt("errcode");
                                    if (errcode == 0) {
                                        final String msg;
                                        if (jsonObject.has("msg"))
                                            msg = jsonObject.getString("msg");
                                        else
                                            msg = "验证码已发送，请注意查收";

                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoading();
                                                Toast.makeText(getApplicationContext(), mobile+"-"+msg, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } else {
                                        // For a nonzero errcode, a toast appears only when the
                                        // response carries a msg; the loading is hidden either way.
                                        if (jsonObject.has("msg")) {
                                            final String msg = jsonObject.getString("msg");

                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoading();
                                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } else {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoading();
                                                }
                                            });
                                        }
                                    }

                                } catch (final Exception e) {
                                    e.printStackTrace();


                                    // Falls back to a fixed text when the exception has no
                                    // message, so the toast is never given null.
                                    final String message = e.getMessage() != null ? e.getMessage() : "发送失败";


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
                } else{
                    Toast.makeText(getApplicationContext(),"账号未绑定手机号码",Toast.LENGTH_SHORT).show();
                }
            }
        });

        tvSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks that the trimmed account and name are non-empty, so a field of only spaces
                // does not pass. The SMS code field is not checked and is sent as typed.
                if(!"".equals(etAccount.getText().toString().trim()) && !"".equals(etName.getText().toString().trim())
                        && !"".equals(etName.getText().toString())) {

                    showLoading(SetAlipayAccountActivity.this);
                    // Arguments in order: the bound mobile, the SMS code, the trimmed name, the
                    // trimmed account, and account_id, which is "" for a new account. The result
                    // comes back through the callback.
                    WxbHttpComponent.getInstance().setAlipayAccount(mobile,etExchangeYz.getText().toString(), etName.getText().toString().trim(),
                            etAccount.getText().toString().trim(), account_id, new WxbHttpComponent.HttpCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                // dealWxbResponse decides success or failure from the JSON. On
                                // success the caller gets RESULT_OK and this screen closes; on
                                // failure only the loading is hidden.
                                DealNetResponse.dealWxbResponse(SetAlipayAccountActivity.this, jsonObject, "设置提现账户成功", new DealNetResponse.SucceedCallback() {
                                    @Override
                                    public void exec() throws JSONException {
                                        hideLoading();
                                        setResult(RESULT_OK);
                                        finish();

                                    }
                                }, new DealNetResponse.FailureCallback() {
                                    @Override
                                    public void exec() {
                                        hideLoading();

                                    }
                                });
                            } catch (JSONException e) {
                                // A body that is not valid JSON hides the loading and shows a
                                // failure toast.
                                e.printStackTrace();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        Toast.makeText(SetAlipayAccountActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }else{
                    Toast.makeText(SetAlipayAccountActivity.this,"请完善账号信息",Toast.LENGTH_SHORT).show();
                }
            }
        });

        tvChangeMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 matches the check in onActivityResult, so a confirmed change
                // reloads the number. The current mobile is passed along as the "mobile" extra.
                Intent intent = new Intent(SetAlipayAccountActivity.this,SureOldMobileActivity.class);
                intent.putExtra("mobile", mobile);
                startActivityForResult(intent, 100);
            }
        });
        tv_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetAlipayAccountActivity.this,AuthUserInfoActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Shows its own LoadingDialog, separate from showLoading, and fetches userInfo on a worker
     * thread. Here errcode is read as a string and compared with "0". On success, mobile is stored
     * and shown in tvMobile; any other code shows a toast asking the user to log in again.
     * IOException and JSONException are logged and the indicator is hidden.
     */
    private void getAccountMobile(){
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jsonObject = WxbHttpComponent.getInstance().userInfo();

                    final String errcode = jsonObject.getString("errcode");

                    if("0".equals(errcode)){
                        // Using "" when the key is missing makes the send-code button show its
                        // not-bound toast instead of requesting a code.
                        mobile = jsonObject.has("mobile") ? jsonObject.getString("mobile"):"";
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                tvMobile.setText(mobile);
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SetAlipayAccountActivity.this,"请重新登录微小宝账号",Toast.LENGTH_SHORT).show();
                                dialog.hideIndicator();
                            }
                        });
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    dialog.hideIndicator();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.hideIndicator();
                }
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request 100 triggers a reload; other results are ignored.
        if(resultCode == RESULT_OK){
            // The bound mobile number was changed; reload it
            if(requestCode == 100){
               getAccountMobile();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; returning true only lets the options menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home (Up) button closes the screen. Every other item does nothing but is still
        // reported as handled.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }
}
