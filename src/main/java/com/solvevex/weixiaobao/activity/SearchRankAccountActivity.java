/*
 * Searches accounts by name or account id, lists them in pages, and keeps each row's followed flag
 * current through a broadcast. A search action calls searchAccount, which rejects empty text,
 * stores the text in key, and then either hides the list or calls showSearchList. showSearchList
 * resets to page 1, and loadAccounts builds a new adapter over a fresh data list. loadAccounts
 * queries WxbHttpComponent on a background thread, appends the parsed rows to data and posts the
 * redraw to the main thread. Scrolling to the bottom loads the next page for the same key.
 * MyBroadcastReceiver, registered in onCreate and unregistered in onDestroy, marks matching rows
 * in data as followed.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.SearchRankAccountsAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.entity.SearchRankAccountData;
import com.solvevex.weixiaobao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：搜索排行榜公众号
 */
public class SearchRankAccountActivity extends Activity {

    private EditText etSearch;
    private TextView tvTips;
    private LinearLayout llAccountBox;
    private int page = 1;
    private boolean isBottom = false;

    private ImageView ivClean;
    private TextView tvCancle;
    private ListView lv;
    /**
     * Recreated for every page 1 and bound to data. It must wrap the same list that loadAccounts
     * appends to, or new rows will not appear.
     */
    SearchRankAccountsAdapter mAdapter;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    private View vFooterMore;
    /**
     * Last submitted search text. Paging reuses it, so editing the box without searching again
     * does not change later pages.
     */
    private String key = "";
    private Gson gson;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Rows shown by mAdapter. The list is replaced on page 1, appended to on the main thread after
     * each page, and searched by the receiver on the main thread.
     */
    List<SearchRankAccountData> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_search_account);
        gson = new Gson();
        initView();
        setView();

        // The receiver lives from here until onDestroy. Its action string must match the one the
        // sender broadcasts.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BANGDAN_FOLLOW_ACCOUNT");
        registerReceiver(mBroadcastReceiver, intentFilter);


    }

    private void setView() {
        etSearch.setHint("输入公众号名称或微信号");
        tvTips.setVisibility(View.GONE);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ("".equals(etSearch.getText().toString())) {
                    ivClean.setVisibility(View.GONE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });


        //滑到底了,加载
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Same paging rule as a stop at the bottom: page is advanced once and isBottom is
                // cleared, so an idle event without new scrolling does not repeat the load.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
                    page++;
                    //加载数据
                    loadAccounts(key, page);
                    isBottom = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //第一个可见项加上可见项数等于总行数，则代表滑到最底部
                isBottom = (totalItemCount == firstVisibleItem + visibleItemCount);
            }
        });


        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    // The search action is consumed even when searchAccount rejects empty text and
                    // only shows a toast.
                    SearchRankAccountActivity.this.searchAccount();
                    return true;

                }
                return false;
            }
        });

    }


    private void initView() {
        etSearch = (EditText) findViewById(R.id.et_search_account);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        ivClean = (ImageView) findViewById(R.id.iv_search_account_clean);
        llAccountBox = (LinearLayout) findViewById(R.id.account_box);

        tvCancle = (TextView) findViewById(R.id.tv_cancle_search);
        lv = (ListView) findViewById(R.id.lv_search_account);
        vFooterMore = View.inflate(this, R.layout.footer_more, null);
        lv.setHeaderDividersEnabled(false);
        lv.setFooterDividersEnabled(false);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);


        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setText("");

            }
        });

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchRankAccountActivity.this.finish();
            }
        });
    }

    private void searchAccount() {
        // Both tests reject only empty text; any non-empty text, including spaces, is accepted.
        if (!TextUtils.isEmpty(etSearch.getText().toString()) &&
                !"".equals(etSearch.getText().toString())) {

            key = etSearch.getText().toString();
            tvTips.setVisibility(View.GONE);

            // Text containing the fixed article-address prefix only hides the list, and no request
            // is made for it.
            if (key.contains("http://mp.weixin.qq.com/")) {
                lv.setVisibility(View.GONE);

            } else {
                //通过微信公众号名称搜索
                showSearchList();
            }

            // The keyboard is hidden in both branches once the text has been accepted.
            hideKeyboard();


        } else {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The adapter and footer are cleared before loading, so old results vanish at once.
     * loadAccounts then re-adds the footer and installs a new adapter for page 1.
     */
    private void showSearchList() {
        llAccountBox.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
        lv.setAdapter(null);


        if (lv.getFooterViewsCount() > 0) {
            lv.removeFooterView(vFooterMore);
        }
        page = 1;
        //加载这一页的数据
        loadAccounts(key, page);


    }


    /**
     * Puts the footer into its loading state, then fetches one page on a new thread using the key
     * field. When errcode is 0, the rows are parsed with Gson and appended to data. A non-empty
     * page removes the footer and redraws the list; an empty page leaves the footer showing the
     * end-of-list text. A reply with no errcode, or a non-zero one, changes nothing. Any exception
     * is shown as a toast and sets the end-of-list text.
     */
    private void loadAccounts(final String keyWord, final int page) {

        if (lv.getFooterViewsCount() == 0) {
            lv.addFooterView(vFooterMore);
        }
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);

        // Page 1 starts a new list and a new adapter, so earlier results are dropped; later pages
        // append to this same list.
        if (page == 1) {
            data = new ArrayList<>();
            mAdapter = new SearchRankAccountsAdapter(-1, this, data, true);
            lv.setAdapter(mAdapter);
        }

        final List<SearchRankAccountData> target = data;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject accounts = WxbHttpComponent.getInstance().searchAccounts(key, page);
                    if (accounts.has("errcode")) {
                        int errcode = accounts.getInt("errcode");
                        if (errcode == 0) {
                            JSONArray array = accounts.getJSONArray("data");
                            final List<SearchRankAccountData> list = new ArrayList<>();
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject row = array.getJSONObject(i);
                                    SearchRankAccountData articleData = gson.fromJson(row.toString(), SearchRankAccountData.class);

                                    list.add(articleData);
                                }
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (target != data) {
                                        return;
                                    }

                                    if (list.size() > 0) {
                                        // Rows are added here on the main thread, with the adapter's notification.
                                        data.addAll(list);
                                        lv.removeFooterView(vFooterMore);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        pbLoadProgress.setVisibility(View.GONE);
                                        tvLoadMore.setText("暂无更多数据.");
                                    }
                                }
                            });

                        }
                    }
                } catch (final Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(SearchRankAccountActivity.this, e.getMessage());
                            pbLoadProgress.setVisibility(View.GONE);
                            tvLoadMore.setText("暂无更多数据.");
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    private void hideKeyboard() {
        InputMethodManager im = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause under the same page name, so this
        // screen's visits are timed.
        MobclickAgent.onPageStart("GZ_TJGZdeGZH");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GZ_TJGZdeGZH");
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate, so no broadcasts reach this activity after
        // it is destroyed.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * For the follow action, finds the first row whose wx_origin_id equals the broadcast id, sets
     * its followed flag to 1 and redraws the list. The loop stops at the first match, so later
     * rows with the same id are left unchanged.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("BANGDAN_FOLLOW_ACCOUNT".equals(intent.getAction())) {
                String id = intent.getStringExtra("id");
                for (int i = 0; i < data.size(); i++) {
                    SearchRankAccountData accountData = data.get(i);
                    if (id.equals(accountData.getWx_origin_id())) {
                        accountData.setIs_followed_by_user(1);
                        data.set(i, accountData);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }


}
