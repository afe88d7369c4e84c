/*
 * Shows a paged list of recommended articles, either ones similar to an article whose id came in
 * the intent or ones for the current account's original username. Each page request goes through
 * WxbHttpComponent, and the JSON reply is flattened into string maps and passed to searchFinish on
 * the main thread, which appends rows or turns the shared footer into a status message. The scroll
 * listener, loadData and searchFinish share page, isBottom and isLoading to fetch one page at a
 * time when the list is stopped at its end. A mix button shows a badge with the number of stored
 * mix articles, kept current by onResume and by broadcasts; a RESULT_OK from the mix screen or a
 * MIX_SUCCEED broadcast closes this screen.
 */
package com.solvevex.weixiaobao.activity.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.ArticleWebActivity;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.MixNewsActivity;
import com.solvevex.weixiaobao.adapter.ArticlesAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdjectiveArticleActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Bind(R.id.lv_arc_his)
    ListView listView;
    @Bind(R.id.iv_arc_mix)
    ImageView ivArcMix;
    @Bind(R.id.tv_arc_mix)
    TextView tvArcMix;
    @Bind(R.id.rl_arc_mix)
    RelativeLayout rlArcMix;
    /**
     * Replaced as a whole in onNewIntent; replies are matched to it by identity, so rows from a
     * request made for an older adapter are dropped.
     */
    ArticlesAdapter articlesAdapter;
    MyBroadcastReceiver mBroadcastReceiver;
    String id;
    /**
     * One-based page number sent with each request; the scroll listener raises it and onNewIntent
     * resets it to 1.
     */
    int page = 1;
    /**
     * Set on every onScroll, and read and cleared by the next idle scroll state.
     */
    boolean isBottom = false;
    boolean isSimilar = false;
    /**
     * True from loadData until searchFinish runs for the current adapter; while true, reaching the
     * bottom requests nothing.
     */
    boolean isLoading = false;
    private View vFooterMore;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    /**
     * Row count of the temp article table, read again on each mix button click and in onResume.
     */
    private long mixCounts;
    /**
     * Used only outside similar mode, where its original username is the request id.
     */
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjective_article);
        ButterKnife.bind(this);

        account = WebchatComponent.getCurrentAccountInfo();
        // Inflated once and reused: searchFinish removes it after a non-empty page and setLoading
        // adds it back for the next request.
        vFooterMore = View.inflate(this, R.layout.footer_more, null);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        listView.addFooterView(vFooterMore);
        articlesAdapter = new ArticlesAdapter(this, new ArrayList<HashMap<String, String>>(), 1);
        listView.setAdapter(articlesAdapter);

        // Only the presence of the extra picks the mode here; loadData reads its value.
        isSimilar = getIntent().hasExtra("id");
        if (isSimilar) {
            setTitle("相似文章");
        }

        loadData(page);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page request fires only when the last scroll reported the list's end, scrolling
                // has then stopped and no page is still loading; clearing isBottom first keeps one
                // stop from requesting two pages. The footer counts in totalItemCount, so reaching
                // it counts as the bottom.
                if (isBottom && scrollState == SCROLL_STATE_IDLE && !isLoading) {
                    isBottom = false;
                    page++;
                    loadData(page);
                }
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        changeMixStatus(1);
                        break;
                    case SCROLL_STATE_IDLE:
                        changeMixStatus(0);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        changeMixStatus(1);
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 15 rows plus the footer give totalItemCount 16, so firstVisibleItem 10
                // with 6 visible makes this true.
                isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
        listView.setOnItemClickListener(this);
        //动态注册内部广播
        mBroadcastReceiver = new AdjectiveArticleActivity.MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ARTICLE_MIX");
        intentFilter.addAction("MIX_SUCCEED");
        intentFilter.addAction("CHANGE_MIX_STATE");
        registerReceiver(mBroadcastReceiver, intentFilter);
        rlArcMix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Counts the table again instead of trusting the badge text, so the mix screen
                    // opens only when stored articles exist.
                    mixCounts = DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().countOf();
                    if (mixCounts > 0) {
                        Intent it = new Intent(AdjectiveArticleActivity.this, MixNewsActivity.class);
                        // Request code 20 is the one onActivityResult checks to close this screen.
                        startActivityForResult(it, 20);
                    } else {
                        ToastUtils.showToast(AdjectiveArticleActivity.this, "还未添加合成器文章");
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because loadData reads the id from getIntent(), and the id assigned
        // below is overwritten there.
        setIntent(intent);
        id = intent.hasExtra("id") ? intent.getStringExtra("id") : "";
        // Forces similar mode even if the new intent has no "id", in which case the request id
        // becomes "".
        isSimilar = true;
        page = 1;
        // A fresh adapter makes searchFinish drop any reply to a request made before this point.
        articlesAdapter = new ArticlesAdapter(this, new ArrayList<HashMap<String, String>>(), 1);
        listView.setAdapter(articlesAdapter);
        loadData(page);
    }

    private void loadData(int page) {
        // Posted to the main looper, so the footer shows the loading state before the reply can
        // arrive.
        setLoading();
        isLoading = true;
        // Captured per request so searchFinish can tell whether the list was replaced while this
        // request was in flight.
        final ArticlesAdapter requestAdapter = articlesAdapter;
        if (isSimilar) {
            id = getIntent().hasExtra("id") ? getIntent().getStringExtra("id") : "";
        } else {
            id = account.getOriginalUsername();
        }
        // The callback may run off the main thread, which is why every list change goes through
        // searchFinish's main-looper post.
        WxbHttpComponent.getInstance().getRecommandArticleAction(isSimilar, id, page, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                String string = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // A reply without errcode counts as success; errcode 0 without "data" still
                    // ends as an empty page.
                    int errcode = jsonObject.has("errcode") ? jsonObject.getInt("errcode") : 0;
                    if (errcode == 0 && jsonObject.has("data")) {
                        JSONArray jaData = jsonObject.getJSONArray("data");
                        List<HashMap<String, String>> alData = new ArrayList<>();
                        for (int i = 0; i < jaData.length(); i++) {
                            JSONObject jsonItem = jaData.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id",jsonItem.has("_id") ? jsonItem.getString("_id") : "");
                            // Without "_source" the map holds only "id" but is still added as a
                            // row.
                            if (jsonItem.has("_source")) {
                                JSONObject row = jsonItem.getJSONObject("_source");
                                // Missing fields here become empty strings, so the item and the
                                // page are kept.
                                map.put("title", row.optString("title"));
                                map.put("read_number", row.optString("read_num"));
                                map.put("nick_name",row.has("wx_origin_name") ? row.getString("wx_origin_name") : "");
                                map.put("wx_origin_id",row.has("wx_origin_id") ? row.getString("wx_origin_id") : "");
                                map.put("like_number", row.optString("like_num"));
                                map.put("url", row.optString("url"));
                                map.put("content_type", row.optString("content_type"));
                                // Every row here is marked as not hot, and its category is set to
                                // a fixed label below.
                                map.put("is_hot", "0");
                                // getInt throws on a non-numeric value, and the catch below then
                                // discards the whole page; a value of 5 is stored as "5".
                                map.put("is_collect", (row.has("is_collect") ? row.getInt("is_collect") : 0) + "");
                                // A missing idx defaults to 1, while a missing push_time or
                                // is_collect defaults to 0.
                                map.put("idx", (row.has("idx") ? row.getInt("idx") : 1) + "");
                                map.put("push_time", (row.has("push_time") ? row.getInt("push_time") : 0) + "");
                                map.put("is_original", row.optString("is_original"));
                                String time= row.optString("push_date");
                                map.put("push_date", time);
                                map.put("cover", row.has("cover") ? row.getString("cover") : "");
                                map.put("article_category", "详情");
                            }
                            alData.add(map);
                        }
                        searchFinish(requestAdapter, alData);
                    } else {
                        searchFinish(requestAdapter, new ArrayList<HashMap<String, String>>());
                        // Error 400 gets a notice only in account mode, and confirming it closes
                        // the screen; in similar mode the empty-page message alone is shown.
                        if (!isSimilar && errcode == 400) {
                            ShowTipsDialog.showNotice(AdjectiveArticleActivity.this, "提示", "素材生成中，可能需要几分钟，您可以先浏览其他页面", new ShowTipsDialog.Callback() {
                                @Override
                                public void exec() throws IOException {
                                    finish();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error is passed on as an empty page, so isLoading is still cleared
                    // and the footer shows a final message.
                    searchFinish(requestAdapter, new ArrayList<HashMap<String, String>>());
                }
            }
        });
    }

    private void setLoading() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The footer is present on the first load and absent after any non-empty page;
                // checking the count keeps it from being added twice.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(vFooterMore);
                }
                tvLoadMore.setText(R.string.loading);
                pbLoadProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A non-empty page appends rows and removes the footer. An empty page leaves the footer as an
     * end-of-list or no-results message, chosen by whether any rows were shown before. Rows reach
     * the list only while requestAdapter is still its adapter.
     */
    private void searchFinish(final ArticlesAdapter requestAdapter, final List<HashMap<String, String>> data) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A reply for a replaced adapter changes nothing, not even isLoading, which the
                // newer request owns.
                if (requestAdapter != articlesAdapter) {
                    return;
                }
                isLoading = false;
                if (data.size() > 0) {
                    articlesAdapter.addAllData(data);
                    // After a non-empty page the footer is removed, so the last row marks the
                    // bottom until the next request adds it back.
                    listView.removeFooterView(vFooterMore);
                } else {
                    // Example: an empty page 3 after 40 rows shows the end-of-list text; an empty
                    // page 1 shows the mode's no-results text.
                    if (articlesAdapter.getCount() > 0) {
                        tvLoadMore.setText("已无更多文章");
                        pbLoadProgress.setVisibility(View.GONE);
                    } else {
                        if (isSimilar) {
                            tvLoadMore.setText("暂无相似文章");
                        } else {
                            tvLoadMore.setText("该公众号近期无发文，暂无文章推荐");
                        }
                        pbLoadProgress.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Clicks whose view has no ViewHolder with data, or whose data has no "url", do nothing.
        ArticlesAdapter.ViewHolder viewHolder = (ArticlesAdapter.ViewHolder) view.getTag();
        if (null != viewHolder && null != viewHolder.hmData && viewHolder.hmData.containsKey("url")) {
            Bundle bundle = new Bundle();
            // Rows built without "_source" carry no url and are skipped above; only article_id,
            // read_number and like_number are checked first.
            bundle.putString("id", viewHolder.hmData.get("id").toString());
            bundle.putString("nick_name", viewHolder.hmData.get("nick_name").toString());
            bundle.putString("headline", viewHolder.hmData.get("title").toString());
            bundle.putString("url", viewHolder.hmData.get("url").toString());
            if (viewHolder.hmData.containsKey("article_id")) {
                bundle.putString("article_id", viewHolder.hmData.get("article_id").toString());
            }
            if (viewHolder.hmData.containsKey("read_number")) {
                bundle.putString("read_number", viewHolder.hmData.get("read_number").toString());
            }
            if (viewHolder.hmData.containsKey("like_number")) {
                bundle.putString("like_number", viewHolder.hmData.get("like_number").toString());
            } else if (viewHolder.hmData.containsKey("likes")) {
                bundle.putString("like_number", viewHolder.hmData.get("likes").toString());
            }
            bundle.putString("is_hot", viewHolder.hmData.get("is_hot").toString());
            bundle.putString("is_collect",viewHolder.hmData.get("is_collect").toString());
            bundle.putString("is_original", viewHolder.hmData.get("is_original").toString());
            bundle.putString("push_time", viewHolder.hmData.get("push_time").toString());
            bundle.putString("content_type", viewHolder.hmData.get("content_type").toString());
            bundle.putString("cover", viewHolder.hmData.get("cover").toString());
            bundle.putString("wx_origin_id", viewHolder.hmData.get("wx_origin_id").toString());
            bundle.putString("article_category", viewHolder.hmData.get("article_category").toString());
            // Added to every article opened from this list, with a fixed value.
            bundle.putString("OnlyArticlePage", "OnlyArticlePage");
            Intent it = new Intent(this,ArticleWebActivity.class);
            it.putExtras(bundle);
            // Request code 10 gets no handling in onActivityResult.
            startActivityForResult(it, 10);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Recounts on every resume, so the badge reflects articles added or removed on other
            // screens; a count of 0 clears and hides it.
            mixCounts = DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().countOf();
            if (mixCounts > 0) {
                tvArcMix.setText(String.valueOf(mixCounts));
                tvArcMix.setVisibility(View.VISIBLE);
            }else{
                tvArcMix.setText("");
                tvArcMix.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reports the resume to the MobclickAgent analytics library.
        MobclickAgent.onResume(this);
    }

    //设置合成按钮状态 scroll:0 静止 1 滚动中
    private void changeMixStatus(int scroll) {
        // Only 1 selects the scrolling images; any other value gives the idle ones.
        if (scroll == 1) {
            ivArcMix.setImageDrawable(ToolUtil.getDrawable(this, R.mipmap.icon_arc_mixscroll));
            tvArcMix.setBackground(ToolUtil.getDrawable(this, R.drawable.bg_circle_2));
        } else {
            ivArcMix.setImageDrawable(ToolUtil.getDrawable(this, R.mipmap.icon_arc_mix));
            tvArcMix.setBackground(ToolUtil.getDrawable(this, R.drawable.bg_circle));
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the mix screen closes this screen; other codes and results are
        // ignored.
        if (resultCode == RESULT_OK && requestCode == 20) {
            finish();
        }
    }
    //自定义广播接收器
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //接收到广播合成完成关闭本页面
            if ("MIX_SUCCEED".equals(intent.getAction())) {
                finish();
            }
            //加入合成文章时更新合成按钮上的数量
            if ("ARTICLE_MIX".equals(intent.getAction())) {
                // The badge is counted up from its own text: "3" becomes "4", while the empty text
                // left by onResume becomes "1".
                String val=tvArcMix.getText().toString();
                if(ToolUtil.isNumeric(val)){
                    tvArcMix.setText(String.valueOf(Integer.parseInt(val) + 1));
                }else{
                    tvArcMix.setText("1");
                }
                // Shows the badge even if onResume hid it because the count was 0.
                if(tvArcMix.getVisibility()!=View.VISIBLE){
                    tvArcMix.setVisibility(View.VISIBLE);
                }
                tvArcMix.invalidate();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops getting broadcasts once
        // the activity is gone.
        unregisterReceiver(mBroadcastReceiver);
    }
}
