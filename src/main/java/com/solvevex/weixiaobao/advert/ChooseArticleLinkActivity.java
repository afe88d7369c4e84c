/*
 * Lists the send history of the account from WebchatComponent page by page, keeping only entries
 * whose type is 9. The user picks a link and submits it together with the incoming "id" extra
 * through setMediaURL. loadPage builds a WechatRequest with begin and count for the page and
 * parses msg_items. It then appends the matching multi_item arrays to the adapter on the main
 * thread. Stopping a scroll on the last row loads the next page; while the list is still empty, a
 * page without type-9 entries loads the next one at once. A successful submit broadcasts
 * MANAGE_MEDIA_ORDER and closes the screen; a failure shows a toast with the server message.
 */
package com.solvevex.weixiaobao.advert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.HelpDetailsActivity;
import com.solvevex.weixiaobao.adapter.ChooseArticleLinkAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择链接图文
 */
public class ChooseArticleLinkActivity extends BaseActivity {

    private ChooseArticleLinkAdapter shAdapter;
    private ListView listView;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    private View vFooterMore;
    /**
     * One-based page number. loadPage turns it into an offset: page 3 with count 10 gives begin
     * 20.
     */
    public int page = 1;
    private int count = 10;
    /**
     * Position of the last visible row, updated on every onScroll and compared with the adapter's
     * last index when scrolling stops.
     */
    private int lastItemIndex;
    private LinearLayout llAdd;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_func_send_all_history);

        vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);

        llAdd = (LinearLayout) findViewById(R.id.ll_send_history);
        llAdd.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.sah_list);
        page = 1;
        loadPage(page);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when scrolling is idle and the last visible
                // position equals shAdapter.getCount() - 1.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == shAdapter.getCount() - 1) {
                    page++;
                    loadPage(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        //提交选中的链接
        final String id = getIntent().getStringExtra("id");
        // The URL starts empty and is refreshed from the adapter on each tap. An empty string
        // means no link is chosen, and the tap does nothing.
        url = "";
        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = shAdapter.getUrl();
                if (!"".equals(url)) {
                    final LoadingDialog dialog = new LoadingDialog(ChooseArticleLinkActivity.this);
                    dialog.showIndicator();
                    WxbHttpComponent.getInstance().setMediaURL(id, url, new WxbHttpComponent.HttpCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                // errcode is read with getInt, so a reply without it throws and is
                                // reported as a failure. message is optional and defaults to empty.
                                final int ret = jsonObject.getInt("errcode");
                                final String msg = jsonObject.has("message") ? jsonObject.getString("message") : "";
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ret == 0) {
                                            dialog.hideIndicator();
                                            // Tells receivers registered for MANAGE_MEDIA_ORDER
                                            // that the link was saved, before this screen closes.
                                            sendBroadcast(new Intent("MANAGE_MEDIA_ORDER"));
                                            finish();
                                        } else {
                                            dialog.hideIndicator();
                                            Toast.makeText(ChooseArticleLinkActivity.this, "添加失败 " + msg, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                        Toast.makeText(ChooseArticleLinkActivity.this, "添加失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChooseArticleLinkPage"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChooseArticleLinkPage"); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void loadPage(int page) {
        // The footer is attached at the start of every load. The response handler removes it once
        // the page has rows or is an empty later page.
        listView.addFooterView(vFooterMore);
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);
        // The adapter is created only on the first load. Later pages reuse it and append through
        // addAllData.
        if (listView.getAdapter() == null) {
            shAdapter = new ChooseArticleLinkAdapter(new ArrayList<JSONArray>(), this);
            listView.setAdapter(shAdapter);
        }
        //获取当前登录的公众号账号信息
        Account account = WebchatComponent.getCurrentAccountInfo();
        //获取群发历史列表接口
        MPWeixinRequestConfig.Config getSendAllHistory = MPWeixinRequestConfig.getInstance().getSendAllHistory;
        final WechatRequest wechatRequest = new WechatRequest(getSendAllHistory.url, account);
        // Converts the page to a record offset, for example page 1 gives begin 0 and page 2 gives
        // begin 10.
        int begin = (page - 1) * count;
        wechatRequest.setQuery("begin", "" + begin);
        wechatRequest.setQuery("count", "" + count);
        WechatRequestComponent.call(this, wechatRequest, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String reponseStr) throws IOException {
                try {
                    JSONObject resp = new JSONObject(reponseStr);
                    // msg_items arrives as a JSON-encoded string inside the response, so it is
                    // parsed a second time into its own object.
                    final JSONObject msgItems = new JSONObject(resp.getString("msg_items"));
                    int ret = resp.getJSONObject("base_resp").getInt("ret");
                    // Only ret 0 is handled. Other values leave the list and footer as they are.
                    if (ret == 0) {
                        final JSONArray items = msgItems.getJSONArray("msg_item");
                        final List<JSONArray> list = new ArrayList<>();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An empty page while the list is still empty keeps the footer
                                    // with a no-data message and no spinner. An empty later page
                                    // after rows just removes the footer.
                                    if (items.length() == 0) {
                                        if (shAdapter.getCount() == 0) {
                                            tvLoadMore.setText("暂无数据");
                                            pbLoadProgress.setVisibility(View.GONE);
                                        } else {
                                            listView.removeFooterView(vFooterMore);
                                        }
                                    } else {
                                        for (int i = 0; i < items.length(); i++) {
                                            JSONObject object = items.getJSONObject(i);
                                            final JSONArray array = object.getJSONArray("multi_item");
                                            int type = object.getInt("type");
                                            // Each entry contributes its whole multi_item array as
                                            // one list element, but only when its type field is 9.
                                            if (type == 9) {
                                                list.add(array);
                                            }
                                        }
                                        listView.removeFooterView(vFooterMore);
                                        // Only the type-9 arrays are added, so a page whose
                                        // entries are all other types removes the footer and adds
                                        // nothing. An empty list cannot be scrolled to its end, so
                                        // then the next page is asked for here.
                                        shAdapter.addAllData(list);
                                        shAdapter.notifyDataSetChanged();
                                        if (shAdapter.getCount() == 0) {
                                            ChooseArticleLinkActivity.this.page = page + 1;
                                            loadPage(page + 1);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    tvLoadMore.setText("加载失败");
                                    pbLoadProgress.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            tvLoadMore.setText("加载失败");
                            pbLoadProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    //帮助按钮
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 opens the help page in onOptionsItemSelected.
        menu.add(Menu.NONE, 10, Menu.NONE, null).setIcon(R.mipmap.icon_help)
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
                // Passes the title and the help page address as extras to HelpDetailsActivity.
                Intent intent = new Intent(this, HelpDetailsActivity.class);
                intent.putExtra("title", "添加文案帮助");
                intent.putExtra("url", "https://m.helpdesk.example/index/helpadddoc");
                startActivity(intent);
                break;
        }
        return true;
    }
}
