/*
 * Connects OtherAppmsgActivity's @Bind fields and its @OnClick handler to views in the inflated
 * layout. bind looks up each id with findRequiredView, casts the view into its field and, for the
 * seven clickable ids, attaches a listener that forwards the click to onViewClicked. unbind sets
 * every field back to null so the activity no longer holds its views.
 */
package com.solvevex.weixiaobao.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

/**
 * The type parameter lets subclasses of the activity use this binder too.
 */
public class OtherAppmsgActivity$$ViewBinder<T extends OtherAppmsgActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description strings are used only in the error raised when a required view is missing or
   * has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_meta_edit_title, "field 'tvMetaEditTitle' and method 'onViewClicked'");
    target.tvMetaEditTitle = finder.castView(view, R.id.tv_meta_edit_title, "field 'tvMetaEditTitle'");
    // DebouncingOnClickListener ignores rapid repeat clicks until the main thread resets it, which
    // keeps one tap from opening showActDialog or a picker twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    // et_meta_edit_title gets no click listener, so only tvMetaEditTitle triggers the title toast.
    view = finder.findRequiredView(source, R.id.et_meta_edit_title, "field 'etMetaEditTitle'");
    target.etMetaEditTitle = finder.castView(view, R.id.et_meta_edit_title, "field 'etMetaEditTitle'");
    view = finder.findRequiredView(source, R.id.et_meta_edit_summary, "field 'etMetaEditSummary'");
    target.etMetaEditSummary = finder.castView(view, R.id.et_meta_edit_summary, "field 'etMetaEditSummary'");
    view = finder.findRequiredView(source, R.id.iv_clean_summary, "field 'ivCleanSummary' and method 'onViewClicked'");
    target.ivCleanSummary = finder.castView(view, R.id.iv_clean_summary, "field 'ivCleanSummary'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_meta_edit_message, "field 'llMetaMessage'");
    target.llMetaMessage = finder.castView(view, R.id.ll_meta_edit_message, "field 'llMetaMessage'");
    view = finder.findRequiredView(source, R.id.sw_meta_edit_message, "field 'swHasMessage'");
    target.swHasMessage = finder.castView(view, R.id.sw_meta_edit_message, "field 'swHasMessage'");
    view = finder.findRequiredView(source, R.id.ll_article_msg, "field 'llMsgType'");
    target.llMsgType = finder.castView(view, R.id.ll_article_msg, "field 'llMsgType'");
    view = finder.findRequiredView(source, R.id.tv_article_msg, "field 'tvMsgType' and method 'onViewClicked'");
    target.tvMsgType = finder.castView(view, R.id.tv_article_msg, "field 'tvMsgType'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_readjust, "field 'tvReadjust' and method 'onViewClicked'");
    target.tvReadjust = finder.castView(view, R.id.tv_readjust, "field 'tvReadjust'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_add_tip, "field 'tvAddTip'");
    target.tvAddTip = finder.castView(view, R.id.tv_add_tip, "field 'tvAddTip'");
    // selectContent and tv_readjust both forward here, so either one opens the same chooser
    // dialog.
    view = finder.findRequiredView(source, R.id.select_content, "field 'selectContent' and method 'onViewClicked'");
    target.selectContent = finder.castView(view, R.id.select_content, "field 'selectContent'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_video, "field 'ivVideo'");
    target.ivVideo = finder.castView(view, R.id.iv_video, "field 'ivVideo'");
    // The play icon's click reaches the branch that opens the video player page.
    view = finder.findRequiredView(source, R.id.iv_video_play, "field 'ivVideoPlay' and method 'onViewClicked'");
    target.ivVideoPlay = finder.castView(view, R.id.iv_video_play, "field 'ivVideoPlay'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_video, "field 'llVideo'");
    target.llVideo = finder.castView(view, R.id.ll_video, "field 'llVideo'");
    view = finder.findRequiredView(source, R.id.iv_picture, "field 'ivPicture'");
    target.ivPicture = finder.castView(view, R.id.iv_picture, "field 'ivPicture'");
    view = finder.findRequiredView(source, R.id.ll_picture, "field 'llPicture'");
    target.llPicture = finder.castView(view, R.id.ll_picture, "field 'llPicture'");
    // This click also goes through onViewClicked, which picks its branch by view id.
    view = finder.findRequiredView(source, R.id.iv_voice, "field 'ivVoice' and method 'onViewClicked'");
    target.ivVoice = finder.castView(view, R.id.iv_voice, "field 'ivVoice'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_voice_title, "field 'tvVoiceTitle'");
    target.tvVoiceTitle = finder.castView(view, R.id.tv_voice_title, "field 'tvVoiceTitle'");
    view = finder.findRequiredView(source, R.id.tv_voice_length, "field 'tvVoiceLength'");
    target.tvVoiceLength = finder.castView(view, R.id.tv_voice_length, "field 'tvVoiceLength'");
    view = finder.findRequiredView(source, R.id.ll_voice, "field 'llVoice'");
    target.llVoice = finder.castView(view, R.id.ll_voice, "field 'llVoice'");
    view = finder.findRequiredView(source, R.id.tv_type_tip, "field 'tvTypeTip'");
    target.tvTypeTip = finder.castView(view, R.id.tv_type_tip, "field 'tvTypeTip'");
  }

  /**
   * Clears exactly the fields set in bind, so the two lists must stay in step.
   */
  @Override public void unbind(T target) {
    target.tvMetaEditTitle = null;
    target.etMetaEditTitle = null;
    target.etMetaEditSummary = null;
    target.ivCleanSummary = null;
    target.llMetaMessage = null;
    target.swHasMessage = null;
    target.llMsgType = null;
    target.tvMsgType = null;
    target.tvReadjust = null;
    target.tvAddTip = null;
    target.selectContent = null;
    target.ivVideo = null;
    target.ivVideoPlay = null;
    target.llVideo = null;
    target.ivPicture = null;
    target.llPicture = null;
    target.ivVoice = null;
    target.tvVoiceTitle = null;
    target.tvVoiceLength = null;
    target.llVoice = null;
    target.tvTypeTip = null;
  }
}
