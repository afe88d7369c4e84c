/*
 * Shows message-analysis statistics for the current account as a line chart of daily sender
 * counts, a yesterday summary, a per-day detail table and a distribution table. The three range
 * tabs (7, 14 and 30 days) and the account-switch broadcast all end in showView. showView fetches
 * data through MPWeixinUtil and posts the results back to the main looper. The posted task stores
 * the response in the list, newList and percentList fields before calling the four show methods.
 * Those methods read the fields and the root view, so they must run only after that assignment.
 * requestSeq lets only the newest request's response reach the screen.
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
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.MsgAnalyesActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息分析统计
 */
public class SingleMsgFragment extends Fragment {
    /**
     * Root of the inflated layout; the show methods look up their tables and summary views through
     * it.
     */
    private View view;

    private LineChart chart;
    /**
     * Raw per-day rows from the last applied response; showData lists them, and showChart draws
     * only while this is non-null.
     */
    private JSONArray list;
    private TextView week;
    private TextView two_week;
    private TextView month;
    /**
     * Per-day rows built by dayRows from list; the chart reads its trailing entries and the
     * yesterday summary reads its last one.
     */
    private JSONArray newList;
    /**
     * Starts as an empty array, so showPercent draws no rows instead of failing if it runs before
     * any response has been applied.
     */
    private JSONArray percentList = new JSONArray();
    private BroadcastReceiver mBroadcastReceiver;
    private View viewWeek;
    private View viewTwo;
    private View viewMonth;
    /**
     * Incremented on every request; a response is applied only if its captured number still equals
     * this value. The increment and the check both run on the main thread (click handlers,
     * onCreateView, the receiver and the posted task), so no locking is used.
     */
    private int requestSeq;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_func_msg, container, false);

        chart = (LineChart) view.findViewById(R.id.chart);
        week = (TextView) view.findViewById(R.id.week);

        two_week = (TextView) view.findViewById(R.id.two_week);
        month = (TextView) view.findViewById(R.id.month);
        viewWeek = view.findViewById(R.id.view_func_week);
        viewTwo = view.findViewById(R.id.view_func_twoweek);
        viewMonth = view.findViewById(R.id.view_func_month);
        // Each tab highlights its own label, shows only its own underline view and asks showView
        // for that many days. The week tab shares setSevenDayData with the first load and with
        // account switches.
        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSevenDayData();
            }
        });
        two_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                two_week.setTextColor(ToolUtil.getResourceColor(getActivity(),R.color.flat_btn_color));
                month.setTextColor(ToolUtil.getResourceColor(getActivity(),R.color.history_voice_text));
                week.setTextColor(ToolUtil.getResourceColor(getActivity(),R.color.history_voice_text));
                viewWeek.setVisibility(View.GONE);
                viewTwo.setVisibility(View.VISIBLE);
                viewMonth.setVisibility(View.GONE);
                showView(14);
            }
        });
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                month.setTextColor(ToolUtil.getResourceColor(getActivity(),R.color.flat_btn_color));
                two_week.setTextColor(ToolUtil.getResourceColor(getActivity(),R.color.history_voice_text));
                week.setTextColor(ToolUtil.getResourceColor(getActivity(),R.color.history_voice_text));
                viewWeek.setVisibility(View.GONE);
                viewTwo.setVisibility(View.GONE);
                viewMonth.setVisibility(View.VISIBLE);
                // Only the 30-day tab logs an analytics event; the 7- and 14-day tabs do not.
                MobclickAgent.onEvent(MyApplication.getMyContext(), "XXFX_30tian");
                showView(30);
            }
        });
        // Loads the 7-day range right away so the screen is filled on first display.
        setSevenDayData();

        // 观察者模式 接收切换账号的广播 切换账号成功后需要请求数据刷新列表
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
        // Registered on the host activity each time a view is created and paired with the
        // unregister call in onDestroyView.
        getActivity().registerReceiver(mBroadcastReceiver,intentFilter);
        return view;
    }

    /**
     * Resets the highlight to the 7-day tab and requests 7 days; account switches reuse it, so a
     * new account always starts on that range.
     */
    private void setSevenDayData() {
        week.setTextColor(ToolUtil.getResourceColor(getActivity(),R.color.flat_btn_color));
        two_week.setTextColor(ToolUtil.getResourceColor(getActivity(),R.color.history_voice_text));
        month.setTextColor(ToolUtil.getResourceColor(getActivity(),R.color.history_voice_text));
        viewWeek.setVisibility(View.VISIBLE);
        viewTwo.setVisibility(View.GONE);
        viewMonth.setVisibility(View.GONE);
        showView(7);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消注册  切换账号广播接收者
        if(mBroadcastReceiver != null){
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking; it must stay paired with the onPause call below.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Requests message analysis for the last begin days and redraws everything on success. It does
     * nothing when no account is current. A failed HTTP call, a non-zero base_resp.ret or any
     * parse error leaves the screen as it was, so a tab's highlight can change while the data
     * stays the same.
     */
    private void showView(final int begin) {
        Account curAccount = WebchatComponent.getCurrentAccountInfo();

        if (curAccount != null) {
            final int seq = ++requestSeq;
            // The range is passed to ToolUtil as day offsets from -begin to -1; for begin 7 these
            // are -7 and -1.
            final String begin_date = ToolUtil.getOtherDateTime(-begin);
            final String end_date = ToolUtil.getOtherDateTime(-1);

            MPWeixinUtil.getMsgAnalysis(curAccount.getCookie(), begin_date, end_date, curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String resp = response.body().string();
                            JSONObject ret = new JSONObject(resp);
                            if (ret.getJSONObject("base_resp").getInt("ret") == 0) {
                                final JSONArray list = ret.getJSONArray("list");
                                // Always builds exactly 31 entries, oldest first, from 31 days ago
                                // through yesterday, whatever range was requested, so the chart
                                // can index from the end for any length up to 31.
                                final JSONArray newList = MsgAnalyesActivity.dayRows(list, 31);
                                //分布数组
                                final JSONArray percentList = MsgAnalyesActivity.percentRows(ret.getJSONArray("dist_list"));
                                // Parsing happens on the callback's thread; only the view updates
                                // are posted to the main looper, since views may only be touched
                                // there.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Drops stale responses. If the user taps 7 and then 30
                                        // and the 7-day reply arrives last, its seq is 1 while
                                        // requestSeq is 2, so that reply is ignored.
                                        if (seq != requestSeq) return;
                                        // The locals shadow the fields, hence the outer-class
                                        // qualifier; the fields must be set before the show
                                        // methods below read them.
                                        SingleMsgFragment.this.list = list;
                                        SingleMsgFragment.this.newList = newList;
                                        SingleMsgFragment.this.percentList = percentList;
                                        showYesterday();
                                        // The 0 passed as skip is overridden inside showChart for
                                        // lengths 7, 14 and 30.
                                        showChart(begin, 0); // 显示图表
                                        showData(); // 显示明细数据
                                        showPercent();
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    /**
     * 显示分布
     */
    public void showPercent() {
        // Rebuilds the distribution table from percentList: one row per entry showing count_str,
        // cal_count and the percent rounded to two decimals, each row preceded by a one-pixel
        // divider. An exception stops the loop and leaves the rows built so far.
        TableLayout detail = (TableLayout) view.findViewById(R.id.percent_table);
        try {
            detail.removeAllViews();
            for (int i = 0; i < percentList.length(); i++) {
                JSONObject row = percentList.getJSONObject(i);
                TableRow tr = new TableRow(getActivity());
                TextView countStr = new TextView(getActivity());
                countStr.setText(row.getString("count_str"));
                countStr.setGravity(Gravity.CENTER);
                countStr.setPadding(3, 3, 3, 3);
                countStr.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                countStr.setTextSize(10);
                // -2 is WRAP_CONTENT for the width; the fixed height of 100 pixels makes the row
                // at least that tall.
                tr.addView(countStr,  -2, 100);

                double percent = row.getDouble("percent");
                // BigDecimal.valueOf goes through the double's decimal string, so 12.345 rounds
                // half-up to 12.35 and shows as "12.35%".
                BigDecimal bg = BigDecimal.valueOf(percent);

                TextView calCount = new TextView(getActivity());
                calCount.setText(row.getString("cal_count"));
                calCount.setGravity(Gravity.CENTER);
                calCount.setPadding(3, 3, 3, 3);
                calCount.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                calCount.setTextSize(10);
                tr.addView(calCount);

                TextView percentStr = new TextView(getActivity());
                percentStr.setText(bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "%");
                percentStr.setGravity(Gravity.CENTER);
                percentStr.setPadding(3, 3, 3, 3);
                percentStr.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                percentStr.setTextSize(10);
                tr.addView(percentStr);

                View divider = new View(getActivity());
                divider.setBackgroundColor(ToolUtil.getResourceColor(getActivity(),R.color.divider));

                detail.addView(divider, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 1));
                detail.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                // Odd indexes are white and even ones use the table tint, so the first row is
                // tinted.
                if (i % 2 != 0) {
                    tr.setBackgroundColor(Color.WHITE);
                } else {
                    tr.setBackgroundColor(ToolUtil.getResourceColor(getActivity(),R.color.view_func_table_bg));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示昨日数据
     */
    private void showYesterday() {
        try {
            // Takes the last entry of newList; an empty array makes the index -1, which throws and
            // leaves the summary untouched.
            JSONObject yesterdayData = newList.getJSONObject(newList.length() - 1);
            ((TextView) view.findViewById(R.id.new_friend_cnt)).setText(yesterdayData.getString("user"));
            ((TextView) view.findViewById(R.id.cancel_friend_cnt)).setText(yesterdayData.getString("count"));
            int count = yesterdayData.getInt("count");
            // The third figure is count divided by user with two decimals, so count 45 and user 10
            // give "4.50"; a count of 0 shows "0" without dividing.
            if (count == 0) {
                ((TextView) view.findViewById(R.id.netgain_friend_cnt)).setText("0");
            } else {
                ((TextView) view.findViewById(R.id.netgain_friend_cnt)).setText("" + String.format("%.2f", count / yesterdayData.getDouble("user")));
            }
        } catch (Exception e) {

        }
    }

    /**
     * 显示chart
     */
    private void showChart(int showLength, int skip) {
        // Fixed lengths map to how many x labels are skipped between drawn ones: 0 for 7, 1 for 14
        // and 2 for 30. Any other length keeps the passed value.
        if (showLength == 7) skip = 0;
        if (showLength == 14) skip = 1;
        if (showLength == 30) skip = 2;
        try {
            if (list != null) {
                ArrayList<String> xVals = new ArrayList<String>();

                ArrayList<Entry> yVals = new ArrayList<Entry>();
                for (int i = 0; i < showLength; i++) {
                    // Reads the last showLength entries in order; with 31 entries and showLength 7
                    // these are indexes 24 to 30. A showLength longer than newList gives a
                    // negative index, which throws and leaves the chart unchanged.
                    JSONObject row = newList.getJSONObject(newList.length() - showLength + i);
                    // substring(5) drops the first five characters, so a yyyy-MM-dd date is
                    // labelled MM-dd.
                    xVals.add(row.getString("date").substring(5));
                    // The y value is the row's user count and the x index is its position in the
                    // window.
                    yVals.add(new Entry(row.getInt("user"), i));
                }

                ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
                LineDataSet lineDataSet = new LineDataSet(yVals, "消息发送人数趋势图");
                lineDataSet.setColor(ToolUtil.getResourceColor(getActivity(),R.color.flat_btn_color));
                lineDataSet.setCircleColor(ToolUtil.getResourceColor(getActivity(),R.color.flat_btn_color));
                lineDataSet.setHighLightColor(ToolUtil.getResourceColor(getActivity(),R.color.flat_btn_color));
                lineDataSet.setLineWidth(1.5f);
                lineDataSet.setCircleSize(2f);
                lineDataSet.setValueTextSize(9f);
                dataSets.add(lineDataSet);

                LineData data = new LineData(xVals, dataSets);
                data.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        // Point labels are drawn as whole numbers by truncating the float.
                        return ((int) value) + "";
                    }
                });

                chart.setBackgroundColor(Color.WHITE);
                chart.setGridBackgroundColor(Color.WHITE);
                chart.setDescription("");
                chart.setAutoScaleMinMaxEnabled(true);
                chart.animateXY(2000, 2000);
                chart.setBorderColor(ToolUtil.getResourceColor(getActivity(), R.color.color_chart_line));
                chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                chart.getXAxis().setLabelsToSkip(skip);
                chart.getAxisRight().setEnabled(false);
                chart.setScaleYEnabled(false);
                chart.setScaleXEnabled(true);
                chart.setData(data);
                chart.invalidate();
                chart.notifyDataSetChanged();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示明细数据
     */
    public void showData() {
        // Rebuilds the detail table from the raw list, last row first, with the date, user, count
        // and count/user columns; the ratio follows the same rule as the yesterday summary. Unlike
        // showChart it does not use newList, so it shows only rows the server returned. Exceptions
        // are swallowed, leaving any rows already added.
        TableLayout detail = (TableLayout) view.findViewById(R.id.detail_table);
        try {
            detail.removeAllViews();
            for (int i = list.length() - 1; i >= 0; i--) {
                JSONObject row = list.getJSONObject(i);
                TableRow tr = new TableRow(getActivity());
                TextView date = new TextView(getActivity());
                date.setText(row.getString("date"));
                date.setGravity(Gravity.CENTER);
                date.setPadding(3, 3, 3, 3);
                date.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                date.setTextSize(10);
                tr.addView(date, -2, 100);

                TextView newUser = new TextView(getActivity());
                newUser.setText(row.getString("user"));
                newUser.setGravity(Gravity.CENTER);
                newUser.setPadding(3, 3, 3, 3);
                newUser.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                newUser.setTextSize(10);
                tr.addView(newUser);

                TextView cancelUser = new TextView(getActivity());
                cancelUser.setText(row.getString("count"));
                cancelUser.setGravity(Gravity.CENTER);
                cancelUser.setPadding(3, 3, 3, 3);
                cancelUser.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                cancelUser.setTextSize(10);
                tr.addView(cancelUser);

                TextView cumulateUser = new TextView(getActivity());
                int count = row.getInt("count");
                if (count == 0) {
                    cumulateUser.setText("0");
                } else {
                    cumulateUser.setText("" + String.format("%.2f", count / row.getDouble("user")));
                }
                cumulateUser.setGravity(Gravity.CENTER);
                cumulateUser.setPadding(3, 3, 3, 3);
                cumulateUser.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                cumulateUser.setTextSize(10);
                tr.addView(cumulateUser);

                View divider = new View(getActivity());
                divider.setBackgroundColor(ToolUtil.getResourceColor(getActivity(),R.color.divider));

                detail.addView(divider, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 1));
                detail.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                // Stripes follow the row's index in list, not its display position. The top row is
                // tinted only when the list length is odd.
                if (i % 2 == 0) {
                    tr.setBackgroundColor(ToolUtil.getResourceColor(getActivity(),R.color.view_func_table_bg));
                } else {
                    tr.setBackgroundColor(Color.WHITE);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * 广播接收者 接收公众号切换广播 重新请求数据 进行页面刷新
     */
    class MyBroadcastReceiver extends BroadcastReceiver{
        /**
         * The action check repeats the filter; on a match the screen returns to the 7-day tab and
         * reloads for the newly current account.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SWAP_CURRENT_ACCOUNT".equals(intent.getAction()))
                setSevenDayData();
        }
    }
}
