/*
 * Binds two MessageActivity views into its fields. bind looks up each required view by id and
 * casts it to the field's type, and unbind sets both fields back to null.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class MessageActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.MessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_no_web, "field 'llNoWeb'");
    target.llNoWeb = (LinearLayout) finder.castView(view, R.id.ll_no_web, "field 'llNoWeb'");
    // gzhAvatar takes the ic_my_menu view, the same view that bindView in the activity gives its
    // menu click.
    view = finder.findRequiredView(source, R.id.ic_my_menu, "field 'gzhAvatar'");
    target.gzhAvatar = (ImageView) finder.castView(view, R.id.ic_my_menu, "field 'gzhAvatar'");
  }

  @Override public void unbind(T target) {
    target.llNoWeb = null;
    target.gzhAvatar = null;
  }
}
