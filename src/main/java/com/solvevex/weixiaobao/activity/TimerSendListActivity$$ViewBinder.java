/*
 * Binds TimerSendListActivity's annotated view fields. bind looks up each id in the given source,
 * requires it to exist, casts it to the field's type and stores it on the target; unbind sets
 * every field back to null. It runs from ButterKnife.bind(this) in onCreate, which must follow
 * setContentView so the ids can be found.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.view.CustomViewPager;

public class TimerSendListActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.TimerSendListActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.mass_imgtxt, "field 'massImgtxt'");
        target.massImgtxt = finder.castView(view, R.id.mass_imgtxt, "field 'massImgtxt'");
        view = finder.findRequiredView(source, R.id.mass_tab1, "field 'tab1'");
        target.tab1 = finder.castView(view, R.id.mass_tab1, "field 'tab1'");
        view = finder.findRequiredView(source, R.id.mass_underline_1, "field 'underline1'");
        // The underline fields are declared as plain View, so no cast is needed.
        target.underline1 = view;
        view = finder.findRequiredView(source, R.id.mass_text, "field 'massText'");
        target.massText = finder.castView(view, R.id.mass_text, "field 'massText'");
        view = finder.findRequiredView(source, R.id.mass_tab2, "field 'tab2'");
        target.tab2 = finder.castView(view, R.id.mass_tab2, "field 'tab2'");
        view = finder.findRequiredView(source, R.id.mass_underline_2, "field 'underline2'");
        target.underline2 = view;
        view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    }

    /**
     * After unbind these fields are null, so any later access to them meets null references.
     */
    @Override public void unbind(T target) {
        target.massImgtxt = null;
        target.tab1 = null;
        target.underline1 = null;
        target.massText = null;
        target.tab2 = null;
        target.underline2 = null;
        target.mViewPager = null;
    }
}
