/*
 * Binds six views of the voice-recording fragment's layout by id into its fields. Four of them,
 * the start/stop button, the redo and use buttons and the back icon, get debounced click listeners
 * that all forward to the fragment's one onClick, which tells them apart by id. unbind clears
 * every field that bind set.
 */
package com.solvevex.weixiaobao.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class FragEditNewvoiceFragment$$ViewBinder<T extends FragEditNewvoiceFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, using the quoted description, if the id is not found in source, so
    // each of these ids must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.tv_voice_time, "field 'chronometer'");
    target.chronometer = finder.castView(view, R.id.tv_voice_time, "field 'chronometer'");
    view = finder.findRequiredView(source, R.id.tv_voice_setting, "field 'btnOpreate' and method 'onClick'");
    target.btnOpreate = finder.castView(view, R.id.tv_voice_setting, "field 'btnOpreate'");
    // DebouncingOnClickListener ignores a click that comes too soon after an earlier one and
    // passes the rest to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_reget_voice, "field 'tvRegetVoice' and method 'onClick'");
    target.tvRegetVoice = finder.castView(view, R.id.tv_reget_voice, "field 'tvRegetVoice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_use_voice, "field 'tvUseVoice' and method 'onClick'");
    target.tvUseVoice = finder.castView(view, R.id.tv_use_voice, "field 'tvUseVoice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_back0, "field 'ivBack0' and method 'onClick'");
    target.ivBack0 = finder.castView(view, R.id.iv_back0, "field 'ivBack0'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // Only the animated indicator gets no listener; it is just shown or hidden.
    view = finder.findRequiredView(source, R.id.gif_read_load, "field 'gifReadLoad'");
    target.gifReadLoad = finder.castView(view, R.id.gif_read_load, "field 'gifReadLoad'");
  }

  /**
   * Clearing the fields means the fragment holds no view references once its view is gone.
   */
  @Override public void unbind(T target) {
    target.chronometer = null;
    target.btnOpreate = null;
    target.tvRegetVoice = null;
    target.tvUseVoice = null;
    target.ivBack0 = null;
    target.gifReadLoad = null;
  }
}
