/*
 * Searches for accounts to add to a blacklist and shows the results in a paged list. A search
 * starts when the keyboard's editor action fires, and scrolling to the end of the list loads the
 * next page. loadSearchPage asks WxbHttpComponent for one page and turns the JSON rows into
 * maps. searchFinish then applies them to SearchBlackAdapter on the main thread. A footer view
 * shows loading or finished state, and the shared page field decides whether results replace or
 * extend the list. An "ADD_BLACK_ACCOUNT" broadcast closes the screen.
 */
package com.solvevex.weixiaobao.advert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.SearchBlackAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.func.RoundRectImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBlackAccountActivity extends BaseActivity {

	private EditText etSearch;
	private ImageView ivClean;
	private ListView listview;
	private RelativeLayout llup,lldown;
	private TextView tvup,tvdown;
	private View vFooterMore;
	private SearchBlackAdapter mAdapter;
	/**
	 * 1-based result page; a new search resets it to 1 and each scroll-to-end increments it, and
	 * searchFinish reads it to decide whether to clear old rows first.
	 */
	private int page = 1;
	/**
	 * Set by onScroll when the last item is on screen, and consumed and reset once the scroll
	 * comes to rest.
	 */
	private boolean isBottom = false;
	private String key = "";
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Passed to SearchBlackAdapter unchanged; stays an empty list when the intent carries no "ids"
	 * extra.
	 */
	private ArrayList<String> ids = new ArrayList<String>();
	
	private LinearLayout llAccountBox;
	private TextView tvNickName;
	private TextView tvAlias;
	private RoundRectImageView ivHeadImg;
	private ProgressBar pbLoadProgress;
	private TextView tvLoadMore;
	private TextView tvTopTip;
	View viewBlack;
	private TextView bFollow,bHas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_black);
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ADD_BLACK_ACCOUNT");
		registerReceiver(mBroadcastReceiver, intentFilter);
				
		initView();
		setView();
			
		// Read after initView/setView but before the adapter is built, because the adapter takes
		// the list in its constructor.
		if (getIntent().getExtras().containsKey("ids")) {
			ids = getIntent().getExtras().getStringArrayList("ids");
		}
		
		mAdapter = new SearchBlackAdapter(new ArrayList<HashMap<String,String>>(), this, ids);
		listview.setAdapter(mAdapter);

	}
	
	private void setView()
	{
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the field has text.
				if("".equals(etSearch.getText().toString())){
					ivClean.setVisibility(View.GONE);
				}else{
					ivClean.setVisibility(View.VISIBLE);
				}
			}
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging waits until scrolling stops at the bottom, so one fling triggers a single
				// request; isBottom is cleared so a later idle event without reaching the end does
				// not load again. The next page is of the last searched text, even if the box was
				// edited since.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
					page++;
					loadSearchPage(page, key);
					isBottom = false;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, 20 items with first visible 15 and 5 visible gives 15 + 5 = 20, so
				// the list is at its end.
				isBottom = (totalItemCount == firstVisibleItem + visibleItemCount);			
			}
		});
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = true;
				// Only the search action starts a search; any other action returns false so the
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					page = 1;
					// An empty query sends no request, and page is still reset to 1.
					if(!"".equals(etSearch.getText().toString()))
					{
						mAdapter.clear();
						key = etSearch.getText().toString();
						loadSearchPage(page, key);	
					}					
				} else {
					handled = false;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Starts one page request; the footer switches to loading first, and the result reaches the
	 * list only through searchFinish.
	 */
	private void loadSearchPage(int page, String cont) {
		try {
			setSearchLoading();
			WxbHttpComponent.getInstance().searchExpandAccount(page, cont, new WxbHttpComponent.HttpCallback() {
				
				@Override
				public void exec(Response response) throws IOException {
					// searchFinish posts to the main looper, so the UI is touched there whichever
					// thread runs this callback.
					String res = response.body().string();
					try {
						JSONObject jsonObject = new JSONObject(res);
						// When errcode is absent or nonzero, searchFailed ends the load.
						if (jsonObject.has("errcode") && jsonObject.getInt("errcode") == 0) {
							JSONArray jaData = jsonObject.getJSONArray("data");
							
							ArrayList<HashMap<String, String>> alData = new ArrayList<HashMap<String,String>>();
							for (int i = 0; i < jaData.length(); i++) {
								JSONObject row = jaData.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								// Server fields are renamed here (ads_alias to wx_alias, ads_name
								// to wx_name), so the adapter reads these keys rather than the raw
								// JSON names.
								map.put("id", row.getString("id"));
								map.put("wx_alias", row.getString("ads_alias"));
								map.put("wx_name", row.getString("ads_name"));
								map.put("qrcode_url", row.getString("qrcode_url"));
								alData.add(map);
							}
							searchFinish(alData, 0);
						} else {
							searchFailed();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						searchFailed();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void searchFailed() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (page > 1) {
					page--;
				}
				searchFinish(new ArrayList<HashMap<String, String>>(), 0);
			}
		});
	}

	/**
	 * Adds the footer only when none is attached, then shows the loading text and spinner.
	 */
	private void setSearchLoading() {
		listview.setVisibility(View.VISIBLE);
		if (listview.getFooterViewsCount() == 0) {
			listview.addFooterView(vFooterMore);
		}
		tvLoadMore.setText(R.string.loading);
		pbLoadProgress.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The adapter is only changed in this posted Runnable, which keeps list updates on the UI
	 * thread.
	 */
	private void searchFinish(final ArrayList<HashMap<String, String>> data, final int sortTag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (data.size() > 0) {
					// Page 1 means a fresh search, so earlier rows are cleared before the new ones
					// are added; later pages pass through setData without clearing.
					if (page == 1) {
						mAdapter.clear();
						hideKeyboard();
					}
					mAdapter.setData(data);
					tvLoadMore.setText(R.string.load_finish);
				}
				else
				{
					tvLoadMore.setText("暂无搜索结果");
				}
								
				// With any rows present the footer is removed entirely; it stays visible showing
				// "no results" with the spinner hidden only when the adapter is empty.
				if (mAdapter.getCount() > 0) {
					listview.removeFooterView(vFooterMore);
					return;
				}

				tvLoadMore.setText("暂无搜索结果");
				pbLoadProgress.setVisibility(View.GONE);
			}
		});
	}
	
	private void initView(){
		viewBlack=findViewById(R.id.view_black);
		viewBlack.setVisibility(View.GONE);
		etSearch = (EditText) findViewById(R.id.et_search_account);
		etSearch.setHint("微信名/微信号");
		bFollow=(TextView) findViewById(R.id.btn_follow_item);
		bHas=(TextView) findViewById(R.id.btn_follow_has);
		ivClean = (ImageView) findViewById(R.id.iv_search_account_clean);
		llAccountBox = (LinearLayout) findViewById(R.id.account_box);
		tvNickName = (TextView) findViewById(R.id.nick_name);
		tvTopTip = (TextView) findViewById(R.id.tv_search_tip);
		tvTopTip.setVisibility(View.GONE);
		tvAlias = (TextView) findViewById(R.id.alias);
		ivHeadImg = (RoundRectImageView) findViewById(R.id.headimg);
		listview = (ListView) findViewById(R.id.lv_search_account);
		llup=(RelativeLayout) findViewById(R.id.ll_search_account_up);
		lldown= (RelativeLayout) findViewById(R.id.ll_search_account_down);
		tvup=(TextView) findViewById(R.id.tv_search_down);
		tvdown=(TextView) findViewById(R.id.tv_search_up);
		
		
		// The footer is built once and reused; setSearchLoading and searchFinish add and remove
		// this same instance.
		vFooterMore = View.inflate(this, R.layout.footer_more, null);
		listview.setHeaderDividersEnabled(false);
		listview.setFooterDividersEnabled(false);
		tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
		
		ivClean.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hides this clear icon again.
				etSearch.setText("");
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}
	
	private void hideKeyboard(){
		InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search box's window token, so it works while no view has focus.
		im.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);		
	}
   
	@Override
	protected void onPostResume(){
		super.onPostResume();		
		// Page start here pairs with the page end in onPause for the analytics session.
		MobclickAgent.onPageStart("AddAdvertisingMainBlackListPage");	
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddAdvertisingMainBlackListPage");	
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Clears the query, closes the keyboard and finishes when the add-blacklist action is
	 * broadcast.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ADD_BLACK_ACCOUNT".equals(intent.getAction())) {
				etSearch.setText("");
				hideKeyboard();
				finish();
			}		
		}
		
	}

}
