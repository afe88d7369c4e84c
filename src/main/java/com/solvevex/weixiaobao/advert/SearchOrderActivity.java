/*
 * Searches orders by keyword and pages through the results in a list. The intent extras type,
 * is_my and id pick the endpoint, the adapter and the filters. Pressing the keyboard's search
 * action resets to page 1, installs an empty adapter and starts a worker thread that calls
 * WxbHttpComponent synchronously. The worker posts UI changes back to the main looper: first a
 * loading footer, then the rows or an empty message. Scrolling to the end and letting the list
 * settle requests the next page, so page, isBottom and the adapter fields are shared between the
 * scroll listener, the worker and the posted runnables.
 */
package com.solvevex.weixiaobao.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.MixNewsActivity;
import com.solvevex.weixiaobao.adapter.ExpandOrderAdapter;
import com.solvevex.weixiaobao.adapter.MediaOrderAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.ToolUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchOrderActivity extends Activity implements AdapterView.OnItemClickListener {
    private EditText etSearch;
    private ImageView ivClean;
    private TextView tvCancle;
    private ListView lvArticles;
    private ListView lvHistory;
    private LinearLayout llHistory;
    private TextView tvMix;
    private RelativeLayout rlMix;
    private Gson gson;
    /**
     * One-based page sent to the server; searchArticle resets it to 1, the scroll listener
     * increments it, and the finish callbacks read it to decide whether to clear old rows.
     */
    private int page = 1;
    /**
     * Set by onScroll while the last row is on screen and consumed by onScrollStateChanged, so one
     * idle event asks for one page.
     */
    private boolean isBottom = false;
    /**
     * True from the start of a request until its result or failure is shown.
     */
    private boolean isLoading = false;
    /**
     * Set when a page comes back empty; a new search clears it.
     */
    private boolean isEnd = false;
    /**
     * The worker of the latest request; results from any other worker are ignored.
     */
    private Thread loadThread;
    /**
     * Types 0, 2 and 3 take the expand-order endpoint and ExpandOrderAdapter; every other value
     * takes the media-order endpoint and MediaOrderAdapter.
     */
    private int type = 0;
    private View vFooterMore;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    private FrameLayout flContent;
    private LinearLayout llNoHistory;
    /**
     * Never changed in this class, so an empty status filter is always sent.
     */
    private String status = "";
    private ExpandOrderAdapter expandOrderAdapter;
    private MediaOrderAdapter mediaOrderAdapter;
    private int EXPAND_TYPE =0;                 //公众号
    private int EXPAND_PERSONAL_TYPE = 2;       //个人号
    private int EXPAND_DOC_TYPE = 3;             //文档
    private int MEDIA_TYPE =1;              //媒体账号
    /**
     * Taken from the "is_my" extra (default 0); when it is 1, ads_type is left empty; also handed
     * to both adapters.
     */
    private int is_my_order;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this,R.color.gobal_color);
        setContentView(R.layout.activity_search);
        // The extras are read before initView because the search hint depends on type.
        type = getIntent().getIntExtra("type", 0);
        is_my_order = getIntent().getIntExtra("is_my", 0);
        id =  getIntent().getStringExtra("id");
        initView();
        bindView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderSearchPage");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        etSearch = (EditText) findViewById(R.id.et_article_search);
        if (type == MEDIA_TYPE) {
            etSearch.setHint("微信号/订单号");
        } else {
            etSearch.setHint("推广标的/订单号");
        }
        ivClean = (ImageView) findViewById(R.id.iv_clean_search);
        lvArticles = (ListView) findViewById(R.id.lv_search_result);
        vFooterMore = View.inflate(this, R.layout.footer_more, null);
        lvArticles.setHeaderDividersEnabled(false);
        lvArticles.setFooterDividersEnabled(false);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        lvHistory = (ListView) findViewById(R.id.lv_arc_his);
        tvMix = (TextView) findViewById(R.id.tv_arc_mix);
        rlMix = (RelativeLayout) findViewById(R.id.rl_arc_mix);
        llHistory = (LinearLayout) findViewById(R.id.ll_search_harc);
        llNoHistory = (LinearLayout) findViewById(R.id.ll_no_history);
        flContent = (FrameLayout) findViewById(R.id.fl_arc);
        gson = new Gson();
    }

    private void bindView() {

        lvArticles.setOnItemClickListener(this);
        lvArticles.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: on page 1 the user scrolls to the last row and lets go, so the idle
                // state arrives with isBottom true, page becomes 2 and the current text is
                // searched again.
                if (isBottom && !isLoading && !isEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    page++;
                    showSearchResult(etSearch.getText().toString(), page);
                    isBottom = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                isBottom = false;
                // Example: first visible 10 plus 5 visible equals a total of 15, so the last row
                // (the footer, if attached) is showing.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isBottom = true;
                }
            }
        });

        rlMix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.isLogin(SearchOrderActivity.this)) {
                    MobclickAgent.onEvent(SearchOrderActivity.this, "Compose");
                    Intent it = new Intent(SearchOrderActivity.this, MixNewsActivity.class);
                    // The composer opens only for a logged-in user; request code 20.
                    startActivityForResult(it, 20);
                }

            }
        });

        findViewById(R.id.tv_cancle_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while there is text.
                if ("".equals(etSearch.getText().toString())) {
                    ivClean.setVisibility(View.GONE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });

        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
                etSearch.requestFocus();
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search; returning true consumes it, and
                // other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchArticle();
                    return true;
                }
                return false;

            }
        });
    }

    private void searchArticle() {
        // An empty query does nothing and leaves the current list as it is.
        if (!"".equals(etSearch.getText().toString())) {
            page = 1;
            isEnd = false;
            // Same type test as in loadSearchArticles, so the adapter the finish callback uses is
            // the one just created; a new empty adapter drops the previous query's rows.
            if(type == EXPAND_TYPE||type==EXPAND_PERSONAL_TYPE||type==EXPAND_DOC_TYPE){
                expandOrderAdapter = new ExpandOrderAdapter(this, new JSONArray(), is_my_order);
                lvArticles.setAdapter(expandOrderAdapter);
            }else{
                mediaOrderAdapter = new MediaOrderAdapter(this, new JSONArray(), is_my_order);
                lvArticles.setAdapter(mediaOrderAdapter);
            }
            showSearchResult(etSearch.getText().toString(), page);
            llHistory.setVisibility(View.GONE);
            llNoHistory.setVisibility(View.GONE);
            flContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter page shadows the field; each call starts its own thread because the HTTP call
     * blocks until the response arrives.
     */
    private void showSearchResult(final String content, final int page) {
        isLoading = true;
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadSearchArticles(content, page);
            }
        });
        loadThread.start();
    }

    private void loadSearchArticles(String content, int page) {
        // The loading footer is posted before the request so it shows while the call is in flight.
        setSearchLoading();
        try {

            JSONObject json;
            JSONArray jaData;
            String ads_type = "";
            // A category is sent only when not listing the user's own orders: type 0 gives "gzh",
            // 3 gives "doc", 2 gives "grh"; otherwise it stays empty.
            if(is_my_order!=1){
                if(type == EXPAND_TYPE){
                    ads_type = "gzh";
                }else if(type == EXPAND_DOC_TYPE){
                    ads_type = "doc";
                }else if(type == EXPAND_PERSONAL_TYPE){
                    ads_type = "grh";
                }
            }
            // The expand endpoint takes page, status, an empty string, ads_type, id and the query;
            // the media endpoint takes page, status, id and the query. Any exception, including a
            // missing "data" array, is printed, then the footer shows a failure message and page
            // steps back so the same page can be asked for again.
            if(type == EXPAND_TYPE || type == EXPAND_DOC_TYPE || type==EXPAND_PERSONAL_TYPE){
                json = WxbHttpComponent.getInstance().getExpandOrder(page,status,"",ads_type,id,content);
                jaData = json.getJSONArray("data");
                loadExpandFinish(jaData);
            }else{
                json = WxbHttpComponent.getInstance().getMediaOrder(page,status,id,content);
                jaData = json.getJSONArray("data");
                loadMediaFinish(jaData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            final Thread requester = Thread.currentThread();
            final int failedPage = page;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (requester != loadThread) {
                        return;
                    }
                    isLoading = false;
                    SearchOrderActivity.this.page = failedPage - 1;
                    tvLoadMore.setText("加载失败");
                    pbLoadProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    private void setSearchLoading() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lvArticles.setVisibility(View.VISIBLE);
                // The footer is added at most once; the finish callbacks remove it when rows
                // exist, so later pages add it again.
                if (lvArticles.getFooterViewsCount() == 0) {

                    lvArticles.addFooterView(vFooterMore);
                }
                tvLoadMore.setText(R.string.loading);
                pbLoadProgress.setVisibility(View.VISIBLE);
            }
        });
    }


    private void loadExpandFinish(final JSONArray data) {
        final Thread requester = Thread.currentThread();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                    if (requester != loadThread) {
                        return;
                    }
                    isLoading = false;
                    if (data.length() > 0) {
                        // This reads the field page, not the requested page; page 1 replaces the
                        // old rows and later pages append.
                        if (page == 1) {
                            expandOrderAdapter.clear();
                        }
                        expandOrderAdapter.addAllData(data);
                        tvLoadMore.setText(R.string.load_finish);
                        hideKeyboard();
                    } else {
                        tvLoadMore.setText(R.string.load_no_data);
                        isEnd = true;
                    }
                    // With rows present the footer is removed; only an entirely empty result keeps
                    // it, now showing the no-orders text with the spinner hidden.
                    if (expandOrderAdapter.getCount() > 0) {
                        if (lvArticles.getFooterViewsCount() > 0) {
                            lvArticles.removeFooterView(vFooterMore);
                        }
                    } else {
                        tvLoadMore.setText("暂无相关订单");
                       pbLoadProgress.setVisibility(View.GONE);
                    }
            }
        });
    }

    /**
     * Same flow as loadExpandFinish, applied to mediaOrderAdapter.
     */
    private void loadMediaFinish(final JSONArray data) {
        final Thread requester = Thread.currentThread();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (requester != loadThread) {
                    return;
                }
                isLoading = false;
                if (data.length() > 0) {
                    if (page == 1) {
                        mediaOrderAdapter.clear();
                    }
                    mediaOrderAdapter.addAllData(data);
                    tvLoadMore.setText(R.string.load_finish);
                    hideKeyboard();
                } else {
                    tvLoadMore.setText(R.string.load_no_data);
                    isEnd = true;
                }
                if (mediaOrderAdapter.getCount() > 0) {
                    if (lvArticles.getFooterViewsCount() > 0) {
                        lvArticles.removeFooterView(vFooterMore);
                    }
                } else {
                    tvLoadMore.setText("暂无相关订单");
                    pbLoadProgress.setVisibility(View.GONE);
                }


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("OrderSearchPage");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Called only after a page with rows arrives; uses the search box's window token, so it
        // works while no view has focus.
        InputMethodManager im = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        im.hideSoftInputFromWindow(etSearch
                        .getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
