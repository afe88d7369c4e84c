/*
 * Shows the current account's mass-send history as a list that loads ten items per page while
 * scrolling. loadPage attaches a loading footer and calls the getSendAllHistory endpoint with
 * begin and count queries through WechatRequestComponent. It then posts the parsed msg_item array
 * to the main thread, where the items are appended to SendArticleAdapter and the footer is
 * removed. The scroll listener records the last visible position and requests the next page when
 * scrolling stops on the final adapter row.
 */
package com.solvevex.weixiaobao.func;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendArticleActivity extends BaseActivity {

    // 底部加载更多
    private View vFooterMore;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    /**
     * The last visible list position, set in onScroll; it counts the footer view when the footer
     * is on screen.
     */
    private int lastItemIndex;
    private ListView listView;

    private SendArticleAdapter shAdapter;
    /**
     * A 1-based page number, incremented by the scroll listener before each further request.
     */
    public int page = 1;
    private int count = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_func_send_all_history);

        // 初始化actionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        // 加载脚布局
        vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_more,
                null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);

        listView = (ListView) findViewById(R.id.sah_list);
        // 初始加载
        page = 1;
        loadPage(page);

        // 设置滚动监听器
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // listView是否停止滚动,并且最后一条可见数据是否是listView中加载的最后一条数据
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastItemIndex == shAdapter.getCount() - 1) { // 加载页数增加1
                    // With the footer in view, lastItemIndex points at it and exceeds
                    // shAdapter.getCount() - 1, so no new page is requested while the footer is
                    // showing.
                    page++;
                    loadPage(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // For example, first visible position 5 with 4 visible rows gives 8.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ArticleDataPage"); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ArticleDataPage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    public void loadPage(int page) {
        // The footer is added on every call and removed once items arrive, so it serves as the
        // loading indicator.
        listView.addFooterView(vFooterMore);
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(ProgressBar.VISIBLE);

        // getAdapter stays null only until the first setAdapter, so one adapter is created and
        // later pages append to it.
        if (listView.getAdapter() == null) { // 注意：JSONArray类型适配器
            shAdapter = new SendArticleAdapter(new JSONArray(), this);
            listView.setAdapter(shAdapter);
        }

        final Account account = WebchatComponent.getCurrentAccountInfo();
        final MPWeixinRequestConfig.Config getSendAllHistory = MPWeixinRequestConfig.getInstance().getSendAllHistory;
        final WechatRequest request = new WechatRequest(getSendAllHistory.url, account);

        // begin is a zero-based offset: page 1 gives 0, page 3 gives 20.
        int begin = (page - 1) * count;
        request.setQuery("begin", begin + "");
        request.setQuery("count", count + "");

        WechatRequestComponent.call(this, request, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String reponseStr) throws IOException {
                try {

                    JSONObject resp = new JSONObject(reponseStr);


                    // msg_items arrives as a JSON string nested in the response, so it has to be
                    // parsed a second time.
                    JSONObject msgItems = new JSONObject(resp.getString("msg_items"));
                    int ret = resp.getJSONObject("base_resp").getInt("ret");

                    // A ret of 0 in base_resp marks success; only then are items read.
                    if (ret == 0) {
                        final JSONArray items = msgItems.getJSONArray("msg_item");

                        // View changes are posted to the main looper so they run on the UI thread,
                        // whichever thread calls exec.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (items.length() == 0) {
                                        // Here page is the method parameter captured by the
                                        // Runnable, not the field. An empty first page turns the
                                        // footer into a "no data" message, while an empty later
                                        // page just drops the footer.
                                        if (page == 1) {
                                            tvLoadMore.setText("暂无数据");
                                            pbLoadProgress.setVisibility(ProgressBar.GONE);
                                        } else {
                                            listView.removeFooterView(vFooterMore);
                                        }
                                    } else {
                                        listView.removeFooterView(vFooterMore);
                                        shAdapter.addAllData(items);
                                        shAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        onPageFailed(page);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onPageFailed(page);
                }
            }
        });
    }

    private void onPageFailed(final int failedPage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listView.removeFooterView(vFooterMore);
                page = failedPage - 1;
                Toast.makeText(SendArticleActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

}
