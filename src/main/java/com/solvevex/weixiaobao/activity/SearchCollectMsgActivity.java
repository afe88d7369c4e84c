/*
 * Searches the current account's collected messages and lists the matches. A keyboard search with
 * non-empty text calls loadPage, which installs a fresh empty SaveMessageAdapter, shows the
 * loading footer, and asks MPWeixinUtil for matches using the account's cookie and token. The
 * callback parses the JSON reply and posts every view change through a main-looper Handler. Each
 * posted task first compares the adapter it captured with mAdapter, so a reply to an earlier
 * search, whose adapter has since been replaced, changes nothing. Tapping a result row opens
 * ChatActivity for that row's fakeid and nick_name.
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
import com.solvevex.weixiaobao.ChatActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.FansAdapter;
import com.solvevex.weixiaobao.adapter.SaveMessageAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCollectMsgActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView lvFansList;
	private TextView tvLoadMore;
	private View vFooterMore;
	/**
	 * searchFans resets this to 0 and passes it to loadPage, where 0 selects the no-data footer
	 * text instead of removing the footer.
	 */
	private int page = 0;
	private EditText etSearch;
	private ImageView ivClean;
	private boolean isBottom = false;
	private ProgressBar pbLoadProgress;
	/**
	 * Holds the adapter of the latest search; each loadPage call replaces it, and callbacks
	 * compare against it by identity to detect stale replies.
	 */
	private SaveMessageAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.initSystemBar(this, R.color.gobal_color);
		setContentView(R.layout.activity_search);
		initView();
		bindView();
	}

	private void initView() {
		etSearch = (EditText) findViewById(R.id.et_article_search);
		// Both search screens inflate activity_search; this one sets its own hint so the box asks
		// for message text.
		etSearch.setHint("消息内容");
		ivClean = (ImageView) findViewById(R.id.iv_clean_search);
		// Inflated once with no parent and reused; it is added to and removed from the list as the
		// loading state changes.
		vFooterMore = View.inflate(this, R.layout.footer_more, null);
		lvFansList = (ListView) findViewById(R.id.lv_search_result);
		// With dividers off, adding the footer draws no extra divider line above it.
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
				if (isBottom && scrollState == SCROLL_STATE_IDLE) {
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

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
				// The clear button is shown only while the box holds text.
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
				// Focus stays in the box so a new query can be typed at once.
				etSearch.requestFocus();
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; empty text is swallowed without a request,
				// and other actions return false for default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(!"".equals(etSearch.getText().toString())){
						// The footer is added only when the list has none, so the footer is
						// not added a second time here.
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
	
	/**
	 * Every search starts again at page 0; loadPage reads the box text at the time of the call.
	 */
	private void searchFans(){
		page = 0;
		loadPage(page,etSearch.getText().toString());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent it = new Intent(this, ChatActivity.class);
		// A result row (tagged with its SaveMessageAdapter.ViewHolder) opens the chat with the fan
		// who sent it; rows without a tag, such as the footer, are ignored.
		SaveMessageAdapter.ViewHolder viewHolder = (SaveMessageAdapter.ViewHolder)view.getTag();
		if(viewHolder!=null){
			Bundle bundle = new Bundle();
			bundle.putString("id", viewHolder.hmData.optString("fakeid"));
			bundle.putString("nick_name", viewHolder.hmData.optString("nick_name"));
			it.putExtras(bundle);
			startActivity(it);
		}
	}
	
	private void hideKeyboard(){
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        im.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void loadPage(final int page, String content) {
		// The footer must be attached before its text and spinner are set, or the loading state
		// would not be visible.
		if (lvFansList.getFooterViewsCount() == 0) {
			lvFansList.addFooterView(vFooterMore);
		}
		tvLoadMore.setText(R.string.loading);
		pbLoadProgress.setVisibility(View.VISIBLE);
		
		// A new empty adapter clears the previous results immediately, before the reply arrives.
		mAdapter = new SaveMessageAdapter(new ArrayList<>(), this);
		lvFansList.setAdapter(mAdapter);
		// Captured so the callback can tell whether a newer search has replaced mAdapter in the
		// meantime.
		final SaveMessageAdapter adapter = mAdapter;
		
		try {
			final Account account = WebchatComponent.getCurrentAccountInfo();
			MPWeixinUtil.searchCollectFansAction(account.getCookie(), account.getToken(), content,new MPWeixinUtil.MPWeixinCallback() {
				@Override
				public void exec(Response response) throws IOException {
					// Views may only be changed on the main thread, so every update is posted
					// through this Handler.
					Handler handler = new Handler(Looper.getMainLooper());
					try {
						String respStr = response.body().string();
						JSONObject respJson = new JSONObject(respStr);
						JSONObject base_resp = respJson.getJSONObject("base_resp");
						// A missing ret counts as success, as does ret 0. Any other ret, or a
						// reply without msg_items, posts nothing, so the footer keeps showing the
						// loading state.
						if (!base_resp.has("ret") || base_resp.getInt("ret") == 0) {
							if(respJson.has("msg_items")){
								// getString returns the value as text whether msg_items is a
								// nested object or a JSON-encoded string, and that text is parsed
								// again to reach the msg_item array.
								String msgItems = respJson.getString("msg_items");
								JSONObject itemsObj = new JSONObject(msgItems);
								final JSONArray data = itemsObj.getJSONArray("msg_item");
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (adapter != mAdapter) {
											return;
										}
										if (data.length() == 0) {
											// searchFans always passes page 0, so an empty result
											// leaves the footer in place with the no-data text and
											// the spinner hidden.
											if (page == 0) {
												tvLoadMore.setText("暂无数据");
												pbLoadProgress.setVisibility(View.GONE);
											} else {
												lvFansList.removeFooterView(vFooterMore);
											}
										} else {
											// The keyboard is hidden only when results arrive.
											hideKeyboard();
											// The footer is dropped before the rows are appended,
											// so the list ends with the last result.
											lvFansList.removeFooterView(vFooterMore);
											mAdapter.addAll(data);
										}
									}
								});
							}
						}
					} catch (JSONException e) {
						// A failed parse shows the failure text, but only while this search is
						// still the current one; an IOException from reading the body leaves exec
						// instead.
						e.printStackTrace();
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (adapter == mAdapter) {
									tvLoadMore.setText("加载失败");
									pbLoadProgress.setVisibility(View.GONE);
								}
							}
						});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
