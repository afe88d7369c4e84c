/*
 * Drives the account screen: it shows whether the user is logged in and lets them log out. It
 * opens the sub-screens, with most of them gated on login, shares the app through a bottom popup,
 * checks for a newer app version, and needs a double back-press to exit. Network calls run on
 * background threads or through an HTTP callback, and every view change is posted back to the main
 * looper. The fields rlLogin, rlOutLogin and tvID are shared by logout, judgeLogin and the advert
 * path. Each of these toggles which of the two boxes is visible.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.solvevex.weixiaobao.LoginActivity;
import com.solvevex.weixiaobao.NoticeActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.advert.ExpandFansActivity;
import com.solvevex.weixiaobao.advert.MyAccountActivity;
import com.solvevex.weixiaobao.advert.PopularAccountActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.fragment.AttentionFragment;
import com.solvevex.weixiaobao.fragment.KeywordFragment;
import com.solvevex.weixiaobao.fragment.MessagesFragment;
import com.solvevex.weixiaobao.func.LocalWeixinAccountActivity;
import com.solvevex.weixiaobao.func.LocalWeixinAdsActivity;
import com.solvevex.weixiaobao.func.MySettingActivity;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ShareWindow;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener only for the items of the share popup built in
 * initShareView; every other view gets an anonymous listener in bindView or initActionBar.
 */
public class MyActivity extends Activity implements OnClickListener{
	
