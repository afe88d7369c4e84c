/*
 * Fills the multi-article row holder from an inflated row. Each view id is looked up under the
 * given source, cast to the type of the holder field, and stored on the holder; unbind later sets
 * the same fields back to null. The holder's constructor reaches this class through
 * ButterKnife.bind, after it has created its four lists. The adapter's initView then copies the
 * eight numbered article slots into those lists, so every field must be set here before initView
 * runs.
 */
package com.solvevex.weixiaobao.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

/**
 * T is bounded by ViewHolder, so one binder serves that holder and any subclass of it. The library
 * finds this class by its name, so the name must stay as it is for binding to work.
 */
public class ItemTimerSendMaterialAdapter$ViewHolder$$ViewBinder<T extends ItemTimerSendMaterialAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view passed to ButterKnife.bind, and finder resolves each id against it.
   * Each pair of statements runs in field order. A view that is missing or has the wrong type
   * throws at the first failing pair, and the fields after it stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used only in the exception message, so it should name the field
    // being set, here llManageMaterial.
    view = finder.findRequiredView(source, R.id.ll_manage_material, "field 'llManageMaterial'");
    target.llManageMaterial = finder.castView(view, R.id.ll_manage_material, "field 'llManageMaterial'");
    view = finder.findRequiredView(source, R.id.tv_create_time_public, "field 'tvCreateTimePublic'");
    target.tvCreateTimePublic = finder.castView(view, R.id.tv_create_time_public, "field 'tvCreateTimePublic'");
    // The description uses the field name tv_cancle_send exactly as the holder declares it, with
    // underscores, unlike the camel-case fields around it.
    view = finder.findRequiredView(source, R.id.tv_cancle_send, "field 'tv_cancle_send'");
    target.tv_cancle_send = finder.castView(view, R.id.tv_cancle_send, "field 'tv_cancle_send'");
    view = finder.findRequiredView(source, R.id.iv_manage_send, "field 'ivManageSend'");
    target.ivManageSend = finder.castView(view, R.id.iv_manage_send, "field 'ivManageSend'");
    // Article slot 1 begins here. Every slot binds its layout, cover image, title and divider in
    // that order, and all ids of slot n carry the digit n. Index k-1 of the adapter's lists
    // therefore maps to the ids numbered k; for example, index 0 holds the views numbered 1.
    view = finder.findRequiredView(source, R.id.article_layout_1_public, "field 'articleLayout1Public'");
    target.articleLayout1Public = finder.castView(view, R.id.article_layout_1_public, "field 'articleLayout1Public'");
    view = finder.findRequiredView(source, R.id.article_cover_image_1_public, "field 'articleCoverImage1Public'");
    target.articleCoverImage1Public = finder.castView(view, R.id.article_cover_image_1_public, "field 'articleCoverImage1Public'");
    view = finder.findRequiredView(source, R.id.article_title_1_public, "field 'articleTitle1Public'");
    target.articleTitle1Public = finder.castView(view, R.id.article_title_1_public, "field 'articleTitle1Public'");
    // The divider is bound as a field of its own so the adapter can hide it together with the slot
    // layout when the item has no article at that position.
    view = finder.findRequiredView(source, R.id.article_divider_1_public, "field 'articleDivider1Public'");
    target.articleDivider1Public = finder.castView(view, R.id.article_divider_1_public, "field 'articleDivider1Public'");
    view = finder.findRequiredView(source, R.id.article_layout_2_public, "field 'articleLayout2Public'");
    target.articleLayout2Public = finder.castView(view, R.id.article_layout_2_public, "field 'articleLayout2Public'");
    view = finder.findRequiredView(source, R.id.article_cover_image_2_public, "field 'articleCoverImage2Public'");
    target.articleCoverImage2Public = finder.castView(view, R.id.article_cover_image_2_public, "field 'articleCoverImage2Public'");
    view = finder.findRequiredView(source, R.id.article_title_2_public, "field 'articleTitle2Public'");
    target.articleTitle2Public = finder.castView(view, R.id.article_title_2_public, "field 'articleTitle2Public'");
    view = finder.findRequiredView(source, R.id.article_divider_2_public, "field 'articleDivider2Public'");
    target.articleDivider2Public = finder.castView(view, R.id.article_divider_2_public, "field 'articleDivider2Public'");
    view = finder.findRequiredView(source, R.id.article_layout_3_public, "field 'articleLayout3Public'");
    target.articleLayout3Public = finder.castView(view, R.id.article_layout_3_public, "field 'articleLayout3Public'");
    view = finder.findRequiredView(source, R.id.article_cover_image_3_public, "field 'articleCoverImage3Public'");
    target.articleCoverImage3Public = finder.castView(view, R.id.article_cover_image_3_public, "field 'articleCoverImage3Public'");
    view = finder.findRequiredView(source, R.id.article_title_3_public, "field 'articleTitle3Public'");
    target.articleTitle3Public = finder.castView(view, R.id.article_title_3_public, "field 'articleTitle3Public'");
    view = finder.findRequiredView(source, R.id.article_divider_3_public, "field 'articleDivider3Public'");
    target.articleDivider3Public = finder.castView(view, R.id.article_divider_3_public, "field 'articleDivider3Public'");
    view = finder.findRequiredView(source, R.id.article_layout_4_public, "field 'articleLayout4Public'");
    target.articleLayout4Public = finder.castView(view, R.id.article_layout_4_public, "field 'articleLayout4Public'");
    view = finder.findRequiredView(source, R.id.article_cover_image_4_public, "field 'articleCoverImage4Public'");
    target.articleCoverImage4Public = finder.castView(view, R.id.article_cover_image_4_public, "field 'articleCoverImage4Public'");
    view = finder.findRequiredView(source, R.id.article_title_4_public, "field 'articleTitle4Public'");
    target.articleTitle4Public = finder.castView(view, R.id.article_title_4_public, "field 'articleTitle4Public'");
    view = finder.findRequiredView(source, R.id.article_divider_4_public, "field 'articleDivider4Public'");
    target.articleDivider4Public = finder.castView(view, R.id.article_divider_4_public, "field 'articleDivider4Public'");
    // Slot 5. The same four-view pattern repeats unchanged through slot 8. A ninth slot would need
    // a new holder field, a layout id, and matching lines both here and in unbind.
    view = finder.findRequiredView(source, R.id.article_layout_5_public, "field 'articleLayout5Public'");
    target.articleLayout5Public = finder.castView(view, R.id.article_layout_5_public, "field 'articleLayout5Public'");
    view = finder.findRequiredView(source, R.id.article_cover_image_5_public, "field 'articleCoverImage5Public'");
    target.articleCoverImage5Public = finder.castView(view, R.id.article_cover_image_5_public, "field 'articleCoverImage5Public'");
    view = finder.findRequiredView(source, R.id.article_title_5_public, "field 'articleTitle5Public'");
    target.articleTitle5Public = finder.castView(view, R.id.article_title_5_public, "field 'articleTitle5Public'");
    view = finder.findRequiredView(source, R.id.article_divider_5_public, "field 'articleDivider5Public'");
    target.articleDivider5Public = finder.castView(view, R.id.article_divider_5_public, "field 'articleDivider5Public'");
    view = finder.findRequiredView(source, R.id.article_layout_6_public, "field 'articleLayout6Public'");
    target.articleLayout6Public = finder.castView(view, R.id.article_layout_6_public, "field 'articleLayout6Public'");
    view = finder.findRequiredView(source, R.id.article_cover_image_6_public, "field 'articleCoverImage6Public'");
    target.articleCoverImage6Public = finder.castView(view, R.id.article_cover_image_6_public, "field 'articleCoverImage6Public'");
    view = finder.findRequiredView(source, R.id.article_title_6_public, "field 'articleTitle6Public'");
    target.articleTitle6Public = finder.castView(view, R.id.article_title_6_public, "field 'articleTitle6Public'");
    view = finder.findRequiredView(source, R.id.article_divider_6_public, "field 'articleDivider6Public'");
    target.articleDivider6Public = finder.castView(view, R.id.article_divider_6_public, "field 'articleDivider6Public'");
    view = finder.findRequiredView(source, R.id.article_layout_7_public, "field 'articleLayout7Public'");
    target.articleLayout7Public = finder.castView(view, R.id.article_layout_7_public, "field 'articleLayout7Public'");
    view = finder.findRequiredView(source, R.id.article_cover_image_7_public, "field 'articleCoverImage7Public'");
    target.articleCoverImage7Public = finder.castView(view, R.id.article_cover_image_7_public, "field 'articleCoverImage7Public'");
    view = finder.findRequiredView(source, R.id.article_title_7_public, "field 'articleTitle7Public'");
    target.articleTitle7Public = finder.castView(view, R.id.article_title_7_public, "field 'articleTitle7Public'");
    view = finder.findRequiredView(source, R.id.article_divider_7_public, "field 'articleDivider7Public'");
    target.articleDivider7Public = finder.castView(view, R.id.article_divider_7_public, "field 'articleDivider7Public'");
    // Slot 8 is the last one. The adapter's loop over indices 0 to 7 relies on all eight slots
    // being bound before it reads them.
    view = finder.findRequiredView(source, R.id.article_layout_8_public, "field 'articleLayout8Public'");
    target.articleLayout8Public = finder.castView(view, R.id.article_layout_8_public, "field 'articleLayout8Public'");
    view = finder.findRequiredView(source, R.id.article_cover_image_8_public, "field 'articleCoverImage8Public'");
    target.articleCoverImage8Public = finder.castView(view, R.id.article_cover_image_8_public, "field 'articleCoverImage8Public'");
    view = finder.findRequiredView(source, R.id.article_title_8_public, "field 'articleTitle8Public'");
    target.articleTitle8Public = finder.castView(view, R.id.article_title_8_public, "field 'articleTitle8Public'");
    view = finder.findRequiredView(source, R.id.article_divider_8_public, "field 'articleDivider8Public'");
    target.articleDivider8Public = finder.castView(view, R.id.article_divider_8_public, "field 'articleDivider8Public'");
  }

  /**
   * Clears every reference that bind stored, in the same order, so a holder that outlives its row
   * no longer holds those views. It leaves the four list fields alone, so they still contain
   * whatever initView added.
   */
  @Override public void unbind(T target) {
    target.llManageMaterial = null;
    target.tvCreateTimePublic = null;
    target.tv_cancle_send = null;
    target.ivManageSend = null;
    // From here the eight article slots are cleared, four fields per slot, mirroring the order
    // used in bind.
    target.articleLayout1Public = null;
    target.articleCoverImage1Public = null;
    target.articleTitle1Public = null;
    target.articleDivider1Public = null;
    target.articleLayout2Public = null;
    target.articleCoverImage2Public = null;
    target.articleTitle2Public = null;
    target.articleDivider2Public = null;
    target.articleLayout3Public = null;
    target.articleCoverImage3Public = null;
    target.articleTitle3Public = null;
    target.articleDivider3Public = null;
    target.articleLayout4Public = null;
    target.articleCoverImage4Public = null;
    target.articleTitle4Public = null;
    target.articleDivider4Public = null;
    target.articleLayout5Public = null;
    target.articleCoverImage5Public = null;
    target.articleTitle5Public = null;
    target.articleDivider5Public = null;
    target.articleLayout6Public = null;
    target.articleCoverImage6Public = null;
    target.articleTitle6Public = null;
    target.articleDivider6Public = null;
    target.articleLayout7Public = null;
    target.articleCoverImage7Public = null;
    target.articleTitle7Public = null;
    target.articleDivider7Public = null;
    target.articleLayout8Public = null;
    target.articleCoverImage8Public = null;
    target.articleTitle8Public = null;
    target.articleDivider8Public = null;
  }
}
