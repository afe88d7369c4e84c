/*
 * Connects the activity's view fields to its inflated layout and later detaches them. bind looks
 * up each of twelve views by resource id, casts it to the field's declared type and assigns it on
 * the target. The load text view also gets a click listener that calls back into the activity.
 * unbind clears the same twelve fields, so bind must run before any of them are read.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

public class PublisherIncomeDataActivity$$ViewBinder<T extends PublisherIncomeDataActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error carrying the quoted description when the id is absent
    // from source, so each of these views must exist in the layout. castView likewise reports a
    // view whose type doesn't match the field.
    view = finder.findRequiredView(source, R.id.ll_all_data, "field 'llAllData'");
    target.llAllData = finder.castView(view, R.id.ll_all_data, "field 'llAllData'");
    view = finder.findRequiredView(source, R.id.tv_data_tip0, "field 'tvDataTip0'");
    target.tvDataTip0 = finder.castView(view, R.id.tv_data_tip0, "field 'tvDataTip0'");
    view = finder.findRequiredView(source, R.id.tv_add, "field 'tvAdd'");
    target.tvAdd = finder.castView(view, R.id.tv_add, "field 'tvAdd'");
    view = finder.findRequiredView(source, R.id.tv_all, "field 'tvAll'");
    target.tvAll = finder.castView(view, R.id.tv_all, "field 'tvAll'");
    view = finder.findRequiredView(source, R.id.tv_data_3, "field 'tvData3'");
    target.tvData3 = finder.castView(view, R.id.tv_data_3, "field 'tvData3'");
    view = finder.findRequiredView(source, R.id.tv_data_4, "field 'tvData4'");
    target.tvData4 = finder.castView(view, R.id.tv_data_4, "field 'tvData4'");
    view = finder.findRequiredView(source, R.id.tv_data_tip, "field 'tvDataTip'");
    target.tvDataTip = finder.castView(view, R.id.tv_data_tip, "field 'tvDataTip'");
    view = finder.findRequiredView(source, R.id.ll_select_article, "field 'llSelectArticle'");
    target.llSelectArticle = finder.castView(view, R.id.ll_select_article, "field 'llSelectArticle'");
    view = finder.findRequiredView(source, R.id.tv_data_1, "field 'tvData1'");
    target.tvData1 = finder.castView(view, R.id.tv_data_1, "field 'tvData1'");
    view = finder.findRequiredView(source, R.id.tv_data_2, "field 'tvData2'");
    target.tvData2 = finder.castView(view, R.id.tv_data_2, "field 'tvData2'");
    view = finder.findRequiredView(source, R.id.detail_table, "field 'detailTable'");
    target.detailTable = finder.castView(view, R.id.detail_table, "field 'detailTable'");
    view = finder.findRequiredView(source, R.id.tv_load, "field 'tvLoad' and method 'onViewClicked'");
    target.tvLoad = finder.castView(view, R.id.tv_load, "field 'tvLoad'");
    // The debouncing listener drops further clicks until the main thread re-enables it after the
    // first one, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listener set in bind stays attached to the
    // load view.
    target.llAllData = null;
    target.tvDataTip0 = null;
    target.tvAdd = null;
    target.tvAll = null;
    target.tvData3 = null;
    target.tvData4 = null;
    target.tvDataTip = null;
    target.llSelectArticle = null;
    target.tvData1 = null;
    target.tvData2 = null;
    target.detailTable = null;
    target.tvLoad = null;
  }
}
