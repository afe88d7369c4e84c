/*
 * Article search screen. Text typed in the search box is saved to a per-category history in shared
 * preferences and sent to one of five server queries, chosen by the "tag" intent extra. Each query
 * runs on a new background thread, turns the JSON "data" array into string maps with a common key
 * set, and posts them to the main thread, where they are appended to an ArticlesAdapter. The
 * loadThread field marks the newest request, and results from any older thread are dropped.
 * Scrolling to the bottom fetches the next page, tapping a row opens ArticleWebActivity, and a
 * badge shows the count of a local temp-article table.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ArticlesAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章搜索
 */
public class SearchArticleActivity extends Activity implements AdapterView.OnItemClickListener {
    private FrameLayout flContent;
    private EditText etSearch;
    private ImageView ivClean;
    private TextView tvCancle;
    private ListView lvArticles;

    /**
     * 文章数据适配器
     */
    private ArticlesAdapter articlesAdapter;
    /**
     * Current result page, starting at 1; searchArticle resets it, scrolling advances it and
     * searchFailed steps it back.
     */
    private int page = 1;
    /**
     * Last submitted query text, reused when the next page is fetched on scroll.
     */
    private String query = "";
    private int pageSearch = 0;
    /**
     * True from showSearchResult until searchFinish or searchFailed runs on the main thread; while
     * set, reaching the bottom starts no further request.
     */
    private boolean isSearching = false;
    /**
     * The newest loader thread; searchFinish and searchFailed compare their own thread against it
     * to discard results of superseded searches.
     */
    private Thread loadThread;
    private int pageSize = 20;
    private PullToRefreshListView lvMessagesList;
    private int groupId = -2;

    /**
     * Search category from the "tag" extra (0 rank, 1 blast, 2 follow, 3 keyword, 4 collect); it
     * selects both the history key and the loader method.
     */
    private int tag = 0;


    private int RANK_TAG = 0;
    private int ATTENT_TAG = 1;
    //更多内容
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    //自定义Footer
    private View vFooterMore;
    //是否滑动到底部
    private boolean isBottom = false;
    //搜索历史ListView
    private ListView lvHistory;
    //没有搜索历史容器
    private LinearLayout llNoHistory;
    //包含历史搜索的容器
    private LinearLayout llHistory;

    //清除历史
    private LinearLayout llDel;

