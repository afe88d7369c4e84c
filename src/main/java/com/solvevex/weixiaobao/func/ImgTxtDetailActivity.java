/*
 * Shows three line charts for one article row, each with three points: target users against
 * in-page reads, original-article reads, and shares. onCreate parses the JSON string from the
 * table_data extra into data, then calls showChart, showChart1 and showChart2. Each method reads
 * fields from that object, fills its own text views and binds one MPAndroidChart LineChart. Each
 * method catches its own exceptions, so a missing field blanks only its section; a failed parse of
 * the extra skips all three.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ImgTxtDetailActivity extends AppCompatActivity {
    /**
     * Set once in onCreate and only read afterwards by the three chart methods.
     */
    private JSONObject data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_func_imgtxt_detail);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // 去除小阴影
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        Intent it = getIntent();
        // ImgTxtActivity fills this extra from the tapped row's tag; a null or malformed value
        // makes the JSONObject constructor throw, and the catch leaves all three sections empty.
        String tableData = it.getStringExtra("table_data");

        try {
            data = new JSONObject(tableData);

            // The three calls are independent; each reads data and writes only its own views and
            // chart.
            showChart();
            showChart1();
            showChart2();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart("xiangxishuju");
        //统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd("xiangxishuju");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No items are added, so only the Up arrow appears in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow closes the detail screen and returns to the list.
                finish();
                break;
        }

        // Returns true for every item, including ones not handled by the switch.
        return true;
    }

    /**
     * 显示图表
     */
    private void showChart() {
        try {
            // Each label's position in xVals is the x index that the matching Entry below refers
            // to.
            ArrayList<String> xVals = new ArrayList<String>();

            ArrayList<Entry> yVals = new ArrayList<Entry>();
            JSONObject row = data;

            xVals.add("送达人数");
            xVals.add("阅读人数");
            xVals.add("阅读次数");

            // getString returns a number's text form, and commas are stripped so "1,234" parses as
            // 1234. Any other non-digit text throws NumberFormatException and skips the rest of
            // this chart.
            int TargetUser = Integer.parseInt(row.getString("target_user").replace(",", ""));
            int IntPageReadUser = Integer.parseInt(row.getString("int_page_read_user").replace(",", ""));
            int IntPageReadCount = Integer.parseInt(row.getString("int_page_read_count").replace(",", ""));
            String date = row.getString("publish_date");

            TextView target_user = (TextView) findViewById(R.id.target_user);
            target_user.setText(TargetUser + "");
            TextView page_read_user = (TextView) findViewById(R.id.page_read_user);
            page_read_user.setText(IntPageReadUser + "");
            TextView page_read_count = (TextView) findViewById(R.id.page_read_count);
            page_read_count.setText(IntPageReadCount + "");
            TextView page_conversion = (TextView) findViewById(R.id.page_conversion);
            // The read rate over target users with two decimals: 300 readers of 1200 gives
            // "25.00%".
            page_conversion.setText(String.format("%.2f", TargetUser == 0 ? 0d : ((double) IntPageReadUser / (double) TargetUser) * 100) + "%");
            TextView dateView = (TextView)findViewById(R.id.date);
            dateView.setText(date);

            // Entry takes the value first and the x index second, so these three points line up
            // with the three labels in xVals.
            yVals.add(new Entry(TargetUser, 0));
            yVals.add(new Entry(IntPageReadUser, 1));
            yVals.add(new Entry(IntPageReadCount, 2));

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            // A single dataset; its label appears in the chart legend.
            LineDataSet lineData = new LineDataSet(yVals, "图文阅读"); // add entries to dataset

            int color;
            // API 23 and later use the theme-aware getColor overload; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.flat_btn_color, null);
            } else {
                color = getResources().getColor(R.color.flat_btn_color);
            }
            lineData.setColor(color);

            // The same color resource is resolved again for the circles and again for the
            // highlight, so all three match.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.flat_btn_color, null);
            } else {
                color = getResources().getColor(R.color.flat_btn_color);
            }
            lineData.setCircleColor(color);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.flat_btn_color, null);
            } else {
                color = getResources().getColor(R.color.flat_btn_color);
            }
            lineData.setHighLightColor(color);
            lineData.setLineWidth(1f);
            // Thin line and small point circles for a three-point series.
            lineData.setCircleSize(2f);

            dataSets.add(lineData);

            // This local LineData hides the data field, so from here to the end of the method data
            // means the chart data, not the article row.
            LineData data = new LineData(xVals, dataSets);

            // 数值显示为整数
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                    // Casting to int drops any fraction, so a label of 12.9 would print 12; the
                    // inputs here are whole counts anyway.
                    return "" + (int) v;
                }
            });

            LineChart chart = (LineChart) findViewById(R.id.chart);

            chart.setBackgroundColor(Color.WHITE); // 设置图表的背景
            chart.setGridBackgroundColor(Color.WHITE);
            chart.setDescription(""); // no description text
            // Auto-scaling fits the y range to the visible values instead of a fixed minimum and
            // maximum.
            chart.setAutoScaleMinMaxEnabled(true);
            // Animates both axes over 2000 milliseconds each when the chart first draws.
            chart.animateXY(2000, 2000); // 动画

            // 边线、底部 X 轴
            chart.setBorderColor(getResources().getColor(R.color.color_chart_line));

            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM); // 设置 X 轴
            // Skipping 0 labels keeps all three category names visible under the axis.
            chart.getXAxis().setLabelsToSkip(0);

            // 右侧
            chart.getAxisRight().setEnabled(false);

            // 各种放大控制
            chart.setScaleEnabled(false);

            // Data is set before the redraw so the first frame already shows the points.
            chart.setData(data);
            chart.invalidate(); // refresh
            chart.notifyDataSetChanged(); // let the chart know it's data has changed

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showChart1() {
        try {
            ArrayList<String> xVals = new ArrayList<String>();

            ArrayList<Entry> yVals = new ArrayList<Entry>();
            JSONObject row = data;

            xVals.add("送达人数");
            xVals.add("阅读人数");
            xVals.add("阅读次数");

            // Same parsing as showChart, but the two read fields come from the ori_page_read
            // counters instead of int_page_read.
            int TargetUser = Integer.parseInt(row.getString("target_user").replace(",", ""));
            int OriPageReadUser = Integer.parseInt(row.getString("ori_page_read_user").replace(",", ""));
            int OriPageReadCount = Integer.parseInt(row.getString("ori_page_read_count").replace(",", ""));
            String date = row.getString("publish_date");


            // This section uses its own view ids (target_user1, date1, conversion, chart1), so
            // writing them cannot overwrite the first chart's texts.
            TextView target_user = (TextView) findViewById(R.id.target_user1);
            target_user.setText(TargetUser + "");
            TextView ori_page_read_user = (TextView) findViewById(R.id.ori_page_read_user);
            ori_page_read_user.setText(OriPageReadUser + "");
            TextView ori_page_read_count = (TextView) findViewById(R.id.ori_page_read_count);
            ori_page_read_count.setText(OriPageReadCount + "");
            TextView conversion = (TextView) findViewById(R.id.conversion);
            // The rate divides original-article readers by target users: 60 of 1200 gives "5.00%".
            conversion.setText(String.format("%.2f", TargetUser == 0 ? 0d : ((double) OriPageReadUser / (double) TargetUser) * 100) + "%");
            TextView dateView = (TextView)findViewById(R.id.date1);
            dateView.setText(date);

            // x indexes 0 to 2 match the three labels added to xVals above.
            yVals.add(new Entry(TargetUser, 0));
            yVals.add(new Entry(OriPageReadUser, 1));
            yVals.add(new Entry(OriPageReadCount, 2));

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            LineDataSet lineData = new LineDataSet(yVals, "原文阅读"); // add entries to dataset

            int color;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.flat_btn_color, null);
            } else {
                color = getResources().getColor(R.color.flat_btn_color);
            }
            lineData.setColor(color);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.flat_btn_color, null);
            } else {
                color = getResources().getColor(R.color.flat_btn_color);
            }
            lineData.setCircleColor(color);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.flat_btn_color, null);
            } else {
                color = getResources().getColor(R.color.flat_btn_color);
            }
            lineData.setHighLightColor(color);
            lineData.setLineWidth(1f);
            lineData.setCircleSize(2f);

            dataSets.add(lineData);

            // As in showChart, the local data hides the field for the rest of this method.
            LineData data = new LineData(xVals, dataSets);

            // 数值显示为整数
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                    return "" + (int) v;
                }
            });

            // chart1 must exist in activity_func_imgtxt_detail or this cast and the calls after it
            // throw, and only this section stays blank.
            LineChart chart = (LineChart) findViewById(R.id.chart1);

            chart.setBackgroundColor(Color.WHITE); // 设置图表的背景
            chart.setGridBackgroundColor(Color.WHITE);
            chart.setDescription(""); // no description text
            chart.setAutoScaleMinMaxEnabled(true);
            chart.animateXY(2000, 2000); // 动画

            // 边线、底部 X 轴
            chart.setBorderColor(getResources().getColor(R.color.color_chart_line));

            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM); // 设置 X 轴
            chart.getXAxis().setLabelsToSkip(0);

            // 右侧
            chart.getAxisRight().setEnabled(false);

            // 各种放大控制
            chart.setScaleEnabled(false);

            chart.setData(data);
            chart.invalidate(); // refresh
            chart.notifyDataSetChanged(); // let the chart know it's data has changed

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showChart2() {
        try {
            ArrayList<String> xVals = new ArrayList<String>();

            ArrayList<Entry> yVals = new ArrayList<Entry>();
            JSONObject row = data;

            xVals.add("送达人数");
            // The second and third labels differ from the other charts: share users and share
            // count.
            xVals.add("分享人数");
            xVals.add("分享次数");

            int TargetUser = Integer.parseInt(row.getString("target_user").replace(",", ""));
            // Reads share_user, a field the list adapter never shows, so a row without it fails
            // only this chart.
            int ShareUser = Integer.parseInt(row.getString("share_user").replace(",", ""));
            int ShareCount = Integer.parseInt(row.getString("share_count").replace(",", ""));
            String date = row.getString("publish_date");

            // No rate text is set in this section, only the three counts and the date.
            TextView target_user = (TextView) findViewById(R.id.target_user2);
            target_user.setText(TargetUser + "");
            TextView share_user = (TextView) findViewById(R.id.share_user);
            share_user.setText(ShareUser + "");
            TextView share_count = (TextView) findViewById(R.id.share_count);
            share_count.setText(ShareCount + "");
            TextView dateView = (TextView)findViewById(R.id.date2);
            dateView.setText(date);
            // Points are added in the same order as the labels: target users, share users, share
            // count.
            yVals.add(new Entry(TargetUser, 0));
            yVals.add(new Entry(ShareUser, 1));
            yVals.add(new Entry(ShareCount, 2));

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            LineDataSet lineData = new LineDataSet(yVals, "分享转发图"); // add entries to dataset

            int color;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.flat_btn_color, null);
            } else {
                color = getResources().getColor(R.color.flat_btn_color);
            }
            lineData.setColor(color);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.flat_btn_color, null);
            } else {
                color = getResources().getColor(R.color.flat_btn_color);
            }
            lineData.setCircleColor(color);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.flat_btn_color, null);
            } else {
                color = getResources().getColor(R.color.flat_btn_color);
            }
            lineData.setHighLightColor(color);
            lineData.setLineWidth(1f);
            lineData.setCircleSize(2f);

            dataSets.add(lineData);

            // The local data hides the field for the rest of this method, as in the other two
            // chart methods.
            LineData data = new LineData(xVals, dataSets);
            // 数值显示为整数
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                    return "" + (int) v;
                }
            });

            // chart2 receives the share data; the styling below is the same as the other two
            // charts.
            LineChart chart = (LineChart) findViewById(R.id.chart2);

            chart.setBackgroundColor(Color.WHITE); // 设置图表的背景
            chart.setGridBackgroundColor(Color.WHITE);
            chart.setDescription(""); // no description text
            chart.setAutoScaleMinMaxEnabled(true);
            chart.animateXY(2000, 2000); // 动画

            // 边线、底部 X 轴
            chart.setBorderColor(getResources().getColor(R.color.color_chart_line));

            // The x axis is drawn at the bottom with every category label shown.
            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM); // 设置 X 轴
            chart.getXAxis().setLabelsToSkip(0);

            // 右侧
            chart.getAxisRight().setEnabled(false);

            // 各种放大控制
            chart.setScaleEnabled(false);

            // Data is set, the view is invalidated to redraw, and the chart is notified of the
            // change.
            chart.setData(data);
            chart.invalidate(); // refresh
            chart.notifyDataSetChanged(); // let the chart know it's data has changed

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
