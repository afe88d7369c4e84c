/*
 * Wires the settings screen's views into the activity's fields and routes their taps. bind looks
 * up each of nineteen view ids in source, casts the found view to the type of the matching field
 * and stores it on target. Nine of those views also get a debouncing click listener that forwards
 * to target.onClick, where a switch on the view id picks the action. unbind sets the same nineteen
 * fields back to null, so the fields hold views only between bind and unbind.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;

/**
 * Typed on T so the same binder also serves subclasses of SettingsActivity; it writes the fields
 * directly, which needs them to be non-private and in the same package.
 */
public class SettingsActivity$$ViewBinder<T extends com.solvevex.weixiaobao.activity.SettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the finder searches, here the activity, so this must run after its layout
   * is set; a lookup that finds nothing fails at once with the quoted description in the message
   * instead of leaving a null field.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView and castView are paired for each field: the first fails on a missing id,
    // the second on a view whose class does not match the field's declared type.
    view = finder.findRequiredView(source, R.id.tv_me_ads, "field 'tvMeAds'");
    target.tvMeAds = finder.castView(view, R.id.tv_me_ads, "field 'tvMeAds'");
    view = finder.findRequiredView(source, R.id.new_number, "field 'newNumber'");
    target.newNumber = finder.castView(view, R.id.new_number, "field 'newNumber'");
    // The description names both the field and onClick because this view is stored and also given
    // a listener.
    view = finder.findRequiredView(source, R.id.rl_me_ads, "field 'rlMeAds' and method 'onClick'");
    target.rlMeAds = finder.castView(view, R.id.rl_me_ads, "field 'rlMeAds'");
    // The debouncing listener drops taps that arrive while an earlier tap on this or another
    // debounced view is still being handled; p0 is the tapped view, and onClick chooses its action
    // from that view's id.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.switch_setting_push, "field 'switchSettingPush'");
    target.switchSettingPush = finder.castView(view, R.id.switch_setting_push, "field 'switchSettingPush'");
    view = finder.findRequiredView(source, R.id.tv_setting_clean, "field 'tvSettingClean' and method 'onClick'");
    target.tvSettingClean = finder.castView(view, R.id.tv_setting_clean, "field 'tvSettingClean'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_setting_version, "field 'tvSettingVersion'");
    target.tvSettingVersion = finder.castView(view, R.id.tv_setting_version, "field 'tvSettingVersion'");
    view = finder.findRequiredView(source, R.id.ll_version, "field 'llVersion' and method 'onClick'");
    target.llVersion = finder.castView(view, R.id.ll_version, "field 'llVersion'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_me_advice, "field 'tvMeAdvice' and method 'onClick'");
    target.tvMeAdvice = finder.castView(view, R.id.tv_me_advice, "field 'tvMeAdvice'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_me_aboout, "field 'tvMeAboout' and method 'onClick'");
    target.tvMeAboout = finder.castView(view, R.id.tv_me_aboout, "field 'tvMeAboout'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_me_recommand, "field 'tvMeRecommand' and method 'onClick'");
    target.tvMeRecommand = finder.castView(view, R.id.tv_me_recommand, "field 'tvMeRecommand'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_out_login, "field 'llOutLogin' and method 'onClick'");
    target.llOutLogin = finder.castView(view, R.id.ll_out_login, "field 'llOutLogin'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sv_me, "field 'svMe'");
    target.svMe = finder.castView(view, R.id.sv_me, "field 'svMe'");
    // Every view with a listener here matches one id in the activity's @OnClick list, so a new
    // clickable row needs an entry in both places.
    view = finder.findRequiredView(source, R.id.tv_accountdata_clean, "field 'tvAccountdataClean' and method 'onClick'");
    target.tvAccountdataClean = finder.castView(view, R.id.tv_accountdata_clean, "field 'tvAccountdataClean'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // Still required even though the activity hides this row and view_manage when no one is logged
    // in, so both ids must exist in the layout.
    view = finder.findRequiredView(source, R.id.item_manage_account, "field 'itemManageAccount' and method 'onClick'");
    target.itemManageAccount = finder.castView(view, R.id.item_manage_account, "field 'itemManageAccount'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.view_manage, "field 'viewManage'");
    // viewManage is declared as a plain View, so the found view is stored without castView.
    target.viewManage = view;
    view = finder.findRequiredView(source, R.id.iv_icon7, "field 'ivIcon7'");
    target.ivIcon7 = finder.castView(view, R.id.iv_icon7, "field 'ivIcon7'");
    view = finder.findRequiredView(source, R.id.iv_icon8, "field 'ivIcon8'");
    target.ivIcon8 = finder.castView(view, R.id.iv_icon8, "field 'ivIcon8'");
    view = finder.findRequiredView(source, R.id.iv_icon9, "field 'ivIcon9'");
    target.ivIcon9 = finder.castView(view, R.id.iv_icon9, "field 'ivIcon9'");
    // Also required; the activity hides item when the saved privilege value is 0.
    view = finder.findRequiredView(source, R.id.item, "field 'item'");
    target.item = finder.castView(view, R.id.item, "field 'item'");
  }

  /**
   * Clears every field set in bind, in the same order, so the activity keeps no views after
   * teardown; the click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.tvMeAds = null;
    target.newNumber = null;
    target.rlMeAds = null;
    target.switchSettingPush = null;
    target.tvSettingClean = null;
    target.tvSettingVersion = null;
    target.llVersion = null;
    target.tvMeAdvice = null;
    target.tvMeAboout = null;
    target.tvMeRecommand = null;
    target.llOutLogin = null;
    target.svMe = null;
    target.tvAccountdataClean = null;
    target.itemManageAccount = null;
    target.viewManage = null;
    target.ivIcon7 = null;
    target.ivIcon8 = null;
    target.ivIcon9 = null;
    target.item = null;
  }
}
