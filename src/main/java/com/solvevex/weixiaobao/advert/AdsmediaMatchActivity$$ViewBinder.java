/*
 * Binds seven layout views of AdsmediaMatchActivity into its package-visible fields, and clears
 * them again. bind looks up each id through the Finder as a required view and casts it to the
 * field's type. unbind sets the same seven fields back to null.
 */
package com.solvevex.weixiaobao.advert;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.R;

public class AdsmediaMatchActivity$$ViewBinder<T extends AdsmediaMatchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted field description passed with each id only labels the error raised when no view has
   * that id or the view cannot be cast to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_pos, "field 'llPos'");
    target.llPos = finder.castView(view, R.id.ll_pos, "field 'llPos'");
    view = finder.findRequiredView(source, R.id.ll_type, "field 'llType'");
    target.llType = finder.castView(view, R.id.ll_type, "field 'llType'");
    view = finder.findRequiredView(source, R.id.ll_top, "field 'llTop'");
    target.llTop = finder.castView(view, R.id.ll_top, "field 'llTop'");
    view = finder.findRequiredView(source, R.id.lv_match, "field 'lvMatch'");
    target.lvMatch = finder.castView(view, R.id.lv_match, "field 'lvMatch'");
    view = finder.findRequiredView(source, R.id.tv_pos, "field 'tvPos'");
    target.tvPos = finder.castView(view, R.id.tv_pos, "field 'tvPos'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
    target.tvType = finder.castView(view, R.id.tv_type, "field 'tvType'");
    view = finder.findRequiredView(source, R.id.ll_next, "field 'llNext'");
    target.llNext = finder.castView(view, R.id.ll_next, "field 'llNext'");
  }

  /**
   * Must clear exactly the fields that bind sets. A field bound there but not cleared here keeps
   * its view reachable after unbind.
   */
  @Override public void unbind(T target) {
    target.llPos = null;
    target.llType = null;
    target.llTop = null;
    target.lvMatch = null;
    target.tvPos = null;
    target.tvType = null;
    target.llNext = null;
  }
}
