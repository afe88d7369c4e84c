package com.solvevex.weixiaobao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.EBSaveWechatArticle;
import com.solvevex.weixiaobao.func.GroupSendQrcodeActivity;
import com.solvevex.weixiaobao.newfunc.SelectVerifyActivity;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatRequestUtils {

    public static void sendWeixinMaterial(final Context mContext,final String appId,final Account curAccount, final JSONArray array) {
        try {
            final LoadingDialog dialog = new LoadingDialog(mContext);
            dialog.showIndicator("正在群发...");

            // getUrl appends the token as "&token=...", so the final URL is this fixed one plus
            // the account token.
            WechatRequest masssendpage = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/masssendpage?t=mass/send&lang=zh_CN&f=json",curAccount);
            masssendpage.setQuery("token",curAccount.getToken());
            WechatRequestComponent.call(mContext, masssendpage, new WechatRequestComponent.Callback() {
                public void exec(String reponseStr) throws IOException {
                    try {
                        // An HTML reply instead of JSON is taken to mean the send agreement has
                        // not been accepted yet, so the agreement dialog is shown. The loading
                        // dialog is hidden first on this path.
                        if(reponseStr.startsWith("<")){
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    dialog.hideIndicator();
                                }
                            });
                            // agreeVertifyClick posts its own dialog to the main looper, so it can
                            // be called directly from this callback.
                            agreeVertifyClick(mContext);
                            return;
                        }
                        JSONObject responseJson = new JSONObject(reponseStr);
                        // base_resp.ret must be 0 to go on; any other value appears in the toast,
                        // for example ret -1 shows "群发失败:-1".
                        int ret = responseJson.getJSONObject("base_resp").getInt("ret");
                        if (ret!=0) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    dialog.hideIndicator();
                                    Toast.makeText(mContext, "群发失败:" + ret,Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        //可群发的剩余次数
                        int time_send_today_left = 1;
                        // The count defaults to 1 when the field is missing, so a reply without it
                        // counts as having quota left; only an explicit 0 stops the flow.
                        if(responseJson.has("time_send_today_left")){
                            time_send_today_left = responseJson.getInt("time_send_today_left");
                        }
                        if (time_send_today_left == 0) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    dialog.hideIndicator();
                                    Toast.makeText(mContext, "今日群发次数已经用完",Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // strategy_info holds a JSON document encoded as a string, so it is parsed
                        // a second time instead of being read with getJSONObject.
                        JSONObject strategyInfo = new JSONObject(responseJson.getString("strategy_info"));
                        // With no protect_status the flow stops here and the user is shown the
                        // protection prompt, which carries strategyInfo's mobile value on to the
                        // verification screen.
                        if (!strategyInfo.has("protect_status")){
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    dialog.hideIndicator();
                                    WechatRequestUtils.openVerifyAuthority(mContext,strategyInfo);
                                }
                            });
                            return;
                        }
                        int protectStatus=0;
                        if(strategyInfo.has("protect_status")){
                            protectStatus = strategyInfo.getInt("protect_status");
                        }
                        // wxAlias and operationSeq default to empty strings when absent; they are
                        // only forwarded to send.
                        String wxAlias="";
                        if(strategyInfo.has("wx_alias")){
                            wxAlias = strategyInfo.getString("wx_alias");
                        }
                        String operationSeq="";
                        if(responseJson.has("operation_seq")){
                            operationSeq = responseJson.getString("operation_seq");
                        }

                        //请求判断此文章是否可以群发
                        int checkTime = 0;
                        int first_check=1;

                        JSONObject checkArticleRespJson;
                        int checkArticleRet;
                        // Code 154011 triggers another request, and any other code ends the loop.
                        // checkTime starts at 0 and the limit test comes before the increment, so
                        // at most 11 requests are made. If the 11th still returns 154011, the
                        // result is rewritten to 154009 and handled like that code.
                        while (true){
                            String checkArticleUrl = "/cgi-bin/masssend?action=get_appmsg_copyright_stat";
                            WechatRequest checkArticleRequest = new WechatRequest("https://mp.weixin.qq.com"+checkArticleUrl,curAccount);
                            checkArticleRequest.setQuery("token",curAccount.getToken());
                            checkArticleRequest.setQuery("lang","zh_CN");

                            HashMap<String,String> checkPostData = new HashMap<>();
                            checkPostData.put("token",curAccount.getToken());
                            checkPostData.put("lang","zh_CN");
                            checkPostData.put("f","json");
                            checkPostData.put("random",""+ Math.random());
                            checkPostData.put("first_check",""+first_check);
                            checkPostData.put("type","10");
                            checkPostData.put("appmsgid",appId);
                            first_check=0;
                            checkArticleRequest.setPostData(checkPostData);
                            // This overload of call returns the response body as a string, so each
                            // result is read before the loop decides whether to poll again; a
                            // parse failure or a non-Activity context jumps to the catch below.
                            String checkArticleResp = WechatRequestComponent.call((Activity) mContext, checkArticleRequest);
                            checkArticleRespJson = new JSONObject(checkArticleResp);
                            checkArticleRet = checkArticleRespJson.getJSONObject("base_resp").getInt("ret");
                            if(checkArticleRet != 154011){
                                break;
                            }else{
                                if(checkTime >= 10){
                                    checkArticleRet = 154009;
                                    break;
                                }
                            }
                            checkTime++;
                        }

                        // Code 154009 asks only for confirmation; once the user accepts, send runs
                        // with a null article list and isYuanchuang false.
                        if(checkArticleRet==154009){
                            final String message = "消息开始群发后无法撤销，是否确认群发？";
                            final String msg = message;
                            // These final copies let the main-looper runnable and the dialog
                            // callback capture the values.
                            final int protectStatusCopy = protectStatus;
                            final String wxAliasCopy=wxAlias;
                            final String operationSeqCopy =operationSeq;
                            final String articleList = null;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    dialog.hideIndicator();
                                    dialogUtil.showNotice(mContext,"提示",msg, new dialogUtil.Callback(){
                                        public void exec() throws IOException {
                                            send(mContext,protectStatusCopy,wxAliasCopy,appId,operationSeqCopy,articleList,curAccount,false,array);
                                        }
                                    });
                                }
                            });
                        }else if(checkArticleRet==154008){
                            // Under code 154008 the "list" field is a string that itself holds
                            // JSON with its own "list" array. The raw string is kept as
                            // articleList for send, and the parsed array builds the notice text.
                            JSONObject list_weixin_article = null;
                            final String articleList = checkArticleRespJson.getString("list");
                            list_weixin_article = new JSONObject(checkArticleRespJson.getString("list"));
                            JSONArray list = list_weixin_article.getJSONArray("list");
                            String message = "以下文章与原创库中的文章相似，将变为分享样式，全文需跳转到原创文章阅读。<br/>若您的公众号已获得白名单授权，默认按照转载权限发出：<br/>";
                            // Each entry adds a numbered line naming the article and its similar
                            // source with a link to source_url; "<br/>" goes between entries but
                            // not after the last, so two entries give "1:…<br/>2:…".
                            for(int i=0;i<list.length();i++){
                                JSONObject items = list.getJSONObject(i);
                                message += (i+1)+":文章《"+items.getString("article_title")+"》的相似文章：《<a href=\""+items.getString("source_url")+"\" target=\"_blank\">"+items.getString("source_title")+"》</a>";
                                if(i!=list.length()-1){
                                    message += "<br/>";
                                }
                            }
                            final String msg = message;
                            final int protectStatusCopy = protectStatus;
                            final String wxAliasCopy=wxAlias;
                            final String operationSeqCopy =operationSeq;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    dialog.hideIndicator();
                                    dialogUtil.showNotice(mContext,"提示",msg, new dialogUtil.Callback(){
                                        public void exec() throws IOException {
                                            // Accepting sends with isYuanchuang true, so send
                                            // takes the sendMsgActionYuanchuan branch when no
                                            // QR-code confirmation is needed.
                                            send(mContext,protectStatusCopy,wxAliasCopy,appId,operationSeqCopy,articleList,curAccount,true,array);
                                        }
                                    });
                                }
                            });

                        }else{
                            // Any other code is shown in the toast, for example -1 gives
                            // "群发失败--1", and the flow stops.
                            final int finalCheckArticleRet = checkArticleRet;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    dialog.hideIndicator();
                                    Toast.makeText(mContext, "群发失败-" + finalCheckArticleRet, Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                    }catch (Exception e1){
                        e1.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                dialog.hideIndicator();
                                Toast.makeText(mContext, "群发失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the mass-send agreement and, if the user accepts, submits it through
     * MPWeixinUtil.agreeVertify, using the account from WebchatComponent.getCurrentAccountInfo
     * rather than one passed in. mContext must be an Activity, and it is finished when the
     * agreement response arrives, whatever that response contains.
     */
    public static void agreeVertifyClick(final Context mContext){
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                dialogUtil template = new dialogUtil();
                dialogUtil.showNotice((Activity) mContext, "微信提醒", "    在使用微信公众平台群发消息功能前，请你务必仔细阅读并透彻理解本声明。你可以选择不使用群发消息功能，但如果你使用群发消息功能，你的使用行为将被视为对本声明全部内容的认可。\n" +
                        "1、群发消息内容完全由你生成，不代表腾讯赞成你的内容或立场。\n" +
                        "2、 你应该对使用群发消息功能的结果自行承担风险。因网络状况、通讯线路、帐号异常等原因而导致你不能正常使用或群发消息内容不能够实时到达，腾讯不承担任何法律责任。\n" +
                        "3、对于帐号异常的用户，腾讯可以取消你的群发消息功能。", new dialogUtil.Callback() {
                    @Override
                    public void exec() throws IOException {
                        com.solvevex.weixiaobao.utils.MPWeixinUtil.agreeVertify(curAccount.getCookie(), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
                            @Override
                            public void exec(Response response) throws IOException {
                                ((Activity) mContext).finish();
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * Asks the user to turn on account protection; on acceptance it opens SelectVerifyActivity
     * with strategyInfo's mobile value, or an empty string when strategyInfo has none.
     */
    public static void openVerifyAuthority(final Context mContext, final JSONObject strategyInfo) {
        try {
            String  mobile="";
            if (strategyInfo.has("mobile")) {
                mobile = strategyInfo.getString("mobile");
            }
            dialogUtil template = new dialogUtil();
            final String finalMobile = mobile;
            dialogUtil.showNotice((Activity) mContext, "开启微信保护", "为了更好的保障公众号的安全，群发消息需开启微信保护。群发消息前，请你开启微信保护，开启后即可进行群发（需管理员微信号进行验证）。", new dialogUtil.Callback() {
                @Override
                public void exec() throws IOException {
                    Intent intent = new Intent(mContext, SelectVerifyActivity.class);
                    intent.putExtra("mobile", finalMobile);
                    mContext.startActivity(intent);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs after the user confirms. It first calls MPWeixinUtil.check_adAction and goes on only
     * when DealNetResponse accepts that reply. protectStatus 2, 3, 6 or 7 opens
     * GroupSendQrcodeActivity with the article id, alias, operation sequence and article list. Any
     * other status posts directly, through sendMsgActionYuanchuan when isYuanchuang is true and
     * sendMsgAction otherwise.
     */
    public static void send(final Context mContext,final int protectStatus,final String wxAlias,final String appId,final String operationSeq ,String articleList,final Account curAccount,final boolean isYuanchuang,final JSONArray yuanchuangList) {
        try {
            ToastUtils.showToast(mContext,"群发中...");
            MPWeixinUtil.check_adAction(curAccount.getCookie(), curAccount.getToken(), appId, new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        DealNetResponse.dealWeixinResponse(mContext, jsonObject, "", new DealNetResponse.SucceedCallback() {
                            @Override
                            public void exec() throws JSONException {
                                if (protectStatus == 2 || protectStatus == 3  || protectStatus == 6 || protectStatus == 7) {
                                    Intent it = new Intent(mContext, GroupSendQrcodeActivity.class);
                                    it.putExtra("sendType","imgtxt");
                                    it.putExtra("appmsgId", appId);
                                    it.putExtra("wxAlias",wxAlias);
                                    it.putExtra("pageOperationSeq",operationSeq);
                                    // A null or empty article list, as on the confirmation-only
                                    // path, reaches the QR-code screen as an empty string.
                                    it.putExtra("articleList",(articleList==null||articleList.length()==0)?"":articleList);
                                    mContext.startActivity(it);
                                } else {
                                    if(isYuanchuang){
                                        MPWeixinUtil.sendMsgActionYuanchuan(curAccount.getCookie(), curAccount.getToken(), appId, yuanchuangList, articleList, operationSeq, new MPWeixinUtil.MPWeixinCallback() {
                                            @Override
                                            public void exec(Response response) throws IOException {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                                    DealNetResponse.dealWeixinResponse(mContext, jsonObject, "群发成功，请前往群发历史查看", new DealNetResponse.SucceedCallback() {
                                                        public void exec() throws JSONException {
                                                            // On success both an EBSaveWechatArticle(1) event
                                                            // and a SEND_ARTICLE_SUCCEED broadcast go out, so
                                                            // listeners on either channel see the send; the
                                                            // direct branch below does the same.
                                                            EventBus.getDefault().post(new EBSaveWechatArticle(1));
                                                            mContext.sendBroadcast(new Intent("SEND_ARTICLE_SUCCEED"));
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
                                    }else{
                                        MPWeixinUtil.sendMsgAction(curAccount.getCookie(), curAccount.getToken(), appId, 10, operationSeq, 0, 0, "", new MPWeixinUtil.MPWeixinCallback() {
                                            @Override
                                            public void exec(Response response) throws IOException {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                                    DealNetResponse.dealWeixinResponse(mContext, jsonObject, "群发成功，请前往群发历史查看", new DealNetResponse.SucceedCallback() {
                                                        public void exec() throws JSONException {
                                                            EventBus.getDefault().post(new EBSaveWechatArticle(1));
                                                            mContext.sendBroadcast(new Intent("SEND_ARTICLE_SUCCEED"));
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
                                    }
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
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
