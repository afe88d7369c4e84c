/*
 * Shows a paged list of blacklisted accounts from the server, with a footer row that reports
 * loading status, and lets permitted users open a screen to add more. onCreate wires the footer,
 * adapter and scroll listener and requests page 1. Each later page is requested when scrolling
 * stops at the bottom. The list is rebuilt from page 1 when the static ADD_State flag is 1 on
 * resume, or when a DELETE_State broadcast arrives; both paths reset page, ids and the adapter
 * together. Server replies are posted to the main looper before any view is touched.
 */
package com.solvevex.weixiaobao.advert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.BlackAccountAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListActivity extends BaseActivity {
    /**
     * Set by onScroll while the last row is on screen, and read and cleared by
     * onScrollStateChanged.
     */
    private boolean isBottom = false;
    BlackAccountAdapter adapter;
    ListView listview;
    LinearLayout llCont;
    LinearLayout llNo;
    TextView tvAdd;
    /**
     * One-based page number sent to getBlackAccountList. It is put back to 1 whenever the list is
     * rebuilt.
     */
    int page = 1;
    /**
     * Static, so it is shared across instances. onResume treats the value 1 as a request for a
     * full reload and then sets it back to 0.
     */
    public static int ADD_State = 0;
    /**
     * Broadcast action that MyBroadcastReceiver listens for; the same string is used as the static
     * field's name and value.
     */
    public static String DELETE_State = "DELETE_State";
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    private View vFooterMore;
    /**
     * Read from SPUtils in onCreate, with -1 when the key is absent. The values 0 and 1 block the
     * add screen; any other value, including -1, allows it.
     */
    private int authority;
    /**
     * Collects the account_id of every row loaded so far and is passed to AddBlackAccountActivity
     * as the "ids" extra.
     */
    private ArrayList<String> ids = new ArrayList<>();
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        initView();
        llCont.setVisibility(View.VISIBLE);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        mBroadcastReceiver = new MyBroadcastReceiver();
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DELETE_State);
        registerReceiver(mBroadcastReceiver, intentFilter);
        // The footer is attached before the adapter is set, so the loading row is part of the list
        // from the first load.
        listview.addFooterView(vFooterMore);
        adapter = new BlackAccountAdapter(new ArrayList<HashMap<String, String>>(), this);
        listview.setAdapter(adapter);
        loadBlackListPage(page);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A new page is requested only once scrolling has stopped at the bottom. Clearing
                // isBottom stops the same idle state from triggering a second request.
                if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    page++;
                    loadBlackListPage(page);
                    isBottom = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The total count includes the footer. For example, first visible 5 plus 6 visible
                // equals a total of 11, which counts as the bottom.
                isBottom = (firstVisibleItem + visibleItemCount == totalItemCount) ? true : false;
            }
        });

        // If the key was never stored, authority is -1, which the add checks treat as allowed.
        authority = SPUtils.contains(BlackListActivity.this, "WXB_MEDIA_PRICILEGE") ? (int) SPUtils.get(this, "WXB_MEDIA_PRICILEGE", -1) : -1;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds from page 1 with a new empty adapter, so rows from earlier loads are dropped
        // before the fresh request.
        if (ADD_State == 1) {
            llCont.setVisibility(View.VISIBLE);
            ids = new ArrayList<>();
            page = 1;
            adapter = new BlackAccountAdapter(new ArrayList<HashMap<String, String>>(), this);
            listview.setAdapter(adapter);
            loadBlackListPage(page);
            ADD_State = 0;
        }
        MobclickAgent.onPageStart("AdvertisingMainBlackListPage"); //统计页面
        MobclickAgent.onResume(this);
    }

    private void initView() {
        llCont = (LinearLayout) findViewById(R.id.ll_black_list);
        llNo = (LinearLayout) findViewById(R.id.ll_data_nocontent);
        tvAdd = (TextView) findViewById(R.id.btn_attention);
        listview = (ListView) findViewById(R.id.lv_black_list);
        vFooterMore = View.inflate(this, R.layout.footer_more, null);
        listview.setHeaderDividersEnabled(false);
        listview.setFooterDividersEnabled(false);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission test as menu item 10: 0 or 1 shows a "no permission" toast
                // instead of opening the add screen.
                if (authority != 0 && authority != 1) {
                    Intent intent = new Intent(BlackListActivity.this, AddBlackAccountActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("ids", ids);
                    intent.putExtras(bundle);
                    // Request code 10. onActivityResult only forwards to super, so refreshes after
                    // adding rely on ADD_State instead.
                    startActivityForResult(intent, 10);
                } else {
                    ToastUtils.showToast(BlackListActivity.this, "该账户无此权限");
                }
            }
        });
    }

    /**
     * Shows the loading footer, then requests one page. An errcode of 0 with empty data on page 1
     * swaps in the no-content layout. Any other successful reply is mapped into rows for
     * searchFinish. Other errcodes go to ToolUtil.reLoginWxbAccount. JSON parse failures are
     * printed and the footer shows the no-data text.
     */
    private void loadBlackListPage(final int page) {
        try {
            setSearchLoading();
            final ArrayList<String> targetIds = ids;
            WxbHttpComponent.getInstance().getBlackAccountList(page, new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    // Views are changed only through the main-looper posts below, never directly
                    // in this callback.
                    final String res = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        if (jsonObject.has("errcode") && jsonObject.getInt("errcode") == 0) {
                            final JSONArray jaData = jsonObject.getJSONArray("data");
                            // An empty page beyond page 1 falls through to the else branch and
                            // reaches searchFinish with an empty list.
                            if (jaData.length() == 0 && page == 1) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (targetIds != ids) {
                                            return;
                                        }
                                        llCont.setVisibility(View.GONE);
                                        llNo.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else {
                                final ArrayList<HashMap<String, String>> alData = new ArrayList<>();
                                final ArrayList<String> newIds = new ArrayList<>();
                                for (int i = 0; i < jaData.length(); i++) {
                                    JSONObject row = jaData.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("id", row.getString("id"));
                                    map.put("account_id", row.getString("account_id"));
                                    // Collected here and appended to ids on the main thread
                                    // without a duplicate check. Replies for a list that was
                                    // since replaced are dropped.
                                    newIds.add(row.getString("account_id"));
                                    // The server fields ads_alias and ads_name are stored under
                                    // the keys wx_alias and wx_name, which are the keys the
                                    // adapter receives.
                                    map.put("wx_alias", row.getString("ads_alias"));
                                    map.put("user_id", row.getString("user_id"));
                                    map.put("wx_name", row.getString("ads_name"));
                                    map.put("qrcode_url", row.getString("qrcode_url"));
                                    alData.add(map);
                                }
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (targetIds == ids) {
                                            ids.addAll(newIds);
                                            searchFinish(alData, 0);
                                        }
                                    }
                                });
                            }
                        } else {
                            // If errcode is missing, has() is false and getInt throws a
                            // JSONException, which the catch below handles.
                            ToolUtil.reLoginWxbAccount(BlackListActivity.this, jsonObject.getInt("errcode"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (targetIds == ids) {
                                    tvLoadMore.setText("暂无该广告主信息");
                                    pbLoadProgress.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSearchLoading() {
        listview.setVisibility(View.VISIBLE);
        // searchFinish removes the footer once rows exist, so a later page load has to attach it
        // again before showing the spinner.
        if (listview.getFooterViewsCount() == 0) {
            listview.addFooterView(vFooterMore);
        }
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);
    }

    private void searchFinish(final ArrayList<HashMap<String, String>> data, int sortTag) {
        // Runs on the main thread, where the reply was checked against the current list.
        llNo.setVisibility(View.GONE);
        if (data.size() > 0) {
            // Only a non-empty page is handed to the adapter. An empty page changes only
            // the footer text.
            adapter.setData(data);
            tvLoadMore.setText(R.string.load_finish);
        } else {
            tvLoadMore.setText("暂无该广告主信息");
        }

        // When the adapter holds rows, the footer is removed. Otherwise it stays, with the
        // no-data text and the spinner hidden.
        if (adapter.getCount() > 0) {
            listview.removeFooterView(vFooterMore);
        } else {
            tvLoadMore.setText("暂无该广告主信息");
            pbLoadProgress.setVisibility(View.GONE);
        }
    }

    //增加按钮
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is matched in onOptionsItemSelected to open the add screen.
        menu.add(Menu.NONE, 10, Menu.NONE, null).setIcon(R.mipmap.icon_arc_add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 10:
                if (authority != 0 && authority != 1) {
                    Intent intent = new Intent(this, AddBlackAccountActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("ids", ids);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 10);
                } else {
                    ToastUtils.showToast(this, "该账户无此权限");
                }
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AdvertisingMainBlackListPage"); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Leaving it out would keep the receiver
        // registered after the activity is gone.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Handles DELETE_State by doing the same page-1 rebuild that onResume does for ADD_State.
     */
    class MyBroadcastReceiver extends BroadcastReceiver { //收到删除广播时刷新列表
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DELETE_State.equals(intent.getAction())) {
                llCont.setVisibility(View.VISIBLE);
                ids = new ArrayList<>();
                page = 1;
                adapter = new BlackAccountAdapter(new ArrayList<HashMap<String, String>>(), BlackListActivity.this);
                listview.setAdapter(adapter);
                loadBlackListPage(page);
            }
        }
    }
}
