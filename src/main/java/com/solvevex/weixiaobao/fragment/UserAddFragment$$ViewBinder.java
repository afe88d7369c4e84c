/*
 * Binds the eight TextView fields of UserAddFragment to views in the inflated layout and clears
 * them again on unbind.
 */
package com.solvevex.weixiaobao.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class UserAddFragment$$ViewBinder<T extends com.solvevex.weixiaobao.fragment.UserAddFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is found by its layout id and then cast to the field's type. The quoted text names
   * the field in ButterKnife's error if the view is missing or has the wrong type. Since every
   * view here is required, the target's fields are never left null after bind returns.
   */
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.new_friend_cnt, "field 'newFriendCnt'");
    target.newFriendCnt = finder.castView(view, R.id.new_friend_cnt, "field 'newFriendCnt'");
    view = finder.findRequiredView(source, R.id.cancel_friend_cnt, "field 'cancelFriendCnt'");
    target.cancelFriendCnt = finder.castView(view, R.id.cancel_friend_cnt, "field 'cancelFriendCnt'");
    view = finder.findRequiredView(source, R.id.netgain_friend_cnt, "field 'netgainFriendCnt'");
    target.netgainFriendCnt = finder.castView(view, R.id.netgain_friend_cnt, "field 'netgainFriendCnt'");
    view = finder.findRequiredView(source, R.id.tv_new_friend_cnt, "field 'tvNewFriendCnt'");
    target.tvNewFriendCnt = finder.castView(view, R.id.tv_new_friend_cnt, "field 'tvNewFriendCnt'");
    view = finder.findRequiredView(source, R.id.tv_cancel_friend_cnt, "field 'tvCancelFriendCnt'");
    target.tvCancelFriendCnt = finder.castView(view, R.id.tv_cancel_friend_cnt, "field 'tvCancelFriendCnt'");
    view = finder.findRequiredView(source, R.id.tv_netgain_friend_cnt, "field 'tvNetgainFriendCnt'");
    target.tvNetgainFriendCnt = finder.castView(view, R.id.tv_netgain_friend_cnt, "field 'tvNetgainFriendCnt'");
    view = finder.findRequiredView(source, R.id.tv_friend_cnt, "field 'tvFriendCnt'");
    target.tvFriendCnt = finder.castView(view, R.id.tv_friend_cnt, "field 'tvFriendCnt'");
    view = finder.findRequiredView(source, R.id.friend_cnt, "field 'friendCnt'");
    target.friendCnt = finder.castView(view, R.id.friend_cnt, "field 'friendCnt'");
  }

  /**
   * Nulls every bound field. UserAddFragment calls this from onDestroyView, so async callbacks
   * that land later can test a field for null to tell that the view is gone.
   */
  @Override
  public void unbind(T target) {
    target.newFriendCnt = null;
    target.cancelFriendCnt = null;
    target.netgainFriendCnt = null;
    target.tvNewFriendCnt = null;
    target.tvCancelFriendCnt = null;
    target.tvNetgainFriendCnt = null;
    target.tvFriendCnt = null;
    target.friendCnt = null;
  }
}
