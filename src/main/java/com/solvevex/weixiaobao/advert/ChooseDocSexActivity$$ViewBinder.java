/*
 * Fills and clears the four @Bind view fields of ChooseDocSexActivity for ButterKnife.
 */
package com.solvevex.weixiaobao.advert;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ChooseDocSexActivity$$ViewBinder<T extends ChooseDocSexActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the layout lacks the id, and
    // castView converts the view to the field's type. The target fields must therefore be
    // non-private and present in the inflated layout.
    view = finder.findRequiredView(source, R.id.et_man_percent, "field 'etManPercent'");
    target.etManPercent = finder.castView(view, R.id.et_man_percent, "field 'etManPercent'");
    view = finder.findRequiredView(source, R.id.ll_man_percent, "field 'llManPercent'");
    target.llManPercent = finder.castView(view, R.id.ll_man_percent, "field 'llManPercent'");
    view = finder.findRequiredView(source, R.id.et_woman_percent, "field 'etWomanPercent'");
    target.etWomanPercent = finder.castView(view, R.id.et_woman_percent, "field 'etWomanPercent'");
    view = finder.findRequiredView(source, R.id.ll_woman_percent, "field 'llWomanPercent'");
    target.llWomanPercent = finder.castView(view, R.id.ll_woman_percent, "field 'llWomanPercent'");
  }

  @Override public void unbind(T target) {
    // After unbinding these fields are null, so the activity must not use them afterwards.
    target.etManPercent = null;
    target.llManPercent = null;
    target.etWomanPercent = null;
    target.llWomanPercent = null;
  }
}
