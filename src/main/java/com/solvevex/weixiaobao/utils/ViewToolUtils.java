/*
 * Static helpers that configure Android views passed in by the caller. They wire EditText clear
 * buttons, password visibility and decimal-input limits, attach compound drawables, build striped
 * TableLayout rows, convert between dp and px, and style MPAndroidChart line, bar, pie and radar
 * charts. No state is kept between calls: each method reads and changes only its arguments, and it
 * resolves colours through ToolUtil or the supplied Context. The chart methods share one sequence:
 * build the data sets, wrap them with the x labels, set chart, axis and legend options, then call
 * setData, invalidate and notifyDataSetChanged last.
 */
package com.solvevex.weixiaobao.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.view.CustomMarkerView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 控件帮助讲述
 */

public class ViewToolUtils {


    //当edittext带有未获取焦点带有删除按钮时调用
    public static void showEditTextClean(EditText editText, ImageView imageViewClean) {
        // Visibility depends only on whether the text is exactly empty; focus is not checked.
        // Whitespace such as " " counts as content and shows the button.
        if ("".equals(editText.getText().toString())) {
            imageViewClean.setVisibility(View.GONE);
        } else {
            imageViewClean.setVisibility(View.VISIBLE);
        }
    }

    //当edittext带删除但不带eye时掉用
    public static void showEditTextCleanAction(final EditText editText, final ImageView imageViewClean) {
        // setText("") fires the TextWatcher added below, and its empty branch hides the button, so
        // the click handler does not hide it itself.
        imageViewClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        // The three listeners share the job: the click clears the text, the watcher reacts to
        // edits and the focus listener reacts to focus changes. Calling this twice on one field
        // adds a second watcher, because addTextChangedListener accumulates listeners rather than
        // replacing them.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text always hides the button, and non-empty text shows it only while the
                // field is focused. On an unfocused, non-empty field the visibility is left as it
                // was, so text set from code does not reveal the button.
                if ("".equals(editText.getText().toString())) {
                    imageViewClean.setVisibility(View.GONE);
                } else {
                    if (editText.hasFocus()) {
                        imageViewClean.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //焦点改变时调用
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus with text shows the button; losing focus, or gaining it on empty
                // text, hides it. setOnFocusChangeListener replaces any earlier focus listener on
                // this field, and a later call elsewhere would replace this one and stop the
                // button from following focus.
                if (hasFocus && !"".equals(((EditText) v).getText().toString())) {
                    imageViewClean.setVisibility(View.VISIBLE);
                } else {
                    imageViewClean.setVisibility(View.GONE);
                }
            }
        });
    }

    //给textview增加图片
    public static void showTextViewDrawable(Context context, TextView editText, int imageLeft, int imageRight) {
        // A resource id of 0 means no drawable on that side. The final call always passes null for
        // top and bottom, so any drawables already there are removed.
        Drawable imgleft = null, imgright = null;
        if (imageLeft != 0) {
            imgleft = getResourcesDrawable(context, imageLeft);
            // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
            imgleft.setBounds(0, 0, imgleft.getMinimumWidth(), imgleft
                    .getMinimumHeight());
        }
        if (imageRight != 0) {
            // Bounds follow the same rule as the left image and use the drawable's minimum size,
            // e.g. a 24x24 icon gets bounds (0, 0, 24, 24).
            imgright = getResourcesDrawable(context, imageRight);
            imgright.setBounds(0, 0, imgright.getMinimumWidth(), imgright
                    .getMinimumHeight());
        }
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws with the bounds
        // already set, which is why setBounds has to run first.
        editText.setCompoundDrawables(imgleft, null, imgright, null);

    }

    /**
     * On exactly empty text this shows a toast reading "请填写" followed by msg, then throws a plain
     * Exception with no message, which the caller must catch to stop its own processing. Text such
     * as "  " passes the check.
     */
    public static void showEditTextEmpty(Context context, TextView editText, String msg) throws Exception {
        if ("".equals(editText.getText().toString())) {
            ToastUtils.showToast(context, "请填写" + msg);
            throw new Exception();
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getResourcesDrawable(Context context, int resId) {
        // On API 21 and later the theme-aware overload is called with a null theme, so no theme is
        // applied when the drawable is resolved. Older versions use the one-argument form.
        // @TargetApi only quiets lint; the runtime check is what keeps the newer call off older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Resources.Theme theme = null;
            return context.getResources().getDrawable(resId, theme);
        } else {
            return context.getResources().getDrawable(resId);
        }
    }


    //再有数据标准的情况下的折线图
    public static CustomMarkerView showCustomLineChart(Context context, LineChart lineChart, String yname, String yname2, ArrayList<String> xvals, ArrayList<Entry> yValues, ArrayList<Entry> standardData, final int xlabelSkip) {
        ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
        // A null standardData gives a single-series chart. A non-null one adds a reference line in
        // color_line_1 with a color_line_0 fill, no point circles and no value labels. It goes in
        // first, so it sits at index 0 and the main series is drawn over it.
        if (standardData != null) {
            LineDataSet standardDataSet = new LineDataSet(standardData, yname2);//标准数据要对应的线路
            standardDataSet.setColor(ToolUtil.getResourceColors(R.color.color_line_1));
            standardDataSet.setCircleColor(ToolUtil.getResourceColors(R.color.color_line_1));
            standardDataSet.setDrawHorizontalHighlightIndicator(false);
            standardDataSet.setHighLightColor(ToolUtil.getResourceColors(R.color.chart_select_highlight));
            // The dashed highlight uses an 8 px dash, an 8 px gap and phase 0. Only the vertical
            // indicator appears, because the horizontal one is switched off above.
            standardDataSet.enableDashedHighlightLine(8, 8, 0);
            standardDataSet.setDrawCircleHole(true);
            standardDataSet.setCircleColorHole(ToolUtil.getResourceColors(R.color.color_line_1));
            // A circle size of 0 hides the point markers even though hole drawing is on, which
            // leaves a smooth cubic line with a fill under it.
            standardDataSet.setCircleSize(0f);
            standardDataSet.setLineWidth(0.6f);
            standardDataSet.setDrawFilled(true);
            standardDataSet.setFillColor(ToolUtil.getResourceColors(R.color.color_line_0));
            standardDataSet.setDrawCubic(true);
            standardDataSet.setDrawValues(false);
            lineDataSets.add(standardDataSet);
        }

        LineDataSet lineDataSet = new LineDataSet(yValues, yname);
        lineDataSet.setColor(ToolUtil.getResourceColors(R.color.color_line_2));
        lineDataSet.setCircleColor(ToolUtil.getResourceColors(R.color.color_line_2));
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighLightColor(ToolUtil.getResourceColors(R.color.chart_select_highlight));
        lineDataSet.enableDashedHighlightLine(8, 8, 0);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setCircleColorHole(ToolUtil.getResourceColors(R.color.color_line_2));
        lineDataSet.setCircleSize(0f);
        lineDataSet.setLineWidth(0.6f);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillColor(ToolUtil.getResourceColors(R.color.color_line_3));
        lineDataSet.setDrawCubic(true);
        lineDataSet.setDrawValues(false);
        lineDataSets.add(lineDataSet);
        // An Entry with x index i is placed at the label xvals.get(i), so the entries of both
        // series line up against the same label list.
        LineData lineData = new LineData(xvals, lineDataSets);
        lineData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // The cast truncates toward zero: 72.9 gives "72" and -3.7 gives "-3". Both data
                // sets switch value drawing off, so this formatter has no visible effect unless
                // that setting changes.
                return "" + (int) value;
            }
        });
        lineChart.animateX(1000);//设置x轴线条动画
        lineChart.setDoubleTapToZoomEnabled(false);//禁止双击放大
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.setDrawGridBackground(false);
        lineChart.setGridBackgroundColor(Color.WHITE);
        lineChart.setDescription("");
        // Auto-scaling recalculates the y range for the visible x range whenever the viewport
        // moves.
        lineChart.setAutoScaleMinMaxEnabled(true);

        lineChart.animateXY(1500, 1500);
        lineChart.setDrawBorders(false);
        lineChart.setBorderColor(Color.WHITE);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // setLabelsToSkip(n) draws one x label and then skips the next n. With n = 0 every entry
        // is labelled; with n = 6 on 30 entries the labels fall on indices 0, 7, 14, 21 and 28.
        lineChart.getXAxis().setLabelsToSkip(xlabelSkip);
        // Only the left axis is shown, and both series keep the default left dependency, so they
        // share one scale.
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setNoDataText("暂无数据");
        // The extra offsets are in dp: 20 left, 15 top, 20 right and 15 bottom.
        lineChart.setExtraOffsets(20, 15, 20, 15);
        CustomMarkerView customMarkerView;
        // The marker layout follows the number of series: tv_double_line with flag true when a
        // standard line exists, tvcontent with false otherwise. The same instance is attached to
        // the chart and returned to the caller.
        if (standardData != null) {
            customMarkerView = new CustomMarkerView(context, R.layout.tv_double_line, true);
        } else {
            customMarkerView = new CustomMarkerView(context, R.layout.tvcontent, false);
        }
        lineChart.setMarkerView(customMarkerView);

        //x轴
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(ToolUtil.getResourceColors(R.color.black));
        xAxis.setAxisLineColor(ToolUtil.getResourceColors(R.color.chart_xline));
        xAxis.setAxisLineWidth(0.6f);
        //y轴
        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.setEnabled(true);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawAxisLine(false);
        // setSpaceTop(40) adds 40 percent of the data range as headroom above the highest value,
        // e.g. data from 0 to 100 gives a top near 140. With setLabelCount(5, true) exactly five
        // evenly spaced labels span the axis.
        axisLeft.setSpaceTop(40);
        axisLeft.setTextColor(ToolUtil.getResourceColors(R.color.black));
        // The dashed-grid settings only show when grid lines are drawn, and they are turned off on
        // this axis.
        axisLeft.enableGridDashedLine(8, 8, 0);
        axisLeft.setLabelCount(5, true);
        axisLeft.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // The "#" pattern rounds to a whole number in DecimalFormat's default half-even
                // mode: 72.6 gives "73", 72.5 gives "72" and 73.5 gives "74". The data-value
                // formatter above truncates instead.
                DecimalFormat formatter = new DecimalFormat("#");
                return formatter.format(value) + "";
            }
        });
        Legend lineChartLegend = lineChart.getLegend();
        // The legend appears only when there are two series to tell apart; a single series hides
        // it.
        if (standardData == null) {
            lineChartLegend.setEnabled(false);
        } else {
            lineChartLegend.setEnabled(true);
            lineChartLegend.setForm(Legend.LegendForm.SQUARE);
            lineChartLegend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
            lineChartLegend.setFormToTextSpace(5);
            lineChartLegend.setXEntrySpace(12);
            lineChartLegend.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_length));
            lineChartLegend.setTextSize(11);
        }
        // Both scale directions are off and double-tap zoom was disabled above, so touch cannot
        // zoom the chart.
        lineChart.setScaleYEnabled(false);
        lineChart.setScaleXEnabled(false);
        // setData attaches lineData, and the invalidate and notifyDataSetChanged calls after it
        // make the view redraw with ranges taken from the new data.
        lineChart.setData(lineData);
        lineChart.invalidate();
        lineChart.notifyDataSetChanged();
        return customMarkerView;
    }

    //显示数据值的折线图
    public static void showCustomLineChartHasNum(Context context, LineChart lineChart, String yname, String yname2, ArrayList<String> xvals, ArrayList<Entry> yValues, ArrayList<Entry> standardData, final int xlabelSkip) {
        // Same layout as showCustomLineChart, with these differences: the main series shows its
        // values and circles of size 1.8, highlighting is off for it, and no marker view is
        // attached, so nothing is returned. The standard line, when present, is styled exactly as
        // in showCustomLineChart.
        ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
        if (standardData != null) {
            LineDataSet standardDataSet = new LineDataSet(standardData, yname2);
            standardDataSet.setColor(ToolUtil.getResourceColors(R.color.color_line_1));
            standardDataSet.setCircleColor(ToolUtil.getResourceColors(R.color.color_line_1));
            standardDataSet.setDrawHorizontalHighlightIndicator(false);
            standardDataSet.setHighLightColor(ToolUtil.getResourceColors(R.color.chart_select_highlight));
            standardDataSet.enableDashedHighlightLine(8, 8, 0);
            standardDataSet.setDrawCircleHole(true);
            standardDataSet.setCircleColorHole(ToolUtil.getResourceColors(R.color.color_line_1));
            standardDataSet.setCircleSize(0f);
            standardDataSet.setLineWidth(0.6f);
            standardDataSet.setDrawFilled(true);
            standardDataSet.setFillColor(ToolUtil.getResourceColors(R.color.color_line_0));
            standardDataSet.setDrawCubic(true);
            standardDataSet.setDrawValues(false);
            lineDataSets.add(standardDataSet);
        }

        LineDataSet lineDataSet = new LineDataSet(yValues, yname);//设置数据和标签
        lineDataSet.setColor(ToolUtil.getResourceColors(R.color.color_line_2));
        lineDataSet.setCircleColor(ToolUtil.getResourceColors(R.color.color_line_2));
        // With highlighting off on the main series, taps do not highlight its points. The standard
        // series keeps its own highlight settings.
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setDrawHighlightIndicators(false);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setCircleColorHole(ToolUtil.getResourceColors(R.color.color_line_2));
        lineDataSet.setCircleColor(ToolUtil.getResourceColors(R.color.color_line_2));
        lineDataSet.setLineWidth(0.6f);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillColor(ToolUtil.getResourceColors(R.color.color_line_3));
        lineDataSet.setDrawCubic(true);
        // Point values are drawn in color_line_2 at size 10 and pass through the truncating
        // formatter below, e.g. 98.6 is labelled "98".
        lineDataSet.setDrawValues(true);
        lineDataSet.setCircleColorHole(ToolUtil.getResourceColors(R.color.color_line_2));
        lineDataSet.setCircleSize(1.8f);
        lineDataSet.setValueTextSize(10f);
        lineDataSet.setValueTextColor(ToolUtil.getResourceColors(R.color.color_line_2));
        lineDataSets.add(lineDataSet);
        LineData lineData = new LineData(xvals, lineDataSets);
        lineData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + (int) value;
            }
        });
        lineChart.animateX(1000);//设置x轴线条动画
        lineChart.setDoubleTapToZoomEnabled(false);//禁止双击放大
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.setDrawGridBackground(false);
        lineChart.setGridBackgroundColor(Color.WHITE);
        lineChart.setDescription("");
        lineChart.setAutoScaleMinMaxEnabled(true);
        lineChart.animateXY(1500, 1500);
        lineChart.setDrawBorders(false);
        lineChart.setBorderColor(Color.WHITE);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // xlabelSkip is used unchanged here; only showDoubleYLineChart maps a day count to a skip
        // value.
        lineChart.getXAxis().setLabelsToSkip(xlabelSkip);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setNoDataText("暂无数据");
        lineChart.setExtraOffsets(20, 15, 20, 15);

        //x轴
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(ToolUtil.getResourceColors(R.color.black));
        xAxis.setAxisLineColor(ToolUtil.getResourceColors(R.color.chart_xline));
        xAxis.setAxisLineWidth(0.6f);
        //y轴
        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.setEnabled(true);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setSpaceTop(40);
        axisLeft.setTextColor(ToolUtil.getResourceColors(R.color.black));
        axisLeft.enableGridDashedLine(8, 8, 0);
        axisLeft.setLabelCount(5, true);
        axisLeft.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                DecimalFormat formatter = new DecimalFormat("#");
                return formatter.format(value) + "";
            }
        });
        // As in showCustomLineChart, the legend appears only with the standard line, with an entry
        // spacing of 12.
        Legend lineChartLegend = lineChart.getLegend();
        if (standardData == null) {
            lineChartLegend.setEnabled(false);
        } else {
            lineChartLegend.setEnabled(true);
            lineChartLegend.setForm(Legend.LegendForm.SQUARE);
            lineChartLegend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
            lineChartLegend.setFormToTextSpace(5);
            lineChartLegend.setXEntrySpace(12);
            lineChartLegend.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_length));
            lineChartLegend.setTextSize(11);
        }
        lineChart.setScaleYEnabled(false);
        lineChart.setScaleXEnabled(false);
        lineChart.setData(lineData);
        lineChart.invalidate();
        lineChart.notifyDataSetChanged();
    }

    //显示双轴折线图
    public static CustomMarkerView showDoubleYLineChart(Context context, LineChart lineChart, String yname, String yname2, ArrayList<String> xvals, ArrayList<Entry> yValues, ArrayList<Entry> standardData, int choosedays) {
        // choosedays picks the label skip: 180 gives 29, 90 gives 15, 30 gives 3 and 14 gives 1,
        // and any other value keeps 0, so every label is drawn. For 180 entries with a skip of 29,
        // labels fall on indices 0, 30, 60, 90, 120 and 150.
        int xlabelSkip = 0;
        if (choosedays == 180) {
            xlabelSkip = 29;
        }
        if (choosedays == 90) {
            xlabelSkip = 15;
        }
        if (choosedays == 14) {
            xlabelSkip = 1;
        }
        if (choosedays == 30) {
            xlabelSkip = 3;
        }

        ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
        if (standardData != null) {//对比数据
            LineDataSet standardDataSet = new LineDataSet(standardData, yname2);
            standardDataSet.setColor(ToolUtil.getResourceColors(R.color.color_line_1));
            standardDataSet.setCircleColor(ToolUtil.getResourceColors(R.color.color_line_1));
            standardDataSet.setDrawHorizontalHighlightIndicator(false);
            standardDataSet.setHighLightColor(ToolUtil.getResourceColors(R.color.chart_select_highlight));
            standardDataSet.enableDashedHighlightLine(8, 8, 0);
            standardDataSet.setDrawCircleHole(true);
            standardDataSet.setCircleColorHole(ToolUtil.getResourceColors(R.color.color_line_1));
            standardDataSet.setCircleSize(0f);
            standardDataSet.setLineWidth(0.6f);
            standardDataSet.setDrawFilled(true);
            standardDataSet.setFillColor(ToolUtil.getResourceColors(R.color.color_line_0));
            standardDataSet.setDrawCubic(true);
            standardDataSet.setDrawValues(false);
            lineDataSets.add(standardDataSet);
            // Binding the standard series to the right axis gives it a scale separate from the
            // main series, which stays on the left. Calling this after the add still takes effect,
            // because the list holds the same object.
            standardDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        }
        LineDataSet lineDataSet = new LineDataSet(yValues, yname);
        lineDataSet.setColor(ToolUtil.getResourceColors(R.color.color_line_2));
        lineDataSet.setCircleColor(ToolUtil.getResourceColors(R.color.color_line_2));
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighLightColor(ToolUtil.getResourceColors(R.color.chart_select_highlight));
        lineDataSet.enableDashedHighlightLine(8, 8, 0);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setCircleColorHole(ToolUtil.getResourceColors(R.color.color_line_2));
        lineDataSet.setCircleSize(0f);
        lineDataSet.setLineWidth(0.6f);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillColor(ToolUtil.getResourceColors(R.color.color_line_3));
        lineDataSet.setDrawCubic(true);
        lineDataSet.setDrawValues(false);
        lineDataSets.add(lineDataSet);
        LineData lineData = new LineData(xvals, lineDataSets);
        lineData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + (int) value;
            }
        });
        lineChart.animateX(1000);//设置x轴线条动画
        lineChart.setDoubleTapToZoomEnabled(false);//禁止双击放大
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.setDrawGridBackground(false);
        lineChart.setGridBackgroundColor(Color.WHITE);
        lineChart.setDescription("");
        lineChart.setAutoScaleMinMaxEnabled(true);
        lineChart.animateXY(1500, 1500);
        lineChart.setDrawBorders(false);
        lineChart.setBorderColor(Color.WHITE);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setLabelsToSkip(xlabelSkip);
        // The right axis is disabled here but enabled again further down, and that later
        // setEnabled(true) is the setting in force when the chart draws.
        lineChart.getAxisRight().setEnabled(false);

        // These offsets are smaller than in the single-axis charts: 10 left, 15 top, 10 right and
        // 5 bottom.
        lineChart.setExtraOffsets(10, 15, 10, 5);
        lineChart.setNoDataText("暂无数据");

        CustomMarkerView customMarkerView;
        if (standardData != null) {
            customMarkerView = new CustomMarkerView(context, R.layout.tv_double_line, true);
        } else {
            customMarkerView = new CustomMarkerView(context, R.layout.tvcontent, false);
        }
        lineChart.setMarkerView(customMarkerView);
        //x轴
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(ToolUtil.getResourceColors(R.color.black));
        xAxis.setAxisLineColor(ToolUtil.getResourceColors(R.color.chart_xline));
        xAxis.setAxisLineWidth(0.6f);
        // setSpaceBetweenLabels(2) sets a minimum gap of two characters between x labels for the
        // library's automatic label spacing.
        xAxis.setSpaceBetweenLabels(2);
        //左边y轴
        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.setEnabled(true);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setSpaceTop(40);
        axisLeft.setTextColor(ToolUtil.getResourceColors(R.color.black));
        axisLeft.enableGridDashedLine(8, 8, 0);
        axisLeft.setLabelCount(5, true);
        axisLeft.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                DecimalFormat formatter = new DecimalFormat("#");
                return formatter.format(value) + "";
            }
        });
        //右边y轴
        YAxis axisRight = lineChart.getAxisRight();
        // The right axis is configured like the left one, with 40 percent headroom, five forced
        // labels and whole-number labels, but it takes its range from the series bound to it.
        axisRight.setEnabled(true);
        axisRight.setDrawGridLines(false);
        axisRight.setDrawAxisLine(false);
        axisRight.setSpaceTop(40);
        axisRight.setTextColor(ToolUtil.getResourceColors(R.color.black));
        axisRight.enableGridDashedLine(8, 8, 0);
        axisRight.setLabelCount(5, true);
        axisRight.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                DecimalFormat formatter = new DecimalFormat("#");
                return formatter.format(value) + "";
            }
        });
        Legend lineChartLegend = lineChart.getLegend();
        if (standardData == null) {
            lineChartLegend.setEnabled(false);
        } else {
            lineChartLegend.setEnabled(true);
            lineChartLegend.setForm(Legend.LegendForm.SQUARE);
            lineChartLegend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
            lineChartLegend.setFormToTextSpace(5);
            // The legend entry spacing is 5 here, against 12 in the single-axis charts.
            lineChartLegend.setXEntrySpace(5);
            lineChartLegend.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_length));
            lineChartLegend.setTextSize(11);
        }
        lineChart.setScaleYEnabled(false);
        lineChart.setScaleXEnabled(false);
        lineChart.setData(lineData);
        lineChart.invalidate();
        lineChart.notifyDataSetChanged();
        return customMarkerView;
    }

    /**
     * 为LineChart增加一条折线
     */
    public void addDataSet(LineChart mChart, View chartView) {

        // Unlike the other helpers this is an instance method, so it needs a ViewToolUtils object.
        // A chart with no data is left untouched.
        LineData data = mChart.getLineData();

        if (data != null) {

            // The new set's label uses the count after adding, e.g. a chart holding 2 sets gets
            // "DataSet 3".
            int count = data.getDataSetCount() + 1;

            ArrayList<Entry> yVals = new ArrayList<Entry>();

            // 没有x值时先补10个
            if (data.getXValCount() == 0) {

                // Adds the labels "1" to "10" so the loop below has x positions to fill. Existing
                // labels are kept as they are.
                for (int i = 0; i < 10; i++) {
                    data.addXValue("" + (i + 1));
                }
            }

            // Adds one entry per x label at index i, each with a value from Math.random() * 100,
            // so in the range [0, 100). The set gets the library's default styling because no
            // colours are set on it.
            for (int i = 0; i < data.getXValCount(); i++) {
                float val = (float) (Math.random() * 100);
                yVals.add(new Entry(val, i));
            }

            LineDataSet set = new LineDataSet(yVals, "DataSet " + count);

            data.addDataSet(set);

            // notifyDataSetChanged recomputes the ranges to include the added set before
            // invalidate redraws the chart.
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        }
    }

    /**
     * 删除LineChart的折线，一次删除一条折线
     */
    public static void removeLastDataSet(LineChart mChart, View chartView) {
        // Removes the set at the highest index, which is the one most recently appended by
        // addDataSet. Null data leaves the chart unchanged.
        LineData data = mChart.getData();

        if (data != null) {
            data.removeDataSet(data.getDataSetCount() - 1);
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        }
    }


    public static void showDataFormTitle(Context context, TableLayout datalayout, String[] dataList) {
        // Builds one header row with a TextView per title: the first cell is left-aligned, the
        // last right-aligned and the rest centred. With a single title the first branch wins, so
        // that cell is left-aligned.
        TableRow tr = new TableRow(context);
        for (int i = 0; i < dataList.length; i++) {
            TextView textView = new TextView(context);
            textView.setText(dataList[i]);
            // The two-argument getColor exists only from API 23, so older versions use the
            // one-argument form. The table helpers below repeat this pattern.
            textView.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColor(R.color.history_voice_text, null) : context.getResources().getColor(R.color.history_voice_text));
            if (i == 0) {
                textView.setGravity(Gravity.LEFT);
            } else if (i == dataList.length - 1) {
                textView.setGravity(Gravity.RIGHT);
            } else {
                textView.setGravity(Gravity.CENTER);
            }
            textView.setTextSize(12);
            // Padding is in px: 3 left and right, 30 top and bottom.
            textView.setPadding(3, 30, 3, 30);
            tr.addView(textView, TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        }
        datalayout.addView(tr, new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header background is chart_bg, resolved through ToolUtil.getResourceColor with the
        // given context. Body rows get striped colours instead.
        tr.setBackgroundColor(ToolUtil.getResourceColor(context, R.color.chart_bg));
    }

    //添加表格数据
    public static void showDataForm(Context context, TableLayout datalayout, int postion, List<String> dataList, boolean hasWhite) {
        // The row is created with the application context from MyApplication, while its cells use
        // the passed context. Each call appends a 1 px divider first and then the row, so n calls
        // add 2n children to the table.
        TableRow tr = new TableRow(MyApplication.getMyContext());
        for (int i = 0; i < dataList.size(); i++) {
            TextView textView = new TextView(context);
            textView.setText(dataList.get(i));
            textView.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColor(R.color.history_voice_text, null) : context.getResources().getColor(R.color.history_voice_text));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(11);
            textView.setPadding(3, 30, 3, 30);
            tr.addView(textView, TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        }
        View view = new View(context);
        view.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColor(R.color.divider, null) : context.getResources().getColor(R.color.divider));
        // The divider is MATCH_PARENT wide and 1 px high, coloured R.color.divider, and sits above
        // its row.
        datalayout.addView(view, new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));

        datalayout.addView(tr, new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // postion picks the stripe and hasWhite flips it. With hasWhite true, even positions (0,
        // 2, ...) get view_func_table_bg and odd ones white; with false it is the other way round.
        // A negative odd position gives a remainder of -1, which is not 0, so it takes the odd
        // branch.
        if (hasWhite) {
            if (postion % 2 == 0) {
                tr.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColor(R.color.view_func_table_bg, null) : context.getResources().getColor(R.color.view_func_table_bg));
            } else {
                tr.setBackgroundColor(Color.WHITE);
            }
        } else {
            if (postion % 2 == 0) {
                tr.setBackgroundColor(Color.WHITE);
            } else {
                tr.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColor(R.color.view_func_table_bg, null) : context.getResources().getColor(R.color.view_func_table_bg));
            }
        }
    }

    //添加表格数据产出不同颜色
    public static void showDataFormDifferColor(Context context, TableLayout datalayout, int postion, List<String> dataList, int diffState) {
        // Same divider-then-row structure as showDataForm, but the stripe colour is set on each
        // cell rather than on the row, and there is no flag to flip it: odd positions get
        // view_func_table_bg and even ones white.
        TableRow tr = new TableRow(MyApplication.getMyContext());
        for (int i = 0; i < dataList.size(); i++) {
            TextView textView = new TextView(context);
            textView.setText(dataList.get(i));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(11);
            textView.setPadding(3, 30, 3, 30);
            // Cells are capped at 100 px wide and kept to one line; longer text is cut with an
            // ellipsis at the end.
            textView.setMaxWidth(100);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            //diffState对应的那一列用主题色显示
            if (diffState == i) {
                // diffState is a zero-based column index, so a value outside 0 to size-1, such as
                // -1, highlights no column.
                textView.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColor(R.color.gobal_color, null) : context.getResources().getColor(R.color.gobal_color));
            } else {
                textView.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColor(R.color.history_voice_text, null) : context.getResources().getColor(R.color.history_voice_text));
            }
            if (postion % 2 != 0) {
                textView.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColor(R.color.view_func_table_bg, null) : context.getResources().getColor(R.color.view_func_table_bg));
            } else {
                textView.setBackgroundColor(Color.WHITE);
            }
            tr.addView(textView, TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        }

        View view = new View(context);
        view.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColor(R.color.divider, null) : context.getResources().getColor(R.color.divider));
        datalayout.addView(view, new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));

        datalayout.addView(tr, new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // density is the factor from dp to px, e.g. 3.0 on a 480 dpi screen. Adding 0.5 before the
        // int cast rounds positive results to the nearest whole number: 100 px / 3.0 = 33.33, plus
        // 0.5 is 33.83, giving 33. Negative results are truncated toward zero after the shift, so
        // -1.2 + 0.5 = -0.7 gives 0.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding in the other direction: 11 dp at density 1.5 is 16.5, plus 0.5 is
        // 17.0, giving 17.
        return (int) (dpValue * scale + 0.5f);
    }


    //获取edittext字符长度，即中文时为2，英文和数字为1
    public static int getEditTextLength(String inputString) {
        // The length counts UTF-16 chars, so a character outside the Basic Multilingual Plane is
        // two chars, and each half is checked on its own.
        int orignLen = inputString.length();
        int resultLen = 0;
        for (int i = 0; i < orignLen; i++) {
            String s = inputString.substring(i, i + 1);
            try {
                // Any char that needs 3 UTF-8 bytes counts 2. That covers CJK ideographs and also
                // other chars from U+0800 up, such as "€". Chars of 1 or 2 bytes, such as "a" or
                // "é", count 1. Example: "ab中" gives 1 + 1 + 2 = 4.
                if (s.getBytes("utf-8").length == 3) {//utf-8编码中文占3个字节
                    resultLen += 2;
                } else {
                    resultLen += 1;
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a required charset on every Java platform, so this branch is not
                // expected to run; if it did, that char would add nothing to the length.
                e.printStackTrace();
            }
        }
        return resultLen;
    }

    //圆饼图   comes 显示的tag              data 显示的值 hasFive 是否达到5个值
    public static void showPieChart(PieChart pieChart, String[] comes, int[] data, boolean hasFive) {
        // Any exception while building or applying the chart is caught and printed. comes needs at
        // least data.length elements: a shorter array fails at comes[k] before setData, and the
        // chart keeps its old data.
        try {
            ArrayList<String> xValue = new ArrayList<String>();
            ArrayList<Entry> yValue = new ArrayList<Entry>();
            ArrayList<Integer> colors = new ArrayList<Integer>();
            // Colours are reused by entry index. With hasFive false the list holds three colours
            // (1, 4, 5), so a fourth slice reuses colour 1; with hasFive true it holds five
            // colours, 1 to 5 in order.
            colors.add(ToolUtil.getResourceColors(R.color.color_pieData_1));
            if (hasFive) {
                colors.add(ToolUtil.getResourceColors(R.color.color_pieData_2));
                colors.add(ToolUtil.getResourceColors(R.color.color_pieData_3));
            }
            colors.add(ToolUtil.getResourceColors(R.color.color_pieData_4));
            colors.add(ToolUtil.getResourceColors(R.color.color_pieData_5));
            // Entry k gets the value data[k] at x index k and the label comes[k] at the same
            // index, so labels and values pair by position.
            for (int k = 0; k < data.length; k++) {
                yValue.add(new Entry(data[k], k));
                xValue.add(comes[k]);
            }
            PieDataSet pieDataSet = new PieDataSet(yValue, "");
            pieDataSet.setSliceSpace(0f);
            pieDataSet.setColors(colors);
            pieDataSet.setDrawValues(false);
            PieData pieData = new PieData(xValue, pieDataSet);
            // Slice labels, values, centre text and the legend are all off, so only the coloured
            // ring shows, around a transparent hole of 70 percent with no translucent circle.
            pieChart.setDrawSliceText(false);
            pieChart.setHoleColorTransparent(true);
            pieChart.setHoleRadius(70f);
            pieChart.setTransparentCircleRadius(0f);
            // A rotation angle of 90 degrees starts the first slice at the bottom of the circle,
            // and user rotation is switched off below.
            pieChart.setRotationAngle(90f);
            pieChart.setDrawHoleEnabled(true);
            pieChart.setDescription("");
            pieChart.setDrawCenterText(false);
            pieChart.setRotationAngle(90f);
            pieChart.setRotationEnabled(false);
            pieChart.setDrawSliceText(false);
            // In percent mode each value is turned into its share of the total, e.g. data {1, 3}
            // gives 25 and 75, although values are not drawn here.
            pieChart.setUsePercentValues(true);
            pieChart.setData(pieData);
            Legend legend = pieChart.getLegend();
            legend.setEnabled(false);
            pieChart.animateXY(1000, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //圆饼图   comes 显示的tag              data 显示的值
    public static void showSinglePieChart(PieChart pieChart, String[] comes, int[] data) {
        // Same chart style as showPieChart but with a fixed palette of seven colours, 1 to 7 in
        // order; an eighth slice wraps back to colour 1.
        try {
            ArrayList<String> xValue = new ArrayList<String>();
            ArrayList<Entry> yValue = new ArrayList<Entry>();
            ArrayList<Integer> colors = new ArrayList<Integer>();
            colors.add(ToolUtil.getResourceColors(R.color.color_pieData_1));
            colors.add(ToolUtil.getResourceColors(R.color.color_pieData_2));
            colors.add(ToolUtil.getResourceColors(R.color.color_pieData_3));
            colors.add(ToolUtil.getResourceColors(R.color.color_pieData_4));
            colors.add(ToolUtil.getResourceColors(R.color.color_pieData_5));
            colors.add(ToolUtil.getResourceColors(R.color.color_pieData_6));
            colors.add(ToolUtil.getResourceColors(R.color.color_pieData_7));
            for (int k = 0; k < data.length; k++) {
                yValue.add(new Entry(data[k], k));
                xValue.add(comes[k]);
            }
            PieDataSet pieDataSet = new PieDataSet(yValue, "");
            pieDataSet.setSliceSpace(0f);
            pieDataSet.setColors(colors);
            pieDataSet.setDrawValues(false);
            PieData pieData = new PieData(xValue, pieDataSet);
            pieChart.setDrawSliceText(false);
            pieChart.setHoleColorTransparent(true);
            pieChart.setHoleRadius(70f);
            pieChart.setTransparentCircleRadius(0f);
            pieChart.setRotationAngle(90f);
            pieChart.setDrawHoleEnabled(true);
            pieChart.setDescription("");
            pieChart.setDrawCenterText(false);
            pieChart.setRotationAngle(90f);
            pieChart.setRotationEnabled(false);
            pieChart.setDrawSliceText(false);
            pieChart.setUsePercentValues(true);
            pieChart.setData(pieData);
            Legend legend = pieChart.getLegend();
            legend.setEnabled(false);
            pieChart.animateXY(1000, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //柱状图
    public static void showBarChart(BarChart barChart, String yname, String yname2, ArrayList<String> xvals, ArrayList<BarEntry> yValues, ArrayList<Entry> standardData, final int xlabelSkip) {
        // Despite the variable names these are bar objects: a single BarDataSet in gobal_color.
        // standardData is not plotted and only decides the legend handling below.
        ArrayList<BarDataSet> lineDataSets = new ArrayList<>();
        BarDataSet lineDataSet = new BarDataSet(yValues, yname);
        lineDataSet.setColor(ToolUtil.getResourceColors(R.color.gobal_color));
        lineDataSet.setHighLightColor(ToolUtil.getResourceColors(R.color.gobal_color));
        lineDataSet.setHighLightAlpha(255);
        // A bar space of 50 percent makes each bar fill half of its slot. setGroupSpace below
        // gives the gap between groups as a percentage of a bar's width.
        lineDataSet.setBarSpacePercent(50f);
        lineDataSet.setValueTextSize(10);
        lineDataSet.setBarShadowColor(ToolUtil.getResourceColors(R.color.gobal_color));
        lineDataSets.add(lineDataSet);
        BarData bardata = new BarData(xvals, lineDataSets);
        bardata.setGroupSpace(100f);
        barChart.setDoubleTapToZoomEnabled(false);//禁止双击放大
        barChart.setBackgroundColor(Color.WHITE);
        barChart.setDrawGridBackground(false);
        barChart.setGridBackgroundColor(Color.WHITE);
        barChart.setDescription("");
        barChart.setAutoScaleMinMaxEnabled(true);
        barChart.animateXY(2000, 2000);
        barChart.setDrawBorders(false);
        barChart.setBorderColor(Color.WHITE);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getXAxis().setLabelsToSkip(xlabelSkip);
        barChart.getAxisRight().setEnabled(false);
        // The shadow behind each bar is drawn in the colour set by setBarShadowColor above.
        barChart.setDrawBarShadow(true);//柱体背景是否灰色
        barChart.setNoDataText("暂无数据");
        XAxis xAxis = barChart.getXAxis();
        xAxis.setGridColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        YAxis axisLeft = barChart.getAxisLeft();
        // The left axis is hidden but still sets the range. setSpaceTop(100) adds headroom equal
        // to the full data range, e.g. bars from 0 up to 50 give a top near 100.
        axisLeft.setEnabled(false);
        axisLeft.setSpaceTop(100);

        Legend lineChartLegend = barChart.getLegend();
        // A null standardData hides the legend. Otherwise the legend is styled with circles and
        // centred below the chart, but setEnabled is not called, so it keeps whatever enabled
        // state the chart already has.
        if (standardData == null) {
            lineChartLegend.setEnabled(false);
        } else {
            lineChartLegend.setForm(Legend.LegendForm.CIRCLE);
            lineChartLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            lineChartLegend.setFormToTextSpace(5);
            lineChartLegend.setXEntrySpace(7);
            lineChartLegend.setYEntrySpace(5);
            lineChartLegend.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_text));
            lineChartLegend.setTextSize(12);
        }
        barChart.setScaleYEnabled(false);
        barChart.setScaleXEnabled(false);
        barChart.setData(bardata);
        barChart.invalidate();
        barChart.notifyDataSetChanged();
    }

    //雷达
    public static void showRadarChart(RadarChart radarChart, String yname, ArrayList<String> xvals, ArrayList<Entry> yValues) {
        // Builds one RadarDataSet in gobal_color with a 1.5-wide outline, and its value labels
        // show one decimal place.
        ArrayList<RadarDataSet> lineDataSets = new ArrayList<>();//保存数据和标签
        RadarDataSet lineDataSet = new RadarDataSet(yValues, yname);//设置数据和标签
        lineDataSet.setColor(ToolUtil.getResourceColors(R.color.gobal_color));
        lineDataSet.setHighLightColor(Color.WHITE);
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setValueTextSize(10f);
        lineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // The "#.0" pattern always prints one decimal and drops a zero integer part: 3.46
                // gives "3.5" and 0.5 gives ".5". The same formatter is then set on the RadarData,
                // which applies it to its data sets as well.
                DecimalFormat formatter = new DecimalFormat("#.0");
                return formatter.format(value) + "";
            }
        });
        lineDataSets.add(lineDataSet);
        RadarData radarData = new RadarData(xvals, lineDataSets);
        radarData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                DecimalFormat formatter = new DecimalFormat("#.0");
                return formatter.format(value) + "";
            }
        });
        radarChart.setBackgroundColor(Color.WHITE);
        radarChart.setDescription("");
        radarChart.animateXY(2000, 2000);
        radarChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        radarChart.getXAxis().setLabelsToSkip(0);
        radarChart.setNoDataText("暂无数据");
        XAxis xAxis = radarChart.getXAxis();
        xAxis.setGridColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // The radial y axis is hidden, so no ring values are shown, and the legend is hidden as
        // well.
        YAxis axisLeft = radarChart.getYAxis();
        axisLeft.setEnabled(false);
        Legend lineChartLegend = radarChart.getLegend();
        lineChartLegend.setEnabled(false);
        radarChart.setData(radarData);
        radarChart.invalidate();
        radarChart.notifyDataSetChanged();
    }

    //显示密码
    public static boolean setPasswordCansee(ImageView imageView, boolean isShow, EditText etAppPassedit) {
        // isShow is the current state. True means the password is visible now, so this call hides
        // it and shows the password_nosee icon; false reveals it. The caller must pass the
        // returned value on the next call: passing false returns true.
        if (isShow) {
            imageView.setImageResource(R.mipmap.password_nosee);
            etAppPassedit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            imageView.setImageResource(R.mipmap.password_see);
            etAppPassedit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // Reassigning the parameter changes only the local copy; the new state reaches the caller
        // through the return value alone.
        isShow = !isShow;
        // postInvalidate queues a redraw and can be called from any thread.
        etAppPassedit.postInvalidate();
        CharSequence text = etAppPassedit.getText();
        // Moving the selection to text.length() puts the cursor after the last char once the
        // transformation has changed, e.g. "abc" puts it at 3.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
        return isShow;
    }

    //输入小数点
    public static void setEditTextNumberDecimal(EditText editText, int maxDecimal, CharSequence s) {
        // The three checks run in order, and each later one sees s as rewritten by the earlier
        // ones.
        if (s.toString().contains(".")) {
            // This is the number of chars after the dot. For "3.141" it is 5 - 1 - 1 = 3. When
            // that is over maxDecimal, the text is cut to the dot plus the next maxDecimal chars.
            if (s.length() - 1 - s.toString().indexOf(".") > maxDecimal) {
                // For "3.14159" with maxDecimal 2 the dot is at index 1, so chars 0 to 3 are kept,
                // giving "3.14". setText replaces the whole text and setSelection moves the cursor
                // to its end.
                s = s.toString().subSequence(0, s.toString().indexOf(".") + maxDecimal + 1);
                editText.setText(s);
                editText.setSelection(s.length());
            }
        }
        //判断首位是. 是否前面加0
        if (s.toString().trim().substring(0).equals(".")) {
            // Only text that is exactly "." after trimming matches: "." becomes "0.", while ".5"
            // is left alone.
            s = "0" + s;
            editText.setText(s);
            editText.setSelection(s.length());
        }
        //如果第一个数字为0，第二个不为点，就不允许输入并删掉
        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
            // Text that starts with "0" and is longer than one char must have "." as its second
            // char; otherwise it is cut to the leading "0". For example "05" becomes "0", while
            // "0.5" stays. The "0." produced by the previous step passes this check.
            if (!s.toString().substring(1, 2).equals(".")) {
                editText.setText(s.subSequence(0, 1));
                editText.setSelection(1);
            }
        }
    }

    public static void setEditTextNumberDecimal2(int decimal, Editable s) {
        // Edits the Editable in place rather than calling setText, so no EditText reference is
        // needed.
        String temp = s.toString();
        int posDot = temp.indexOf(".");
        // indexOf returns -1 when there is no dot and 0 for a leading dot, and both cases return
        // without changing s.
        if (posDot <= 0) return;
        if (temp.length() - posDot - 1 > decimal) {
            // Removes exactly one char, the one at posDot + decimal + 1. For "1.234" with decimal 2
            // this gives "1.23". Each call drops only one extra digit, so it relies on being called
            // once per edit.
            s.delete(posDot + decimal + 1, posDot + decimal + 2);
        }
    }

    //改变scrollview滚动位置
    public static void changeScrollView(final ScrollView mScrollView) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread. After 300 ms the view scrolls down by its own
        // height; ScrollView.scrollTo clamps to the content, so short content just lands at the
        // bottom.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mScrollView.scrollTo(0, mScrollView.getHeight());
            }
        }, 300);
    }

    //改变控件间距
    public static void setMargins(View v, int l, int t, int r, int b) {
        // Only views whose layout params support margins are changed; others, and views with no
        // params yet, are left as they are. The values are in px, so convert with dip2px first
        // when dp is meant.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // requestLayout is needed because changing the params object in place does not start a
            // new layout by itself.
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }


    public static void setEditTextEnable(EditText editText, Boolean isEnable) {
        // isEnable is a boxed Boolean, so null throws NullPointerException on unboxing. Enabling
        // sets the input type to plain text and replaces any number or password type the field
        // had; disabling sets TYPE_NULL.
        editText.setFocusable(isEnable);
        editText.setFocusableInTouchMode(isEnable);
        editText.setInputType(isEnable ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
    }


    //折线图
    public static void showJumpLineChart(Context context, LineChart lineChart, ArrayList<String> xvals, ArrayList<Entry> yValues, final int xlabelSkip, boolean hasGrid) {
        // Draws a single unlabelled series, and hasGrid picks its look. True uses color_line_6
        // with a color_line_5 fill and gives the x-axis line the same colour; false uses
        // color_line_4 with no fill and the default axis-line colour.
        ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
        int color = R.color.color_line_6;
        if (!hasGrid) {
            color = R.color.color_line_4;
        }
        LineDataSet lineDataSet = new LineDataSet(yValues, "");
        lineDataSet.setColor(ToolUtil.getResourceColors(color));
        lineDataSet.setCircleColor(ToolUtil.getResourceColors(color));
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighLightColor(ToolUtil.getResourceColors(R.color.chart_select_highlight));
        lineDataSet.enableDashedHighlightLine(8, 8, 0);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setCircleColorHole(ToolUtil.getResourceColors(color));
        lineDataSet.setCircleSize(0f);
        lineDataSet.setLineWidth(0.6f);
        if (hasGrid) {
            lineDataSet.setDrawFilled(true);
            lineDataSet.setFillColor(ToolUtil.getResourceColors(R.color.color_line_5));
        }
        lineDataSet.setDrawCubic(true);
        lineDataSet.setDrawValues(false);
        lineDataSets.add(lineDataSet);
        LineData lineData = new LineData(xvals, lineDataSets);

        lineData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + (int) value;
            }
        });
        lineChart.animateX(1000);//设置x轴线条动画
        lineChart.setDoubleTapToZoomEnabled(false);//禁止双击放大
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.setDrawGridBackground(false);
        lineChart.setGridBackgroundColor(Color.WHITE);
        lineChart.setDescription("");
        lineChart.setAutoScaleMinMaxEnabled(true);
        lineChart.animateXY(1500, 1500);
        lineChart.setDrawBorders(false);
        lineChart.setBorderColor(Color.WHITE);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setLabelsToSkip(xlabelSkip);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setNoDataText("暂无数据");
        lineChart.setExtraOffsets(20, 15, 20, 15);
        // The marker always uses the double-line layout with flag true, whatever the data.
        CustomMarkerView customMarkerView = new CustomMarkerView(context, R.layout.tv_double_line, true);
        lineChart.setMarkerView(customMarkerView);

        //x轴
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(ToolUtil.getResourceColors(R.color.black));
        if (hasGrid) {
            xAxis.setAxisLineColor(ToolUtil.getResourceColors(R.color.color_line_6));
        }
        xAxis.setAxisLineWidth(0.6f);
        //y轴
        YAxis axisLeft = lineChart.getAxisLeft();
        // The y-axis top is fixed at 100 rather than taken from the data. The second setLabelCount
        // call below repeats this one.
        axisLeft.setAxisMaxValue(100);
        axisLeft.setLabelCount(5, true);
        axisLeft.setEnabled(true);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setSpaceTop(40);
        axisLeft.setTextColor(ToolUtil.getResourceColors(R.color.black));
        axisLeft.enableGridDashedLine(8, 8, 0);
        axisLeft.setLabelCount(5, true);

        axisLeft.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                DecimalFormat formatter = new DecimalFormat("#");
                return formatter.format(value) + "";
            }
        });
        Legend lineChartLegend = lineChart.getLegend();
        // The legend is always off, since the only series has an empty label.
        lineChartLegend.setEnabled(false);
        lineChart.setScaleYEnabled(false);
        lineChart.setScaleXEnabled(false);
        lineChart.setData(lineData);
        lineChart.invalidate();
        lineChart.notifyDataSetChanged();
    }


}
