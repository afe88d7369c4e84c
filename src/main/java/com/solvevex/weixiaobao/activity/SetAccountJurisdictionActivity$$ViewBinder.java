/*
 * ButterKnife binder for SetAccountJurisdictionActivity. It stores the tip, cancel and confirm
 * TextViews in their fields and sends clicks on the cancel and confirm views to onViewClicked.
 * unbind clears all three fields.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class SetAccountJurisdictionActivity$$ViewBinder<T extends SetAccountJurisdictionActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // tv_tips gets no listener; it is bound only so onCreate can set its text.
    view = finder.findRequiredView(source, R.id.tv_tips, "field 'tvTips'");
    target.tvTips = finder.castView(view, R.id.tv_tips, "field 'tvTips'");
    view = finder.findRequiredView(source, R.id.tv_above, "field 'tvAbove' and method 'onViewClicked'");
    target.tvAbove = finder.castView(view, R.id.tv_above, "field 'tvAbove'");
    // Both buttons share onViewClicked, which branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_sure, "field 'tvSure' and method 'onViewClicked'");
    target.tvSure = finder.castView(view, R.id.tv_sure, "field 'tvSure'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tvTips = null;
    target.tvAbove = null;
    target.tvSure = null;
  }
}
