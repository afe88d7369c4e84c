/*
 * Lists the current account's article materials in pages of ten and, in picking mode, passes a
 * chosen item back to the caller. loadPage first asks a worker thread for the account's history
 * list to collect its file_id values. getData then fetches the material page itself and hands both
 * to WechatMaterialAdapter on the main thread. Scrolling to the last row at rest advances the
 * shared page counter, while onResume and the SEND_ARTICLE_SUCCEED broadcast reset it to 1 and
 * reload. The static send_tag keeps picking mode across instances until the home action or a
 * normal launch clears it.
 */
package com.solvevex.weixiaobao.func;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.SearchMaterialActivity;
import com.solvevex.weixiaobao.adapter.WechatMaterialAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.newfunc.WechatManageActivity;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WechatMaterialActivity extends BaseActivity {
    private ListView listView;
    /**
     * Current 1-based page number. loadPage turns it into a begin offset of 10 * (page - 1), so
     * page 3 starts at item 20.
     */
    public int page =1;
    /**
     * Page size sent as the count query in getData. The history request in loadPage hardcodes 10,
     * so the two line up only while this stays 10.
     */
    private int count=10;
    /**
     * Index of the last visible row, updated by onScroll and compared with the adapter's last
     * index to detect the bottom.
     */
    private int lastItemIndex;
    private WechatMaterialAdapter mAdapter;
    private View vFooterMore;
    private TextView tvLoadMore;
    private LinearLayout add;
    private ProgressBar pbLoadProgress;
    private LinearLayout llSearch;
    /**
     * Handed to the adapter when it is first created; nothing in this class adds to it.
     */
    private List<String> historyList = new ArrayList<>();
    /**
     * Static, so it outlives this instance. It is set to 1 when the screen opens in picking mode
     * and reset to 0 by the home action or when the screen opens in normal mode. While it is 1,
     * the add button and the bulk-manage menu are skipped.
     */
    public static int send_tag =0;
    /**
     * 1 when the launching intent's get_special_material extra is 1. It selects picking mode,
     * hides the search bar and adds the search menu icon.
     */
    private int send_material_tag =0;
    /**
     * Read from the launching intent and forwarded unchanged to the adapter, the edit screen and
     * the search screen.
     */
    private int message_tag;
    private Account account;
    private BroadcastReceiver mBroadcastReceiver;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_func_local_material);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0f);
        }

        // The footer holds the loading text and spinner. loadPage attaches it, and getData removes
        // it or turns it into the empty-library message.
        vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_more,null);
        tvLoadMore = (TextView)vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar)vFooterMore.findViewById(R.id.pb_load_progress);

        llSearch = (LinearLayout)findViewById(R.id.rl_search);
        add = (LinearLayout)findViewById(R.id.add_material_btn);


        listView = (ListView)findViewById(R.id.FLM_list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Loads the next page only when scrolling stops with the adapter's last row visible.
            // For example, with 10 rows getCount() - 1 is 9, so stopping with lastItemIndex 9
            // moves page to 2 and fetches from begin 10.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (lastItemIndex == mAdapter.getCount() - 1) {
                        //加载更多功能的代码

                        page++;
                        loadPage(page);
                    }
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: first visible row 5 with 5 rows on screen gives 5 + 5 - 1 = 9.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        Intent intent = getIntent();
            // Both extras default to 0 when absent, which means the normal browsing mode.
            send_material_tag = intent.getIntExtra("get_special_material",0);
            message_tag = intent.getIntExtra("message_tag", 0);
            if (send_material_tag == 1) {
                // Setting the static flag here lets the add-button check below and
                // onCreateOptionsMenu see picking mode.
                send_tag = 1;
                setTitle("选择图文");
                llSearch.setVisibility(View.GONE);
            } else {
                send_tag = 0;
                llSearch.setVisibility(View.VISIBLE);
            }
            // The add button is wired up only outside picking mode. Its listener launches the edit
            // screen with the same message_tag.
            if (send_tag ==0){
                add.setVisibility(View.VISIBLE);
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(WechatMaterialActivity.this, "NewWeichatMaterial");
                        Intent intent2 = new Intent(WechatMaterialActivity.this,WechatMaterialEditActivity.class);
                        intent2.putExtra("message_tag",message_tag);
                        startActivity(intent2);
                    }
                });
            }

        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WechatMaterialActivity.this, SearchMaterialActivity.class);
                intent.putExtra("message_tag",message_tag);
                // Request code 101 is the one onActivityResult matches, so a result picked in
                // search is relayed to this activity's caller.
                startActivityForResult(intent,101);
            }
        });



        // Read again in onResume and in the receiver, so reloads use whichever account is current
        // at that time.
        account = WebchatComponent.getCurrentAccountInfo();

        //请求群发页面，返回 HTML 时弹出认证提示
        WechatRequest request1 = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/masssendpage?t=mass/send&lang=zh_CN&f=json", account);
        request1.setQuery("token", account.getToken());
        // This call is independent of the list loading; its reply only decides whether the
        // verification prompt is shown.
        WechatRequestComponent.call(this, request1, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String reponseStr) throws IOException {
                if (reponseStr.startsWith("<")) {
                    WechatMaterialAdapter.agreeVertifyClick(WechatMaterialActivity.this);
                }
            }
        });




        // Registered here and unregistered in onDestroy, so it receives broadcasts for the whole
        // life of the activity, including while it is in the background.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SEND_ARTICLE_SUCCEED");
        registerReceiver(mBroadcastReceiver, intentFilter);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result closes this screen, but the caller receives the item only when the extras
        // contain item_content; otherwise no result is set.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("item_content")) {
                    Intent resultIntent = new Intent();
                    String item_get = bundle.getString("item_content");
                    Bundle resultBundle = new Bundle();
                    resultBundle.putString("item_content", item_get);
                    resultIntent.putExtras(resultBundle);
                    setResult(RESULT_OK, resultIntent);
                }
                WechatMaterialActivity.this.finish();
            }
        }
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground restarts from page 1. onRestart has already cleared the
        // adapter, so the new first page is not appended after old rows.
        page =1;
        account = WebchatComponent.getCurrentAccountInfo();
        loadPage(page);

        MobclickAgent.onPageStart("WXTWSC"); //手动统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WXTWSC"); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // mAdapter stays null until the first loadPage call creates it.
        if (null != mAdapter) {
            mAdapter.clear();
        }
    }


    /**
     * Shows the loading footer, then fetches the history list on a new thread and always ends by
     * calling getData, with or without file_ids.
     */
    public void loadPage(final int page) {
            listView.addFooterView(vFooterMore);
            tvLoadMore.setText(R.string.loading);
            pbLoadProgress.setVisibility(View.VISIBLE);


            // The adapter is created only on the first call and reused for later pages, so each
            // page is appended to it.
            if (null == listView.getAdapter()) {
                mAdapter = new WechatMaterialAdapter(new JSONArray(), WechatMaterialActivity.this, message_tag,historyList);
                listView.setAdapter(mAdapter);
            }

        // Offset of the page's first item: page 1 gives 0 and page 2 gives 10.
        final int begin = 10 * (page - 1);
        Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Response response = null;
                    // The history request runs on this worker thread; its msg_item entries supply
                    // the file_id list for this page.
                    response = MPWeixinUtil.getHistoryListData(account.getCookie(), account.getToken(), begin,10);
                    try {
                        final JSONObject object = new JSONObject(response.body().string());
                        if (object.has("msg_items")) {

                            // msg_items is read as a string and parsed again into its own object.
                            final JSONObject msgItems = new JSONObject(object.getString("msg_items"));
                            int ret = object.getJSONObject("base_resp").getInt("ret");
                            // A non-zero ret, a missing msg_items or a missing msg_item all still
                            // load the material page, just with an empty file_id list.
                            if (ret != 0) {
                                getData(page, begin, account, new ArrayList<String>());
                            } else {
                                if (msgItems.has("msg_item")) {
                                    final JSONArray items = msgItems.getJSONArray("msg_item");
                                    // The file_id list is built on the main thread and getData is
                                    // started from there.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                List<String> list = new ArrayList<String>();

                                                if (items.length() >= 0) {
                                                    for (int i = 0; i < items.length(); i++) {
                                                        JSONObject jsonObject = items.getJSONObject(i);
                                                        // Entries without a file_id are skipped, so the list
                                                        // can be shorter than items.
                                                        if (jsonObject.has("file_id")) {
                                                            String file_id = jsonObject.getString("file_id");
                                                            list.add(file_id);
                                                        }
                                                    }
                                                }
                                                // Runs only after the whole list is built, so the
                                                // file_ids go with the same begin offset as the
                                                // material page.
                                                getData(page, begin, account, list);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {

                                    getData(page, begin, account, new ArrayList<String>());
                                }
                            }

                        } else {
                            getData(page, begin, account, new ArrayList<String>());
                        }
                    } catch (Exception e) {
                        // Parse or network errors are printed, and the material page still loads
                        // with an empty file_id list.
                        e.printStackTrace();
                        getData(page, begin, account, new ArrayList<String>());
                    }
                }
            });

        thread.start();
    }

    /**
     * Requests one page from the configured getMaterial URL with begin and count queries. When ret
     * is 0 it updates the list on the main thread, pairing the page with the file_ids in list.
     */
    private void getData(final int page, final int begin, final Account account,final List<String> list) {

        MPWeixinRequestConfig.Config getMaterial = MPWeixinRequestConfig.getInstance().getMaterial;
        WechatRequest request = new WechatRequest(getMaterial.url, account);
        request.setQuery("begin", "" + begin);
        request.setQuery("count", "" + count);

        WechatRequestComponent.call(WechatMaterialActivity.this, request, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String reponseStr) throws IOException {
                final JSONObject object;
                try {
                    object = new JSONObject(reponseStr);
                    // A non-zero ret leaves the list and the footer untouched.
                    if (object.getJSONObject("base_resp").getInt("ret") == 0) {
                        final JSONArray items = object.getJSONObject("app_msg_info").getJSONArray("item");
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An empty page on page 1 turns the footer into the
                                    // empty-library message and leaves it showing. On later pages
                                    // the footer is simply removed, which marks the end of the
                                    // list.
                                    if (items.length() == 0) {
                                        if (page == 1) {
                                            tvLoadMore.setText("素材库里没有图文");
                                            pbLoadProgress.setVisibility(View.GONE);
                                        } else {
                                            listView.removeFooterView(vFooterMore);
                                        }
                                    } else {


                                        listView.removeFooterView(vFooterMore);
                                        // Appends rather than replaces, which is why onRestart
                                        // clears the adapter before a reload.
                                        mAdapter.addAllData(items, list);
                                        mAdapter.notifyDataSetChanged();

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

    // 创建菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The bulk-manage item (id 10) appears only outside picking mode, and the search icon (id
        // 20) only in picking mode.
        if (send_tag ==0){
            menu.add(Menu.NONE, 10, 0, "批量管理").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (send_material_tag == 1){
            menu.add(Menu.NONE, 20, 0, null).setIcon(R.mipmap.icon_arc_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The ids match those added in onCreateOptionsMenu, and the method returns true for every
     * item, including unknown ones.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Here the static picking flag returns to 0 before the screen finishes.
                send_tag =0;
                WechatMaterialActivity.this.finish();
                break;
            case 20:
                Intent intent = new Intent(this, SearchMaterialActivity.class);
                intent.putExtra("message_tag",message_tag);
                startActivityForResult(intent,101);
                break;
            case 10:
                MobclickAgent.onEvent(MyApplication.getMyContext(), "WeichatMaterial_BulkManage");
                Intent intent1 = new Intent(this, WechatManageActivity.class);
                intent1.putExtra("tag", 1);
                startActivity(intent1);
                break;
            default:
                break;
        }
        return true;
    }






    class MyBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Reloads from page 1 with the account read fresh, as onResume does.
            if ("SEND_ARTICLE_SUCCEED".equals(intent.getAction())){
                if (null != mAdapter) {
                    mAdapter.clear();
                }
                page =1;
                account = WebchatComponent.getCurrentAccountInfo();
                loadPage(page);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }
}
