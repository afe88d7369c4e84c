/*
 * Looks up seven views of the real-name form by id and stores each one, cast to the field's
 * declared type, in the matching field of an AuthUserActivity. unbind sets the same seven fields
 * back to null. bind has to run before the activity uses any of these fields, and AuthUserActivity
 * runs it through ButterKnife.bind(this) in onCreate.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class AuthUserActivity$$ViewBinder<T extends AuthUserActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the layout has no view with this id. The quoted text only names
    // the field in that failure message.
    view = finder.findRequiredView(source, R.id.et_exchange_cointip, "field 'etExchangeCointip'");
    // castView casts to the type of the field being assigned, so a layout widget of another class
    // fails here rather than later.
    target.etExchangeCointip = finder.castView(view, R.id.et_exchange_cointip, "field 'etExchangeCointip'");
    view = finder.findRequiredView(source, R.id.et_exchange_name, "field 'etExchangeName'");
    target.etExchangeName = finder.castView(view, R.id.et_exchange_name, "field 'etExchangeName'");
    view = finder.findRequiredView(source, R.id.item_change_phone, "field 'itemChangePhone'");
    target.itemChangePhone = finder.castView(view, R.id.item_change_phone, "field 'itemChangePhone'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_phone, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.et_number, "field 'etNumber'");
    target.etNumber = finder.castView(view, R.id.et_number, "field 'etNumber'");
    view = finder.findRequiredView(source, R.id.tv_exchange, "field 'tvExchange'");
    target.tvExchange = finder.castView(view, R.id.tv_exchange, "field 'tvExchange'");
    view = finder.findRequiredView(source, R.id.tv_cur_mobile, "field 'tvCurMobile'");
    target.tvCurMobile = finder.castView(view, R.id.tv_cur_mobile, "field 'tvCurMobile'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields means the activity stops holding its views after unbinding.
    target.etExchangeCointip = null;
    target.etExchangeName = null;
    target.itemChangePhone = null;
    target.tvPhone = null;
    target.etNumber = null;
    target.tvExchange = null;
    target.tvCurMobile = null;
  }
}
