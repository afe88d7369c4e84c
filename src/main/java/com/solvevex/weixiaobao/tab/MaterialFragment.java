/*
 * Shows article lists under three top-bar tabs (top, hot and followed) and lets the user filter
 * them from a left drawer by category, date, followed account or group, or a subscribed keyword,
 * and search articles by text with a history kept in shared preferences. Network calls run on new
 * threads, and their results are posted back to the main looper before views are touched. Filter
 * choices are written into hmParameters by the drawer's submit button and read back by the loaders
 * when they build requests. setLoading and setSearchLoading set isLoading, and loadFinish,
 * searchFinish and loadFailed clear it; the scroll listener checks it before asking for the next
 * page. actionBarTabSelected clears the list and reloads page 1, and it relies on actionBarView,
 * which initActionBar creates when the fragment becomes visible.
 */
package com.solvevex.weixiaobao.tab;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MixNewsActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.adapter.AccountExpandableAdapter;
import com.solvevex.weixiaobao.adapter.ArticlesAdapter;
import com.solvevex.weixiaobao.adapter.FollowedAccountAdapter;
import com.solvevex.weixiaobao.adapter.MaterialCategoryAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.newfunc.ArticleKeywordActivity;
import com.solvevex.weixiaobao.newfunc.FollowAccountActivity;
import com.solvevex.weixiaobao.activity.SearchAccountActivity;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 素材页
 *
 */
