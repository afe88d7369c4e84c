/*
 * Connects each @Bind field of OrderDetailsActivity to its view. bind looks up every id in the
 * source, casts it to the field's type and stores it on the target. unbind clears the same fields
 * back to null. ButterKnife.bind in onCreate calls bind, so after that call these views are set
 * and the rest of the activity can use them.
 */
package com.solvevex.weixiaobao.advert;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class OrderDetailsActivity$$ViewBinder<T extends OrderDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from the layout, so every id bound here must
   * exist in activity_order_details. The field-name text is only used in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_area, "field 'tvArea'");
    target.tvArea = finder.castView(view, R.id.tv_area, "field 'tvArea'");
    view = finder.findRequiredView(source, R.id.tv_industry, "field 'tvIndustry'");
    target.tvIndustry = finder.castView(view, R.id.tv_industry, "field 'tvIndustry'");
    view = finder.findRequiredView(source, R.id.tv_fans_sex, "field 'tvFansSex'");
    target.tvFansSex = finder.castView(view, R.id.tv_fans_sex, "field 'tvFansSex'");
    view = finder.findRequiredView(source, R.id.tv_single_price, "field 'tvSinglePrice'");
    target.tvSinglePrice = finder.castView(view, R.id.tv_single_price, "field 'tvSinglePrice'");
    view = finder.findRequiredView(source, R.id.tv_forcast_pay, "field 'tvForcastPay'");
    target.tvForcastPay = finder.castView(view, R.id.tv_forcast_pay, "field 'tvForcastPay'");
    view = finder.findRequiredView(source, R.id.tv_forcast_paytips, "field 'tvForcastPayTips'");
    target.tvForcastPayTips = finder.castView(view, R.id.tv_forcast_paytips, "field 'tvForcastPayTips'");
    view = finder.findRequiredView(source, R.id.tv_push_times, "field 'tvPushTimes1'");
    target.tvPushTimes1 = finder.castView(view, R.id.tv_push_times, "field 'tvPushTimes1'");
    view = finder.findRequiredView(source, R.id.ll_doc, "field 'llDoc'");
    target.llDoc = finder.castView(view, R.id.ll_doc, "field 'llDoc'");
    view = finder.findRequiredView(source, R.id.ll_account, "field 'llAccount'");
    target.llAccount = finder.castView(view, R.id.ll_account, "field 'llAccount'");
    view = finder.findRequiredView(source, R.id.tv_single_price_2, "field 'tvSinglePrice2'");
    target.tvSinglePrice2 = finder.castView(view, R.id.tv_single_price_2, "field 'tvSinglePrice2'");
    view = finder.findRequiredView(source, R.id.tv_push_times_2, "field 'tvPushTimes2'");
    target.tvPushTimes2 = finder.castView(view, R.id.tv_push_times_2, "field 'tvPushTimes2'");
    view = finder.findRequiredView(source, R.id.ll_doc_media, "field 'llDocMedia'");
    target.llDocMedia = finder.castView(view, R.id.ll_doc_media, "field 'llDocMedia'");
    view = finder.findRequiredView(source, R.id.ll_tip, "field 'llTip'");
    target.llTip = finder.castView(view, R.id.ll_tip, "field 'llTip'");
    view = finder.findRequiredView(source, R.id.tv_tui_times_2, "field 'tvTuiTimes2'");
    target.tvTuiTimes2 = finder.castView(view, R.id.tv_tui_times_2, "field 'tvTuiTimes2'");
    view = finder.findRequiredView(source, R.id.tv_tui_times_1, "field 'tvTuiTimes1'");
    target.tvTuiTimes1 = finder.castView(view, R.id.tv_tui_times_1, "field 'tvTuiTimes1'");
    view = finder.findRequiredView(source, R.id.tvTips, "field 'tvtips'");
    target.tvtips = finder.castView(view, R.id.tvTips, "field 'tvtips'");
    view = finder.findRequiredView(source, R.id.iv_zhitou, "field 'ivZhitou'");
    target.ivZhitou = finder.castView(view, R.id.iv_zhitou, "field 'ivZhitou'");
  }

  /**
   * Sets exactly the fields that bind filled back to null, so the target stops holding its views.
   * Code that runs after this must not touch them.
   */
  @Override public void unbind(T target) {
    target.tvArea = null;
    target.tvIndustry = null;
    target.tvFansSex = null;
    target.tvSinglePrice = null;
    target.tvForcastPay = null;
    target.tvForcastPayTips = null;
    target.tvPushTimes1 = null;
    target.llDoc = null;
    target.llAccount = null;
    target.tvSinglePrice2 = null;
    target.tvPushTimes2 = null;
    target.llDocMedia = null;
    target.llTip = null;
    target.tvTuiTimes2 = null;
    target.tvTuiTimes1 = null;
    target.tvtips = null;
    target.ivZhitou = null;
  }
}
