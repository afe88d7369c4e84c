/*
 * Runs a QR-code login to the WeChat official-account web console on the IntentService worker
 * thread, driven by the start intent's extras: uuid, account, password, operation sequence, caller
 * and a reply Messenger. onHandleIntent polls the scan status once per second. Once the scan is
 * confirmed, it may wait for admin authorization, then exchanges the uuid for a redirect carrying
 * the session token, reads the account settings and yesterday's follower gender counts, and saves
 * the account row, head image and preferences. Most requests send the cookie held by
 * WebChatLoginComponent and replace it with the response's Set-Cookie headers, so each step relies
 * on the cookie left by the step before. The caller receives what=1 after the account is saved and
 * what=2 for any failure inside the polling loop.
 */
package com.solvevex.weixiaobao.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.MainActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.component.WebChatLoginComponent;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.PreferenceUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginIntentService extends IntentService {
  /**
   * Passed to IntentService as the worker thread name and reused as the log tag.
   */
  public static  String name = "LoginIntentService";
  /**
   * Taken from the "Messenger" extra of each handled intent; onHandleIntent and reply send their
   * results through it.
   */
  public Messenger messenger;

  public LoginIntentService() {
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
    // Delegating to the superclass keeps IntentService's queueing, which hands each intent to
    // onHandleIntent on the single worker thread.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Runs on the worker thread, one intent at a time, so the sleeps and blocking network calls here
   * stay off the UI thread. Exceptions from the inner loop are reported through the messenger; the
   * outer catch only logs.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    try{
      final Bundle bundle = intent.getExtras();
      if(bundle != null) {
        messenger = (Messenger) bundle.get("Messenger");
      }

      final String uuid = bundle.getString("uuid");
      bundle.getString("cookie");
      final String loginAccount = bundle.getString("account");
      final String operationSeq = bundle.getString("operation_seq");
      final String password = bundle.getString("password");
      // getInt returns 0 when the extra is absent; the value is only compared with
      // AccountActivity.Caller_Other further down.
      final int currentCaller = bundle.getInt("currentCaller");
      // A missing or empty uuid stops before any request; the outer catch only logs it, so the
      // caller gets no message.
      if(uuid == null || uuid.length() == 0){

          throw new Exception("uuid 获取失败");
      }
      // Exits in three ways: status 405 leads to the full login and a break, a status other than
      // 401, 404 or 405 returns silently, and any exception sends what=2 and returns.
      while(true) {
        try {
          // Milliseconds here, while the timed-send service sends seconds.
          long timespam = System.currentTimeMillis();
          String url = "https://mp.weixin.qq.com/safe/safeuuid?token=&lang=zh_CN&timespam=" + timespam;
          HashMap<String, String> postData = new HashMap<>();
          postData.put("token", "");
          postData.put("lang", "zh_CN");
          postData.put("f", "json");
          postData.put("ajax", "1");
          postData.put("random", Math.random() + "");
          postData.put("uuid", uuid);
          postData.put("action", "json");
          postData.put("type", "json");
          HashMap<String, String> dataMap = new HashMap<>();
          Response response = MPWeixinUtil.request(url, WebChatLoginComponent.getWechatCookie(), postData, dataMap);
          // Stored before the body is parsed, so later requests carry the cookies from this poll.
          WebChatLoginComponent.setWechatCookie(response.headers("Set-Cookie"));
          String jsonStr = response.body().string();
          Log.e("safeUuidResp", jsonStr);
          JSONObject jsonObject = new JSONObject(jsonStr);

          // The one-second pause follows every poll, including the one that reports confirmation,
          // so the follow-up steps also start a second later.
          Thread.sleep(1 * 1000);
          int result = jsonObject.getInt("errcode");
          if (result == 405) {
            // 已经扫码确认
            url = "https://mp.weixin.qq.com/misc/safeassistant?1=1&token=&lang=zh_CN";
            postData = new HashMap<>();
            postData.put("token", "");
            postData.put("lang", "zh_CN");
            postData.put("f", "json");
            postData.put("ajax", "1");
            postData.put("random", Math.random() + "");
            postData.put("action", "get_uuid");
            postData.put("uuid", uuid);
            postData.put("auth", "ticket");
            Response response2 = MPWeixinUtil.request(url, WebChatLoginComponent.getWechatCookie(), postData, dataMap);

            String jsonStr2 = response2.body().string();
            JSONObject jsonObject2 = new JSONObject(jsonStr2);
            WebChatLoginComponent.setWechatCookie(response2.headers("Set-Cookie"));
            JSONObject base_resp = jsonObject2.getJSONObject("base_resp");
            int ret_code = base_resp.getInt("ret");
            if (ret_code == 0) {
              int is_admin = jsonObject2.getInt("isadmin");
              if ( is_admin == 0) {
                // 未授权 转发
                while (true) {
                  try {

                    Thread.sleep(1 * 1000);
                    url = "https://mp.weixin.qq.com/misc/safeassistant?action=admin_action&token=&lang=zh_CN";
                    postData = new HashMap<>();
                    postData.put("token", "");
                    postData.put("lang", "zh_CN");
                    postData.put("f", "json");
                    postData.put("ajax", "1");
                    postData.put("random", Math.random() + "");
                    postData.put("type", "1");
                    postData.put("msgid", operationSeq);
                    postData.put("auth", "ticket");

                    Response response3 = MPWeixinUtil.request(url,
                        WebChatLoginComponent.getWechatCookie(), postData, dataMap);
                    String jsonStr3 = response3.body().string();
                    JSONObject jsonObject3 = new JSONObject(jsonStr3);
                    Log.e("safeUuidResp", jsonObject3.toString());
                    JSONObject base = jsonObject3.getJSONObject("base_resp");
                    int ret = base.getInt("ret");
                    if (ret != 0) {
                      break;
                    }
                    int status = jsonObject3.getInt("status");
                    if (status == 1) {
                      break;
                    }
                  } catch (Exception e) {
                    Log.e("login_qrcode", e.getMessage());
                    throw e;
                  }
                }
              }

              Log.e("safeUuidResp", jsonStr2);

              url = "https://mp.weixin.qq.com/cgi-bin/securewxverify";
              postData = new HashMap<>();
              postData.put("token", "");
              postData.put("lang", "zh_CN");
              postData.put("f", "json");
              postData.put("ajax", "1");
              postData.put("random", Math.random() + "");
              postData.put("code", uuid); // 这个就是 uuid
              postData.put("account", loginAccount);
              postData.put("operation_seq", operationSeq);

              dataMap = new HashMap<>();
              // Sends the uuid as code, together with the account and operation sequence. Only ret
              // 0 continues, and its redirect_url carries the session token.
              Response response3 = MPWeixinUtil.request(url, WebChatLoginComponent.getWechatCookie(), postData, dataMap);
              WebChatLoginComponent.setWechatCookie(response3.headers("Set-Cookie"));
              JSONObject jsonObject3 = new JSONObject(response3.body().string());
              JSONObject base = jsonObject3.getJSONObject("base_resp");
              int ret = base.getInt("ret");
              if(ret != 0){
                throw new Exception("扫码失败");
              }
              // the response carries the session token in redirect_url, so only the result code is logged
              Log.e("safeUuidResp", "securewxverify ret=" + ret);

              String issueURL = jsonObject3.getString("redirect_url");

              // redirect_url is a relative path with a query. For "/x?token=123" the token is
              // "123", and the issue request below becomes the host plus "/x?token=123&f=json", so
              // the path must already contain a query.
              Uri uri = Uri.parse(issueURL);
              String token = uri.getQueryParameter("token");

                // Built from the token now but requested only after the issue response succeeds
                // and its cookies are stored.
                final String targetUrl = "https://mp.weixin.qq.com/cgi-bin/settingpage?t=setting/index&action=index&token="+token+"&lang=zh_CN&f=json";

              Response issueResponse = MPWeixinUtil.request("https://mp.weixin.qq.com" + issueURL + "&f=json", WebChatLoginComponent.getWechatCookie());
                JSONObject issuerJson = new JSONObject(issueResponse.body().string());
                base = issuerJson.getJSONObject("base_resp");
                ret = base.getInt("ret");
                if (ret != 0) {
                    throw new Exception("登录失败");
                }
                WebChatLoginComponent.setWechatCookie(issueResponse.headers("Set-Cookie"));

            Response wxUidResponse = MPWeixinUtil.request(targetUrl, WebChatLoginComponent.getWechatCookie());
              JSONObject retJson = new JSONObject(wxUidResponse.body().string());

              base = retJson.getJSONObject("base_resp");
              ret = base.getInt("ret");
              if (ret != 0) {
                throw new Exception("登录失败");
              }
              WebChatLoginComponent.setWechatCookie(wxUidResponse.headers("Set-Cookie"));

              JSONObject user_info = retJson.getJSONObject("user_info");
              JSONObject setting_info = retJson.getJSONObject("setting_info");
              // Serves both as the account match for the caller check and as the database lookup
              // key.
              String originalUsername = setting_info.getString("original_username");

                // Applies only when the caller is Caller_Other and a current account exists.
                // Logging in a different account then throws, so the caller gets what=2; a null
                // current account skips the check.
                if(currentCaller == AccountActivity.Caller_Other){
                    Account currentAccount =  WebchatComponent.getCurrentAccountInfo();
                    if(currentAccount != null){
                        if(!originalUsername.equals(currentAccount.getOriginalUsername())){

                            throw new Exception("登陆账号错误");
                        }
                    }
                }


                //获取性别信息
                String maleNum = "0";
                String femailNum = "0";

                // Goes one day back, letting Calendar roll over months and years. The date is
                // formatted yyyy-MM-dd and used as both begin and end, so the query covers a
                // single day.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -1);
                Date d = cal.getTime();
                SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                String yestoday = sp.format(d);
                String getUserNumber = "https://mp.weixin.qq.com/misc/useranalysis?action=attr&begin_date=" + yestoday + "&end_date=" + yestoday + "&token=" + token + "&lang=zh_CN&f=json";
                Response userNumberResp = MPWeixinUtil.request(getUserNumber, WebChatLoginComponent.getWechatCookie());

                JSONObject retJson2 = new JSONObject(userNumberResp.body().string());
                // Each level is checked with has, so missing data leaves both counts at "0". Only
                // the first list entry is read. attr_value "1" sets the male count and "2" the
                // female count, other values are ignored, and a repeated code overwrites the
                // earlier count.
                if(retJson2.has("user_portrait")){
                    JSONObject user_portrait = retJson2.getJSONObject("user_portrait");
                    if(user_portrait.has("list")){
                        JSONArray list = user_portrait.getJSONArray("list");
                        if(list.length() > 0){
                            JSONObject listO = list.getJSONObject(0);
                            if(listO.has("genders")){

                                JSONArray genders = listO.getJSONArray("genders");

                                for(int i = 0;i < genders.length(); i++){
                                    JSONObject genderO = genders.getJSONObject(i);
                                    String genderCode = genderO.getString("attr_value");
                                    if("1".equals(genderCode)){
                                        maleNum = genderO.getString("user_count");
                                    }else if("2".equals(genderCode)){
                                        femailNum = genderO.getString("user_count");
                                    }
                                }
                            }
                        }
                    }
                }

                List<Account> accountList = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryForEq("original_username", originalUsername);


                Account account = null;
                // A fresh Account is always built. From an existing row it copies only the flags,
                // message time, original username and a non-null toUin; the fields below are
                // overwritten from this login.
                if(accountList.size() == 0){
                    account = new Account();
                     account.setOriginalUsername(setting_info.getString("original_username"));
                    account.setCancleAuthor(0);
                    account.setCancleMsgAuthor(0);
                }else{
                    Account oldAccount = accountList.get(0);
                    account = new Account();
                    account.setCancleMsgAuthor(oldAccount.getCancleMsgAuthor());
                    account.setCancleAuthor(oldAccount.getCancleAuthor());
                    account.setOriginalUsername(oldAccount.getOriginalUsername());
                    account.setHasNewMsg(oldAccount.getHasNewMsg());
                    account.setHasAuthorMessage(oldAccount.getHasAuthorMessage());
                    account.setHasLoginWxb(oldAccount.getHasLoginWxb());
                    account.setMsgNewTime(oldAccount.getMsgNewTime());
                    if(oldAccount.getToUin() != null) {
                        account.setToUin(oldAccount.getToUin());
                    }

                }
                // The login account comes from WebChatLoginComponent, not from the "account" extra
                // read above.
                account.setLoginAccount(WebChatLoginComponent.getAccount());
                account.setLoginPassword(password);
                account.setCookie(WebChatLoginComponent.getWechatCookie());
                account.setToken(token);
                account.setUserName(setting_info.getString("username"));
                account.setNickName(user_info.getString("nick_name"));
                account.setFakeId(user_info.getString("fake_id"));
                account.setIsWxVerify(user_info.getInt("is_wx_verify"));
                account.setIsVip(user_info.getInt("is_vip"));
                account.setServiceType(user_info.getInt("service_type"));
                // The nested getJSONObject calls throw when a section is missing, which ends the
                // login with what=2 before anything is saved.
                account.setLocationInfo(setting_info.getJSONObject("location_info").getString("position"));
                account.setContractorInfo(setting_info.getJSONObject("contractor_info").getString("name"));
                account.setIntroSignature(setting_info.getJSONObject("intro").getString("signature"));
                account.setFansNum(setting_info.getString("total_fans_num"));
                account.setMaleFansNum(maleNum);
                account.setFemaleFansNum(femailNum);

                // The image is fetched with the new account's cookie and token, then stored
                // privately as "logo_" plus fakeId. A non-2xx status throws before the database is
                // touched, so the stored row stays unchanged.
                Response responseImage = MPWeixinUtil.request("https://mp.weixin.qq.com/misc/getheadimg?fakeid="+account.getFakeId()+"&lang=zh_CN&token="+account.getToken(), account.getCookie());
                if (!responseImage.isSuccessful())
                  throw new IOException("Unexpected code " + responseImage);
                FileOutputStream fos = openFileOutput("logo_" +account.getFakeId(),Context.MODE_PRIVATE);
                try {
                  fos.write(responseImage.body().bytes());
                } finally {
                  fos.close();
                }
                // The old row is removed before the fresh object is stored, because the fresh
                // object copies only some of the old fields.
                if(accountList.size() > 0){
                    DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().delete(accountList.get(0));
                }
                DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(account);
                WebchatComponent.setCurrentAccount(account);
                // Success is reported before the notification fetch and preference write. If one
                // of those later steps throws, the catch also sends what=2.
                Message message = Message.obtain();
                message.what = 1;
                messenger.send(message);
                MyApplication.getNotificationList( WebChatLoginComponent.getWechatCookie(),token,WebchatComponent.getCurrentAccountInfo());
              PreferenceUtil.setGestureMessage(MyApplication.getMyContext(), WebChatLoginComponent.getAccount(),password);
                Intent loginIntent = new Intent();
                // The static flag is set before sending; the broadcast intent carries no action or
                // extras.
                MainActivity.SWAP_ACCOUNT = 1;
                sendBroadcast(loginIntent);

              // Leaves the polling loop after a completed login, so onHandleIntent returns.
              break;
            } else {
              throw new Exception("扫码失败");
            }
          } else if (result != 401 && result != 404) {
            return;
          }
        }catch (Exception e) {
          // Reached by JSON parse errors, missing keys and the explicit throws above; all of them
          // report what=2 and end the handler.
          Message message = Message.obtain();
          message.what = 2;
          messenger.send(message);
          Log.e("login_qrcode", e.getMessage());
          return;
        }
      }
    }catch (Exception e){Log.e("login_qrcode", e.getMessage());

    }

  }

  /**
   * Sends the bundle as message data only when a messenger is set; a RemoteException is logged and
   * not retried.
   */
  private void reply( Bundle bundle) {
    if (messenger != null) {
      Message msg = Message.obtain();
      msg.setData(bundle);
      try {
        messenger.send(msg);
      } catch (RemoteException e) {
        Log.i("error", "error");
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(name, "onDestroy executed");
  }
}
