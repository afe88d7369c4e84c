/*
 * Connects each annotated view field of the activity to its view in the inflated layout, and sends
 * clicks on six of those views to the activity's one onClick handler. bind looks up each id
 * through the finder, casts the view to the field's type and stores it on the target. unbind later
 * sets the same 27 fields back to null. The activity calls ButterKnife.bind right after
 * setContentView, so every id here must exist in that layout.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

/**
 * T is bounded by the activity so the binder can assign its fields directly. Those fields
 * therefore cannot be private, and each must have a type the cast view fits.
 */
public class PublisherDetailDataActivity$$ViewBinder<T extends PublisherDetailDataActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through the finder with source as the root. The description strings only feed
   * error messages: findRequiredView fails when an id is missing, and castView fails when the view
   * is not of the field's type. A layout edit that drops or retypes one of these views therefore
   * breaks binding at startup rather than later.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup; each listener below is attached before view is
    // reassigned, so it lands on the right view.
    View view;
    view = finder.findRequiredView(source, R.id.rl_type, "field 'rlType' and method 'onClick'");
    target.rlType = finder.castView(view, R.id.rl_type, "field 'rlType'");
    // Every click listener forwards to the same target.onClick, which tells the views apart by id.
    // The debouncing base class discards clicks that arrive too soon after one it has already
    // passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_week, "field 'tvWeek' and method 'onClick'");
    target.tvWeek = finder.castView(view, R.id.tv_week, "field 'tvWeek'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The order of these blocks carries no dependency, since each one reads only its own id.
    view = finder.findRequiredView(source, R.id.iv_full, "field 'ivFull' and method 'onClick'");
    target.ivFull = finder.castView(view, R.id.iv_full, "field 'ivFull'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_two_week, "field 'tvTwoWeek' and method 'onClick'");
    target.tvTwoWeek = finder.castView(view, R.id.tv_two_week, "field 'tvTwoWeek'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_month, "field 'tvMonth' and method 'onClick'");
    target.tvMonth = finder.castView(view, R.id.tv_month, "field 'tvMonth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_more_day, "field 'tvMoreDay' and method 'onClick'");
    target.tvMoreDay = finder.castView(view, R.id.tv_more_day, "field 'tvMoreDay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From here on the views are bound as fields only; their clicks are not routed to onClick.
    view = finder.findRequiredView(source, R.id.chart, "field 'chart'");
    target.chart = finder.castView(view, R.id.chart, "field 'chart'");
    view = finder.findRequiredView(source, R.id.detail_middle_table, "field 'detailMiddleTable'");
    target.detailMiddleTable = finder.castView(view, R.id.detail_middle_table, "field 'detailMiddleTable'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
    target.tvType = finder.castView(view, R.id.tv_type, "field 'tvType'");
    view = finder.findRequiredView(source, R.id.ll_select_article, "field 'llSelectArticle'");
    target.llSelectArticle = finder.castView(view, R.id.ll_select_article, "field 'llSelectArticle'");
    view = finder.findRequiredView(source, R.id.ll_select_article0, "field 'llSelectArticle0'");
    target.llSelectArticle0 = finder.castView(view, R.id.ll_select_article0, "field 'llSelectArticle0'");
    view = finder.findRequiredView(source, R.id.my_scrollView, "field 'myScrollView'");
    target.myScrollView = finder.castView(view, R.id.my_scrollView, "field 'myScrollView'");
    view = finder.findRequiredView(source, R.id.tv_new, "field 'tvNew'");
    target.tvNew = finder.castView(view, R.id.tv_new, "field 'tvNew'");
    view = finder.findRequiredView(source, R.id.tv_cancle, "field 'tvCancle'");
    target.tvCancle = finder.castView(view, R.id.tv_cancle, "field 'tvCancle'");
    view = finder.findRequiredView(source, R.id.tv_add, "field 'tvAdd'");
    target.tvAdd = finder.castView(view, R.id.tv_add, "field 'tvAdd'");
    view = finder.findRequiredView(source, R.id.tv_all, "field 'tvAll'");
    target.tvAll = finder.castView(view, R.id.tv_all, "field 'tvAll'");
    view = finder.findRequiredView(source, R.id.ll_all_data, "field 'llAllData'");
    target.llAllData = finder.castView(view, R.id.ll_all_data, "field 'llAllData'");
    view = finder.findRequiredView(source, R.id.tv_tip1, "field 'tvTip1'");
    target.tvTip1 = finder.castView(view, R.id.tv_tip1, "field 'tvTip1'");
    view = finder.findRequiredView(source, R.id.tv_tip2, "field 'tvTip2'");
    target.tvTip2 = finder.castView(view, R.id.tv_tip2, "field 'tvTip2'");
    view = finder.findRequiredView(source, R.id.tv_tip3, "field 'tvTip3'");
    target.tvTip3 = finder.castView(view, R.id.tv_tip3, "field 'tvTip3'");
    view = finder.findRequiredView(source, R.id.tv_tip4, "field 'tvTip4'");
    target.tvTip4 = finder.castView(view, R.id.tv_tip4, "field 'tvTip4'");
    view = finder.findRequiredView(source, R.id.tv_tabe_tip1, "field 'tvTabeTip1'");
    target.tvTabeTip1 = finder.castView(view, R.id.tv_tabe_tip1, "field 'tvTabeTip1'");
    view = finder.findRequiredView(source, R.id.tv_tabe_tip2, "field 'tvTabeTip2'");
    target.tvTabeTip2 = finder.castView(view, R.id.tv_tabe_tip2, "field 'tvTabeTip2'");
    view = finder.findRequiredView(source, R.id.tv_tabe_tip3, "field 'tvTabeTip3'");
    target.tvTabeTip3 = finder.castView(view, R.id.tv_tabe_tip3, "field 'tvTabeTip3'");
    view = finder.findRequiredView(source, R.id.tv_tabe_tip4, "field 'tvTabeTip4'");
    target.tvTabeTip4 = finder.castView(view, R.id.tv_tabe_tip4, "field 'tvTabeTip4'");
    view = finder.findRequiredView(source, R.id.ll_middle, "field 'llMiddle'");
    target.llMiddle = finder.castView(view, R.id.ll_middle, "field 'llMiddle'");
    view = finder.findRequiredView(source, R.id.detail_end_table, "field 'detailEndTable'");
    target.detailEndTable = finder.castView(view, R.id.detail_end_table, "field 'detailEndTable'");
  }

  /**
   * Only the field references are cleared. The click listeners set in bind stay attached, and any
   * later use of these fields by the activity meets null.
   */
  @Override
  public void unbind(T target) {
    target.rlType = null;
    target.tvWeek = null;
    target.ivFull = null;
    target.tvTwoWeek = null;
    target.tvMonth = null;
    target.tvMoreDay = null;
    target.chart = null;
    target.detailMiddleTable = null;
    target.tvType = null;
    target.llSelectArticle = null;
    target.llSelectArticle0 = null;
    target.myScrollView = null;
    target.tvNew = null;
    target.tvCancle = null;
    target.tvAdd = null;
    target.tvAll = null;
    target.llAllData = null;
    target.tvTip1 = null;
    target.tvTip2 = null;
    target.tvTip3 = null;
    target.tvTip4 = null;
    target.tvTabeTip1 = null;
    target.tvTabeTip2 = null;
    target.tvTabeTip3 = null;
    target.tvTabeTip4 = null;
    target.llMiddle = null;
    target.detailEndTable = null;
  }
}
