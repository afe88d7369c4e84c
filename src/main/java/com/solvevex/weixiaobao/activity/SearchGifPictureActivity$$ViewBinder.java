/*
 * Connects the views of a SearchGifPictureActivity to its fields. bind looks up each view by id in
 * the source through the Finder, casts it to the field's type and stores it on the target. unbind
 * sets the same eleven fields back to null. Two views, the cancel text and the total-count text,
 * also get a debouncing click listener that forwards to the target's onClick.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;
import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * T is bound to the activity type, so the package-visible view fields and onClick can be reached
 * directly.
 */
public class SearchGifPictureActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.SearchGifPictureActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the given description if the id is not in the layout, so
    // binding stops at the first missing view.
    view = finder.findRequiredView(source, R.id.rl_search_cancle, "field 'rlSearchCancle'");
    target.rlSearchCancle = finder.castView(view, R.id.rl_search_cancle, "field 'rlSearchCancle'");
    view = finder.findRequiredView(source, R.id.et_article_search, "field 'etArticleSearch'");
    target.etArticleSearch = finder.castView(view, R.id.et_article_search, "field 'etArticleSearch'");
    view = finder.findRequiredView(source, R.id.iv_clean_search, "field 'ivCleanSearch'");
    target.ivCleanSearch = finder.castView(view, R.id.iv_clean_search, "field 'ivCleanSearch'");
    view = finder.findRequiredView(source, R.id.tv_cancle_search, "field 'tvCancleSearch' and method 'onClick'");
    target.tvCancleSearch = finder.castView(view, R.id.tv_cancle_search, "field 'tvCancleSearch'");
    // This listener is on the view just stored in tvCancleSearch; onClick tells the two click
    // sources apart by view id.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.id_gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.id_gridView, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.id_bottom_ly, "field 'idBottomLy'");
    target.idBottomLy = finder.castView(view, R.id.id_bottom_ly, "field 'idBottomLy'");
    view = finder.findRequiredView(source, R.id.id_choose_dir, "field 'idChooseDir'");
    target.idChooseDir = finder.castView(view, R.id.id_choose_dir, "field 'idChooseDir'");
    view = finder.findRequiredView(source, R.id.id_total_count, "field 'mImageCount' and method 'onClick'");
    target.mImageCount = finder.castView(view, R.id.id_total_count, "field 'mImageCount'");
    // Same forwarding as the cancel text; here the source view is id_total_count.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.id_flowlayout, "field 'mFlowLayout'");
    target.mFlowLayout = finder.castView(view, R.id.id_flowlayout, "field 'mFlowLayout'");
    view = finder.findRequiredView(source, R.id.ll_no_history, "field 'llNoHistory'");
    target.llNoHistory = finder.castView(view, R.id.ll_no_history, "field 'llNoHistory'");
    view = finder.findRequiredView(source, R.id.ll_empty, "field 'llEmpty'");
    target.llEmpty = finder.castView(view, R.id.ll_empty, "field 'llEmpty'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listeners set in bind stay attached to the
    // views.
    target.rlSearchCancle = null;
    target.etArticleSearch = null;
    target.ivCleanSearch = null;
    target.tvCancleSearch = null;
    target.gridView = null;
    target.idBottomLy = null;
    target.idChooseDir = null;
    target.mImageCount = null;
    target.mFlowLayout = null;
    target.llNoHistory = null;
    target.llEmpty = null;
  }
}
