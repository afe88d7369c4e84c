/*
 * Searches accounts by name or alias and lists the results page by page in SearchBlackAdapter.
 * Typing toggles a clear button, and the keyboard's search action starts a fresh query at page 1.
 * Scrolling to the bottom and stopping loads the next page using the current text. Each reply's
 * rows become maps of id, wx_alias, wx_name and qrcode_url, which are applied on the main thread
 * while a footer view shows the loading or no-result state. The adapter also receives the caller's
 * ids, and an ADD_BLACK_ACCOUNT broadcast, listened for during the activity's lifetime, closes the
 * page.
 */
package com.solvevex.weixiaobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.SearchBlackAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.func.RoundRectImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加黑名单的页面
 */
public class AddBlackAccountActivity extends AppCompatActivity {

    private EditText etArticleUrl;
    private ImageView ivClean;
    private LinearLayout llAccountBox;
    private TextView tvNickName;
    private TextView tvAlias, bFollow, tvTopTip, bHas;
    private ListView listview;
    private RoundRectImageView ivHeadImg;
    private RelativeLayout llup, lldown;
    private TextView tvup, tvdown;
    private View vFooterMore;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    private SearchBlackAdapter mAdapter;
    View viewBlack;
    /**
     * Page of the latest request: a new search resets it to 1 and each bottom-scroll load raises
     * it by one. searchFinish reads this field to decide whether to clear the old rows.
     */
    private int page = 1;
    /**
     * Set by onScroll while the last row is visible and cleared by onScrollStateChanged once a
     * load has started, so a scroll that stops at the bottom triggers one load.
     */
    private boolean isBottom = false;
    private String key = "";
    /**
     * Ids handed in under the "ids" extra and forwarded to the adapter; the list stays empty when
     * the extra is absent.
     */
    private ArrayList<String> ids = new ArrayList<>();
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_search_account);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bar != null) {
            bar.setElevation(0);
        }
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ADD_BLACK_ACCOUNT");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity does.
        registerReceiver(mBroadcastReceiver, intentFilter);
        initView();
        setView();
        if (getIntent().getExtras().containsKey("ids")) {
            ids = getIntent().getExtras().getStringArrayList("ids");
        }
        mAdapter = new SearchBlackAdapter(new ArrayList<HashMap<String, String>>(),this,ids);
        listview.setAdapter(mAdapter);
    }

    private void setView() {
        etArticleUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the box holds text.
                if("".equals(etArticleUrl.getText().toString())){
                    ivClean.setVisibility(View.GONE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loads the next page of the last searched text, even if the box was edited since.
                // Clearing isBottom stops a second idle event from loading the
                // same page again.
                if (scrollState == SCROLL_STATE_IDLE && isBottom) {
                    page++;
                    loadFollowArticles(page, key);
                    isBottom = false;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Bottom test: with 20 items in total, first visible 12 and 8 visible, 12 + 8
                // equals 20, so isBottom becomes true. Any position that leaves rows below resets
                // it.
                if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
                    isBottom = true;
                } else {
                    isBottom = false;
                }
            }
        });
        etArticleUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key starts a search. page is reset even when the box
                // is empty, but no request is sent then. Returning true consumes the action, and
                // false leaves other actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1;
                    if(!"".equals(etArticleUrl.getText().toString())){
                        mAdapter.clear();
                        key = etArticleUrl.getText().toString();
                        loadFollowArticles(page, key);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The page parameter shadows the field. searchFinish reads the field, which both callers pass
     * in, so the two hold the same value.
     */
    private void loadFollowArticles(int page, String cont) {
        try {
            // The footer shows the loading text and spinner before the request, so the user sees
            // progress while waiting.
            setSearchLoading();
            WxbHttpComponent.getInstance().searchExpandAccount(page, cont, new WxbHttpComponent.HttpCallback() {
                public void exec(Response response) throws IOException {
                    String res = response.body().string();
                    try {
                        final JSONObject jsonObject = new JSONObject(res);
                        // Only replies with errcode 0 reach searchFinish; other replies and parse
                        // errors leave the list as it was.
                        if (jsonObject.has("errcode") && jsonObject.getInt("errcode") == 0) {
                            JSONArray jaData = jsonObject.getJSONArray("data");
                            ArrayList<HashMap<String, String>> alData = new ArrayList<HashMap<String, String>>();
                            // Every row must carry all four keys, because getString throws on a
                            // missing one and the catch below then drops the whole page.
                            for (int i = 0; i < jaData.length(); i++) {
                                JSONObject row = jaData.getJSONObject(i);
                                HashMap<String,String> map = new HashMap<String, String>();
                                map.put("id", row.getString("id"));
                                map.put("wx_alias", row.getString("wx_alias"));
                                map.put("wx_name", row.getString("wx_name"));
                                map.put("qrcode_url", row.getString("qrcode_url"));
                                alData.add(map);
                            }
                            searchFinish(alData, 0);
                        } else {
                            searchFailed();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        searchFailed();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void searchFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (page > 1) {
                    page--;
                }
                searchFinish(new ArrayList<HashMap<String, String>>(), 0);
            }
        });
    }

    private void setSearchLoading() {
        listview.setVisibility(View.VISIBLE);    //显示列表
        // The count check keeps the same footer from being added twice when a later page loads
        // while it is still attached.
        if(listview.getFooterViewsCount() == 0) {
            listview.addFooterView(vFooterMore);    //添加FooterView
        }
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);
    }

    private void searchFinish(final ArrayList<HashMap<String, String>> data,final int sortTag) {
        // Posted to the main looper because it changes the adapter and views from inside the
        // network callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A non-empty first page clears the old results and hides the keyboard; later
                // pages go to setData without clearing first.
                if (data.size() > 0) {
                    if (page == 1){
                        mAdapter.clear();
                        hideKeyboard();
                    }
                    mAdapter.setData(data);
                    tvLoadMore.setText(R.string.load_finish);
                } else {
                    tvLoadMore.setText("暂无搜索结果");
                }
                // Once the adapter holds any rows the footer is removed, and setSearchLoading adds
                // it back on the next request. With no rows at all, the footer stays with the
                // no-result text and its spinner hidden.
                if (mAdapter.getCount() > 0){
                    listview.removeFooterView(vFooterMore);
                } else {
                    tvLoadMore.setText("暂无搜索结果");
                    pbLoadProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initView() {

        viewBlack = findViewById(R.id.view_black);
        // The shared search layout is adapted here: the black overlay and the top tip are hidden,
        // and the hint asks for a name or account number.
        viewBlack.setVisibility(View.GONE);
        etArticleUrl = (EditText) findViewById(R.id.et_search_account);
        etArticleUrl.setHint("微信名/微信号");
        bFollow = (TextView) findViewById(R.id.btn_follow_item);
        bHas = (TextView) findViewById(R.id.btn_follow_has);
        ivClean = (ImageView) findViewById(R.id.iv_search_account_clean);
        llAccountBox = (LinearLayout) findViewById(R.id.account_box);
        tvNickName = (TextView) findViewById(R.id.nick_name);
        tvTopTip = (TextView) findViewById(R.id.tv_search_tip);
        tvTopTip.setVisibility(View.GONE);
        tvAlias = (TextView) findViewById(R.id.alias);
        ivHeadImg = (RoundRectImageView) findViewById(R.id.headimg);
        listview = (ListView) findViewById(R.id.lv_search_account);
        llup = (RelativeLayout) findViewById(R.id.ll_search_account_up);
        lldown = (RelativeLayout) findViewById(R.id.ll_search_account_down);
        tvup = (TextView) findViewById(R.id.tv_search_down);
        tvdown = (TextView) findViewById(R.id.tv_search_up);
        // The footer is inflated once and reused; setSearchLoading and searchFinish drive its text
        // and progress bar.
        vFooterMore = View.inflate(this, R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etArticleUrl.setText("");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    private void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the search box's window token, so it works while no view has focus; HIDE_NOT_ALWAYS
        // leaves the keyboard open if it was shown with SHOW_FORCED.
        im.hideSoftInputFromWindow(etArticleUrl.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked even though the filter admits only this one. The text is
            // cleared and the keyboard hidden before the page finishes.
            if ("ADD_BLACK_ACCOUNT".equals(intent.getAction())){
                etArticleUrl.setText("");
                hideKeyboard();
                finish();
            }

        }
    }
}
