/*
 * Help centre (帮助中心), opened from FunctionActivity's tv_func_help. Lists the help categories
 * that the backend returns for the top level of the help tree: getHelpList with category id 0,
 * whose data items carry "id" and "title". Tapping a category opens HelpNextActivity with the
 * extras it reads ("id" as a string, "title"); an item without an id that carries "content" is a
 * document on its own and opens HelpDetailsActivity with "title" and "content". Like the other
 * help screens, the action bar has a "反馈" item that opens CommentAndFeedbackActivity.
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

public class HelpActivity extends BaseActivity {

    /** Category id of the top level of the help tree: its entries are the categories. */
    private static final int ROOT_CATEGORY = 0;

    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private ListView listView;
    private View vFooterMore;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    private HelpCategoryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bar.setElevation(0f);
            }
        }
        setTitle(R.string.acct_help_title);

        listView = (ListView) findViewById(R.id.lv_help);
        vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);

        // The footer must be added before the adapter so it shows on an empty list.
        listView.addFooterView(vFooterMore, null, false);
        mAdapter = new HelpCategoryAdapter(new ArrayList<HashMap<String, String>>(), this);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                if (position < 0 || position >= list.size()) {
                    return;
                }
                HashMap<String, String> item = list.get(position);
                Intent intent;
                if (item.containsKey("id")) {
                    intent = new Intent(HelpActivity.this, HelpNextActivity.class);
                    // HelpNextActivity parses the id from a string extra.
                    intent.putExtra("id", item.get("id"));
                } else {
                    intent = new Intent(HelpActivity.this, HelpDetailsActivity.class);
                    intent.putExtra("content", item.get("content"));
                }
                intent.putExtra("title", item.get("title"));
                startActivity(intent);
            }
        });

        loadCategories();
    }

    private void loadCategories() {
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);
        try {
            WxbHttpComponent.getInstance().getHelpList(ROOT_CATEGORY, 1, new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    String failure = null;
                    final ArrayList<HashMap<String, String>> page = new ArrayList<HashMap<String, String>>();
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.has("errcode") && jsonObject.getInt("errcode") != 0) {
                            failure = jsonObject.has("msg") ? jsonObject.getString("msg") : "加载失败";
                        } else {
                            JSONArray data = jsonObject.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("title", object.getString("title"));
                                if (object.has("id")) {
                                    map.put("id", object.getString("id"));
                                } else {
                                    map.put("content", object.has("content") ? object.getString("content") : "");
                                }
                                page.add(map);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        failure = "加载失败";
                    }
                    final String finalFailure = failure;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showResult(page, finalFailure);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showResult(new ArrayList<HashMap<String, String>>(), "加载失败");
        }
    }

    /** An error or an empty reply stays on the footer as a notice; otherwise the rows replace it. */
    private void showResult(ArrayList<HashMap<String, String>> page, String failure) {
        if (failure != null) {
            tvLoadMore.setText(failure);
            pbLoadProgress.setVisibility(View.GONE);
        } else if (page.isEmpty()) {
            tvLoadMore.setText("暂无数据");
            pbLoadProgress.setVisibility(View.GONE);
        } else {
            list.addAll(page);
            listView.removeFooterView(vFooterMore);
            mAdapter.setData(page);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 10, 0, "反馈").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == 10) {
            startActivity(new Intent(HelpActivity.this, CommentAndFeedbackActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
