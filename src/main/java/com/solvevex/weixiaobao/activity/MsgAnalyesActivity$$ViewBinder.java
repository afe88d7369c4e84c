/*
 * Connects MsgAnalyesActivity's annotated fields and its click handler to the views of the source
 * ButterKnife passes in. bind looks up each required view by id, casts it to the field's type and
 * stores it on the target. Five of the clickable views also get a listener that forwards to
 * target.onClick, and iv_full gets only the listener. unbind clears the stored fields, so bind
 * must run before the activity touches any of them and unbind after it stops.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.mikephil.charting.charts.LineChart;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.view.CustomScrollView;

public class MsgAnalyesActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.MsgAnalyesActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Every lookup is required, so ButterKnife's finder fails with the quoted description when a
     * layout lacks any of these ids. Each cast follows its own lookup because the shared view
     * variable is reused for the next one.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.rl_type, "field 'rlType' and method 'onClick'");
        target.rlType = (RelativeLayout) finder.castView(view, R.id.rl_type, "field 'rlType'");
        // The debouncing listener ignores a second tap that lands before the first has been
        // handled. It then hands the view to target.onClick, which switches on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_week, "field 'tvWeek' and method 'onClick'");
        target.tvWeek = (TextView) finder.castView(view, R.id.tv_week, "field 'tvWeek'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_two_week, "field 'tvTwoWeek' and method 'onClick'");
        target.tvTwoWeek = (TextView) finder.castView(view, R.id.tv_two_week, "field 'tvTwoWeek'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_month, "field 'tvMonth' and method 'onClick'");
        target.tvMonth = (TextView) finder.castView(view, R.id.tv_month, "field 'tvMonth'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_more_day, "field 'tvMoreDay' and method 'onClick'");
        target.tvMoreDay = (TextView) finder.castView(view, R.id.tv_more_day, "field 'tvMoreDay'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // From here to myScrollView the views are only stored on the target and take no click
        // listener.
        view = (View) finder.findRequiredView(source, R.id.chart, "field 'chart'");
        target.chart = (LineChart) finder.castView(view, R.id.chart, "field 'chart'");
        view = (View) finder.findRequiredView(source, R.id.percent_table, "field 'percentTable'");
        target.percentTable = (TableLayout) finder.castView(view, R.id.percent_table, "field 'percentTable'");
        view = (View) finder.findRequiredView(source, R.id.detail_table, "field 'detailTable'");
        target.detailTable = (TableLayout) finder.castView(view, R.id.detail_table, "field 'detailTable'");
        view = (View) finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
        target.tvType = (TextView) finder.castView(view, R.id.tv_type, "field 'tvType'");
        view = (View) finder.findRequiredView(source, R.id.ll_select_article, "field 'llSelectArticle'");
        target.llSelectArticle = (LinearLayout) finder.castView(view, R.id.ll_select_article, "field 'llSelectArticle'");
        view = (View) finder.findRequiredView(source, R.id.ll_select_article0, "field 'llSelectArticle0'");
        target.llSelectArticle0 = (LinearLayout) finder.castView(view, R.id.ll_select_article0, "field 'llSelectArticle0'");
        view = (View) finder.findRequiredView(source, R.id.my_scrollView, "field 'myScrollView'");
        target.myScrollView = (CustomScrollView) finder.castView(view, R.id.my_scrollView, "field 'myScrollView'");
        // iv_full has a listener but no field, so unbind has nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.iv_full, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Nulls exactly the twelve fields that bind filled, dropping the activity's references to
     * them. The click listeners set in bind stay on the views.
     */
    @Override
    public void unbind(T target) {
        target.rlType = null;
        target.tvWeek = null;
        target.tvTwoWeek = null;
        target.tvMonth = null;
        target.tvMoreDay = null;
        target.chart = null;
        target.percentTable = null;
        target.detailTable = null;
        target.tvType = null;
        target.llSelectArticle = null;
        target.llSelectArticle0 = null;
        target.myScrollView = null;
    }
}
