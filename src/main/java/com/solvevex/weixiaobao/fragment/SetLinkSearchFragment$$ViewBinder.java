/*
 * Looks up each required view of SetLinkSearchFragment by id in the given source, casts it and
 * stores it in the fragment's matching field. The search button also gets a click listener that
 * forwards to the fragment's onClick, and unbind clears the same six fields.
 */
package com.solvevex.weixiaobao.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class SetLinkSearchFragment$$ViewBinder<T extends SetLinkSearchFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout lacking one of these ids fails here instead of leaving a
   * null field; the quoted string names that field in the failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onClick'");
    target.tvSearch = finder.castView(view, R.id.tv_search, "field 'tvSearch'");
    // DebouncingOnClickListener ignores rapid repeat taps, so a double tap opens the link screen
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.et_account, "field 'etArticleUrl'");
    target.etArticleUrl = finder.castView(view, R.id.et_account, "field 'etArticleUrl'");
    view = finder.findRequiredView(source, R.id.iv_clean, "field 'ivClean'");
    target.ivClean = finder.castView(view, R.id.iv_clean, "field 'ivClean'");
    view = finder.findRequiredView(source, R.id.ll_no_history, "field 'llNoHistory'");
    target.llNoHistory = finder.castView(view, R.id.ll_no_history, "field 'llNoHistory'");
    view = finder.findRequiredView(source, R.id.id_flowlayout, "field 'mFlowLayout'");
    target.mFlowLayout = finder.castView(view, R.id.id_flowlayout, "field 'mFlowLayout'");
    view = finder.findRequiredView(source, R.id.listView, "field 'lv'");
    target.lv = finder.castView(view, R.id.listView, "field 'lv'");
  }

  /**
   * Called through ButterKnife.unbind from the fragment's onDestroyView, so no view stays
   * referenced after the view is torn down.
   */
  @Override public void unbind(T target) {
    target.tvSearch = null;
    target.etArticleUrl = null;
    target.ivClean = null;
    target.llNoHistory = null;
    target.mFlowLayout = null;
    target.lv = null;
  }
}