	/**
	 * A new popup is created by shareView on each recommend tap; onClick dismisses it, so it is
	 * only set once a share has been opened.
	 */
	private PopupWindow window = null;
	/**
	 * rlLogin shows the logged-in ID line and rlOutLogin the logged-out entry; each code path sets
	 * one to VISIBLE and the other to GONE.
	 */
	private RelativeLayout rlLogin,rlOutLogin;
	private TextView tvOutLogin,tvNotify,tvID;
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");  
	/**
	 * URL is both the share link and the text copied by copyLink; version_url and version stay
	 * null until judgeNewVersion finds a newer release.
	 */
	private String URL="http://app.mpassist.example",content = "最好用的公众号助手，移动端管理多个公众号，实时收发公众号消息，编辑、群发微信图文利器，让您的运营事半功倍。",
			version_url,version;
	/**
	 * Holds the time of the last back press that showed the exit toast; starting at 0 makes the
	 * first press always show the toast.
	 */
	private long exitTime=0;
	/**
	 * Set to 1 by judgeNewVersion when the server reports a higher version code; the settings item
	 * then forwards the download URL and version.
	 */
	private int hasNew=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		// initView must run before bindView and judgeLogin, because they dereference the views it
		// looks up.
		initView();
		bindView();
		initActionBar();
		// Runs asynchronously; its result only reveals the new-version badge and sets the fields
		// read by the settings item.
		judgeNewVersion();
	}
	
	private void initView(){
		rlOutLogin = (RelativeLayout) findViewById(R.id.logout_for_wxb_box);
		rlLogin = (RelativeLayout) findViewById(R.id.logout_for_wxb_box_ok);
		tvOutLogin = (TextView) findViewById(R.id.tv_logout_for_wxb_out);
		tvNotify = (TextView) findViewById(R.id.tv_notify_count);
		tvID = (TextView) findViewById(R.id.tv_logout_for_wxb_ok);
	}
	
	private void bindView(){
		// Logging out asks for confirmation first; cancelling only closes the dialog.
		tvOutLogin.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder  = new AlertDialog.Builder(MyActivity.this);  
				builder.setMessage("确定要退出微小宝帐号吗？");  
				builder.setTitle("提示");  
				builder.setPositiveButton("确定",  
				        new DialogInterface.OnClickListener() {  
				            @Override  
				            public void onClick(DialogInterface dialog, int which) {  
								MobclickAgent.onEvent(MyActivity.this,
										"ExitWA");
								dialog.dismiss(); 
								// The logout request runs off the main thread, and the view
								// changes are posted back to the main looper because views may
								// only be touched there.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											JSONObject joBody = WxbHttpComponent
													.getInstance().logout();
											// Only errcode 0 changes state; any other code leaves
											// the screen as it was without a message.
											if (joBody.getInt("errcode") == 0) {
												new Handler(Looper
														.getMainLooper())
														.post(new Runnable() {
															@Override
															public void run() {
																rlOutLogin
																		.setVisibility(View.VISIBLE);
																rlLogin.setVisibility(View.GONE);
																// Removing the cached ID and nickname stops
																// judgeLogin from briefly showing the old account on
																// the next resume.
																if(SPUtils.contains(MyActivity.this, "login_id")){
																	SPUtils.remove(MyActivity.this, "login_id");
																	SPUtils.remove(MyActivity.this, "login_nickname");
																}
																Toast.makeText(
																		MyActivity.this,
																		"退出成功",
																		Toast.LENGTH_SHORT)
																		.show();
																// Sets the static Login_State of all three fragments
																// to 1 after a successful logout, so any code
																// reading those fields sees the change.
																AttentionFragment.Login_State=1;
																KeywordFragment.Login_State=1;
																MessagesFragment.Login_State=1;
															}
														});
											} 
										} catch (final Exception e) {
											e.printStackTrace();
											// getMessage can return null, so a fixed fallback text
											// is toasted instead.
											final String message = e.getMessage() != null ? e
													.getMessage() : "请求失败";
											new Handler(Looper.getMainLooper())
													.post(new Runnable() {
														@Override
														public void run() {
															Toast.makeText(
																	MyActivity.this,
																	message,
																	Toast.LENGTH_SHORT)
																	.show();
														}
													});
										}
									}
								}).start();
				            }  
				        }); 
				        
				builder.setNegativeButton("取消",  
				        new DialogInterface.OnClickListener() {  
				            @Override  
				            public void onClick(DialogInterface dialog, int which) {  
				                dialog.dismiss();  
				            }  
				        });  
				builder.create().show();
			}
		});
		
		rlOutLogin.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MyActivity.this, "LoginWA");
				// Opens the login screen only while logged out; a tap while logged in does nothing
				// beyond the analytics event.
				if(!WxbHttpComponent.getInstance().isLoggedIn())
				startActivity(new Intent(MyActivity.this, LoginActivity.class));
			}
		});
		
		findViewById(R.id.tv_me_advice).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MyActivity.this,CommentAndFeedbackActivity.class);
				startActivity(it);				
			}
		});
		
		findViewById(R.id.tv_me_aboout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MyActivity.this,AboutUsActivity.class);
				startActivity(it);				
			}
		});
		
		findViewById(R.id.tv_me_ads2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MyActivity.this,MySettingActivity.class);
				// The extras are attached only after a newer version was found, so the settings
				// screen gets no URL or version otherwise.
				if(hasNew==1){
					it.putExtra("url", version_url);
					it.putExtra("version", version);
				}
				startActivity(it);				
			}
		});
		
		findViewById(R.id.rl_me_ads).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While logged out, loginRemind is shown instead of opening the screen; the
				// account, fans, orders and action-bar message items use the same gate.
				if (!WxbHttpComponent.getInstance().isLoggedIn()) {
					WxbHttpComponent.loginRemind(MyActivity.this);
				} else {
					MobclickAgent.onEvent(MyActivity.this,
							"SystemMessage");
					MobclickAgent.onEvent(MyActivity.this,
							"SystemMessage1");
					Intent it = new Intent(MyActivity.this, NoticeActivity.class);
					startActivity(it);
				}
			}
		});
		
		findViewById(R.id.rl_me_account).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!WxbHttpComponent.getInstance().isLoggedIn()) {
					WxbHttpComponent.loginRemind(MyActivity.this);
				} else {
					MobclickAgent.onEvent(MyActivity.this,
							"Account");
					Intent it = new Intent(MyActivity.this,MyAccountActivity.class);
					startActivity(it);
				}				
			}
		});
		
		findViewById(R.id.rl_me_addfans).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!WxbHttpComponent.getInstance().isLoggedIn()) {
					WxbHttpComponent.loginRemind(MyActivity.this);
				} else {
					MobclickAgent.onEvent(MyActivity.this,
							"PDTGRK");
					Intent it = new Intent(MyActivity.this,PopularAccountActivity.class);
					startActivity(it);
				}			
			}
		});
		
		findViewById(R.id.rl_me_getfans).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!WxbHttpComponent.getInstance().isLoggedIn()) {
					WxbHttpComponent.loginRemind(MyActivity.this);
				} else {
					MobclickAgent.onEvent(MyActivity.this,
							"JDYLRK");
					Intent it = new Intent(MyActivity.this,ExpandFansActivity.class);
					// Passes type 1 as an extra; the orders item below sends the same value.
					it.putExtra("type", 1);
					startActivity(it);		
				}		
			}
		});
		
		findViewById(R.id.rl_me_order).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			
				if (!WxbHttpComponent.getInstance().isLoggedIn()) {
					WxbHttpComponent.loginRemind(MyActivity.this);
				} else {
					MobclickAgent.onEvent(MyActivity.this,
							"Order");
					Intent it = new Intent(MyActivity.this, MyOrdersActivity.class);	
					it.putExtra("type", 1);
					startActivity(it);
				}
			}
		});
		
		findViewById(R.id.tv_me_recommand).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share SDKs are configured with the title, an empty image argument, the
				// description and URL before each popup, so the four share targets all carry the
				// same content.
				ShareWindow.initWeixinSocialSDK(MyActivity.this,"微小宝公众号助手","",content,URL);
				ShareWindow.initQQSocialSDK(MyActivity.this,"微小宝公众号助手","",content,URL);
				shareView(initShareView());
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause; the two must stay paired.
		MobclickAgent.onPageStart("MyWxbPage");
		MobclickAgent.onResume(this);
		// Checking here rather than in onCreate refreshes the boxes after returning from
		// LoginActivity or from a logout elsewhere.
		judgeLogin();
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyWxbPage");
		MobclickAgent.onPause(this);
	}
	
	private void judgeLogin(){
		if(!WxbHttpComponent.getInstance().isLoggedIn()){
			rlOutLogin.setVisibility(View.VISIBLE);
			rlLogin.setVisibility(View.GONE);
		}else{
			// The cached ID is shown at once, and the server reply below then overwrites it, or
			// falls back to the logged-out box.
			if(SPUtils.contains(this, "login_id")){
				rlOutLogin.setVisibility(View.GONE);
				rlLogin.setVisibility(View.VISIBLE);
				tvID.setText(SPUtils.get(this, "login_id", "")+"（"+SPUtils.get(this, "login_nickname", "")+"）");
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject joBody = WxbHttpComponent.getInstance().userInfo();
						String errcode = joBody.getString("errcode");
						// getString turns a numeric errcode into text, so a numeric 0 from the
						// server also matches "0".
						if ("0".equals(errcode)) {
							final String userId = joBody.getString("id");
							final String nickName = joBody.getString("nickname");
							new Handler(Looper
									.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									rlOutLogin
											.setVisibility(View.GONE);
									rlLogin.setVisibility(View.VISIBLE);
									tvID.setText(userId+"（"+nickName+"）");
								}
							});
						}else{
							// Any non-zero errcode clears the stored login by setting an empty
							// JSON object, and the logged-out box is shown.
							WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());
							new Handler(Looper
									.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									rlOutLogin
											.setVisibility(View.VISIBLE);
									rlLogin.setVisibility(View.GONE);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Loads page 1 of the user's ads list and picks the screen from its size: an empty data array
	 * opens LocalWeixinAccountActivity, and one or more entries open LocalWeixinAdsActivity.
	 */
	private void toAdvertiseActivity() {
		if (!WxbHttpComponent.getInstance().isLoggedIn()) {
			WxbHttpComponent.loginRemind(MyActivity.this);
		} else {
			final LoadingDialog dialog = new LoadingDialog(MyActivity.this);
			dialog.showIndicator();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String msg = "";
						JSONObject joBody = WxbHttpComponent.getInstance().haveAdsList(1);
						// A null body is turned into an exception so it joins the catch path
						// below.
						if (joBody == null) {
							throw new Exception("请求失败");
						}
						if (joBody.has("errcode")) {
							String errcode = joBody.getString("errcode");
							if (joBody.has("msg"))
								msg = joBody.getString("msg");
							if ("0".equals(errcode)) {
								final JSONArray data = joBody
										.getJSONArray("data");
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											@Override
											public void run() {
												dialog.hideIndicator();
												if (data.length() < 1) {
													startActivity(new Intent(
															MyActivity.this,
															LocalWeixinAccountActivity.class));
												} else {
													startActivity(new Intent(
															MyActivity.this,
															LocalWeixinAdsActivity.class));
												}
											}
										});
							} else {
								// Copies into final locals so the posted Runnable can capture
								// them.
								final String finalErrcode = errcode;
								final String finalMsg = msg;
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											@Override
											public void run() {
												dialog.hideIndicator();
												rlOutLogin
														.setVisibility(View.VISIBLE);
												rlLogin.setVisibility(View.GONE);
												Toast.makeText(
														MyActivity.this,
														finalMsg,
														Toast.LENGTH_SHORT)
														.show();
												// Only a 401 clears the stored login; other error
												// codes just show the server message and the
												// logged-out box.
												if ("401".equals(finalErrcode)) {
													try {
														WxbHttpComponent
																.getInstance()
																.setLoginInfo(
																		new JSONObject());
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	private void shareView(View view){
		// Full width and content height; being focusable, with a background drawable set, lets a
		// tap outside or the back key dismiss it.
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable());
		window.setAnimationStyle(R.style.popwindow_anim_style); 	
		window.showAtLocation(
                this.findViewById(R.id.sv_me),
                Gravity.BOTTOM, 0, 0);
		// The same attributes object is reused by the dismiss listener, which flips alpha back to
		// 1.
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.8f;	
		// The dimming to 0.8 alpha is applied 500 ms later; the window is restored 200 ms after
		// the popup is dismissed.
		new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
        		getWindow().setAttributes(params);
            }
		}, 500);

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override 
			public void onDismiss() {
				params.alpha = 1f;
				new Handler().postDelayed(new Runnable(){
		            @Override
		            public void run() {
		        		getWindow().setAttributes(params);
		            }
				}, 200);
			}
		});
	}
	
	private View initShareView(){
		View popupView = null;
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		popupView = inflater.inflate(R.layout.popup_window_share, null);
		// INVISIBLE hides this item but keeps its space in the layout.
		popupView.findViewById(R.id.ll_details_care).setVisibility(View.INVISIBLE);
		popupView.findViewById(R.id.ll_share_weixin).setOnClickListener(this);
		popupView.findViewById(R.id.ll_share_friend).setOnClickListener(this);
		popupView.findViewById(R.id.ll_share_qq).setOnClickListener(this);
		popupView.findViewById(R.id.ll_share_qqzeon).setOnClickListener(this);
		popupView.findViewById(R.id.ll_details_copy).setOnClickListener(this);
		popupView.findViewById(R.id.tv_share_cancle).setOnClickListener(this);
		
		return popupView;
	}
	
	@Override
	public void onClick(View v) {
		// Each share target dismisses the popup before sharing, while copy leaves it open and
		// cancel only dismisses it.
		switch (v.getId()) {
		case R.id.tv_share_cancle:
			window.dismiss();
			break;
		case R.id.ll_share_weixin:
			window.dismiss();
			ShareWindow.customShare(this, SHARE_MEDIA.WEIXIN);
			break;
		case R.id.ll_share_friend:
			window.dismiss();
			ShareWindow.customShare(this, SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.ll_share_qq:
			window.dismiss();
			ShareWindow.customQQShare(this, SHARE_MEDIA.QQ);
			break;
		case R.id.ll_share_qqzeon:
			window.dismiss();
			ShareWindow.customQQShare(this, SHARE_MEDIA.QZONE);
			break;
		case R.id.ll_details_copy:
			copyLink();
			break;
		default:
			break;
		}		
	}
	
	private void copyLink() {
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has a null label and holds only the share URL.
		clipboardManager.setPrimaryClip(ClipData.newPlainText(null, URL));
		Toast.makeText(this, "复制链接完成", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Wires the action bar: the message icon repeats the rl_me_ads behaviour, and settings opens
	 * MySettingActivity without the version extras.
	 */
	public void initActionBar() {
		
		findViewById(R.id.tv_bar_message).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!WxbHttpComponent.getInstance().isLoggedIn()) {
					WxbHttpComponent.loginRemind(MyActivity.this);
				} else {
					MobclickAgent.onEvent(MyActivity.this,
							"SystemMessage");
					MobclickAgent.onEvent(MyActivity.this,
							"SystemMessage1");
					Intent it = new Intent(MyActivity.this, NoticeActivity.class);
					startActivity(it);
				}
			}
		});
		
		findViewById(R.id.tv_bar_etting).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MyActivity.this,MySettingActivity.class);					
				startActivity(it);
			}
		});
	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK  
                && event.getAction() == KeyEvent.ACTION_DOWN) {  
            // Two presses within 2000 ms exit. With a press at 10000 ms, a second at 11500 ms
            // gives a gap of 1500, so the app finishes and the process ends; a second at 12500 ms
            // gives a gap of 2500, so it only toasts again and resets exitTime.
            if ((System.currentTimeMillis() - exitTime) > 2000) {  
                Toast.makeText(getApplicationContext(), "再按一次退出微小宝", Toast.LENGTH_SHORT)  
                        .show();  
                exitTime = System.currentTimeMillis();  
            } else {
            	finish();
                System.exit(0);      
            }  
            // Returning true consumes the back key, so the default finish never runs for it.
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    }
    
    private void judgeNewVersion(){
		WxbHttpComponent.getInstance().request("https://api.mpassist.example/client/androidcommonversion", new WxbHttpComponent.HttpCallback() {
			@Override
			public void exec(Response response) throws IOException {
				// The body is read inside the callback, and only the parsed object is handed to
				// the main thread.
				final String str = response.body().string();
				try {
					final JSONObject jsonObject=new JSONObject(str);
					new Handler(Looper
						.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try{
							// The installed versionCode from the package manager is compared with
							// the server's version_code.
							int old_version_code=getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
							String version ="";
							if(jsonObject.has("version"))
								version = jsonObject.getString("version");
							int new_version_code =0;
							if(jsonObject.has("version_code"))
								new_version_code = jsonObject.getInt("version_code");
							// Both a non-empty version name and a strictly higher code are needed.
							// With installed 12 and server 13 plus a name, hasNew becomes 1; a
							// missing version_code defaults to 0 and never counts as newer.
							if(!"".equals(version)&&old_version_code<new_version_code){
								// A missing package_path throws here before hasNew is set, and the
								// catch below only prints it.
								version_url = jsonObject.getString("package_path");
								hasNew = 1;
								MyActivity.this.version=version;
								findViewById(R.id.iv_me_new).setVisibility(View.VISIBLE);
							}				
						}catch(Exception e){
							e.printStackTrace();
						}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        });
    }

}
