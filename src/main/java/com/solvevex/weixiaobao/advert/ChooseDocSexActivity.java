/*
 * Lets the user set a gender target, either no preference or male or female with a percentage, and
 * returns it to the caller as an activity result. The three choice rows share one click handler
 * that clears every checkmark and percentage row before showing the tapped one, so only one option
 * looks selected. The starting option is rebuilt from the optional "sex_man" and "sex_woman"
 * extras. The confirm item writes back only a non-empty, non-zero percentage, under the same key.
 */
package com.solvevex.weixiaobao.advert;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;

public class ChooseDocSexActivity extends BaseActivity implements View.OnClickListener {
	LinearLayout male,nomale,female;
	ImageView ivMale, ivFemale, ivNomale;
    @Bind(R.id.et_man_percent)
    EditText etManPercent;
    @Bind(R.id.ll_man_percent)
    LinearLayout llManPercent;
    @Bind(R.id.et_woman_percent)
    EditText etWomanPercent;
    @Bind(R.id.ll_woman_percent)
    LinearLayout llWomanPercent;
    /**
     * Percentages held as typed text; an empty string means that gender is not chosen.
     */
    private String sex_man="",sex_woman="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooes_sex);
        // Must run after setContentView and before the percentage fields are used below, because
        // the four @Bind fields are filled here while the other views come from findViewById.
        ButterKnife.bind(this);
        ivFemale = (ImageView) findViewById(R.id.iv_choose_female);
		ivMale = (ImageView) findViewById(R.id.iv_choose_male);
		ivNomale = (ImageView) findViewById(R.id.iv_choose_nomale);
		nomale = (LinearLayout) findViewById(R.id.ll_accoutn_area);
		male = (LinearLayout)findViewById(R.id.ll_accoutn_sex);
        female = (LinearLayout)findViewById(R.id.ll_accoutn_industry);
        Intent intent=getIntent();
        if(intent.hasExtra("sex_man"))
        {
            sex_man=intent.getStringExtra("sex_man");
        }
        if(intent.hasExtra("sex_woman"))
        {
            sex_woman=intent.getStringExtra("sex_woman");
        }
        // Male wins if both extras are usable. A value of "0" or "null" does not count as chosen,
        // so sex_man "0" with no sex_woman marks no row at all.
        if("".equals(sex_man)&&"".equals(sex_woman))
        {
            ivNomale.setVisibility(View.VISIBLE);
        }else if(!"".equals(sex_man)&&!"0".equals(sex_man)&&!"null".equals(sex_man))
        {
            llManPercent.setVisibility(View.VISIBLE);
            ivMale.setVisibility(View.VISIBLE);
            etManPercent.setText(sex_man);
        }else if(!"".equals(sex_woman)&&!"0".equals(sex_woman)&&!"null".equals(sex_woman))
        {
            llWomanPercent.setVisibility(View.VISIBLE);
            ivFemale.setVisibility(View.VISIBLE);
            etWomanPercent.setText(sex_woman);
        }
        male.setOnClickListener(this);
		female.setOnClickListener(this);
		nomale.setOnClickListener(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 10, Menu.NONE, "确定").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 10:
                sex_man = etManPercent.getText().toString();
                sex_woman=etWomanPercent.getText().toString();
                Intent intent=new Intent(this,ExpandSettingActivity.class);
                // onClick empties the field of the gender that was not picked, so normally at most
                // one extra is sent; with no preference both keys are missing.
                if(!"".equals(sex_man)&&!"0".equals(sex_man)) {
                    intent.putExtra("sex_man", sex_man);
                }
                if(!"".equals(sex_woman)&&!"0".equals(sex_woman))
                {
                    intent.putExtra("sex_woman", sex_woman);
                }
                // Only this path sets RESULT_OK; leaving with the home button finishes without
                // setting a result, so the caller gets RESULT_CANCELED.
                setResult(RESULT_OK,intent);
                this.finish();
                break;

            case android.R.id.home:
                this.finish();
                break;

        }
        return true;
    }
    @Override
	public void onClick(View v) {
		ivMale.setVisibility(View.GONE);
    	ivFemale.setVisibility(View.GONE);
    	ivNomale.setVisibility(View.GONE);
        llManPercent.setVisibility(View.GONE);
        llWomanPercent.setVisibility(View.GONE);
        switch (v.getId()) {
		case R.id.ll_accoutn_area:
			ivNomale.setVisibility(View.VISIBLE);
            etManPercent.setText("");
            etWomanPercent.setText("");
			break;
		case R.id.ll_accoutn_sex:
			ivMale.setVisibility(View.VISIBLE);
            llManPercent.setVisibility(View.VISIBLE);
            etWomanPercent.setText("");
            // Choosing a gender starts its percentage at 55 and empties the other field, so a
            // value from an earlier choice is not returned.
            etManPercent.setText("55");
			break;
		case R.id.ll_accoutn_industry:
			ivFemale.setVisibility(View.VISIBLE);
            llWomanPercent.setVisibility(View.VISIBLE);
            etManPercent.setText("");
            etWomanPercent.setText("55");
			break;
		default:
			break;
		}
	}
}
