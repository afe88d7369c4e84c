/*
 * Shows the current account's video materials as a paged list, with a footer that shows the
 * loading state. onResume resets to page 1, clears the adapter and loads. The scroll listener
 * loads the next page once scrolling stops with the adapter's last row visible. loadImage requests
 * count items starting at (page - 1) * count and appends the results on the main thread. A failed
 * request rolls the page number back so that the next scroll retries it.
 */
package com.solvevex.weixiaobao.func.mass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoFragment extends Fragment {
	private ListView listView;
	private View vFooterMore;
	private TextView tvLoadMore;
	private ProgressBar pbLoadProgress;
	/**
	 * Written by onScroll and read when scrolling stops.
	 */
	private int lastItemIndex;
	/**
	 * Page numbers start at 1.
	 */
	private int page;
	/**
	 * Page size: page 3 requests begin 18, count 9.
	 */
	private int count = 9;

	private VideoAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mass_video, container, false);
		listView = (ListView) view.findViewById(R.id.mass_video_listview);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);

		// 设置加载更多视图
		vFooterMore = inflater.inflate(R.layout.footer_more, null);
		tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 松开或空闲状态
				if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState
						&& lastItemIndex == mAdapter.getCount() - 1) {
					// The page moves ahead before the request; a failed load sets it back in
					// loadImage's error handler.
					page++;
					loadImage(page);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 最后一条item索引
				lastItemIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 加载数据
		page = 1;
		// mAdapter is still null on the first resume; loadImage creates it.
		if (mAdapter != null) {
			mAdapter.removeAllItem();
		}
		loadImage(page);
	}

	private void loadImage(final int page) {
		// The footer is removed after each finished page, so it is added again at the start of
		// every load.
		if (listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(vFooterMore);
		}
		tvLoadMore.setText(R.string.loading);
		pbLoadProgress.setVisibility(View.VISIBLE);
		// The adapter is created only once, when the list has none, and mAdapter points at that
		// same instance.
		if (listView.getAdapter() == null) {
			mAdapter = new VideoAdapter(getActivity());
			listView.setAdapter(mAdapter);
		}
		Account account = WebchatComponent.getCurrentAccountInfo();
		// With no current account no request is made and the footer just reports no data.
		if (account == null) {
			tvLoadMore.setText("暂无数据");
			pbLoadProgress.setVisibility(View.GONE);
		} else {
			String url = "https://mp.weixin.qq.com/cgi-bin/appmsg?t=media/appmsg_list&type=15&action=list&lang=zh_CN&f=json";
			WechatRequest wechatRequest = new WechatRequest(url, account);
			int begin = (page - 1) * count;
			wechatRequest.setQuery("begin", "" + begin);
			wechatRequest.setQuery("count", "" + count);
			WechatRequestComponent.call(getActivity(), wechatRequest, new WechatRequestComponent.Callback() {
				@Override
				public void exec(String reponseStr) throws IOException {
					try {
						final JSONObject resp = new JSONObject(reponseStr);
						// 请求成功
						if (0 == resp.getJSONObject("base_resp").getInt("ret")) {
							final JSONArray items = resp.getJSONObject("app_msg_info").getJSONArray("item");
							// The callback may not run on the UI thread, so all view changes are
							// posted to the main looper.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									try {
										if (items.length() == 0) {
											// An empty first page means no videos at all; an empty
											// later page means the end of the list, so the footer
											// is removed.
											if (page == 1) {
												tvLoadMore.setText("暂无数据");
												pbLoadProgress.setVisibility(View.GONE);
											} else {
												listView.removeFooterView(vFooterMore);
											}
										} else {
											listView.removeFooterView(vFooterMore);
											mAdapter.addItems(items);
											mAdapter.notifyDataSetChanged();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							// A non-zero ret is thrown so it goes through the same rollback path
							// as a parse error.
							throw new Exception("ret " + resp.getJSONObject("base_resp").getInt("ret"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								try {
									listView.removeFooterView(vFooterMore);
									// Writes to the field, not the captured parameter: if page 3
									// fails the field becomes 2, and the next idle scroll asks for
									// page 3 again.
									VideoFragment.this.page = page - 1;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			});
		}
	}
}
