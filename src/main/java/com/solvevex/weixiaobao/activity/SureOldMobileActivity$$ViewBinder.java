/*
 * Binds SureOldMobileActivity's six view fields to the layout by id and casts each view to its
 * field type. The two button views also get click listeners that route to the activity's onClick.
 * unbind nulls every field again.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class SureOldMobileActivity$$ViewBinder<T extends SureOldMobileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout missing any of these ids fails the
   * whole bind rather than leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_exchange_cointip, "field 'etExchangeCointip'");
    target.etExchangeCointip = finder.castView(view, R.id.et_exchange_cointip, "field 'etExchangeCointip'");
    view = finder.findRequiredView(source, R.id.et_exchange_name, "field 'etExchangeName'");
    target.etExchangeName = finder.castView(view, R.id.et_exchange_name, "field 'etExchangeName'");
    view = finder.findRequiredView(source, R.id.et_exchange_yz, "field 'etExchangeYz'");
    target.etExchangeYz = finder.castView(view, R.id.et_exchange_yz, "field 'etExchangeYz'");
    view = finder.findRequiredView(source, R.id.tv_exchange_yz, "field 'tvExchangeYz' and method 'onClick'");
    target.tvExchangeYz = finder.castView(view, R.id.tv_exchange_yz, "field 'tvExchangeYz'");
    // DebouncingOnClickListener ignores a repeat click that arrives before its re-enable step has
    // run, and forwards the rest to target.onClick. The activity sets its own listener on this
    // view after binding, which overwrites this one; the same holds for tv_exchange below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_exchange, "field 'tvExchange' and method 'onClick'");
    target.tvExchange = finder.castView(view, R.id.tv_exchange, "field 'tvExchange'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_cur_mobile, "field 'tvCurMobile'");
    target.tvCurMobile = finder.castView(view, R.id.tv_cur_mobile, "field 'tvCurMobile'");
  }

  /**
   * Clears the fields so the activity no longer holds the views; code that reads these fields
   * afterwards gets null.
   */
  @Override public void unbind(T target) {
    target.etExchangeCointip = null;
    target.etExchangeName = null;
    target.etExchangeYz = null;
    target.tvExchangeYz = null;
    target.tvExchange = null;
    target.tvCurMobile = null;
  }
}
