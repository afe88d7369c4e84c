/*
 * Shows one metric from a list of daily article statistics as a two-series chart over a chosen
 * number of trailing days, plus a line of figures for the entry matching the date from
 * ToolUtil.getOtherDateTime(-1). onCreate reads the day count, metric index and list from the
 * launching intent and calls initState, which draws and highlights the current choices. Taps go
 * through onClick to changeState or changeTypeState, which update chooseDay or chooseType before
 * redrawing through showMsgChart. Closing returns both choices on the launching intent, as
 * RESULT_OK only after a change.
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
import com.solvevex.weixiaobao.entity.ArticleDetailData;
import com.solvevex.weixiaobao.entity.ChartSimpleEntity;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;

import java.util.ArrayList;
import java.util.List;

public class MaterialAnalyesLandspaceActivity extends Activity {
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
     * Set only by setNormalTv, which runs only when a selection really changes; decides on close
     * whether RESULT_OK is returned.
     */
    private boolean hasChange;
    /**
     * Number of trailing entries drawn; the buttons set 7, 14, 30 or 90, while the intent may
     * supply any value.
     */
    int chooseDay = 7;
    /**
     * Metric index: 0 to 3 select TYPE0 to TYPE3 and the matching ArticleDetailData fields;
     * showMsgChart draws the favorites fields for any other value.
     */
    int chooseType = 0;
    private String yes_date;
    /**
     * The last entry of chartData when its ref_date equals yes_date, otherwise null, in which case
     * the figure line shows "--" placeholders.
     */
    private ArticleDetailData yes_data;
    String TYPE0 = "阅读";
    String TYPE1 = "原文页阅读";
    String TYPE2 = "分享";
    String TYPE3 = "微信收藏";
    /**
     * Replaced in onCreate by the intent's list; showMsgChart draws its last chooseDay entries and
     * only the last entry is compared with yes_date.
     */
    List<ArticleDetailData> chartData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the platform throws
        // when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.data_landspace);
        ButterKnife.bind(this);
        chart.setNoDataText("暂无数据");
        Intent intent = getIntent();
        yes_date = ToolUtil.getOtherDateTime(-1);
        title.setText("全部图文分析");
        tvTab1.setText(TYPE0);
        tvTab2.setText(TYPE1);
        tvTab3.setText(TYPE2);
        tvTab4.setText(TYPE3);
        // Without a "type" extra nothing is drawn and no choice is highlighted, so the chart keeps
        // no data.
        if (intent.hasExtra("type")) {
            try {
                chooseDay = intent.getIntExtra("day", 7);
                chooseType = intent.getIntExtra("type", 0);
                chartData = intent.getExtras().getParcelableArrayList("data");
                // An empty list makes this get(-1) throw, and an absent list gives a
                // NullPointerException; either is caught below, which skips initState.
                ArticleDetailData data = chartData.get(chartData.size() - 1);
                String msgDate = data.ref_date;
                // Only the last entry is checked, so if its ref_date differs from yes_date,
                // yes_data stays null.
                if (msgDate.equals(yes_date)) {
                    yes_data = data;
                }
                initState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the chart from chartData for the current chooseDay and chooseType; point lists are
     * local, so an exception is printed and leaves the chart as it was.
     */
    private void showMsgChart() {
        try {
            if (chartData.size() == 0) {
                return;
            }
            ArrayList<String> xVals = new ArrayList<>();

            ArrayList<Entry> yVals = new ArrayList<>();
            ArrayList<Entry> zVals = new ArrayList<>();
            for (int i = 0; i < chooseDay; i++) {
                // Walks the last chooseDay entries in order: with 30 entries and chooseDay 7,
                // index runs 23 to 29 while i, the x position, runs 0 to 6.
                int index = chartData.size() - chooseDay + i;
                if (chartData.size() > index) {
                    ArticleDetailData dayData = chartData.get(index);
                    String time = dayData.ref_date;
                    int readNum = dayData.int_page_read_user;
                    int readNum2 = dayData.int_page_read_count;
                    int orireadNum = dayData.ori_page_read_user;
                    int orireadNum2 = dayData.ori_page_read_count;
                    int cardNum = dayData.share_user;
                    int cardNum2 = dayData.share_count;
                    int collectNum = dayData.add_to_fav_user;
                    int collectNum2 = dayData.add_to_fav_count;
                    // Drops the first five characters of ref_date for the x-axis label; the full
                    // string is kept on the entity through setDate.
                    xVals.add(time.substring(5));
                    // Each metric passes its _count field as num1 and its _user field as num2, so
                    // yVals holds counts and zVals holds the user figures.
                    if (chooseType == 0) {
                        ChartSimpleEntity simpleEntity = getSingleChart("阅读次数", "阅读人数", readNum2, readNum, i, yVals, zVals);
                        // setDate runs after both entries are created, which still reaches them
                        // because they share this one ChartSimpleEntity object.
                        simpleEntity.setDate(time);
                    } else if (chooseType == 1) {
                        ChartSimpleEntity simpleEntity = getSingleChart("阅读次数", "阅读人数", orireadNum2, orireadNum, i, yVals, zVals);
                        simpleEntity.setDate(time);
                    } else if (chooseType == 2) {
                        ChartSimpleEntity simpleEntity = getSingleChart("分享次数", "分享人数", cardNum2, cardNum, i, yVals, zVals);
                        simpleEntity.setDate(time);
                    } else {
                        ChartSimpleEntity simpleEntity = getSingleChart("收藏次数", "收藏人数", collectNum2, collectNum, i, yVals, zVals);
                        simpleEntity.setDate(time);
                    }
                }
            }
            if (chooseType == 0) {
                ViewToolUtils.showDoubleYLineChart(MaterialAnalyesLandspaceActivity.this, chart, "阅读次数", "阅读人数", xVals, yVals, zVals, chooseDay);
            } else if (chooseType == 1) {
                ViewToolUtils.showDoubleYLineChart(MaterialAnalyesLandspaceActivity.this, chart, "阅读次数", "阅读人数", xVals, yVals, zVals, chooseDay);
            } else if (chooseType == 2) {
                ViewToolUtils.showDoubleYLineChart(MaterialAnalyesLandspaceActivity.this, chart, "分享次数", "分享人数", xVals, yVals, zVals, chooseDay);
            } else {
                ViewToolUtils.showDoubleYLineChart(MaterialAnalyesLandspaceActivity.this, chart, "收藏次数", "收藏人数", xVals, yVals, zVals, chooseDay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps one day's two figures in a ChartSimpleEntity and appends one Entry per series at x
     * position i, both carrying that entity as data; a null zVals adds only the first series.
     */
    private ChartSimpleEntity getSingleChart(String tip1, String tip2, int num1, int num2, int i, ArrayList<Entry> yVals, ArrayList<Entry> zVals) {
        ChartSimpleEntity chartSimpleEntity = new ChartSimpleEntity();
        chartSimpleEntity.setNum1("0");
        chartSimpleEntity.setNum2("0");
        // Integer halving splits the points: with chooseDay 7 the limit is 3, so i from 0 to 3
        // gets left true and 4 to 6 gets false.
        if (i <= chooseDay / 2) {
            chartSimpleEntity.setLeft(true);
        } else {
            chartSimpleEntity.setLeft(false);
        }
        chartSimpleEntity.setTip1(tip1);
        chartSimpleEntity.setTip2(tip2);
        chartSimpleEntity.setNum1(num1 + "");
        chartSimpleEntity.setNum2(num2 + "");
        yVals.add(new Entry(num1, i, chartSimpleEntity));
        if (zVals != null) {
            zVals.add(new Entry(num2, i, chartSimpleEntity));
        }
        return chartSimpleEntity;
    }

    @OnClick({R.id.tv_week, R.id.tv_two_week, R.id.tv_month, R.id.tv_more_day, R.id.iv_close, R.id.tv_tab_1, R.id.tv_tab_2,
            R.id.tv_tab_3, R.id.tv_tab_4})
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
                changeState(tvMoreDay, 90);
                break;
            case R.id.iv_close:
                Intent intent = getIntent();
                // The choices are put on the launching intent itself; without a change setResult
                // is skipped and the caller receives the default result.
                intent.putExtra("type", chooseType);
                intent.putExtra("day", chooseDay);
                if (hasChange) {
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.tv_tab_1:
                // The figure line is rewritten on every tab tap, even when that tab is already
                // selected and changeTypeState does nothing.
                if (yes_data != null) {
                    tvNewData.setText("昨日：" + TYPE0 + "人数" + yes_data.int_page_read_user + "  " + TYPE0 + "次数" + yes_data.int_page_read_count);
                } else {
                    tvNewData.setText("昨日：" + TYPE0 + "人数--  " + TYPE0 + "次数--");
                }
                changeTypeState(tvTab1, viewTab1, 0);
                break;
            case R.id.tv_tab_2:
                if (yes_data != null) {
                    tvNewData.setText("昨日：" + TYPE1 + "人数" + yes_data.ori_page_read_user + "  " + TYPE1 + "次数" + yes_data.ori_page_read_count);
                } else {
                    tvNewData.setText("昨日：" + TYPE1 + "人数--  " + TYPE1 + "次数--");
                }
                changeTypeState(tvTab2, viewTab2, 1);
                break;
            case R.id.tv_tab_3:
                if (yes_data != null) {
                    tvNewData.setText("昨日：" + TYPE2 + "人数" + yes_data.share_user + "  " + TYPE2 + "次数" + yes_data.share_count);
                } else {
                    tvNewData.setText("昨日：" + TYPE2 + "人数--  " + TYPE2 + "次数--");
                }
                changeTypeState(tvTab3, viewTab3, 2);
                break;
            case R.id.tv_tab_4:
                if (yes_data != null) {
                    tvNewData.setText("昨日：" + TYPE3 + "人数" + yes_data.add_to_fav_user + "  " + TYPE3 + "次数" + yes_data.add_to_fav_count);
                } else {
                    tvNewData.setText("昨日：" + TYPE3 + "人数--  " + TYPE3 + "次数--");
                }
                changeTypeState(tvTab4, viewTab4, 3);
                break;
        }
    }


    /**
     * Draws the chart, then applies the selected look to the tab for chooseType and the button for
     * chooseDay; controls not matched here are left untouched.
     */
    private void initState() {
        showMsgChart();
        if (chooseType == 0) {
            if (yes_data != null) {
                tvNewData.setText("昨日：" + TYPE0 + "人数" + yes_data.int_page_read_user + "  " + TYPE0 + "次数" + yes_data.int_page_read_count);
            } else {
                tvNewData.setText("昨日：" + TYPE0 + "人数--  " + TYPE0 + "次数--");
            }
            setTypeText(tvTab1, viewTab1);
        }
        if (chooseType == 1) {
            if (yes_data != null) {
                tvNewData.setText("昨日：" + TYPE1 + "人数" + yes_data.ori_page_read_user + "  " + TYPE1 + "次数" + yes_data.ori_page_read_count);
            } else {
                tvNewData.setText("昨日：" + TYPE1 + "人数--  " + TYPE1 + "次数--");
            }
            setTypeText(tvTab2, viewTab2);
        }
        if (chooseType == 2) {
            if (yes_data != null) {
                tvNewData.setText("昨日：" + TYPE2 + "人数" + yes_data.share_user + "  " + TYPE2 + "次数" + yes_data.share_count);
            } else {
                tvNewData.setText("昨日：" + TYPE2 + "人数--  " + TYPE2 + "次数--");
            }
            setTypeText(tvTab3, viewTab3);
        }
        if (chooseType == 3) {
            if (yes_data != null) {
                tvNewData.setText("昨日：" + TYPE3 + "人数" + yes_data.add_to_fav_user + "  " + TYPE3 + "次数" + yes_data.add_to_fav_count);
            } else {
                tvNewData.setText("昨日：" + TYPE3 + "人数--  " + TYPE3 + "次数--");
            }
            setTypeText(tvTab4, viewTab4);
        }

        // A chooseDay other than 7, 14, 30 or 90 still draws that many entries but highlights no
        // period button.
        if (chooseDay == 7) {
            setDayText(tvWeek);
        }
        if (chooseDay == 14) {
            setDayText(tvTwoWeek);
        }
        if (chooseDay == 30) {
            setDayText(tvMonth);
        }
        if (chooseDay == 90) {
            setDayText(tvMoreDay);
        }
    }

    private void setDayText(TextView tvDay) {
        tvDay.setTextColor(ToolUtil.getResourceColor(MaterialAnalyesLandspaceActivity.this, R.color.history_voice_text));
        tvDay.setBackgroundResource(R.drawable.select_full_day);
    }

    /**
     * Selected style for a metric tab: highlighted text color and background, with its indicator
     * view made visible.
     */
    private void setTypeText(TextView tvDay, View viewTAB) {
        tvDay.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        tvDay.setBackgroundResource(R.color.second_gloab);
        viewTAB.setVisibility(View.VISIBLE);
    }

    /**
     * 切换显示天数
     */
    private void changeState(TextView textView, int day) {
        // Tapping the already selected period does nothing and leaves hasChange as it was.
        if (chooseDay != day) {
            chooseDay = day;
            // chooseDay is set before redrawing because showMsgChart reads it.
            showMsgChart();
            // All four buttons are reset, the tapped one included, before it gets the selected
            // style, so exactly one ends up highlighted.
            setNormalTv(tvWeek, true, null);
            setNormalTv(tvTwoWeek, true, null);
            setNormalTv(tvMonth, true, null);
            setNormalTv(tvMoreDay, true, null);
            textView.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            textView.setBackgroundResource(R.drawable.select_full_day);
        }
    }

    /**
     * 切换数据类型
     */
    private void changeTypeState(TextView textView, View viewType, int type) {
        // Same order as changeState: chooseType is set before the redraw, every tab and indicator
        // is reset, then the tapped tab and its indicator are shown.
        if (chooseType != type) {
            chooseType = type;
            showMsgChart();
            setNormalTv(tvTab1, false, viewTab1);
            setNormalTv(tvTab2, false, viewTab2);
            setNormalTv(tvTab3, false, viewTab3);
            setNormalTv(tvTab4, false, viewTab4);
            textView.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
            textView.setBackgroundResource(R.color.second_gloab);
            viewType.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 恢复未选中样式
     */
    private void setNormalTv(TextView textView, boolean isDay, View viewType) {
        // Every reset marks the screen as changed; resets happen only on paths where a choice
        // really changed.
        hasChange = true;
        if (isDay) {
            textView.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_length));
            textView.setBackground(null);
        } else {
            // The tab path hides the indicator with INVISIBLE, which keeps its layout space, and
            // needs a non-null viewType; the day path never reads it.
            viewType.setVisibility(View.INVISIBLE);
            textView.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            textView.setBackground(null);
        }
    }
}
