/*
 * Runs the app's home screen. It is an ActivityGroup whose TabHost embeds five child activities,
 * with a left sliding menu that shows the current public account. The menu also lists the other
 * stored accounts for one-tap switching and links to login, logout, settings, authorization and
 * account messages. onCreate wires the views in a fixed order (tab widgets, tab host, sliding
 * menu, then list listeners), registers a broadcast receiver, starts the push SDK and loads a page
 * into a WebView. The current account comes from WebchatComponent and stored accounts from the
 * DBHelper DAO; onResume and the SWAP_CURRENT_ACCOUNT broadcast both redraw the menu and account
 * list from them. A quick switch checks the stored token with a home-page request, rewrites the
 * account row, makes it current and broadcasts the swap so the receiver refreshes the views and
 * the unread badge.
 */
package com.solvevex.weixiaobao;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.activity.AccountAuthorListActivity;
import com.solvevex.weixiaobao.activity.AccountMessageActivity;
import com.solvevex.weixiaobao.activity.ArticleEnterActivity;
import com.solvevex.weixiaobao.activity.DataEnterActivity;
import com.solvevex.weixiaobao.activity.FunctionActivity;
import com.solvevex.weixiaobao.activity.MeActivity;
import com.solvevex.weixiaobao.activity.MessageActivity;
import com.solvevex.weixiaobao.activity.SettingsActivity;
import com.solvevex.weixiaobao.adapter.LeftSwapAccountAdapter;
import com.solvevex.weixiaobao.adapter.SwapAccountAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.func.SettingActivity;
import com.solvevex.weixiaobao.func.SwapAccountActivity;
import com.solvevex.weixiaobao.utils.ImageUtil;
import com.solvevex.weixiaobao.utils.PreferenceUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.CircleImageView;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.solvevex.weixiaobao.view.VersionRemindDialog;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ActivityGroup so the tabs can host whole activities through its LocalActivityManager,
 * and handles clicks on the five bottom tab buttons itself.
 */
