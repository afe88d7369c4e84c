/*
 * Shows a dashboard for the current public account: a fan summary with a chart of daily new users,
 * a chart of daily reads, a chart of daily message senders and, for accounts whose publisher
 * status is at least 1, a chart of ad exposures. initData resets the screen and starts four
 * independent requests through MPWeixinUtil. Each callback parses JSON, then posts to the main
 * looper the method that fills its section and hides its loading GIF. The fan section chains
 * further: the user-analysis response feeds showYesterday, which fetches home info, draws a first
 * chart and calls postData, whose response lets showNewFans work out net gain and cancellations
 * and redraw. Results kept in fields such as userList, msgDataList and the today counters are read
 * by onClick to pass data to detail screens, and a pull-to-refresh, a SWAP_CURRENT_ACCOUNT
 * broadcast or a tap on the no-network pane reruns initData.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.FansActivity;
import com.solvevex.weixiaobao.MainActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.SingleArticleTotalData;
import com.solvevex.weixiaobao.entity.ArticleDetailData;
import com.solvevex.weixiaobao.entity.ChartSimpleEntity;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.ImageUtil;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here. onCreate binds views before initView touches them, and onResume
 * also runs after onCreate, so a fresh start sends the user-analysis request twice, the second
 * time only for its error handling.
 */
public class DataEnterActivity extends Activity {
    /**
     * Public flag that setNoAccountView clears the first time it runs.
     */
    public boolean is_dialog_show = true;
    @Bind(R.id.tv_bar_title)
    TextView tvBarTitle;
    @Bind(R.id.ic_my_menu)
    ImageView gzhAvatar;
    @Bind(R.id.sc_user_activity)
    PullToRefreshScrollView mPullRefreshScrollView;
    @Bind(R.id.tv_add_fans)
    TextView tvAddFans;//-今日新增粉丝
    @Bind(R.id.tv_all_fans)
    TextView tvAllFans;//-今日总粉丝数量
    @Bind(R.id.tv_read_fans)
    TextView tvReadFans;//-昨日粉丝阅读次数
    @Bind(R.id.tv_msg_fans)
    TextView tvMsgFans;//-一日发送人数
    @Bind(R.id.chart_user)
    LineChart chartUser;
    @Bind(R.id.tv_read_add)
    TextView tvReadAdd;
    @Bind(R.id.tv_read_cancle)
    TextView tvReadCancle;
    @Bind(R.id.chart_material)
    LineChart chartMaterial;
    @Bind(R.id.tv_single_mater)
    TextView tvSingleMater;
    @Bind(R.id.chart_message)
    LineChart chartMessage;
    @Bind(R.id.tv_func_help)
    ImageView tvFuncHelp;//功能介绍
    @Bind(R.id.tv_user_sex)
    TextView tvUserSex;
    @Bind(R.id.tv_msg_key)
    TextView tvMsgKey;
    @Bind(R.id.tv_read_msg)
    TextView tvReadMsg;

    @Bind(R.id.ll_content)
    LinearLayout llContent;//主题内容
    @Bind(R.id.btn_attention)
    TextView btnAttention;//进入微信公众平台
    @Bind(R.id.ll_no_content)
    LinearLayout llNoContent;//没有微信公众平台的内容显示
    @Bind(R.id.ll_no_web)
    LinearLayout llNoWeb;//没有网络的提示
    @Bind(R.id.tv_user_data)//无用户数据显示
            TextView tvUserData;
    @Bind(R.id.gif_user_load)//加载
    ImageView gifUserLoad;
    @Bind(R.id.tv_read_data)//无阅读数据时显示
            TextView tvReadData;
    @Bind(R.id.gif_read_load)//加载
    ImageView gifReadLoad;
    @Bind(R.id.tv_msg_data)//无数据显示
            TextView tvMsgData;
    @Bind(R.id.gif_msg_load)//加载
    ImageView gifMsgLoad;

    @Bind(R.id.ll_today_adduser)
    LinearLayout llTodayAdduser;//今日新增
    @Bind(R.id.ll_today_alluser)
    LinearLayout llTodayAlluser;//今日总粉丝

    @Bind(R.id.tv_user_detail)
    TextView tvUserDetail;//用户详情
    @Bind(R.id.tv_material_detail)
    TextView tvMaterialDetail;//图文详情
    @Bind(R.id.tv_msg_detail)
    TextView tvMsgDetail;//消息详情
    @Bind(R.id.tv_publisher_detail)
    TextView tvPublisherDetail;//流量主
    @Bind(R.id.tv_publisher_data)
    TextView tvPublisherData;//流量主为空时显示
    @Bind(R.id.gif_publisher_load)
    ImageView gifPublisherLoad;//流量主为空时加载
    @Bind(R.id.chart_publisher)
    LineChart chartPublisher;//流量主图表
    @Bind(R.id.tv_publisher_income)
    TextView tvPublisherIncome;//今日预估收益
    @Bind(R.id.tv_publisher_settle)
    TextView tvPublisherSettle;//上月结算收益
    @Bind(R.id.ll_publisher_content)
    LinearLayout llPublisherContent;

    /**
     * Shared by all request paths. showKeyData, showReadView and judgePublisherData each reassign
     * it from WebchatComponent, and callbacks read whichever value is current when they run.
     */
    private Account curAccount;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Rows of the 180-day user analysis from the latest successful showKeyData. It stays null
     * until then, and onClick opens the read and summary screens only when it holds rows.
     */
    private JSONArray userList;
    /**
     * Set only by showNewFans, from the count of today's new followers; clearData resets it to 0.
     */
    private int todayAddUser;//今日新增粉丝
    /**
     * Set from total_friend_cnt in showYesterday and again in showNewFans.
     */
    private int todayTotalUser;//今日总粉丝数
    /**
     * Derived in showNewFans as new followers minus net gain, and never negative.
     */
    private int todayCancleUser;//今日取消关注数量
    private int todayNetgainUser;//今日净关注数量
    /**
     * Assigned on the main thread once showMsgView has built its 180-day list.
     */
    private JSONArray msgDataList;
    private int succ;
    /**
     * Makes one lost-login streak show the dialog only once. The SWAP_CURRENT_ACCOUNT receiver
     * clears it.
     */
    private boolean isShowLoingOut = false;
    /**
     * True only after showNewFans has set all four today counters. onClick sends those counters to
     * the user detail screen only then.
     */
    private boolean getUseAddData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind, which looks the views up in that
        // layout, and both must come before initView and initData use the fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_enter);
        ButterKnife.bind(this);
        initView();
        // true marks the first load, which is the only case where showKeyData goes on to report
        // fan data.
        initData(true);

