/*
 * Lists the account's cloud article materials page by page, lets the user select items, and then
 * either deletes them in the cloud or copies them into the local database. loadPage requests count
 * items starting at (page-1)*count. It appends each item's app_id and multi_item array to
 * wechatList and passes the raw items to the adapter. Scrolling to rest on the last row requests
 * the next page. The adapter keeps selected positions as strings in selectPositions, and both
 * loadMaterial and DelMaterial walk wechatList by index and act on the indices found there, so
 * wechatList and the adapter rows must stay in the same order. onResume always restarts from page
 * 1, and a successful delete reloads the same way.
 */
package com.solvevex.weixiaobao.newfunc;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.WechatManageAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.db.Setting;
import com.solvevex.weixiaobao.entity.EBSaveWechatArticle;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class WechatManageActivity extends BaseActivity {

    /**
     * 1-based page number that loadPage turns into an offset. For example, page 3 with count 10
     * gives begin 20.
     */
    public int page = 1;
    /**
     * Page size, sent as the count query and used to compute the begin offset.
     */
    private int count = 10;
    /**
     * One map per loaded item, with keys app_id and array (the multi_item JSON as text). Index k
     * matches adapter position k, which the selection lookups rely on.
     */
    private List<HashMap<String, String>> wechatList = new ArrayList<>();
    private ListView listView;
    private ProgressBar pbLoadProgress;
    private TextView tvLoadMore;
    private View vFooterMore;
    /**
     * Position of the last visible row, refreshed in onScroll and compared with the adapter's last
     * index to detect the bottom of the list.
     */
    private int lastItemIndex;
    private TextView tvChos,tvDel,tvLoad;
    private WechatManageAdapter mAdapter;
    int tag = 0;
    int LOCAL_TAG = 1;
    int CLOUD_TAG = 2;
    /**
     * Set by select-all and cleared after a download or delete. While it is true, later pages
     * reach addAllData with mode 1 instead of 0.
     */
    boolean chooseAll = false;
    public static int send_tag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_material);
        //自定义FooterView
        this.vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_more,null);
        tvLoadMore = (TextView)vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar)vFooterMore.findViewById(R.id.pb_load_progress);
        tvChos = (TextView)this.findViewById(R.id.tv_manage_choose);
        tvDel = (TextView)this.findViewById(R.id.tv_manage_del);
        tvLoad = (TextView)this.findViewById(R.id.tv_manage_load);

        this.listView = (ListView)this.findViewById(R.id.FLM_list);

        //滑动监听
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last adapter row visible. For example,
                // with 10 rows loaded, a lastItemIndex of 9 loads page 2. mAdapter already exists
                // by then because onResume calls loadPage, which creates it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == mAdapter.getCount()-1) {
                    page++;
                    loadPage(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The first visible position plus the visible count, minus one. For example, first
                // 5 with 6 visible gives 10, minus 1, which is 9.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        //列表Item点击事件
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        //全选
        tvChos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all acts only once. A second tap while chooseAll is true does nothing.
                if(!chooseAll) {
                    chooseAll = true;
                    mAdapter.selectAll();
                }
            }
        });

        //删除数据
        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog appears only when at least one row is selected, and its
                // callback runs the cloud delete.
                if(mAdapter.selectPositions.size()>0) {
                    dialogUtil.showNotice(WechatManageActivity.this, "提示", "删除后不可恢复，确认删除吗？", new dialogUtil.Callback() {
                        @Override
                        public void exec() throws IOException {
                            DelMaterial();
                        }
                    });
                }
            }
        });
        //加载数据
        tvLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A download also needs a non-empty selection.
                if(mAdapter.selectPositions.size()>0) {
                    loadMaterial();
                }
            }
        });
    }

    /**
     * Copies each selected material into the local database on a background thread. For every
     * index k in wechatList whose string form is in selectPositions, it fetches the full article
     * list, then writes one News row and one NewsArticle per article inside a single transaction.
     * If any step throws, the message is toasted, the transaction ends without being marked
     * successful, and the loop moves on to the next selected item. The finishing toast and the
     * dialog dismissal are posted when k reaches the last index of wechatList.
     */
    private void loadMaterial() {
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在下载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list = mAdapter.selectPositions;
                for (int k=0;k<wechatList.size();k++){
                    // Selections are stored as decimal strings, so the index is turned into a
                    // string before the lookup.
                    if(list.contains(k+"")){
                        HashMap<String, String> map = wechatList.get(k);
                        String app_id = map.get("app_id");
                        // Everything from beginTransaction to endTransaction belongs to this item.
                        // setTransactionSuccessful is reached only if fetching and every insert
                        // finished without throwing.
                        SQLiteDatabase db = DBHelper.getHelper(getApplicationContext()).getWritableDatabase();
                        if(db.isOpen()) {
                            try {
                                db.beginTransaction();
                                //插入存储数据
                                JSONArray response_data = getLoadData(curAccount, app_id);
                                //插入新闻
                                News news = new News();
                                Account acc = WebchatComponent.getCurrentAccountInfo();
                                if (acc != null) {
                                    news.setOriginalUsername(acc.getOriginalUsername());
                                }
                                // user_id is read from the Setting table. A null value stores 0,
                                // and a missing row leaves the user id unset. A non-numeric value
                                // makes Integer.valueOf throw, which aborts this item.
                                List<Setting> settings = DBHelper.getHelper(getApplicationContext()).getSettingDao().queryForEq("key", "user_id");
                                if (settings.size() > 0) {
                                    if(settings.get(0).getValue()!=null)
                                        news.setUserId(Integer.valueOf(settings.get(0).getValue()));
                                    else
                                        news.setUserId(0);
                                }
                                news.setCreateTime(System.currentTimeMillis());
                                // News is saved before its articles, and each article takes
                                // news.get_id() as its newsId.
                                DBHelper.getHelper(getApplicationContext()).getNewsDao().createOrUpdate(news);
                                //插入新闻主体，多条
                                for (int i = 0; i < response_data.length(); i++) {
                                    JSONObject row = response_data.getJSONObject(i);
                                    NewsArticle newsArticle = new NewsArticle();
                                    newsArticle.setNewsId(news.get_id());
                                    newsArticle.setTitle(row.getString("title"));
                                    newsArticle.setAuthor(row.getString("author"));
                                    // show_cover_pic defaults to "0" when absent, and cdn_url and
                                    // source_url default to empty. title, author, digest and
                                    // content are required, and a missing one throws.
                                    newsArticle.setShowCoverpic(Integer.parseInt(
                                            row.has("show_cover_pic") ? row.getString("show_cover_pic") : "0"));
                                    newsArticle.setDigest(row.getString("digest"));
                                    newsArticle.setCdnUrl(row.has("cdn_url") ? row.getString("cdn_url") : "");
                                    // Content is stored after HTML special-character decoding by
                                    // ToolUtil.
                                    newsArticle.setContent(ToolUtil.htmlspecialcharsDecode(row.getString("content")));
                                    newsArticle.setSourceUrl(row.has("source_url") ? row.getString("source_url") : "");
                                    // The loop index keeps the article order within one News.
                                    newsArticle.setIndex(i);
                                    newsArticle.setCreateTime(System.currentTimeMillis());
                                    DBHelper.getHelper(WechatManageActivity.this).getNewsArticleDao().createOrUpdate(newsArticle);
                                }
                                db.setTransactionSuccessful();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            } catch (Exception e) {
                                // An exception with no message shows a fixed system-error text
                                // instead.
                                final String msg = e.getMessage() != null ? e.getMessage() : "系统错误";
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(WechatManageActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } finally {
                                db.endTransaction();
                            }
                        }

                    }
                    // Runs after the last index whether or not individual items failed, so the
                    // saved toast also follows error toasts.
                    if(k==wechatList.size()-1){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    dialog.hideIndicator();
                                    chooseAll = false;
                                    Toast.makeText(WechatManageActivity.this, "素材已保存到本地", Toast.LENGTH_SHORT).show();
                                }catch (Exception e){

                                }

                            }
                        });
                    }
                }
            }


        }).start();
    }

    /**
     * Fetches one material by app_id and returns the multi_item array of its first item. A
     * non-zero ret throws, which sends the caller into its catch before the transaction is marked
     * successful. Here app_msg_info arrives as a JSON string and is parsed a second time before
     * the array is read.
     */
    private JSONArray getLoadData(Account curAccount,String app_id) throws Exception {
        JSONObject resp = MPWeixinUtil.getMaterialArticleContent(curAccount.getCookie(), curAccount.getToken(),app_id);
        JSONObject base_resp = resp.getJSONObject("base_resp");

        if (base_resp.getInt("ret") != 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
            throw new Exception("返回结果错误");
        }
        String app_msg_info = resp.getString("app_msg_info");
        JSONObject responsJO = new JSONObject(app_msg_info);
        return responsJO.getJSONArray("item").getJSONObject(0).getJSONArray("multi_item");
    }

    /**
     * 从云端删除素材
     */
    private void DelMaterial() {
        // Deletes selected materials one request at a time on a background thread and stops at the
        // first reply whose ret is non-zero. In that case the dialog is hidden and the list is
        // left as it was. If the last index is reached, the UI thread installs an empty adapter,
        // clears the selection state and wechatList, reloads page 1, and posts
        // EBSaveWechatArticle(1) on the EventBus.
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在删除...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> list = mAdapter.selectPositions;
                    for (int i=0;i<wechatList.size();i++) {
                        if (list.contains(i + "")) {
                            // The app_id is taken from wechatList at the same index the selection
                            // recorded.
                            Response response = MPWeixinUtil.delMaterialArticle(curAccount.getCookie(), curAccount.getToken(), wechatList.get(i).get("app_id"));
                            String resp = response.body().string();
                            JSONObject jsonObject = new JSONObject(resp);
                            if (jsonObject.getJSONObject("base_resp").getInt("ret") != 0) {
                                dialog.hideIndicator();
                                return;
                            }
                        }
                        if(i==wechatList.size()-1){
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        dialog.hideIndicator();
                                        reloadFirstPage();
                                        EventBus.getDefault().post(new EBSaveWechatArticle(1));
                                        Toast.makeText(WechatManageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    }catch (Exception e){

                                    }

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final String msg = e.getMessage() != null ? e.getMessage() : "系统错误";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                dialog.hideIndicator();
                                Toast.makeText(WechatManageActivity.this, msg, Toast.LENGTH_SHORT).show();
                                reloadFirstPage();
                            }catch (Exception ex){

                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Replacing the adapter drops the old rows and selection before page 1 is fetched again.
     */
    private void reloadFirstPage() {
        mAdapter = new WechatManageAdapter(new JSONArray(), WechatManageActivity.this, 0);
        listView.setAdapter(mAdapter);
        chooseAll = false;
        wechatList = new ArrayList<HashMap<String, String>>();
        page = 1;
        loadPage(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //加载page
        if (mAdapter != null)
            mAdapter.clear();
        wechatList = new ArrayList<HashMap<String, String>>();
        page = 1;
        loadPage(page);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears the adapter so the reload in onResume does not append to stale rows.
        if (mAdapter != null)
            mAdapter.clear();
    }

    /**
     * Adds the loading footer, creates the adapter on first use, then requests count materials
     * starting at begin. When ret is 0, the items are handled on the UI thread: an empty first
     * page shows the no-data text, an empty later page removes the footer to mark the end, and a
     * non-empty page is appended to both wechatList and the adapter. A non-zero ret or an
     * exception leaves the footer in its loading state.
     */
    public void loadPage(final int page) {
        if (listView.getFooterViewsCount() == 0)
            listView.addFooterView(vFooterMore);
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);

        //listview 适配
        if (listView.getAdapter() == null) {
            mAdapter = new WechatManageAdapter(new JSONArray(), this,0);
            listView.setAdapter(mAdapter);
        }
        //当前用户信息获取
        Account account = WebchatComponent.getCurrentAccountInfo();
        //素材请求config
        MPWeixinRequestConfig.Config getMaterial = MPWeixinRequestConfig.getInstance().getMaterial;

        WechatRequest wechatRequest = new WechatRequest(getMaterial.url, account);
        // For example, page 2 with count 10 gives begin 10, which asks for items 10 to 19.
        int begin = (page-1)*count;
        wechatRequest.setQuery("begin",""+begin);
        wechatRequest.setQuery("count",""+count);
        WechatRequestComponent.call(this, wechatRequest, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String reponseStr) throws IOException {
                try {
                    JSONObject resp = new JSONObject(reponseStr);
                    final JSONObject base_resp = resp.getJSONObject("base_resp");

                    if (base_resp.getInt("ret") == 0) {

                        //取出app_msg_info取出内容
                        final JSONArray items = resp.getJSONObject("app_msg_info").getJSONArray("item");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (items.length() == 0) {
                                        //判断当前页面是否为第一页，如果是则显示暂无数据，如果不是则移除加载更多
                                        if (page == 1) {
                                            tvLoadMore.setText("暂无数据");
                                            pbLoadProgress.setVisibility(View.GONE);
                                        } else {
                                            //展示无更多数据
                                            listView.removeFooterView(vFooterMore);
                                        }
                                    } else {
                                        for (int i = 0; i < items.length(); i++) {
                                            HashMap<String, String> map = new HashMap<>();
                                            JSONArray multi_item = items.getJSONObject(i).getJSONArray("multi_item");
                                            map.put("app_id",items.getJSONObject(i).getString("app_id"));
                                            map.put("array",String.valueOf(multi_item));
                                            wechatList.add(map);
                                        }
                                        listView.removeFooterView(vFooterMore);
                                        // After page 1, while select-all is on, new items are
                                        // added with mode 1. The first page, or any page without
                                        // select-all, uses mode 0.
                                        if(page>1&&chooseAll) {
                                            mAdapter.addAllData(items,1);
                                        }else {
                                            mAdapter.addAllData(items, 0);
                                        }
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button only closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }


}
