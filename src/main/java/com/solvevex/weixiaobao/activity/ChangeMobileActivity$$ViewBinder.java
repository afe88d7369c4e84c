/*
 * Binds ChangeMobileActivity's six views from their layout ids into its fields, and clears those
 * fields again. bind looks up each id with findRequiredView and casts it to the field's type. For
 * the two tappable text views it also installs a debouncing listener that forwards taps to the
 * target's onClick. unbind nulls the same six fields, so the activity keeps no view references
 * after it.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class ChangeMobileActivity$$ViewBinder<T extends ChangeMobileActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the description string when the id is absent from source, so
        // every id listed here must exist in the layout the target set before binding.
        view = finder.findRequiredView(source, R.id.et_exchange_cointip, "field 'etExchangeCointip'");
        target.etExchangeCointip = finder.castView(view, R.id.et_exchange_cointip, "field 'etExchangeCointip'");
        view = finder.findRequiredView(source, R.id.et_exchange_name, "field 'etExchangeName'");
        target.etExchangeName = finder.castView(view, R.id.et_exchange_name, "field 'etExchangeName'");
        view = finder.findRequiredView(source, R.id.et_exchange_yz, "field 'etExchangeYz'");
        target.etExchangeYz = finder.castView(view, R.id.et_exchange_yz, "field 'etExchangeYz'");
        view = finder.findRequiredView(source, R.id.tv_exchange_yz, "field 'tvExchangeYz' and method 'onClick'");
        target.tvExchangeYz = finder.castView(view, R.id.tv_exchange_yz, "field 'tvExchangeYz'");
        // Taps are debounced and then forwarded to onClick(View); a listener that the activity
        // sets on this view later replaces this one.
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
     * Nulls exactly the fields bind filled; the click listeners already attached to the views are
     * not removed.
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
