/*
 * Looks up the four views that LayoutReportAdsActivity uses by id and assigns them to its fields
 * in bind, then clears the same fields in unbind. findRequiredView fails with a message naming the
 * field when an id is missing from the inflated layout.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.view.NoScrollGridView;

public class LayoutReportAdsActivity$$ViewBinder<T extends LayoutReportAdsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_content, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.et_content, "field 'etContent'");
    view = finder.findRequiredView(source, R.id.gridview, "field 'gridview'");
    target.gridview = finder.castView(view, R.id.gridview, "field 'gridview'");
    view = finder.findRequiredView(source, R.id.tv_send, "field 'tvSend'");
    target.tvSend = finder.castView(view, R.id.tv_send, "field 'tvSend'");
    view = finder.findRequiredView(source, R.id.tv_text_count, "field 'tvCOunt'");
    target.tvCOunt = finder.castView(view, R.id.tv_text_count, "field 'tvCOunt'");
  }

  /**
   * Nulls every reference that bind set, so the activity no longer holds its views after
   * unbinding; keep this list matched to bind.
   */
  @Override public void unbind(T target) {
    target.etContent = null;
    target.gridview = null;
    target.tvSend = null;
    target.tvCOunt = null;
  }
}
