/*
 * Searches the user's orders by typed ID text. The type extra chooses one of two order endpoints
 * and adapters, and the id extra is sent to the server. A search installs a fresh empty adapter. A
 * background thread then fetches page 1 and posts the rows to the main looper, where they fill the
 * adapter and the loading footer is removed once any rows are shown. Only the first page is ever
 * requested, since nothing changes page after a search resets it. No history is read or saved, so
 * the history panels are simply hidden once a search runs.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ExpandOrderAdapter;
import com.solvevex.weixiaobao.adapter.MediaOrderAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.ToolUtil;

import org.json.JSONArray;

public class SearchCoinOrderActivity extends Activity implements AdapterView.OnItemClickListener{

	private EditText etSearch;
	private ImageView ivClean;
	private ListView lvArticles;
	private ListView lvHistory;
	private LinearLayout llHistory;
	private LinearLayout llNoHistory;
	private FrameLayout flContent;
	private ProgressBar pbLoadProgress;
	private TextView tvCancle;
	private View vFooterMore;
	private TextView tvLoadMore, tvMix;
	private ExpandOrderAdapter expandOrderAdapter;
	private MediaOrderAdapter mediaOrderAdapter;
	
	private int page = 1;
	private boolean isBottom = false;
	private Gson gson;
	private RelativeLayout rlMix;
	String[] TAGS = new String[]{ "赠送", "消费", "赚取", "扣除", "退还", "冻结", "解冻"
			, "兑换（人民币-金币）", "兑换（金币-人民币）" };

	/**
	 * Read from the intent's type extra, defaulting to 0. EXPAND_TYPE (0) picks the expand-order
	 * endpoint and adapter; any other value picks the media ones.
	 */
	private int type = 0;
	private int EXPAND_TYPE = 0;
	private int MEDIA_TYPE = 1;
	/**
	 * Intent extra forwarded to both order endpoints; it is null when the extra is absent.
	 */
	private String id;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.initSystemBar(this,R.color.gobal_color);
		setContentView(R.layout.activity_search);
		initView();
		// Read after initView but before bindView; searchArticle and the loaders branch on type.
		type = getIntent().getIntExtra("type", 0);
		id = getIntent().getStringExtra("id");
		bindView();
	}

	private void initView() {
		etSearch = (EditText) findViewById(R.id.et_article_search);
		etSearch.setHint("订单ID");
		ivClean = (ImageView) findViewById(R.id.iv_clean_search);
		vFooterMore = View.inflate(this, R.layout.footer_more, null);
		lvArticles = (ListView) findViewById(R.id.lv_search_result);
		lvArticles.setHeaderDividersEnabled(false);
		lvArticles.setFooterDividersEnabled(false);
		tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
		lvHistory = (ListView) findViewById(R.id.lv_arc_his);
		tvMix = (TextView) findViewById(R.id.tv_arc_mix);
		rlMix = (RelativeLayout) findViewById(R.id.rl_arc_mix);
		llHistory = (LinearLayout) findViewById(R.id.ll_search_harc);
		llNoHistory = (LinearLayout) findViewById(R.id.ll_no_history);
		flContent = (FrameLayout) findViewById(R.id.fl_arc);
		gson = new Gson();
	}
	
	private void bindView() {
		lvArticles.setOnItemClickListener(this);
		rlMix.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the compose screen with request code 20 only for a logged-in user, logging
				// an analytics event first.
				if(ToolUtil.isLogin(SearchCoinOrderActivity.this)) {
					MobclickAgent.onEvent(SearchCoinOrderActivity.this, "Compose");
					Intent it = new Intent(SearchCoinOrderActivity.this, MixNewsActivity.class);
					startActivityForResult(it, 20);
				}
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
				// The clear icon is shown exactly when the box holds text.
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
				// Unlike the article search, clearing the box leaves the current results on
				// screen.
				etSearch.requestFocus();
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					searchArticle();
					return true;
				}
				return false;
			}
		});
	}
	
	private void searchArticle(){
		if(!"".equals(etSearch.getText().toString())){
			page = 1;
			if(type == EXPAND_TYPE){
				// A new empty adapter drops earlier results before the fetch starts.
				expandOrderAdapter = new ExpandOrderAdapter(SearchCoinOrderActivity.this, new JSONArray(),0);
				lvArticles.setAdapter(expandOrderAdapter);
			}else{
				mediaOrderAdapter = new MediaOrderAdapter(SearchCoinOrderActivity.this, new JSONArray(),1);
				lvArticles.setAdapter(mediaOrderAdapter);
			}
			showSearchResult(etSearch.getText().toString(),page);
			llHistory.setVisibility(View.GONE);
			llNoHistory.setVisibility(View.GONE);
			flContent.setVisibility(View.VISIBLE);
		}
	}
	
	private void showSearchResult(final String content, final int page) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadSearchArticles(content, page);
			}
		}).start();
	}
	
	private void loadSearchArticles(String content, int page) {
		// Posted first, so on the main queue the loading footer comes before the result or failure
		// post.
		setSearchLoading();
		try {
			JSONArray jaData = null;
			if(type == EXPAND_TYPE){
				// Both calls take page, id and the typed text; the expand call also sends the
				// fixed "gzh" and two empty strings.
				jaData = WxbHttpComponent.getInstance().getExpandOrder(page, "", "", "gzh", id, content).getJSONArray("data");
				loadExpandFinish(jaData);
			}else{
				jaData = WxbHttpComponent.getInstance().getMediaOrder(page, "", id, content).getJSONArray("data");
				loadMediaFinish(jaData);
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
	
	private void setSearchLoading(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				lvArticles.setVisibility(View.VISIBLE);
				if(lvArticles.getFooterViewsCount()==0){
					lvArticles.addFooterView(vFooterMore);
				}
				tvLoadMore.setText(R.string.loading);
				pbLoadProgress.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void loadExpandFinish(final JSONArray data){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(data.length()>0){
					// Clears only on page 1; since page stays 1 here, the fresh adapter is cleared
					// before it is filled.
					if(page==1){
						expandOrderAdapter.clear();
					}
					expandOrderAdapter.addAllData(data);
					tvLoadMore.setText(R.string.load_finish);
					hideKeyboard();
				}else{
					tvLoadMore.setText(R.string.load_no_data);
				}
				// Once the list has rows, the footer is removed entirely, so its finish text is
				// not left under the results. With no rows it stays, showing the empty message
				// with the spinner hidden.
				if(expandOrderAdapter.getCount()>0){
					if(lvArticles.getFooterViewsCount()>0){
						lvArticles.removeFooterView(vFooterMore);
					}
				}else{
					tvLoadMore.setText("暂无相关账单");
					pbLoadProgress.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Same steps as loadExpandFinish, applied to the media adapter.
	 */
	private void loadMediaFinish(final JSONArray data){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(data.length()>0){
					if(page==1){
						mediaOrderAdapter.clear();
					}
					mediaOrderAdapter.addAllData(data);
					tvLoadMore.setText(R.string.load_finish);
					hideKeyboard();
				}else{
					tvLoadMore.setText(R.string.load_no_data);
				}
				if(mediaOrderAdapter.getCount()>0){
					if(lvArticles.getFooterViewsCount()>0){
						lvArticles.removeFooterView(vFooterMore);
					}
				}else{
					tvLoadMore.setText("暂无相关账单");
					pbLoadProgress.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Taps on result rows are received here but change nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * Hides the soft keyboard when a view has focus; does nothing otherwise.
	 */
	private void hideKeyboard() {
		InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
