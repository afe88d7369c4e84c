/*
 * Looks up each view of a DataEnterActivity by resource id, stores it in the activity's matching
 * field, and routes clicks from most of those views to the activity's single onClick(View), which
 * tells them apart by view id. bind must run after the activity's layout is set, because every
 * lookup goes through findRequiredView, which fails on a missing id and puts the quoted
 * description in its error. unbind nulls each field that bind assigned and leaves the click
 * listeners on the views. One local variable, view, is reused for every lookup, and each listener
 * is attached to the view just found before the next lookup replaces it.
 */
package com.solvevex.weixiaobao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solvevex.weixiaobao.R;

/**
 * T is bounded by DataEnterActivity, so the assignments compile against that activity's fields.
 * Those fields have no access modifier, which is why this class must sit in the same package.
 */
public class DataEnterActivity$$ViewBinder<T extends DataEnterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each step pairs a lookup with a cast to the field's declared type. castView fails if the view
   * found has a different type, and names the field from the description string in its error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Plain field binding with no listener, because tv_bar_title is not in the activity's @OnClick
    // id list.
    view = finder.findRequiredView(source, R.id.tv_bar_title, "field 'tvBarTitle'");
    target.tvBarTitle = finder.castView(view, R.id.tv_bar_title, "field 'tvBarTitle'");
    // The description names both the field and onClick because this view is bound and also
    // clickable. The string only feeds the error message.
    view = finder.findRequiredView(source, R.id.ic_my_menu, "field 'gzhAvatar' and method 'onClick'");
    target.gzhAvatar = finder.castView(view, R.id.ic_my_menu, "field 'gzhAvatar'");
    // DebouncingOnClickListener forwards one click and drops further clicks until a reset that it
    // posts to the main thread has run. The flag is shared by all such listeners, so fast taps
    // across different views also collapse to one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Every listener calls the same target.onClick, and the switch there on v.getId() decides
        // what happens.
        target.onClick(p0);
      }
    });
    // The scroll view gets only a field. Its mode and refresh listener are set later by the
    // activity's initView.
    view = finder.findRequiredView(source, R.id.sc_user_activity, "field 'mPullRefreshScrollView'");
    target.mPullRefreshScrollView = finder.castView(view, R.id.sc_user_activity, "field 'mPullRefreshScrollView'");
    view = finder.findRequiredView(source, R.id.tv_add_fans, "field 'tvAddFans' and method 'onClick'");
    target.tvAddFans = finder.castView(view, R.id.tv_add_fans, "field 'tvAddFans'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_all_fans, "field 'tvAllFans' and method 'onClick'");
    target.tvAllFans = finder.castView(view, R.id.tv_all_fans, "field 'tvAllFans'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_read_fans, "field 'tvReadFans' and method 'onClick'");
    target.tvReadFans = finder.castView(view, R.id.tv_read_fans, "field 'tvReadFans'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_msg_fans, "field 'tvMsgFans' and method 'onClick'");
    target.tvMsgFans = finder.castView(view, R.id.tv_msg_fans, "field 'tvMsgFans'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Charts are bound and made clickable like the text views, but chartPublisher further down
    // gets no listener.
    view = finder.findRequiredView(source, R.id.chart_user, "field 'chartUser' and method 'onClick'");
    target.chartUser = finder.castView(view, R.id.chart_user, "field 'chartUser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_read_add and tv_read_cancle open the same analysis screen with type 0 and 1. onClick does
    // nothing for them until the fan list has loaded.
    view = finder.findRequiredView(source, R.id.tv_read_add, "field 'tvReadAdd' and method 'onClick'");
    target.tvReadAdd = finder.castView(view, R.id.tv_read_add, "field 'tvReadAdd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_read_cancle, "field 'tvReadCancle' and method 'onClick'");
    target.tvReadCancle = finder.castView(view, R.id.tv_read_cancle, "field 'tvReadCancle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.chart_material, "field 'chartMaterial' and method 'onClick'");
    target.chartMaterial = finder.castView(view, R.id.chart_material, "field 'chartMaterial'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_single_mater, "field 'tvSingleMater' and method 'onClick'");
    target.tvSingleMater = finder.castView(view, R.id.tv_single_mater, "field 'tvSingleMater'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.chart_message, "field 'chartMessage' and method 'onClick'");
    target.chartMessage = finder.castView(view, R.id.chart_message, "field 'chartMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_func_help is declared as an ImageView in the activity, so castView yields an ImageView
    // here.
    view = finder.findRequiredView(source, R.id.tv_func_help, "field 'tvFuncHelp' and method 'onClick'");
    target.tvFuncHelp = finder.castView(view, R.id.tv_func_help, "field 'tvFuncHelp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_user_sex, "field 'tvUserSex' and method 'onClick'");
    target.tvUserSex = finder.castView(view, R.id.tv_user_sex, "field 'tvUserSex'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_msg_key opens the keyword screen directly, with no data check in onClick.
    view = finder.findRequiredView(source, R.id.tv_msg_key, "field 'tvMsgKey' and method 'onClick'");
    target.tvMsgKey = finder.castView(view, R.id.tv_msg_key, "field 'tvMsgKey'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_read_msg, "field 'tvReadMsg' and method 'onClick'");
    target.tvReadMsg = finder.castView(view, R.id.tv_read_msg, "field 'tvReadMsg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // ll_content, ll_no_content and ll_no_web are the three panes the activity switches between.
    // Of these, only ll_no_web gets a click listener.
    view = finder.findRequiredView(source, R.id.ll_content, "field 'llContent'");
    target.llContent = finder.castView(view, R.id.ll_content, "field 'llContent'");
    view = finder.findRequiredView(source, R.id.btn_attention, "field 'btnAttention' and method 'onClick'");
    target.btnAttention = finder.castView(view, R.id.btn_attention, "field 'btnAttention'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_no_content, "field 'llNoContent'");
    target.llNoContent = finder.castView(view, R.id.ll_no_content, "field 'llNoContent'");
    // A click on ll_no_web is how the activity retries after a network failure: onClick calls
    // setRefreshing on the scroll view.
    view = finder.findRequiredView(source, R.id.ll_no_web, "field 'llNoWeb' and method 'onClick'");
    target.llNoWeb = finder.castView(view, R.id.ll_no_web, "field 'llNoWeb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The empty-data text views and loading GIF image views come in pairs for each section (user,
    // read, msg, publisher) and are bound without listeners.
    view = finder.findRequiredView(source, R.id.tv_user_data, "field 'tvUserData'");
    target.tvUserData = finder.castView(view, R.id.tv_user_data, "field 'tvUserData'");
    view = finder.findRequiredView(source, R.id.gif_user_load, "field 'gifUserLoad'");
    target.gifUserLoad = finder.castView(view, R.id.gif_user_load, "field 'gifUserLoad'");
    view = finder.findRequiredView(source, R.id.tv_read_data, "field 'tvReadData'");
    target.tvReadData = finder.castView(view, R.id.tv_read_data, "field 'tvReadData'");
    view = finder.findRequiredView(source, R.id.gif_read_load, "field 'gifReadLoad'");
    target.gifReadLoad = finder.castView(view, R.id.gif_read_load, "field 'gifReadLoad'");
    view = finder.findRequiredView(source, R.id.tv_msg_data, "field 'tvMsgData'");
    target.tvMsgData = finder.castView(view, R.id.tv_msg_data, "field 'tvMsgData'");
    view = finder.findRequiredView(source, R.id.gif_msg_load, "field 'gifMsgLoad'");
    target.gifMsgLoad = finder.castView(view, R.id.gif_msg_load, "field 'gifMsgLoad'");
    // ll_today_adduser and ll_today_alluser reach the same onClick case, which opens the fan list
    // with group id "-2".
    view = finder.findRequiredView(source, R.id.ll_today_adduser, "field 'llTodayAdduser' and method 'onClick'");
    target.llTodayAdduser = finder.castView(view, R.id.ll_today_adduser, "field 'llTodayAdduser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_today_alluser, "field 'llTodayAlluser' and method 'onClick'");
    target.llTodayAlluser = finder.castView(view, R.id.ll_today_alluser, "field 'llTodayAlluser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Each of the four *_detail views opens its own detail screen from onClick. tv_user_detail
    // adds the fan counts only after they have loaded.
    view = finder.findRequiredView(source, R.id.tv_user_detail, "field 'tvUserDetail' and method 'onClick'");
    target.tvUserDetail = finder.castView(view, R.id.tv_user_detail, "field 'tvUserDetail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_material_detail, "field 'tvMaterialDetail' and method 'onClick'");
    target.tvMaterialDetail = finder.castView(view, R.id.tv_material_detail, "field 'tvMaterialDetail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_msg_detail, "field 'tvMsgDetail' and method 'onClick'");
    target.tvMsgDetail = finder.castView(view, R.id.tv_msg_detail, "field 'tvMsgDetail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_publisher_detail, "field 'tvPublisherDetail' and method 'onClick'");
    target.tvPublisherDetail = finder.castView(view, R.id.tv_publisher_detail, "field 'tvPublisherDetail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_publisher_data, "field 'tvPublisherData'");
    target.tvPublisherData = finder.castView(view, R.id.tv_publisher_data, "field 'tvPublisherData'");
    view = finder.findRequiredView(source, R.id.gif_publisher_load, "field 'gifPublisherLoad'");
    target.gifPublisherLoad = finder.castView(view, R.id.gif_publisher_load, "field 'gifPublisherLoad'");
    // chart_publisher is bound as a field only, unlike the other three charts.
    view = finder.findRequiredView(source, R.id.chart_publisher, "field 'chartPublisher'");
    target.chartPublisher = finder.castView(view, R.id.chart_publisher, "field 'chartPublisher'");
    // tv_publisher_income and tv_publisher_settle open the same income screen, and onClick adds a
    // settle extra only for the second.
    view = finder.findRequiredView(source, R.id.tv_publisher_income, "field 'tvPublisherIncome' and method 'onClick'");
    target.tvPublisherIncome = finder.castView(view, R.id.tv_publisher_income, "field 'tvPublisherIncome'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_publisher_settle, "field 'tvPublisherSettle' and method 'onClick'");
    target.tvPublisherSettle = finder.castView(view, R.id.tv_publisher_settle, "field 'tvPublisherSettle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_publisher_content, "field 'llPublisherContent'");
    target.llPublisherContent = finder.castView(view, R.id.ll_publisher_content, "field 'llPublisherContent'");
    // These three ids get a listener but no field. findRequiredView still fails if they are
    // missing, and the description mentions only the method.
    view = finder.findRequiredView(source, R.id.ll_user_data, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_read_data, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_msg_data, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls the same 39 fields that bind set, in the same order. The three containers without
   * fields, and every listener, are left as they are.
   */
  @Override public void unbind(T target) {
    target.tvBarTitle = null;
    target.gzhAvatar = null;
    target.mPullRefreshScrollView = null;
    target.tvAddFans = null;
    target.tvAllFans = null;
    target.tvReadFans = null;
    target.tvMsgFans = null;
    target.chartUser = null;
    target.tvReadAdd = null;
    target.tvReadCancle = null;
    target.chartMaterial = null;
    target.tvSingleMater = null;
    target.chartMessage = null;
    target.tvFuncHelp = null;
    target.tvUserSex = null;
    target.tvMsgKey = null;
    target.tvReadMsg = null;
    target.llContent = null;
    target.btnAttention = null;
    target.llNoContent = null;
    target.llNoWeb = null;
    target.tvUserData = null;
    target.gifUserLoad = null;
    target.tvReadData = null;
    target.gifReadLoad = null;
    target.tvMsgData = null;
    target.gifMsgLoad = null;
    target.llTodayAdduser = null;
    target.llTodayAlluser = null;
    target.tvUserDetail = null;
    target.tvMaterialDetail = null;
    target.tvMsgDetail = null;
    target.tvPublisherDetail = null;
    target.tvPublisherData = null;
    target.gifPublisherLoad = null;
    target.chartPublisher = null;
    target.tvPublisherIncome = null;
    target.tvPublisherSettle = null;
    target.llPublisherContent = null;
  }
}
