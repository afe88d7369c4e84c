/*
 * Shows the current account's saved messages in a list that loads 20 entries at a time from a
 * remote service. onCreate builds the views, requests page 0 and installs a scroll listener. When
 * scrolling stops with the last row visible, the listener increments the page field and calls
 * loadPage again. loadPage shows a loading footer and sends the offset page*20 with the account's
 * cookie and token through MPWeixinUtil.getSaveMessageList. The callback parses the JSON reply and
 * posts the UI update to the main thread, where cards are appended to the shared adapter and the
 * footer is removed.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.SearchCollectMsgActivity;
import com.solvevex.weixiaobao.adapter.SaveMessageAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveMessageListActivity extends BaseActivity {
    private ListView listView;
    /**
     * Zero-based page index. loadPage turns it into an offset of page*20, so page 2 requests
     * offset "40".
     */
    private int page = 0;
    private SaveMessageAdapter mAdapter;
    /**
     * onScroll sets this on every scroll event, and the idle handler reads and clears it, so one
     * idle event at the bottom triggers one load.
     */
    private boolean isBottom = false;
    private boolean isLoading = false;
    private boolean isEnd = false;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    /**
     * Footer row that holds tvLoadMore and pbLoadProgress. It is attached while a request is
     * pending and removed when results arrive.
     */
    private View vFooterMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(0);
        }
        initView();
        // The first load must come after initView, because loadPage uses listView and the footer
        // views.
        loadPage(page);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (isBottom && !isLoading && !isEnd) {
                        // The page advances before the request is sent. isBottom is cleared so
                        // that another idle event does nothing until a new scroll recomputes it.
                        page++;
                        isBottom = false;
                        loadPage(page);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible position reaches the item count, and that count
                // includes any footer. For example, with 21 items, the first visible at 15 and 6
                // rows visible, 15 + 6 = 21 marks the bottom.
                isBottom = totalItemCount == (firstVisibleItem + visibleItemCount);
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_save_message);

        listView = (ListView) findViewById(R.id.sah_list);
        // Inflated without a parent so it can be attached later through addFooterView.
        vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
    }

    private void loadPage(int page) {

        isLoading = true;
        // Earlier responses remove the footer, so it is re-added only when absent; adding it
        // unconditionally would stack duplicates.
        if (listView.getFooterViewsCount() == 0)
            listView.addFooterView(vFooterMore);
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);

        // The adapter is created once, on the first call, so later pages append to it instead of
        // replacing it.
        if (listView.getAdapter() == null) {
            mAdapter = new SaveMessageAdapter(new ArrayList<>(), SaveMessageListActivity.this);
            listView.setAdapter(mAdapter);
        }
        try {
            Account account = WebchatComponent.getCurrentAccountInfo();
            // The offset is passed as a decimal string: page 0 gives "0" and page 3 gives "60".
            MPWeixinUtil.getSaveMessageList(account.getCookie(), account.getToken(), page * 20 + "", new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    // UI changes are posted through a handler on the main looper, since views may
                    // only be touched from the main thread.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    try {
                        String respStr = response.body().string();
                        final JSONObject data;
                        final JSONArray cards;
                        JSONObject respJson = new JSONObject(respStr);
                        JSONObject base_resp = respJson.getJSONObject("base_resp");
                        // A missing ret counts as success. A nonzero ret, or a reply without
                        // msg_items, leaves the list and the loading footer as they are.
                        if (!base_resp.has("ret") || base_resp.getInt("ret") == 0) {
                            if (respJson.has("msg_items")) {
                                // msg_items holds a JSON object encoded as a string, so it is
                                // parsed a second time to reach the msg_item array.
                                String msgItems = respJson.getString("msg_items");
                                data = new JSONObject(msgItems);
                                cards = data.getJSONArray("msg_item");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Here page is loadPage's argument, not the field. An
                                        // empty first page keeps the footer, shows the no-data
                                        // text and hides the spinner. An empty later page only
                                        // removes the footer.
                                        if (cards.length() == 0) {
                                            isEnd = true;
                                            if(page == 0){
                                                tvLoadMore.setText("暂无数据");
                                                pbLoadProgress.setVisibility(View.GONE);
                                            }else {
                                                listView.removeFooterView(vFooterMore);
                                            }
                                        } else {
                                            listView.removeFooterView(vFooterMore);
                                            mAdapter.addAll(cards);
                                        }

                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The next pull-up asks for the same page again.
                                SaveMessageListActivity.this.page = page - 1;
                                tvLoadMore.setText("加载失败");
                                pbLoadProgress.setVisibility(View.GONE);
                            }
                        });
                    } finally {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                            }
                        });
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            isLoading = false;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item id 10 is matched in onOptionsItemSelected to open the search screen.
        menu.add(Menu.NONE, 10, 0, "").setIcon(R.mipmap.icon_arc_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 10: // search
                startActivity(new Intent(SaveMessageListActivity.this, SearchCollectMsgActivity.class));
            default:
                return super.onOptionsItemSelected(item);
            // The home id answers the up arrow enabled in onCreate and closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here is paired with onPageEnd in onPause under the same page name, so each
        // visible period is recorded once.
        MobclickAgent.onPageStart("shoucangXXLB");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("shoucangXXLB");
        MobclickAgent.onPause(this);
    }

}
