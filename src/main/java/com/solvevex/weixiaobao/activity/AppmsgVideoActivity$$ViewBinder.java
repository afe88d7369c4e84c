/*
 * Binds the listView field of AppmsgVideoActivity to the view with id mass_video_listview and
 * casts it to ListView. unbind clears that field.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

public class AppmsgVideoActivity$$ViewBinder<T extends AppmsgVideoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.mass_video_listview, "field 'listView'");
        target.listView = (ListView) finder.castView(view, R.id.mass_video_listview, "field 'listView'");
    }

    @Override
    public void unbind(T target) {
        target.listView = null;
    }
}
