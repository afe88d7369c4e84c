/*
 * Shows a paged bill list fetched from WxbHttpComponent.getMoneyList and rendered through
 * CoinOrderAdapter, and loads the next page when the user scrolls to the end. Each load runs the
 * fetch on a new background thread. It turns the JSON rows into string maps, adding a month marker
 * where the month changes, and posts the result back to the main looper. The footer view doubles
 * as a loading indicator: setLoading shows it, and loadFinish updates or removes it. The page and
 * isBottom fields are shared between the scroll listener and the loaders.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.CoinOrderAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：人民币账单
 */
public class UseCoinListActivity extends BaseActivity {

	ListView listView;
	CoinOrderAdapter adapter;
	/**
	 * 1-based page number. The scroll listener increments it before each further load, and
	 * loadFinish reads it to decide whether to clear the adapter.
	 */
	int page = 1;
	/**
	 * Set by onScroll whenever the last item, counting the footer, is visible, and consumed by
	 * onScrollStateChanged.
	 */
	boolean isBottom = false;
	/**
	 * Filter value passed straight to getMoneyList; it stays 0 unless the starting intent carries
	 * a "key" extra.
	 */
	private int key = 0;
	ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private String order_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
		listView = (ListView) findViewById(R.id.fans_list);
		vFooterMore = View.inflate(this, R.layout.footer_more, null);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
		listView.addFooterView(vFooterMore);
		setTitle("人民币账单");
		if (getIntent().hasExtra("title")) {
			setTitle(getIntent().getStringExtra("title"));
		}
		if(getIntent().hasExtra("key")) {
			key = getIntent().getIntExtra("key", 0);
		}
		if (getIntent().hasExtra("order_id")) {
			order_id = getIntent().getStringExtra("order_id");
		}
		// The adapter starts empty and is filled only by loadFinish.
		adapter = new CoinOrderAdapter(new ArrayList<HashMap<String, String>>(), this, 0);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading waits until scrolling stops at the bottom. isBottom is reset first, so
				// one settle triggers one request.
				if (isBottom
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					isBottom = false;
					page++;
					loadArticleData(page);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Example: a first visible index of 10 plus 5 visible items equals a total of 15,
				// so the end is on screen; the footer counts as an item.
				isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});
		setData();
	}

	private void setData() {
		loadArticleData(page);
	}

	/**
	 * The page is captured as a final parameter, so the worker thread fetches the number that was
	 * current when the request was made.
	 */
	private void loadArticleData(final int page) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadTopArticles(page);
			}
		}).start();
	}

	/**
	 * Runs on the worker thread; every view change goes through setLoading or loadFinish, which
	 * post to the main looper.
	 */
	private void loadTopArticles(int page) {
		setLoading();
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		try {
			JSONArray jaData = WxbHttpComponent.getInstance().getMoneyList(page,key, "").getJSONArray("data");
			for (int i = 0; i < jaData.length(); i++) {
				JSONObject row = jaData.getJSONObject(i);
				if(row!=null) {
					HashMap<String, String> map = new HashMap<String, String>();
					// A row gets a "month" entry only when its month differs from the previous row
					// on the same page, so the adapter can show one header per month.
					if(i>0){
						JSONObject row2 = jaData.getJSONObject(i - 1);
						if(getMonth(row)!=getMonth(row2)){
							map.put("month",""+getMonth(row));
						}
					}

					// The first row of page 1 always gets a month entry. On later pages the first
					// row has no previous row to compare with, so it gets none.
					if(i==0&&page==1){
						map.put("month", ""+getMonth(row));
					}
					// Missing fields become empty strings, so the adapter can read every key
					// without null checks.
					map.put("id",row.has("id")?row.getString("id"):"");
					map.put("type",row.has("type")?row.getString("type"):"");
					map.put("remark", row.has("remark") ? row.getString("remark") : "");
					map.put("pay", row.has("pay") ? row.getString("pay") : "");
					map.put("income", row.has("income") ? row.getString("income") : "");
					map.put("create_time", row.has("create_time") ? row.getString("create_time") : "");
					map.put("fee", row.has("fee") ? row.getString("fee") : "");
					list.add(map);
					data.add(map);
				}
			}
				loadFinish(list);
		} catch (Exception e) {
			e.printStackTrace();
			if (page > 1) {
				this.page = page - 1;
			}
			loadFinish(new ArrayList<HashMap<String, String>>());
		}
	}

	/**
	 * Reads the month from create_time by splitting on "-". For a value whose second part is "05",
	 * the leading zero is stripped and 5 is returned. Throws JSONException if create_time is
	 * absent.
	 */
	private int getMonth(JSONObject row) throws JSONException {
		String month = row.getString("create_time").split("-")[1];
		if (month.startsWith("0")) {
			month = month.replace("0", "");
		}
		return Integer.parseInt(month);

	}

	private void setLoading() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// An earlier loadFinish may have removed the footer, so it is put back before the
				// loading text is shown.
				if (listView.getFooterViewsCount() == 0)
					listView.addFooterView(vFooterMore);
				tvLoadMore.setText(R.string.loading);
				pbLoadProgress.setVisibility(View.VISIBLE);
			}
		});
	}

	private void loadFinish(final ArrayList<HashMap<String, String>> data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// This data is the page's own list, which shadows the field, while page here is
				// the shared field.
				if (data.size() > 0) {
					if(page==1){
						adapter.clear();
					}
					adapter.setData(data);
					tvLoadMore.setText(R.string.load_finish);
				} else {
					tvLoadMore.setText(R.string.load_no_data);
				}

				// Once the adapter holds any rows the footer is removed. With none, the footer
				// stays as an empty-list message with the spinner hidden.
				if (adapter.getCount() > 0) {
					if (listView.getFooterViewsCount() > 0)
						listView.removeFooterView(vFooterMore);
				} else {
					tvLoadMore.setText("暂无数据.");
					pbLoadProgress.setVisibility(View.GONE);
				}
			}
		});

	}

	//组件
	private TextView tvLoadMore;
	private ProgressBar pbLoadProgress;
	private View vFooterMore;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search action is offered only when no title extra was passed; its item id 10 is
		// matched in onOptionsItemSelected.
		if (!getIntent().hasExtra("title")) {
			MenuItem item = menu.add(Menu.NONE, 10, Menu.NONE, null);
			item.setIcon(R.mipmap.icon_arc_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 10:
				Intent intent = new Intent(this, SearchMoneyActivity.class);
				startActivity(intent);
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
	protected void onResume() {
		super.onResume();
		// The title extra selects which analytics page name is tracked; onPause must end the same
		// name that onResume started.
		if ("冻结账单".equals(getIntent().getStringExtra("title"))) {
			MobclickAgent.onPageStart("FrozenAccountPage"); //统计页面
		} else {
			MobclickAgent.onPageStart("RMBBillPage"); //统计页面
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if ("冻结账单".equals(getIntent().getStringExtra("title"))) {
			MobclickAgent.onPageEnd("FrozenAccountPage");
		} else {
			MobclickAgent.onPageEnd("RMBBillPage");
		}
		MobclickAgent.onPause(this);
	}
}
