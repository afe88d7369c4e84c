/*
 * Binds the landscape chart screen's widgets to the activity's fields and wires its click
 * handlers. bind looks up each view by id in the given source, casts it to the field's type and
 * stores it on the target. Five of the views, the close icon and the four range buttons, also get
 * a listener that forwards to the target's single onClick, which then dispatches on the view id.
 * unbind clears the same 24 fields. bind has to run after the layout is in place, because every
 * lookup here is required.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.mikephil.charting.charts.LineChart;
import com.solvevex.weixiaobao.R;

public class DataLandspaceActivity$$ViewBinder<T extends DataLandspaceActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error that names the quoted field when the id is
   * missing from the source, so a layout lacking any one of these ids cannot be bound at all.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.tv_new_data, "field 'tvNewData'");
    target.tvNewData = finder.castView(view, R.id.tv_new_data, "field 'tvNewData'");
    // The description names both the field and the method because this view is stored in a field
    // and also drives the click handler.
    view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
    // ButterKnife's DebouncingOnClickListener ignores a click that arrives right after one it has
    // just handled, so a quick double tap runs onClick once. All five listeners call the same
    // target method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_week, "field 'tvWeek' and method 'onClick'");
    target.tvWeek = finder.castView(view, R.id.tv_week, "field 'tvWeek'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_two_week, "field 'tvTwoWeek' and method 'onClick'");
    target.tvTwoWeek = finder.castView(view, R.id.tv_two_week, "field 'tvTwoWeek'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_month, "field 'tvMonth' and method 'onClick'");
    target.tvMonth = finder.castView(view, R.id.tv_month, "field 'tvMonth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_more_day, "field 'tvMoreDay' and method 'onClick'");
    target.tvMoreDay = finder.castView(view, R.id.tv_more_day, "field 'tvMoreDay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // castView casts to the field's declared type, so the chart id must point to a LineChart in
    // the layout or binding fails here.
    view = finder.findRequiredView(source, R.id.chart, "field 'chart'");
    target.chart = finder.castView(view, R.id.chart, "field 'chart'");
    view = finder.findRequiredView(source, R.id.view_tab_1, "field 'viewTab1'");
    // The underline views are declared as plain View, so they are stored without a cast.
    target.viewTab1 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_1, "field 'tvTab1'");
    target.tvTab1 = finder.castView(view, R.id.tv_tab_1, "field 'tvTab1'");
    view = finder.findRequiredView(source, R.id.view_tab_2, "field 'viewTab2'");
    target.viewTab2 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_2, "field 'tvTab2'");
    target.tvTab2 = finder.castView(view, R.id.tv_tab_2, "field 'tvTab2'");
    view = finder.findRequiredView(source, R.id.view_tab_3, "field 'viewTab3'");
    target.viewTab3 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_3, "field 'tvTab3'");
    target.tvTab3 = finder.castView(view, R.id.tv_tab_3, "field 'tvTab3'");
    view = finder.findRequiredView(source, R.id.view_tab_4, "field 'viewTab4'");
    target.viewTab4 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_4, "field 'tvTab4'");
    target.tvTab4 = finder.castView(view, R.id.tv_tab_4, "field 'tvTab4'");
    view = finder.findRequiredView(source, R.id.view_tab_5, "field 'viewTab5'");
    target.viewTab5 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_5, "field 'tvTab5'");
    target.tvTab5 = finder.castView(view, R.id.tv_tab_5, "field 'tvTab5'");
    view = finder.findRequiredView(source, R.id.view_tab_6, "field 'viewTab6'");
    target.viewTab6 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_6, "field 'tvTab6'");
    target.tvTab6 = finder.castView(view, R.id.tv_tab_6, "field 'tvTab6'");
    view = finder.findRequiredView(source, R.id.view_tab_7, "field 'viewTab7'");
    target.viewTab7 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_7, "field 'tvTab7'");
    target.tvTab7 = finder.castView(view, R.id.tv_tab_7, "field 'tvTab7'");
    view = finder.findRequiredView(source, R.id.view_tab_8, "field 'viewTab8'");
    target.viewTab8 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_8, "field 'tvTab8'");
    target.tvTab8 = finder.castView(view, R.id.tv_tab_8, "field 'tvTab8'");
  }

  /**
   * Clears every field that bind assigned. The click listeners stay attached to the views
   * themselves.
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
    target.viewTab5 = null;
    target.tvTab5 = null;
    target.viewTab6 = null;
    target.tvTab6 = null;
    target.viewTab7 = null;
    target.tvTab7 = null;
    target.viewTab8 = null;
    target.tvTab8 = null;
  }
}
