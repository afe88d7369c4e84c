/*
 * Bulk management of the local materials (func.LocalMaterialActivity menu "批量操作"): all local
 * news items, newest first, ten a page (more load when the list is scrolled to its end); rows are
 * ticked (adapter.LocalManageAdapter), "全选" ticks every loaded row, and "删除" deletes the ticked
 * news items with their articles from the phone's database after a confirmation. Deleting with
 * nothing ticked only shows a toast.
 */
package com.solvevex.weixiaobao.newfunc;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.LocalManageAdapter;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.func.LocalMaterialItem;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * deleteSelected reads rows from items by position, which is the list given to the adapter's
 * constructor. The ticked positions live in the adapter's selectPositions as strings.
 */
public class LocalManageActivity extends BaseActivity {

    /**
     * This is a long, so the offset and limit arguments of the query builder are computed as
     * longs.
     */
    private static final long PAGE_SIZE = 10;

    private ListView listView;
    private LocalManageAdapter mAdapter;
    private List<LocalMaterialItem> items = new ArrayList<>();
    private View vFooterMore;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    /**
     * The page number starts at 1 and is turned into offset (page - 1) * 10. For example, page 3
     * reads rows 21 to 30 of the newest-first order.
     */
    private int page = 1;
    /**
     * Set to false once a page comes back with fewer than PAGE_SIZE rows or the query fails; the
     * scroll listener then stops loading.
     */
    private boolean hasMore = true;
    /**
     * The list position of the last visible row, updated on every scroll. The footer counts as a
     * position, so it can reach mAdapter.getCount().
     */
    private int lastItemIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_material);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("批量管理");
        vFooterMore = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        listView = (ListView) findViewById(R.id.FLM_list);
        listView.addFooterView(vFooterMore);
        mAdapter = new LocalManageAdapter(items, this);
        listView.setAdapter(mAdapter);
        // Local materials are only ticked and deleted here; there is nothing to download.
        findViewById(R.id.tv_manage_load).setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only when scrolling stops with the last data row or the
                // footer in view. For example, with 10 rows loaded and positions 5 to 10 visible
                // (10 being the footer), 10 >= 9 loads page 2.
                if (scrollState == SCROLL_STATE_IDLE && hasMore && lastItemIndex >= mAdapter.getCount() - 1) {
                    // The page is advanced before loading, and loadPage queries the database on
                    // the main thread.
                    page++;
                    loadPage(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        findViewById(R.id.tv_manage_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.selectAll();
            }
        });
        findViewById(R.id.tv_manage_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is ticked, so only a toast is shown and no dialog opens.
                if (mAdapter.selectPositions.isEmpty()) {
                    ToastUtils.showToast(LocalManageActivity.this, "请选择要删除的素材");
                    return;
                }
                // The rows are only removed from the database inside the dialog's exec callback.
                dialogUtil.showNotice(LocalManageActivity.this, "提示", "删除后不可恢复，确认删除吗？", new dialogUtil.Callback() {
                    @Override
                    public void exec() throws IOException {
                        deleteSelected();
                    }
                });
            }
        });
        loadPage(page);
    }

    /** Appends one page of news items (with their articles in order) from the database. */
    private void loadPage(int page) {
        List<LocalMaterialItem> pageItems = new ArrayList<>();
        try {
            DBHelper helper = DBHelper.getHelper(MyApplication.getMyContext());
            // Sorting on _id descending gives newest first, and offset/limit then cut out one
            // page.
            List<News> newsList = helper.getNewsDao().queryBuilder().orderBy("_id", false)
                    .offset((page - 1) * PAGE_SIZE).limit(PAGE_SIZE).query();
            for (News news : newsList) {
                // Each news item's articles are taken in ascending "index" order, matched by
                // news_id.
                List<NewsArticle> articles = helper.getNewsArticleDao().queryBuilder().orderBy("index", true)
                        .where().eq("news_id", news.get_id()).query();
                pageItems.add(new LocalMaterialItem(news, articles));
            }
            // A full page assumes more rows may follow. With exactly 20 items, page 2 returns 10
            // and keeps hasMore true, then page 3 returns 0 and sets it false.
            hasMore = newsList.size() == PAGE_SIZE;
        } catch (Exception e) {
            // A failed query ends paging. The items already collected for this page are still
            // appended below.
            hasMore = false;
            e.printStackTrace();
        }
        mAdapter.add(pageItems, 0);
        if (hasMore) {
            tvLoadMore.setText(R.string.loading);
            pbLoadProgress.setVisibility(View.VISIBLE);
        } else {
            pbLoadProgress.setVisibility(View.GONE);
            // With nothing loaded at all, the footer says there are no local materials instead of
            // "no more data".
            tvLoadMore.setText(mAdapter.getCount() == 0 ? "暂无本地素材" : "暂无更多数据.");
        }
    }

    /** Deletes the ticked news items and their articles, then shows the list again from the start. */
    private void deleteSelected() {
        int deleted = 0;
        try {
            DBHelper helper = DBHelper.getHelper(MyApplication.getMyContext());
            // Positions are matched against the string form of each index, since selectPositions
            // holds strings.
            for (int i = 0; i < items.size(); i++) {
                if (!mAdapter.selectPositions.contains("" + i)) {
                    continue;
                }
                LocalMaterialItem item = items.get(i);
                // Each item's articles are deleted first, then its news row.
                for (NewsArticle article : item.getItems()) {
                    helper.getNewsArticleDao().delete(article);
                }
                helper.getNewsDao().delete(item.getNews());
                deleted++;
            }
        } catch (Exception e) {
            // An exception stops the loop part-way. Items deleted before it stay deleted and are
            // counted, and the list is still reloaded below.
            ToastUtils.showToast(this, "删除失败：" + e.getMessage());
        }
        // Ticks are cleared because, after the reload, the old positions would point at different
        // rows.
        mAdapter.selectPositions.clear();
        // The adapter is emptied and paging restarts at page 1 with hasMore true, so the list is
        // rebuilt from the database state after deletion.
        mAdapter.clear();
        page = 1;
        hasMore = true;
        loadPage(page);
        ToastUtils.showToast(this, "已删除" + deleted + "条素材");
    }
}
