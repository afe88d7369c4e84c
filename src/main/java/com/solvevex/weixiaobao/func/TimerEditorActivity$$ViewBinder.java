/*
 * ButterKnife binder that fills TimerEditorActivity's tvTip and viewMaterialPicker from the
 * layout. findRequiredView fails if either id is missing, and unbind clears both fields.
 */
package com.solvevex.weixiaobao.func;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class TimerEditorActivity$$ViewBinder<T extends TimerEditorActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
    target.tvTip = finder.castView(view, R.id.tv_tip, "field 'tvTip'");
    view = finder.findRequiredView(source, R.id.view_material_picker, "field 'viewMaterialPicker'");
    target.viewMaterialPicker = view;
  }

  @Override
  public void unbind(T target) {
    // Dropping the references lets the views be released after unbinding.
    target.tvTip = null;
    target.viewMaterialPicker = null;
  }
}
