/*
 * Shows a paged list of per-article statistics for the current account over roughly the last
 * month, fetched from the WeChat platform's message-analysis endpoint. onResume clears the adapter
 * and requests page 1. Stopping a scroll with the last row visible increments curPage and calls
 * loadData again, which appends the new rows to the shared ImgTxtAdapter. The response callback
 * posts its view changes back through a main-looper Handler. Tapping a row passes that row's JSON,
 * which the adapter stores as the row view's tag, to ImgTxtDetailActivity.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImgTxtActivity extends AppCompatActivity {
    /**
     * Read once in onCreate; its token goes into every request, so it must be set before the first
     * loadData in onResume.
     */
    private Account account;
    private ProgressBar pbLoadProgress;
    private TextView tvLoadMore;
    private ListView listView;
    /**
     * Created lazily by the first loadData call and null until then, which is why onResume checks
     * it before clearing.
     */
    private ImgTxtAdapter mAdapter;
    /**
     * Inflated once and reused: added to the list while a page loads, then removed or turned into
     * a notice when the response arrives.
     */
    private View vFooterMore;
    /**
     * Cleared when a successful response has no list field; from then on loadData returns at once.
     * onResume sets it back to true.
     */
    private boolean hasMore = true;
    private int prevPage = 0;
    /**
     * 1-based page number sent as page_num; reset to 1 by onResume and incremented on each
     * scroll-to-bottom.
     */
    private int curPage = 1;
    private int nextPage = 2;
    /**
     * Written by onScroll as first visible position plus visible count minus one: with position 4
     * first and 3 rows visible, it is 6.
     */
    private int lastItemIndex; // 当前ListView中最后一个Item的索引

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_func_imgtxt);

        account = WebchatComponent.getCurrentAccountInfo();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        // initView must run first because setView attaches listeners to the listView it looks up.
        initView();
        setView();
    }

    private void initView() {
        vFooterMore = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        listView = (ListView) findViewById(R.id.imgtext_list);
    }

    private void setView() {
        // 响应用于单击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter sets this tag only after a row's fields parse, so the detail screen
                // receives exactly the JSON shown in that row.
                String tableData = (String) view.getTag();

                // 在新的Activity中查看图文详情
                Intent it = new Intent(ImgTxtActivity.this, ImgTxtDetailActivity.class);
                it.putExtra("table_data", tableData);
                startActivity(it);
            }
        });

        // 监听组件滚动状态
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (lastItemIndex == mAdapter.getCount() - 1) {
                        // 加载更多功能的代码
                        curPage++;
                        loadData(curPage);
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
                // Positions count header and footer views too, so while the loading footer is
                // visible this can exceed the adapter's last index.
                lastItemIndex = (firstVisiableItem + visibleItemCount - 1);

            }
        });
    }

    /**
     * 加载数据
     *
     * @param page
     */
    public void loadData(final int page) {

        // Once the server has reported no list, loadData returns here and no footer or request is
        // made.
        if (!hasMore) // 如果已经不再有更多数据
            return;

        // The footer shows the loading text and spinner until the callback removes it or replaces
        // its text.
        listView.removeFooterView(vFooterMore);
        listView.addFooterView(vFooterMore);
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);


        // The adapter is set only once, so later pages append to the same data instead of
        // replacing the list.
        if (listView.getAdapter() == null) {
            mAdapter = new ImgTxtAdapter(MyApplication.getMyContext(), new JSONArray());
            listView.setAdapter(mAdapter);
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        // end_date is yesterday, formatted as year-month-day.
        String endDate = simpleDateFormat.format(calendar.getTime());

        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.DAY_OF_MONTH, -31);
        // begin_date is 31 days back, so a request made on day D covers D-31 through D-1.
        String beginDate = simpleDateFormat.format(calendar1.getTime());


        WechatRequest wechatRequest = new WechatRequest("https://mp.weixin.qq.com/misc/appmsganalysis?action=all", account);
        wechatRequest.setQuery("begin_date", beginDate);
        wechatRequest.setQuery("end_date", endDate);
        wechatRequest.setQuery("order_by", "1");
        wechatRequest.setQuery("order_direction", "2");
        wechatRequest.setQuery("page_num", page + "");
        // Three rows per page, so each scroll-to-bottom adds at most three items.
        wechatRequest.setQuery("page_size", "3");
        wechatRequest.setQuery("token", account.getToken());
        wechatRequest.setQuery("lang", "zh_CN");
        wechatRequest.setQuery("f", "json");
        // A fresh random number per call makes every request's query string distinct.
        wechatRequest.setQuery("random", "" + Math.random());

        // View changes below go through a main-looper Handler, so they run on the UI thread
        // whichever thread calls exec.
        WechatRequestComponent.call(this, wechatRequest, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String reponseStr) throws IOException {
                try {
                    JSONObject respJSONObject = new JSONObject(reponseStr);
                    JSONObject baseRespJSONObject = respJSONObject.getJSONObject("base_resp");
                    // Only ret == 0 counts as success; any other value shows a failure notice in
                    // the footer.
                    if (baseRespJSONObject.getInt("ret") == 0) {

                        // total_article_data arrives as a JSON string inside the response, so it
                        // is parsed a second time here.
                        JSONObject totalArticleData = new JSONObject(respJSONObject.getString("total_article_data"));
                        final JSONArray data;
                        if (totalArticleData.has("list")) {
                            data = totalArticleData.getJSONArray("list");
                        } else {
                            data = null;
                            // A successful response without list ends paging for the rest of this
                            // activity's life.
                            hasMore = false;
                        }

                        Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 执行更新界面的UI操作
                                if (data == null || data.length() == 0) {
                                    // An empty first page keeps the footer but swaps the spinner
                                    // for a notice text. An empty later page just removes the
                                    // footer.
                                    if (page == 1) {
                                        tvLoadMore.setText("仅统计了图文发出后7天内的数据，请知悉。");
                                        pbLoadProgress.setVisibility(View.GONE);
                                    } else {
                                        listView.removeFooterView(vFooterMore);
                                    }
                                } else {
                                    // 移除footer
                                    listView.removeFooterView(vFooterMore);
                                    // Rows are appended first and then the list is notified, so
                                    // the new items are drawn in one refresh.
                                    mAdapter.addItems(data);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });

                    } else {
                        showLoadFailed();
                    }

                } catch (Exception e) {
                    // A parse failure is printed and the footer shows a failure notice.
                    e.printStackTrace();
                    showLoadFailed();
                }

            }
        });
    }

    private void showLoadFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                tvLoadMore.setText("加载失败，请稍后重试");
                pbLoadProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including a return from the detail screen, reloads from page 1 with an
        // emptied adapter, so rows are not duplicated.
        curPage = 1;
        hasMore = true;
        if (mAdapter != null) {
            mAdapter.removeAllItem();
        }
        loadData(curPage);

        // Page timing starts here and ends in onPause, so the two calls must stay paired.
        MobclickAgent.onPageStart("MaterialAnalyzePage");
        //统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd("MaterialAnalyzePage");
        MobclickAgent.onPause(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true with no items added, so the menu only adds the Up arrow set in onCreate.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                break;

        }

        return true;
    }

}
