/*
 * Looks up the six views of DocWeixinVertifyActivity, assigns them to its fields, and routes
 * clicks on the three rows to onViewClicked. findRequiredView fails with the quoted description
 * when a view is absent, so the layout must contain every id. unbind nulls all six fields but
 * leaves the click listeners on the views.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class DocWeixinVertifyActivity$$ViewBinder<T extends DocWeixinVertifyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_choose_nomale, "field 'ivChooseNomale'");
    target.ivChooseNomale = finder.castView(view, R.id.iv_choose_nomale, "field 'ivChooseNomale'");
    view = finder.findRequiredView(source, R.id.ll_accoutn_area, "field 'llAccoutnArea' and method 'onViewClicked'");
    target.llAccoutnArea = finder.castView(view, R.id.ll_accoutn_area, "field 'llAccoutnArea'");
    // DebouncingOnClickListener ignores a click that follows too closely on an earlier one, so a
    // quick double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_choose_male, "field 'ivChooseMale'");
    target.ivChooseMale = finder.castView(view, R.id.iv_choose_male, "field 'ivChooseMale'");
    view = finder.findRequiredView(source, R.id.ll_accoutn_sex, "field 'llAccoutnSex' and method 'onViewClicked'");
    target.llAccoutnSex = finder.castView(view, R.id.ll_accoutn_sex, "field 'llAccoutnSex'");
    // Same listener pattern as above; each row passes the clicked view, and onViewClicked switches
    // on that view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_choose_female, "field 'ivChooseFemale'");
    target.ivChooseFemale = finder.castView(view, R.id.iv_choose_female, "field 'ivChooseFemale'");
    view = finder.findRequiredView(source, R.id.ll_accoutn_industry, "field 'llAccoutnIndustry' and method 'onViewClicked'");
    target.llAccoutnIndustry = finder.castView(view, R.id.ll_accoutn_industry, "field 'llAccoutnIndustry'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.ivChooseNomale = null;
    target.llAccoutnArea = null;
    target.ivChooseMale = null;
    target.llAccoutnSex = null;
    target.ivChooseFemale = null;
    target.llAccoutnIndustry = null;
  }
}
