/*
 * Shows the current account's WeChat image-text materials as a paged, searchable list and saves
 * the one the user picks into an article array stored earlier. onCreate binds the views, reads the
 * intent and the stored array, and starts loading. loadPage and getData fetch one page of groups,
 * flatten each group's multi_item entries on the UI thread and append them to the adapter.
 * Scrolling to the last row, or pressing the search or clear button, calls loadPage again, and all
 * of these share the page and query fields. The Save menu item fetches the chosen article's full
 * content off the main thread, writes it into articles at the intent's position and saves the
 * whole array through WebchatComponent.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ItemMaterialListAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.SoftKeyboardUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialListActivity extends BaseActivity {
    private ListView listView;
    private Account account;
    /**
     * 1-based page number; the scroll listener increments it, and search and clear reset it to 1.
     */
    public int page = 1;
    /**
     * Page size sent to the server, also used to turn a page number into an offset.
     */
    private int count = 10;
    private ItemMaterialListAdapter mAdapter;
    /**
     * Index of the last visible row, counting the footer when it is attached; every scroll event
     * updates it.
     */
    private int lastItemIndex;
    private View vFooterMore;
    private ProgressBar pbLoadProgress;
    private TextView tvLoadMore;
    private String appId;

    /**
     * Index in articles that the chosen material replaces on save; -1 when the intent has no
     * "position" extra.
     */
    private int position;
    /**
     * Articles read from SPUtils; stays null when appId is "0" or nothing was stored, and then
     * Save does nothing.
     */
    JSONArray articles;
    @Bind(R.id.btn_meta_edit_grab)
    TextView btnMetaEditGrab;
    @Bind(R.id.et_meta_edit_article_url)
    EditText etMetaEditArticleUrl;
    @Bind(R.id.iv_clean_url)
    ImageView ivCleanUrl;
    @Bind(R.id.ll_search)
    RelativeLayout llSearch;

    /**
     * Search text sent with every request; an empty string means no filter.
     */
    String query = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_notification);
        ButterKnife.bind(this);
        llSearch.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.lv_account_notify);
        ViewToolUtils.showEditTextCleanAction(etMetaEditArticleUrl, ivCleanUrl);

        // Keeps the keyboard hidden when the screen opens, even though the search field can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        vFooterMore = View.inflate(this, R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the adapter's last row as the last visible
                // row; each successful load removes the footer, so the footer is not counted at
                // that point.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == mAdapter.getCount() - 1) {
                    page++;
                    loadPage(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        // The account is read before the first load because loadPage shows a no-data message and
        // stops when it is null.
        account = WebchatComponent.getCurrentAccountInfo();
        // 加载第一页
        loadPage(page);

        getIntent();
        position = getIntent().getIntExtra("position", -1);
        appId = getIntent().getStringExtra("appId");
        // Any appId except "0", including a missing one, reads the stored array.
        if (!"0".equals(appId)) {
            String articlesStr = (String) SPUtils.get(this, "SAVE_REPRINT_CONTENT", "");
            // The stored array is removed right after it is read, so only this one screen uses it.
            SPUtils.remove(this, "SAVE_REPRINT_CONTENT");
            if(!"".equals(articlesStr)) {
                try {
                    articles = new JSONArray(articlesStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        btnMetaEditGrab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(etMetaEditArticleUrl.getText())) {
                    // A new search restarts at page 1, and dropping the adapter makes loadPage
                    // create a fresh one, which clears the old rows.
                    page = 1;
                    listView.setAdapter(null);
                    query = etMetaEditArticleUrl.getText().toString().trim();
                    loadPage(page);
                    SoftKeyboardUtil.hideSoftKeyboard(v);
                }
            }
        });

        ivCleanUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing works like a search with an empty query and reloads the unfiltered list
                // from page 1.
                etMetaEditArticleUrl.setText("");
                page = 1;
                listView.setAdapter(null);
                query = "";
                loadPage(page);
            }
        });
    }
    /**
     * Shows the loading footer, makes sure an adapter exists and requests the page that starts at
     * offset (page - 1) * count; page 3 with count 10 asks from offset 20. The footer is added on
     * every call and removed again in getData's callback.
     */
    public void loadPage(final int page) {
        // 添加脚部加载更多Item
        listView.addFooterView(vFooterMore);
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);

        // The adapter is null on the first load and after search or clear has reset it.
        if (listView.getAdapter() == null) {
            mAdapter = new ItemMaterialListAdapter(this);
            listView.setAdapter(mAdapter);
        }
        if (account == null) {
            tvLoadMore.setText("暂无数据");
            pbLoadProgress.setVisibility(View.GONE);
            return;
        }
        int begin = (page - 1) * count;
        getData(page, begin);
    }
    /**
     * Requests count groups from begin with the current query. The callback parses the body off
     * the UI thread and posts all list changes to the main looper. A non-zero base_resp.ret or any
     * parse error turns the loading footer into an error message.
     */
    private void getData(final int page, int begin) {
        MPWeixinUtil.getMaterialList_cardAction(account.getCookie(), account.getToken(), begin, count, query,
                new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            JSONObject resp = new JSONObject(response.body().string());
                            if(resp.getJSONObject("base_resp").getInt("ret") == 0) {
                                final JSONArray items = resp.getJSONObject("app_msg_info").getJSONArray("item");
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (items.length() == 0) {
                                                // An empty first page means there is nothing to
                                                // show, so the footer becomes a message; an empty
                                                // later page means the end was reached, so the
                                                // footer is removed.
                                                if (page == 1) {
                                                    tvLoadMore.setText("素材库里没有图文");
                                                    pbLoadProgress.setVisibility(View.GONE);
                                                } else {
                                                    listView.removeFooterView(vFooterMore);
                                                }
                                            } else {
                                                // Every multi_item article becomes one flat row
                                                // carrying its group's update_time and app_id (0
                                                // when absent) plus a 1-based pos within the group;
                                                // the second article of a group gets pos 2.
                                                JSONArray jsonArray = new JSONArray();
                                                for(int i = 0; i < items.length(); i++) {
                                                    JSONObject jsonObject = items.getJSONObject(i);
                                                    long update_time = 0;
                                                    if(jsonObject.has("update_time")) {
                                                        update_time = jsonObject.getLong("update_time");
                                                    }
                                                    int app_id = 0;
                                                    if(jsonObject.has("app_id")) {
                                                        app_id = jsonObject.getInt("app_id");
                                                    }
                                                    JSONArray multi_item = jsonObject.getJSONArray("multi_item");
                                                    for(int j = 0; j < multi_item.length(); j++) {
                                                        JSONObject object = multi_item.getJSONObject(j);
                                                        object.put("update_time", update_time);
                                                        object.put("app_id", app_id);
                                                        object.put("pos", j + 1);
                                                        // With a query, only articles whose title contains
                                                        // an <em> tag are kept; without one, all of them are
                                                        // kept.
                                                        if (!"".equals(query)) {
                                                            if (object.getString("title").contains("<em>")) {
                                                                jsonArray.put(object);
                                                            }
                                                        } else {
                                                            jsonArray.put(object);
                                                        }
                                                    }
                                                }
                                                listView.removeFooterView(vFooterMore);
                                                mAdapter.addAllData(jsonArray);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            tvLoadMore.setText("加载失败");
                                            pbLoadProgress.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            } else {
                                showLoadError();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showLoadError();
                        }
                    }
        });
    }
    private void showLoadError() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                tvLoadMore.setText("加载失败");
                pbLoadProgress.setVisibility(View.GONE);
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is the case matched in onOptionsItemSelected.
        MenuItem add = menu.add(Menu.NONE, 10, Menu.NONE, "保存");
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 10:
 try {
    if (mAdapter != null && articles != null) {
        // selectedPosition is the adapter's selected row; a negative value means nothing was
        // chosen, so the event is reported as not handled.
        int selectedPosition = mAdapter.selectedPosition;
        if (selectedPosition < 0) {
            return false;
        }
        final JSONObject article = mAdapter.getItem(selectedPosition);
        // Fetching the content is a blocking call, so it runs on a new thread, and the save goes
        // back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // pos is 1-based, so it is shifted down to index the freshly loaded
                    // multi_item; pos 2 reads element 1.
                    int pos = article.getInt("pos") - 1;
                    JSONArray jsonArray = getLoadData(account, article.getString("app_id"));
                    String content = jsonArray.getJSONObject(pos).getString("content");
                    article.put("content", content);
                    // Replaces the entry at position in the stored array before the whole array is
                    // saved; the screen closes only when the save reports 0.
                    articles.put(position, article);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WebchatComponent.saveWechatMaterial(MaterialListActivity.this, appId, articles, 2,
                                    new WebchatComponent.SuccessCallback() {
                                        @Override
                                        public void exec(int ret) {
                                            if (ret == 0) {
                                                finish();
                                            }
                                        }
                                    });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MaterialListActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
 } catch (Exception e) {
        e.printStackTrace();
 }
            default:
                break;
        }
        return true;
    }
    /**
     * Fetches the full group for app_id synchronously and returns the multi_item array of its
     * first item, throwing when base_resp.ret isn't 0. It is called from the Save handler's
     * background thread.
     */
    private JSONArray getLoadData(Account curAccount, String app_id) throws Exception {
        JSONObject resp = MPWeixinUtil.getMaterialArticleContent(curAccount.getCookie(), curAccount.getToken(), app_id);
        if (resp.getJSONObject("base_resp").getInt("ret") != 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
            throw new Exception("返回结果错误");
        }
        String appMsgInfo = resp.getString("app_msg_info");
        JSONArray articles = new JSONObject(appMsgInfo).getJSONArray("item").getJSONObject(0).getJSONArray("multi_item");
        return articles;
    }
}
