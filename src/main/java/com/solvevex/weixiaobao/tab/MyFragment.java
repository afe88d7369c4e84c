/*
 * Builds the "me" tab. It shows either a logged-out box or a logged-in box with the user's id and
 * nickname, and wires each row to an activity, a dialog or a background request. onCreateView runs
 * initView before bindView, because the listeners bound there read the view fields that initView
 * fills. onResume refreshes login state and the notification badge each time the tab returns.
 * Network calls run on plain threads and post UI changes back through a main-looper Handler. The
 * share popup is built by initShareView and shown by shareView, and its buttons route to this
 * fragment's onClick, which relies on the window field.
 */
package com.solvevex.weixiaobao.tab;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.solvevex.weixiaobao.AboutUsActivity;
import com.solvevex.weixiaobao.LoginActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.NoticeActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Notification;
import com.solvevex.weixiaobao.func.ClientAdviceActivity;
import com.solvevex.weixiaobao.func.CloudMaterialActivity;
import com.solvevex.weixiaobao.func.InvestAdsActivity;
import com.solvevex.weixiaobao.func.LocalWeixinAccountActivity;
import com.solvevex.weixiaobao.func.LocalWeixinAdsActivity;
import com.solvevex.weixiaobao.func.MySettingActivity;
import com.solvevex.weixiaobao.func.SwapAccountActivity;
import com.solvevex.weixiaobao.func.TimerActivity;
import com.solvevex.weixiaobao.newfunc.AccountNotificationActivity;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ShareWindow;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment itself is the click listener for the share popup's buttons, so onClick only handles
 * ids from popup_window_share.
 */
public class MyFragment extends Fragment implements View.OnClickListener{

    /**
     * Assigned by shareView and dismissed from onClick; it stays null until the share row has been
     * tapped once, and each share tap replaces it with a new popup.
     */
    private PopupWindow window = null;//分享弹窗

