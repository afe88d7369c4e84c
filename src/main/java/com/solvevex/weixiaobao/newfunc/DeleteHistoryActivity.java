/*
 * Fetches a verification QR code for deleting one published article, shows it, and reacts to the
 * scan result. showQrcode sends the article's msgid and idx to get a qrcheck_ticket. gainQrode
 * then downloads the code image with that ticket and starts DeleteHistoryService, passing it a
 * Messenger that wraps handler so the service's result messages land here. The decoded bitmap is
 * kept in qrcode, so onStart reuses it instead of asking for a new ticket, while a cancelled scan
 * asks for a fresh one. The button saves the image and opens the package com.tencent.mm.
 */
package com.solvevex.weixiaobao.newfunc;

import android.content.Intent;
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
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.service.DeleteHistoryService;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;

import org.json.JSONObject;

public class DeleteHistoryActivity extends BaseActivity {
	private ImageView qrcodeImageView;
	private TextView btn1;
	/**
	 * Decoded code image. It is set on the callback's thread in gainQrode and read on the main
	 * thread, and stays null until the first download succeeds.
	 */
	private Bitmap qrcode;
	/**
	 * Intent for the most recently started DeleteHistoryService, carrying the ticket and the
	 * Messenger.
	 */
	private Intent loginSrv = null;
	private TextView bindalias = null;
	/**
	 * Gets result codes through the Messenger built in gainQrode. Codes 1 to 3 each show a toast;
	 * 1 also broadcasts DELETE_HISTORY_ARTICLE and finishes, 2 requests a new ticket and image,
	 * and 3 finishes. Any other code is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Object obj = msg.what;
			Bundle bundle = msg.getData();

			try {
				switch (msg.what) {
				case 1:
					// 扫码成功
					Toast.makeText(DeleteHistoryActivity.this, "扫码成功",
							Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent("DELETE_HISTORY_ARTICLE"));
					finish();
					break;
				case 2:
					// 扫码取消
					Toast.makeText(DeleteHistoryActivity.this, "已取消扫码，请重新尝试扫码",
							Toast.LENGTH_SHORT).show();
					// Starts the whole ticket, image and service sequence again, so another
					// service instance is started with the new ticket.
					showQrcode();
					break;
				case 3:
					// 发送操作申请
					Toast.makeText(DeleteHistoryActivity.this, "已发送操作申请，请等待管理员进行删除操作",
							Toast.LENGTH_LONG).show();
					finish();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e("LoginQrCodeActivity", e.getMessage());
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_history_qrcode);
		bindalias = (TextView) findViewById(R.id.login_qrcode_account);
		qrcodeImageView = (ImageView) findViewById(R.id.login_qrcode);
		btn1 = (TextView) findViewById(R.id.button_1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Only drops the reference to the earlier service intent; the service itself is not
		// stopped here.
		if (loginSrv != null) {
			loginSrv = null;
		}
		bindalias.setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.login_qrcode_protect);
		tv.setVisibility(View.VISIBLE);
		tv.setText("请用管理员或运营者微信扫描以上二维码进行验证");
		bindBtnClick();
		// A bitmap from an earlier start is reused, so coming back to this screen does not request
		// a new ticket.
		if (qrcode != null) {
			qrcodeImageView.setImageBitmap(qrcode);
		} else {
			showQrcode();
		}

	}

	private void showQrcode() {
		// The current account's cookie and token authorize both this ticket request and the later
		// image download.
		final Account curAccount = WebchatComponent.getCurrentAccountInfo();
		Intent intent = getIntent();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("msgid", intent.getStringExtra("msgid"));
			// Both idx and i come from the same extra, with i one less: idx 2 sends i 1, and a
			// missing extra sends idx 0 and i -1.
			jsonObject.put("idx", intent.getIntExtra("idx", 0));
			jsonObject.put("i", intent.getIntExtra("idx", 0) - 1);
			MPWeixinUtil.safeqrcodeAction(curAccount.getCookie(),
					curAccount.getToken(), 65, "getticket",
					jsonObject.toString(),
					new MPWeixinUtil.MPWeixinCallback() {

						@Override
						public void exec(Response response) throws IOException {
							// This may run off the main thread, so toasts are posted to the main
							// looper. A reply without qrcheck_ticket, a parse error or any
							// exception thrown from gainQrode all end in the same failure toast.
							try {
								String resp = response.body().string();
								JSONObject resJson = new JSONObject(resp);

								if (resJson.has("qrcheck_ticket")) {
									String qrcheck_ticket = resJson.getString("qrcheck_ticket");
									gainQrode(curAccount, qrcheck_ticket);
								}else{
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(DeleteHistoryActivity.this, "获取二维码失败", Toast.LENGTH_SHORT).show();
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(DeleteHistoryActivity.this, "获取二维码失败", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Blocks on the image request, so it must be called off the main thread, as it is from the
	 * callback. If the request throws, no service is started.
	 */
	private void gainQrode(Account curAccount, final String qrcheck_ticket) throws Exception{
		String qrcodeUrl = "https://mp.weixin.qq.com/cgi-bin/safeqrcode?action=getqrcode&size=165";
		qrcodeUrl = qrcodeUrl + "&qrcheck_ticket=" + qrcheck_ticket;
		qrcodeUrl = qrcodeUrl + "&token=" + curAccount.getToken();
		Response qrcodeResp = MPWeixinUtil.request(qrcodeUrl,
				curAccount.getCookie());
		byte[] qrcodeByte = qrcodeResp.body().bytes();
		// decodeByteArray returns null for bytes that are not an image, which leaves qrcode null
		// and the view empty.
		qrcode = BitmapFactory.decodeByteArray(qrcodeByte, 0, qrcodeByte.length);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				qrcodeImageView.setImageBitmap(qrcode);
			}
		});

		// The Messenger is the path by which the service's results reach handler on the main
		// thread.
		loginSrv = new Intent(this, DeleteHistoryService.class);
		loginSrv.putExtra("Messenger", new Messenger(handler));
		loginSrv.putExtra("qrcheck_ticket", qrcheck_ticket);
		startService(loginSrv);
	}

	private void bindBtnClick() {
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the current image first; qrcode may still be null if no download has
				// finished.
				saveQrcode();
				try {
					// getLaunchIntentForPackage returns null when the package is not installed,
					// and the failing startActivity call is caught to show the error toast.
					Intent intent = getPackageManager()
							.getLaunchIntentForPackage("com.tencent.mm");
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(DeleteHistoryActivity.this, "打开微信失败",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private boolean saveQrcode() {
		return ToolUtil.saveFile(qrcode);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	protected void onResume() {
		super.onResume();
		// Must stay paired with the onPause call for analytics session timing.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
