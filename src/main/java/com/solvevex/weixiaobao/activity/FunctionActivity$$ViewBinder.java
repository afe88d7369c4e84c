/*
 * Connects FunctionActivity's annotated fields to views in its layout: bind looks up each required
 * view by id, casts it into the matching field and gives the attention button a click handler,
 * while unbind nulls the same four fields so the activity stops holding those views.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class FunctionActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.FunctionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string goes into the error raised when the id is absent; the one lookup
    // feeds both the field and the click listener.
    view = finder.findRequiredView(source, R.id.btn_attention, "field 'btnAttention' and method 'onClick'");
    target.btnAttention = finder.castView(view, R.id.btn_attention, "field 'btnAttention'");
    // The debouncing listener drops rapid repeat taps and forwards the rest to target.onClick().
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_no_content, "field 'llNoContent'");
    target.llNoContent = finder.castView(view, R.id.ll_no_content, "field 'llNoContent'");
    view = finder.findRequiredView(source, R.id.ll_content, "field 'llContent'");
    target.llContent = finder.castView(view, R.id.ll_content, "field 'llContent'");
    // The avatar field uses the ic_my_menu id, the same view that FunctionActivity gives its own
    // menu click listener.
    view = finder.findRequiredView(source, R.id.ic_my_menu, "field 'gzhAvatar'");
    target.gzhAvatar = finder.castView(view, R.id.ic_my_menu, "field 'gzhAvatar'");
  }

  @Override public void unbind(T target) {
    target.btnAttention = null;
    target.llNoContent = null;
    target.llContent = null;
    target.gzhAvatar = null;
  }
}
