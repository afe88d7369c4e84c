/*
 * Shows a paged list of voice materials for the current account, fetched 21 at a time from a
 * remote media-list endpoint and appended to a VoiceAdapter. onResume and a "DEL_WECHAT_VOICE"
 * broadcast both call resetData, which clears the adapter and reloads page 1. Scrolling to the
 * last row and stopping requests the next page. Each load shows a footer with a progress
 * indicator, and the response callback posts its view changes to the main looper. The receiver
 * lives from onCreateView to onDestroyView, and playback on the adapter's shared player is stopped
 * on pause.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.mass.VoiceAdapter;
import com.solvevex.weixiaobao.func.mass.VoiceRecordActivity;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class WechatVoiceFragment extends Fragment {
	
	/**
	 * Page size used for both query values; the begin offset is (page - 1) * count, so page 3
	 * requests begin=42 and count=21.
	 */
	private int count=21;
	private int page;
	private ListView listView;
	
	private LinearLayout llAdd;
	private View vFooterMore;
	private VoiceAdapter voiceAdapter;
	/**
	 * Position of the last visible row, written by onScroll and compared with the adapter count
	 * when scrolling stops.
	 */
	private int lastItemIndex;
	private TextView tvLoadMore;
	private ProgressBar pbLoadProgress;
	
	private BroadcastReceiver mBroadcastReceiver;
	private int voice_tag;
	private int tag =1;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_wechat_voice, container, false);
		listView = (ListView) view.findViewById(R.id.voice_listview);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		
		// Inflated once and reused for every load; loadVoice adds it only when the list currently
		// has no footer.
		vFooterMore = inflater.inflate(R.layout.footer_more, null);
		tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
	
		llAdd = (LinearLayout) view.findViewById(R.id.add_material_btn);
		llAdd.setVisibility(View.VISIBLE);
		llAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MyApplication.getMyContext(), "NewWeichatVoiceMaterial");
				Intent intent = new Intent(getActivity(), VoiceRecordActivity.class);
				// The copy carries voice_tag 1 to the recording screen.
				Intent i = new Intent(intent);
				i.putExtra("voice_tag",1);
				WechatVoiceFragment.this.startActivity(i);
			}
		});
		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("DEL_WECHAT_VOICE");
		getActivity().registerReceiver(mBroadcastReceiver,intentFilter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// voiceAdapter is created by the first loadVoice from onResume, before any
				// scrolling. With 21 rows and the footer removed, a last visible position of 20
				// matches 21 - 1 and loads the next page.
				if (scrollState == SCROLL_STATE_IDLE && lastItemIndex == voiceAdapter.getCount() -1) {
					page++;
					loadVoice(page);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, 6 rows shown from position 15 gives 20.
				lastItemIndex = firstVisibleItem+visibleItemCount-1;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		resetData();
		MobclickAgent.onPageStart("WeichatVoiceMaterialPage");
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		if (VoiceAdapter.player != null && VoiceAdapter.player.isPlaying()) {
			VoiceAdapter.player.stop();
		}
		MobclickAgent.onPageEnd("WeichatVoiceMaterialPage");
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * Restarts paging from the first page with an empty adapter, so reloaded rows are not appended
	 * to old ones.
	 */
	public void resetData() {
		page = 1;
		if (voiceAdapter != null) {
			voiceAdapter.removeAllItem();
		}
		loadVoice(page);
	}

	private void loadVoice(final int page) {
		Account account = WebchatComponent.getCurrentAccountInfo();
		// With no current account nothing happens: no footer, no adapter, no request.
		if (account != null) {
			if (listView.getFooterViewsCount() <= 0) {
				listView.addFooterView(vFooterMore);
			}

			// 显示正在加载
			tvLoadMore.setText(R.string.loading);
			pbLoadProgress.setVisibility(View.VISIBLE);

			// The adapter is built once and reused by later pages.
			if (listView.getAdapter() == null) {
				voiceAdapter = new VoiceAdapter(getActivity(),listView,tag);
				listView.setAdapter(voiceAdapter);
			}

			WechatRequest wechatRequest = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/filepage?type=3&t=media/list&lang=zh_CN", account);
			wechatRequest.setQuery("begin", String.valueOf(((page - 1) * count)));
			wechatRequest.setQuery("count", String.valueOf(count));
			wechatRequest.setQuery("token", account.getToken());
			wechatRequest.setQuery("f", "json");

			// The callback does not touch views directly; every change is posted to the main
			// looper.
			WechatRequestComponent.call(getActivity(), wechatRequest, new WechatRequestComponent.Callback() {
				@Override
				public void exec(String reponseStr) throws IOException {
					try {
						JSONObject resp = new JSONObject(reponseStr);
						JSONObject base_resp = resp.getJSONObject("base_resp");
						// A nonzero ret changes nothing, so the footer keeps its loading text.
						if (base_resp.getInt("ret") == 0) {
							JSONObject pageInfo = resp.getJSONObject("page_info");
							final JSONArray data = pageInfo.getJSONArray("file_item");

							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										// An empty first page turns the footer into a no-data
										// message; an empty later page just removes the footer.
										if (data.length() == 0) {
											if(page == 1) {
												tvLoadMore.setText("暂无数据");
												pbLoadProgress.setVisibility(View.GONE);
											}else{
												listView.removeFooterView(vFooterMore);
											}
										} else {
											// 删除加载中项
											listView.removeFooterView(vFooterMore);

											// 添加到列表显示
											voiceAdapter.addItems(data, 0);
											voiceAdapter.notifyDataSetChanged();
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					} catch (Exception e) {
						// A parse failure replaces the footer text with a load-failure message and
						// hides the progress bar.
						e.printStackTrace();
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								tvLoadMore.setText("加载失败");
								pbLoadProgress.setVisibility(View.GONE);
							}
						});
					}
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(voiceAdapter!=null){
			voiceAdapter.stopMidiaPlay();
		}
		// Pairs with the registerReceiver call in onCreateView.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A deletion broadcast reloads the list from page 1.
			if("DEL_WECHAT_VOICE".equals(intent.getAction())){
				resetData();
			}
		}
	}
}