    /**
     * Visible while logged out; tapping it may open the login screen.
     */
    private RelativeLayout rlOutLogin;
    /**
     * Visible while logged in; holds tvID and the logout text.
     */
    private RelativeLayout rlLogin;
    private TextView tvOutLogin;
    /**
     * Badge for the notification count computed by notifyCount; hidden when the count is zero.
     */
    private TextView tvNotify;
    private TextView tvID;

    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Link passed to both share SDK setups and copied to the clipboard by copyLink.
     */
    private String URL = "http://share.example";
    /**
     * Body text used for both the WeChat and QQ share setups.
     */
    private String content="最好用的公众号助手，移动端管理多个公众号，实时收发公众号消息，编辑、群发微信图文利器，让您的运营事半功倍。";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.activity_set,container,false);
        // Must run before bindView, whose listeners dereference rlOutLogin, rlLogin, tvOutLogin
        // and tvID.
        initView(view);
        bindView(view);
        return view;
    }

    private void bindView(View view) {
        // Captured once so the click handlers can pass an AppCompatActivity to
        // WxbHttpComponent.loginRemind.
        final AppCompatActivity context = (AppCompatActivity) getActivity();
        // 退出登录
        tvOutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is only sent after the user confirms in this dialog; cancel just
                // dismisses it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("确定要退出微小宝帐号吗？");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MobclickAgent.onEvent(getActivity(), "ExitWA");
                        dialog.dismiss();
                        // The logout request runs off the main thread, and every view change is
                        // posted back to the main looper, because views may only be touched there.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = WxbHttpComponent.getInstance().logout();
                                    // Only errcode 0 switches to the logged-out box. Any other
                                    // code changes nothing on screen, while a thrown exception,
                                    // including a missing errcode key, shows a toast.
                                    if (jsonObject.getInt("errcode") == 0) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                rlOutLogin.setVisibility(View.VISIBLE);
                                                rlLogin.setVisibility(View.GONE);
                                                // Drops the cached id and nickname that judgeLogin
                                                // uses to fill tvID before the server answers.
                                                if (SPUtils.contains(getActivity(), "login_id")) {
                                                    SPUtils.remove(getActivity(), "login_id");
                                                    SPUtils.remove(getActivity(), "login_nickname");
                                                }
                                                Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Exceptions without a message fall back to a generic failure
                                    // text, so the toast never receives a null.
                                    final String message = e.getMessage() != null ? e.getMessage() : "请求失败";
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        // 登录
        rlOutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "LoginWA");
                // The login screen opens only when ToolUtil.isLogin passes and the HTTP component
                // reports no session. Otherwise the tap just records the analytics event.
                if(ToolUtil.isLogin(getActivity())){
                    if(!WxbHttpComponent.getInstance().isLoggedIn()){
                        // 跳转登录界面
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }
            }
        });
        // 意见反馈
        view.findViewById(R.id.tv_me_advice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without READ_PHONE_STATE the tap only requests it, with request code 10. The
                // feedback screen opens on a later tap, once the permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 10);
                } else {
                    Intent it = new Intent(getActivity(), ClientAdviceActivity.class);
                    startActivity(it);
                }
            }
        });
        // 关于我们
        view.findViewById(R.id.tv_me_aboout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(),AboutUsActivity.class);
                startActivity(it);
            }
        });
        // 我的广告_
        view.findViewById(R.id.tv_me_ads2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the rl_me_ads row, this row opens InvestAdsActivity directly, with no
                // session check or network call.
                if (ToolUtil.isLogin(getActivity())) {
                    MobclickAgent.onEvent(getActivity(), "MyAdvertising");
                    Intent it = new Intent(getActivity(), InvestAdsActivity.class);
                    startActivity(it);
                }
            }
        });
        // 我的广告
        view.findViewById(R.id.rl_me_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ToolUtil.isLogin(getActivity())) {
                    MobclickAgent.onEvent(getActivity(), "MyAd");
                    // Which ads screen opens depends on a server request made inside
                    // toAdvertiseActivity.
                    toAdvertiseActivity();
                }
            }
        });
        // 我的帐号
        view.findViewById(R.id.tv_me_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ToolUtil.isLogin(getActivity())) {
                    MobclickAgent.onEvent(getActivity(), "MyAccounts");
                    // Started for a result with request code 10.
                    startActivityForResult(new Intent(getActivity(), SwapAccountActivity.class), 10);
                }
            }
        });
        // 关注文章
        view.findViewById(R.id.tv_me_carearticle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ToolUtil.isLogin(getActivity())) {
                    if(!WxbHttpComponent.getInstance().isLoggedIn()){
                        WxbHttpComponent.loginRemind(context);
                    }else {
                        MobclickAgent.onEvent(getActivity(), "MyAttention");
                        // Instead of starting an activity, this sends a broadcast with action
                        // "MyFragment"; whatever receiver is registered for that action handles
                        // it.
                        getActivity().sendBroadcast(new Intent("MyFragment"));
                    }
                }
            }
        });
        // 云素材
        view.findViewById(R.id.tv_me_cloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ToolUtil.isLogin(getActivity())) {
                    if(!WxbHttpComponent.getInstance().isLoggedIn()){
                        WxbHttpComponent.loginRemind(context);
                    }else {
                        MobclickAgent.onEvent(getActivity(), "MyCloudMaterial");
                        startActivity(new Intent(getActivity(), CloudMaterialActivity.class));
                    }
                }
            }
        });
        // 通知
        view.findViewById(R.id.rl_me_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ToolUtil.isLogin(getActivity())) {
                    // Needs only ToolUtil.isLogin, not an active HTTP session.
                    startActivity(new Intent(getActivity(), AccountNotificationActivity.class));
                }
            }
        });
        // 定时群发
        view.findViewById(R.id.tv_me_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "MyTimingMassanding");
                // Defaults to true, so the notice dialog shows until the user presses yes once.
                // Pressing no leaves the flag unset, so the dialog shows again on the next tap.
                Boolean isShowTimerDialog = (Boolean) SPUtils.get(MyApplication.getMyContext(), "isShowTimerDialog", true);
                if(isShowTimerDialog){
                    // The platform AlertDialog is built around a custom layout, so the yes and no
                    // buttons come from dialog_timer_notice rather than from the builder.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                    View noticeView = getActivity().getLayoutInflater().inflate(R.layout.dialog_timer_notice, null);
                    builder.setView(noticeView);
                    final android.app.AlertDialog alertDialog = builder.create();
                    Button yesBtn = (Button) noticeView.findViewById(R.id.yes_btn);
                    Button noBtn = (Button) noticeView.findViewById(R.id.no_btn);
                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            // The flag is stored before the session check, so the notice is not
                            // shown again even when the user is sent to log in instead.
                            SPUtils.put(MyApplication.getMyContext(), "isShowTimerDialog", false);
                            if(!WxbHttpComponent.getInstance().isLoggedIn()){
                                WxbHttpComponent.loginRemind((AppCompatActivity) getActivity());
                            }else {
                                startActivity(new Intent(getActivity(), TimerActivity.class));
                            }
                        }
                    });
                    noBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }else {
                    // With the notice already dismissed for good, the tap goes straight to the
                    // session check.
                    if(!WxbHttpComponent.getInstance().isLoggedIn()){
                        WxbHttpComponent.loginRemind((AppCompatActivity) getActivity());
                    }else {
                        startActivity(new Intent(getActivity(), TimerActivity.class));
                    }
                }
            }
        });
        // 推荐给好友
        view.findViewById(R.id.tv_me_recommand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both share SDKs are configured on every tap, before the popup appears, so the
                // share actions in onClick use the current title, content and link.
                ShareWindow.initWeixinSocialSDK(getActivity(),"微小宝公众号助手", "", content, URL);
                ShareWindow.initQQSocialSDK(getActivity(),"微小宝公众号助手", "", content, URL);
                shareView(initShareView());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so page time is tracked per visit.
        MobclickAgent.onPageStart("MyWxbPage");
        // Both run on every resume, so login or notification changes made on other screens show up
        // when the user returns.
        judgeLogin();
        notifyCount();
    }

    // 显示新消息条数
    private void notifyCount() {
        // For each stored account, notifications whose fake_id equals that account's original
        // username are fetched, and those with getNewNumber() equal to 0 are counted. Example: two
        // accounts whose matching rows have new numbers {0, 0, 3} and {5} give a badge of 2.
        int num = 0;
        try {
            List<Account> accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao()
                    .queryBuilder().orderBy("account_id", false).query();
            if(accounts != null){
                for (int j = 0; j < accounts.size(); j++) {
                    List<Notification> data = DBHelper.getHelper(MyApplication.getMyContext()).getNotificationDao()
                            .queryBuilder().where().eq("fake_id", accounts.get(j).getOriginalUsername()).query();
                    if(data != null){
                        for (int i = 0; i < data.size(); i++) {
                            if(data.get(i).getNewNumber()==0){
                                num++;
                            }
                        }
                    }
                }
            }
            if (num <= 0) {
                tvNotify.setVisibility(View.GONE);
            } else {
                tvNotify.setVisibility(View.VISIBLE);
                // The count is concatenated to a string because TextView.setText(int) would treat
                // the number as a resource id.
                tvNotify.setText(num + "");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyWxbPage");
    }

    // 判断登录
    private void judgeLogin() {
        // With no HTTP session, the logged-out box is shown and no request is made.
        if (!WxbHttpComponent.getInstance().isLoggedIn()) {
            rlOutLogin.setVisibility(View.VISIBLE);
            rlLogin.setVisibility(View.GONE);
        } else {
            // A cached id shows the logged-in box at once. Without one, the boxes keep their
            // current state until the server answers.
            if (SPUtils.contains(getActivity(),"login_id")) {
                rlOutLogin.setVisibility(View.GONE);
                rlLogin.setVisibility(View.VISIBLE);
                tvID.setText(SPUtils.get(getActivity(),"login_id","")+"（"+SPUtils.get(getActivity(),"login_nickname","")+"）");
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = WxbHttpComponent.getInstance().userInfo();
                        // getString turns a numeric errcode into text, so "0" matches both numeric
                        // and string forms.
                        String errcode = jsonObject.getString("errcode");
                        if ("0".equals(errcode)) {
                            final String userId = jsonObject.getString("id");
                            final String nickName = jsonObject.getString("nickname");
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    rlOutLogin.setVisibility(View.GONE);
                                    rlLogin.setVisibility(View.VISIBLE);
                                    // The fresh id and nickname are only displayed; the cached
                                    // login_id and login_nickname are not rewritten here.
                                    tvID.setText(userId+"（"+nickName+"）");
                                }
                            });
                        } else {
                            // Any non-zero code clears the stored login info with an empty JSON
                            // object and shows the logged-out box. Exceptions are only logged, and
                            // the UI is left unchanged.
                            WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    rlOutLogin.setVisibility(View.VISIBLE);
                                    rlLogin.setVisibility(View.GONE);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    // 判断跳转哪个Activity
    private void toAdvertiseActivity() {
        final AppCompatActivity context = (AppCompatActivity) getActivity();
        // Without a session the user is reminded to log in and no request is made.
        if (!WxbHttpComponent.getInstance().isLoggedIn()) {
            // 请先登录
            WxbHttpComponent.loginRemind(context);
        } else {
            final LoadingDialog dialog = new LoadingDialog(getActivity());
            // Shown before the worker thread starts; every branch below, including the catch,
            // hides it on the main thread.
            dialog.showIndicator();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject joBody = WxbHttpComponent.getInstance().haveAdsList(1);
                        // A null body is turned into an exception, which hides the loading
                        // indicator and shows a message.
                        if(joBody == null) throw new Exception("请求失败");
                        // A body with no errcode key is treated the same way.
                        if(joBody.has("errcode")) {
                            String errcode = joBody.getString("errcode");
                            String msg = "";
                            if(joBody.has("msg")) {
                                msg = joBody.getString("msg");
                            }
                            if("0".equals(errcode)){
                                // An empty data array opens LocalWeixinAccountActivity, while one
                                // or more entries open LocalWeixinAdsActivity. For example, a
                                // response with data [] leads to the account screen.
                                final JSONArray d = joBody.getJSONArray("data");
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                        if(d.length()< 1){
                                            getActivity().startActivity(new Intent(getActivity(), LocalWeixinAccountActivity.class));
                                        }else {
                                            getActivity().startActivity(new Intent(getActivity(), LocalWeixinAdsActivity.class));
                                        }
                                    }
                                });
                            }else {
                                // Copied into finals so the posted Runnable can capture them.
                                final String finalErrcode = errcode;
                                final String finalMsg = msg;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                        // Any non-zero code switches to the logged-out box and
                                        // toasts the server msg, which is empty when absent. Only
                                        // code 401 also clears the stored login info.
                                        rlOutLogin.setVisibility(View.VISIBLE);
                                        rlLogin.setVisibility(View.GONE);
                                        Toast.makeText(getActivity(),finalMsg,Toast.LENGTH_SHORT).show();
                                        if ("401".equals(finalErrcode)) {
                                            try {
                                                WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            throw new Exception("请求失败");
                        }
                    } catch (Exception e) {
                        // Exceptions are logged, the loading indicator is hidden and a message is
                        // shown.
                        e.printStackTrace();
                        // Covers a null body, a missing errcode and JSON or network failures
                        // alike.
                        final String message = e.getMessage() != null ? e.getMessage() : "请求失败";
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private void initView(View view) {
        // Ids come from activity_set; a missing id leaves the field null, and bindView would then
        // fail.
        rlOutLogin = (RelativeLayout) view.findViewById(R.id.logout_for_wxb_box);
        rlLogin = (RelativeLayout) view.findViewById(R.id.logout_for_wxb_box_ok);
        tvOutLogin = (TextView) view.findViewById(R.id.tv_logout_for_wxb_out);
        tvNotify = (TextView) view.findViewById(R.id.tv_notify_count);
        tvID = (TextView) view.findViewById(R.id.tv_logout_for_wxb_ok);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The action bar belongs to the host activity, so this tab installs its own custom bar
        // each time it is reported visible.
        if (isVisibleToUser) {
            initActionBar();
        }
    }

    public void initActionBar() {
        final AppCompatActivity context = (AppCompatActivity) getActivity();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Leaves only the custom view shown, hiding the title and home icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_me);
        // The custom view is inflated anew by setCustomView, so its listeners have to be bound
        // again on each call.
        View actionBarView = actionBar.getCustomView();
        // 通知
        actionBarView.findViewById(R.id.tv_bar_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ToolUtil.isLogin(getActivity())) {
                    if(!WxbHttpComponent.getInstance().isLoggedIn()){
                        WxbHttpComponent.loginRemind(context);
                    }else {
                        // Two separate analytics events are recorded for the same tap.
                        MobclickAgent.onEvent(getActivity(), "SystemMessage");
                        MobclickAgent.onEvent(getActivity(), "SystemMessage1");
                        Intent it = new Intent(getActivity(), NoticeActivity.class);
                        startActivity(it);
                    }
                }
            }
        });
        // 设置
        actionBarView.findViewById(R.id.tv_bar_etting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), MySettingActivity.class);
                startActivity(it);
            }
        });
    }

    // 分享
    private void shareView(View v) {
        // Full width, with the height wrapping the share layout.
        window = new PopupWindow(v,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);// 取得焦点
        // 注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
        window.setBackgroundDrawable(new ColorDrawable());
        // 设置动画
        window.setAnimationStyle(R.style.popwindow_anim_style);
        // 设置好参数之后再show
        window.showAtLocation(getActivity().findViewById(R.id.sv_me), Gravity.BOTTOM, 0, 0);
        // The same window attributes object is mutated for both the dim and the restore. Alpha 0.8
        // is applied 500 ms after showing, and 1 is applied 200 ms after dismissal.
        final WindowManager.LayoutParams params=getActivity().getWindow().getAttributes();
        params.alpha = 0.8f;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // getActivity() is null if the fragment is detached within the delay.
                if (getActivity() != null) {
                    getActivity().getWindow().setAttributes(params);
                }
            }
        }, 500);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restoring full opacity on every dismissal, whether by a share button, cancel or
                // an outside tap, keeps the activity from staying dimmed.
                params.alpha = 1f;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The same detach guard as above applies to the restore.
                        if (getActivity() != null) {
                            getActivity().getWindow().setAttributes(params);
                        }
                    }
                }, 200);
            }
        });
    }

    // 分享view
    private View initShareView() {
        // Inflated fresh for each share, so shareView always gets a view with no parent.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_window_share, null);
        // INVISIBLE rather than GONE keeps the hidden item's space, so the other items stay in
        // place.
        view.findViewById(R.id.ll_details_care).setVisibility(View.INVISIBLE);
        // All six buttons are routed to this fragment's onClick.
        view.findViewById(R.id.ll_share_weixin).setOnClickListener(this);
        view.findViewById(R.id.ll_share_friend).setOnClickListener(this);
        view.findViewById(R.id.ll_share_qq).setOnClickListener(this);
        view.findViewById(R.id.ll_share_qqzeon).setOnClickListener(this);
        view.findViewById(R.id.ll_details_copy).setOnClickListener(this);
        view.findViewById(R.id.tv_share_cancle).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_cancle:
                // Each share target dismisses the popup before sharing, which also triggers the
                // alpha restore.
                window.dismiss();
                break;
            case R.id.ll_share_weixin: // 分享到微信好友
                window.dismiss();
                // Relies on initWeixinSocialSDK having been called from the recommend row's
                // handler first.
                ShareWindow.customShare(getActivity(), SHARE_MEDIA.WEIXIN);
                break;
            case R.id.ll_share_friend: // 分享到微信朋友圈
                window.dismiss();
                ShareWindow.customShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.ll_share_qq: // 分享到QQ
                window.dismiss();
                // Relies on initQQSocialSDK having been called from the recommend row's handler
                // first.
                ShareWindow.customQQShare(getActivity(), SHARE_MEDIA.QQ);
                break;
            case R.id.ll_share_qqzeon: // 分享到QQ空间
                window.dismiss();
                ShareWindow.customQQShare(getActivity(), SHARE_MEDIA.QZONE);
                break;
            case R.id.ll_details_copy: // 复制链接
                // Copying leaves the popup open, so the user can still pick a share target.
                copyLink();
                break;
            default:
                break;
        }
    }

    // 复制链接
    private void copyLink() {
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label, and its text is the share link in URL.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, URL));
        Toast.makeText(getActivity(), "复制链接完成", Toast.LENGTH_SHORT).show();
    }
}
