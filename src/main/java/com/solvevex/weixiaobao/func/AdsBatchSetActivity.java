/*
 * Lists accounts returned by a paged ad-list call, lets the user tick rows, and opens
 * AdsPriceDetialActivity with the ticked ids. setView runs on every resume, resetting to page 1
 * with a fresh list and adapter and loading on a worker thread. Scrolling to the bottom fetches
 * further pages up to maxPage, with isLoading keeping two page requests from overlapping. loadData
 * turns each entry into a string map, joining tag arrays with spaces, and records the page total
 * from the pager. Selection is read back from an "isCheck" key in each map, which this class only
 * reads.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsBatchSetActivity extends BaseActivity {
	
	/**
	 * The same list instance is given to WeixinAdsAdapter; setView replaces both together, and
	 * rows are appended only on the main thread.
	 */
	private List<HashMap<String, String>> data;
	private ListView lv;
	private View vFooterMore;
	private TextView tvLoadMore;
	private ProgressBar pbLoadProgress;
	private WeixinAdsAdapter weixinAdapter;
	private int page=1;
	/**
	 * isBottom is written by onScroll; isLoading stays true from the start of a page request until
	 * its result is handled on the main thread.
	 */
	private boolean isBottom=false;
	private boolean isLoading=false;
	/**
	 * Page total from the latest response's pager.page; starting at 1 means no further page loads
	 * before the first response arrives.
	 */
	private int maxPage=1;
	private TextView tvTip;
	private int teamSet=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_weixin_ads);
		initView();
		
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if(isBottom){
						// With maxPage 3 this loads pages 2 and 3 and then stops.
						if(page<maxPage && !isLoading){
							isBottom=false;
							isLoading=true;
							page+=1;
							// This page is fetched in a worker thread, like the first page, and
							// the rows are added on the main thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									final List<HashMap<String, String>> more = loadData();
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											isLoading=false;
											// An empty result steps page back, so the next scroll
											// to the bottom retries the same page.
											if(more.isEmpty()){
												page-=1;
												Toast.makeText(AdsBatchSetActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
											}
											data.addAll(more);
											lv.removeFooterView(vFooterMore);
											if(weixinAdapter!=null){
												weixinAdapter.notifyDataSetChanged();
											}
										}
									});
								}
							}).start();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Counts include the footer; for example 5 rows shown from position 10 with 15 in
				// total marks the bottom.
				if(firstVisibleItem+visibleItemCount == totalItemCount){
					isBottom= true;
				}else {
					isBottom = false;
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setView();
	}

	private void setView() {
		// Called on every resume, so data and adapter are rebuilt and the list starts again from
		// the first page.
		page=1;
		// The footer acts as the loading indicator until the first page is handled.
		lv.addFooterView(vFooterMore);
		data = new ArrayList<HashMap<String,String>>();

		weixinAdapter = new WeixinAdsAdapter(data, this,1);
		lv.setAdapter(weixinAdapter);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread because loadData performs a blocking HTTP call; the
				// rows and the notify are posted back to the main looper.
				final List<HashMap<String, String>> loaded = loadData();
				// Both runnables go to the main looper in order, so rows are added before the
				// footer is removed and the adapter notified.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						data.addAll(loaded);
					}
				});
				Handler mainHandler  =  new  Handler( Looper.getMainLooper());    
				   mainHandler.post( new  Runnable() {   
				      @Override
				      public  void  run() {   
				    	  try {
				    		  lv.removeFooterView(vFooterMore);
				    		  if(weixinAdapter!=null){
						    		  weixinAdapter.notifyDataSetChanged();
						    	  }
						}catch (Exception e) {
						}
				    	  
				      }
				   });
			}
		}).start();
	}
	/**
	 * Reads the page field at call time and updates maxPage from the worker thread. A nonzero or
	 * missing errcode, or an I/O or JSON error before the loop, returns an empty list; an error
	 * inside the loop returns the rows parsed before it.
	 */
	private List<HashMap<String, String>> loadData() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject joBody = WxbHttpComponent.getInstance().haveAdsList(page);
			if (joBody.has("errcode") && joBody.getInt("errcode") == 0) {
				JSONObject pager = joBody.getJSONObject("pager");
				maxPage=pager.getInt("page");

				JSONArray PostList = joBody.getJSONArray("data");
				for (int i = 0; i < PostList.length(); i++) {
					JSONObject post = PostList.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", post.getString("id"));
					map.put("head_image", post.getString("head_image"));
					map.put("weixin_name", post.getString("weixin_name"));
					map.put("weixin_id", post.getString("weixin_id"));
					map.put("weixin_origin_id",post.getString("weixin_origin_id"));
					map.put("single_price", post.getString("single_price"));
					map.put("multi_first_price",post.getString("multi_first_price"));
					map.put("multi_second_price",post.getString("multi_second_price"));
					map.put("multi_other_price",post.getString("multi_other_price"));
					map.put("single_price2", post.getString("single_price2"));
					map.put("multi_first_price2", post.getString("multi_first_price2"));
					map.put("multi_second_price2", post.getString("multi_second_price2"));
					map.put("multi_other_price2", post.getString("multi_other_price2"));
					map.put("is_onsale", post.getString("is_onsale"));
					map.put("fans_num", post.getString("fans_num"));
					JSONArray accept_tags = post.getJSONArray("accept_tags");
					StringBuilder acceptBuilder = new StringBuilder();
					// Tags are joined with a trailing space, so ["a", "b"] becomes "a b ".
					for(int j=0;j<accept_tags.length();j++){
						String accept = accept_tags.getString(j);
						acceptBuilder.append(accept + " ");
					}
					String accept = acceptBuilder.toString();
					map.put("accept",accept);
					
					JSONArray reject_tags = post.getJSONArray("reject_tags");
					StringBuilder rejectBuilder = new StringBuilder();
					for(int j=0;j<reject_tags.length();j++){
						String reject = reject_tags.getString(j);
						rejectBuilder.append(reject + " ");
					}
					String reject = rejectBuilder.toString();
					map.put("reject", reject);
					list.add(map);
				}
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	private void initView() {
		lv = (ListView) findViewById(R.id.lv_weixin_ads);
		tvTip = (TextView) findViewById(R.id.tv_local_ads_top);
		
		vFooterMore = LayoutInflater.from(this).inflate(R.layout.footer_more,null);
		tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 10, Menu.NONE, "批量设置").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
			batchSetting();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	private void batchSetting() {
		List<String> Ids = new ArrayList<String>();
		// Only rows whose "isCheck" value is "1" count as selected.
		for(int i=0;i<data.size();i++){
			HashMap<String, String> map = data.get(i);
			if(map.containsKey("isCheck")){
				if("1".equals(map.get("isCheck"))){
					Ids.add(map.get("id"));
				}
			}
		}
		if(Ids.size()>0){
			Intent intent = new Intent(AdsBatchSetActivity.this,AdsPriceDetialActivity.class);
			// The cast holds because Ids is created as an ArrayList.
			intent.putStringArrayListExtra("ids",(ArrayList<String>) Ids);
			startActivity(intent);
		}else {
			// With no row selected only a toast is shown.
			Toast.makeText(this, "请选择需要批量设置的公众号", Toast.LENGTH_SHORT).show();
		}
	}
}
