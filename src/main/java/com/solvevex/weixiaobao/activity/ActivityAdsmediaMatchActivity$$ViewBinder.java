/*
 * Binds the match screen's views to fields of an ActivityAdsmediaMatchActivity and releases them
 * again. bind looks up each view by id and casts it into its field. For the date, type, position
 * and sort containers it also attaches a click listener that forwards the clicked view to the
 * target's single onClick. unbind nulls the same ten fields. bind needs the target's layout to be
 * set first, because every lookup is a required one.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class ActivityAdsmediaMatchActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.ActivityAdsmediaMatchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The text passed with each lookup names the field or method that needed the view, so an error
   * for a missing id points at that member.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_top, "field 'llTop'");
    target.llTop = finder.castView(view, R.id.ll_top, "field 'llTop'");
    view = finder.findRequiredView(source, R.id.ll_date, "field 'llDate' and method 'onClick'");
    target.llDate = finder.castView(view, R.id.ll_date, "field 'llDate'");
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled, so a quick double tap opens one popup rather than two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.ll_type, "field 'llType' and method 'onClick'");
    target.llType = finder.castView(view, R.id.ll_type, "field 'llType'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
    target.tvType = finder.castView(view, R.id.tv_type, "field 'tvType'");
    view = finder.findRequiredView(source, R.id.ll_pos, "field 'llPos' and method 'onClick'");
    target.llPos = finder.castView(view, R.id.ll_pos, "field 'llPos'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_pos, "field 'tvPos'");
    target.tvPos = finder.castView(view, R.id.tv_pos, "field 'tvPos'");
    view = finder.findRequiredView(source, R.id.tv_sort, "field 'tvSort'");
    target.tvSort = finder.castView(view, R.id.tv_sort, "field 'tvSort'");
    view = finder.findRequiredView(source, R.id.lv_match, "field 'lvMatch'");
    target.lvMatch = finder.castView(view, R.id.lv_match, "field 'lvMatch'");
    view = finder.findRequiredView(source, R.id.ll_next, "field 'llNext'");
    target.llNext = finder.castView(view, R.id.ll_next, "field 'llNext'");
    // ll_sort has no field, so only its click is wired here and unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.ll_sort, "method 'onClick'");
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
   * Only the fields are cleared; the listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.llTop = null;
    target.llDate = null;
    target.tvDate = null;
    target.llType = null;
    target.tvType = null;
    target.llPos = null;
    target.tvPos = null;
    target.tvSort = null;
    target.lvMatch = null;
    target.llNext = null;
  }
}
