/*
 * Lets the user pick a voice message, either from the account's remote voice library or a local
 * recording, preview it and mass-send it now or on a timer. The two picker activities return
 * through onActivityResult: a library pick fills fileId and voiceInfo at once, while a local
 * recording is first uploaded, created and transcoded on a worker thread by uploadSend, which
 * fills fileId. Sending runs groupSend, which checks quota and protection status, then send.
 * fromWhere records which source filled the shared state, and player and reselect branch on it.
 * Network callbacks post UI work to the main thread through handler.
 */
package com.solvevex.weixiaobao.func.mass;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.WechatMaterialAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.GroupSendQrcodeActivity;
import com.solvevex.weixiaobao.func.TimerEditorActivity;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceFragment extends Fragment{

	private LinearLayout notSelectedPage,selectedPage;
	private LinearLayout selectFromWechat,selectFromLocal;
	private LinearLayout massDeleteLinear,massReselectLinear,massSendLinear;
	private ImageView playVoice;
	
	private TextView voiceTitle,voicePlayLength;

	/**
	 * Holds at most one MediaPlayer; stopPlayer releases it and sets it to null before player
	 * creates a new one.
	 */
	private MediaPlayer player;
	private boolean fromWhere;//true微信语音false本地语音
	//微信语音需要的数据
	private JSONObject voiceInfo;
	/**
	 * Server id of the chosen voice; both send paths and timed send need it non-empty, and it
	 * stays set after the page is cleared.
	 */
	private String fileId;
	//本地语音需要的数据
	private String localVoicePath,localVoiceTitle;
	/**
	 * Read once per view creation; every request in this class takes its cookie and token from it.
	 */
	private Account curAccount;
	
	/**
	 * Main-looper handler used to run toasts, dialog hiding and page changes from network
	 * callbacks and the upload thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// All views are looked up before bindEvent, because the listeners it installs read these
		// fields.
		View view = inflater.inflate(R.layout.fragment_mass_voice,container, false);
		notSelectedPage = (LinearLayout)view.findViewById(R.id.image_blank);
		selectedPage = (LinearLayout)view.findViewById(R.id.selected_blank);
		selectFromWechat = (LinearLayout)view.findViewById(R.id.select_from_wechat);
		selectFromLocal = (LinearLayout)view.findViewById(R.id.select_from_local);
		massDeleteLinear = (LinearLayout)view.findViewById(R.id.mass_delete);
		massReselectLinear = (LinearLayout)view.findViewById(R.id.mass_reselect);
		massSendLinear = (LinearLayout)view.findViewById(R.id.mass_send);
		playVoice = (ImageView)view.findViewById(R.id.mass_voice_bg_green);
		
		voiceTitle = (TextView)view.findViewById(R.id.voice_title);
		voicePlayLength = (TextView)view.findViewById(R.id.voice_play_length);
		
		bindEvent(view);
		
		curAccount = WebchatComponent.getCurrentAccountInfo();
		// Each new view starts on the empty page until a picker returns a result.
		showPage(false);
		return view;
	}
	
	/**
	 * Wires each button to its action; each listener only starts a picker, playback or request and
	 * keeps no state of its own.
	 */
	private void bindEvent(View view){
		selectFromWechat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openWechatVoice();
			}
		});
		
		selectFromLocal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 openLocalVoice();
			}
		});
		
		//删除页面
		massDeleteLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDelete();
			}
		});
		
		massReselectLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reselect reopens the picker that filled the current voice, so a local recording
				// is replaced by another local one.
				if(fromWhere){
					openWechatVoice();
				}
				else{
					openLocalVoice();
				}			
			}
		});
		
		massSendLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A confirmation dialog runs first; groupSend runs only from its callback.
				dialogUtil.showNotice(getActivity(), "提示", "确认发送吗？",new dialogUtil.Callback(){
					@Override
					public void exec() throws IOException{
						groupSend();
					}
				});
			}
		});
		
		view.findViewById(R.id.mass_time_send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//定时群发
				if(fileId != null && !"".equals(fileId)){
					// Timed send hands only the type and fileId to the editor; with no fileId the
					// tap does nothing.
					Intent it = new Intent(getActivity(),TimerEditorActivity.class);
					it.putExtra("type", MassActivity.VOICE_SEND_TYPR);
					it.putExtra("fileId", fileId);
					getActivity().startActivity(it);
				}				
			}
		});
		
		//播放预览
		playVoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				player();
			}
		});
	}	
	
	//播放
	private void player(){
		// Releasing any earlier player first means repeated taps restart playback instead of
		// overlapping it.
		stopPlayer();
		player = new MediaPlayer();
		if(fromWhere){
			try {										
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);				
				// A library voice streams from its encoded file id; if voiceInfo is null after a
				// failed parse, the exception lands in the catch below.
				player.setDataSource(com.solvevex.weixiaobao.utils.OkhttpUtil.url("https://res.wx.qq.com/voice/getvoice?mediaid="+voiceInfo.getString("voice_encode_fileid")));
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {						
					@Override
					public void onPrepared(MediaPlayer mp) {								
						mp.start();
					}
				});
				// Preparation is asynchronous, so start happens in onPrepared and the click
				// returns at once.
				player.prepareAsync();
			} catch (Exception ex) {								
				// On any setup failure the player is released here, not by stopPlayer.
				player.release();
				ex.printStackTrace();				
			}
		}
		else{
			// Only local playback gets an end-of-playback toast.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            @Override  
	            public void onCompletion(MediaPlayer mp) {
	            	Toast.makeText(getActivity(), "播放结束", Toast.LENGTH_SHORT).show();
	            } 
	        });
	        //播放音乐  
	        try {  	        	
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);				
				player.setDataSource(localVoicePath);
				// A local file is prepared synchronously, so start can follow it directly.
				player.prepare();
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops playback when the fragment goes away so audio does not outlive it.
		stopPlayer();
	}
	
	/**
	 * Any exception from the player is swallowed, so cleanup never throws.
	 */
	private void stopPlayer(){
		try{
			if(player != null){
				if(player.isPlaying()){
					player.stop();
				}
				// Reset before release returns the player to the idle state first; nulling the
				// field makes the next call a no-op.
				player.reset();
				player.release();
				player = null;
			}
		}
		catch(Exception ex){
		}
	}
	
	/**
	 * Fetches the mass-send page state for the token, then decides whether to show a quota toast,
	 * a verification screen, a QR confirmation or send directly.
	 */
	private void groupSend(){		
		WechatRequest masssendpage = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/masssendpage?t=mass/send&lang=zh_CN&f=json", curAccount);
		masssendpage.setQuery("token", curAccount.getToken());
	
		WechatRequestComponent.call(getActivity(), masssendpage, new WechatRequestComponent.Callback() {		
			@Override
			public void exec(String reponseStr)throws IOException {
				// A reply starting with "<" is an HTML page, not JSON, and is handed to the
				// verification prompt instead of being parsed.
				try {
					if (reponseStr.startsWith("<")){
						//返回的是HTML页面而不是JSON
						WechatMaterialAdapter.agreeVertifyClick(getActivity());
					}
					else{
						JSONObject resp = new JSONObject(reponseStr);
						// Any nonzero base_resp ret counts as a failed send and stops here.
						if(resp.getJSONObject("base_resp").getInt("ret") != 0){
							reportSendFailed("MassendingAll4_Failed");
							return;
						}
						// Defaults to 1 so a reply without time_send_today_left is treated as
						// having sends left; only an explicit 0 blocks.
						int massSendLeft = 1;
						if(resp.has("time_send_today_left")){
							massSendLeft = resp.getInt("time_send_today_left");
						}
						if(massSendLeft == 0){
							MobclickAgent.onEvent(getActivity(), "MassendingAll4_Failed");
							handler.post(new Runnable() {		
								@Override
								public void run() {
									Toast.makeText(getActivity(), "今日群发次数已经用完", Toast.LENGTH_SHORT).show();
								}
							});
						}
						else {
							// strategy_info arrives as a JSON string and is parsed a second time.
							final JSONObject strategyInfo = new JSONObject(resp.getString("strategy_info"));									
							// Without protect_status the account is sent to the authority check
							// and nothing is sent.
							if (!strategyInfo.has("protect_status")) {
								Handler handler = new Handler(Looper.getMainLooper());
								handler.post(new Runnable() {
									@Override
									public void run() {
										WechatMaterialAdapter.openVerifyAuthority(getActivity(), strategyInfo);
									}
								});
							} 
							else {
								int protectStatus = strategyInfo.getInt("protect_status");
								String wxAlias = strategyInfo.getString("wx_alias");
								String operationSeq = resp.getString("operation_seq");
								// The operation_seq from this page reply travels with the send so
								// both steps share one operation.
								send(protectStatus,fileId,wxAlias,operationSeq);
								if(fromWhere){
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					reportSendFailed("MassendingAll4_Failed");
				}
			}
		});
	}
		
	/** Counts the failed send under event and tells the user 群发文本失败. */
	private void reportSendFailed(String event) {
		// The analytics event is logged on the calling thread; only the toast is posted to the
		// main thread.
		MobclickAgent.onEvent(getActivity(), event);
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), "群发文本失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Does nothing for an empty or null fileId. Protect status 2, 3, 6 or 7 routes to the QR
	 * confirmation activity with the send details; any other value sends straight away.
	 */
	private void send(int protectStatus,String fileId,String wxAlias,String operationSeq)throws Exception{		
		if(fileId != null && !fileId.equals("")){
			if (protectStatus == 2 || protectStatus == 3 || protectStatus == 6 || protectStatus == 7) {			
				Intent it = new Intent(getActivity(),GroupSendQrcodeActivity.class);
				it.putExtra("sendType", "voice");
				it.putExtra("fileId", fileId);
				it.putExtra("wxAlias", wxAlias);
				it.putExtra("pageOperationSeq", operationSeq);
				getActivity().startActivity(it);
			} 
			else {			
				// The direct send passes fileId and operationSeq with fixed numeric arguments; the
				// reply decides which analytics event fires.
				MPWeixinUtil.sendMsgAction(curAccount.getCookie(), curAccount.getToken(), fileId, 3, operationSeq, 0, 0, "", new MPWeixinUtil.MPWeixinCallback() {

					@Override
					public void exec(Response response) throws IOException {
						try {
							// A body that is not JSON ends in the shared failure toast and event.
							JSONObject jsonObject = new JSONObject(response.body().string());					
							DealNetResponse.dealWeixinResponse(getActivity(),jsonObject, "发送成功", new DealNetResponse.SucceedCallback(){								
								@Override
								public void exec() throws JSONException {							
									MobclickAgent.onEvent(getActivity(), "MassendingAll3_Succeed");									
								}
							},new DealNetResponse.FailureCallback(){							
								@Override
								public void exec() {
									MobclickAgent.onEvent(getActivity(), "MassendingAll3_Failed");
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
							reportSendFailed("MassendingAll3_Failed");
						}
					}
				});
			}
		}		
	}
	
	private void uploadSend(){
		// The dialog is shown on the calling main thread, and each exit path below posts
		// hideIndicator back to it.
		final LoadingDialog dialog = new LoadingDialog(getActivity());
		dialog.showIndicator("正在上传...");	
		// Network calls and Thread.sleep cannot run on the main thread, so the whole chain runs on
		// a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Step one fetches a media ticket; the upload in step two uses it.
					Response response = MPWeixinUtil.getisUserInfoURL(curAccount.getCookie(), curAccount.getToken());
					String ticketResp = response.body().string();
					JSONObject ticketRespObj = new JSONObject(ticketResp);
					JSONObject ticketBaseResp = ticketRespObj.getJSONObject("base_resp");
					String mediaTicket;
					// Only a ret of 0 counts as success; media_ticket falls back to an empty
					// string when absent.
					if(ticketBaseResp.has("ret") && ticketBaseResp.getInt("ret") == 0){
						mediaTicket = "";
						if(ticketBaseResp.has("media_ticket")){
							mediaTicket = ticketBaseResp.getString("media_ticket");							
						}
						String ticketId;
						// Falls back to the original user name when the user name is null or
						// empty.
						if(curAccount.getUserName() == null || curAccount.getUserName().equals("")){
							ticketId = curAccount.getOriginalUsername();
						}
						else{
							ticketId = curAccount.getUserName();
						}
						// Step two uploads the file at localVoicePath; a nonzero ret shows the
						// upload failure toast and stops.
						Response uploadResp = MPWeixinUtil.uploadVoiceBymediaTicket(curAccount.getCookie(), curAccount.getToken(), ticketId, mediaTicket, localVoicePath);
						JSONObject uploadJson = new JSONObject(uploadResp.body().string());
						if(uploadJson.getJSONObject("base_resp").getInt("ret")!=0){
							handler.post(new Runnable() {
								@Override
								public void run() {
									dialog.hideIndicator();
									Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
						else{
							// Step three turns the temporary upload into a stored voice, using the
							// upload reply's content as tmpencodeid.
							WechatRequest createVoiceRequest = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/operate_voice?oper=create",curAccount);
							createVoiceRequest.setQuery("token", curAccount.getToken());
							HashMap<String,String> postData = new HashMap<String,String>();
							postData.put("token", curAccount.getToken());
							postData.put("lang", "zh_CN");
							postData.put("ajax", "1");
							postData.put("random", ""+Math.random());
							postData.put("tmpencodeid", uploadJson.getString("content"));
							postData.put("category", "");
							postData.put("title", "");
							createVoiceRequest.setPostData(postData);
							// This synchronous call form returns the body string, so it is used
							// directly off the main thread.
							String createResp = WechatRequestComponent.call(getActivity(), createVoiceRequest);
							JSONObject createRespObj = new JSONObject(createResp);
							// Only a zero create ret lets this branch run; otherwise the upload
							// failure toast is shown. A missing key throws into the outer catch.
							if(createRespObj.getJSONObject("base_resp").getInt("ret")==0){
								//成功								
								fileId = createRespObj.getString("file_id");
								// file_id is kept in the field for sending; encode_file_id is only
								// used to poll the transcode state.
								String encodeFileId = createRespObj.getString("encode_file_id");
								//获取信息
								WechatRequest getVoiceRequest = new WechatRequest("https://mp.weixin.qq.com//cgi-bin/operate_voice?oper=voice_get",curAccount);
								getVoiceRequest.setQuery("token", curAccount.getToken());
								getVoiceRequest.setQuery("lang", "zh_CN");
								getVoiceRequest.setQuery("f", "json");
								getVoiceRequest.setQuery("ajax", "1");
								// The encoded id is URL-encoded here before being set as a query
								// value.
								getVoiceRequest.setQuery("fileid", URLEncoder.encode(encodeFileId,"UTF-8"));
								// Starts at -1 so that, if every poll fails, the check after the
								// loop reports a transcode failure.
								int transState = -1;
								long playLength = 0;
								// Polls at most 30 times, sleeping 200 ms before each, so it waits
								// about 6 seconds plus request time. A poll that throws or has
								// nonzero ret is skipped but still uses up a try.
								for(int i=0;i<30;i++){
									Thread.sleep(200);						
									try{
										// A fresh random value is set on each poll; the other
										// query values stay the same across polls.
										getVoiceRequest.setQuery("random", String.valueOf(Math.random()));
										String getResp = WechatRequestComponent.call(getActivity(), getVoiceRequest);
										JSONObject getRespObj = new JSONObject(getResp);						
										if(getRespObj.getJSONObject("base_resp").getInt("ret") == 0){																	
											transState = getRespObj.getInt("trans_state");
											// play_length of each poll is read before trans_state 1
											// ends the loop.
											playLength = getRespObj.getLong("play_length");
											if(transState == 1){
												break;
											}
										}
									}
									catch(Exception ex){
									}									
								}
								// The transcode failure toast shows whenever transState never
								// reached 1; otherwise the length check follows.
								if(transState!=1){
									handler.post(new Runnable() {
										@Override
										public void run() {
											dialog.hideIndicator();
											Toast.makeText(getActivity(), "转码失败", Toast.LENGTH_SHORT).show();
										}
									});
								}
								else{
									// play_length is compared in milliseconds: 60000 passes, 60001
									// throws, and the outer catch shows this message as a toast.
									if(playLength>60*1000){
										throw new Exception("经微信平台转码语音长度超过60s，不能发送！");
									}
									else{
										if(uploadJson.getJSONObject("base_resp").getInt("ret")!=0){
											handler.post(new Runnable() {
												@Override
												public void run() {
													dialog.hideIndicator();
												}
											});
										}
										else{
											// Only after transcoding succeeds does the page switch
											// to the selected state and mark the voice as local.
											handler.post(new Runnable() {
												@Override
												public void run() {
													dialog.hideIndicator();
													try{
														showPage(true);
														fromWhere = false;
														// The title shown is the recording's title with a
														// fixed prefix.
														voiceTitle.setText("Voice"+localVoiceTitle);
													    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
													    try {
													        // The shown duration comes from the local file's
													        // metadata, not from the server's play_length; a
													        // read failure leaves the old text.
													        mmr.setDataSource(localVoicePath);
													        String stringDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
													        voicePlayLength.setText(formatDuration(Long.parseLong(stringDuration)));	        
													    }  
													    catch (Exception ex) {
													        ex.printStackTrace();
													    }
													    finally {
													        mmr.release();
													    }													    
													}
													catch(Exception ex){														
													}
												}
											});
										}
									}
								}															
							}
							else{
								handler.post(new Runnable() {
									@Override
									public void run() {
										dialog.hideIndicator();
										Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}
					else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								dialog.hideIndicator();
								Toast.makeText(getActivity(), "获取media_ticket失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (final Exception e) {
					// Any exception in the chain, including the length check, hides the dialog and
					// shows its message.
					final String error = e.getMessage();
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.hideIndicator();
							Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();		
	}
	
	//回到未选择界面
	private void showDelete(){
		// Only the view goes back to the empty page; fileId and voiceInfo keep their values.
		showPage(false);
	}
	
	private void openLocalVoice(){
		// Request code 1 comes back to onActivityResult as a local recording.
		startActivityForResult(new Intent(getActivity(), VoiceRecordActivity.class), 1);
	}
	
	private void openWechatVoice(){
		// Request code 0 comes back to onActivityResult as a library pick.
		startActivityForResult(new Intent(getActivity(), WechatVoiceActivity.class), 0);
	}
	
	/**
	 * The two containers are always shown one at a time: true shows the selected page, false the
	 * empty one.
	 */
	public void showPage(boolean isSelected){
		if(isSelected){
			notSelectedPage.setVisibility(View.GONE);
			selectedPage.setVisibility(View.VISIBLE);
		}
		else{
			notSelectedPage.setVisibility(View.VISIBLE);
			selectedPage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the WeChat voice picker and 1 is the local recorder.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK){
			showPage(true);
			fromWhere = true;
			// A library pick is ready to send at once, because it already has a server file id.
			fileId = data.getStringExtra("file_id");
			try{				
				voiceInfo = new JSONObject(data.getStringExtra("voice_info"));
				voiceTitle.setText(voiceInfo.getString("title"));	
				long playLength = voiceInfo.getLong("play_length");
				voicePlayLength.setText(formatDuration(playLength));
			}
			catch(Exception ex){
				// On a bad voice_info the page still shows as selected, but voiceInfo is null for
				// playback.
				voiceInfo = null;
				ex.printStackTrace();
			}
		} else if(requestCode == 1 && resultCode == Activity.RESULT_OK){
			localVoicePath = data.getStringExtra("local_voice_path");
			localVoiceTitle = data.getStringExtra("voice_title");
			// The page changes only inside uploadSend, and only if it succeeds; a null path does
			// nothing.
			if(localVoicePath != null){
				uploadSend();
			}
		}
	}
	
	private String formatDuration(long time){
        // Turns milliseconds into hh:mm:ss, for example 3723500 ms gives 3723 s, so 1 hour, 62 %
        // 60 = 2 minutes and 3 seconds, giving "01:02:03".
        long now = time / 1000;
        long second = now % 60;
        long minute = now / 60 % 60;
        long hour = now / 3600;

        StringBuilder builder = new StringBuilder();
        // Each part is zero-padded to two digits; hours are not wrapped, so 100 hours or more
        // prints three digits.
        builder.append(hour == 0 ? "00" : hour < 10 ? "0" + hour : String
                .valueOf(hour));
        builder.append(":");
        builder.append(minute == 0 ? "00" : minute < 10 ? "0" + minute : String
                .valueOf(minute));
        builder.append(":");
        builder.append(second == 0 ? "00" : second < 10 ? "0" + second : String
                .valueOf(second));
        return builder.toString();
    }

}
