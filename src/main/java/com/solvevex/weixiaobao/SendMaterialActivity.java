/*
 * Shows a paged list of previously sent material items, lets the user select some or all of them,
 * and deletes the selection. Each call to loadPage sends one request for `count` items starting at
 * offset (page-1)*count. It parses the reply into SendMaterial rows and appends them on the main
 * thread to both `data` and the adapter. Scrolling to the end while idle bumps `page` and loads
 * the next batch. The delete menu confirms, then removes the selected positions from `data` one
 * request at a time on a worker thread, and on success reloads from page 1.
 */
package com.solvevex.weixiaobao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.SendMaterialAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.SendMaterial;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendMaterialActivity extends BaseActivity {

	private ListView listView;
	private TextView tvLoadMore;
	/**
	 * Current page number, 1-based; reset to 1 on create and after a successful delete,
	 * incremented by the scroll listener.
	 */
	public int page = 1;
	private ProgressBar pbLoadProgress;
	/**
	 * Page size sent as the "count" query and used to compute the "begin" offset.
	 */
	private int count = 10;
	private SendMaterialAdapter shAdapter;
	private View vFooterMore;
	/**
	 * Position of the last visible row, written by onScroll and read by onScrollStateChanged to
	 * detect reaching the end.
	 */
	private int lastItemIndex;
	private Gson gson;
	/**
	 * Every item loaded since the last page-1 load, in load order; DelMaterial looks up selected
	 * positions by index in this list.
	 */
	private List<SendMaterial> data = new ArrayList<SendMaterial>();
	/**
	 * Set by the select-all button and cleared after a delete; it decides which flag later pages
	 * pass to the adapter.
	 */
	boolean chooseAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_func_send_all_history);
		vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.footer_more, null);
		tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar) vFooterMore
				.findViewById(R.id.pb_load_progress);
		listView = (ListView) findViewById(R.id.sah_list);
        // loadPage(1) also creates and sets the adapter, so it must run before any scroll or
        // button callback touches shAdapter.
        page = 1;
		loadPage(page);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The next page is requested only when scrolling stops with the last visible row
				// equal to the adapter's last index. For example, with 10 loaded rows, first
				// visible 4 and 6 visible give lastItemIndex 9, which triggers loading page 2.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex == shAdapter.getCount() - 1) {
					page++;
					loadPage(page);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With firstVisibleItem 4 and visibleItemCount 6 this gives 9.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1;

			}
		});
		findViewById(R.id.ll_send_history).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_send_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseAll = true;
				shAdapter.selectAll();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here is paired with page end in onPause so the analytics session covers only
		// the time the screen is visible.
		MobclickAgent.onPageStart("ArticleDataPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ArticleDataPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Fetches one page and appends it; for page 1 it first discards the old list and adapter so
	 * the screen starts empty.
	 */
	public void loadPage(int page) {
		// The footer shows the loading text and spinner until results arrive; it is removed on
		// success, and on an empty first page it stays to show the no-data text.
		listView.addFooterView(vFooterMore);
		tvLoadMore.setText(R.string.loading);
		pbLoadProgress.setVisibility(View.VISIBLE);
        if(page==1){
            data = new ArrayList<SendMaterial>();
			shAdapter = new SendMaterialAdapter(new ArrayList<SendMaterial>(), this);
			listView.setAdapter(shAdapter);
        }
		Account account = WebchatComponent.getCurrentAccountInfo();
		MPWeixinRequestConfig.Config getSendAllHistory = MPWeixinRequestConfig.getInstance().getSendAllHistory;
		WechatRequest req = new WechatRequest(getSendAllHistory.url, account);
		// Offset of the first item: page 3 with count 10 gives begin 20.
		int begin = (page - 1) * count;
		req.setQuery("begin", "" + begin);
		req.setQuery("count", "" + count);
		WechatRequestComponent.call(this, req,
				new WechatRequestComponent.Callback() {

					@Override
					public void exec(String reponseStr) throws IOException {
						try {
                            JSONObject resp = new JSONObject(reponseStr);
							// msg_items is read as a string and parsed a second time into its own
							// JSON object.
							JSONObject msgItems = new JSONObject(resp.getString("msg_items"));
                            final List<SendMaterial> list = new ArrayList<SendMaterial>();
                            int retCode = resp.getJSONObject("base_resp").getInt("ret");
                            // Only ret 0 is handled; any other value leaves the footer in its
                            // loading state.
                            if(retCode==0){
								JSONArray array = msgItems.getJSONArray("msg_item");
								for (int k = 0; k < array.length(); k++) {
									JSONObject jsonObject = array.getJSONObject(k);
									int type = 0;
									if (jsonObject.has("type")) {
										type = jsonObject.getInt("type");
									}
									// Only entries whose type is 9 are used; others, and entries
									// without a type (defaulting to 0), are skipped.
									if (type == 9) {
										int id = 0;
										if (jsonObject.has("id")) {
											id = jsonObject.getInt("id");
										}
										int date_time = 0;
										if (jsonObject.has("date_time")) {
											date_time = jsonObject.getInt("date_time");
										}
										String nickName = "";
										if (jsonObject.has("nick_name")) {
											nickName = jsonObject.getString("nick_name");
										}
										// Each row of multi_item becomes its own SendMaterial,
										// stamped with the parent entry's id, date_time and
										// nick_name, which default to 0, 0 and "" when absent.
										JSONArray items = jsonObject.getJSONArray("multi_item");
										for (int i = 0; i < items.length(); i++) {
											JSONObject row = items.getJSONObject(i);
											gson = new Gson();
											SendMaterial sendMaterial = gson.fromJson(String.valueOf(row), SendMaterial.class);
											sendMaterial.setDate_time(date_time);
											sendMaterial.setId(id);
											sendMaterial.setNick_name(nickName);
											list.add(sendMaterial);
										}
									}
								}
								// List and footer changes are posted to the main looper so they
								// run on the UI thread whatever thread runs this callback.
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											public void run() {
												try {
													if (list.size() == 0) {
														// page here is the loadPage parameter captured by
														// the closure, not the field.
														if (page == 1) {
															tvLoadMore
																	.setText("暂无数据");
															pbLoadProgress
																	.setVisibility(View.GONE);
														} else {
															listView.removeFooterView(vFooterMore);
														}
													} else {
														data.addAll(list);
														listView.removeFooterView(vFooterMore);
														// Pages after the first loaded while select-all is
														// active pass 1 to the adapter; all other loads pass
														// 0.
														if(chooseAll && page>1){
															shAdapter.addAllData(list,1);
														}else{
															shAdapter.addAllData(list,0);
														}
													}
												} catch (Exception e) {
													e.printStackTrace();

												}
											}
										});
						}
                        } catch (Exception e) {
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 10 is the id that onOptionsItemSelected checks to start deletion.
		menu.add(0, 10, 0, "删除").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 10:
				List<String> selectPositions = shAdapter.selectPositions;
				// With nothing selected the menu item does nothing; otherwise a confirmation
				// dialog shows the selected count before DelMaterial runs.
				if(selectPositions.size()>0){
					int size = selectPositions.size();
					dialogUtil.showNotice(this, "提示", "已选" + size + "篇文章，删除后不可恢复，确认删除吗？", new dialogUtil.Callback() {
						@Override
						public void exec() throws IOException {
							DelMaterial();
						}
					});
				}
				break;
			// The toolbar's up button closes the screen.
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}

	/**
	 * Deletes selected items one by one on a background thread, holding a loading dialog until it
	 * finishes or a request fails.
	 */
	private void DelMaterial() {
		final Account curAccount = WebchatComponent.getCurrentAccountInfo();
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.showIndicator("正在删除...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> selectPositions = shAdapter.selectPositions;
					// selectPositions stores indices as strings, so each index i of data is
					// checked as "" + i.
					for(int i=0;i<data.size();i++){
						if(selectPositions.contains(""+i)){
							SendMaterial sendMaterial = data.get(i);
							// Each deletion is a blocking call using the account's cookie and
							// token, the item id, and the item's seq plus one.
							Response res = MPWeixinUtil.delHistoryMaterialAction(curAccount.getCookie(),
									curAccount.getToken(),
									"" + sendMaterial.getId(),
									"" + (sendMaterial.getSeq() + 1));
							JSONObject jsonObject = new JSONObject(res.body().string());
							jsonObject = jsonObject.getJSONObject("base_resp");
							int retCode = jsonObject.getInt("ret");
							if (retCode == 0) {
								//删除成功
							}else{
								dialog.hideIndicator();
								return;
							}
						}
						// The completion step runs only once the loop reaches the last index of
						// data; it resets select-all and reloads from page 1 on the main thread.
						if(i==data.size()-1){
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override public void run() {
									try {
										dialog.hideIndicator();
										chooseAll=false;
										page=1;
										loadPage(page);
										Toast.makeText(SendMaterialActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									}catch (Exception e){

									};
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override public void run() {
							dialog.hideIndicator();
							Toast.makeText(SendMaterialActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
}
