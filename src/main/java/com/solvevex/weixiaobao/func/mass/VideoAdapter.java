/*
 * Shows one row per video material from a JSONArray of row objects and turns each row's buttons
 * into send actions. getView shows the first multi_item entry and wires three buttons. Immediate
 * send asks for confirmation and then calls messageSend; timed send opens TimerEditorActivity;
 * play opens WebActivity on the row's content_url. messageSend fetches the mass-send page and
 * checks its result code, remaining daily sends and strategy_info before calling send. send either
 * opens a QR code confirmation screen or posts the message directly. Request callbacks may run off
 * the UI thread, so toasts are posted to the main looper.
 */
package com.solvevex.weixiaobao.func.mass;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.adapter.WechatMaterialAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.GroupSendQrcodeActivity;
import com.solvevex.weixiaobao.func.TimerEditorActivity;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * addItems appends rows and removeAllItem drops them; neither calls notifyDataSetChanged, so
	 * the caller must.
	 */
	private JSONArray mData = new JSONArray();

	public VideoAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Stays null when the position is out of range or the entry is not an object; getView then
		// fails on the null row and its outer catch returns the view unbound.
		JSONObject object = null;
		try {
			object = mData.getJSONObject(position);
		} catch (Exception e) {

		}
		return object;
	}

	/**
	 * Appends in order without checking duplicates; a non-object entry ends the loop there,
	 * keeping the rows already appended before it.
	 */
	public void addItems(JSONArray items) {
		try {
			for (int i = 0; i < items.length(); i++) {
				mData.put(items.getJSONObject(i));
			}
		} catch (Exception e) {

		}
	}

	public void removeAllItem() {
		mData = null;
		mData = new JSONArray();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows are cleared and reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final ViewHolder holder;
			// A new row view gets a ViewHolder kept in its tag, so recycled views skip the
			// findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_mass_video_item, parent, false);
				holder.videoCover = (ImageView) convertView.findViewById(R.id.video_cover);
				holder.videoTitle = (TextView) convertView.findViewById(R.id.video_title);
				holder.videoTime = (TextView) convertView.findViewById(R.id.video_time);
				holder.sendBtn = (LinearLayout) convertView.findViewById(R.id.mass_send);
				holder.sendTimeBtn = (LinearLayout) convertView.findViewById(R.id.mass_time_send);
				holder.playVideo = (ImageView) convertView.findViewById(R.id.mass_video_play);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.sendBtn.setOnClickListener(null);
			holder.sendTimeBtn.setOnClickListener(null);
			holder.playVideo.setOnClickListener(null);
			// Any missing key below (multi_item, cover, title, duration, app_id, content,
			// content_url) aborts binding silently. A recycled view then keeps its previous row's
			// text, but its listeners were cleared above.
			final JSONObject row = getItem(position);
			// Only the first entry of multi_item is shown, even when the array holds more.
			JSONObject video = row.getJSONArray("multi_item").getJSONObject(0);
			WebchatComponent.displayImage(mContext, holder.videoCover, video.getString("cover"),
					R.mipmap.fail_rectangle, R.mipmap.fail);
			holder.videoTitle.setText(video.getString("title"));
			holder.videoTime.setText(video.getString("duration"));

			// The app id travels as the button's tag and is read back in onClick, while vid is
			// captured as a final local for the listeners.
			holder.sendBtn.setTag(row.getString("app_id"));
			final String vid = row.getString("content");
			holder.sendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Nothing is sent unless the user confirms in the dialog.
					dialogUtil.showNotice(mContext, "提示", "确认发送吗？", new dialogUtil.Callback() {
						@Override
						public void exec() throws IOException {
							messageSend((String) v.getTag(), vid);
						}
					});
				}
			});

			holder.sendTimeBtn.setTag(row.getString("app_id"));
			holder.sendTimeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty app id leaves the button inert, so the timer editor is never opened
					// without one.
					if (!"".equals((String) v.getTag())) {
						Intent it = new Intent(mContext, TimerEditorActivity.class);
						it.putExtra("type", MassActivity.VEDIO_SEND_TYPR);
						it.putExtra("newAppId", (String) v.getTag());
						it.putExtra("vid", vid);
						mContext.startActivity(it);
					}
				}
			});

			holder.playVideo.setTag(row.getString("content_url"));
			holder.playVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent it = new Intent(mContext, WebActivity.class);
						it.putExtra("title", "视频播放");
						// The URL arrives HTML-escaped; "&amp;" must become "&" or the query
						// parameters reach the page mangled.
						it.putExtra("url", ((String) v.getTag()).replace("&amp;", "&"));
						// The flag is passed as the string "false", not as a boolean extra.
						it.putExtra("isShowMixedBtn", "false");
						mContext.startActivity(it);
					} catch (Exception err) {

					}
				}
			});
		} catch (Exception e) {
		}

		return convertView;
	}

	/**
	 * Sends video vid from material appId in two steps: this request fetches the page state and
	 * operation_seq, and send acts on them.
	 */
	private void messageSend(final String appId, final String vid) {
		try {
			final Account curAccount = WebchatComponent.getCurrentAccountInfo();
			String url = "https://mp.weixin.qq.com/cgi-bin/masssendpage?t=mass/send&lang=zh_CN&f=json";
			WechatRequest masssendpage = new WechatRequest(url, curAccount);
			masssendpage.setQuery("token", curAccount.getToken());
			// mContext is cast to AppCompatActivity; any other context throws here, the outer
			// catch logs it and nothing is sent.
			WechatRequestComponent.call((AppCompatActivity) mContext, masssendpage,
					new WechatRequestComponent.Callback() {
						@Override
						public void exec(String reponseStr) throws IOException {
							try {
								// A reply starting with "<" is an HTML page rather than JSON, so
								// the verification prompt is shown instead of parsing.
								if (reponseStr.startsWith("<")) {
									WechatMaterialAdapter.agreeVertifyClick(mContext);
								} else {
									JSONObject resp = new JSONObject(reponseStr);
									int ret = resp.getJSONObject("base_resp").getInt("ret");
									if (0 == ret) {
										// Defaulting to 1 means only an explicit zero blocks
										// sending: a missing time_send_today_left goes on to send,
										// while a value of 0 shows the limit toast.
										int massSendLeft = 1;
										if (resp.has("time_send_today_left")) {
											massSendLeft = resp.getInt("time_send_today_left");
										}
										if (0 == massSendLeft) {
											MobclickAgent.onEvent(mContext, "MassendingAll5_Failed");
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(mContext, "今日群发次数已经用完", Toast.LENGTH_SHORT).show();
												}
											});
										} else {
											// strategy_info holds a JSON object encoded as a
											// string, so it is parsed a second time.
											final JSONObject strategyInfo = new JSONObject(resp.getString("strategy_info"));
											// Without protect_status the authority check is shown
											// on the main thread and nothing is sent.
											if (!strategyInfo.has("protect_status")) {
												new Handler(Looper.getMainLooper()).post(new Runnable() {
													@Override
													public void run() {
														WechatMaterialAdapter.openVerifyAuthority(mContext, strategyInfo);
													}
												});
											} else {
												int protectStatus = strategyInfo.getInt("protect_status");
												String wxAlias = strategyInfo.getString("wx_alias");
												String operationSeq = resp.getString("operation_seq");
												// send is called directly on the callback's thread,
												// not posted to the main looper.
												send(protectStatus, wxAlias, appId, operationSeq, vid);
											}
										}
									} else {
										MobclickAgent.onEvent(mContext, "MassendingAll5_Failed");
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(mContext, "群发失败", Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
							} catch (Exception e) {
								// Any missing key or parse error in the reply ends here and shows
								// the generic failure toast.
								e.printStackTrace();
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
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
	 * Chooses how to complete a send from protectStatus, using operationSeq from the earlier
	 * mass-send page request.
	 */
	private void send(final int protectStatus, final String wxAlias, final String appId, final String operationSeq, final String vid) {
		try {
			switch (protectStatus) {
				// Statuses 2, 3, 6 and 7 hand off to GroupSendQrcodeActivity with the alias and
				// operation sequence; every other status sends directly below.
				case 2:
				case 3:
				case 6:
				case 7: {
					Intent it = new Intent(mContext, GroupSendQrcodeActivity.class);
					it.putExtra("sendType", "video");
					it.putExtra("appmsgId", appId);
					it.putExtra("wxAlias", wxAlias);
					it.putExtra("pageOperationSeq", operationSeq);
					mContext.startActivity(it);
					break;
				}
				default: {
					final Account curAccount = WebchatComponent.getCurrentAccountInfo();
					// 15 is the same value that VideoFragment passes as the list type when it
					// fetches these videos.
					MPWeixinUtil.sendMsgAction(curAccount.getCookie(), curAccount.getToken(),
							appId, 15, operationSeq, 0, 0, vid,
							new MPWeixinUtil.MPWeixinCallback() {
								@Override
								public void exec(Response response) throws IOException {
									try {
										JSONObject jsonObject = new JSONObject(response.body().string());
										// DealNetResponse handles the reply and its "发送成功"
										// message; the callbacks here only record the success or
										// failure analytics event.
										DealNetResponse.dealWeixinResponse(mContext, jsonObject, "发送成功",
												new DealNetResponse.SucceedCallback() {
													@Override
													public void exec() throws JSONException {
														MobclickAgent.onEvent(mContext, "MassendingAll4_Succeed");
													}
												},
												new DealNetResponse.FailureCallback() {
													@Override
													public void exec() {
														MobclickAgent.onEvent(mContext, "MassendingAll4_Failed");
													}
												});
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One per row view, held in the view's tag between getView calls.
	 */
	public class ViewHolder implements Cloneable {
		public ImageView videoCover;
		public TextView videoTitle;
		public TextView videoTime;
		public LinearLayout sendBtn;
		public LinearLayout sendTimeBtn;
		public ImageView playVideo;
	}
}
