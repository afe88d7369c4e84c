/*
 * Binds the voice-row holder: it looks up the status text, the voice button image, the text view
 * named historyVoiceLength and the cancel view, then stores them on the holder; unbind clears all
 * four.
 */
package com.solvevex.weixiaobao.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ItemTimerSendMaterialAdapter$ViewHolder4$$ViewBinder<T extends ItemTimerSendMaterialAdapter.ViewHolder4> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_send_status, "field 'tvSendStatus'");
    target.tvSendStatus = finder.castView(view, R.id.tv_send_status, "field 'tvSendStatus'");
    view = finder.findRequiredView(source, R.id.history_voice_btn, "field 'historyVoiceBtn'");
    target.historyVoiceBtn = finder.castView(view, R.id.history_voice_btn, "field 'historyVoiceBtn'");
    // initVoiceView writes the audio title into historyVoiceLength, so despite its name this view
    // shows the title text, or an empty string when there is no audio info.
    view = finder.findRequiredView(source, R.id.history_voice_length, "field 'historyVoiceLength'");
    target.historyVoiceLength = finder.castView(view, R.id.history_voice_length, "field 'historyVoiceLength'");
    view = finder.findRequiredView(source, R.id.tv_cancle_send, "field 'tvCancleSend'");
    target.tvCancleSend = finder.castView(view, R.id.tv_cancle_send, "field 'tvCancleSend'");
  }

  @Override public void unbind(T target) {
    target.tvSendStatus = null;
    target.historyVoiceBtn = null;
    target.historyVoiceLength = null;
    target.tvCancleSend = null;
  }
}
