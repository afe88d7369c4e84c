/*
 * Wires the five row widgets of ItemReprintArticleAdapter.ViewHolder to views found by resource id
 * in the bound source, and clears them again. bind looks up each id with findRequiredView, so a
 * layout without one of these ids fails during bind, and then casts each view to the field's
 * declared type. unbind nulls the same five fields so the holder stops referencing the row's
 * views.
 */
package com.solvevex.weixiaobao.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ItemReprintArticleAdapter$ViewHolder$$ViewBinder<T extends ItemReprintArticleAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field, so a failed lookup or cast can report which
    // field it was for.
    view = finder.findRequiredView(source, R.id.tv_nick_name_item, "field 'tvNickNameItem'");
    target.tvNickNameItem = finder.castView(view, R.id.tv_nick_name_item, "field 'tvNickNameItem'");
    view = finder.findRequiredView(source, R.id.tv_alias_item, "field 'tvAliasItem'");
    target.tvAliasItem = finder.castView(view, R.id.tv_alias_item, "field 'tvAliasItem'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
    target.tvType = finder.castView(view, R.id.tv_type, "field 'tvType'");
    view = finder.findRequiredView(source, R.id.tv_item_author, "field 'tvItemAuthor'");
    target.tvItemAuthor = finder.castView(view, R.id.tv_item_author, "field 'tvItemAuthor'");
    // The id iv_article_pic fills the field ivCover, so field names and id names do not pair up by
    // spelling here.
    view = finder.findRequiredView(source, R.id.iv_article_pic, "field 'ivCover'");
    target.ivCover = finder.castView(view, R.id.iv_article_pic, "field 'ivCover'");
  }

  @Override public void unbind(T target) {
    target.tvNickNameItem = null;
    target.tvAliasItem = null;
    target.tvType = null;
    target.tvItemAuthor = null;
    target.ivCover = null;
  }
}
