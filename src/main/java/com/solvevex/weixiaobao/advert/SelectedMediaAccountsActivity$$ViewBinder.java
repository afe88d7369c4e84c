/*
 * Connects SelectedMediaAccountsActivity's three annotated fields to their views by id and sends
 * taps on tv_account_num to its onClick through a debouncing listener. findRequiredView fails when
 * a view is absent, and the description strings name the field in that error. unbind sets the
 * fields back to null.
 */
package com.solvevex.weixiaobao.advert;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class SelectedMediaAccountsActivity$$ViewBinder<T extends SelectedMediaAccountsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_selected_account, "field 'lvMessagesList'");
    target.lvMessagesList = finder.castView(view, R.id.lv_selected_account, "field 'lvMessagesList'");
    view = finder.findRequiredView(source, R.id.tv_selected_account, "field 'tvSelectedAccount'");
    target.tvSelectedAccount = finder.castView(view, R.id.tv_selected_account, "field 'tvSelectedAccount'");
    view = finder.findRequiredView(source, R.id.tv_account_num, "field 'tvAccountNum' and method 'onClick'");
    target.tvAccountNum = finder.castView(view, R.id.tv_account_num, "field 'tvAccountNum'");
    // DebouncingOnClickListener drops a tap that follows another too quickly, so one quick double
    // tap sends the confirm broadcast once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  /**
   * Only the view fields are cleared; the click listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.lvMessagesList = null;
    target.tvSelectedAccount = null;
    target.tvAccountNum = null;
  }
}
