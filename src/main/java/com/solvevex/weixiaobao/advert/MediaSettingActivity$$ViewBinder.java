/*
 * Binds the three annotated views of MediaSettingActivity by id into its fields. findRequiredView
 * throws an exception naming the field if a view is missing, so the layout must contain all three
 * ids.
 */
package com.solvevex.weixiaobao.advert;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class MediaSettingActivity$$ViewBinder<T extends MediaSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_choose_time, "field 'ivChooseTime'");
    target.ivChooseTime = finder.castView(view, R.id.iv_choose_time, "field 'ivChooseTime'");
    view = finder.findRequiredView(source, R.id.tv_push_time2, "field 'tvPushTime2'");
    target.tvPushTime2 = finder.castView(view, R.id.tv_push_time2, "field 'tvPushTime2'");
    view = finder.findRequiredView(source, R.id.ll_push_time2, "field 'llPushTime2'");
    target.llPushTime2 = finder.castView(view, R.id.ll_push_time2, "field 'llPushTime2'");
  }

  /**
   * Clears the same three fields so the activity stops holding the views.
   */
  @Override public void unbind(T target) {
    target.ivChooseTime = null;
    target.tvPushTime2 = null;
    target.llPushTime2 = null;
  }
}
