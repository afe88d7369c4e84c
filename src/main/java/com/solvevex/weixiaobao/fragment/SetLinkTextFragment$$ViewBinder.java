/*
 * Finds five required views by id in the given source, casts each, and stores it in the matching
 * field of a SetLinkTextFragment. unbind nulls the same five fields. The fragment's
 * ButterKnife.bind and ButterKnife.unbind calls drive these two methods, so the fields hold views
 * only between those calls.
 */
package com.solvevex.weixiaobao.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class SetLinkTextFragment$$ViewBinder<T extends com.solvevex.weixiaobao.fragment.SetLinkTextFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id is looked up with findRequiredView, so a layout that lacks any of these ids fails
    // during bind rather than leaving a field null.
    view = finder.findRequiredView(source, R.id.et_text, "field 'etText'");
    target.etText = finder.castView(view, R.id.et_text, "field 'etText'");
    view = finder.findRequiredView(source, R.id.et_link, "field 'etLink'");
    target.etLink = finder.castView(view, R.id.et_link, "field 'etLink'");
    view = finder.findRequiredView(source, R.id.tv_ok, "field 'tvOk'");
    target.tvOk = finder.castView(view, R.id.tv_ok, "field 'tvOk'");
    view = finder.findRequiredView(source, R.id.iv_text, "field 'ivText'");
    target.ivText = finder.castView(view, R.id.iv_text, "field 'ivText'");
    view = finder.findRequiredView(source, R.id.iv_link, "field 'ivLink'");
    target.ivLink = finder.castView(view, R.id.iv_link, "field 'ivLink'");
  }

  @Override public void unbind(T target) {
    target.etText = null;
    target.etLink = null;
    target.tvOk = null;
    target.ivText = null;
    target.ivLink = null;
  }
}
