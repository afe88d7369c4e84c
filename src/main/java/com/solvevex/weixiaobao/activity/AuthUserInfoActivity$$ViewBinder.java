/*
 * Looks up three views of the identity-display screen by id and stores them in the matching fields
 * of an AuthUserInfoActivity. unbind nulls the same fields. bind must run before onCreate sets
 * their text.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class AuthUserInfoActivity$$ViewBinder<T extends AuthUserInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the layout lacks this id, and the quoted text names the field in
    // that failure.
    view = finder.findRequiredView(source, R.id.tv_true_name, "field 'tvTrueName'");
    target.tvTrueName = finder.castView(view, R.id.tv_true_name, "field 'tvTrueName'");
    view = finder.findRequiredView(source, R.id.item_number, "field 'itemNumber'");
    target.itemNumber = finder.castView(view, R.id.item_number, "field 'itemNumber'");
    view = finder.findRequiredView(source, R.id.tv_number, "field 'tvNumber'");
    target.tvNumber = finder.castView(view, R.id.tv_number, "field 'tvNumber'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields stops the activity from keeping its views after unbinding.
    target.tvTrueName = null;
    target.itemNumber = null;
    target.tvNumber = null;
  }
}
