/*
 * Shows the help articles of one category as a list that loads more pages as the user scrolls. The
 * category id and the title come from intent extras. loadPage shows a footer with a spinner,
 * requests one page, and parses each article's title and content. It appends them to list, which
 * click handling uses, and passes the page to the adapter on the main looper. A scroll listener
 * tracks whether the last row is visible and loads the next page once scrolling stops there.
 * Tapping a row opens HelpDetailsActivity with that article's content.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.HelpCategoryAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpNextActivity extends BaseActivity {

    private ArrayList<HashMap<String, String>> list;
    private ProgressBar pbLoadProgress;
    private TextView tvLoadMore;
    private View vFooterMore;
    private ListView listView;
    private HelpCategoryAdapter mAdapter;
    private int id;
    private int page = 1;
    private boolean isBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(0f);
        }


        // initView must run before loadPage, which uses the list view and its footer.
        initView();

        // The category id arrives as a string extra and must parse as an integer.
        id = Integer.parseInt(getIntent().getStringExtra("id"));

        setTitle(getIntent().getStringExtra("title"));

        // Created before the first load because the response callback appends to it.
        list = new ArrayList<HashMap<String, String>>();
        loadPage(page);
        //具体文章详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                Intent intent = new Intent(HelpNextActivity.this, HelpDetailsActivity.class);
                // list holds every loaded item in display order, so the clicked position maps to
                // its row; the detail screen receives the HTML through the "content" extra.
                intent.putExtra("content", list.get(position).get("content"));
                intent.putExtra("title", list.get(position).get("title"));
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A new page loads only after scrolling stops at the bottom, and resetting
                // isBottom blocks a second load until a later scroll reaches the end again.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (isBottom) {
                        page++;
                        isBottom=false;
                        loadPage(page);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer counts in totalItemCount; for example first 5, visible 6 and total 11
                // give 5 + 6 == 11, so the end is on screen.
                isBottom = visibleItemCount + firstVisibleItem == totalItemCount;
            }
        });

    }


    private void loadPage(final int page) {
        // The footer is added only once and reused to show loading progress or the empty notice.
        if (listView.getFooterViewsCount() == 0)
            listView.addFooterView(vFooterMore);
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);
        // The adapter is created on the first call only and starts empty; every page then reaches
        // it through setData.
        if (listView.getAdapter() == null) {
            mAdapter = new HelpCategoryAdapter(new ArrayList<HashMap<String, String>>(), HelpNextActivity.this);

            listView.setAdapter(mAdapter);
        }
        try {
            WxbHttpComponent.getInstance().getHelpList(id, page, new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        String respStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(respStr);
                        // Each item needs a title and content field; a missing field throws into
                        // the catch below, which removes the footer.
                        final JSONArray data = jsonObject.getJSONArray("data");
                        final ArrayList<HashMap<String, String>> pageRows = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("title", object.getString("title"));
                            map.put("content", object.getString("content"));
                            // Each map goes both to list, which grows across pages for click
                            // lookup, and to pageRows, which carries only this page to the adapter.
                            list.add(map);
                            pageRows.add(map);
                        }

                        // View changes are posted to the main looper, where views may be changed.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty first page keeps the footer as a "暂无数据" notice with the
                                // spinner hidden; an empty later page only removes the footer.
                                if (data.length() == 0) {
                                    if (page == 1) {
                                        tvLoadMore.setText("暂无数据");
                                        pbLoadProgress.setVisibility(View.GONE);
                                    } else {
                                        listView.removeFooterView(vFooterMore);
                                    }

                                } else if (data.length() > 0) {
                                    listView.removeFooterView(vFooterMore);
                                    mAdapter.setData(pageRows);
                                }
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listView.removeFooterView(vFooterMore);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {

        listView = (ListView) findViewById(R.id.lv_help);

        // Inflated with no parent; loadPage attaches it to the list as a footer.
        vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_more, null);

        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The feedback item uses id 10; onOptionsItemSelected treats any non-home item as
        // feedback.
        menu.add(0, 10, 0, "反馈").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == android.R.id.home) {
            HelpNextActivity.this.finish();
            result = true;
        } else {
            Intent it = new Intent(HelpNextActivity.this, CommentAndFeedbackActivity.class);

            startActivity(it);
            result = super.onOptionsItemSelected(item);

        }
        return result;
    }
}
