/*
 * Connects the colour/style panel's layout views to the FragEditColorFragment fields of the same
 * names. It also routes clicks from ten of those views to the fragment's single onClick method.
 * bind must run on an inflated panel before the fragment touches any of these fields. unbind
 * clears them again, which is why the fragment's listener callbacks check for null.
 */
package com.solvevex.weixiaobao.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

/**
 * Implements ButterKnife's ViewBinder contract for FragEditColorFragment, so
 * ButterKnife.bind(fragment, view) and ButterKnife.unbind(fragment) land in bind and unbind here.
 */
public class FragEditColorFragment$$ViewBinder<T extends FragEditColorFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each id in the source view through the Finder and casts it to the field's declared
   * type before assigning it. findRequiredView fails with the given description string if an id is
   * absent from the layout, so every id listed here has to exist in frag_edit_color.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same view object is both stored in the field and given a click listener, so the field
    // and the clickable view are always the same widget.
    view = finder.findRequiredView(source, R.id.edit_left_align, "field 'editLeftAlign' and method 'onClick'");
    target.editLeftAlign = (ImageView) finder.castView(view, R.id.edit_left_align, "field 'editLeftAlign'");
    // DebouncingOnClickListener drops a further click that arrives before the previous one has
    // been handled, then forwards the clicked view so onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_middle_align, "field 'editMiddleAlign' and method 'onClick'");
    target.editMiddleAlign = (ImageView) finder.castView(view, R.id.edit_middle_align, "field 'editMiddleAlign'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_right_align, "field 'editRightAlign' and method 'onClick'");
    target.editRightAlign = (ImageView) finder.castView(view, R.id.edit_right_align, "field 'editRightAlign'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_out_align, "field 'editOutAlign' and method 'onClick'");
    target.editOutAlign = (ImageView) finder.castView(view, R.id.edit_out_align, "field 'editOutAlign'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tvLineSpace only displays the current font size, so it gets a field but no click listener.
    view = finder.findRequiredView(source, R.id.tv_line_space, "field 'tvLineSpace'");
    target.tvLineSpace = (TextView) finder.castView(view, R.id.tv_line_space, "field 'tvLineSpace'");
    view = finder.findRequiredView(source, R.id.add_line_space, "field 'addLineSpace' and method 'onClick'");
    target.addLineSpace = (RelativeLayout) finder.castView(view, R.id.add_line_space, "field 'addLineSpace'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.reduce_line_space, "field 'reduceLineSpace' and method 'onClick'");
    target.reduceLineSpace = (RelativeLayout) finder.castView(view, R.id.reduce_line_space, "field 'reduceLineSpace'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // llChoose, both colour grids and tvTextcolorMore are bound without listeners here; the
    // fragment wires the grids and the "more" button itself in setView.
    view = finder.findRequiredView(source, R.id.ll_choose, "field 'llChoose'");
    target.llChoose = (LinearLayout) finder.castView(view, R.id.ll_choose, "field 'llChoose'");
    view = finder.findRequiredView(source, R.id.tv_char_color, "field 'tvCharColor' and method 'onClick'");
    target.tvCharColor = (TextView) finder.castView(view, R.id.tv_char_color, "field 'tvCharColor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_bg_color, "field 'tvBgColor' and method 'onClick'");
    target.tvBgColor = (TextView) finder.castView(view, R.id.tv_bg_color, "field 'tvBgColor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The two grids share one area of the layout, and the fragment shows one and hides the other
    // depending on which colour tab is active.
    view = finder.findRequiredView(source, R.id.gv_text_color, "field 'gvTextColor'");
    target.gvTextColor = (GridView) finder.castView(view, R.id.gv_text_color, "field 'gvTextColor'");
    view = finder.findRequiredView(source, R.id.gv_bg_color, "field 'gvBgColor'");
    target.gvBgColor = (GridView) finder.castView(view, R.id.gv_bg_color, "field 'gvBgColor'");
    view = finder.findRequiredView(source, R.id.tv_textcolor_normal, "field 'tvTextcolorNormal' and method 'onClick'");
    target.tvTextcolorNormal = (TextView) finder.castView(view, R.id.tv_textcolor_normal, "field 'tvTextcolorNormal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_bgcolor_normal, "field 'tvBgcolorNormal' and method 'onClick'");
    target.tvBgcolorNormal = (TextView) finder.castView(view, R.id.tv_bgcolor_normal, "field 'tvBgcolorNormal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_textcolor_more, "field 'tvTextcolorMore'");
    target.tvTextcolorMore = (TextView) finder.castView(view, R.id.tv_textcolor_more, "field 'tvTextcolorMore'");
  }

  /**
   * Nulls every bound field so the fragment keeps no reference to a destroyed view hierarchy;
   * anything that runs afterwards sees null rather than a detached widget.
   */
  @Override public void unbind(T target) {
    target.editLeftAlign = null;
    target.editMiddleAlign = null;
    target.editRightAlign = null;
    target.editOutAlign = null;
    target.tvLineSpace = null;
    target.addLineSpace = null;
    target.reduceLineSpace = null;
    target.llChoose = null;
    target.tvCharColor = null;
    target.tvBgColor = null;
    target.gvTextColor = null;
    target.gvBgColor = null;
    target.tvTextcolorNormal = null;
    target.tvBgcolorNormal = null;
    target.tvTextcolorMore = null;
  }
}
