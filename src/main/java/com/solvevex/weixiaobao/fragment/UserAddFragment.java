/*
 * Shows follower growth for the current account: the latest day in the server history, today's
 * live counts, a line chart and a per-day table over a 7, 14 or 30 day span. A load starts in
 * showKeyData, which fetches the daily history into list; showYesterday, getTodayData and postData
 * then chain further requests, each posting its UI work to the main looper and passing the same
 * loading dialog along. The counters todayFans, cancleFans and todayUser are reset at the start of
 * each load and filled in by that chain. The period tabs only redraw from list and those counters,
 * without fetching. A receiver for SWAP_CURRENT_ACCOUNT, registered from onCreateView until
 * onDestroyView, reloads everything when the account changes.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.FansActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAddFragment extends Fragment {
    private LineChart chart;
    private TextView week, two_week, month;
    private View viewWeek,viewTwo, viewMonth;
    /**
     * Daily history rows from the analysis response. showYesterday reads the last entry as the
     * newest day, and showChart and showData index back from the end. It stays null until the
     * first successful load.
     */
    private JSONArray list;
    private TableLayout detail;
    /**
     * Today's figures, shared between the load chain and the tab handlers. showKeyData zeroes all
     * three. postData sets todayUser and todayFans, and showNewFans derives cancleFans from them.
     */
    private int cancleFans = 0;
    private int todayFans = 0;  //今天新增粉丝数
    private int todayUser = 0;  //今天用户总数
    private LinearLayout ll;
    /**
     * Refreshed from WebchatComponent on every showKeyData call. The request callbacks and the
     * login notice read this field rather than a copy.
     */
    private Account curAccount;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private BroadcastReceiver mBroadcastReceiver = null;

    /**
     * Set once the session-expired notice is shown so that later failed loads don't stack more
     * notices. The account-swap receiver clears it.
     */
    private boolean isShowLoingOut= false;

    /**
     * The four fields without the tv prefix show figures from the latest history row. The four
     * tv-prefixed fields show today's live figures.
     */
    @Bind(R.id.new_friend_cnt)
    TextView newFriendCnt;
    @Bind(R.id.cancel_friend_cnt)
    TextView cancelFriendCnt;
    @Bind(R.id.netgain_friend_cnt)
    TextView netgainFriendCnt;
    @Bind(R.id.tv_new_friend_cnt)
    TextView tvNewFriendCnt;
    @Bind(R.id.tv_cancel_friend_cnt)
    TextView tvCancelFriendCnt;
    @Bind(R.id.tv_netgain_friend_cnt)
    TextView tvNetgainFriendCnt;
    @Bind(R.id.tv_friend_cnt)
    TextView tvFriendCnt;
    @Bind(R.id.friend_cnt)
    TextView friendCnt;

    /**
     * initView must run before ButterKnife.bind, and both must run before onResume, because
     * showKeyData writes into the bound fields straight away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.activity_func_user,container,false);
        initView(view);
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
        // Registered on the application context, so the receiver hears broadcasts sent from any
        // activity in the app, including the one this fragment sends after re-syncing a login.
        MyApplication.getMyContext().registerReceiver(mBroadcastReceiver, intentFilter);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Unregisters the receiver that onCreateView registered, then nulls the bound views. Callbacks
     * still in flight check tvNewFriendCnt for null to notice this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBroadcastReceiver != null)
            MyApplication.getMyContext().unregisterReceiver(mBroadcastReceiver);
        ButterKnife.unbind(this);
    }

    /**
     * Every return to the fragment resets the tabs to the 7-day view and reloads with tag 0, so
     * the loading indicator is shown and the login notice may appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        setSevenDayData();
        showKeyData(0);
        // Page tracking is opened here and closed in onPause. The two calls must stay paired.
        MobclickAgent.onPageStart("yonghuzengzhang");
        MobclickAgent.onResume(MyApplication.getMyContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("yonghuzengzhang");
        MobclickAgent.onPause(MyApplication.getMyContext());
    }

    private View view;
    /**
     * Looks up the chart, the tabs and the tables, and wires the click and refresh listeners. This
     * runs before ButterKnife.bind, so it uses only findViewById results and not the bound fields.
     */
    private void initView(View v){
        chart = (LineChart) v.findViewById(R.id.chart);
        week = (TextView) v.findViewById(R.id.week);
        two_week = (TextView) v.findViewById(R.id.two_week);
        month = (TextView) v.findViewById(R.id.month);
        viewWeek = v.findViewById(R.id.view_func_week);
        viewTwo = v.findViewById(R.id.view_func_twoweek);
        viewMonth = v.findViewById(R.id.view_func_month);
        mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.sc_user_activity);
        ll = (LinearLayout) v.findViewById(R.id.ll_user_activity);
        detail = (TableLayout) v.findViewById(R.id.detail_table);
        // Switching tabs does not fetch anything. It redraws from the cached list and counters, so
        // it shows whatever the last load left, or zeros before any load has finished.
        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setSevenDayData();
                showChart(6,0, todayFans );
                showData(todayFans,cancleFans,todayFans - cancleFans,todayUser,6);
            }
        });
        two_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 onward getColor takes a theme argument, and the one-argument form is
                // used below that level. The same split repeats wherever a color is read in this
                // class.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    two_week.setTextColor(getActivity().getResources().getColor(R.color.flat_btn_color, null));
                    week.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
                    month.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
                } else {
                    two_week.setTextColor(getActivity().getResources().getColor(R.color.flat_btn_color));
                    week.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
                    month.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
                }
                viewWeek.setVisibility(View.GONE);
                viewTwo.setVisibility(View.VISIBLE);
                viewMonth.setVisibility(View.GONE);
                // 13 history points plus today's point give 14 chart points. Skipping one label
                // out of every two keeps the x axis readable.
                showChart(13,1, todayFans );
                showData(todayFans,cancleFans,todayFans - cancleFans,todayUser,13);
            }
        });
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    month.setTextColor(getActivity().getResources().getColor(R.color.flat_btn_color, null));
                    two_week.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
                    week.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
                } else {
                    month.setTextColor(getActivity().getResources().getColor(R.color.flat_btn_color));
                    two_week.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
                    week.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
                }
                viewWeek.setVisibility(View.GONE);
                viewTwo.setVisibility(View.GONE);
                viewMonth.setVisibility(View.VISIBLE);
                // 29 history points plus today give 30 points, with two labels skipped between
                // each shown label.
                showChart(29,2, todayFans );
                showData(todayFans,cancleFans,todayFans - cancleFans,todayUser,29);
            }
        });
        // Pulling down reloads with tag 2. That path shows no loading dialog and no login notice,
        // and it relies on the chain to call onRefreshComplete.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                showKeyData(2);
            }
        });
        // One intent is built here and shared by all five summary tiles below, so every tile opens
        // the same fan list with the same extras.
        Intent intent = new Intent(getActivity(), FansActivity.class);
        intent.putExtra("group_id", "-2");
        intent.putExtra("group_name", "全部用户");
        v.findViewById(R.id.ll_new_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only when ToolUtil reports a logged-in state. Otherwise the
                // tap does nothing here.
                if (ToolUtil.isLogin(getActivity()))
                    startActivity(intent);
            }
        });
        v.findViewById(R.id.ll_cancle_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.isLogin(getActivity()))
                    startActivity(intent);
            }
        });
        v.findViewById(R.id.ll_add_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.isLogin(getActivity()))
                    startActivity(intent);
            }
        });
        v.findViewById(R.id.ll_all_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.isLogin(getActivity()))
                    startActivity(intent);
            }
        });

        v.findViewById(R.id.ll_yes_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.isLogin(getActivity()))
                    startActivity(intent);
            }
        });
    }


    /**
     * Only styles the 7-day tab as selected and shows its underline. It neither draws the chart
     * nor fetches data.
     */
    private void setSevenDayData(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            week.setTextColor(getActivity().getResources().getColor(R.color.flat_btn_color, null));
            two_week.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
            month.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
        } else {
            week.setTextColor(getActivity().getResources().getColor(R.color.flat_btn_color));
            two_week.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
            month.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
        }
        viewWeek.setVisibility(View.VISIBLE);
        viewTwo.setVisibility(View.GONE);
        viewMonth.setVisibility(View.GONE);
    }
    /**
     * tag tells the caller apart: 0 comes from onResume, 1 from the account-swap receiver and 2
     * from pull-to-refresh. Only tag 2 suppresses the loading indicator and the session-expired
     * notice. Every call first zeroes all eight bound views and the three counters, so stale
     * numbers never stay up while a load is running.
     */
    private void showKeyData(int tag){
        newFriendCnt.setText("0");
        cancelFriendCnt.setText("0");
        netgainFriendCnt.setText("0");
        friendCnt.setText("0");
        tvNewFriendCnt.setText("0");
        tvCancelFriendCnt.setText("0");
        tvNetgainFriendCnt.setText("0");
        tvFriendCnt.setText("0");
        todayUser = 0;
        todayFans = 0;
        cancleFans = 0;
        // With no current account no request is made (see the else branch at the end). An account
        // without a fakeId is sent to the account screen instead of being loaded.
        curAccount = WebchatComponent.getCurrentAccountInfo();
        if(curAccount != null){
            if(curAccount.getFakeId() != null){
				// The dialog is created even for tag 2 and passed down the chain, so later steps
				// hide it only when it was shown.
				final LoadingDialog dialog = new LoadingDialog(getActivity());
                if(tag != 2)
				    dialog.showIndicator();
                MPWeixinUtil.getUserAnalysis(curAccount.getCookie(), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        if (response.isSuccessful()) {
                            try {
                                String resp = response.body().string();
                                JSONObject jsonObject = new JSONObject(resp);
                                JSONObject baseResp = jsonObject.getJSONObject("base_resp");
                                int ret = baseResp.getInt("ret");
                                // These three server return codes are treated as a lost session.
                                // Any other non-zero code is handled as a plain failure below.
                                int ret_403 = -3;
                                int ret_invaid = 200003;
                                int ret_invaid_session = 200040;
                                // This branch always hides the indicator and returns. The
                                // other failure branches hide it too, and every failure ends
                                // the pull-to-refresh.
                                if(ret == ret_403 || ret == ret_invaid || ret == ret_invaid_session){
                                    // If the login can be re-synced, the broadcast reaches this
                                    // fragment's own receiver, which reloads with tag 1. Otherwise
                                    // a notice may be shown.
                                    boolean isSync = ToolUtil.syncLoginAppAction(getActivity(), curAccount);
                                    if(isSync){
                                        getActivity().sendBroadcast(new Intent("SWAP_CURRENT_ACCOUNT"));
                                    }else {
                                        if(tag != 2) {
                                            if(!isShowLoingOut) {
                                                isShowLoingOut = true;
                                                // The notice is a dialog, so it must be built on the
                                                // main thread. The callback only posts it there.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Confirming opens AccountActivity marked with the
                                                        // Caller_Other caller. Cancelling leaves the screen
                                                        // as it is.
                                                        ConfirmAlertDialog.showNotice(getActivity(), "提示"
                                                                , curAccount.getNickName() + " 登录已失效，请重新登录"
                                                                , "去登录", "取消"
                                                                , new ConfirmAlertDialog.SureCallback() {
                                                                    @Override
                                                                    public void exec() throws Exception {
                                                                        Intent it = new Intent(getActivity(), AccountActivity.class);
                                                                        it.putExtra(AccountActivity.Caller_Extra, AccountActivity.Caller_Other);
                                                                        getActivity().startActivity(it);
                                                                    }
                                                                }, new ConfirmAlertDialog.CancleCallback() {
                                                                    @Override
                                                                    public void exec() throws Exception {

                                                                    }
                                                                });
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog != null) {
                                                dialog.hideIndicator();
                                            }
                                            mPullRefreshScrollView.onRefreshComplete();
                                        }
                                    });
                                    return;
                                }
                                // For other non-zero codes, the indicator is hidden when it was
                                // shown, and the pull-to-refresh indicator is completed.
                                if(ret != 0){
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog != null && tag != 2) {
                                                dialog.hideIndicator();
                                            }
                                            mPullRefreshScrollView.onRefreshComplete();
                                        }
                                    });
                                }else{
                                    // Takes the daily rows from the first entry of category_list.
                                    // A missing key throws, and the catch below then hides the
                                    // indicator and ends the refresh.
                                    list = jsonObject.getJSONArray("category_list").getJSONObject(0).getJSONArray("list");
                                    // For pull-to-refresh, null is passed instead of the dialog,
                                    // so showYesterday and the later steps skip hiding an
                                    // indicator that was never shown.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(tag != 2) {
                                                showYesterday(curAccount,dialog);
                                            }else {
                                                showYesterday(curAccount,null);
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null && tag != 2) {
                                            dialog.hideIndicator();
                                        }
                                        mPullRefreshScrollView.onRefreshComplete();
                                    }
                                });
                            }
                        }
                    }
                });
            }else {
                // Opens the account screen with the same extras the login notice uses. No request
                // is made for this account.
                Intent it = new Intent(getActivity(), AccountActivity.class);
                it.putExtra(AccountActivity.Caller_Extra, AccountActivity.Caller_Other);
                getActivity().startActivity(it);
            }
        }else{
            // With no account there is nothing to load, but a started pull-to-refresh still needs
            // to finish. The 400 ms delay ends it on the thread that called showKeyData.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }, 400);

        }
    }
    /**
     * The second step of the chain. It fetches the home info for today's total and then hands off
     * to postData together with the cumulative total from the history that showYesterday passed
     * in.
     */
    private void getTodayData(final Account curAccount,final String cumulate_user,final LoadingDialog dialog){
        MPWeixinUtil.getHomeInfo(curAccount.getCookie(), curAccount.getToken(),new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        JSONObject ret = new JSONObject(res);
                        int baseInfo = ret.getJSONObject("base_resp").getInt("ret");
                        if(baseInfo == 0) {
                            final JSONObject homeInfo = ret.getJSONObject("home_info");
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Shows today's total and hides the indicator before
                                        // postData starts its own request. postData's failure
                                        // paths still receive the dialog, so they can hide it
                                        // again.
                                        tvFriendCnt.setText(homeInfo.getString("total_friend_cnt"));
                                        if(dialog != null){
                                            dialog.hideIndicator();
                                        }
                                        postData(curAccount,cumulate_user,homeInfo,dialog);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else{
                            // On a non-zero return code the indicator is hidden, but no further
                            // request is made.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if(dialog != null){
                                        dialog.hideIndicator();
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

    /**
     * The third step. It asks for users gained since local midnight today and counts them as
     * todayFans. yesUser is the previous day's cumulative total, later used to work out unfollows.
     */
    private void postData(final Account curAccount, final String yesUser, JSONObject jsonObject, final LoadingDialog dialog) {
        // The formatted date plus "00时00分00秒" matches the pattern in getTime, so the parsed time
        // is local midnight of today.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        String time = getTime(str + "00时00分00秒");
        try{
            // Falls back to 0 when the home info has no total_friend_cnt. That value is then sent
            // as a string with the request.
            todayUser = jsonObject.has("total_friend_cnt") ? jsonObject.getInt("total_friend_cnt") : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MPWeixinUtil.getNewData(curAccount.getCookie(), curAccount.getToken(),time ,todayUser + "",
                new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        JSONObject ret = new JSONObject(res);
                        int baseInfo = ret.getJSONObject("base_resp").getInt("ret");
                        if(baseInfo != 0){
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if(dialog != null){
                                        dialog.hideIndicator();
                                    }
                                }
                            });
                        }else{
                            // The new-follower count is the number of entries in user_info_list. A
                            // response without user_list counts as 0.
                            int newFans = 0;
                            if(ret.has("user_list")){
                                JSONArray lists = ret.getJSONObject("user_list").getJSONArray("user_info_list");
                                newFans = lists.length();
                            }
                            // Written on the callback's thread before posting. The runnable below
                            // and the later tab handlers read the field, not a captured copy.
                            todayFans = newFans;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The view has been unbound since the request started, so
                                    // there is nothing left to update.
                                    if (tvNewFriendCnt == null) {
                                        return;
                                    }
                                    tvNewFriendCnt.setText(todayFans + "");
                                    // Redraws the 7-day chart now that today's point is known,
                                    // then finishes the counts.
                                    showChart(6,0, todayFans );
                                    showNewFans(yesUser);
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

    /**
     * Unfollows are inferred from totals. The growth moreFans is today's total minus yesterday's
     * cumulative; if fewer people were added than newly followed, the gap is the unfollow count.
     * For example, a total of 105, yesterday at 100 and 8 new followers give moreFans 5,
     * cancleFans 3 and a net gain of 5. If moreFans is at least todayFans, cancleFans stays at the
     * 0 that showKeyData set.
     */
    private void showNewFans(String yesUser) {
        // yesUser is "0" when the last history row is not yesterday. moreFans is then the whole
        // total, which usually leaves cancleFans at 0.
        int moreFans = todayUser - Integer.parseInt(yesUser);
        if(moreFans < todayFans){
            cancleFans = todayFans - moreFans;
        }
        tvCancelFriendCnt.setText(cancleFans + "");
        tvNetgainFriendCnt.setText((todayFans - cancleFans) + "");
        showData(todayFans,cancleFans,todayFans - cancleFans,todayUser,6);
        // This is the normal end of the load chain, so the pull-to-refresh finishes here.
        mPullRefreshScrollView.onRefreshComplete();
    }

    /**
     * Turns a date in the Chinese-unit pattern into Unix seconds as a string. The result is null
     * if parsing fails.
     */
    public static String getTime(String user_time) {
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        Date d;
        try {
            d = sdf.parse(user_time);
            long l = d.getTime();
            String str = String.valueOf(l);
            // Millisecond times in the current era have 13 digits, so keeping the first 10 digits
            // equals dividing by 1000. For example, 1234567890123 ms becomes "1234567890".
            re_time = str.substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_time;
    }

    /**
     * Fills the four history fields from the last row of list and starts getTodayData. Because
     * that request is async, the fields below are set before today's figures arrive.
     */
    private void showYesterday(Account curAccount,LoadingDialog dialog){
        try{
            if(list.length() > 0) {
                JSONObject yesterdayData = list.getJSONObject(list.length() - 1);
                String date = yesterdayData.getString("date");
                // Yesterday's cumulative total is passed on only when the last row really is
                // yesterday. Otherwise "0" is passed, so showNewFans sees the whole total as
                // growth.
                if(judgeLastDate(date)){
                    getTodayData(curAccount, yesterdayData.getString("cumulate_user"), dialog);
                }else{
                    getTodayData(curAccount, "0", dialog);
                }
                newFriendCnt.setText(yesterdayData.getString("new_user"));
                cancelFriendCnt.setText(yesterdayData.getString("cancel_user"));
                netgainFriendCnt.setText(yesterdayData.getString("netgain_user"));
                friendCnt.setText(yesterdayData.getString("cumulate_user"));
            }else{
                newFriendCnt.setText("0");
                cancelFriendCnt.setText("0");
                netgainFriendCnt.setText("0");
                friendCnt.setText("0");
                tvFriendCnt.setText("0");
                tvNewFriendCnt.setText("0");
                tvCancelFriendCnt.setText("0");
                tvNetgainFriendCnt.setText("0");
                if (dialog != null)
                    dialog.hideIndicator();
                mPullRefreshScrollView.onRefreshComplete();
            }
        }catch (Exception e){
            // A malformed row stops the chain at this point, so the indicator and refresh have to
            // be finished here.
            e.printStackTrace();
            if (dialog != null)
                dialog.hideIndicator();
            mPullRefreshScrollView.onRefreshComplete();
        }
    }

    /**
     * True when date, given as yyyy-MM-dd, equals yesterday's local date.
     */
    public static boolean judgeLastDate(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DATE);
        // Calendar is lenient by default, so on the 1st of a month, day 0 rolls back to the last
        // day of the previous month, and on 1 January it rolls back to 31 December of the year
        // before.
        c.set(Calendar.DATE,day - 1);
        String lastDay = sdf.format(c.getTime());
        return date.equals(lastDay);
    }

    /**
     * Plots the last showLength history values of new_user and then today's count, so the chart
     * has showLength + 1 points. skip is the number of x labels skipped between shown labels.
     */
    private void showChart(int showLength,int skip, int todayNum){
        try{
            if(list != null){
                ArrayList<String> xVals = new ArrayList<>();
                ArrayList<Entry> yVals = new ArrayList<>();
                for(int i = 0 ;i < showLength ; i++){
                    // Takes the newest showLength rows in order. With 30 rows and showLength 6,
                    // that is indices 24 to 29. A shorter list gives a negative index, and the
                    // JSONException leaves the chart as it was.
                    JSONObject row = list.getJSONObject(list.length() - showLength + i);
                    // Cuts off the leading "yyyy-" so labels read MM-dd.
                    xVals.add(row.getString("date").substring(5));
                    yVals.add(new Entry(row.getInt("new_user"),i));
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(System.currentTimeMillis());
                String today = sdf.format(date).substring(5);
                xVals.add(today);
                // Today's value sits at x index showLength, right after the last history point.
                yVals.add(new Entry(todayNum, showLength));
                ArrayList<LineDataSet> dataSets = new ArrayList<>();
                LineDataSet lineData = new LineDataSet(yVals,"新增趋势图");
                lineData.setColor(getActivity().getResources().getColor(R.color.flat_btn_color));
                lineData.setCircleColor(getActivity().getResources().getColor(R.color.flat_btn_color));
                lineData.setHighLightColor(getActivity().getResources().getColor(R.color.flat_btn_color));
                lineData.setLineWidth(1.5f);
                lineData.setCircleSize(2f);
                lineData.setValueTextSize(9f);
                dataSets.add(lineData);
                LineData data = new LineData(xVals,dataSets);
                // Point labels are shown as whole numbers, since the counts are integers drawn as
                // floats.
                data.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                        return (int)value + "";
                    }
                });
                chart.setBackgroundColor(Color.WHITE);
                chart.setGridBackgroundColor(Color.WHITE);
                chart.setDescription("");
                chart.setAutoScaleMinMaxEnabled(true);
                chart.animateXY(2000, 2000);
                chart.setBorderColor(getActivity().getResources().getColor(R.color.color_chart_line));
                chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                chart.getXAxis().setLabelsToSkip(skip);
                chart.getAxisRight().setEnabled(false);
                chart.setScaleYEnabled(false);
                chart.setScaleXEnabled(true);
                chart.setData(data);
                chart .invalidate();
                chart.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the detail table. The first row holds today's figures, followed by history rows
     * from newest to oldest.
     */
    public void showData(int todayAddFans,int cancleFans,int addFans,int allFans,int day){
        detail.removeAllViews();
        tableAddTodayData(todayAddFans,cancleFans,addFans,allFans,detail);
        try{
            // The history loop runs from the last index down to 31 - day. For example, with 30
            // rows and day 6, indices 29 down to 25 are added. When the list is too short the
            // condition fails and only today's row is shown. A null list throws, and the empty
            // catch leaves just today's row.
            if(31 - day <= list.length() - 1){
                for(int i = list.length() - 1; i >= 31 - day; i--) {
                    JSONObject row = list.getJSONObject(i);
                    TableRow tr = new TableRow(MyApplication.getMyContext());
                    TextView date = new TextView(MyApplication.getMyContext());
                    date.setText(row.getString("date"));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        date.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
                    } else {
                        date.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
                    }
                    date.setGravity(Gravity.CENTER);
                    date.setTextSize(10);
                    date.setPadding(3, 3, 3, 3);
                    // The date cell uses -2 (WRAP_CONTENT) for its width and a fixed 100 px
                    // height. The other cells use the row's default layout.
                    tr.addView(date, -2, 100);
                    TextView newUser = new TextView(getActivity());
                    newUser.setText(row.getString("new_user"));
                    newUser.setGravity(Gravity.CENTER);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        newUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
                    } else {
                        newUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
                    }
                    newUser.setPadding(3, 3, 3, 3);
                    newUser.setTextSize(10);
                    tr.addView(newUser);
                    TextView cancelUser = new TextView(getActivity());
                    cancelUser.setText(row.getString("cancel_user"));
                    cancelUser.setGravity(Gravity.CENTER);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        cancelUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
                    } else {
                        cancelUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
                    }
                    cancelUser.setTextSize(10);
                    cancelUser.setPadding(3, 3, 3, 3);
                    tr.addView(cancelUser);
                    TextView netgainUser = new TextView(getActivity());
                    netgainUser.setText(row.getString("netgain_user"));
                    netgainUser.setGravity(Gravity.CENTER);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        netgainUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
                    } else {
                        netgainUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
                    }
                    netgainUser.setTextSize(10);
                    netgainUser.setPadding(3, 3, 3, 3);
                    tr.addView(netgainUser);
                    TextView cumulateUser = new TextView(getActivity());
                    cumulateUser.setText(row.getString("cumulate_user"));
                    cumulateUser.setGravity(Gravity.CENTER);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        cumulateUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
                    } else {
                        cumulateUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
                    }
                    cumulateUser.setTextSize(10);
                    cumulateUser.setPadding(3, 3, 3, 3);
                    tr.addView(cumulateUser);
                    View divider = new View(getActivity());
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        divider.setBackgroundColor(getActivity().getResources().getColor(R.color.divider, null));
                    } else {
                        divider.setBackgroundColor(getActivity().getResources().getColor(R.color.divider));
                    }
                    // A 1-pixel divider goes in above each row.
                    detail.addView(divider, new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT, 1));
                    detail.addView(tr, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT));
                    // Rows are striped by their index in list, so a given date keeps its shade
                    // whichever tab is selected.
                    if (i % 2 == 0) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            tr.setBackgroundColor(getActivity().getResources().getColor(R.color.view_func_table_bg, null));
                        } else {
                            tr.setBackgroundColor(getActivity().getResources().getColor(R.color.view_func_table_bg));
                        }
                    } else {
                        tr.setBackgroundColor(Color.WHITE);
                    }
                }
            }
        }catch (Exception e){

        }

    }
    /**
     * Builds today's table row with the same cell layout as the history rows, using the passed
     * figures and today's date. This row is always white, not striped.
     */
    private void tableAddTodayData(int todayAddFans,int cancleFans,int addFans,int allFans,TableLayout detail){
        TableRow tr = new TableRow(MyApplication.getMyContext());
        TextView date = new TextView(MyApplication.getMyContext());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(System.currentTimeMillis());
        String today = sdf.format(d);
        date.setText(today);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            date.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
        } else {
            date.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
        }
        date.setGravity(Gravity.CENTER);
        date.setTextSize(10);
        date.setPadding(3, 3, 3, 3);
        tr.addView(date, -2, 100);
        TextView newUser = new TextView(getActivity());
        newUser.setText(todayAddFans + "");
        newUser.setGravity(Gravity.CENTER);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            newUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
        } else {
            newUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
        }
        newUser.setPadding(3, 3, 3, 3);
        newUser.setTextSize(10);
        tr.addView(newUser);
        TextView cancelUser = new TextView(getActivity());
        cancelUser.setText(cancleFans + "");
        cancelUser.setGravity(Gravity.CENTER);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            cancelUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
        } else {
            cancelUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
        }
        cancelUser.setTextSize(10);
        cancelUser.setPadding(3, 3, 3, 3);
        tr.addView(cancelUser);
        TextView netgainUser = new TextView(getActivity());
        netgainUser.setText(addFans + "");
        netgainUser.setGravity(Gravity.CENTER);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            netgainUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
        } else {
            netgainUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
        }
        netgainUser.setTextSize(10);
        netgainUser.setPadding(3, 3, 3, 3);
        tr.addView(netgainUser);
        TextView cumulateUser = new TextView(getActivity());
        cumulateUser.setText(allFans + "");
        cumulateUser.setGravity(Gravity.CENTER);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            cumulateUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text, null));
        } else {
            cumulateUser.setTextColor(getActivity().getResources().getColor(R.color.history_voice_text));
        }
        cumulateUser.setTextSize(10);
        cumulateUser.setPadding(3, 3, 3, 3);
        tr.addView(cumulateUser);
        View divider = new View(getActivity());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            divider.setBackgroundColor(getActivity().getResources().getColor(R.color.divider, null));
        } else {
            divider.setBackgroundColor(getActivity().getResources().getColor(R.color.divider));
        }
        detail.addView(divider, new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, 1));
        detail.addView(tr, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(Color.WHITE);
    }

    /**
     * Reacts only to SWAP_CURRENT_ACCOUNT. The broadcast can come from elsewhere in the app or
     * from showKeyData after a re-synced login.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("SWAP_CURRENT_ACCOUNT".equals(action)) {
                // The new account may need its own login notice, so the flag is cleared before
                // reloading with tag 1, which shows the indicator.
                isShowLoingOut = false;
                setSevenDayData();
                showKeyData(1);
            }
        }
    }

}
