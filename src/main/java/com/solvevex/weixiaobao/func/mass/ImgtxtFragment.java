/*
 * Shows the current account's image-text material as a paged list, ten items per request, and
 * appends each page to a MassImgtxtAdpter. onResume resets to page 1, clears the adapter and
 * loads. Stopping a scroll on the last row increments page and calls loadPage again. loadPage
 * shows the footer spinner, creates the adapter on first use and hands off to getData. getData's
 * callback parses the response and posts the list update to the main thread, which removes the
 * footer or shows an empty message there.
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

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImgtxtFragment extends Fragment{

	private ListView listView;
	private MassImgtxtAdpter mAdapter;
	/**
	 * Current page, starting at 1; loadPage turns it into an offset of (page - 1) * count, so page
	 * 3 asks for items from index 20.
	 */
	public int page=1;
	private TextView tvLoadMore;	//加载更多
	private View vFooterMore;//尾部
	private ProgressBar pbLoadProgress;
	/**
	 * Index of the last visible row, kept current by onScroll and compared with the adapter's last
	 * index to detect reaching the bottom.
	 */
	private int lastItemIndex;
    private Account account;
    /**
     * Page size, sent as the "count" query and used to compute the begin offset.
     */
    private int count = 10;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mass_imgtxt, container, false);

		listView = (ListView) view.findViewById(R.id.material_listview);
		vFooterMore= inflater.inflate(R.layout.footer_more, null);
		tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滚动到底部时加载更多
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex == mAdapter.getCount() - 1) {

					// The next page loads only once scrolling is idle and the last visible row is
					// the adapter's last item; mAdapter is set by loadPage, which onResume runs
					// before any scrolling.
					page ++;
					loadPage(page);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// For example, first visible row 5 with 6 rows visible gives a last index of 10.
				lastItemIndex = firstVisibleItem +visibleItemCount-1;
			}
		});

		this.account = WebchatComponent.getCurrentAccountInfo();

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restart at page 1 and empty the adapter so each return to the fragment reloads from the
		// start instead of appending the same items again.
		page = 1;
		if(mAdapter!=null){
			mAdapter.removeAllItem();
		}
		loadPage(page);
	}
	
	/**
	 * 加载页面
	 */
	public void loadPage(final int page){
		// The footer shows loading text and a spinner until getData's callback removes it or
		// replaces the text.
		listView.removeFooterView(vFooterMore);
		listView.addFooterView(vFooterMore);
		tvLoadMore.setText(R.string.loading);
		pbLoadProgress.setVisibility(View.VISIBLE);
		// The adapter is created once with empty data; later pages are appended to it through
		// addAllData.
		if (listView.getAdapter()==null) {
			mAdapter=new MassImgtxtAdpter(ImgtxtFragment.this.getActivity(),new JSONArray(),new ArrayList<String>());
			listView.setAdapter(mAdapter);
		}

		Account account =  WebchatComponent.getCurrentAccountInfo();
		// With no account, no request is sent; the footer changes to a no-data message and the
		// spinner is hidden.
		if (account==null) {
			tvLoadMore.setText("暂无数据");
			pbLoadProgress.setVisibility(View.GONE);
			return;
		}

		int begin = (page - 1) * count;

		// This empty list is handed through getData to addAllData as its second argument.
		final List<String> list =new ArrayList<String>();
		getData(page, begin,list);
	}

	/**
	 * Fetches history on a background thread from offset begin, 10 items, collects each item's
	 * file_id and posts them to mAdapter.addSendedTag on the main thread; items without file_id
	 * are skipped and failures are only printed.
	 */
	private void setSendedTag(final int page, final int begin){
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				Response response = MPWeixinUtil.
						getHistoryListData(account.getCookie(), account.getToken(), begin, 10);
				try{
					JSONObject resp = new JSONObject(response.body().string());
					if (resp.has("msg_items")) {
						// msg_items is read as a string and parsed a second time into an object.
						JSONObject msgItems = new JSONObject(resp.getString("msg_items"));
						if ((resp.getJSONObject("base_resp").getInt("ret")==0)&&msgItems.has("msg_item")) {
							final JSONArray items = msgItems.getJSONArray("msg_item");
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									try {
										List<String> list = new ArrayList<>();
										if (items.length()>=0) {
											for (int i = 0; i < items.length(); i++) {
												JSONObject jsonObject = items.getJSONObject(i);
												if(jsonObject.has("file_id")){
													String file_id = jsonObject.getString("file_id");
													list.add(file_id);
												}
											}
										}
										mAdapter.addSendedTag(list);
									}catch (Exception e){
										e.printStackTrace();
									}
								}
							});

						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void getData(final int page, final int begin,final List<String> list) {
		// Builds the material request from the shared config URL, with begin and count as query
		// parameters.
		MPWeixinRequestConfig.Config getMaterial = MPWeixinRequestConfig.getInstance().getMaterial;

		WechatRequest wechatRequest = new WechatRequest(getMaterial.url, account);
		wechatRequest.setQuery("begin", "" + begin);
		wechatRequest.setQuery("count", ""+count);
		WechatRequestComponent.call(getActivity(), wechatRequest, new WechatRequestComponent.Callback() {
			@Override
			public void exec(String reponseStr) throws IOException
			{
				try{
					JSONObject resp = new JSONObject(reponseStr);
					// Only ret 0 changes the list; any other ret or a parse error shows a failure
					// message in the footer.
					if (resp.getJSONObject("base_resp").getInt("ret")==0) {
						final JSONArray items = resp.getJSONObject("app_msg_info").getJSONArray("item");

						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								try {
									// An empty page on page 1 means the library has nothing, so a
									// message replaces the spinner; on later pages the footer is
									// simply removed.
									if (items.length()==0) {
										if (page == 1) {
											tvLoadMore.setText("素材库里没有图文");
											pbLoadProgress.setVisibility(View.GONE);
										}else {
											listView.removeFooterView(vFooterMore);
										}
									}else {
										listView.removeFooterView(vFooterMore);
										// A non-empty page is appended and the list is redrawn.
										mAdapter.addAllData(items,list);
										mAdapter.notifyDataSetChanged();
									}
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						});
					}else {
						showLoadFailed();
					}
				}catch (Exception e){
					e.printStackTrace();
					showLoadFailed();
				}
			}
		});
	}

	private void showLoadFailed(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				tvLoadMore.setText("加载失败");
				pbLoadProgress.setVisibility(View.GONE);
			}
		});
	}

}
