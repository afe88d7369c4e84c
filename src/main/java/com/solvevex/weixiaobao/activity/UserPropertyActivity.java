/*
 * Shows follower demographics for the current account: a gender pie chart with a breakdown table,
 * a top-ten region table, and iPhone, Android and other counts with percentages. setView builds
 * yesterday's date and requests the user-portrait JSON through MPWeixinUtil with the account's
 * cookie and token. It then tallies genders, regions and platforms from the first entry of
 * user_portrait.list. All view updates are posted to the main looper, and a LoadingDialog stays up
 * until a result, an error or a missing account closes it. ButterKnife.bind and initView must run
 * before setView, because the callback writes to the fields they set.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.PieChart;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.ArithUtils;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户属性
 */
public class UserPropertyActivity extends BaseActivity {

    /**
     * Bound by ButterKnife from R.id.piechart; it is null until ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.piechart)
    PieChart piechart;

    /**
     * Holds the gender breakdown table; the region table is the separate detail field.
     */
    @Bind(R.id.comes_table)
    TableLayout detailRead;

    TextView tvIphone, tvIpNum, tvAndroid, tvAnNum, tvOther, tvOtNum, tvMale, tvFemale, tvNo;
    private TableLayout detail;
    private PullToRefreshScrollView mPullRefreshScrollView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_user_property);
        ButterKnife.bind(this);
        initView();
        piechart.setNoDataText("暂无数据");
        // Set the mode of Refresh
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);

        setView();
    }

    private void setView() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator();
        // Statistics are requested for yesterday, formatted as yyyy-MM-dd.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String lastDay = df.format(date);
        Account account = WebchatComponent.getCurrentAccountInfo();
        // Without a current account no request is sent, and the dialog is closed after a 400 ms
        // delay.
        if (account != null) {
            MPWeixinUtil.getGetUserProperty(account.getCookie(), account.getToken(), lastDay, new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // A nonzero base_resp.ret only closes the dialog; the views keep their
                        // layout defaults.
                        if (jsonObject.getJSONObject("base_resp").getInt("ret") != 0) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hideIndicator();
                                }
                            });
                        } else {
                            // Counters stay 0 for any section missing from the response, so
                            // partial data still renders.
                            int maleNum = 0;
                            int femaleNum = 0;
                            int noMaleNum = 0;
                            int iphoneNum = 0;
                            int androidNum = 0;

                            List<Map<String, String>> cityList = new ArrayList<>();

                            if (jsonObject.has("user_portrait")) {
                                JSONObject baseRespSex = jsonObject.getJSONObject("user_portrait");
                                if (baseRespSex.has("list")) {
                                    JSONArray list = baseRespSex.getJSONArray("list");
                                    if (list.length() > 0) {
                                        JSONObject object = list.getJSONObject(0);
                                        if (object.has("genders")) {
                                            JSONArray genders = object.getJSONArray("genders");
                                            for (int i = 0; i < genders.length(); i++) {
                                                JSONObject type = genders.getJSONObject(i);
                                                String tip = type.getString("attr_value");
                                                // attr_value "1" fills maleNum, "2" fills femaleNum
                                                // and any other value fills noMaleNum. A repeated
                                                // value overwrites the earlier count instead of
                                                // adding to it.
                                                if ("1".equals(tip)) {
                                                    maleNum = type.getInt("user_count");
                                                } else if ("2".equals(tip)) {
                                                    femaleNum = type.getInt("user_count");
                                                } else {
                                                    noMaleNum = type.getInt("user_count");
                                                }
                                            }
                                        }

                                        if (object.has("regions")) {
                                            JSONArray genders = object.getJSONArray("regions");
                                            // At most ten regions are taken. A shorter array
                                            // yields fewer rows and is never padded.
                                            for (int i = 0; i < 10; i++) {
                                                Map<String, String> map = new HashMap<>();

                                                if (genders.length() > i) {
                                                    JSONObject type = genders.getJSONObject(i);
                                                    JSONObject region = type.getJSONObject("region");
                                                    String region_name = region.getString("region_name");
                                                    String user_count = type.getString("user_count");
                                                    // Regions with a user_count of "0" keep their place
                                                    // in rank order but show "-" in both columns.
                                                    if (!"0".equals(user_count)) {
                                                        map.put("region_name", region_name);
                                                        map.put("user_count", user_count);
                                                        cityList.add(map);
                                                    } else {
                                                        map.put("region_name", "-");
                                                        map.put("user_count", "-");
                                                        cityList.add(map);
                                                    }
                                                }
                                            }
                                        }

                                        if (object.has("platforms")) {
                                            JSONArray genders = object.getJSONArray("platforms");
                                            for (int i = 0; i < genders.length(); i++) {
                                                JSONObject type = genders.getJSONObject(i);
                                                String tip = type.getString("attr_value");
                                                // Only platform values "1" and "2" are read; every
                                                // other device is derived later as the remainder of
                                                // the gender total.
                                                if ("1".equals(tip)) {
                                                    iphoneNum = type.getInt("user_count");
                                                } else if ("2".equals(tip)) {
                                                    androidNum = type.getInt("user_count");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The gender sum is the total for every percentage on the page,
                            // including the platform ones.
                            final int totleFans = maleNum + femaleNum + noMaleNum;
                            // Final copies let the main-looper Runnable read the tallies.
                            final int finalIphoneNum = iphoneNum;
                            final int finalAndroidNum = androidNum;

                            final int finalMaleNum = maleNum;
                            final int finalFemaleNum = femaleNum;
                            final int finalNoMaleNum = noMaleNum;
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The three arrays stay index-aligned: index 0 is male, 1
                                    // female and 2 unknown, matching the positions in
                                    // setDrawableLeft.
                                    int count[] = {finalMaleNum, finalFemaleNum, finalNoMaleNum};
                                    double percent[] = new double[3];
                                    String[] categorys = new String[]{"男", "女", "未知"};
                                    ViewToolUtils.showPieChart(piechart, categorys, count, false);

                                    // The gender table is rebuilt only when some followers were
                                    // counted; otherwise it keeps whatever it already held.
                                    if (totleFans > 0) {
                                        percent[0] = ArithUtils.div2(finalMaleNum, totleFans, 4);
                                        percent[1] = ArithUtils.div2(finalFemaleNum, totleFans, 4);
                                        percent[2] = ArithUtils.div2(finalNoMaleNum, totleFans, 4);
                                        // Clearing first stops rows from piling up if the table
                                        // was filled before.
                                        detailRead.removeAllViews();
                                        ViewToolUtils.showDataFormTitle(UserPropertyActivity.this, detailRead, new String[]{"性别", "人数", "占比"});
                                        showDataForms(UserPropertyActivity.this, detailRead, categorys, count, percent);
                                    }
                                    showPercent(cityList);

                                    tvIpNum.setText("" + finalIphoneNum);
                                    // The percentage is rounded to two places. For 3 of 7:
                                    // 42.857..., times 100 is 4285.7, rounded to 4286, divided by
                                    // 100.0 gives 42.86.
                                    double ip = totleFans == 0 ? 0 : (double) finalIphoneNum / totleFans * 100;
                                    ip = Math.round(ip * 100) / 100.0;
                                    tvIphone.setText(ip + "%");

                                    tvAnNum.setText("" + finalAndroidNum);
                                    double an = totleFans == 0 ? 0 : (double) finalAndroidNum / totleFans * 100;
                                    an = Math.round(an * 100) / 100.0;
                                    tvAndroid.setText(an + "%");

                                    // Other devices are what the gender total leaves after iPhone
                                    // and Android; for 100 followers with 40 and 50, that is 10.
                                    int other = totleFans - finalIphoneNum - finalAndroidNum;
                                    tvOtNum.setText("" + other);
                                    double ot = totleFans == 0 ? 0 : (double) other / totleFans * 100;
                                    ot = Math.round(ot * 100) / 100.0;
                                    tvOther.setText(ot + "%");
                                    // The dialog closes only after all views are filled.
                                    dialog.hideIndicator();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DealNetResponse.showExceptionErrorMsg(UserPropertyActivity.this, e, dialog);
                    }
                }
            });

        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    dialog.hideIndicator();
                }
            }, 400);
        }
    }

    /**
     * Adds one three-column row per category: a label with a colored marker, the count, and the
     * percent with a "%" suffix. count and percent need at least as many entries as categorys.
     */
    public void showDataForms(Context context, TableLayout detailRead, String[] categorys,
                              int count[], double[] percent) {
        for (int i = 0; i < categorys.length; i++) {
            TableRow tr = new TableRow(context);

            TextView categoryCell = new TextView(context);
            categoryCell.setText(categorys[i]);
            categoryCell.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            categoryCell.setPadding(3, 3, 3, 3);
            categoryCell.setTextColor(ToolUtil.getResourceColor(context, R.color.history_voice_length));
            setDrawableLeft(categoryCell, i);
            categoryCell.setTextSize(11);
            // Only the label cell gets an explicit height of 85; the other cells use default
            // layout params.
            tr.addView(categoryCell, ViewGroup.LayoutParams.WRAP_CONTENT, 85);

            TextView countCell = new TextView(context);
            countCell.setText(count[i] + "");
            countCell.setGravity(Gravity.CENTER);
            countCell.setPadding(3, 3, 3, 3);
            countCell.setTextColor(ToolUtil.getResourceColor(context, R.color.history_voice_text));
            countCell.setTextSize(11);
            tr.addView(countCell);


            TextView percentCell = new TextView(context);
            percentCell.setText(percent[i] + "%");
            percentCell.setGravity(Gravity.RIGHT);
            percentCell.setPadding(3, 3, 3, 3);
            percentCell.setTextColor(ToolUtil.getResourceColor(context, R.color.history_voice_text));
            percentCell.setTextSize(11);
            tr.addView(percentCell);
            detailRead.addView(tr, new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            tr.setBackgroundColor(ToolUtil.getResourceColor(context, R.color.chart_bg));
        }
    }

    /**
     * Positions 0 to 2 map to the three marker drawables of the gender legend; any other position
     * passes 0.
     */
    private void setDrawableLeft(TextView date, int pos) {
        date.setCompoundDrawablePadding(15);
        int left = 0;
        if (pos == 0) {
            left = R.drawable.circle_data;
        }
        if (pos == 1) {
            left = R.drawable.circle_data_4;
        }
        if (pos == 2) {
            left = R.drawable.circle_data_5;
        }
        // Errors from setting the drawable are printed, and the row is still built.
        try {
            ViewToolUtils.showTextViewDrawable(this, date, left, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the region table: a header row of rank, city and user count, then one row per entry
     * with a 1-based rank. Missing keys show as empty cells.
     */
    public void showPercent(List<Map<String, String>> p) {

        try {
            // Clearing first keeps repeated calls from stacking tables.
            detail.removeAllViews();
            List<String> data = new ArrayList<>();
            data.add("排名");
            data.add("城市");
            data.add("用户数");
            ViewToolUtils.showDataFormDifferColor(this, detail, 0, data, -1);
            for (int i = 0; i < p.size(); i++) {
                Map<String, String> row = p.get(i);
                List<String> dataList = new ArrayList<>();
                dataList.add((i + 1) + "");
                dataList.add(row.containsKey("region_name") ? row.get("region_name") : "");
                dataList.add(row.containsKey("user_count") ? row.get("user_count") : "");
                ViewToolUtils.showDataFormDifferColor(this, detail, i, dataList, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before setView, because the callbacks use these fields.
     */
    private void initView() {
        tvIphone = (TextView) findViewById(R.id.tv_iphone_);
        tvIpNum = (TextView) findViewById(R.id.tv_iphone_num);
        tvAndroid = (TextView) findViewById(R.id.tv_android_);
        tvAnNum = (TextView) findViewById(R.id.tv_android_num);
        tvOther = (TextView) findViewById(R.id.tv_other_);
        tvOtNum = (TextView) findViewById(R.id.tv_other_num);
        tvMale = (TextView) findViewById(R.id.tv_male_num);
        tvFemale = (TextView) findViewById(R.id.tv_female_num);
        tvNo = (TextView) findViewById(R.id.tv_nomale_num);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.sc_user_activity);
        detail = (TableLayout) findViewById(R.id.detail_table_proper);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking; onPause ends the same page name.
        MobclickAgent.onPageStart("UserPropertyPage");
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserPropertyPage");
        MobclickAgent.onPause(this);
    }


}
