/*
 * Connects the annotated fields and the click handler of PublisherDetailLandspaceActivity to its
 * layout. bind looks up each view by id in the source, casts it to the field's type and stores it
 * on the target. The day buttons, the close icon and the four metric tabs also get a listener that
 * forwards to the target's onClick, which switches on the view id. unbind clears the same fields.
 * ButterKnife.bind on the activity runs bind, so the layout must already be set.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.mikephil.charting.charts.LineChart;
import com.solvevex.weixiaobao.R;

/**
 * Typed on any subclass of the activity, so the same field assignments serve it too.
 */
public class PublisherDetailLandspaceActivity$$ViewBinder<T extends PublisherDetailLandspaceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout; the quoted text names the
    // field, and the method when one is bound, for that failure message.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.tv_new_data, "field 'tvNewData'");
    target.tvNewData = finder.castView(view, R.id.tv_new_data, "field 'tvNewData'");
    view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
    // DebouncingOnClickListener drops a click that arrives while the previous one is still
    // pending, then passes the clicked view on to onClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_week, "field 'tvWeek' and method 'onClick'");
    target.tvWeek = finder.castView(view, R.id.tv_week, "field 'tvWeek'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_two_week, "field 'tvTwoWeek' and method 'onClick'");
    target.tvTwoWeek = finder.castView(view, R.id.tv_two_week, "field 'tvTwoWeek'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_month, "field 'tvMonth' and method 'onClick'");
    target.tvMonth = finder.castView(view, R.id.tv_month, "field 'tvMonth'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_more_day, "field 'tvMoreDay' and method 'onClick'");
    target.tvMoreDay = finder.castView(view, R.id.tv_more_day, "field 'tvMoreDay'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // The chart gets no listener; it is only stored.
    view = finder.findRequiredView(source, R.id.chart, "field 'chart'");
    target.chart = finder.castView(view, R.id.chart, "field 'chart'");
    view = finder.findRequiredView(source, R.id.view_tab_1, "field 'viewTab1'");
    // The indicator fields are typed View, so no cast is needed.
    target.viewTab1 = view;
    // Every tab text view shares the one onClick; the id of the view passed along tells it which
    // metric was chosen.
    view = finder.findRequiredView(source, R.id.tv_tab_1, "field 'tvTab1' and method 'onClick'");
    target.tvTab1 = finder.castView(view, R.id.tv_tab_1, "field 'tvTab1'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.view_tab_2, "field 'viewTab2'");
    target.viewTab2 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_2, "field 'tvTab2' and method 'onClick'");
    target.tvTab2 = finder.castView(view, R.id.tv_tab_2, "field 'tvTab2'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.view_tab_3, "field 'viewTab3'");
    target.viewTab3 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_3, "field 'tvTab3' and method 'onClick'");
    target.tvTab3 = finder.castView(view, R.id.tv_tab_3, "field 'tvTab3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.view_tab_4, "field 'viewTab4'");
    target.viewTab4 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_4, "field 'tvTab4' and method 'onClick'");
    target.tvTab4 = finder.castView(view, R.id.tv_tab_4, "field 'tvTab4'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the fields are nulled; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.tvNewData = null;
    target.ivClose = null;
    target.tvWeek = null;
    target.tvTwoWeek = null;
    target.tvMonth = null;
    target.tvMoreDay = null;
    target.chart = null;
    target.viewTab1 = null;
    target.tvTab1 = null;
    target.viewTab2 = null;
    target.tvTab2 = null;
    target.viewTab3 = null;
    target.tvTab3 = null;
    target.viewTab4 = null;
    target.tvTab4 = null;
  }
}
