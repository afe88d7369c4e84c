/*
 * Connects the annotated fields of AdsRecommandListActivity to views found in the given source.
 * bind looks up each required id through the Finder and casts the view to the field's type. unbind
 * sets the same three fields back to null so the activity no longer holds the views.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.NoScrollListview;
import com.solvevex.weixiaobao.R;

public class AdsRecommandListActivity$$ViewBinder<T extends AdsRecommandListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The quoted text names the field in the error reported when no view with this id exists.
        view = (View) finder.findRequiredView(source, R.id.lv_selected_account, "field 'listView'");
        target.listView = (NoScrollListview) finder.castView(view, R.id.lv_selected_account, "field 'listView'");
        view = (View) finder.findRequiredView(source, R.id.totalCount, "field 'totalCounts'");
        target.totalCounts = (TextView) finder.castView(view, R.id.totalCount, "field 'totalCounts'");
        view = (View) finder.findRequiredView(source, R.id.prize_money, "field 'prizeMoney'");
        target.prizeMoney = (TextView) finder.castView(view, R.id.prize_money, "field 'prizeMoney'");
    }

    @Override
    public void unbind(T target) {
        target.listView = null;
        target.totalCounts = null;
        target.prizeMoney = null;
    }
}
