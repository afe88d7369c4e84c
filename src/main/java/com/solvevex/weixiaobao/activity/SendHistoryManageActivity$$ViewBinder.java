/*
 * ButterKnife binder for SendHistoryManageActivity. bind looks up each required view by id, stores
 * it in the activity's @Bind fields, and routes clicks on the choose and delete buttons to
 * onViewClicked. unbind sets every bound field back to null.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class SendHistoryManageActivity$$ViewBinder<T extends SendHistoryManageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description if the layout lacks the id, so the layout must
    // contain every listed view.
    view = finder.findRequiredView(source, R.id.tv_manage_choose, "field 'tvManageChoose' and method 'onViewClicked'");
    target.tvManageChoose = finder.castView(view, R.id.tv_manage_choose, "field 'tvManageChoose'");
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, so onViewClicked is not fired twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_manage_del, "field 'tvManageDel' and method 'onViewClicked'");
    target.tvManageDel = finder.castView(view, R.id.tv_manage_del, "field 'tvManageDel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.add_material_btn, "field 'addMaterialBtn'");
    target.addMaterialBtn = finder.castView(view, R.id.add_material_btn, "field 'addMaterialBtn'");
    view = finder.findRequiredView(source, R.id.ll_no_author, "field 'llNoAuthor'");
    target.llNoAuthor = finder.castView(view, R.id.ll_no_author, "field 'llNoAuthor'");
    view = finder.findRequiredView(source, R.id.divide1, "field 'divide1'");
    // divide1 and divide2 are plain View fields, so they are assigned without a cast.
    target.divide1 = view;
    view = finder.findRequiredView(source, R.id.divide2, "field 'divide2'");
    target.divide2 = view;
  }

  @Override
  public void unbind(T target) {
    // After this, any use of these fields throws NullPointerException until bind runs again.
    target.tvManageChoose = null;
    target.tvManageDel = null;
    target.addMaterialBtn = null;
    target.llNoAuthor = null;
    target.divide1 = null;
    target.divide2 = null;
  }
}
