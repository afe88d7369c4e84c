/*
 * Wires the six annotated views of FragGrabVedioUrlFragment from an inflated layout, routes clicks
 * on the back icon and on the confirm text to the fragment's onClick, and clears the same six
 * fields again in unbind.
 */
package com.solvevex.weixiaobao.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class FragGrabVedioUrlFragment$$ViewBinder<T extends FragGrabVedioUrlFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout without any of these ids makes the bind throw instead of
   * leaving a field null. The string argument only names the field in that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_get_voice, "field 'llGetVoice'");
    target.llGetVoice = finder.castView(view, R.id.ll_get_voice, "field 'llGetVoice'");
    view = finder.findRequiredView(source, R.id.iv_back0, "field 'ivBack0' and method 'onClick'");
    target.ivBack0 = finder.castView(view, R.id.iv_back0, "field 'ivBack0'");
    // DebouncingOnClickListener ignores further clicks until the main looper re-enables it, so a
    // quick double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_account_num, "field 'tvAccountNum' and method 'onClick'");
    target.tvAccountNum = finder.castView(view, R.id.tv_account_num, "field 'tvAccountNum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_name, "field 'etName'");
    target.etName = finder.castView(view, R.id.et_name, "field 'etName'");
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
    target.tvTip = finder.castView(view, R.id.tv_tip, "field 'tvTip'");
    view = finder.findRequiredView(source, R.id.iv_clean, "field 'ivClean'");
    target.ivClean = finder.castView(view, R.id.iv_clean, "field 'ivClean'");
  }

  /**
   * Nulls every bound field so that the fragment holds no views after its view is destroyed. The
   * click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.llGetVoice = null;
    target.ivBack0 = null;
    target.tvAccountNum = null;
    target.etName = null;
    target.tvTip = null;
    target.ivClean = null;
  }
}