public class MaterialFragment extends Fragment
        implements View.OnClickListener{

    /**
     * Page size for the top and hot requests, and for the k == 0 reload in loadSearchArticles;
     * text searches use searchPagesize, so a search page holds 20 rows and a top page 15.
     */
    private static final int pagesize = 15;
    private static final int searchPagesize = 20;
    private DrawerLayout mDrawerLayout;
    private GridView gvCategories, gvDays;
    private ListView lvArticles;
    private MaterialCategoryAdapter materialCategoryAdapter, materialDaysAdapter;
    /**
     * These containers are switched between the search bar, the result list, the search history,
     * the empty-history hint and the follow prompt; setLoading, setSearchLoading, searchFinish and
     * onClick each set their own mix of visibilities.
     */
    private LinearLayout llSearchResult, llSearchHistory, llAttention, tvNoHistory, SearchCancle, llTab, llCurrentChoose, llAccounts, llSearch;
    private RelativeLayout Search, rlSort,rlAllAccount;
    private EditText etSearch, etSearchAccount;
    private CalendarView cvCalendar;
    private ImageView ivClean, ivSearchClean, btnShowQuery;
    private Button btnAttention, bQuerySubmit;
    private TextView tvArticleNumber, tvFollowAccount, tvCleanHistory, tvNavCategory, tvNavAccount,
            tvNavDate, tvTabDate, tvTabAccount, tvTabCategory, tvCancle, tvLoadMore, tvAllAccounts,
            tvAllKeyword,tvKeywordSort;
    private ArticlesAdapter articlesAdapter;
    private ListView lvHistory;
    private ImageView ivAccountManage,ivManageKeyword;
    /**
     * Set by the broadcast receiver when it switches to the followed tab, and cleared when the
     * scroll listener asks for another page; while it is true on the followed tab, loadFinish
     * clears the adapter before adding rows, so the first load after the switch replaces whatever
     * was shown.
     */
    private boolean turnToCare = false;
    private ProgressBar pbLoadProgress;
    /**
     * Request codes for startActivityForResult: ITEM_TAG comes from an article tap and MIX_TAG
     * from the compose button. onActivityResult matches the literals 10 and 20, so changing these
     * values also needs that switch changed.
     */
    private int ITEM_TAG = 10, MIX_TAG = 20, ACCOUNT_TAG = 30;
    /**
     * Ids of the three top-bar tabs in display order; index i here lines up with row i of
     * resourceIds in actionBarTabSelected, and initActionBar binds a click listener to each.
     */
    private int[] iBarTabIds = new int[]{R.id.bar_tab_top, R.id.bar_tab_hot, R.id.bar_tab_focus};
    private int currentTabId = iBarTabIds[0];
    /**
     * Parallel arrays: daysIds[i] is the day count for the label daysNames[i] (yesterday, last 3,
     * 7, 15 and 30 days); loadDays builds one grid item from each pair.
     */
    private String[] daysIds = new String[]{"1", "3", "7", "15", "30"};
    private String[] daysNames = new String[]{"昨天", "最近3天", "最近7天", "最近15天", "最近30天"};
    private FollowedAccountAdapter followAccountAdapter,keywordAdapter;
    private ExpandableListView lvAccounts;
    private ListView lvSearchAccount, lvKeyword;
    private AccountExpandableAdapter accountExpandableAdapter;
    private EditText etKeyword;
    private TextView tvKeywordAdd, tvMoreKyeword;
    private LinearLayout llKeyword;
    private String SEARCH_HISTORY = "search_history";
    /**
     * Initial check positions used when the grids are rebuilt: category 0 and day row 1, which is
     * the "3" entry; the adapters hold the user's later choice, and these fields are not updated
     * by a tap.
     */
    private int checkedCategoryPosition = 0, checkedDaysPosition = 1;
    /**
     * checkedAllPosition true means the "all accounts" row is chosen, so submit sends empty
     * account and group ids. checkedAllKeyword starts true and is cleared by a tap on a keyword
     * row, which the submit handler needs before it runs a keyword query.
     */
    private boolean checkedAllPosition = true,checkedAllKeyword = true;
    /**
     * Filter values sent with article requests: date, category_id, account_id, days and group_id.
     * group_id is not seeded in the constructor, so getParameters returns null for it until the
     * first submit; TextUtils.isEmpty(null) is true, which routes loadFollowArticles to the
     * account endpoint.
     */
    private HashMap<String, String> hmParameters;
    private View actionBarView, fView;
    /**
     * Chosen date in milliseconds, starting one day (86400000 ms) before the fragment is built.
     * The calendar overwrites it, but only the submit button copies it into hmParameters.
     */
    private long lTempTimeMillis = System.currentTimeMillis() - 86400000;
    /**
     * Current page. loadTopArticles, loadHotArticles, loadFollowArticles and loadSearchArticles
     * read this field, not the argument of loadArticlesData, so it must be set before a load
     * starts; the scroll listener increments it and tab switches, submits and new searches reset
     * it to 1.
     */
    private int page = 1;
    private boolean isLoading = false;
    private RelativeLayout rlAllKeyword;
    private MaterialIconView ivAllAccount,ivAllKeyword;
    private View vFooterMore;
    /**
     * getSearchHistory returns at most this many entries; saveSearchHistory does not trim the
     * stored string.
     */
    private int History_Size = 20; //历史记录数量
    /**
     * Set to 1 on the top tab and 0 on the hot and followed tabs; setLoading reads it to decide
     * whether the search bar is shown collapsed or hidden.
     */
    private int k = 1; //控制加载更多
    private boolean isSearching = false; //是否正在搜索
    private String text = ""; //输入框内容
    /**
     * onResume reloads only when the value is 1 and resets it to 0; the account-management button
     * stores 2.
     */
    private int refresh = 0; //0不须刷新页面, 1需要刷新, 2需要加载头部栏目
    private boolean hasSearchAccount = false;
    /**
     * Current keyword sort: 0 by time, 1 by reads, 2 by likes. loadKeywordArticles receives it
     * plus one as sortTag, and initShareView shows the check icon on the matching row.
     */
    private int keywordChoose = 0;
    /**
     * True while the keyword panel is open on the followed tab, false once the account panel is
     * chosen there. Together with checkedAllKeyword it decides whether submit runs a keyword query
     * and whether scrolling may page.
     */
    private boolean chooseKeyword = false;
    /**
     * Flat list of every followed account across all groups, rebuilt by loadAccounts on the main
     * thread. It is null until the first load, and it backs the account name search and the list
     * of wx_origin_id values passed to the search screen.
     */
    private List<HashMap<String, String>> followAccounts;
    /**
     * Position of the last visible list row, updated on each scroll; the idle handler compares it
     * with the adapter's last index to detect reaching the end.
     */
    private int lastItemIndex;
    private TextView tvNoResult;
    /**
     * Subscribed keywords, replaced with a new list by each getKeywordList result. addKeyword
     * checks it for duplicates and for the limit of 20.
     */
    private ArrayList<HashMap<String,String>> keywordList;

    /**
     * Seeds the filter map before any view exists, so the first request made by
     * actionBarTabSelected already has a date, a category, an empty account and a day count.
     */
    public MaterialFragment() {
        hmParameters = new HashMap<>();
        // The timestamp is passed in seconds, as the integer division gives it. For example,
        // 1700000000123 ms gives 1700000000 s, formatted as yyyyMMdd.
        hmParameters.put("date", ToolUtil.formatDataTime(lTempTimeMillis / 1000, "yyyyMMdd"));
        // Sent as "0"; loadTopArticles and loadHotArticles pass it through Integer.parseInt, so it
        // must stay numeric.
        hmParameters.put("category_id", String.valueOf(checkedCategoryPosition));
        hmParameters.put("account_id", "");
        // daysIds[1], which is "3", so the followed tab first asks for the last three days.
        hmParameters.put("days", daysIds[checkedDaysPosition]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up first and initLeftDrawer runs last, because it wires listeners onto
        // the fields found here. The drawer listener below refers to btnShowQuery, which is only
        // set once the action bar exists; it runs only on drawer events, which come after that.
        fView = inflater.inflate(R.layout.fragment_material, container, false);
        mDrawerLayout = (DrawerLayout) fView.findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {

                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        btnShowQuery.setImageResource(R.mipmap.menu_icon_pressed);
                        // Redraws the account list on open while the followed tab is showing, so
                        // its check marks match the adapter's current selection.
                        if(accountExpandableAdapter!=null&&currentTabId == R.id.bar_tab_focus)accountExpandableAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        btnShowQuery.setImageResource(R.mipmap.menu_icon);
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {

                    }
                });
        lvArticles = (ListView) fView.findViewById(R.id.lv_articles);
        // The footer is inflated once and reused: setLoading and setSearchLoading add it back when
        // it is missing, and loadFinish and searchFinish remove it once rows are present.
        vFooterMore = inflater.inflate(R.layout.footer_more, null);
        llSearchResult = (LinearLayout) fView.findViewById(R.id.ll_search_result);

        llSearchHistory = (LinearLayout) fView.findViewById(R.id.ll_search_history);
        tvNoHistory = (LinearLayout) fView.findViewById(R.id.ll_no_history);

        llSearch = (LinearLayout) fView.findViewById(R.id.ll_search);

        Search = (RelativeLayout) fView.findViewById(R.id.rl_search);
        SearchCancle = (LinearLayout) fView.findViewById(R.id.rl_search_cancle);
        tvCancle = (TextView) fView.findViewById(R.id.tv_cancle_search);

        tvCleanHistory = (TextView) fView.findViewById(R.id.tv_clean_history);

        lvHistory = (ListView) fView.findViewById(R.id.lv_history);

        etSearch = (EditText) fView.findViewById(R.id.et_article_search);
        ivClean = (ImageView) fView.findViewById(R.id.iv_clean_search);

        tvKeywordSort = (TextView) fView.findViewById(R.id.read_index_sort);
        rlSort = (RelativeLayout) fView.findViewById(R.id.rl_keyword_sort);

        ivClean.setOnClickListener(this);
        tvCleanHistory.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        Search.setOnClickListener(this);

        llAttention = (LinearLayout) fView.findViewById(R.id.ll_attention);
        btnAttention = (Button) fView.findViewById(R.id.btn_attention);

        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);

        // The footer is added before setAdapter; older platform versions accept addFooterView only
        // before an adapter is set.
        lvArticles.addFooterView(vFooterMore);
        // sortTag 0 is used for the normal lists; loadKeywordArticles replaces this adapter with
        // one built for its sort.
        articlesAdapter = new ArticlesAdapter(MyApplication.getMyContext(), new ArrayList<HashMap<String, String>>(), 0);
        lvArticles.setAdapter(articlesAdapter);
        lvArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are read through the ViewHolder set as their tag; a null tag or a holder
                // without data makes the tap do nothing.
                ArticlesAdapter.ViewHolder viewHolder = (ArticlesAdapter.ViewHolder) view.getTag();
                if (viewHolder != null) {
                    if (viewHolder.hmData != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "详情");
                        if (viewHolder != null) {
                            bundle.putString("nick_name", viewHolder.hmData.get("nick_name").toString());
                            bundle.putString("headline", viewHolder.hmData.get("title").toString());
                            bundle.putString("url", viewHolder.hmData.get("url").toString());
                            bundle.putString("read_number", viewHolder.hmData.get("read_number").toString());

                            // Keyword results store the like count under "likes" rather than
                            // "like_number", so both keys are accepted here.
                            if (viewHolder.hmData.containsKey("like_number")) {
                                bundle.putString("like_number", viewHolder.hmData.get("like_number").toString());
                            } else {
                                bundle.putString("like_number", viewHolder.hmData.get("likes").toString());
                            }
                            bundle.putString("is_hot", viewHolder.hmData.get("is_hot").toString());
                            bundle.putString("OnlyArticlePage", "OnlyArticlePage");
                            Intent it = new Intent(getActivity(), WebActivity.class);
                            it.putExtras(bundle);
                            // Opened for a result; onActivityResult reloads accounts and the
                            // current tab when this returns RESULT_OK.
                            startActivityForResult(it, ITEM_TAG);
                        }
                    }
                }
            }
        });

        lvArticles.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当滚动停止时且最后一条的索引等于适配器中的最后一条
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == articlesAdapter.getCount() - 1) {
                    // isLoading is set by setLoading or setSearchLoading and cleared in
                    // loadFinish, searchFinish or loadFailed. This stops a second idle event from
                    // bumping page again while a request is in flight.
                    if (!isLoading) {
                        // Incremented before the load because the loaders read the page field.
                        ++page;
                        // Cleared so that loadFinish appends the next page instead of clearing the
                        // list first.
                        turnToCare = false;
                        // The condition is false only on the followed tab with the keyword panel
                        // open and a specific keyword chosen; keyword results come in one request
                        // from loadKeywordArticles, so no next page is asked for then.
                        if(((currentTabId==R.id.bar_tab_focus&&!chooseKeyword)||checkedAllKeyword)||currentTabId!=R.id.bar_tab_focus){
                            loadArticlesData(page);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with rows 10 to 14 on screen, firstVisibleItem is 10 and
                // visibleItemCount 5, so lastItemIndex becomes 14.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });


        tvKeywordSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Sorting applies only to keyword results, which appear on the followed tab.
                if(currentTabId == R.id.bar_tab_focus){
                    showSortWindow();
                }
            }
        });

        tvNavCategory = (TextView) fView.findViewById(R.id.nav_category);
        tvNavDate = (TextView) fView.findViewById(R.id.nav_date);
        tvNavAccount = (TextView) fView.findViewById(R.id.nav_account);
        tvTabDate = (TextView) fView.findViewById(R.id.tab_date);
        tvTabCategory = (TextView) fView.findViewById(R.id.tab_category);
        tvTabAccount = (TextView) fView.findViewById(R.id.tab_account);
        cvCalendar = (CalendarView) fView.findViewById(R.id.calendar);
        gvCategories = (GridView) fView.findViewById(R.id.gv_categoryes);
        gvDays = (GridView) fView.findViewById(R.id.gv_days);
        llCurrentChoose = (LinearLayout) fView.findViewById(R.id.navigation);
        llTab = (LinearLayout) fView.findViewById(R.id.tab);
        llAccounts = (LinearLayout) fView.findViewById(R.id.ll_accounts);
        tvFollowAccount = (TextView) fView.findViewById(R.id.follow_account);
        lvAccounts = (ExpandableListView) fView.findViewById(R.id.lv_accounts);
        lvSearchAccount = (ListView) fView.findViewById(R.id.lv_search_accounts);
        etSearchAccount = (EditText) fView.findViewById(R.id.et_article_search2);
        ivSearchClean = (ImageView) fView.findViewById(R.id.iv_clean_search2);
        bQuerySubmit = (Button) fView.findViewById(R.id.query_submit);
        tvAllAccounts = (TextView) fView.findViewById(R.id.tv_all_accounts);
        tvAllKeyword = (TextView) fView.findViewById(R.id.tv_all_keyword);
        rlAllAccount = (RelativeLayout) fView.findViewById(R.id.rl_all_accounts);
        ivAllAccount = (MaterialIconView) fView.findViewById(R.id.is_all_checked);
        ivAccountManage = (ImageView) fView.findViewById(R.id.iv_follow_account);
        ivManageKeyword = (ImageView) fView.findViewById(R.id.iv_manage_keyword);
        tvNoResult = (TextView) fView.findViewById(R.id.tv_no_search);
        llKeyword = (LinearLayout) fView.findViewById(R.id.ll_article_keyword);
        etKeyword = (EditText) fView.findViewById(R.id.et_article_search3);
        tvKeywordAdd = (TextView) fView.findViewById(R.id.iv_clean_search3);
        lvKeyword = (ListView) fView.findViewById(R.id.lv_article_keyword);
        rlAllKeyword = (RelativeLayout) fView.findViewById(R.id.rl_all_keyword);
        ivAllKeyword = (MaterialIconView) fView.findViewById(R.id.is_all_keyword);
        tvMoreKyeword = (TextView) fView.findViewById(R.id.tv_all_tip);

        // Needs every view above, since it sets adapters and listeners on them.
        initLeftDrawer();

        // actionBarView exists only after initActionBar ran from setUserVisibleHint. When the hint
        // arrived before the view was created, setUserVisibleHint skipped the load because
        // lvArticles was null, so this block performs the first load.
        if (this.getUserVisibleHint()) {
            articlesAdapter.setActionBarView(actionBarView);
            btnShowQuery = (ImageView) actionBarView.findViewById(R.id.btn_show_query);
            actionBarTabSelected(currentTabId);
            calculateMixArticleNumber();
        }

        return fView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Rebuilds the category and day grids on every resume with is_checked taken from the
        // initial positions, and starts background fetches of the followed accounts and keywords.
        loadCategories();
        loadDays();
        loadAccounts();
        getKeywordList();
        // The pending reload runs once; the flag is reset before the reload so a later resume does
        // not repeat it.
        if(refresh == 1){
            refresh = 0;
            if (this.getUserVisibleHint()) {
                articlesAdapter.setActionBarView(actionBarView);
                btnShowQuery = (ImageView) actionBarView.findViewById(R.id.btn_show_query);
                actionBarTabSelected(currentTabId);
                calculateMixArticleNumber();
            }
        }
        // Registered on each resume; onDetach unregisters it.
        registerBoradcastReceiver();
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    private View.OnClickListener tabItemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            leftTabSelected(v.getId());
        }
    };

    /**
     * Every tab is first restyled as unselected and every panel hidden, then the chosen tab is
     * highlighted and its panel shown. For example, tab_account on the followed tab shows the
     * account panel, hides the current-choice summary and clears chooseKeyword.
     */
    private void leftTabSelected(int id) {
        int defaultBackgroundColor = Color.parseColor("#3e3d42");
        int defaultTextColor = Color.parseColor("#cccccc");
        int selectedTextColor = Color.parseColor("#46c68b");
        tvTabCategory.setBackgroundColor(defaultBackgroundColor);
        tvTabCategory.setTextColor(defaultTextColor);
        tvTabDate.setBackgroundColor(defaultBackgroundColor);
        tvTabDate.setTextColor(defaultTextColor);
        tvTabAccount.setBackgroundColor(defaultBackgroundColor);
        tvTabAccount.setTextColor(defaultTextColor);
        gvCategories.setVisibility(View.GONE);
        gvDays.setVisibility(View.GONE);
        cvCalendar.setVisibility(View.GONE);
        llAccounts.setVisibility(View.GONE);
        // The summary row and the tab row are visible by default; the account tab and the keyword
        // panel hide the summary again.
        llCurrentChoose.setVisibility(View.VISIBLE);
        llTab.setVisibility(View.VISIBLE);
        llKeyword.setVisibility(View.GONE);
        switch (id) {
            case R.id.tab_category:
                tvTabCategory.setBackgroundResource(R.drawable.bg_green_with_border_bottom);
                tvTabCategory.setTextColor(selectedTextColor);
                gvCategories.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_date:
                tvTabDate.setBackgroundResource(R.drawable.bg_green_with_border_bottom);
                tvTabDate.setTextColor(selectedTextColor);
                // On the followed tab this tab is labelled as the keyword tab by displayLeftDrawer
                // and opens the keyword panel instead of the calendar, which is how chooseKeyword
                // becomes true.
                if(currentTabId==R.id.bar_tab_focus){
                    MobclickAgent.onEvent(getActivity(), "Keyword");
                    llCurrentChoose.setVisibility(View.GONE);
                    llKeyword.setVisibility(View.VISIBLE);
                    chooseKeyword = true;
                }else{
                    cvCalendar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tab_account:
                tvTabAccount.setBackgroundResource(R.drawable.bg_green_with_border_bottom);
                tvTabAccount.setTextColor(selectedTextColor);
                llAccounts.setVisibility(View.VISIBLE);
                llCurrentChoose.setVisibility(View.GONE);
                // Leaving the keyword panel makes submit use the account filter again.
                if(currentTabId==R.id.bar_tab_focus) chooseKeyword = false;
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initActionBar();
            if (lvArticles != null) actionBarTabSelected(R.id.bar_tab_top);
        }
    }

    // 初始化头部导航栏
    public void initActionBar() {
        // Requires the host to be an AppCompatActivity; the cast fails otherwise.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        //加载自定义对应的资源文件
        actionBar.setCustomView(R.layout.materical_bar);
        actionBarView = actionBar.getCustomView();
        btnShowQuery = (ImageView) actionBarView.findViewById(R.id.btn_show_query);
        ImageView btnMix = (ImageView) actionBarView.findViewById(R.id.btn_mix);
        btnShowQuery.setOnClickListener(itemsBarOnClick);
        btnMix.setOnClickListener(itemsBarOnClick);

        for (int i = 0; i < iBarTabIds.length; i++) {
            actionBarView.findViewById(iBarTabIds[i]).setOnClickListener(itemsBarOnClick);
        }
        if (articlesAdapter != null) {
            articlesAdapter.setActionBarView(actionBarView);
        }
        calculateMixArticleNumber();
    }

    // 计算混编文章数量
    private void calculateMixArticleNumber() {
        // Counts the rows of the temporary article table and shows the count on the compose badge;
        // zero hides the badge, and a SQLException leaves it as it was.
        if (actionBarView != null) {
            tvArticleNumber = (TextView) actionBarView.findViewById(R.id.mix_article_number);
            try {
                long count = DBHelper.getHelper(getActivity().getApplicationContext()).getTempArticleDao().countOf();
                if (count > 0) {
                    tvArticleNumber.setText(String.valueOf(count));
                    tvArticleNumber.setVisibility(View.VISIBLE);
                } else {
                    tvArticleNumber.setText("");
                    tvArticleNumber.setVisibility(View.GONE);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the menu button, the compose button and, through the default branch, the three tab
     * ids bound in initActionBar.
     */
    private View.OnClickListener itemsBarOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_show_query:
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        btnShowQuery.setImageResource(R.mipmap.menu_icon);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                        btnShowQuery.setImageResource(R.mipmap.menu_icon_pressed);
                    }
                    break;
                case R.id.btn_mix:
                    // Only logged-in users reach the compose screen; otherwise this click does
                    // nothing here.
                    if (ToolUtil.isLogin(getActivity())) {
                        MobclickAgent.onEvent(getActivity(), "Compose");
                        Intent it = new Intent(getActivity(), MixNewsActivity.class);
                        startActivityForResult(it, MIX_TAG);
                    }
                    break;
                default:
                    actionBarTabSelected(v.getId());
                    break;
            }
        }
    };

    /**
     * Restyles the top bar, records the tab, reconfigures the drawer, clears the list and loads
     * page 1. For example, with id bar_tab_hot, index 1 gets resourceIds[1][1] and dark text,
     * while indexes 0 and 2 get their normal drawable and white text.
     */
    public void actionBarTabSelected(int id) {
        int[][] resourceIds = new int[][]{
                {R.drawable.material_top_bar_0_normal, R.drawable.material_top_bar_0_selected},
                {R.drawable.material_top_bar_1_normal, R.drawable.material_top_bar_1_selected},
                {R.drawable.material_top_bar_2_normal, R.drawable.material_top_bar_2_selected}
        };
        for (int i = 0; i < iBarTabIds.length; i++) {
            int index = iBarTabIds[i];
            // Without an action bar view the restyling is skipped, but the steps after the loop
            // still run.
            if(actionBarView!=null){
                TextView textView = (TextView) actionBarView.findViewById(index);
                textView.setBackground(ContextCompat.getDrawable(
                        getActivity(),
                        id == index ? resourceIds[i][1] : resourceIds[i][0]
                ));
                textView.setTextColor(id == index ? Color.parseColor("#333333") : Color.parseColor("#ffffff"));
            }
        }
        // The sort row is hidden on every tab change; only a keyword submit shows it again.
        rlSort.setVisibility(View.GONE);
        btnShowQuery.setImageResource(R.mipmap.menu_icon);
        // Must be set before displayLeftDrawer and loadArticlesData, both of which switch on it.
        currentTabId = id;
        displayLeftDrawer();
        articlesAdapter.clear();
        // Reset after clearing the adapter, because the loaders read this field rather than the
        // argument.
        page = 1;
        loadArticlesData(page);
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    //加载侧边框内容
    public void initLeftDrawer() {
        // Adapters start empty and are filled by loadCategories, loadDays and loadAccounts from
        // onResume; the day grid reuses the category adapter class.
        materialCategoryAdapter = new MaterialCategoryAdapter(MyApplication.getMyContext(), new ArrayList<HashMap<String, String>>());
        materialDaysAdapter = new MaterialCategoryAdapter(MyApplication.getMyContext(), new ArrayList<HashMap<String, String>>());
        accountExpandableAdapter = new AccountExpandableAdapter(MyApplication.getMyContext(),
                new ArrayList<List<HashMap<String, String>>>(), new ArrayList<HashMap<String, String>>());
        gvCategories.setAdapter(materialCategoryAdapter);
        gvDays.setAdapter(materialDaysAdapter);
        lvAccounts.setAdapter(accountExpandableAdapter);
        // At this point the grids are still empty, so only the visibility and the date label are
        // updated; the name lookups need getCount above zero.
        refreshNavigation();
        cvCalendar.setDate(lTempTimeMillis);
        // Caps the calendar at one day after the initial value, that is the day the fragment was
        // built: starting at yesterday, the latest pickable date is today.
        cvCalendar.setMaxDate(lTempTimeMillis + 86400000);
        tvTabCategory.setOnClickListener(tabItemsOnClick);
        tvTabDate.setOnClickListener(tabItemsOnClick);
        tvTabAccount.setOnClickListener(tabItemsOnClick);


        cvCalendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // Calendar.getInstance keeps the current time of day and only the date fields are
                // replaced; CalendarView passes a zero-based month, which matches Calendar.MONTH.
                Calendar dat = Calendar.getInstance();
                dat.set(Calendar.YEAR, year);
                dat.set(Calendar.MONTH, month);
                dat.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                lTempTimeMillis = dat.getTimeInMillis();
            }
        });

        tvFollowAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followAccount();
            }
        });

        ivAccountManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                    WxbHttpComponent.getInstance().loginRemind((AppCompatActivity) getActivity());
                }else{
                    // Marks the fragment before opening the management screen; onResume acts only
                    // on the value 1.
                    refresh = 2;
                    MobclickAgent.onEvent(getActivity(), "OA_Manage");

                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    // Clears any account search before leaving so the grouped list is shown on
                    // return.
                    returnAccountGroup();
                    startActivity(new Intent(getActivity(), FollowAccountActivity.class));
                }
            }
        });

        ivManageKeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                    WxbHttpComponent.getInstance().loginRemind((AppCompatActivity) getActivity());
                }else{
                    MobclickAgent.onEvent(getActivity(), "Keyword_Manage");
                    startActivity(new Intent(getActivity(), ArticleKeywordActivity.class));
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        });

        lvAccounts.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child tap chooses one account and drops the "all" choice.
                accountExpandableAdapter.setCheckedPosition(groupPosition, childPosition);
                checkedAllPosition = false;
                ivAllAccount.setVisibility(View.GONE);
                // Returning false lets the list carry on with its own handling of the tap; for a
                // group click that includes expanding or collapsing it.
                return false;
            }
        });
        lvAccounts.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                accountExpandableAdapter.setCheckedGroupPosition(groupPosition);
                checkedAllPosition = false;
                ivAllAccount.setVisibility(View.GONE);
                return false;
            }
        });

        rlAllAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping "all" while it is already chosen changes nothing.
                if (!checkedAllPosition) {
                    checkedAllPosition = true;
                    // Clears the selection in both the grouped list and, if present, the account
                    // search results.
                    if (accountExpandableAdapter != null && followAccounts.size()>0) {
                        accountExpandableAdapter.setCheckedPosition(-1, -1);
                        if (followAccountAdapter != null) {
                            followAccountAdapter.setCheckedPosition(-1);
                        }
                    }
                    ivAllAccount.setVisibility(View.VISIBLE);
                }
            }
        });

        // Applies the drawer's choices. A keyword query goes straight to loadKeywordArticles;
        // otherwise the filter map is updated and the current tab reloads from page 1. The summary
        // labels are refreshed and the drawer closed in both cases.
        bQuerySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken only on the followed tab with the keyword panel open and a specific
                // keyword tapped; the sort resets to time order, which is keywordChoose 0 and
                // sortTag 1.
                if(currentTabId == R.id.bar_tab_focus&&chooseKeyword&&!checkedAllKeyword){
                    rlSort.setVisibility(View.VISIBLE);
                    keywordChoose = 0;
                    loadKeywordArticles(1);
                }else {
                    rlSort.setVisibility(View.GONE);
                    // The category id comes from the adapter's id at the checked position;
                    // loadCategories stores each category's array index as its id.
                    if (materialCategoryAdapter.getCheckedPosition() >= 0) {
                        long categoryId = materialCategoryAdapter.getItemId(materialCategoryAdapter.getCheckedPosition());
                        setParameters("category_id", String.valueOf(categoryId));
                    }
                    if (materialDaysAdapter.getCheckedPosition() >= 0) {
                        // Any checked day row sends "30"; the id of the checked row is not read
                        // here.
                        setParameters("days", "30");
                    }
                    // Three sources for the account filter: "all" sends empty ids; otherwise
                    // either the grouped list or, after an account name search, the search result
                    // list.
                    if (checkedAllPosition) {
                        setParameters("account_id", "");
                        setParameters("group_id", "");
                    } else {
                        if (!hasSearchAccount) {
                            if (accountExpandableAdapter != null && accountExpandableAdapter.getCheckedGroupPosition() >= 0) {
                                if (accountExpandableAdapter.getCheckedChildPosition() >= 0) {
                                    long accountId = accountExpandableAdapter.getItemId(accountExpandableAdapter.getCheckedGroupPosition(), accountExpandableAdapter.getCheckedChildPosition());
                                    // An id of 0 is sent as an empty string, the same as choosing
                                    // every account.
                                    setParameters("account_id", accountId != 0 ? String.valueOf(accountId) : "");
                                    setParameters("group_id", "");
                                } else {
                                    // A group chosen without a child sends the group id and clears
                                    // account_id, which sends loadFollowArticles to the group
                                    // endpoint.
                                    long  groupId = accountExpandableAdapter.getItemGroupId(accountExpandableAdapter.getCheckedGroupPosition());
                                    setParameters("group_id", groupId + "");
                                    setParameters("account_id", "");
                                }
                            }
                        } else {
                            // After a name search only the search list's selection is read, and
                            // only account_id is written.
                            if (followAccountAdapter != null) {
                                if (followAccountAdapter.getCheckedPosition() >= 0) {
                                    int accountId = followAccountAdapter.getItemIds(followAccountAdapter.getCheckedPosition());
                                    setParameters("account_id", accountId != 0 ? String.valueOf(accountId) : "");
                                }
                            }
                        }
                    }
                    // The date is re-read from the calendar value on every submit, in seconds
                    // formatted as yyyyMMdd.
                    setParameters("date", ToolUtil.formatDataTime(lTempTimeMillis / 1000, "yyyyMMdd"));
                    articlesAdapter.clear();
                    page = 1;
                    loadArticlesData(page);
                }
                // Runs on both paths so the summary labels match the choices just applied.
                refreshNavigation();
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        etSearchAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the account search field has text.
                if ("".equals(etSearchAccount.getText().toString())) {
                    ivSearchClean.setVisibility(View.GONE);
                } else {
                    ivSearchClean.setVisibility(View.VISIBLE);
                }
            }
        });
        ivSearchClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnAccountGroup();
            }
        });
        etSearchAccount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                        WxbHttpComponent.getInstance().loginRemind((AppCompatActivity) getActivity());
                        return true;
                    }
                    if (!TextUtils.isEmpty(etSearchAccount.getText().toString())) {
                        searchFollowAccount();
                        hideSoftInput();
                    } else {
                        Toast.makeText(getActivity(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        lvSearchAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a search result drops the "all" choice, so submit reads this adapter's
                // checked account.
                followAccountAdapter.setCheckedPosition(position);
                checkedAllPosition = false;
                ivAllAccount.setVisibility(View.GONE);
            }
        });

        tvKeywordAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                    WxbHttpComponent.getInstance().loginRemind((AppCompatActivity) getActivity());
                } else {
                    if(!TextUtils.isEmpty(etKeyword.getText().toString())){
                        // Keywords are limited to 7 characters as counted by String.length; longer
                        // input gets a toast saying so, and empty input a toast asking for a
                        // keyword.
                        if(etKeyword.getText().toString().length()<=7){
                            MobclickAgent.onEvent(getActivity(), "Keyword_Add");
                            addKeyword();
                        }else{
                            Toast.makeText(getActivity(), "关键词订阅不超过7个字符", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity(), "请输入关键字", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        lvKeyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                keywordAdapter.setCheckedPosition(position);
                checkedAllKeyword = false;
            }
        });
    }

    /**
     * Checks the input against the loaded keywords and the limit of 20, then sends it from a
     * background thread and updates the panel on the main thread. The limit check reuses isRepeat,
     * so with 20 keywords loaded the limit toast is followed by the duplicate toast and nothing is
     * sent.
     */
    private void addKeyword(){
        final String keyword = etKeyword.getText().toString();
        boolean isRepeat = false;
        if(keywordList!=null&&keywordList.size()>0){
            for(int i=0;i<keywordList.size();i++){
                // Exact, case-sensitive comparison of the untrimmed input.
                if(keywordList.get(i).get("keyword").equals(keyword)){
                    isRepeat = true;
                    break;
                }
            }
        }
        if(keywordList!=null&&keywordList.size()>=20){
            MobclickAgent.onEvent(getActivity(), "Add At Most 20 Keywords_Hint");
            Toast.makeText(getActivity(), "当前只支持订阅20个关键字", Toast.LENGTH_SHORT).show();
            isRepeat = true;
        }
        if(!isRepeat){
            Toast.makeText(MyApplication.getMyContext(), "正在添加...", Toast.LENGTH_SHORT).show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject res = WxbHttpComponent.getInstance().addKeyword("", keyword);
                        // Success needs an errcode field equal to 0; a missing field counts as
                        // failure.
                        if(res.has("errcode")&&res.getInt("errcode")==0){
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Without an adapter the whole list is fetched again;
                                    // otherwise the new keyword is appended locally.
                                    if(keywordAdapter==null){
                                        getKeywordList();
                                    }else{
                                        keywordAdapter.addData(keyword);
                                    }
                                    hideSoftInput();
                                    etKeyword.setText("");
                                    // keywordList stays null until a fetch of getKeywordList
                                    // arrives, which then sets the count itself.
                                    if (keywordList != null) tvAllKeyword.setText("全部（"+keywordList.size()+"）");
                                    Toast.makeText(MyApplication.getMyContext(), "添加成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else {
                            // The failure toast is posted to the main looper, which then posts it
                            // once more before showing it.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(MyApplication.getMyContext(), "添加失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyApplication.getMyContext(), "添加失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else{
            Toast.makeText(getActivity(), "请勿添加重复关键字", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves the account name search: the field is cleared, the grouped list shown again and "all"
     * chosen.
     */
    private void returnAccountGroup() {
        etSearchAccount.setText("");
        hasSearchAccount = false;
        lvAccounts.setVisibility(View.VISIBLE);
        lvSearchAccount.setVisibility(View.GONE);
        checkedAllPosition = true;
        if (accountExpandableAdapter != null && followAccounts != null && followAccounts.size()>0) {
            accountExpandableAdapter.setCheckedPosition(-1, -1);
        }
        ivAllAccount.setVisibility(View.VISIBLE);
        tvNoResult.setVisibility(View.GONE);
    }

    /**
     * Filters followAccounts by a substring of each name and shows matches with nothing checked,
     * so "all" stays chosen until a result is tapped. With followAccounts null or empty the
     * grouped list is hidden and no result or empty-result view is shown.
     */
    private void searchFollowAccount() {
        lvAccounts.setVisibility(View.GONE);
        ivAllAccount.setVisibility(View.VISIBLE);
        hasSearchAccount = true;
        checkedAllPosition = true;
        if(followAccounts != null && followAccounts.size()>0){
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            String key = etSearchAccount.getText().toString();
            for (int i = 0; i < followAccounts.size(); i++) {
                String name = followAccounts.get(i).get("name");
                String id = followAccounts.get(i).get("id");
                // String.contains is case-sensitive; an empty key would match every name, but the
                // caller rejects empty input before reaching here.
                if (name.contains(key)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", id);
                    map.put("name", name);
                    map.put("is_checked", "0");
                    list.add(map);
                }
            }
            if (list.size() > 0) {
                hideSoftInput();
                tvNoResult.setVisibility(View.GONE);
                lvSearchAccount.setVisibility(View.VISIBLE);
                showResultView(list);
            } else {
                tvNoResult.setVisibility(View.VISIBLE);
                lvSearchAccount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A new adapter is built for each search, and the grouped list's selection is cleared so only
     * this list's choice can be applied.
     */
    private void showResultView(ArrayList<HashMap<String, String>> list) {
        followAccountAdapter = new FollowedAccountAdapter(list, MyApplication.getMyContext(),0);
        lvSearchAccount.setAdapter(followAccountAdapter);
        accountExpandableAdapter.setCheckedPosition(-1, -1);
        followAccountAdapter.setCheckedPosition(-1);
    }

    /**
     * Fetches the subscribed keywords in the background and rebuilds the keyword adapter on the
     * main thread.
     */
    private void getKeywordList(){
        new Thread(new Runnable(){
            @Override
            public void run(){
                // A new list is built on each fetch and replaces the field on the main thread; when
                // logged out nothing is fetched and the adapter is not rebuilt.
                final ArrayList<HashMap<String, String>> list = new ArrayList<>();
                try{
                    if (WxbHttpComponent.getInstance().isLoggedIn()) {
                        JSONObject accounts = WxbHttpComponent.getInstance().getKeywordList();
                        if (accounts.has("data")) {
                            JSONArray data = accounts.getJSONArray("data");
                            if (data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject row = data.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("keyword", row.getString("keyword"));
                                    map.put("is_checked", "0");
                                    list.add(map);
                                }
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                keywordList = list;
                                // An empty list still gets an adapter and shows a count of zero.
                                if (keywordList.size() >= 0) {
                                    keywordAdapter = new FollowedAccountAdapter(keywordList, MyApplication.getMyContext(),1);
                                    lvKeyword.setAdapter(keywordAdapter);
                                    // Rebuilding the list also clears the keyword input field.
                                    etKeyword.setText("");
                                    tvAllKeyword.setText("全部（" + keywordList.size() +"）");
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows the sort options in a popup of full screen width below the view_sort anchor; a fresh
     * popup is built on each call.
     */
    private void showSortWindow(){

        View view = fView.findViewById(R.id.view_sort);

        PopupWindow pop = new PopupWindow();

        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View conentView = inflater.inflate(R.layout.pop_choose_keyword, null);

        initShareView(conentView,pop);
        int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        pop.setContentView(conentView);
        pop.setWidth(w);
        pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable with outside touches enabled, plus the transparent background set below, lets
        // a tap outside dismiss the popup; older platform versions need the background for that.
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.update();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        pop.setBackgroundDrawable(dw);

        LinearLayout layout = (LinearLayout) conentView.findViewById(R.id.add_task_layout);
        LinearLayout layout1 = (LinearLayout) conentView.findViewById(R.id.team_member_layout);

        if (!pop.isShowing()) {
            // The x offset is the anchor's layout width parameter and the y offset is -1 pixel.
            pop.showAsDropDown(view, view.getLayoutParams().width,-1);
        } else {
            pop.dismiss();
        }
    }


    /**
     * Marks the current sort with its check icon and binds the three rows; each row sets
     * keywordChoose, closes the popup and reloads the keyword results with sortTag 1, 2 or 3. The
     * view passed in is returned.
     */
    private View initShareView(View view, final PopupWindow pop) {
        ImageView ivTime = (ImageView) view.findViewById(R.id.iv_keyword_time);
        ImageView ivLike = (ImageView) view.findViewById(R.id.iv_keyword_good);
        ImageView ivRead = (ImageView) view.findViewById(R.id.iv_keyword_read);
        ivTime.setVisibility(View.GONE);
        ivLike.setVisibility(View.GONE);
        ivRead.setVisibility(View.GONE);
        if(keywordChoose==0){
            ivTime.setVisibility(View.VISIBLE);
        }
        if(keywordChoose==1){
            ivRead.setVisibility(View.VISIBLE);
        }
        if(keywordChoose==2){
            ivLike.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.ll_keyword_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordChoose = 0;
                pop.dismiss();
                loadKeywordArticles(1);
            }
        });
        view.findViewById(R.id.ll_keyword_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordChoose = 1;
                pop.dismiss();
                loadKeywordArticles(2);
            }
        });
        view.findViewById(R.id.ll_keyword_good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordChoose = 2;
                pop.dismiss();
                loadKeywordArticles(3);
            }
        });
        return view;
    }

    //显示侧边框，区分话题订阅和公众号订阅
    public void displayLeftDrawer() {
        refreshNavigation();
        tvTabCategory.setVisibility(View.GONE);
        tvTabAccount.setVisibility(View.GONE);
        gvCategories.setVisibility(View.GONE);
        gvDays.setVisibility(View.GONE);
        cvCalendar.setVisibility(View.GONE);
        llAccounts.setVisibility(View.VISIBLE);
        llCurrentChoose.setVisibility(View.VISIBLE);
        llTab.setVisibility(View.GONE);
        llKeyword.setVisibility(View.GONE);
        tvTabDate.setText("日期");
        switch (currentTabId) {
            case R.id.bar_tab_top:
            case R.id.bar_tab_hot:
                tvTabCategory.setVisibility(View.VISIBLE);
                gvCategories.setVisibility(View.VISIBLE);
                cvCalendar.setVisibility(View.VISIBLE);
                leftTabSelected(R.id.tab_category);
                break;
            case R.id.bar_tab_focus:
                tvTabAccount.setVisibility(View.VISIBLE);
                llAccounts.setVisibility(View.VISIBLE);
                llCurrentChoose.setVisibility(View.GONE);
                tvTabDate.setText("关键字");
                leftTabSelected(R.id.tab_account);
                break;
        }
    }

    //刷新导航栏，过滤栏目
    public void refreshNavigation() {
        // The followed tab shows the checked day's name and the account label; the other tabs show
        // the chosen date as MM-dd, for example "03-05" for the fifth of March, and the category
        // name.
        if (currentTabId == R.id.bar_tab_focus) {
            tvNavCategory.setVisibility(View.GONE);
            tvNavAccount.setVisibility(View.VISIBLE);
            if (materialDaysAdapter.getCount() > 0) {
                HashMap<String, String> day = materialDaysAdapter.getItem(materialDaysAdapter.getCheckedPosition());
                tvNavDate.setText(day.get("name").toString());
            }
        } else {
            tvNavCategory.setVisibility(View.VISIBLE);
            tvNavAccount.setVisibility(View.GONE);
            tvNavDate.setText(ToolUtil.formatDataTime(lTempTimeMillis / 1000, "MM-dd"));
        }
        if (materialCategoryAdapter.getCount() > 0) {
            HashMap<String, String> category = materialCategoryAdapter.getItem(materialCategoryAdapter.getCheckedPosition());
            tvNavCategory.setText(category.get("name").toString());
        }
    }

    //添加订阅
    private void followAccount() {
        MobclickAgent.onEvent(getActivity(), "AddAttention1");

        if (!WxbHttpComponent.getInstance().isLoggedIn()) {
            WxbHttpComponent.getInstance().loginRemind((AppCompatActivity) getActivity());
            return;
        }
        Intent it = new Intent(MyApplication.getMyContext(), SearchAccountActivity.class);
        if (followAccounts != null && followAccounts.size()>0) {
            ArrayList<String> wx_origin_ids = new ArrayList<>();
            for (int i = 0; i < followAccounts.size(); i++) {
                wx_origin_ids.add(followAccounts.get(i).get("wx_origin_id"));
            }
            it.putStringArrayListExtra("wx_origin_id", wx_origin_ids);
        }
        mDrawerLayout.closeDrawer(Gravity.LEFT);
        returnAccountGroup();
        startActivity(it);
    }

    //存储参数
    private void setParameters(String key, String value) {
        // Overwrites any earlier value for the key.
        hmParameters.put(key, value);
    }

    //取出参数
    private String getParameters(String key) {
        // Returns null for a key never set, as HashMap.get does.
        return hmParameters.get(key);
    }

    //加载话题组别内容
    public void loadCategories() {
        // Builds one grid item per category with its array index as the id, so the category_id
        // sent to the server is that index.
        ArrayList<HashMap<String, String>> alData = new ArrayList<>();
        String[] categories = WxbHttpComponent.getCategories();
        for (int i = 0; i < categories.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", String.valueOf(i));
            map.put("name", categories[i].toString());
            map.put("is_checked", i == checkedCategoryPosition ? "1" : "0");
            alData.add(map);
        }
        tvNavCategory.setText(categories[checkedCategoryPosition].toString());
        materialCategoryAdapter.setData(alData);
        // The listener is set again on each call; a tap only moves the adapter's check, and
        // nothing is sent until submit.
        gvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                materialCategoryAdapter.checked(position);
            }
        });
    }

    //加载日期内容
    public void loadDays() {
        // Builds the day grid from the parallel arrays, checking row checkedDaysPosition.
        ArrayList<HashMap<String, String>> alData = new ArrayList<>();
        for (int i = 0; i < daysNames.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", daysIds[i]);
            map.put("name", daysNames[i]);
            map.put("is_checked", i == checkedDaysPosition ? "1" : "0");
            alData.add(map);
        }
        materialDaysAdapter.setData(alData);
        gvDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                materialDaysAdapter.checked(position);
            }
        });
    }

    //加载订阅公众号
    public void loadAccounts() {
        // Fetches the grouped followed accounts in the background and parses them on the main
        // thread, replacing followAccounts, the "all" count and the grouped adapter's data. For
        // example, two groups with 3 and 2 accounts give "全部（5）". When logged out nothing is
        // fetched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (WxbHttpComponent.getInstance().isLoggedIn()) {
                    try {
                        final JSONObject accounts = WxbHttpComponent.getInstance().followAccountsGroup();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<HashMap<String, String>> groupData = new ArrayList<>();
                                ArrayList<List<HashMap<String, String>>> childData = new ArrayList<>();
                                // Replaced on the main thread, so UI handlers that read it see
                                // either the previous complete list or the new one.
                                followAccounts = new ArrayList<>();
                                int num = 0;
                                try {
                                    if (accounts.has("data")) {
                                        JSONArray data = accounts.getJSONArray("data");
                                        if (data.length() > 0) {
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject group = data.getJSONObject(i);
                                                HashMap<String, String> map = new HashMap<String, String>();
                                                map.put("name", group.getString("group_name"));
                                                map.put("id", group.getString("group_id"));
                                                groupData.add(map);
                                                JSONArray array = group.getJSONArray("accounts");
                                                // The group map was already added to groupData; it
                                                // is the same object, so the count added here still
                                                // appears in that entry.
                                                map.put("num", array.length() + "");
                                                num += array.length();
                                                ArrayList<HashMap<String, String>> childList = new ArrayList<>();
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject child = array.getJSONObject(j);
                                                    HashMap<String, String> cmap = new HashMap<String, String>();
                                                    cmap.put("name", child.getString("name"));
                                                    cmap.put("id", child.getString("id"));
                                                    cmap.put("is_checked", "0");
                                                    cmap.put("wx_origin_id", child.getString("wx_origin_id"));
                                                    followAccounts.add(cmap);
                                                    childList.add(cmap);
                                                }
                                                childData.add(childList);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                tvAllAccounts.setText("全部（" + num + "）");
                                accountExpandableAdapter.setData(groupData, childData);
                            }
                        });

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    //加载文章
    public void loadArticlesData(final int page) {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    hideSoftInput();
                    switch (currentTabId) {
                        case R.id.bar_tab_top:
                            // On the top tab, pages after the first of an active search keep
                            // searching; page 1 loads the top list, because the first search page
                            // is started from onClick through getSearchResult.
                            k=1;
                            if (isSearching && page > 1) {
                                Search.setVisibility(View.GONE);
                                SearchCancle.setVisibility(View.VISIBLE);
                                getSearchResult(text, k);
                            } else {
                                loadTopArticles();
                            }
                            break;
                        case R.id.bar_tab_hot:
                            k=0; //关闭加载更多
                            loadHotArticles();
                            break;
                        case R.id.bar_tab_focus:
                            // Loading more is switched off for this tab, and the search areas are
                            // hidden before the followed-account check.
                            k=0;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    llSearch.setVisibility(View.GONE);
                                    llSearchResult.setVisibility(View.VISIBLE);
                                    llSearchHistory.setVisibility(View.GONE);
                                    tvNoHistory.setVisibility(View.GONE);
                                }
                            });
                            // When logged out, a login reminder and the follow prompt are shown
                            // and no request is sent.
                            if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WxbHttpComponent.getInstance().loginRemind(activity);
                                    }
                                });
                                setAttention();
                                break;
                            }else{
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        llSearchResult.setVisibility(View.VISIBLE);
                                        llAttention.setVisibility(View.GONE);
                                        llSearch.setVisibility(View.GONE);
                                        tvNoHistory.setVisibility(View.GONE);
                                    }
                                });

                            }
                            // The account list is fetched first; an empty list raises the follow
                            // dialog, but the articles still load.
                            JSONObject accounts = WxbHttpComponent.getInstance().followAccounts();
                            // errcode is read as a string and compared with "0"; a reply without
                            // it throws and is handled by loadFailed.
                            final String errcode = accounts.getString("errcode");
                            String msg = "";
                            if (accounts.has("msg")) {
                                msg = accounts.getString("msg");
                            }
                            if ("0".equals(errcode)) {
                                JSONArray data = accounts.getJSONArray("data");
                                if (data.length() == 0) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                           attentionDialog(activity);
                                        }
                                    });
                                }
                                loadFollowArticles();
                            } else {
                                final String finalMsg = msg;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), finalMsg, Toast.LENGTH_SHORT).show();
                                        // A 401 reply replaces the stored login info with an empty
                                        // object after the server message is shown.
                                        if ("401".equals(errcode)) {
                                            try {
                                                WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                            break;
                    }
                } catch (Exception e) {
                    loadFailed(null != e.getMessage() ? e.getMessage() : "请求异常");
                }
            }
        }).start();
    }


    /**
     * Builds the confirmation dialog on the main looper; "是" (yes) opens the account search screen
     * through followAccount and "否" (no) only dismisses.
     */
    private void attentionDialog(final AppCompatActivity activity){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("尚未关注公众帐号，是否要立即关注？");
                builder.setTitle("提示");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        followAccount();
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
    }

    /**
     * Hides the keyboard for the focused view, if there is one with a window token.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View view = getActivity().getCurrentFocus();
            if (view != null && view.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Requests one page of top articles for the chosen date and category and maps each row's
     * server keys onto the keys the adapter reads. A row missing any of these keys throws
     * JSONException, and the caller turns that into loadFailed.
     */
    private void loadTopArticles() throws JSONException, IOException {
        setLoading();
        JSONArray jaData = WxbHttpComponent.getInstance().getTopArticles(page, pagesize,
                getParameters("date"), Integer.parseInt(getParameters("category_id"))).getJSONArray("data");
        ArrayList<HashMap<String, String>> alData = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < jaData.length(); i++) {
            JSONObject row = jaData.getJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", row.getString("id"));
            map.put("title", row.getString("title"));
            map.put("nick_name", row.getString("account"));
            map.put("read_number", row.getString("read"));
            map.put("like_number", row.getString("like"));
            map.put("url", row.getString("url"));
            map.put("is_hot", "0");
            map.put("is_original", row.getString("is_original"));
            map.put("push_date", row.getString("push_date"));
            alData.add(map);
        }
        loadFinish(alData, 0,0);
    }

    private void loadHotArticles() throws JSONException, IOException {
        setLoading();
        JSONArray jaData = WxbHttpComponent.getInstance().getHotArticles(page, pagesize,
                getParameters("date"), Integer.parseInt(getParameters("category_id"))).getJSONArray("data");
        List<HashMap<String, String>> alData = new ArrayList<>();
        for (int i = 0; i < jaData.length(); i++) {
            JSONObject row = jaData.getJSONObject(i);
            // Converts a fraction to a percentage rounded to two decimals: 0.123456 gives
            // round(1234.56) = 1235, then 1235 / 100f = 12.35, shown as "12.35%".
            float dReadPercent = Math.round(row.getDouble("read_percent") * 10000) / 100f;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", row.getString("id"));
            map.put("title", row.getString("title"));
            map.put("nick_name", row.getString("weixin_name"));
            map.put("read_number", String.valueOf(dReadPercent) + "%");
            map.put("like_number", row.getString("like_num"));
            map.put("url", row.getString("article_url"));
            map.put("is_hot", "1");
            map.put("is_original", row.getString("is_original"));
            map.put("push_date", row.getString("push_date"));
            alData.add(map);
        }
        loadFinish(alData, 1,0);
    }

    /**
     * Requests followed-account articles for the day count, choosing the group or account endpoint
     * from the stored group_id.
     */
    private void loadFollowArticles() throws JSONException, IOException {
        setLoading();
        JSONObject joBody;

        String groupId = getParameters("group_id");

        // Any non-empty group_id goes to the group endpoint. The submit handler
        // writes "" here whenever an account or "all" is chosen, so the account endpoint is used
        // then.
        if(!TextUtils.isEmpty(groupId)){
            joBody = WxbHttpComponent.getInstance().getFollowGroupArticles(page, Integer.parseInt(getParameters("days")), 0, getParameters("group_id"),"");
        }else {
            joBody = WxbHttpComponent.getInstance().getFollowArticles(page, Integer.parseInt(getParameters("days")), 0, getParameters("account_id"));
        }
        JSONArray jaData = joBody.getJSONArray("data");
        List<HashMap<String, String>> alData = new ArrayList<>();
        for (int i = 0; i < jaData.length(); i++) {
            JSONObject row = jaData.getJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", row.getString("id"));
            map.put("title", row.getString("article_title"));
            map.put("nick_name", row.getString("gzh_name"));
            map.put("read_number", row.getString("read_num"));
            map.put("like_number", row.getString("like_num"));
            map.put("url", row.getString("article_url"));
            map.put("is_hot", "0");
            map.put("is_original", row.getString("is_original"));
            // The publish time is stored under push_date so every list uses the same key.
            String time = row.getString("publish_time");
            map.put("push_date", time);
            alData.add(map);
        }
        loadFinish(alData, 2,0);
    }
    /**
     * Replaces the article adapter with one built for sortTag, then loads every article for the
     * checked keyword in one request and sorts it locally. With no keyword checked, an empty key
     * is sent.
     */
    private void loadKeywordArticles(final int sortTag){
        String tmpKey = "";
        if(keywordAdapter!=null){
            if(keywordAdapter.getCheckedPosition()>=0){
                tmpKey = keywordAdapter.getItemKeyword(keywordAdapter.getCheckedPosition());
            }
        }
        articlesAdapter = new ArticlesAdapter(MyApplication.getMyContext(), new ArrayList<HashMap<String, String>>(), sortTag);
        lvArticles.setAdapter(articlesAdapter);
        articlesAdapter.setActionBarView(actionBarView);
        final String finalKey = tmpKey;
        new Thread(new Runnable(){
            @Override
            public void run() {
        try {
                    setLoading();
                    JSONObject jsArticles = WxbHttpComponent.getInstance().getKeywordArticle(finalKey, "", 0);
                    JSONArray jaData = jsArticles.getJSONArray("data");
                    List<HashMap<String, String>> alData = new ArrayList<>();
                    for (int i = 0; i < jaData.length(); i++) {
                        JSONObject row = jaData.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", row.getString("id"));
                        map.put("title", row.getString("title"));
                        map.put("nick_name", row.getString("account"));
                        map.put("read_number", row.getString("read"));
                        // Stored under "likes", which the item click and the likes sort read.
                        map.put("likes", row.getString("like"));
                        map.put("url", row.getString("url"));
                        map.put("is_hot", "0");
                        map.put("is_original", row.getString("is_original"));
                        String time = row.getString("push_date");
                        map.put("push_date", time);
                        alData.add(map);
                    }
                    // sortTag 2 sorts by reads and 3 by likes, both descending; 1 keeps the
                    // server's order.
                    if(sortTag==2)sortKeywordData(alData, "read_number");
                    else if(sortTag==3)sortKeywordData(alData, "likes");
                    loadFinish(alData, 2, sortTag);
        } catch (IOException e) {
            e.printStackTrace();
            loadFailed("请求异常");
        } catch (JSONException e) {
            e.printStackTrace();
            loadFailed("请求异常");
            }
            }
        }).start();
    }

    /**
     * Sorts in place, descending by the integer value of one key: reads "120", "45" and "300"
     * become 300, 120, 45. A value that is not an integer throws NumberFormatException, a subclass
     * of IllegalArgumentException, which is caught and logged.
     */
    public void sortKeywordData(List<HashMap<String, String>> list, final String str){

        try{
        Collections.sort(list, new Comparator<HashMap<String, String>>(){
            public int compare(HashMap<String, String> o1, HashMap<String, String> o2){
                int map1value = Integer.parseInt(o1.get(str));
                int map2value = Integer.parseInt(o2.get(str));
                return (map2value - map1value);
            }
        });
    }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }
    /**
     * With k 0 the top list is reloaded, as the cancel button does; with k 1 the text is searched
     * with 20 rows per page. Both read the page field and finish through searchFinish.
     */
    private void loadSearchArticles(String content,int k) throws JSONException, IOException {
        setSearchLoading();
        JSONObject joBody;
        if(k==0){
            joBody = WxbHttpComponent.getInstance().getTopArticles(page, pagesize,
                    getParameters("date"), Integer.parseInt(getParameters("category_id")));
        }else{
            joBody = WxbHttpComponent.getInstance().getSearchArticles(page, searchPagesize, content);
        }
        JSONArray jaData = joBody.getJSONArray("data");
        ArrayList<HashMap<String, String>> alData = new ArrayList<>();
        for (int i = 0; i < jaData.length(); i++) {
            JSONObject row = jaData.getJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", row.getString("id"));
            map.put("title", row.getString("title"));
            map.put("nick_name", row.getString("account"));
            map.put("read_number", row.getString("read"));
            map.put("like_number", row.getString("like"));
            map.put("url", row.getString("url"));
            map.put("is_hot", "0");
            map.put("is_original", row.getString("is_original"));
            map.put("push_date", row.getString("push_date"));
            alData.add(map);
        }
        searchFinish(alData, 0);
    }

    /**
     * Marks a load as running, then on the main thread shows the result list and the footer with
     * loading text; k 0 hides the search bar and k 1 shows it collapsed.
     */
    private void setLoading() {
        isLoading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(k==0){
                    llSearch.setVisibility(View.GONE);
                    tvNoHistory.setVisibility(View.GONE);
                }else if(k==1){
                    llSearch.setVisibility(View.VISIBLE);
                    Search.setVisibility(View.VISIBLE);
                    SearchCancle.setVisibility(View.GONE);
                }
                llSearchResult.setVisibility(View.VISIBLE);
                llSearchHistory.setVisibility(View.GONE);
                tvNoHistory.setVisibility(View.GONE);
                lvArticles.setVisibility(View.VISIBLE);
                llAttention.setVisibility(View.GONE);
                // The footer is added back only if it was removed, so it never appears twice.
                if (lvArticles.getFooterViewsCount() == 0) {
                    lvArticles.addFooterView(vFooterMore);
                }
                tvLoadMore.setText(R.string.loading);
                pbLoadProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Appends the rows and updates the footer text; the footer is removed once the list has rows,
     * and an empty list keeps it with a no-articles message. On the followed tab right after a
     * broadcast switch, the list is cleared first.
     */
    private void loadFinish(final List<HashMap<String, String>> data, final int tag, final int sortTag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (currentTabId == R.id.bar_tab_focus && turnToCare) {
                    articlesAdapter.clear();
                }
                if (data.size() > 0) {
                    articlesAdapter.addAllData(data);
                    tvLoadMore.setText(R.string.load_finish);
                } else {
                    tvLoadMore.setText(R.string.load_no_data);
                }
                if (articlesAdapter.getCount() > 0) {
                    if (lvArticles.getFooterViewsCount() > 0) {
                        lvArticles.removeFooterView(vFooterMore);
                    }
                } else {
                    tvLoadMore.setText("暂无文章数据.");
                    pbLoadProgress.setVisibility(View.GONE);
                }

                isLoading = false;
            }
        });
    }

    /**
     * Same as setLoading but leaves the search bar as it is.
     */
    private void setSearchLoading() {
        isLoading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                llSearchResult.setVisibility(View.VISIBLE);
                lvArticles.setVisibility(View.VISIBLE);
                llSearchHistory.setVisibility(View.GONE);
                tvNoHistory.setVisibility(View.GONE);
                if (lvArticles.getFooterViewsCount()==0) {
                    lvArticles.addFooterView(vFooterMore);
                }
                tvLoadMore.setText(R.string.loading);
                pbLoadProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Page-aware: page 1 replaces the results and later pages append; the footer goes once rows
     * exist, otherwise it shows a no-results message.
     */
    private void searchFinish(final ArrayList<HashMap<String, String>> data,final int sortTag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (data.size() > 0) {
                    // Page 1 replaces earlier results and later pages append. An empty first page
                    // clears the list; an empty later page keeps it.
                    if (page == 1) articlesAdapter.clear();
                    articlesAdapter.addAllData(data);
                    tvLoadMore.setText(R.string.load_finish);
                } else {
                    if (page == 1) articlesAdapter.clear();
                    tvLoadMore.setText(R.string.load_no_data);
                }
                if (articlesAdapter.getCount() > 0) {
                    lvArticles.removeFooterView(vFooterMore);
                } else {
                    tvLoadMore.setText("暂无搜索结果数据");
                    pbLoadProgress.setVisibility(View.GONE);
                }
                llSearchResult.setVisibility(View.VISIBLE);
                lvArticles.setVisibility(View.VISIBLE);
                isLoading = false;
            }
        });
    }

    /**
     * Shows the message and stops the spinner; rows already loaded stay in the list.
     */
    private void loadFailed(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getMyContext(), message, Toast.LENGTH_SHORT).show();
                pbLoadProgress.setVisibility(View.GONE);
                isLoading = false;
            }
        });
    }

    /**
     * Replaces the list with the follow prompt. Its button shows a login reminder and the prompt
     * again when logged out, otherwise it opens the account management screen.
     */
    private void setAttention() {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lvArticles.setVisibility(View.GONE);
                llAttention.setVisibility(View.VISIBLE);
                btnAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "AddAttention2");
                        if (!WxbHttpComponent.getInstance().isLoggedIn()){
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    WxbHttpComponent.getInstance().loginRemind(activity);
                                }
                            });
                            setAttention();
                        }else{
                            Intent it = new Intent(
                                    MyApplication.getMyContext(), FollowAccountActivity.class);
                            startActivity(it);
                        }
                    }
                });
            }
        });

    }


    /**
     * Splits the comma-joined history and keeps at most History_Size entries. Java's split drops
     * trailing empty strings, so a stored "a,b," yields ["a", "b"].
     */
    private String[] getSearchHistory(){
        String[] tmpHistory = SPUtils.get(getActivity(), SEARCH_HISTORY, "").toString().split(",");
        int size = tmpHistory.length;
        String[] ss;
        if(size>History_Size){
        ss = new String [History_Size];
            for(int i=0;i<History_Size;i++){
                ss[i] = tmpHistory[i];
            }
        }else{
            ss = tmpHistory;
        }
        return ss;
    }

    /**
     * Moves the query to the front, dropping its earlier copy, and stores the list comma-joined
     * with a trailing comma: stored "b,a," with query "a" becomes "a,b,". A query containing a
     * comma is stored once but read back as two entries.
     */
    private void saveSearchHistory(String s) {
        s = s.trim();
        String tmp = SPUtils.get(getActivity(), SEARCH_HISTORY, "").toString();
            String[] tmpHistory = tmp.split(",");
            ArrayList<String> history = new ArrayList<>(Arrays.asList(tmpHistory));
            history.size();
            if (history.size() > 0) {
                for (int i = 0; i < history.size(); i++) {
                    if (s.equals(history.get(i))) {
                        history.remove(i);
                        break;
                    }
                }
                history.add(0, s);
            }
            if (history.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < history.size(); i++) {
                    sb.append(history.get(i) + ",");
                }
                SPUtils.put(getActivity(), SEARCH_HISTORY, sb.toString());
            } else {
                SPUtils.put(getActivity(), SEARCH_HISTORY, s);
            }
    }

    /**
     * Reads the field before the switch, so every branch uses the text present at click time.
     */
    @Override
    public void onClick(View v) {
        text = etSearch.getText().toString();
        switch (v.getId()) {
            // Opens search mode: clears the field, rebuilds the history list, shows it or the
            // no-history hint, and brings up the keyboard.
            case R.id.rl_search: {
                isSearching = true;
                etSearch.setText("");
                initSearchView();
                llSearchResult.setVisibility(View.GONE);
                Search.setVisibility(View.GONE);
                SearchCancle.setVisibility(View.VISIBLE);
                String save = SPUtils.get(getActivity(), SEARCH_HISTORY, "").toString();
                if (!"".equals(save)) {
                    llSearchHistory.setVisibility(View.VISIBLE);
                    tvNoHistory.setVisibility(View.GONE);
                } else {
                    llSearchHistory.setVisibility(View.GONE);
                    tvNoHistory.setVisibility(View.VISIBLE);
                }
                etSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            }
            case R.id.iv_clean_search:
                etSearch.setText("");
                ivClean.setVisibility(View.GONE);
                tvCancle.setText("取消");
                break;
            case R.id.tv_cancle_search:
                hideSoftInput();
                // The button text sets the mode: "取消" (cancel) leaves search and reloads the top
                // list with k 0, while "搜索" (search) saves the text to history and searches it;
                // the TextWatcher in initSearchView switches the text.
                if ("取消".equals(tvCancle.getText().toString())) {
                    isSearching = false;
                    page = 1;
                    returnTop();
                    getSearchResult("",0);
                    Search.setVisibility(View.VISIBLE);
                    SearchCancle.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(text)) {
                        page = 1;
                        returnTop();
                        saveSearchHistory(text);
                        getSearchResult(text,1);
                    }
                }
                break;
            case R.id.tv_clean_history:
                SPUtils.remove(getActivity(), SEARCH_HISTORY);
                llSearchHistory.setVisibility(View.GONE);
                tvNoHistory.setVisibility(View.VISIBLE);
                break;
        }
    }

    // 切换堆叠方向，让列表回到顶部
    private void returnTop() {
        if (!lvArticles.isStackFromBottom()) {
            lvArticles.setStackFromBottom(true);
        }
        lvArticles.setStackFromBottom(false);
    }

    /**
     * Rebuilds the history list from preferences each time search opens, and adds a watcher that
     * swaps the button text and clear icon with the field's content.
     */
    private void initSearchView() {
        final String[] history = getSearchHistory();
            lvHistory.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_search_history, R.id.tv_item_history, history));
            lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A history tap runs the search from page 1 without saving the query again.
                    text = history[position];
                    ivClean.setVisibility(View.VISIBLE);
                    etSearch.setText(text);
                    hideSoftInput();
                    page = 1;
                    returnTop();
                    getSearchResult(text, 1);
                }
            });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    tvCancle.setText("搜索");
                    ivClean.setVisibility(View.VISIBLE);
                } else {
                    tvCancle.setText("取消");
                    ivClean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Logs an analytics event on each call, including the cancel reload and paging, then runs
     * loadSearchArticles on a new thread; JSON and I/O errors end in loadFailed.
     */
    public void getSearchResult(final String text,final int k){
        MobclickAgent.onEvent(getActivity(), "SeachArticle_Succeed");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadSearchArticles(text, k);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed("请求异常");
                } catch (IOException e) {
                    e.printStackTrace();
                    loadFailed("请求异常");
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == FragmentActivity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                case 20:
                    loadAccounts();
                    if (this.getUserVisibleHint()) {
                        articlesAdapter.setActionBarView(actionBarView);
                        btnShowQuery = (ImageView) actionBarView.findViewById(R.id.btn_show_query);
                        actionBarTabSelected(currentTabId);
                        calculateMixArticleNumber();
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Switches to the followed tab on a "MyFragment" broadcast; turnToCare makes the first
     * loadFinish after the switch clear the list before filling it.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("MyFragment")){
                turnToCare = true;
                currentTabId = R.id.bar_tab_focus;
                actionBarTabSelected(R.id.bar_tab_focus);
            }
        }
    };

    /**
     * Registered on the host activity with a filter for the "MyFragment" action only.
     */
    public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("MyFragment");
        getActivity().registerReceiver(mBroadcastReceiver,myIntentFilter);
    }


    /**
     * Unregisters through the host activity, the same context registerBoradcastReceiver used.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }
}
