/*
 * Fills WvChangeWrongActivity's mCustomActionWebView and mLadingView from the views with ids wv
 * and loadingView, and sets both back to null on unbind.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.view.RichEditor;

public class WvChangeWrongActivity$$ViewBinder<T extends WvChangeWrongActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the id is absent, and castView
    // converts the view to the field's type.
    view = finder.findRequiredView(source, R.id.wv, "field 'mCustomActionWebView'");
    target.mCustomActionWebView = finder.castView(view, R.id.wv, "field 'mCustomActionWebView'");
    view = finder.findRequiredView(source, R.id.loadingView, "field 'mLadingView'");
    target.mLadingView = finder.castView(view, R.id.loadingView, "field 'mLadingView'");
  }

  @Override public void unbind(T target) {
    target.mCustomActionWebView = null;
    target.mLadingView = null;
  }
}
