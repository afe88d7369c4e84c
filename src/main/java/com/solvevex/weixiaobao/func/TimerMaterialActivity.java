/*
 * Shows a paged list of material rows fetched from the account's material request and lets the
 * user pick one row. It returns that row's app id, title and article count to the calling screen.
 * Every resume clears the list, resets to page 1 and calls loadPage, and scrolling to the last row
 * while idle loads the next page. loadPage sends the request with a begin offset and count, then posts the parsed
 * items to the main thread so they are appended to the shared TimerMaterialAdapter. The adapter
 * holds the selection, and the confirm menu item reads it back.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimerMaterialActivity extends BaseActivity {
	private ListView listView;
	/**
	 * One-based page number: loadPage turns it into a begin offset and onResume resets it to 1.
	 */
	public int page = 1;
	private int count = 10;
	private ProgressBar pbLoadProgress;
	private TextView tvLoadMore;
	private View vFooterMore;
	/**
	 * Written by onScroll and read by onScrollStateChanged to decide when the list bottom has been
	 * reached.
	 */
	private int lastItemIndex;
	/**
	 * App id passed in by the caller, given to the adapter so that row starts out selected.
	 */
	private String oldItemId;
	private TimerMaterialAdapter mAdapter;
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_timer_material);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			actionBar.setElevation(0F);
		}

		// Footer is inflated once and reused: loadPage adds it while loading unless already
		// attached, and the callback removes it, or keeps it as the empty-list or failure message.
		vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_more, null);
		tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);

		listView = (ListView) findViewById(R.id.FLM_list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
											 int scrollState) {
				// Loads the next page only when scrolling stops with the last visible index equal
				// to the adapter's last position.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex == mAdapter.getCount() - 1) {
					page++;
					loadPage(page);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Example: first visible 5 and 6 visible rows gives lastItemIndex 5 + 6 - 1 = 10.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				try{
					ImageView iv = (ImageView)view.findViewById(R.id.radio_btn);
					iv.setImageResource(R.mipmap.mass_voice_selected);
					// Unselects the previously selected row's icon only if one exists (not -1) and
					// it differs from the clicked row. Any failure is printed and ignored.
					int oldSelectedPos = mAdapter.getSelectedPos();
					if(oldSelectedPos!=-1&&position!=oldSelectedPos){
						View oldView = getViewByPosition(oldSelectedPos);
						ImageView oldIV  =  (ImageView)oldView.findViewById(R.id.radio_btn);
						oldIV.setImageResource(R.mipmap.mass_voice_not_selected);
					}
					// The adapter stores the position and derives the app id, title and article
					// count from that row.
					mAdapter.setSelectedPos(position);
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});
		oldItemId = getIntent().getStringExtra("itemId");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume empties the list and restarts from the first page, so the paging state does
		// not carry over between visits.
		page = 1;
		if (mAdapter != null){
			mAdapter.clear( );
		}
		loadPage(page);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Empties the adapter on restart so the reload in onResume does not append rows to the old
		// data.
		if (mAdapter != null){
			mAdapter.clear( );
		}
	}
	public void loadPage(final int page) {

		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(vFooterMore);
		}

		tvLoadMore.setText(R.string.loading);

		pbLoadProgress.setVisibility(View.VISIBLE);

		// The adapter is created only on the first load. Later pages reuse it and append to it.
		if (listView.getAdapter() == null) {
			mAdapter = new TimerMaterialAdapter(new JSONArray(), oldItemId, this);
			listView.setAdapter(mAdapter);
		}
		Account account = WebchatComponent.getCurrentAccountInfo();
		MPWeixinRequestConfig.Config getMaterial =  MPWeixinRequestConfig.getInstance().getMaterial;
		WechatRequest wechatRequest = new WechatRequest(getMaterial.url, account);
		// Example: page 3 with count 10 gives begin (3 - 1) * 10 = 20.
		int begin = (page-1) * count;
		wechatRequest.setQuery("begin", "" + begin);
		wechatRequest.setQuery("count", "" + count);
		WechatRequestComponent.call(this, wechatRequest, new WechatRequestComponent.Callback() {
			@Override
			public void exec(String reponseStr) throws IOException {
				try {
					final JSONObject resp = new JSONObject(reponseStr);
					// Only ret 0 fills the list. Any other code stops the loading footer.
					int err_code = resp.getJSONObject("base_resp").getInt("ret");
					if (err_code == 0) {
						JSONObject appInfo = resp.getJSONObject("app_msg_info");
						final JSONArray items = appInfo.getJSONArray("item");
						// View changes are posted to the main looper so they run on the UI thread
						// whatever thread the callback uses.
						Handler handler=new Handler(Looper.getMainLooper());
						handler.post(new Runnable(){
							@Override
							public void run() {
								try {
									// An empty first page turns the footer into a no-data message.
									// An empty later page just removes the footer.
									if (items.length() == 0) {
										if (page == 1) {
											tvLoadMore.setText("暂无数据");
											pbLoadProgress.setVisibility(View.GONE);
										} else {
											listView.removeFooterView(vFooterMore);
										}
									} else {
										listView.removeFooterView(vFooterMore);
										mAdapter.addAllData(items);
										mAdapter.notifyDataSetChanged();
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});
					} else {
						showLoadFailed();
					}
				}catch(Exception e){
					e.printStackTrace();
					showLoadFailed();
				}
			}
		});
	}

	private void showLoadFailed() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				tvLoadMore.setText("暂无数据");
				pbLoadProgress.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_timer_material, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_sure:
				// Confirm returns RESULT_OK with the selection only when the adapter has a
				// non-empty app id. With no adapter it returns RESULT_CANCELED.
				Intent it = getIntent();
				if(mAdapter!=null){
					String appId = mAdapter.getNewAppId();
					if(appId!=null&&!appId.equals("")){
						it.putExtra("newAppId", appId);
						it.putExtra("title1",mAdapter.getTitle1());
						it.putExtra("total_count",mAdapter.getTotal_count());
						setResult(RESULT_OK,it);
					}
				}else{
					setResult(RESULT_CANCELED,it);
				}
				finish();
				break;
		}
		return true;
	}
	public View getViewByPosition(int pos) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		// Example: first visible 4 with 6 children covers positions 4 to 9, so position 7 maps to
		// child 3. Positions outside that range get a newly built view from the adapter.
		if (pos < firstListItemPosition || pos > lastListItemPosition ) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

}
