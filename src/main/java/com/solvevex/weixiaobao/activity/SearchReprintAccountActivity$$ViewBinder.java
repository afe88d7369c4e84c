/*
 * Wires the search-account activity's five bound view fields. bind looks up each view by id with
 * findRequiredView, which fails and names the quoted field if the view is absent. castView then
 * casts the view to the field's type before it is assigned. unbind nulls the same fields, so the
 * activity stops holding its views once binding is released.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class SearchReprintAccountActivity$$ViewBinder<T extends SearchReprintAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each description string appears in the error when that id is missing from the layout.
    view = finder.findRequiredView(source, R.id.rl_search_cancle, "field 'rlSearchCancle'");
    target.rlSearchCancle = finder.castView(view, R.id.rl_search_cancle, "field 'rlSearchCancle'");
    view = finder.findRequiredView(source, R.id.et_search_account, "field 'etArticleUrl'");
    target.etArticleUrl = finder.castView(view, R.id.et_search_account, "field 'etArticleUrl'");
    view = finder.findRequiredView(source, R.id.iv_search_account_clean, "field 'ivClean'");
    target.ivClean = finder.castView(view, R.id.iv_search_account_clean, "field 'ivClean'");
    view = finder.findRequiredView(source, R.id.tv_cancle_search, "field 'tvCancleSearch'");
    target.tvCancleSearch = finder.castView(view, R.id.tv_cancle_search, "field 'tvCancleSearch'");
    view = finder.findRequiredView(source, R.id.lv_search_music, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv_search_music, "field 'lv'");
  }

  /**
   * Clears exactly the fields that bind assigned; the two lists must stay in step.
   */
  @Override public void unbind(T target) {
    target.rlSearchCancle = null;
    target.etArticleUrl = null;
    target.ivClean = null;
    target.tvCancleSearch = null;
    target.lv = null;
  }
}
