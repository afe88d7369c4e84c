/*
 * Links the four annotated fields of AttentionManageActivity to their views when
 * ButterKnife.bind(this) runs in onCreate, and clears them on unbind. Each view is found and cast
 * by resource id.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class AttentionManageActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.AttentionManageActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description if the layout lacks the id. The
        // field therefore always holds a view after bind returns.
        view = (View) finder.findRequiredView(source, R.id.tv_add_group, "field 'tvAddGroup'");
        target.tvAddGroup = (TextView) finder.castView(view, R.id.tv_add_group, "field 'tvAddGroup'");
        view = (View) finder.findRequiredView(source, R.id.et_add_group, "field 'etAddGroup'");
        target.etAddGroup = (EditText) finder.castView(view, R.id.et_add_group, "field 'etAddGroup'");
        view = (View) finder.findRequiredView(source, R.id.expand_set_attention, "field 'expandSetAttention'");
        target.expandSetAttention = (ExpandableListView) finder.castView(view, R.id.expand_set_attention, "field 'expandSetAttention'");
        view = (View) finder.findRequiredView(source, R.id.iv_clean, "field 'ivClean'");
        target.ivClean = (ImageView) finder.castView(view, R.id.iv_clean, "field 'ivClean'");
    }

    /**
     * Setting the fields to null releases the views when unbind is called.
     */
    @Override public void unbind(T target) {
        target.tvAddGroup = null;
        target.etAddGroup = null;
        target.expandSetAttention = null;
        target.ivClean = null;
    }
}
