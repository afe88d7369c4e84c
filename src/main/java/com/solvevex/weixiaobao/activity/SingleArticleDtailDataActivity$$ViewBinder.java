/*
 * Connects the activity's fields to views in its inflated layout and sends clicks on the four tab
 * labels to the activity's onClick. bind looks up each id in source through the Finder, casts the
 * view to the field's type and assigns it. unbind later sets every one of those fields back to
 * null. bind must run after the layout is set, because every lookup is required and fails when an
 * id is absent.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

/**
 * Generic over T, so subclasses of the activity bind through the same code. Fields are assigned
 * directly, so in the activity they must be visible to this class and cannot be private.
 */
public class SingleArticleDtailDataActivity$$ViewBinder<T extends SingleArticleDtailDataActivity> implements ViewBinder<T> {
  /**
   * Each findRequiredView call throws when the id is missing from source, with the quoted
   * description in the message. The first missing id stops binding there, and every field after it
   * stays unset.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method because this view feeds both.
    view = finder.findRequiredView(source, R.id.textview_1, "field 'textview1' and method 'onClick'");
    target.textview1 = finder.castView(view, R.id.textview_1, "field 'textview1'");
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been
    // released, so a fast double tap reaches onClick once. All four tab labels share
    // target.onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Underline views are kept as plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.view_1, "field 'view1'");
    target.view1 = view;
    view = finder.findRequiredView(source, R.id.textview_2, "field 'textview2' and method 'onClick'");
    target.textview2 = finder.castView(view, R.id.textview_2, "field 'textview2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_2, "field 'view2'");
    target.view2 = view;
    view = finder.findRequiredView(source, R.id.textview_3, "field 'textview3' and method 'onClick'");
    target.textview3 = finder.castView(view, R.id.textview_3, "field 'textview3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_3, "field 'view3'");
    target.view3 = view;
    view = finder.findRequiredView(source, R.id.textview_4, "field 'textview4' and method 'onClick'");
    target.textview4 = finder.castView(view, R.id.textview_4, "field 'textview4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_4, "field 'view4'");
    target.view4 = view;
    // Charts and the table are cast to the types declared in the activity. castView throws, naming
    // the field, if the view in the layout has another type.
    view = finder.findRequiredView(source, R.id.linechart_single_article, "field 'chart'");
    target.chart = finder.castView(view, R.id.linechart_single_article, "field 'chart'");
    view = finder.findRequiredView(source, R.id.piechart, "field 'piechart'");
    target.piechart = finder.castView(view, R.id.piechart, "field 'piechart'");
    view = finder.findRequiredView(source, R.id.comes_table, "field 'detailRead'");
    target.detailRead = finder.castView(view, R.id.comes_table, "field 'detailRead'");
    view = finder.findRequiredView(source, R.id.ll_read_comes, "field 'llReadComes'");
    target.llReadComes = finder.castView(view, R.id.ll_read_comes, "field 'llReadComes'");
    // The five count labels and their five bar views are bound in pairs, in the same order the
    // activity lists them.
    view = finder.findRequiredView(source, R.id.tv_send1, "field 'tvSend1'");
    target.tvSend1 = finder.castView(view, R.id.tv_send1, "field 'tvSend1'");
    view = finder.findRequiredView(source, R.id.v_send1, "field 'vSend1'");
    target.vSend1 = view;
    view = finder.findRequiredView(source, R.id.tv_send2, "field 'tvSend2'");
    target.tvSend2 = finder.castView(view, R.id.tv_send2, "field 'tvSend2'");
    view = finder.findRequiredView(source, R.id.v_send2, "field 'vSend2'");
    target.vSend2 = view;
    view = finder.findRequiredView(source, R.id.tv_send3, "field 'tvSend3'");
    target.tvSend3 = finder.castView(view, R.id.tv_send3, "field 'tvSend3'");
    view = finder.findRequiredView(source, R.id.v_send3, "field 'vSend3'");
    target.vSend3 = view;
    view = finder.findRequiredView(source, R.id.tv_send4, "field 'tvSend4'");
    target.tvSend4 = finder.castView(view, R.id.tv_send4, "field 'tvSend4'");
    view = finder.findRequiredView(source, R.id.v_send4, "field 'vSend4'");
    target.vSend4 = view;
    view = finder.findRequiredView(source, R.id.tv_send5, "field 'tvSend5'");
    target.tvSend5 = finder.castView(view, R.id.tv_send5, "field 'tvSend5'");
    view = finder.findRequiredView(source, R.id.v_send5, "field 'vSend5'");
    target.vSend5 = view;
    view = finder.findRequiredView(source, R.id.lc_jump_range, "field 'lcJumpRange'");
    target.lcJumpRange = finder.castView(view, R.id.lc_jump_range, "field 'lcJumpRange'");
    view = finder.findRequiredView(source, R.id.lc_read_range, "field 'lcReadRange'");
    target.lcReadRange = finder.castView(view, R.id.lc_read_range, "field 'lcReadRange'");
    view = finder.findRequiredView(source, R.id.iv_money_back, "field 'ivMoneyBack'");
    target.ivMoneyBack = finder.castView(view, R.id.iv_money_back, "field 'ivMoneyBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.iv_msg_more, "field 'ivMsgMore'");
    target.ivMsgMore = finder.castView(view, R.id.iv_msg_more, "field 'ivMsgMore'");
    view = finder.findRequiredView(source, R.id.tip1, "field 'tip1'");
    target.tip1 = finder.castView(view, R.id.tip1, "field 'tip1'");
  }

  /**
   * Clears every bound field so the activity no longer holds its views. The click listeners set in
   * bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.textview1 = null;
    target.view1 = null;
    target.textview2 = null;
    target.view2 = null;
    target.textview3 = null;
    target.view3 = null;
    target.textview4 = null;
    target.view4 = null;
    target.chart = null;
    target.piechart = null;
    target.detailRead = null;
    target.llReadComes = null;
    target.tvSend1 = null;
    target.vSend1 = null;
    target.tvSend2 = null;
    target.vSend2 = null;
    target.tvSend3 = null;
    target.vSend3 = null;
    target.tvSend4 = null;
    target.vSend4 = null;
    target.tvSend5 = null;
    target.vSend5 = null;
    target.lcJumpRange = null;
    target.lcReadRange = null;
    target.ivMoneyBack = null;
    target.title = null;
    target.ivMsgMore = null;
    target.tip1 = null;
  }
}