public class MainActivity extends ActivityGroup implements
		android.view.View.OnClickListener {
    public static final int PAGE_FOUR = 3;
    public static final int PAGE_ONE = 0;
    public static final int PAGE_THREE = 2;
    public static final int PAGE_TWO = 1;
    private TextView tvMessageNumber;
    private RelativeLayout rlAccount;
	private TextView tvLogin;
	private LinearLayout wx_account;
	private BroadcastReceiver mBroadcastReceiver;
	private ImageView ivRenzhen;
    private PopupWindow pop;
    private GridView gridView;
    private ImageView ivMore;
    private LinearLayout llAllAccount;
    RelativeLayout llUpList;
    private ListView listAccount;
    private CircleImageView ivHead;
    private LinearLayout llFunc;
    private LinearLayout llLoginOut;
    private LinearLayout llUp;
    private LinearLayout llGivw;
    /**
     * Static so the static showMenu and other classes can reach the menu; intSlidingMenu replaces
     * it each time onCreate runs, so it refers to the most recently created instance.
     */
    public static SlidingMenu menu;
    private long num;
    TabHost tabHost;
    ImageView tabData, tabFunc, tabMsg, tabArticle, tabMe;
    TextView txtData, txtFunc, txtMsg, txtMe, txtArticle;
    int curTab, curId;
    private View popview;
    // TAB的名称
    String TAB_DATA = "data";
    /**
     * These tags, together with TAB_DATA above, are the keys setTabHost registers each tab under
     * and setTab switches by, so the two methods must use the same values.
     */
    String TAB_FUNC = "func";
    String TAB_MSG = "msg";
    String TAB_ARC = "article";
    String TAB_ME = "me";
    //标记快速切换了账号
    public static int SWAP_ACCOUNT = 0;
    //是否显示所有公众号 列表
    private boolean showAllAccount=false;
    //新消息小红点
    private TextView tvNewMsg;
    private AlphaAnimation animationGone;
    private AlphaAnimation animationVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_main);
        // Order matters here. initView finds the tab widgets that setTabHost highlights, and
        // intSlidingMenu attaches the menu layout and finds its views. setListView then adds
        // listeners to those views, which stay null until intSlidingMenu has run.
        initView();
        setTabHost();
        intSlidingMenu();
        setListView();

        // Reads cached update information only; no network request is made at this point.
        judgeNewVersion();
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SIGN_READ_ALL");
        intentFilter.addAction("AUTHOR_READ_ALL");
        intentFilter.addAction("AUTHOR_MESSAGE_COUNT");
        intentFilter.addAction("NOTIFY_NEW_MESSAGE");
        intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance; a receiver registered this way runs on the main thread and may
        // touch views directly.
        registerReceiver(mBroadcastReceiver, intentFilter);

        // Given the application context, so the push SDK receives a context that outlives this
        // activity.
        PushManager.getInstance().initialize(this.getApplicationContext());
        PushManager.getInstance().getClientid(this);
        ToolUtil.getReadPhonePermission(this);
        // The page is loaded with JavaScript, DOM storage and database storage enabled, which
        // pages that keep script-side data need.
        WebView webView = (WebView) findViewById(R.id.wv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webView.loadUrl("https://mp.weixin.qq.com/s/3upd6yarVJy5qA5RFrUybQ");
    }

    /**
     * Returns the asset manager of this activity's Resources object, so assets and resources are
     * read from the same source.
     */
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * Attaches listeners to the sliding menu's account grid, full account list and expand/collapse
     * controls. showAllAccount tracks which panel is shown: true means llAllAccount is visible and
     * llFunc hidden. Every handler that changes the flag sets both views together. If wiring
     * throws, the exception is printed and the listeners after that point are not attached.
     */
    private void setListView() {
        try {
            gridView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid holds at most four accounts chosen by showAccountList; the tapped
                    // one becomes currentAccount.
                    SwapAccountAdapter adapter = (SwapAccountAdapter) gridView.getAdapter();
                    currentAccount = (Account) adapter.getItem(position);
                    // A non-null fake id means the account has been used in this app before. An
                    // empty login password is what logout leaves behind, so that case routes to
                    // re-login. A null password is not equal to the empty string and takes the
                    // quick-switch path.
                    if (currentAccount.getFakeId() != null) {//公众号登陆过微小宝
                        if (!"".equals(currentAccount.getLoginPassword())) {
                            swapCurrentAccount(currentAccount);
                        } else {//公众号已退出，需重新登录
                            // The menu is closed before leaving; on the quick-switch path it is
                            // closed later, once the switch succeeds.
                            menu.showContent();
                            Intent intent = new Intent(MainActivity.this, AccountActivity.class);
                            intent.putExtra("exits", 5);
                            intent.putExtra("name", currentAccount.getLoginAccount());
                            startActivityForResult(intent, 100);
                        }
                    } else {//公众号没有登陆过微小宝
                        menu.showContent();
                        ToolUtil.loginWeixinAccount(MainActivity.this, currentAccount);
                    }
                    // Logged on every tap, whichever branch ran and whether or not the switch
                    // later succeeds.
                    MobclickAgent.onEvent(MainActivity.this, "SwitchAccount_Succeed");
                }
            });
            ivMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expands to the full account list; a second tap while expanded does nothing.
                    if (!showAllAccount) {
                        showAllAccount = true;
                        llFunc.setVisibility(View.GONE);
                        llAllAccount.setVisibility(View.VISIBLE);
                    }
                }
            });
            findViewById(R.id.tv_list_up).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showAllAccount) {
                        showAllAccount = false;
                        llFunc.setVisibility(View.VISIBLE);
                        llAllAccount.setVisibility(View.GONE);
                    }
                }
            });
            // Search only responds while the full list is expanded.
            findViewById(R.id.iv_search).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showAllAccount) {
                        Intent intent = new Intent(MainActivity.this, SwapAccountActivity.class);
                        intent.putExtra("sync", 0);
                        startActivityForResult(intent, 100);
                        menu.showContent();
                    }
                }
            });
            rlAccount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showAllAccount) {
                        showAllAccount = false;
                        llFunc.setVisibility(View.VISIBLE);
                        llAllAccount.setVisibility(View.GONE);
                    }
                }
            });
            // Unlike the grid, this list closes the menu before branching, so every path leaves
            // the content showing.
            listAccount.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LeftSwapAccountAdapter adapter = (LeftSwapAccountAdapter) listAccount.getAdapter();
                    currentAccount = (Account) adapter.getItem(position);
                    menu.showContent();
                    if (currentAccount.getFakeId() != null) {//公众号登陆过微小宝
                        if (!"".equals(currentAccount.getLoginPassword())) {
                            swapCurrentAccount(currentAccount);
                        } else {//公众号已退出，需重新登录
                            Intent intent = new Intent(MainActivity.this, AccountActivity.class);
                            intent.putExtra("exits", 5);
                            intent.putExtra("name", currentAccount.getLoginAccount());
                            startActivityForResult(intent, 100);
                        }
                    } else {//公众号没有登陆过微小宝
                        ToolUtil.loginWeixinAccount(MainActivity.this, currentAccount);
                    }
                    MobclickAgent.onEvent(MainActivity.this, "SwitchAccount_Succeed");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 快速切换当前账号
     * @param account
     */
    private void swapCurrentAccount(final Account account) {
        // Checks the stored token by requesting the account's home page as JSON; a base_resp.ret
        // of 0 means the session is still valid. Every UI step in the callback is posted to the
        // main looper, so it works whichever thread delivers the response.
        ToastUtils.showToastShort(this,"正在切换...");
        String homePageUrl = "https://mp.weixin.qq.com/cgi-bin/home?t=home/index&lang=zh_CN&token=" +
                account.getToken() + "&f=json";
        WechatRequest wechatRequest = new WechatRequest(homePageUrl, account);
        WechatRequestComponent.callLogin(account, this, wechatRequest, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String reponseStr) throws IOException {
                try {
                    JSONObject body = new JSONObject(reponseStr);
                    // A nonzero ret falls through with no feedback after the initial toast, and
                    // the current account stays unchanged.
                    if (body.getJSONObject("base_resp").getInt("ret") == 0) {
                        // The login name and password are stored through PreferenceUtil before the
                        // database row is rewritten.
                        PreferenceUtil.setGestureMessage(MainActivity.this, account.getLoginAccount(), account.getLoginPassword());
                        Account updated = updateDBAccount(account);
                        // A null row means the database step failed, and the switch stops before
                        // any shared state changes.
                        if (updated == null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToastShort(MainActivity.this, "切换账号失败");
                                }
                            });
                            return;
                        }
                        // The flag, the new current account and the broadcast are set in this
                        // order. The receiver reads the current account when the broadcast
                        // arrives, so it redraws the menu for the new one.
                        SWAP_ACCOUNT = 1;
                        WebchatComponent.setCurrentAccount(updated);
                        sendBroadcast(new Intent("SWAP_CURRENT_ACCOUNT"));
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                menu.showContent();
                                ToastUtils.showToastShort(MainActivity.this, "快速切换账号成功");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that cannot be parsed or lacks base_resp falls back to a full login
                    // for this account.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            menu.showContent();
                            ToastUtils.showToastShort(MainActivity.this, "切换账号失败，请重新登录");
                            ToolUtil.loginWeixinAccount(MainActivity.this, account);
                        }
                    });
                }
            }
        });
    }


    /**
     * 初始化pop弹窗
     *
     */
    private void initPopWindow() {
        popview = findViewById(R.id.view_msg);
        pop = new PopupWindow();
        View conentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_swap_account, null);
        getWindowManager().getDefaultDisplay().getHeight();
        int w = getWindowManager().getDefaultDisplay().getWidth();
        pop.setContentView(conentView);
        pop.setWidth(w / 2 + 50);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable());
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getWindow().setAttributes(params);
            }
        }, 500);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                params.alpha = 1f;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getWindow().setAttributes(params);
                    }

                }, 200);

            }
        });
        listAccount = (ListView) conentView.findViewById(R.id.lv_swap_account);
        llAllAccount = (LinearLayout) conentView.findViewById(R.id.ll_all_account);
        llUpList = (RelativeLayout) conentView.findViewById(R.id.ll_up_aclist);

    }
    /**
     * The account last picked in the sliding menu, or the current account read at logout; the
     * click handlers and the logout callback both write it.
     */
    private Account currentAccount;

    /**
     * 更新本地数据库中的Account表的信息.
     *
     * @param currentAccount 当前的公众号
     * @return
     */
    private Account updateDBAccount(final Account currentAccount) {
        // Rebuilds the stored row for this account. The first row whose original_username matches
        // is deleted, and a new Account is filled from that row's fields and written back with
        // createOrUpdate. The values come from the database, not from the account passed in, so
        // the rewrite keeps what was last stored.
        Account amodel = null;
        try {
            List<Account> accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao()
                    .queryForEq("original_username", currentAccount.getOriginalUsername());
            if (accounts.size() >= 0) {
                Account oldAccount = accounts.get(0);
                DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().delete(oldAccount);
                amodel = new Account();
                amodel.setOriginalUsername(oldAccount.getOriginalUsername());
                amodel.setLoginAccount(oldAccount.getLoginAccount());
                amodel.setLoginPassword(oldAccount.getLoginPassword());
                amodel.setCookie(oldAccount.getCookie());
                amodel.setToken(oldAccount.getToken());
                amodel.setUserName(oldAccount.getUserName());
                amodel.setNickName(oldAccount.getNickName());
                amodel.setFakeId(oldAccount.getFakeId());
                // The casts narrow these getters' values to the int the setters take.
                amodel.setIsWxVerify((int) oldAccount.getIsWxVerify());
                amodel.setIsVip((int) oldAccount.getIsVip());
                amodel.setServiceType((int) oldAccount.getServiceType());
                amodel.setLocationInfo(oldAccount.getLocationInfo());
                amodel.setContractorInfo(oldAccount.getContractorInfo());
                amodel.setIntroSignature(oldAccount.getIntroSignature());
                amodel.setFansNum(oldAccount.getFansNum());
                amodel.setMaleFansNum(oldAccount.getMaleFansNum());
                amodel.setFemaleFansNum(oldAccount.getfemaleFansNum());
                amodel.setCancleMsgAuthor(oldAccount.getCancleMsgAuthor());
                amodel.setCancleAuthor(oldAccount.getCancleAuthor());
                amodel.setHasNewMsg(oldAccount.getHasNewMsg());
                amodel.setHasAuthorMessage(oldAccount.getHasAuthorMessage());
                amodel.setHasLoginWxb(oldAccount.getHasLoginWxb());
                amodel.setMsgNewTime(oldAccount.getMsgNewTime());
                amodel.setReportReadDate(oldAccount.getReportReadDate());
                amodel.setReportFansDate(oldAccount.getReportFansDate());
                amodel.setOpenCurrentMsg(oldAccount.getOpenCurrentMsg());
                amodel.setMedia_ticket(oldAccount.getMedia_ticket());
                // ToUin is copied only when present, so a missing value leaves the new object's
                // default.
                if (oldAccount.getToUin() != null) {
                    amodel.setToUin(oldAccount.getToUin());
                }
                DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(amodel);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The result is null when the query throws. The caller then keeps the current account
        // and reports the failure.
        return amodel;
    }

    /**
     * Finds the five bottom tab icons and labels and routes taps on each tab container to this
     * activity's onClick.
     */
    private void initView() {
        tvMessageNumber = (TextView) findViewById(R.id.tv_message_number);
        tabHost = (TabHost) findViewById(R.id.tabhost);
        tabData = (ImageView) findViewById(R.id.home_tab_dataImg);
        tabFunc = (ImageView) findViewById(R.id.home_tab_funcImg);
        tabMsg = (ImageView) findViewById(R.id.home_tab_msgImg);
        tabArticle = (ImageView) findViewById(R.id.home_tab_artImg);
        tabMe = (ImageView) findViewById(R.id.home_tab_meImg);
        txtData = (TextView) findViewById(R.id.home_tab_dataText);
        txtFunc = (TextView) findViewById(R.id.home_tab_funcText);
        txtMsg = (TextView) findViewById(R.id.home_tab_msgText);
        txtArticle = (TextView) findViewById(R.id.home_tab_artText);
        txtMe = (TextView) findViewById(R.id.home_tab_meText);
        findViewById(R.id.home_tab_data).setOnClickListener(this);
        findViewById(R.id.home_tab_func).setOnClickListener(this);
        findViewById(R.id.home_tab_msg).setOnClickListener(this);
        findViewById(R.id.home_tab_art).setOnClickListener(this);
        findViewById(R.id.home_tab_me).setOnClickListener(this);
    }

    private void setTabHost() {

        tabHost.setup();
        // setup with the LocalActivityManager is what lets a tab take an Intent as its content;
        // each tab's activity is started through this ActivityGroup's manager.
        tabHost.setup(this.getLocalActivityManager());
        TabSpec t1 = tabHost.newTabSpec(TAB_DATA)
                .setIndicator(TAB_DATA);
        t1.setContent(new Intent(this, DataEnterActivity.class));
        tabHost.addTab(t1);

        TabSpec t2 = tabHost.newTabSpec(TAB_FUNC)
                .setIndicator(TAB_FUNC);
        t2.setContent(new Intent(this, FunctionActivity.class));
        tabHost.addTab(t2);

        TabSpec t3 = tabHost.newTabSpec(TAB_MSG)
                .setIndicator(TAB_MSG);
        t3.setContent(new Intent(this, MessageActivity.class));
        tabHost.addTab(t3);

        TabSpec t4 = tabHost.newTabSpec(TAB_ARC)
                .setIndicator(TAB_ARC);
        t4.setContent(new Intent(this, ArticleEnterActivity.class));
        tabHost.addTab(t4);

        TabSpec t5 = tabHost.newTabSpec(TAB_ME)
                .setIndicator(TAB_ME);
        t5.setContent(new Intent(this, MeActivity.class));
        tabHost.addTab(t5);
        // setTab is not called at start-up, so the data tab's selected look is applied here by
        // hand to match the tab shown first.
        tabData.setImageResource(R.mipmap.ic_data_select);
        txtData.setTextColor(getResources().getColor(R.color.gobal_color));
        tabHost.setCurrentTabByTag(TAB_DATA);
    }

    private void intSlidingMenu() {
        // Built on the application context, then attached to this activity below; it replaces the
        // static reference each time onCreate runs.
        menu = new SlidingMenu(getApplicationContext());
        menu.setMode(SlidingMenu.LEFT);// 设置是左滑还是右滑，还是左右都可以滑
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 设置要使菜单滑动，触屏方式
        // 240 pixels of the main content stay visible while the menu is open.
        menu.setBehindOffset(240);// 设置菜单打开后主界面露出的宽度
        menu.setFadeDegree(0.4f);// 设置淡入淡出的比例
        // SLIDING_CONTENT slides only the content area and leaves the window decor in place.
        menu.attachToActivity(MainActivity.this, SlidingMenu.SLIDING_CONTENT);
        // The menu layout must be set before initSlingmenuView, whose findViewById calls reach
        // these views through the activity.
        menu.setMenu(R.layout.slidemenu_account_swap);
        menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                Intent intent = new Intent();
                // Other components can listen for open_sliding and close_sliding to react when the
                // menu opens or closes.
                intent.setAction("open_sliding");
                MainActivity.this.sendBroadcast(intent);
                // The red dot follows whether the SP_NEW_MESSAGE key exists in shared preferences,
                // not what value it holds.
                if (SPUtils.contains(MyApplication.getMyContext(), "SP_NEW_MESSAGE")) {
                    tvNewMsg.setVisibility(View.VISIBLE);
                } else {
                    tvNewMsg.setVisibility(View.GONE);
                }
            }
        });
        menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                Intent intent = new Intent();
                intent.setAction("close_sliding");
                MainActivity.this.sendBroadcast(intent);
                // Closing the menu always collapses the expanded account list, so the menu reopens
                // on the function panel.
                if (showAllAccount) {
                    showAllAccount = false;
                    llFunc.setVisibility(View.VISIBLE);
                    llAllAccount.setVisibility(View.GONE);
                }
            }
        });
        initSlingmenuView();
        binSlindingView();
    }

    /**
     * Attaches click handlers to the sliding menu's entries. Most entries close the menu with
     * showContent when they open another screen; settings and the login reminder leave it open.
     */
    private void binSlindingView() {
        setAnimation();
        //滑动菜单添加公众号
        findViewById(R.id.rl_add_account).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MainActivity.this, "AddAccount");
                Intent it = new Intent(MainActivity.this, AccountActivity.class);
                // Started for result with request code 100, the same code the other account
                // screens started from here use.
                it.putExtra("ADD_ACCOUNT", AccountActivity.Caller_Main);
                menu.showContent();
                startActivityForResult(it, 100);
            }
        });
        //设置页面头像点击
        findViewById(R.id.func_gzh_avatar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the full list is expanded, a tap on the avatar only collapses it;
                // SettingActivity opens only when ToolUtil.isLogin reports a login.
                if (showAllAccount) {
                    showAllAccount = false;
                    llFunc.setVisibility(View.VISIBLE);
                    llAllAccount.setVisibility(View.GONE);
                } else {
                    MobclickAgent.onEvent(MyApplication.getMyContext(), "HeadPortrait");
                    if (ToolUtil.isLogin(MainActivity.this)) {
                        menu.showContent();
                        startActivity(new Intent(MainActivity.this, SettingActivity.class));
                    }
                }
            }
        });
        //滑动切换公众号
        findViewById(R.id.rl_swap_account).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SwapAccountActivity.class);
                intent.putExtra("sync", 0);
                startActivityForResult(intent, 100);
                menu.showContent();
            }
        });

        findViewById(R.id.rl_setting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(it);
            }
        });

        findViewById(R.id.rl_swap_authorize).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MainActivity.this, "AuthorizationManagementEntrance");
                // Needs a WxbHttpComponent login; without one, loginRemind is shown and the menu
                // stays open.
                if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                    WxbHttpComponent.loginRemind(MainActivity.this);
                } else {
                    menu.showContent();
                    Intent intent = new Intent(MainActivity.this, AccountAuthorListActivity.class);
                    startActivity(intent);
                }
            }
        });
        //公众号消息
        findViewById(R.id.rl_account_msg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a WxbHttpComponent login, a dialog offers LoginActivity; cancelling does
                // nothing.
                if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                    ConfirmAlertDialog.showNotice(MainActivity.this, "提示", "该功能需要登录微小宝账号，并授权公众号给微小宝平台，即可在此对多账号进行消息管理", "登录", "取消", new ConfirmAlertDialog.SureCallback() {

                        @Override
                        public void exec() throws Exception {
                            menu.showContent();
                            Intent it = new Intent(MainActivity.this, LoginActivity.class);
                            startActivityForResult(it, 100);
                        }
                    }, new ConfirmAlertDialog.CancleCallback() {
                        @Override
                        public void exec() throws Exception {

                        }
                    });
                }else{
                    if(ToolUtil.isLogin(MainActivity.this)){
                        menu.showContent();
                        Intent intent = new Intent(MainActivity.this,AccountMessageActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        //登录
        findViewById(R.id.tv_swap_acc).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MainActivity.this, AccountActivity.class);
                it.putExtra(AccountActivity.Caller_Extra,AccountActivity.Caller_Intro);
                startActivity(it);
                menu.showContent();
            }
        });
        //退出当前公众号
        llLoginOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While expanded, the tap only collapses the list; the logout confirmation appears
                // on the next tap.
                if (showAllAccount) {
                    showAllAccount = false;
                    llFunc.setVisibility(View.VISIBLE);
                    llAllAccount.setVisibility(View.GONE);
                } else {
                    MobclickAgent.onEvent(MyApplication.getMyContext(), "ExitOA");
                    dialogUtil.showNotice(MainActivity.this, "提示", "确定要退出该账号吗？", new dialogUtil.Callback() {
                        @Override
                        public void exec() throws IOException {
                            // Logout keeps the stored row but blanks its password, token and
                            // cookie. An empty password is what showAccountList filters out, and
                            // what the menu's click handlers treat as needing re-login.
                            currentAccount = WebchatComponent.getCurrentAccountInfo();
                            if (currentAccount != null) {
                                try {
                                    List<Account> accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao()
                                            .queryForEq("original_username", currentAccount.getOriginalUsername());
                                    if (accounts.size() > 0) {
                                        Account account1 = accounts.get(0);
                                        account1.setLoginPassword("");
                                        account1.setToken("");
                                        account1.setCookie("");
                                        DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(account1);

                                        // Starting a new MainActivity and finishing this one
                                        // rebuilds the tabs and the menu from scratch.
                                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                        // When the platform login is active, the account is also
                                        // removed from the server's message list on a background
                                        // thread, since network calls cannot run on the main
                                        // thread; failures are only printed.
                                        if (WxbHttpComponent.getInstance().isLoggedIn()) {
                                            final Account finalAccount = account1;
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        WxbHttpComponent.getInstance().removeMsgAccount(finalAccount.getOriginalUsername());
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                        }
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                // Runs even when no stored row matched, so the current account is
                                // cleared in both cases.
                                WebchatComponent.setCurrentAccount(null);
                            }
                        }
                    });
                }
            }
        });
    }

    private void setAnimation() {
        animationGone = new AlphaAnimation(1.0f, 0.0f);
        animationGone.setDuration(1000);
        animationGone.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llAllAccount.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationVisible = new AlphaAnimation(0.0f, 1.0f);
        animationVisible.setDuration(1000);
        animationVisible.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                llAllAccount.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Fills the menu header from the given account: avatar, nickname, account type, verified badge
     * and user name, with the logout entry shown. A null account shows the default avatar and the
     * login text instead.
     */
    private void setSlindingView(Account currentAccount) {
        if (currentAccount != null) {
            tvLogin.setVisibility(View.GONE);
            wx_account.setVisibility(View.VISIBLE);
            llLoginOut.setVisibility(View.VISIBLE);
            TextView gzhName = (TextView) findViewById(R.id.func_gzh_name);
            TextView gzhType = (TextView) findViewById(R.id.func_gzh_type);
            TextView gzhId = (TextView) findViewById(R.id.func_gzh_id);
            try {
                // The logo is read from app-private storage under logo_ plus the fake id, and
                // available() is taken as the whole file size. Any failure, such as no file for
                // this account, leaves the avatar as it was.
                InputStream in = MyApplication.getMyContext().openFileInput("logo_" + currentAccount.getFakeId());
                int length = in.available();
                byte[] bs = new byte[length];
                in.read(bs);
                in.close();
                ivHead.setBorderWidth(3);
                // The decoded logo is given corners of radius 12 before display.
                ivHead.setImageBitmap(ImageUtil.getRoundedCornerBitmap
                        (BitmapFactory.decodeByteArray(bs, 0, bs.length), 12f));
            } catch (Exception e) {
            }
            gzhName.setText(currentAccount.getNickName());
            // Service type 2 shows the service-account label; any other value, including 0, shows
            // the subscription label.
            gzhType.setText(currentAccount.getServiceType() == 2 ? "服务号" : "订阅号");
            if (currentAccount.getIsWxVerify() == 1) {
                ivRenzhen.setVisibility(View.VISIBLE);
            } else {
                ivRenzhen.setVisibility(View.GONE);
            }
            // A null or empty user name clears the id text, so a previous account's id does not
            // stay on screen.
            if (currentAccount.getUserName() != null && !currentAccount.getUserName().equals("")) {
                if (wx_account.getVisibility() == View.GONE) {
                    wx_account.setVisibility(View.VISIBLE);
                }
                gzhId.setText(currentAccount.getUserName());
            } else {
                if (wx_account.getVisibility() == View.VISIBLE) {
                    gzhId.setText("");
                }
            }
        } else {
            ivHead.setImageResource(R.mipmap.gzh_avatar);
            wx_account.setVisibility(View.GONE);
            llLoginOut.setVisibility(View.GONE);
            tvLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化滑动菜单控件
     */
    private void initSlingmenuView() {
        // These ids live in the sliding menu layout, so this must run after setMenu; otherwise the
        // fields stay null and the listeners attached later would fail.
        listAccount = (ListView) findViewById(R.id.lv_swap_account);
        llAllAccount = (LinearLayout) findViewById(R.id.ll_all_account);
        llUpList = (RelativeLayout) findViewById(R.id.ll_up_aclist);
        llLoginOut = (LinearLayout) findViewById(R.id.ll_swap_account_out);
        llGivw = (LinearLayout) findViewById(R.id.ll_givw_account);
        ivMore = (ImageView) findViewById(R.id.iv_account_more);
        ivRenzhen = (ImageView) findViewById(R.id.iv_has_renzhen);
        llFunc = (LinearLayout) findViewById(R.id.ll_slind_func);
        llUp = (LinearLayout) findViewById(R.id.ll_up_account);
        rlAccount = (RelativeLayout) findViewById(R.id.rl_account_msgs);
        gridView = (GridView) findViewById(R.id.gv_account);
        tvLogin = (TextView) findViewById(R.id.tv_swap_acc);
        tvNewMsg = (TextView) findViewById(R.id.new_number);

        ivHead = (CircleImageView) findViewById(R.id.func_gzh_avatar);

        wx_account = (LinearLayout) findViewById(R.id.ll_func_gzh_name);
    }

    @Override
    public void onClick(View v) {
        // Every click registered in initView arrives here; curId records the last tapped id even
        // when setTab matches no tab.
        int id = v.getId();
        setTab(id);
        curId = id;
    }

    /**
     * Each branch logs an analytics event, resets all five tabs to the unselected look, highlights
     * the chosen one and switches the TabHost by tag. An id that matches no tab changes nothing.
     */
    public void setTab(int id) {

        if (id == R.id.home_tab_data) {
            MobclickAgent.onEvent(MyApplication.getMyContext(), "DataTab");
            resetState();
            tabData.setImageResource(R.mipmap.ic_data_select);
            txtData.setTextColor(getResources().getColor(R.color.gobal_color));
            tabHost.setCurrentTabByTag(TAB_DATA);

        } else if (id == R.id.home_tab_func) {
            MobclickAgent.onEvent(MyApplication.getMyContext(), "FunctionTab");
            resetState();
            tabFunc.setImageResource(R.mipmap.ic_function_select);
            txtFunc.setTextColor(getResources().getColor(R.color.gobal_color));
            tabHost.setCurrentTabByTag(TAB_FUNC);

        } else if (id == R.id.home_tab_msg) {
            MobclickAgent.onEvent(MyApplication.getMyContext(), "MessageTab");
            resetState();
            tabMsg.setImageResource(R.mipmap.ic_home_select);
            txtMsg.setTextColor(getResources().getColor(R.color.gobal_color));
            tabHost.setCurrentTabByTag(TAB_MSG);

        } else if (id == R.id.home_tab_art) {
            MobclickAgent.onEvent(MyApplication.getMyContext(), "ArticleTab");
            resetState();
            tabArticle.setImageResource(R.mipmap.ic_materical_select);
            txtArticle.setTextColor(getResources().getColor(R.color.gobal_color));
            tabHost.setCurrentTabByTag(TAB_ARC);

        } else if (id == R.id.home_tab_me) {
            MobclickAgent.onEvent(MyApplication.getMyContext(), "AccountTab");
            resetState();
            tabMe.setImageResource(R.mipmap.ic_my_select);
            txtMe.setTextColor(getResources().getColor(R.color.gobal_color));
            tabHost.setCurrentTabByTag(TAB_ME);

        }

    }

    /**
     * Restores every tab's icon and label colour to unselected; setTab relies on this so that
     * exactly one tab looks selected afterwards.
     */
    private void resetState() {
        tabData.setImageResource(R.mipmap.ic_data);
        tabFunc.setImageResource(R.mipmap.ic_function);
        tabMsg.setImageResource(R.mipmap.ic_home);
        tabArticle.setImageResource(R.mipmap.ic_materical);
        tabMe.setImageResource(R.mipmap.ic_my);
        txtData.setTextColor(getResources().getColor(R.color.material_chose_ok));
        txtFunc.setTextColor(getResources().getColor(R.color.material_chose_ok));
        txtMsg.setTextColor(getResources().getColor(R.color.material_chose_ok));
        txtArticle.setTextColor(getResources().getColor(R.color.material_chose_ok));
        txtMe.setTextColor(getResources().getColor(R.color.material_chose_ok));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Delayed by 2000 ms after every start, not only the first, so the push token is sent
        // again each time the activity comes back from being stopped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pushToken();
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the current account on every resume, so a switch, login or logout made in
        // another screen shows when the user returns.
        Account curAccount = WebchatComponent.getCurrentAccountInfo();
        if (menu != null) {
            setSlindingView(curAccount);
        }
        showAccountList(curAccount);
        //获取新消息
        if (SPUtils.contains(MyApplication.getMyContext(), "SP_NEW_MESSAGE")) {
            tvNewMsg.setVisibility(View.VISIBLE);
        } else {
            tvNewMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Lists stored accounts with the highest account_id first, leaving out those with an empty
     * password and the current account. The full result feeds the menu's list and the first four
     * feed the grid. For example, six stored rows with one current and one logged out give four
     * accounts, all shown in the grid; nine candidates put the first four in the grid and all nine
     * in the list. An empty result hides the grid and its header.
     */
    private void showAccountList(Account curAccount) {
        try {
            List<Account> accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryBuilder().orderBy("account_id", false).query();
            List<Account> list = new ArrayList<>();
            for (int i = 0; i < accounts.size(); i++) {
                Account account = accounts.get(i);
                if (!"".equals(account.getLoginPassword())) {
                    // With no current account, no row is excluded by name.
                    if (curAccount == null || !curAccount.getOriginalUsername().equals(account.getOriginalUsername())) {
                        list.add(accounts.get(i));
                    }
                }
            }
            listAccount.setAdapter(new LeftSwapAccountAdapter(list, this));
            //显示4个公众号
            List<Account> listshow = new ArrayList<>();
            for (int i = 0; i < list.size() && i < 4; i++) {
                listshow.add(list.get(i));
            }
            gridView.setAdapter(new SwapAccountAdapter(listshow, this));
            if(listshow.size()==0){
                llUp.setVisibility(View.GONE);
                llGivw.setVisibility(View.GONE);
            }else{
                llUp.setVisibility(View.VISIBLE);
                llGivw.setVisibility(View.VISIBLE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void showAuthorDialog(Account account) {
        if (SWAP_ACCOUNT == 1) {
            if (account != null && account.getLoginPassword() != null && account.getToken() != null) {
                if (account.getCancleAuthor() != 1) {
                    setAccountAuthor(account);
                }
            }
            SWAP_ACCOUNT = 0;
        }
    }

    private void setAccountAuthor(final Account account) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (WxbHttpComponent.getInstance().isLoggedIn()) {
                        final JSONObject joBody = WxbHttpComponent.getInstance().getMpWechatAuthor(account.getOriginalUsername());
                        final Object data = joBody.get("account");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (data.toString().startsWith("[")) {
                                        showChooseDialog(account);
                                    } else {
                                        JSONObject jsonObject = joBody.getJSONObject("account");
                                        int reauth = 0;
                                        if (jsonObject.has("reauth")) {
                                            reauth = jsonObject.getInt("reauth");
                                        }
                                        if (reauth == 1) {
                                            showChooseDialog(account);
                                        }
                                    }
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
        }).start();
    }

    /**
     * 显示公众号授权的选择页面
     *
     * @param account
     */
    private void showChooseDialog(final Account account) {
        ConfirmAlertDialog.showNotice(MainActivity.this, "提示",
                "授权后支持多账号同步素材，实时获取粉丝新消息通知，已认证过的公众号可支持定时群发", "去授权", "取消",
                new ConfirmAlertDialog.SureCallback() {
                    @Override
                    public void exec() throws IOException {
                        ToolUtil.toAccountAuthorQrcode(MainActivity.this, account);
                    }
                }, new ConfirmAlertDialog.CancleCallback() {
                    @Override
                    public void exec() throws IOException {
                        try {
                            List<Account> accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao()
                                    .queryForEq("original_username", account.getOriginalUsername());
                            if (accounts.size() > 0) {
                                Account amodel = accounts.get(0);
                                amodel.setCancleAuthor(1);
                                DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(amodel);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Either branch leaves the menu open: if it is already showing it is shown again, otherwise
     * toggle opens it. It relies on onCreate having set menu.
     */
    public static void showMenu() {
        if (menu.isMenuShowing()) {
            menu.showMenu();
        } else {
            menu.toggle();
        }
    }

    /**
     * Sets the badge from a broadcast count: 0 hides it, 150 shows 99+ and 7 shows 7.
     */
    private void culAuthorMessageNumber(int msg) {
        if (msg == 0) {
            tvMessageNumber.setVisibility(View.GONE);
        } else {
            tvMessageNumber.setVisibility(View.VISIBLE);
            if (msg > 99) {
                tvMessageNumber.setText("99+");
            } else {
                tvMessageNumber.setText(msg + "");
            }
        }
    }

    /**
     * 计算消息的数量
     */
    public void calculateMessageNumber() {
        // Counts only when an account is current and it is unverified, logged into the platform,
        // or has the author-message flag; otherwise the badge is left as it is.
        Account account = WebchatComponent.getCurrentAccountInfo();
        if (account != null) {
            if (account.getIsWxVerify() == 0 || account.getHasLoginWxb() == 1 || account.getHasAuthorMessage() == 1) {
                long totalNumber = 0;
                try {
                    // Sums new_number over this account's to_uin messages that have a positive
                    // count; for example 40 and 70 give 110, which is shown as 99+. If the query
                    // throws, the total stays 0 and the badge is hidden.
                    List<Message> data = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().queryBuilder()
                            .where().eq("to_uin", account.getToUin()).and().gt("new_number", 0).query();
                    for (int i = 0; i < data.size(); i++) {
                        totalNumber += data.get(i).getNewNumber();
                    }
                } catch (Exception e) {
                }

                tvMessageNumber.getText().toString();
                String text = "";
                if (totalNumber > 0) {
                    if (totalNumber > 99) {
                        text = "99+";
                    } else {
                        text = String.valueOf(totalNumber);
                    }
                }
                tvMessageNumber.setText(text);
                if (text.equals("")) {
                    tvMessageNumber.setVisibility(View.GONE);
                } else {
                    tvMessageNumber.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Runs the network call on a new thread so it does not block the main thread; exceptions are
     * printed and the call is not retried.
     */
    private void pushToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WxbHttpComponent.getInstance().pushToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the on-screen row for a visible position; otherwise it builds a new row from the
     * adapter without a convertView. With first visible position 10 and 5 children, positions 10
     * to 14 map to child indexes 0 to 4, so 12 gives index 2, while 20 is built fresh. A row built
     * this way is not attached to the list.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would leak when the
        // activity is destroyed.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Compares the installed versionCode with update info cached as JSON under
     * ANDROID_VERSION_CONT. For example, installed 12 and a cached version_code of 15 with a
     * non-empty version show the reminder. The reminder is skipped if a preference key of
     * ANDROID_VERSION plus that version already exists; this method checks the key but never
     * writes it.
     */
    private void judgeNewVersion() {
        String cont = (String) SPUtils.get(this, "ANDROID_VERSION_CONT", "");
        if (!"".equals(cont)) {
            try {
                JSONObject jsonObject = new JSONObject(cont);
                int old_version_code = getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionCode;
                String string = "";
                int new_version_code = 0;
                if (jsonObject.has("version")) {
                    string = jsonObject.getString("version");//最新版本信息
                }
                if (jsonObject.has("version_code")) {
                    new_version_code = jsonObject.getInt("version_code");
                }

                if (!"".equals(string) && old_version_code < new_version_code) {//当前版本小于最新版本
                    // package_path and msg are required once a newer version is found; if either
                    // is missing, getString throws, the catch prints it and no dialog appears.
                    String package_path = jsonObject.getString("package_path");
                    String msg = jsonObject.getString("msg");
                    if (!SPUtils.contains(MainActivity.this, "ANDROID_VERSION" + string)) {//没有显示过
                        VersionRemindDialog.showNotice(MainActivity.this, string, package_path, msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 定义广播
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        /**
         * Runs on the main thread, so it updates views directly. Read-all and new-message
         * broadcasts recount the badge, and AUTHOR_READ_ALL hides it. AUTHOR_MESSAGE_COUNT shows
         * the count carried in its extra, and a swap redraws the menu header and account list for
         * the new current account.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SIGN_READ_ALL".equals(intent.getAction())
                    || "NOTIFY_NEW_MESSAGE".equals(intent.getAction())) {
                //消息数量红点
                calculateMessageNumber();
            } else if ("AUTHOR_READ_ALL".equals(intent.getAction())) {
                tvMessageNumber.setVisibility(View.GONE);
            } else if (intent.getAction().equals("AUTHOR_MESSAGE_COUNT")) {
                // Without the extra the broadcast is ignored, so a missing count is not treated as
                // 0.
                if (intent.hasExtra("AUTHOR_MESSAGE_COUNT")) {
                    int msg = intent.getIntExtra("AUTHOR_MESSAGE_COUNT", 0);
                    culAuthorMessageNumber(msg);
                }
            } else if ("SWAP_CURRENT_ACCOUNT".equals(intent.getAction())) {
                // Hidden first because calculateMessageNumber leaves the badge untouched for
                // accounts it does not count, which would otherwise keep the previous account's
                // number on screen.
                tvMessageNumber.setVisibility(View.GONE);//移去消息数量的红点
                calculateMessageNumber();
                //左边公众号列表刷新
                Account curAccount = WebchatComponent.getCurrentAccountInfo();
                if (menu != null) {
                    setSlindingView(curAccount);
                }
                showAccountList(curAccount);
            }
        }

    }
}
