/*
 * Fills AddQQMusicActivity's rlSearchCancle field from the rl_search_cancle view on bind and sets
 * it to null on unbind.
 */
package com.solvevex.weixiaobao.newfunc;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class AddQQMusicActivity$$ViewBinder<T extends AddQQMusicActivity> implements ButterKnife.ViewBinder<T> {

  public AddQQMusicActivity$$ViewBinder() {
  }

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout lacks this view, and the message names the field.
    view = (View) finder.findRequiredView(source, R.id.rl_search_cancle, "field 'rlSearchCancle'");
    target.rlSearchCancle = (LinearLayout) finder.castView(view, R.id.rl_search_cancle, "field 'rlSearchCancle'");
  }

  @Override
  public void unbind(T target) {
    target.rlSearchCancle = null;
  }
}
