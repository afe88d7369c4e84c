/*
 * Wires AddOriginateAuthorFragment to its inflated layout: bind looks up four required views by
 * id, casts each into the matching fragment field, and routes clicks on the grab button to
 * onViewClicked; unbind clears the same four fields. The string passed with each lookup names the
 * field in the error ButterKnife raises when the view is missing or of the wrong type.
 */
package com.solvevex.weixiaobao.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class AddOriginateAuthorFragment$$ViewBinder<T extends com.solvevex.weixiaobao.fragment.AddOriginateAuthorFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is absent, so the layout must
    // contain all four ids.
    view = finder.findRequiredView(source, R.id.gridview, "field 'gridview'");
    target.gridview = finder.castView(view, R.id.gridview, "field 'gridview'");
    view = finder.findRequiredView(source, R.id.et_meta_edit_article_url, "field 'etAccount'");
    target.etAccount = finder.castView(view, R.id.et_meta_edit_article_url, "field 'etAccount'");
    view = finder.findRequiredView(source, R.id.iv_clean_url, "field 'ivClean'");
    target.ivClean = finder.castView(view, R.id.iv_clean_url, "field 'ivClean'");
    view = finder.findRequiredView(source, R.id.btn_meta_edit_grab, "field 'btnMetaEditGrab' and method 'onViewClicked'");
    target.btnMetaEditGrab = finder.castView(view, R.id.btn_meta_edit_grab, "field 'btnMetaEditGrab'");
    // The debouncing listener drops rapid repeat taps, so a double tap triggers onViewClicked, and
    // with it finishing the activity, only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked();
        }
      });
  }

  /**
   * Nulling the fields drops the fragment's references to views once they are destroyed; it must
   * run after the view is gone, and the fields are unusable afterward.
   */
  @Override public void unbind(T target) {
    target.gridview = null;
    target.etAccount = null;
    target.ivClean = null;
    target.btnMetaEditGrab = null;
  }
}
