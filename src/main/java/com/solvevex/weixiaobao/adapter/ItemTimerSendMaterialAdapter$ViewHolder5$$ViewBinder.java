/*
 * Binds the video-row holder, which also serves items whose type code is not text, image, voice or
 * article. It stores the status text, cover, play icon, title, time and cancel views on the
 * holder, and unbind sets each of them to null.
 */
package com.solvevex.weixiaobao.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ItemTimerSendMaterialAdapter$ViewHolder5$$ViewBinder<T extends ItemTimerSendMaterialAdapter.ViewHolder5> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_send_status, "field 'tvSendStatus'");
    target.tvSendStatus = finder.castView(view, R.id.tv_send_status, "field 'tvSendStatus'");
    // The cover view gets the video's cover or, when there is no video info, the cover of the
    // first article, as chosen in initVedioView.
    view = finder.findRequiredView(source, R.id.history_video_cover, "field 'historyVideoCover'");
    target.historyVideoCover = finder.castView(view, R.id.history_video_cover, "field 'historyVideoCover'");
    view = finder.findRequiredView(source, R.id.history_video_play, "field 'historyVideoPlay'");
    target.historyVideoPlay = finder.castView(view, R.id.history_video_play, "field 'historyVideoPlay'");
    view = finder.findRequiredView(source, R.id.history_video_title, "field 'historyVideoTitle'");
    target.historyVideoTitle = finder.castView(view, R.id.history_video_title, "field 'historyVideoTitle'");
    // The id and field are spelled histroy, and the field name must match the holder exactly or
    // this assignment will not compile.
    view = finder.findRequiredView(source, R.id.histroy_video_time, "field 'histroyVideoTime'");
    target.histroyVideoTime = finder.castView(view, R.id.histroy_video_time, "field 'histroyVideoTime'");
    // The cancel view is bound last. A missing id here throws only after the five earlier fields
    // are already set.
    view = finder.findRequiredView(source, R.id.tv_cancle_send, "field 'tvCancleSend'");
    target.tvCancleSend = finder.castView(view, R.id.tv_cancle_send, "field 'tvCancleSend'");
  }

  @Override public void unbind(T target) {
    target.tvSendStatus = null;
    target.historyVideoCover = null;
    target.historyVideoPlay = null;
    target.historyVideoTitle = null;
    target.histroyVideoTime = null;
    target.tvCancleSend = null;
  }
}
