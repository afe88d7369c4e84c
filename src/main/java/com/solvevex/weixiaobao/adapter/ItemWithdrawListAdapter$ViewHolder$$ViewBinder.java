/*
 * Binds the six views of one withdrawal-record row to the fields of an
 * ItemWithdrawListAdapter.ViewHolder when that holder calls ButterKnife.bind, and clears them on
 * unbind.
 */
package com.solvevex.weixiaobao.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ItemWithdrawListAdapter$ViewHolder$$ViewBinder<T extends ItemWithdrawListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id is looked up as a required view, so a layout missing one fails with the quoted field
    // name. The view is then cast to the field's declared type, in the same order the holder
    // declares its fields.
    view = finder.findRequiredView(source, R.id.iv_status, "field 'ivStatus'");
    target.ivStatus = finder.castView(view, R.id.iv_status, "field 'ivStatus'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_money, "field 'tvMoney'");
    target.tvMoney = finder.castView(view, R.id.tv_money, "field 'tvMoney'");
    view = finder.findRequiredView(source, R.id.tv_pay, "field 'tvPay'");
    target.tvPay = finder.castView(view, R.id.tv_pay, "field 'tvPay'");
    view = finder.findRequiredView(source, R.id.item, "field 'item'");
    target.item = finder.castView(view, R.id.item, "field 'item'");
  }

  /**
   * Setting each field to null releases the holder's hold on the row's views.
   */
  @Override public void unbind(T target) {
    target.ivStatus = null;
    target.tvName = null;
    target.tvTime = null;
    target.tvMoney = null;
    target.tvPay = null;
    target.item = null;
  }
}