        mBroadcastReceiver = new MyBroadcastReceiver();
        //动态注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("open_sliding");
        intentFilter.addAction("close_sliding");
        intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity.
        registerReceiver(mBroadcastReceiver, intentFilter);

    }

    @OnClick({R.id.btn_attention, R.id.tv_add_fans, R.id.tv_all_fans, R.id.tv_read_fans,
            R.id.ic_my_menu, R.id.chart_user, R.id.ll_today_adduser, R.id.ll_today_alluser, R.id.tv_func_help,
            R.id.tv_read_add, R.id.tv_read_cancle, R.id.tv_publisher_detail, R.id.tv_user_sex,
            R.id.chart_material, R.id.tv_single_mater, R.id.tv_msg_fans,
            R.id.chart_message, R.id.tv_msg_key, R.id.tv_read_msg,
            R.id.tv_user_detail, R.id.tv_material_detail, R.id.tv_msg_detail,
            R.id.tv_publisher_income, R.id.tv_publisher_settle, R.id.ll_no_web,
            R.id.ll_user_data, R.id.ll_read_data, R.id.ll_msg_data
    })
    public void onClick(View v) {
        // Every listener attached by the binder funnels into this switch on the view id.
        switch (v.getId()) {
            case R.id.btn_attention://打开侧边菜单
                MainActivity.showMenu();
                break;
            case R.id.ic_my_menu://点击头像
                MainActivity.showMenu();
                break;
            case R.id.tv_func_help://功能介绍
                // Two checks apply. A failed ToolUtil.isLogin ends the case silently, while a
                // failed WxbHttpComponent login check shows a reminder instead of the screen.
                if (ToolUtil.isLogin(this)) {
                    if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                        WxbHttpComponent.loginRemind(this);
                        break;
                    }
                    // Needs the user-analysis rows, so before showKeyData succeeds the tap does
                    // nothing. todayTotalUser and todayAddUser are passed as they stand, which is
                    // 0 until the fan requests finish.
                    if (null != userList && userList.length() > 0) {
                        MobclickAgent.onEvent(this, "yunyingzbyb");
                        Intent intent = new Intent(this, BreakArticleWebActivity.class);
                        intent.putExtra("title", "数据汇总");
                        intent.putExtra("fans", todayTotalUser);
                        intent.putExtra("new", todayAddUser);
                        intent.putExtra("data", userList.toString());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_no_web:
                // setRefreshing puts the view into its refreshing state, which calls the listener
                // from initView and so reruns initData(false).
                mPullRefreshScrollView.setRefreshing();
                break;
            case R.id.ll_today_adduser://查看用户粉丝数据
            case R.id.ll_today_alluser:
                Intent intent = new Intent(this, FansActivity.class);
                // Both today panes open the fan list for group "-2", named as all users.
                intent.putExtra("group_id", "-2");
                intent.putExtra("group_name", "全部用户");
                startActivity(intent);
                break;
            case R.id.tv_publisher_detail://流量主
                startActivity(new Intent(this, PublisherDetailDataActivity.class));
                break;
            case R.id.tv_publisher_income://日预估收益
                startActivity(new Intent(this, PublisherIncomeDataActivity.class));
                break;
            case R.id.tv_publisher_settle://上月结算收益
                Intent intent0 = new Intent(this, PublisherIncomeDataActivity.class);
                // Only the presence of the settle extra tells this apart from the income tap
                // above; its value is 0.
                intent0.putExtra("settle", 0);
                startActivity(intent0);
                break;
            case R.id.tv_user_detail:
                Intent intent1 = new Intent(this, UseraddAnalyesActivity.class);
                // Without loaded counts the screen opens with no extras, so it must cope with
                // their absence.
                if (getUseAddData) {
                    intent1.putExtra("todayAddUser", todayAddUser);
                    intent1.putExtra("todayCancleUser", todayCancleUser);
                    intent1.putExtra("todayNetgainUser", todayNetgainUser);
                    intent1.putExtra("todayTotalUser", todayTotalUser);
                }
                startActivity(intent1);
                break;
            case R.id.tv_read_add://新增阅读人数
                if (null != userList && userList.length() > 0) {
                    MobclickAgent.onEvent(this, "SJ_YDYZF");
                    Intent intent3 = new Intent(this, OpenWithAddAnalysisActivity.class);
                    intent3.putExtra("data", userList.toString());
                    // This case sends type 0, tv_read_cancle sends 1 and tv_read_msg sends 2. The
                    // first two send the same userList JSON text as data.
                    intent3.putExtra("type", 0);
                    startActivity(intent3);
                }
                break;
            case R.id.tv_read_cancle://取关阅读人数
                if (null != userList && userList.length() > 0) {
                    MobclickAgent.onEvent(this, "SJ_YDYQG");
                    Intent intent3 = new Intent(this, OpenWithAddAnalysisActivity.class);
                    intent3.putExtra("data", userList.toString());
                    intent3.putExtra("type", 1);
                    startActivity(intent3);
                }
                break;
            case R.id.tv_user_sex://用户分布
                startActivity(new Intent(this, UserPropertyActivity.class));
                break;
            case R.id.tv_material_detail://图文详情
                startActivity(new Intent(this, MaterialsAnalyesActivity.class));
                break;
            case R.id.tv_single_mater://单篇图文
                startActivity(new Intent(this, SingleArticleAnaslyesActivity.class));
                break;
            case R.id.tv_msg_detail://汇总数据
                startActivity(new Intent(this, MsgAnalyesActivity.class));
                break;
            case R.id.tv_msg_key://关键词详情
                startActivity(new Intent(this, MsgKeywordActivity.class));
                break;
            case R.id.tv_read_msg://消息发送人数
                // Sends msgDataList, the 180-day message list, rather than userList.
                if (null != msgDataList && msgDataList.length() > 0) {
                    MobclickAgent.onEvent(this, "SJ_YDYXX");
                    Intent intent3 = new Intent(this, OpenWithAddAnalysisActivity.class);
                    intent3.putExtra("data", msgDataList.toString());
                    intent3.putExtra("type", 2);
                    startActivity(intent3);
                }
                break;
        }
    }

    private void initView() {
        // Each chart shows this text when it is drawn with no data.
        chartUser.setNoDataText("暂无数据");
        chartMaterial.setNoDataText("暂无数据");
        chartMessage.setNoDataText("暂无数据");
        chartPublisher.setNoDataText("暂无数据");
        // All four loading indicators play one GIF. initData shows them, and each chart method
        // hides its own.
        Glide.with(this).load(R.drawable.load_data).asGif().into(gifReadLoad);
        Glide.with(this).load(R.drawable.load_data).asGif().into(gifMsgLoad);
        Glide.with(this).load(R.drawable.load_data).asGif().into(gifUserLoad);
        Glide.with(this).load(R.drawable.load_data).asGif().into(gifPublisherLoad);
        // Only a pull down from the top triggers a refresh, and it reloads with isOncreate false,
        // so a refresh never reports fans.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                initData(false);
            }
        });
        // 长按删除当前账号的单篇图文缓存
        tvReadFans.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {

                    // Deletes every SingleArticleTotalData row whose original_username matches the
                    // current account, using curAccount as last set by a request method.
                    List<SingleArticleTotalData> articles = DBHelper.getHelper(DataEnterActivity.this).getSingleArticleDataDao().queryBuilder().where()
                            .eq("original_username", curAccount.getOriginalUsername()).query();
                    DBHelper.getHelper(DataEnterActivity.this).getSingleArticleDataDao().delete(articles);
                } catch (SQLException e) {
                    // A database failure shows a short toast and logs the stack trace.
                    ToastUtils.showToastShort(DataEnterActivity.this, "-");
                    e.printStackTrace();
                }
                // false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate too. With showKeyData(true, false) only the login-failure branches
        // act, and a successful response leaves userList and the views unchanged.
        getDataView();
        showHead();
        showKeyData(true, false);
    }

    /**
     * isOncreate is true only when called from onCreate.
     */
    private void initData(boolean isOncreate) {
        // Resetting first removes numbers from a previous account before any response arrives.
        clearData();
        // The publisher section stays hidden unless judgePublisherData finds an active status.
        llPublisherContent.setVisibility(View.GONE);
        gifUserLoad.setVisibility(View.VISIBLE);
        gifReadLoad.setVisibility(View.VISIBLE);
        gifMsgLoad.setVisibility(View.VISIBLE);
        gifPublisherLoad.setVisibility(View.VISIBLE);
        chartUser.setVisibility(View.GONE);
        chartMaterial.setVisibility(View.GONE);
        chartMessage.setVisibility(View.GONE);
        chartPublisher.setVisibility(View.GONE);
        // The four loads below run independently and may finish in any order. showReadView plots 7
        // days out of a 31-day list, showMsgView covers 180 days and judgePublisherData 7 days.
        showKeyData(false, isOncreate);
        showReadView(7);
        showMsgView(180);
        judgePublisherData(7);
    }

    private void clearData() {
        // "--" marks a value not loaded yet. Setting getUseAddData to false keeps stale counters
        // from reaching the user detail screen.
        tvAddFans.setText("--");
        tvAllFans.setText("--");
        tvReadFans.setText("--");
        tvMsgFans.setText("--");
        todayAddUser = 0;
        todayCancleUser = 0;
        todayNetgainUser = 0;
        todayTotalUser = 0;
        getUseAddData = false;
    }

    private void showKeyData(final boolean isReasume, final boolean isOncreate) {
        // Reloads the current account each time. An account with a null or empty token is treated
        // like no account.
        curAccount = WebchatComponent.getCurrentAccountInfo();
        if (null != curAccount) {
            if (null == curAccount.getToken() || "".equals(curAccount.getToken())) {
                setNoAccountView();
            } else {
                // The window runs from 180 days ago through yesterday. Today's numbers come later,
                // from home info and the new-user request.
                String begin_date = ToolUtil.getOtherDateTime(-180);
                String end_date = ToolUtil.getOtherDateTime(-1);
                MPWeixinUtil.getUserAnalysis(curAccount.getCookie(), curAccount.getToken(), begin_date, end_date, "99999999,99999999", new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        if (response.isSuccessful()) {
                            try {
                                // The body is read once as a string. A parse error or a missing
                                // key lands in the catch and is only logged, which leaves the
                                // placeholders in place.
                                String resp = response.body().string();
                                JSONObject jsonObject = new JSONObject(resp);
                                int ret = jsonObject.getJSONObject("base_resp").getInt("ret");
                                // These three ret values are handled as a lost login. The refresh
                                // spinner is stopped first, then a silent relogin is tried, and if
                                // it succeeds the broadcast makes the receiver reload everything.
                                if (ret == -3 || ret == 200003 || ret == 200040) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPullRefreshScrollView.onRefreshComplete();
                                        }
                                    });
                                    if (ToolUtil.syncLoginAppAction(DataEnterActivity.this, curAccount)) {
                                        sendBroadcast(new Intent("SWAP_CURRENT_ACCOUNT"));
                                    } else if (!isShowLoingOut) {
                                        isShowLoingOut = true;
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                setNoAccountView();
                                                if (null != curAccount) {
                                                    // nickPrefix falls back to an empty string, so a
                                                    // missing nickname does not print as null in the
                                                    // message.
                                                    String nickPrefix = (curAccount.getNickName() != null ? curAccount.getNickName() : "");
                                                    ConfirmAlertDialog.showNotice(DataEnterActivity.this, "提示", nickPrefix + " 登录已失效，请重新登录", "去登录", "取消", new ConfirmAlertDialog.SureCallback() {
                                                        @Override
                                                        public void exec() throws Exception {
                                                            ToolUtil.loginWeixinAccount(DataEnterActivity.this, curAccount);
                                                        }
                                                    }, new ConfirmAlertDialog.CancleCallback() {
                                                        @Override
                                                        public void exec() throws Exception {
                                                            // Cancelling clears the current account and
                                                            // broadcasts the swap, so the receiver's initData
                                                            // finds no account and shows the no-account pane.
                                                            WebchatComponent.setCurrentAccount(null);
                                                            sendBroadcast(new Intent("SWAP_CURRENT_ACCOUNT"));
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                } else if (ret != 0) {
                                    // Any other error only stops the refresh spinner; the fan
                                    // section keeps its placeholders.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPullRefreshScrollView.onRefreshComplete();
                                        }
                                    });
                                } else if (!isReasume) {
                                    // Only the first category's list is used. showYesterday and
                                    // the chart code treat its last row as the most recent day.
                                    userList = jsonObject.getJSONArray("category_list").getJSONObject(0).getJSONArray("list");
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            llContent.setVisibility(View.VISIBLE);
                                            llNoContent.setVisibility(View.GONE);
                                            llNoWeb.setVisibility(View.GONE);
                                            showYesterday(userList);
                                        }
                                    });
                                    //上报粉丝数据
                                    if (isOncreate) {
                                        // Only the first load from onCreate reports; refreshes and
                                        // account swaps do not.
                                        reportFansData();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new MPWeixinUtil.MPWeixinNowebCallback() {
                    @Override
                    public void exec() {
                        // Called when the request fails for lack of network. showNowebView moves
                        // to the UI thread itself.
                        showNowebView();
                    }
                });
            }
        } else {
            setNoAccountView();
            // With no account at all, the no-account pane shows at once and the spinner is stopped
            // 400 ms later on this thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }, 400);
        }
    }

    /**
     * 上报粉丝数据
     */
    private void reportFansData() {
        try {
            // After a 3000 ms delay on the main looper, the account is read fresh from the
            // database rather than taken from curAccount, so the report date checked is the stored
            // one.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Account accountInfo = WebchatComponent.getCurrentAccountInfoFromDB();
                    if (accountInfo != null && accountInfo.getToken() != null) {
                        String reportReadDate = "";
                        if (accountInfo.getReportFansDate() != null) {
                            reportReadDate = accountInfo.getReportFansDate();
                        }
                        String today = ToolUtil.getOtherDateTime(0);

                        // Reports only when DateUtils.getCurrentHour() is above 9, and only when
                        // no report date is stored or compareDate on that date and today returns
                        // true.
                        if (DateUtils.getCurrentHour() > 9) {
                            try {
                                if ("".equals(reportReadDate) || DateUtils.compareDate(reportReadDate, today, "yyyy-MM-dd")) {
                                    // syncAccount runs on its own thread, off the main looper that
                                    // this check runs on.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            WxbHttpComponent.getInstance().syncAccount(accountInfo, "");
                                        }
                                    }).start();
                                }
                            } catch (ParseException e) {
                                // A stored date that cannot be parsed skips the report for this
                                // run.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showYesterday(final JSONArray list) {
        try {
            // Needs at least one row and a cookie. Otherwise the fan values revert to "--" and the
            // spinner stops.
            if (list.length() > 0 && null != curAccount && null != curAccount.getCookie()) {
                JSONObject yesterdayData = list.getJSONObject(list.length() - 1);
                String date = yesterdayData.getString("date");
                String cumulate_user = "0";
                // Yesterday's cumulative count is used only if the last row is dated yesterday. If
                // that day is missing, "0" goes on to showNewFans, which then falls back to the
                // raw new-follower count.
                if (judgeLastDate(date)) {
                    cumulate_user = yesterdayData.getString("cumulate_user");
                }
                final String finalCumulate_user = cumulate_user;
                MPWeixinUtil.getHomeInfo(curAccount.getCookie(), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        if (response.isSuccessful()) {
                            try {
                                String resp = response.body().string();
                                JSONObject ret = new JSONObject(resp);
                                int bse = ret.getJSONObject("base_resp").getInt("ret");

                                if (bse == 0) {
                                    final JSONObject homeInfo = ret.getJSONObject("home_info");
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // total_friend_cnt is the current follower total,
                                                // and 0 when the key is absent.
                                                todayTotalUser = homeInfo.has("total_friend_cnt") ? homeInfo.getInt("total_friend_cnt") : 0;
                                                tvAllFans.setText("" + todayTotalUser);
                                                // This order draws a first chart and difference,
                                                // then postData starts the request whose result
                                                // refines them in showNewFans.
                                                showDefaultUserData(todayTotalUser, list);
                                                postData(list, finalCumulate_user, homeInfo);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new MPWeixinUtil.MPWeixinNowebCallback() {
                    @Override
                    public void exec() {
                        showNowebView();
                    }
                });
            } else {
                tvAddFans.setText("--");
                tvAllFans.setText("--");
                mPullRefreshScrollView.onRefreshComplete();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Draws the first version of the fan chart: six days from the list plus a seventh point for
     * today with todayAddUser, which is still 0 from clearData unless showNewFans already ran.
     */
    private void showDefaultUserData(int total_friend_cnt, JSONArray list) throws JSONException {
        if (list.length() > 0) {
            JSONObject yesterdayData = list.getJSONObject(list.length() - 1);

            // Takes the last row's cumulate_user whatever its date. For example, todayTotalUser
            // 1050 and cumulate_user 1000 show 50 new fans.
            int yesFans = Integer.parseInt(yesterdayData.getString("cumulate_user"));
            int newFans = todayTotalUser - yesFans;
            tvAddFans.setText("" + newFans);

            try {
                gifUserLoad.setVisibility(View.GONE);
                if (null != list && list.length() > 0) {
                    ArrayList<String> xVals = new ArrayList<String>();
                    ArrayList<Entry> yVals = new ArrayList<Entry>();
                    int max = 0;
                    int length = 6;

                    // Reads rows length-6 through length-1. A list with fewer than 6 rows throws a
                    // JSONException on the negative index, which the catch below logs, and no
                    // chart is drawn.
                    for (int i = 0; i < length; i++) {
                        JSONObject object = list.getJSONObject(list.length() - length + i);
                        String ref_date = object.getString("date");
                        int user = object.getInt("new_user");
                        // middle is 3, so points 0 to 3 are flagged left and points 4 to 6 are
                        // not.
                        ChartSimpleEntity entity = DataEnterActivity.this.getChartSimpleEntity(3, i, "新增人数", "");
                        entity.setDate(ref_date);
                        entity.setNum1("" + user);
                        // substring(5) strips the yyyy- prefix and leaves MM-dd as the axis label.
                        xVals.add(ref_date.substring(5));
                        yVals.add(new Entry(user, i, entity));
                        if (user <= 0) {
                            user = -user;
                        }
                        if (max < user) {
                            max = user;
                        }
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date(System.currentTimeMillis());
                    // Today's label comes from the device clock, not from the list.
                    String today = sdf.format(date).substring(5);
                    xVals.add(today);
                    ChartSimpleEntity entity = DataEnterActivity.this.getChartSimpleEntity(3, length, "新增人数", "");
                    entity.setDate(today);
                    entity.setNum1("" + todayAddUser);
                    yVals.add(new Entry(todayAddUser, length, entity));
                    chartUser.setVisibility(View.VISIBLE);
                    tvUserData.setVisibility(View.GONE);
                    ViewToolUtils.showCustomLineChartHasNum(DataEnterActivity.this, chartUser, "", "", xVals, yVals, null, 0);

                } else {
                    tvUserData.setVisibility(View.VISIBLE);
                    chartUser.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拉取今日新增粉丝数据
     */
    private void postData(final JSONArray list, final String cumulate_user, JSONObject jsonObject) {
        // time is today's midnight in yyyy-MM-dd HH:mm:ss form, passed through
        // DateUtils.formatDataTime2.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String dateStr = formatter.format(curDate);
        String time = DateUtils.formatDataTime2(dateStr + " 00:00:00");
        try {
            if (null != curAccount && null != curAccount.getCookie()) {
                // Same total that showYesterday read from the same home-info object. It goes to
                // the request and on to showNewFans.
                final int todayUser = jsonObject.has("total_friend_cnt") ? jsonObject.getInt("total_friend_cnt") : 0;
                // The spinner stops here, before the new-user request, so the screen is usable
                // while that request runs.
                mPullRefreshScrollView.onRefreshComplete();
                MPWeixinUtil.getNewData(curAccount.getCookie(), curAccount.getToken(), time, todayUser + "", new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        if (response.isSuccessful()) {
                            try {
                                String resp = response.body().string();
                                JSONObject ret = new JSONObject(resp);
                                int succ = ret.getJSONObject("base_resp").getInt("ret");
                                if (succ == 0) {
                                    int newFans = 0;
                                    if (ret.has("user_list")) {
                                        // Each entry in user_info_list counts as one new follower
                                        // today; no user_list means 0.
                                        JSONArray lists = ret.getJSONObject("user_list").getJSONArray("user_info_list");
                                        newFans = lists.length();
                                    }
                                    final int finalNewFans = newFans;
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showNewFans(cumulate_user, todayUser, finalNewFans, list);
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

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示当天新增粉丝数
     */
    private void showNewFans(String cumulate_user, int todayUser, int addFans, JSONArray list) {
        int yesterdayUser = Integer.parseInt(cumulate_user);
        // Net gain is today's total minus yesterday's when yesterday's total is known, and the raw
        // new count otherwise. For example, yesterday 1000, today 1030 and 40 new give net 30 and
        // 10 cancels, while with cumulate_user "0" the result is net 40 and 0 cancels.
        int moreFans = yesterdayUser > 0 ? todayUser - yesterdayUser : addFans;
        todayCancleUser = 0;
        // Cancels are counted only when net gain trails new followers, so they never go negative.
        if (moreFans < addFans) {
            todayCancleUser = addFans - moreFans;
        }

        //应该是最新的数据
        todayAddUser = addFans;
        todayTotalUser = todayUser;
        todayNetgainUser = moreFans;
        getUseAddData = true;
        // The headline now shows net gain, replacing the difference that showDefaultUserData put
        // there.
        tvAddFans.setText("" + todayNetgainUser);

        try {
            gifUserLoad.setVisibility(View.GONE);
            if (null != list && list.length() > 0) {
                ArrayList<String> xVals = new ArrayList<String>();
                ArrayList<Entry> yVals = new ArrayList<Entry>();
                int max = 0;
                int length = 7;

                // This redraw uses the last seven list rows and no today point, so it needs at
                // least seven rows.
                for (int i = 0; i < length; i++) {
                    JSONObject object = list.getJSONObject(list.length() - length + i);
                    String ref_date = object.getString("date");
                    int user = object.getInt("new_user");
                    ChartSimpleEntity entity = DataEnterActivity.this.getChartSimpleEntity(3, i, "新增人数", "");
                    entity.setDate(ref_date);
                    entity.setNum1("" + user);
                    xVals.add(ref_date.substring(5));
                    yVals.add(new Entry(user, i, entity));
                    if (user <= 0) {
                        user = -user;
                    }
                    if (max < user) {
                        max = user;
                    }
                }

                chartUser.setVisibility(View.VISIBLE);
                tvUserData.setVisibility(View.GONE);
                ViewToolUtils.showCustomLineChartHasNum(DataEnterActivity.this, chartUser, "", "", xVals, yVals, null, 0);

            } else {
                tvUserData.setVisibility(View.VISIBLE);
                chartUser.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * begin is the number of days to plot and is passed on to showReadChart; the request itself
     * takes no date range.
     */
    private void showReadView(final int begin) {

        curAccount = WebchatComponent.getCurrentAccountInfo();
        if (null != curAccount) {
            // A response whose ret is not 0 leaves the read GIF showing, since only showReadChart
            // hides it.
            MPWeixinUtil.getAllImgTexData(curAccount.getCookie(), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String resp = response.body().string();
                            JSONObject ret = new JSONObject(resp);
                            JSONObject base = ret.getJSONObject("base_resp");
                            int bse = base.getInt("ret");
                            if (bse == 0) {
                                JSONArray items = ret.getJSONArray("read_item");

                                HashMap<String, JSONObject> listHashMap = new HashMap<>();
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject row = items.getJSONObject(i);
                                    // Keeps only rows with attr_scene "99999999" and attr_type 1,
                                    // one per ref_date. A later row for the same date replaces an
                                    // earlier one.
                                    if (row.getString("attr_scene").equals("99999999") && row.getInt("attr_type") == 1) {
                                        listHashMap.put(row.getString("ref_date"), row);
                                    }
                                }
                                final JSONArray readList = new JSONArray();
                                // Builds 31 rows in date order, from 31 days ago up to yesterday,
                                // with zero uv and pv filling the gaps, so showReadChart always
                                // has enough rows.
                                for (int i = 31; i >= 1; i--) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.add(Calendar.DAY_OF_MONTH, -i);
                                    // Uses the same yyyy-MM-dd format as the keys, so lookups
                                    // match exactly.
                                    String date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

                                    if (!listHashMap.containsKey(date)) {
                                        JSONObject object = new JSONObject();
                                        object.put("ref_date", date);
                                        object.put("attr_type", 0);
                                        object.put("attr_scene", 0);
                                        object.put("uv", 0);
                                        object.put("pv", 0);
                                        readList.put(object);
                                    } else {
                                        readList.put(listHashMap.get(date));
                                    }
                                }

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showReadChart(begin, readList);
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
    }

    /**
     * Plots pv for the last length rows. With 31 rows and length 7, those are indices 24 to 30.
     */
    private void showReadChart(final int length, final JSONArray list) {
        gifReadLoad.setVisibility(View.GONE);
        if (null != list && list.length() > 0) {
            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<Entry> yVals = new ArrayList<Entry>();
            int max = 0;

            for (int i = 0; i < length; i++) {
                try {
                    JSONObject object = list.getJSONObject(list.length() - length + i);
                    String ref_date = object.getString("ref_date");
                    int int_page_read_count = object.getInt("pv");

                    // length / 2 puts the left/right split at index 3 for 7 points.
                    ChartSimpleEntity entity = DataEnterActivity.this.getChartSimpleEntity(length / 2, i, "阅读次数", "");
                    entity.setDate(ref_date);
                    entity.setNum1("" + int_page_read_count);
                    xVals.add(ref_date.substring(5));
                    yVals.add(new Entry(int_page_read_count, i, entity));
                    // The last point, yesterday, also fills the read headline.
                    if (i == length - 1) {
                        tvReadFans.setText("" + int_page_read_count);
                    }
                    if (max < int_page_read_count) {
                        max = int_page_read_count;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A bad row stops the loop, but the points collected so far are still drawn.
                    break;
                }
            }

            chartMaterial.setVisibility(View.VISIBLE);
            tvReadData.setVisibility(View.GONE);
            ViewToolUtils.showCustomLineChartHasNum(DataEnterActivity.this, chartMaterial, "", "", xVals, yVals, null, 0);

        } else {
            tvReadData.setVisibility(View.VISIBLE);
            chartMaterial.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the payload attached to each chart Entry: both tips and a left flag that is true for
     * indexes up to and including middle.
     */
    @NonNull
    private ChartSimpleEntity getChartSimpleEntity(int middle, int i, String tip1, String tip2) {
        ChartSimpleEntity entity = new ChartSimpleEntity();
        entity.setTip1(tip1);
        entity.setTip2(tip2);
        if (i <= middle) {
            entity.setLeft(true);
        } else {
            entity.setLeft(false);
        }
        return entity;
    }

    /**
     * Copies read_user and read_count into the pair of report fields chosen by scene and returns
     * the same report. Scene values with no case, such as 3, leave it unchanged.
     */
    private ArticleDetailData setReadData(int scene, int read_user, int read_count, ArticleDetailData report) {
        switch (scene) {
            case 0:
                report.int_page_from_session_read_user = read_user;
                report.int_page_from_session_read_count = read_count;
                break;
            case 1:
                report.int_page_from_friends_read_user = read_user;
                report.int_page_from_friends_read_count = read_count;
                break;
            case 2:
                report.int_page_from_feed_read_user = read_user;
                report.int_page_from_feed_read_count = read_count;
                break;
            case 4:
                report.int_page_from_hist_msg_read_user = read_user;
                report.int_page_from_hist_msg_read_count = read_count;
                break;
            case 5:
                report.int_page_from_other_read_user = read_user;
                report.int_page_from_other_read_count = read_count;
                break;
            case 6:
                report.int_page_from_kanyikan_read_user = read_user;
                report.int_page_from_kanyikan_read_count = read_count;
                break;
            case 7:
                report.int_page_from_souyisou_read_user = read_user;
                report.int_page_from_souyisou_read_count = read_count;
                break;
            case 9999:
                report.int_page_read_user = read_user;
                report.int_page_read_count = read_count;
                break;
        }
        return report;
    }

    private void showHead() {
        // This local curAccount shadows the field, so the method never changes what the request
        // callbacks read.
        Account curAccount = null;
        try {
            curAccount = WebchatComponent.getCurrentAccountInfo();
            // No account or no fakeId resets the header to the default avatar and an empty title.
            if (null == curAccount || null == curAccount.getFakeId()) {
                gzhAvatar.setImageResource(R.mipmap.gzh_avatar);
                tvBarTitle.setText("");
                return;
            }
            tvBarTitle.setText(curAccount.getNickName());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // The avatar is read from a private file named logo_ plus the fakeId, with available()
            // taken as the whole file length. Any failure, such as a missing file, is ignored and
            // the previous image stays.
            InputStream is = MyApplication.getMyContext().openFileInput("logo_" + curAccount.getFakeId());
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            // The decoded bitmap gets corners rounded with a radius of 12f before it is shown.
            gzhAvatar.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 12f));
        } catch (Exception e) {

        }
    }

    private void getDataView() {
        try {
            // With no stored accounts, or when the current account has no login password, the
            // no-account pane is shown. Exceptions are ignored and leave the view as it is.
            if (DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().countOf() <= 0) {
                setNoAccountView();
            } else {
                Account accountInfo = WebchatComponent.getCurrentAccountInfo();
                if (null == accountInfo.getLoginPassword() || "".equals(accountInfo.getLoginPassword())) {
                    setNoAccountView();
                }
            }
        } catch (Exception e) {

        }
    }

    private void setNoAccountView() {
        // Clears the values and shows only the no-content pane, whose button opens the side menu.
        clearData();
        llNoWeb.setVisibility(View.GONE);
        llContent.setVisibility(View.GONE);
        llNoContent.setVisibility(View.VISIBLE);
        if (is_dialog_show) {
            is_dialog_show = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit. exitTime starts at 0, so the first press
            // always shows the toast; presses 1500 ms apart exit, while presses 2500 ms apart show
            // the toast again and restart the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出微小宝", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit(0) ends the whole process after finish, not just this screen.
                System.exit(0);
            }
            // Returning true keeps the default back handling from also closing the activity on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * begin sets the start of the request window, begin days ago. The list built afterwards always
     * has 180 rows whatever begin is.
     */
    private void showMsgView(int begin) {

        // A local curAccount, so this path leaves the field alone.
        Account curAccount = WebchatComponent.getCurrentAccountInfo();
        if (null != curAccount) {
            String begin_date = ToolUtil.getOtherDateTime(-begin);
            String end_date = ToolUtil.getOtherDateTime(-1);
            MPWeixinUtil.getMsgAnalysis(curAccount.getCookie(), begin_date, end_date, curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String resp = response.body().string();
                            JSONObject ret = new JSONObject(resp);
                            JSONObject base = ret.getJSONObject("base_resp");
                            int bse = base.getInt("ret");
                            if (bse == 0) {
                                JSONArray list = ret.getJSONArray("list");
                                HashMap<String, JSONObject> listHashMap = new HashMap<>();
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject row = list.getJSONObject(i);
                                    listHashMap.put(row.getString("date"), row);
                                }
                                final JSONArray msgList = new JSONArray();
                                // 180 rows, oldest first, ending yesterday. Days absent from the
                                // response get user and count 0.
                                for (int i = 180; i >= 1; i--) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.add(Calendar.DAY_OF_MONTH, -i);
                                    String date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

                                    if (!listHashMap.containsKey(date)) {
                                        JSONObject object = new JSONObject();
                                        object.put("date", date);
                                        object.put("user", 0);
                                        object.put("count", 0);
                                        msgList.put(object);
                                    } else {
                                        msgList.put(listHashMap.get(date));
                                    }
                                }

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Assigned on the main thread before drawing, so onClick
                                        // can use it as soon as the chart appears.
                                        msgDataList = msgList;
                                        showMsgChart(msgDataList);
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
    }

    private void showMsgChart(JSONArray list) {
        try {
            gifMsgLoad.setVisibility(View.GONE);
            if (null != list && list.length() > 0) {
                ArrayList<String> xVals = new ArrayList<String>();
                ArrayList<Entry> yVals = new ArrayList<Entry>();
                int max = 0;
                // Plots the last 7 rows. Index 6 is yesterday and also fills the sender headline.
                int length = 7;

                for (int i = 0; i < length; i++) {
                    JSONObject object = list.getJSONObject(list.length() - length + i);
                    String ref_date = object.getString("date");
                    int user = object.getInt("user");
                    ChartSimpleEntity entity = DataEnterActivity.this.getChartSimpleEntity(3, i, "发送人数", "");
                    entity.setDate(ref_date);
                    entity.setNum1("" + user);
                    xVals.add(ref_date.substring(5));
                    yVals.add(new Entry(user, i, entity));
                    if (i == 6) {
                        tvMsgFans.setText("" + user);
                    }
                    if (max < user) {
                        max = user;
                    }
                }

                chartMessage.setVisibility(View.VISIBLE);
                tvMsgData.setVisibility(View.GONE);
                ViewToolUtils.showCustomLineChartHasNum(DataEnterActivity.this, chartMessage, "", "", xVals, yVals, null, 0);

            } else {
                tvMsgData.setVisibility(View.VISIBLE);
                chartMessage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * begin is passed on to showPublishData as the number of days.
     */
    private void judgePublisherData(final int begin) {
        curAccount = WebchatComponent.getCurrentAccountInfo();
        if (null != curAccount) {
            // This callback does not check isSuccessful. A body that is not JSON is caught as a
            // JSONException and only logged.
            MPWeixinUtil.getAdvertisementStatus(curAccount.getCookie(), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.has("publisher_info")) {
                            JSONObject publisher_info = jsonObject.getJSONObject("publisher_info");
                            int status = publisher_info.has("publisher_status") ? publisher_info.getInt("publisher_status") : 0;
                            // A missing status counts as 0. Only a status of 1 or above shows the
                            // section and loads its data; otherwise the section stays hidden from
                            // initData.
                            if (status >= 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        llPublisherContent.setVisibility(View.VISIBLE);
                                        showPublishData(begin);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showPublishData(final int begin) {
        // Seven-day window ending yesterday. It reads the field curAccount, as last set by
        // whichever request method ran most recently.
        String begin_date = ToolUtil.getOtherDateTime(-begin);
        String end_date = ToolUtil.getOtherDateTime(-1);
        MPWeixinUtil.getPublisherData(curAccount.getCookie(), curAccount.getToken(), begin_date, end_date, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String resp = response.body().string();
                        JSONObject ret = new JSONObject(resp);
                        // A missing overview_list gives an empty array, which showPublisherChart
                        // handles by showing the empty-data text.
                        final JSONArray cost_list = ret.has("overview_list") ? ret.getJSONArray("overview_list") : new JSONArray();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showPublisherChart(begin, cost_list);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showPublisherChart(int length, JSONArray list) {
        // length is the number of days to plot, 7 when called through initData.
        gifPublisherLoad.setVisibility(View.GONE);
        if (null != list && list.length() > 0) {
            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<Entry> yVals = new ArrayList<Entry>();
            int max = 0;
            // A row with pos_type 4 means rows for both ad positions, two per day, which make one
            // point.
            int hasMiddle = 1;
            // optInt defaults to 1, so rows without pos_type never switch on pairing. A single
            // pos_type 4 row anywhere does.
            for (int i = 0; i < list.length(); i++) {
                JSONObject row = list.optJSONObject(i);
                if (row != null && row.optInt("pos_type", 1) == 4) {
                    hasMiddle = 2;
                    break;
                }
            }

            for (int i = 0; i < length; i++) {
                try {
                    // Rows earlier than the list start are skipped, and so are days with no
                    // ads_stat, so points can be fewer than length and each takes the index of
                    // its own label.
                    int k = list.length() - (length - i) * hasMiddle;
                    // For example, with 14 rows in pair mode and length 7, i 0 reads rows 0 and 1
                    // and i 6 reads rows 12 and 13. With 10 rows, i 0 and 1 give k -4 and -2 and
                    // are skipped.
                    if (k >= 0) {
                        JSONObject object = list.getJSONObject(k);
                        String ref_date = object.getString("date");
                        JSONArray ads_stat = object.getJSONArray("ads_stat");
                        if (ads_stat.length() > 0) {
                            // Only the first ads_stat entry's exposure count is plotted, with the
                            // day's row for the other position added.
                            int exposure_count = ads_stat.getJSONObject(0).getInt("exposure_count");
                            // In pair mode k is at most two below the list length, so k + 1 is
                            // always a valid row.
                            if (hasMiddle == 2 && list.getJSONObject(k + 1).getJSONArray("ads_stat").length() > 0) {
                                exposure_count += list.getJSONObject(k + 1).getJSONArray("ads_stat").getJSONObject(0).getInt("exposure_count");
                            }

                            ChartSimpleEntity entity = DataEnterActivity.this.getChartSimpleEntity(length / 2, i, "曝光量", "");
                            entity.setDate(ref_date);
                            entity.setNum1("" + exposure_count);
                            xVals.add(ref_date.substring(5));
                            yVals.add(new Entry(exposure_count, xVals.size() - 1, entity));
                            if (max < exposure_count) {
                                max = exposure_count;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed row stops the loop, and the chart shows the points gathered so
                    // far.
                    break;
                }
            }

            chartPublisher.setVisibility(View.VISIBLE);
            tvPublisherData.setVisibility(View.GONE);
            ViewToolUtils.showCustomLineChartHasNum(DataEnterActivity.this, chartPublisher, "", "", xVals, yVals, null, 0);

        } else {
            tvPublisherData.setVisibility(View.VISIBLE);
            chartPublisher.setVisibility(View.GONE);
        }
    }

    private void showNowebView() {
        // Posts to the UI thread because it is called from network callbacks. It clears the
        // values, shows only the no-network pane and stops the spinner.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearData();
                llContent.setVisibility(View.GONE);
                llNoWeb.setVisibility(View.VISIBLE);
                llNoContent.setVisibility(View.GONE);
                mPullRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Returns whether date, in yyyy-MM-dd form, equals yesterday's date. On the 1st, DATE becomes
     * 0, which the lenient Calendar rolls back to the last day of the previous month.
     */
    public static boolean judgeLastDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE) - 1;
        calendar.set(Calendar.DATE, day);
        String lastDay = sdf.format(calendar.getTime());
        if (date.equals(lastDay)) {
            return true;
        }
        return false;
    }

    /**
     * Time of the last back press that showed the exit toast; 0 until then.
     */
    private long exitTime = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Handles the three actions registered in onCreate.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("open_sliding".equals(intent.getAction())) {
                // open_sliding hides the header avatar and close_sliding shows it again.
                gzhAvatar.setVisibility(View.GONE);
            }
            if ("close_sliding".equals(intent.getAction())) {
                gzhAvatar.setVisibility(View.VISIBLE);
            }
            if ("SWAP_CURRENT_ACCOUNT".equals(intent.getAction())) {
                // Clearing the flag lets the lost-login dialog show again for the new account.
                // initData(false) reloads without reporting fans, and showHead refreshes the
                // header.
                isShowLoingOut = false;
                initData(false);
                showHead();
            }
        }
    }
}
