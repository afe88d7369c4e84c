/*
 * ButterKnife binder of view.MyRichEditorActivity (what ButterKnife's annotation processor makes
 * from its @Bind and @OnClick annotations): finds each view of my_rich_editor, casts it into its
 * field and routes the tool bar's clicks to onClick. ButterKnife also uses it for the body
 * editors that extend the activity.
 */
package com.solvevex.weixiaobao.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

/**
 * Generic over T so this one binder also fills subclasses of MyRichEditorActivity; each field it
 * writes must stay reachable from this package and keep a type that matches its view in the
 * layout.
 */
public class MyRichEditorActivity$$ViewBinder<T extends MyRichEditorActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in the written order and all are required: findRequiredView fails with an error
   * naming the description string when an id is absent from source, so bind must run after the
   * layout with all sixteen ids is in place, and fields after a failing one stay unset.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One listener instance serves all twelve clickable views and passes on the clicked view, so
    // onClick must tell them apart by id; as a DebouncingOnClickListener it drops further clicks
    // on any of these views until the main thread has run its posted re-enable.
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    };
    // mEditor, llContentEditor, llContentSetting and llRoot get no listener; only lookups
    // described with "and method 'onClick'" are wired to it.
    view = finder.findRequiredView(source, R.id.editor, "field 'mEditor'");
    // castView converts to the field's declared type, failing with the id and description when the
    // layout holds a view of another type.
    target.mEditor = finder.castView(view, R.id.editor, "field 'mEditor'");
    view = finder.findRequiredView(source, R.id.iv_edit_pic, "field 'ivEditPic' and method 'onClick'");
    target.ivEditPic = finder.castView(view, R.id.iv_edit_pic, "field 'ivEditPic'");
    // The listener goes on the looked-up view object, the same one just stored in ivEditPic; the
    // reused variable changes only at the next lookup.
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.iv_edit_textform, "field 'ivEditTextform' and method 'onClick'");
    target.ivEditTextform = finder.castView(view, R.id.iv_edit_textform, "field 'ivEditTextform'");
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.iv_edit_form, "field 'ivEditForm' and method 'onClick'");
    target.ivEditForm = finder.castView(view, R.id.iv_edit_form, "field 'ivEditForm'");
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.iv_edit_vedio, "field 'ivEditVedio' and method 'onClick'");
    target.ivEditVedio = finder.castView(view, R.id.iv_edit_vedio, "field 'ivEditVedio'");
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.iv_edit_templete, "field 'ivEditTemplete' and method 'onClick'");
    target.ivEditTemplete = finder.castView(view, R.id.iv_edit_templete, "field 'ivEditTemplete'");
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.iv_edit_grab, "field 'ivEditGrab' and method 'onClick'");
    target.ivEditGrab = finder.castView(view, R.id.iv_edit_grab, "field 'ivEditGrab'");
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.iv_edit_empty, "field 'ivEditEmpty' and method 'onClick'");
    target.ivEditEmpty = finder.castView(view, R.id.iv_edit_empty, "field 'ivEditEmpty'");
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.iv_edit_keyboard, "field 'ivEditKeyboard' and method 'onClick'");
    target.ivEditKeyboard = finder.castView(view, R.id.iv_edit_keyboard, "field 'ivEditKeyboard'");
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.iv_edit_clean, "field 'ivEditClean' and method 'onClick'");
    target.ivEditClean = finder.castView(view, R.id.iv_edit_clean, "field 'ivEditClean'");
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.ll_content_editor, "field 'llContentEditor'");
    target.llContentEditor = finder.castView(view, R.id.ll_content_editor, "field 'llContentEditor'");
    view = finder.findRequiredView(source, R.id.ll_content_setting, "field 'llContentSetting'");
    target.llContentSetting = finder.castView(view, R.id.ll_content_setting, "field 'llContentSetting'");
    view = finder.findRequiredView(source, R.id.ll_root, "field 'llRoot'");
    target.llRoot = finder.castView(view, R.id.ll_root, "field 'llRoot'");
    // Undo, redo and money back sit outside the tool bar's row but share the same click listener.
    view = finder.findRequiredView(source, R.id.iv_action_undo, "field 'ivActionUndo' and method 'onClick'");
    target.ivActionUndo = finder.castView(view, R.id.iv_action_undo, "field 'ivActionUndo'");
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.iv_action_redo, "field 'ivActionRedo' and method 'onClick'");
    target.ivActionRedo = finder.castView(view, R.id.iv_action_redo, "field 'ivActionRedo'");
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.iv_money_back, "field 'ivMoneyBack' and method 'onClick'");
    target.ivMoneyBack = finder.castView(view, R.id.iv_money_back, "field 'ivMoneyBack'");
    view.setOnClickListener(click);
  }

  /**
   * Only drops the sixteen field references so the target no longer holds the views; listeners set
   * in bind stay on the views and still call target.onClick if one is clicked.
   */
  @Override
  public void unbind(T target) {
    target.mEditor = null;
    target.ivEditPic = null;
    target.ivEditTextform = null;
    target.ivEditForm = null;
    target.ivEditVedio = null;
    target.ivEditTemplete = null;
    target.ivEditGrab = null;
    target.ivEditEmpty = null;
    target.ivEditKeyboard = null;
    target.ivEditClean = null;
    target.llContentEditor = null;
    target.llContentSetting = null;
    target.llRoot = null;
    target.ivActionUndo = null;
    target.ivActionRedo = null;
    target.ivMoneyBack = null;
  }
}
