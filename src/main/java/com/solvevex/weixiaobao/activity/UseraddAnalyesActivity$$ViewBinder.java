/*
 * Binds the activity's view fields from its layout and wires up its click handlers. bind finds
 * each view id in source through the finder, casts it to the field's type and stores it on the
 * target, and for six of the views it also sends clicks to target.onClick. unbind sets each of the
 * 17 fields back to null.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.mikephil.charting.charts.LineChart;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.view.CustomScrollView;

/**
 * Implements ButterKnife's ViewBinder for the activity; ButterKnife.bind(this) in the activity's
 * onCreate is what calls bind.
 */
public class UseraddAnalyesActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.UseraddAnalyesActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final so the anonymous click listeners below can capture it; every listener calls
   * the same target.onClick, which switches on the view id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from source, and castView fails if the view has
    // another type; the description string is only used in that error message.
    view = finder.findRequiredView(source, R.id.rl_type, "field 'rlType' and method 'onClick'");
    target.rlType = (RelativeLayout) finder.castView(view, R.id.rl_type, "field 'rlType'");
    // DebouncingOnClickListener filters rapid repeated clicks before doClick runs, so a double tap
    // does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_week, "field 'tvWeek' and method 'onClick'");
    target.tvWeek = (TextView) finder.castView(view, R.id.tv_week, "field 'tvWeek'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_full, "field 'ivFull' and method 'onClick'");
    target.ivFull = (ImageView) finder.castView(view, R.id.iv_full, "field 'ivFull'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_two_week, "field 'tvTwoWeek' and method 'onClick'");
    target.tvTwoWeek = (TextView) finder.castView(view, R.id.tv_two_week, "field 'tvTwoWeek'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_month, "field 'tvMonth' and method 'onClick'");
    target.tvMonth = (TextView) finder.castView(view, R.id.tv_month, "field 'tvMonth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_more_day, "field 'tvMoreDay' and method 'onClick'");
    target.tvMoreDay = (TextView) finder.castView(view, R.id.tv_more_day, "field 'tvMoreDay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From here on the views are only stored as fields; they get no click listener.
    view = finder.findRequiredView(source, R.id.chart, "field 'chart'");
    target.chart = (LineChart) finder.castView(view, R.id.chart, "field 'chart'");
    view = finder.findRequiredView(source, R.id.detail_table, "field 'detailTable'");
    target.detailTable = (TableLayout) finder.castView(view, R.id.detail_table, "field 'detailTable'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
    target.tvType = (TextView) finder.castView(view, R.id.tv_type, "field 'tvType'");
    view = finder.findRequiredView(source, R.id.ll_select_article, "field 'llSelectArticle'");
    target.llSelectArticle = (LinearLayout) finder.castView(view, R.id.ll_select_article, "field 'llSelectArticle'");
    view = finder.findRequiredView(source, R.id.ll_select_article0, "field 'llSelectArticle0'");
    target.llSelectArticle0 = (LinearLayout) finder.castView(view, R.id.ll_select_article0, "field 'llSelectArticle0'");
    view = finder.findRequiredView(source, R.id.my_scrollView, "field 'myScrollView'");
    target.myScrollView = (CustomScrollView) finder.castView(view, R.id.my_scrollView, "field 'myScrollView'");
    view = finder.findRequiredView(source, R.id.tv_new, "field 'tvNew'");
    target.tvNew = (TextView) finder.castView(view, R.id.tv_new, "field 'tvNew'");
    view = finder.findRequiredView(source, R.id.tv_cancle, "field 'tvCancle'");
    target.tvCancle = (TextView) finder.castView(view, R.id.tv_cancle, "field 'tvCancle'");
    view = finder.findRequiredView(source, R.id.tv_add, "field 'tvAdd'");
    target.tvAdd = (TextView) finder.castView(view, R.id.tv_add, "field 'tvAdd'");
    view = finder.findRequiredView(source, R.id.tv_all, "field 'tvAll'");
    target.tvAll = (TextView) finder.castView(view, R.id.tv_all, "field 'tvAll'");
    view = finder.findRequiredView(source, R.id.ll_all_data, "field 'llAllData'");
    target.llAllData = (LinearLayout) finder.castView(view, R.id.ll_all_data, "field 'llAllData'");
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views and
   * still hold the target.
   */
  @Override public void unbind(T target) {
    target.rlType = null;
    target.tvWeek = null;
    target.ivFull = null;
    target.tvTwoWeek = null;
    target.tvMonth = null;
    target.tvMoreDay = null;
    target.chart = null;
    target.detailTable = null;
    target.tvType = null;
    target.llSelectArticle = null;
    target.llSelectArticle0 = null;
    target.myScrollView = null;
    target.tvNew = null;
    target.tvCancle = null;
    target.tvAdd = null;
    target.tvAll = null;
    target.llAllData = null;
  }
}
