/*
 * Shows a paged list of invitation prize records, plus a total count and a prize amount, and loads
 * further pages as the user scrolls to the end. onCreate binds the views, attaches a footer row
 * and the adapter, and requests page 1. The scroll listener sets isBottom when the end of the list
 * is visible and, once scrolling stops, increments page and calls loadData. loadData fetches on a
 * worker thread, turns each JSON row into a string map, and hands the batch to loadFinish.
 * setLoading and loadFinish both post to the main looper, so footer changes run there in the order
 * they were posted.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solvevex.weixiaobao.NoScrollListview;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ItemRecommendHistoryAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsRecommandListActivity extends BaseActivity {

    @Bind(R.id.totalCount)
    TextView totalCounts;
    @Bind(R.id.prize_money)
    TextView prizeMoney;
    @Bind(R.id.lv_selected_account)
    NoScrollListview listView;
    ItemRecommendHistoryAdapter adapter;
    /**
     * Current 1-based page. loadFinish reads this field, not the page passed to loadData, when it
     * decides whether to clear the adapter before adding rows.
     */
    int page = 1;
    /**
     * Recomputed on every onScroll call. It is cleared before the next request so that a single
     * idle event asks for only one page.
     */
    boolean isBottom = false;
    /**
     * Every row parsed on every page is appended here from the worker thread, as well as to the
     * per-page list that is passed to loadFinish.
     */
    ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    private View vFooterMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_recommand_list);
        ButterKnife.bind(this);
        // Footer row with a loading label and a progress bar. It is added before setAdapter, and
        // setLoading re-adds it after loadFinish has removed it.
        vFooterMore = View.inflate(this, R.layout.footer_more, null);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        listView.addFooterView(vFooterMore);
        adapter = new ItemRecommendHistoryAdapter(this);
        listView.setAdapter(adapter);
        loadData(page);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when scrolling comes to rest with the end visible, e.g.
                // firstVisibleItem 5 + visibleItemCount 6 == totalItemCount 11 sets isBottom, then
                // SCROLL_STATE_IDLE requests page 2.
                if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isBottom = false;
                    page++;
                    loadData(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer while it is attached, so this becomes true
                // once the footer row comes into view.
                isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The HTTP call blocks, so it runs on a new thread. Any exception, including a missing "data"
     * key, is printed, the page is stepped back and loadFinish is called with an empty list.
     */
    private void loadData(final int page) {
        setLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                try {
                    // The outer "data" object holds both the row array, under a nested "data" key,
                    // and the summary fields totalCount and prize_money.
                    JSONObject jsonObject = WxbHttpComponent.getInstance().inviteMediaPrize(page).getJSONObject("data");
                    JSONArray jaData = jsonObject.getJSONArray("data");
                    JSONObject status_map;
                    // status_map is optional. Falling back to an empty object makes getType return
                    // "" for every status.
                    if (jsonObject.has("status_map")) {
                        status_map = jsonObject.getJSONObject("status_map");
                    } else {
                        status_map = new JSONObject();
                    }
                    for (int i = 0; i < jaData.length(); i++) {
                        JSONObject row = jaData.getJSONObject(i);
                        if (row != null) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Missing fields become empty strings, so every map the adapter
                            // receives has all five keys.
                            map.put("id", row.has("id") ? row.getString("id") : "");
                            map.put("mobile", row.has("mobile") ? row.getString("mobile") : "");
                            map.put("c_time", row.has("c_time") ? row.getString("c_time") : "");
                            String status = row.has("status") ? row.getString("status") : "";
                            map.put("status", status);
                            // Adds a readable label for the raw status code, e.g. status "2" with
                            // status_map {"2":"paid"} gives status_name "paid".
                            map.put("status_name", getType(status_map, status));
                            list.add(map);
                            data.add(map);
                        }
                    }
                    // A missing summary field is shown as 0.
                    final int totalCount = jsonObject.has("totalCount") ? jsonObject.getInt("totalCount") : 0;
                    final int prizeMoneyValue = jsonObject.has("prize_money") ? jsonObject.getInt("prize_money") : 0;
                    // Views may only be changed on the UI thread, so the two summary texts are set
                    // through runOnUiThread.
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    totalCounts.setText(totalCount + "");
                                    prizeMoney.setText(prizeMoneyValue + "");
                                }
                            }
                    );
                    // Posts after the summary update, so the main thread applies the summary texts
                    // first and the list change second.
                    loadFinish(list);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    // Steps back so the next scroll asks for the same page again.
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (AdsRecommandListActivity.this.page == page) {
                                        AdsRecommandListActivity.this.page--;
                                    }
                                }
                            }
                    );
                    loadFinish(new ArrayList<HashMap<String, String>>());
                }
            }
        }).start();
    }

    /**
     * Returns the label stored under status, or "" when status_map has no such key.
     */
    private String getType(JSONObject status_map, String status) throws JSONException {
        String name = "";
        if (status_map.has(status)) {
            name = status_map.getString(status);
        }
        return name;
    }

    /**
     * Re-adds the footer if a previous loadFinish removed it, then shows the loading text and
     * spinner on the main thread.
     */
    private void setLoading() {
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(vFooterMore);
                        }
                        tvLoadMore.setText(R.string.loading);
                        pbLoadProgress.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    /**
     * The parameter hides the field named data, so only the page just fetched is used here.
     */
    private void loadFinish(final ArrayList<HashMap<String, String>> data) {
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        // On a non-empty page, page 1 clears the adapter before setData, and later
                        // pages are passed to setData without clearing.
                        if (data.size() > 0) {
                            if (page == 1) {
                                adapter.clear();
                            }
                            adapter.setData(data);
                            tvLoadMore.setText(R.string.load_finish);
                        } else {
                            tvLoadMore.setText(R.string.load_no_data);
                        }
                        // The footer is removed whenever the adapter holds at least one row. Only
                        // an empty adapter keeps the footer, showing a no-data message with the
                        // spinner hidden.
                        if (adapter.getCount() > 0) {
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(vFooterMore);
                            }
                        } else {
                            tvLoadMore.setText("暂无数据.");
                            pbLoadProgress.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }

    /**
     * 获得状态栏的高度
     */
    public int getStatusBarHeight() {
        // Stays 0 when any reflection step throws.
        int statusHeight = 0;
        try {
            // Looks up the status_bar_height field of the platform's internal dimen class by
            // reflection to obtain a resource id. getResources then converts that id to pixels.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The static field holds an int resource id, which is read back through its string
            // form.
            int x = Integer.parseInt(field.get(o).toString());
            statusHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return statusHeight;
    }
}
