/*
 * Binds the image-row holder: it finds the status text, its container, the image view and the
 * cancel view in the inflated row, stores each on the holder, and unbind sets them to null.
 */
package com.solvevex.weixiaobao.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ItemTimerSendMaterialAdapter$ViewHolder3$$ViewBinder<T extends ItemTimerSendMaterialAdapter.ViewHolder3> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_send_status, "field 'tvSendStatus'");
    target.tvSendStatus = finder.castView(view, R.id.tv_send_status, "field 'tvSendStatus'");
    view = finder.findRequiredView(source, R.id.ll_send_status, "field 'llSendStatus'");
    target.llSendStatus = finder.castView(view, R.id.ll_send_status, "field 'llSendStatus'");
    // historyImage is the view that initImageView passes to WebchatComponent.displayImage. A
    // layout without this id throws here, before any image loads.
    view = finder.findRequiredView(source, R.id.history_image, "field 'historyImage'");
    target.historyImage = finder.castView(view, R.id.history_image, "field 'historyImage'");
    view = finder.findRequiredView(source, R.id.tv_cancle_send, "field 'tvCancleSend'");
    target.tvCancleSend = finder.castView(view, R.id.tv_cancle_send, "field 'tvCancleSend'");
  }

  @Override public void unbind(T target) {
    target.tvSendStatus = null;
    target.llSendStatus = null;
    target.historyImage = null;
    target.tvCancleSend = null;
  }
}
