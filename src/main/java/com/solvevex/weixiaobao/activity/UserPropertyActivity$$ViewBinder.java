/*
 * Connects UserPropertyActivity's piechart and detailRead fields to the views R.id.piechart and
 * R.id.comes_table through ButterKnife's Finder, using the field names in its messages. unbind
 * sets both fields back to null, so they must not be used afterwards.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;

import com.solvevex.weixiaobao.R;

public class UserPropertyActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.UserPropertyActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.piechart, "field 'piechart'");
    target.piechart = finder.castView(view, R.id.piechart, "field 'piechart'");
    view = finder.findRequiredView(source, R.id.comes_table, "field 'detailRead'");
    target.detailRead = finder.castView(view, R.id.comes_table, "field 'detailRead'");
  }

  @Override
  public void unbind(T target) {
    target.piechart = null;
    target.detailRead = null;
  }
}
