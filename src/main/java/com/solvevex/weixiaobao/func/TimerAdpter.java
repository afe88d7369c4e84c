/*
 * Backs a list of scheduled mass-send records held in a JSONArray, building one row per record
 * with its send time, account name, title, count and a status of failed, waiting or sent. Failed
 * and waiting rows get an edit link. If the record's account is the current one, the link opens
 * TimingSettingActivity with the record; otherwise a dialog offers to switch to a stored matching
 * account or to log in with the record's credentials. That login chains several mp.weixin.qq.com
 * requests, refreshing the shared cookie after each one, then saves or updates the Account, writes
 * its logo to private storage and makes it current.
 */
package com.solvevex.weixiaobao.func;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.TimingSettingActivity;
import com.solvevex.weixiaobao.component.WebChatLoginComponent;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.utils.GsonUtil;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimerAdpter extends BaseAdapter {
	/**
	 * Records shown by the list; clear replaces it with a new empty array and addAllData appends
	 * to it in place.
	 */
	private JSONArray mData;  
	private Context mContext;
	/**
	 * Passed through unchanged to TimingSettingActivity as the message_tag extra when a row is
	 * edited.
	 */
	private int message_tag;
	public TimerAdpter(JSONArray data, Context context,int messageTag){   
		mData = data;  
		mContext = context; 
		message_tag=messageTag;
	}  

	@Override  
	public int getCount() {   
		// A null array counts as zero rows, so the list can be built before any data arrives.
		return mData == null ? 0 : mData.length();  
	}  

	@Override
	public JSONObject getItem(int position) {
		// Returns null when the array is null or the position is out of range, because the
		// exception is swallowed; getView then fails inside its own try and returns an unfilled
		// row.
		JSONObject object = null;
		try {
			object = mData.getJSONObject(position);
		} catch (Exception e) {
		}
		return object;
	}  

	@Override  
	public long getItemId(int position) {  
		return position;  
	} 

	@Override  
	public View getView(final int position, View convertView, ViewGroup parent) {  
		try {
			// A fresh row is inflated on every call and convertView is ignored, so the view holds
			// no state from an earlier position.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_func_timer_item, parent, false);  
			final JSONObject row = getItem(position); 

			TextView send_datetime = (TextView)convertView.findViewById(R.id.send_datetime);
			TextView send_status = (TextView)convertView.findViewById(R.id.send_status);
			TextView total = (TextView)convertView.findViewById(R.id.total);
			TextView title = (TextView)convertView.findViewById(R.id.title1);
			TextView error = (TextView)convertView.findViewById(R.id.error);

			// A missing send_time becomes 0, which is formatted like any other stored value.
			int send_time = row.has("send_time") ? row.getInt("send_time") : 0;
			send_datetime.setText(ToolUtil.formatDataTime(send_time,"yyyy-MM-dd HH:mm:ss"));

			ImageView divider2 = (ImageView)convertView.findViewById(R.id.divider_2);

			TextView wx_name = (TextView)convertView.findViewById(R.id.wx_name);
			wx_name.setText(row.has("wx_name") ? row.getString("wx_name") : "");
			TextView setting =  (TextView)convertView.findViewById(R.id.setting);
			// Status mapping: -1 means failed, 0 means waiting, and anything else means sent. A
			// row with no status key keeps -1 and is therefore shown as failed, with an empty
			// reason.
			int status = -1;
			boolean isShowSettingBtn=false;
			if(row.has("status")){
				status = row.getInt("status");
			}
			if(status==-1){
				String fail_msg = row.has("fail_message") ? row.getString("fail_message") : "";
				send_status.setText(Html.fromHtml("<font color=\"red\">群发失败</font>"));
				error.setVisibility(View.VISIBLE);
				divider2.setVisibility(View.VISIBLE);
				error.setText(Html.fromHtml("<font color=\"red\">失败原因:"+fail_msg+"</font>"));
				// Only failed and waiting records can be edited; sent records hide the setting
				// link further down.
				isShowSettingBtn=true;
			}else if(status==0){
				send_status.setText(Html.fromHtml("<font color=\"#ffc817\">等待群发</font>"));
				divider2.setVisibility(View.GONE);
				error.setVisibility(View.GONE);
				isShowSettingBtn=true;
			}else{
				send_status.setText(Html.fromHtml("<font color=\"#46C68B\">群发成功</font>"));
				divider2.setVisibility(View.GONE);
				error.setVisibility(View.GONE);
			}
			//当前操作的authorizer_id
			String authorizer_id=row.getString("authorizer_id");
			if(isShowSettingBtn){
				setting.setVisibility(View.VISIBLE);
				setting.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						MobclickAgent.onEvent(TimerAdpter.this.mContext, "EditTimingMassanding1");
						try {
							Account curAccount = WebchatComponent.getCurrentAccountInfo();
							String OriginalUsername=row.getString("raw_id");
							// raw_id is compared against the original username of the account now
							// in use; this decides between editing directly and the switch dialog.
							if(OriginalUsername.equals(curAccount.getOriginalUsername())){
								Intent it = new Intent(mContext, TimingSettingActivity.class);
								// The full record goes across as a JSON string, together with the
								// authorizer id and the adapter's tag.
								it.putExtra("update_row", row.toString());
								it.putExtra("auth_id", authorizer_id);
								it.putExtra("message_tag", message_tag);
								mContext.startActivity(it);
							}else{
								// Looks up stored accounts by original username; the result
								// decides whether the dialog offers add-and-switch or a plain
								// switch.
								final List<Account> accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryForEq("original_username", OriginalUsername);
								// The cast requires the adapter's context to be an
								// AppCompatActivity; any other context throws, and the catch below
								// only prints the error.
								final AppCompatActivity mContextLocal=(AppCompatActivity)mContext;
								final AlertDialog.Builder builder = new AlertDialog.Builder(mContextLocal);
								LayoutInflater inflater = mContextLocal.getLayoutInflater();
								View noticeView = inflater.inflate(R.layout.dialog_timer_setting_notice, null);
								builder.setView(noticeView);
								final AlertDialog alertDialog = builder.create();
								TextView errMsg = (TextView)noticeView.findViewById(R.id.err_msg);
								Button yesBtn=(Button)noticeView.findViewById(R.id.yes_btn);
								Button noBtn=(Button)noticeView.findViewById(R.id.no_btn);
								if(accounts.size()==0){
									errMsg.setText("此公众号还未添加，请添加并切换后可修改配置。");
									yesBtn.setText("一键添加并切换");
									yesBtn.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											try {
												// Uses the username and encrypted password stored in
												// the record itself. The dialog is dismissed whether
												// or not login starts.
												TimerAdpter.this.login(row.getString("username"),row.getString("password"));
											} catch (Exception e) {
												e.printStackTrace();
											}
											alertDialog.dismiss();
										}
									});
								}else{
									//切换公众号
									final Account amodel=accounts.get(0);
									errMsg.setText("当前定时群发设置的公众号与当前登录公众号不一致，请进行切换。");
									yesBtn.setText("切换到该公众号");
									yesBtn.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											// The switch simply makes the stored account current,
											// with no network request.
											WebchatComponent.setCurrentAccount(amodel);
											alertDialog.dismiss();
										}
									}); 
								}
								noBtn.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										alertDialog.dismiss();
									}	
								});
								alertDialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}else{
				setting.setVisibility(View.GONE);
			}

			// total_count is read as a string, and a missing key shows 0.
			total.setText((row.has("total_count")) ? row.getString("total_count") : "0");
			title.setText((row.has("title")) ? row.getString("title") : "");
		} catch (Exception e) {

		}
		return convertView;  
	}


	/**
	 * Appends each object to the existing array without notifying observers, unlike clear. A null
	 * array or a non-object element ends the loop early and returns false, and any items already
	 * added stay in place.
	 */
	public boolean addAllData(JSONArray data){
		try {
			for (int i =0;i< data.length();i++) {
				mData.put(data.getJSONObject(i));
			}
			return true;
		} catch (Exception e) {

		}
		return false;
	}

	public boolean clear(){
		mData = new JSONArray();
		notifyDataSetChanged();
		return true;
	}
	
	//一键添加并切换
	private void login(String username,String password){
		// The account name is set before the checks, so it is already stored even when login is
		// refused.
		WebChatLoginComponent.setAccount(username);
		// An empty username or password aborts with a toast and makes no network request.
		if(username.length()==0 || password.length()==0){
			//说明一键登录看不到该公众号，需要去账号管理中心添加
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "添加失败，请到账号管理中添加！", Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			// The stored password is decrypted into an MD5 digest, which must be 32 hex characters
			// long; any other length aborts with the same toast as a missing credential.
			final String pwdMd5 = ToolUtil.aesDecrypt(password,ToolUtil.aesPassword);
			if(pwdMd5.length()!=32){
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(mContext, "添加失败，请到账号管理中添加！", Toast.LENGTH_SHORT).show();
					}
				});
			}else{
				WebChatLoginComponent.loginWithMd5Pwd(pwdMd5, "", new WebChatLoginComponent.WechatCallback(){
					String message = null;
					@Override
					public void exec(Response response) throws IOException {
						WebChatLoginComponent.LoginResponsObj responseObj =  GsonUtil.JsonToObj(response.body().string(), WebChatLoginComponent.LoginResponsObj.class);
						// Without base_resp no message is shown at all. Otherwise ret selects the
						// message, and the toast at the end shows it for every branch.
						if(null != responseObj.base_resp){
							switch (responseObj.base_resp.ret){
								case 0://success
									try {
										//切换到读模板,需要关闭手机扫码登录
										if(responseObj.redirect_url.indexOf("/cgi-bin/readtemplate")!=-1){
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												public void run() {
													Toast.makeText(mContext, "设置定时群发需要关闭扫码登录", Toast.LENGTH_SHORT).show();
												}
											});
											return;
										}
										Uri uri = Uri.parse(responseObj.redirect_url);

										// The session token is taken from the redirect URL's
										// query; the settings, analytics and logo requests all
										// reuse it.
										String token = uri.getQueryParameter("token");
										String SettingUrl = "https://mp.weixin.qq.com/cgi-bin/settingpage?t=setting/index&action=index&token="+token+"&lang=zh_CN&f=json";

										// Loads the redirect page as JSON with the login cookie.
										// Its Set-Cookie headers then replace the shared cookie,
										// so the settings request carries the updated session.
										Response respHome = MPWeixinUtil.request("https://mp.weixin.qq.com"+responseObj.redirect_url+"&f=json",WebChatLoginComponent.getWechatCookie());
										JSONObject retJsonHome = new JSONObject(respHome.body().string());
										JSONObject baseRespHome = retJsonHome.getJSONObject("base_resp");
										// A non-zero ret throws, so case 0 ends with the
										// login-failed message and nothing is saved.
										if (baseRespHome.getInt("ret") != 0) {
											throw new Exception("登录失败");
										}
										WebChatLoginComponent.setWechatCookie(respHome.headers("Set-Cookie"));

										Response resp = MPWeixinUtil.request(SettingUrl,WebChatLoginComponent.getWechatCookie());

										JSONObject retJson = new JSONObject(resp.body().string());
										JSONObject baseResp = retJson.getJSONObject("base_resp");
										if (baseResp.getInt("ret") != 0) {
											throw new Exception("登录失败");
										}

										// The cookie is replaced again here, and that version is
										// later stored on the account and used for the logo
										// request.
										WebChatLoginComponent.setWechatCookie(resp.headers("Set-Cookie"));

										java.util.Calendar calendar=java.util.Calendar.getInstance();
										// The day is yesterday in yyyy-MM-dd form and serves as
										// both the begin and end date, so the gender query covers
										// a single day.
										calendar .add(Calendar.DATE,-1);
										java.util.Date date=calendar.getTime();
										String day=new SimpleDateFormat("yyyy-MM-dd").format(date);

										//请求性别分布的数据
										String SexUrl = "https://mp.weixin.qq.com/misc/useranalysis?action=attr&begin_date="+day+"&end_date="+day+"&token="+token+"&lang=zh_CN&f=json";
										Response respSex = MPWeixinUtil.request(SexUrl,WebChatLoginComponent.getWechatCookie());
										JSONObject retJsonSex = new JSONObject(respSex.body().string());
										String male_num = "0";//男
										String female_num = "0";//女
										if(retJsonSex.has("user_portrait")){
											JSONObject baseRespSex = retJsonSex.getJSONObject("user_portrait");
											if(baseRespSex.has("list")){
												JSONArray list = baseRespSex.getJSONArray("list");
												if(list.length()>0){
													JSONObject object = list.getJSONObject(0);
													if(object.has("genders")){
														JSONArray genders = object.getJSONArray("genders");
														// attr_value 1 supplies the male count and 2 the
														// female count; other values are ignored. Either
														// count stays at 0 when its entry or any enclosing
														// key is missing.
														for(int i=0;i<genders.length();i++){
															JSONObject type = genders.getJSONObject(i);
															String tip = type.getString("attr_value");
															if("1".equals(tip)){
																male_num=type.getString("user_count");
															}else if("2".equals(tip)){
																female_num = type.getString("user_count");
															}
														}
													}
												}
											}
										}

										JSONObject userInfo = retJson.getJSONObject("user_info");
										JSONObject settingInfo = retJson.getJSONObject("setting_info");

										String OriginalUsername = settingInfo.getString("original_username");

										List<Account> accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryForEq("original_username", OriginalUsername);
										Account amodel;
										// A new Account gets only its original username here. All
										// other fields below are set on both new and existing
										// accounts, so a repeated login updates the same record.
										if(accounts.size()==0){
											amodel = new Account();
											amodel.setOriginalUsername(settingInfo.getString("original_username"));
										}else{
											amodel = accounts.get(0);
										}
										//保存登录账号和密码
										amodel.setLoginAccount(WebChatLoginComponent.getAccount());
										// The decrypted digest is stored, not the encrypted string
										// taken from the record.
										amodel.setLoginPassword(pwdMd5);

										amodel.setCookie(WebChatLoginComponent.getWechatCookie());
										amodel.setToken(token);
										amodel.setUserName(settingInfo.getString("username"));
										amodel.setNickName(userInfo.getString("nick_name"));
										amodel.setFakeId(userInfo.getString("fake_id"));
										amodel.setIsWxVerify(userInfo.getInt("is_wx_verify"));
										amodel.setIsVip(userInfo.getInt("is_vip"));
										amodel.setServiceType(userInfo.getInt("service_type"));
										// Any missing nested key throws before the save, so a
										// partial profile is never written.
										amodel.setLocationInfo(settingInfo.getJSONObject("location_info").getString("position"));
										amodel.setContractorInfo(settingInfo.getJSONObject("contractor_info").getString("name"));
										amodel.setIntroSignature(settingInfo.getJSONObject("intro").getString("signature"));
										amodel.setMaleFansNum(male_num);
										amodel.setFemaleFansNum(female_num);

										//请求公众账号图标
										Response image = MPWeixinUtil.request("https://mp.weixin.qq.com/misc/getheadimg?fakeid="+amodel.getFakeId()+"&lang=zh_CN&token="+amodel.getToken(),amodel.getCookie());
										// A failed logo response closes the body and throws, which
										// also skips saving the account and switching to it.
										if (!image.isSuccessful()){
											image.body().close();
											throw new IOException("Unexpected code " + image);
										}

										// The logo is written to app-private storage as logo_
										// followed by the fake id, overwriting any earlier file
										// with that name.
										FileOutputStream outputStream = mContext.openFileOutput("logo_" + amodel.getFakeId(), Context.MODE_PRIVATE);
										try {
											outputStream.write(image.body().bytes());
										} finally {
											outputStream.close();
										}

										// The account is saved only after the logo has been
										// written, and it becomes current only after the save.
										DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(amodel);
										//设置为登录后公众号
										WebchatComponent.setCurrentAccount(amodel);
										message = "账号["+amodel.getLoginAccount()+"]登录成功";
									} catch (Exception e) {
										// Any failure inside the success path becomes the toast
										// text, so the user sees the exception message in place of
										// the success message.
										message = e.getMessage();
										e.printStackTrace();
									}
									break;
								// Each login error appears under two codes, and each pair maps to
								// one message.
								case -27:
								case 200027:
									message = "验证码错误";
									break;
								case -23:
								case 200023:
								case 200021:
								case 200002:
									message = "账号或者密码错误";
									break;
								case -7:
								case 200007:
									message = "访问受限，请切换网络再测试一下";
									break;
								case -8:
								case 200008:
									message = "需要输入验证码，请到账号管理中心进行添加账号";
									break;
								default:
									// Unlisted codes show the raw ret value and err_msg.
									message = "异常 : ["+responseObj.base_resp.ret+":"+responseObj.base_resp.err_msg+"]";
									break;
							}
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									// Uses the application context, so the toast still shows even
									// if the activity has gone.
									Toast toast = Toast.makeText(MyApplication.getMyContext(),message, Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							});
						}
					}
				});
			} 
		}
	}
}
