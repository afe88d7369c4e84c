/*
 * Binds the activity's annotated fields to their views and routes taps to onViewClicked. bind
 * looks up each id with findRequiredView, which throws when the layout lacks that id, and casts
 * the view to the field's type. For the seven clickable ids it also installs a
 * DebouncingOnClickListener that forwards the tapped view. unbind sets every field back to null.
 * Each id here must match a @Bind field in ReprintAppmsgActivity, and the click ids must match the
 * ones listed in its @OnClick.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

/**
 * Generic over ReprintAppmsgActivity and its subclasses, so the same binder fills any of them.
 */
public class ReprintAppmsgActivity$$ViewBinder<T extends ReprintAppmsgActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object searched for views, which ButterKnife.bind(this) makes the activity
   * itself. The quoted descriptions appear in the error raised when a view is missing or has the
   * wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener must be attached before view moves on
    // to the next id.
    View view;
    // This id is both a field and a click target, which is why its description names the field and
    // the method.
    view = finder.findRequiredView(source, R.id.tv_meta_edit_title, "field 'tvMetaEditTitle' and method 'onViewClicked'");
    target.tvMetaEditTitle = finder.castView(view, R.id.tv_meta_edit_title, "field 'tvMetaEditTitle'");
    // Passes the clicked view along so onViewClicked can switch on its id. The debouncing base
    // class drops a second click that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // A field only, with no listener; the cast targets the field's declared TextView type.
    view = finder.findRequiredView(source, R.id.et_meta_edit_title, "field 'etMetaEditTitle'");
    target.etMetaEditTitle = finder.castView(view, R.id.et_meta_edit_title, "field 'etMetaEditTitle'");
    view = finder.findRequiredView(source, R.id.et_meta_edit_summary, "field 'etMetaEditSummary'");
    target.etMetaEditSummary = finder.castView(view, R.id.et_meta_edit_summary, "field 'etMetaEditSummary'");
    // Also forwarded to onViewClicked like the other click targets.
    view = finder.findRequiredView(source, R.id.iv_clean_summary, "field 'ivCleanSummary' and method 'onViewClicked'");
    target.ivCleanSummary = finder.castView(view, R.id.iv_clean_summary, "field 'ivCleanSummary'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_type_tip, "field 'tvTypeTip'");
    target.tvTypeTip = finder.castView(view, R.id.tv_type_tip, "field 'tvTypeTip'");
    view = finder.findRequiredView(source, R.id.tv_readjust, "field 'tvReadjust'");
    target.tvReadjust = finder.castView(view, R.id.tv_readjust, "field 'tvReadjust'");
    // A tap here reaches the case that starts the article search screen for request 10.
    view = finder.findRequiredView(source, R.id.select_content, "field 'selectContent' and method 'onViewClicked'");
    target.selectContent = finder.castView(view, R.id.select_content, "field 'selectContent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The share card forwards to the same case as the reprint card, which opens the article
    // detail.
    view = finder.findRequiredView(source, R.id.ll_share_article, "field 'llShareArticle' and method 'onViewClicked'");
    target.llShareArticle = finder.castView(view, R.id.ll_share_article, "field 'llShareArticle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_share_nickname, "field 'tvShareNickname'");
    target.tvShareNickname = finder.castView(view, R.id.tv_share_nickname, "field 'tvShareNickname'");
    view = finder.findRequiredView(source, R.id.tv_share_title, "field 'tvShareTitle'");
    target.tvShareTitle = finder.castView(view, R.id.tv_share_title, "field 'tvShareTitle'");
    view = finder.findRequiredView(source, R.id.tv_share_digest, "field 'tvShareDigest'");
    target.tvShareDigest = finder.castView(view, R.id.tv_share_digest, "field 'tvShareDigest'");
    // The reprint card shares that case with the share card.
    view = finder.findRequiredView(source, R.id.ll_reprint_article, "field 'llReprintArticle' and method 'onViewClicked'");
    target.llReprintArticle = finder.castView(view, R.id.ll_reprint_article, "field 'llReprintArticle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rriv_headimg, "field 'rrivHeadimg'");
    target.rrivHeadimg = finder.castView(view, R.id.rriv_headimg, "field 'rrivHeadimg'");
    view = finder.findRequiredView(source, R.id.tv_nick_name_item, "field 'tvNickNameItem'");
    target.tvNickNameItem = finder.castView(view, R.id.tv_nick_name_item, "field 'tvNickNameItem'");
    view = finder.findRequiredView(source, R.id.tv_alias_item, "field 'tvAliasItem'");
    target.tvAliasItem = finder.castView(view, R.id.tv_alias_item, "field 'tvAliasItem'");
    view = finder.findRequiredView(source, R.id.ll_meta_edit_message, "field 'llMetaEditMessage'");
    target.llMetaEditMessage = finder.castView(view, R.id.ll_meta_edit_message, "field 'llMetaEditMessage'");
    // The id and the field name differ here; only the id decides which view is found.
    view = finder.findRequiredView(source, R.id.sw_meta_edit_message, "field 'swHasMessage'");
    target.swHasMessage = finder.castView(view, R.id.sw_meta_edit_message, "field 'swHasMessage'");
    view = finder.findRequiredView(source, R.id.ll_article_msg, "field 'llMsgType'");
    target.llMsgType = finder.castView(view, R.id.ll_article_msg, "field 'llMsgType'");
    // A tap here reaches the case that opens the comment-type wheel picker.
    view = finder.findRequiredView(source, R.id.tv_article_msg, "field 'tvMsgType' and method 'onViewClicked'");
    target.tvMsgType = finder.castView(view, R.id.tv_article_msg, "field 'tvMsgType'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_originate, "field 'llOriginate'");
    target.llOriginate = finder.castView(view, R.id.ll_originate, "field 'llOriginate'");
    view = finder.findRequiredView(source, R.id.tv_author_tip, "field 'tvAuthorTip'");
    target.tvAuthorTip = finder.castView(view, R.id.tv_author_tip, "field 'tvAuthorTip'");
    view = finder.findRequiredView(source, R.id.tv_originate_author, "field 'tvOriginateAuthor'");
    target.tvOriginateAuthor = finder.castView(view, R.id.tv_originate_author, "field 'tvOriginateAuthor'");
    view = finder.findRequiredView(source, R.id.tv_article_category, "field 'tvArticleCategory'");
    target.tvArticleCategory = finder.castView(view, R.id.tv_article_category, "field 'tvArticleCategory'");
    view = finder.findRequiredView(source, R.id.tv_allow_reprint, "field 'tvAllowReprint'");
    target.tvAllowReprint = finder.castView(view, R.id.tv_allow_reprint, "field 'tvAllowReprint'");
    view = finder.findRequiredView(source, R.id.tv_reward_tip, "field 'tvRewardTip'");
    target.tvRewardTip = finder.castView(view, R.id.tv_reward_tip, "field 'tvRewardTip'");
    view = finder.findRequiredView(source, R.id.tv_appreciate_author, "field 'tvAppreciateAuthor'");
    target.tvAppreciateAuthor = finder.castView(view, R.id.tv_appreciate_author, "field 'tvAppreciateAuthor'");
    // Forwards taps to onViewClicked like the other click targets.
    view = finder.findRequiredView(source, R.id.ll_reward_content, "field 'llRewardContent' and method 'onViewClicked'");
    target.llRewardContent = finder.castView(view, R.id.ll_reward_content, "field 'llRewardContent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Last lookup. All binding happens in one pass during onCreate, before any data is loaded.
    view = finder.findRequiredView(source, R.id.iv_share_head, "field 'ivShareHead'");
    target.ivShareHead = finder.castView(view, R.id.iv_share_head, "field 'ivShareHead'");
  }

  /**
   * Clears only the field references, in declaration order. The click listeners set in bind are
   * left on the views.
   */
  @Override public void unbind(T target) {
    target.tvMetaEditTitle = null;
    target.etMetaEditTitle = null;
    target.etMetaEditSummary = null;
    target.ivCleanSummary = null;
    target.tvTypeTip = null;
    target.tvReadjust = null;
    target.selectContent = null;
    target.llShareArticle = null;
    target.tvShareNickname = null;
    target.tvShareTitle = null;
    target.tvShareDigest = null;
    target.llReprintArticle = null;
    target.rrivHeadimg = null;
    target.tvNickNameItem = null;
    target.tvAliasItem = null;
    target.llMetaEditMessage = null;
    target.swHasMessage = null;
    target.llMsgType = null;
    target.tvMsgType = null;
    target.llOriginate = null;
    target.tvAuthorTip = null;
    target.tvOriginateAuthor = null;
    target.tvArticleCategory = null;
    target.tvAllowReprint = null;
    target.tvRewardTip = null;
    target.tvAppreciateAuthor = null;
    target.llRewardContent = null;
    target.ivShareHead = null;
  }
}
