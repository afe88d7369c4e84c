/*
 * Lets the user search violation articles by keyword. Saved search history is shown until a search
 * runs, and then a paged result list replaces it. A search saves the keyword, resets the page to
 * 1, installs a fresh adapter and starts a background fetch; scrolling to the bottom fetches the
 * next page with the stored query. Background threads post every view change to the main looper.
 * Each callback compares the adapter it started with against the current one, so results from a
 * replaced search are dropped. History is one comma-joined string kept through SPUtils under a
 * single key.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.BreakArticleItemAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.entity.BreakArticleData;
import com.solvevex.weixiaobao.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBreakArticleActivity extends Activity{

	private EditText etSearch;
	private ImageView ivClean;
	private ListView lvArticles;
	private ListView lvHistory;
	private LinearLayout llHistory;
	private LinearLayout llNoHistory;
	private LinearLayout llDel;
	private FrameLayout flContent;
	private ProgressBar pbLoadProgress;
	private BreakArticleItemAdapter articlesAdapter;
	private TextView tvCancle;
	private View vFooterMore;
	private TextView tvLoadMore;
	/**
	 * Current result page, starting at 1. It is raised before each bottom-of-list fetch and
	 * lowered again by searchFailed, so a failed page is requested again on the next bottom
	 * scroll.
	 */
	private int page = 1;
	/**
	 * Keyword of the last submitted search; the paging listener reads this instead of the text
	 * box.
	 */
	private String query = "";
	private int tag = 0;
	/**
	 * Set by onScroll when the last row is visible; consumed and cleared once the list stops
	 * scrolling.
	 */
	private boolean isBottom = false;
	private Gson gson;
	private int History_Size = 10;// 搜索历史总条数
	/**
	 * SPUtils key holding the whole history as one comma-separated string, newest first.
	 */
	private String SEARCH_HISTORY = "search_break_history";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.initSystemBar(this,R.color.gobal_color);
		setContentView(R.layout.activity_search);
		initView();
		bindView();
		gson = new Gson();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		etSearch = (EditText) findViewById(R.id.et_article_search);
		etSearch.setHint("搜索违规文章");
		ivClean = (ImageView) findViewById(R.id.iv_clean_search);
		lvArticles = (ListView) findViewById(R.id.lv_search_result);
		vFooterMore = View.inflate(this, R.layout.footer_more, null);
		lvArticles.setHeaderDividersEnabled(false);
		lvArticles.setFooterDividersEnabled(false);
		tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
		lvHistory = (ListView) findViewById(R.id.lv_arc_his);
		llHistory = (LinearLayout) findViewById(R.id.ll_search_harc);
		llNoHistory = (LinearLayout) findViewById(R.id.ll_no_history);
		llDel = (LinearLayout) findViewById(R.id.iv_delete_his);
		flContent = (FrameLayout) findViewById(R.id.fl_arc);
	}

	private void bindView() {
		// Shows the history list, or the empty-history panel, straight away, before any search.
		getHistory();
		lvArticles.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view,
							int scrollState) {
				// Fetching only when scrolling settles, not on every onScroll call, keeps one
				// flick from requesting several pages. Clearing isBottom afterwards means a new
				// bottom hit is needed for the next page.
				if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					page++;
					// Uses the query of the last search, so edits to the box that were not searched
					// do not change which results are paged.
					showSearchResult(query,page);
					isBottom = false;
				}
			}
			public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
				// The footer row counts too: first visible 5 plus 6 visible equals 11 total, so
				// the footer is on screen.
				isBottom = firstVisibleItem+visibleItemCount==totalItemCount;
			}
		});
		findViewById(R.id.tv_cancle_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if("".equals(etSearch.getText().toString())){
					ivClean.setVisibility(View.GONE);
				}else{
					ivClean.setVisibility(View.VISIBLE);
				}
			}
		});
		ivClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
				etSearch.requestFocus();
				// Clearing the box also hides the results and goes back to the history panel.
				getHistory();
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action submits; other actions return false so their
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					searchArticle();
					return true;
				}
				return false;
			}
		});
		llDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteHistory();
			}
		});
	}
	
	private void searchArticle(){
		if(!"".equals(etSearch.getText().toString())){
			saveSearchHistory(etSearch.getText().toString());
			page = 1;
			query = etSearch.getText().toString();
			// A new adapter both empties the old results and makes any fetch still in flight
			// stale, because the fetch callbacks compare against articlesAdapter.
			articlesAdapter = new BreakArticleItemAdapter(SearchBreakArticleActivity.this);
			lvArticles.setAdapter(articlesAdapter);
			showSearchResult(etSearch.getText().toString(),page);
			llHistory.setVisibility(View.GONE);
			llNoHistory.setVisibility(View.GONE);
			flContent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The network call runs off the main thread, and every view change is posted back to the main
	 * looper. On a JSON or IO error the footer shows a failure message.
	 */
	private void showSearchResult(final String q, final int page) {
		// Captured so the callbacks can tell whether a newer search replaced the adapter while
		// this request ran.
		final BreakArticleItemAdapter adapter = articlesAdapter;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Posted to the same main-looper queue before the result post, so the loading
				// footer always appears before the outcome.
				setSearchLoading();
				try {
					// Page and keyword go to the server with -1 as the middle argument. Each
					// element of the returned data array is turned into a BreakArticleData by
					// Gson.
					JSONArray jaData = WxbHttpComponent.getInstance().violationArticleAction(page, -1, q).getJSONArray("data");
					final List<BreakArticleData> list = new ArrayList<BreakArticleData>();
					for (int i = 0; i < jaData.length(); i++) {
						JSONObject row = jaData.getJSONObject(i);
						BreakArticleData articleData = gson.fromJson(row.toString(),BreakArticleData.class);
						list.add(articleData);
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Results from an older search are dropped; searchFinish checks again
							// when its own post runs.
							if (adapter == articlesAdapter) {
								searchFinish(list);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					// Passes the captured adapter and page, so the failure is ignored if a new
					// search has started.
					searchFailed(adapter, page);
				} catch (IOException e) {
					e.printStackTrace();
					searchFailed(adapter, page);
				}
			}
		}).start();
	}
	
	private void getHistory(){
		// Results are hidden whenever history is shown; the history panel appears only if the key
		// exists at all.
		flContent.setVisibility(View.GONE);
			if (SPUtils.contains(this, SEARCH_HISTORY)) {
				llHistory.setVisibility(View.VISIBLE);
				llNoHistory.setVisibility(View.GONE);
				initSearchView();
			} else {
				llHistory.setVisibility(View.GONE);
				llNoHistory.setVisibility(View.VISIBLE);
			}
	}
	
	private void setSearchLoading(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				lvArticles.setVisibility(View.VISIBLE);
				// The footer is added once and kept; later loads only reset its text and spinner.
				if(lvArticles.getFooterViewsCount()==0){
					lvArticles.addFooterView(vFooterMore);
				}
					tvLoadMore.setText(R.string.loading);
					pbLoadProgress.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void searchFinish(final List<BreakArticleData> list){
		final BreakArticleItemAdapter adapter = articlesAdapter;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adapter != articlesAdapter) {
					return;
				}
				hideKeyboard();
				// Results are appended, so paging grows the list. An empty page means no more
				// content if earlier pages had results.
				if(list.size()>0){
					articlesAdapter.addAllData(list);
					tvLoadMore.setText(R.string.load_finish);
				}else if(articlesAdapter.getCount()>0){
					tvLoadMore.setText("已无更多内容");
				}else{
					tvLoadMore.setText("暂无搜索结果");
				}
				pbLoadProgress.setVisibility(View.GONE);
			}
		});
	}

	private void searchFailed(final BreakArticleItemAdapter adapter, final int failedPage) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adapter != articlesAdapter) {
					return;
				}
				// Roll back only if no later page was requested meanwhile. A failed page 3 sets
				// page to 2, so the next bottom scroll asks for page 3 again.
				if (page == failedPage) {
					page--;
				}
				tvLoadMore.setText("加载失败");
				pbLoadProgress.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 设置adapter
	 */
	private void initSearchView() {
		// The item listener reads from this same array, so a tap position maps straight to the
		// keyword shown.
		final String[] history = getSearchHistory();
		lvHistory.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item_search_history, R.id.tv_item_history, history));
		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				etSearch.setText(history[position]);
				ivClean.setVisibility(View.VISIBLE);
				Editable etext = etSearch.getText();
				Selection.setSelection(etext, etext.length());
				// Tapping an entry fills the box, moves the cursor to the end and runs a full
				// search, which also moves that keyword to the top of history.
				searchArticle();
			}
		});
	}
	
	/**
	 * 获取搜索记录
	 */
	private String[] getSearchHistory() {
		// split drops trailing empty strings, so the stored trailing comma adds no entry: "b,a,"
		// yields [b, a].
		String tmpHistory[] = SPUtils.get(this, SEARCH_HISTORY, "").toString().split(",");
		int size = tmpHistory.length;
		String[] history = tmpHistory;
		if (size > History_Size) {// 只取前十条数据
			// Only the displayed list is cut to the first ten; the stored string keeps every
			// entry.
			history = new String[History_Size];
			for (int i = 0; i < History_Size; i++) {
				history[i] = tmpHistory[i];
			}
		}
		return history;
	}
	
	private void saveSearchHistory(String keyword) {//处理搜索历史
		// The trimmed keyword is what gets stored, while the caller searches with the untrimmed
		// text.
		String str = keyword.trim();
		String tmpHistory[] = SPUtils.get(this, 
				SEARCH_HISTORY, "").toString().split(",");
		// With nothing stored, splitting an empty string gives one empty element, so this list is
		// never empty. The first save of x gives [x, ""] and stores "x,,", which later reads back
		// as [x].
		ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
		int size = history.size();
		if (history.size() > 0) {// 判断集合中是否存在这条数据
			for (int i = 0; i < history.size(); i++) {
				// Removing an existing copy before inserting at index 0 keeps each keyword once,
				// newest first: saving a into [b, a] gives [a, b].
				if (str.equals(history.get(i))) {
					history.remove(i);// 如果存在则先删除该数据
					break;
				}
			}
			history.add(0, str);// 添加到首条
		}
		if (history.size() > 0) {// 拼接字符串集合
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < history.size(); i++) {
				// Every entry gets a trailing comma, which the split in getSearchHistory discards.
				sb.append(history.get(i)+",");
			}
			SPUtils.put(this, SEARCH_HISTORY, sb.toString());
		} else {// 添加新数据
			SPUtils.put(this, SEARCH_HISTORY, str);
		}
	}
	
	private void deleteHistory() {// 清空搜索记录
		if (SPUtils.contains(this, SEARCH_HISTORY)) {
			SPUtils.remove(this, SEARCH_HISTORY);
		}
		// Refreshes the panels so the empty-history view replaces the list.
		getHistory();
	}
	private void hideKeyboard() {
		InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search box's window token, which does not depend on any view having focus.
		im.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result for request code 20 is passed up to this activity's caller, and the
		// search screen closes.
		if (Activity.RESULT_OK == resultCode && requestCode == 20) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
