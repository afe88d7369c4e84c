/*
 * Wires ChooseModelActivity's two LinearLayout fields to their views when ButterKnife binds the
 * activity; each id is looked up as a required view, and a missing one fails with the quoted field
 * name.
 */
package com.solvevex.weixiaobao.advert;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class ChooseModelActivity$$ViewBinder<T extends ChooseModelActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.ll_mode_choose, "field 'llModeChoose'");
    target.llModeChoose = (LinearLayout) finder.castView(view, R.id.ll_mode_choose, "field 'llModeChoose'");
    view = (View) finder.findRequiredView(source, R.id.ll_mode_match, "field 'llModeMatch'");
    target.llModeMatch = (LinearLayout) finder.castView(view, R.id.ll_mode_match, "field 'llModeMatch'");
  }

  /**
   * Clears both fields so the activity no longer holds the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.llModeChoose = null;
    target.llModeMatch = null;
  }
}
