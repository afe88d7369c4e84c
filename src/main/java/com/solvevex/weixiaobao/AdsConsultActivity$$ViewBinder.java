/*
 * ButterKnife binder that fills AdsConsultActivity's two text fields from the inflated layout and
 * routes taps on the ask view to its onClick method.
 */
package com.solvevex.weixiaobao;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class AdsConsultActivity$$ViewBinder<T extends com.solvevex.weixiaobao.AdsConsultActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, so the layout must contain all three views.
    view = finder.findRequiredView(source, R.id.tv_qq, "field 'tvQq'");
    target.tvQq = finder.castView(view, R.id.tv_qq, "field 'tvQq'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_phone, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.ask, "method 'onClick'");
    // The debouncing listener collapses rapid repeat taps, so onClick is not run twice for one
    // burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick();
      }
    });
  }

  /**
   * Only the two fields are cleared; the click listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.tvQq = null;
    target.tvPhone = null;
  }
}
