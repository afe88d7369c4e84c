/*
 * Draws a full-screen landscape line chart of publisher statistics passed in by the caller as a
 * JSON array string in the "data" extra, each row holding start_time, view_count, click_count and
 * cost. Two selections drive it: chooseDay, the number of most recent rows to plot (7, 14, 30 or
 * 60), and chooseType, the metric (0 views, 1 clicks, 2 click rate, 3 income). The day buttons and
 * metric tabs go through changeState or changeTypeState, which redraw via showMsgChart and restyle
 * the buttons. Closing returns the final day and type to the caller, but only if the user changed
 * one of them.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.entity.ChartSimpleEntity;
import com.solvevex.weixiaobao.utils.ArithUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublisherDetailLandspaceActivity extends Activity {

    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.tv_new_data)
    TextView tvNewData;
    @Bind(R.id.iv_close)
    ImageView ivClose;
    @Bind(R.id.tv_week)
    TextView tvWeek;
    @Bind(R.id.tv_two_week)
    TextView tvTwoWeek;
    @Bind(R.id.tv_month)
    TextView tvMonth;
    @Bind(R.id.tv_more_day)
    TextView tvMoreDay;
    @Bind(R.id.chart)
    LineChart chart;
    @Bind(R.id.view_tab_1)
    View viewTab1;
    @Bind(R.id.tv_tab_1)
    TextView tvTab1;
    @Bind(R.id.view_tab_2)
    View viewTab2;
    @Bind(R.id.tv_tab_2)
    TextView tvTab2;
    @Bind(R.id.view_tab_3)
    View viewTab3;
    @Bind(R.id.tv_tab_3)
    TextView tvTab3;
    @Bind(R.id.view_tab_4)
    View viewTab4;
    @Bind(R.id.tv_tab_4)
    TextView tvTab4;
    /**
     * The chart always takes the last chooseDay rows of this array.
     */
    private JSONArray list;

    private String today_date;
    /**
     * Defaults, replaced in onCreate by the "day" and "type" extras.
     */
    int chooseDay = 7;
    int chooseType = 0;
    String TYPE0 = "曝光量";
    String TYPE1 = "点击量";
    String TYPE2 = "点击率";
    String TYPE3 = "总收入";
    /**
     * Set by any actual change of day or metric; decides whether closing reports a result.
     */
    private boolean hasChoose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since a window rejects feature requests once its content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        setContentView(R.layout.data_landspace);
        // Binding needs the inflated layout, so it follows setContentView.
        ButterKnife.bind(this);
        chart.setNoDataText("暂无数据");
        Intent intent = getIntent();
        today_date = ToolUtil.getOtherDateTime(0);
        chooseDay = intent.getIntExtra("day", 7);
        chooseType = intent.getIntExtra("type", 0);
        title.setText("流量主趋势分析");
        tvTab1.setText(TYPE0);
        tvTab2.setText(TYPE1);
        tvTab3.setText(TYPE2);
        tvTab4.setText(TYPE3);
        // The 60-day button is hidden, yet a "day" extra of 60 still plots 60 rows and highlights
        // it.
        tvMoreDay.setVisibility(View.GONE);
        // Without a "data" extra, or with JSON that fails to parse, initState never runs: no
        // button is highlighted and the chart shows its no-data text.
        if (intent.hasExtra("data")) {
            try {
                String data = intent.getStringExtra("data");
                list = new JSONArray(data);
                initState();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showMsgChart() {

        // Per-range value passed as the last argument of showCustomLineChart: 0 for 7 days, 1 for
        // 14, 3 for 30, 6 for 60.
        int skip = 0;
        if (chooseDay == 60) {
            skip = 6;
        }
        if (chooseDay == 14) {
            skip = 1;
        }
        if (chooseDay == 30) {
            skip = 3;
        }
        try {
            if (list != null && list.length() > 0) {
                ArrayList<String> xVals = new ArrayList<>();
                ArrayList<Entry> yVals = new ArrayList<>();
                for (int i = 0; i < chooseDay; i++) {
                    // Maps the loop index onto the last chooseDay rows. With 10 rows and chooseDay
                    // 7, i from 0 to 6 reads rows 3 to 9; with only 5 rows, i of 0 and 1 give
                    // positions -2 and -1, which are skipped, so fewer points are plotted.
                    int pos = list.length() - chooseDay + i;
                    if (pos < list.length() && pos >= 0) {
                        JSONObject row = list.getJSONObject(pos);
                        String ref_date = row.getString("start_time");
                        int view_count = row.getInt("view_count");
                        int click_count = row.getInt("click_count");
                        int cost = row.getInt("cost");
                        ChartSimpleEntity entity = new ChartSimpleEntity();
                        // Integer division: for 7 days 7/2 is 3, so points 0 to 3 are flagged left
                        // and points 4 to 6 are not.
                        if (i <= chooseDay / 2) {
                            entity.setLeft(true);
                        } else {
                            entity.setLeft(false);
                        }
                        // The axis label drops the first five characters of start_time, while the
                        // entity keeps the full value.
                        int x = xVals.size();
                        xVals.add(ref_date.substring(5));
                        // Each metric branch overwrites this default value.
                        entity.setNum1("0");
                        entity.setDate(ref_date);
                        if (chooseType == 0) {
                            entity.setTip1(TYPE0);
                            entity.setNum1(view_count + "");
                            // The x index of the entry is the position of its label, not the
                            // row's position in the array.
                            yVals.add(new Entry(view_count, x, entity));

                        } else if (chooseType == 1) {
                            entity.setTip1(TYPE1);
                            entity.setNum1(click_count + "");
                            yVals.add(new Entry(click_count, x, entity));

                        } else if (chooseType == 2) {
                            entity.setTip1(TYPE2);
                            // Click rate is ArithUtils.div2 of clicks over views with scale 2,
                            // shown with a percent sign and plotted as a float.
                            entity.setNum1(ArithUtils.div2(click_count, view_count, 2) + "%");
                            yVals.add(new Entry((float) ArithUtils.div2(click_count, view_count, 2), x, entity));

                        } else {
                            entity.setTip1(TYPE3);
                            // Income divides cost by 100.0 through ArithUtils.div with scale 2;
                            // any chooseType other than 0 to 2 also ends up here.
                            entity.setNum1(ArithUtils.div(cost, 100.0, 2) + "");
                            yVals.add(new Entry((float) ArithUtils.div(cost, 100.0, 2), x, entity));
                        }
                    }
                }
                // Drawn only when list has rows; if it is null or empty, the chart is left as it
                // was.
                ViewToolUtils.showCustomLineChart(this, chart, "", "", xVals, yVals, null, skip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.tv_week, R.id.tv_two_week, R.id.tv_month, R.id.tv_more_day, R.id.iv_close, R.id.tv_tab_1, R.id.tv_tab_2, R.id
            .tv_tab_3, R.id.tv_tab_4})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_week:
                changeState(tvWeek, 7);
                break;
            case R.id.tv_two_week:
                changeState(tvTwoWeek, 14);
                break;
            case R.id.tv_month:
                changeState(tvMonth, 30);
                break;
            case R.id.tv_more_day:
                changeState(tvMoreDay, 60);
                break;
            case R.id.iv_close:
                // Without a change no result is set, so the caller gets the activity's default
                // RESULT_CANCELED.
                Intent intent = new Intent();
                intent.putExtra("type", chooseType);
                intent.putExtra("day", chooseDay);
                if (hasChoose) {
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.tv_tab_1:
                changeTypeState(tvTab1, viewTab1, 0);
                break;
            case R.id.tv_tab_2:
                changeTypeState(tvTab2, viewTab2, 1);
                break;
            case R.id.tv_tab_3:
                changeTypeState(tvTab3, viewTab3, 2);
                break;
            case R.id.tv_tab_4:
                changeTypeState(tvTab4, viewTab4, 3);
                break;
        }
    }

    /**
     * Runs once after parsing: draws the chart and highlights the button for the incoming type and
     * day. A value outside those sets still charts but highlights nothing.
     */
    private void initState() {
        showMsgChart();
        if (chooseType == 0) {
            setTypeText(tvTab1, viewTab1);
        }
        if (chooseType == 1) {
            setTypeText(tvTab2, viewTab2);
        }
        if (chooseType == 2) {
            setTypeText(tvTab3, viewTab3);
        }
        if (chooseType == 3) {
            setTypeText(tvTab4, viewTab4);
        }
        if (chooseDay == 7) {
            setDayText(tvWeek);
        }
        if (chooseDay == 14) {
            setDayText(tvTwoWeek);
        }
        if (chooseDay == 30) {
            setDayText(tvMonth);
        }
        if (chooseDay == 60) {
            setDayText(tvMoreDay);
        }
    }

    private void setDayText(TextView view) {
        view.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
        view.setBackgroundResource(R.drawable.select_full_day);
    }

    private void setTypeText(TextView view, View indicator) {
        view.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        view.setBackgroundResource(R.color.second_gloab);
        indicator.setVisibility(View.VISIBLE);
    }

    private void changeState(TextView day, int day_state) {
        if (chooseDay != day_state) {//改变时才执行
            chooseDay = day_state;
            // Redraw first, then reset all four day buttons, then highlight the chosen one;
            // resetting after highlighting would undo it.
            showMsgChart();
            setNormalTv(tvWeek, true, null);
            setNormalTv(tvTwoWeek, true, null);
            setNormalTv(tvMonth, true, null);
            setNormalTv(tvMoreDay, true, null);
            setDayText(day);

        }
    }

    private void changeTypeState(TextView type, View view, int type_state) {
        // Same pattern for the metric tabs; selecting the current tab again does nothing and
        // leaves hasChoose untouched.
        if (chooseType != type_state) {
            chooseType = type_state;
            showMsgChart();
            setNormalTv(tvTab1, false, viewTab1);
            setNormalTv(tvTab2, false, viewTab2);
            setNormalTv(tvTab3, false, viewTab3);
            setNormalTv(tvTab4, false, viewTab4);
            setTypeText(type, view);
        }
    }

    private void setNormalTv(TextView view, boolean isDay, View indicator) {
        // Every reset passes through here, so any real change of day or metric marks the screen as
        // changed.
        hasChoose = true;//设置有选择过
        // Day buttons pass null for indicator, which this branch never touches.
        if (isDay) {
            view.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_length));
            view.setBackground(null);
        } else {
            // INVISIBLE hides the tab's indicator but keeps its space, so the tabs do not shift.
            indicator.setVisibility(View.INVISIBLE);
            view.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            view.setBackground(null);
        }
    }
}
