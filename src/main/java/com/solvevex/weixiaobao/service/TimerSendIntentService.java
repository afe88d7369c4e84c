/*
 * Confirms a timed mass send by QR scan and reports the outcome to the caller as an integer
 * message code. onHandleIntent reads the cookie, token, uuid, content, send time, send type and
 * optional size from the extras. It polls the scan status, immediately the first time and then
 * once per second. After confirmation it calls MPWeixinUtil.time_send_qrcodeAction and maps the
 * response to a code, while sendMessage wraps Messenger.send and drops any error.
 */
package com.solvevex.weixiaobao.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.component.WebChatLoginComponent;
import com.solvevex.weixiaobao.func.mass.MassActivity;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class TimerSendIntentService extends IntentService {
  /**
   * Used as both the worker thread name and the log tag.
   */
  public static  String name = "GroupSendIntentService";
  private Messenger messenger;

  public TimerSendIntentService() {
    super(name);
  }

  @Override
  public void onCreate() {
    Log.d(name, "onCreate executed");
    super.onCreate();
  }

  //通过startService方式启动才会调用
  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    Log.d(name, "onStartCommand executed");
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Log.d(name,"Thread id is"+Thread.currentThread().getId());
    try {
      final Bundle bundle = intent.getExtras();
      messenger = (Messenger) bundle.get("Messenger");

      // Falls back to MassActivity.IMGTXT_SEND_TYPR when no sendType extra is present.
      int sendType = bundle.getInt("sendType", MassActivity.IMGTXT_SEND_TYPR);
      String uuid = bundle.getString("uuid");

      String operationSeq = bundle.getString("operation_seq");
      bundle.getString("pageOperationSeq");
    String cookie = bundle.getString("cookie");
    String token = bundle.getString("token");
    String send_content = bundle.getString("send_content");
    String send_time = bundle.getString("send_time");
    bundle.getString("articleList");
    int width = 0;
    int height = 0;
    if (bundle.containsKey("width"))
      width = bundle.getInt("width");
    if (bundle.containsKey("height"))
      height = bundle.getInt("height");
    // Skips the sleep on the first pass, so the first poll goes out immediately and later polls
    // wait one second.
    boolean isFirst = true;
    while(true) {
      try {
        if(isFirst){
          isFirst = false;
        }else {
          Thread.sleep(1 * 1000);
        }

        // Seconds here, while the login service sends milliseconds.
        long timespam = System.currentTimeMillis()/1000;
        String url = "https://mp.weixin.qq.com/safe/safeuuid?token="+token+"&lang=zh_CN&timespam=" + timespam;
        HashMap<String,String> postData=new HashMap<>();
        postData.put("token",token);
        postData.put("lang","zh_CN");
        postData.put("f","json");
        postData.put("ajax","1");
        postData.put("random",Math.random()+"");
        postData.put("uuid",uuid);
        postData.put("action","json");
        postData.put("type","json");
        HashMap<String, String> dataMap = new HashMap<>();
        // Every request here uses the bundle's cookie, not the one held by WebChatLoginComponent.
        Response response = MPWeixinUtil.request(url,cookie,postData,dataMap);
        String jsonStr = response.body().string();
        Log.e("safeUuidResp", jsonStr);
        JSONObject jsonObject = new JSONObject(jsonStr);
        // A response without errcode ends the handler without sending any message.
        if(! jsonObject.has("errcode")){
          return;
        }
        int result = jsonObject.getInt("errcode");
        if (result == 405) {
          // 已经扫码确认
          url = "https://mp.weixin.qq.com/misc/safeassistant?1=1&token="+token+"&lang=zh_CN";
          postData=new HashMap<>();
          postData.put("token",token);
          postData.put("lang","zh_CN");
          postData.put("f","json");
          postData.put("ajax","1");
          postData.put("random",Math.random()+"");
          postData.put("action","get_uuid");
          postData.put("uuid",uuid);
          Response response2 = MPWeixinUtil.request(url,cookie,postData,dataMap);

          String jsonStr2 = response2.body().string();
          JSONObject jsonObject2 = new JSONObject(jsonStr2);
          // Updates the shared cookie, but the requests that follow still send the bundle's
          // cookie.
          WebChatLoginComponent.setWechatCookie(response2.headers("Set-Cookie"));
          JSONObject base_resp = jsonObject2.getJSONObject("base_resp");
          int ret_code = base_resp.getInt("ret");
          if (ret_code == 0) {

            int is_admin = jsonObject2.getInt("isadmin");

            // is_admin is read before the send and used only to choose between code 0 and code 1
            // on success.
            response = MPWeixinUtil.time_send_qrcodeAction(cookie,token,send_content,sendType,send_time,operationSeq,uuid,width,height);
            JSONObject sendJson = new JSONObject(response.body().string());
            if(!sendJson.has("base_resp")){
              sendMessage(2);
              return;
            }
            int ret = sendJson.getJSONObject("base_resp").getInt("ret");
            // For voice sends only, ret 200002 maps to code 6 before the general mapping below.
            if(sendType == MassActivity.VOICE_SEND_TYPR){
              if(ret == 200002){
                sendMessage(6);
                return;
              }
            }
            // ret 0 gives code 0 when isadmin is 0 and code 1 otherwise; ret 67010 gives 5, and
            // any other ret gives 2.
            if(ret == 0){
                sendMessage(is_admin == 0 ? 0 : 1);
              return;
            }else if(ret ==67010){
              sendMessage(5);
              return;
            }
            sendMessage(2);
            return;

          }else{
            sendMessage(2);
            return;
          }
        }else if(result == 403){
          sendMessage(3);
          return;
        }else if(result == 500){
          sendMessage(4);
           return;
        }else if(result == 401 || result == 404){
          continue;
        }else{
          sendMessage(5);
          return;
        }

      } catch (Exception e) {
        e.printStackTrace();
        sendMessage(2);
        return;
      }
    }
    } catch(Exception e){
        Log.e(name,"onHandleIntent ");

    }
  }

  /**
   * Errors, including a null messenger, are swallowed, so reporting never interrupts the handler.
   */
  private void sendMessage(int what){
    try {
      Message message = Message.obtain();
      message.what = what;
      messenger.send(message);
    }catch (Exception e){

    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(name, "onDestroy executed");
  }
}
