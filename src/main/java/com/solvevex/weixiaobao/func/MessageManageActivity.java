/*
 * Comment management (留言管理), from the function tab's ll_all_timer0: the published articles
 * that take comments, newest first, 10 at a time from the MP call list_latest_comment
 * (MPWeixinUtil.getArticleListData → item[{id, seq, comment_id, title, cover, date_time,
 * total_comment_cnt, new_comment_cnt, enabled}]). Rows are ArticleManageAdapter's: comment
 * count, new-comment badge, the open/close-comments switch, and a tap that opens
 * ArticleCommentActivity for an article with comments. NEW_COMMENT_CNT carries the number of new
 * comments the function tab counted; it is shown above the list. Pull down reloads, pull up
 * loads more; the list is reloaded on return from a comment screen, so read comments lose their
 * badge.
 */
package com.solvevex.weixiaobao.func;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.ArticleManageAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManageActivity extends BaseActivity {

    /** Extra: int, new comments counted by the caller. */
    public static final String NEW_COMMENT_CNT = "new_comment_cnt";
    private static final int PAGE_SIZE = 10;

    private PullToRefreshListView lvArticles;
    private TextView tvEmpty;
    private ArticleManageAdapter adapter;
    private int begin = 0;
    private boolean noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_message_manage);
        setTitle(R.string.tab_manage_title);
        int newCount = getIntent().getIntExtra(NEW_COMMENT_CNT, 0);
        if (newCount > 0) {
            TextView tvTip = (TextView) findViewById(R.id.tv_manage_new_tip);
            tvTip.setText("有" + newCount + "条新留言");
            tvTip.setVisibility(View.VISIBLE);
        }
        tvEmpty = (TextView) findViewById(R.id.tv_manage_empty);
        lvArticles = (PullToRefreshListView) findViewById(R.id.plv_article_manage);
        adapter = new ArticleManageAdapter(new ArrayList<HashMap<String, String>>(), this);
        lvArticles.setAdapter(adapter);
        lvArticles.setMode(PullToRefreshBase.Mode.BOTH);
        lvArticles.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadArticles(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (noMore) {
                    lvArticles.post(new Runnable() {
                        @Override
                        public void run() {
                            lvArticles.onRefreshComplete();
                        }
                    });
                } else {
                    loadArticles(begin);
                }
            }
        });
        loadArticles(0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadArticles(0);
    }

    private void loadArticles(final int from) {
        Account account = WebchatComponent.getCurrentAccountInfo();
        if (account == null) {
            finish();
            return;
        }
        MPWeixinUtil.getArticleListData(account.getCookie(), account.getToken(), from, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                int ret = -1;
                try {
                    JSONObject body = new JSONObject(response.body().string());
                    ret = body.getJSONObject("base_resp").getInt("ret");
                    JSONArray items = body.optJSONArray("item");
                    for (int i = 0; ret == 0 && items != null && i < items.length(); i++) {
                        rows.add(toRow(items.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final int code = ret;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        lvArticles.onRefreshComplete();
                        if (code != 0) {
                            ToastUtils.showToast(MessageManageActivity.this, "留言列表加载失败");
                            return;
                        }
                        if (from == 0) {
                            adapter.addAllData(rows);
                        } else {
                            adapter.add(rows);
                        }
                        begin = from + rows.size();
                        noMore = rows.size() < PAGE_SIZE;
                        tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    /** Every field of the item as text, plus tag "0": the adapter's normal (non-check) mode. */
    private static HashMap<String, String> toRow(JSONObject item) {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = item.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, item.optString(key));
        }
        String[] counts = {"total_comment_cnt", "new_comment_cnt", "date_time", "seq"};
        for (String key : counts) {
            if (!map.containsKey(key) || map.get(key).length() == 0) {
                map.put(key, "0");
            }
        }
        if (!map.containsKey("enabled")) {
            // listed here because it takes comments
            map.put("enabled", "1");
        }
        if (!map.containsKey("title")) {
            map.put("title", "");
        }
        map.put("tag", "0");
        return map;
    }
}
