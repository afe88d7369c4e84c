/*
 * Lets the user pick a send moment and, for the default type 10, a material item, then schedules a
 * timed mass send through requests to the WeChat public platform. onCreate reads preset content
 * from the launch intent, setView wires the two picker rows, and the save menu item calls
 * messageSend. messageSend chains network checks and ends in sendOtherMsg, in a confirmation
 * dialog that calls send, or in TimerSendQrcodeActivity. A result for request code 10 or a
 * TIME_SEND_FINISH broadcast closes the screen. The fields datetimeStr, newAppId and sendType are
 * the state these steps share.
 */
package com.solvevex.weixiaobao.func;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.WechatMaterialAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.mass.MassActivity;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.solvevex.weixiaobao.view.ShowTipsDialog;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: TimerEditorActivity
 * @Description:定时群发设置页
 */
public class TimerEditorActivity extends BaseActivity {

	/**
	 * Rows that open the date-time dialog and the material picker; initView looks them up, so
	 * setView must run after it.
	 */
	private RelativeLayout datetimePicker;
	private RelativeLayout materialPicker;

	private TextView datetimeText;
	private TextView materialText;

	@Bind(R.id.tv_tip) TextView tvTip;
	@Bind(R.id.view_material_picker) View viewMaterialPicker;

	/**
	 * Chosen moment as "yyyy-MM-dd HH:mm". It is written only after the picker accepts a valid
	 * time, and empty means none chosen, which blocks saving for type 10.
	 */
	private String datetimeStr = "";
	private String newAppId = "";
	private String vid = "";

