/*
 * Connects ManageAccountActivity's annotated fields to its layout. bind looks up each view by id,
 * casts it to the field's type and stores it on the activity. It also gives the phone, QQ and
 * WeChat rows a click listener that forwards to onViewClicked. unbind clears the same twelve
 * fields.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class ManageAccountActivity$$ViewBinder<T extends ManageAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not in the inflated layout, so the layout and these
    // ids must change together. The quoted text names the field in that error.
    view = finder.findRequiredView(source, R.id.wxb_id, "field 'wxbId'");
    target.wxbId = finder.castView(view, R.id.wxb_id, "field 'wxbId'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_phone, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.item_change_phone, "field 'itemChangePhone' and method 'onViewClicked'");
    target.itemChangePhone = finder.castView(view, R.id.item_change_phone, "field 'itemChangePhone'");
    // DebouncingOnClickListener ignores a click that arrives just after another one, so a quick
    // double tap reaches onViewClicked once. The same listener pattern is repeated for item_qq and
    // item_wechat.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_email, "field 'tvEmail'");
    target.tvEmail = finder.castView(view, R.id.tv_email, "field 'tvEmail'");
    view = finder.findRequiredView(source, R.id.item_email, "field 'itemEmail'");
    target.itemEmail = finder.castView(view, R.id.item_email, "field 'itemEmail'");
    view = finder.findRequiredView(source, R.id.tv_qq, "field 'tvQq'");
    target.tvQq = finder.castView(view, R.id.tv_qq, "field 'tvQq'");
    view = finder.findRequiredView(source, R.id.item_qq, "field 'itemQq' and method 'onViewClicked'");
    target.itemQq = finder.castView(view, R.id.item_qq, "field 'itemQq'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_wechat, "field 'tvWechat'");
    target.tvWechat = finder.castView(view, R.id.tv_wechat, "field 'tvWechat'");
    view = finder.findRequiredView(source, R.id.item_wechat, "field 'itemWechat' and method 'onViewClicked'");
    target.itemWechat = finder.castView(view, R.id.item_wechat, "field 'itemWechat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_true_name, "field 'tvTrueName'");
    target.tvTrueName = finder.castView(view, R.id.tv_true_name, "field 'tvTrueName'");
    view = finder.findRequiredView(source, R.id.tv_auth_tag, "field 'tvAuthTag'");
    target.tvAuthTag = finder.castView(view, R.id.tv_auth_tag, "field 'tvAuthTag'");
    view = finder.findRequiredView(source, R.id.ll_auth, "field 'llAuth'");
    target.llAuth = finder.castView(view, R.id.ll_auth, "field 'llAuth'");
  }

  /**
   * Sets every field that bind filled back to null. Add a line here for each field added to bind.
   */
  @Override public void unbind(T target) {
    target.wxbId = null;
    target.tvPhone = null;
    target.itemChangePhone = null;
    target.tvEmail = null;
    target.itemEmail = null;
    target.tvQq = null;
    target.itemQq = null;
    target.tvWechat = null;
    target.itemWechat = null;
    target.tvTrueName = null;
    target.tvAuthTag = null;
    target.llAuth = null;
  }
}
