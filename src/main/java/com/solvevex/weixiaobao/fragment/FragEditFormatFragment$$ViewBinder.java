/*
 * Connects the fragment's fields to the views in its inflated layout and sends clicks on those
 * views to the fragment's single onClick handler. bind goes through the layout ids one at a time.
 * For each id it looks the view up in source, casts it to the field's type and stores it in the
 * target. For buttons it also attaches a listener that passes the clicked view to target.onClick.
 * The three value labels and the root LinearLayout get a field but no listener, and unbind clears
 * every field again.
 */
package com.solvevex.weixiaobao.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

/**
 * T is bounded by FragEditFormatFragment so that bind and unbind can write the fragment's
 * package-level view fields directly.
 */
public class FragEditFormatFragment$$ViewBinder<T extends FragEditFormatFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view the lookups search, and finder decides how to search it. Every lookup
   * is required, so a layout that lacks any of these ids makes bind throw, with the description
   * string next to the id in the message. Fields bound before the failing lookup stay set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method because this id feeds a field and the
    // click handler; the string appears only in error messages.
    view = finder.findRequiredView(source, R.id.edit_left_align, "field 'editLeftAlign' and method 'onClick'");
    // castView checks the found view against the declared field type, so a view of another class
    // at this id fails here rather than at the first use of the field.
    target.editLeftAlign = (ImageView) finder.castView(view, R.id.edit_left_align, "field 'editLeftAlign'");
    // DebouncingOnClickListener drops a click that arrives right after another click handled
    // through such a listener, so a quick double tap runs onClick once. Every button shares the
    // one onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_middle_align, "field 'editMiddleAlign' and method 'onClick'");
    target.editMiddleAlign = (ImageView) finder.castView(view, R.id.edit_middle_align, "field 'editMiddleAlign'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_right_align, "field 'editRightAlign' and method 'onClick'");
    target.editRightAlign = (ImageView) finder.castView(view, R.id.edit_right_align, "field 'editRightAlign'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_out_align, "field 'editOutAlign' and method 'onClick'");
    target.editOutAlign = (ImageView) finder.castView(view, R.id.edit_out_align, "field 'editOutAlign'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_noorder_list, "field 'editNoorderList' and method 'onClick'");
    target.editNoorderList = (ImageView) finder.castView(view, R.id.edit_noorder_list, "field 'editNoorderList'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_hasorder_list, "field 'editHasorderList' and method 'onClick'");
    target.editHasorderList = (ImageView) finder.castView(view, R.id.edit_hasorder_list, "field 'editHasorderList'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_frist_close, "field 'editFristClose' and method 'onClick'");
    target.editFristClose = (ImageView) finder.castView(view, R.id.edit_frist_close, "field 'editFristClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_crave_line, "field 'editCraveLine' and method 'onClick'");
    target.editCraveLine = (ImageView) finder.castView(view, R.id.edit_crave_line, "field 'editCraveLine'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The value labels get only a field: the fragment writes the current spacing numbers into
    // them, and tapping them does nothing.
    view = finder.findRequiredView(source, R.id.tv_line_space, "field 'tvLineSpace'");
    target.tvLineSpace = (TextView) finder.castView(view, R.id.tv_line_space, "field 'tvLineSpace'");
    // The add and reduce controls are RelativeLayouts rather than ImageViews, so the cast type
    // differs from the alignment buttons while the click routing stays the same.
    view = finder.findRequiredView(source, R.id.add_line_space, "field 'addLineSpace' and method 'onClick'");
    target.addLineSpace = (RelativeLayout) finder.castView(view, R.id.add_line_space, "field 'addLineSpace'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.reduce_line_space, "field 'reduceLineSpace' and method 'onClick'");
    target.reduceLineSpace = (RelativeLayout) finder.castView(view, R.id.reduce_line_space, "field 'reduceLineSpace'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_char_space, "field 'tvCharSpace'");
    target.tvCharSpace = (TextView) finder.castView(view, R.id.tv_char_space, "field 'tvCharSpace'");
    view = finder.findRequiredView(source, R.id.add_char_space, "field 'addCharSpace' and method 'onClick'");
    target.addCharSpace = (RelativeLayout) finder.castView(view, R.id.add_char_space, "field 'addCharSpace'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.reduce_char_space, "field 'reduceCharSpace' and method 'onClick'");
    target.reduceCharSpace = (RelativeLayout) finder.castView(view, R.id.reduce_char_space, "field 'reduceCharSpace'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_paragraph_close, "field 'tvParagraphClose'");
    target.tvParagraphClose = (TextView) finder.castView(view, R.id.tv_paragraph_close, "field 'tvParagraphClose'");
    view = finder.findRequiredView(source, R.id.add_paragraph_close, "field 'addParagraphClose' and method 'onClick'");
    target.addParagraphClose = (RelativeLayout) finder.castView(view, R.id.add_paragraph_close, "field 'addParagraphClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.reduce_paragraph_close, "field 'reduceParagraphClose' and method 'onClick'");
    target.reduceParagraphClose = (RelativeLayout) finder.castView(view, R.id.reduce_paragraph_close, "field 'reduceParagraphClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The root LinearLayout is bound last and gets no listener.
    view = finder.findRequiredView(source, R.id.ll_view, "field 'll_view'");
    target.ll_view = (LinearLayout) finder.castView(view, R.id.ll_view, "field 'll_view'");
  }

  /**
   * Clears every field set in bind, in the same order. Only the fields are cleared; the listeners
   * attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.editLeftAlign = null;
    target.editMiddleAlign = null;
    target.editRightAlign = null;
    target.editOutAlign = null;
    target.editNoorderList = null;
    target.editHasorderList = null;
    target.editFristClose = null;
    target.editCraveLine = null;
    target.tvLineSpace = null;
    target.addLineSpace = null;
    target.reduceLineSpace = null;
    target.tvCharSpace = null;
    target.addCharSpace = null;
    target.reduceCharSpace = null;
    target.tvParagraphClose = null;
    target.addParagraphClose = null;
    target.reduceParagraphClose = null;
    target.ll_view = null;
  }
}
