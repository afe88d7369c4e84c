/*
 * Binds the save-voice fragment's six views for ButterKnife. bind looks up each required id in the
 * source and casts it into the target's field. The back icon and the confirm text also get a
 * debouncing listener that forwards to the target's onClick. unbind nulls all six fields once the
 * view is destroyed.
 */
package com.solvevex.weixiaobao.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class FragEditNameFragment$$ViewBinder<T extends FragEditNameFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with an error naming the quoted field; this field
    // and the last three get no listener.
    view = (View) finder.findRequiredView(source, R.id.ll_get_voice, "field 'llGetVoice'");
    target.llGetVoice = (LinearLayout) finder.castView(view, R.id.ll_get_voice, "field 'llGetVoice'");
    view = (View) finder.findRequiredView(source, R.id.iv_back0, "field 'ivBack0' and method 'onClick'");
    target.ivBack0 = (ImageView) finder.castView(view, R.id.iv_back0, "field 'ivBack0'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_account_num, "field 'tvAccountNum' and method 'onClick'");
    target.tvAccountNum = (TextView) finder.castView(view, R.id.tv_account_num, "field 'tvAccountNum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // etName and ivClean are only bound here; the fragment wires their text watching and clearing
    // itself.
    view = (View) finder.findRequiredView(source, R.id.et_name, "field 'etName'");
    target.etName = (EditText) finder.castView(view, R.id.et_name, "field 'etName'");
    view = (View) finder.findRequiredView(source, R.id.iv_clean, "field 'ivClean'");
    target.ivClean = (ImageView) finder.castView(view, R.id.iv_clean, "field 'ivClean'");
    view = (View) finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
    target.tvTip = (TextView) finder.castView(view, R.id.tv_tip, "field 'tvTip'");
  }

  @Override
  public void unbind(T target) {
    target.llGetVoice = null;
    target.ivBack0 = null;
    target.tvAccountNum = null;
    target.etName = null;
    target.ivClean = null;
    target.tvTip = null;
  }
}
