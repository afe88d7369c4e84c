/*
 * Collects two linked flags, can_modify and can_hide_source, and returns them to the calling
 * screen. The first row toggles can_modify. The second row toggles can_hide_source only while
 * can_modify is 1, and clearing can_modify also clears can_hide_source, so can_hide_source is
 * never left at 1 alone. Confirming puts both ints on the launching intent and finishes with
 * RESULT_OK; the cancel button and up navigation finish without setting a result.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.ToastUtils;

public class SetAccountJurisdictionActivity extends BaseActivity {
    private LinearLayout llonlyads;
    private LinearLayout llonlyvedio;
    private ImageView ivonlyads;
    private ImageView ivonlyvedio;
    @Bind(R.id.tv_tips)
    TextView tvTips;
    @Bind(R.id.tv_above)
    TextView tvAbove;
    @Bind(R.id.tv_sure)
    TextView tvSure;

    /**
     * Both flags start at 0 each time the screen opens. Nothing is read from the incoming intent,
     * so earlier choices are not shown as preselected.
     */
    int can_modify = 0;
    int can_hide_source = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_only_vedio);
        ButterKnife.bind(this);

        // Html.fromHtml renders only the leading prefix in red; the rest of the tip uses the
        // default text color.
        tvTips.setText(Html.fromHtml("<font color=#f73d3d>提示：</font>设置该帐号的转载权限，仅对设置后再转载的文章生效，不会影响历史已转载的文章"));
        llonlyvedio = (LinearLayout) findViewById(R.id.ll_only_vedio);
        ivonlyvedio = (ImageView) findViewById(R.id.iv_only_vedio);
        llonlyads = (LinearLayout) findViewById(R.id.ll_only_ads);
        ivonlyads = (ImageView) findViewById(R.id.iv_only_ads);
        llonlyads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (can_modify == 0) {
                    can_modify = 1;
                    ivonlyads.setImageResource(R.mipmap.mass_voice_selected);
                }else {
                    // Turning can_modify off resets can_hide_source and both icons, which keeps
                    // the rule that hiding the source requires modification.
                    can_modify = 0;
                    can_hide_source = 0;
                    ivonlyads.setImageResource(R.mipmap.mass_voice_not_selected);
                    ivonlyvedio.setImageResource(R.mipmap.mass_voice_not_selected);
                }

            }
        });

        llonlyvedio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without can_modify, a tap only shows a toast and leaves can_hide_source at 0.
                if (can_modify == 1) {
                    if (can_hide_source == 0) {
                        can_hide_source = 1;
                        ivonlyvedio.setImageResource(R.mipmap.mass_voice_selected);
                    }else {
                        can_hide_source = 0;
                        ivonlyvedio.setImageResource(R.mipmap.mass_voice_not_selected);
                    }
                }else {
                    ToastUtils.showToastShort(SetAccountJurisdictionActivity.this,"需先选中可修改文章");
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding menu items; onOptionsItemSelected handles only home.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @OnClick({R.id.tv_above, R.id.tv_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_above:
                // Finishing without setResult hands the caller RESULT_CANCELED and no extras.
                finish();
                break;
            case R.id.tv_sure:
                // The launching intent is reused as the result, so any extras the caller sent come
                // back along with the two flags.
                Intent i = getIntent();
                i.putExtra("can_modify",can_modify);
                i.putExtra("can_hide_source",can_hide_source);
                setResult(RESULT_OK,i);
                finish();
                break;
        }
    }
}
