/*
 * Copies each view of a material-list row into the matching field of
 * ItemMaterialListAdapter.ViewHolder through ButterKnife's finder, and unbind clears those fields
 * again. ButterKnife.bind in the holder's constructor is what reaches this binder, so the fields
 * are filled before the adapter reads them.
 */
package com.solvevex.weixiaobao.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ItemMaterialListAdapter$ViewHolder$$ViewBinder<T extends ItemMaterialListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field if the row layout lacks the id.
    // castView then casts the view to the field's declared type, so a view of the wrong type fails
    // at bind time rather than later, when the field is used.
    view = (View) finder.findRequiredView(source, R.id.rl_material_item, "field 'rlMaterialItem'");
    target.rlMaterialItem = finder.castView(view, R.id.rl_material_item, "field 'rlMaterialItem'");
    view = (View) finder.findRequiredView(source, R.id.rl_article_pic, "field 'rlArticlePic'");
    target.rlArticlePic = finder.castView(view, R.id.rl_article_pic, "field 'rlArticlePic'");
    view = (View) finder.findRequiredView(source, R.id.iv_article_pic, "field 'ivArticlePic'");
    target.ivArticlePic = finder.castView(view, R.id.iv_article_pic, "field 'ivArticlePic'");
    // The selection icon field ivSelc is bound to the iv_manage_material id. The quoted text uses
    // the field name, so error messages name the field, not the id.
    view = (View) finder.findRequiredView(source, R.id.iv_manage_material, "field 'ivSelc'");
    target.ivSelc = finder.castView(view, R.id.iv_manage_material, "field 'ivSelc'");
    view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = (View) finder.findRequiredView(source, R.id.article_title, "field 'articleTitle'");
    target.articleTitle = finder.castView(view, R.id.article_title, "field 'articleTitle'");
    view = (View) finder.findRequiredView(source, R.id.read_times, "field 'readTimes'");
    target.readTimes = finder.castView(view, R.id.read_times, "field 'readTimes'");
  }

  /**
   * Drops every view reference set in bind, so a holder kept after its row is gone no longer pins
   * those views.
   */
  @Override public void unbind(T target) {
    target.rlMaterialItem = null;
    target.rlArticlePic = null;
    target.ivArticlePic = null;
    target.ivSelc = null;
    target.tvTitle = null;
    target.articleTitle = null;
    target.readTimes = null;
  }
}
