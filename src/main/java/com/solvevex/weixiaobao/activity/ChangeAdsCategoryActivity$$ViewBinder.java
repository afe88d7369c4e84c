/*
 * Binds three views of ChangeAdsCategoryActivity and connects two of them to its onClick handler.
 * The mode label and the select-all row each get a DebouncingOnClickListener that passes the
 * clicked view to target.onClick, which switches on the view id. The check icon is bound only as a
 * field. findRequiredView makes bind fail when any id is absent. unbind clears all three fields
 * but leaves the click listeners set on the views.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class ChangeAdsCategoryActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.ChangeAdsCategoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_ads_mode, "field 'tvAdsMode' and method 'onClick'");
    target.tvAdsMode = finder.castView(view, R.id.tv_ads_mode, "field 'tvAdsMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_all_ads, "field 'llAllAds' and method 'onClick'");
    target.llAllAds = finder.castView(view, R.id.ll_all_ads, "field 'llAllAds'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_item_fans_check, "field 'ivItemFansCheck'");
    target.ivItemFansCheck = finder.castView(view, R.id.iv_item_fans_check, "field 'ivItemFansCheck'");
  }

  @Override public void unbind(T target) {
    target.tvAdsMode = null;
    target.llAllAds = null;
    target.ivItemFansCheck = null;
  }
}
