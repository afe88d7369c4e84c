/*
 * Shows an identity already on record. onCreate binds the views and displays the "name" and
 * "id_card" strings taken from the starting intent, without fetching or editing anything.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

/**
 * 用户身份认证
 */
public class AuthUserInfoActivity extends BaseActivity {
    @Bind(R.id.tv_true_name)
    TextView tvTrueName;
    @Bind(R.id.item_number)
    RelativeLayout itemNumber;
    @Bind(R.id.tv_number)
    TextView tvNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_user_info);
        ButterKnife.bind(this);
        // If an extra is absent, getStringExtra returns null and the text view is left empty.
        tvTrueName.setText(getIntent().getStringExtra("name"));
        tvNumber.setText(getIntent().getStringExtra("id_card"));
    }
}
