/*
 * Assigns AdsRecommandActivity's recommand field from its view id through ButterKnife's Finder,
 * failing if the view is missing. unbind clears the field again.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class AdsRecommandActivity$$ViewBinder<T extends AdsRecommandActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recommand, "field 'recommand'");
    target.recommand = finder.castView(view, R.id.recommand, "field 'recommand'");
  }

  @Override public void unbind(T target) {
    target.recommand = null;
  }
}
