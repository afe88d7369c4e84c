/*
 * Searches music through MPWeixinUtil.searchMpMusic with the current account's cookie and token,
 * shows the results a page at a time and returns the chosen one to the caller. A search action
 * from the keyboard starts a fresh query, and stopping a scroll at the list end requests the next
 * page. Each response's items become display maps for SearchMusicAdapter plus raw JSON strings in
 * musicList, and the list changes are posted to the main looper. Tapping a row puts its JSON
 * string in the "musicData" extra and finishes with RESULT_OK.
 */
package com.solvevex.weixiaobao.newfunc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.SearchMusicAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddQQMusicActivity extends Activity {
	private EditText etSearch;
	private ImageView ivClean;
	private ListView lv;
	/**
	 * Page number used for scroll-triggered loads; a new search loads page 0 directly.
	 */
	private int page = 0;
	/**
	 * Set by onScroll when the last row is visible and read when scrolling stops.
	 */
	private boolean isBottom = false;
	/**
	 * The last searched text, reused for every following page.
	 */
	private String key;
	private TextView tvLoadMore;
	private ProgressBar pbLoadProgress;
	private View vFooterMore;
	/**
	 * Raw item JSON strings in the same order as the adapter rows, indexed by the item click.
	 */
	private List<String> musicList;
	private Account account;
	private SearchMusicAdapter mAdapter;
	@Bind(R.id.rl_search_cancle)
	LinearLayout rlSearchCancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.initSystemBar(AddQQMusicActivity.this, R.color.gobal_color);
		setContentView(R.layout.activity_add_qqmusic);
		ButterKnife.bind(this);
		// Its cookie and token authenticate every search request.
		account = WebchatComponent.getCurrentAccountInfo();
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		this.etSearch = (EditText) findViewById(R.id.et_search_account);
		this.ivClean = (ImageView) findViewById(R.id.iv_search_account_clean);
		this.lv = (ListView) findViewById(R.id.lv_search_music);
		vFooterMore = View.inflate(AddQQMusicActivity.this, R.layout.footer_more, null);
		lv.setHeaderDividersEnabled(false);
		lv.setFooterDividersEnabled(false);
		tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);

		ivClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
		rlSearchCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the field holds text.
				if ("".equals(etSearch.getText().toString())) {
					ivClean.setVisibility(View.GONE);
				} else {
					ivClean.setVisibility(View.VISIBLE);
				}
			}
		});


		this.etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {	
					// searchMusic requests page 0, and with page at 1 the first scroll load
					// increments it and requests page 2.
					page=1;
					searchMusic();
					hideKeyboard();
					result = true;
				}
				return result;
			}
		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only once scrolling settles at the end; resetting the flag keeps one idle
				// event to one request.
				if (isBottom && scrollState == SCROLL_STATE_IDLE) {
					page++;
					loadMusicData(key, page);
					isBottom = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, first visible 5 plus 6 visible rows equals 11 total, so the end is
				// reached; the footer row counts toward the total.
				isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override  
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
				// musicList is null before any search, and the size check keeps a tap on the
				// footer row out of range.
				if (musicList != null && musicList.size() > position) {
					Intent intent = getIntent();
					intent.putExtra("musicData", musicList.get(position));
					AddQQMusicActivity.this.setResult(Activity.RESULT_OK, intent);
					AddQQMusicActivity.this.finish();
				}

			}
		});
	}

	private void searchMusic() {
		if (!TextUtils.isEmpty(etSearch.getText().toString()) && !"".equals(etSearch.getText().toString())) {
			key = etSearch.getText().toString();
			loadMusicData(key, 0);
		} else {
			Toast.makeText(AddQQMusicActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * 加载QQ音乐数据
	 */
	private void loadMusicData(String key, int page) {

		if (!"".equals(key)) {
			// The footer is removed after each successful page, so it is added back for each load.
			if (lv.getFooterViewsCount() == 0) {
				lv.addFooterView(vFooterMore);
			}
			tvLoadMore.setText(R.string.loading);
			pbLoadProgress.setVisibility(View.VISIBLE);
			// Page 0 replaces musicList and the adapter, dropping the previous search's results.
			if (page == 0) {
				musicList = new ArrayList<>();
				mAdapter = new SearchMusicAdapter(new ArrayList<HashMap<String, String>>(), AddQQMusicActivity.this);
				lv.setAdapter(mAdapter);
			}
			MPWeixinUtil.searchMpMusic(account.getCookie(), account.getToken(), key, page, new MPWeixinUtil.MPWeixinCallback() {
				@Override
				public void exec(Response response) throws IOException {

					String str = response.body().string();
					try {
						final ArrayList<HashMap<String, String>> alData = new ArrayList<HashMap<String, String>>();
						JSONObject obj = new JSONObject(str);
						final List<String> list = new ArrayList<>();
						// When the response has no "items" key nothing is posted, and the footer
						// keeps its loading state.
						if (obj.has("items")) {
							JSONArray items = obj.getJSONArray("items");
							if (items.length() > 0) {
								for (int i = 0; i < items.length(); i++) {
									JSONObject item = items.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("playurl", item.has("playurl") ? item.getString("playurl") : "");
									// singername, songname and albumname are read with getString,
									// which throws JSONException if a field is absent; the catch
									// then drops the whole page.
									map.put("singername", item.getString("singername"));
									map.put("songname", item.getString("songname"));
									map.put("albumname", item.getString("albumname"));
									map.put("docID", item.has("docID") ? item.getString("docID") : "");
									map.put("otherID", item.has("otherID") ? item.getString("otherID") : "");
									map.put("albumID", item.has("albumID") ? item.getString("albumID") : "");
									map.put("picurl", item.has("picurl") ? item.getString("picurl") : "");
									map.put("duration", item.has("duration") ? item.getString("duration") : "");
									alData.add(map);
									// Added in the same order as alData so musicList indexes match
									// adapter rows.
									list.add(item.toString());
									map.put("m", "");

								}
							}
							// View and adapter changes are made on the main thread.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (alData.size() > 0) {
										musicList.addAll(list);
										mAdapter.setData(alData);
										lv.removeFooterView(vFooterMore);
									} else {
										pbLoadProgress.setVisibility(View.GONE);
										tvLoadMore.setText("暂无更多数据.");
									}
								}
							});
						}


					} catch (JSONException e) {
						e.printStackTrace();
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								pbLoadProgress.setVisibility(View.GONE);
								tvLoadMore.setText("加载失败.");
							}
						});
					}

				}
			});
		}
	}

	private void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the currently focused view to close the soft keyboard.
		im.hideSoftInputFromWindow(AddQQMusicActivity.this.getCurrentFocus().getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}


}
