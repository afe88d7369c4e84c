/*
 * Fills AccountLinkActivity's tvAccount and lv fields from their view ids through ButterKnife's
 * Finder, and fails if either view is missing. unbind clears both fields.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class AccountLinkActivity$$ViewBinder<T extends AccountLinkActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_account, "field 'tvAccount'");
    target.tvAccount = finder.castView(view, R.id.tv_account, "field 'tvAccount'");
    view = finder.findRequiredView(source, R.id.listView, "field 'lv'");
    target.lv = finder.castView(view, R.id.listView, "field 'lv'");
  }

  /**
   * Nulls the fields so the target no longer holds the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.tvAccount = null;
    target.lv = null;
  }
}
