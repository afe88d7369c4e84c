/*
 * Binds a JSONArray of ad orders to list rows and carries out each row's actions. getView fills a
 * recycled ViewHolder through initAdapterView, which sets texts and button visibility by order
 * status, and then setAdapterView, which attaches click listeners bound to that row's JSONObject.
 * Adding a link and applying for settlement first require the current WeChat account to match the
 * order's raw_id; otherwise loginRightAccount finds a stored account, swapAccount logs it in, and
 * the requested action is replayed by its tag. Settlement checks that 24 hours have passed, pulls
 * read statistics from the MP backend, builds per-article rows and uploads them. Network results
 * are posted back to the main looper, and broadcasts such as MANAGE_MEDIA_ORDER tell receivers to
 * refresh.
 */
package com.solvevex.weixiaobao.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.MainActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.advert.ChooseArticleLinkActivity;
import com.solvevex.weixiaobao.advert.LookPushArticleActivity;
import com.solvevex.weixiaobao.advert.OrderDetailsActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.entity.ArticleDetailData;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.PreferenceUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.ShowTipsDialog;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list contents are held in a mutable JSONArray that is replaced by clear() and appended to by
 * addAllData(), and each change calls notifyDataSetChanged.
 */
public class MediaOrderAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, start activities, send broadcasts and show toasts. The intents are
	 * started without a new-task flag, so this context must be able to start activities directly.
	 */
	private Context mContext;
	/**
	 * Each entry is expected to be an order JSONObject carrying id, raw_id, status, status_name,
	 * position and the time field that matches its status.
	 */
	private JSONArray data;
	/**
	 * Set once at construction: 0 hides the row's account header, and any other value shows it
	 * with weixin_name. This is separate from the tag parameter that loginRightAccount and
	 * swapAccount use to choose an action to replay.
	 */
	private int tag;

	public MediaOrderAdapter(Context mContext, JSONArray data, int tag) {
		this.data = data;
		this.mContext = mContext;
		this.tag = tag;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the position has no entry, because JSONArray.get
		// reports that case as a JSONException.
		Object item = null;
		try {
			item = data.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Inflates and caches child views only for a new row. A recycled convertView already
		// carries its holder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			// Inflated with no parent, so the root layout params of item_order_list are not
			// applied from the ListView.
			convertView = View.inflate(mContext, R.layout.item_order_list, null);
			holder.account = (TextView) convertView.findViewById(R.id.tv_order_account);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_order_account);
			holder.view = convertView.findViewById(R.id.view_order_account2);
			holder.state = (TextView) convertView.findViewById(R.id.tv_order_state);
			holder.ivZhitou = (TextView) convertView.findViewById(R.id.iv_zhitou);
			holder.id = (TextView) convertView.findViewById(R.id.tv_order_id);
			holder.time = (TextView) convertView.findViewById(R.id.tv_order_time);
			holder.timeTip = (TextView) convertView.findViewById(R.id.tv_order_timetip);
			holder.coin = (TextView) convertView.findViewById(R.id.tv_order_coin);
			holder.coinTip = (TextView) convertView.findViewById(R.id.tv_order_cointip);
			holder.orderpos = (TextView) convertView.findViewById(R.id.tv_order_position);
			holder.addLink = (TextView) convertView.findViewById(R.id.tv_add_link);
			holder.applyCoin = (TextView) convertView.findViewById(R.id.tv_apply_settlement);
			holder.addLook = (TextView) convertView.findViewById(R.id.tv_add_look);
			holder.cancleOrder = (TextView) convertView.findViewById(R.id.tv_order_cancle);
			holder.rlAccount = (RelativeLayout) convertView.findViewById(R.id.rl_order_account);
			holder.rlMedia = (RelativeLayout) convertView.findViewById(R.id.rl_order_media);
			holder.item = (LinearLayout) convertView.findViewById(R.id.ll_order);
			holder.divide = convertView.findViewById(R.id.view_order_account);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// If any required field is missing, binding stops at that point and the row keeps whatever
		// the earlier steps, or an earlier binding of a recycled view, left in it.
		try {
			final JSONObject expandFans = data.getJSONObject(position);

			initAdapterView(holder, expandFans);

			final String raw_id = expandFans.getString("raw_id");
			// status must be a numeric string, for example "10". The parsed value decides which
			// action the click handlers allow.
			final int state = Integer.parseInt(expandFans.getString("status"));

			setAdapterView(holder, expandFans, state, raw_id);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Listeners are reattached on every bind because rows are recycled. Each closure captures this
	 * position's JSONObject, state and raw_id, so a recycled row never acts on the order it showed
	 * before.
	 */
	private void setAdapterView(ViewHolder holder, final JSONObject expandFans, final int state, final String raw_id) {

		// Both the whole row and the account header open the same order details screen.
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnOrderDetails(expandFans);
			}
		});

		holder.rlAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnOrderDetails(expandFans);
			}
		});

		holder.addLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(mContext, "AddLink");
				Account account = WebchatComponent.getCurrentAccountInfo();
				// A null current account, or one whose original username differs from the order's
				// raw_id, leads to a login or switch. Tag 0 makes swapAccount replay
				// addArticleLink once the switch succeeds.
				if (account == null || !raw_id.equals(account.getOriginalUsername())) {
					loginRightAccount(raw_id, expandFans, 0);
				} else {
					try {
						// Adding a link is allowed only for status 0 (pending push), the only
						// state in which initAdapterView shows this button.
						if (state == 0) {
							addArticleLink(expandFans);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		holder.applyCoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(mContext, "ApplySettlement");
				Account account = WebchatComponent.getCurrentAccountInfo();
				// Tag 1 makes a successful switch replay applySetment with the newly logged-in
				// account.
				if (account == null || !raw_id.equals(account.getOriginalUsername())) {
					loginRightAccount(raw_id, expandFans, 1);
				} else {
					try {
						// Settlement runs for any nonzero status. The button itself is shown only
						// for status 10.
						if (state != 0) {
							applySetment(expandFans, account);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		holder.cancleOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "OrderCancel");
				// Cancellation starts only after the user confirms in this dialog.
				dialogUtil.showNotice(mContext, "提示", "确认要取消该订单吗？", new dialogUtil.Callback() {
					@Override
					public void exec() throws IOException {
						cancleOrder(expandFans);
					}
				});
			}
		});

		holder.addLook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Viewing the article skips the account check that the other two actions perform.
				lookArticle(expandFans, raw_id);
			}
		});

	}

	// 添加推文链接
	private void addArticleLink(JSONObject expandFans) throws JSONException {
		// The first click for an order stores the SharedPreferences key "media_id_<id>" (for id
		// 42, "media_id_42") and shows the instruction dialog, whose button then opens
		// ChooseArticleLinkActivity. Later clicks find the key and go straight to that activity.
		String id = expandFans.getString("id");

		if (!SPUtils.contains(mContext, "media_id_" + id)) {
			SPUtils.put(mContext, "media_id_" + id, "media_id_" + id);
			showDialog(expandFans);
		} else {
			Intent intent = new Intent(mContext, ChooseArticleLinkActivity.class);
			intent.putExtra("id", expandFans.getString("id"));
			mContext.startActivity(intent);
		}
	}

	/**
	 * Scans stored accounts by account_id descending, since ORMLite's orderBy with false sorts
	 * descending. A match with a token is switched to directly. A match without a token sets name
	 * and triggers a fresh WeChat login. With no match, account ends as the last row examined and
	 * name stays "", so AccountActivity opens. An empty table opens AccountActivity inside the try
	 * and leaves account null, so the block after it does nothing.
	 */
	private void loginRightAccount(String raw_id, JSONObject data, int tag) {

		boolean hasAccount = false;
		Intent intent = new Intent(mContext, AccountActivity.class);
		String name = "";
		Account account = null;
		try {
			List<Account> accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryBuilder()
					.orderBy("account_id", false).query();
			if (accounts.size() > 0) {
				for (int i = 0; i < accounts.size(); i++) {
					account = accounts.get(i);
					if (account.getOriginalUsername().equals(raw_id)) {
						if (account.getToken() == null) {
							name = account.getLoginAccount();
							account.getLoginPassword();
							break;
						}

						// hasAccount stops the fallback below from also showing a toast or login
						// screen after swapAccount has been started.
						hasAccount = true;
						swapAccount(account, data, tag);
						break;
					}
				}
			} else {
				ToastUtils.showToast(mContext, "请先登录该接单账号");
				mContext.startActivity(intent);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// On a break, account holds the matching row; otherwise it holds the last row scanned.
		// That is why name, not account, decides between a direct login and the account screen.
		if (!hasAccount && account != null) {
			Toast.makeText(mContext, "请先登录该接单账号", Toast.LENGTH_LONG).show();
			if (!"".equals(name)) {
				ToolUtil.loginWeixinAccount(mContext, account);
			} else {
				mContext.startActivity(intent);
			}
		}
	}

	private void lookArticle(JSONObject expandFans, String raw_id) {
		try {
			lookLinkArticle(expandFans, raw_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Orders whose optional ads_type is "doc" add the extra doc=1. After a switch, the origin id
	 * comes from the account, and it equals raw_id because the account was matched on it.
	 */
	private void lookLinkArticle(JSONObject expandFans, String raw_id) throws JSONException {
		String id = expandFans.getString("id");
		Intent intent = new Intent(mContext, LookPushArticleActivity.class);
		String ads_type = "";
		if (expandFans.has("ads_type")) {
			ads_type = expandFans.getString("ads_type");
		}
		if ("doc".equals(ads_type)) {
			intent.putExtra("doc", 1);
		}
		intent.putExtra("id", id);
		intent.putExtra("origin_id", raw_id);
		mContext.startActivity(intent);
	}

	/**
	 * AlertDialog.Builder keeps only the last positive button, so "我知道了" replaces the "登 录" button
	 * set on the line before it.
	 */
	private void showDialog(final JSONObject expandFans) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View noticeMessage = View.inflate(mContext, R.layout.dialog_some_tips, null);
		builder.setTitle("如何添加并发送文案：");
		builder.setView(noticeMessage).setPositiveButton("登 录", null);
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mContext, ChooseArticleLinkActivity.class);
				try {
					intent.putExtra("id", expandFans.getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mContext.startActivity(intent);
				dialog.dismiss();
			}
		});
		final android.app.AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Verifies the stored token by requesting the MP home page with it. Only base_resp.ret == 0
	 * completes the switch; any other ret does nothing visible, and unparsable JSON is only
	 * logged.
	 */
	private void swapAccount(final Account account, final JSONObject data, final int tag) {
		String homePageUrl = "https://mp.weixin.qq.com/cgi-bin/home?t=home/index&lang=zh_CN&token="
				+ account.getToken() + "&f=json";
		WechatRequest wechatRequest = new WechatRequest(homePageUrl, account);

		WechatRequestComponent.callLogin(account, mContext, wechatRequest, new WechatRequestComponent.Callback() {
			@Override
			public void exec(String reponseStr) throws IOException {
				try {
					int ret = new JSONObject(reponseStr).getJSONObject("base_resp").getInt("ret");
					if (ret == 0) {
						// After a successful login, the credentials are saved through
						// PreferenceUtil.setGestureMessage and MainActivity.SWAP_ACCOUNT is set to
						// 1.
						PreferenceUtil.setGestureMessage(mContext, account.getLoginAccount(), account.getLoginPassword());
						MainActivity.SWAP_ACCOUNT = 1;
						// Posting to the main looper puts the broadcast and toast on the UI
						// thread, whichever thread delivers the login callback.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								mContext.sendBroadcast(new Intent("SWAP_CURRENT_ACCOUNT"));
								Toast.makeText(mContext, "快速切换账号成功", Toast.LENGTH_SHORT).show();
							}
						});

						// Set before the delayed replay, so the replayed action and any later
						// click see the new current account. The 100 ms delay makes the replay run
						// after the SWAP_CURRENT_ACCOUNT broadcast posted just above.
						WebchatComponent.setCurrentAccount(account);
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									// 0 replays adding a link, 1 replays settlement with this
									// account, and 2 replays opening the pushed article. Other
									// values replay nothing.
									if (tag == 0) {
										addArticleLink(data);
									} else if (tag == 1) {
										applySetment(data, account);
									} else if (tag == 2) {
										lookLinkArticle(data, account.getOriginalUsername());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 100);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The cancel request runs on a new thread, and the result is posted back to the main thread.
	 * On errcode 0 the receivers of both broadcasts refresh the order and account lists.
	 */
	private void cancleOrder(final JSONObject expandFans) {

		final LoadingDialog dialog = new LoadingDialog(mContext);
		dialog.showIndicator("正在取消...");

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject jsonObject =
						WxbHttpComponent.getInstance().cancleOrderPlan(expandFans.getString("id"));
					final int ret = jsonObject.getInt("errcode");
					// When the server sends no message, the failure toast is empty.
					final String msg = jsonObject.has("message") ? jsonObject.getString("message") : "";

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (ret == 0) {
								dialog.hideIndicator();
								mContext.sendBroadcast(new Intent("MANAGE_MEDIA_ORDER"));
								mContext.sendBroadcast(new Intent("DELETE_EXPAND_ACCOUNT"));
							} else {
								dialog.hideIndicator();
								Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();

					// Any exception, including a missing id, closes the indicator after 500 ms and
					// still asks for a list refresh, without telling the user anything.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							mContext.sendBroadcast(new Intent("MANAGE_MEDIA_ORDER"));
							dialog.hideIndicator();
						}
					}, 500);
				}
			}
		}).start();
	}

	/**
	 * Extras are added in order, so a missing field leaves the intent with only the extras set
	 * before it, and the screen still opens.
	 */
	private void turnOrderDetails(JSONObject expandFans) {
		Intent intent = new Intent(mContext, OrderDetailsActivity.class);
		intent.putExtra("type", 0);
		try {
			intent.putExtra("status_name", expandFans.getString("status_name"));
			intent.putExtra("status", Integer.parseInt(expandFans.getString("status")));
			intent.putExtra("id", expandFans.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mContext.startActivity(intent);
	}

	/**
	 * An empty real_push_time2 means there is no push time yet, so only a notice is shown.
	 * Otherwise the time is parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone.
	 */
	private void applySetment(final JSONObject expandFans, final Account account) throws JSONException, ParseException {
		final String time = expandFans.getString("real_push_time2");
		if ("".equals(time)) {
			dialogUtil.showNotice(mContext, "提示", "推送时间可能未满24小时，若有疑问，请咨询客服：4000000000", new dialogUtil.Callback() {
				@Override
				public void exec() throws IOException {
				}
			});
		} else {
			try {

				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = format.parse(time);
				long push_time = date.getTime();

				long currentTime = System.currentTimeMillis();

				// Integer division truncates toward zero. For example, 23.5 hours elapsed gives
				// 23, so the toast reports 1 hour remaining, and settlement begins only once 24
				// full hours have passed.
				int hours = (int) ((currentTime - push_time) / 1000 / 3600);
				if (hours >= 24) {
					reportData(expandFans, account);
				} else {
					int remainHours = 24 - hours;
					Toast.makeText(mContext, "未到结算时间,剩余" + remainHours + "小时", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(mContext, "异常：" + e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Derives the report day and the article ids, fetches that day's statistics with the account's
	 * cookie and token, and uploads the rows only if their count matches the matched articles.
	 * Every exit path hides the loading indicator, except when the response lacks
	 * total_article_data or its list.
	 */
	private void reportData(JSONObject expandFans, final Account account) {
		try {
			final String id = expandFans.getString("id");

			long real_push_time = 0;
			if (expandFans.has("real_push_time")) {
				real_push_time = expandFans.getLong("real_push_time");
			}
			String push_date = "";
			// A missing or zero real_push_time falls back to the order's push_date string.
			// Otherwise the timestamp is formatted to yyyy-MM-dd.
			if (real_push_time == 0) {
				push_date = expandFans.getString("push_date");
			} else {
				push_date = DateUtils.formatDataTime(real_push_time, "yyyy-MM-dd");
			}
			final String reportDay = push_date;

			final LoadingDialog dialog = new LoadingDialog(mContext);
			dialog.showIndicator("正在申请结算...");
			String url = expandFans.getString("media_article_url");
			// The URL must contain &mid=, &idx= and &sn, or settlement stops with a notice.
			if (!url.contains("&mid=") || !url.contains("&idx=") || !url.contains("&sn")) {
				dialog.hideIndicator();
				dialogUtil.showNotice(mContext, "提示", "推送文章链接异常，无法结算，请咨询客服：4000000000", new dialogUtil.Callback() {
					@Override
					public void exec() throws IOException {

					}
				});
				return;
			}
			// Relies on mid preceding idx and idx preceding sn in the URL. For
			// "...&mid=2650001&idx=2&sn=ab", the substrings are "&mid=2650001" and "&idx=2".
			String article_id = url.substring(url.indexOf("&mid="), url.indexOf("&idx"));
			String article_sort = url.substring(url.indexOf("&idx="), url.indexOf("&sn"));

			// Removes the five-character "&mid=" and "&idx=" prefixes, so the example becomes
			// "2650001" and "2", and article_sort becomes "2650001_2", the format of the backend
			// msgid.
			if (article_id.length() > 5) {
				article_id = article_id.substring(5);
			}
			if (article_sort.length() > 5) {
				article_sort = article_sort.substring(5);
			}

			article_sort = article_id + "_" + article_sort;

			if ("".equals(article_id) || "".equals(article_sort)) {
				dialog.hideIndicator();
				Toast.makeText(mContext, "未获取到结算文章ID", Toast.LENGTH_LONG).show();
				return;
			}

			final String finalArticle_id = article_id;
			final String finalArticle_sort = article_sort;
			// The date range is the single report day. The detail requests in the callback are
			// synchronous calls that return a Response, which is why the parsing runs on its own
			// thread.
			MPWeixinUtil.getAllData(account.getCookie(), account.getToken(), push_date, push_date, new MPWeixinUtil.MPWeixinCallback() {
				@Override
				public void exec(final Response response) throws IOException {

					new Thread(new Runnable() {
						@Override
						public void run() {

							try {
								String res = response.body().string();
								JSONObject respJSONObject = new JSONObject(res);
								final int ret0 = respJSONObject.getJSONObject("base_resp").getInt("ret");
								if (ret0 != 0) {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											// These two ret codes are shown as an expired login,
											// and any other nonzero code is shown as a number.
											if (ret0 == 200003 || ret0 == 200040) {
												Toast.makeText(mContext, "该公众号登录失效，请重新登录", Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(mContext, "获取信息失败" + ret0, Toast.LENGTH_LONG).show();
											}
											dialog.hideIndicator();
										}
									});
								} else {

									JSONArray array = new JSONArray();
									if (respJSONObject.has("total_article_data")) {
										String totalArticleData = respJSONObject.getString("total_article_data");
										JSONObject data = new JSONObject(totalArticleData);
										if (data.has("list")) {

											// nearDate is DateUtils.getNearDateTime(reportDay, 1).
											// When compareDate of reportDay against
											// getOtherDateTime(-1) is true, each matched article
											// also gets a second row dated nearDate.
											boolean needDouble = false;
											String nearDate = DateUtils.getNearDateTime(reportDay, 1);
											if (DateUtils.compareDate(reportDay, DateUtils.getOtherDateTime(-1), "yyyy-MM-dd")) {
												needDouble = true;
											}

											Gson gson = new Gson();

											final JSONArray list = data.getJSONArray("list");
											int matched = 0;
											for (int i = 0; i < list.length(); i++) {
												JSONObject article = list.getJSONObject(i);
												String msgid = article.getString("msgid");

												// Every article of the same push contains the mid in
												// its msgid, so all of them are counted. Only the
												// msgid equal to article_sort, for example
												// "2650001_2", is marked as the one being settled.
												if (msgid.contains(finalArticle_id)) {
													matched++;

													if (msgid.equals(finalArticle_sort)) {
														article.put("isCurrentSettlement", 1);
													} else {
														article.put("isCurrentSettlement", 0);
													}

													Response detailpageData = MPWeixinUtil.getDetailpageData(account.getCookie(), account.getToken(), msgid, reportDay);
													JSONObject jsonObject = new JSONObject(detailpageData.body().string());
													// A detail response without article_data makes new
													// JSONObject("") throw, and the outer catch turns
													// that into the generic failure toast.
													JSONObject article_data = new JSONObject(jsonObject.has("article_data") ? jsonObject.getString("article_data") : "");
													String articleStr = "";
													if (jsonObject.has("article_summary_data")) {
														articleStr = jsonObject.getString("article_summary_data");
													}
													// An article without summary data produces no rows,
													// so the counts below stop matching.
													if (articleStr.equals("")) {
														continue;
													}
													JSONObject article_summary_data = new JSONObject(articleStr);
													article.put("article_detail", article_data);

													if (finalArticle_sort.contains("_")) {
														article.put("idx", finalArticle_sort.replace(finalArticle_id + "_", ""));
													}

													// Two separate objects are parsed from the same
													// JSON, so the report-day statistics and the
													// nearDate statistics fill different copies.
													ArticleDetailData detailData = gson.fromJson(article.toString(), ArticleDetailData.class);
													ArticleDetailData detailData2 = gson.fromJson(article.toString(), ArticleDetailData.class);

													int scene;
													int read_user;
													int read_count;
													if (needDouble) {
														detailData2.ref_date = nearDate;
													}

													detailData.ref_date = reportDay;

													// Summary rows dated reportDay fill detailData, rows
													// dated nearDate fill detailData2, and rows with
													// other dates are ignored. Missing scene, read_user
													// or read_count fields count as 0, and a later row
													// with the same date and scene overwrites an earlier
													// one.
													JSONArray summaryList = article_summary_data.getJSONArray("list");
													for (int j = 0; j < summaryList.length(); j++) {
														JSONObject object1 = summaryList.getJSONObject(j);
														String ref_date = "";
														if (object1.has("ref_date")) {
															ref_date = object1.getString("ref_date");
														}

														scene = 0;
														if (object1.has("scene")) {
															scene = object1.getInt("scene");
														}

														read_user = 0;
														if (object1.has("read_user")) {
															read_user = object1.getInt("read_user");
														}

														read_count = 0;
														if (object1.has("read_count")) {
															read_count = object1.getInt("read_count");
														}

														if (ref_date.equals(reportDay)) {
															detailData = setReadData(scene, read_user, read_count, detailData);
														} else if (ref_date.equals(nearDate)) {
															detailData2 = setReadData(scene, read_user, read_count, detailData2);
														}
													}

													// The report-day row is always added, and the
													// nearDate row only when needDouble is set. A
													// matched article therefore adds one or two rows.
													JSONObject data1 = new JSONObject(gson.toJson(detailData));
													array.put(data1);

													if (needDouble) {
														String data2 = gson.toJson(detailData2);
														array.put(new JSONObject(data2));
													}
												}
											}

											// If the list is empty there is nothing to settle, so
											// only this toast is shown and nothing is uploaded.
											if (list == null || list.length() <= 0) {
												new Handler(Looper.getMainLooper()).post(new Runnable() {
													@Override
													public void run() {
														dialog.hideIndicator();
														Toast.makeText(mContext, "未获取到文章列表", Toast.LENGTH_LONG).show();
													}
												});
												return;
											}

											boolean isResultSuccess;
											if (array.length() > 0 && needDouble) {
												// The upload goes ahead only when every article of
												// the settled push produced a row, or two rows each
												// when the day after the push is also reported.
												// Entries of other pushes are not counted.
												isResultSuccess = array.length() == matched * 2;
											} else {
												// Without the second day, for example with 3 matched
												// articles, exactly 3 rows are required, and an
												// empty array never counts as a success.
												isResultSuccess = array.length() > 0 && array.length() == matched;
											}
											if (isResultSuccess) {
												String jsonData = array.toString();
												WxbHttpComponent.getInstance().uploadCheatblock(id, jsonData, new WxbHttpComponent.HttpCallback() {
													@Override
													public void exec(final Response response) throws IOException {
														try {
															JSONObject jsonObject1 = new JSONObject(response.body().string());
															// A response without errcode keeps -1, so the toast
															// reads the default "申请结算失败" followed by -1.
															int ret1 = -1;

															if (jsonObject1.has("errcode")) {
																ret1 = jsonObject1.getInt("errcode");
															}
															final int ret = ret1;
															final String msg = jsonObject1.has("message") ? jsonObject1.getString("message") : "申请结算失败";

															new Handler(Looper.getMainLooper()).post(new Runnable() {
																@Override
																public void run() {
																	if (ret == 0) {
																		dialog.hideIndicator();
																		// Success shows no message of its own. The broadcast
																		// makes the list reload with the order's new status.
																		mContext.sendBroadcast(new Intent("MANAGE_MEDIA_ORDER"));
																	} else {
																		dialog.hideIndicator();
																		Toast.makeText(mContext, msg + ret, Toast.LENGTH_LONG).show();
																	}
																}
															});
														} catch (JSONException e) {
															e.printStackTrace();
															new Handler(Looper.getMainLooper()).post(new Runnable() {
																@Override
																public void run() {
																	dialog.hideIndicator();
																	Toast.makeText(mContext, "申请结算失败", Toast.LENGTH_LONG).show();
																}
															});
														}
													}
												});
											} else {
												new Handler(Looper.getMainLooper()).post(new Runnable() {
													@Override
													public void run() {
														dialog.hideIndicator();
														ShowTipsDialog.showNotice(mContext, "提示", "未获取到该结算文章，申请结算失败<br/>若已发文，可能原因是微信后台数据系统统计延迟，请稍后申请结算。", new ShowTipsDialog.Callback() {
															@Override
															public void exec() throws IOException {

															}
														});
													}
												});
											}
										}
									}
								}

							} catch (Exception e) {
								// Catches every failure on this thread, including network errors,
								// unexpected JSON and substring errors inside the loop, and closes
								// the indicator.
								e.printStackTrace();
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										dialog.hideIndicator();
										Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}).start();
				}
			});
		} catch (JSONException e) {
			// Reached when id, push_date or media_article_url is missing, before any request has
			// been made.
			Toast.makeText(mContext, "异常" + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	// 按阅读来源场景写入对应的阅读人数和次数
	private ArticleDetailData setReadData(int scene, int read_user, int read_count, ArticleDetailData report) {
		// Writes the user and count into the field pair for the row's scene and returns the same
		// object it was given. Scene 9999 fills the page totals, and scene codes with no case,
		// such as 3 or 8, change nothing.
		switch (scene) {
			case 0:
				//会话分享
				report.int_page_from_session_read_user = read_user;
				report.int_page_from_session_read_count = read_count;
				break;
			case 1:
				//朋友圈分享
				report.int_page_from_friends_read_user = read_user;
				report.int_page_from_friends_read_count = read_count;
				break;
			case 2:
				report.int_page_from_feed_read_user = read_user;
				report.int_page_from_feed_read_count = read_count;
				break;
			case 4:
				//历史消息
				report.int_page_from_hist_msg_read_user = read_user;
				report.int_page_from_hist_msg_read_count = read_count;
				break;
			case 5:
				report.int_page_from_other_read_user = read_user;
				report.int_page_from_other_read_count = read_count;
				break;
			case 6:
				//看一看
				report.int_page_from_kanyikan_read_user = read_user;
				report.int_page_from_kanyikan_read_count = read_count;
				break;
			case 7:
				//搜一搜
				report.int_page_from_souyisou_read_user = read_user;
				report.int_page_from_souyisou_read_count = read_count;
				break;
			case 9999:
				report.int_page_read_user = read_user;
				report.int_page_read_count = read_count;
				break;
			default:
				break;
		}

		return report;
	}

	/**
	 * For a status not listed in the switch, the label keeps status_name, and the colour, buttons
	 * and rlMedia keep whatever a recycled row last set.
	 */
	private void initAdapterView(ViewHolder holder, JSONObject expandFans) throws JSONException {

		if (tag == 0) {
			holder.rlAccount.setVisibility(View.GONE);
			holder.view.setVisibility(View.GONE);
		} else {
			holder.rlAccount.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.GONE);
			holder.view.setVisibility(View.VISIBLE);
			holder.account.setText("接单公众号：" + expandFans.getString("weixin_name"));
		}

		// A missing is_select counts as "0". Only the exact string "1" shows the ivZhitou label.
		String is_select = "0";
		if (expandFans.has("is_select")) {
			is_select = expandFans.getString("is_select");
		}
		if ("1".equals(is_select)) {
			holder.ivZhitou.setVisibility(View.VISIBLE);
		} else {
			holder.ivZhitou.setVisibility(View.GONE);
		}

		holder.id.setText("订单号：" + expandFans.getString("id"));
		int state = Integer.parseInt(expandFans.getString("status"));
		holder.state.setText(expandFans.getString("status_name"));

		// Hidden by default. Only statuses 0 and 10 show the divider together with the action bar.
		holder.divide.setVisibility(View.GONE);

		switch (state) {
			case -10:
				//已取消
				holder.state.setTextColor(mContext.getResources().getColor(R.color.history_voice_length));
				holder.timeTip.setText("取消时间");
				holder.coinTip.setText("预估收入");
				holder.state.setText("已取消");
				holder.coin.setText("--");
				setTime(holder, expandFans, "cancel_time");

				holder.divide.setVisibility(View.GONE);
				holder.rlMedia.setVisibility(View.GONE);
				break;
			case 0:
				//待推送
				holder.state.setTextColor(mContext.getResources().getColor(R.color.view_func_user_3));
				holder.timeTip.setText("计划推送时间");
				holder.coinTip.setText("预估收入");
				holder.state.setText("待推送");

				// forecast_gain_money must be an object with min and max. For min "50" and max
				// "80", the text is "50~80".
				JSONObject consume = expandFans.getJSONObject("forecast_gain_money");
				holder.coin.setText(consume.getString("min") + "~" + consume.getString("max"));
				setTime(holder, expandFans, "push_date");

				// Sent on every bind of a pending order, including each time the row scrolls back
				// into view.
				mContext.sendBroadcast(new Intent("CHOOSE_EXPAND_CITY"));

				holder.divide.setVisibility(View.VISIBLE);
				holder.rlMedia.setVisibility(View.VISIBLE);

				// Pending orders show cancel, view and add-link but hide settlement, and status 10
				// does the reverse. This matches the state checks in the click handlers.
				holder.cancleOrder.setVisibility(View.VISIBLE);
				holder.addLook.setVisibility(View.VISIBLE);
				holder.addLink.setVisibility(View.VISIBLE);

				holder.applyCoin.setVisibility(View.GONE);

				break;
			case 10:
				//待结算
				holder.state.setTextColor(mContext.getResources().getColor(R.color.view_func_user_3));
				holder.timeTip.setText("推送时间");
				holder.coinTip.setText("预估收入");
				holder.state.setText("待结算");

				JSONObject consume2 = expandFans.getJSONObject("forecast_gain_money");
				holder.coin.setText(consume2.getString("min") + "~" + consume2.getString("max"));
				setTime(holder, expandFans, "real_push_time2");

				holder.divide.setVisibility(View.VISIBLE);
				holder.rlMedia.setVisibility(View.VISIBLE);

				holder.cancleOrder.setVisibility(View.GONE);
				holder.addLook.setVisibility(View.GONE);
				holder.addLink.setVisibility(View.GONE);
				holder.applyCoin.setVisibility(View.VISIBLE);
				break;
			case 15:
				//待验收
				holder.state.setTextColor(mContext.getResources().getColor(R.color.view_func_user_3));
				holder.timeTip.setText("推送时间");
				holder.coinTip.setText("预估收入");
				holder.state.setText("待验收");

				JSONObject consume3 = expandFans.getJSONObject("forecast_gain_money");
				holder.coin.setText(consume3.getString("min") + "~" + consume3.getString("max"));
				setTime(holder, expandFans, "real_push_time2");

				holder.divide.setVisibility(View.GONE);
				holder.rlMedia.setVisibility(View.GONE);
				break;
			case 20:
				//已完成
				holder.state.setTextColor(mContext.getResources().getColor(R.color.gobal_color));
				holder.timeTip.setText("结算时间");
				holder.coinTip.setText("实际收入");
				holder.state.setText("已完成");
				holder.coin.setText(expandFans.getString("gain_money"));
				setTime(holder, expandFans, "finished_time");

				holder.divide.setVisibility(View.GONE);
				holder.rlMedia.setVisibility(View.GONE);
				break;
		}

		String pos = "-";
		// position is required. Values 1 to 8 become Chinese numerals, and any other value shows
		// "-", so 3 gives "多图文第三条".
		int position = expandFans.getInt("position");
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
		}
		holder.orderpos.setText("多图文第" + pos + "条");
	}

	/**
	 * A value longer than 16 characters, such as yyyy-MM-dd HH:mm:ss, keeps characters 5 to 15
	 * (MM-dd HH:mm). A 10-character yyyy-MM-dd keeps MM-dd, and any other length is shown
	 * unchanged.
	 */
	private void setTime(ViewHolder holder, JSONObject expandFans, String str) throws JSONException {
		String push_date = expandFans.getString(str);
		if (push_date == null || "".equals(push_date)) {
			holder.time.setText("--");
		} else {
			if (push_date.length() > 16) {
				holder.time.setText(push_date.substring(5, 16));
			} else if (push_date.length() == 10) {
				holder.time.setText(push_date.substring(5));
			} else {
				holder.time.setText(push_date);
			}
		}
	}

	/**
	 * Replaces the array rather than emptying the old one, so the array the adapter was built with
	 * is left untouched.
	 */
	public void clear() {
		data = new JSONArray();
		notifyDataSetChanged();
	}

	/**
	 * Appends entries one at a time. An entry that is not a JSONObject is logged and skipped, and
	 * the rest are still added.
	 */
	public void addAllData(JSONArray list) {
		for (int i = 0; i < list.length(); i++) {
			try {
				data.put(list.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches the findViewById results for one row so that recycled rows skip the lookups.
	 */
	static class ViewHolder {
		private TextView account;
		private TextView time;
		private TextView id;
		private TextView orderpos;
		private TextView coin;
		private TextView coinTip;
		private TextView state;
		private TextView timeTip;
		private TextView addLink;
		private TextView ivZhitou;
		private TextView applyCoin;
		private TextView addLook;
		private TextView cancleOrder;
		/**
		 * view is shown or hidden together with the account header, and divide is shown only for
		 * statuses 0 and 10.
		 */
		private View view;
		private View divide;
		private RelativeLayout rlAccount;
		private RelativeLayout rlMedia;
		private LinearLayout item;
		private ImageView imageView;
	}
}
