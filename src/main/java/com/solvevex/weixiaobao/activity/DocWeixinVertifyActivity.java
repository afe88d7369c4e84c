/*
 * Lets the user pick one of three rows and returns the choice to the caller as a string extra. The
 * incoming "weixin_vertify" extra decides which check image starts out visible. A click on a row
 * sends back "0", "1" or "-1" under the same key and closes the screen.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.advert.ExpandSettingActivity;

/**
 * 文件简述：选择微信认证状态
 */
public class DocWeixinVertifyActivity extends AppCompatActivity {

    @Bind(R.id.iv_choose_nomale)
    ImageView ivChooseNomale;
    @Bind(R.id.ll_accoutn_area)
    LinearLayout llAccoutnArea;
    @Bind(R.id.iv_choose_male)
    ImageView ivChooseMale;
    @Bind(R.id.ll_accoutn_sex)
    LinearLayout llAccoutnSex;
    @Bind(R.id.iv_choose_female)
    ImageView ivChooseFemale;
    @Bind(R.id.ll_accoutn_industry)
    LinearLayout llAccoutnIndustry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_weixin_vertify);
        ButterKnife.bind(this);
        // A missing extra gives null, which falls to the else branch and marks the first row, the
        // same as "0".
        String weixin_vertify = getIntent().getStringExtra("weixin_vertify");
        if ("1".equals(weixin_vertify)){
            ivChooseMale.setVisibility(View.VISIBLE);
        }else if ("-1".equals(weixin_vertify)){
            ivChooseFemale.setVisibility(View.VISIBLE);
        }else {
            ivChooseNomale.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.ll_accoutn_area, R.id.ll_accoutn_sex, R.id.ll_accoutn_industry})
    public void onViewClicked(View view) {
        // This intent is never started; it only carries the result back, through setResult, to the
        // activity that started this one for a result.
        Intent intent = new Intent(this, ExpandSettingActivity.class);
        switch (view.getId()) {
            case R.id.ll_accoutn_area:
                intent.putExtra("weixin_vertify", "0");
                break;
            case R.id.ll_accoutn_sex:
                intent.putExtra("weixin_vertify", "1");
                break;
            case R.id.ll_accoutn_industry:
                intent.putExtra("weixin_vertify", "-1");
                break;
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
