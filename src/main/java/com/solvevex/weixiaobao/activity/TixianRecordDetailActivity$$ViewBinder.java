/*
 * Fills and clears the bound TextView fields of TixianRecordDetailActivity, one field per view id
 * in its layout.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

/**
 * ButterKnife.bind finds this binder by the activity's class name followed by $$ViewBinder.
 */
public class TixianRecordDetailActivity$$ViewBinder<T extends TixianRecordDetailActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * For each field, the view is found by id with findRequiredView, then cast to the field's type
   * and assigned. findRequiredView fails with the given field description when the layout lacks
   * that id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_coin_id, "field 'tvCoinId'");
    target.tvCoinId = finder.castView(view, R.id.tv_coin_id, "field 'tvCoinId'");
    view = finder.findRequiredView(source, R.id.tv_state, "field 'tvState'");
    target.tvState = finder.castView(view, R.id.tv_state, "field 'tvState'");
    view = finder.findRequiredView(source, R.id.tv_money, "field 'tvMoney'");
    target.tvMoney = finder.castView(view, R.id.tv_money, "field 'tvMoney'");
    view = finder.findRequiredView(source, R.id.tv_coin_remain, "field 'tvCoinRemain'");
    target.tvCoinRemain = finder.castView(view, R.id.tv_coin_remain, "field 'tvCoinRemain'");
    view = finder.findRequiredView(source, R.id.tv_coin_enable, "field 'tvCoinEnable'");
    target.tvCoinEnable = finder.castView(view, R.id.tv_coin_enable, "field 'tvCoinEnable'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_account, "field 'tvAccount'");
    target.tvAccount = finder.castView(view, R.id.tv_account, "field 'tvAccount'");
    view = finder.findRequiredView(source, R.id.tv_ask_time, "field 'tvAskTime'");
    target.tvAskTime = finder.castView(view, R.id.tv_ask_time, "field 'tvAskTime'");
    view = finder.findRequiredView(source, R.id.tv_get_time, "field 'tvGetTime'");
    target.tvGetTime = finder.castView(view, R.id.tv_get_time, "field 'tvGetTime'");
  }

  /**
   * Nulls every bound field so the activity stops referencing its views; no views are looked up
   * here.
   */
  @Override public void unbind(T target) {
    target.tvCoinId = null;
    target.tvState = null;
    target.tvMoney = null;
    target.tvCoinRemain = null;
    target.tvCoinEnable = null;
    target.tvName = null;
    target.tvAccount = null;
    target.tvAskTime = null;
    target.tvGetTime = null;
  }
}
