/*
 * Charts and tabulates per-date figures held in JSON arrays. Three tab labels pick a window of 7,
 * 14 or 30 entries and redraw an MPAndroidChart line chart from the tail of newList. showData,
 * showPercent and showYesterday fill tables and counters from list, percentList and the last
 * element of newList. The fields are the only shared state: the display methods just read them and
 * build views, so the arrays must hold the keys those methods read before any of them runs. Each
 * display method catches its own exceptions, so bad data leaves part of the screen unfilled
 * instead of ending the activity.
 */
package com.solvevex.weixiaobao.func;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgActivity extends AppCompatActivity {
    /**
     * Rows with date, user and count keys, rendered by showData from the last element back to the
     * first; showChart also needs it to be non-null before it draws anything.
     */
    private JSONArray list;
    /**
     * Only its tail is read, by showChart and showYesterday, so it must hold at least 30 elements
     * for the month tab to draw.
     */
    private JSONArray newList;
    private LineChart chart;
    /**
     * Starts as an empty array, so showPercent adds no rows until objects with count_str,
     * cal_count and percent keys are put into it.
     */
    private JSONArray percentList = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //获取ActionBar对象

        ActionBar actionBar = getSupportActionBar();
        //判断是否有值

        if (actionBar != null) {
            //让导航按钮显示出来

            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Drops the action bar's shadow on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        MyApplication.initSystemBar(MsgActivity.this, R.color.gobal_color);
        setContentView(R.layout.activity_func_msg);

        // The account whose message figures showKeyData fetches at the end of onCreate.
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();

        // Must be looked up before any tab click, because every tab listener ends in showChart,
        // which draws into this view.
        chart = (LineChart) findViewById(R.id.chart);

        final TextView week = (TextView) findViewById(R.id.week);
        final TextView two_week = (TextView) findViewById(R.id.two_week);
        final TextView month = (TextView) findViewById(R.id.month);

        final View viewWeek = findViewById(R.id.view_func_week);
        final View viewTwo = findViewById(R.id.view_func_twoweek);
        final View viewMonth = findViewById(R.id.view_func_month);


        // The three tab listeners follow one pattern: highlight their own label, grey the other
        // two, show only their own indicator view, then redraw the chart. onCreate itself draws
        // nothing, so the chart stays empty until a tab is tapped.
        week.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // On API 23 and above getColor takes a theme, passed as
                                        // null here; older versions use the single-argument form,
                                        // so both branches resolve the same colour resource.
                                        week.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.flat_btn_color, null) : getResources().getColor(R.color.flat_btn_color));
                                        two_week.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                                        month.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                                        viewWeek.setVisibility(View.VISIBLE);
                                        viewTwo.setVisibility(View.GONE);
                                        viewMonth.setVisibility(View.GONE);
                                        // Week window: 7 points with labelsToSkip 0, so every date
                                        // label is shown.
                                        showChart(7,0);
                                    }
                                }
        );
        two_week.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v) {
                                            two_week.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.flat_btn_color, null) : getResources().getColor(R.color.flat_btn_color));
                                            month.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                                            week.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                                            viewWeek.setVisibility(View.GONE);
                                            viewTwo.setVisibility(View.VISIBLE);
                                            viewMonth.setVisibility(View.GONE);
                                            // 14 points with skip 1, so every other date label is
                                            // shown.
                                            showChart(14,1);
                                        }
                                    }
        );
        month.setOnClickListener(new View.OnClickListener()
                                 {
                                     @Override
                                     public void onClick(View v) {
                                         month.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.flat_btn_color, null) : getResources().getColor(R.color.flat_btn_color));
                                         two_week.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                                         week.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                                         viewWeek.setVisibility(View.GONE);
                                         viewTwo.setVisibility(View.GONE);
                                         viewMonth.setVisibility(View.VISIBLE);
                                         // 30 points with skip 2, so one label in three is shown
                                         // (x indices 0, 3, 6 and so on).
                                         showChart(30,2);
                                     }
                                 }
        );
        if (curAccount != null) {
            showKeyData(curAccount);
        }
    }

    /**
     * Fetches the message figures of the 30 days up to yesterday. list takes the server's rows,
     * newList one row per day with the days the server left out as zero rows, and percentList the
     * senders of each count interval with their share of all senders. The fields are set and the
     * tables and counters filled on the main thread; a failed request leaves the screen empty.
     */
    private void showKeyData(Account curAccount) {
        MPWeixinUtil.getMsgAnalysis(curAccount.getCookie(), ToolUtil.getOtherDateTime(-30), ToolUtil.getOtherDateTime(-1), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        JSONObject ret = new JSONObject(response.body().string());
                        if (ret.getJSONObject("base_resp").getInt("ret") == 0) {
                            final JSONArray rows = ret.getJSONArray("list");
                            final JSONArray days = MsgAnalyesActivity.dayRows(rows, 30);
                            final JSONArray percents = MsgAnalyesActivity.percentRows(ret.getJSONArray("dist_list"));
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    list = rows;
                                    newList = days;
                                    percentList = percents;
                                    showData();
                                    showPercent();
                                    showYesterday();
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

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd must use the same page name and come in pairs, which the
        // onResume/onPause lifecycle guarantees.
        MobclickAgent.onPageStart("FunctionPage"); //统计页面
        MobclickAgent.onResume(this);          //友盟统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FunctionPage");
        MobclickAgent.onPause(this);
    }

    /**
     * Appends one table row per percentList element: count_str, cal_count, then percent as a
     * two-decimal string. Rows are only added and never cleared, so a second call repeats them
     * below the first set.
     */
    public void showPercent() {

        //动态添加控件
        TableLayout detail = (TableLayout) findViewById(R.id.percent_table);
        try {
            for (int i = 0; i < percentList.length(); i++) {
                JSONObject percent = percentList.getJSONObject(i);

                TableRow tr = new TableRow(this);

                TextView countStr = new TextView(this);
                countStr.setText(percent.getString("count_str"));
                countStr.setGravity(Gravity.CENTER);
                countStr.setPadding(3, 3, 3, 3);
                countStr.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                countStr.setTextSize(10);
                // Only the first cell gets an explicit height (100 px), which sets the minimum
                // height of the row.
                tr.addView(countStr, TableRow.LayoutParams.WRAP_CONTENT, 100);

                double percent_double = percent.getDouble("percent");
                BigDecimal bg = BigDecimal.valueOf(percent_double);

                TextView calCount = new TextView(this);
                calCount.setText(percent.getString("cal_count"));
                calCount.setGravity(Gravity.CENTER);
                calCount.setPadding(3, 3, 3, 3);
                calCount.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                calCount.setTextSize(10);
                tr.addView(calCount);

                TextView percentStr = new TextView(this);
                // Rounds half up to two places and appends a percent sign, e.g. 33.3333 becomes
                // "33.33%" and 2.5 becomes "2.50%".
                percentStr.setText(bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "%");
                percentStr.setGravity(Gravity.CENTER);
                percentStr.setPadding(3, 3, 3, 3);
                percentStr.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                percentStr.setTextSize(10);
                tr.addView(percentStr);

                // 添加View
                View view = new View(this);
                view.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.divider, null) : getResources().getColor(R.color.divider));
                // A 1-pixel-high divider is added before each row, so the table reads divider,
                // row, divider, row.
                detail.addView(view, new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1));

                detail.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                // Stripes by position: even indices are white and odd ones use view_func_table_bg.
                if (i % 2 == 0) {
                    tr.setBackgroundColor(Color.WHITE);
                } else {
                    tr.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.view_func_table_bg, null) : getResources().getColor(R.color.view_func_table_bg));
                }
            }
        } catch (Exception e) {
            // A missing key or a non-numeric percent stops the loop there; rows already added
            // remain.
            e.printStackTrace();
        }
    }

    /**
     * Fills three counters from the last element of newList. The second counter gets the raw count
     * and the third gets count divided by user.
     */
    private void showYesterday() {
        try {
            // An empty newList gives index -1, which throws; the empty catch then leaves all three
            // counters unchanged.
            JSONObject yesterday = newList.getJSONObject(newList.length() - 1);
            ((TextView)findViewById(R.id.new_friend_cnt)).setText(yesterday.getString("user"));
            ((TextView)findViewById(R.id.cancel_friend_cnt)).setText(yesterday.getString("count"));

            // A count of 0 shows "0" without dividing. Otherwise the value is count/user to two
            // decimals, e.g. count 3 and user 12 give "0.25". A user of 0 with a non-zero count
            // gives "Infinity", because the division is done in double.
            int count = yesterday.getInt("count");
            if (count == 0) {
                ((TextView)findViewById(R.id.netgain_friend_cnt)).setText("0");

            } else {
                ((TextView)findViewById(R.id.netgain_friend_cnt)).setText(""+String.format("%.2f", count/yesterday.getDouble("user")));
            }
        } catch (Exception e) {
        }
    }

    /**
     * showLength is how many trailing elements of newList to plot; skip is passed to the x axis as
     * the number of labels left out between shown ones.
     */
    private void showChart(int showLength,int skip) {
        try {
            // Nothing is drawn while list is null, even though the points come from newList.
            if (list != null) {

                ArrayList<String> xVals = new ArrayList<>();
                ArrayList<Entry>  yVals = new ArrayList<>();

                for (int i = 0;i < showLength;++i ) {
                    // Takes the last showLength elements in order. For a 30-element newList and
                    // showLength 7, i runs 0..6 and reads indices 23..29. A shorter newList gives
                    // a negative index, which throws and lands in the catch.
                    JSONObject d = newList.getJSONObject(newList.length() - showLength+i);
                    // Drops the first five characters of each date string to keep the axis labels
                    // short.
                    xVals.add(d.getString("date").substring(5));
                    // In this chart API, Entry takes the y value first, then the x index, so point
                    // i lines up with xVals[i].
                    yVals.add(new Entry(d.getInt("user"),i));
                }
                ArrayList<LineDataSet> dataSets = new ArrayList<>();
                LineDataSet lineDataSet = new LineDataSet(yVals, "消息发送人数趋势图");
                lineDataSet.setColor(getResources().getColor(R.color.flat_btn_color));
                lineDataSet.setCircleColor(getResources().getColor(R.color.flat_btn_color));
                lineDataSet.setHighLightColor(getResources().getColor(R.color.flat_btn_color));
                lineDataSet.setLineWidth(1.0f);
                lineDataSet.setCircleSize(2.0f);

                dataSets.add(lineDataSet);
                LineData data  = new LineData(xVals, dataSets);
                data.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        // Values come from getInt, so truncating to int just removes the ".0" from
                        // the labels above the points.
                        return ""+(int)value;
                    }
                });
                chart.setBackgroundColor(Color.WHITE);
                chart.setGridBackgroundColor(Color.WHITE);
                chart.setDescription("");
                chart.setAutoScaleMinMaxEnabled(true);
                // A two-second animation on both axes, replayed on every tab click because each
                // click rebuilds the data.
                chart.animateXY(2000,2000);
                chart.setBorderColor(getResources().getColor(R.color.color_chart_line));
                chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                // Applies the skip value chosen by the tab that was clicked.
                chart.getXAxis().setLabelsToSkip(skip);
                // Only the left axis keeps value labels.
                chart.getAxisRight().setEnabled(false);
                // Each call replaces the chart's data outright, so switching tabs does not add
                // lines on top of the old ones.
                chart.setData(data);
                chart.invalidate();
                chart.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // A JSON error leaves whatever the chart showed before.
            e.printStackTrace();
        }
    }
    /**
     * Builds the detail table with date, user, count and count/user columns, walking list from its
     * last element to its first. Rows are appended and never cleared.
     */
    public void showData() {

        //动态添加控件
        TableLayout detail = (TableLayout) findViewById(R.id.detail_table);
        try {
            for (int i = list.length()-1; i >= 0; --i) {
                JSONObject dayRow = list.getJSONObject(i);

                TableRow tr = new TableRow(this);

                TextView date = new TextView(this);
                date.setText(dayRow.getString("date"));
                date.setGravity(Gravity.CENTER);
                date.setPadding(3, 3, 3, 3);
                date.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                date.setTextSize(10);
                // As in showPercent, the first cell sets a 100 px minimum row height.
                tr.addView(date, TableRow.LayoutParams.WRAP_CONTENT, 100);

                TextView newUser = new TextView(this);
                newUser.setText(dayRow.getString("user"));
                newUser.setGravity(Gravity.CENTER);
                newUser.setPadding(3, 3, 3, 3);
                newUser.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                newUser.setTextSize(10);
                tr.addView(newUser);

                TextView cancelUser = new TextView(this);
                cancelUser.setText(dayRow.getString("count"));
                cancelUser.setGravity(Gravity.CENTER);
                cancelUser.setPadding(3, 3, 3, 3);
                cancelUser.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                cancelUser.setTextSize(10);
                tr.addView(cancelUser);

                TextView cumulateUser = new TextView(this);
                // The same ratio as in showYesterday, but with no zero guard: a user of 0 gives
                // "Infinity", or "NaN" when count is also 0.
                cumulateUser.setText(""+String.format("%.2f", dayRow.getInt("count")/dayRow.getDouble("user")));
                cumulateUser.setGravity(Gravity.CENTER);
                cumulateUser.setPadding(3, 3, 3, 3);
                cumulateUser.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.history_voice_text, null) : getResources().getColor(R.color.history_voice_text));
                cumulateUser.setTextSize(10);
                tr.addView(cumulateUser);

                // 添加View
                View view = new View(this);
                view.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.divider, null) : getResources().getColor(R.color.divider));
                detail.addView(view, new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1));

                detail.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                // Parity follows the index in list, not the position shown. With 5 elements, the
                // first row displayed is i=4, so it gets view_func_table_bg; the colours here are
                // the reverse of showPercent's.
                if (i % 2 == 0) {
                    tr.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.view_func_table_bg, null) : getResources().getColor(R.color.view_func_table_bg));
                } else {
                    tr.setBackgroundColor(Color.WHITE);
                }
            }
        }
        catch (Exception e){
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the action bar show with only the up
        // arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow enabled in onCreate arrives as android.R.id.home and closes this
            // screen.
            case android.R.id.home:
                //返回上一界面
                finish();
                break;
            default:
                break;
        }

        // Returns true for every item, so unknown items are also treated as handled and not passed
        // on.
        return true;
    }
}
