/*
 * Connects MsgKeywordActivity's fields to views found in the given source, and sends clicks on
 * five of those views to the activity's single onClick handler. bind looks up each required view
 * by id and casts it into the matching field. For rl_type, tv_week, tv_two_week, tv_month and
 * tv_more_day it also attaches a click listener. unbind sets all ten fields back to null, so the
 * activity no longer holds those views.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.view.CustomScrollView;

public class MsgKeywordActivity$$ViewBinder<T extends MsgKeywordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws instead of returning null when an id is missing, so every field
   * assigned here is non-null once bind returns. The description string names the field, and the
   * method where there is one, for that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_type, "field 'rlType' and method 'onClick'");
    target.rlType = finder.castView(view, R.id.rl_type, "field 'rlType'");
    // DebouncingOnClickListener ignores a repeat click that comes right after one already being
    // handled. A quick double tap on a filter therefore reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_week, "field 'tvWeek' and method 'onClick'");
    target.tvWeek = finder.castView(view, R.id.tv_week, "field 'tvWeek'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_two_week, "field 'tvTwoWeek' and method 'onClick'");
    target.tvTwoWeek = finder.castView(view, R.id.tv_two_week, "field 'tvTwoWeek'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_month, "field 'tvMonth' and method 'onClick'");
    target.tvMonth = finder.castView(view, R.id.tv_month, "field 'tvMonth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_more_day, "field 'tvMoreDay' and method 'onClick'");
    target.tvMoreDay = finder.castView(view, R.id.tv_more_day, "field 'tvMoreDay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The remaining five views are bound as plain fields and get no click listener.
    view = finder.findRequiredView(source, R.id.percent_table_keyword, "field 'detailTable'");
    target.detailTable = finder.castView(view, R.id.percent_table_keyword, "field 'detailTable'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
    target.tvType = finder.castView(view, R.id.tv_type, "field 'tvType'");
    view = finder.findRequiredView(source, R.id.ll_select_article0, "field 'llSelectArticle0'");
    target.llSelectArticle0 = finder.castView(view, R.id.ll_select_article0, "field 'llSelectArticle0'");
    view = finder.findRequiredView(source, R.id.ll_select_article, "field 'llSelectArticle'");
    target.llSelectArticle = finder.castView(view, R.id.ll_select_article, "field 'llSelectArticle'");
    view = finder.findRequiredView(source, R.id.my_scrollView, "field 'myScrollView'");
    target.myScrollView = finder.castView(view, R.id.my_scrollView, "field 'myScrollView'");
  }

  /**
   * Clears exactly the ten fields that bind sets. The activity must not use them again until it is
   * bound anew.
   */
  @Override public void unbind(T target) {
    target.rlType = null;
    target.tvWeek = null;
    target.tvTwoWeek = null;
    target.tvMonth = null;
    target.tvMoreDay = null;
    target.detailTable = null;
    target.tvType = null;
    target.llSelectArticle0 = null;
    target.llSelectArticle = null;
    target.myScrollView = null;
  }
}
