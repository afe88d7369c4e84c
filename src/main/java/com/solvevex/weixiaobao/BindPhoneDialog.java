/*
 * Walks a user who signed in through an outside platform through a chain of dialogs that bind a
 * mobile number to an account. Each step inflates a layout and routes its buttons to the shared
 * onClick. It then builds a new dialog from the one reused builder and dismisses the previous
 * dialog before showing its own. Server calls run on new background threads and post back to the
 * main looper, where the returned errcode picks the next step: "0" leads to the code-and-password
 * step, "2" to password verification or re-entry of the number. The fields oldNumber and newNumber
 * carry the checked number between steps, and type chooses which server calls are used.
 */
package com.solvevex.weixiaobao;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;

import org.json.JSONObject;

public class BindPhoneDialog implements View.OnClickListener {

	private Context mContext;
	private View view1,view2,view3,view4,view5,view6;
	/**
	 * One builder serves every step; setView is replaced before each create, so each dialog gets
	 * only the view set just before it.
	 */
	private AlertDialog.Builder builder = null;
	/**
	 * Each dialog field is filled only when its step is built, and later steps dismiss these
	 * fields directly, so a step must already exist before a button that dismisses it can run.
	 */
	private AlertDialog dialog1 = null, dialog2 = null, dialog3 = null, dialog4 = null, dialog5 = null, dialog6 = null;
	private Button btnBind,btnBind2,btnCancle2,btnBind3,btnBind4,btnCancle4,btnBind5,btnCancle5,btnBind6;
	private EditText etPhone,etPassword,etPhone3,etPassword4,etCode,etPhone5;
	private TextView tvRemider,tvRemider2,tvRemider3,tvRemider5,tvRemider6,tvId;
	private ImageView ivClean;
	/**
	 * Each reminder text is appended to nickName and shown at the top of steps one, two, three,
	 * five and six.
	 */
	private String text1 = "，您还未绑定手机号，使用前请先绑定手机号，完成后可以：";
	private String text2 = "，我们检测到您的手机号已经绑定过微小宝账号，请验证您的身份：";
	private String text3 = "，您的手机号已经绑定过微小宝账号，请重新填写手机号：";
	private String text5 = "，您的手机号已经绑定过微小宝账号，且您取消了验证身份，请重新填写手机号：";
	private String text6 = "，您成功绑定了手机号，并填写了登录密码。";
	
	private String nickName = "";
	/**
	 * Set when the server answers errcode "2" for a number; the password step shows it and logs in
	 * with it.
	 */
	private String oldNumber = "";
	/**
	 * Set when the server answers errcode "0"; the code step binds it and the voice resend sends
	 * to it.
	 */
	private String newNumber = "";
	private String openId = "";
	private String token = "";
	private String platform_type = "";
	/**
	 * Zero selects getAuthCode and the code-based bind; any other value selects sendCode and the
	 * token-based bind.
	 */
	private int type = 0;
	
	/**
	 * The same code is stored as both openId and token; constructing the object builds and shows
	 * the first dialog at once.
	 */
	public BindPhoneDialog(Context mContext,int type, String code,String name, String platform_type) {
		this.mContext = mContext;
		this.openId = code;
		this.token = code;
		this.nickName = name;
		this.platform_type = platform_type;
		this.type = type;
		view1 = View.inflate(mContext, R.layout.dialog_bind_phone, null);
		builder = new AlertDialog.Builder(mContext);
		builder.setView(view1);
		initView1(view1);
	}
	
