/*
 * Shows reading statistics for the current account: a line chart over 7, 14 or 30 days, a per-day
 * detail table, a reading-source breakdown table and four latest-day summary counts. onCreateView
 * inflates and binds the views, wires the three range tabs and starts a 7-day load. showView sends
 * two requests, a summary one through setView and a date-range one whose callback stores the raw
 * rows in list and a 31-day padded series in newsList. It then posts showChart, showData and
 * showOrigin to the main looper. Those three read list and newsList as shared state, so nothing is
 * drawn before the first successful response. A "SWAP_CURRENT_ACCOUNT" broadcast resets the screen
 * to the 7-day tab and reloads it.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose views are filled asynchronously; every network result is posted back to the main
 * looper before any view is touched.
 */
public class SingleMaterialFragment extends Fragment {

    /**
     * Refreshed from WebchatComponent at the start of every showView, so a switched account is
     * picked up on the next load; while it is null no request is sent and the views keep their old
     * contents.
     */
    private Account account = null;
    private View view;

    private BroadcastReceiver mBroadcastReceiver;
    private TableLayout tlDetail;
    private TableLayout detailRead;
    private TextView week, two_week, month;
    private View viewWeek, viewTwo, viewMonth;
    /**
     * Exactly 31 day objects, oldest first and ending with the newest of the 31 dates; days
     * missing from the response are padded with zero counts, so showChart can always index back
     * from the end.
     */
    private JSONArray newsList;
    private LineChart chart;
    /**
     * Raw "item" rows of the last successful date-range response; showOrigin and showData read it,
     * and showChart uses it only as a null check for "data has arrived".
     */
    private JSONArray list;
    private JSONArray emptyArray = new JSONArray();

