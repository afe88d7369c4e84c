/*
 * Lists the current account's sent-message history in a pull-to-refresh list, seven entries per
 * page. loadPage asks MPWeixinUtil.getAllHistory for one page and turns each sent_list entry into
 * TimerSendMaterialData with Gson on the callback thread. It then posts to the main thread, which
 * either replaces the adapter contents (page 0) or appends to them and sets the pull mode by
 * whether data came back. Pull-down resets page to 0 and pull-up increments it. A
 * DELETE_HISTORY_ARTICLE broadcast triggers loadDeletePage, which reloads the first page in place.
 * Returning from the management screen with RESULT_OK loads page 1.
 */
package com.solvevex.weixiaobao.func;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.SendHistoryManageActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.TimerSendMaterialData;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendHistoryActivity extends BaseActivity {

    private PullToRefreshListView listView;

    private SendHistoryAdapter shAdapter;
    /**
     * A 0-based page number; begin = count * page, so page 2 starts at offset 14.
     */
    public int page = 0;
    private int count = 7;

    /**
     * Converts each sent_list JSON object into TimerSendMaterialData.
     */
    private Gson gson;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver mBroadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_func_send_history);

        // 初始化actionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        listView = (PullToRefreshListView) findViewById(R.id.sah_list);
        shAdapter = new SendHistoryAdapter(this);
        listView.setAdapter(shAdapter);
        gson = new Gson();

        // 初始加载
        loadPage(page);

        showLoading(this);
        // BOTH allows pull-down refresh and pull-up loading; loadPage's callback narrows this when
        // a page comes back empty.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // 设置下拉刷新监听器
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                // Restores pull-up, which an earlier empty result may have turned off.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                // 传入0表示这是一次下拉刷新，列表中的所有数据将会被清空
                loadPage(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page counter is advanced before the request and is not rolled back when the
                // page turns out empty.
                page++;
                loadPage(page);
            }
        });

        // 注册广播接收者, 删除历史文章后刷新数据
        mBroadcastReceiver = new MyBroadcastReceiver();
        // 实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        // loadDeletePage runs only for this action string, which MyBroadcastReceiver checks again.
        intentFilter.addAction("DELETE_HISTORY_ARTICLE");
        // 注册广播
        registerReceiver(mBroadcastReceiver, intentFilter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("QFlishi"); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mediaPlayer is a static field shared with SendHistoryAdapter. Playback stops when this
        // page leaves the foreground.
        if (SendHistoryAdapter.mediaPlayer != null) {
            if (SendHistoryAdapter.mediaPlayer.isPlaying()) { // 停止播放
                SendHistoryAdapter.mediaPlayer.stop();
            }
        }
        MobclickAgent.onPageEnd("QFlishi");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void showLoadError(final int failedPage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failedPage > 0) {
                    page = failedPage - 1; // 上拉失败, 下次仍请求同一页
                }
                listView.onRefreshComplete();
                hideLoading();
                Toast.makeText(SendHistoryActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * page is final so the Runnable can tell a first-page result (clear, then add) from a later
     * one (append).
     */
    public void loadPage(final int page) {
        Account account = WebchatComponent.getCurrentAccountInfo();
        int begin = count * page;
        MPWeixinUtil.getAllHistory(
                account.getCookie(),
                account.getToken(),
                begin,
                count,
                new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            // The whole body is read as a string; base_resp.ret of 0 marks
                            // success, and anything else, or any parse error, leaves the list
                            // untouched.
                            JSONObject resp = new JSONObject(response.body().string());
                            int ret = resp.getJSONObject("base_resp").getInt("ret");
                            if (ret == 0) {
                                final JSONArray items = resp.getJSONArray("sent_list");
                                final List<TimerSendMaterialData> datas = new ArrayList<>();
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject jsonObject = items.getJSONObject(i);
                                    TimerSendMaterialData material = gson.fromJson(jsonObject.toString(), TimerSendMaterialData.class);
                                    datas.add(material);
                                }
                                // Parsing stays on the callback thread; only adapter and view
                                // changes are posted to the main looper.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Ends the pull indicator for either direction
                                                    // before the mode is adjusted.
                                                    listView.onRefreshComplete(); // 有数据到达, 刷新完成
                                                    if (items.length() == 0) {
                                                        // An empty first page disables both pull directions.
                                                        // An empty later page still allows pull-down, so the
                                                        // user can start over from page 0.
                                                        if (page == 0) {
                                                            listView.setMode(PullToRefreshBase.Mode.DISABLED); // 当前页没有数据, 不能上拉刷新
                                                            shAdapter.clear();
                                                            shAdapter.notifyDataSetChanged();
                                                            hideLoading();
                                                            Toast.makeText(SendHistoryActivity.this, "暂无历史数据", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 没有数据了, 但是可下拉刷新
                                                            Toast.makeText(SendHistoryActivity.this, "暂无更多历史数据", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        if (page == 0) {
                                                            // Clearing before adding makes a pull-down refresh
                                                            // replace rows instead of duplicating them.
                                                            // hideLoading, the counterpart of showLoading in
                                                            // onCreate, is reached on every first-page
                                                            // result.
                                                            shAdapter.clear();
                                                            hideLoading();
                                                        }
                                                        shAdapter.addAllData(datas);
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            } else {
                                showLoadError(page);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showLoadError(page);
                        }
                    }
                });
    }

    /**
     * Reloads the first page after a deletion and swaps the adapter contents with setAllData.
     * Resetting page to 0 makes the next pull-up ask for page 1. An empty response clears the
     * displayed rows, and neither the pull mode nor the refresh indicator is touched.
     */
    public void loadDeletePage() {
        page = 0;

        Account account = WebchatComponent.getCurrentAccountInfo();
        int begin = 0; // 由0开始
        MPWeixinUtil.getAllHistory(
                account.getCookie(),
                account.getToken(),
                begin,
                count,
                new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            JSONObject resp = new JSONObject(response.body().string());
                            int ret = resp.getJSONObject("base_resp").getInt("ret");
                            if (ret == 0) {
                                final JSONArray items = resp.getJSONArray("sent_list");
                                final List<TimerSendMaterialData> datas = new ArrayList<>();
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject jsonObject = items.getJSONObject(i);
                                    TimerSendMaterialData material = gson.fromJson(jsonObject.toString(), TimerSendMaterialData.class);
                                    datas.add(material);
                                }
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (items.length() != 0) {
                                                        shAdapter.setAllData(datas);
                                                        shAdapter.notifyDataSetChanged();
                                                    } else {
                                                        shAdapter.clear();
                                                        shAdapter.notifyDataSetChanged();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 10, 0, "管理").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Item id 10 opens the management screen with request code 100, which onActivityResult
            // matches.
            case 10:
                // 跳转管理页
                startActivityForResult(new Intent(this, SendHistoryManageActivity.class),
                        100);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Page 1 gives begin 7; since page is not 0, the adapter is not cleared and the
            // fetched rows are appended to the current list.
            page = 1;
            loadPage(page);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * An inner, non-static class so it can call loadDeletePage on this activity.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("DELETE_HISTORY_ARTICLE".equals(intent.getAction())) {
                loadDeletePage();
            }
        }
    }

}
