/*
 * Binds the four annotated view fields of ExpandAccountActivity by id and clears them on unbind.
 * findRequiredView fails when an id is absent from the inflated layout, castView converts the
 * found view to the field's type, and the string argument names the field in error messages.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.R;

public class ExpandAccountActivity$$ViewBinder<T extends ExpandAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_match, "field 'lvArticles'");
    target.lvArticles = finder.castView(view, R.id.lv_match, "field 'lvArticles'");
    view = finder.findRequiredView(source, R.id.spinner1, "field 'spinner1'");
    target.spinner1 = finder.castView(view, R.id.spinner1, "field 'spinner1'");
    view = finder.findRequiredView(source, R.id.spinner2, "field 'spinner2'");
    target.spinner2 = finder.castView(view, R.id.spinner2, "field 'spinner2'");
    view = finder.findRequiredView(source, R.id.spinner3, "field 'spinner3'");
    target.spinner3 = finder.castView(view, R.id.spinner3, "field 'spinner3'");
  }

  /**
   * Nulls the same four fields so the target holds no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.lvArticles = null;
    target.spinner1 = null;
    target.spinner2 = null;
    target.spinner3 = null;
  }
}
