/*
 * Hooks up the three tip TextViews of a LoginQrCodeActivity to the views tip_1, tip_2 and tip_3 in
 * bind, and sets all three back to null in unbind.
 */
package com.solvevex.weixiaobao;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class LoginQrCodeActivity$$ViewBinder<T extends LoginQrCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description if the id is absent from source, so
    // each tip field is non-null once bind returns.
    view = finder.findRequiredView(source, R.id.tip_1, "field 'tip1'");
    target.tip1 = finder.castView(view, R.id.tip_1, "field 'tip1'");
    view = finder.findRequiredView(source, R.id.tip_2, "field 'tip2'");
    target.tip2 = finder.castView(view, R.id.tip_2, "field 'tip2'");
    view = finder.findRequiredView(source, R.id.tip_3, "field 'tip3'");
    target.tip3 = finder.castView(view, R.id.tip_3, "field 'tip3'");
  }

  @Override public void unbind(T target) {
    target.tip1 = null;
    target.tip2 = null;
    target.tip3 = null;
  }
}
