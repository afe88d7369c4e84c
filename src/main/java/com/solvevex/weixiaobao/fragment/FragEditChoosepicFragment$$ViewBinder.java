/*
 * ButterKnife binder for FragEditChoosepicFragment. bind looks up each required view by id and
 * stores it in the target's package-visible field. For the four option rows it also attaches a
 * DebouncingOnClickListener that forwards to target.onClick, while view0 is only stored. The
 * description strings name the field and method for lookup error messages. unbind clears all five
 * fields.
 */
package com.solvevex.weixiaobao.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class FragEditChoosepicFragment$$ViewBinder<T extends FragEditChoosepicFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same pattern repeats for each row: look the view up, cast it into the field, then
    // forward debounced clicks to the fragment's single onClick.
    view = finder.findRequiredView(source, R.id.ll_vedio, "field 'llVedio' and method 'onClick'");
    target.llVedio = finder.castView(view, R.id.ll_vedio, "field 'llVedio'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_music, "field 'llMusic' and method 'onClick'");
    target.llMusic = finder.castView(view, R.id.ll_music, "field 'llMusic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_voice, "field 'llVoice' and method 'onClick'");
    target.llVoice = finder.castView(view, R.id.ll_voice, "field 'llVoice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_photo, "field 'llPhoto' and method 'onClick'");
    target.llPhoto = finder.castView(view, R.id.ll_photo, "field 'llPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // view0 has no click handler; the fragment only toggles its visibility.
    view = finder.findRequiredView(source, R.id.view0, "field 'view0'");
    target.view0 = view;
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields lets the views be released after the fragment's view is destroyed.
    target.llVedio = null;
    target.llMusic = null;
    target.llVoice = null;
    target.llPhoto = null;
    target.view0 = null;
  }
}
