/*
 * Shows a paged list of records returned by extractsMoneyList, with a footer that reports loading
 * state and a popup that filters the list by status. onCreate wires the list, footer and adapter,
 * then loads page 1. Scrolling to the end and stopping there loads the next page. Each load runs
 * its request on a new background thread, while setLoading and loadFinish post their view changes
 * to the main looper. The page and status fields are shared by the scroll listener, the filter
 * popup and loadFinish, which clears the adapter whenever page is 1.
 */
package com.solvevex.weixiaobao.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ItemWithdrawListAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.entity.WithdrawRecordData;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawRecordListActivity extends BaseActivity {
	ListView listView;
	ItemWithdrawListAdapter adapter;
	private View ll;
	private View vFooterMore;
	private TextView tvLoadMore;
	private ProgressBar pbLoadProgress;
	private PopupWindow popupWindow;
	private Gson gson;
	/**
	 * Current page, starting at 1. The scroll listener increments it, a failed load steps it back,
	 * a filter choice resets it to 1, and loadFinish reads it to decide whether to clear the adapter.
	 */
	int page = 1;
	/**
	 * Recomputed on every scroll callback; true when the last item, which is the footer while it
	 * is attached, is visible.
	 */
	boolean isBottom;
	/**
	 * Thread of the load whose result is still awaited, or null when none is. Only read and
	 * written on the main thread; results from any other thread are dropped.
	 */
	private Thread loadThread;
	/**
	 * Status filter sent with every request. It is -1 on first load and is replaced by one of the
	 * six popup values.
	 */
	private int status=-1;
	ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
		listView = (ListView) findViewById(R.id.fans_list);
		ll=findViewById(R.id.ll);
		vFooterMore = View.inflate(this, R.layout.footer_more, null);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
		// The footer is added before setAdapter. loadFinish removes it once rows exist, and
		// setLoading adds it back for the next load.
		listView.addFooterView(vFooterMore);
		adapter = new ItemWithdrawListAdapter(this);
		listView.setAdapter(adapter);
		gson = new Gson();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only after the scroll has come to rest at the end. Clearing isBottom first
				// means another idle event without fresh scrolling does not request a further
				// page.
				if (loadThread == null && isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					isBottom = false;
					page = page + 1;
					loadArticleData(page);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: 6 visible items starting at item 5 out of 11 gives 5 + 6 == 11, so the
				// end is reached.
				isBottom = firstVisibleItem + visibleItemCount == totalItemCount;

			}
		});
		loadArticleData(page);

	}

	/**
	 * Starts a new thread on every call, so loadTopArticles and its synchronous extractsMoneyList
	 * call run off the main thread.
	 */
	private void loadArticleData(int page) {
		loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadTopArticles(page);
			}
		});
		loadThread.start();
	}

	/**
	 * Fetches one page with the current status, maps each element of the "data" array to a
	 * WithdrawRecordData with Gson, and passes the list to loadFinish. An empty array still
	 * reaches loadFinish as an empty list. Any exception, such as a missing "data" key, is printed
	 * and passed to loadFailed, which ends the loading state and reports the failure.
	 */
	private void loadTopArticles(int page) {
		setLoading();
		List<WithdrawRecordData> list = new ArrayList<WithdrawRecordData>();
		try {
			JSONObject oj = WxbHttpComponent.getInstance().extractsMoneyList(page,status);
			JSONArray jaData = oj.getJSONArray("data");
			if (jaData.length() > 0) {
				for (int i = 0; i < jaData.length(); i++) {
					JSONObject row = jaData.getJSONObject(i);
					WithdrawRecordData recordData = gson.fromJson(row.toString(), WithdrawRecordData.class);
					list.add(recordData);
				}
			}
			loadFinish(list);
		} catch (Exception e) {
			e.printStackTrace();
			loadFailed();
		}
	}

	private void loadFailed() {
		final Thread caller = Thread.currentThread();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (caller != loadThread) {
					return;
				}
				loadThread = null;
				// the next stop at the end asks for the failed page again
				page--;
				hideLoading();
				tvLoadMore.setText("加载失败");
				pbLoadProgress.setVisibility(View.GONE);
				ToastUtils.showToast(WithdrawRecordListActivity.this, "加载失败");
			}
		});
	}

	/**
	 * Posted to the main looper because it is called from the background thread and touches views.
	 * It re-adds the footer if loadFinish removed it.
	 */
	private void setLoading() {
		final Thread caller = Thread.currentThread();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (caller != loadThread) {
					return;
				}
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(vFooterMore);
				}
				tvLoadMore.setText(R.string.loading);
				pbLoadProgress.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Runs on the main thread. The page it checks is the field, not the page argument of the load,
	 * so it reflects the page most recently requested.
	 */
	private void loadFinish( List<WithdrawRecordData> data) {
		final Thread caller = Thread.currentThread();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (caller != loadThread) {
					return;
				}
				loadThread = null;
				hideLoading();
				if (data.size() > 0) {
					// Page 1 means a fresh load or a new filter, so the old rows are dropped
					// before the new ones are set.
					if (page == 1) {
						adapter.clean();
					}
					adapter.setData(data);
					tvLoadMore.setText(R.string.load_finish);
				} else {
					// An empty first page empties the list. An empty later page keeps the existing
					// rows and shows a toast saying there are no more records.
					if (page == 1) {
						adapter.clean();
					} else {
						ToastUtils.showToast(WithdrawRecordListActivity.this, "没有更多记录了");
					}
					tvLoadMore.setText(R.string.load_no_data);
				}
				// When rows are present, the footer is taken off. When there are none, it stays
				// and shows the no-data text with the spinner hidden.
				if (adapter.getCount() > 0) {
					if (listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(vFooterMore);
					}
				} else {
					tvLoadMore.setText("暂无数据.");
					pbLoadProgress.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The filter item, id 10, is offered only when the launching intent carries no "title"
		// extra.
		if(!getIntent().hasExtra("title")){
			menu.add(0, 10, 0, "筛选").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 10:
				showSortWindow();
				break;
			case android.R.id.home:
				finish();
				break;

		}
		return true;
	}

	/**
	 * Builds a new full-width popup from pop_single_article on each call, shows it under ll, and
	 * dims the window to alpha 0.8 after 100 ms. The dismiss listener sets the same params object
	 * back to 1.0 after 200 ms.
	 */
	private void showSortWindow() {
		popupWindow = new PopupWindow();
		LayoutInflater inflater = (LayoutInflater) getSystemService(BaseActivity.LAYOUT_INFLATER_SERVICE);
		View conentView = inflater.inflate(R.layout.pop_single_article, null);
		initShareView(conentView,popupWindow);
		int h = getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();
		popupWindow.setContentView(conentView);
		popupWindow.setWidth(w);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(ll, ll.getLayoutParams().width,-1);
			} else {
				popupWindow.dismiss();
			}
		}
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.8f;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getWindow().setAttributes(params);
			}
		},100);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				params.alpha = 1.0f;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getWindow().setAttributes(params);
					}
				},200);
			}
		});
	}

	/**
	 * Gives each of the six options its own click handler. The handler resets all six to the
	 * normal look, dismisses the popup, highlights the clicked option, maps its index to a status
	 * and reloads from page 1.
	 */
	private void initShareView(View conentView, final PopupWindow pop) {
		final List<TextView> list = new ArrayList<>();
		TextView tv0=(TextView) conentView.findViewById(R.id.tv_select_0);
		list.add(tv0);
		TextView tv1=(TextView) conentView.findViewById(R.id.tv_select_1);
		list.add(tv1);
		TextView tv2=(TextView) conentView.findViewById(R.id.tv_select_2);
		list.add(tv2);
		TextView tv3=(TextView) conentView.findViewById(R.id.tv_select_3);
		list.add(tv3);
		TextView tv4=(TextView) conentView.findViewById(R.id.tv_select_4);
		list.add(tv4);
		TextView tv5=(TextView) conentView.findViewById(R.id.tv_select_5);
		list.add(tv5);
		for (int i=0;i<list.size();i++){
			final TextView textView=list.get(i);
			final int finalI = i;
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for(int j=0;j<list.size();j++){
						list.get(j).setTextColor(ToolUtil.getResourceColor(WithdrawRecordListActivity.this,R.color.history_voice_text));
						list.get(j).setBackground(ToolUtil.getDrawable(WithdrawRecordListActivity.this,R.drawable.bg_single_article));
					}
					pop.dismiss();
					textView.setBackground(ToolUtil.getDrawable(WithdrawRecordListActivity.this,R.drawable.bg_choose_single));
					textView.setTextColor(ToolUtil.getResourceColor(WithdrawRecordListActivity.this,R.color.gobal_color));
					// Each index maps to one status value. For example, index 3 sets status 20,
					// and index 0 restores -1, the value used on first load.
					switch (finalI){
						case 0:
							status=-1;
							break;
						case 1:
							status=0;
							break;
						case 2:
							status=10;
							break;
						case 3:
							status=20;
							break;
						case 4:
							status=25;
							break;
						case 5:
							status=30;
							break;
					}
					// Resetting page to 1 makes loadFinish clear the old rows when the filtered
					// result arrives.
					page=1;
					showLoading(WithdrawRecordListActivity.this);
					loadArticleData(page);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
