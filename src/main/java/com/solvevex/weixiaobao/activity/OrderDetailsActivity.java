/*
 * Shows one order's details, using an order id, a type (0 for MEDIA_TYPE, 1 for EXPAND_TYPE) and a
 * numeric status from the launching intent, and fetches the rest on a background thread in
 * loadData. The order response fills the account, schedule and figure views on the main thread.
 * The status picks which time, read and income/expense rows appear, and the type picks between
 * income wording and read/expense wording. Each sub-order becomes a row map for OrderRankAdapter.
 * A second request for refreshed article stats then posts its read count, which replaces the one
 * shown. initView must run before loadData, since every view field is bound there.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.adapter.OrderRankAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.EntityUtils;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.RoundImageView;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailsActivity extends AppCompatActivity {

	private TextView tvId;
	private TextView tvName;
	private RoundImageView ivHead;
	OrderRankAdapter mAdapter;
	private TextView tvPID;
	private TextView tvType;
	private TextView tvTime;
	private TextView tvPushTime;
	private TextView tvPos;
	private TextView tvTiptime;
	private TextView tvGet;
	private TextView tvRead;
	private TextView tvTipread;
	private TextView tvTipGet;
	private TextView tvStatus;
	private String id;
	private TextView tvLookArticle;
	private ListView listView;
	private View divRead, divGet;
	private RelativeLayout rlRead, rlGet;
	private int type;
	private int status;
	/**
	 * Compared with type; an intent without a type extra yields 0 and is handled as MEDIA_TYPE.
	 */
	private int MEDIA_TYPE = 0, EXPAND_TYPE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.initSystemBar(this, R.color.gobal_color);
		setContentView(R.layout.activity_order_details);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			bar.setElevation(0);
		}
		initView();
		// Read after initView but before loadData, since the background thread uses id, type and
		// status.
		id = getIntent().getStringExtra("id");
		type = getIntent().getIntExtra("type", 0);
		status = getIntent().getIntExtra("status", 0);
		setTitle("订单详情");
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks the analytics page name from type; onPause ends the same name, so the start and
		// end calls stay paired.
		if (type == EXPAND_TYPE) {
			MobclickAgent.onPageStart("IncreasingUser_OrderDetailPage");
		} else {
			MobclickAgent.onPageStart("CarryUser_OrderDetailPage");
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (type == EXPAND_TYPE) {
			MobclickAgent.onPageEnd("IncreasingUser_OrderDetailPage");
		} else {
			MobclickAgent.onPageEnd("CarryUser_OrderDetailPage");
		}
		MobclickAgent.onPause(this);
	}

	private void loadData() {
		// The status label text comes straight from the intent, and status only chooses its color:
		// -10 gets one color, 0, 10 and 15 share another, 20 gets the app's main color, and any
		// other value keeps the layout default.
		tvType.setText(getIntent().getStringExtra("status_name"));
		switch (status) {
		case -10:
			tvType.setTextColor(getResources().getColor(R.color.history_voice_length));
			break;
		case 0:
			tvType.setTextColor(getResources().getColor(R.color.view_func_user_3));
			break;
		case 10:
			tvType.setTextColor(getResources().getColor(R.color.view_func_user_3));
			break;
		case 15:
			tvType.setTextColor(getResources().getColor(R.color.view_func_user_3));
			break;
		case 20:
			tvType.setTextColor(getResources().getColor(R.color.gobal_color));
			break;
		default:
			break;
		}
		// The indicator is shown here on the main thread and hidden from posted main-thread tasks
		// once the order response has been handled.
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.showIndicator("正在加载...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Network calls run on this worker thread, and every view change is posted to
					// the main looper, since views may only be touched from the UI thread.
					JSONObject object = WxbHttpComponent.getInstance().getOrderDetails(type,id);
					// A missing data, plan, orders or media key throws a JSONException into the
					// outer catch, which prints it and also skips the refresh request below.
					if (object.getInt("errcode") == 0) {
						final JSONObject jsonObject = object.getJSONObject("data");
						final JSONObject plan = jsonObject.getJSONObject("plan");
						final JSONArray orders = jsonObject.getJSONArray("orders");
						final JSONObject data = jsonObject.getJSONObject("media");
						final int ret = object.getInt("errcode");
						if (ret == 0) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									try {
										// The article link gets a click handler only when the plan
										// has wx_article_url. A MEDIA_TYPE order at status 0 opens
										// LookPushArticleActivity with the order id and account
										// ids; any other order opens the URL in WebActivity.
										if (plan.has("wx_article_url")) {
											final String url = plan.getString("wx_article_url");
											final String weixin_id = plan.getString("weixin_id");
											final String origin_id = data.getString("weixin_origin_id");
											tvLookArticle.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													if (type == MEDIA_TYPE && status == 0) {
														Intent intent = new Intent(OrderDetailsActivity.this, LookPushArticleActivity.class);
														intent.putExtra("id", id);
														intent.putExtra("origin_id", origin_id);
														intent.putExtra("weixin_id", weixin_id);
														startActivity(intent);
													} else {
														Intent intent = new Intent(OrderDetailsActivity.this, WebActivity.class);
														intent.putExtra("title", "查看文章");
														intent.putExtra("isShowMixedBtn", "false");
														intent.putExtra("url", url);
														startActivity(intent);
													}

												}
											});
										}
										tvPID.setText("订单："+jsonObject.getString("id"));
										tvTime.setText(plan.getString("create_time"));
										String pos = "";
										int position = plan.getInt("position");
										// Maps positions 1 to 8 to a Chinese numeral for the slot
										// label, e.g. position 3 gives "三"; any other value leaves
										// pos empty, so the label has no numeral.
										switch (position) {
										case 1:
											pos = "一";
											break;
										case 2:
											pos = "二";
											break;
										case 3:
											pos = "三";
											break;
										case 4:
											pos = "四";
											break;
										case 5:
											pos = "五";
											break;
										case 6:
											pos = "六";
											break;
										case 7:
											pos = "七";
											break;
										case 8:
											pos = "八";
											break;
										default:
											break;
										}
										tvPos.setText("多图文第"+pos+"条");
										// The head image is a QR code requested by the media's
										// weixin_origin_id. Once loaded it is scaled to 430 by 430
										// and made round before display, and a null bitmap leaves
										// the view unchanged.
										String img = "http://open.weixin.qq.com/qr/code/?username="+data.getString("weixin_origin_id");
										ImageLoader.getInstance().loadImage(img, EntityUtils.IMAGE_LOADER, new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												super.onLoadingComplete(imageUri, view, loadedImage);
												if (null != loadedImage) {
													Bitmap bt = ToolUtil.zoomImage(loadedImage, 430, 430);
													loadedImage = ToolUtil.toRoundBitmap(bt);
													ivHead.setImageBitmap(loadedImage);
												}
											}
										});
										tvName.setText(plan.getString("weixin_name"));
										tvId.setText(plan.getString("weixin_id"));
										// Status chooses the time field and rows: 0 shows
										// push_date with forecast ranges, 10 and 15 share
										// real_push_time2 and real_read_num, 20 shows
										// finished_time and gain_coin, and -10 shows cancel_time
										// and hides the get row. Other values leave these views as
										// laid out.
										switch (status) {
										case 0:
											tvPushTime.setText(plan.getString("push_date"));
											tvTiptime.setText("计划推送");
											if (type == MEDIA_TYPE) {
												tvTipGet.setText("预估收入");
												JSONObject gain = plan.getJSONObject("forecast_gain_coin");
												// Ranges are shown as "min~max", e.g. min 5 and max
												// 12 give "5~12".
												tvGet.setText(gain.getString("min") + "~" + gain.getString("max"));
												tvLookArticle.setVisibility(View.VISIBLE);
												tvStatus.setText("预估收入");
											} else {
												// For non-media orders the read row replaces the get
												// row, and the forecast read range is shown instead
												// of coins.
												rlRead.setVisibility(View.VISIBLE);
												divRead.setVisibility(View.VISIBLE);
												rlGet.setVisibility(View.GONE);
												divGet.setVisibility(View.GONE);
												tvTipread.setText("预估阅读");
												JSONObject gain = plan.getJSONObject("forecast_read_num");
												tvRead.setText(gain.getString("min") + "~" + gain.getString("max"));
												tvLookArticle.setVisibility(View.GONE);
												tvStatus.setText("预估支出");
											}
											break;
										case 10:
										case 15:
											tvPushTime.setText(jsonObject.getString("real_push_time2"));
											tvTiptime.setText("推送时间");
											tvLookArticle.setVisibility(View.VISIBLE);
											rlRead.setVisibility(View.VISIBLE);
											divRead.setVisibility(View.VISIBLE);
											if (type == MEDIA_TYPE) {
												JSONObject gain = plan.getJSONObject("forecast_gain_coin");
												tvTipGet.setText("预估收入");
												tvGet.setText(gain.getString("min") + "~" + gain.getString("max"));
												tvTipread.setText("实际阅读");
												tvRead.setText(jsonObject.getString("real_read_num"));
												tvStatus.setText("预估收入");
											} else {
												rlGet.setVisibility(View.GONE);
												divGet.setVisibility(View.GONE);
												tvRead.setText(jsonObject.getString("real_read_num"));
												tvTipread.setText("实际阅读");
												tvStatus.setText("预估支出");
											}
											break;
										case 20:
											if (!plan.isNull("finished_time")) {
												tvPushTime.setText(plan.getString("finished_time"));
											}
											tvTiptime.setText("结算时间");
											tvLookArticle.setVisibility(View.VISIBLE);
											rlRead.setVisibility(View.VISIBLE);
											divRead.setVisibility(View.VISIBLE);
											if (type == MEDIA_TYPE) {
												tvTipread.setText("实际阅读");
												tvRead.setText(jsonObject.getString("real_read_num"));
												tvTipGet.setText("实际收入");
												tvGet.setText(plan.getString("gain_coin"));
												tvStatus.setText("实际收入");
											} else {
												rlGet.setVisibility(View.GONE);
												divGet.setVisibility(View.GONE);
												tvRead.setText(jsonObject.getString("real_read_num"));
												tvTipread.setText("实际阅读");
												tvStatus.setText("实际支出");
											}
											break;
										case -10:
											if (!plan.isNull("cancel_time")) {
												tvPushTime.setText(plan.getString("cancel_time"));
											}
											tvTiptime.setText("取消时间");
											tvLookArticle.setVisibility(View.GONE);
											rlGet.setVisibility(View.GONE);
											divGet.setVisibility(View.GONE);
											if (type == MEDIA_TYPE) {
												tvTipGet.setText("预估收入");
												tvStatus.setText("预估收入");
											} else {
												tvTipGet.setText("预估阅读");
												tvStatus.setText("预估支出");
											}
											break;
										default:
											break;
										}
										// Each order becomes a map of strings for
										// OrderRankAdapter: wx_name, qrcode_url, expand_user_id
										// when present, then either consume_coin at status 20 or a
										// min/max pair.
										final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
										for (int i = 0; i < orders.length(); i++) {
											JSONObject object = orders.getJSONObject(i);
											// Both forecast objects are read for every order,
											// whatever the type, so an order lacking either throws
											// into the catch below and the list never gets an
											// adapter.
											JSONObject consume = object.getJSONObject("forecast_consume_coin");
											JSONObject gain = object.getJSONObject("forecast_gain_coin");
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("wx_name", object.getString("wx_name"));
											if (object.has("expand_user_id")) {
												map.put("expand_user_id", object.getString("expand_user_id"));
											}
											map.put("qrcode_url", object.getString("qrcode_url"));
											// At status 20 a single settled figure is stored under
											// consume_coin: gain_coin for MEDIA_TYPE, consume_coin
											// otherwise. At any other status the forecast range of
											// gain (media) or consume (expand) is stored as min
											// and max.
											if (status == 20) {
												if (type == MEDIA_TYPE) {
													map.put("consume_coin", object.getString("gain_coin"));
												} else {
													map.put("consume_coin", object.getString("consume_coin"));
												}
											} else {
												if (type == MEDIA_TYPE) {
													map.put("min", gain.getString("min"));
													map.put("max", gain.getString("max"));
												} else {
													map.put("min", consume.getString("min"));
													map.put("max", consume.getString("max"));
												}
											}
											list.add(map);
										}
										// Posted again although already on the main thread, so the
										// adapter is set in a later message; with no orders the
										// list keeps no adapter.
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												if (orders.length() > 0) {
													mAdapter = new OrderRankAdapter(list, OrderDetailsActivity.this, status);
													listView.setAdapter(mAdapter);
												}
											}
										});
										dialog.hideIndicator();
									} catch (Exception e1) {
										e1.printStackTrace();
										dialog.hideIndicator();
									}
								}
							});
						}
					}else{
						// On a nonzero errcode only the indicator is hidden, and the refresh
						// request below still runs.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								dialog.hideIndicator();
							}
						});
					}
					// Runs after the order request on the same thread whatever its errcode. Its
					// main-thread post is therefore queued after the order post, and its read
					// count overwrites the one set there.
					JSONObject object2 = WxbHttpComponent.getInstance().getRefreshArticle(id);
					if (object2.getInt("errcode") == 0) {
						JSONObject data = object2.getJSONObject("data");
						if (data.has("ext")) {
							if (data.getJSONObject("ext").has("appmsgstat")) {
								JSONObject stat = data.getJSONObject("ext").getJSONObject("appmsgstat");
								final int read_num = stat.getInt("read_num");
								final int real_read_num = stat.getInt("real_read_num");
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										// Shows the larger of the two counts, e.g. read_num 120
										// and real_read_num 95 give 120.
										int i = read_num >= real_read_num ? read_num : real_read_num;
										tvRead.setText(i + "");
									}
								});
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							dialog.hideIndicator();
						}
					});
				}
			}
		}).start();
	}

	private void initView() {
		tvType = (TextView) findViewById(R.id.tv_accoutn_status);
		tvId = (TextView) findViewById(R.id.tv_account_id);
		tvName = (TextView) findViewById(R.id.tv_account_name);
		tvLookArticle = (TextView) findViewById(R.id.tv_statu_look);
		tvPID = (TextView) findViewById(R.id.tv_accoutn_pid);
		tvTime = (TextView) findViewById(R.id.tv_accoutn_time);
		tvPushTime = (TextView) findViewById(R.id.tv_statu_time);
		tvPos = (TextView) findViewById(R.id.tv_statu_pos);
		tvTiptime = (TextView) findViewById(R.id.tv_statu_timetip);
		tvTipread = (TextView) findViewById(R.id.tv_statu_readtip);
		tvTipGet = (TextView) findViewById(R.id.tv_statu_getip);
		tvGet = (TextView) findViewById(R.id.tv_statu_get);
		tvRead = (TextView) findViewById(R.id.tv_statu_read);
		tvStatus = (TextView) findViewById(R.id.tv_order_status);
		ivHead = (RoundImageView) findViewById(R.id.iv_account_name);
		listView = (ListView) findViewById(R.id.lv_order_details);
		divRead = findViewById(R.id.view_order_read);
		divGet = findViewById(R.id.view_order_get);
		rlRead = (RelativeLayout) findViewById(R.id.rl_order_read);
		rlGet = (RelativeLayout) findViewById(R.id.rl_order_get);
	}

	/**
	 * Returning true without inflating any items gives an empty options menu; the up arrow enabled
	 * in onCreate is handled separately.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes this screen rather than navigating to a parent.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return true;
	}
}
