/*
 * Lists the current account's scheduled mass-send messages. onCreate shows a loading state, puts
 * an ItemTimerSendMaterialAdapter on a pull list with pulling turned off, and calls loadPage.
 * loadPage fetches the account's home info and turns the timesend_msg sent_list into
 * TimerSendMaterialData rows plus a position value for the adapter, or shows an empty-data footer
 * instead. The entry count is kept in sendTimes and decides whether the 设置 menu item opens
 * TimerEditorActivity or shows a limit notice. A receiver registered in onCreate and removed in
 * onDestroy reloads on DELETE_HISTORY_ARTICLE and closes the screen on TIME_SEND_FINISH.
 */
package com.solvevex.weixiaobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ItemTimerSendMaterialAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.TimerSendMaterialData;
import com.solvevex.weixiaobao.func.SendHistoryAdapter;
import com.solvevex.weixiaobao.func.TimerEditorActivity;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.solvevex.weixiaobao.view.ShowTipsDialog;
import com.solvevex.weixiaobao.view.WnToastView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeixinTimerSendListActivity extends BaseActivity {

	private PullToRefreshListView listView;
	private ItemTimerSendMaterialAdapter adapter;
	/**
	 * Set on the UI thread to the fresh list built by a load whose timesend_msg is non-empty.
	 */
	private List<TimerSendMaterialData> list = new ArrayList<TimerSendMaterialData>();
	private Account curAccount;
	private Gson gson;

	/** 空列表提示   */
	View vFoot ;
	WnToastView null_wn_toast;

	/**
	 * Holds the number of entries in the latest sent_list. It is reset to 0 at the start of every
	 * load, so it reads 0 until a response arrives.
	 */
	int  sendTimes = 0;  //群发次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_func_send_history);
		listView = (PullToRefreshListView) findViewById(R.id.sah_list);

		showLoading(this);
		gson = new Gson();
		adapter = new ItemTimerSendMaterialAdapter(this);
		listView.setAdapter(adapter);
		// Every loadPage reads this account's cookie and token, so it must be set before loadPage
		// is first called.
		curAccount = WebchatComponent.getCurrentAccountInfo();

		// Pulling is disabled, so reloads come only from loadPage calls such as the delete
		// broadcast.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		initFootView();
		loadPage();

		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("DELETE_HISTORY_ARTICLE");
		intentFilter.addAction("TIME_SEND_FINISH");   //群发成功通知
		// Paired with unregisterReceiver in onDestroy, which keeps registration balanced over the
		// activity's life.
		registerReceiver(mBroadcastReceiver, intentFilter);

	}

	/**
	 * 初始化空列表提示
	 */
	private void  initFootView() {
		vFoot = LayoutInflater.from(this).inflate(R.layout.list_null_hint, null);
		null_wn_toast = (WnToastView) vFoot.findViewById(R.id.hint_null_wn_toast);
	}

	/**
	 * 显示空数据提示
	 */
	public  void addFootorData(){
		null_wn_toast.setWnToast("暂无数据");
		null_wn_toast.setWnImage(R.mipmap.icon_empty_data);
		// Added as a non-selectable footer. loadPage removes it before showing rows so the hint
		// and the data don't appear together.
		listView.getRefreshableView().addFooterView(vFoot, null, false);
	}

	private void showEmptyHint() {
		hideLoading();
		if(((ListView) listView.getRefreshableView()).getFooterViewsCount() > 0 )
			((ListView) listView.getRefreshableView()).removeFooterView(vFoot);
		adapter = new ItemTimerSendMaterialAdapter(this);
		listView.setAdapter(adapter);
		addFootorData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("QFlishi"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mediaPlayer is a static field of SendHistoryAdapter, so any playback it holds is stopped
		// whenever this screen leaves the foreground.
		if(SendHistoryAdapter.mediaPlayer != null && SendHistoryAdapter.mediaPlayer.isPlaying()){
			SendHistoryAdapter.mediaPlayer.stop();
		}
		MobclickAgent.onPageEnd("QFlishi"); // 保证 onPageEnd 在onPause
		// 之前调用
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void loadPage() {

		sendTimes = 0;
		// Only a successful HTTP response is handled. Its JSON body is passed to
		// DealNetResponse.dealWeixinResponse along with the success and failure callbacks below.
		MPWeixinUtil.getHomeInfo(curAccount.getCookie(),curAccount.getToken(),new MPWeixinUtil.MPWeixinCallback()
		{
			@Override
			public void exec(Response response) throws IOException {
				if(response.isSuccessful()){
					try {
						final JSONObject ret = new JSONObject(response.body().string());

						DealNetResponse.dealWeixinResponse(WeixinTimerSendListActivity.this,ret,"", new DealNetResponse.SucceedCallback() {
							@Override
							public void exec() throws JSONException {
								String timesend_msg = "";
								// timesend_msg holds a JSON document as a string and is parsed
								// again below. When it is missing, empty or not JSON, only the
								// empty hint is shown.
								if(ret.has("timesend_msg"))
									timesend_msg = ret.getString("timesend_msg");

								if(!"".equals(timesend_msg)){
									final List<TimerSendMaterialData> newList = new ArrayList<TimerSendMaterialData>();
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(timesend_msg);
									} catch (JSONException e) {
										e.printStackTrace();
										showEmptyHint();
										return;
									}

									JSONArray sent_list = new JSONArray();
									if(jsonObject.has("sent_list"))
										sent_list = jsonObject.getJSONArray("sent_list");

									int type_temp = 1;
									int pos = 0;
									for (int i = 0; i < sent_list.length(); i++)
									{
										sendTimes++;
										JSONObject body = sent_list.getJSONObject(i);
										//位置坐标
										int type = body.getInt("type");
										if(i>0){
											if(type != 0 && type != type_temp)
												pos++;
										}
										type_temp = type;

										TimerSendMaterialData sendMaterialData = gson.fromJson(body.toString(), TimerSendMaterialData.class);
										newList.add(sendMaterialData);
									}
									final int finalPos = pos;
									// View changes are posted to the main looper so they run on
									// the UI thread, whatever thread delivers the response.
									new Handler(Looper.getMainLooper()).post(new Runnable()
									{
										@Override
										public void run()
										{
											try {
												list = newList;
												// Removing the old footer first keeps a reload from
												// leaving the empty hint under fresh rows.
												if(((ListView) listView.getRefreshableView()).getFooterViewsCount() > 0 )
													((ListView) listView.getRefreshableView()).removeFooterView(vFoot);
												hideLoading();
												if(list.size()>0)
													adapter.setData(list, finalPos);
												else {
													// For an empty list, a new empty adapter replaces
													// the old one, so rows from an earlier load
													// disappear before the hint is shown.
													adapter = new ItemTimerSendMaterialAdapter(WeixinTimerSendListActivity.this);
													listView.setAdapter(adapter);
													addFootorData();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}else{
									new Handler(Looper.getMainLooper()).post(new Runnable()
									{
										@Override
										public void run()
										{
											showEmptyHint();
										}
									});
								}
							}
						}, new DealNetResponse.FailureCallback() {
							@Override
							public void exec() {
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						sendTimes = 0;
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								showEmptyHint();
							}
						});
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 10, 0, "设置").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 10:
				// With fewer than two entries the editor opens. Otherwise verified accounts
				// (getIsWxVerify() == 1) get a dialog offering authorization for up to 15 days of
				// scheduling, and other accounts get a notice that only today and tomorrow can be
				// scheduled.
				if(sendTimes < 2){
					Intent intent = new Intent(this, TimerEditorActivity.class);
					startActivity(intent);
				}else{
					if(curAccount.getIsWxVerify() == 1) {
						ConfirmAlertDialog.showNotice(this, "提示", "认证号授权后最多能设置15天的定时群发！","去授权", "取消", new ConfirmAlertDialog.SureCallback(){

							@Override
							public void exec() throws IOException
							{
								ToolUtil.toAccountAuthorQrcode(WeixinTimerSendListActivity.this,
										curAccount);
							}
						}, new ConfirmAlertDialog.CancleCallback() {
							@Override
							public void exec() throws IOException {

							}
						});
					}else{
						ShowTipsDialog.showNotice(this, "提示", "只能设置今、明两天的定时群发", new ShowTipsDialog.Callback(){

							@Override
							public void exec() throws IOException
							{

							}
						});
					}

				}
				break;
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}

	private BroadcastReceiver mBroadcastReceiver ;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**广播接收者*/
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A deletion elsewhere triggers a full reload, which also recounts sendTimes; a
			// finished send closes this screen.
			if("DELETE_HISTORY_ARTICLE".equals(intent.getAction())){
				loadPage();
			}
			if("TIME_SEND_FINISH".equals(intent.getAction())){
				finish();
			}
		}

	}

}
