/*
 * Assigns the layout's R.id.iv view to the activity's iv field on bind, and clears that field on
 * unbind so the view is no longer held.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

// Generated code from Butter Knife. Do not modify!
public class ImageShowActivity$$ViewBinder<T extends ImageShowActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.iv, "field 'iv'");
    target.iv = finder.castView(view, R.id.iv, "field 'iv'");
  }

  @Override public void unbind(T target) {
    target.iv = null;
  }
}
