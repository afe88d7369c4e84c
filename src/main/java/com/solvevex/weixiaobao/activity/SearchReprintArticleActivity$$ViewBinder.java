/*
 * Wires the reprint-article activity's four bound view fields. bind finds each view by id with
 * findRequiredView, which fails and names the quoted field if the view is missing. castView then
 * casts the view to the field's type. unbind nulls the same four fields, so the activity no longer
 * holds its views.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class SearchReprintArticleActivity$$ViewBinder<T extends SearchReprintArticleActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.et_meta_edit_article_url, "field 'etAccount'");
    target.etAccount = finder.castView(view, R.id.et_meta_edit_article_url, "field 'etAccount'");
    view = finder.findRequiredView(source, R.id.iv_clean_url, "field 'ivClean'");
    target.ivClean = finder.castView(view, R.id.iv_clean_url, "field 'ivClean'");
    view = finder.findRequiredView(source, R.id.btn_meta_edit_grab, "field 'btnMetaEditGrab'");
    target.btnMetaEditGrab = finder.castView(view, R.id.btn_meta_edit_grab, "field 'btnMetaEditGrab'");
  }

  /**
   * Clears exactly the fields that bind assigned; the two must change together.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.etAccount = null;
    target.ivClean = null;
    target.btnMetaEditGrab = null;
  }
}
