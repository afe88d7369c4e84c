/*
 * Wires WeappAddActivity's annotated fields and its click handler to the inflated layout. bind
 * looks up each id as a required view, casts it to the field's type and stores it in the target.
 * iv_image, tip and item_tye also get a debouncing listener that forwards to target.onClick.
 * unbind clears the fields again but leaves the listeners attached to the views.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class WeappAddActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.WeappAddActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field or method in that error.
    view = finder.findRequiredView(source, R.id.tv_meta_edit_title, "field 'tvMetaEditTitle'");
    target.tvMetaEditTitle = finder.castView(view, R.id.tv_meta_edit_title, "field 'tvMetaEditTitle'");
    view = finder.findRequiredView(source, R.id.et_page, "field 'etPage'");
    target.etPage = finder.castView(view, R.id.et_page, "field 'etPage'");
    view = finder.findRequiredView(source, R.id.iv_clean_title, "field 'ivCleanTitle'");
    target.ivCleanTitle = finder.castView(view, R.id.iv_clean_title, "field 'ivCleanTitle'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
    target.tvType = finder.castView(view, R.id.tv_type, "field 'tvType'");
    view = finder.findRequiredView(source, R.id.tv_meta_edit_author, "field 'tvMetaEditAuthor'");
    target.tvMetaEditAuthor = finder.castView(view, R.id.tv_meta_edit_author, "field 'tvMetaEditAuthor'");
    view = finder.findRequiredView(source, R.id.et_text, "field 'etText'");
    target.etText = finder.castView(view, R.id.et_text, "field 'etText'");
    view = finder.findRequiredView(source, R.id.iv_clean_author, "field 'ivCleanAuthor'");
    target.ivCleanAuthor = finder.castView(view, R.id.iv_clean_author, "field 'ivCleanAuthor'");
    view = finder.findRequiredView(source, R.id.item_text, "field 'itemText'");
    target.itemText = finder.castView(view, R.id.item_text, "field 'itemText'");
    view = finder.findRequiredView(source, R.id.divide, "field 'divide'");
    // divide is declared as a plain View, so it is stored without a cast.
    target.divide = view;
    view = finder.findRequiredView(source, R.id.iv_image, "field 'ivImage' and method 'onClick'");
    target.ivImage = finder.castView(view, R.id.iv_image, "field 'ivImage'");
    // The debouncing listener drops a click that arrives right after another, so rapid taps do not
    // start the picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.item_image, "field 'itemImage'");
    target.itemImage = finder.castView(view, R.id.item_image, "field 'itemImage'");
    view = finder.findRequiredView(source, R.id.tip, "field 'tip' and method 'onClick'");
    target.tip = finder.castView(view, R.id.tip, "field 'tip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sv_me, "field 'svMe'");
    target.svMe = finder.castView(view, R.id.sv_me, "field 'svMe'");
    // item_tye has only a click handler and no field, so this view is never stored on the target.
    view = finder.findRequiredView(source, R.id.item_tye, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls each bound field in the same order as bind; item_tye had no field, so nothing is cleared
   * for it.
   */
  @Override public void unbind(T target) {
    target.tvMetaEditTitle = null;
    target.etPage = null;
    target.ivCleanTitle = null;
    target.tvType = null;
    target.tvMetaEditAuthor = null;
    target.etText = null;
    target.ivCleanAuthor = null;
    target.itemText = null;
    target.divide = null;
    target.ivImage = null;
    target.itemImage = null;
    target.tip = null;
    target.svMe = null;
  }
}
