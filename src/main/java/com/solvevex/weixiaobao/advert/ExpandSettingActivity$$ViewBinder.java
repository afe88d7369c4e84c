/*
 * ButterKnife view binder for ExpandSettingActivity. bind looks up each of the four annotated
 * views by id in the source and casts it into the matching field; unbind sets the same fields back
 * to null.
 */
package com.solvevex.weixiaobao.advert;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ExpandSettingActivity$$ViewBinder<T extends ExpandSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.tv_meta_edit_alias, "field 'tvMetaEditAlias'");
    target.tvMetaEditAlias = finder.castView(view, R.id.tv_meta_edit_alias, "field 'tvMetaEditAlias'");
    view = finder.findRequiredView(source, R.id.et_meta_alias, "field 'etMetaAlias'");
    target.etMetaAlias = finder.castView(view, R.id.et_meta_alias, "field 'etMetaAlias'");
    view = finder.findRequiredView(source, R.id.tv_meta_edit_cover, "field 'tvMetaEditCover'");
    target.tvMetaEditCover = finder.castView(view, R.id.tv_meta_edit_cover, "field 'tvMetaEditCover'");
    view = finder.findRequiredView(source, R.id.tv_meta_edit_summary, "field 'tvMetaEditSummary'");
    target.tvMetaEditSummary = finder.castView(view, R.id.tv_meta_edit_summary, "field 'tvMetaEditSummary'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the references to the views once the binding ends.
    target.tvMetaEditAlias = null;
    target.etMetaAlias = null;
    target.tvMetaEditCover = null;
    target.tvMetaEditSummary = null;
  }
}
