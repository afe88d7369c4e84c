/*
 * Shows a QR code that the account's administrator scans to confirm a protected setting change,
 * then waits for the outcome. On start it checks that the current account has a login name and a
 * cookie, then chains three network steps: a ticket request, a uuid request that uses that ticket,
 * and a download of the QR image built from the ticket, the uuid and the code and type extras of
 * the launching intent. Once the image is shown, a VertifyIntentService is started with the
 * credentials, uuid, cookie and a Messenger around handler, and messages that come back through it
 * decide whether MainActivity opens. The decoded bitmap is kept in qrcode, so a later onStart
 * shows it again without downloading. The button saves that bitmap and opens WeChat.
 */
package com.solvevex.weixiaobao.newfunc;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MainActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.service.VertifyIntentService;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登入信息验证二维码页面
 */
public class VertifyCodeActivity extends BaseActivity {

	/**
	 * Intent used to start the polling service. It is built in gainQrode, and onStart drops any
	 * earlier one.
	 */
	private Intent loginSrv = null;
	private TextView bindalias = null;
	private ImageView qrcodeImageView;
	/**
	 * Passed unchanged to the service as currentCaller. onCreate sets it to 0 and nothing here
	 * changes it afterwards.
	 */
	private int currentCaller = 0;
	private TextView btn1;
	/**
	 * Decoded QR image. While it is non-null, onStart skips the whole network chain and redisplays
	 * it. It is also the bitmap the button saves.
	 */
	private Bitmap qrcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_qrcode);
		currentCaller = 0;
		this.bindalias = (TextView) this.findViewById(R.id.login_qrcode_account);
		this.qrcodeImageView = (ImageView) this.findViewById(R.id.login_qrcode);
		this.btn1 = (TextView) this.findViewById(R.id.button_1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (this.loginSrv != null) {
			this.loginSrv = null;
		}
		
		// Both the login account and the cookie must be non-empty. Otherwise a toast is shown and
		// no QR code is requested, so the screen stays without an image.
		final Account curAccount = WebchatComponent.getCurrentAccountInfo(); final String account = curAccount.getLoginAccount();
		if (account == null || account.length() == 0) {
			Toast.makeText(VertifyCodeActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String password = curAccount.getLoginPassword();
		
		String cookie = curAccount.getCookie();
		if (cookie == null || cookie.length() == 0) {
			Toast.makeText(VertifyCodeActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			return;
		}
		// 隐藏绑定账号显示，显示保护账号提示
		this.bindalias.setVisibility(View.GONE);
		TextView tv = (TextView)this.findViewById(R.id.login_qrcode_protect);
		tv.setVisibility(View.VISIBLE);
		tv.setText("请用管理员微信扫描以上二维码进行验证");
		this.bindBtnClick();

		if(qrcode!=null){
			/*********************** 已下载了二维码 ********************/
			this.qrcodeImageView.setImageBitmap(qrcode);
		}else{
			/*********************** 未下载二维码 ********************/
			MPWeixinUtil.getVertifyTicket(curAccount.getCookie(), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
				@Override
				public void exec(Response response) throws IOException {
					try {
						String resp = response.body().string();
						final JSONObject resJson = new JSONObject(resp);
						JSONObject base = resJson.getJSONObject("base_resp");
						int ret = base.getInt("ret");
						// A ret of 0 in base_resp means success. The ticket and operation_seq from
						// the same reply feed the uuid step. Any other ret only shows a failure
						// toast and nothing is retried.
						if (ret==0){
							String ticket = resJson.getString("ticket");
							String operationSeq = resJson.getString("operation_seq");
							getUUid(ticket, operationSeq, curAccount, account, password);

						}else{
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(VertifyCodeActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (JSONException e) {
						// Parse errors and any other exception are only logged, and the screen
						// stays without a QR code.
						Log.e("LoginJSONException", e.getMessage());
					} catch (Exception e) {
						Log.e("LoginException", e.getMessage());
					}
				}
			});
		}


	}

	/**
	 * 获取uuid
	 * @param ticket
	 * @param operationSeq
	 * @param curAccount
	 * @param account
	 * @param password
	 */
	private void getUUid(final String ticket, final String operationSeq, final Account curAccount, final String account, final String password) {
		// Second step: exchanges the ticket for a uuid using the same cookie and token. Only the
		// presence of a uuid key counts as success, and no ret field is checked. Only
		// JSONException is caught, so an IOException from gainQrode leaves this callback.
		MPWeixinUtil.getVertifyUuin(curAccount.getCookie(), curAccount.getToken(), ticket, new MPWeixinUtil.MPWeixinCallback() {
			@Override
			public void exec(Response response) throws IOException {
				try {
					String resp = response.body().string();
					final JSONObject resJson = new JSONObject(resp);
					if (resJson.has("uuid")){
						String uuid = resJson.getString("uuid");
						//获取二维码
						VertifyCodeActivity.this.gainQrode(uuid,ticket,curAccount,account,password,operationSeq);
					}else{
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(VertifyCodeActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 获取二维码
	 * @param uuid
	 * @param ticket
	 * @param curAccount
	 * @param account
	 * @throws IOException
	 */
	private void gainQrode(String uuid, String ticket, final Account curAccount, final String account, final String password, String operationSeq) throws IOException {
		//获取二维码
		String qrcodeUrl = "https://mp.weixin.qq.com/safe/safeqrcode?";
		// The query is built by plain concatenation with no encoding. A missing code or type extra
		// is inserted as the text null.
		qrcodeUrl = qrcodeUrl + "&ticket=" + ticket;
		qrcodeUrl = qrcodeUrl + "&uuid=" + uuid;
		qrcodeUrl = qrcodeUrl + "&action=change_protect_masssend";
		qrcodeUrl = qrcodeUrl + "&code=" + getIntent().getStringExtra("code");
		qrcodeUrl = qrcodeUrl + "&type=" + getIntent().getStringExtra("type");

		// The download runs synchronously inside the uuid callback. decodeByteArray returns null
		// when the bytes are not an image, and that null is what gets stored in qrcode.
		Response qrcodeResp = MPWeixinUtil.request(qrcodeUrl, curAccount.getCookie());
		byte[] qrcodeByte = qrcodeResp.body().bytes();
		this.qrcode = BitmapFactory.decodeByteArray(qrcodeByte, 0, qrcodeByte.length);
		// ImageView changes must happen on the UI thread, hence the post.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				qrcodeImageView.setImageBitmap(VertifyCodeActivity.this.qrcode);
			}

		});

        /*******************开启服务*****************/
		loginSrv = new Intent(this, VertifyIntentService.class);
		loginSrv.putExtra("account", account);
		loginSrv.putExtra("password", password);
		loginSrv.putExtra("Messenger", new Messenger(handler));
		loginSrv.putExtra("uuid", uuid);
		loginSrv.putExtra("cookie", curAccount.getCookie());
		loginSrv.putExtra("currentCaller", this.currentCaller);
		startService(loginSrv);
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the activity. A what of 1 means the scan succeeded and opens MainActivity.
	 * Every message, known or not, then finishes this screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bundle bundle = msg.getData();  //处理页面消息，确定跳转
			try {
				switch (msg.what) {
					case 1: {
						Toast.makeText(VertifyCodeActivity.this, "扫码成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(VertifyCodeActivity.this, MainActivity.class);
						startActivity(intent);
						break;
					}
					default:
						break;
				}
				VertifyCodeActivity.this.finish();
			} catch (Exception e) {
				Log.e("LoginQrCodeActivity", e.getMessage());
			}
		}
	};

	private void bindBtnClick()
	{
		// Saves the current bitmap first and ignores the result, then launches WeChat by package
		// name. If the package is missing the intent is null, and any exception from starting it
		// shows the failure toast.
		this.btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveQrcode();
				Intent intent = null;
				try
				{
					PackageManager packageManager = getPackageManager();
					intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
					startActivity(intent);
				}
				catch (Exception e)
				{
					Toast.makeText(VertifyCodeActivity.this, "打开微信失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private boolean saveQrcode()
	{
		return ToolUtil.saveFile(qrcode);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu stays empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button only closes the screen. A service that has already started is not
		// stopped here.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so that analytics records each period the screen is
		// visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
