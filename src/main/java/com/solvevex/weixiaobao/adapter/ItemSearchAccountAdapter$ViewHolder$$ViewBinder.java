/*
 * Binds and unbinds the five widgets of ItemSearchAccountAdapter.ViewHolder: the row layout, the
 * rounded avatar and three text views. bind finds each id in the source as a required view, so an
 * absent id fails at lookup, and casts it to the field's declared type, including the project's
 * RoundRectImageView. unbind sets all five fields back to null.
 */
package com.solvevex.weixiaobao.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.func.RoundRectImageView;

public class ItemSearchAccountAdapter$ViewHolder$$ViewBinder<T extends ItemSearchAccountAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps, a lookup and then a cast, and both use the description string to
    // name the field in any error.
    view = finder.findRequiredView(source, R.id.rl_item, "field 'rlItem'");
    target.rlItem = finder.castView(view, R.id.rl_item, "field 'rlItem'");
    // The cast must produce a RoundRectImageView, so the layout's view at rriv_headimg has to be
    // of that type.
    view = finder.findRequiredView(source, R.id.rriv_headimg, "field 'rrivHeadimg'");
    target.rrivHeadimg = finder.castView(view, R.id.rriv_headimg, "field 'rrivHeadimg'");
    view = finder.findRequiredView(source, R.id.tv_nick_name_item, "field 'tvNickNameItem'");
    target.tvNickNameItem = finder.castView(view, R.id.tv_nick_name_item, "field 'tvNickNameItem'");
    view = finder.findRequiredView(source, R.id.tv_alias_item, "field 'tvAliasItem'");
    target.tvAliasItem = finder.castView(view, R.id.tv_alias_item, "field 'tvAliasItem'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
    target.tvType = finder.castView(view, R.id.tv_type, "field 'tvType'");
  }

  @Override public void unbind(T target) {
    target.rlItem = null;
    target.rrivHeadimg = null;
    target.tvNickNameItem = null;
    target.tvAliasItem = null;
    target.tvType = null;
  }
}
