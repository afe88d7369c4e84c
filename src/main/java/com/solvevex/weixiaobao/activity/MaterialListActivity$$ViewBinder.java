/*
 * Copies the four @Bind views of MaterialListActivity into its fields and clears them again. The
 * ButterKnife.bind call in onCreate runs bind before any of these fields are used.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class MaterialListActivity$$ViewBinder<T extends MaterialListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required and cast to its field's type; a missing id fails with the
   * quoted field name in the message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_meta_edit_grab, "field 'btnMetaEditGrab'");
    target.btnMetaEditGrab = finder.castView(view, R.id.btn_meta_edit_grab, "field 'btnMetaEditGrab'");
    view = finder.findRequiredView(source, R.id.et_meta_edit_article_url, "field 'etMetaEditArticleUrl'");
    target.etMetaEditArticleUrl = finder.castView(view, R.id.et_meta_edit_article_url, "field 'etMetaEditArticleUrl'");
    view = finder.findRequiredView(source, R.id.iv_clean_url, "field 'ivCleanUrl'");
    target.ivCleanUrl = finder.castView(view, R.id.iv_clean_url, "field 'ivCleanUrl'");
    view = finder.findRequiredView(source, R.id.ll_search, "field 'llSearch'");
    target.llSearch = finder.castView(view, R.id.ll_search, "field 'llSearch'");
  }

  /**
   * Sets the same four fields back to null so the activity no longer holds these views.
   */
  @Override public void unbind(T target) {
    target.btnMetaEditGrab = null;
    target.etMetaEditArticleUrl = null;
    target.ivCleanUrl = null;
    target.llSearch = null;
  }
}
