/*
 * Lets the user drop the gesture pattern by typing the login password that was saved with it.
 * onCreate shows the saved account name and loads the saved password. The menu's verify action
 * compares the typed text with that password, and on a match removes gesture_code,
 * gesture_account, gesture_password and gesture_error. With a login extra the user then continues
 * to MainActivity; otherwise the screen reports the pattern as deleted and closes.
 */
package com.solvevex.weixiaobao.newfunc;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MainActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.utils.SPUtils;

/**
 * 类说明：手势密码验证
 */
public class GestureVerifyActivity extends BaseActivity {
    private EditText etPassword;
    private ImageView ivClean;
    private TextView tvAccount;
    /**
     * Stays empty if no gesture_account is saved; since empty input is ignored, verification can
     * then never succeed.
     */
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_verify);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        setView();
        //加载输入账号
        if (SPUtils.contains(this, "gesture_account")) {
            tvAccount.setText(SPUtils.get(this, "gesture_account", "").toString());
            // The password is read only when the account key exists, because both are written and
            // removed together.
            password = SPUtils.get(this, "gesture_password", "").toString();
        }
    }
    private void setView(){
        etPassword = (EditText) findViewById(R.id.et_vertify_pass);
        tvAccount = (TextView) findViewById(R.id.tv_gesture_account);
        ivClean = (ImageView) findViewById(R.id.iv_vertify_number);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the field holds text, and the icon empties the
                // field.
                if ("".equals(etPassword.getText().toString())) {
                    ivClean.setVisibility(View.GONE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });
        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPassword.setText("");
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 has no case of its own; every item other than home falls to the default
        // branch below.
        menu.add(0, 10, 0, "验证").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                // Empty input is ignored, so it shows neither the success toast nor the error
                // toast.
                if (!TextUtils.isEmpty(etPassword.getText().toString())) {
                    if (password.equals(etPassword.getText().toString())) {
                        //密码正确，跳转
                        SPUtils.remove(this,"gesture_code");
                        SPUtils.remove(this,"gesture_account");
                        SPUtils.remove(this,"gesture_password");
                        // Only the presence of the login extra is checked, not its value.
                        if (getIntent().hasExtra("login")) {
							if (SPUtils.contains(this, "gesture_error")) {
								SPUtils.remove(this, "gesture_error");
							}
							startActivity(new Intent(GestureVerifyActivity.this, MainActivity.class));
							finish();
						} else {
							if (SPUtils.contains(this, "gesture_error")) {
								SPUtils.remove(this, "gesture_error");
							}
							Toast.makeText(this, "手势密码已删除", Toast.LENGTH_SHORT).show();
							finish();
						}
                    } else {
                        Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show();
                    }
                }
        }
        return true;
    }
    protected void onResume() {
        super.onResume();
        // The page opened here is closed under the same name in onPause.
        MobclickAgent.onPageStart("OAVerifyPage");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OAVerifyPage");
        MobclickAgent.onPause(this);
    }
}
