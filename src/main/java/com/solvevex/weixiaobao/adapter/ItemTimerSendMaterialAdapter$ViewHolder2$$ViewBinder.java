/*
 * Binds the text-row holder: the cancel view, the send-status text, its container and the message
 * text are looked up in the inflated row and stored on the holder, and unbind clears them again.
 */
package com.solvevex.weixiaobao.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ItemTimerSendMaterialAdapter$ViewHolder2$$ViewBinder<T extends ItemTimerSendMaterialAdapter.ViewHolder2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The cancel field of this holder is named tvCancle, so initTextView reads tvCancle, while the
    // other holders use tvCancleSend for the same id.
    view = finder.findRequiredView(source, R.id.tv_cancle_send, "field 'tvCancle'");
    target.tvCancle = finder.castView(view, R.id.tv_cancle_send, "field 'tvCancle'");
    view = finder.findRequiredView(source, R.id.tv_send_status, "field 'tvSendStatus'");
    target.tvSendStatus = finder.castView(view, R.id.tv_send_status, "field 'tvSendStatus'");
    view = finder.findRequiredView(source, R.id.ll_send_status, "field 'llSendStatus'");
    target.llSendStatus = finder.castView(view, R.id.ll_send_status, "field 'llSendStatus'");
    view = finder.findRequiredView(source, R.id.history_text, "field 'historyText'");
    target.historyText = finder.castView(view, R.id.history_text, "field 'historyText'");
  }

  @Override public void unbind(T target) {
    target.tvCancle = null;
    target.tvSendStatus = null;
    target.llSendStatus = null;
    target.historyText = null;
  }
}
