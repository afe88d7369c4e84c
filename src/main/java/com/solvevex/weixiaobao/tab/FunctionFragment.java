/*
 * Builds the function tab: a pull-to-refresh screen that shows the current official account's
 * avatar, name and type, today's follower figures, an unread-comment badge, and a set of entries
 * that open feature activities. On resume, setView reloads the current account into curAccount.
 * When the local account table has rows, showKeyData then starts a chain of three network calls:
 * user analysis, then home info, then the new-user list. Each step posts its results to the main
 * looper, and the chain ends in showNewFans, which fills the counters and stops the refresh
 * spinner; the pull gesture reruns the same chain. The ad banner's close time is kept in shared
 * preferences so the banner can come back after seven days. Most entries first pass
 * ToolUtil.isLogin, and some also require the app-side login held by WxbHttpComponent.
 */
package com.solvevex.weixiaobao.tab;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.FansActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.func.ContentEditorActivity;
import com.solvevex.weixiaobao.func.ImgTxtActivity;
import com.solvevex.weixiaobao.func.LocalMaterialActivity;
import com.solvevex.weixiaobao.func.LocalWeixinAccountActivity;
import com.solvevex.weixiaobao.func.LocalWeixinAdsActivity;
import com.solvevex.weixiaobao.func.MessageManageActivity;
import com.solvevex.weixiaobao.func.MsgActivity;
import com.solvevex.weixiaobao.func.SaveMessageListActivity;
import com.solvevex.weixiaobao.func.SendHistoryActivity;
import com.solvevex.weixiaobao.func.SetTemplateActivity;
import com.solvevex.weixiaobao.func.SettingActivity;
import com.solvevex.weixiaobao.func.SwapAccountActivity;
import com.solvevex.weixiaobao.func.TimerActivity;
import com.solvevex.weixiaobao.func.UserActivity;
import com.solvevex.weixiaobao.func.WechatMaterialActivity;
import com.solvevex.weixiaobao.func.mass.MassActivity;
import com.solvevex.weixiaobao.utils.ImageUtil;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionFragment extends Fragment {


    private View view;
    private LinearLayout llMessage;
    private LinearLayout llAds;
    private ImageView ivAdsCancle;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private TextView tvAddToday;
    private TextView tvAdd;
    private TextView tvCancle;
    private TextView tvAll;
    private TextView tvMessageCount;
    private LinearLayout wx_account;
    private LinearLayout avatar_right_ll;
    /**
     * Shared-preferences key where the banner's close button stores the close time in epoch
     * milliseconds; isShowAdsTips reads it back to decide whether the banner stays hidden.
     */
    private String ADS_CANCLE_TIME = "ads_cancle_time";// 广告栏关闭时间


    /**
     * Row count of the local account table, refreshed in onCreateView and onResume. Zero means no
     * account has been stored, which triggers the login prompt and skips the stats request.
     */
    long num = 0;
    /**
     * Limits the "not logged in" prompt to at most one offer per fragment instance. onCreateView
     * clears it right after posting the dialog, so a view recreated later on the same instance
     * does not prompt again.
     */
    public boolean is_dialog_show = true;

    /**
     * Set to 1 when a reply shows the message section is available (getData with ret 0, or home
     * info carrying new_comment_num) and to 0 when it is not. It is written only inside
     * main-looper posts and is passed along when opening WechatMaterialActivity.
     */
    private int message_tag = 0;
    /**
     * The account whose stats are shown. setView and getData replace it from
     * WebchatComponent.getCurrentAccountInfo; when it is null, showKeyData zeroes the counters
     * instead of making a request.
     */
    private Account curAccount = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. Every later findViewById in this class
        // searches this view, so initView and bindViewOnclick must run after this assignment.
        view = inflater.inflate(R.layout.fragment_function, container, false);

        initView();

        try {

            // countOf can throw, so the whole check sits in a try. Any failure here is swallowed,
            // and the fragment then simply shows no prompt.
            num = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().countOf();
            if (num <= 0 && is_dialog_show){

                    // The dialog is posted rather than built inline, so it is created after
                    // onCreateView has returned; getActivity is read at the time the runnable
                    // runs.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // Asks whether to log in to an official account now. The yes button
                            // opens AccountActivity tagged with the intro caller; the no button
                            // only closes the dialog.
                            builder.setMessage("您当前尚未登录公众帐号，是否要立即登录？");
                            builder.setTitle("提示");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent it = new Intent(getActivity(), AccountActivity.class);
                                    it.putExtra(AccountActivity.Caller_Extra, AccountActivity.Caller_Intro);
                                    startActivity(it);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    });
                // Cleared at once, before the posted dialog has even appeared, so another
                // onCreateView on this instance skips the prompt even if the user never answered
                // it.
                is_dialog_show = false;
            }
        } catch (Exception e) {

        }

        bindViewOnclick();

        // Only a pull from the top starts a refresh; the listener below decides whether there is
        // anything to load.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                try {
                    // A pull refreshes stats only when at least one account exists; otherwise the
                    // spinner is completed right away.
                    if (DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().countOf() > 0){
                        // Uses curAccount as last set by setView or getData; if it is null,
                        // showKeyData zeroes the counters and ends the refresh.
                        showKeyData(curAccount);
                    } else {
                        mPullRefreshScrollView.onRefreshComplete();
                    }
                } catch (Exception e) {
                    // Ending the spinner here keeps a failed database read from leaving the
                    // refresh indicator running.
                    e.printStackTrace();
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }
        });

        return view;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Caches the views that network callbacks update later. These fields must be set before
        // showKeyData or any listener runs, which onCreateView ensures by calling initView first.
        llMessage = (LinearLayout) view.findViewById(R.id.ll_fun_message);
        llAds = (LinearLayout) view.findViewById(R.id.ll_func_bottom_ads);
        ivAdsCancle = (ImageView) view.findViewById(R.id.iv_func_ads_cancle);
        mPullRefreshScrollView = ((PullToRefreshScrollView)(view.findViewById(R.id.sc_user_activity )));
        tvAddToday = (TextView) view.findViewById(R.id.tv_new_friend_cnt);
        tvAdd = (TextView) view.findViewById(R.id.tv_netgain_friend_cnt);
        tvCancle = (TextView) view.findViewById(R.id.tv_cancel_friend_cnt);
        tvAll = (TextView) view.findViewById(R.id.tv_friend_cnt);
        tvMessageCount = (TextView) view.findViewById(R.id.tv_message_count);

    }

    //设置view(头像，公众号信息)
    private void setView() {
        // Reloads the current account on every call, so an account switch made elsewhere is picked
        // up on the next resume. The value stored here is what onResume and the refresh listener
        // pass to showKeyData.
        curAccount = WebchatComponent.getCurrentAccountInfo();
        ImageView gzhAvatar = (ImageView) view.findViewById(R.id.func_gzh_avatar);
        wx_account = (LinearLayout)view.findViewById(R.id.wx_account);
        avatar_right_ll = (LinearLayout)view.findViewById(R.id.avatar_right_ll);
        // With no account, the default avatar is shown and the whole name/type/id block beside it
        // is hidden.
        if(curAccount == null){
            gzhAvatar.setImageResource(R.mipmap.gzh_avatar);
            avatar_right_ll.setVisibility(View.GONE);
        }else{
            TextView gzhName = (TextView) view.findViewById(R.id.func_gzh_name);
            TextView gzhType = (TextView) view.findViewById(R.id.func_gzh_type);
            TextView gzhId = (TextView) view.findViewById(R.id.func_gzh_id);
            try {
                // The avatar comes from an app-private file named "logo_" plus the account's fake
                // id. Its bytes are decoded and given rounded corners of radius 12; any failure,
                // such as a missing file, leaves the ImageView's current image in place.
                InputStream in = MyApplication.getMyContext().openFileInput("logo_"+curAccount.getFakeId());
                int length = in.available();
                byte[] bs = new byte[length];
                in.read(bs);
                in.close();
                gzhAvatar.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeByteArray(bs, 0, bs.length),12.0f));
            } catch (Exception e) {
            }
            // Turns the block back on after a null-account pass hid it.
            if(avatar_right_ll.getVisibility() == View.GONE){
                avatar_right_ll.setVisibility(View.VISIBLE);
            }
            gzhName.setText(curAccount.getNickName());
            // Service type 2 is labelled a service account; every other value is labelled a
            // subscription account.
            gzhType.setText(curAccount.getServiceType() == 2 ? "服务号" : "订阅号");
            // The id row shows only for a non-null, non-empty user name. Otherwise it is hidden,
            // so an account without a user name does not display the id text left from an earlier
            // account.
            if(curAccount.getUserName() != null && !curAccount.getUserName().equals("")){
                if(wx_account.getVisibility() == View.GONE){
                    wx_account.setVisibility(View.VISIBLE);
                }
                gzhId.setText(curAccount.getUserName());
            }else{
                if(wx_account.getVisibility() == View.VISIBLE){
                    wx_account.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // setView must run first so that curAccount reflects the current account before
        // showKeyData reads it.
        setView();
        try {
          num = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().countOf();
            // Stats are requested only when at least one account is stored; with none, the
            // counters keep whatever text they already had.
            if (num > 0){
                showKeyData(curAccount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts analytics page tracking; onPause ends it under the same page name, so the two
        // names must stay identical.
        MobclickAgent.onPageStart("MainScreen");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    private void getData(){
        // Asks for the first ten entries of the message list (begin 0, count 10, mp_version 7) for
        // the current account. A null current account sends nothing.
        MPWeixinRequestConfig.Config getMessageList = MPWeixinRequestConfig.getInstance().getMessageList;

        curAccount = WebchatComponent.getCurrentAccountInfo();
        if(curAccount != null){
            WechatRequest wechatRequest =  new WechatRequest(getMessageList.url, curAccount);
            wechatRequest.setQuery("begin", "0");
            wechatRequest.setQuery("count", "10");
            wechatRequest.setQuery("mp_version","7");
            // WechatRequestComponent runs the request and passes the body to exec. Only
            // base_resp.ret is inspected: 0 shows the message section, and any other value hides
            // it. The view changes are posted to the main looper rather than made inside exec.
            WechatRequestComponent.call(getActivity(),wechatRequest, new WechatRequestComponent.Callback() {
                @Override
                public void exec(String reponseStr) throws IOException {
                        try {
                            JSONObject jr = new JSONObject(reponseStr);
                            JSONObject jrBase = jr.getJSONObject("base_resp");
                            // 消息管理请求正常
                            if (jrBase.getInt("ret") == 0) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        message_tag = 1;
                                        llMessage.setVisibility(View.VISIBLE);
                                    }
                                });
                            }else{
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        message_tag = 0;
                                        llMessage.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // A body that is not JSON or lacks base_resp is only logged;
                            // message_tag and the section's visibility keep their previous values.
                            e.printStackTrace();
                        }
                }
            });
        }
    }


    public void bindViewOnclick() {
        // The avatar tap opens settings, guarded by ToolUtil.isLogin like most entries below. When
        // that check returns false, this code does nothing further.
        view.findViewById(R.id.func_gzh_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ToolUtil.isLogin(getActivity())){
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
            }
        });
        view.findViewById(R.id.analysis_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exceptions from the login check or from starting the activity are swallowed, so
                // a failing tap is silently ignored; the next few entries follow the same pattern.
                try {
                    if(ToolUtil.isLogin(getActivity())){
                        MobclickAgent.onEvent(getActivity(),"UserAnalyze");
                        Intent intent = new Intent(new Intent(getActivity(), UserActivity.class));
                        startActivity(intent);
                    }
                } catch (Exception e) {

                }

            }
        });
        view.findViewById(R.id.analysis_imgtxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if(ToolUtil.isLogin(getActivity())){
                        MobclickAgent.onEvent(getActivity(),"MessageAnalyze");
                        startActivity(new Intent(getActivity(), ImgTxtActivity.class));
                    }
                } catch (Exception e) {

                }

            }
        });
        view.findViewById(R.id.analysis_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ToolUtil.isLogin(getActivity())){
                        MobclickAgent.onEvent(getActivity(),"MaterialAnalyze");
                         startActivity(new Intent(getActivity(), MsgActivity.class));
                    }
                } catch (Exception e) {

                }
            }
        });

        view.findViewById(R.id.func_local_material).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(ToolUtil.isLogin(getActivity())){
                        MobclickAgent.onEvent(getActivity(),"LocalMaterial0");
                        Intent intent = new Intent(getActivity(), LocalMaterialActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {

                }
            }
        });
        view.findViewById(R.id.func_alarm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(ToolUtil.isLogin(getActivity())){
                        startActivity(new Intent(getActivity(), ContentEditorActivity.class));
                    }
                } catch (Exception e) {

                }
            }
        });
        view.findViewById(R.id.wechat_material).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ToolUtil.isLogin(getActivity())){
                    MobclickAgent.onEvent(getActivity(),"WeichatMaterial0");
                    Intent intent = new Intent(new Intent(getActivity(), WechatMaterialActivity.class));
                    // Passes the current message_tag, which is 0 until a reply has set it, so the
                    // material screen receives whatever the last message or home-info reply
                    // reported.
                    intent.putExtra("message_tag", message_tag);
                    startActivity(intent);
                }
            }
        });

        // Unlike the neighbouring entries, this one opens MessageManageActivity without calling
        // ToolUtil.isLogin first.
        view.findViewById(R.id.func_message_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(),"Comments");
                startActivity(new Intent(getActivity(), MessageManageActivity.class));
            }
        });

        view.findViewById(R.id.mass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ToolUtil.isLogin(getActivity())){
                    MobclickAgent.onEvent(getActivity(),"MassendingAll");
                    startActivity(new Intent(getActivity(), MassActivity.class));
                }
            }
        });

        view.findViewById(R.id.send_timer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.isLogin(getActivity())){
                    // The notice dialog keeps appearing until the user accepts it once.
                    // "isShowTimerDialog" defaults to true, and the yes button stores false; the
                    // no button leaves the flag alone, so declining shows the notice again on the
                    // next tap.
                    Boolean isShowTimerDialog = (Boolean)SPUtils.get(MyApplication.getMyContext(), "isShowTimerDialog", true);
                    if(isShowTimerDialog){
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                        View noticeView= getActivity().getLayoutInflater().inflate(R.layout.dialog_timer_notice, null);
                        builder.setView(noticeView);
                        final android.app.AlertDialog alertDialog = builder.create();
                        Button yesBtn = (Button)noticeView.findViewById(R.id.yes_btn);
                        Button noBtn = (Button)noticeView.findViewById(R.id.no_btn);
                        yesBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(getActivity(),"TimingMassanding0");
                                alertDialog.dismiss();
                                SPUtils.put(MyApplication.getMyContext(),"isShowTimerDialog",false);
                                // Accepting still requires the app-side login. Without it,
                                // loginRemind is shown instead of the timer screen, even though
                                // the notice will not appear again.
                                if(!WxbHttpComponent.getInstance().isLoggedIn()){
                                    WxbHttpComponent.loginRemind((AppCompatActivity) getActivity());
                                }else {
                                    MobclickAgent.onEvent(getActivity(),"AgreeTMS");
                                    startActivity(new Intent(getActivity(),TimerActivity.class));
                                }

                            }
                        });
                        noBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(getActivity(),"RefuseTMS");
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }else{
                        // This is the same app-side login check as in the dialog path, reached
                        // once the notice has been accepted earlier.
                        if(!WxbHttpComponent.getInstance().isLoggedIn()){
                            WxbHttpComponent.loginRemind((AppCompatActivity) getActivity());
                        }else{
                            startActivity(new Intent(getActivity(), TimerActivity.class));
                        }
                    }
                }
            }
        });


         view.findViewById(R.id.send_all_history).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if(ToolUtil.isLogin(getActivity())){
                    MobclickAgent.onEvent(getActivity(),"MassendingHistory0");
                     startActivity(new Intent(getActivity(), SendHistoryActivity.class));
                 }
             }
         });
         view.findViewById(R.id.tv_advertise_tag).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if(ToolUtil.isLogin(getActivity())){
                     // Only the platform login is checked here; toAdvertiseActivity then checks
                     // the app-side login itself before making any request.
                     toAdvertiseActivity();
                 }
             }
         });
         view.findViewById(R.id.iv_func_ads_cancle).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Stores the close time and hides the banner. isShowAdsTips then keeps the banner
                 // hidden until more than six whole days have passed.
                 long nowTime = System.currentTimeMillis();
                 SPUtils.put(getActivity(), ADS_CANCLE_TIME, nowTime);
                 llAds.setVisibility(View.GONE);
             }
         });
        view.findViewById(R.id.tv_swap_acc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.isLogin(getActivity())){
                    MobclickAgent.onEvent(getActivity(),"Editor_CommonTemplates");
                    // The result comes back to onActivityResult under request code 10. When this
                    // screen closes, the fragment's onResume runs setView again, which reloads the
                    // current account.
                    startActivityForResult(new Intent(getActivity(), SwapAccountActivity.class), 10);
                }
            }
        });

        //设置个人模版
        view.findViewById(R.id.rl_set_personal_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two checks run in sequence: the platform login from ToolUtil, then the app-side
                // login from WxbHttpComponent. SetTemplateActivity opens only when both pass.
                if (ToolUtil.isLogin(getActivity())){
                    AppCompatActivity context = (AppCompatActivity) getActivity();
                    if (!WxbHttpComponent.getInstance().isLoggedIn()){
                        WxbHttpComponent.loginRemind(context);
                    }else{
                        MobclickAgent.onEvent(getActivity(),"CommonTemplates");
                        startActivity(new Intent(getActivity(), SetTemplateActivity.class));
                    }
                }
            }
        });

        /**
         * 进入粉丝管理，显示全部用户
         */
        // 新增
        view.findViewById(R.id.ll_new_friend_cnt).setOnClickListener(new View.OnClickListener() {
            // All four counter blocks open the same all-users list with tag 0; they differ only in
            // the analytics event they record.
            @Override
            public void onClick(View v) {
                if(ToolUtil.isLogin(getActivity())){
                    MobclickAgent.onEvent(getActivity(),"User_Today's New");
                    tureToFansList(0);
                }
            }
        });
        // 取关
        view.findViewById(R.id.ll_cancle_friend_cnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.isLogin(getActivity())){
                    MobclickAgent.onEvent(getActivity(),"AllUsers");
                    tureToFansList(0);
                }
            }
        });
        // 净增
        view.findViewById(R.id.ll_friend_cnt_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.isLogin(getActivity())){
                    MobclickAgent.onEvent(getActivity(),"User_Today's Net");
                    tureToFansList(0);
                }
            }
        });
        // 总用户
        view.findViewById(R.id.ll_friend_cnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.isLogin(getActivity())){
                    MobclickAgent.onEvent(getActivity(),"User_Today's Cancel");
                    tureToFansList(0);
                }
            }
        });

        // 收藏消息
        view.findViewById(R.id.rl_save_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.isLogin(getActivity())){
                    MobclickAgent.onEvent(getActivity(),"Message_Collect");
                    startActivity(new Intent(getActivity(), SaveMessageListActivity.class));
                }
            }
        });
    }

    /**
     * @param tag 0，全部用户；1，新增
     */
    private void tureToFansList(int tag) {
        // Opens the fan list on group id "-2" labelled as all users. Only tag 1 adds the
        // "new_friend" extra; any other value adds nothing, so tags 0 and 5 behave the same.
        Intent intent = new Intent(getActivity(), FansActivity.class);
        intent.putExtra("group_id", "-2");
        intent.putExtra("group_name", "全部用户");
        if (tag == 1){
            intent.putExtra("new_friend", tag);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 belongs to the account-switch screen started above.
        if(requestCode == 10 ){
            getActivity();
        }
    }

    private void toAdvertiseActivity() {
        // loginRemind takes an AppCompatActivity, so the host activity must be one.
        final AppCompatActivity context = (AppCompatActivity) getActivity();

        if (!WxbHttpComponent.getInstance().isLoggedIn()){
            WxbHttpComponent.loginRemind(context);
        }else{
            final LoadingDialog dialog = new LoadingDialog(getActivity());
            dialog.showIndicator();
            // A plain thread is used because haveAdsList returns the parsed body directly rather
            // than through a callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String msg = "";
                    try {
                        // Runs on a background thread; all UI work is posted back to the main
                        // looper, and the loading indicator is hidden only inside those posts. A
                        // null body, an exception, or a reply with no errcode hides it and shows a
                        // failure message.
                        JSONObject joBody = WxbHttpComponent.getInstance().haveAdsList(1);
                        if(joBody == null){
                            throw new Exception("请求失败");
                        }
                        if(joBody.has("errcode")) {
                            String errcode = joBody.getString("errcode");
                            if(joBody.has("msg")){
                                msg= joBody.getString("msg");
                            }
                            // errcode is compared as a string, so a numeric 0 in the JSON also
                            // matches once getString has turned it into "0".
                            if("0".equals(errcode)){
                                final JSONArray d = joBody.getJSONArray("data");
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                        // The fragment may have been detached while the request
                                        // ran. The indicator is hidden first either way, and
                                        // nothing is started when there is no activity.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        // An empty data array opens LocalWeixinAccountActivity;
                                        // one or more entries open LocalWeixinAdsActivity instead.
                                        if (d.length() < 1) {
                                            getActivity().startActivity(new Intent(getActivity(), LocalWeixinAccountActivity.class));
                                        } else {
                                            getActivity().startActivity(new Intent(getActivity(), LocalWeixinAdsActivity.class));
                                        }
                                    }
                                });

                            }else{
                                // Final copies are made for the anonymous runnable. msg stays ""
                                // when the reply has no msg field, so the toast can be empty.
                                final String finalErrcode = errcode;
                                final String finalMsg = msg;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                        Toast.makeText(getActivity(),finalMsg,Toast.LENGTH_SHORT).show();
                                        // Errcode 401 also replaces the stored login info with an
                                        // empty JSON object after the toast.
                                        if("401".equals(finalErrcode)){
                                            //token 失效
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
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                // Uses the application context so the toast does not depend on the
                                // fragment still being attached.
                                Toast.makeText(MyApplication.getMyContext(), "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The custom action bar is installed each time this tab becomes visible. At that moment
        // getActivity must return an AppCompatActivity that has a support action bar.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            initActionBar();
        }
    }

    public void isShowAdsTips(){

        // With no stored close time, the banner shows. Otherwise it stays hidden until the
        // whole-day difference exceeds 6. A close 7.5 days ago gives 7, so the key is removed and
        // the banner returns; 6.9 days gives 6, so it stays hidden.
        if(SPUtils.contains(getActivity(), ADS_CANCLE_TIME)){
            llAds.setVisibility(View.GONE);
            long oldTime = (long) SPUtils.get(getActivity(), ADS_CANCLE_TIME, 0l);
            long currentTime = System.currentTimeMillis();
            // Each division truncates, so partial days never count; a time before the stored close
            // time yields a negative day and keeps the banner hidden.
            int day = (int) ((currentTime - oldTime)/1000/3600/24);
            if(day > 6){
                SPUtils.remove(getActivity(),ADS_CANCLE_TIME);
                llAds.setVisibility(View.VISIBLE);
            }
        }else{
            llAds.setVisibility(View.VISIBLE);
        }

    }

    public void initActionBar(){

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // Only the custom view is displayed; the home icon and the default title are both turned
        // off.
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);actionBar.setCustomView(R.layout.actionbar_me);
        View actionBarView = actionBar.getCustomView();
        TextView title = (TextView) actionBarView.findViewById(R.id.tv_bar_title);
        TextView left = (TextView) actionBarView.findViewById(R.id.tv_bar_message);
        TextView right = (TextView) actionBarView.findViewById(R.id.tv_bar_etting);
        // Sets the title to the functions label. The help and feedback labels are set but then
        // hidden.
        title.setText("功能");
        left.setText("帮助");
        right.setText("反馈");
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);

    }

    /*
    * 拉取粉丝统计：用最近一条累计粉丝数与今日总粉丝数、今日新增粉丝数对比，推算出取关粉丝数
    */
    private void showKeyData(final Account curAccount) {
        // A null account zeroes all four counters and ends the spinner at once, without making any
        // request.
        if (curAccount != null){
            MPWeixinUtil.getUserAnalysis(curAccount.getCookie(), curAccount.getToken(),
                    new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            // An unsuccessful response, or a base_resp.ret other than 0, changes
                            // nothing on screen.
                            if (response.isSuccessful()) {
                                try {
                                    String resp = response.body().string();
                                    JSONObject ret = new JSONObject(resp);
                                    if(ret.getJSONObject("base_resp").getInt("ret") == 0){
                                        // Only the first category's list is read, and its last
                                        // element is taken as the most recent day of data.
                                        final JSONArray list = ret.getJSONArray("category_list").getJSONObject(0).getJSONArray("list");
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (list.length() > 0) {
                                                        JSONObject yesterdayData = list.getJSONObject(list.length() - 1);
                                                        String date = yesterdayData.getString("date");
                                                        // When judgeLastDate accepts that date, its
                                                        // cumulate_user becomes the baseline. Otherwise "0"
                                                        // is passed, so later the whole current total counts
                                                        // as growth.
                                                        boolean isToday = UserActivity.judgeLastDate(date);
                                                        if (isToday) {
                                                            getTodayData(curAccount,yesterdayData.getString("cumulate_user"));
                                                        } else {
                                                            getTodayData(curAccount, "0");
                                                        }
                                                    } else {
                                                        // An empty list means there is no analysis data, so
                                                        // the counters are zeroed and the chain stops here.
                                                        tvAll.setText("0");
                                                        tvAddToday.setText("0");
                                                        tvCancle.setText("0");
                                                        tvAdd.setText("0");
                                                        mPullRefreshScrollView.onRefreshComplete();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }

                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            tvAll.setText("0");
            tvAddToday.setText("0");
            tvCancle.setText("0");
            tvAdd.setText("0");
            mPullRefreshScrollView.onRefreshComplete();
        }
    }

    private void getTodayData(final Account curAccount, final String cumulate_user) {
        // This is the second step of the chain. It fetches home info, updates the comment badge
        // from base_resp.red_dot when present, then passes total_friend_cnt and the baseline on to
        // postData.
        MPWeixinUtil.getHomeInfo(curAccount.getCookie(), curAccount.getToken(),
                new MPWeixinUtil.MPWeixinCallback() {

                    @Override
                    public void exec(Response response) throws IOException {
                        if (response.isSuccessful()) {
                            try {
                                JSONObject ret = new JSONObject(response.body().string());
                                if(ret.getJSONObject("base_resp").getInt("ret") == 0){
                                    JSONObject base_resp = ret.getJSONObject("base_resp");
                                    // The message section changes only when red_dot is present. A
                                    // red_dot with new_comment_num shows it (tag 1); a red_dot
                                    // without that key hides it (tag 0); no red_dot leaves both as
                                    // they were.
                                    if(base_resp.has("red_dot")){
                                        JSONObject red_dot = base_resp.getJSONObject("red_dot");
                                        if(red_dot.has("new_comment_num")){
                                            final int count = red_dot.getInt("new_comment_num");
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    message_tag = 1;
                                                    llMessage.setVisibility(View.VISIBLE);
                                                    // 展示 未读留言数量
                                                    if(count > 0){
                                                        String s = "";
                                                        if (count > 100){
                                                            s = "100+";
                                                        }else{
                                                            s = String.valueOf(count);
                                                        }
                                                        tvMessageCount.setVisibility(View.VISIBLE);
                                                        tvMessageCount.setText(s);
                                                    } else {
                                                        tvMessageCount.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }else{
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    message_tag = 0;
                                                    llMessage.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }
                                    // home_info is required. If it is absent, getJSONObject
                                    // throws, the catch logs the error, and neither postData nor
                                    // the total update runs.
                                    final JSONObject homeInfo = ret.getJSONObject("home_info");

                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // postData is started before the total is shown.
                                                // Both use total_friend_cnt as a string, which
                                                // showNewFans later parses as an int.
                                                postData(curAccount,cumulate_user,homeInfo.getString("total_friend_cnt"));
                                                tvAll.setText(homeInfo.getString("total_friend_cnt"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    private void postData(final Account curAccount,final String yesUser,final String todayUser) {
        // Formats today's date in the default locale and time zone, appends the midnight suffix,
        // and has UserActivity.getTime convert the result into the time argument for getNewData.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        String time = UserActivity.getTime(str + "00时00分00秒");
        MPWeixinUtil.getNewData(curAccount.getCookie(), curAccount.getToken(),
                time, todayUser, new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        if(response.isSuccessful()){
                            try {
                                String resp = response.body().string();
                                JSONObject ret = new JSONObject(resp);
                                if(ret.getJSONObject("base_resp").getInt("ret") == 0){
                                    // newFans is the number of entries in
                                    // user_list.user_info_list; with no user_list it stays 0.
                                    int newFans = 0;
                                    if (ret.has("user_list")) {
                                        JSONObject jobj = ret.getJSONObject("user_list");
                                        JSONArray lists = jobj.getJSONArray("user_info_list");
                                        newFans = lists.length();
                                    }
                                    final int finalNewFans = newFans;
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Shows today's new count first, then lets showNewFans
                                            // derive the unfollow and net figures from it.
                                            tvAddToday.setText(""+ finalNewFans);
                                            showNewFans(finalNewFans,yesUser,todayUser);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }});
    }

    // 展示公众号的今日取关粉丝数与净增粉丝数
    private void showNewFans(int newFans,String yesUser,String todayUser) {
        // Growth is today's total minus the baseline, and any new fans beyond that growth are
        // counted as unfollows. Example: total 1050, baseline 1000 and 70 new give growth 50,
        // unfollows 20 and net 50. With 40 new, growth 50 exceeds it, so unfollows are 0 and net
        // is 40. With baseline "0", total 1050 and 5 new, unfollows are 0 and net is 5.
        int total_fans = Integer.parseInt(todayUser);
        int yes_total_fans = Integer.parseInt(yesUser);
        int moreFans = total_fans - yes_total_fans;
        int cancleFans = 0;
        if (moreFans < newFans) {
            cancleFans = newFans - moreFans;
        }
        tvCancle.setText("" + cancleFans);
        tvAdd.setText("" + (newFans - cancleFans));
        // This is where a successful refresh chain ends the spinner.
        mPullRefreshScrollView.onRefreshComplete();
    }
}
