/*
 * Shows the current account's sent-message history in a pull-to-refresh list and lets the user
 * select entries and delete them. loadPage fetches one page at a time through
 * WechatRequestComponent, keeps only messages with type 9 that still have undeleted multi_item
 * entries, and hands them to HistoryManageAdapter on the main thread. The shared fields page and
 * chooseAll control both paging and whether newly loaded rows arrive already selected. Deletion
 * runs on a background thread with one request per selected entry, then swaps in a fresh adapter
 * and reloads from page 1. A CHANGE_DELETE_NUMBER broadcast keeps the delete button's count label
 * current.
 */
package com.solvevex.weixiaobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.HistoryManageAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.EBSaveWechatArticle;
import com.solvevex.weixiaobao.func.SendArticleActivity;
import com.solvevex.weixiaobao.func.SendHistoryAdapter;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendHistoryManageActivity extends BaseActivity {
	
	private PullToRefreshListView listView;
	
	/**
	 * 1-based index of the most recently requested page. It is reset to 1 on pull-down and after a
	 * deletion, and incremented on pull-up and whenever a page filters down to nothing.
	 */
	public int page=1;
	/**
	 * Page size sent as the count query; with 7, page 3 requests begin = (3-1)*7 = 14.
	 */
	private int count=7;
	/**
	 * Toggled by the choose button. While true, pages after the first are added with select flag
	 * 1, so rows loaded later join an existing select-all.
	 */
	boolean chooseAll = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it only updates the delete button
	 * label.
	 */
	private BroadcastReceiver mBroadcastReceiver;

    private HistoryManageAdapter mAdapter;
    @Bind(R.id.tv_manage_choose)
    TextView tvManageChoose;
    @Bind(R.id.tv_manage_del)
    TextView tvManageDel;
    @Bind(R.id.add_material_btn)
    LinearLayout addMaterialBtn;
    @Bind(R.id.ll_no_author)
    LinearLayout llNoAuthor;
    @Bind(R.id.divide1)
    View divide1;
    @Bind(R.id.divide2)
    View divide2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_func_send_history);
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);//显示返回图标
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //去掉ActionBar的阴影
            actionBar.setElevation(0);
        }
        llNoAuthor.setVisibility(View.VISIBLE);
        addMaterialBtn.setVisibility(View.VISIBLE);
        divide1.setVisibility(View.VISIBLE);
        divide2.setVisibility(View.VISIBLE);

        listView = (PullToRefreshListView) this.findViewById(R.id.sah_list);

        // Starts with an empty adapter so the list already has one before the first response;
        // loadPage fills this same instance.
        mAdapter = new HistoryManageAdapter(new JSONArray(), SendHistoryManageActivity.this);
        listView.setAdapter(mAdapter);
        
        // loadPage returns before its response arrives, so the loading indicator shown next is
        // already visible when the callback later calls hideLoading.
        loadPage(page);
        showLoading(SendHistoryManageActivity.this);

        // BOTH allows pull-down refresh and pull-up load-more. loadPage narrows the mode when data
        // runs out, which is why pull-down sets it back to BOTH.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                listView.setMode(PullToRefreshBase.Mode.BOTH);
				loadPage(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number is advanced before the request, so loadPage always asks for the
                // page after the last one loaded.
                page++;
				loadPage(page);
			}
		});
        //注册广播
        mBroadcastReceiver = new MyBroadcastReceiver();
        // The filter admits only CHANGE_DELETE_NUMBER, which is the only action onReceive handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CHANGE_DELETE_NUMBER");
        registerReceiver(mBroadcastReceiver,filter);
	}

    //设置点击事件
    @OnClick({R.id.tv_manage_choose, R.id.tv_manage_del})
    public void onViewClicked(View view) {
        // The choose button flips chooseAll and selects or clears every row in the adapter. The
        // delete button asks for confirmation only when something is selected; otherwise it shows
        // a toast.
        switch (view.getId()) {
            case R.id.tv_manage_choose:
                if (!chooseAll) {
                    chooseAll = true;
                    mAdapter.selectAll();
                }else {
                    chooseAll = false;
                    mAdapter.cleanAll();
                }
                break;
            case R.id.tv_manage_del:
                if (mAdapter.selectPositions.size() > 0) {
                    dialogUtil.showNotice(SendHistoryManageActivity.this, "确定","删除后用户将无法访问该文章，确定删除素材？", new dialogUtil.Callback() {
                        @Override
                        public void exec() throws IOException {

                            delMaterial();
                        }
                    });
                }else {
                    ToastUtils.showToastShort(SendHistoryManageActivity.this,"请先选择要删除的文章");
                }

                break;
        }
    }

    /**
     * Deletes every selected history entry in sequence on a worker thread, with a loading dialog
     * shown meanwhile. The success UI runs only after the last entry's response; any failure stops
     * the loop, hides the dialog, tells the user and reloads the list from page 1.
     */
    private void delMaterial(){
        // The account is read once, so every delete request in the loop uses the same cookie and
        // token.
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        final LoadingDialog dialog = new LoadingDialog(SendHistoryManageActivity.this);
        dialog.showIndicator("正在删除...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This holds the adapter's own selectPositions list, not a copy, and reads it
                    // from the worker thread.
                    List<String> list = mAdapter.selectPositions;
                    int x = 0;
                    for(int i=0;i<list.size();i++){
                        // 选中项格式为 "文章id_序号"
                        String select = list.get(i);
                        if(!select.contains("_")){
                            throw new Exception("");
                        }
                        // An entry such as "abc_2" splits at the first underscore into article_id
                        // "abc" and seq 2.
                        String article_id = select.substring(0,select.indexOf("_"));
                        String seqStr = select.substring(select.indexOf("_")+1);
                        int seq = Integer.parseInt(seqStr);
                        // The request sends seq+1, so seq 2 goes out as "3" and seq 0 as "1".
                        Response response = MPWeixinUtil.delHistoryMaterialAction(curAccount.getCookie(), curAccount.getToken(), article_id,""+(seq+1));
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // x counts responses received. It reaches list.size() only on the last
                        // entry, so the success block runs once.
                        x+=1;
                        // A nonzero ret throws into the catch, so later entries are never sent,
                        // while entries deleted earlier in the loop stay deleted.
                        if(jsonObject.getJSONObject("base_resp").getInt("ret")!=0){
                            throw new Exception("");
                        }else if(x == list.size()){
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        dialog.hideIndicator();
                                        // A fresh adapter drops all old selection state, and
                                        // chooseAll is cleared to match before reloading page 1.
                                        mAdapter = new HistoryManageAdapter(new JSONArray(), SendHistoryManageActivity.this);
                                        listView.setAdapter(mAdapter);
                                        chooseAll = false;
                                        page = 1;
                                        loadPage(page);
                                        hasDel = true;
                                        // Notifies EventBus subscribers with
                                        // EBSaveWechatArticle(1) after the whole batch succeeds.
                                        EventBus.getDefault().post(new EBSaveWechatArticle(1));
                                        Toast.makeText(SendHistoryManageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    }catch(Exception e){}
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // This catches a missing underscore, a bad number, network or JSON errors, and
                    // a nonzero ret. All of them hide the dialog, show a message and reload the
                    // list, since earlier entries may already be deleted.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            Toast.makeText(SendHistoryManageActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                            mAdapter = new HistoryManageAdapter(new JSONArray(), SendHistoryManageActivity.this);
                            listView.setAdapter(mAdapter);
                            chooseAll = false;
                            page = 1;
                            loadPage(page);
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
	protected void onResume() {
		super.onResume();
        // Opens analytics page tracking under this name; onPause closes it with the same name.
        MobclickAgent.onPageStart("QFlishi");
		MobclickAgent.onResume(this);		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the shared static player in SendHistoryAdapter if audio is still playing when the
		// screen loses focus.
		if (SendHistoryAdapter.mediaPlayer != null && SendHistoryAdapter.mediaPlayer.isPlaying()) {
			SendHistoryAdapter.mediaPlayer.stop();
		}
        MobclickAgent.onPageEnd("QFlishi");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

	}
    
    /**
     * Requests one page of sent history, filters it, and appends it to the adapter on the main
     * thread. When filtering leaves a page empty, it chains straight to the next page.
     */
    public void loadPage(int pageIndex){

		final Account curAccount = WebchatComponent.getCurrentAccountInfo();
    	MPWeixinRequestConfig.Config getSendAllHistory = MPWeixinRequestConfig.getInstance().getSendAllHistory;

		WechatRequest latestRequest = new WechatRequest(getSendAllHistory.url, curAccount);
		// This is a zero-based offset: pageIndex 1 gives begin 0, and pageIndex 2 gives begin 7.
		int begin = (pageIndex - 1)*count;
        latestRequest.setQuery("begin", ""+begin);
        latestRequest.setQuery("count", ""+count);

        WechatRequestComponent.call(SendHistoryManageActivity.this, latestRequest, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String reponseStr) throws IOException {
                try {
                    JSONObject resp = new JSONObject(reponseStr);
                    // msg_items comes back as a string that holds JSON, so it is parsed a second
                    // time to reach msg_item.
                    final JSONObject msgItems = new JSONObject(resp.getString("msg_items"));
                    final JSONArray items;
                    // Only ret 0 is processed; any other value leaves the list untouched.
                    if (resp.getJSONObject("base_resp").getInt("ret") == 0) {
                        items = msgItems.getJSONArray("msg_item");

                        // All list and adapter changes are posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listView.onRefreshComplete();
                                    // An empty first page disables pulling altogether. An empty
                                    // later page leaves only pull-down, since there is nothing
                                    // more to load.
                                    if (items.length() == 0) {
                                        hideLoading();
                                        if (page == 1) {
                                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                                            Toast.makeText(SendHistoryManageActivity.this, "暂无历史数据", Toast.LENGTH_SHORT).show();
                                        } else {
                                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                            Toast.makeText(SendHistoryManageActivity.this, "暂无更多历史数据", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < items.length(); i++) {
                                            JSONObject jsonObject = items.getJSONObject(i);
                                            // Only type 9 messages are kept. Within each,
                                            // multi_item is rebuilt from entries whose is_deleted
                                            // is missing or 0; for example, 3 entries with one
                                            // deleted keeps 2. A message with no entries left is
                                            // dropped.
                                            if (jsonObject.getInt("type") == 9) {
                                                JSONArray sendHistoryItem = jsonObject.getJSONArray("multi_item");

                                                JSONArray array = new JSONArray();

                                                for (int j =0; j < sendHistoryItem.length(); j++) {

                                                    JSONObject history_item = sendHistoryItem.getJSONObject(j);
                                                    int is_deleted = history_item.has("is_deleted") ? history_item.getInt("is_deleted") : 0;

                                                    if (is_deleted == 0) {
                                                        array.put(history_item);
                                                    }
                                                }
                                                if (array.length() > 0) {
                                                    jsonObject.put("multi_item", array);
                                                    jsonArray.put(jsonObject);
                                                }
                                            }
                                        }

                                        // Page 1 clears the adapter first, so a refresh replaces
                                        // the rows instead of adding duplicates.
                                        if (page == 1) {
                                            mAdapter.clear();
                                        }

                                        if (jsonArray.length() > 0) {
                                            hideLoading();
                                            //如果是从第2页起加载，且全选按钮为点中状态的话，新加载的数据按全选方式添加
                                            if (page > 1 && chooseAll) {
                                                mAdapter.addAllData(jsonArray, 1);
                                            }else {
                                                mAdapter.addAllData(jsonArray, 0);
                                            }
                                        } else {
                                            //本页没有可显示的数据，继续加载下一页
                                            setLoadingText(SendHistoryManageActivity.this, "正在加载下一页...");
                                            // If every message on this page was filtered out, the
                                            // next page is requested with no user action. This
                                            // repeats until a page yields rows or comes back
                                            // empty.
                                            page++;
                                            loadPage(page);
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        onLoadFailed();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    onLoadFailed();
                }
            }
        });
    }

    private void onLoadFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
                hideLoading();
                Toast.makeText(SendHistoryManageActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item 10 opens the articles' data (SendArticleActivity).
        menu.add(0, 10, 0, "数据").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Up navigation returns RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
                break;
            // Menu item id 10 logs two analytics events and opens SendArticleActivity.
            case 10:
                MobclickAgent.onEvent(this, "DisplayData");
                MobclickAgent.onEvent(this, "ArticleData");
                //图文信息
                Intent intent = new Intent(SendHistoryManageActivity.this,SendArticleActivity.class);
                startActivity(intent);
                break;
        }
        return true;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Set to true by delMaterial after a successful batch.
	 */
	boolean hasDel = false;

    //广播接收器
    class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The count extra defaults to 0, so a broadcast without it shows "删除（0）".
            if ("CHANGE_DELETE_NUMBER".equals(intent.getAction())) {
                int count = intent.getIntExtra("count", 0);
                tvManageDel.setText("删除（"+count+"）");
            }
        }
    }
}
