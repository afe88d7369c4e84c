/*
 * Wires WechatActivity's layout into its fields and its click handler. bind finds each required
 * view under source by id and casts it into the matching field. For the six clickable views it
 * installs a listener that forwards the click to the single onClick, which tells them apart by
 * view id. unbind clears the same eight fields so the activity no longer holds the views.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class WechatActivity$$ViewBinder<T extends WechatActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is missing from the layout, so
    // dropping any of these ids from the layout breaks binding in onCreate.
    view = finder.findRequiredView(source, R.id.ic_my_menu, "field 'icMyMenu' and method 'onClick'");
    target.icMyMenu = finder.castView(view, R.id.ic_my_menu, "field 'icMyMenu'");
    // DebouncingOnClickListener drops further clicks until the main thread has run once more, so a
    // fast double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.message_bar_msg, "field 'tvMessage' and method 'onClick'");
    target.tvMessage = finder.castView(view, R.id.message_bar_msg, "field 'tvMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.message_bar_fans, "field 'tvFans' and method 'onClick'");
    target.tvFans = finder.castView(view, R.id.message_bar_fans, "field 'tvFans'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_msg_tab, "field 'llMsgTab' and method 'onClick'");
    target.llMsgTab = finder.castView(view, R.id.ll_msg_tab, "field 'llMsgTab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_guanli, "field 'tvGuanli' and method 'onClick'");
    target.tvGuanli = finder.castView(view, R.id.tv_guanli, "field 'tvGuanli'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // viewPager and activityWechat are bound without a listener because they are not in the
    // activity's @OnClick list.
    view = finder.findRequiredView(source, R.id.vp_message, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.vp_message, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.ll_data_content, "field 'llDataContent' and method 'onClick'");
    target.llDataContent = finder.castView(view, R.id.ll_data_content, "field 'llDataContent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_wechat, "field 'activityWechat'");
    target.activityWechat = finder.castView(view, R.id.activity_wechat, "field 'activityWechat'");
  }

  /**
   * Only the fields are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.icMyMenu = null;
    target.tvMessage = null;
    target.tvFans = null;
    target.llMsgTab = null;
    target.tvGuanli = null;
    target.viewPager = null;
    target.llDataContent = null;
    target.activityWechat = null;
  }
}
