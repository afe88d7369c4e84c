// View binder of activity.MeActivity, written as ButterKnife 7's annotation processor would from
// the class's @Bind and @OnClick annotations (the processor does not run in this build): it looks
// up the ten bound views and routes the six ad-market entries to MeActivity.onClick(View).
package com.solvevex.weixiaobao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

/**
 * bind assigns MeActivity's fields from the given source and wires its clicks; unbind clears the
 * same fields.
 */
public class MeActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.MeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted description when the id is not in the inflated layout,
   * so the layout must hold every id used here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up first and then cast to the field's type. The description string names
    // the field for the error message.
    view = finder.findRequiredView(source, R.id.ll_wxb_id, "field 'll_wxb_id'");
    target.ll_wxb_id = finder.castView(view, R.id.ll_wxb_id, "field 'll_wxb_id'");
    view = finder.findRequiredView(source, R.id.ll_content, "field 'llContent'");
    target.llContent = finder.castView(view, R.id.ll_content, "field 'llContent'");
    view = finder.findRequiredView(source, R.id.ll_no_web, "field 'llDataNocontent'");
    target.llDataNocontent = finder.castView(view, R.id.ll_no_web, "field 'llDataNocontent'");
    view = finder.findRequiredView(source, R.id.ll_recommend, "field 'llRecommend'");
    target.llRecommend = finder.castView(view, R.id.ll_recommend, "field 'llRecommend'");
    view = finder.findRequiredView(source, R.id.ll_extra_money, "field 'llExtraMoney'");
    target.llExtraMoney = finder.castView(view, R.id.ll_extra_money, "field 'llExtraMoney'");
    view = finder.findRequiredView(source, R.id.tv_extra_money, "field 'tvExtraMoney'");
    target.tvExtraMoney = finder.castView(view, R.id.tv_extra_money, "field 'tvExtraMoney'");
    view = finder.findRequiredView(source, R.id.tv_wxb_phone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_wxb_phone, "field 'tvPhone'");
    // Three views are both fields and click targets, so the found view is stored and then given
    // the click listener.
    view = finder.findRequiredView(source, R.id.tv_account_expand, "field 'tvAccountExpand' and method 'onClick'");
    target.tvAccountExpand = finder.castView(view, R.id.tv_account_expand, "field 'tvAccountExpand'");
    click(view, target);
    view = finder.findRequiredView(source, R.id.tv_personal_expand, "field 'tvPersonalExpand' and method 'onClick'");
    target.tvPersonalExpand = finder.castView(view, R.id.tv_personal_expand, "field 'tvPersonalExpand'");
    click(view, target);
    view = finder.findRequiredView(source, R.id.tv_account_doc, "field 'tvAccountDoc' and method 'onClick'");
    target.tvAccountDoc = finder.castView(view, R.id.tv_account_doc, "field 'tvAccountDoc'");
    click(view, target);
    // These three views only take clicks and are stored in no field.
    click(finder.findRequiredView(source, R.id.rl_me_recommend, "method 'onClick'"), target);
    click(finder.findRequiredView(source, R.id.ll_gift, "method 'onClick'"), target);
    click(finder.findRequiredView(source, R.id.rl_order_message, "method 'onClick'"), target);
  }

  /**
   * The debouncing listener drops a click that follows too soon after one already sent, so a
   * double tap calls onClick once.
   */
  private void click(View view, final T target) {
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the ten fields are cleared. The click listeners stay on the views, holding the target
   * until the views are gone.
   */
  @Override public void unbind(T target) {
    target.ll_wxb_id = null;
    target.llContent = null;
    target.llDataNocontent = null;
    target.llRecommend = null;
    target.llExtraMoney = null;
    target.tvExtraMoney = null;
    target.tvPhone = null;
    target.tvAccountExpand = null;
    target.tvPersonalExpand = null;
    target.tvAccountDoc = null;
  }
}
