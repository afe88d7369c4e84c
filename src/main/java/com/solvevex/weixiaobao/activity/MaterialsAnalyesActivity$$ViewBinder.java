/*
 * Connects the activity's layout to its fields and click handler when binding, and releases those
 * references when unbinding. bind looks up each required view by id and casts it into the matching
 * field of the target. For six ids it attaches a debouncing listener that forwards every click to
 * the single target.onClick(View), which then switches on the view id. unbind clears exactly the
 * thirteen fields that bind assigned, so the two methods must stay in step whenever a binding is
 * added or removed.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class MaterialsAnalyesActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.MaterialsAnalyesActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an exception that quotes the description string if the
   * id is absent from the inflated layout, so every listed id must exist before binding. The
   * lookups are independent of one another, so their order does not matter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_type, "field 'rlType' and method 'onClick'");
    target.rlType = finder.castView(view, R.id.rl_type, "field 'rlType'");
    // The debouncing listener ignores a repeat click that arrives before the previous one has been
    // handled, so a quick double tap on a tab or on the type selector reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0

        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_week, "field 'tvWeek' and method 'onClick'");
    target.tvWeek = finder.castView(view, R.id.tv_week, "field 'tvWeek'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0

        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_two_week, "field 'tvTwoWeek' and method 'onClick'");
    target.tvTwoWeek = finder.castView(view, R.id.tv_two_week, "field 'tvTwoWeek'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0

        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_month, "field 'tvMonth' and method 'onClick'");
    target.tvMonth = finder.castView(view, R.id.tv_month, "field 'tvMonth'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0

        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_more_day, "field 'tvMoreDay' and method 'onClick'");
    target.tvMoreDay = finder.castView(view, R.id.tv_more_day, "field 'tvMoreDay'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0

        ) {
          target.onClick(p0);
        }
      });
    // These views are bound as fields only; the activity drives them directly and they get no
    // listener here.
    view = finder.findRequiredView(source, R.id.chart, "field 'chart'");
    target.chart = finder.castView(view, R.id.chart, "field 'chart'");
    view = finder.findRequiredView(source, R.id.detail_table, "field 'detailTable'");
    target.detailTable = finder.castView(view, R.id.detail_table, "field 'detailTable'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
    target.tvType = finder.castView(view, R.id.tv_type, "field 'tvType'");
    view = finder.findRequiredView(source, R.id.piechart, "field 'piechart'");
    target.piechart = finder.castView(view, R.id.piechart, "field 'piechart'");
    // The field detailRead is filled from the comes_table id; because the names differ, a rename
    // on either side must keep this pairing.
    view = finder.findRequiredView(source, R.id.comes_table, "field 'detailRead'");
    target.detailRead = finder.castView(view, R.id.comes_table, "field 'detailRead'");
    view = finder.findRequiredView(source, R.id.ll_select_article, "field 'llSelectArticle'");
    target.llSelectArticle = finder.castView(view, R.id.ll_select_article, "field 'llSelectArticle'");
    view = finder.findRequiredView(source, R.id.ll_select_article0, "field 'llSelectArticle0'");
    target.llSelectArticle0 = finder.castView(view, R.id.ll_select_article0, "field 'llSelectArticle0'");
    view = finder.findRequiredView(source, R.id.my_scrollView, "field 'myScrollView'");
    target.myScrollView = finder.castView(view, R.id.my_scrollView, "field 'myScrollView'");
    // iv_full is bound only for its click and has no field, which is why unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.iv_full, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0

        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Dropping these references leaves the target with null views, so any code that reads these
   * fields after unbind sees null.
   */
  @Override public void unbind(T target) {
    target.rlType = null;
    target.tvWeek = null;
    target.tvTwoWeek = null;
    target.tvMonth = null;
    target.tvMoreDay = null;
    target.chart = null;
    target.detailTable = null;
    target.tvType = null;
    target.piechart = null;
    target.detailRead = null;
    target.llSelectArticle = null;
    target.llSelectArticle0 = null;
    target.myScrollView = null;
  }
}
