/*
 * The recent articles of one official account, opened from the account searches and the ranked
 * accounts (extras: "id" / "wx_origin_id" the account's original id, "account" its name, the
 * title). The list pages on to older articles when scrolled to its end; a row opens the article
 * (ArticleWebActivity); the bar's "关注" follows the account into the default group and tells the
 * account lists (BANGDAN_FOLLOW_ACCOUNT) so they show it followed.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ArticlesAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.fragment.AttentionFragment;
import com.solvevex.weixiaobao.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankAccountArticleActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final int MENU_FOLLOW = 1;

    private ListView listView;
    private ArticlesAdapter adapter;
    private View footer;
    private TextView tvLoadMore;
    private ProgressBar pbLoad;
    private String originId;
    private int page = 0;
    private boolean isBottom;
    private boolean loading;
    private boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_account_article);
        originId = getIntent().hasExtra("wx_origin_id") ? getIntent().getStringExtra("wx_origin_id") : getIntent().getStringExtra("id");
        if (originId == null) {
            originId = "";
        }
        String name = getIntent().getStringExtra("account");
        setTitle(name == null || name.length() == 0 ? "公众号文章" : name);
        listView = (ListView) findViewById(R.id.lv_account_article);
        footer = View.inflate(this, R.layout.footer_more, null);
        tvLoadMore = (TextView) footer.findViewById(R.id.tv_load_more);
        pbLoad = (ProgressBar) footer.findViewById(R.id.pb_load_progress);
        listView.addFooterView(footer, null, false);
        adapter = new ArticlesAdapter(this, new ArrayList<HashMap<String, String>>(), 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (isBottom && state == SCROLL_STATE_IDLE && !loading && !ended) {
                    load(page + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                isBottom = first + visible == total;
            }
        });
        load(1);
    }

    /** Loads one page of the account's articles of the last 30 days, newest first. */
    private void load(final int p) {
        loading = true;
        tvLoadMore.setText(R.string.loading);
        pbLoad.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<HashMap<String, String>> rows = new ArrayList<>();
                boolean error = false;
                try {
                    JSONObject body = WxbHttpComponent.getInstance().getFollowArticles(p, 30, 0, originId);
                    JSONArray data = body.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject row = data.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", row.optString("id"));
                        map.put("title", row.optString("article_title"));
                        map.put("nick_name", row.optString("gzh_name"));
                        map.put("read_number", row.optString("read_num"));
                        map.put("like_number", row.optString("like_num"));
                        map.put("url", row.optString("article_url"));
                        map.put("content_type", row.optString("content_type"));
                        map.put("is_hot", "0");
                        map.put("is_collect", row.optInt("is_collect") + "");
                        map.put("push_time", row.optLong("push_time") + "");
                        map.put("is_original", row.optString("is_original"));
                        map.put("push_date", row.optString("publish_time"));
                        map.put("cover", row.optString("cover"));
                        map.put("wx_origin_id", row.optString("wx_origin_id"));
                        map.put("article_category", "公众号");
                        rows.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = true;
                }
                final boolean failed = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (failed) {
                            tvLoadMore.setText("加载失败，上拉重试");
                        } else if (rows.size() > 0) {
                            page = p;
                            adapter.addAllData(rows);
                            tvLoadMore.setText("上拉加载更多");
                        } else {
                            ended = true;
                            tvLoadMore.setText(adapter.getCount() > 0 ? "已无更多文章" : "该公众号近期无发文");
                        }
                        pbLoad.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArticlesAdapter.ViewHolder holder = (ArticlesAdapter.ViewHolder) view.getTag();
        if (holder == null || holder.hmData == null) {
            return;
        }
        Bundle bundle = new Bundle();
        for (String key : holder.hmData.keySet()) {
            bundle.putString(key, holder.hmData.get(key));
        }
        bundle.putString("headline", holder.hmData.get("title"));
        bundle.putString("OnlyArticlePage", "OnlyArticlePage");
        bundle.putString("can_mix", "1");
        startActivity(new Intent(this, ArticleWebActivity.class).putExtras(bundle));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_FOLLOW, 0, "关注").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_FOLLOW) {
            return super.onOptionsItemSelected(item);
        }
        if (!WxbHttpComponent.getInstance().isLoggedIn()) {
            WxbHttpComponent.loginRemind(this);
            return true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg;
                boolean ok = false;
                try {
                    JSONObject reply = WxbHttpComponent.getInstance().newFollowAccount("0", originId);
                    ok = reply.optInt("errcode", -1) == 0;
                    msg = ok ? "关注成功" : reply.optString("message", "关注失败");
                } catch (Exception e) {
                    msg = "关注失败";
                }
                final String text = msg;
                final boolean followed = ok;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (followed) {
                            AttentionFragment.Change_State = 1;
                            sendBroadcast(new Intent("BANGDAN_FOLLOW_ACCOUNT").putExtra("id", originId));
                        }
                        ToastUtils.showToast(MyApplication.getMyContext(), text);
                    }
                });
            }
        }).start();
        return true;
    }
}
