/*
 * Receives callbacks from the push SDK; only the message-payload and client-id callbacks do any
 * work. onReceiveMessageData turns the payload into text and shows a notification. If the text
 * looks like a JSON object mentioning "content", it reads title and content and picks a target
 * activity from the numeric "type" field. Any other text is shown as a system message. Any
 * exception while handling a payload is caught and printed, and nothing is shown then.
 */
package com.solvevex.weixiaobao;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.solvevex.weixiaobao.activity.AccountMessageActivity;
import com.solvevex.weixiaobao.activity.TimingMassActivity;
import com.solvevex.weixiaobao.utils.NotificationUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息, 所有消息在线程中回调, 如果注册了该服务, 则务必要在 AndroidManifest中声明, 否则无法接受消息<br>
 */
public class DemoIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        try {
            byte[] payload = msg.getPayload();
            if (payload != null) {
                // Decodes the bytes with the platform default charset.
                String data = new String(payload);
                NotificationUtil notifyutil = NotificationUtil.getInstance(MyApplication.getMyContext());
                HashMap<String, String> map = new HashMap<>();
                // The raw payload travels as the "data" extra in the notifications that receive
                // this map.
                map.put("data", data);
                // A quick test only: the word "content" may appear anywhere, key or value. If
                // title or content is then missing, getString throws and the catch below ends
                // handling.
                if (data.trim().startsWith("{") && data.contains("content")) {
                    JSONObject jsonObject = new JSONObject(data);
                    String title = jsonObject.getString("title");
                    String content = jsonObject.getString("content");
                    String ticker = title;

                    // A JSON message without "type" shows no notification; unmatched type values
                    // show none either.
                    if (jsonObject.has("type")) {
                        switch (jsonObject.getInt("type")) {
                            case 9://全局弹窗通知
                                notifyutil.showIntentActivity(title, content, ticker, NoticeActivity.class, map);
                                break;
                            case 2:
                                notifyutil.showIntentActivity(title, content, ticker, TimingMassActivity.class);
                                break;
                            case 3:
                                notifyutil.showIntentActivity(title, content, ticker, TimingMassActivity.class);
                                break;
                            case 1:
                                // Type 1 requires an "sm" object. The notice appears only when its
                                // "version", converted by ToolUtil.formatWeixiaobaoVersion, is
                                // greater than the converted installed versionName.
                                JSONObject jobj = jsonObject.getJSONObject("sm");
                                PackageManager packageManager = MyApplication.getMyContext().getPackageManager();
                                PackageInfo packInfo = packageManager.getPackageInfo(MyApplication.getMyContext().getPackageName(), 0);
                                String version_name = packInfo.versionName;
                                if (jobj.has("version") && ToolUtil.formatWeixiaobaoVersion(jobj.getString("version")) > ToolUtil.formatWeixiaobaoVersion(version_name)) {
                                    notifyutil.showIntentActivity(title, content, ticker, NoticeActivity.class, map);
                                }
                                break;
                            case 4:
                                // Passes the whole parsed object on to the message-activity
                                // notification.
                                notifyutil.showIntenttoMsgActivity(title, content, ticker, AccountMessageActivity.class, jsonObject);
                                break;
                        }
                    }
                } else {
                    // A non-JSON payload is shown as a system message with the raw text as its
                    // body.
                    notifyutil.showIntentActivity("系统消息", data, "系统消息", NoticeActivity.class, map);
                }
                Log.d("Got Payload", "Got Payload:" + data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // The client id is only logged here, not stored.
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }

}
