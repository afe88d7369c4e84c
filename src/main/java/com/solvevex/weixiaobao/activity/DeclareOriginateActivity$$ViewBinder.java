/*
 * Connects the tvTips field of DeclareOriginateActivity to the R.id.tv_tips view. bind requires
 * that view to exist and to cast to TextView, and unbind clears the reference so the activity no
 * longer holds the view.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class DeclareOriginateActivity$$ViewBinder<T extends DeclareOriginateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_tips, "field 'tvTips'");
    target.tvTips = finder.castView(view, R.id.tv_tips, "field 'tvTips'");
  }

  @Override public void unbind(T target) {
    target.tvTips = null;
  }
}
