/*
 * Turns pushed pass-through messages into status-bar notifications. onReceive reads the action
 * code from the intent extras and handles only 10001. Its payload bytes become a string, which is
 * parsed as JSON when it looks like an object with content and is then routed by type to a target
 * screen through NotificationUtil. Any other payload becomes a generic system-message notification
 * that opens NoticeActivity with the raw text.
 */
package com.solvevex.weixiaobao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.solvevex.weixiaobao.activity.AccountMessageActivity;
import com.solvevex.weixiaobao.activity.TimingMassActivity;
import com.solvevex.weixiaobao.utils.NotificationUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 推送消息接收器
 */
public class PushDemoReceiver extends BroadcastReceiver {

	public static StringBuilder payloadData = new StringBuilder();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception, whether from absent extras, malformed JSON or a missing field, is caught
		// and printed, and then no notification is shown.
		try {
			Bundle bundle = intent.getExtras();
			Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

			switch (bundle.getInt("action")) {
			case 10001: // 透传消息
				byte[] payload = bundle.getByteArray("payload");

				if (payload != null) {
					// Decoded with the platform's default charset.
					String data = new String(payload);

					// Map handed to the NoticeActivity notifications. Its data key matches the
					// extra that NoticeActivity parses on create.
					HashMap<String, String> hmData = new HashMap<String, String>();
					hmData.put("data", data);
					NotificationUtil util = NotificationUtil.getInstance(MyApplication.getMyContext());
					// Text counts as JSON only if its trimmed form starts with { and it contains
					// content somewhere. A plain sentence that mentions content fails the first
					// check and gets the generic notification.
					if (data.trim().startsWith("{") && data.contains("content")) {
						JSONObject jsonObject = new JSONObject(data);
						String strTitle = jsonObject.getString("title");
						String strContent = jsonObject.getString("content");
						String strTickerText = strTitle;
						if (jsonObject.has("type")) {
							switch (jsonObject.getInt("type")) {
								case 1: // APP版本更新
									JSONObject sm = jsonObject.getJSONObject("sm");

									PackageManager pm = MyApplication.getMyContext().getPackageManager();
									PackageInfo pi = pm.getPackageInfo(MyApplication.getMyContext().getPackageName(), 0);
									String strVersionName = pi.versionName;

									if (sm.has("version")) {
										long lClientVersion = ToolUtil
												.formatWeixiaobaoVersion(sm.getString("version"));
										long lServerVersion = ToolUtil.formatWeixiaobaoVersion(strVersionName);

										// Notifies only when the version in sm is greater than the
										// installed one. Otherwise the message is dropped without
										// a notification.
										if (lClientVersion > lServerVersion) {
											util.showIntentActivity(strTitle,strContent,strTickerText,NoticeActivity.class,hmData);
										}
									}

									break;
								case 2: // 普通消息
									// Types 2 and 3 open TimingMassActivity without the map, and
									// type 4 passes the whole JSON object. A JSON message with no
									// type, or another type, shows nothing.
									util.showIntentActivity(strTitle,strContent,strTickerText,TimingMassActivity.class);
									break;
								case 3: // 公告
									util.showIntentActivity(strTitle,strContent,strTickerText,TimingMassActivity.class);
									break;
								case 4: // 新增账号
									util.showIntenttoMsgActivity(strTitle,strContent,strTickerText,AccountMessageActivity.class,jsonObject);
									break;
								case 9:
									util.showIntentActivity(strTitle,strContent,strTickerText,NoticeActivity.class,hmData);
							}
						}
					}else {
						util.showIntentActivity("系统消息",data,"系统消息",NoticeActivity.class,hmData);
					}


					Log.d("Got Payload", "Got Payload:" + data);
				}

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
