/*
 * Lets the user pick one of three rows, coded 0, 10 and 20, and shows a check image only on the
 * chosen row. The confirm menu item returns the current code in the "sex" extra with result code
 * -1. The starting code comes from the incoming "sex" extra and defaults to 0.
 */
package com.solvevex.weixiaobao.advert;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;

public class ChooesSexActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivFemale;
    ImageView ivMale;
    ImageView ivNomale;
    LinearLayout female;
    LinearLayout male;
    LinearLayout nomale;
    private int sex_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooes_sex);
        ivFemale = (ImageView) findViewById(R.id.iv_choose_female);
        ivMale = (ImageView) findViewById(R.id.iv_choose_male);
        ivNomale = (ImageView) findViewById(R.id.iv_choose_nomale);
        // The row layouts have ids named ll_accoutn_area, ll_accoutn_sex and ll_accoutn_industry.
        // onClick maps each id to a code through these ids, not through the field names.
        nomale = (LinearLayout) findViewById(R.id.ll_accoutn_area);
        male = (LinearLayout) findViewById(R.id.ll_accoutn_sex);
        female = (LinearLayout) findViewById(R.id.ll_accoutn_industry);
        // Any value other than 0, 10 or 20 shows no check mark, and it is returned unchanged
        // unless a row is tapped.
        sex_type = getIntent().getIntExtra("sex", 0);
        if (sex_type == 0) {
            ivNomale.setVisibility(View.VISIBLE);
        } else if(sex_type==10){
            ivMale.setVisibility(View.VISIBLE);
        } else if(sex_type==20){
            ivFemale.setVisibility(View.VISIBLE);
        }
        male.setOnClickListener(this);
        female.setOnClickListener(this);
        nomale.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 10, Menu.NONE, "确定")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 10:
                Intent intent = new Intent(this, ExpandSettingActivity.class);
                intent.putExtra("sex", sex_type);
                // The intent only carries the extra back to the caller, so its target class does
                // not affect delivery.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // All three marks are hidden first, so exactly one is visible after a recognised row is
        // tapped.
        ivMale.setVisibility(View.GONE);
        ivFemale.setVisibility(View.GONE);
        ivNomale.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.ll_accoutn_area:
                ivNomale.setVisibility(View.VISIBLE);
                sex_type = 0;
                break;
            case R.id.ll_accoutn_sex:
                ivMale.setVisibility(View.VISIBLE);
                sex_type = 10;
                break;
            case R.id.ll_accoutn_industry:
                ivFemale.setVisibility(View.VISIBLE);
                sex_type = 20;
                break;
        }
    }
}
