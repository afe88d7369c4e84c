/*
 * Binds a ListMediaAccountActivity's views by id into its fields, and sends clicks on the sort bar
 * and the badge to its onClick. findRequiredView fails if an id is absent, quoting the given field
 * description. unbind clears the six fields but leaves the click listeners on the views.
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

public class ListMediaAccountActivity$$ViewBinder<T extends ListMediaAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.messages_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.messages_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.tv_shaixuan_require, "field 'tvShaixuanRequire'");
    target.tvShaixuanRequire = finder.castView(view, R.id.tv_shaixuan_require, "field 'tvShaixuanRequire'");
    view = finder.findRequiredView(source, R.id.rl_shaixuan, "field 'rlShaixuan' and method 'onClick'");
    target.rlShaixuan = finder.castView(view, R.id.rl_shaixuan, "field 'rlShaixuan'");
    // DebouncingOnClickListener ignores clicks that follow another click too closely, so a double
    // tap opens the popup only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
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
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.tvShaixuanRequire = null;
    target.rlShaixuan = null;
    target.ivArcMix = null;
    target.tvArcMix = null;
    target.rlArcMix = null;
  }
}
