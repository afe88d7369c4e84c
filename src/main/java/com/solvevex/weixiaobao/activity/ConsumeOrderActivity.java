/*
 * Shows a paged list of the user's orders whose status comes from the "tag" extra. Each page is
 * fetched from WxbHttpComponent.getExpandOrder on a new thread, and the results are posted back to
 * the main thread. The footer view vFooterMore shows progress. setLoading adds the footer back
 * when it is missing, and loadFinish removes it once the adapter has rows. Scrolling to the end
 * and letting the list settle raises the page field and fetches the next page. A comma in the
 * status decides which page name the analytics calls report, and menu item 10 opens a search that
 * takes the same status.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ExpandOrderAdapter;
import com.solvevex.weixiaobao.advert.SearchOrderActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumeOrderActivity extends AppCompatActivity {
    LinearLayout llCont;
    LinearLayout llTip;
    ListView lvArticles;
    TextView tvAdd;
    /**
     * Set on every onScroll and read when scrolling stops, so a new page loads only if the list is
     * at its end at that moment.
     */
    private boolean isBottom = false;
    private View vFooterMore;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    private ExpandOrderAdapter articlesAdapter;
    /**
     * Starts at 1 and increases with each page. A failed load steps it back so that page is
     * requested again. loadFinish compares it to 1 to decide whether to clear the adapter before
     * appending.
     */
    int page = 1;
    private String order_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.layout_order_list);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Elevation exists only from API 21. Setting it to 0 removes the action bar shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            actionBar.setElevation(0);
        initView();
        // Read before the adapter and the first load, because loadTopArticles and the analytics
        // calls in onResume and onPause use it.
        order_type = getIntent().getStringExtra("tag");

        if (order_type.contains(",")) {
        }

        // The adapter starts empty. Rows arrive only through addAllData in loadFinish.
        articlesAdapter = new ExpandOrderAdapter(ConsumeOrderActivity.this,  new JSONArray(), 1);
        lvArticles.setAdapter(articlesAdapter);

        loadArticleData(page);

        lvArticles.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Waits for SCROLL_STATE_IDLE so a fling that passes the end fetches one page, not
                // one for every scroll callback. Clearing isBottom stops a second idle event from
                // loading again before the next onScroll.
                if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    page++;
                    loadArticleData(page);
                    isBottom = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer counts as an item. For example, firstVisibleItem 10 plus
                // visibleItemCount 5 equals totalItemCount 15, so the last row, usually the
                // footer, is on screen.
                isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
    }

    private void loadArticleData(final int page) {
        // Runs the network call off the main thread. The UI updates are posted back in setLoading
        // and loadFinish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadTopArticles(page);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (order_type.contains(",")) {
            MobclickAgent.onPageStart("Glod_FrozenAccountPage"); //手动统计页面
        } else {
            MobclickAgent.onPageStart("Gold_ActualConsumptionPage"); //手动统计页面
        }

        MobclickAgent.onResume(ConsumeOrderActivity.this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (order_type.contains(",")) {
            MobclickAgent.onPageEnd("Glod_FrozenAccountPage"); //手动统计页面
        } else {
            MobclickAgent.onPageEnd("Gold_ActualConsumptionPage"); //手动统计页面
        }

        MobclickAgent.onPause(ConsumeOrderActivity.this);
    }

    /**
     * If the request or the parse throws, the stack trace is printed and loadFailed resets the
     * footer and steps the page back so the next scroll asks for it again.
     */
    private void loadTopArticles(int page) {

        setLoading();
        JSONArray data;

        try {
            JSONObject topobj;
            // Empty strings are passed for the filters this screen does not use. Only the page,
            // the status and "gzh" change the query.
            topobj = WxbHttpComponent.getInstance().getExpandOrder(page, order_type, "", "gzh", "", "");
            data = topobj.getJSONArray("data");

            loadFinish(data);
        } catch (Exception e) {
            e.printStackTrace();
            loadFailed(page);
        }

    }

    private void loadFailed(final int failedPage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (page == failedPage) {
                    page = failedPage - 1;
                }
                tvLoadMore.setText(R.string.load_no_data);
                pbLoadProgress.setVisibility(View.GONE);
            }
        });
    }

    private void setLoading() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The footer may have been removed by an earlier loadFinish, so it is added back
                // before the loading text is shown.
                if (lvArticles.getFooterViewsCount() == 0) {
                    lvArticles.addFooterView(vFooterMore);
                }
                tvLoadMore.setText(R.string.loading);
                pbLoadProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadFinish(final JSONArray data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // An empty page keeps the current rows and only changes the footer text. When the
                // field page is 1, the rows are replaced rather than appended.
                if (data.length() > 0) {
                    if (page == 1) {
                        articlesAdapter.clear();
                    }
                    articlesAdapter.addAllData(data);
                    tvLoadMore.setText(R.string.load_finish);
                } else {
                    tvLoadMore.setText(R.string.load_no_data);
                }
                // The footer stays only when the list is still empty. In that case it is turned
                // into a static no-data notice by hiding its spinner.
                if (articlesAdapter.getCount() > 0) {
                    if (lvArticles.getFooterViewsCount() > 0) {
                        lvArticles.removeFooterView(vFooterMore);
                    }
                } else {
                    tvLoadMore.setText("暂无数据.");
                    pbLoadProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initView() {

        vFooterMore = View.inflate(this, R.layout.footer_more, null);
        lvArticles = (ListView) findViewById(R.id.plv_single_article);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        llTip = (LinearLayout) findViewById(R.id.ll_freeze_coin);
        lvArticles.addFooterView(vFooterMore);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 10 is matched in onOptionsItemSelected. SHOW_AS_ACTION_ALWAYS keeps the search icon
        // in the bar instead of the overflow menu.
        menu.add(Menu.NONE, 10, 0, null).setIcon(R.mipmap.icon_arc_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 10:

                // Passes this screen's status as "status", so the search stays inside the same
                // order category.
                Intent data_intent = new Intent(ConsumeOrderActivity.this, SearchOrderActivity.class);
                data_intent.putExtra("type", 0);
                data_intent.putExtra("is_my", 1);
                data_intent.putExtra("id", "");
                data_intent.putExtra("status", order_type);

                startActivityForResult(data_intent, 10);
                break;

        }
        return true;
    }
}
