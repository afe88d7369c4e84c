/*
 * Wires the activity's views and clicks after inflation. bind looks up each required view in the
 * source by resource id, casts it into the matching field of the target, and gives the two layout
 * containers a debouncing click listener that forwards to the activity's onClick. unbind clears
 * the same six fields so the activity stops holding the views.
 */
package com.solvevex.weixiaobao.advert;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.R;

public class SetMediaAccountActivity$$ViewBinder<T extends com.solvevex.weixiaobao.advert.SetMediaAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the inflated layout; the quoted
    // description names the field and method in that error.
    view = finder.findRequiredView(source, R.id.messages_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.messages_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.tv_shaixuan_require, "field 'tvShaixuanRequire'");
    target.tvShaixuanRequire = finder.castView(view, R.id.tv_shaixuan_require, "field 'tvShaixuanRequire'");
    view = finder.findRequiredView(source, R.id.rl_shaixuan, "field 'rlShaixuan' and method 'onClick'");
    target.rlShaixuan = finder.castView(view, R.id.rl_shaixuan, "field 'rlShaixuan'");
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a double tap opens one popup rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_arc_mix, "field 'ivArcMix'");
    target.ivArcMix = finder.castView(view, R.id.iv_arc_mix, "field 'ivArcMix'");
    view = finder.findRequiredView(source, R.id.tv_arc_mix, "field 'tvArcMix'");
    target.tvArcMix = finder.castView(view, R.id.tv_arc_mix, "field 'tvArcMix'");
    view = finder.findRequiredView(source, R.id.rl_arc_mix, "field 'rlArcMix' and method 'onClick'");
    target.rlArcMix = finder.castView(view, R.id.rl_arc_mix, "field 'rlArcMix'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Must null every field that bind assigned.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.tvShaixuanRequire = null;
    target.rlShaixuan = null;
    target.ivArcMix = null;
    target.tvArcMix = null;
    target.rlArcMix = null;
  }
}
