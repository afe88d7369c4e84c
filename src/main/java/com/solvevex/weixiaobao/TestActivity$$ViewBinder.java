/*
 * Fills TestActivity's view fields from the inflated layout and clears them again on unbind. For
 * each field, bind looks up the view by resource id, failing if it is missing, then casts it to
 * the field's type. The description string names the field in the error raised when a lookup or
 * cast fails. Ids and fields map one to one, apart from panel_root, which goes into panelRoot1.
 */
package com.solvevex.weixiaobao;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;
import cn.dreamtobe.kpswitch.widget.KPSwitchRootLinearLayout;

/**
 * Bound to any TestActivity subtype, since it only writes fields declared there.
 */
public class TestActivity$$ViewBinder<T extends TestActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One View variable is reused for every lookup, each immediately cast and stored before
        // the next.
        View view;
        view = finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
        target.rootView = finder.castView(view, R.id.rootView, "field 'rootView'");
        view = finder.findRequiredView(source, R.id.editor, "field 'editor'");
        target.editor = finder.castView(view, R.id.editor, "field 'editor'");
        view = finder.findRequiredView(source, R.id.ll_content_editor, "field 'llContentEditor'");
        target.llContentEditor = finder.castView(view, R.id.ll_content_editor, "field 'llContentEditor'");
        view = finder.findRequiredView(source, R.id.iv_edit_keyboard, "field 'ivEditKeyboard'");
        target.ivEditKeyboard = finder.castView(view, R.id.iv_edit_keyboard, "field 'ivEditKeyboard'");
        view = finder.findRequiredView(source, R.id.iv_edit_clean, "field 'ivEditClean'");
        target.ivEditClean = finder.castView(view, R.id.iv_edit_clean, "field 'ivEditClean'");
        // The panel_root id is stored in the field panelRoot1.
        view = finder.findRequiredView(source, R.id.panel_root, "field 'panelRoot1'");
        target.panelRoot1 = finder.castView(view, R.id.panel_root, "field 'panelRoot1'");
        view = finder.findRequiredView(source, R.id.iv_edit_pic, "field 'ivEditPic'");
        target.ivEditPic = finder.castView(view, R.id.iv_edit_pic, "field 'ivEditPic'");
        view = finder.findRequiredView(source, R.id.iv_edit_pic2, "field 'ivEditPic2'");
        target.ivEditPic2 = finder.castView(view, R.id.iv_edit_pic2, "field 'ivEditPic2'");
    }

    @Override
    public void unbind(T target) {
        target.rootView = null;
        target.editor = null;
        target.llContentEditor = null;
        target.ivEditKeyboard = null;
        target.ivEditClean = null;
        target.panelRoot1 = null;
        target.ivEditPic = null;
        target.ivEditPic2 = null;
    }
}
