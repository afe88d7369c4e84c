/*
 * Fills the three TextView fields of ItemRecommendHistoryAdapter.ViewHolder from a row through
 * ButterKnife's finder, failing with the field name if an id is missing, and nulls them again in
 * unbind.
 */
package com.solvevex.weixiaobao.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ItemRecommendHistoryAdapter$ViewHolder$$ViewBinder<T extends ItemRecommendHistoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.id, "field 'id'");
    target.id = finder.castView(view, R.id.id, "field 'id'");
    view = (View) finder.findRequiredView(source, R.id.type, "field 'type'");
    target.type = finder.castView(view, R.id.type, "field 'type'");
    view = (View) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
  }

  /**
   * Releases the view references so a held holder no longer keeps the row's views.
   */
  @Override public void unbind(T target) {
    target.id = null;
    target.type = null;
    target.time = null;
  }
}
