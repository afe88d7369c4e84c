/*
 * Binds WechatVoiceActivity's choose button, delete button and manage bar to their fields by view
 * id. The two buttons send clicks to the activity's onClick through debouncing listeners, which
 * ignore rapid repeat taps. findRequiredView fails with the given description if a view is
 * missing, and unbind sets the three fields back to null.
 */
package com.solvevex.weixiaobao.func.mass;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class WechatVoiceActivity$$ViewBinder<T extends com.solvevex.weixiaobao.func.mass.WechatVoiceActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_manage_choose, "field 'tvManageChoose' and method 'onClick'");
    target.tvManageChoose = finder.castView(view, R.id.tv_manage_choose, "field 'tvManageChoose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_manage_del, "field 'tvManageDel' and method 'onClick'");
    target.tvManageDel = finder.castView(view, R.id.tv_manage_del, "field 'tvManageDel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_manage_deal, "field 'llManageDeal'");
    target.llManageDeal = finder.castView(view, R.id.ll_manage_deal, "field 'llManageDeal'");
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay on the views.
    target.tvManageChoose = null;
    target.tvManageDel = null;
    target.llManageDeal = null;
  }
}
