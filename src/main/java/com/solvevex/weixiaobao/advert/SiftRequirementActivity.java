/*
 * Lets the user assemble a filter for media accounts (keyword, area, sex ratio, industry, a
 * verification switch and a fan-count range) and hands it on as a MediaAccountRequireEntity. Area,
 * sex and industry are picked in child activities launched with request codes 40, 20 and 30, whose
 * results onActivityResult copies into the list and string fields and shows in the row labels. The
 * fan range lives as two indexes, minFans and maxFans, into parallel label and value arrays,
 * edited through two wheel dialogs that keep max above min. Reset restores all state to defaults,
 * and finish serialises the state into the entity and starts SetMediaAccountActivity. A broadcast
 * receiver closes this screen when the account selection is confirmed elsewhere.
 */
package com.solvevex.weixiaobao.advert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.ChooseIndustryActivity;
import com.solvevex.weixiaobao.activity.ChooseProvinceActivity;
import com.solvevex.weixiaobao.entity.MediaAccountRequireEntity;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SiftRequirementActivity extends Activity {


    @Bind(R.id.et_article_search)
    EditText etArticleSearch;
    @Bind(R.id.iv_clean_search)
    ImageView ivCleanSearch;
    @Bind(R.id.tv_cancle_search)
    TextView tvCancleSearch;
    @Bind(R.id.rl_search_cancle)
    RelativeLayout rlSearchCancle;
    @Bind(R.id.tv_accoutn_area)
    TextView tvAccoutnArea;
    @Bind(R.id.ll_accoutn_area)
    LinearLayout llAccoutnArea;
    @Bind(R.id.tv_accoutn_sex)
    TextView tvAccoutnSex;
    @Bind(R.id.ll_accoutn_sex)
    LinearLayout llAccoutnSex;
    @Bind(R.id.tv_accoutn_industry)
    TextView tvAccoutnIndustry;
    @Bind(R.id.ll_accoutn_industry)
    LinearLayout llAccoutnIndustry;
    @Bind(R.id.ll_has_require)
    LinearLayout llHasRequire;
    @Bind(R.id.et_min_fansnum)
    TextView etMinFansnum;
    @Bind(R.id.et_max_fansnum)
    TextView etMaxFansnum;
    @Bind(R.id.sw_has_require)
    SwitchCompat swHasRequire;
    @Bind(R.id.rl_has_require)
    RelativeLayout rlHasRequire;
    @Bind(R.id.tv_chongzhi)
    TextView tvChongzhi;
    @Bind(R.id.tv_finish)
    TextView tvFinish;

    /**
     * Labels shown in the fan-count wheels; index 4 is "不限", meaning no limit. Positions match
     * fansLimit one for one.
     */
    private String[] articleTypes = new String[]{"2千", "1万", "10万", "100万", "不限"};
    /**
     * Values sent in the request for the same positions; "*" at index 4 stands in for an open end.
     */
    private String[] fansLimit = new String[]{"2000","10000", "100000", "1000000", "*"};

    /**
     * Indexes into articleTypes and fansLimit; 4 on either side means no limit, and
     * selectFansLimit keeps maxFans above minFans unless one side is 4.
     */
    int minFans = 4, maxFans = 4;
    /**
     * At most one of the two ratios is non-empty after a sex result arrives; an empty string means
     * that side is unset.
     */
    private String sex_man = "";
    private String sex_woman = "";
    //经营范围
    private ArrayList<String> industrys = new ArrayList<>();
    /**
     * Area ids returned by ChooseProvinceActivity; an entry of "-1" is skipped when the request is
     * built.
     */
    private ArrayList<String> areaIds = new ArrayList<>();//地区
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Accumulates the filter; recreated with nine empty strings on create and on reset, and filled
     * in by sureSearchResult.
     */
    MediaAccountRequireEntity requireEntity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window call
        // fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.initSystemBar(this,R.color.gobal_color);
        setContentView(R.layout.sift_requirement);
        // Binding must follow setContentView so the ids can be found in the inflated layout.
        ButterKnife.bind(this);
        requireEntity = new MediaAccountRequireEntity("", "", "", "", "", "", "", "", "");
        // The switch drives the entity directly: "1" when checked, empty when not, so
        // rl_has_require clicks and reset both update it through this listener.
        swHasRequire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    requireEntity.setIs_weixin_verify("1");
                } else {
                    requireEntity.setIs_weixin_verify("");
                }
            }
        });

        etArticleSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText("") from the clear icon and reset, so
                // the clean icon follows the field's content.
                ViewToolUtils.showEditTextClean(etArticleSearch, ivCleanSearch);
            }
        });
        // Registered here and unregistered in onDestroy; the two calls must stay paired for the
        // life of the activity.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SURE_SELECT_ACCOUNT");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * One handler for every bound clickable view, dispatched on the view id.
     */
    @OnClick({R.id.tv_cancle_search, R.id.ll_accoutn_area, R.id.ll_accoutn_sex, R.id.ll_accoutn_industry, R.id.rl_has_require, R.id.iv_clean_search, R.id.et_min_fansnum, R.id.et_max_fansnum, R.id.tv_chongzhi, R.id.tv_finish})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancle_search:
                finish();
                break;
            case R.id.ll_accoutn_area:
                Intent areaIntent = new Intent(SiftRequirementActivity.this, ChooseProvinceActivity.class);
                Bundle areaBundle = new Bundle();
                // Passing the current ids lets the chooser open with the previous selection; the
                // same applies to the industry list below.
                areaBundle.putStringArrayList("city", areaIds);
                areaIntent.putExtras(areaBundle);
                // Request codes 40, 20 and 30 are the keys onActivityResult switches on, so they
                // must match the cases there.
                startActivityForResult(areaIntent, 40);
                break;
            case R.id.ll_accoutn_sex:
                Intent sexIntent = new Intent(SiftRequirementActivity.this, ChooseDocSexActivity.class);
                // Extras are added only for a non-empty ratio, so the sex chooser sees neither key
                // when nothing is set.
                if (!"".equals(sex_man)) {
                    sexIntent.putExtra("sex_man", sex_man);
                }
                if (!"".equals(sex_woman)) {
                    sexIntent.putExtra("sex_woman", sex_woman);
                }
                startActivityForResult(sexIntent, 20);
                break;
            case R.id.ll_accoutn_industry:
                Intent industryIntent = new Intent(SiftRequirementActivity.this, ChooseIndustryActivity.class);
                Bundle industryBundle = new Bundle();
                industryBundle.putStringArrayList("industry", industrys);
                industryIntent.putExtras(industryBundle);
                startActivityForResult(industryIntent, 30);
                break;
            case R.id.rl_has_require:
                // Toggling through setChecked fires the switch listener, which updates
                // is_weixin_verify.
                if (swHasRequire.isChecked()) {
                    swHasRequire.setChecked(false);
                } else {
                    swHasRequire.setChecked(true);
                }
                break;
            case R.id.iv_clean_search:
                etArticleSearch.setText("");
                break;
            case R.id.et_min_fansnum:
                //最小粉丝限制
                selectFansLimit();
                break;
            case R.id.et_max_fansnum://最大粉丝限制
                setMaxFansLimit();
                break;
            case R.id.tv_chongzhi:
                cleanSiftRequirement();
                break;
            case R.id.tv_finish:
                sureSearchResult();
                break;

        }
    }

    //重置按钮
    private void cleanSiftRequirement() {
        // Unchecking fires the switch listener on the current entity; the entity is replaced at
        // the end anyway, and its empty verify value matches the unchecked switch.
        swHasRequire.setChecked(false);
        etArticleSearch.setText("");
        tvAccoutnSex.setText("不限");
        tvAccoutnArea.setText("不限");
        tvAccoutnIndustry.setText("不限");
        tvAccoutnSex.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_length));
        tvAccoutnArea.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_length));
        tvAccoutnIndustry.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_length));
        etMinFansnum.setText("不限");
        etMaxFansnum.setText("不限");
        sex_man = "";
        sex_woman = "";
        // New lists replace the old ones instead of clearing them, so the lists already passed to
        // the choosers through bundles are not emptied.
        industrys = new ArrayList<>();
        areaIds = new ArrayList<>();
        minFans = 4;
        maxFans = 4;
        requireEntity = new MediaAccountRequireEntity("", "", "", "", "", "", "", "", "");
    }

    /**
     * Shows a wheel of maximum fan counts that excludes every bound at or below the current
     * minimum and stores the pick in maxFans.
     */
    private void setMaxFansLimit() {
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        final List<String> list = new ArrayList<>();
        // The list starts just above minFans; for example minFans 1 (1万) gives [10万, 100万, 不限],
        // and minFans 4 (no minimum) gives all five labels.
        if (minFans == 0) {
            list.add(articleTypes[1]);
            list.add(articleTypes[2]);
            list.add(articleTypes[3]);
            list.add(articleTypes[4]);
        } else if (minFans == 1) {
            list.add(articleTypes[2]);
            list.add(articleTypes[3]);
            list.add(articleTypes[4]);
        } else if (minFans == 2) {
            list.add(articleTypes[3]);
            list.add(articleTypes[4]);
        } else if (minFans == 3) {
            list.add(articleTypes[4]);
        } else {
            list.add(articleTypes[0]);
            list.add(articleTypes[1]);
            list.add(articleTypes[2]);
            list.add(articleTypes[3]);
            list.add(articleTypes[4]);
        }
        wv.setItems(list);
        int pos = 0;
        // Preselects the wheel on the label currently shown; if it is not in the list the first
        // item is used.
        for (int i = 0; i < list.size(); i++) {
            if (etMaxFansnum.getText().toString().equals(list.get(i))) {
                pos = i;
                break;
            }
        }
        wv.setSeletion(pos);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {


            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("选择粉丝范围")
                .setView(outerView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The wheel index refers to the shortened list, not to articleTypes, so
                        // the label is mapped back through setMaxPos to get the shared index; for
                        // example picking 100万 sets maxFans to 3.
                        etMaxFansnum.setText(list.get(wv.getSeletedIndex()));
                        maxFans = setMaxPos(etMaxFansnum.getText().toString());
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Turns the current selections into the entity's fields and opens SetMediaAccountActivity with
     * it under request code 10.
     */
    private void sureSearchResult() {
        StringBuilder sbIndus = new StringBuilder();
        for (int i = 0; i < industrys.size(); i++) {
            // Entries equal to "-1" are dropped; the rest are joined with commas, for example
            // ["-1", "3", "5"] becomes "3,5".
            if (!"-1".equals(industrys.get(i))) {
                sbIndus.append(industrys.get(i) + ",");
            }
        }
        String strIndus = "";
        if (sbIndus.length() > 0) {
            // Removes the trailing comma; with nothing appended the category stays an empty
            // string.
            strIndus = sbIndus.substring(0, sbIndus.length() - 1);
        }

        StringBuilder sbArea = new StringBuilder();
        for (int i = 0; i < areaIds.size(); i++) {
            if (!"-1".equals(areaIds.get(i))) {
                sbArea.append(areaIds.get(i) + ",");
            }
        }
        String provinceStr = "";
        if (sbArea.length() > 0) {
            provinceStr = sbArea.substring(0, sbArea.length() - 1);
        }
        requireEntity.setCategory(strIndus);
        requireEntity.setProvince(provinceStr);
        requireEntity.setMale_percent(sex_man);
        requireEntity.setFemale_percent(sex_woman);
        String name = etArticleSearch.getText().toString();
        requireEntity.setKeyword(name);
        // Builds the range from the value array, for example minFans 1 and maxFans 3 give
        // "10000to1000000", and the defaults give "*to*".
        String limit = fansLimit[minFans] + "to" + fansLimit[maxFans];
        requireEntity.setFans_nums(limit);


        Intent setAccountIntent = new Intent(SiftRequirementActivity.this, SetMediaAccountActivity.class);
        setAccountIntent.putExtra("data", requireEntity);
        startActivityForResult(setAccountIntent, 10);
    }

    /**
     * Shows all five labels as minimum choices and stores the picked index directly in minFans,
     * since this wheel uses articleTypes as is.
     */
    private void selectFansLimit() {
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        wv.setItems(Arrays.asList(articleTypes));
        int pos = 0;
        for (int i = 0; i < articleTypes.length; i++) {
            if (etMinFansnum.getText().toString().equals(articleTypes[i])) {
                pos = i;
                break;
            }
        }
        wv.setSeletion(pos);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("选择粉丝范围")
                .setView(outerView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        etMinFansnum.setText(articleTypes[wv.getSeletedIndex()]);
                        // The index is valid for both arrays here because the wheel holds the full
                        // articleTypes list.
                        minFans = wv.getSeletedIndex();
                        // A minimum at or above the maximum clears the maximum to no limit; for
                        // example with maxFans 1 (1万), picking 10万 (2) resets it to 4. Choosing no
                        // minimum (4) leaves the maximum as it is.
                        if (minFans >= maxFans && minFans != 4) {
                            etMaxFansnum.setText("不限");
                            maxFans = 4;
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the previous selections stay in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20://男女比例
                    // A male ratio takes precedence, and each branch clears the other side so only
                    // one ratio is active; with neither extra both are cleared.
                    if (data.hasExtra("sex_man")) {
                        sex_man = data.getStringExtra("sex_man");
                        sex_woman = "";
                    } else if (data.hasExtra("sex_woman")) {
                        sex_woman = data.getStringExtra("sex_woman");
                        sex_man = "";
                    } else {
                        sex_man = "";
                        sex_woman = "";
                    }
                    setSex();
                    break;
                case 30://经营范围
                    Bundle extras = data.getExtras();
                    // Display names go only to the label, while the ids returned under "industry"
                    // replace the list sent in the request.
                    List<String> inds = extras.getStringArrayList("industry_name");
                    industrys = extras.getStringArrayList("industry");
                    setIndustry(inds);
                    break;

                case 40://地区
                    Bundle extras1 = data.getExtras();
                    areaIds = extras1.getStringArrayList("city");
                    StringBuilder sb = ToolUtil.showCityById(this, areaIds);
                    // The helper's text ends with one separator that is cut off here; an empty
                    // result shows "不限" in the placeholder colour instead.
                    tvAccoutnArea.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "不限");
                    if (sb.length() == 0) {
                        tvAccoutnArea.setTextColor(getResources().getColor(R.color.history_voice_length));
                    } else {
                        tvAccoutnArea.setTextColor(getResources().getColor(R.color.history_voice_text));
                    }
                    break;
            }
        }
    }


    //设置性别比例
    private void setSex() {
        // Treats "", "0" and "null" as an unset ratio and falls back to "不限"; for example sex_man
        // "60" shows "男性≥60%".
        if ("".equals(sex_man) && "".equals(sex_woman)) {
            tvAccoutnSex.setText("不限");
            tvAccoutnSex.setTextColor(getResources().getColor(R.color.history_voice_length));
        } else if (!"".equals(sex_man) && !"0".equals(sex_man) && !"null".equals(sex_man)) {
            tvAccoutnSex.setText("男性≥" + sex_man + "%");
            tvAccoutnSex.setTextColor(getResources().getColor(R.color.history_voice_text));
        } else if (!"".equals(sex_woman) && !"0".equals(sex_woman) && !"null".equals(sex_woman)) {
            tvAccoutnSex.setText("女性≥" + sex_woman + "%");
            tvAccoutnSex.setTextColor(getResources().getColor(R.color.history_voice_text));
        } else {
            tvAccoutnSex.setText("不限");
            tvAccoutnSex.setTextColor(getResources().getColor(R.color.history_voice_length));
        }
    }

    //设置经营范围
    private void setIndustry(List<String> inds) {
        if (inds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < inds.size(); i++) {
                // At most the first seven names are shown, joined with "、"; the trailing separator
                // is cut off below, so ["A", "B"] shows "A、B".
                if (i < 7) {
                    sb.append(inds.get(i) + "、");
                }
            }
            tvAccoutnIndustry.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "不限");
            // The colour is chosen from the final text, so a label that reads "不限" keeps the
            // placeholder colour.
            if ("不限".equals(tvAccoutnIndustry.getText().toString())) {
                tvAccoutnIndustry.setTextColor(getResources().getColor(R.color.history_voice_length));
            } else {
                tvAccoutnIndustry.setTextColor(getResources().getColor(R.color.history_voice_text));
            }
        } else {
            tvAccoutnIndustry.setText("不限");
            tvAccoutnIndustry.setTextColor(getResources().getColor(R.color.history_voice_length));
        }

    }

    /**
     * Maps a label back to its articleTypes index; "不限" and any unknown label both give 4, for
     * example "10万" gives 2.
     */
    public int setMaxPos(String maxPos) {
        int pos = 4;
        if (!"不限".equals(maxPos)) {
            if ("100万".equals(maxPos)) {
                pos = 3;
            } else if ("10万".equals(maxPos)) {
                pos = 2;
            } else if ("1万".equals(maxPos)) {
                pos = 1;
            } else if ("2千".equals(maxPos)) {
                pos = 0;
            }

        }
        return pos;
    }

    /**
     * Finishes this screen when the "SURE_SELECT_ACCOUNT" broadcast arrives.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SURE_SELECT_ACCOUNT".equals(intent.getAction())) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(mBroadcastReceiver);
    }
}
