/*
 * Searches the current account's followers and shows the matches page by page. A keyboard search
 * calls searchFans, which records the query, increments searchSeq, resets the page and cursor
 * fields, and installs an empty FansAdapter. loadSearchData then requests one page through
 * MPWeixinUtil, and getSearchData parses the reply and posts list updates to the main thread.
 * Stopping a scroll at the end of the list loads the next page of the same query. Each callback
 * and posted task checks the sequence number it captured, so replies from a superseded search are
 * dropped.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.FansInfoActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.FansAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen for followers. Results are paged, and scrolling to the bottom loads the next page
 * for the last searched text.
 */
public class SearchFansActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Parsed from the "groups" extra, or empty when the extra is absent, and handed to every
	 * FansAdapter; a parse failure leaves it null.
	 */
	private JSONArray groups;
	private ListView lvFansList;
	private TextView tvLoadMore;
	private FansAdapter fansAdapter;
	private View vFooterMore;
	/**
	 * Index of the page being requested: 0 for a new search, raised by one each time a scroll
	 * settles at the bottom.
	 */
	private int page = 0;
	/**
	 * Text captured at search time; later pages reuse it, so editing the box afterwards does not
	 * change what they fetch.
	 */
	private String query = "";
	private EditText etSearch;
	private ImageView ivClean;
	/**
	 * Set by onScroll whenever the last row is visible, and consumed once by onScrollStateChanged.
	 */
	private boolean isBottom = false;
	private ProgressBar pbLoadProgress;
	// 最后一个搜索结果的openid和创建时间
	private String begin_openid = "-1";
	private String begin_create_time = "-1";
	// Incremented for every new search; responses belonging to an older search are ignored.
	private volatile int searchSeq = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.initSystemBar(this, R.color.gobal_color);
		setContentView(R.layout.activity_search);
		initView();
		bindView();
		try {
			// Without the extra an empty array is used, so the adapters never receive null in that
			// case.
			if (getIntent().hasExtra("groups")) {
				groups = new JSONArray(getIntent().getStringExtra("groups"));
			}else{
				groups = new JSONArray();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		etSearch = (EditText) findViewById(R.id.et_article_search);
		ivClean = (ImageView) findViewById(R.id.iv_clean_search);
		vFooterMore = View.inflate(this, R.layout.footer_more, null);
		lvFansList = (ListView) findViewById(R.id.lv_search_result);
		lvFansList.setHeaderDividersEnabled(false);
		lvFansList.setFooterDividersEnabled(false);
		tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
	}
	
	private void bindView(){
		lvFansList.setOnItemClickListener(this);
		lvFansList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 20 rows, firstVisibleItem 12 plus 8 visible rows equals
				// totalItemCount 20, so isBottom is true; when the scroll goes idle, page goes
				// from 0 to 1 and that page is requested. Clearing isBottom stops another idle
				// event from loading again until onScroll sets it once more.
				if (isBottom && scrollState == SCROLL_STATE_IDLE) {
					page++;
					loadSearchData(page,query);
					isBottom = false;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer while it is attached.
				isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(!"".equals(etSearch.getText().toString())){
						if (lvFansList.getFooterViewsCount() == 0) {
							lvFansList.addFooterView(vFooterMore);
						}
						searchFans();
					}
					return true;
				}
				return false;
			}
		});
	}
	
	private void searchFans(){
		page = 0;
		query = etSearch.getText().toString();
		// The increment comes before the adapter swap, so any reply still in flight for the old
		// query is discarded.
		searchSeq++;
		begin_openid = "-1";
		begin_create_time = "-1";
		// A fresh adapter empties the list at once, and later pages append to this one.
		fansAdapter = new FansAdapter(new JSONArray(), groups, this, 0);
		lvFansList.setAdapter(fansAdapter);
		loadSearchData(page,etSearch.getText().toString());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Only result rows carry a FansAdapter.ViewHolder tag; taps on untagged rows, such as the
		// footer, do nothing.
		FansAdapter.ViewHolder viewHolder = (FansAdapter.ViewHolder)view.getTag();
		if(viewHolder!=null){
			Intent it = new Intent(this, FansInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", viewHolder.hmData.get("id"));
			bundle.putString("nick_name", viewHolder.hmData.get("nick_name"));
			it.putExtras(bundle);
			it.putExtra("send",1);
			startActivity(it);
		}
	}
	
	private void hideKeyboard(){
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search box's window token, so it works while no view has focus.
        im.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void loadSearchData(final int page, String content) {
		// The footer is re-attached for every page, because a successful load removes it.
		if (lvFansList.getFooterViewsCount() == 0) {
			lvFansList.addFooterView(vFooterMore);
		}
		tvLoadMore.setText(R.string.loading);
		pbLoadProgress.setVisibility(View.VISIBLE);
		// Captured now, so the callback can detect a search started after this request.
		final int seq = searchSeq;
		try {
			Account account = WebchatComponent.getCurrentAccountInfo();
			// With no account, no request is sent and the footer keeps showing the loading state.
			if (account != null) {
				MPWeixinUtil.searchFansAction(account.getCookie(), account.getToken(),page, content, new MPWeixinUtil.MPWeixinCallback() {
					@Override
					public void exec(Response response) throws IOException {
						// Checked before the body is read, so a stale reply is not parsed.
						if (seq == searchSeq) {
							getSearchData(response, page, seq);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getSearchData(Response reponseStr,final int page,final int seq){
		try {
			JSONObject bodyJson = new JSONObject(reponseStr.body().string());
			bodyJson.getInt("total_user_num");
			if(bodyJson.has("user_list")){
				final JSONObject userListObj = bodyJson.getJSONObject("user_list");
				final JSONArray contacts = userListObj.getJSONArray("user_info_list");
				if(contacts.length() > 0){
					// The last contact of a non-empty page becomes the cursor; an empty page keeps
					// the previous values.
					JSONObject lastContact = contacts.getJSONObject(contacts.length()-1);
					begin_openid = lastContact.getString("user_openid");
					begin_create_time = lastContact.getString("user_create_time");
				}
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again because a new search may start between parsing and this
						// task running.
						if (seq != searchSeq) {
							return;
						}
						pbLoadProgress.setVisibility(View.GONE);
						if (contacts.length() > 0) {
							// The keyboard is hidden only when a first page returns rows; later
							// pages leave it as it is.
							if (page == 0) {
								hideKeyboard();
							}
							tvLoadMore.setText(R.string.load_finish);
							fansAdapter.add(contacts);
						} else {
							tvLoadMore.setText(R.string.load_no_data);
						}
						// The footer is removed as soon as the list holds any rows. Example: an
						// empty page 0 leaves the count at 0, so the footer stays and shows the
						// no-results text; an empty page 2 after earlier rows removes the footer.
						if (fansAdapter.getCount() > 0) {
							lvFansList.removeFooterView(vFooterMore);
						}else{
							tvLoadMore.setText("暂无搜索结果.");
						}
					}
				});
			}else{
				// A reply without user_list is handled like an empty page.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (seq != searchSeq) {
							return;
						}
						pbLoadProgress.setVisibility(View.GONE);
						tvLoadMore.setText(R.string.load_no_data);
						if (fansAdapter.getCount() > 0) {
							lvFansList.removeFooterView(vFooterMore);
						}else{
							tvLoadMore.setText("暂无搜索结果.");
						}
					}
				});
			}
		} catch (Exception e) {
			// Parse and I/O errors are only printed; nothing is posted, so the footer keeps
			// showing the loading state.
			e.printStackTrace();
		}
	}
}
