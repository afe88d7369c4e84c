/*
 * Shows one account's fan messages in a pull-to-refresh list, in one of two modes chosen by the
 * account's getIsWxVerify() value. With 0, the list reads stored Message rows from the local
 * ORMLite database 20 at a time. In that mode a pull-down first downloads remote pages on a worker
 * thread through GrabRemoteMessage, which writes FakeMessage and per-fan Message rows, and then
 * reloads from the database. Otherwise the list is filled from WxbHttpComponent responses paged by
 * a min_time cursor, with entries de-duplicated by openid against the previous page. The page,
 * min_time, oldList and account fields are shared by the loaders, pull handlers, broadcast
 * receiver and menu actions, and every author-mode reload sets page to 1 and min_time to "" before
 * loading again.
 */
package com.solvevex.weixiaobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.ChatActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.MessagesAdapter;
import com.solvevex.weixiaobao.adapter.fragadapter.AuthorMessageAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.FakeMessage;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.func.ChatEmoji;
import com.solvevex.weixiaobao.utils.FaceConversionUtil;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansMessageActivity extends BaseActivity {
	/**
	 * True when the account's getIsWxVerify() is non-zero; decides which adapter, loader and chat
	 * screen every handler uses.
	 */
	private boolean isAuthor;
	PullToRefreshListView lvMessagesList;
	private Account account;
	AuthorMessageAdapter authorMessageAdapter;
	MessagesAdapter messagesAdapter;
	TextView tvNoData;
	/**
	 * Rows from the most recent local query in loadMsgData or getNewMsgData.
	 */
	private List<Message> data = null;
	/**
	 * Rows per local page; loadMsgData skips (page - 1) * pageSize rows, so page 3 reads rows 41
	 * to 60.
	 */
	private int pageSize = 20;
	/**
	 * 1-based page counter. Pull-up increments it before loading, and in author mode it only
	 * decides whether the loading dialog is shown and hidden.
	 */
	int page = 1;
	/**
	 * auth_id from the latest successful author response, passed on to AuthorChatActivity.
	 */
	private String auth_id;
	private ProgressBar pbLoadProgress;
	private TextView tvLoadMore;
	private View vFooterMore;
	private List<List<ChatEmoji>> emojis;
	private BroadcastReceiver mBroadcastReceiver;
	private LoadingDialog dialog;
	private Account curAccount;
	/**
	 * Cursor for author paging; "" means the next author load is a first page, which clears the
	 * adapter and resets new_msg_count.
	 */
	private String min_time;
	/**
	 * Sum of new_messages_count over the entries kept since the last first-page load, broadcast as
	 * AUTHOR_MESSAGE_COUNT.
	 */
	private int new_msg_count = 0;
	/**
	 * Entries kept from the most recent author page; removeRepeat compares the next page's openids
	 * against it.
	 */
	private List<HashMap<String, String>> oldList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();

		if(actionBar!=null) {
 		   actionBar.setDisplayHomeAsUpEnabled(true); // 显示返回键
 	    }
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			actionBar.setElevation(0);
		}
		setContentView(R.layout.frag_msg);
		// The account extra must be present, because setTitle dereferences it right away.
		account = getIntent().getParcelableExtra("account");

		setTitle(account.getNickName());
		lvMessagesList = (PullToRefreshListView) findViewById(R.id.plv_messages_list);
		tvNoData = (TextView) findViewById(R.id.tv_load_more);
		bindView();
		emojis = FaceConversionUtil.getInstace().emojiLists;
		FaceConversionUtil.getInstace().getFileText(this);
		curAccount = WebchatComponent.getCurrentAccountInfo();
		// setListAdapter runs the first load, so the list view, tvNoData and the click listener
		// must already be set up.
		setListAdapter();
		pulltoRefresh();
		// The receiver stays registered until onDestroy. onReceive acts only on
		// NOTIFY_NEW_MESSAGE, so SWAP_CURRENT_ACCOUNT broadcasts reach it but change nothing.
		mBroadcastReceiver = new MyBroadcastReceiver();
		// 动态注册：
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("NOTIFY_NEW_MESSAGE");
		intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
		// 注册
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * A getIsWxVerify() value of 0 selects local-database messages and any other value selects
	 * author messages; each mode starts with an empty adapter and loads page 1. Nothing happens
	 * when account is null.
	 */
	private void setListAdapter() {
		if(null!=account){
			page = 1;
			if (0 == this.account.getIsWxVerify()) {
				this.isAuthor = false;
				this.messagesAdapter = new MessagesAdapter(
						new ArrayList<>(), MyApplication
								.getMyContext(), true);
				lvMessagesList.setAdapter(this.messagesAdapter);
				loadMsgData(page);
			} else {
				min_time = "";
				oldList = new ArrayList<HashMap<String, String>>();
				this.isAuthor = true;
				authorMessageAdapter = new AuthorMessageAdapter(
						new ArrayList<HashMap<String, String>>(), MyApplication
								.getMyContext());
				lvMessagesList.setAdapter(authorMessageAdapter);
				// The dialog is only created in author mode, so every use of it checks for null.
				dialog = new LoadingDialog(this);
				loadAuthorMessage(page, account, true);
			}
		}
	}

	/**
	 * Requests one page of fan conversations for this.account's original username, with min_time
	 * as the cursor. fristEnter limits the loading dialog to the first page of an initial or
	 * mark-all-read load. The response is parsed in the callback, and all adapter and view changes
	 * are posted to the main looper.
	 */
	private void loadAuthorMessage(final int page, final Account currentAccount, final boolean fristEnter) {
		// A blank cursor marks a first page, so the unread total restarts from zero.
		if("".equals(min_time)){
			new_msg_count = 0;
		}
		if (null == currentAccount)
			return;
		if (null!=dialog&&page == 1&&fristEnter)
			dialog.showIndicator();
		WxbHttpComponent.getInstance().getAccountMessageAction(
				this.account.getOriginalUsername(), "", min_time,
				new WxbHttpComponent.HttpCallback() {
					@Override
					public void exec(Response response) throws IOException {
						try {
							final JSONObject jsonObject = new JSONObject(
									response.body().string());
							// errcode 0 is success; any other value shows the server's msg in a
							// toast, or "" if msg is absent.
							final int ret = jsonObject.getInt("errcode");
							String msg = "";
							if (jsonObject.has("msg"))
								msg = jsonObject.getString("msg");
							if (ret == 0) {
				
								// 得到主线程的Handler
								Handler mainThreadHandler = new Handler(
										Looper.getMainLooper());
								mainThreadHandler.post(new Runnable() {
									public void run() {
										JSONArray data;
										try {
											data = jsonObject
													.getJSONArray("data");
											auth_id = jsonObject
													.has("auth_id") ? jsonObject
													.getString("auth_id") : "";
													if (data.length() > 0) {
														List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
														for (int i = 0; i < data
																.length(); i++) {
															JSONObject object = data
																	.getJSONObject(i);
															JSONObject msg = object
																	.getJSONObject("last_message");
															JSONObject fans = object
																	.getJSONObject("fans_info");
															// 过滤掉头像url为空的
															if (fans.has("headimgurl")
																	&& fans.getString("headimgurl") != null
																	&& !"null".equals(fans.getString("headimgurl"))) {
																// Every key is filled, using "" or "0" when the
																// field is absent, so readers of the map never get
																// null for these keys.
																HashMap<String, String> map = new HashMap<String, String>();
																map.put("openid",object.has("openid")?object.getString("openid"):"");
																map.put("new_messages_count",object.has("new_messages_count")?object.getString("new_messages_count"):"0");
																map.put("id",msg.has("id") ?msg.getString("id"): "");
																map.put("sender",msg.has("sender") ?msg.getString("sender"): "");
																map.put("msg_id",msg.has("msg_id") ?msg.getString("msg_id"): "");
																map.put("msg_content",msg.has("msg_content") ?msg.getString("msg_content"): "");
																map.put("msg_type",msg.has("msg_type") ? msg.getString("msg_type"): "");
																map.put("msg_create_time",msg.has("msg_create_time") ? msg.getString("msg_create_time"): "");
																map.put("nickname",fans.has("nickname") ?fans.getString("nickname"): "");
																map.put("remark",fans.has("remark") ?fans.getString("remark"): "");
																map.put("headimgurl",fans.has("headimgurl") ? fans.getString("headimgurl"): "");
																// removeRepeat decides whether the map is kept and
																// adds its new_messages_count to new_msg_count. A
																// non-numeric count throws JSONException, which
																// abandons the rest of this page.
																removeRepeat(list,object, map);
															}
														}
														
														// oldList is replaced with just this page, so
														// de-duplication on the next page looks back one
														// page only.
														oldList = new ArrayList<HashMap<String,String>>();
														oldList.addAll(list);
														// The list is cleared only once a non-empty first
														// page arrives, so a failed or empty refresh keeps
														// the old rows on screen.
														if("".equals(min_time)){
															authorMessageAdapter.clear();
														}
														tvNoData.setVisibility(View.GONE);
														authorMessageAdapter.add(list);
														// The next page continues from the server's
														// min_time. When that field is missing the cursor
														// returns to "", so the following pull-up is treated
														// as a first page.
														min_time = jsonObject.has("min_time")?jsonObject.getString("min_time"):"";
														// The count is broadcast only while the activity's
														// account still has the same original username as
														// the account this load started with.
														if (account.getOriginalUsername().equals(currentAccount.getOriginalUsername())){
															Intent intent = new Intent("AUTHOR_MESSAGE_COUNT");
															intent.putExtra("AUTHOR_MESSAGE_COUNT", new_msg_count);
															sendBroadcast(intent);
														}
														
													} else {
														// An empty later page leaves the list as it is; only
														// an empty first page shows the no-data view.
														if("".equals(min_time)){
															tvNoData.setVisibility(View.VISIBLE);
														}
													}
											
											// The refresh indicator is stopped on every path,
											// including JSON errors, so the list can be pulled
											// again.
											lvMessagesList.onRefreshComplete();
											if (null!=dialog&&page == 1)
												dialog.hideIndicator();
										} catch (JSONException e) {
											e.printStackTrace();
											lvMessagesList.onRefreshComplete();
											if (null!=dialog&&page == 1)
												dialog.hideIndicator();
										}
									}						
								});
							} else {
								final String s = msg;
								// 得到主线程的Handler
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											public void run() {
												if (null!=dialog&&page == 1)
													dialog.hideIndicator();
												lvMessagesList
														.onRefreshComplete();
		
												ToastUtils.showToast(
														FansMessageActivity.this,
														s);
											}
										});
							}
						} catch (JSONException e1) {
							// A body that is not JSON, or that lacks errcode, ends here and leaves
							// the list and cursor unchanged.
							e1.printStackTrace();
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									if (null!=dialog&&page == 1)
										dialog.hideIndicator();
									lvMessagesList.onRefreshComplete();
								}
							});
						}
					}
				}, new WxbHttpComponent.NoWebHttpCallback() {
					@Override
					public void exec() throws IOException {
					}
				});
	}

	
	/**
	 * Adds map to list and adds the fan's new_messages_count to new_msg_count. On the first page
	 * (min_time "") every entry is added. On later pages an entry is dropped when its openid is
	 * already in oldList; if oldList is null or empty, every entry is added.
	 */
	private void removeRepeat(List<HashMap<String, String>> list,JSONObject object,HashMap<String, String> map)
			throws JSONException {
		// With a blank cursor every entry counts. Otherwise, if oldList holds openids A and B and
		// this page has B and C, only C is added and only C's count is summed.
		if (!"".equals(min_time)) {
			boolean hasRepeat = false;
			if (null != oldList && oldList.size() > 0) {
				for (int j=0;j<oldList.size();j++) {
					HashMap<String, String> map0 = oldList.get(j);
					// map always holds an openid, "" at worst, so this equals never sees null;
					// entries without an openid all match one another.
					if (map.get("openid").equals(map0.get("openid"))) {
						hasRepeat = true;
						break;
					}
				}
			}
			if (!hasRepeat) {
				new_msg_count += object.has("new_messages_count") ? object
						.getInt("new_messages_count") : 0;
				list.add(map);
			}
		} else {
			new_msg_count += object.has("new_messages_count") ? object
					.getInt("new_messages_count") : 0;
			list.add(map);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// In local mode, each return to the foreground re-reads everything up to the current page
		// from the database.
		if (!this.isAuthor&&null!=this.messagesAdapter) 
			getNewMsgData(this.page);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Opens the chat for a tapped row, using the row's ViewHolder tag. In local mode the Message
	 * fake id and nick name go to ChatActivity. In author mode the openid, nickname, headimgurl
	 * and latest auth_id go to AuthorChatActivity under request code 101, which onActivityResult
	 * handles.
	 */
	private void bindView() {
		// item事件监听
		this.lvMessagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it = null;
				if (!isAuthor)
					it = new Intent(FansMessageActivity.this, ChatActivity.class);
				else
					it = new Intent(FansMessageActivity.this,AuthorChatActivity.class);
				if (!isAuthor) {
					MessagesAdapter.ViewHolder viewHolder = (MessagesAdapter.ViewHolder) view.getTag();
					// A row without a holder tag opens nothing.
					if (null != viewHolder) {
						Bundle bundle = new Bundle();
						bundle.putString("id",
								String.valueOf(viewHolder.hmData.getFakeId()));
						bundle.putString("nick_name",
								viewHolder.hmData.getNickName());
						it.putExtra("account", account);
						it.putExtras(bundle);
						startActivity(it);
					}
				} else {
					AuthorMessageAdapter.ViewHolder viewHolder2 = (AuthorMessageAdapter.ViewHolder) view
							.getTag();
					if (null != viewHolder2) {
						Bundle bundle = new Bundle();
						bundle.putString("id",
								String.valueOf(viewHolder2.hmData.get("openid")));
						bundle.putString("nick_name",
								viewHolder2.hmData.get("nickname"));
						bundle.putString("headimgurl",
								viewHolder2.hmData.get("headimgurl"));
						bundle.putString("auth_id",
								auth_id);
						it.putExtra("account", account);
						it.putExtras(bundle);
						startActivityForResult(it, 101);
					}
				}
				// Sent for every tap, whether or not a chat was opened.
				MobclickAgent.onEvent(MyApplication.getMyContext(),
						"XX_XXLBjinruliaoLTCK");
			}
		});
	}

	private void pulltoRefresh() {
		// BOTH enables pull-down to refresh from the newest items and pull-up to load the next
		// page.
		lvMessagesList.setMode(PullToRefreshBase.Mode.BOTH);
		lvMessagesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				if (!isAuthor) {
					getNewMessage();
				} else {
					
					// Resetting page, cursor and oldList makes the next response replace the list
					// instead of adding to it.
					page=1; 
					min_time = "";
					oldList = new ArrayList<HashMap<String, String>>();
							
					loadAuthorMessage(page,account, false);
				}
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is incremented before the call and stays incremented even when the load
				// returns nothing.
				if (!isAuthor)
					loadMsgData(++page);
				else
					loadAuthorMessage(++page,account, false);
			}
		});
	}

	/**
	 * Runs on a new thread and fetches remote pages of 50, starting from "first_page" and passing
	 * each returned id as the next cursor, until GrabRemoteMessage returns "". Then, on the main
	 * thread, it swaps in an empty adapter, reloads pages 1 through page from the database and
	 * broadcasts SIGN_READ_ALL.
	 */
	private void getNewMessage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String frommsgid = "first_page";
				int customPage = 1;
				// If the first page's first item is already stored, the first call returns "" and
				// the loop ends after one request; a failed or unsuccessful request also returns
				// "" and ends it.
				while(!"".equals(frommsgid)){
					frommsgid = GrabRemoteMessage(customPage, 50, 0,frommsgid);
					customPage ++ ;
				}
				
				// The current page is captured so the reload covers every page the user had
				// scrolled to.
				final int finalPage = page;
				// 得到主线程的Handler
				Handler mainThreadHandler = new Handler(Looper.getMainLooper());
				mainThreadHandler.post(new Runnable() {
					public void run() {
						lvMessagesList.onRefreshComplete();
						// A fresh, empty adapter is set before getNewMsgData fills it from offset
						// 0.
						messagesAdapter = new MessagesAdapter(new ArrayList<>(), MyApplication.getMyContext(), true);
						lvMessagesList.setAdapter(messagesAdapter);
						getNewMsgData(finalPage);
						Intent intent = new Intent();
						intent.setAction("SIGN_READ_ALL");
						sendBroadcast(intent);
					}
				});
			}
		}).start();
	}

	/**
	 * Adds one local page to messagesAdapter: rows ordered by msg_id descending, skipping (page -
	 * 1) * pageSize rows, so page 2 reads rows 21 to 40. The query by account.getFakeId() is
	 * replaced by the query by account.getToUin(), and a null toUin yields an empty list. The
	 * method touches views directly, so it has to run on the main thread.
	 */
	public void loadMsgData(int page) {
		try {
			long offset = (page - 1) * pageSize;
			if (null != account) {
				String toUin = null;
				if (null != account) {
					data = DBHelper
							.getHelper(MyApplication.getMyContext())
							.getMessageDao()
							.queryBuilder()
							.orderBy("msg_id", false)
							.offset(offset)
							.limit((long) pageSize)
							.where()
							.eq("to_uin", account.getFakeId())
							.query();
					toUin = account.getToUin();
				} else
					data = new ArrayList<Message>();
				if (toUin != null)
					data = DBHelper
							.getHelper(MyApplication.getMyContext())
							.getMessageDao()
							.queryBuilder()
							.orderBy("msg_id", false)
							.offset(offset)
							.limit((long) pageSize)
							.where()
							.eq("to_uin", toUin)
							.query();
				else
					data = new ArrayList<Message>();
				lvMessagesList.postDelayed(new Runnable() {
					@Override
					public void run() {
						lvMessagesList.onRefreshComplete();
					}
				}, 300);

				if (data.size() > 0) {

					tvNoData.setVisibility(View.GONE);
					messagesAdapter.add(data);

				} else {
					// An empty later page changes nothing; only an empty first page shows the
					// no-data view.
					if (page == 1) {
						tvNoData.setVisibility(View.VISIBLE);
					}
				}
			} else
				tvNoData.setVisibility(View.VISIBLE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads pages 1 through page in one query, with offset 0 and limit pageSize * page. Page 3
	 * reads the newest 60 rows and passes them to messagesAdapter.addAllData. As in loadMsgData,
	 * the to_uin query replaces the fake id query.
	 */
	public void getNewMsgData(int page) {
		try {
			long offset = 0;
			long limit = pageSize * page;
			if (null != account) {
				String toUin = null;
				if (null != account) {
					data = DBHelper
							.getHelper(MyApplication.getMyContext())
							.getMessageDao()
							.queryBuilder()
							.orderBy("msg_id", false)
							.offset(offset)
							.limit(limit)
							.where()
							.eq("to_uin", account.getFakeId())
							.query();
					toUin = account.getToUin();
				} else
					data = new ArrayList<Message>();
				if (toUin != null)
					data = DBHelper
							.getHelper(MyApplication.getMyContext())
							.getMessageDao()
							.queryBuilder()
							.orderBy("msg_id", false)
							.offset(offset)
							.limit(limit)
							.where()
							.eq("to_uin", toUin)
							.query();
				else
					data = new ArrayList<Message>();
				lvMessagesList.postDelayed(new Runnable() {
					@Override
					public void run() {
						lvMessagesList.onRefreshComplete();
					}
				}, 300);

				if (data.size() > 0) {

					tvNoData.setVisibility(View.GONE);
					messagesAdapter.addAllData(data);

				} else {
					if (page == 1) {
						tvNoData.setVisibility(View.VISIBLE);
					}
				}
			} else
				tvNoData.setVisibility(View.VISIBLE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads one page of messages for the current account and stores it in a single database
	 * transaction. It returns the id of the page's first item when that item was new, and "" when
	 * it was already stored, the request failed or base_resp.ret is non-zero. It also replaces the
	 * activity's account field with the account read from the database, which the other methods
	 * then use.
	 */
	private String GrabRemoteMessage(int page, int pageSize, int is_read,String frommsgid) {
		String msg_min_id = "";
		String uin = null;
		Response response = null;
		account = WebchatComponent.getCurrentAccountInfoFromDB();
		if (null != account) {
			response = MPWeixinUtil.getMessages(account.getCookie(), account.getToken(), page,pageSize, frommsgid);
		}
		if (response != null && response.isSuccessful()) {
			SQLiteDatabase mSqLiteDatabase = DBHelper.getHelper(
					MyApplication.getMyContext()).getWritableDatabase();
			if (mSqLiteDatabase.isOpen()) {
				try {
					// The transaction commits only if setTransactionSuccessful runs after a ret of
					// 0 with no exception; otherwise endTransaction in finally rolls back every
					// row written so far.
					mSqLiteDatabase.beginTransaction();
					Dao<FakeMessage, Integer> fakeMessageDao = DBHelper
							.getHelper(MyApplication.getMyContext())
							.getFakeMessageDao();
					Dao<Message, Integer> messageDao = DBHelper.getHelper(
							MyApplication.getMyContext()).getMessageDao();
					JSONObject jsonObject = new JSONObject(response.body()
							.string());
					int ret = jsonObject.getJSONObject("base_resp")
							.getInt("ret");
					// 获取数据成功
					if (ret == 0) {

						String msgItems = jsonObject.getString("msg_items");
						JSONObject msgItemsJson = new JSONObject(msgItems);
						JSONArray msgItem = msgItemsJson
								.getJSONArray("msg_item");
						// 保存到数据库
						for (int i = 0; i < msgItem.length(); i++) {
							JSONObject row = msgItem.getJSONObject(i);
							FakeMessage existedFakeMessage = fakeMessageDao
									.queryBuilder().where()
									.eq("msg_id", row.getLong("id"))
									.queryForFirst();
							// Stops at the first item already stored as a FakeMessage, so items
							// after it on this page are not read.
							if (null != existedFakeMessage) {
								break;// 已经加载过，不再循环
							} else {
								if (0 == i) {
									msg_min_id = row.getString("id");
								}
								int type = row.getInt("type");
								//打开当前选中的公号时，标记所有未读消息为已读
								if(account.getOpenCurrentMsg() == 1 && type != 6 && type != 1){
								MPWeixinUtil.saveMessage(account.getCookie(),
										account.getToken(),
										row.getString("id"), "1");
								}
							}
							FakeMessage fakeMessage = new FakeMessage();
							fakeMessage.setMsgId(row.getLong("id"));
							fakeMessage.setType(row.getInt("type"));
							fakeMessage.setIsRead(is_read);
							fakeMessage.setFakeId(row.getString("fakeid"));
							// nick_name arrives with &quot; and &#39; entities, which are turned
							// back into quote characters.
							fakeMessage.setNickName(row.getString("nick_name")
									.replace("&quot;", "\"")
									.replace("&#39;", "'"));
							fakeMessage.setMsgStatus(row.getInt("msg_status"));
							fakeMessage.setMultiItem(row
									.getJSONArray("multi_item").toString());
							fakeMessage.setToUin(row.getString("to_uin"));
							// uin comes from the first stored item and is saved later as the
							// account's toUin.
							if(null == uin)
								uin = String.valueOf(row.getString("to_uin"));
							fakeMessage.setDateTime(row.getInt("date_time"));
							if (row.has("has_reply"))
								fakeMessage.setHasReply(row.getInt("has_reply"));
							if (row.has("content"))
								fakeMessage.setContent(row.getString("content"));
							if (row.has("source"))
								fakeMessage.setSource(row.getString("source"));
							if (row.has("play_length"))
								fakeMessage.setPlayLength(row
										.getInt("play_length"));
							if (row.has("length"))
								fakeMessage.setLength(row.getInt("length"));
							if (row.has("refuse_reason"))
								fakeMessage.setRefuseReason(row
										.getString("refuse_reason"));
							if (row.has("cdn_video_url"))
								fakeMessage.setCdnVideoUrl(row
										.getString("cdn_video_url"));
							if (row.has("cdn_video_thumb_url"))
								fakeMessage.setCdnVideoThumbUrl(row
										.getString("cdn_video_thumb_url"));

							if (row.has("copyright_status"))
								fakeMessage.setCopyRightStatus(row
										.getInt("copyright_status"));
							if (row.has("copyright_type"))
								fakeMessage.setCopyRightType(row
										.getInt("copyright_type"));
							fakeMessageDao.createOrUpdate(fakeMessage);
							// When uin is empty the count stays 1 and no old row is looked up or
							// removed.
							int newNumber = 1;
							// Message keeps one row per fan and to_uin, holding that fan's newest
							// item and an unread counter.
							if(null!=uin&&uin.length()>0) {
								Message oldMessage = messageDao
										.queryBuilder()
										.where()
										.eq("fake_id",
												row.getString("fakeid"))
										.and()
										.eq("to_uin", uin)
										.queryForFirst();
								// An item no newer than the stored one for this fan is skipped, so
								// an older item never replaces the summary; its FakeMessage was
								// still saved above.
								if(null!=oldMessage&&oldMessage.getMsgId()>=row.getLong("id"))continue;
								
								// For example, a stored row with new number 2 plus an unread
								// download (is_read 0) gives 1 + 2 = 3, and the old row is deleted
								// and replaced.
								newNumber = is_read == 1 ? 0 : 1;
								if (oldMessage != null)
									newNumber += oldMessage.getNewNumber();
								
								if (oldMessage != null)
									messageDao.delete(oldMessage);
							}
							Message message = new Message();
							message.setMsgId(row.getLong("id"));
							message.setType(row.getInt("type"));
							message.setFakeId(row.getString("fakeid"));
							message.setNickName(row.getString("nick_name")
									.replace("&quot;", "\"")
									.replace("&#39;", "'"));
							message.setMsgStatus(row.getInt("msg_status"));
							message.setToUin(row.getString("to_uin"));
							message.setDateTime(row.getInt("date_time"));
							if (row.has("remark_name"))
								message.setRemarkName(row
										.getString("remark_name"));
							else
								message.setRemarkName("");
							if (row.has("has_reply"))
								message.setHasReply(row.getInt("has_reply"));
							if (row.has("content"))
								message.setContent(row.getString("content"));
							if (row.has("source"))
								message.setSource(row.getString("source"));

							message.setNewNumber(newNumber);
							messageDao.createOrUpdate(message);
						}

						// Storing uin lets loadMsgData and getNewMsgData query by
						// account.getToUin().
						if (null != uin && null != account) {
							account.setToUin(uin);
							DBHelper.getHelper(MyApplication.getMyContext())
									.getAccountDao().createOrUpdate(account);
						}

						mSqLiteDatabase.setTransactionSuccessful();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mSqLiteDatabase.endTransaction();
				}
			}
		} else if (response != null) {
			// The body of an unsuccessful response is closed here.
			try {
				response.body().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg_min_id;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // When AuthorChatActivity returns RESULT_OK for request 101, the author list reloads from
	    // its first page.
	    if(requestCode == 101  && resultCode == RESULT_OK){
	        page=1; 
			min_time = "";
			oldList = new ArrayList<HashMap<String, String>>();
			
			loadAuthorMessage(page,account,false);
	    }
	}

	/**
	 * On NOTIFY_NEW_MESSAGE, local mode with an adapter re-reads pages 1 through page; any other
	 * case restarts the author list from its first page.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("NOTIFY_NEW_MESSAGE".equals(intent.getAction())) {
				if (!isAuthor&&null!=messagesAdapter) {
					getNewMsgData(page);
				} else {
					page=1; 
					min_time = "";
					oldList = new ArrayList<HashMap<String, String>>();
					
					loadAuthorMessage(page,account,false);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This undoes the registration made in onCreate.
		if (null != mBroadcastReceiver)
			unregisterReceiver(mBroadcastReceiver);// 注销广播
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is the mark-all-read action; onOptionsItemSelected treats every id other than
        // home the same way.
        menu.add(Menu.NONE, 10, 0, "全标已读").setShowAsAction(
        		MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
		default:
			// Local accounts are marked read in the database, and verified accounts through the
			// server.
			if(0==account.getIsWxVerify()){
				sign_all_read();
				}else{
					signAllReadAuthed(account);
				}
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }
	
	/**
	 * On a new thread, for the account from WebchatComponent.getCurrentAccountInfo() rather than
	 * the activity's field, sets is_read to 1 on every unread FakeMessage with its to_uin and
	 * zeroes that fan's Message new number. Any exception ends the loop silently, and
	 * getNewMessage is posted afterwards in every case.
	 */
	public void sign_all_read() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 设置所有的消息都是已读
				try {
					Account account = WebchatComponent.getCurrentAccountInfo();
						if (null != account) {
						List<FakeMessage> data = DBHelper
								.getHelper(MyApplication.getMyContext())
								.getFakeMessageDao().queryBuilder().where()
								.eq("to_uin", account.getToUin()).and()
								.eq("is_read", 0).query();
						for (int i = 0; i < data.size(); i++) {
							FakeMessage fakeMessage = data.get(i);
							fakeMessage.setIsRead(1);
							DBHelper.getHelper(MyApplication.getMyContext())
									.getFakeMessageDao()
									.createOrUpdate(fakeMessage);
							Message message = DBHelper
									.getHelper(MyApplication.getMyContext())
									.getMessageDao().queryBuilder().where()
									.eq("fake_id", fakeMessage.getFakeId())
									.and().eq("to_uin", account.getToUin())
									.and().ge("new_number", 1).queryForFirst();
							if (null != message) {
								message.setNewNumber(0);
								DBHelper.getHelper(MyApplication.getMyContext())
										.getMessageDao()
										.createOrUpdate(message);
							}
						}
					}
				} catch (Exception e) {
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// 这里来刷新数据
						getNewMessage();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Does nothing unless logged in and given an account. The clear request runs synchronously on
	 * a new thread. On errcode 0 the author list restarts from page 1 with the loading dialog;
	 * otherwise the server's msg is toasted. oldList is not reset here, but with min_time blank
	 * removeRepeat ignores it.
	 */
	private void signAllReadAuthed(final Account account) {
		if (WxbHttpComponent.getInstance().isLoggedIn() && null != account) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jsonObject;
					try {
						jsonObject = WxbHttpComponent.getInstance()
								.clearFansStateAction(
										account.getOriginalUsername());
						final int ret = jsonObject.getInt("errcode");
						final String msg = jsonObject.has("msg") ? jsonObject
								.getString("msg") : "";
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									public void run() {
										if (ret == 0) {
											min_time = "";
											page=1;
											loadAuthorMessage(page,account, true);
										} else {
											Toast.makeText(
													MyApplication.getMyContext(),
													msg, Toast.LENGTH_SHORT)
													.show();
										}
									}
								});
					} catch (IOException e) {
						// IO and JSON errors are only printed, and the list is left unchanged.
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

}
