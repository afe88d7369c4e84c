/*
 * Binds the two views BreakArticleActivity needs: the tab strip and the pager. findRequiredView
 * makes bind fail if either id is missing from the layout. unbind nulls both fields so the
 * activity no longer holds the views.
 */
package com.solvevex.weixiaobao.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class BreakArticleActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.BreakArticleActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tablayout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tablayout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
  }

  @Override public void unbind(T target) {
    target.tabLayout = null;
    target.viewpager = null;
  }
}
