/*
 * Connects the views of WechatMaterialAddActivity's layout to its fields through ButterKnife. bind
 * looks up each view by id in source and casts it to the field's type. unbind sets the same
 * thirteen fields back to null. Each lookup uses findRequiredView, so bind either fills every
 * field or fails at the first missing view.
 */
package com.solvevex.weixiaobao.func;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

/**
 * The bound T gives direct write access to the target's fields, so those fields cannot be private.
 */
public class WechatMaterialAddActivity$$ViewBinder<T extends com.solvevex.weixiaobao.func.WechatMaterialAddActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local variable is reused for each lookup in turn.
    View view;
    // The quoted field description is what ButterKnife reports when the id is missing from source
    // or when the view's type does not match the field.
    view = finder.findRequiredView(source, R.id.sw_meta_edit_message, "field 'swHasMessage'");
    target.swHasMessage = finder.castView(view, R.id.sw_meta_edit_message, "field 'swHasMessage'");
    view = finder.findRequiredView(source, R.id.sw_meta_edit_original, "field 'swOriginal'");
    target.swOriginal = finder.castView(view, R.id.sw_meta_edit_original, "field 'swOriginal'");
    view = finder.findRequiredView(source, R.id.tv_change_original, "field 'tvChangeOriginal'");
    target.tvChangeOriginal = finder.castView(view, R.id.tv_change_original, "field 'tvChangeOriginal'");
    view = finder.findRequiredView(source, R.id.tv_originate_author, "field 'tvOriginalAuthor'");
    target.tvOriginalAuthor = finder.castView(view, R.id.tv_originate_author, "field 'tvOriginalAuthor'");
    view = finder.findRequiredView(source, R.id.tv_article_category, "field 'tvCategory'");
    target.tvCategory = finder.castView(view, R.id.tv_article_category, "field 'tvCategory'");
    view = finder.findRequiredView(source, R.id.tv_appreciate_author, "field 'tvAuthorWechat'");
    target.tvAuthorWechat = finder.castView(view, R.id.tv_appreciate_author, "field 'tvAuthorWechat'");
    view = finder.findRequiredView(source, R.id.ll_originate, "field 'llOriginal'");
    target.llOriginal = finder.castView(view, R.id.ll_originate, "field 'llOriginal'");
    view = finder.findRequiredView(source, R.id.tv_reward_tip, "field 'tvRewardTip'");
    target.tvRewardTip = finder.castView(view, R.id.tv_reward_tip, "field 'tvRewardTip'");
    view = finder.findRequiredView(source, R.id.ll_reward_content, "field 'llRewardContent'");
    target.llRewardContent = finder.castView(view, R.id.ll_reward_content, "field 'llRewardContent'");
    view = finder.findRequiredView(source, R.id.tv_author_tip, "field 'tvAuthorTip'");
    target.tvAuthorTip = finder.castView(view, R.id.tv_author_tip, "field 'tvAuthorTip'");
    view = finder.findRequiredView(source, R.id.tv_allow_reprint, "field 'tvAllowReprint'");
    target.tvAllowReprint = finder.castView(view, R.id.tv_allow_reprint, "field 'tvAllowReprint'");
    view = finder.findRequiredView(source, R.id.sw_ads_mode, "field 'swAdsMode'");
    target.swAdsMode = finder.castView(view, R.id.sw_ads_mode, "field 'swAdsMode'");
    view = finder.findRequiredView(source, R.id.ll_ads_mode, "field 'llAdsMode'");
    target.llAdsMode = finder.castView(view, R.id.ll_ads_mode, "field 'llAdsMode'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields set in bind, so each field added there needs a matching line here.
    target.swHasMessage = null;
    target.swOriginal = null;
    target.tvChangeOriginal = null;
    target.tvOriginalAuthor = null;
    target.tvCategory = null;
    target.tvAuthorWechat = null;
    target.llOriginal = null;
    target.tvRewardTip = null;
    target.llRewardContent = null;
    target.tvAuthorTip = null;
    target.tvAllowReprint = null;
    target.swAdsMode = null;
    target.llAdsMode = null;
  }
}
