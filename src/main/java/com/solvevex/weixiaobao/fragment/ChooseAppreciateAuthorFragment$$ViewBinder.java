/*
 * Fills the four widget fields of ChooseAppreciateAuthorFragment from views found by id in the
 * inflated layout, and nulls them again on unbind; the fragment's ButterKnife.bind and
 * ButterKnife.unbind calls reach this class.
 */
package com.solvevex.weixiaobao.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ChooseAppreciateAuthorFragment$$ViewBinder<T extends com.solvevex.weixiaobao.fragment.ChooseAppreciateAuthorFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a missing id fails with the quoted field name; castView then
    // turns the view into the field's declared type.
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
   * Must null the same fields that bind sets.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.etAccount = null;
    target.ivClean = null;
    target.btnMetaEditGrab = null;
  }
}
