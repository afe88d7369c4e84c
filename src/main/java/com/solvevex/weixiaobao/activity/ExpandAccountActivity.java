/*
 * Shows a paged, pull-to-refresh list of media accounts filtered by three spinners. Each spinner
 * change updates one of the filter fields status, check_status or isall, resets page to 1 and
 * calls loadData, which fetches a page on a worker thread and parses each row into a string map.
 * loadMediaFinish posts those rows to the adapter on the main thread, replacing the list on page 1
 * and appending on later pages. It then requests per-account ad counts and posts them too. The
 * shared page field decides both which page is requested and whether results replace or extend the
 * list.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.MediaAccountAdapter;
import com.solvevex.weixiaobao.advert.BlackListActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.solvevex.weixiaobao.view.WnToastView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpandAccountActivity extends BaseActivity implements AdapterView.OnItemSelectedListener{

	@Bind(R.id.lv_match)
	PullToRefreshListView lvArticles;
	@Bind(R.id.spinner1)
	Spinner spinner1;
	@Bind(R.id.spinner2)
	Spinner spinner2;
	@Bind(R.id.spinner3)
	Spinner spinner3;
	/**
	 * Empty-list hint, inflated once in initFootView and attached as a footer only when page 1
	 * comes back empty.
	 */
	WnToastView null_wn_toast;
	View vFoot;
	private MediaAccountAdapter mediaAdapter;

	/**
	 * Current page, shared by the refresh listener, the spinner handler and loadMediaFinish; it
	 * starts at 1 and every filter change resets it to 1.
	 */
	int page = 1;
	/**
	 * Worker thread of the most recent loadData call; results from any other thread are ignored.
	 */
	private Thread loadThread;
	final String[] expandStatus = new String[]{"全部接单账号", "接单中", "未接单"};
	final String[] checkStatus = new String[]{"全部审核状态", "未审核", "审核中", "审核通过", "审核未通过"};
	final String[] usedAccounts = new String[]{"可操作账号", "全部账号"};
	/**
	 * Sent to getMediaFansList: empty for spinner1 position 0, "10" for position 1, "0" for any
	 * other position.
	 */
	String status = "";
	/**
	 * Spinner2 positions 0 to 4 map to "", "0", "10", "20" and "-10".
	 */
	String check_status = "";
	/**
	 * 0 while spinner3 is at position 0, 1 for any other position.
	 */
	int isall = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expand_account);
		// Must run before initData, which configures the bound spinners and list.
		ButterKnife.bind(this);
		initFootView();
		initData();
		// The adapter starts empty and is filled asynchronously by loadData.
		mediaAdapter = new MediaAccountAdapter(this,new ArrayList<HashMap<String, String>>(),1);
		lvArticles.setAdapter(mediaAdapter);
		loadData(page);
		pulltoRefresh();
	}

	private void initData() {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_pop_select, expandStatus);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.setDropDownViewResource(R.layout.item_pop_drop);
		// Offsets each dropdown by 48dp, converted to pixels for the current screen density.
		spinner1.setDropDownVerticalOffset(ViewToolUtils.dip2px(this,48));
		spinner1.setAdapter(adapter);

		ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, R.layout.item_pop_select, checkStatus);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setDropDownVerticalOffset(ViewToolUtils.dip2px(this, 48));
		adapter1.setDropDownViewResource(R.layout.item_pop_drop);
		spinner2.setAdapter(adapter1);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, R.layout.item_pop_select, usedAccounts);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter2.setDropDownViewResource(R.layout.item_pop_drop);
		spinner3.setDropDownVerticalOffset(ViewToolUtils.dip2px(this, 48));
		spinner3.setAdapter(adapter2);

		// If a spinner reports its initial position 0, the handler finds the filter already
		// matching and sends no extra request.
		spinner1.setOnItemSelectedListener(this);
		spinner2.setOnItemSelectedListener(this);
		spinner3.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Each branch reloads only when the chosen value differs from the current one, so
		// reselecting the same item sends nothing; e.g. picking position 3 on spinner2 while
		// check_status is "0" sets it to "20", resets page to 1 and loads.
		switch (parent.getId()){
			case R.id.spinner1:
				if(position == 0){
					if(!"".equals(status)){
						status = "";
						page = 1;
						loadData(page);
					}
				}else if(position == 1){
					if(!"10".equals(status)){
						status = "10";
						page = 1;
						loadData(page);
					}
				}else{
					if(!"0".equals(status)){
						status = "0";
						page = 1;
						loadData(page);
					}
				}
				break;
			case R.id.spinner2:
				if(position == 0){
					if(!"".equals(check_status)){
						check_status = "";
						page = 1;
						loadData(page);
					}
				}else if(position == 1){
					if(!"0".equals(check_status)){
						check_status = "0";
						page = 1;
						loadData(page);
					}
				}else if(position == 2){
					if(!"10".equals(check_status)){
						check_status = "10";
						page = 1;
						loadData(page);
					}
				}else if(position == 3){
					if(!"20".equals(check_status)){
						check_status = "20";
						page = 1;
						loadData(page);
					}
				}else if(position == 4){
					if(!"-10".equals(check_status)){
						check_status = "-10";
						page = 1;
						loadData(page);
					}
				}
				break;
			case R.id.spinner3:
				if(position == 0){
					if(isall == 1) {
						isall = 0;
						page = 1;
						loadData(page);
					}
				}else {
					if(isall == 0) {
						isall = 1;
						page = 1;
						loadData(page);
					}
				}
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private void loadData (final int page){
		// A first-page load shows the loading indicator, re-enables both pull directions (an
		// earlier empty result disables them) and removes the empty-list footer.
		if(page == 1) {
			showLoading(this);
			lvArticles.setMode(PullToRefreshBase.Mode.BOTH);
			removeFootView();
		}
		// Runs the network call off the main thread; results reach the UI only through
		// loadMediaFinish's Handler posts.
		loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<HashMap<String, String>> alData = new ArrayList<>();
				try {
					// Reads the filter fields when the thread runs, so a filter changed just
					// before this still applies.
					JSONObject joBody = WxbHttpComponent.getInstance().getMediaFansList(page,status,isall,check_status);
					// A nonzero errcode, a missing data key or a "null" data value all leave
					// alData empty, which loadMediaFinish treats as no rows.
					if (joBody.has("errcode") && joBody.getInt("errcode") == 0) {
						if (joBody.has("data")) {
							if (!"null".equals(joBody.getString("data"))) {
								JSONArray jaData = joBody.getJSONArray("data");
								for (int i = 0; i < jaData.length(); i++) {
									JSONObject row = jaData.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									if (row != null) {
										map.put("id", row.getString("id"));
										map.put("wx_id", row.getString("wx_id"));
										map.put("raw_id", row.getString("raw_id"));
										// Optional fields default to "" so the adapter always
										// finds a value for these keys.
										map.put("qrcode_url", row.has("qrcode_url") ? row.getString("qrcode_url"): "");
										map.put("wx_name", row.getString("wx_name"));
										map.put("fans_num", row.getString("fans_num"));
										map.put("status", row.getString("status"));
										map.put("is_locked",row.getString("is_locked"));
										map.put("is_have_plan", row.getString("is_have_plan"));
										map.put("status_name", row.has("status_name") ? row.getString("status_name"): "");
										map.put("last_bring_time", row.has("last_bring_time") ? row.getString("last_bring_time"): "");

										// Without check_status_info, the map has no check_status
										// or check_reason keys at all.
										if (row.has("check_status_info")) {
											JSONObject check_status_info = row.getJSONObject("check_status_info");
											map.put("check_status", check_status_info.has("status") ? check_status_info.getString("status") : "");
											map.put("check_reason", check_status_info.has("reason") ? check_status_info.getString("reason") : "");
										}
										map.put("is_mine", row.has("is_mine") ? row.getString("is_mine") : "");
										map.put("own_user_id", row.has("own_user_id") ? row.getString("own_user_id") : "");
										map.put("is_updated", row.has("is_updated") ? row.getString("is_updated") : "");
										map.put("is_need_upload", row.has("is_need_upload") ? row.getString("is_need_upload") : "");
										map.put("media_status_type", row.has("media_status_type") ? row.getString("media_status_type"):"");

										// These objects are required: if one is missing,
										// getJSONObject throws, the whole page is dropped into the
										// catch below and loadMediaFinish is not called.
										JSONObject data1 = row.getJSONObject("idx1_read_num");
										JSONObject data2 = row.getJSONObject("idx2_read_num");
										JSONObject data3 = row.getJSONObject("idx3_read_num");
										JSONObject data8 = row.getJSONObject("idx8_read_num");
										map.put("min1", data1.getString("min"));
										map.put("max1", data1.getString("max"));
										map.put("min2", data2.getString("min"));
										map.put("max2", data2.getString("max"));
										map.put("min8", data8.getString("min"));
										map.put("max3", data3.getString("max"));

										alData.add(map);
									}
								}
							}
						}
					}
					// Runs on this worker thread; the tip is shown only when the first page is
					// empty.
					loadMediaFinish(alData,"该状态下无相关接单账号");
				} catch (Exception e) {
					e.printStackTrace();
					final Thread caller = Thread.currentThread();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (caller != loadThread) {
								return;
							}
							hideLoading();
							lvArticles.onRefreshComplete();
							if (page > 1) {
								ExpandAccountActivity.this.page = page - 1;
							}
						}
					});
				}
			}
		});
		loadThread.start();
	}

	/**
	 * Called on the worker thread: it posts the list update to the main thread, then makes the
	 * ad-count request on the calling thread.
	 */
	private void loadMediaFinish(final List<HashMap<String, String>> data,final String tip) {
		final Thread caller = Thread.currentThread();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (caller != loadThread) {
					return;
				}
				hideLoading();
				lvArticles.onRefreshComplete();
				// Page 1 clears before adding; later pages append to what is already shown.
				if (data.size() > 0) {
					if(page == 1){
						mediaAdapter.clear();
					}
					mediaAdapter.addAllData(data);
				} else {
					if(page == 1){
						mediaAdapter.clear();
					}
				}

				// An empty first page disables pulling and shows the hint footer; an empty adapter
				// on a later page shows a toast instead.
				if(mediaAdapter.getCount() <= 0 ){
					if(page == 1 ){
						lvArticles.setMode(PullToRefreshBase.Mode.DISABLED);
						addFootorData(tip);
					}else{
						ToastUtils.showToast(ExpandAccountActivity.this, "已无更多内容");
					}
				}
			}
		});

		// Fetch the matching ad count for each loaded account
		String ids = "";
		// Builds a comma list with a trailing comma, e.g. raw_ids a and b give "a,b,", and keeps
		// the ids in the same order as data.
		final List<String> idList= new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			HashMap<String, String> map = data.get(i);
			ids += map.get("raw_id") + ",";
			idList.add(map.get("raw_id"));
		}
		try {
			final JSONObject jsonObject = WxbHttpComponent.getInstance().adsmediaAjaxGetMatchNumAction(ids);

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						if (jsonObject.getInt("errcode") == 0) {
							JSONObject object  = jsonObject.getJSONObject("data");
							// idList and data share indexes, so each count lands on its own row; ids absent
							// from the response get "--".
							for (int i =0;i < idList.size(); i++) {
								HashMap<String, String> map = data.get(i);
								String id = idList.get(i);
								if(object.has(id)){
									map.put("ads_num", object.getInt(id)+"");
								}else{
									map.put("ads_num", "--");
								}

								// The map was already changed in place, so this stores back the same instance.
								data.set(i, map);
							}
						}
						// Applied even when errcode is nonzero; the rows then carry no ads_num.
						mediaAdapter.addAdsnumData(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void initFootView(){
		// Inflated without a parent; it enters the list only through addFootorData.
		vFoot = LayoutInflater.from(this).inflate(R.layout.list_null_hint, null);
		null_wn_toast = (WnToastView) vFoot.findViewById(R.id.hint_null_wn_toast);
	}

	public void addFootorData(String tip) {
		null_wn_toast.setWnToast(tip);
		null_wn_toast.setWnImage(R.mipmap.icon_empty_doc);
		// Added as non-selectable with no data object.
		lvArticles.getRefreshableView().addFooterView(vFoot, null, false);
	}

	private void removeFootView () {
		// Checked first so removal runs only while a footer is attached.
		if(lvArticles.getRefreshableView().getFooterViewsCount()>0) {
			lvArticles.getRefreshableView().removeFooterView(vFoot);
		}
	}

	private void pulltoRefresh() {
		lvArticles.setMode(PullToRefreshBase.Mode.BOTH);
		lvArticles.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1, which clears the list when results arrive.
				page = 1;
				loadData(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up increments page before loading, so results are appended.
				page = page + 1;
				loadData(page);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 3, 1 and 2 are what onOptionsItemSelected switches on; the order added sets
		// their order in the action bar.
		menu.add(Menu.NONE, 3, Menu.NONE, null)
				.setIcon(R.mipmap.icon_help)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 1, Menu.NONE, null)
				.setIcon(R.mipmap.icon_black)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 2, Menu.NONE, null)
				.setIcon(R.mipmap.icon_arc_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				MobclickAgent.onEvent(this, "AdvertisingMainBlackList");
				Intent intent1 = new Intent(this, BlackListActivity.class);
				startActivityForResult(intent1, 30);
				break;
			case 2:
				showAddMediaTips();
				break;
			case 3:
				Intent intent0 = new Intent(this, HelpDetailsActivity.class);
				intent0.putExtra("title", "接单操作帮助");
				intent0.putExtra("url", "https://m.helpcenter.example/index/helpsell");
				startActivity(intent0);
				break;
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}

	private void showAddMediaTips(){
		// Confirming opens AccountActivity with the ADD_ACCOUNT extra; cancelling does nothing.
		ConfirmAlertDialog.showNotice(this, "提示", "请登录粉丝数量大于2000的公众号,登录成功后该公众号将出现在接单列表", "去登录", "取消", new ConfirmAlertDialog.SureCallback() {
			@Override
			public void exec() throws IOException {
				Intent it = new Intent(ExpandAccountActivity.this, AccountActivity.class);
				it.putExtra("ADD_ACCOUNT", AccountActivity.Caller_Main);
				startActivityForResult(it,100);
			}
		}, new ConfirmAlertDialog.CancleCallback() {
			@Override
			public void exec() throws IOException {

			}
		});
	}

}
