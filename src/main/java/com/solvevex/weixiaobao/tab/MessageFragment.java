/*
 * Shows two switchable lists under a custom action bar. One is the stored conversations, read page
 * by page from the local database. The other is the followers, fetched page by page from the
 * remote service, with a follower search that keeps past queries in preferences. Taps on bar tabs,
 * search controls and buttons all go through one click listener, which calls showMsg or showFans;
 * those reset the views, then loadData picks loadMsgData or loadFansData from isShwoFans. Network
 * callbacks post their UI updates to the main looper, and the shared isLoading flag, lastItemIndex
 * and the begin_openid/begin_create_time cursor gate and drive the next page. A pull-down runs
 * getNewMessage, which loops GrabRemoteMessage to copy new remote messages into the database
 * before the list is rebuilt.
 */
package com.solvevex.weixiaobao.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.ChatActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.FakeMessage;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.func.ChatEmoji;
import com.solvevex.weixiaobao.func.FansManageActivity;
import com.solvevex.weixiaobao.func.InfiniteMessageActivity;
import com.solvevex.weixiaobao.func.SaveMessageListActivity;
import com.solvevex.weixiaobao.utils.FaceConversionUtil;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of both tabs in one set of fields, and isShwoFans tells which tab is active. The
 * message and follower loaders share the single footer view, the isLoading flag and lastItemIndex,
 * so a pending load on either list blocks scroll-triggered loads on both.
 */
public class MessageFragment extends Fragment {

    private View view;
    private ViewGroup container;
    private Menu menu;
    private PopupMenu popupMenu;

    private PullToRefreshListView lvMessagesList;
    private ListView lvFansList;

    /**
     * Holds only the last page read by loadMsgData and is replaced on every call; the accumulated
     * rows live in messagesAdapter.
     */
    private List<Message> data; // 消息表列表

    private MessagesAdapter messagesAdapter; // 普通消息
    private FansAdapter fansAdapter; // 粉丝

    private LinearLayout fansSearch;
    private TextView startSearch;
    private TextView fansCleanSearchHistory;
    private TextView quiteSearch;
    private EditText fansSearchBox;
    private ListView lvFansSearchList;
    private LinearLayout llFansSearch;

    private View systemMsg;
    private TextView signAllRead;
    private TextView groupManage;
    private View vFooterMore;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;

    /**
     * Becomes 1-based once showMsg runs. loadMsgData reads from row (page-1)*pageSize, so page 3
     * with pageSize 20 starts at row 40. Pull-up and scroll-to-end increment it before loading.
     */
    private int page = 0; //普通消息列表页码
    /**
     * Sent as pageidx and counts from 0. A new search resets it to 0, and the follower list's
     * scroll listener increments it while isSearching is true.
     */
    private int pageSearch = 0;
    /**
     * Picks search paging or normal follower paging in the follower scroll listener and in the
     * broadcast receiver. loadFansData clears it and loadSearchData sets it, so whichever loader
     * ran last decides.
     */
    private boolean isSearching = false; // 是否搜索中
    private int pageSize = 20; // 每页数量

    /**
     * Sent as the groupid query parameter of the follower request, and reset to -2 whenever the
     * follower tab is opened or a search is left.
     */
    private int groupId = -2; // 默认全部分组
    /**
     * Set to true at the start of a load and back to false when that load's UI update runs. The
     * scroll listeners start no new load while it is true.
     */
    private boolean isLoading = false;
    /**
     * Written by whichever list is scrolling, as first visible index plus visible count minus one,
     * and compared with the adapter count minus one to detect that the end was reached.
     */
    private int lastItemIndex;
    private LinearLayout searchHead;
    private LinearLayout searchBack;
    private ImageButton searchContentClear;
    private LinearLayout saveMessage;

    /**
     * Paging cursor for the follower list: the openid and create time of the last follower
     * received, sent with the next request. The value "-1" means start from the top, and it is
     * restored whenever the list reloads from its start.
     */
    private String begin_openid = "-1";
    private String begin_create_time = "-1";
    /**
     * Preference key under which SPUtils keeps the comma-joined search history.
     */
    private String FANS_SEARCH_HISTORY = "FANS_SEARCH_HISTORY";

    private List<List<ChatEmoji>> emojis;  //表情

    /**
     * Replaced by each follower response and passed to FansAdapter. It is also serialized for the
     * group manager. It is null until the first follower response arrives, so a group-manage tap
     * before then throws inside viewOnClick, and the listener's catch-all drops the exception.
     */
    private JSONArray groups; //分组列表
    private boolean isShwoFans = false;

    private View msgTab;
    private View fansTab;

    /**
     * The order must match the rows of resourceIds in actionBarTabSelected, because entry i takes
     * its drawables from row i.
     */
    private int[] msgBarTabIds = {R.id.message_bar_msg, R.id.message_bar_fans};
    private View actionBarView;
    private boolean isVisibleToUser;

