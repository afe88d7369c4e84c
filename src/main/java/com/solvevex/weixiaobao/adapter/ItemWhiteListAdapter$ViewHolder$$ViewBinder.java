/*
 * Binds the four views of one white-list row to the fields of an ItemWhiteListAdapter.ViewHolder
 * when that holder calls ButterKnife.bind, and clears those fields again on unbind.
 */
package com.solvevex.weixiaobao.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ItemWhiteListAdapter$ViewHolder$$ViewBinder<T extends ItemWhiteListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id is looked up as a required view, so a row layout without it fails with the quoted
    // field name; castView then turns the found view into the field's declared type.
    view = finder.findRequiredView(source, R.id.rl_ads_item, "field 'rlAdsItem'");
    target.rlAdsItem = finder.castView(view, R.id.rl_ads_item, "field 'rlAdsItem'");
    view = finder.findRequiredView(source, R.id.item_logo, "field 'itemLogo'");
    target.itemLogo = finder.castView(view, R.id.item_logo, "field 'itemLogo'");
    view = finder.findRequiredView(source, R.id.item_account, "field 'itemAccount'");
    target.itemAccount = finder.castView(view, R.id.item_account, "field 'itemAccount'");
    view = finder.findRequiredView(source, R.id.iv_item_ads_check, "field 'ivCheck'");
    target.ivCheck = finder.castView(view, R.id.iv_item_ads_check, "field 'ivCheck'");
  }

  /**
   * Nulling every field drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.rlAdsItem = null;
    target.itemLogo = null;
    target.itemAccount = null;
    target.ivCheck = null;
  }
}
