/*
 * Binds the multimedia fragment's views for ButterKnife. bind looks up each required view by id in
 * the source and casts it into the target's field. For the four tiles it also installs a
 * debouncing listener that forwards to the target's single onClick, which switches on the view id.
 * unbind clears the same five fields so the fragment keeps no views after its view is destroyed.
 */
package com.solvevex.weixiaobao.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class FragEditMulivedioFragment$$ViewBinder<T extends FragEditMulivedioFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent, so every
    // id here must exist in the inflated layout.
    view = (View) finder.findRequiredView(source, R.id.ll_vedio, "field 'llVedio' and method 'onClick'");
    target.llVedio = (LinearLayout) finder.castView(view, R.id.ll_vedio, "field 'llVedio'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ll_music, "field 'llMusic' and method 'onClick'");
    target.llMusic = (LinearLayout) finder.castView(view, R.id.ll_music, "field 'llMusic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ll_voice, "field 'llVoice' and method 'onClick'");
    target.llVoice = (LinearLayout) finder.castView(view, R.id.ll_voice, "field 'llVoice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ll_weixin_voice, "field 'llWeixinVoice' and method 'onClick'");
    target.llWeixinVoice = (LinearLayout) finder.castView(view, R.id.ll_weixin_voice, "field 'llWeixinVoice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // view0 gets no listener; the fragment only toggles its visibility.
    view = (View) finder.findRequiredView(source, R.id.view0, "field 'view0'");
    target.view0 = view;
  }

  @Override
  public void unbind(T target) {
    target.llVedio = null;
    target.llMusic = null;
    target.llVoice = null;
    target.llWeixinVoice = null;
    target.view0 = null;
  }
}
