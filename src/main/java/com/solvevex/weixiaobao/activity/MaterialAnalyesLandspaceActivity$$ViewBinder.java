/*
 * Connects MaterialAnalyesLandspaceActivity's view fields and click handler to its inflated
 * layout. bind looks up each id in the source through the Finder, casts the view to the field's
 * type and stores it on the target. The four period buttons, the close icon and the four metric
 * tabs also get a debounced listener that forwards the clicked view to target.onClick, which
 * switches on the view id. unbind clears every field that bind set, so it pairs with an earlier
 * bind on the same target.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

/**
 * T is bounded by the activity type, so the binder can write the activity's package-private fields
 * directly.
 */
public class MaterialAnalyesLandspaceActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.MaterialAnalyesLandspaceActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not present under source, so every id below must exist
    // in the layout; the quoted description names the field and method in that failure message.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.tv_new_data, "field 'tvNewData'");
    target.tvNewData = finder.castView(view, R.id.tv_new_data, "field 'tvNewData'");
    view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
    // ButterKnife's DebouncingOnClickListener ignores further clicks until a re-enable posted to
    // the view has run, so a quick double tap reaches target.onClick once; the same listener is
    // repeated for each clickable id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          // Every listener calls the same onClick, so passing p0 is what lets it tell the buttons
          // apart by getId().
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_week, "field 'tvWeek' and method 'onClick'");
    target.tvWeek = finder.castView(view, R.id.tv_week, "field 'tvWeek'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_two_week, "field 'tvTwoWeek' and method 'onClick'");
    target.tvTwoWeek = finder.castView(view, R.id.tv_two_week, "field 'tvTwoWeek'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_month, "field 'tvMonth' and method 'onClick'");
    target.tvMonth = finder.castView(view, R.id.tv_month, "field 'tvMonth'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_more_day, "field 'tvMoreDay' and method 'onClick'");
    target.tvMoreDay = finder.castView(view, R.id.tv_more_day, "field 'tvMoreDay'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.chart, "field 'chart'");
    target.chart = finder.castView(view, R.id.chart, "field 'chart'");
    view = finder.findRequiredView(source, R.id.view_tab_1, "field 'viewTab1'");
    // The tab indicator views are declared as plain View, so they are assigned directly without
    // castView.
    target.viewTab1 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_1, "field 'tvTab1' and method 'onClick'");
    target.tvTab1 = finder.castView(view, R.id.tv_tab_1, "field 'tvTab1'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.view_tab_2, "field 'viewTab2'");
    target.viewTab2 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_2, "field 'tvTab2' and method 'onClick'");
    target.tvTab2 = finder.castView(view, R.id.tv_tab_2, "field 'tvTab2'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.view_tab_3, "field 'viewTab3'");
    target.viewTab3 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_3, "field 'tvTab3' and method 'onClick'");
    target.tvTab3 = finder.castView(view, R.id.tv_tab_3, "field 'tvTab3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.view_tab_4, "field 'viewTab4'");
    target.viewTab4 = view;
    view = finder.findRequiredView(source, R.id.tv_tab_4, "field 'tvTab4' and method 'onClick'");
    target.tvTab4 = finder.castView(view, R.id.tv_tab_4, "field 'tvTab4'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Nulling each field drops the activity's references to its views; any code that touches these
    // fields afterwards sees null until bind runs again.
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
