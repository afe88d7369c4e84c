/*
 * Lets the user pick identity or phone verification and opens the matching screen. Two flags work
 * like radio buttons: selecting one clears the other, and tapping the selected item clears it, so
 * at most one is set. The "mobile" extra is shortened when it contains "+", masked for display,
 * and passed on to PhoneVerifyActivity.
 */
package com.solvevex.weixiaobao.newfunc;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;

/**
 * 保护工作号安全+选择验证方式界面
 */
public class SelectVerifyActivity extends BaseActivity {
    private ImageView ivPersonalNum, ivPhone;
    /**
     * tagPhone and tagPersonal are never both true; each row's click handler clears the other flag
     * before setting its own.
     */
    private boolean tagPhone = false;
    private boolean tagPersonal = false;
    private TextView tvPhone, tvNextTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_verify);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // 显示返回图标
            ab.setDisplayHomeAsUpEnabled(true);
        }
        if (ab != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ab.setElevation(0);
        }

        tvPhone = findViewById(R.id.tv_vertify_bindphone);
        tvNextTip = findViewById(R.id.tv_next_tip);
        ivPersonalNum = findViewById(R.id.iv_select_personal);
        ivPhone = findViewById(R.id.iv_select_phone);

        String mobile = getIntent().getStringExtra("mobile");
        if (!"".equals(mobile)) {
            // When a "+" appears, the first three characters are removed before masking, and this
            // shortened number is the one passed on.
            if (mobile.contains("+")) {
                mobile = mobile.substring(3);
            }
            // Shows characters 0–2 and 7 onward with "****" in between, inside full-width
            // parentheses.
            tvPhone.setText("（" + mobile.substring(0, 3) + "****" + mobile.substring(7) + "）");
        }

        findViewById(R.id.item_select_personal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a selected row deselects it; tapping an unselected row selects it and
                // deselects the phone row.
                if (tagPersonal) {
                    ivPersonalNum.setImageResource(R.mipmap.mass_voice_not_selected);
                    tagPersonal = false;
                } else {
                    ivPhone.setImageResource(R.mipmap.mass_voice_not_selected);
                    tagPhone = false;

                    ivPersonalNum.setImageResource(R.mipmap.mass_voice_selected);
                    tagPersonal = true;
                }
            }
        });

        findViewById(R.id.item_select_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the phone row, which clears the identity row when it is
                // selected.
                if (tagPhone) {
                    ivPhone.setImageResource(R.mipmap.mass_voice_not_selected);
                    tagPhone = false;
                } else {
                    ivPersonalNum.setImageResource(R.mipmap.mass_voice_not_selected);
                    tagPersonal = false;

                    ivPhone.setImageResource(R.mipmap.mass_voice_selected);
                    tagPhone = true;
                }
            }
        });

        // Copied into a final local because mobile may be reassigned above, and the anonymous
        // listener can only capture an effectively final variable.
        final String finalMobile = mobile;
        tvNextTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays open after starting either verification screen, so Back
                // returns here.
                Intent intent = new Intent();
                if (tagPersonal) {
                    // The identity screen takes no extras.
                    intent.setClass(SelectVerifyActivity.this, PersonalVerifyActivity.class);
                    startActivity(intent);
                } else if (tagPhone) {
                    intent.putExtra("mobile", finalMobile);
                    intent.setClass(SelectVerifyActivity.this, PhoneVerifyActivity.class);
                    startActivity(intent);
                } else {
                    // With neither flag set, nothing is started and only a prompt to choose a
                    // method appears.
                    Toast.makeText(SelectVerifyActivity.this, "请选择验证方式", Toast.LENGTH_SHORT).show();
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
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Home closes the screen; the item still goes to the superclass, which decides the return
        // value.
        return super.onOptionsItemSelected(item);
    }
}
