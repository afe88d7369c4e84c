/*
 * Fills the four view fields of SelectGifPictureAdapter.ViewHolder from a grid cell by resource
 * id, and clears them on unbind; ButterKnife.bind in the holder's constructor drives it.
 * findRequiredView throws if an id is missing from the layout, and the quoted field name goes into
 * that error message.
 */
package com.solvevex.weixiaobao.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.solvevex.weixiaobao.R;

import pl.droidsonroids.gif.GifImageView;

public class SelectGifPictureAdapter$ViewHolder$$ViewBinder<T extends SelectGifPictureAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.id_item_image, "field 'idItemImage'");
        target.idItemImage = finder.castView(view, R.id.id_item_image, "field 'idItemImage'");
        view = finder.findRequiredView(source, R.id.id_item_select, "field 'idItemSelect'");
        target.idItemSelect = finder.castView(view, R.id.id_item_select, "field 'idItemSelect'");
        view = finder.findRequiredView(source, R.id.progress_wheel, "field 'progressWheel'");
        target.progressWheel = finder.castView(view, R.id.progress_wheel, "field 'progressWheel'");
        view = finder.findRequiredView(source, R.id.tv_progress, "field 'progress'");
        target.progress = finder.castView(view, R.id.tv_progress, "field 'progress'");
    }

    @Override
    public void unbind(T target) {
        // Nulls each field so the holder stops referencing the cell's views.
        target.idItemImage = null;
        target.idItemSelect = null;
        target.progressWheel = null;
        target.progress = null;
    }
}
