/*
 * Shows a paged list of timer tasks under two tabs, fetched from the server through
 * WxbHttpComponent.timerData, and opens TimerEditorActivity to add one. onResume and every tab
 * change call reloadData, which empties the adapter, resets paging to page 1 and calls loadPage.
 * Scrolling to the last row while idle requests the next page. loadPage shows a loading footer and
 * sends the request. The callback parses errcode, data and totalCount, then posts every view
 * change to the main looper. The currentTab flag is shared by the tab clicks, swipe and loadPage,
 * and picks whether requests are filtered by the current account.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimerActivity extends BaseActivity {
    // Tab
    private RelativeLayout tabCurrent;
    private RelativeLayout tabAll;
    private TextView tabCurrentText;
    private TextView tabAllText;
    private View underLine1;
    private View underLine2;
    private int selectedColor;
    private int notSelectedColor;
    private int notSelectedUnderlineColor;
    /**
     * False means tab_current is highlighted and requests pass the account's original username;
     * true means tab_all is highlighted and requests pass null instead.
     */
    private boolean currentTab = false;
    // ListView
    protected ListView listView;
    protected LinearLayout emptyView;
    /**
     * Set to 1 by reloadData and raised by one each time the scroll listener asks for another
     * page.
     */
    protected int curPage = 0;
    private TimerAdpter mAdapter;
    private View vFooterMore;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    /**
     * Cleared when the server reports totalCount 0 or returns an empty data page, which stops
     * further paging until reloadData sets it again.
     */
    private boolean hasMore = true;
    /**
     * Written by onScroll and read when scrolling stops, to tell whether the last adapter row is
     * on screen.
     */
    private int lastItemIndex;

    private Button addBtn;

    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_func_timer);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        listView = (ListView) findViewById(R.id.timer_task);
        emptyView = (LinearLayout) findViewById(R.id.empty_notice);

        vFooterMore = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: firstVisibleItem 5 and visibleItemCount 10 give lastItemIndex 14; with
                // 15 rows in the adapter, 14 equals getCount() - 1, so the next page is loaded
                // once scrolling stops.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == mAdapter.getCount() - 1 && hasMore) {
                    curPage++;
                    loadPage(curPage);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        tabCurrent = (RelativeLayout) findViewById(R.id.tab_current);
        tabAll = (RelativeLayout) findViewById(R.id.tab_all);
        tabCurrentText = (TextView) findViewById(R.id.tab_current_text);
        tabAllText = (TextView) findViewById(R.id.tab_all_text);
        underLine1 = findViewById(R.id.tab_underline_1);
        underLine2 = findViewById(R.id.tab_underline_2);

        // Resources.getColor(int, Theme) exists only from API 23, so older devices use the
        // single-argument form.
        selectedColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.timer_word, null) : getResources().getColor(R.color.timer_word);
        notSelectedColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.timer_word_black, null) : getResources().getColor(R.color.timer_word_black);
        notSelectedUnderlineColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.timer_underline_not_selected, null) : getResources().getColor(R.color.timer_underline_not_selected);

        tabCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already selected does nothing, so it triggers no
                // reload.
                if (currentTab) {
                    currentTab = false;
                    swipe();
                }
            }
        });

        tabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!currentTab) {
                    currentTab = true;
                    swipe();
                }
            }
        });

        addBtn = (Button) findViewById(R.id.timer_add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(TimerActivity.this, "SetTimingMassanding");
                startActivity(new Intent(TimerActivity.this, TimerEditorActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is loaded in onCreate, so this is the first load. It also refreshes the list on
        // return from TimerEditorActivity.
        reloadData();

        MobclickAgent.onPageStart("GN_dingshiQF");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("GN_dingshiQF");
        MobclickAgent.onPause(this);
    }

    /**
     * Recolors both tab labels and underlines to match currentTab, then restarts the list from
     * page 1 for the newly chosen filter.
     */
    private void swipe() {
        if (currentTab) {
            tabCurrentText.setTextColor(notSelectedColor);
            underLine1.setBackgroundColor(notSelectedUnderlineColor);
            tabAllText.setTextColor(selectedColor);
            underLine2.setBackgroundColor(selectedColor);
        } else {
            tabCurrentText.setTextColor(selectedColor);
            underLine1.setBackgroundColor(selectedColor);
            tabAllText.setTextColor(notSelectedColor);
            underLine2.setBackgroundColor(notSelectedUnderlineColor);
        }
        reloadData();
    }

    /**
     * Resets paging state before loading page 1, so rows from an earlier tab or visit are not
     * mixed with the new results.
     */
    private void reloadData() {
        if (mAdapter != null) {
            mAdapter.clear();
        }
        hasMore = true;
        curPage = 1;
        loadPage(curPage);
    }

    private void loadPage(final int page) {
        // Captures the tab at request time; the callback compares it with currentTab and ignores a
        // response that arrives after the user has switched tabs.
        final boolean curTabLocal = currentTab;
        // The footer is added for every page request, after dropping any copy left by an earlier
        // request, and otherwise removed only in the success runnable; on error it stays and shows
        // the error text.
        listView.removeFooterView(vFooterMore);
        listView.addFooterView(vFooterMore);
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);

        // The adapter is created on the first load only, starting from an empty JSONArray; later
        // pages are appended to the same instance.
        if (listView.getAdapter() == null) {
            mAdapter = new TimerAdpter(new JSONArray(), this, 0);
            listView.setAdapter(mAdapter);
        }

        // Without a current account no request is sent.
        Account curAccount = WebchatComponent.getCurrentAccountInfo();
        if (curAccount != null) {
            // A null filter is passed on the tab_all side (currentTab true), and the account's
            // original username on the other.
            WxbHttpComponent.getInstance().timerData(page, curTabLocal ? null : curAccount.getOriginalUsername(), new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    // Every view change is posted through this Handler on the main looper, so it
                    // runs on the UI thread whatever thread calls exec.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    try {
                        if (curTabLocal == currentTab) {
                            if (!response.isSuccessful()) {
                                throw new Exception("加载错误");
                            }
                            String respStr = response.body().string();
                            // An empty body is treated as a failure and handled by the catch block
                            // below.
                            if (respStr.equals("")) {
                                throw new Exception("加载错误");
                            }

                            JSONObject resp = new JSONObject(respStr);
                            // Only errcode 0 counts as success; any other code is raised as an
                            // exception and handled by the same catch block.
                            if (resp.getInt("errcode") == 0) {
                                final JSONArray data = resp.getJSONArray("data");
                                final int totalCount = resp.getInt("totalCount");

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.removeFooterView(vFooterMore);
                                        // totalCount 0 means there are no tasks at all, so the
                                        // empty view is shown. An empty data array with a nonzero
                                        // total means the last page was passed. Otherwise the rows
                                        // are appended and the list is redrawn.
                                        if (totalCount == 0) {
                                            listView.setEmptyView(emptyView);
                                            hasMore = false;
                                        } else if (data.length() == 0) {
                                            hasMore = false;
                                        } else {
                                            mAdapter.addAllData(data);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                throw new Exception("加载错误");
                            }
                        }
                    } catch (Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (curPage == page) {
                                    curPage--;
                                }
                                tvLoadMore.setText("加载错误");
                                pbLoadProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_timer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true. Up navigation closes the screen, and the add action does the same
        // as the add button, including the same analytics event.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add:
                MobclickAgent.onEvent(this, "SetTimingMassanding");
                startActivity(new Intent(this, TimerEditorActivity.class));
                break;
        }
        return true;
    }
}
