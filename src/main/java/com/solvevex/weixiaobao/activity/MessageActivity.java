/*
 * Hosts a two-page pager holding a message list and a fans list, with header tabs, a dropdown menu
 * of bulk message actions, and an avatar for the current account. onCreate binds the views, builds
 * the pager, prepares the popup and registers a receiver for four broadcast actions, which
 * onDestroy unregisters. Each onResume then refreshes the avatar, the logged-in or empty layout,
 * and a network probe. Broadcasts change the shared no_author flag, which later decides which send
 * and mark-read path the menu takes. Database and HTTP work runs on background threads, which post
 * view updates and result broadcasts back to the main looper.
 */
package com.solvevex.weixiaobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.MainActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.fragadapter.MessageFragAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.FakeMessage;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.fragment.FansFragment;
import com.solvevex.weixiaobao.fragment.MessagesFragment;
import com.solvevex.weixiaobao.func.FansManageActivity;
import com.solvevex.weixiaobao.func.InfiniteMessageActivity;
import com.solvevex.weixiaobao.utils.ImageUtil;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MessageActivity extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * Filled by the generated ViewBinder during ButterKnife.bind in onCreate, so it is null before
	 * that call.
	 */
	@Bind(R.id.ll_no_web)
	LinearLayout llNoWeb;
	
	/**
	 * Shows the account logo; the open_sliding and close_sliding broadcasts hide and show it.
	 */
	@Bind(R.id.ic_my_menu)
	ImageView gzhAvatar;
    private BroadcastReceiver mBroadcastReceiver;
    ViewPager viewPager;
    TextView tvMessage,tvFans;
    /**
     * onPageSelected and onClick show tvManage only on page 1 and ivMsgMore, which opens the
     * popup, only on page 0.
     */
    ImageView tvManage,ivMsgMore; 
    /**
     * Mirrors the last page reported by onPageSelected.
     */
    int currentIndex = 0;
    /**
     * List order fixes the page indices: 0 is the message list and 1 the fans list, matching the
     * switch cases below.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private MessageFragAdapter mFragmentAdapter = null;
    //订阅号权限
    private int no_author = 0;//--0：有权限，1: 无权限
    /**
     * Created once in initWindow; the iv_msg_more click toggles it, and its dismiss listener
     * restores window opacity.
     */
    private PopupWindow pop;
    private View view;
    private MessagesFragment messagesFragment;
    private FansFragment fansFragment;

    private LinearLayout llContent,llnoContent;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		// Must follow setContentView so the binder finds its views in the inflated layout, and
		// must precede bindView, which attaches a listener to llNoWeb.
		ButterKnife.bind(this);
		 
		// initView must run before bindView, because bindView attaches listeners to the views that
		// initView looks up.
		initView();
		bindView();
		initWindow();
		
		mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("open_sliding");
        intentFilter.addAction("close_sliding");
        intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
        intentFilter.addAction("VERTIFY_MSG_ACCOUNT");
        registerReceiver(mBroadcastReceiver, intentFilter);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	
	

	/**
	 * 初始化页面
	 */
	private void initView() {
		
		view = findViewById(R.id.view_msg);
		viewPager = (ViewPager) findViewById(R.id.vp_message);
		
		tvMessage = (TextView) findViewById(R.id.message_bar_msg);
		tvFans = (TextView) findViewById(R.id.message_bar_fans);
		tvManage = (ImageView)findViewById(R.id.tv_msg_fans);
		ivMsgMore = (ImageView)findViewById(R.id.iv_msg_more);
		
		llContent = (LinearLayout)findViewById(R.id.ll_data_content);
		llnoContent = (LinearLayout)findViewById(R.id.ll_data_nocontent);
		

		messagesFragment = new MessagesFragment();
		fansFragment = new FansFragment();
		mFragmentList.add(messagesFragment);
		mFragmentList.add(fansFragment);
		
		mFragmentAdapter = new MessageFragAdapter(
				getSupportFragmentManager(), mFragmentList);
		viewPager.setAdapter(mFragmentAdapter);
		// The page listener is only added later in bindView, so the starting tab styling is set
		// directly here.
		viewPager.setCurrentItem(0);
		
		tvMessage.setTextColor(getResources().getColor(R.color.gobal_color));
		tvMessage.setBackgroundResource(R.drawable.bar_msg_left_selc);

		tvFans.setTextColor(Color.WHITE);
		tvFans.setBackgroundResource(R.drawable.bar_msg_right);
		
	}
	
	/**
	 * 显示头像
	 */
	private void showHead(){
		// With no current account or no fake id, it shows the default avatar; if the account
		// lookup throws, the view is left as it was. Otherwise the logo is read from the
		// app-private file named "logo_" plus the fake id, decoded, and rounded before display.
		Account curAccount;
		InputStream in = null;
    	try {
			curAccount = WebchatComponent.getCurrentAccountInfo();
			if(curAccount == null || curAccount.getFakeId() == null){
				gzhAvatar.setImageResource(R.mipmap.gzh_avatar);
				return ;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
    	try {
    		in  = MyApplication.getMyContext().openFileInput("logo_" + curAccount.getFakeId());
    		
    		// available() is taken as the whole file size and read in one call. Any read failure,
    		// including a missing file, shows the default avatar.
    		int len = in.available();
    		
    		byte[] data = new byte[len];
    		
    		in.read(data);
    		in.close();
    		Bitmap bitmap =ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeByteArray(data, 0, data.length),12f);
    		gzhAvatar.setImageBitmap(bitmap);
    		return;
    	} catch (Exception e) {
    		gzhAvatar.setImageResource(R.mipmap.gzh_avatar);
    		// If the failure came after the earlier close, this closes the stream a second time;
    		// an IOException from it is ignored.
    		if (in != null) {
    			try {
    				in.close();
    			} catch (IOException e2) {
    			}
    		}
		}
	}
	
	/**
	 * 绑定事件
	 */
	private void bindView() {
		// Tapping the no-network banner retries the probe with a loading indicator and, on
		// success, broadcasts SWAP_CURRENT_ACCOUNT.
		llNoWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				getWeb(true);
			}
		});
		// Same view as gzhAvatar; the side menu opens through MainActivity's static showMenu.
		findViewById(R.id.ic_my_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.showMenu();
			}
		});
		
		tvMessage.setOnClickListener(this);
		tvFans.setOnClickListener(this);
		tvManage.setOnClickListener(this);
		ivMsgMore.setOnClickListener(this);
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			/**
			 * position :当前页面，及你点击滑动的页面 positionOffset:当前页面偏移的百分比 positionOffsetPixels:当前页面偏移的像素位置
			 */
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Runs both for swipes and for tab taps, so this styling repeats onClick's. resetView
			// whitens both labels first, then the chosen tab is recoloured. The setCurrentItem
			// calls here target the page that is already selected.
			public void onPageSelected(int position) {
				resetView();
				switch (position) {
				case 0:
					viewPager.setCurrentItem(0);
					tvMessage.setTextColor(getResources().getColor(R.color.gobal_color));
					tvMessage.setBackgroundResource(R.drawable.bar_msg_left_selc);

					tvFans.setTextColor(Color.WHITE);
					tvFans.setBackgroundResource(R.drawable.bar_msg_right);
					tvManage.setVisibility(View.GONE);
					ivMsgMore.setVisibility(View.VISIBLE);
					
					break;
				case 1:
					viewPager.setCurrentItem(1);
					tvFans.setTextColor(getResources().getColor(R.color.gobal_color));
					tvFans.setBackgroundResource(R.drawable.bar_msg_right_selc);

					tvMessage.setTextColor(Color.WHITE);
					tvMessage.setBackgroundResource(R.drawable.bar_msg_left);
					tvManage.setVisibility(View.VISIBLE);
					ivMsgMore.setVisibility(View.GONE);
					break;
				}

				currentIndex = position;
			}

		});
		
	}
	
	/**
	 * 重置标签文字颜色
	 */
	private void resetView(){
		// Only text colours are reset; each caller sets the backgrounds in its own branch.
		tvMessage.setTextColor(Color.WHITE);
		tvFans.setTextColor(Color.WHITE);
	}
	
	@Override
	public void onClick(View v) {
		// A tab tap acts only when the pager shows the other page, so tapping the active tab does
		// nothing. The switch then also fires onPageSelected, which applies the same styling
		// again.
		switch (v.getId()) {
		case R.id.message_bar_msg:
			if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(0);
				tvMessage.setTextColor(getResources().getColor(R.color.gobal_color));
				tvMessage.setBackgroundResource(R.drawable.bar_msg_left_selc);

				tvFans.setTextColor(Color.WHITE);
				tvFans.setBackgroundResource(R.drawable.bar_msg_right);
				tvManage.setVisibility(View.GONE);
				ivMsgMore.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.message_bar_fans:
			if (viewPager.getCurrentItem() != 1) {
				viewPager.setCurrentItem(1);
				tvFans.setTextColor(getResources().getColor(R.color.gobal_color));
				tvFans.setBackgroundResource(R.drawable.bar_msg_right_selc);

				tvMessage.setTextColor(Color.WHITE);
				tvMessage.setBackgroundResource(R.drawable.bar_msg_left);
				tvManage.setVisibility(View.VISIBLE);
				ivMsgMore.setVisibility(View.GONE);
			}
			break;
		
		// Opens the popup below the anchor view, shifted right by half its layout-param width and
		// up by 1 pixel, or closes it if it is already showing.
		case R.id.iv_msg_more:
			if (pop != null) {
				if (!pop.isShowing()) {
					pop.showAsDropDown(view,view.getLayoutParams().width/2,-1);
					// Dims the whole activity window to 80% opacity while the popup is open.
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 0.80f;
					getWindow().setAttributes(lp);
				} else {
					pop.dismiss();
				}
			}
			break;
		case R.id.tv_msg_fans:
			// Fans management opens only when ToolUtil.isLogin reports a login.
			if(ToolUtil.isLogin(this)){
				startActivity(new Intent(this,FansManageActivity.class));
			}
			break;  

		}
	}

	/**
	 * Builds the popup menu once, half the screen width plus 50 pixels wide; on a 1080-pixel-wide
	 * display that gives 1080/2+50 = 590. It is focusable and closes on outside touches. The
	 * ColorDrawable background is what lets outside touches dismiss a PopupWindow on older Android
	 * versions.
	 */
	private void initWindow() {
		pop = new PopupWindow();
		View conentView = ((LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.menu_msg_author, null);
		final int h = getWindowManager().getDefaultDisplay().getHeight();
		final int w = getWindowManager().getDefaultDisplay().getWidth();


		pop.setContentView(conentView);
		pop.setWidth(w/2 +50);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable());

		final WindowManager.LayoutParams params = getWindow().getAttributes();

		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Restores full opacity 200 ms after dismissal. It mutates the window's attributes
				// object.
				params.alpha = 1.0f;
				// A Handler created here uses the looper of the thread running onDismiss, which
				// for a popup dismissal is the UI thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getWindow().setAttributes(params);
					}
				}, 200);
			}
		});


		LinearLayout llSend = (LinearLayout) conentView.findViewById(R.id.ll_msg_allsend);
		LinearLayout llRead = (LinearLayout) conentView.findViewById(R.id.ll_msg_read);
		LinearLayout llHistory=(LinearLayout) conentView.findViewById(R.id.ll_msg_history);
		
		
		// Reads the account from the database. If openCurrentMsg is 1 or 2, the prompt was already
		// answered and history opens directly. At 0 it asks first: confirm stores 1, cancel stores
		// 2, and both then open history. Any other value opens nothing.
		llHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				if (ToolUtil.isLogin(MessageActivity.this)) {
					final Account account = WebchatComponent
							.getCurrentAccountInfoFromDB();
					if (account != null) {
						// The analytics event is recorded for every non-null account, before the
						// openCurrentMsg branch.
						MobclickAgent.onEvent(MyApplication.getMyContext(), "ZJXXRK");
						if ((account.getOpenCurrentMsg() != 1)&&(account.getOpenCurrentMsg() != 2)) {
						if (account.getOpenCurrentMsg() == 0) {
							ConfirmAlertDialog.showNotice(MessageActivity.this,
									"提示", "最近消息可帮您永久保留粉丝发来的多媒体消息，开启后在小宝上收到的多媒体消息将自动被收藏，确认是否开启该功能？",
									"开启", "取消",
									new ConfirmAlertDialog.SureCallback() {
										@Override
										public void exec() throws Exception {
											isSaveMessage(account, 1);
										}
									},
									new ConfirmAlertDialog.CancleCallback() {
										@Override
										public void exec() throws Exception {
											isSaveMessage(account, 2);
										}
									});
							
						}
					}else{
						
						startActivity(new Intent(MessageActivity.this,MessageHistoryActivity.class));
					}
				}

				}
			}
		});
		
		// Each menu item dismisses the popup first, so opacity is restored even when the login or
		// account check stops the action.
		llSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				if (ToolUtil.isLogin(MessageActivity.this)) {
					final Account account = WebchatComponent
							.getCurrentAccountInfo();
					if (account != null) {
						// Unverified accounts, or accounts flagged by no_author, send through the
						// MP session. Other accounts send through the 微小宝 backend.
						if (account.getIsWxVerify() == 0
								|| no_author == 1) {
							startActivity(new Intent(MessageActivity.this,
									InfiniteMessageActivity.class));
						} else {
							startActivity(new Intent(MessageActivity.this,
									AuthorInfiniteMessageActivity.class));
						}
					}
				}
			}
		});
		llRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				if (ToolUtil.isLogin(MessageActivity.this)) {
					final Account account = WebchatComponent
							.getCurrentAccountInfo();
					if (account != null) {
						// Same split as sending: an unverified or flagged account is marked read
						// in the local database, and any other account through a server call.
						if (account.getIsWxVerify() == 0
								|| no_author == 1) {
							sign_all_read();
						} else {
							signAllReadAuthed(account);
						}
					}
					
					// Clears the new-message flag on the first stored row with the same
					// original_username. This runs straight away on the UI thread, not after
					// either background task finishes.
					try {
						List<Account> accountAll = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryForEq("original_username", account.getOriginalUsername());
						if(accountAll.size() > 0){
							Account storedAccount = accountAll.get(0);
							storedAccount.setHasNewMsg(0);
							DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(storedAccount);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Logged after every logged-in tap, whatever the outcome of the steps above.
					MobclickAgent.onEvent(MyApplication.getMyContext(), "XX_quanbuyidu");
				}
			}

		});
	}

	/**
	 * 保存最近消息设置并进入历史消息
	 * @param account
	 * @param need
	 */
	private void isSaveMessage(Account account, int need) {
		// Saves the prompt answer (1 to enable, 2 to decline) on the first stored row with the
		// same original_username. A database failure is only logged.
		try {
			List<Account> accounts = DBHelper
					.getHelper(MyApplication.getMyContext())
					.getAccountDao().queryForEq("original_username",
							account.getOriginalUsername());
			if (accounts.size() > 0) {
				Account storedAccount = accounts.get(0);
				storedAccount.setOpenCurrentMsg(need);
				
				DBHelper.getHelper(MyApplication.getMyContext())
						.getAccountDao().createOrUpdate(storedAccount);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// History opens whether or not the save succeeded.
		startActivity(new Intent(MessageActivity.this,MessageHistoryActivity.class));
	}

	/**
	 * Runs only when WxbHttpComponent reports a login. A worker thread calls clearFansStateAction
	 * for the account and broadcasts AUTHOR_READ_ALL from the main looper only when errcode is 0.
	 * Any other errcode, an IOException, or a JSONException from a missing errcode sends nothing.
	 */
	private void signAllReadAuthed(final Account account) {
		if (WxbHttpComponent.getInstance().isLoggedIn()) {
			if (account != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							int ret = WxbHttpComponent
									.getInstance()
									.clearFansStateAction(
											account.getOriginalUsername())
									.getInt("errcode");
							if (ret == 0) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent();
										intent.setAction("AUTHOR_READ_ALL");
										sendBroadcast(intent);
									}
								});
								
							}
						} catch (IOException e2) {
							e2.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
	/**
	 * On a worker thread, sets is_read to 1 on every unread fake message addressed to the
	 * account's to_uin. For each one, it zeroes new_number on the first message row with the same
	 * fake_id and to_uin whose new_number is at least 1.
	 */
	public void sign_all_read()
	{
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				try {

					Account account = WebchatComponent
							.getCurrentAccountInfo();
					if (account != null) {
						// For example, three unread fake messages give three passes through the
						// loop below, each updating its fake message and at most one message row.
						List<FakeMessage> data = DBHelper
								.getHelper(MyApplication.getMyContext())
								.getFakeMessageDao()
								.queryBuilder().where()
								.eq("to_uin", account.getToUin()).and()
								.eq("is_read", 0).query();

						for (int i = 0; i < data.size(); i++) {
							FakeMessage fakeMessage = data.get(i);
							fakeMessage.setIsRead(1);
							DBHelper.getHelper(
									MyApplication.getMyContext())
									.getFakeMessageDao()
									.createOrUpdate(fakeMessage);

							Message message = DBHelper
									.getHelper(MyApplication.getMyContext())
									.getMessageDao()
									.queryBuilder()
									.where()
									.eq("fake_id", fakeMessage.getFakeId())
									.and()
									.eq("to_uin", account.getToUin()).and()
									.ge("new_number", 1).queryForFirst();
							// No match means that conversation already shows no new messages, so
							// nothing is written for it.
							if (message != null) {
								message.setNewNumber(0);
								DBHelper.getHelper(
										MyApplication.getMyContext())
										.getMessageDao()
										.createOrUpdate(message);
							}
						}
					}

				} catch (Exception e) {
				}
				// 全部阅读消息发送广播
				 new Handler(Looper.getMainLooper()).post(new Runnable(){  
	            	      public void run() {  
	            	         // Sent on every run, even when there is no account or the database
	            	         // work threw, because the catch above swallows all exceptions.
	            	         sendBroadcast(new Intent("SIGN_READ_ALL"));
	            	    }  
            	 });
			}
		}).start();
	
	}
	
	/**
	 * Runs after onCreate and on every return to the screen. It passes false to getWeb, so there
	 * is no loading indicator and no SWAP_CURRENT_ACCOUNT broadcast.
	 */
	protected void onResume() {
		super.onResume();
		showHead();
		getDataView();
		
		getWeb(false);
		
		MobclickAgent.onPageStart("MessagelistPage"); // 统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	
	/**
	 * Probes the network by requesting /user/moneyaccount with no parameters; the response body is
	 * not read. The success callback hides the no-network banner. The no-network callback shows it
	 * after 500 ms. With getWeb true, the call also shows an indicator and, on success, broadcasts
	 * SWAP_CURRENT_ACCOUNT, which this activity's own receiver handles.
	 */
	private void getWeb(final boolean getWeb){
		try {
			// Created on every call, even when it is never shown, so both callbacks can hide it
			// the same way.
			final LoadingDialog dialog = new LoadingDialog(MessageActivity.this);
			if(getWeb) {
				dialog.showIndicator("正在加载");
			}
			WxbHttpComponent.getInstance().getActionCareWeb("/user/moneyaccount", new HashMap<String,String>(), new WxbHttpComponent.HttpCallback() {
				@Override
				public void exec(Response response) throws IOException {
					// Posting to the main looper keeps the view changes on the UI thread,
					// whichever thread invokes the callback.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							llNoWeb.setVisibility(View.GONE);
							dialog.hideIndicator();
							if(getWeb) {
								sendBroadcast(new Intent("SWAP_CURRENT_ACCOUNT"));
							}
						}
					});
				}
			},new WxbHttpComponent.NoWebHttpCallback() {
				@Override
				public void exec() throws IOException {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							llNoWeb.setVisibility(View.VISIBLE);
							dialog.hideIndicator();
						}
					},500);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取无消息等界面
	 */
	private void getDataView(){
		// When ToolUtil.hasLogin is false, hides the pager content, shows the empty layout and
		// points its button at AccountActivity with the intro caller extra. When logged in, it
		// does the reverse. An exception leaves both layouts as they were.
		try {
			
		
			if(!ToolUtil.hasLogin(MessageActivity.this)){
				llContent.setVisibility(View.GONE);
				llnoContent.setVisibility(View.VISIBLE);
				
				 // Set again on each call; the new listener replaces the earlier one.
				 findViewById(R.id.btn_attention).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent it = new Intent(MessageActivity.this, AccountActivity.class);
						it.putExtra(AccountActivity.Caller_Extra, AccountActivity.Caller_Intro);
						startActivity(it);
					}
				});
			}else{
				llContent.setVisibility(View.VISIBLE);
				llnoContent.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}
	@Override
    protected void onPause() {
        super.onPause();
        // Pairs with the page start and resume calls made in onResume.
        MobclickAgent.onPageEnd("MessagelistPage");
        MobclickAgent.onPause(this);
    }


	/**
	 * Asks the user to authorise the account. Confirm opens the authorisation QR flow through
	 * ToolUtil. Cancel stores cancleMsgAuthor 1 on the first stored row with the same
	 * original_username.
	 */
	private void setAuthor(final Account curAccount) {
		//弹出确认提示框，确认即跳转，取消下次不再提醒
		ConfirmAlertDialog.showNotice(this,"提示","授权后的公众号可实时接收粉丝消息，已授权过的更新授权即可","去授权","取消",new ConfirmAlertDialog.SureCallback(){
			@Override
			public void exec() throws IOException {
				ToolUtil.toAccountAuthorQrcode(MessageActivity.this, curAccount);
			}
		}, new ConfirmAlertDialog.CancleCallback() {
			@Override
			public void exec() throws IOException {
				try {
					List<Account> accountAll = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryForEq("original_username", curAccount.getOriginalUsername());
					if(accountAll.size() > 0){
						Account storedAccount = accountAll.get(0);
						storedAccount.setCancleMsgAuthor(1);
						DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(storedAccount);

						storedAccount.getIsWxVerify();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: presses at t and t+1500 ms exit the app; a second press at t+2500 ms shows
			// the toast again and starts a new 2000 ms window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出微小宝",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// finish alone would close only this activity; System.exit also ends the whole
				// process.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each action is checked by its own if, so only a branch whose action matches runs.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("open_sliding".equals(intent.getAction())){
				//打开侧边栏
				gzhAvatar.setVisibility(View.GONE);
			}if("close_sliding".equals(intent.getAction())){
				//关闭侧边栏
				gzhAvatar.setVisibility(View.VISIBLE);
			}
			// Clears the flag set by VERTIFY_MSG_ACCOUNT and reloads the avatar and layout for the
			// newly current account.
			if("SWAP_CURRENT_ACCOUNT".equals(intent.getAction())){
				no_author = 0;
				showHead();
				getDataView();
			}
			if("VERTIFY_MSG_ACCOUNT".equals(intent.getAction())){
				// The flag stays at 1 until the next SWAP_CURRENT_ACCOUNT broadcast or until the
				// activity is recreated.
				no_author = 1;
			}

		}
	}

}
