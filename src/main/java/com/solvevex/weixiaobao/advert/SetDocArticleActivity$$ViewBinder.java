/*
 * Connects SetDocArticleActivity's @Bind fields and its @OnClick handler to the views of its
 * layout when ButterKnife.bind runs. bind looks up each required view by id and casts it into the
 * matching field. For the six clickable ids it also installs a DebouncingOnClickListener that
 * forwards the view to target.onClick, where the switch on the view id picks the action. unbind
 * sets every bound field back to null.
 */
package com.solvevex.weixiaobao.advert;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

/**
 * The type parameter lets this binder serve SetDocArticleActivity or any subclass of it.
 */
public class SetDocArticleActivity$$ViewBinder<T extends com.solvevex.weixiaobao.advert.SetDocArticleActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required view must exist in the inflated layout. The description string names the field
    // and method so a missing id can be traced to them.
    view = finder.findRequiredView(source, R.id.tv_grab, "field 'tvGrab' and method 'onClick'");
    target.tvGrab = finder.castView(view, R.id.tv_grab, "field 'tvGrab'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on a later
    // main-thread post, so a quick double tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // Fields without a click method are only looked up and cast.
    view = finder.findRequiredView(source, R.id.et_url, "field 'etUrl'");
    target.etUrl = finder.castView(view, R.id.et_url, "field 'etUrl'");
    // iv_clean_url gets no listener here; its click is wired in setView.
    view = finder.findRequiredView(source, R.id.iv_clean_url, "field 'ivCleanUrl'");
    target.ivCleanUrl = finder.castView(view, R.id.iv_clean_url, "field 'ivCleanUrl'");
    view = finder.findRequiredView(source, R.id.tv_account_expand, "field 'tvAccountExpand' and method 'onClick'");
    target.tvAccountExpand = finder.castView(view, R.id.tv_account_expand, "field 'tvAccountExpand'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.et_meta_edit_title, "field 'etMetaEditTitle'");
    target.etMetaEditTitle = finder.castView(view, R.id.et_meta_edit_title, "field 'etMetaEditTitle'");
    view = finder.findRequiredView(source, R.id.iv_clean_title, "field 'ivCleanTitle' and method 'onClick'");
    target.ivCleanTitle = finder.castView(view, R.id.iv_clean_title, "field 'ivCleanTitle'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.et_source_url, "field 'etSourceUrl'");
    target.etSourceUrl = finder.castView(view, R.id.et_source_url, "field 'etSourceUrl'");
    view = finder.findRequiredView(source, R.id.iv_clean_source, "field 'ivCleanSource' and method 'onClick'");
    target.ivCleanSource = finder.castView(view, R.id.iv_clean_source, "field 'ivCleanSource'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_meta_edit_cover, "field 'tvMetaEditCover'");
    target.tvMetaEditCover = finder.castView(view, R.id.tv_meta_edit_cover, "field 'tvMetaEditCover'");
    view = finder.findRequiredView(source, R.id.iv_meda_edit_cover, "field 'ivMedaEditCover' and method 'onClick'");
    target.ivMedaEditCover = finder.castView(view, R.id.iv_meda_edit_cover, "field 'ivMedaEditCover'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_to_content, "field 'tvToContent' and method 'onClick'");
    target.tvToContent = finder.castView(view, R.id.tv_to_content, "field 'tvToContent'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.tvGrab = null;
    target.etUrl = null;
    target.ivCleanUrl = null;
    target.tvAccountExpand = null;
    target.etMetaEditTitle = null;
    target.ivCleanTitle = null;
    target.etSourceUrl = null;
    target.ivCleanSource = null;
    target.tvMetaEditCover = null;
    target.ivMedaEditCover = null;
    target.tvToContent = null;
  }
}
