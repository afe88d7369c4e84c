/*
 * Fills TimingSettingActivity's rlPhone and tvTip from the layout when ButterKnife.bind runs in
 * onCreate, failing at once if either required view is missing.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class TimingSettingActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.TimingSettingActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rl_phone, "field 'rlPhone'");
        target.rlPhone = finder.castView(view, R.id.rl_phone, "field 'rlPhone'");
        view = finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
        target.tvTip = finder.castView(view, R.id.tv_tip, "field 'tvTip'");
    }

    /**
     * Nulls both fields so the activity stops holding the views.
     */
    @Override public void unbind(T target) {
        target.rlPhone = null;
        target.tvTip = null;
    }
}