    /**
     * Maximum number of history entries shown; the stored string itself is not trimmed to this
     * size.
     */
    private int History_Size = 10;
    //保存历史名称
    private String SEARCH_HISTORY = "search_rank_history";
    RelativeLayout RlMix;
    TextView tvMix;
    /**
     * Non-zero shows the mix entry and badge; also passed to ArticlesAdapter and to the detail
     * page as "can_mix".
     */
    private int mix = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);

        setContentView(R.layout.activity_search);
        initView();
        // Must run before the history key is chosen below, because bindView then calls getHistory
        // with that key; a tag outside 0–4 keeps the default key and matches no loader.
        tag = getIntent().getIntExtra("tag", 0);

        if (tag == 0) {
            SEARCH_HISTORY = "search_rank_history";
        } else if (tag == 1) {
            SEARCH_HISTORY = "search_blast_history";
        } else if (tag == 2) {
            SEARCH_HISTORY = "search_attent_history";
        } else if (tag == 3) {
            SEARCH_HISTORY = "search_keyword_history";
        } else if (tag == 4) {
            SEARCH_HISTORY = "search_collect_history";
        }
        // mix is set to 1 just before the check, so RlMix is made visible here.
        mix=1;
        if (mix==1) {
            RlMix.setVisibility(View.VISIBLE);
        }else {
            RlMix.setVisibility(View.GONE);
        }
        bindView();
        // Registered here and unregistered in onDestroy; the two calls must stay paired over the
        // activity's life.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MIX_SUCCEED");
        intentFilter.addAction("ARTICLE_MIX");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mix==1) {
                RlMix.setVisibility(View.VISIBLE);
                // Rows in the temp article table become the badge number and a count of zero hides
                // the badge; it runs on every resume, so returning from MixNewsActivity or the
                // detail page refreshes it.
                long count = DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().countOf();
                if (count > 0) {
                    tvMix.setText(count + "");
                    tvMix.setVisibility(View.VISIBLE);
                } else {
                    tvMix.setText("");
                    tvMix.setVisibility(View.GONE);
                }
            }else {
                tvMix.setVisibility(View.GONE);
                RlMix.setVisibility(View.GONE);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化View控件
     */
    private void initView() {

        // The title extra is used only to build the search hint.
        String title = getIntent().getStringExtra("title");

        etSearch = (EditText) findViewById(R.id.et_article_search);
        etSearch.setHint("搜索" + title + "文章");
        ivClean = (ImageView) findViewById(R.id.iv_clean_search);
        lvArticles = (ListView) findViewById(R.id.lv_search_result);

        // The footer is inflated once and reused; setSearchLoading attaches it to the list the
        // first time a load starts.
        vFooterMore = View.inflate(this, R.layout.footer_more, null);
        lvArticles.setHeaderDividersEnabled(false);
        lvArticles.setFooterDividersEnabled(false);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        tvMix = (TextView) findViewById(R.id. tv_arc_mix);
        lvHistory = (ListView) findViewById(R.id.lv_arc_his);

        RlMix= (RelativeLayout) findViewById(R.id.rl_arc_mix);
        llHistory = (LinearLayout) findViewById(R.id.ll_search_harc);
        llNoHistory = (LinearLayout) findViewById(R.id.ll_no_history);

        llDel = (LinearLayout) findViewById(R.id.iv_delete_his);
        flContent = (FrameLayout) findViewById(R.id.fl_arc);

    }

    /**
     * 绑定View控件操作
     */
    private void bindView() {
        // Shows the stored history, or the empty-history view, before any search has been made.
        getHistory();
        RlMix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent it = new Intent(SearchArticleActivity.this, MixNewsActivity.class);
                // Request code 20 is the one onActivityResult reacts to.
                startActivityForResult(it, 20);
            }
        });
        lvArticles.setOnItemClickListener(this);
        lvArticles.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A page is requested only after scrolling stops at the bottom with no load in
                // flight, so one fling cannot start several overlapping requests.
                if (isBottom && !isSearching && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Keyword search is not paged; loadKeywordArticles always asks for page 1.
                    if (tag != 3) {
                        page++;
                        // page is advanced before the request and rolled back if the load fails.
                        showSearchResult(query, page);
                        // Cleared so the same idle state does not fire again until onScroll
                        // recomputes it.
                        isBottom = false;
                    }

                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The total includes the footer row; for example first 15, visible 6, total 21
                // gives 15 + 6 = 21, so the last row is on screen.
                isBottom = (firstVisibleItem + visibleItemCount) == totalItemCount;
            }
        });

        //搜索取消监听
        findViewById(R.id.tv_cancle_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchArticleActivity.this.finish();
            }
        });
        //搜索框输入监听
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is visible only while the box holds text.
                if ("".equals(etSearch.getText().toString())) {
                    ivClean.setVisibility(View.GONE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });
        //搜索清除
        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box and calling getHistory returns to the history view, because
                // getHistory hides the result frame and rebuilds the history list.
                etSearch.setText("");
                etSearch.requestFocus();
                getHistory();
            }
        });

        //键盘回车搜索监听
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean isSearch = false;
                // Only the keyboard's search action starts a search and is reported as consumed;
                // any other action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchArticle();
                    isSearch = true;
                }
                return isSearch;
            }
        });

        llDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteHistory();
            }
        });
    }

    /**
     * 文章搜索
     */
    private void searchArticle() {
        // Empty input is ignored. The order matters: the term is saved first, then page and
        // adapter are reset before the load starts, because searchFinish appends to whichever
        // adapter is current when it runs.
        if (!"".equals(etSearch.getText().toString())) {
            //1，存入SP
            saveSearchHistory(etSearch.getText().toString());
            //2， 清空adapter
            page = 1;
            query = etSearch.getText().toString();
            // A fresh empty adapter drops rows from the previous query; mix is forwarded so the
            // rows can offer the mix option.
            articlesAdapter = new ArticlesAdapter(MyApplication.getMyContext(), new ArrayList<HashMap<String, String>>(), mix);
            lvArticles.setAdapter(articlesAdapter);
            showSearchResult(etSearch.getText().toString(), page);
            //3，隐藏搜索，显示结果
            llHistory.setVisibility(View.GONE);
            llNoHistory.setVisibility(View.GONE);
            flContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取搜索历史
     */
    private void getHistory() {
        // Whether the preference key exists decides which view shows; deleteHistory removes the
        // key, so the empty-history view follows.
        flContent.setVisibility(View.GONE);
        if (SPUtils.contains(this, SEARCH_HISTORY)) {
            llHistory.setVisibility(View.VISIBLE);
            llNoHistory.setVisibility(View.GONE);
            initSearchView();
        } else {
            llHistory.setVisibility(View.GONE);
            llNoHistory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示搜索结果
     */
    private void showSearchResult(final String content, final int page) {
        // Set before the thread starts so a scroll event cannot queue a second page meanwhile.
        // Replacing loadThread makes any still-running older thread stale.
        isSearching = true;
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loaders run on this background thread; each touches views only through posts
                // to the main looper.
                if (tag == RANK_TAG) {
                    loadSearchArticles(content, page);
                } else if (tag == 1) {
                    loadBlastArticles(content, page);
                } else if (tag == 2) {
                    loadFollowArticles(content, page);
                } else if (tag == 3) {
                    loadKeywordArticles(content);
                } else if (tag == 4) {
                    loadCollectArticles(content, page);
                }
            }
        });
        loadThread.start();


    }

    /**
     * 加载收藏文章
     */
    private void loadCollectArticles(String content, int page) {
        try {
            setSearchLoading();
            // The collect call passes the page, an empty string and the query. Server fields are
            // mapped onto the shared keys: source_id becomes "id" and the row's own id becomes
            // "article_id". Only this loader sets "article_id", which onItemClick forwards when
            // present.
            JSONObject joBody = WxbHttpComponent.getInstance().getCollectArticle(page, "", content);
            JSONArray jaData = joBody.getJSONArray("data");
            ArrayList<HashMap<String, String>> alData = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < jaData.length(); i++) {
                JSONObject row = jaData.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", row.has("source_id") ? row.getString("source_id") : "");
                map.put("article_id", row.has("id") ? row.getString("id") : "");
                map.put("title", row.has("article_title") ? row.getString("article_title") : "");
                map.put("nick_name", row.has("account") ? row.getString("account") : "");
                map.put("url", row.has("article_url") ? row.getString("article_url") : "");
                map.put("content_type", row.has("content_type") ? row.getString("content_type") : "");
                map.put("is_hot", "0");
                // Every row from this query is marked collected.
                map.put("is_collect", "1");
                // push_time is read as an int, so a missing value becomes "0" here rather than the
                // empty string other loaders use.
                map.put("push_time", "" + (row.has("push_time") ? row.getInt("push_time") : 0));
                map.put("is_original", row.has("is_original") ? row.getString("is_original") : "");
                map.put("push_date", (row.has("push_date") ? row.getString("push_date") : ""));
                map.put("cover", row.has("thumb_image") ? row.getString("thumb_image") : "");
                map.put("wx_origin_id", row.has("wx_origin_id") ? row.getString("wx_origin_id") : "");
                map.put("article_category", "收藏");
                alData.add(map);
            }
            // On an IOException or JSONException searchFailed resets the footer instead.
            searchFinish(alData, 0);
        } catch (IOException e) {
            e.printStackTrace();
            searchFailed();
        } catch (JSONException e) {
            e.printStackTrace();
            searchFailed();
        }
    }

    /**
     * 加载爆文文章
     */
    private void loadBlastArticles(String content, int page) {
        setSearchLoading();
        try {
            // The hot query is paged with pageSize 20. Fields read with getString but without a
            // has() check throw JSONException when absent, which fails the whole page through
            // searchFailed.
            JSONObject joBody = WxbHttpComponent.getInstance().getHotSearchArticles(page, pageSize, content);
            JSONArray jaData = joBody.getJSONArray("data");

            ArrayList<HashMap<String, String>> alData = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < jaData.length(); i++) {
                JSONObject row = jaData.getJSONObject(i);

                // read_percent is a fraction turned into a percentage with two decimals: 0.12345 *
                // 10000 = 1234.5, rounded to 1235, divided by 100 gives 12.35, stored as "12.35%".
                float dReadPercent = Math.round(row.getDouble("read_percent") * 10000) / 100.0f;

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", row.getString("id"));
                map.put("title", row.getString("title"));
                map.put("nick_name", row.getString("weixin_name"));
                map.put("read_number", String.valueOf(dReadPercent) + "%");
                map.put("like_number", row.getString("like_num"));
                map.put("url", row.has("article_url") ? row.getString("article_url") : "");
                map.put("content_type", row.getString("content_type"));
                map.put("is_hot", "1");
                map.put("is_original", row.getString("is_original"));
                map.put("push_date", row.getString("push_date"));
                map.put("cover", row.has("cover") ? row.getString("cover") : "");
                map.put("is_collect", row.has("is_collect") ? row.getString("is_collect") : "");
                map.put("push_time", row.has("push_time") ? row.getString("push_time") : "");
                map.put("wx_origin_id", row.has("wx_origin_id") ? row.getString("wx_origin_id") : "");
                map.put("article_category", "爆文");
                alData.add(map);
            }

            searchFinish(alData, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            searchFailed();
        } catch (IOException e) {
            e.printStackTrace();
            searchFailed();
        }
    }

    /**
     * 加载关键词文章
     */
    private void loadKeywordArticles(String keyword) {
        setSearchLoading();
        try {
            // Always page 1 with an empty second argument, which matches the scroll listener not
            // paging tag 3.
            JSONObject joBody = WxbHttpComponent.getInstance().getKeywordArticle(keyword, "", 1);
            JSONArray jaData = joBody.getJSONArray("data");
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
                map.put("content_type", row.getString("content_type"));
                map.put("is_hot", "0");
                map.put("is_original", row.getString("is_original"));
                String time = row.getString("push_date");

                map.put("push_date", time);
                map.put("cover", row.has("cover") ? row.getString("cover") : "");
                map.put("push_time", row.has("push_time") ? row.getString("push_time") : "");
                map.put("is_collect", row.has("is_collect") ? row.getString("is_collect") : "");
                map.put("wx_origin_id", row.has("wx_origin_id") ? row.getString("wx_origin_id") : "");
                map.put("article_category", "关键词");
                alData.add(map);
            }

            searchFinish(alData, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            searchFailed();
        } catch (IOException e) {
            e.printStackTrace();
            searchFailed();
        }


    }

    /**
     * 加载查询排行款文章
     */
    private void loadSearchArticles(String content, int page) {
        setSearchLoading();
        JSONObject joBody = null;
        try {
            // The catch below takes any Exception, so an unexpected runtime error while parsing
            // also ends in searchFailed.
            joBody = WxbHttpComponent.getInstance().getSearchArticles(page, pageSize, content);
            JSONArray jaData = joBody.getJSONArray("data");
            ArrayList<HashMap<String, String>> alData = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < jaData.length(); i++) {
                JSONObject row = jaData.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", row.has("id") ? row.getString("id") : "");
                map.put("title", row.has("title") ? row.getString("title") : "");
                map.put("nick_name", row.has("account") ? row.getString("account") : "");
                map.put("read_number", row.has("read_num") ? row.getString("read_num") : "");
                map.put("like_number", row.has("like_num") ? row.getString("like_num") : "");
                map.put("content_type", row.has("content_type") ? row.getString("content_type") : "");
                map.put("url", row.has("url") ? row.getString("url") : "");
                map.put("is_hot", "0");
                map.put("is_original", row.has("is_original") ? row.getString("is_original") : "");
                map.put("push_date", row.has("push_date") ? row.getString("push_date") : "");
                map.put("cover", row.has("cover") ? row.getString("cover") : "");
                map.put("push_time", row.has("push_time") ? row.getString("push_time") : "");
                map.put("is_collect", row.has("is_collect") ? row.getString("is_collect") : "");
                map.put("wx_origin_id", row.has("wx_origin_id") ? row.getString("wx_origin_id") : "");
                map.put("article_category", "排行榜");
                alData.add(map);
            }

            searchFinish(alData, 0);
        } catch (Exception e) {
            e.printStackTrace();
            searchFailed();
        }

    }

    /**
     * 加载查询关注文章
     */
    private void loadFollowArticles(String content, final int page) {
        try {
            setSearchLoading();
            // The follow query uses a fixed page size of 30 rather than pageSize, with 0 and an
            // empty string as its other arguments.
            JSONObject joBody = WxbHttpComponent.getInstance().getFollowGroupArticles(page, 30, 0, "", content);
            JSONArray jaData = joBody.getJSONArray("data");
            ArrayList<HashMap<String, String>> alData = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < jaData.length(); i++) {
                JSONObject row = jaData.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", row.has("id") ? row.getString("id") : "");
                map.put("title", row.has("article_title") ? row.getString("article_title") : "");
                map.put("nick_name", row.has("gzh_name") ? row.getString("gzh_name") : "");
                map.put("read_number", row.has("read_num") ? row.getString("read_num") : "");
                map.put("like_number", row.has("like_num") ? row.getString("like_num") : "");
                map.put("url", row.has("article_url") ? row.getString("article_url") : "");
                map.put("content_type", row.has("content_type") ? row.getString("content_type") : "");
                map.put("is_hot", "0");
                map.put("is_original", row.has("is_original") ? row.getString("is_original") : "");
                // The follow API's publish_time is stored under the shared "push_date" key.
                map.put("push_date", (row.has("publish_time") ? row.getString("publish_time") : ""));
                map.put("cover", row.has("cover") ? row.getString("cover") : "");
                map.put("push_time", row.has("push_time") ? row.getString("push_time") : "");
                map.put("is_collect", row.has("is_collect") ? row.getString("is_collect") : "");
                map.put("wx_origin_id", row.has("wx_origin_id") ? row.getString("wx_origin_id") : "");
                map.put("article_category", "公众号");
                alData.add(map);
            }
            searchFinish(alData, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            searchFailed();
        } catch (IOException e) {
            e.printStackTrace();
            searchFailed();
        }
    }

    /**
     * Runs on the loader thread, so the thread identity is captured here and compared on the main
     * thread after the post.
     */
    private void searchFailed() {
        final Thread loader = Thread.currentThread();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A newer search has replaced loadThread, so this failure must not change the page
                // or footer of the current results.
                if (loader != loadThread) {
                    return;
                }
                isSearching = false;
                // Undoes the increment made before the request but never goes below 1; for example
                // a failed page 3 sets page back to 2, so the next bottom scroll asks for page 3
                // again.
                if (page > 1) {
                    page--;
                }
                tvLoadMore.setText("加载失败");
                pbLoadProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 正在加载中
     */
    private void setSearchLoading() {
        // Posted because it is called from loader threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lvArticles.setVisibility(View.VISIBLE);
                // Guards against adding the footer again on every page load.
                if (lvArticles.getFooterViewsCount() == 0) {
                    lvArticles.addFooterView(vFooterMore);
                }
                tvLoadMore.setText(R.string.loading);
                pbLoadProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 搜索结束，显示结果
     */
    private void searchFinish(final ArrayList<HashMap<String, String>> data, final int sortTag) {
        // As in searchFailed, the loader thread is captured so stale results can be told apart on
        // the main thread.
        final Thread loader = Thread.currentThread();
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // Drops results from a search that has since been replaced, so they never reach
                // the newer adapter.
                if (loader != loadThread) {
                    return;
                }
                isSearching = false;
                // Hides the keyboard once results arrive, so the list is not covered.
                hideKeyboard();
                if (data.size() > 0) {
                    articlesAdapter.addAllData(data);
                    tvLoadMore.setText(R.string.load_finish);
                } else {
                    tvLoadMore.setText("暂无搜索结果");

                }
                // The final footer text depends on the adapter's total count, not on this page: if
                // earlier pages loaded and this page was empty it reads "已无更多内容", and only with no
                // rows at all it reads "暂无搜索结果".
                if (articlesAdapter.getCount() > 0) {
                    tvLoadMore.setText("已无更多内容");
                    pbLoadProgress.setVisibility(View.GONE);

                } else {
                    tvLoadMore.setText("暂无搜索结果");
                    pbLoadProgress.setVisibility(View.GONE);
                }


            }
        });
    }

    /**
     * 初始化索搜历史列表
     */
    private void initSearchView() {


        // The array is final so the click listener below maps a row position back to its term.
        final String[] history = getSearchHistory();
        lvHistory.setAdapter(new ArrayAdapter<String>(this, R.layout.item_search_history, R.id.tv_item_history, history));
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fills the box with the chosen term and moves the cursor to its end, then
                // searches it. searchArticle saves the term again, which moves it to the front of
                // the history.
                etSearch.setText(history[position]);
                ivClean.setVisibility(View.VISIBLE);
                Editable etext = etSearch.getText();
                Selection.setSelection(etext, etext.length());
                searchArticle();
            }
        });
    }

    /**
     * 获取搜索历史
     */
    private String[] getSearchHistory() {
        // split drops trailing empty strings, so a stored "a,b," yields ["a","b"]; an empty stored
        // value yields one empty entry.
        String[] tmpHistory = SPUtils.get(this, SEARCH_HISTORY, "").toString().split(",");

        //判断是否大于历史容量
        int size = tmpHistory.length;

        String[] history = null;
        // Only the first History_Size entries are kept; with 12 stored terms, entries 0–9 are
        // returned, and since new terms go to the front, these are the newest.
        if (size > History_Size) {
            history = new String[History_Size];
            for (int i = 0; i < History_Size; i++) {
                history[i] = tmpHistory[i];
            }
        } else {
            history = tmpHistory;
        }
        return history;
    }

    /**
     * 保存搜索历史
     */
    private void saveSearchHistory(String s) {
        // The term is trimmed, and its first earlier copy is removed before it is inserted at
        // position 0. For example, stored "a,b," plus "b" gives ["b","a"], written as "b,a,"; the
        // trailing comma is dropped by split when read.
        s = s.trim();
        String[] tmpHistory = SPUtils.get(this, SEARCH_HISTORY, "").toString().split(",");

        ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
        int size = history.size();
        // Arrays.asList over a split result always has at least one element, so this branch is the
        // one taken.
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
            SPUtils.put(this, SEARCH_HISTORY, sb.toString());
        } else
            SPUtils.put(this, SEARCH_HISTORY, s);
    }


    /**
     * 删除搜索历史
     */
    private void deleteHistory() {
        // Removing the key rather than storing an empty string is what makes getHistory show the
        // empty-history view.
        if (SPUtils.contains(this, SEARCH_HISTORY)) {
            SPUtils.remove(this, SEARCH_HISTORY);
        }
        getHistory();

    }

    /**
     * 选择item监听事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's data map comes from the view's tag. Every loader here fills the keys read
        // without a check below; the optional keys are copied only when present.
        ArticlesAdapter.ViewHolder viewHolder = (ArticlesAdapter.ViewHolder) view.getTag();
        if (viewHolder == null || viewHolder.hmData == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", "详情");
        bundle.putString("id", viewHolder.hmData.get("id").toString());

        bundle.putString("nick_name", viewHolder.hmData.get("nick_name").toString());
        bundle.putString("headline", viewHolder.hmData.get("title").toString());
        bundle.putString("url", viewHolder.hmData.get("url").toString());
        if (viewHolder.hmData.containsKey("article_id")) {
            bundle.putString("article_id", viewHolder.hmData.get("article_id").toString());
        }
        if (viewHolder.hmData.containsKey("read_number")) {
            bundle.putString("read_number", viewHolder.hmData.get("read_number").toString());
        }
        // Falls back to a "likes" key when "like_number" is absent.
        if (viewHolder.hmData.containsKey("like_number")) {
            bundle.putString("like_number", viewHolder.hmData.get("like_number").toString());
        } else if (viewHolder.hmData.containsKey("likes")) {
            bundle.putString("like_number", viewHolder.hmData.get("likes").toString());
        }

        bundle.putString("is_hot", viewHolder.hmData.get("is_hot").toString());
        bundle.putString("is_collect", viewHolder.hmData.get("is_collect").toString());
        bundle.putString("is_original", viewHolder.hmData.get("is_original").toString());
        bundle.putString("push_time", viewHolder.hmData.get("push_time").toString());
        bundle.putString("cover", viewHolder.hmData.get("cover").toString());
        bundle.putString("wx_origin_id", viewHolder.hmData.get("wx_origin_id").toString());
        bundle.putString("article_category", viewHolder.hmData.get("article_category").toString());
        bundle.putString("content_type", viewHolder.hmData.get("content_type").toString());
        bundle.putString("OnlyArticlePage", "OnlyArticlePage");
        // Passed as a string because every extra in this bundle is a string.
        bundle.putString("can_mix", "" + mix);

        Intent it = new Intent(this, ArticleWebActivity.class);
        it.putExtras(bundle);
        // Request code 10; onActivityResult acts only on request 20.
        startActivityForResult(it,10);
    }

    /**
     * 搜索后隐藏软键盘
     */
    private void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search box's window token, so it works while no view has focus.
        im.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the mix screen (request 20) reports success, this screen also returns RESULT_OK and
        // closes, passing the result up to its own caller.
        if(resultCode==RESULT_OK&&requestCode==20){
            setResult(RESULT_OK);
            finish();
        }
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on "ARTICLE_MIX" while mix is 1. The badge text is incremented, for
            // example "3" becomes "4", and non-numeric or empty text restarts it at "1"; the badge
            // is then made visible.
            if ("ARTICLE_MIX".equals(intent.getAction())&&mix==1) {
                String val = tvMix.getText().toString();
                if (ToolUtil.isNumeric(val)) {
                    tvMix.setText((Integer.parseInt(val) + 1) + "");
                } else {
                    tvMix.setText("1");

                }
                if (tvMix.getVisibility() != View.VISIBLE) {
                    tvMix.setVisibility(View.VISIBLE);
                }
                tvMix.invalidate();
            }
        }

    }


}
