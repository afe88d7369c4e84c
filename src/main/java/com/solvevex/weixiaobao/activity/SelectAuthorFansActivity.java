/*
 * Lets the user pick fans from a paged list of recent message threads and hands the chosen openids
 * back to the calling screen. Pages are fetched through WxbHttpComponent with min_time as a
 * cursor. Each response is parsed in the callback and then posted to the main looper. There, rows
 * are filtered, de-duplicated against the previous page, and appended to both the adapter and the
 * data field, and the footer is updated. A scroll listener asks for the next page when scrolling
 * stops at the bottom. The confirm menu item builds the result from the adapter's checked
 * positions plus any ids passed in.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.SelectAuthorFansAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.InfiniteMessageActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAuthorFansActivity extends BaseActivity {

	private TextView tvTag;
	private ProgressBar pbLoadProgress;
	private ListView lv;
	private TextView tvLoadMore;
	private View vFooterMore;
	private SelectAuthorFansAdapter adapter;
	private Account account;
	/**
	 * Set from the incoming chooseAll extra or the select-all toggle, passed to the adapter with
	 * each new page, and reported back as the chooseAll extra.
	 */
	private boolean chooseAll;
	private LinearLayout llTip;
	private TextView tvSelect;
	/**
	 * Rows of the latest non-empty page; removeRepeat compares the next page against it, so
	 * de-duplication reaches back one page only.
	 */
	private List<HashMap<String, String>> oldList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_weixin_ads);
		account = WebchatComponent.getCurrentAccountInfo();
		initView();
		setView();
	}
	private void setView(){
		ArrayList<String> choosedFans = new ArrayList<String>();
		// An incoming chooseAll extra takes precedence over send_ids, and the adapter then starts
		// with an empty preselection list.
		if(!getIntent().hasExtra("chooseAll")){
			chooseAll = false;
			if(getIntent().hasExtra("send_ids")){
				choosedFans = getIntent().getStringArrayListExtra("send_ids");
			}
		}
		else{
			chooseAll = true;
			tvSelect.setText("取消全选");
		}
		// The footer is attached before setAdapter, since ListView on older Android versions
		// accepts footers only before an adapter is set.
		lv.addFooterView(vFooterMore);
		adapter = new SelectAuthorFansAdapter(new ArrayList<HashMap<String,String>>(), this,choosedFans);
		lv.setAdapter(adapter);
		loadMsgData();
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && isBottom) {// 滚到最底部&&停止滚动

					// Clearing the flag first means one idle event starts at most one load until
					// onScroll reports the bottom again.
					isBottom = false;
					loadMsgData();// 刷新数据

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The count includes the footer, so with 20 items, first visible 12 and 8 visible,
				// 12 + 8 == 20 marks the bottom.
				if (totalItemCount == firstVisibleItem + visibleItemCount)
					isBottom = true;
				else
					isBottom = false;
			}
		});
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.ll_add_material_btn);
		ll.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_add_material_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(SelectAuthorFansActivity.this, "InfiniteReply_Check All");
				chooseAllFans();
			}
		});
	}
	
	private void chooseAllFans(){
		// The label text, not the chooseAll field, decides the toggle direction, which is why
		// setView also changes the label when chooseAll arrives in the intent.
		if(tvSelect.getText().toString().equals("取消全选")){
			adapter.cleanAll();
			chooseAll = false;
			tvSelect.setText("全选");
		}
		else{
			adapter.chooseAll();
			chooseAll = true;
			tvSelect.setText("取消全选");
		}
	}
	private void initView(){
		tvSelect = (TextView) findViewById(R.id.tv_ads_details_all_choose);
		tvTag = (TextView) findViewById(R.id.tv_local_ads_top);
		llTip = (LinearLayout) findViewById(R.id.ll_local_ads_top);
		llTip.setVisibility(View.VISIBLE);
		tvTag.setText("群发对象必须是在48小时内与您有过互动的粉丝");
		lv = (ListView) findViewById(R.id.lv_weixin_ads);
		vFooterMore = View.inflate(this, R.layout.footer_more, null);

		lv.setHeaderDividersEnabled(false);
		lv.setFooterDividersEnabled(false);
		tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 10 is never checked in onOptionsItemSelected, so any item other than home
		// confirms the selection.
		MenuItem mItem = menu.add(0, 10, 0, "确定");
		mItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:// 返回按钮
			finish();
			flag = true;
			break;
		default:
			selectFans();
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
	/**
	 * Builds the result in two passes: first the openids of rows whose position, stored as a
	 * string, is in adapter.listCheck, then the non-empty ids from adapter.choosedFans not already
	 * listed. For example, openids a, b, c with listCheck {"0","2"} and choosedFans ["b","a",""]
	 * give [a, c, b].
	 */
	private void selectFans(){
		ArrayList<String> ids = new ArrayList<String>();
		for(int i=0;i<data.size();i++){
			if(adapter.listCheck.contains(""+i)){
				ids.add(data.get(i).get("openid"));
			}
		}
		for(int i=0;i<adapter.choosedFans.size();i++){
			String id = adapter.choosedFans.get(i);
			if(!"".equals(id)&&!ids.contains(id)){
				ids.add(id);
			}
		}
		Intent intent  = new Intent(this,InfiniteMessageActivity.class);
		if(chooseAll){
			intent.putExtra("chooseAll", 1);
		}
		intent.putStringArrayListExtra("ids", ids);
		// The intent only carries the result back to the caller through setResult and starts no
		// activity.
		setResult(RESULT_OK, intent);
		finish();
			
	}
	private boolean isBottom = false;
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	/**
	 * Paging cursor; while it is empty, removeRepeat and the empty-page branch treat the response
	 * as the first page.
	 */
	private String min_time = "";
	private boolean noMorePages = false;
	private void loadMsgData() {
		if (noMorePages) {
			return;
		}

		if (lv.getFooterViewsCount() == 0) {// ListView没有加脚注布局则添加
			lv.addFooterView(vFooterMore);
		}
		// 显示正在加载
		tvLoadMore.setText(R.string.loading);
		pbLoadProgress.setVisibility(View.VISIBLE);
		// View changes from the callback are posted to the main looper so they run on the UI
		// thread.
		WxbHttpComponent.getInstance().getAccountMessageAction(account.getOriginalUsername(), "1", min_time, new WxbHttpComponent.HttpCallback() {

            @Override
            public void exec(Response response) throws IOException {
            	try {
					final JSONObject jsonObject = new JSONObject(response.body().string());
					int ret = jsonObject.getInt("errcode");
					if(ret==0){
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								try {
									JSONArray array = jsonObject.getJSONArray("data");
									if(array.length()>0) {
										List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
										for (int i=0; i<array.length();i++){
											// This local shadows the data field only inside the
											// loop, so the data appended to after the loop is the
											// field again.
											JSONObject data =  array.getJSONObject(i);
											JSONObject last_msg = data.getJSONObject("last_message");
											JSONObject fans_info = data.getJSONObject("fans_info");
											// Entries whose fans_info lacks headimgurl or holds
											// the string "null" are skipped, and any other missing
											// field becomes an empty string.
											if (fans_info.has("headimgurl") && fans_info.getString("headimgurl") != null && !"null".equals(fans_info.getString("headimgurl"))) {
												
												HashMap<String, String> map = new HashMap<String, String>();
												map.put("openid", data.has("openid") ? data.getString("openid") : "");
												map.put("new_messages_count", data.has("new_messages_count") ? data.getString("new_messages_count") : "");
												
												map.put("id", last_msg.has("id") ? last_msg.getString("id") : "");
												map.put("sender", last_msg.has("sender") ? last_msg.getString("sender") : "");
												map.put("msg_id", last_msg.has("msg_id") ? last_msg.getString("msg_id") : "");
												map.put("msg_content", last_msg.has("msg_content") ? last_msg.getString("msg_content") : "");
												map.put("msg_type", last_msg.has("msg_type") ? last_msg.getString("msg_type") : "");
												map.put("msg_create_time", last_msg.has("msg_create_time") ? last_msg.getString("msg_create_time") : "");
												
												map.put("nickname", fans_info.has("nickname") ? fans_info.getString("nickname") : "");
												map.put("remark", fans_info.has("remark") ? fans_info.getString("remark") : "");
												map.put("headimgurl", fans_info.has("headimgurl") ? fans_info.getString("headimgurl") : "");
												// removeRepeat reads min_time before it is advanced
												// below, so the first page keeps every entry.
												removeRepeat(list, data, map);
											}
										}
										// oldList is replaced only after the whole page is
										// filtered, so entries are compared with the previous
										// page, not with their own.
										oldList = new ArrayList<HashMap<String, String>>();
										oldList.addAll(list);
										// A missing min_time marks the last page, so no further
										// pages are requested.
										if(jsonObject.has("min_time")) {
											min_time = jsonObject.getString("min_time");
										}
										else {
											noMorePages = true;
										}
										lv.removeFooterView(vFooterMore);
										// The page goes to the adapter and to the data field in
										// the same order, which keeps the position lookup in
										// selectFans aligned.
										adapter.add(list,chooseAll);
										data.addAll(list);
									}else {
										// An empty first page keeps the footer as a no-data notice
										// with the spinner hidden, while an empty later page just
										// drops the footer.
										if ("".equals(min_time)) {
											tvLoadMore.setText("暂无数据");
											pbLoadProgress.setVisibility(View.GONE);
										}else {
											lv.removeFooterView(vFooterMore);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						
					} else {
						// With the footer removed, the next bottom scroll re-adds it and requests
						// again with the same min_time.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								lv.removeFooterView(vFooterMore);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	
            }
		}, new WxbHttpComponent.NoWebHttpCallback() {

			@Override
			public void exec() throws IOException {
			}
		});
	}
	/**
	 * On the first page (empty min_time) every entry is kept; on later pages an entry is added
	 * only if oldList has no matching openid, and an empty oldList keeps every entry.
	 */
	private void removeRepeat(List<HashMap<String,String>> list,JSONObject data,HashMap<String, String> map) throws JSONException{
		if(!"".equals(min_time)){
			boolean hasRepeat = false;
			if (oldList!=null&&oldList.size()>0) {
				for(int j=0;j<oldList.size();j++){
					HashMap<String, String> oldMap = oldList.get(j);
					// Matching is by exact openid string, and an entry without an openid compares
					// as an empty string.
					if(map.get("openid").equals(oldMap.get("openid"))){
						hasRepeat = true;
						break;
					}
				}
			}	
			if(!hasRepeat){
				list.add(map);
			}
		}else{
			list.add(map);
		}
	}
}
