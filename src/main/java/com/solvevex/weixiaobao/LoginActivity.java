/*
 * Login screen of the app's own backend (微小宝账号). Opened by MainActivity's side menu, MeActivity,
 * the article/message fragments and WxbHttpComponent.loginRemind whenever a feature needs a backend
 * session. The user logs in with the bound mobile (or account name) and password through
 * WxbHttpComponent.login; a reply with errcode 0 is handed to setLoginInfo, the account is
 * remembered under "wxb_login_account" and the screen finishes with RESULT_OK. "注册账号" opens
 * activity.RegisterActivity. QQ / WeChat sign-in goes through the Umeng platform login; its
 * identity is then tied to a phone account by BindPhoneDialog (type 0: platform type + openid),
 * which calls finishActivity() when its last step is confirmed.
 */
package com.solvevex.weixiaobao;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.RegisterActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.fragment.MessagesFragment;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.SPUtils;

import org.json.JSONObject;

import java.util.Map;

public class LoginActivity extends BaseActivity {

    private EditText etAccount, etPassword;
    private ImageView ivClearAccount, ivClearPassword;
    private Button btnLogin;
    private TextView tvRegister, tvLoginQQ, tvLoginWechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxb_login);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bar.setElevation(0);
            }
        }
        setTitle("登录微小宝账号");

        etAccount = (EditText) findViewById(R.id.et_wxb_login_account);
        etPassword = (EditText) findViewById(R.id.et_wxb_login_password);
        ivClearAccount = (ImageView) findViewById(R.id.iv_wxb_login_clear_account);
        ivClearPassword = (ImageView) findViewById(R.id.iv_wxb_login_clear_password);
        btnLogin = (Button) findViewById(R.id.btn_wxb_login);
        tvRegister = (TextView) findViewById(R.id.tv_wxb_login_register);
        tvLoginQQ = (TextView) findViewById(R.id.tv_wxb_login_qq);
        tvLoginWechat = (TextView) findViewById(R.id.tv_wxb_login_wechat);

        // The last account that logged in or was bound (BindPhoneDialog, ChangeMobileActivity) is
        // filled in, so only the password has to be typed.
        fillLastAccount();

        initializeEvent();
    }

    private void fillLastAccount() {
        if (SPUtils.contains(this, "wxb_login_account")) {
            String last = "" + SPUtils.get(this, "wxb_login_account", "");
            etAccount.setText(last);
            etAccount.setSelection(last.length());
        }
        refreshClearIcons();
    }

    private void initializeEvent() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshClearIcons();
            }
        };
        etAccount.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);

        ivClearAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAccount.setText("");
            }
        });
        ivClearPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPassword.setText("");
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        tvLoginQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
            }
        });
        tvLoginWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
            }
        });
    }

    private void refreshClearIcons() {
        ivClearAccount.setVisibility(etAccount.getText().length() > 0 ? View.VISIBLE : View.GONE);
        ivClearPassword.setVisibility(etPassword.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks the two fields, then calls the backend login off the main thread. Only errcode 0
     * stores the session; any other reply shows its msg (or message) and keeps the screen open.
     */
    private void login() {
        final String account = etAccount.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();
        if ("".equals(account)) {
            Toast.makeText(this, "请输入手机号或账号", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        btnLogin.setEnabled(false);
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在登录...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                boolean ok = false;
                try {
                    JSONObject reply = WxbHttpComponent.getInstance().login(account, password);
                    if (reply != null && reply.has("errcode") && reply.getInt("errcode") == 0) {
                        WxbHttpComponent.getInstance().setLoginInfo(reply);
                        SPUtils.put(LoginActivity.this, "wxb_login_account", account);
                        ok = true;
                        message = "登录成功";
                    } else if (reply != null && reply.has("msg")) {
                        message = reply.getString("msg");
                    } else if (reply != null && reply.has("message")) {
                        message = reply.getString("message");
                    } else {
                        message = "登录失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage() != null ? e.getMessage() : "登录失败";
                }

                final boolean finalOk = ok;
                final String finalMessage = message;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hideIndicator();
                        btnLogin.setEnabled(true);
                        Toast.makeText(LoginActivity.this, finalMessage, Toast.LENGTH_SHORT).show();
                        if (finalOk) {
                            loginSucceeded();
                        }
                    }
                });
            }
        }).start();
    }

    private void loginSucceeded() {
        // The message list reloads on its next onResume (1 = reload, see MessagesFragment).
        MessagesFragment.Login_State = 1;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Called by BindPhoneDialog when its last step ("绑定成功") is confirmed. When the binding left
     * a backend session, the screen closes with RESULT_OK; otherwise the bound number is put in
     * the account field so the user can log in with it and the password just set.
     */
    public void finishActivity() {
        if (WxbHttpComponent.getInstance().isLoggedIn()) {
            loginSucceeded();
        } else {
            fillLastAccount();
            etPassword.setText("");
            etPassword.requestFocus();
            Toast.makeText(this, "绑定成功，请使用手机号和密码登录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Umeng platform sign-in. QQ identifies the user by "openid", WeChat by "unionid" (as in
     * ManageAccountActivity); the identity then goes through BindPhoneDialog, which links it to a
     * phone account of the backend.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            String platformType = "wechat";
            String openId;
            if (platform == SHARE_MEDIA.QQ) {
                platformType = "qq";
                openId = data.containsKey("openid") ? data.get("openid") : "";
            } else {
                openId = data.containsKey("unionid") ? data.get("unionid") : "";
            }
            String nickName = data.containsKey("name") ? data.get("name") : "";
            if ("".equals(openId)) {
                Toast.makeText(LoginActivity.this, "授权失败，请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            new BindPhoneDialog(LoginActivity.this, 0, openId, nickName, platformType);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(LoginActivity.this, "失败：" + (t != null ? t.getMessage() : ""), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(LoginActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WxbLoginPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WxbLoginPage");
        MobclickAgent.onPause(this);
    }
}
