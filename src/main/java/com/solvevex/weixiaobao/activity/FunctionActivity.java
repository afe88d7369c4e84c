/*
 * Runs the function hub screen for the current account: a set of entries that each open another
 * activity, an avatar, and badges for unread comments and account notifications. onCreate binds
 * the views, attaches the click listeners and registers a broadcast receiver. onResume and the
 * SWAP_CURRENT_ACCOUNT broadcast both run the same refresh: key data, notification count, avatar
 * and content visibility. Network callbacks post to the main looper before they touch views, and
 * the fields they write carry values into later click handlers. A second back press within two
 * seconds ends the process.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.MainActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Notification;
import com.solvevex.weixiaobao.func.CloudMaterialActivity;
import com.solvevex.weixiaobao.func.LocalMaterialActivity;
import com.solvevex.weixiaobao.func.MessageManageActivity;
import com.solvevex.weixiaobao.func.SendHistoryActivity;
import com.solvevex.weixiaobao.func.SetTemplateActivity;
import com.solvevex.weixiaobao.func.mass.MassActivity;
import com.solvevex.weixiaobao.newfunc.AccountNotificationActivity;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.ImageUtil;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionActivity extends Activity {

	private String ADS_CANCLE_TIME = "ads_cancle_time";
	/**
	 * Starts at 1 and is only ever reassigned to 1, in getTodayData; it is passed as the
	 * "message_tag" extra to the chat, mass-send and timer screens.
	 */
	private int message_tag = 1;
	private Account curAccount = null;

	private RelativeLayout llMessage;
	/**
	 * Written on the unread-comment callback thread from the first response item and reset to 0 at
	 * the start of each getTodayData; the ll_all_timer0 click handler reads it on the main thread.
	 */
	private int new_comment_count;
	/**
	 * Holds the comment_id of the first unread-comment item, or an empty string when that item has
	 * none.
	 */
	private String new_comment_id = "";
	private TextView tvMessageCount;
	private TextView tvNotify;
	// 用于第二次安返回键退出
	private long exitTime = 0;
	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so it stays registered for
	 * the activity's whole lifetime.
	 */
	private BroadcastReceiver mBroadcastReceiver;
	@Bind(R.id.btn_attention)
	TextView btnAttention;
	/**
	 * Runs through the binder's debounced listener and opens AccountActivity with the Caller_Intro
	 * caller extra.
	 */
	@OnClick(R.id.btn_attention)
	public void onClick() {
		Intent it = new Intent(this, AccountActivity.class);
		it.putExtra(AccountActivity.Caller_Extra,
				AccountActivity.Caller_Intro);
		startActivity(it);
	}

	@Bind(R.id.ll_no_content)
	LinearLayout llNoContent;
	@Bind(R.id.ll_content)
	LinearLayout llContent;
	@Bind(R.id.ic_my_menu)
	ImageView gzhAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function);
		// Binding has to come before the receiver is registered, because the receiver's handlers
		// use gzhAvatar, llContent and llNoContent.
		ButterKnife.bind(this);
		initView();
		bindViewOnclick();

		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();

		// The two sliding actions only hide or show the avatar, and the account-swap action reruns
		// the onResume refresh.
		intentFilter.addAction("open_sliding");
		intentFilter.addAction("close_sliding");
		intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
		registerReceiver(mBroadcastReceiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		showKeyData(WebchatComponent.getCurrentAccountInfo());
		notifyCount();

		showHead();

		// When hasLogin is false, neither layout's visibility changes here, so the state set by
		// the layout or by an earlier call stays.
		if (ToolUtil.hasLogin(FunctionActivity.this)) {
			llContent.setVisibility(View.VISIBLE);
			llNoContent.setVisibility(View.GONE);
		}

		// The page name must match the one passed to onPageEnd in onPause so the analytics library
		// can pair start and end.
		MobclickAgent.onPageStart("gongneng"); 
		MobclickAgent.onResume(this);  
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("gongneng"); 
		MobclickAgent.onPause(this);  

	}

	/**
	 * Every entry except the menu and help entries checks ToolUtil.isLogin first and does nothing
	 * when it returns false. Some entries also require WxbHttpComponent's isLoggedIn and call
	 * loginRemind instead when it is false.
	 */
	private void bindViewOnclick() {

		findViewById(R.id.tv_article).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (ToolUtil.isLogin(FunctionActivity.this)) {
							MobclickAgent.onEvent(FunctionActivity.this, "Comments");
							startActivity(new Intent(FunctionActivity.this,
									WeixinTimerSendListActivity.class));

						}
					}
				});

		findViewById(R.id.ll_all_timer0).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (ToolUtil.isLogin(FunctionActivity.this)) {
							MobclickAgent.onEvent(FunctionActivity.this, "Comments");
							Intent intent = new Intent(FunctionActivity.this,
									MessageManageActivity.class);
							// The count is read at click time, so it holds the latest
							// unread-comment response, or 0 if getTodayData has not completed.
							intent.putExtra(
									MessageManageActivity.NEW_COMMENT_CNT,
									new_comment_count);
							startActivity(intent);
						}
					}
				});

		findViewById(R.id.ll_cloud_material).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any exception thrown while checking login or starting the activity is
						// caught below, and the click then has no effect.
						try {

							if (ToolUtil.isLogin(FunctionActivity.this)) {
								if (!WxbHttpComponent.getInstance()
										.isLoggedIn()) {
									WxbHttpComponent.loginRemind(FunctionActivity.this);
									
								} else {

									MobclickAgent.onEvent(FunctionActivity.this, "CloudMaterial");
									Intent intent = new Intent(FunctionActivity.this,
											CloudMaterialActivity.class);
									intent.putExtra("tag", 2);
									startActivity(intent);
								}
							}
						} catch (Exception e) {

						}
					}
				});

		findViewById(R.id.ll_local_material).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							
							if (ToolUtil.isLogin(FunctionActivity.this)) {
								MobclickAgent.onEvent(FunctionActivity.this, "LocalMaterial0");
								Intent intent = new Intent(FunctionActivity.this,
										LocalMaterialActivity.class);
								startActivity(intent);
							}
						} catch (Exception e) {

						}

					}
				});

		findViewById(R.id.ll_weixin_material).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ToolUtil.isLogin(FunctionActivity.this)) {
							MobclickAgent.onEvent(FunctionActivity.this, "WeichatMaterial0");
							Intent intent = new Intent(
									FunctionActivity.this,
									WechatActivity.class);
							intent.putExtra("message_tag", message_tag);
							startActivity(intent);
						}
					}
				});
		findViewById(R.id.ll_send_text).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ToolUtil.isLogin(FunctionActivity.this)) {
							MobclickAgent.onEvent(FunctionActivity.this, "MassendingAll");
							Intent intent = new Intent(FunctionActivity.this, MassActivity.class);
							intent.putExtra("message_tag", message_tag);
							startActivity(intent);
						}
					}
				});

		// Opens one of two screens. A missing or unverified account goes straight to
		// WeixinTimerSendListActivity; a verified account (getIsWxVerify() == 1) first asks the
		// server about the account's authorisation.
		findViewById(R.id.ll_send_pic).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ToolUtil.isLogin(FunctionActivity.this)) {
							if (!WxbHttpComponent.getInstance().isLoggedIn()) {
								WxbHttpComponent.loginRemind(FunctionActivity.this);
							} else {
								final Account account = WebchatComponent
										.getCurrentAccountInfo();
								if (account != null
										&& account.getIsWxVerify() == 1) {
									// The blocking request runs on a new thread. The JSON decision
									// and startActivity run on the main thread through a Handler
									// on the main looper.
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												final JSONObject joBody = WxbHttpComponent
														.getInstance()
														.getMpWechatAuthor(
																account.getOriginalUsername());
												final Object data = joBody
														.get("account");
												Handler mHandler = new Handler(
														Looper.getMainLooper());
												mHandler.post(new Runnable() {

													@Override
													public void run() {
														try {
															// An "account" value that prints as a JSON array
															// opens WeixinTimerSendListActivity. An object with
															// reauth 1 does the same. An object with reauth 0 or
															// no reauth key opens TimerSendListActivity: for
															// example {"account":{"reauth":0}}.
															if (data.toString()
																	.startsWith("[")) {
																startActivity(new Intent(
																		FunctionActivity.this,
																		WeixinTimerSendListActivity.class));
															} else {
																JSONObject jsonObject = joBody
																		.getJSONObject("account");
																int reauth;
																if (jsonObject
																		.has("reauth")) {
																	reauth = jsonObject
																			.getInt("reauth");
																} else {
																	reauth = 0;
																}
																if (reauth == 1) {
																	startActivity(new Intent(
																			FunctionActivity.this,
																			WeixinTimerSendListActivity.class));
																} else {
																	Intent intent = new Intent(
																			FunctionActivity.this,
																			TimerSendListActivity.class);
																	intent.putExtra(
																			"message_tag",
																			message_tag);
																	startActivity(intent);
																}

															}

														} catch (Exception e) {

															e.printStackTrace();
														}

													}
												});

											} catch (Exception e) {
												// A failed request or a body without an "account"
												// key ends here, and no screen opens.
												e.printStackTrace();
											}

										}
									}).start();
								} else {
									startActivity(new Intent(
											FunctionActivity.this,
											WeixinTimerSendListActivity.class));
								}

							}
						}
					}
				});
		findViewById(R.id.ll_send_material).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ToolUtil.isLogin(FunctionActivity.this)) {
							MobclickAgent.onEvent(FunctionActivity.this, "MassendingHistory0");
							Intent intent = new Intent(FunctionActivity.this,
									SendHistoryActivity.class);
							startActivity(intent);
						}
					}
				});

		findViewById(R.id.ll_new_timer).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ToolUtil.isLogin(FunctionActivity.this)) {

							startActivity(new Intent(FunctionActivity.this,
									AccountNotificationActivity.class));

						}
					}
				});

		findViewById(R.id.ll_cur_timer).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (ToolUtil.isLogin(FunctionActivity.this)) {
							if (!WxbHttpComponent.getInstance().isLoggedIn()) {
								WxbHttpComponent.loginRemind(FunctionActivity.this);
							} else {
								MobclickAgent.onEvent(FunctionActivity.this, "CommonTemplates");
								startActivity(new Intent(FunctionActivity.this,
										SetTemplateActivity.class));
							}
						}

					}
				});

		findViewById(R.id.ic_my_menu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Opening the menu goes through a static call on MainActivity and needs no
						// login.
						MainActivity.showMenu();

					}
				});

		findViewById(R.id.tv_func_help).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(FunctionActivity.this,
								HelpActivity.class));
					}
				});

	}

	private void initView() {


		// ll_all_timer is the container whose visibility getTodayData toggles; the comment click
		// listener sits on the separate ll_all_timer0 view.
		llMessage = (RelativeLayout) findViewById(R.id.ll_all_timer);
		tvNotify = (TextView) findViewById(R.id.tv_notify_count);
		tvMessageCount = (TextView) findViewById(R.id.tv_message_count);

	}

	/**
	 * Shows the default avatar when there is no account or the account has no fake id. Otherwise
	 * it reads the private app file "logo_" plus the fake id and shows it with rounded corners of
	 * radius 12. If the account lookup throws, the method returns and leaves the current image
	 * unchanged.
	 */
	private void showHead() {

		Account curAccount;
		try {
			curAccount = WebchatComponent.getCurrentAccountInfo();

			if (curAccount == null || curAccount.getFakeId() == null) {

				gzhAvatar.setImageResource(R.mipmap.gzh_avatar);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		try {

			InputStream in = MyApplication.getMyContext().openFileInput(
					"logo_" + curAccount.getFakeId());
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			
			// If the logo file is missing or cannot be read, the exception is swallowed below and
			// the avatar keeps its previous image.
			gzhAvatar.setImageBitmap(ImageUtil.getRoundedCornerBitmap(
					BitmapFactory.decodeByteArray(buffer, 0, buffer.length),
					12f));

		} catch (Exception e) {

		}

	}

	/**
	 * Does nothing when the account is null. Otherwise it requests user analysis with the
	 * account's cookie and token. A base_resp.ret of 0 leads to the last entry of the first
	 * category's list, and getTodayData receives that entry's cumulate_user when
	 * DateUtils.judgeLastDate accepts its date, or "0" when it does not.
	 */
	private void showKeyData(final Account curAccount) {

		if (curAccount != null) {

			MPWeixinUtil.getUserAnalysis(curAccount.getCookie(),
					curAccount.getToken(),
					new MPWeixinUtil.MPWeixinCallback() {

						@Override
						public void exec(Response response) throws IOException {

							if (response.isSuccessful()) {
								try {
									String resp = response.body().string();

									JSONObject ret = new JSONObject(resp);
									if (ret.getJSONObject("base_resp").getInt(
											"ret") == 0) {
										// A missing category_list, list or base_resp key throws
										// JSONException, which the outer catch logs, and the
										// badges stay as they were.
										JSONObject category = ret.getJSONArray(
												"category_list").getJSONObject(
												0);
										final JSONArray list = category
												.getJSONArray("list");

										Handler mHandler = new Handler(Looper
												.getMainLooper());
										mHandler.post(new Runnable() {

											@Override
											public void run() {

												try {
													// An empty list skips getTodayData, so the comment
													// badge is not refreshed for this account.
													if (list.length() > 0) {
														JSONObject joList = list
																.getJSONObject(list
																		.length() - 1);
														String date = joList
																.getString("date");

														if (DateUtils.judgeLastDate(date)) {
															getTodayData(
																	curAccount,
																	joList.getString("cumulate_user"));
														} else {
															getTodayData(
																	curAccount,
																	"0");
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}

											}
										});

									}
								} catch (Exception e) {

									e.printStackTrace();
								}
							}

						}
					},

					new MPWeixinUtil.MPWeixinNowebCallback() {

						@Override
						public void exec() {

						}
					});
		}

	}

	/**
	 * Resets the comment fields, then requests unread comments. A response with new_comment_cnt
	 * shows the container and sets the badge; a response without it makes the container invisible.
	 * A parse failure is logged and leaves the views unchanged.
	 */
	private void getTodayData(Account curAccount, final String cumulate_user) {

		new_comment_id = "";
		new_comment_count = 0;

		MPWeixinUtil.getUnreadComment(curAccount.getCookie(),
				curAccount.getToken(),
				new MPWeixinUtil.MPWeixinCallback() {

					@Override
					public void exec(Response response) throws IOException {

						try {
							JSONObject resp = new JSONObject(response.body()
									.string());
							if (resp.has("new_comment_cnt")) {
								// The badge uses this top-level total, while new_comment_count
								// comes from the first item, so the two numbers can differ.
								final int count = resp
										.getInt("new_comment_cnt");

								if (resp.has("item")) {
									JSONArray item = resp.getJSONArray("item");
									if (item.length() > 0) {
										JSONObject itemInfo = item
												.getJSONObject(0);
										// These fields are set on the callback thread before the
										// post, so a click that comes after the post sees them.
										new_comment_id = itemInfo
												.has("comment_id") ? itemInfo
												.getString("comment_id") : "";
										new_comment_count = itemInfo
												.has("new_comment_cnt") ? itemInfo
												.getInt("new_comment_cnt") : 0;
									}
								}

								Handler mHandler = new Handler(Looper
										.getMainLooper());

								mHandler.post(new Runnable() {

									@Override
									public void run() {

										message_tag = 1;
										llMessage
												.setVisibility(View.VISIBLE);

										if (count > 0) {
											String text;
											// Caps the badge text: 150 shows "99+", 7 shows "7",
											// and 0 hides the badge.
											if (count > 99) {
												text = "99+";
											} else {
												text = String.valueOf(count);
											}
											tvMessageCount
													.setVisibility(View.VISIBLE);
											tvMessageCount.setText(text);
										} else {

											tvMessageCount
													.setVisibility(View.GONE);

										}

									}
								});

							} else {

								Handler mHandler = new Handler(Looper
										.getMainLooper());
								mHandler.post(new Runnable() {

									@Override
									public void run() {

										// INVISIBLE hides the container but keeps its space in the
										// layout, unlike GONE.
										llMessage.setVisibility(View.INVISIBLE);

									}
								});

							}

						} catch (Exception e) {

							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Runs the database queries on the calling thread. It counts, across all accounts, the
	 * notification rows whose fake_id equals the account's original username and whose
	 * getNewNumber() is 0. For example, accounts with 3 and 1 such rows show "4", 120 rows show
	 * "99+", and 0 hides the badge. A SQLException leaves the badge as it was.
	 */
	private void notifyCount() {
		try {
			DBHelper mHelper = DBHelper.getHelper(MyApplication.getMyContext());
			List<Account> accounts = mHelper
					.getAccountDao()
					.queryBuilder()
					.orderBy("account_id", false).query();
			int accountCount = 0;

			if (accounts != null) {
				for (int i = 0; i < accounts.size(); i++) {
					List<Notification> data;
					data = DBHelper.getHelper(MyApplication.getMyContext())
							.getNotificationDao()
							.queryBuilder()
							.where()
							.eq("fake_id",
									accounts.get(i).getOriginalUsername()).query();
					
					if (data != null) {
						for (int j = 0; j < data.size(); j++) {
							if (data.get(j).getNewNumber() == 0) {
								accountCount++;
							}
						}
					}
				}

			}

			if (accountCount <= 0) {
				tvNotify.setVisibility(View.GONE);
			} else {
				tvNotify.setVisibility(View.VISIBLE);
				tvNotify.setText(accountCount > 99 ? "99+" : (accountCount + ""));
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Consumes every back key-down. With exitTime at 10000, a press at 11500 (1500 ms later)
	 * finishes the activity and exits the process. A press at 12500 shows the toast again and
	 * resets exitTime.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出微小宝",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can update views
	 * directly. The account-swap branch repeats onResume's refresh steps but leaves out the
	 * analytics calls.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("open_sliding".equals(intent.getAction())) {
				gzhAvatar.setVisibility(View.GONE);
			}
			if ("close_sliding".equals(intent.getAction())) {
				gzhAvatar.setVisibility(View.VISIBLE);
			}
			if ("SWAP_CURRENT_ACCOUNT".equals(intent.getAction())) {
				showKeyData(WebchatComponent.getCurrentAccountInfo());
				notifyCount();
				showHead();
				if (ToolUtil.hasLogin(FunctionActivity.this)) {
					llContent.setVisibility(View.VISIBLE);
					llNoContent.setVisibility(View.GONE);
				}

			}

		}
	}
}
