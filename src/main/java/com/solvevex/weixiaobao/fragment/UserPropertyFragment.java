/*
 * Shows an audience breakdown for the current account: a pie chart of user gender, platform counts
 * with percentages, and a table of up to ten regions. setView fetches yesterday's user-property
 * report through MPWeixinUtil, parses the JSON in the callback, and posts all view updates to the
 * main looper. Pull-to-refresh and a "SWAP_CURRENT_ACCOUNT" broadcast both call setView again, so
 * the same views are overwritten on each load. The fields filled by initView are used by every
 * other method, so initView must run before setView.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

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
 * des:用户属性
 */

public class UserPropertyFragment extends Fragment {

    /**
     * Pie chart of the three gender counts; getPieData builds its data and showChart styles it on
     * every successful load.
     */
    private PieChart mChart;
    TextView tvIphone;
    TextView tvIpNum;
    TextView tvAndroid;
    TextView tvAnNum;
    TextView tvOther;
    TextView tvOtNum;

    /**
     * Scroll container whose refresh gesture calls setView; every branch of setView ends by
     * calling onRefreshComplete so the spinner does not stay visible.
     */
    private PullToRefreshScrollView mPullRefreshScrollView;

    /**
     * Region ranking table; showPercent clears it and rebuilds it from scratch on each load.
     */
    private TableLayout detail;

    TextView tvMale;
    TextView tvFemale;
    TextView tvNo;


