package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class FastLoginActivity$$ViewBinder<T extends FastLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_manager, "field 'tvManager' and method 'onClick'");
    target.tvManager = finder.castView(view, R.id.tv_manager, "field 'tvManager'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tip_1, "field 'tip1'");
    target.tip1 = finder.castView(view, R.id.tip_1, "field 'tip1'");
    view = finder.findRequiredView(source, R.id.tv_not_manager, "field 'tvNotManager' and method 'onClick'");
    target.tvNotManager = finder.castView(view, R.id.tv_not_manager, "field 'tvNotManager'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tip_2, "field 'tip2'");
    target.tip2 = finder.castView(view, R.id.tip_2, "field 'tip2'");
  }

  @Override public void unbind(T target) {
    target.tvManager = null;
    target.tip1 = null;
    target.tvNotManager = null;
    target.tip2 = null;
  }
}
