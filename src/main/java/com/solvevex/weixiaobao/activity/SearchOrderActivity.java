/*
 * Searches one account's orders by the text entered, using expand or media order requests and
 * adapters depending on the "type" extra. The IME search action resets paging, installs an empty
 * adapter and starts a worker thread. That thread calls WxbHttpComponent and posts every view
 * change to the main looper: the loading footer first, then the results. The "type", "is_my", "id"
 * and optional "status" extras shape each request and adapter. A compose entry also opens
 * MixNewsActivity for users who are logged in.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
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
import com.solvevex.weixiaobao.MixNewsActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ExpandOrderAdapter;
import com.solvevex.weixiaobao.adapter.MediaOrderAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.ToolUtil;

import org.json.JSONArray;

/**
 * 订单搜索页面
 */
public class SearchOrderActivity extends Activity implements AdapterView.OnItemClickListener {

    private EditText etSearch;
    private ImageView ivClean;
    private ListView lvArticles;
    private View vFooterMore;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    private ListView lvHistory;
    private RelativeLayout rlMix;
    private LinearLayout llHistory;
    private TextView tvCancle;
    private LinearLayout llNoHistory;
    private ImageView ivDel;
    private TextView tvMix;

    private FrameLayout flContent;
    private ExpandOrderAdapter expandOrderAdapter;
    private MediaOrderAdapter mediaOrderAdapter;
    /**
     * searchArticle sets this to 1; nothing in this class changes it after that. The finish
     * callbacks read this field, not their page argument, to decide whether to clear the adapter
     * before adding.
     */
    private int page = 1;
    private Gson gson;
    private boolean isBottom = false;
    private int type = 0;
    /**
     * Stays empty unless a "status" extra is given, and is sent with every request.
     */
    private String status = "";
    /**
     * Passed to both adapter constructors; OrderListActivity sends 0.
     */
    private int is_my_order;
    private int EXPAND_TYPE = 0;
    private int MEDIA_TYPE = 1;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_search);
        initView();
        // Read after initView but before any search, since every request and adapter uses these
        // values.
        type = getIntent().getIntExtra("type", 0);
        is_my_order = getIntent().getIntExtra("is_my", 0);
        id = getIntent().getStringExtra("id");
        if (getIntent().hasExtra("status")) {
            status = getIntent().getStringExtra("status");
        }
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
        // The field takes an order ID, which is sent as the request's search text.
        etSearch.setHint("订单ID");
        ivClean = (ImageView) findViewById(R.id.iv_clean_search);
        // Inflated once and reused: the footer is added when loading starts and removed once
        // results exist.
        vFooterMore = View.inflate(this, R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        lvArticles = (ListView) findViewById(R.id.lv_search_result);
        lvHistory = (ListView) findViewById(R.id.lv_arc_his);
        tvMix = (TextView) findViewById(R.id.tv_arc_mix);
        rlMix = (RelativeLayout) findViewById(R.id.rl_arc_mix);
        llHistory = (LinearLayout) findViewById(R.id.ll_search_harc);
        llNoHistory = (LinearLayout) findViewById(R.id.ll_no_history);
        ivDel = (ImageView) findViewById(R.id.iv_delete_his);
        flContent = (FrameLayout) findViewById(R.id.fl_arc);
        gson = new Gson();
    }

    private void bindView() {

        lvArticles.setOnItemClickListener(this);

        // 已登录时进入图文编辑页面
        rlMix.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the user is not logged in, the tap does nothing. Request code 20 has no
                // result handler here.
                if (ToolUtil.isLogin(SearchOrderActivity.this)) {
                    MobclickAgent.onEvent(SearchOrderActivity.this, "Compose");
                    Intent it = new Intent(SearchOrderActivity.this, MixNewsActivity.class);
                    startActivityForResult(it, 20);
                }
            }
        });
        //取消搜索状态
        findViewById(R.id.tv_cancle_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchOrderActivity.this.finish();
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
                // The clear icon is visible only while there is text. The ivClean listener's
                // setText("") fires this watcher, which hides the icon again.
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
                // Only the keyboard's search action starts a search. Returning true consumes it;
                // any other action goes to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchArticle();
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    private void searchArticle() {
        //搜索订单
        if (!"".equals(etSearch.getText().toString())) {
            //刷新订单列表
            page = 1;
            // Each search installs a new, empty adapter, so earlier results disappear before the
            // response arrives.
            if (type == EXPAND_TYPE) {
                expandOrderAdapter = new ExpandOrderAdapter(this, new JSONArray(), is_my_order);
                lvArticles.setAdapter(expandOrderAdapter);
            } else {
                mediaOrderAdapter = new MediaOrderAdapter(this, new JSONArray(), is_my_order);
                lvArticles.setAdapter(mediaOrderAdapter);
            }

            //开始加载搜索结果
            showSearchResult(etSearch.getText().toString(), page);

            // Swaps the history panels for the result frame.
            llHistory.setVisibility(View.GONE);
            llNoHistory.setVisibility(View.GONE);
            flContent.setVisibility(View.VISIBLE);
        }
    }


    //加载搜索结果
    private void showSearchResult(final String content, final int page) {
        // The request runs off the main thread; each search starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadSearchArticles(content, page);
            }
        }).start();
    }

    /**
     * Runs on the worker thread. It posts the loading state, fetches with page, status, id and the
     * search text, and passes the "data" array on. If any exception occurs, such as a missing
     * "data" key, it is printed and the footer shows a load failure with the spinner hidden.
     */
    private void loadSearchArticles(String content, int page) {
        setSearchLoading();
        try {
            JSONArray jaData;
            if (type == EXPAND_TYPE) {
                jaData = WxbHttpComponent.getInstance().getExpandOrder(page, status, id, content).getJSONArray("data");
                loadExpandFinish(jaData);
            } else {
                jaData = WxbHttpComponent.getInstance().getMediaOrder(page, status, id, content).getJSONArray("data");
                loadMediaFinish(jaData);
            }

        } catch (Exception e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    tvLoadMore.setText("加载失败");
                    pbLoadProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * View changes are posted to the main looper because this is called from the worker thread.
     * The footer is added only when none is present, so repeated searches don't stack footers.
     */
    private void setSearchLoading() {
        //UI线程
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lvArticles.setVisibility(View.VISIBLE);
                if (lvArticles.getFooterViewsCount() == 0) {
                    lvArticles.addFooterView(vFooterMore);
                }
                tvLoadMore.setText(R.string.loading);
                pbLoadProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs on the main thread. Three rows with page 1 clear the adapter, add the rows and remove
     * the footer, because the count is then 3. With no rows the adapter stays empty, since each
     * search starts with a fresh one, so "load_no_data" is replaced by "暂无相关订单", the spinner is
     * hidden and the footer stays.
     */
    private void loadExpandFinish(final JSONArray data) {
        //UI线程
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data.length() > 0) {
                    if (page == 1) {
                        expandOrderAdapter.clear();
                    }
                    expandOrderAdapter.addAllData(data);
                    tvLoadMore.setText(R.string.load_finish);
                    //刷新订单列表后隐藏键盘
                    hideKeyboard();
                } else {
                    tvLoadMore.setText(R.string.load_no_data);
                }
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
     * Same flow as loadExpandFinish, applied to the media adapter; a change to one should be made
     * to both.
     */
    private void loadMediaFinish(final JSONArray data) {
        //UI线程
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data.length() > 0) {
                    if (page == 1) {
                        mediaOrderAdapter.clear();
                    }
                    mediaOrderAdapter.addAllData(data);
                    tvLoadMore.setText(R.string.load_finish);
                    //刷新订单列表后隐藏键盘
                    hideKeyboard();
                } else {
                    tvLoadMore.setText(R.string.load_no_data);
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

    private void hideKeyboard() {
        // Hides the keyboard using the search box's window token, which needs no focused view.
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
