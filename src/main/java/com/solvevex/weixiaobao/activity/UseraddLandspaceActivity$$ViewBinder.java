/*
 * Connects UseraddLandspaceActivity's annotated fields to the views of its layout and routes
 * clicks to its single onClick handler. bind looks up each id in source through the Butter Knife
 * Finder, casts the view to the field's type and stores it on the target. For the nine clickable
 * ids it also attaches a debouncing listener that passes the clicked view to target.onClick, which
 * then switches on the view's id. unbind clears the same sixteen fields. The layout must already
 * be set on source before bind runs, because every lookup is required.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class UseraddLandspaceActivity$$ViewBinder<T extends UseraddLandspaceActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout that lacks any of these ids makes binding fail
   * at once, with the quoted description in the error, instead of leaving a null field. target is
   * final so that the anonymous listeners can call back into it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.tv_new_data, "field 'tvNewData'");
    target.tvNewData = finder.castView(view, R.id.tv_new_data, "field 'tvNewData'");
    // For the clickable ids the description names both the field and the onClick method, so a
    // failed lookup reports both bindings; the cast that follows uses the field-only text.
    view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_week, "field 'tvWeek' and method 'onClick'");
    target.tvWeek = finder.castView(view, R.id.tv_week, "field 'tvWeek'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_two_week, "field 'tvTwoWeek' and method 'onClick'");
    target.tvTwoWeek = finder.castView(view, R.id.tv_two_week, "field 'tvTwoWeek'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_month, "field 'tvMonth' and method 'onClick'");
    target.tvMonth = finder.castView(view, R.id.tv_month, "field 'tvMonth'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_more_day, "field 'tvMoreDay' and method 'onClick'");
    target.tvMoreDay = finder.castView(view, R.id.tv_more_day, "field 'tvMoreDay'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    // chart is cast to the LineChart type of its field, so a view of another class at this id
    // makes castView fail.
    view = finder.findRequiredView(source, R.id.chart, "field 'chart'");
    target.chart = finder.castView(view, R.id.chart, "field 'chart'");
    // The indicator bars are declared as plain View, so the found view is stored with no cast.
    view = finder.findRequiredView(source, R.id.view_tab_1, "field 'viewTab1'");
    target.viewTab1 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_1, "field 'tvTab1' and method 'onClick'");
    target.tvTab1 = finder.castView(view, R.id.tv_tab_1, "field 'tvTab1'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.view_tab_2, "field 'viewTab2'");
    target.viewTab2 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_2, "field 'tvTab2' and method 'onClick'");
    target.tvTab2 = finder.castView(view, R.id.tv_tab_2, "field 'tvTab2'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.view_tab_3, "field 'viewTab3'");
    target.viewTab3 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_3, "field 'tvTab3' and method 'onClick'");
    target.tvTab3 = finder.castView(view, R.id.tv_tab_3, "field 'tvTab3'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.view_tab_4, "field 'viewTab4'");
    target.viewTab4 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_4, "field 'tvTab4' and method 'onClick'");
    target.tvTab4 = finder.castView(view, R.id.tv_tab_4, "field 'tvTab4'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  /**
   * unbind drops the target's references to all sixteen views; the click listeners attached in
   * bind stay on the views themselves.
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