    /**
     * Held so onDestroyView can unregister the same instance that onCreateView registered.
     */
    private BroadcastReceiver mBroadcastReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before anything else here, because setView and the refresh listener
        // use the fields it assigns.
        View view = inflater.inflate(R.layout.frag_user_property, container, false);
        initView(view);
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                setView();
            }
        });
        // Starts the first load immediately, without waiting for a pull gesture.
        setView();


        // Registered on the activity and not on the view, so onDestroyView unregisters it to keep
        // a stale receiver from calling setView after the views are gone.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end calls use the same page name, so each visible period is reported as one
        // page view.
        MobclickAgent.onPageStart("yonghushuxing");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("yonghushuxing");
        MobclickAgent.onPause(getActivity());
    }

    /**
     * 显示图表
     */
    private void showChart(PieChart chart, PieData pieData) {
        // A hole radius and transparent circle of 0 draw a solid pie, even though hole drawing is
        // enabled on the following lines.
        chart.setHoleColorTransparent(true);
        chart.setTransparentCircleRadius(0f);
        chart.setHoleRadius(0f);

        chart.setDescription(""); //描述信息

        chart.setDrawCenterText(false);                        //是否绘制中心文字
        chart.setDrawHoleEnabled(true);                         //是否绘制中间的空心
        chart.setRotationAngle(90);                             //设置起始位置的角度
        chart.setRotationEnabled(false);                         //设置是否可以旋转
        // With percent values on, each slice shows its share of the total rather than the raw
        // count, e.g. 30 of 120 users shows as 25%.
        chart.setUsePercentValues(true);                        //设置是否使用百分比
        chart.setData(pieData);

        Legend mLegend = chart.getLegend();                        //设置比例图标
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);//最右边显示

        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);

        chart.animateXY(1000, 1000);                 //设置动画
    }

    /**
     * 设置饼图数据
     */
    private PieData getPieData(int male, int female, int nomale) {


        // The three labels are always present, and each Entry keeps a fixed x-index (0 male, 1
        // female, 2 unknown), so a slice keeps its label even when an earlier slice is skipped.
        ArrayList<String> xValues = new ArrayList<String>();                //xVals用来表示每个饼块上的内容
        ArrayList<Entry> yValues = new ArrayList<Entry>();                  //yVals用来表示封装每个饼块的实际数据
        ArrayList<Integer> colors = new ArrayList<>();
        xValues.add("男");
        xValues.add("女");
        xValues.add("未知");
        // Colors are added under the same greater-than-zero tests as the entries below, so the
        // color list stays in step with the slices. Reading resources needs an attached activity,
        // so when the fragment is detached no colors are added.
        if (isAdded()) {

            if (male > 0) colors.add(ToolUtil.getResourceColor(getActivity(), R.color.color_chat_man));
            if (female > 0) colors.add(ToolUtil.getResourceColor(getActivity(), R.color.color_chat_women));
            if (nomale > 0) colors.add(ToolUtil.getResourceColor(getActivity(), R.color.color_chat_noman));
        }
        // 饼图数据
        if (male > 0) {
            // A zero count adds no Entry, so no empty slice or 0% label is drawn. For example,
            // male 5, female 0 and unknown 3 gives entries at x 0 and 2 only.
            yValues.add(new Entry(male, 0));
        }
        if (female > 0) {
            yValues.add(new Entry(female, 1));
        }

        if (nomale > 0) {
            yValues.add(new Entry(nomale, 2));

        }

        // An empty label keeps the data set from adding its own legend title next to the x-value
        // labels.
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setColors(colors);
        //饼图上字体大小
        pieDataSet.setValueTextSize(10);
        pieDataSet.setValueTextColor(Color.WHITE);

        return new PieData(xValues, pieDataSet);
    }

    private void setView() {


        // The report date is yesterday, formatted as yyyy-MM-dd, and is passed to the request as
        // the end date.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        Date date = cal.getTime();
        String end = null;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        end = df.format(date);

        // With no current account no request is made, and the else branch only closes the refresh
        // spinner.
        final Account account = WebchatComponent.getCurrentAccountInfo();
        if (account != null) {
            MPWeixinUtil.getGetUserProperty(account.getCookie(), account.getToken(), end, new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        // The whole body is read as one JSON object; any malformed or missing
                        // required key throws JSONException and ends up in the catch below.
                        JSONObject responseJo = new JSONObject(response.body().string());
                        JSONObject base_resp = responseJo.getJSONObject("base_resp");
                        // A nonzero ret only stops the refresh animation, so the chart and table
                        // keep whatever they showed before.
                        if (base_resp.getInt("ret") != 0) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mPullRefreshScrollView.onRefreshComplete();
                                }
                            });
                        } else {
                            // Counts default to 0, so a section missing from the response is shown
                            // as zero rather than failing.
                            int maleNum = 0;
                            int femaleNum = 0;
                            int noMaleNum = 0;

                            int iphoneNum = 0;
                            int androidNum = 0;
                            List<Map<String, String>> cityList = new ArrayList<>();
                            //性别
                            JSONObject userPortrait = null;
                            if (responseJo.has("user_portrait")) {
                                userPortrait = responseJo.getJSONObject("user_portrait");
                                if (userPortrait.has("list")) {

                                    JSONArray portraitList = userPortrait.getJSONArray("list");
                                    if (portraitList.length() > 0) {
                                        // Only the first portrait in the list is read; any later
                                        // entries are ignored.
                                        JSONObject portrait = portraitList.getJSONObject(0);
                                        if (portrait.has("genders")) {
                                            JSONArray genders = portrait.getJSONArray("genders");
                                            for (int j = 0; j < genders.length(); j++) {
                                                JSONObject g = genders.getJSONObject(j);

                                                String attrValue = g.getString("attr_value");
                                                // Attribute "1" goes to male and "2" to female.
                                                // Every other value goes to unknown, and a later
                                                // unknown entry overwrites an earlier one instead of
                                                // adding to it.
                                                if ("1".equals(attrValue)) {//男
                                                    maleNum = g.getInt("user_count");

                                                } else if ("2".equals(attrValue)) {//女
                                                    femaleNum = g.getInt("user_count");
                                                } else {
                                                    noMaleNum = g.getInt("user_count");
                                                }
                                            }
                                        }

                                        //市
                                        if (portrait.has("regions")) {

                                            JSONArray regions = portrait.getJSONArray("regions");
                                            // At most the first ten regions are kept. A shorter
                                            // array leaves fewer rows, because a map is only added
                                            // when index j exists.
                                            for (int j = 0; j < 10; j++) {
                                                Map<String, String> cityMap = new HashMap<>();
                                                if (regions.length() > j) {

                                                    JSONObject o = regions.getJSONObject(j);

                                                    JSONObject region = o.getJSONObject("region");

                                                    String region_name = region.getString("region_name");
                                                    String user_count = o.getString("user_count");
                                                    // A region with user_count "0" is kept as a "-" row,
                                                    // so its rank position still appears in the table.
                                                    if (!"0".equals(user_count)) {
                                                        cityMap.put("region_name", region_name);
                                                        cityMap.put("user_count", user_count);
                                                        cityList.add(cityMap);
                                                    } else {
                                                        cityMap.put("region_name", "-");
                                                        cityMap.put("user_count", "-");
                                                        cityList.add(cityMap);
                                                    }
                                                }
                                            }
                                        }
                                        //平台
                                        if (portrait.has("platforms")) {
                                            JSONArray platform = portrait.getJSONArray("platforms");
                                            for (int k = 0; k < platform.length(); k++) {
                                                JSONObject o = platform.getJSONObject(k);
                                                String attrValue = o.getString("attr_value");
                                                // Only attribute values "1" and "2" are counted;
                                                // other platform entries are skipped here and end up
                                                // in the derived "other" figure.
                                                if ("1".equals(attrValue)) {
                                                    iphoneNum = o.getInt("user_count");
                                                } else if ("2".equals(attrValue)) {
                                                    androidNum = o.getInt("user_count");
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Copied into final locals so the Runnable posted to the main looper
                            // can read them.
                            final int finalMaleNum = maleNum;
                            final int finalFemaleNum = femaleNum;
                            final int finalNoMaleNum = noMaleNum;


                            // This gender sum is the base for all three platform percentages
                            // below.
                            final int finalTotalNum = maleNum + femaleNum + noMaleNum;
                            final int finalIphoneNum = iphoneNum;
                            final int finalAndroidNum = androidNum;

                            // Every view update happens inside this Runnable on the main thread;
                            // the parsing above runs in the callback's own context.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    // The chart is rebuilt from new data on each load instead of
                                    // being updated in place.
                                    PieData mPieData = getPieData(finalMaleNum, finalFemaleNum, finalNoMaleNum);
                                    showChart(mChart, mPieData);

                                    showPercent(cityList);
                                    // Zero gender counts show as empty text, while the platform
                                    // counts below show "0".
                                    tvMale.setText(finalMaleNum == 0 ? "" : finalMaleNum + "");
                                    tvFemale.setText(finalFemaleNum == 0 ? "" : finalFemaleNum + "");
                                    tvNo.setText(finalNoMaleNum == 0 ? "" : finalNoMaleNum + "");


                                    tvIpNum.setText(finalIphoneNum + "");
                                    // The denominator is the sum of the three gender counts, not a
                                    // separate total; when all are zero the percentage is 0 and
                                    // the text shows "0.0%". Example: iPhone 30 of total 120 gives
                                    // 25.0, so "25.0%".
                                    double iphone = finalTotalNum == 0 ? 0 : ((double) finalIphoneNum / (double) finalTotalNum) * 100;
                                    // Rounds to two decimals, e.g. 1 of 3 gives 33.333…, then
                                    // 3333.33 rounds to 3333, and dividing by 100.0 gives 33.33.
                                    iphone = Math.round(iphone * 100) / 100.0;
                                    tvIphone.setText(iphone + "%");
                                    tvAnNum.setText(finalAndroidNum + "");

                                    double android = finalTotalNum == 0 ? 0 : ((double) finalAndroidNum / (double) finalTotalNum) * 100;
                                    android = Math.round(android * 100) / 100.0;
                                    tvAndroid.setText(android + "%");

                                    // "Other" is the remainder of the gender total, e.g. total
                                    // 120, iPhone 30 and Android 80 leave 10, which shows as
                                    // 8.33%.
                                    int otherNum = finalTotalNum - finalIphoneNum - finalAndroidNum;
                                    tvOtNum.setText(otherNum + "");
                                    double other = finalTotalNum == 0 ? 0 : ((double) otherNum / (double) finalTotalNum) * 100;
                                    other = Math.round(other * 100) / 100.0;
                                    tvOther.setText(other + "%");

                                    mPullRefreshScrollView.onRefreshComplete();
                                }
                            });
                        }

                    } catch (JSONException e) {
                        // On a parse failure the spinner is still closed on the main thread, and
                        // the previous display is kept.
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mPullRefreshScrollView.onRefreshComplete();
                            }
                        });
                    }

                }
            });

        } else {
            // This branch has no network call, so the short delay keeps the pull animation visible
            // briefly before it is closed. The Handler is bound to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }, 400);

        }
    }

    /**
     * 显示百分比
     */
    public void showPercent(List<Map<String, String>> p) {
        try {
            // Clears the rows from the previous load so that repeated refreshes do not stack
            // duplicate rows.
            detail.removeAllViewsInLayout();
            for (int i = 0; i < p.size(); i++) {
                Map<String, String> row = p.get(i);
                TableRow tr = null;
                tr = new TableRow(getActivity());
                TextView rankText = new TextView(getActivity());
                // Rank is the 1-based position in the list, e.g. index 0 shows "1".
                rankText.setText((i + 1) + "");
                rankText.setGravity(Gravity.CENTER);
                rankText.setPadding(3, 3, 3, 3);
                if (isAdded()) {
                    rankText.setTextColor(ToolUtil.getResourceColor(getActivity(),R.color.history_voice_text));
                }
                rankText.setTextSize(10);
                // The rank cell is given a fixed height of 100, which sets the row height; the
                // other two cells use default layout params.
                tr.addView(rankText, TableRow.LayoutParams.WRAP_CONTENT, 100);
                TextView regionText = new TextView(getActivity());
                regionText.setText(row.get("region_name"));
                regionText.setGravity(Gravity.CENTER);
                regionText.setPadding(3, 3, 3, 3);
                if (isAdded()) {
                    regionText.setTextColor(ToolUtil.getResourceColor(getActivity(),R.color.history_voice_text));
                }
                regionText.setTextSize(10);
                tr.addView(regionText);
                TextView userCountText = new TextView(getActivity());
                userCountText.setText(row.get("user_count"));
                userCountText.setGravity(Gravity.CENTER);
                userCountText.setPadding(3, 3, 3, 3);
                if (isAdded()) {
                    userCountText.setTextColor(ToolUtil.getResourceColor(getActivity(),R.color.history_voice_text));
                }
                userCountText.setTextSize(10);
                tr.addView(userCountText);

                // A 1-pixel-high divider view is added before each row, so the table alternates
                // divider and row.
                View v = new View(getActivity());
                if (isAdded()) {
                    v.setBackgroundColor(ToolUtil.getResourceColor(getActivity(), R.color.divider));
                }
                TableRow.LayoutParams paramsView = new TableRow.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, 1);
                detail.addView(v, paramsView);
                detail.addView(tr, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));

                // Even indices (ranks 1, 3, 5…) get the table background color and odd indices get
                // white; the tinted color is only applied while the fragment is attached.
                if (i % 2 != 0) {
                    tr.setBackgroundColor(Color.WHITE);

                } else {
                    if (isAdded()) {
                        tr.setBackgroundColor(ToolUtil.getResourceColor(getActivity(), R.color.view_func_table_bg));
                    }
                }
            }

        } catch (Exception e) {
            // Any failure while building rows is only logged, so the table may be left partly
            // filled.
            e.printStackTrace();
        }
    }


    /**
     * Looks up every view this fragment updates. A missing id leaves its field null and fails
     * later when that view is used.
     */
    private void initView(View view) {

        tvIphone = (TextView) view.findViewById(R.id.tv_iphone_);
        tvIpNum = (TextView) view.findViewById(R.id.tv_iphone_num);
        tvAndroid = (TextView) view.findViewById(R.id.tv_android_);
        tvAnNum = (TextView) view.findViewById(R.id.tv_android_num);
        tvOther = (TextView) view.findViewById(R.id.tv_other_);
        tvOtNum = (TextView) view.findViewById(R.id.tv_other_num);

        tvMale = (TextView) view.findViewById(R.id.tv_male_num);
        tvFemale = (TextView) view.findViewById(R.id.tv_female_num);
        tvNo = (TextView) view.findViewById(R.id.tv_nomale_num);

        mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.sc_user_activity);
        detail = (TableLayout) view.findViewById(R.id.detail_table_proper);

        mChart = (PieChart) view.findViewById(R.id.pin_user);

    }

    /**
     * Reloads data whenever the current account is switched, so the screen reflects the newly
     * selected account.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again here even though the filter only matches this action.
            if ("SWAP_CURRENT_ACCOUNT".equals(intent.getAction())) {
                setView();
            }
        }
    }

}
