/*
 * Connects the six widgets of ItemTechatVideoAdapter.ViewHolder, the cover image, row layout, play
 * marker, info layout, title and time, to views found by id in the bound source. Every lookup is
 * required, so a layout lacking any of these ids fails inside bind rather than later; each found
 * view is then cast to the field's declared type. unbind resets the same six fields to null.
 */
package com.solvevex.weixiaobao.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ItemTechatVideoAdapter$ViewHolder$$ViewBinder<T extends ItemTechatVideoAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_cover, "field 'videoCover'");
    target.videoCover = finder.castView(view, R.id.video_cover, "field 'videoCover'");
    // The row layout is bound from the bare id item; the adapter changes its background to mark
    // the selected video.
    view = finder.findRequiredView(source, R.id.item, "field 'item'");
    target.item = finder.castView(view, R.id.item, "field 'item'");
    view = finder.findRequiredView(source, R.id.mass_video_play, "field 'massVideoPlay'");
    target.massVideoPlay = finder.castView(view, R.id.mass_video_play, "field 'massVideoPlay'");
    view = finder.findRequiredView(source, R.id.mass_video_info, "field 'massVideoInfo'");
    target.massVideoInfo = finder.castView(view, R.id.mass_video_info, "field 'massVideoInfo'");
    view = finder.findRequiredView(source, R.id.video_title, "field 'videoTitle'");
    target.videoTitle = finder.castView(view, R.id.video_title, "field 'videoTitle'");
    view = finder.findRequiredView(source, R.id.video_time, "field 'videoTime'");
    target.videoTime = finder.castView(view, R.id.video_time, "field 'videoTime'");
  }

  @Override public void unbind(T target) {
    target.videoCover = null;
    target.item = null;
    target.massVideoPlay = null;
    target.massVideoInfo = null;
    target.videoTitle = null;
    target.videoTime = null;
  }
}