	@Override
	public void onClick(View v) {
		// Buttons from all six layouts share this listener, so dispatch is by view id only.
		switch (v.getId()) {
		case R.id.btn_bind:
			containPhoneNumber(dialog1,etPhone.getText().toString().trim());
			break;
		case R.id.btn_bind2:
			// An empty password is ignored without any message.
			String password = etPassword.getText().toString().trim();
			if (!TextUtils.isEmpty(password)) {
				bindPhoneNumber(dialog2,password);

			}
			break;
		case R.id.btn_bind_cancle2:
			initView5();
			break;
		case R.id.btn_bind3:
			containPhoneNumberHasQQ(etPhone3.getText().toString().trim());
			break;
		case R.id.btn_bind4:
			String code = etCode.getText().toString().trim();
			if (!TextUtils.isEmpty(code)) {
				// Both bind calls read newNumber, which containPhoneNumber or
				// containPhoneNumberHasQQ set before this step opened.
				if(type == 0){
					bindPhoneNumberbyCode(dialog4,code,etPassword4.getText().toString().trim());
				}else{
					bindPhoneNumberbyToken(dialog4,code,etPassword4.getText().toString().trim());
				}
			}
			break;
		case R.id.btn_bind5:
			containPhoneNumber(dialog5,etPhone5.getText().toString().trim());
			break;
		case R.id.btn_bind6:
			// The final step closes the dialog and, only when hosted by LoginActivity, finishes
			// that activity.
			dialog6.dismiss();
			if(mContext instanceof LoginActivity){
				LoginActivity activity = (LoginActivity) mContext;
				activity.finishActivity();
			}
			break;
		case R.id.btn_bind_cancle5:
			// Going back from step five rebuilds the password step and dismisses dialog5.
			initView2(dialog5);
			break;
		case R.id.btn_bind_cancle4:
			// The second button on the code step requests a voice code for newNumber rather than
			// closing the dialog.
			sendCodeCall(newNumber);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Binds newNumber with the token, code, password and nickname. On errcode "0" it stores the
	 * reply through setLoginInfo on the worker thread before posting the switch to the final step;
	 * otherwise it toasts the server's msg or the default text.
	 */
	private void bindPhoneNumberbyToken(final AlertDialog dialog, final String code, final String password) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject reply = WxbHttpComponent.getInstance().bindPhoneNumberbyToken(token,newNumber,code,password,nickName);
					String errcode = reply.getString("errcode");
					String msg = "手机号已被占用！";
					if(reply.has("msg")){
						msg = reply.getString("msg");
					}
					if("0".equals(errcode)){
						WxbHttpComponent.getInstance().setLoginInfo(reply);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
								
								@Override
								public void run() {
									initView6(newNumber,dialog);
								}
							});
					}else{
						final String message = msg;
						
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					// Any exception, including a reply without errcode, ends in the generic
					// network toast.
					e.printStackTrace();
					showNetworkError();
				}
			}
		}).start();
	}

	/**
	 * Posts to the main looper so worker threads can call it.
	 */
	private void showNetworkError() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Reads errcode as an int. On zero it posts the final step first and then logs in with
	 * newNumber and the password on this worker thread, so the final dialog can appear before that
	 * login returns.
	 */
	private void bindPhoneNumberbyCode(final AlertDialog dialog, final String code, final String password) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject reply;
				try {
					reply = WxbHttpComponent.getInstance().bindPhoneNumberbyCode(platform_type,openId,newNumber,code,password,nickName);
					int errcode = reply.getInt("errcode");
					if(errcode==0){
						new Handler(Looper.getMainLooper()).post(new Runnable() {
								
								@Override
								public void run() {
									initView6(newNumber,dialog);
								}
							});

						WxbHttpComponent.getInstance().login(newNumber, password);
					}else{
						String msg = "绑定失败";
						if(reply.has("msg")){
							msg = reply.getString("msg");
						}
						ToastUtils.showToast(mContext, msg);
					}
						
				} catch (Exception e) {
					e.printStackTrace();
					showNetworkError();
				}
			}
		}).start();
	}

	/**
	 * Asks for the code by voice to the given number; any failure is only printed, and the user
	 * sees nothing.
	 */
	private void sendCodeCall(final String phoneNumber) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(type ==0){
						WxbHttpComponent.getInstance().getAuthCode(phoneNumber,"voice");
					}else{
						WxbHttpComponent.getInstance().sendCode(phoneNumber,"voice");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}

	/**
	 * Used by step three. Empty input does nothing; anything but 11 characters starting with "1"
	 * gets a format toast, so a 10-digit entry or one starting with "2" is rejected. A text code
	 * is then requested through sendCode.
	 */
	private void containPhoneNumberHasQQ(final String phoneNumber) {
		if(!TextUtils.isEmpty(phoneNumber)){
			if(phoneNumber.length() != 11 || !phoneNumber.startsWith("1")){
				ToastUtils.showToast(mContext, "请输入准确的手机格式");
			}else{
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							JSONObject reply = WxbHttpComponent.getInstance().sendCode(phoneNumber,"text");
							final String errcode = reply.getString("errcode");
							new Handler(Looper.getMainLooper()).post(new Runnable() {
									
									@Override
									public void run() {
										// Errcode "2" records oldNumber, clears the field and
										// keeps step three open; "0" stores newNumber and opens
										// the code step; any other errcode changes nothing.
										if("2".equals(errcode)){
											oldNumber = phoneNumber;
											etPhone3.setText("");
											ToastUtils.showToast(mContext, "该手机号已注册用户");
										}else if("0".equals(errcode)){
											newNumber = phoneNumber;
											initView4(dialog3);
										}
									}
								});
						} catch (Exception e) {
							e.printStackTrace();
							showNetworkError();
						}
						
					}
				}).start();
			}
		}
	}

	/**
	 * Same format check as containPhoneNumberHasQQ, but the text code is requested through
	 * getAuthCode. Steps one and five call it, each passing its own dialog to be dismissed.
	 */
	private void containPhoneNumber(final AlertDialog dialog,final String phoneNumber) {
		if(!TextUtils.isEmpty(phoneNumber)){
			if(phoneNumber.length() != 11 || !phoneNumber.startsWith("1")){
				ToastUtils.showToast(mContext, "请输入准确的手机格式");
			}else{
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							JSONObject reply = WxbHttpComponent.getInstance().getAuthCode(phoneNumber,"text");
							final String errcode = reply.getString("errcode");
							String msg = "绑定失败";
							if(reply.has("msg")){
								msg = reply.getString("msg");
							}
							final String message = msg;
							new Handler(Looper.getMainLooper()).post(new Runnable() {
									
									@Override
									public void run() {
										if("2".equals(errcode)){
											oldNumber = phoneNumber;
											// A taken number leads to password verification when
											// type is 0; otherwise it leads to step three, which
											// dismisses dialog1.
											if(type == 0){
												initView2(dialog);
											}else{
												initView3();
											}
										}else if("0".equals(errcode)){
											newNumber = phoneNumber;
											initView4(dialog);
										}else{
											ToastUtils.showToast(mContext, message);
										}
									}
								});
						} catch (Exception e) {
							e.printStackTrace();
							showNetworkError();
						}
						
					}
				}).start();
			}
		}			
	};
	
	/**
	 * Checks the password by logging in as oldNumber first. Only if that login returns errcode 0
	 * does it bind oldNumber with platform_type and openId.
	 */
	private void bindPhoneNumber(final AlertDialog dialog,final String password) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					JSONObject json = WxbHttpComponent.getInstance().login(oldNumber, password);
					int errcode = json.getInt("errcode");
					if(errcode == 0){
						JSONObject reply = WxbHttpComponent.getInstance().bindPhoneNumber(platform_type,openId,oldNumber, password);
						String errcode_bind = reply.getString("errcode");
						String msg = "绑定失败";
						if(reply.has("msg")){
							msg = reply.getString("msg");
						}
						if("0".equals(errcode_bind)){
							new Handler(Looper.getMainLooper()).post(new Runnable() {
									
									@Override
									public void run() {
										// Success saves and shows oldNumber, since the existing
										// account was kept.
										initView6(oldNumber,dialog);
									}
								});
						}else{
							final String message = msg;
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}else{
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(mContext, "密码错误！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					String msg = "";
					if(e.getMessage()!=null){
						msg = e.getMessage();
					}
					// An exception shows the same password toast as a failed login.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mContext, "密码错误！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
		
	}

	/**
	 * Saves the bound number under "wxb_login_account" before building the last dialog.
	 */
	private void initView6(String number,AlertDialog dialog) {
		SPUtils.put(mContext,"wxb_login_account", number);
		view6 = View.inflate(mContext, R.layout.dialog_bind_phone6, null);
		btnBind6 = (Button) view6.findViewById(R.id.btn_bind6);
		tvRemider6 = (TextView) view6.findViewById(R.id.tv_bind_reminder6);
		btnBind6.setOnClickListener(this);
		tvRemider6.setText(nickName+text6);
		builder.setView(view6);
		dialog6 = builder.create();
		dialog.dismiss();
		dialog6.show();
		dialog6.setCanceledOnTouchOutside(false);
		// The last dialog cannot be cancelled, so its button is the only way out.
		dialog6.setCancelable(false);
	}

	private void initView5() {
		view5 = View.inflate(mContext, R.layout.dialog_bind_phone5, null);
		btnBind5 = (Button) view5.findViewById(R.id.btn_bind5);
		btnCancle5 = (Button) view5.findViewById(R.id.btn_bind_cancle5);
		tvRemider5 = (TextView) view5.findViewById(R.id.tv_bind_reminder5);
		etPhone5 = (EditText) view5.findViewById(R.id.et_bind_phone5);
		btnBind5.setOnClickListener(this);
		btnCancle5.setOnClickListener(this);
		tvRemider5.setText(nickName+text5);
		builder.setView(view5);
		dialog5 = builder.create();
		// Only the cancel button on step two opens this step, so dialog2 is the one to dismiss.
		dialog2.dismiss();
		dialog5.show();
		dialog5.setCanceledOnTouchOutside(false);
		dialog5.setCancelable(true);
	}
	
	/**
	 * Has no reminder text; it collects the code and a new password for newNumber.
	 */
	private void initView4(AlertDialog dialog) {
		view4 = View.inflate(mContext, R.layout.dialog_bind_phone4, null);
		btnBind4 = (Button) view4.findViewById(R.id.btn_bind4);
		btnCancle4 = (Button) view4.findViewById(R.id.btn_bind_cancle4);
		etPassword4 = (EditText) view4.findViewById(R.id.et_bind_password4);
		etCode = (EditText) view4.findViewById(R.id.et_bind_code);
		btnBind4.setOnClickListener(this);
		btnCancle4.setOnClickListener(this);
		builder.setView(view4);
		dialog4 = builder.create();
		dialog.dismiss();
		dialog4.show();
		dialog4.setCanceledOnTouchOutside(false);
		dialog4.setCancelable(true);
	}
	
	private void initView3() {
		view3 = View.inflate(mContext, R.layout.dialog_bind_phone3, null);
		btnBind3 = (Button) view3.findViewById(R.id.btn_bind3);
		tvRemider3 = (TextView) view3.findViewById(R.id.tv_bind_reminder3);
		etPhone3 = (EditText) view3.findViewById(R.id.et_bind_phone3);
		btnBind3.setOnClickListener(this);
		tvRemider3.setText(nickName+text3);
		builder.setView(view3);
		dialog3 = builder.create();
		// Always dismisses dialog1, whichever step led here.
		dialog1.dismiss();
		dialog3.show();
		dialog3.setCanceledOnTouchOutside(false);
		dialog3.setCancelable(true);
	}
	
	private void initView2(AlertDialog dialog) {
		view2 = View.inflate(mContext, R.layout.dialog_bind_phone2, null);
		btnBind2 = (Button) view2.findViewById(R.id.btn_bind2);
		btnCancle2 = (Button) view2.findViewById(R.id.btn_bind_cancle2);
		etPassword = (EditText) view2.findViewById(R.id.et_bind_password);
		tvRemider2 = (TextView) view2.findViewById(R.id.tv_bind_reminder2);
		tvId = (TextView) view2.findViewById(R.id.tv_bind_id);
		btnBind2.setOnClickListener(this);
		btnCancle2.setOnClickListener(this);
		tvRemider2.setText(nickName+text2);
		// Shows oldNumber so the user knows which account's password is asked for.
		tvId.setText(oldNumber);
		builder.setView(view2);
		dialog2 = builder.create();
		dialog.dismiss();
		dialog2.show();
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.setCancelable(true);
	}

	/**
	 * The builder already holds view1 from the constructor, so create here yields the first
	 * dialog.
	 */
	private void initView1(View view) {
		btnBind = (Button) view.findViewById(R.id.btn_bind);
		etPhone = (EditText) view.findViewById(R.id.et_bind_phone);
		tvRemider = (TextView) view.findViewById(R.id.tv_bind_reminder);
		btnBind.setOnClickListener(this);
		tvRemider.setText(nickName+text1);
		dialog1 = builder.create();
		dialog1.show();
		dialog1.setCanceledOnTouchOutside(false);
		dialog1.setCancelable(true);
	}


}
