/*
 * Binds SetLinkActivity's view fields to the layout by id. bind looks up each required view from
 * the source and stores it, casting wherever the field type is narrower than View. unbind clears
 * all seven fields.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.view.CustomViewPager;

public class SetLinkActivity$$ViewBinder<T extends SetLinkActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails the whole bind if an id is missing from the layout. The underline
   * fields are plain View, so they are assigned without a cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mass_imgtxt, "field 'massImgtxt'");
    target.massImgtxt = finder.castView(view, R.id.mass_imgtxt, "field 'massImgtxt'");
    view = finder.findRequiredView(source, R.id.mass_tab1, "field 'tab1'");
    target.tab1 = finder.castView(view, R.id.mass_tab1, "field 'tab1'");
    view = finder.findRequiredView(source, R.id.mass_underline_1, "field 'underline1'");
    target.underline1 = view;
    view = finder.findRequiredView(source, R.id.mass_text, "field 'massText'");
    target.massText = finder.castView(view, R.id.mass_text, "field 'massText'");
    view = finder.findRequiredView(source, R.id.mass_tab2, "field 'tab2'");
    target.tab2 = finder.castView(view, R.id.mass_tab2, "field 'tab2'");
    view = finder.findRequiredView(source, R.id.mass_underline_2, "field 'underline2'");
    target.underline2 = view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
  }

  /**
   * Nulls the fields so the activity drops its references to the views; after this, any tab or
   * pager method would read null.
   */
  @Override public void unbind(T target) {
    target.massImgtxt = null;
    target.tab1 = null;
    target.underline1 = null;
    target.massText = null;
    target.tab2 = null;
    target.underline2 = null;
    target.mViewPager = null;
  }
}