    /**
     * Latest-day summary fields filled by setView, independently of the chart range.
     */
    private TextView tvNew, tvCancle, tvNetgain, tvFriend;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must be inflated and initView must run before setChatView and setSevenDayDat,
        // because both dereference the view fields that initView assigns.
        this.view = inflater.inflate(R.layout.activity_single_imgtxt, container, false);
        initView(this.view);
        int title, type, content;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            title = getActivity().getResources().getColor(R.color.history_voice_text, null);
        } else {
            title = getActivity().getResources().getColor(R.color.history_voice_text);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            type = getActivity().getResources().getColor(R.color.flat_btn_color, null);
        } else {
            type = getActivity().getResources().getColor(R.color.flat_btn_color);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            content = getActivity().getResources().getColor(R.color.view_func_table_bg, null);
        } else {
            content = getActivity().getResources().getColor(R.color.view_func_table_bg);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            content = getActivity().getResources().getColor(R.color.divider, null);
        } else {
            content = getActivity().getResources().getColor(R.color.divider);
        }

        // 设置图表数据以及详细数据
        setChatView();
        // Highlights the week tab and issues the first load with a 7-day range.
        setSevenDayDat();

        // The receiver is registered on the hosting activity, not the fragment, so it lives for
        // this view's lifetime and is paired with the unregister in onDestroyView.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        return this.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because the receiver is only created in onCreateView.
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    // 显示内容
    private void showView(final int begin) {
        // setView runs first and also reads the account field, so the assignment must come before
        // it; it issues its own summary request in parallel with the ranged one below.
        account = WebchatComponent.getCurrentAccountInfo();
        setView();

        if (account != null) {
            // Dates come from ToolUtil.getOtherDateTime with offsets -begin and -1; for begin = 7
            // the range runs from offset -7 to offset -1 relative to today.
            String begin_date = ToolUtil.getOtherDateTime(-begin);
            String end_date = ToolUtil.getOtherDateTime(-1);
            MPWeixinUtil.getAllMaterial(account.getCookie(), begin_date, end_date,
                    account.getToken(),
                    new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            // Unsuccessful responses are dropped without feedback, leaving the
                            // previously drawn chart and tables in place.
                            if (response.isSuccessful()) {
                                try {
                                    String resp = response.body().string();
                                    JSONObject ret = new JSONObject(resp);
                                    JSONObject baseRet = ret.getJSONObject("base_resp");
                                    // Only a base_resp.ret of 0 is treated as success; any other
                                    // code leaves list and newsList unchanged.
                                    if (baseRet.getInt("ret") == 0) {
                                        list = ret.getJSONArray("item");
                                        // 根据list生成最近31天的数据
                                        HashMap<String, JSONObject> listHashMap = new HashMap<>();
                                        for (int i = 0; i < list.length(); i++) {
                                            JSONObject row = list.getJSONObject(i);
                                            // put overwrites, so when several rows share a
                                            // ref_date only the last one in list is kept for the
                                            // chart.
                                            listHashMap.put(row.getString("ref_date"), row);
                                        }
                                        newsList = new JSONArray();
                                        // i runs 31 down to 1, producing dates from 31 days back
                                        // to 1 day back in ascending order; e.g. position 0 is the
                                        // date 31 days ago and position 30 is yesterday.
                                        for (int i = 31; i >= 1; i--) {
                                            JSONObject item;
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.add(Calendar.DATE, -i);
                                            Date d = calendar.getTime();
                                            // The key must match ref_date in the response exactly,
                                            // so the yyyy-MM-dd pattern is what makes the lookup
                                            // hit.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                            String date = sdf.format(d);
                                            // A missing date gets a placeholder with both read
                                            // counters at 0, so the chart draws a zero point
                                            // instead of skipping the day.
                                            if (!listHashMap.containsKey(date)) {
                                                item = new JSONObject();
                                                item.put("ref_date", date);
                                                item.put("int_page_read_user", 0);
                                                item.put("int_page_read_count", 0);
                                            } else {
                                                item = listHashMap.get(date);
                                            }
                                            newsList.put(item);
                                        }

                                        Handler uiHandler = new Handler(Looper.getMainLooper());
                                        // Drawing runs on the main thread; the skip argument of 0
                                        // is overridden inside showChart for the 7, 14 and 30
                                        // ranges.
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 设置图表和数据
                                                showChart(begin, 0);
                                                showData(begin);
                                                showOrigin(begin);
                                            }
                                        });

                                    }
                                } catch (Exception e) {
                                    // Any JSON or parse failure is only logged; fields already
                                    // assigned before the failure, such as list, keep their new
                                    // values.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    // ------------------下面是为了页面统计 增加的--------------
    @Override
    public void onResume() {
        // Page-start and resume tracking for the analytics library, paired with the end and pause
        // calls in onPause under the same page name.
        super.onResume();
        //友盟数据统计
        MobclickAgent.onPageStart("QBTW");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        // Mirrors onResume so each page start is closed by a matching page end.
        super.onPause();
        //友盟数据统计
        MobclickAgent.onPageEnd("QBTW");
        MobclickAgent.onPause(getActivity());
    }

    // 显示底部的转发等类型
    private void showOrigin(int days) {
        // Does nothing until a ranged response has set list.
        if (list != null) {
            try {
                // Labels map by index onto the user_source codes handled by the switch below: 0,
                // 1, 2, 4 and 5; rows with any other code, including the per-day total rows, are
                // not counted.
                String[] categorys = {"会话", "好友转发", "朋友转发", "历史消息页", "其它"};

                int[] users = new int[categorys.length], counts = new int[categorys.length];
                double[] percent = new double[categorys.length];

                int user1 = 0;
                int user2 = 0;
                int user3 = 0;
                int user4 = 0;
                int user5 = 0;

                int count1 = 0;
                int count2 = 0;
                int count3 = 0;
                int count4 = 0;
                int count5 = 0;

                // 从列表末尾起按来源累计阅读人数和次数
                for (int i = list.length() - 1; i >= list.length() - 1 - days * 6; i--) {
                    // The loop walks back from the last row over days*6+1 indices; for days = 7
                    // that is the last 43 rows, and this guard skips negative indices when list is
                    // shorter.
                    if (i >= 0) {
                        JSONObject object = list.getJSONObject(i);
                        int type = object.getInt("user_source");
                        int user = object.getInt("int_page_read_user");
                        int count = object.getInt("int_page_read_count");

                        switch (type) {
                            case 0:
                                user1 += user;
                                count1 += count;
                                break;
                            case 1:
                                user2 += user;
                                count2 += count;
                                break;
                            case 2:
                                user3 += user;
                                count3 += count;
                                break;
                            case 4:
                                user4 += user;
                                count4 += count;
                                break;
                            case 5:
                                user5 += user;
                                count5 += count;
                                break;
                        }
                    }
                }

                users[0] = user1;
                users[1] = user2;
                users[2] = user3;
                users[3] = user4;
                users[4] = user5;

                counts[0] = count1;
                counts[1] = count2;
                counts[2] = count3;
                counts[3] = count4;
                counts[4] = count5;

                // Each share is count / total * 100 rounded to two decimals; e.g. counts 1 of 3
                // give 33.333…, times 100 is 3333.33, rounded to 3333, divided by 100 is 33.33.
                int totalcount = count1 + count2 + count3 + count4 + count5;
                double percentage = (double) count1 / totalcount * 100;
                percentage = Math.round(percentage * 100) / 100.0;

                percent[0] = percentage;
                percentage = (double) count2 / totalcount * 100;
                percentage = Math.round(percentage * 100) / 100.0;

                percent[1] = percentage;

                percentage = (double) count3 / totalcount * 100;
                percentage = Math.round(percentage * 100) / 100.0;

                percent[2] = percentage;

                percentage = (double) count4 / totalcount * 100;
                percentage = Math.round(percentage * 100) / 100.0;

                percent[3] = percentage;

                percentage = (double) count5 / totalcount * 100;
                percentage = Math.round(percentage * 100) / 100.0;

                percent[4] = percentage;

                // Cleared first so repeated loads or tab switches replace the rows instead of
                // appending to them.
                detailRead.removeAllViews();

                for (int i = 0; i < categorys.length; i++) {
                    TableRow tr = new TableRow(getActivity());
                    TextView sourceText = new TextView(getActivity());
                    sourceText.setText(categorys[i]);
                    sourceText.setGravity(Gravity.CENTER);
                    sourceText.setPadding(3, 3, 3, 3);
                    sourceText.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                    sourceText.setTextSize(10);
                    // The first cell is added with an explicit 100-pixel height, which sets the
                    // row height; the remaining cells use default parameters.
                    tr.addView(sourceText, TableRow.LayoutParams.WRAP_CONTENT, 100);

                    TextView userText = new TextView(getActivity());
                    userText.setText(users[i] + "");
                    userText.setGravity(Gravity.CENTER);
                    userText.setPadding(3, 3, 3, 3);
                    userText.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                    userText.setTextSize(10);
                    tr.addView(userText);

                    TextView countText = new TextView(getActivity());
                    countText.setText(counts[i] + "");
                    countText.setGravity(Gravity.CENTER);
                    countText.setPadding(3, 3, 3, 3);
                    countText.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                    countText.setTextSize(10);
                    tr.addView(countText);

                    TextView percentText = new TextView(getActivity());
                    percentText.setText(percent[i] + "%");
                    percentText.setGravity(Gravity.CENTER);
                    percentText.setPadding(3, 3, 3, 3);
                    percentText.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                    percentText.setTextSize(10);
                    tr.addView(percentText);

                    View divider = new View(getActivity());
                    divider.setBackgroundColor(ToolUtil.getResourceColor(getActivity(), R.color.divider));
                    // A one-pixel divider is inserted before each row, so the table alternates
                    // divider, row, divider, row.
                    detailRead.addView(divider, new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT, 1));
                    detailRead.addView(tr, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT));
                    // Alternating stripes keyed on the category index: even rows get the table
                    // background colour, odd rows white.
                    if (i % 2 == 0) {
                        tr.setBackgroundColor(ToolUtil.getResourceColor(getActivity(), R.color.view_func_table_bg));
                    } else {
                        tr.setBackgroundColor(Color.WHITE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The week tab delegates to setSevenDayDat so it behaves exactly like the initial load and the
     * account-switch reload; the other two tabs repeat the same highlight-and-indicator pattern
     * inline.
     */
    private void setChatView() {
        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSevenDayDat();
            }
        });

        two_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                two_week.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.flat_btn_color));
                month.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                week.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));

                viewWeek.setVisibility(View.GONE);
                viewTwo.setVisibility(View.VISIBLE);
                viewMonth.setVisibility(View.GONE);
                // Every tap issues fresh network requests; results are not cached per range.
                showView(14);
            }
        });

        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.flat_btn_color));
                two_week.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                week.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));

                viewWeek.setVisibility(View.GONE);
                viewTwo.setVisibility(View.GONE);
                viewMonth.setVisibility(View.VISIBLE);
                showView(30);
            }
        });
    }

    /**
     * Shared entry point for the first load, the week tab and the broadcast receiver; it resets
     * the tab highlight and indicators before loading.
     */
    private void setSevenDayDat() {
        week.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.flat_btn_color));
        two_week.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
        month.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));

        viewWeek.setVisibility(View.VISIBLE);
        viewTwo.setVisibility(View.GONE);
        viewMonth.setVisibility(View.GONE);

        // 7 both sets the request range and selects the chart's point count and label skip in
        // showChart.
        showView(7);
    }

    /**
     * Only binds fields; no listeners or data are set here. tlDetail is not looked up here but in
     * showData.
     */
    private void initView(View view) {
        detailRead = (TableLayout) view.findViewById(R.id.percent_table_come);
        chart = (LineChart) view.findViewById(R.id.chart);
        week = (TextView) view.findViewById(R.id.week);
        two_week = (TextView) view.findViewById(R.id.two_week);
        month = (TextView) view.findViewById(R.id.month);
        viewWeek = view.findViewById(R.id.view_func_week);
        viewTwo = view.findViewById(R.id.view_func_twoweek);
        viewMonth = view.findViewById(R.id.view_func_month);
        tvNew = (TextView) view.findViewById(R.id.new_friend_cnt);
        tvCancle = (TextView) view.findViewById(R.id.cancel_friend_cnt);
        tvNetgain = (TextView) view.findViewById(R.id.netgain_friend_cnt);
        tvFriend = (TextView) view.findViewById(R.id.friend_cnt);
    }

    // 显示详细数据
    public void showData(final int day) {
        // Looked up on every call rather than in initView; view must already be inflated.
        tlDetail = (TableLayout) view.findViewById(R.id.percent_table_detail);
        try {
            // Cleared first so each load rebuilds the table from scratch.
            tlDetail.removeAllViews();

            int i, k = 0;
            // Iterates the whole list newest row first, independent of the selected range, and
            // shows only rows whose user_source is "99999999"; getString turns a numeric value
            // into text, so the string comparison also matches a number.
            for (i = list.length() - 1; i >= 0; i--) {
                JSONObject row = list.getJSONObject(i);
                if ("99999999".equals(row.getString("user_source"))) {
                    TableRow tr = new TableRow(getActivity());
                    TextView date = new TextView(getActivity());
                    date.setText(row.getString("ref_date"));
                    date.setGravity(Gravity.CENTER);
                    date.setPadding(3, 3, 3, 3);
                    date.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                    date.setTextSize(10);

                    tr.addView(date, TableRow.LayoutParams.WRAP_CONTENT, 100);

                    TextView readCountText = new TextView(getActivity());
                    readCountText.setText(row.getString("int_page_read_count"));
                    readCountText.setGravity(Gravity.CENTER);
                    readCountText.setPadding(3, 3, 3, 3);
                    readCountText.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                    readCountText.setTextSize(10);

                    tr.addView(readCountText);

                    TextView shareCountText = new TextView(getActivity());
                    shareCountText.setText(row.getString("share_count"));
                    shareCountText.setGravity(Gravity.CENTER);
                    shareCountText.setPadding(3, 3, 3, 3);
                    shareCountText.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                    shareCountText.setTextSize(10);

                    tr.addView(shareCountText);

                    TextView favCountText = new TextView(getActivity());
                    favCountText.setText(row.getString("add_to_fav_count"));
                    favCountText.setGravity(Gravity.CENTER);
                    favCountText.setPadding(3, 3, 3, 3);
                    favCountText.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                    favCountText.setTextSize(10);

                    tr.addView(favCountText);

                    View divider = new View(getActivity());
                    divider.setBackgroundColor(ToolUtil.getResourceColor(getActivity(), R.color.divider));
                    tlDetail.addView(divider, new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT, 1));
                    tlDetail.addView(tr, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT));
                    // Stripes follow k, the count of rows actually shown, not the list index, so
                    // skipped rows do not break the alternation.
                    if (k % 2 == 0) {
                        tr.setBackgroundColor(ToolUtil.getResourceColor(getActivity(), R.color.view_func_table_bg));
                    } else {
                        tr.setBackgroundColor(Color.WHITE);
                    }
                    k++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // showlength代表需要显示点的个数，skip为x轴标签跳过的个数
    private void showChart(int showlength, int skip) {
        // Label skipping is fixed per range: 7 points skip 0 labels, 14 skip 1 and 30 skip 2; any
        // other length keeps the caller's value.
        if (showlength == 7) {
            skip = 0;
        }
        if (showlength == 14) {
            skip = 1;
        }
        if (showlength == 30) {
            skip = 2;
        }

        //设置点的数目以及颜色，添加进折线数据
        try {
            // newsList is not checked separately because both fields are set in the same callback
            // before this is posted.
            if (list != null) {
                ArrayList<String> xVals = new ArrayList<>();

                ArrayList<Entry> yVals = new ArrayList<>();
                ArrayList<Entry> zVals = new ArrayList<>();

                int j;
                for (j = 0; j < showlength; j++) {
                    // Takes the last showlength entries of the 31-day series; e.g. showlength 7
                    // reads indices 24 through 30, ending with yesterday. Values above 31 would
                    // index below zero.
                    JSONObject row = newsList.getJSONObject(newsList.length() - showlength + j);
                    // substring(5) drops the "yyyy-" prefix, leaving an "MM-dd" axis label.
                    xVals.add(row.getString("ref_date").substring(5));
                    // In this chart API an Entry is (value, x index), so j places each point at
                    // its label position; readers and reads become two parallel series.
                    yVals.add(new Entry(row.getInt("int_page_read_user"), j));
                    zVals.add(new Entry(row.getInt("int_page_read_count"), j));
                }

                ArrayList<LineDataSet> dataSets = new ArrayList<>();

                LineDataSet lineDataSet = new LineDataSet(yVals, "图文页阅读人数");

                lineDataSet.setColor(getActivity().getResources().getColor(R.color.view_func_user_1));
                lineDataSet.setCircleColor(getActivity().getResources().getColor(R.color.view_func_user_1));
                lineDataSet.setHighLightColor(getActivity().getResources().getColor(R.color.view_func_user_1));
                lineDataSet.setLineWidth(1.5f);
                lineDataSet.setValueTextSize(9f);
                lineDataSet.setCircleSize(2);
                dataSets.add(lineDataSet); // add the datasets

                LineDataSet lineDataSet2 = new LineDataSet(zVals, "图文页阅读次数");

                lineDataSet2.setColor(getActivity().getResources().getColor(R.color.gobal_color));
                lineDataSet2.setCircleColor(getActivity().getResources().getColor(R.color.gobal_color));
                lineDataSet2.setHighLightColor(getActivity().getResources().getColor(R.color.gobal_color));
                lineDataSet2.setLineWidth(1.5f);
                lineDataSet2.setCircleSize(2);
                lineDataSet2.setValueTextSize(9f);
                dataSets.add(lineDataSet2); // add the datasets


                // Builds the chart data from string x labels plus the two data sets, readers first
                // and reads second.
                LineData data = new LineData(xVals, dataSets);

                // Point labels are truncated to whole numbers, since both series are counts.
                data.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return (int) (value) + "";
                    }
                });

                //设置背景
                chart.setBackgroundColor(Color.WHITE);//设置背景为白色
                chart.setGridBackgroundColor(Color.WHITE);
                chart.setDescription("");//不设置描述内容
                // Lets the y axis rescale to the visible minimum and maximum when the user zooms
                // along x.
                chart.setAutoScaleMinMaxEnabled(true);//x y 最小值最大值

                // Animates both axes over 2000 ms each time data is shown, including on every tab
                // switch.
                chart.animateXY(2000, 2000);    //显示动画效果时间
                chart.setBorderColor(ToolUtil.getResourceColor(getActivity(), R.color.color_chart_line));

                XAxis xAxis = chart.getXAxis();//x轴设置
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x轴设置到最底部
                xAxis.setLabelsToSkip(skip);//标签跳过的个数
                chart.getAxisRight().setEnabled(false);//不显示右边的Y轴


                // 设置x y轴是否可以缩放
                chart.setScaleYEnabled(false);

                // Only horizontal zoom is allowed, so the y range is left to auto-scaling.
                chart.setScaleXEnabled(true);

                //将数据添加到chart中
                chart.setData(data);
                // Redraws with the new data; notifyDataSetChanged then lets the chart recompute
                // from the replaced data set.
                chart.invalidate();
                chart.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the summary rows for the current account and shows the last one; nothing is
     * requested while account is null.
     */
    private void setView() {
        if (account != null) {
            MPWeixinUtil.getAllImgTexData(account.getCookie(), account.getToken(),
                    new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            String res = response.body().string();
                            try {
                                JSONObject respJSONObject = new JSONObject(res);
                                JSONObject baseResp = respJSONObject.getJSONObject("base_resp");
                                // Requires both a ret of 0 and an "item" key; otherwise the four
                                // summary fields keep their previous text.
                                if (baseResp.getInt("ret") == 0 && respJSONObject.has("item")) {
                                    JSONArray data = respJSONObject.getJSONArray("item");
                                    if (data.length() > 0) {
                                        // The last element is taken as the latest day, so the
                                        // response order decides which day is shown.
                                        final JSONObject jsonObject = data
                                                .getJSONObject(data.length() - 1);

                                        Handler uiHandler = new Handler(Looper.getMainLooper());
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 设置最新一天的汇总数据
                                                try {
                                                    // Field mapping as it stands: tvNew gets
                                                    // int_page_read_count, tvCancle ori_page_read_count,
                                                    // tvNetgain share_count and tvFriend
                                                    // add_to_fav_count.
                                                    tvNew.setText(jsonObject
                                                            .getString("int_page_read_count"));
                                                    tvCancle.setText(jsonObject
                                                            .getString("ori_page_read_count"));
                                                    tvNetgain.setText(jsonObject
                                                            .getString("share_count"));
                                                    tvFriend.setText(jsonObject
                                                            .getString("add_to_fav_count"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else {
                                        // An empty item array shows "0" in all four fields, so the
                                        // summary of a previous account does not remain after a
                                        // switch.
                                        Handler uiHandler = new Handler(Looper.getMainLooper());
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                tvNew.setText("0");
                                                tvCancle.setText("0");
                                                tvNetgain.setText("0");
                                                tvFriend.setText("0");
                                            }
                                        });
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }

    // 自定义广播接收函数
    class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Receives the account-switch broadcast registered in onCreateView; any other action is
         * ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloading through setSevenDayDat also resets the tab selection to 7 days, whatever
            // range was shown before.
            if ("SWAP_CURRENT_ACCOUNT".equals(intent.getAction())) {
                // 刷新App数据
                setSevenDayDat();
            }
        }
    }

}
