/*
 * Connects the five @Bind fields of SetAlipayAccountActivity to views. bind finds each id in
 * source with findRequiredView, which fails when the layout lacks that id, casts the view to the
 * field's type and assigns it to target. unbind sets the same fields back to null.
 */
package com.solvevex.weixiaobao.advert;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class SetAlipayAccountActivity$$ViewBinder<T extends SetAlipayAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_exchange_yz, "field 'etExchangeYz'");
    target.etExchangeYz = finder.castView(view, R.id.et_exchange_yz, "field 'etExchangeYz'");
    view = finder.findRequiredView(source, R.id.tv_exchange_yz, "field 'tvExchangeYz'");
    target.tvExchangeYz = finder.castView(view, R.id.tv_exchange_yz, "field 'tvExchangeYz'");
    view = finder.findRequiredView(source, R.id.tv_cur_mobile, "field 'tvMobile'");
    target.tvMobile = finder.castView(view, R.id.tv_cur_mobile, "field 'tvMobile'");
    view = finder.findRequiredView(source, R.id.tv_change_mobile, "field 'tvChangeMobile'");
    target.tvChangeMobile = finder.castView(view, R.id.tv_change_mobile, "field 'tvChangeMobile'");
    view = finder.findRequiredView(source, R.id.tv_auth, "field 'tv_auth'");
    target.tv_auth = finder.castView(view, R.id.tv_auth, "field 'tv_auth'");
  }

  /**
   * Clears only the five bound fields; etAccount, etName and tvSet are left as onCreate set them.
   */
  @Override public void unbind(T target) {
    target.etExchangeYz = null;
    target.tvExchangeYz = null;
    target.tvMobile = null;
    target.tvChangeMobile = null;
    target.tv_auth = null;
  }
}
