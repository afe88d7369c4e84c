/*
 * Binds the tv_category_2 view of a row into the holder's tvCategory2 field, failing with the
 * quoted field name if the layout lacks that id. unbind clears the field so the holder no longer
 * keeps the view.
 */
package com.solvevex.weixiaobao.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ItemAdsTypeAdapter$ViewHolder$$ViewBinder<T extends ItemAdsTypeAdapter.ViewHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_category_2, "field 'tvCategory2'");
    target.tvCategory2 = finder.castView(view, R.id.tv_category_2, "field 'tvCategory2'");
  }

  @Override public void unbind(T target) {
    target.tvCategory2 = null;
  }
}
