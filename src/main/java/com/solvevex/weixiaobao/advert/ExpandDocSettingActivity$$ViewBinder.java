/*
 * Connects the views of an ExpandDocSettingActivity layout to the activity's view fields and later
 * releases them. bind walks a fixed list of resource ids, fetches each view from the given source
 * through the ButterKnife finder and casts it to the type of the matching field. unbind sets the
 * same fields back to null. bind can only succeed once the layout holding all these ids is in
 * place in the source, and the fields refer to views only between a bind and the matching unbind.
 */
package com.solvevex.weixiaobao.advert;

import android.view.View;

import com.solvevex.weixiaobao.R;

/**
 * The bound T lets a subclass of the activity use this binder too. Fields are written directly, so
 * each one must be visible from this package rather than private.
 */
public class ExpandDocSettingActivity$$ViewBinder<T extends com.solvevex.weixiaobao.advert.ExpandDocSettingActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws an exception carrying the quoted description when no view has that id,
   * so a layout missing any of these ids stops binding at the first gap. Fields earlier in the
   * list are then already set and later ones are left untouched. source is whatever the finder
   * searches, such as the activity itself or a root view.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; it only carries each found view into the cast on the
    // next line.
    View view;
    view = finder.findRequiredView(source, R.id.et_meta_alias, "field 'etMetaAlias'");
    // castView casts to the declared type of etMetaAlias, inferred from the assignment. It reports
    // the same description if the view under that id has an incompatible class.
    target.etMetaAlias = finder.castView(view, R.id.et_meta_alias, "field 'etMetaAlias'");
    // Field names and ids do not always match in wording. tvStartDate and llStartDate take the
    // tv_start_time and ll_start_time views, while tvStartTimes further down takes tv_start_times,
    // so renaming either side means keeping the other in step.
    view = finder.findRequiredView(source, R.id.tv_start_time, "field 'tvStartDate'");
    target.tvStartDate = finder.castView(view, R.id.tv_start_time, "field 'tvStartDate'");
    view = finder.findRequiredView(source, R.id.ll_start_time, "field 'llStartDate'");
    target.llStartDate = finder.castView(view, R.id.ll_start_time, "field 'llStartDate'");
    // The ids tv_end_tiem and ll_end_tiem must be used exactly as spelled in R; tvEndDate and
    // llEndDate are the fields that receive them.
    view = finder.findRequiredView(source, R.id.tv_end_tiem, "field 'tvEndDate'");
    target.tvEndDate = finder.castView(view, R.id.tv_end_tiem, "field 'tvEndDate'");
    view = finder.findRequiredView(source, R.id.ll_end_tiem, "field 'llEndDate'");
    target.llEndDate = finder.castView(view, R.id.ll_end_tiem, "field 'llEndDate'");
    view = finder.findRequiredView(source, R.id.tv_next_artcile, "field 'tvNextArtcile'");
    target.tvNextArtcile = finder.castView(view, R.id.tv_next_artcile, "field 'tvNextArtcile'");
    view = finder.findRequiredView(source, R.id.tv_account_media, "field 'tvAccountMedia'");
    target.tvAccountMedia = finder.castView(view, R.id.tv_account_media, "field 'tvAccountMedia'");
    view = finder.findRequiredView(source, R.id.ll_account_media, "field 'llAccountMedia'");
    target.llAccountMedia = finder.castView(view, R.id.ll_account_media, "field 'llAccountMedia'");
    // Several settings from here on come as a switch view (sw_ ids) and its row (rl_ ids). Both
    // are bound, giving the activity separate references to the toggle and to the row around it.
    view = finder.findRequiredView(source, R.id.sw_is_workday, "field 'swIsWorkday'");
    target.swIsWorkday = finder.castView(view, R.id.sw_is_workday, "field 'swIsWorkday'");
    view = finder.findRequiredView(source, R.id.rl_is_workday, "field 'rlIsWorkday'");
    target.rlIsWorkday = finder.castView(view, R.id.rl_is_workday, "field 'rlIsWorkday'");
    view = finder.findRequiredView(source, R.id.sw_norequire_time, "field 'swNorequireTime'");
    target.swNorequireTime = finder.castView(view, R.id.sw_norequire_time, "field 'swNorequireTime'");
    view = finder.findRequiredView(source, R.id.rl_norequire_time, "field 'rlNorequireTime'");
    target.rlNorequireTime = finder.castView(view, R.id.rl_norequire_time, "field 'rlNorequireTime'");
    view = finder.findRequiredView(source, R.id.tv_start_times, "field 'tvStartTimes'");
    target.tvStartTimes = finder.castView(view, R.id.tv_start_times, "field 'tvStartTimes'");
    view = finder.findRequiredView(source, R.id.ll_start_times, "field 'llStartTimes'");
    target.llStartTimes = finder.castView(view, R.id.ll_start_times, "field 'llStartTimes'");
    view = finder.findRequiredView(source, R.id.tv_end_tiems, "field 'tvEndTiems'");
    target.tvEndTiems = finder.castView(view, R.id.tv_end_tiems, "field 'tvEndTiems'");
    view = finder.findRequiredView(source, R.id.ll_end_tiems, "field 'llEndTiems'");
    target.llEndTiems = finder.castView(view, R.id.ll_end_tiems, "field 'llEndTiems'");
    // ll_require_time_content gets its own field, apart from the start and end time rows bound
    // just above it.
    view = finder.findRequiredView(source, R.id.ll_require_time_content, "field 'llRequireTimeContent'");
    target.llRequireTimeContent = finder.castView(view, R.id.ll_require_time_content, "field 'llRequireTimeContent'");
    view = finder.findRequiredView(source, R.id.sw_has_require, "field 'swHasRequire'");
    target.swHasRequire = finder.castView(view, R.id.sw_has_require, "field 'swHasRequire'");
    view = finder.findRequiredView(source, R.id.rl_has_require, "field 'rlHasRequire'");
    target.rlHasRequire = finder.castView(view, R.id.rl_has_require, "field 'rlHasRequire'");
    view = finder.findRequiredView(source, R.id.tv_accoutn_area, "field 'tvAccoutnArea'");
    target.tvAccoutnArea = finder.castView(view, R.id.tv_accoutn_area, "field 'tvAccoutnArea'");
    view = finder.findRequiredView(source, R.id.ll_accoutn_area, "field 'llAccoutnArea'");
    target.llAccoutnArea = finder.castView(view, R.id.ll_accoutn_area, "field 'llAccoutnArea'");
    view = finder.findRequiredView(source, R.id.tv_accoutn_sex, "field 'tvAccoutnSex'");
    target.tvAccoutnSex = finder.castView(view, R.id.tv_accoutn_sex, "field 'tvAccoutnSex'");
    view = finder.findRequiredView(source, R.id.ll_accoutn_sex, "field 'llAccoutnSex'");
    target.llAccoutnSex = finder.castView(view, R.id.ll_accoutn_sex, "field 'llAccoutnSex'");
    view = finder.findRequiredView(source, R.id.tv_accoutn_industry, "field 'tvAccoutnIndustry'");
    target.tvAccoutnIndustry = finder.castView(view, R.id.tv_accoutn_industry, "field 'tvAccoutnIndustry'");
    view = finder.findRequiredView(source, R.id.ll_accoutn_industry, "field 'llAccoutnIndustry'");
    target.llAccoutnIndustry = finder.castView(view, R.id.ll_accoutn_industry, "field 'llAccoutnIndustry'");
    // Each field is assigned independently, so the order of lookups changes nothing in the result
    // except which missing id is reported first.
    view = finder.findRequiredView(source, R.id.ll_has_require, "field 'llHasRequire'");
    target.llHasRequire = finder.castView(view, R.id.ll_has_require, "field 'llHasRequire'");
    view = finder.findRequiredView(source, R.id.sw_choose_account, "field 'swChooseAccount'");
    target.swChooseAccount = finder.castView(view, R.id.sw_choose_account, "field 'swChooseAccount'");
    view = finder.findRequiredView(source, R.id.rl_choose_account, "field 'rlChooseAccount'");
    target.rlChooseAccount = finder.castView(view, R.id.rl_choose_account, "field 'rlChooseAccount'");
    // tvNeedCointip takes the et_need_cointip view, so its declared type in the activity must be
    // compatible with the widget that id names in the layout, or castView fails.
    view = finder.findRequiredView(source, R.id.et_need_cointip, "field 'tvNeedCointip'");
    target.tvNeedCointip = finder.castView(view, R.id.et_need_cointip, "field 'tvNeedCointip'");
    view = finder.findRequiredView(source, R.id.tv_sing_price_tip, "field 'tvSingPriceTip'");
    target.tvSingPriceTip = finder.castView(view, R.id.tv_sing_price_tip, "field 'tvSingPriceTip'");
    // mScrollView receives the view with id sc_set, cast to whatever type that field declares.
    view = finder.findRequiredView(source, R.id.sc_set, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.sc_set, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.sw_noget_doc, "field 'swNogetDoc'");
    target.swNogetDoc = finder.castView(view, R.id.sw_noget_doc, "field 'swNogetDoc'");
    view = finder.findRequiredView(source, R.id.rl_noget_doc, "field 'rlNogetDoc'");
    target.rlNogetDoc = finder.castView(view, R.id.rl_noget_doc, "field 'rlNogetDoc'");
    view = finder.findRequiredView(source, R.id.tv_get_other_doc, "field 'tvGetOtherDoc'");
    target.tvGetOtherDoc = finder.castView(view, R.id.tv_get_other_doc, "field 'tvGetOtherDoc'");
    view = finder.findRequiredView(source, R.id.ll_get_other_doc, "field 'llGetOtherDoc'");
    target.llGetOtherDoc = finder.castView(view, R.id.ll_get_other_doc, "field 'llGetOtherDoc'");
    view = finder.findRequiredView(source, R.id.tv_get_this_doc, "field 'tvGetThisDoc'");
    target.tvGetThisDoc = finder.castView(view, R.id.tv_get_this_doc, "field 'tvGetThisDoc'");
    view = finder.findRequiredView(source, R.id.ll_get_this_doc, "field 'llGetThisDoc'");
    target.llGetThisDoc = finder.castView(view, R.id.ll_get_this_doc, "field 'llGetThisDoc'");
    view = finder.findRequiredView(source, R.id.ll_get_doc_content, "field 'llGetDocContent'");
    target.llGetDocContent = finder.castView(view, R.id.ll_get_doc_content, "field 'llGetDocContent'");
    // checkGetOtherDoc and checkGetThisDoc are bound in addition to the tv and ll views for the
    // same two options above.
    view = finder.findRequiredView(source, R.id.check_get_other_doc, "field 'checkGetOtherDoc'");
    target.checkGetOtherDoc = finder.castView(view, R.id.check_get_other_doc, "field 'checkGetOtherDoc'");
    view = finder.findRequiredView(source, R.id.check_get_this_doc, "field 'checkGetThisDoc'");
    target.checkGetThisDoc = finder.castView(view, R.id.check_get_this_doc, "field 'checkGetThisDoc'");
    // The last three lookups cover the certification rows. Any field added to this binding needs a
    // lookup pair here and a matching null in unbind.
    view = finder.findRequiredView(source, R.id.rl_is_certify, "field 'rlIsCertify'");
    target.rlIsCertify = finder.castView(view, R.id.rl_is_certify, "field 'rlIsCertify'");
    view = finder.findRequiredView(source, R.id.tv_weixin_certify, "field 'tvWeixinCertify'");
    target.tvWeixinCertify = finder.castView(view, R.id.tv_weixin_certify, "field 'tvWeixinCertify'");
    view = finder.findRequiredView(source, R.id.ll_weixin_certify, "field 'llWeixinCertify'");
    target.llWeixinCertify = finder.castView(view, R.id.ll_weixin_certify, "field 'llWeixinCertify'");
  }

  /**
   * unbind clears every field set in bind, in the same order, so the activity no longer holds
   * these views afterwards. Any of these fields read after unbind and before another bind is null.
   */
  @Override public void unbind(T target) {
    target.etMetaAlias = null;
    target.tvStartDate = null;
    target.llStartDate = null;
    target.tvEndDate = null;
    target.llEndDate = null;
    target.tvNextArtcile = null;
    target.tvAccountMedia = null;
    target.llAccountMedia = null;
    target.swIsWorkday = null;
    target.rlIsWorkday = null;
    target.swNorequireTime = null;
    target.rlNorequireTime = null;
    target.tvStartTimes = null;
    target.llStartTimes = null;
    target.tvEndTiems = null;
    target.llEndTiems = null;
    target.llRequireTimeContent = null;
    target.swHasRequire = null;
    target.rlHasRequire = null;
    target.tvAccoutnArea = null;
    target.llAccoutnArea = null;
    target.tvAccoutnSex = null;
    target.llAccoutnSex = null;
    target.tvAccoutnIndustry = null;
    target.llAccoutnIndustry = null;
    target.llHasRequire = null;
    target.swChooseAccount = null;
    target.rlChooseAccount = null;
    target.tvNeedCointip = null;
    target.tvSingPriceTip = null;
    target.mScrollView = null;
    target.swNogetDoc = null;
    target.rlNogetDoc = null;
    target.tvGetOtherDoc = null;
    target.llGetOtherDoc = null;
    target.tvGetThisDoc = null;
    target.llGetThisDoc = null;
    target.llGetDocContent = null;
    target.checkGetOtherDoc = null;
    target.checkGetThisDoc = null;
    target.rlIsCertify = null;
    target.tvWeixinCertify = null;
    target.llWeixinCertify = null;
  }
}