    private TextWatcher textWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Reads the box itself rather than the editable argument, and trims it, so text of only
        // spaces counts as empty. A non-empty query shows the clear and start-search buttons. An
        // empty one hides them and also hides the message list and the save entry.
        @Override
        public void afterTextChanged(Editable editable) {
            String query = fansSearchBox.getText().toString().trim();
            if (!query.equals("") && query != null) {
                searchContentClear.setVisibility(View.VISIBLE);
                startSearch.setVisibility(View.VISIBLE);
            } else {
                searchContentClear.setVisibility(View.GONE);
                lvMessagesList.setVisibility(View.GONE);
                saveMessage.setVisibility(View.GONE);
                startSearch.setVisibility(View.GONE);
            }
        }
    };
    /**
     * One listener serves the bar tabs, the bar buttons and the search controls, and dispatches on
     * view id. Any exception in a branch is caught and dropped, so a failing branch stops partway
     * with the steps before it already applied.
     */
    private View.OnClickListener viewOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {
                    // 点击消息
                    case R.id.message_bar_msg:
                        // Leaving the follower tab hides the keyboard and the history panel before
                        // switching lists.
                        isShwoFans = false;
                        hideSoftInput();

                        if(llFansSearch == null){
                            llFansSearch = (LinearLayout) MessageFragment.this.view.findViewById(R.id.ll_search_history);
                        }

                        if(llFansSearch.getVisibility() == View.VISIBLE){
                            llFansSearch.setVisibility(View.GONE);
                        }

                        showList(isShwoFans);
                        // Clearing the box fires the text watcher, which hides the message list
                        // and the save entry. showMsg runs after it and makes them visible again,
                        // so these two steps must stay in this order.
                        fansSearchBox.setText("");

                        showMsg();

                        break;
                    // 点击粉丝
                    case R.id.message_bar_fans:
                        // The search flag and the cursor are reset, and groupId is set back to all
                        // groups, before showFans. That way its loadFansData fetches the first
                        // page of the unfiltered list.
                        isSearching = false;
                        isShwoFans = true;//是否粉丝

                        if(llFansSearch == null){
                            llFansSearch = (LinearLayout) MessageFragment.this.view.findViewById(R.id.ll_search_history);
                        }

                        if(llFansSearch == null){
                            llFansSearch = (LinearLayout) MessageFragment.this.view.findViewById(R.id.ll_fans_search_history);
                        }

                        begin_create_time = "-1";
                        begin_openid = "-1";
                        showList(isShwoFans);
                        groupId = -2;
                        showFans();
                         break;

                    // 点击搜索
                    case R.id.ll_fans_search_head:
                        // Swaps the search head and follower list for the history panel. It then
                        // refills the history and focuses the box so the soft keyboard can be
                        // shown at once.
                        if (llFansSearch.getVisibility() == View.GONE) {
                            llFansSearch.setVisibility(View.VISIBLE);
                        }

                        searchHead.setVisibility(View.GONE);
                        lvFansList.setVisibility(View.GONE);
                        initFansSearchHistory();

                        fansSearchBox.setFocusable(true);
                        fansSearchBox.setFocusableInTouchMode(true);
                        fansSearchBox.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) fansSearchBox
                                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(fansSearchBox, 0);
                        break;

                    // 退出搜索
                    case R.id.quit_search:
                        // Restores the normal follower view. The adapter is emptied and the load
                        // uses tag 0, so the first page is appended to an empty list.
                        hideSoftInput();
                        isSearching = false;
                        searchHead.setVisibility(View.VISIBLE);
                        fansSearchBox.setText("");
                        if (lvFansList.getVisibility() == View.GONE) {
                            lvFansList.setVisibility(View.VISIBLE);
                        }

                        groupId = -2; // 默认全部分组
                        fansAdapter.clear();
                        // Leaving search reloads the fan list from the top, since the last search
                        // response may have moved the cursor.
                        begin_create_time = "-1";
                        begin_openid = "-1";
                        loadFansData(begin_openid, begin_create_time, 0);
                        break;

                    // 删除搜索内容
                    case R.id.search_content_clear:
                        fansSearchBox.setText("");
                        break;

                    // 点击搜索
                    case R.id.start_search:
                        // Runs a new search only for a non-empty box; the text is trimmed before
                        // it is saved to history. The adapter is emptied, and the cursor and
                        // pageSearch are reset, before loadSearchData, so page 0 starts a fresh
                        // result list. Setting isSearching makes later scroll loads page through
                        // the search results.
                        hideSoftInput();

                        if (llFansSearch.getVisibility() == View.VISIBLE) {
                            llFansSearch.setVisibility(View.GONE);
                        }

                        if (fansSearchBox.getText() != null && !fansSearchBox.getText().toString().equals("")){
                            saveSearchHistory(fansSearchBox.getText().toString().trim());
                            if (groupManage.getVisibility() == View.GONE) {
                                groupManage.setVisibility(View.VISIBLE);
                            }

                            signAllRead.setVisibility(View.GONE);
                            fansAdapter.clear();
                            lvFansList.setVisibility(View.VISIBLE);
                            lvFansList.addFooterView(vFooterMore);
                            lvFansList.setAdapter(fansAdapter);
                            begin_create_time = "-1";
                            begin_openid = "-1";
                            pageSearch = 0;
                            isSearching = true;
                            loadSearchData(pageSearch, 0);
                        }
                        break;
                    // 清除搜索记录
                    case R.id.fans_clean_search_history:
                        // Drops the stored history, so the next getFansSearchHistory reads the
                        // empty default.
                        SPUtils.remove(getActivity(), FANS_SEARCH_HISTORY);
                        llFansSearch.setVisibility(View.GONE);
                        break;
                    // 系统消息
                    case R.id.system_message:
                        // Opens the system messages screen only for a logged-in user, and logs an
                        // analytics event first.
                        if(ToolUtil.isLogin(getActivity())){
                            MobclickAgent.onEvent(getActivity(), "InfiniteReply");
                            Intent it = new Intent(getActivity(), InfiniteMessageActivity.class);
                            startActivity(it);
                        }
                        break;
                    // 全部标为已读
                    case R.id.sign_all_read:
                        sign_all_read();
                        break;
                    // 分组管理
                    case R.id.group_manage:
                        Intent i = new Intent(getActivity(), FansManageActivity.class);
                        i.putExtra("group",groups.toString());
                        // Request code 10 pairs with the check in onActivityResult, which reloads
                        // the active tab when the result code is 11.
                        startActivityForResult(i, 10);
                        break;
                }

            }catch (Exception e){

            }
        }
    };


    /**
     * Handles the "MessageFragment" broadcast by reloading the first page of the active follower
     * view with tag 1. Tag 1 makes the loader swap in a fresh adapter that holds only that page,
     * instead of appending to the current rows.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("MessageFragment")) {
                if (isSearching) {
                    loadSearchData(0, 1);
                } else {
                    loadFansData("-1", "-1", 1);
                }
            }
        }
    };


    /**
     * Inflates the layout, attaches the shared footer, creates empty adapters, wires the listeners
     * and registers the receiver. It loads no data itself; onResume and setUserVisibleHint call
     * showData for that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.container = container;

        view = inflater.inflate(R.layout.fragment_message, container, false);
        initView(inflater);
        // The footer goes on the inner ListView that PullToRefreshListView wraps, since footers
        // belong to that view.
        lvMessagesList.getRefreshableView().addFooterView(vFooterMore);

        messagesAdapter = new MessagesAdapter(
                new ArrayList<Message>(), MyApplication.getMyContext());
        lvMessagesList.setAdapter(messagesAdapter);
        lvFansList.addFooterView(vFooterMore);
        fansAdapter = new FansAdapter(new JSONArray(), new JSONArray(), getActivity(), 0);
        lvFansList.setAdapter(fansAdapter);
        bindEvent();

        emojis = FaceConversionUtil.getInstace().emojiLists;
        FaceConversionUtil.getInstace().getFileText(getActivity());

        saveMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ToolUtil.isLogin(getActivity())){
                    MobclickAgent.onEvent(getActivity(), "Message_Collect");
                    startActivity(new Intent(getActivity(), SaveMessageListActivity.class));
                }
            }
        });

        // BOTH enables both gestures. Pulling down fetches remote messages through getNewMessage,
        // and pulling up loads the next local page.
        lvMessagesList.setMode(PullToRefreshBase.Mode.BOTH);
        lvMessagesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getNewMessage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadData();
            }
        });

        // The receiver is registered on the host activity here and unregistered in onDetach.
        registerBoradcastReceiver();

        return view;
    }

    /**
     * Looks up the views and binds the search controls to viewOnClick. The follower search bar
     * starts hidden, and showFans shows it.
     */
    private void initView(LayoutInflater inflater) {
        lvMessagesList = (PullToRefreshListView) view.findViewById(R.id.messages_list);
        lvFansList = (ListView) view.findViewById(R.id.fans_list);
        searchBack = (LinearLayout) view.findViewById(R.id.ll_fans_search_back);
        searchHead = (LinearLayout) view.findViewById(R.id.ll_fans_search_head);
        searchContentClear = (ImageButton) view.findViewById(R.id.search_content_clear);
        searchContentClear.setOnClickListener(viewOnClick);
        startSearch = (TextView) view.findViewById(R.id.start_search);
        startSearch.setOnClickListener(viewOnClick);
        lvFansSearchList = (ListView) view.findViewById(R.id.lv_fans_search_list);
        searchHead.setOnClickListener(viewOnClick);
        fansSearch = (LinearLayout) view.findViewById(R.id.ll_fans_search);
        fansSearch.setOnClickListener(viewOnClick);

        if(fansSearch.getVisibility()==View.VISIBLE){
            fansSearch.setVisibility(View.GONE);
        }

        fansSearchBox = (EditText) view.findViewById(R.id.search_fans_box);
        fansSearchBox.addTextChangedListener(this.textWatcher);
        fansCleanSearchHistory = (TextView) view.findViewById(R.id.fans_clean_search_history);
        fansCleanSearchHistory.setOnClickListener(viewOnClick);
        quiteSearch = (TextView) view.findViewById(R.id.quit_search);
        quiteSearch.setOnClickListener(viewOnClick);
        llFansSearch = (LinearLayout) view.findViewById(R.id.ll_search_history);
        saveMessage = (LinearLayout) view.findViewById(R.id.ll_message_save);

        // Inflated with no parent because it is attached later as a list footer. This one view is
        // moved between the message list and the follower list.
        vFooterMore = inflater.inflate(R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
    }

    /**
     * A tap on a row of either list opens ChatActivity with "id" and "nick_name" extras taken from
     * the row's ViewHolder tag; a row with no tag is ignored.
     */
    private void bindEvent(){
        lvMessagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent it = new Intent(getActivity(), ChatActivity.class);
                MessagesAdapter.ViewHolder viewHolder = (MessagesAdapter.ViewHolder) view.getTag();
                if(viewHolder != null){
                    Bundle bundle = new Bundle();
                    // Message rows pass the stored fake id as the chat id.
                    bundle.putString("id",String.valueOf(viewHolder.hmData.getFakeId()));
                    bundle.putString("nick_name",viewHolder.hmData.getNickName());
                    it.putExtras(bundle);
                    startActivity(it);
                }
            }
        });

        lvFansList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent it = new Intent(getActivity(), ChatActivity.class);
                FansAdapter.ViewHolder viewHolder = (FansAdapter.ViewHolder) view.getTag();
                if(viewHolder != null){
                    Bundle bundle = new Bundle();
                    // Follower rows take both extras from the map held by the row's holder.
                    bundle.putString("id",viewHolder.hmData.get("id"));
                    bundle.putString("nick_name",viewHolder.hmData.get("nick_name"));
                    it.putExtras(bundle);
                    startActivity(it);
                }
            }
        });

        // Loads the next page when scrolling stops with the last row in view. For example, first
        // visible 15 plus 6 visible gives lastItemIndex 20; with 21 adapter rows, 20 equals 21 -
        // 1, so page is incremented and loadData runs.
        lvMessagesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        lastItemIndex == messagesAdapter.getCount() - 1  && !isLoading) {
                    page++;
                    loadData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        lvFansList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When not searching, the cursor fields carry the paging, so no counter changes
                // before loadData. During a search, pageSearch advances instead.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        lastItemIndex == fansAdapter.getCount() - 1 && !isLoading) {
                    if (!isSearching) {
                        loadData();
                    } else {
                        pageSearch++;
                        loadSearchData(pageSearch, 0);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    /**
     * Reloads the active tab each time the fragment resumes; showMsg and showFans both clear their
     * adapter first.
     */
    @Override
    public void onResume() {
        super.onResume();
        showData();
        MobclickAgent.onPageStart("MessagelistPage");
    }

    /**
     * Records the page start with analytics each time the hint is read, and returns the superclass
     * value unchanged.
     */
    @Override
    public boolean getUserVisibleHint() {
        if(super.getUserVisibleHint()){

        }
        MobclickAgent.onPageStart("MessagelistPage");
        return super.getUserVisibleHint();
    }

    /**
     * Reloads the tab that isShwoFans selects.
     */
    public void showData(){
        if(isShwoFans){
            showFans();
        }else {
            showMsg();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Because this is reset, the next onResume shows the message tab, whichever tab was open
        // before.
        isShwoFans = false;
    }

    /**
     * Paints the two bar tabs. The tab whose id matches the argument gets its selected drawable
     * and #333333 text; the other gets its normal drawable and white text. It does nothing until
     * initActionBar has set actionBarView.
     */
    public void actionBarTabSelected(int id) {
        int selectedColor = Color.parseColor("#333333");
        int notSelectedColor = Color.parseColor("#ffffff");

        // Row i holds the normal and selected drawables for msgBarTabIds[i], in that order, so
        // index 1 is picked when the tab is selected.
        int[][] resourceIds = {
                {R.drawable.material_top_bar_0_normal,
                 R.drawable.material_top_bar_0_selected},

                {R.drawable.material_top_bar_2_normal,
                 R.drawable.material_top_bar_2_selected}
        };

        for (int i = 0; i < msgBarTabIds.length; i++) {
            int index = msgBarTabIds[i];
            if(actionBarView != null) {
                TextView textView = (TextView) actionBarView.findViewById(index);

                textView.setBackground(
                        ContextCompat.getDrawable(getActivity(), id == index ?
                                resourceIds[i][1] : resourceIds[i][0]));
                textView.setTextColor(id == index ? selectedColor : notSelectedColor);
            }
        }
    }

    /**
     * 显示消息
     */
    private void showMsg(){
        // Makes the message tab unclickable while it is active and re-enables the follower tab.
        // The null checks cover calls made before initActionBar has found the bar views.
        if(msgTab != null && msgTab.isClickable()){
            msgTab.setClickable(false);
        }
        if(fansTab != null){
            fansTab.setClickable(true);
        }

        actionBarTabSelected(R.id.message_bar_msg);
        fansSearch.setVisibility(View.GONE);
        isShwoFans = false;
        // Together with the adapter clear below, this reloads from row 0. loadMsgData computes
        // offset 0 for page 1.
        page = 1;

        if (signAllRead != null) {
            signAllRead.setVisibility(View.VISIBLE);
        }
        if (groupManage != null) {
            groupManage.setVisibility(View.GONE);
        }
        messagesAdapter.clear();
        lvMessagesList.setVisibility(View.VISIBLE);
        saveMessage.setVisibility(View.VISIBLE);
        lvFansList.setVisibility(View.GONE);
        loadData();

    }

    /**
     * 显示粉丝
     */
    private void showFans(){
        // Unlike showMsg, this uses msgTab, fansTab, groupManage and signAllRead without null
        // checks, so initActionBar must have run first. Clearing the box fires the text watcher,
        // which hides the search buttons.
        fansSearchBox.setText("");
        msgTab.setClickable(true);
        fansTab.setClickable(false);

        if (searchHead.getVisibility() == View.GONE) {
            searchHead.setVisibility(View.VISIBLE);
        }

        actionBarTabSelected(R.id.message_bar_fans);
        isShwoFans = true;
        fansSearch.setVisibility(View.VISIBLE);
        if (groupManage.getVisibility() == View.GONE) {
            groupManage.setVisibility(View.VISIBLE);
        }
        signAllRead.setVisibility(View.GONE);
        fansAdapter.clear();
        // Takes the shared footer off the message list so the follower list can use it. If the
        // view is still that list's child afterwards, it is also removed from the layout.
        lvMessagesList.getRefreshableView().removeFooterView(vFooterMore);
        if (vFooterMore.getParent() == lvMessagesList.getRefreshableView()) {
            lvMessagesList.getRefreshableView().removeViewInLayout(vFooterMore);
        }
        lvMessagesList.setVisibility(View.GONE);
        saveMessage.setVisibility(View.GONE);
        lvFansList.setVisibility(View.VISIBLE);
        // Resets the cursor so loadData starts the follower list from its first page.
        begin_openid = "-1";
        begin_create_time = "-1";
        loadData();
    }

    /**
     * A true argument shows the follower list and false shows the message list. The save entry is
     * shown and hidden together with the message list.
     */
    private void showList(boolean tag){
        if (tag) {
            if (lvFansList.getVisibility() == View.GONE) {
                lvFansList.setVisibility(View.VISIBLE);
            }
            if (lvMessagesList.getVisibility() == View.VISIBLE) {
                lvMessagesList.setVisibility(View.GONE);
                saveMessage.setVisibility(View.GONE);
            }
        } else {
            if (lvFansList.getVisibility() == View.VISIBLE) {
                lvFansList.setVisibility(View.GONE);
            }
            if (lvMessagesList.getVisibility() == View.GONE) {
                lvMessagesList.setVisibility(View.VISIBLE);
                saveMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the history as one comma-terminated string, newest first. A repeated query moves to
     * the front instead of appearing twice. For example, stored "a,b," with query "b" splits to
     * [a, b]; b is removed and put back at index 0, which saves "b,a,". split drops trailing empty
     * strings, so the final comma adds no entry when it is read back.
     */
    private void saveSearchHistory(String s) {
        String text = s.trim();
        String[] tmpHistory = SPUtils.get(getActivity(), FANS_SEARCH_HISTORY, "").toString().split(",");
        ArrayList<String> history = new ArrayList<String>( Arrays.asList(tmpHistory));
        int i;
        if(history.size() > 0 ){
            for(i = 0; i < history.size(); i++ ){
                if (text.equals(history.get(i))) {
                    history.remove(i);
                    break;
                }
            }
            history.add(0, text);
        }

        if(history.size() > 0){
            StringBuilder sb = new StringBuilder();
            for(i = 0;i < history.size();i++){
                sb.append(history.get(i) + ",");
            }
            SPUtils.put(getActivity(), FANS_SEARCH_HISTORY, sb.toString());
        }else{
            // Reached only when the split gives no elements, as with a stored value made only of
            // commas; the query is then saved alone.
            SPUtils.put(getActivity(), FANS_SEARCH_HISTORY, text);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume and getUserVisibleHint for analytics page timing.
        MobclickAgent.onPageEnd("MessagelistPage");
    }


    /**
     * When the page becomes visible, installs this fragment's custom bar and highlights the active
     * tab. The messagesAdapter check skips loading when the hint arrives before onCreateView has
     * built the views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initActionBar();
            actionBarTabSelected(isShwoFans ? R.id.message_bar_fans : R.id.message_bar_msg );
            if(messagesAdapter != null){
                showData();
            }
        }
    }

    // 判断加载项目
    private void loadData(){
        // Routes a page load to the tab that isShwoFans selects. The follower path takes the
        // current cursor fields.
        if(isShwoFans){
            loadFansData( begin_openid, begin_create_time, 0 );
        }else{
            loadMsgData();
        }
    }

    // 加载粉丝
    public void loadFansData(String id, String time, final int tag) {
        isSearching = false;

        // Puts the footer back when an earlier full load removed it, so it can show the loading
        // state.
        if (lvFansList.getFooterViewsCount() == 0) {
            lvFansList.addFooterView(vFooterMore);
        }

        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);

        try {
            isLoading = true;
            final Account account = WebchatComponent.getCurrentAccountInfo();
            if (account != null) {
                MPWeixinRequestConfig.Config getFans = MPWeixinRequestConfig.getInstance().getFans;
                WechatRequest wechatRequest = new WechatRequest(getFans.url, account);
                wechatRequest.setQuery("groupid", String.valueOf(groupId));
                wechatRequest.setQuery("begin_openid", id);
                wechatRequest.setQuery("begin_create_time", time);
                wechatRequest.setQuery("limit", "20");
                wechatRequest.setQuery("offset", "0");
                wechatRequest.setQuery("backfoward", "1");
                wechatRequest.setQuery("ajax", "1");
                wechatRequest.setQuery("random", "0.20991147286258638");

                WechatRequestComponent.call(getContext(), wechatRequest, new WechatRequestComponent.Callback() {
                    @Override
                    public void exec(String reponseStr) throws IOException {
                        try{
                            JSONObject bodyJson = new JSONObject(reponseStr);
                            // group_info comes back as a string holding JSON, so it is parsed a
                            // second time to reach group_info_list.
                            String sGroupList = bodyJson.getString("group_info");
                            JSONObject groupsJson = new JSONObject(sGroupList.toString());
                            groups = groupsJson.getJSONArray("group_info_list");
                            if (bodyJson.has("user_list")) {
                                JSONArray contacts = new JSONArray();
                                JSONObject jsonObject = bodyJson.getJSONObject("user_list");
                                contacts = jsonObject.getJSONArray("user_info_list");
                                // The cursor advances only when the page has rows, so an empty
                                // page leaves it where it was and the next request asks for the
                                // same position.
                                if(contacts.length() > 0){
                                    JSONObject last = contacts.getJSONObject(contacts.length() - 1 );
                                    begin_openid = last.getString("user_openid");
                                    begin_create_time = last.getString("user_create_time");
                                }
                                fansAdapter.resetGroups(groups);

                                final JSONArray finalContacts = contacts;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        pbLoadProgress.setVisibility(View.GONE);
                                        if(finalContacts.length() > 0){
                                            tvLoadMore.setText(R.string.load_finish);
                                            fansAdapter.add(finalContacts);
                                            // With tag 1, the rows just appended go away with the
                                            // old adapter, and the new adapter shows only this
                                            // page.
                                            if(fansAdapter != null && tag == 1){
                                                fansAdapter = new FansAdapter(finalContacts, groups ,getActivity(), 0);
                                                lvFansList.setAdapter(fansAdapter);
                                            }
                                        }else{
                                            tvLoadMore.setText(R.string.load_no_data);
                                        }
                                        // The footer comes off once the list has rows. With none,
                                        // it stays as an empty-state line.
                                        if(fansAdapter.getCount() > 0){
                                            lvFansList.removeFooterView(vFooterMore);
                                        }else{
                                            tvLoadMore.setText("暂无数据.");
                                        }
                                        isLoading = false;
                                    }
                                });

                            }else{
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        pbLoadProgress.setVisibility(View.GONE);
                                        tvLoadMore.setText(R.string.load_no_data);
                                        if(fansAdapter.getCount() > 0){
                                            lvFansList.removeFooterView(vFooterMore);
                                        }else{
                                            tvLoadMore.setText("暂无数据.");
                                        }
                                        isLoading = false;
                                    }
                                });
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                            resetFansLoading();
                        }
                    }
                });
            } else {
                pbLoadProgress.setVisibility(View.GONE);
                tvLoadMore.setText("暂无数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载搜索
    private void loadSearchData(int page, final int tag) {
        isSearching = true;// 搜索中标识
        // Keeps one footer entry: adds it when there is none, and removes one when there are more
        // than one.
        if (lvFansList.getFooterViewsCount() == 0) {
            lvFansList.addFooterView(vFooterMore);
        } else if (lvFansList.getFooterViewsCount() > 1) {
            lvFansList.removeFooterView(vFooterMore);
        }
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);
        try {
            isLoading = true;

            final Account account = WebchatComponent.getCurrentAccountInfo();
            // The search request takes no null check on account. A missing account throws at
            // getToken and is caught below, which clears the loading state.
            MPWeixinRequestConfig.Config getFans = MPWeixinRequestConfig.getInstance().getSearchFans;
            WechatRequest wechatRequest = new WechatRequest(getFans.url, account);
            HashMap<String, String> map = new HashMap<>();
            map.put("token", account.getToken());
            map.put("lang","zh_CN");
            map.put("f", "json");
            map.put("ajax", "1");
            map.put("random", "0.20991147286258638");
            map.put("pagesize", "20");
            map.put("pageidx", String.valueOf(page));
            map.put("query", fansSearchBox.getText().toString().trim());
            wechatRequest.setPostData(map);

            WechatRequestComponent.call(getContext(), wechatRequest, new WechatRequestComponent.Callback() {
                @Override
                public void exec(String reponseStr) throws IOException {
                    try{

                        JSONObject bodyJson = new JSONObject(reponseStr);

                        // The value is not kept, but a response without this field throws here and
                        // goes to the catch, which resets the loading state.
                        bodyJson.getInt("total_user_num");

                        if (bodyJson.has("user_list")) {
                            JSONArray contacts = new JSONArray();
                            JSONObject jsonObject = bodyJson.getJSONObject("user_list");
                            contacts = jsonObject.getJSONArray("user_info_list");

                            // Search responses also move the follower cursor; the search itself
                            // pages by pageidx.
                            if(contacts.length() > 0){
                                JSONObject last = contacts.getJSONObject(contacts.length() - 1 );
                                begin_openid = last.getString("user_openid");
                                begin_create_time = last.getString("user_create_time");
                            }

                            final JSONArray finalContacts = contacts;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    pbLoadProgress.setVisibility(View.GONE);
                                    if(finalContacts.length() > 0){
                                        tvLoadMore.setText(R.string.load_finish);
                                        fansAdapter.add(finalContacts);
                                        if(fansAdapter != null && tag == 1){
                                            fansAdapter = new FansAdapter(finalContacts, groups , getActivity(), 0);
                                            lvFansList.setAdapter(fansAdapter);
                                        }
                                    }else{
                                        tvLoadMore.setText(R.string.load_no_data);
                                    }
                                    if(fansAdapter.getCount() > 0){
                                        lvFansList.removeFooterView(vFooterMore);
                                    }else{
                                        tvLoadMore.setText("暂无数据.");
                                    }
                                    isLoading = false;
                                }
                            });


                        }else{
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    pbLoadProgress.setVisibility(View.GONE);
                                    tvLoadMore.setText(R.string.load_no_data);
                                    if(fansAdapter.getCount() > 0){
                                        lvFansList.removeFooterView(vFooterMore);
                                    }else{
                                        tvLoadMore.setText("暂无数据.");
                                    }
                                    isLoading = false;
                                }
                            });
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                        resetFansLoading();
                    }
                }
            });

        } catch (Exception e) {
            // Covers failures before the request is sent, such as the account lookup, so isLoading
            // does not stay true.
            e.printStackTrace();
            resetFansLoading();
        }
    }

    /**
     * Shared failure path. On the main looper it hides the spinner, shows the no-data text and
     * clears isLoading, so scrolling can start another attempt. The footer is left attached.
     */
    private void resetFansLoading() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                pbLoadProgress.setVisibility(View.GONE);
                tvLoadMore.setText(R.string.load_no_data);
                isLoading = false;
            }
        });
    }

    // 加载消息
    private void loadMsgData() {
        // Reads one page of stored conversations on the calling thread, highest msg_id first, and
        // appends it to messagesAdapter. The footer is re-added when showFans or an earlier load
        // removed it.
        if (lvMessagesList.getRefreshableView().getFooterViewsCount() == 0) {
            lvMessagesList.getRefreshableView().addFooterView(vFooterMore);
        }

        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);

        try {
            isLoading = true;
            pbLoadProgress.setVisibility(View.GONE);

            // With page 1 and pageSize 20 the offset is 0; page 2 gives 20. Page is a 1-based
            // count here.
            long offset = (page-1) * pageSize;
            final Account  account = WebchatComponent.getCurrentAccountInfo();

            if(account != null) {

                String toUin = null;
                if(account != null){
                    // This result is always overwritten below. The rows kept come from the to_uin
                    // query, or the list is empty when the account has no stored toUin.
                    // GrabRemoteMessage writes toUin after a successful refresh.
                    this.data = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao()
                            .queryBuilder().orderBy("msg_id", false)
                            .offset(offset)
                            .limit((long)pageSize).where().eq("to_uin", account.getFakeId())
                            .query();
                    toUin = account.getToUin();
                }else{
                    this.data = new ArrayList<Message>();
                }

                if (toUin != null) {
                    this.data = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao()
                            .queryBuilder().orderBy("msg_id", false)
                            .offset(offset)
                            .limit((long) pageSize).where().eq("to_uin", toUin)
                            .query();
                } else {
                    this.data = new ArrayList<Message>();
                }

                // Closes the pull indicator 300 ms later. This covers both gestures, since pull-up
                // also lands here through loadData.
                lvMessagesList.postDelayed(new Runnable() {
                    public void run() {
                        lvMessagesList.onRefreshComplete();
                    }
                }, 300);

                // Only a non-empty page is appended; an empty page changes only the footer text.
                if (data.size() > 0) {
                    tvLoadMore.setText(R.string.load_finish);
                    messagesAdapter.add(data);
                } else {
                    tvLoadMore.setText(R.string.load_no_data);
                }

                // As with the follower list, the footer is removed once rows exist, and stays as
                // an empty-state line otherwise.
                if (messagesAdapter.getCount() > 0) {
                    lvMessagesList.getRefreshableView().removeFooterView(vFooterMore);
                } else {
                    tvLoadMore.setText("暂无消息记录");
                }
                isLoading = false;
            }else{
                // Without an account nothing is queried. isLoading was set to true above and is
                // not cleared on this path.
                tvLoadMore.setText("暂无消息记录");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the activity's bar with the message_bar layout, then looks up its tabs and buttons
     * and binds them to viewOnClick. These fields stay null until this runs. The message tab
     * starts unclickable, which matches the message view being shown by default.
     */
    public void initActionBar() {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setCustomView(R.layout.message_bar);

        actionBarView = actionBar.getCustomView();

        systemMsg = actionBarView.findViewById(R.id.system_message);
        systemMsg.setOnClickListener(viewOnClick);
        signAllRead = (TextView) actionBarView.findViewById(R.id.sign_all_read);
        signAllRead.setOnClickListener(viewOnClick);
        groupManage = (TextView) actionBarView.findViewById(R.id.group_manage);

        popupMenu = new PopupMenu(getActivity(), groupManage);
        menu = popupMenu.getMenu();

        groupManage.setOnClickListener(this.viewOnClick);
        msgTab = actionBarView.findViewById(R.id.message_bar_msg);
        msgTab.setClickable(false);
        msgTab.setOnClickListener(this.viewOnClick);

        fansTab = actionBarView.findViewById(R.id.message_bar_fans);
        fansTab.setOnClickListener(this.viewOnClick);
    }

    /**
     * On a new thread, marks every unread FakeMessage of the account's toUin as read. It also
     * zeroes the unread count of the matching conversation row. Any exception is dropped, and
     * showMsg then reloads the list on the main looper either way.
     */
    public void sign_all_read(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Account account = WebchatComponent.getCurrentAccountInfo();
                    if (account != null) {
                        List<FakeMessage> data = DBHelper.getHelper(MyApplication.getMyContext()).getFakeMessageDao()
                                .queryBuilder().where().eq("to_uin", account.getToUin())
                                .and().eq("is_read", 0)
                                .query();
                        for (int i = 0; i < data.size(); i++) {
                            FakeMessage fakeMessage = data.get(i);
                            fakeMessage.setIsRead(1);

                            DBHelper.getHelper(MyApplication.getMyContext()).getFakeMessageDao().createOrUpdate(fakeMessage);
                            // Only a conversation row with new_number of at least 1 is fetched, so
                            // rows already at 0 are not written again.
                            Message message = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao()
                                    .queryBuilder()
                                    .where().eq("fake_id", fakeMessage.getFakeId())
                                    .and().eq("to_uin", account.getToUin())
                                    .and().ge("new_number", 1).queryForFirst();
                            if (message != null) {
                                message.setNewNumber(0);
                                DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().createOrUpdate(message);
                            }
                        }
                    }
                }catch (Exception e){

                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        showMsg();
                    }
                });
            }
        }).start();
    }

    /**
     * Fills the history list from preferences, and makes a tap rerun that query: the box is
     * filled, the follower adapter cleared and page 0 of the search loaded. The item listener
     * captures this array, so the list must be rebuilt after the history changes, as the
     * search-head click does.
     */
    public void initFansSearchHistory() {
        final String history[] = getFansSearchHistory();

        lvFansSearchList.setAdapter(new ArrayAdapter(getActivity(),
                R.layout.item_search_history, R.id.tv_item_history, history));
        lvFansSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                hideSoftInput();

                String text = history[position];
                searchContentClear.setVisibility(View.VISIBLE);
                // Setting the text fires the text watcher, which shows the clear and start-search
                // buttons again.
                fansSearchBox.setText(text);

                if (groupManage.getVisibility() == View.GONE) {
                    groupManage.setVisibility(View.VISIBLE);
                }

                signAllRead.setVisibility(View.GONE);
                fansAdapter.clear();
                lvFansList.setVisibility(View.VISIBLE);
                begin_create_time = "-1";
                begin_openid = "-1";
                pageSearch = 0;

                loadSearchData(pageSearch, 0);
            }
        });
    }

    /**
     * Besides returning the entries, this shows or hides the history panel depending on whether
     * anything is stored. An empty preference splits to a single empty entry.
     */
    private String[] getFansSearchHistory() {
        String longhistory = SPUtils.get(getActivity(), FANS_SEARCH_HISTORY, "").toString();
        if (!longhistory.equals("") && longhistory != null) {
            llFansSearch.setVisibility(View.VISIBLE);
        } else {
            llFansSearch.setVisibility(View.GONE);
        }
        return longhistory.split(",");
    }

    /**
     * Hides the keyboard only when the input method is active and the activity has a focused view
     * attached to a window.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive()) {
            View currentFocus = getActivity().getCurrentFocus();

            if (currentFocus != null && currentFocus.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver() {
        // Matches only the plain "MessageFragment" action, which mBroadcastReceiver checks again.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("MessageFragment");
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Undoes the registration made in onCreateView, on the same activity.
        if(mBroadcastReceiver != null){
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 11 for request 10 from the group manager reloads the active tab, so group
        // changes show up.
        if(requestCode == 10 && resultCode == 11){
            showData();
        }
    }


    /**
     * Pull-down handler. On a background thread it pages through remote messages, 50 per page,
     * until GrabRemoteMessage returns "". Then, on the main looper, it closes the refresh
     * indicator, swaps in an empty adapter and calls showMsg to reread page 1 from the database.
     */
    private void getNewMessage(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                int isRead = 0;
                int page = 1, pagesize = 50;
                String frommsgid = "first_page";
                // frommsgid starts as "first_page" and then carries the first new id of the
                // previous page. A page whose first item is already stored, a non-zero ret or a
                // failed request gives "", which ends the loop.
                while (!"".equals(frommsgid)){
                    frommsgid = GrabRemoteMessage(page, pagesize, isRead, frommsgid);
                     page++;
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        lvMessagesList.onRefreshComplete();
                        messagesAdapter = new MessagesAdapter(
                                new ArrayList<Message>(), MyApplication.getMyContext());
                        lvMessagesList.setAdapter(messagesAdapter);
                        showMsg();
                    }
                });
            }
        }).start();
    }


    /***
     * 获取远程消息
     * @param page
     * @param pageSize
     * @param isRead
     */
    private String GrabRemoteMessage(int page, final int pageSize, int isRead, String frommsgid) {
        // Fetches one page and stores it in a single transaction. Each new item becomes a
        // FakeMessage row and replaces the single Message row kept for its (fake_id, to_uin)
        // conversation. The loop stops at the first item already in the FakeMessage table. Returns
        // the id of the page's first item, or "" when that item was already stored or nothing was
        // read.
        String firstMsgId = "";
        String uin = null;
        Response response = null;
        Account account = WebchatComponent.getCurrentAccountInfo();
        if (account != null) {
            response = MPWeixinUtil.getMessages(account.getCookie(), account.getToken(), page, pageSize, frommsgid);
        }

        if(response != null && response.isSuccessful()){
            SQLiteDatabase db = DBHelper.getHelper(MyApplication.getMyContext()).getWritableDatabase();
            // Nothing is written when the helper's database is not open, and the method returns
            // "".
            if(db.isOpen()){
                try{
                    db.beginTransaction();

                    Dao<FakeMessage, Integer> fakeMessageDao = DBHelper.getHelper(MyApplication.getMyContext()).getFakeMessageDao();
                    Dao<Message, Integer> messageDao =  DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao();

                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int ret = jsonObject.getJSONObject("base_resp").getInt("ret");
                    // This returns from inside the try. The finally block still ends the
                    // transaction without marking it successful, so nothing from this page is
                    // committed.
                    if(ret != 0){
                        return "";
                    }
                    String msgItems = jsonObject.getString("msg_items");
                    JSONObject msgItemsJson = new JSONObject(msgItems);
                    JSONArray msgItem = msgItemsJson.getJSONArray("msg_item");

                    for (int i = 0; i < msgItem.length(); i++) {
                        JSONObject row = msgItem.getJSONObject(i);
                        FakeMessage oldFakeMessage = fakeMessageDao.queryBuilder().where().eq("msg_id", row.getLong("id")).queryForFirst();

                        if(oldFakeMessage != null){
                            break;
                        }

                        // firstMsgId is set only when item 0 is new, so a page whose first item is
                        // already stored returns "".
                        if( i == 0 ){
                            firstMsgId = row.getString("id");
                        }

                        FakeMessage fakeMessage = new FakeMessage();
                        fakeMessage.setMsgId(row.getLong("id"));
                        fakeMessage.setType(row.getInt("type"));
                        fakeMessage.setIsRead(isRead);
                        fakeMessage.setFakeId(row.getString("fakeid"));
                        // Only the &quot; and &#39; entities are turned back into characters. Any
                        // other entity is stored as it arrives.
                        fakeMessage.setNickName(row.getString("nick_name").replace("&quot;", "\"" ).replace("&#39;", "'"));
                        fakeMessage.setMsgStatus(row.getInt("msg_status"));
                        fakeMessage.setMultiItem(row.getJSONArray("multi_item").toString());
                        fakeMessage.setToUin(row.getString("to_uin"));

                        // The to_uin of the first new item is used to find the conversation row
                        // for every item on the page, and is stored on the account afterwards.
                        if (uin == null) {
                            uin = String.valueOf(row.getString("to_uin"));
                        }

                        fakeMessage.setDateTime(row.getInt("date_time"));

                        if (row.has("has_reply")) {
                            fakeMessage.setHasReply(row.getInt("has_reply"));
                        }
                        if (row.has("content")) {
                            fakeMessage.setContent(row.getString("content"));
                        }

                        if (row.has("source")) {
                            fakeMessage.setSource(row.getString("source"));
                        }

                        if (row.has("play_length")) {
                            fakeMessage.setPlayLength(row.getInt("play_length"));
                        }

                        if (row.has("length")) {
                            fakeMessage.setLength(row.getInt("length"));
                        }

                        if (row.has("refuse_reason")) {
                            fakeMessage.setRefuseReason(row.getString("refuse_reason"));
                        }

                        if (row.has("cdn_video_url")) {
                            fakeMessage.setCdnVideoUrl(row.getString("cdn_video_url"));
                        }

                        if (row.has("cdn_video_thumb_url")) {
                            fakeMessage.setCdnVideoThumbUrl(row.getString("cdn_video_thumb_url"));
                        }

                        if (row.has("copyright_status")) {
                            fakeMessage.setCopyRightStatus(row.getInt("copyright_status"));
                        }

                        if (row.has("copyright_type")) {
                            fakeMessage.setCopyRightType(row.getInt("copyright_type"));
                        }

                        fakeMessageDao.createOrUpdate(fakeMessage);

                        // Unread count for the conversation. For example, a stored row with msgId
                        // 100 and newNumber 2, met by item 105 with isRead 0, gives 1 + 2 = 3. The
                        // old row is deleted and a new one saved with 3.
                        int newNumber = 1;
                        if (uin  != null && uin.length() > 0) {
                            Message oldMessage = messageDao.queryBuilder().where()
                                    .eq("fake_id", row.getString("fakeid"))
                                    .and().eq("to_uin", uin).queryForFirst();

                            // An item no newer than the stored conversation row leaves that row
                            // unchanged, although its FakeMessage was saved above.
                            if (oldMessage != null && oldMessage.getMsgId() >= row.getLong("id")) {
                                continue;
                            }

                            newNumber = (isRead == 1) ? 0 : 1;

                            if (oldMessage != null) {
                                newNumber += oldMessage.getNewNumber();
                            }
                            if (oldMessage != null) {
                                // The old row is deleted and a fresh row created, instead of
                                // updated in place, so the row always describes the newest item.
                                messageDao.delete(oldMessage);
                            }
                        }
                        Message message = new Message();
                        message.setMsgId(row.getLong("id"));
                        message.setType(row.getInt("type"));
                        message.setFakeId(row.getString("fakeid"));
                        message.setNickName(row.getString("nick_name").replace("&quot;", "\"" ).replace("&#39;", "'"));
                        message.setMsgStatus(row.getInt("msg_status"));
                        message.setToUin(row.getString("to_uin"));
                        message.setDateTime(row.getInt("date_time"));
                        if (row.has("remark_name")) {
                            message.setRemarkName(row.getString("remark_name"));
                        } else {
                            message.setRemarkName("");
                        }

                        if (row.has("has_reply")) {
                            message.setHasReply(row.getInt("has_reply"));
                        }
                        if (row.has("content")) {
                            message.setContent(row.getString("content"));
                        }

                        if (row.has("source")) {
                            message.setSource(row.getString("source"));
                        }

                        message.setNewNumber(newNumber);
                        messageDao.createOrUpdate(message);
                    }
                    // Saving toUin lets loadMsgData query this account's conversations by to_uin.
                    if ( uin != null && account != null) {
                        account.setToUin(uin);
                        DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(account);
                    }

                    // Marked successful only after every item and the account update were written.
                    // Any exception skips this line, and endTransaction rolls the whole page back.
                    db.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    db.endTransaction();
                }
            }
        } else if (response != null) {
            try {
                // An unsuccessful response's body is closed here, since the parsing branch that
                // reads it is skipped.
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return firstMsgId;
    }
}
