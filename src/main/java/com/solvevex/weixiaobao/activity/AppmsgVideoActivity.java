/*
 * Lists the current account's videos page by page so the user can pick one and return it to the
 * caller. loadVideos shows the loading footer, creates the adapter on its first call, and asks
 * MPWeixinUtil for count items starting at count*page. The callback parses the response and posts
 * all UI changes to the main looper. The scroll listener records the last visible index and
 * requests the next page when scrolling stops at the end. The confirm menu item returns the
 * adapter's selection as the "data" extra with RESULT_OK.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ItemAppmsgVideoAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.AppmsgVideoData;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppmsgVideoActivity extends BaseActivity {

    @Bind(R.id.mass_video_listview)
    ListView listView;

    /**
     * Position of the last visible row, updated on every scroll.
     */
    private int lastItemIndex;
    private ItemAppmsgVideoAdapter mAdapter;
    private Gson gson;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    private View vFooterMore;
    /**
     * Page size. The request offset is count*page, so page 2 asks for 10 items starting at offset
     * 20.
     */
    private int count = 10;
    /**
     * Zero-based page index. Page 0 is loaded from onCreate.
     */
    int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mass_video);
        ButterKnife.bind(this);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        gson = new Gson();
        vFooterMore = View.inflate(this, R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once scrolling stops, the check matches when the last adapter row is the final
                // visible row. While the footer is attached, the footer is the final visible row,
                // so the check does not match.
                if (scrollState == SCROLL_STATE_IDLE && lastItemIndex == mAdapter.getCount() - 1) {
                    page++;
                    loadVideos(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        loadVideos(page);
    }

    private void loadVideos(final int page) {
        // The footer is re-added for every request because both successful and failed loads remove
        // it.
        if (listView.getFooterViewsCount() <= 0) {
            listView.addFooterView(vFooterMore);
        }
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);
        // The adapter is created only once, so later pages are added to the same adapter through
        // addItems.
        if (listView.getAdapter() == null) {
            mAdapter = new ItemAppmsgVideoAdapter(this);
            listView.setAdapter(mAdapter);
        }
        // With no current account, no request is made and the footer shows a no-data message with
        // the spinner hidden.
        Account account = WebchatComponent.getCurrentAccountInfo();
        if (account == null) {
            tvLoadMore.setText("暂无数据");
            pbLoadProgress.setVisibility(View.GONE);
        } else {
            // Asks for count items at offset count*page using the account's cookie and token.
            MPWeixinUtil.getVideoMgrAction(account.getCookie(), account.getToken(), count * page, count, new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        // A parse error, or a missing base_resp or app_msg_info key, goes to the
                        // outer catch, which removes the footer on the main thread.
                        JSONObject resp = new JSONObject(response.body().string());
                        JSONObject baseResp = resp.getJSONObject("base_resp");
                        int ret = baseResp.getInt("ret");
                        // A non-zero ret goes to the outer catch, like a parse error.
                        if (ret != 0) {
                            throw new IOException("ret " + ret);
                        }
                        if (ret == 0) {
                            JSONObject appmsgInfo = resp.getJSONObject("app_msg_info");
                            final JSONArray items = appmsgInfo.getJSONArray("item");
                            new Handler(Looper.getMainLooper()).post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // An empty page 0 means the account has no videos,
                                                // so the footer stays with that message. An empty
                                                // later page only removes the footer, and page keeps
                                                // its incremented value.
                                                if (items.length() == 0) {
                                                    if (page == 0) {
                                                        tvLoadMore.setText("暂无视频");
                                                        pbLoadProgress.setVisibility(View.GONE);
                                                    } else {
                                                        listView.removeFooterView(vFooterMore);
                                                    }
                                                } else {
                                                    listView.removeFooterView(vFooterMore);
                                                    List<AppmsgVideoData> data = new ArrayList<>();
                                                    for (int i = 0; i < items.length(); i++) {
                                                        JSONObject jsonObject = items.getJSONObject(i);
                                                        // Each item is turned back into a string so that
                                                        // Gson can map it onto AppmsgVideoData.
                                                        data.add(gson.fromJson(jsonObject.toString(), AppmsgVideoData.class));
                                                    }
                                                    mAdapter.addItems(data);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            );
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            AppmsgVideoActivity.this.page = page - 1;
                                            listView.removeFooterView(vFooterMore);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                        );
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id 10 is matched again in onOptionsItemSelected.
        menu.add(Menu.NONE, 10, Menu.NONE, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 10:
                // With no selection, nothing is returned and the activity stays open.
                if (mAdapter != null && mAdapter.getSelectData() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("data", mAdapter.getSelectData());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
