/*
 * Connects ArticlesActivity's view fields to the views in its inflated layout through the
 * ButterKnife ViewBinder contract. bind looks up each view by resource id in source, casts it to
 * the field's declared type and stores it on target. unbind sets the same fields back to null.
 * ArticlesActivity calls ButterKnife.bind(this) in onCreate, and this has to happen before any of
 * these fields are read.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ArticlesActivity$$ViewBinder<T extends ArticlesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.show_layout, "field 'showLayout'");
    target.showLayout = finder.castView(view, R.id.show_layout, "field 'showLayout'");
    view = finder.findRequiredView(source, R.id.rl_arc_mix, "field 'RlMix'");
    target.RlMix = finder.castView(view, R.id.rl_arc_mix, "field 'RlMix'");
    view = finder.findRequiredView(source, R.id.iv_msg_search, "field 'ivSearch'");
    target.ivSearch = finder.castView(view, R.id.iv_msg_search, "field 'ivSearch'");
    view = finder.findRequiredView(source, R.id.iv_msg_more, "field 'ivMore'");
    target.ivMore = finder.castView(view, R.id.iv_msg_more, "field 'ivMore'");
    view = finder.findRequiredView(source, R.id.tv_arc_mix, "field 'tvMix'");
    target.tvMix = finder.castView(view, R.id.tv_arc_mix, "field 'tvMix'");
    view = finder.findRequiredView(source, R.id.ic_back, "field 'tvBack'");
    target.tvBack = finder.castView(view, R.id.ic_back, "field 'tvBack'");
    view = finder.findRequiredView(source, R.id.tv_bar_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_bar_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.bottom_rg, "field 'bottomRg'");
    target.bottomRg = finder.castView(view, R.id.bottom_rg, "field 'bottomRg'");
    view = finder.findRequiredView(source, R.id.main_search_data, "field 'mainSearchData'");
    target.mainSearchData = finder.castView(view, R.id.main_search_data, "field 'mainSearchData'");
    view = finder.findRequiredView(source, R.id.main_search_func, "field 'mainSearchFunc'");
    target.mainSearchFunc = finder.castView(view, R.id.main_search_func, "field 'mainSearchFunc'");
    view = finder.findRequiredView(source, R.id.main_search_msg, "field 'mainSearchMsg'");
    target.mainSearchMsg = finder.castView(view, R.id.main_search_msg, "field 'mainSearchMsg'");
    view = finder.findRequiredView(source, R.id.main_search_article, "field 'mainSearchArticle'");
    target.mainSearchArticle = finder.castView(view, R.id.main_search_article, "field 'mainSearchArticle'");
    view = finder.findRequiredView(source, R.id.main_search_me, "field 'mainSearchMe'");
    target.mainSearchMe = finder.castView(view, R.id.main_search_me, "field 'mainSearchMe'");
    view = finder.findRequiredView(source, R.id.iv_arc_mix, "field 'ivArcMix'");
    target.ivArcMix = finder.castView(view, R.id.iv_arc_mix, "field 'ivArcMix'");
  }

  /**
   * Clears exactly the fields that bind assigned, so the target no longer holds references to its
   * views. Any field read after this call is null.
   */
  @Override public void unbind(T target) {
    target.showLayout = null;
    target.RlMix = null;
    target.ivSearch = null;
    target.ivMore = null;
    target.tvMix = null;
    target.tvBack = null;
    target.tvTitle = null;
    target.bottomRg = null;
    target.mainSearchData = null;
    target.mainSearchFunc = null;
    target.mainSearchMsg = null;
    target.mainSearchArticle = null;
    target.mainSearchMe = null;
    target.ivArcMix = null;
  }
}
