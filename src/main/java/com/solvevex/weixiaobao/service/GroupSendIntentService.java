/*
 * Sends a mass message from a public-platform account after the account's security QR confirmation
 * has been scanned. The service polls the safeuuid endpoint with the uuid from the extras. errcode
 * 404 or 401 means keep waiting, and 405 leads to the send. On 405 it calls the safe-assistant
 * get_uuid action, then posts a masssend request built from the sendType and content extras. The
 * outcome goes to the caller's Messenger as a what code. Each exit from the polling loop sends one
 * code, except a safeuuid reply that has no errcode.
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
import com.solvevex.weixiaobao.utils.CookieUtil;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GroupSendIntentService extends IntentService {
    /**
     * Serves both as the worker thread name and as the log tag.
     */
    public static String name = "GroupSendIntentService";

    public GroupSendIntentService() {
        super(name);
    }

    @Override
    public void onCreate() {
        Log.d(name, "onCreate executed");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(name, "onStartCommand executed");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Taken from each intent's extras. sendMessage swallows every failure, including a null
     * messenger.
     */
    private Messenger messenger;

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(name, "Thread id is" + Thread.currentThread().getId());

        // getString overwrites these empty defaults even for absent keys, which leaves null. Only
        // width and height keep their 0 unless the key is present.
        String operationSeq = "";
        String cookie = "";
        String token = "";
        String sendType = "";
        String uuid = "";

        String appmsgid = "";
        String fileid = "";

        int width = 0;
        int height = 0;
        String content = "";
        String articlelist = "";
        try {
            Bundle extras = intent.getExtras();
            this.messenger = (Messenger) extras.get("Messenger");

            sendType    = extras.getString("sendType");

            uuid        = extras.getString("uuid");
            operationSeq = extras.getString("operation_seq");
            operationSeq = extras.getString("pageOperationSeq");
            cookie      = extras.getString("cookie");
            token       = extras.getString("token");

            appmsgid    = extras.getString("appMsgId");
            articlelist = extras.getString("articleList");
            fileid      = extras.getString("fileId");

            if (extras.containsKey("width")) {
                width = extras.getInt("width");
            }
            if (extras.containsKey("height")) {
                height = extras.getInt("height");
            }

            content = extras.getString("sendText");

            // The first poll goes out at once, and each later poll waits one second first.
            boolean isFirst = true;

            while (true) {
                try {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        Thread.sleep(1000);
                    }
                    // Seconds since the epoch, added to each poll's URL as timespam.
                    long timespam = System.currentTimeMillis() / 1000;
                    String urlString = "https://mp.weixin.qq.com/safe/safeuuid?token=" + token + "&lang=zh_CN&timespam=" + timespam;
                    HashMap<String, String> postData = new HashMap<String, String>();
                    postData.put("token", token);
                    postData.put("lang", "zh_CN");
                    postData.put("f", "json");
                    postData.put("ajax", "1");
                    postData.put("random", Math.random() + "");
                    postData.put("uuid", uuid);
                    postData.put("action", "json");
                    postData.put("type", "json");

                    Response resp = MPWeixinUtil.request(urlString, cookie, postData, new HashMap<String, String>());
                    String respString = resp.body().string();
                    Log.e("safeUuidResp", respString);
                    // A body that is not JSON throws, and the loop's catch reports it as code 2.
                    JSONObject safeUuidRespJson = new JSONObject(respString);
                    // A reply without errcode ends the request silently, and the caller gets no
                    // code.
                    if (!safeUuidRespJson.has("errcode")) {
                        return;
                    }
                    int errcode = safeUuidRespJson.getInt("errcode");
                    // errcode 405 is the only path that goes on to the send steps.
                    if (errcode == 405) {
                        urlString = "https://mp.weixin.qq.com/misc/safeassistant?1=1&token=" + token + "&lang=zh_CN";
                        HashMap<String, String> postData2 = new HashMap<String, String>();
                        postData2.put("token", token);
                        postData2.put("lang", "zh_CN");
                        postData2.put("f", "json");
                        postData2.put("ajax", "1");
                        postData2.put("random", Math.random() + "");
                        postData2.put("action", "get_uuid");
                        postData2.put("uuid", uuid);
                        resp =  MPWeixinUtil.request(urlString, cookie, postData2, new HashMap<String, String>());

                        String responseString =  resp.body().string();
                        JSONObject respJson = new JSONObject(responseString);
                        // Cookies from this reply go to WebChatLoginComponent before the ret
                        // check, and to CookieUtil only after ret is 0.
                        WebChatLoginComponent.setWechatCookie(resp.headers("Set-Cookie"));

                        JSONObject baseResp = respJson.getJSONObject("base_resp");

                        int ret = baseResp.getInt("ret");
                        // A non-zero ret reports code 2, and no mass send is attempted.
                        if (ret != 0) {
                            sendMessage(2);
                            return;
                        } else {
                            // Used only to choose the success code below. A missing isadmin
                            // throws, and the catch reports that as code 2.
                            int isadmin = respJson.getInt("isadmin");

                            CookieUtil.responseCookies(resp.headers("Set-Cookie"));

                            HashMap<String, String> postData3 = new HashMap<String, String>();
                            postData3.put("token", token);
                            postData3.put("lang", "zh_CN");
                            postData3.put("f", "json");
                            postData3.put("ajax", "1");
                            postData3.put("random", Math.random() + "");

                            // Type codes per content: imgtxt 10, text 1, image 2, video 15, voice
                            // 3. An unknown sendType sends no type field. A null sendType throws
                            // here, so the loop catches it and reports a failure.
                            if (sendType.equals("imgtxt")) {
                                postData3.put("type", "10");
                                postData3.put("appmsgid", appmsgid);
                            } else if (sendType.equals("text")) {
                                postData3.put("type", "1");
                                postData3.put("content", content);
                            }else if (sendType.equals("image")) {
                                postData3.put("type", "2");
                                postData3.put("fileid", fileid);
                                postData3.put("height", height + "");
                                postData3.put("width", width + "");
                            }else if (sendType.equals("video")) {
                                postData3.put("type", "15");
                                postData3.put("appmsgid", appmsgid);
                            } if (sendType.equals("voice")) {
                                postData3.put("type", "3");
                                postData3.put("fileid", fileid);
                            }

                            postData3.put("recommend", "");
                            postData3.put("share_page", "1");
                            postData3.put("cardlimit", "1");
                            postData3.put("sex", "0");
                            postData3.put("groupid", "-1");
                            postData3.put("synctxweibo", "0");
                            postData3.put("need_open_comment", "1");
                            postData3.put("img_copyright_status", "0");
                            postData3.put("only_fans_can_comment", "0");
                            postData3.put("country", "");
                            postData3.put("province", "");
                            postData3.put("city", "");

                            postData3.put("imgcode", "");
                            // Holds the value read from the pageOperationSeq extra.
                            postData3.put("operation_seq", operationSeq);
                            // req_id is the same literal on every request, while req_time is the
                            // current time in milliseconds.
                            postData3.put("req_id", "QqxJAd3CLcpAtbIw6hRCgmH6mpVWPyPA");
                            postData3.put("req_time", System.currentTimeMillis() + "");

                            // For imgtxt, a non-empty articleList is posted with
                            // reprint_confirm=1. Without one, direct_send=1 is set instead.
                            if (sendType.equals("imgtxt")) {
                                if ((articlelist != null) && (articlelist.length() != 0)) {
                                    postData3.put("reprint_confirm", "1");
                                    postData3.put("list", articlelist);
                                } else {
                                    postData3.put("direct_send", "1");
                                }
                            }

                            // The same uuid that was polled above is posted again as code.
                            postData3.put("code", uuid);

                            // The cookie header is the cookie extra with noticeLoginFlag=0
                            // appended, not the cookies just received from the assistant reply.
                            resp =  MPWeixinUtil.request("https://mp.weixin.qq.com/cgi-bin/masssend?t=ajax-response&req_need_vidsn=1&add_tx_video=1&token=" + token + "&lang=zh_CN", cookie + ";noticeLoginFlag=0;", postData3, new HashMap<String, String>());
                            respString = resp.body().string();
                            respJson = new JSONObject(respString);
                            // A reply without base_resp counts as a failure and reports code 2.
                            if (!respJson.has("base_resp")) {
                                sendMessage(2);
                                return;
                            } else {
                                baseResp = respJson.getJSONObject("base_resp");
                                ret = baseResp.getInt("ret");
                                if (ret != 0) {
                                    // ret 67010 maps to code 5, the same code as an unrecognized
                                    // errcode during polling. Any other non-zero ret maps to 2.
                                    if (ret == 67010) {
                                        sendMessage(5);
                                    } else {
                                        sendMessage(2);
                                    }
                                    return;
                                } else {
                                    // On success, isadmin 0 sends code 0, and any other value,
                                    // such as 1, sends code 1.
                                    sendMessage(isadmin == 0 ? 0 : 1);
                                    return;
                                }
                            }
                        }
                    } else if (errcode == 403) {
                        // errcode 403 sends 3 and 500 sends 4, and both end the request.
                        sendMessage(3);
                        return;
                    } else if (errcode == 500) {
                        sendMessage(4);
                        return;
                    } else if ((errcode == 404) || (errcode == 401)) {
                        // still waiting for the confirmation; poll again
                    } else {
                        // Any other errcode, for example 402, ends the request with code 5.
                        sendMessage(5);
                        return;
                    }
                } catch (Exception e) {
                    // Network, JSON, missing-field and interruption errors in any step all reduce
                    // to code 2.
                    e.printStackTrace();
                    sendMessage(2);
                    return;
                }
            }


        } catch (Exception e) {
            // Reached only for failures before the loop, such as an intent with no extras. No code
            // is sent to the caller in that case.
            Log.e(name, "onHandleIntent ");
        }
    }

    /**
     * Every failure is swallowed, whether the messenger is null or the receiver is gone, so a lost
     * reply never stops the worker.
     */
    private void sendMessage(int what) {
        try {
            Message msg = Message.obtain();
            msg.what = what;
            messenger.send(msg);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(name, "onDestroy executed");
    }
}
