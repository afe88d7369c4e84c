/*
 * Implements ButterKnife's ViewBinder for SwapAccountActivity. bind finds each required view by
 * its id in the source, casts it and stores it in the target's field, so both ids must exist in
 * the layout.
 */
package com.solvevex.weixiaobao.func;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class SwapAccountActivity$$ViewBinder<T extends com.solvevex.weixiaobao.func.SwapAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_search_account, "field 'etArticleUrl'");
    target.etArticleUrl = finder.castView(view, R.id.et_search_account, "field 'etArticleUrl'");
    view = finder.findRequiredView(source, R.id.iv_search_account_clean, "field 'ivClean'");
    target.ivClean = finder.castView(view, R.id.iv_search_account_clean, "field 'ivClean'");
  }

  /**
   * Clears both fields so the target no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.etArticleUrl = null;
    target.ivClean = null;
  }
}
