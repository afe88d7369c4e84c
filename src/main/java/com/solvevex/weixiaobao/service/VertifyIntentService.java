/*
 * Polls the WeChat official-account platform's safeuuid endpoint on the IntentService worker
 * thread for one verification uuid, signing each request with the current account's token and
 * cookie. The outcome goes back to the caller through the Messenger passed in the intent extras.
 * Polls run about once a second. Errcode 405 sends what=1 and stops, while 401 or 404 keep
 * polling. Any other code stops without a message, and a request or parse failure sends what=2.
 */
package com.solvevex.weixiaobao.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class VertifyIntentService extends IntentService{
    /**
     * Used both as the worker thread name passed to super and as the log tag.
     */
    public static String name = "VertifyIntentService";
    public Messenger messenger;

    public VertifyIntentService() {
        super(name);
    }

    @Override
    public void onCreate() {
        Log.d(name,"onCreate executed");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(name,"onStartCommand executed");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)  {
        try {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                // Kept in a field so the polling loop and reply can answer the caller that started
                // the service.
                messenger = (Messenger) bundle.get("Messenger");
            }
            String uuid = bundle.getString("uuid");
            bundle.getInt("currentCaller");
            // A missing or empty uuid aborts before any request; the outer catch only logs it, so
            // the caller gets no message.
            if(uuid == null || uuid.length() ==0){
                throw new Exception("uuid 获取失败");
            }
            Account curAccount = WebchatComponent.getCurrentAccountInfo();

            while(true){
                try {
                    // Seconds rather than milliseconds, e.g. 1234567 ms becomes 1234.
                    long timespam = System.currentTimeMillis() /1000;
                    String reqURL = "https://mp.weixin.qq.com/safe/safeuuid?token=&lang=zh_CN&timespam="+timespam;
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("token", curAccount.getToken());
                    params.put("lang", "zh_CN");
                    params.put("f", "json");
                    params.put("ajax", "1");
                    params.put("random", Math.random()+"");

                    params.put("uuid",uuid);
                    params.put("action","json");
                    params.put("type","json");

                    Response weixin_re = MPWeixinUtil.request(reqURL, curAccount.getCookie(),params, new HashMap<String,String>());

                    String jsonRe = weixin_re.body().string();
                    Log.e("safeUuidResp", jsonRe);

                    JSONObject safeUuidRespJson = new JSONObject(jsonRe);
                    // The pause comes after the response is parsed and before errcode is checked,
                    // so even a 405 is reported about a second after it arrives.
                    Thread.sleep(1000);
                    int errcode = safeUuidRespJson.getInt("errcode");
                    if(errcode == 405){
                        Message message = Message.obtain();
                        message.what = 1;
                        messenger.send(message);
                        break;
                    }
                    // keep polling only on 401/404, stop on anything else
                    switch (errcode){
                        case 401:
                        case 404:break;
                        default:return;
                    }
                }catch (Exception e){
                    Message message = Message.obtain();
                    message.what = 2;
                    messenger.send(message);
                    Log.e("login_qrcode",e.getMessage());
                    return;
                }
            }
        }catch (Exception e ){
            Log.e("login_qrcode",e.getMessage());
        }
    }

    /**
     * Sends the bundle only when a Messenger was received; a RemoteException is logged and
     * swallowed.
     */
    private void reply(Bundle data) {
        if(messenger != null){
            Message msg = Message.obtain();
            msg.setData(data);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                android.util.Log.i("error", "error");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(name,"onDestroy executed");
    }
}