	private String sendText = "";
	private String fileId = "";
	private String cdn_url = "";
	private int sendType = 10;
	private Account curAccount;
	private Context mContext;
	/**
	 * Used to limit picks to today and tomorrow. They are compared as text with the padded
	 * "yyyy-MM-dd" string built on confirm, and setMinDate parses today in that same form.
	 */
	private String today, nextday;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.weixin_timer_send);
		ButterKnife.bind(this);
		curAccount = WebchatComponent.getCurrentAccountInfo();
		mContext = this;
		today = ToolUtil.getOtherDateTime(0); // 今天
		nextday = ToolUtil.getOtherDateTime(1);// 明天
		// initView must come first because setView attaches listeners to the views it looks up.
		initView();
		setView();

		Intent data = getIntent();
		// A "type" extra means the caller already fixed the content, so every content field comes
		// from the intent and the row reads as set.
		if (data.hasExtra("type")) {
			newAppId = data.hasExtra("newAppId") ? data.getStringExtra("newAppId") : "";
			vid = data.hasExtra("vid") ? data.getStringExtra("vid") : "";
			fileId = data.hasExtra("fileId") ? data.getStringExtra("fileId") : "";
			sendText = data.hasExtra("sendText") ? data.getStringExtra("sendText") : "";
			cdn_url = data.hasExtra("cdn_url") ? data.getStringExtra("cdn_url") : "";
			sendType = data.getIntExtra("type", 10);
			materialText.setText("已设定");
		}
		// With preset content the material row and its divider are hidden, so newAppId can only
		// come from the intent.
		if (data.hasExtra("type")) {
			viewMaterialPicker.setVisibility(View.GONE);
			materialPicker.setVisibility(View.GONE);
		}

		// The receiver stays registered until onDestroy and closes this screen when
		// TIME_SEND_FINISH arrives.
		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();//实例化过滤器并设置要过滤的广播
		intentFilter.addAction("TIME_SEND_FINISH");
		this.registerReceiver(mBroadcastReceiver, intentFilter);

	}

	private void setView() {
		datetimePicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TimerEditorActivity.this);
				View datetimePickerView = getLayoutInflater().inflate(R.layout.activity_datetime_picker, null);
				final DatePicker datePicker = (DatePicker) datetimePickerView.findViewById(R.id.date_picker);
				final TimePicker timePicker = (TimePicker) datetimePickerView.findViewById(R.id.time_picker);

				// Reopening the dialog starts from the last accepted choice. The substrings follow
				// the "yyyy-MM-dd HH:mm" form written on confirm; for example, characters 11 to 13
				// hold the hour.
				String initDateTime = datetimeStr;
				// Blocks earlier days in the calendar; the time of day is checked on confirm
				// instead.
				datePicker.setMinDate(DateUtils.formatDataTimeLong(today,"yyyy-MM-dd"));

				if (!(initDateTime == null || initDateTime.equals(""))) {
					try {
						// DatePicker months are zero-based, hence the minus one. A malformed
						// string throws, and the empty catch leaves the pickers at their defaults.
						datePicker.init(Integer.valueOf(initDateTime.substring(0, 4)),
								Integer.valueOf(initDateTime.substring(5, 7)) - 1,
								Integer.valueOf(initDateTime.substring(8, 10)),
								null);
						// setHour and setMinute exist from API 23; older versions need
						// setCurrentHour and setCurrentMinute.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							timePicker.setHour(Integer.valueOf(initDateTime.substring(11, 13)));
							timePicker.setMinute(Integer.valueOf(initDateTime.substring(14, 16)));
						}else {
							timePicker.setCurrentHour(Integer.valueOf(initDateTime.substring(11, 13)));
							timePicker.setCurrentMinute(Integer.valueOf(initDateTime.substring(14, 16)));
						}
					} catch (Exception e) {
					}
				}
				timePicker.setIs24HourView(true);
				// Blocking descendant focus stops keyboard editing of the fields, so values change
				// only through the spinners.
				datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS); // 设置datepicker不可编辑
				timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS); //设置timepicker不可编辑
				// The dialog has no built-in buttons; the layout's own cancel and confirm buttons
				// control dismissal, so a rejected pick leaves the dialog open.
				builder.setView(datetimePickerView).setPositiveButton(null, null);
				final AlertDialog alertDialog = builder.create();

				datetimePickerView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间
				String currentStr = formatter.format(curDate);
				datetimePickerView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
					@Override

					public void onClick(View v) {
						try {
							int y,m,d,h,mm = 0;
							y = datePicker.getYear();
							m = datePicker.getMonth() + 1;
							d = datePicker.getDayOfMonth();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								h = timePicker.getHour();
							} else {
								h = timePicker.getCurrentHour();
							}
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								mm = timePicker.getMinute();
							} else {
								mm = timePicker.getCurrentMinute();
							}
							long currentTime = System.currentTimeMillis();
							// Pads single digits so dateStr can be compared with today and nextday
							// as text. For example, month 3 becomes "03", and hour 9 with minute 5
							// gives "09:05:00".
							String dateStr = y + "-" + (m < 10 ? ("0" + m) : m) + "-" + (d < 10 ? ("0" + d) : d);
							String timeStr = (h < 10 ? ("0" + h) : h) + ":" + (mm < 10 ? ("0" + mm) : mm) + ":" + "00";
							long oldTime = DateUtils.formatDataTimeLong(dateStr + " " + timeStr,"yyyy-MM-dd HH:mm:ss");
							// Gap between now and the chosen moment as computed by
							// DateUtils.getLongDistanceHour; it is used only for the minimum-lead
							// check below.
							long longDistanceHour = DateUtils.getLongDistanceHour(currentTime, oldTime);
							// Dates other than today or tomorrow are rejected. A verified account
							// sending type 10 is offered the authorization QR flow, and every
							// other case gets a plain notice; the dialog stays open either way.
							if (!(dateStr.equals(today) || dateStr.equals(nextday))) {
								if (curAccount.getIsWxVerify() == 1 && sendType == 10) {
									ConfirmAlertDialog.showNotice(mContext, "提示", "认证号授权后最多能设置15天的定时群发！", "去授权", "取消", new ConfirmAlertDialog.SureCallback() {
										@Override
										public void exec() throws IOException {
											ToolUtil.toAccountAuthorQrcode(mContext,curAccount);
										}
									}, new ConfirmAlertDialog.CancleCallback() {
										@Override
										public void exec() throws IOException {

										}
									});
								}else {
									ShowTipsDialog.showNotice(mContext, "提示", "只能设置今、明两天的定时群发", new ShowTipsDialog.Callback() {
										@Override
										public void exec() throws IOException {
										}
									});
								}
							}else {
								// A gap of 5 or less is rejected and leaves the dialog open;
								// otherwise the choice is stored without seconds and the dialog
								// closes.
								if (longDistanceHour <= 5) {
									Toast.makeText(TimerEditorActivity.this, "请选择5分钟后的今、明两天内的任意时刻", Toast.LENGTH_SHORT).show();
								}else {
									String ymd = y + "-" + (m < 10 ? ("0" + m) : m) + "-" + (d < 10 ? ("0" + d) : d);
									String hm = (h < 10 ? ("0" + h) : h) + ":" + (mm < 10 ? ("0" + mm) : mm);
									datetimeStr = ymd + " " + hm;
									datetimeText.setText(datetimeStr);
									alertDialog.dismiss();
								}
							}


						} catch (Exception e) {
							// Any failure while reading the pickers is swallowed, leaving
							// datetimeStr unchanged.
							String message = e.getMessage();
						}
					}
				});
				alertDialog.show();
			}
		});

		materialPicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opened with request code 0, so onActivityResult can read the picked newAppId
				// back from that request.
				Intent timerMaterial = new Intent(TimerEditorActivity.this, TimerMaterialActivity.class);
				String appId = null;
				// The current choice is passed as itemId only when one exists.
				if (newAppId == null || "".equals(newAppId)) {
				} else {
					appId = newAppId;
				}
				if (appId != null) {
					timerMaterial.putExtra("itemId", appId);
					materialText.setText("已设定");
				}
				startActivityForResult(timerMaterial, 0);
			}
		});

	}

	private void initView() {
		// The tip is HTML so that part of it can be shown in red.
		tvTip.setText(Html.fromHtml("您可以选择5分钟后的今、明两天内任意时刻定时群发，<font color=\"#ff0000\">成功设置后不支持修改</font>，" +
				"但在设定的时间之前可取消，取消后不占用群发条数。"));
		datetimePicker = (RelativeLayout) findViewById(R.id.datetime_picker);
		materialPicker = (RelativeLayout) findViewById(R.id.material_picker);
		datetimeText = (TextView) findViewById(R.id.datetimeText);
		materialText = (TextView) findViewById(R.id.material_text);
	}

	private boolean compareDate(String date, String today) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
			c1.setTime(df.parse(today));
			c2.setTime(df.parse(date));
		} catch (ParseException e) {
			System.err.println("格式不正确");
		}
		int result = c1.compareTo(c2);
		if (result == 0) {
			return false;
		} else if (result < 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; cancelled results change nothing.
		if (-1 == resultCode) {
			if (requestCode == 0 && data.hasExtra("newAppId")) {
				newAppId = data.getStringExtra("newAppId");
				materialText.setText("已设定");
			}
			// Request code 10 is used for TimerSendQrcodeActivity, so a successful result there
			// closes this screen too.
			if (requestCode == 10) {
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_timer_editor, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_save: {
				// Type 10 needs both a material and a time. Other types already carry their
				// content from the intent and go straight to messageSend with an empty appId.
				if (sendType == 10) {
					if ("".equals(newAppId) || "".equals(datetimeStr)) {
						ToastUtils.showToast(this, "请选择群发图文和发送时间");
					} else {
						messageSend(newAppId, datetimeStr);
					}
				} else {
					messageSend("", datetimeStr);
				}
				break;
			}
		}
		return true;
	}

	private void messageSend(final String appId, String chosenTime) {
		try {
			// Seconds are appended to the "yyyy-MM-dd HH:mm" choice before
			// DateUtils.formatDataTime2 converts it into the form the send requests take.
			final String send_time = DateUtils.formatDataTime2(chosenTime + ":00");
			showLoading(this, "校验群发内容中...");
			WechatRequest masssendpage = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/masssendpage?t=mass/send&lang=zh_CN&f=json", curAccount);
			masssendpage.setQuery("token", curAccount.getToken());
			WechatRequestComponent.call(mContext, masssendpage, new WechatRequestComponent.Callback() {
				@Override
				public void exec(String reponseStr) throws IOException {
					try {
						// A reply starting with "<" is markup rather than JSON; it ends the
						// loading and goes to the verification prompt instead.
						if (!reponseStr.startsWith("<")) {
							final JSONObject resp = new JSONObject(reponseStr);
							final int pageRet = resp.getJSONObject("base_resp").getInt("ret");
							if (resp.getJSONObject("base_resp").getInt("ret") != 0) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										hideLoading();
										Toast.makeText(mContext, "群发失败：" + pageRet, Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								// The time check is a separate request made inside the callback.
								// Any nonzero ret stops the flow with a toast, and two codes get
								// their own texts.
								Response response = MPWeixinUtil.check_send_timeAction(curAccount.getCookie(), curAccount.getToken(), send_time);
								final JSONObject jsonObject = new JSONObject(response.body().string());
								final int ret = jsonObject.getJSONObject("base_resp").getInt("ret");
								if (ret != 0) {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											hideLoading();
											if (64004 == ret) {
												Toast.makeText(mContext, "当日没有群发数量了", Toast.LENGTH_SHORT).show();
											}else if (200013 == ret){
												Toast.makeText(mContext, "操作频率过高，请明天再试", Toast.LENGTH_SHORT).show();
											}else {
												Toast.makeText(mContext, "群发失败" + ret, Toast.LENGTH_SHORT).show();
											}
										}
									});
								} else {
									// strategy_info is a JSON string nested in the page reply.
									// Without protect_status, the account is sent to the
									// verification prompt instead of sending.
									final JSONObject strategyInfo = new JSONObject(resp.getString("strategy_info"));
									if (!strategyInfo.has("protect_status")) {
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												hideLoading();
												WechatMaterialAdapter.openVerifyAuthority(mContext, strategyInfo);
											}
										});
									} else {
										// The has() guards default protect_status to 0 and the
										// strings to empty when fields are missing.
										final int protectStatus = strategyInfo.has("protect_status") ? strategyInfo.getInt("protect_status") : 0;
										final String wxAlias = strategyInfo.has("wx_alias") ? strategyInfo.getString("wx_alias") : "";
										final String operationSeq = resp.has("operation_seq") ? resp.getString("operation_seq") : "";
										String message = "";
										final String msg;
										if (sendType == 10) {
											int checkTime = 0;
											boolean first_check = true; // 校验声明原创与否
											JSONObject checkArticleRespJson;
											int checkArticleRet;
											// first_check is 1 only on the first request. A ret of
											// 154011 repeats the request up to 10 times, after
											// which the result is treated as 154009; any other ret
											// ends the loop at once.
											while (true) {
												String checkArticleUrl = "/cgi-bin/masssend?action=get_appmsg_copyright_stat";
												WechatRequest checkArticleRequest = new WechatRequest("https://mp.weixin.qq.com" + checkArticleUrl, curAccount);
												checkArticleRequest.setQuery("token", curAccount.getToken());
												checkArticleRequest.setQuery("lang", "zh_CN");
												HashMap<String, String> checkPostData = new HashMap<>();
												checkPostData.put("token", curAccount.getToken());
												checkPostData.put("lang", "zh_CN");
												checkPostData.put("f", "json");
												checkPostData.put("random", Math.random() + "");
												checkPostData.put("first_check", first_check ? 1 + "" : 0 + "");
												checkPostData.put("type", "10");
												checkPostData.put("appmsgid", appId);
												first_check = false;
												checkArticleRequest.setPostData(checkPostData);
												// This overload of WechatRequestComponent.call
												// returns the reply text directly, so each pass of
												// the loop waits for its answer.
												String checkArticleResp = WechatRequestComponent.call((Activity) mContext, checkArticleRequest);
												checkArticleRespJson = new JSONObject(checkArticleResp);
												checkArticleRet = checkArticleRespJson.getJSONObject("base_resp").getInt("ret");
												if (checkArticleRet == 154011) {
													if (checkTime < 10) {
														checkTime++;
														continue;
													} else {
														checkArticleRet = 154009;
														break;
													}
												} else {
													break;
												}
											}
											String articleList = null;
											// 154009 asks for a plain confirmation. 154008 lists
											// each similar article as a numbered HTML link; for
											// example, two articles give entries "1:" and "2:"
											// separated by one <br/>. Any other ret ends with a
											// failure toast.
											if (checkArticleRet == 154009) {
												message = "消息开始群发后无法撤销，是否确认群发？";
											} else if (checkArticleRet == 154008) {
												// The raw list string is kept so that send can
												// forward it to TimerSendQrcodeActivity.
												articleList = checkArticleRespJson.getString("list");
												JSONObject list = new JSONObject(checkArticleRespJson.getString("list"));
												JSONArray articles = list.getJSONArray("list");
												message = "以下文章与原创库中的文章相似，将变为分享样式，文章需跳转到原创文章阅读。<br/>" +
														"若您的公众号已获得白名单授权，默认按照转载权限发出：<br/>";
												for (int i = 0; i < articles.length(); i++) {
													JSONObject article = articles.getJSONObject(i);
													message += (i + 1) + ":文章《" + article.getString("article_title") + "》的相似文章：《<a href=\"" + article.getString("source_url") + "\" target=\"_blank\">" + article.getString("source_title") + "》</a>";
													if (i != articles.length() - 1) {
														message += "<br/>";
													}
												}
											} else {
												final int finalCheckArticleRet = checkArticleRet;
												new Handler(Looper.getMainLooper()).post(new Runnable() {
													@Override
													public void run() {
														hideLoading();
														Toast.makeText(mContext, "群发失败-" + finalCheckArticleRet, Toast.LENGTH_SHORT).show();
													}
												});
												return;
											}
											// The final copies are needed because the dialog
											// callback is an anonymous class; only the confirm
											// action calls send.
											msg = message;
											final int protectStatusCopy = protectStatus;
											final String wxAliasCopy = wxAlias;
											final String operationSeqCopy = operationSeq;
											final String articleListCopy = articleList;
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													hideLoading();
													dialogUtil.showNotice(mContext, "提示", msg, new dialogUtil.Callback() {
														@Override
														public void exec() throws IOException {
															send(protectStatusCopy, wxAliasCopy, appId, operationSeqCopy, articleListCopy, send_time);
														}
													});
												}
											});
											return;
										}
										// Sends other than type 10 hide the loading indicator here
										// and continue on this thread.
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												hideLoading();

											}
										});
										// protect_status 2, 3, 6 and 7 route to
										// TimerSendQrcodeActivity, and any other value sends
										// directly. Content by type: 15 uses newAppId, 1 uses
										// sendText, and 3 and 2 use fileId; an unlisted type sends
										// empty content.
										if (!(protectStatus == 2 || protectStatus == 3 || protectStatus == 6 || protectStatus == 7)) {
											String content = "";
											switch (sendType) {
												case 15:
													content = newAppId;
													break;
												case 1:
													content = sendText;
													break;
												case 3:
													content = fileId;
													break;
												// Type 2 needs a pixel size, so the bitmap at
												// cdn_url is loaded with Glide on the UI thread and
												// its width and height are passed on. The send
												// happens only once loading succeeds, and the return
												// skips the zero-size send below.
												case 2: {
													content = fileId;
													final String finalContent = content;
													final String operationSeqCopy = operationSeq;
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Glide.with(TimerEditorActivity.this)
																	.load(cdn_url)
																	.asBitmap().into(new SimpleTarget<Bitmap>() {
																@Override
																public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
																	int width = resource.getWidth();
																	int height = resource.getHeight();
																	sendOtherMsg(operationSeqCopy, finalContent, send_time, width, height);
																}
															});
														}
													});
													return;
												}
											}
											sendOtherMsg(operationSeq, content, send_time, 0, 0);
										} else {
											// For type 2 this intent goes unused, because its
											// Glide callback builds its own intent with the size
											// extras.
											Intent it = new Intent(mContext, TimerSendQrcodeActivity.class);
											switch (sendType) {
												case 15:
													it.putExtra("send_content", newAppId);
													break;
												case 1:
													it.putExtra("send_content", sendText);
													break;
												case 3:
													it.putExtra("send_content", fileId);
													break;
												case 2: {
													final String operationSeqCopy = operationSeq;
													final String wxAliasCopy = wxAlias;
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Glide.with(TimerEditorActivity.this)
																	.load(cdn_url)
																	.asBitmap().into(new SimpleTarget<Bitmap>() {
																@Override
																public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
																	Intent it = new Intent(mContext, TimerSendQrcodeActivity.class);
																	int width = resource.getWidth();
																	int height = resource.getHeight();
																	it.putExtra("width", width);
																	it.putExtra("height", height);
																	it.putExtra("send_content", fileId);
																	it.putExtra("sendType", sendType);
																	it.putExtra("send_time", send_time);
																	it.putExtra("wxAlias", wxAliasCopy);
																	it.putExtra("pageOperationSeq", operationSeqCopy);
																	it.putExtra("articleList", "");
																	startActivityForResult(it, 10);
																}
															});
														}
													});
													return;
												}
											}
											// Extras shared by types 15, 1 and 3; articleList is
											// always empty outside type 10.
											it.putExtra("sendType", sendType);
											it.putExtra("send_time", send_time);
											it.putExtra("wxAlias", wxAlias);
											it.putExtra("pageOperationSeq", operationSeq);
											it.putExtra("articleList", "");
											// Request code 10 makes onActivityResult close this
											// screen on success.
											startActivityForResult(it, 10);
										}
									}
								}
							}
						} else {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									hideLoading();
								}
							});
							WechatMaterialAdapter.agreeVertifyClick(TimerEditorActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								Toast.makeText(mContext, "群发失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Schedules content other than type 10, with vid and the given size (0 for every type except
	 * 2). Success closes the screen, broadcasts DELETE_HISTORY_ARTICLE and shows a toast. The only
	 * failure handled here is sendType 3 with ret 200002, which shows a message and closes the
	 * screen; other failures are left to DealNetResponse.
	 */
	private void sendOtherMsg(String operationSeq, String content, String send_time, int width, int height) {
		MPWeixinUtil.time_sendAction(curAccount.getCookie(), curAccount.getToken(), content, sendType, send_time, operationSeq, vid, width, height, new MPWeixinUtil.MPWeixinCallback() {
			@Override
			public void exec(Response response) throws IOException {
				try {
					final JSONObject jsonObject = new JSONObject(response.body().string());
					DealNetResponse.dealWeixinResponse(mContext, jsonObject, "", new DealNetResponse.SucceedCallback() {
						@Override
						public void exec() throws JSONException {
							finish();
							sendBroadcast(new Intent("DELETE_HISTORY_ARTICLE"));
							ToastUtils.showToast(mContext, "设置定时群发成功");
						}
					}, new DealNetResponse.FailureCallback() {
						@Override
						public void exec() {
							try {
								JSONObject base_resp = jsonObject.getJSONObject("base_resp");
								// A missing ret reads as -1, so it never matches the handled code.
								int ret = base_resp.has("ret") ? base_resp.getInt("ret") : -1;
								if (sendType == 3 && ret == 200002) {
									ToastUtils.showToast(mContext, "语音长度过长，请勿选择超过60s的语音");
									finish();
								}
							} catch (JSONException e) {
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

	private void send(final int protectStatus, final String wxAlias, final String appId, final String operationSeq, final String articleList, final String send_time) {
		try {
			ToastUtils.showToast(this, "设置定时群发中...");
			MPWeixinUtil.check_adAction(curAccount.getCookie(), curAccount.getToken(), appId, new MPWeixinUtil.MPWeixinCallback() {
				@Override
				public void exec(Response response) throws IOException {
					try {
						JSONObject jsonObject = new JSONObject(response.body().string());
						DealNetResponse.dealWeixinResponse(mContext, jsonObject, "", new DealNetResponse.SucceedCallback() {
							@Override
							public void exec() throws JSONException {
								if (!(protectStatus == 2 || protectStatus == 3 || protectStatus == 6 || protectStatus == 7)) {
									// Unlike sendOtherMsg, this call passes an empty vid and a
									// size of 0.
									MPWeixinUtil.time_sendAction(curAccount.getCookie(), curAccount.getToken(), appId, sendType, send_time, operationSeq, "", 0, 0, new MPWeixinUtil.MPWeixinCallback() {
										@Override
										public void exec(Response response) throws IOException {
											try {
												JSONObject jsonObject = new JSONObject(response.body().string());
												DealNetResponse.dealWeixinResponse(mContext, jsonObject, "", new DealNetResponse.SucceedCallback() {
													@Override
													public void exec() throws JSONException {
														finish();
														sendBroadcast(new Intent("DELETE_HISTORY_ARTICLE"));
														ToastUtils.showToast(mContext, "设置定时群发成功");
													}
												}, new DealNetResponse.FailureCallback() {
													@Override
													public void exec() {
													}
												});
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
								} else {
									Intent it = new Intent(mContext, TimerSendQrcodeActivity.class);
									it.putExtra("sendType", MassActivity.IMGTXT_SEND_TYPR);
									it.putExtra("send_content", appId);
									it.putExtra("send_time", send_time);
									it.putExtra("wxAlias", wxAlias);
									it.putExtra("pageOperationSeq", operationSeq);
									// A null or empty list becomes "", so the extra is always a
									// string.
									it.putExtra("articleList", articleList == null || articleList.length() == 0 ? "" : articleList);
									startActivityForResult(it, 10);
								}
							}
						}, new DealNetResponse.FailureCallback() {
							@Override
							public void exec() {

							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Created and registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in onCreate; without it the receiver would
		// outlive the activity.
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Closes the screen when a TIME_SEND_FINISH broadcast arrives.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("TIME_SEND_FINISH".equals(intent.getAction())) {
				finish();
			}
		}
	}
}
