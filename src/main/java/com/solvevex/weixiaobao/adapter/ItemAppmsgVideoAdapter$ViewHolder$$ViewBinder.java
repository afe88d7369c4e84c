/*
 * Looks up the six views a video row needs by id and stores them in the holder's fields: item,
 * cover, play icon, info block, title and time. findRequiredView fails with the quoted field name
 * if the layout lacks an id, and castView converts each found view to the field's type. unbind
 * sets all six fields back to null, so the holder no longer keeps the row's views.
 */
package com.solvevex.weixiaobao.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ItemAppmsgVideoAdapter$ViewHolder$$ViewBinder<T extends ItemAppmsgVideoAdapter.ViewHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item, "field 'item'");
    target.item = finder.castView(view, R.id.item, "field 'item'");
    view = finder.findRequiredView(source, R.id.video_cover, "field 'videoCover'");
    target.videoCover = finder.castView(view, R.id.video_cover, "field 'videoCover'");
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
    target.item = null;
    target.videoCover = null;
    target.massVideoPlay = null;
    target.massVideoInfo = null;
    target.videoTitle = null;
    target.videoTime = null;
  }
}
