/*
 * Turns parsed JSON replies from network calls into UI feedback. Each entry point wraps its work
 * in a Runnable posted to a Handler on the main Looper, so callers may run on a background thread
 * while toasts, dialogs and callbacks run on the UI thread. dealWxbResponse reads a top-level ret
 * or errcode, while the two Weixin variants read ret from a nested base_resp object. A zero code
 * shows the optional success tip and runs SucceedCallback. Nonzero codes go to a re-login path or
 * to a failure callback, and showWeixinErrorMsg maps known codes to dialog text.
 */
package com.solvevex.weixiaobao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;

import org.json.JSONObject;

public class DealNetResponse {
	
    /**
     * Runs on the main thread after a zero code. Anything it throws is caught by the posting
     * handler and shown as a toast.
     */
    public interface SucceedCallback{
        public void exec() throws Exception;
    }
    
    /**
     * No-argument failure hook used by dealWxbResponse and dealWeixinResponse.
     */
    public interface FailureCallback{
        public void exec();
    }
    
    /**
     * Receives the nonzero ret and the server err_msg, or the default text, from
     * dealWeixinResponseCode.
     */
    public interface FailureCallback2{
        public void exec(int errCode,String errMsg);
    }
    
    /**
     * Handles replies carrying a top-level code. Exceptions from parsing or from either callback
     * end in the catch, which toasts their message.
     */
    public static void dealWxbResponse(final Context context, final JSONObject jsonObject, final String successTip, final SucceedCallback succeedCallback, final FailureCallback failureCallback){
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable ableToUpdateUiTask = new Runnable() {
            public void run() {
                try{
                    // "ret" wins when both keys exist. If neither exists, retStr stays "", so
                    // getInt throws and only the exception toast appears, with no callback.
                    String retStr = "";
                    if(jsonObject.has("ret")){
                        retStr = "ret";
                    }else if(jsonObject.has("errcode")){
                        retStr = "errcode";
                    }
                	int ret = jsonObject.getInt(retStr);
                	// The message falls back from msg to message and then to the code as text, so
                	// {"errcode":5} toasts "5".
                	String msg ="";
                    if(jsonObject.has("msg")){
                        msg = jsonObject.getString("msg");
                    }else if(jsonObject.has("message")){
                        msg = jsonObject.getString("message");
                    }else{
                    	msg = ret + "";
                    }
					if(ret==0){
						// An empty successTip suppresses the success toast.
						if(!"".equals(successTip)) ToastUtils.showToast(context,successTip);
						succeedCallback.exec();
					}else{
						ToastUtils.showToast(context,msg);
						// Code 401 goes to ToolUtil.reLoginWxbAccount instead of failureCallback,
						// after the message toast has already been shown.
						if(ret == 401){
	                    	ToolUtil.reLoginWxbAccount(context,ret );
						} else {
							failureCallback.exec();
						}
					}		
                } catch (Exception e) {
                    ToastUtils.showToast(context,e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        // The method returns before the Runnable runs, so no callback has fired yet when the
        // caller continues.
        handler.post(ableToUpdateUiTask);
    }

    /**
     * Without a base_resp object the Runnable does nothing, and neither callback runs.
     */
    public static void dealWeixinResponse(final Context context, final JSONObject jsonObject, final String successTip, final SucceedCallback succeedCallback, final FailureCallback failureCallback){
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable ableToUpdateUiTask = new Runnable() {

            @Override
            public void run() {
                try{
                    if(jsonObject.has("base_resp")){
                        JSONObject base_resp = jsonObject.getJSONObject("base_resp");
                        // A missing ret stays -1, which lands in the generic error branch.
                        int ret = -1;
                        if(base_resp.has("ret")){
                        	ret = base_resp.getInt("ret");
                        }
                        if(base_resp.has("err_msg")){
                        	String err_msg = base_resp.getString("err_msg");
                        }
                        if(ret == 0){
                            if(!"".equals(successTip)) ToastUtils.showToast(context,successTip);
                            succeedCallback.exec();
                        }else if(ret == 200003||ret == 200040){
                            Account curAccount = WebchatComponent.getCurrentAccountInfo();
                            ConfirmAlertDialog.showNotice(context, "提示", curAccount.getNickName()+" 登录已失效，请重新登录", "去登录", "取消", new ConfirmAlertDialog.SureCallback() {
                                @Override
                                public void exec() throws Exception {
                                    Intent it = new Intent(context, AccountActivity.class);
                                    it.putExtra(AccountActivity.Caller_Extra, AccountActivity.Caller_Other);
                                    context.startActivity(it);
                                }
                            }, new ConfirmAlertDialog.CancleCallback() {
                                @Override
                                public void exec() throws Exception {

                                }
                            });
                        }else{
                            // The dialog is shown before failureCallback runs. If
                            // showWeixinErrorMsg throws, for example on its Activity cast, the
                            // catch toasts the message and failureCallback is skipped.
                            DealNetResponse.showWeixinErrorMsg(context, ret);
                            failureCallback.exec();
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context,e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        handler.post(ableToUpdateUiTask);
    }

    /**
     * Same flow as dealWeixinResponse, except the generic branch shows no dialog and hands ret and
     * err_msg to FailureCallback2 for the caller to display.
     */
    public static void dealWeixinResponseCode(final Context context, final JSONObject jsonObject, final String successTip, final SucceedCallback succeedCallback, final FailureCallback2 failureCallback){
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable ableToUpdateUiTask = new Runnable() {

            @Override
            public void run() {
                try{
                    if(jsonObject.has("base_resp")){
                        JSONObject base_resp = jsonObject.getJSONObject("base_resp");
                        int ret = -1;
                        if(base_resp.has("ret")){
                            ret = base_resp.getInt("ret");
                        }
                        // Default message when base_resp lacks err_msg. A base_resp with neither
                        // field reaches the failure callback as (-1, this text).
                        String err_msg = "请求失败 ";
                        if(base_resp.has("err_msg")){
                            err_msg = base_resp.getString("err_msg");
                        }
                        if(ret == 0){
                            if(!"".equals(successTip)) ToastUtils.showToast(context,successTip);
                            succeedCallback.exec();
                        }else if(ret == 200003||ret == 200040){
                            Account curAccount = WebchatComponent.getCurrentAccountInfo();
                            ConfirmAlertDialog.showNotice(context, "提示", curAccount.getNickName()+" 登录已失效，请重新登录", "去登录", "取消", new ConfirmAlertDialog.SureCallback() {
                                @Override
                                public void exec() throws Exception {
                                    Intent it = new Intent(context, AccountActivity.class);
                                    it.putExtra(AccountActivity.Caller_Extra, AccountActivity.Caller_Other);
                                    context.startActivity(it);
                                }
                            }, new ConfirmAlertDialog.CancleCallback() {
                                @Override
                                public void exec() throws Exception {

                                }
                            });
                        }else{
                            failureCallback.exec(ret, err_msg);
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context,e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        handler.post(ableToUpdateUiTask);
    }

    /**
     * Hides the optional loading indicator first, then acts on the exception text. A message
     * containing "timeout" or "timed out" gets a short toast, any other message gets a dialog
     * prefixed with its text, and a null message shows nothing further.
     */
    public static void showExceptionErrorMsg(final Context context, final Exception e, final LoadingDialog dialog){
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if(dialog!=null)  dialog.hideIndicator();
                if(e.getMessage()!=null){
                    if(e.getMessage().contains("timeout")||e.getMessage().contains("timed out")){
                        ToastUtils.showToast(context, "请求时间超时，请检查网络情况");
                    }else{
                        ShowTipsDialog.showNotice(context, "提示","异常："+e.getMessage(), new ShowTipsDialog.Callback() {
                            @Override
                            public void exec() throws IOException {

                            }
                        });
                    }
                }

            }
        };
        handler.post(r);
    }

    /**
     * Runs on the caller's thread rather than being posted, so it must be called on the UI thread,
     * as dealWeixinResponse's posted Runnable does.
     */
    public static void showWeixinErrorMsg(Context context, int ret) { //常规错误码
        String msg = "";
        // Several codes share a message by falling through. Unknown codes get a generic text with
        // the number embedded, so 12345 produces a message containing "12345".
        switch (ret) {
            case 10801:
                msg = "标题不能有违反公众平台协议、相关法律法规和政策的内容，请 重新编辑。";
                break;
            case 10802:
                msg = "作者不能有违反公众平台协议、相关法律法规和政策的内容，请重新编辑";
                break;
            case 10803:
                msg = "敏感链接，请重新添加";
                break;
            case 10804:
                msg = "摘要或正文不能有违反公众平台协议、相关法律法规和政策的内容，请重新编辑";
                break;
            case 10806:
                msg = "正文不能有违反公众平台协议、相关法律法规和政策的内容，请重新编辑";
                break;
            case 15801:
                msg = "图文消息中含有诱导分享内容";
                break;
            case 15806:
                msg = "图文消息中含有敏感内容";
                break;
            case 64004:
                msg = "已经群发过了，今天没有群发数量了";
                break;
            case 64506:
                msg = "同步失败,链接不合法";
                break;
            case 64508:
                msg = "原文链接可能具备安全风险，请检查是否有违规导致功能被屏蔽";
                break;
            case 64509:
                msg = "内容最多添加3个小视频、腾讯视频或微视频，请调整";
                break;
            case 64510:
            case 64511:
                msg = "内容不能包多个语音，请调整";
                break;
            case 64512:
                msg = "文章中语音内容不合法。";
                break;
            case 64519:
                msg = "文章中含部分内容不合法（如投票）。";
                break;
            case 64550:
                msg = "请勿插入不合法的已群发的图文消息链接";
                break;
            case 64552:
                msg = "原文链接地址不合法，请更换原文链接";
                break;
            case 64558:
                msg = "请勿插入图文消息临时链接，链接会在短期失效";
                break;
            case 64559:
                msg = "请勿插入未群发的图文消息链接";
                break;
            case 64602:
                msg = "请删除正文中的广告（流量主可去后台查看是否关闭广告位）";
                break;
            case 64603:
                msg = "文中广告前未满300个字符";
                break;
            case 64604:
                msg = "文中广告后未满300个字符";
                break;
            case 64606:
                msg = "文中广告之间未满300个字符";
                break;
            case 67010:
                msg = "该图文消息部分文章正文为空，无法群发";
                break;
            case 153007:
            case 153009:
            case 153010:
                msg = "原创声明不成功";
                break;
            case 153008:
                msg = "原创文章不得少于300字";
                break;
            case 200002:
                msg = "参数错误";
                break;
            // These codes also start AccountActivity with Caller_Other right away.
            // dealWeixinResponse never sends them here, because it handles both codes before its
            // generic branch.
            case 200003:
            case 200040:
                msg = "当前公众号登录已失效，请重新登录";
                Intent it = new Intent(context, AccountActivity.class);
                it.putExtra(AccountActivity.Caller_Extra, AccountActivity.Caller_Other);
                context.startActivity(it);
                break;
            case 200007:
                msg = "您目前处于访问受限状态，查看是否有功能被封";
                break;
            case 200043:
                msg = "图文中包含没有关联的小程序，请检查删除后再保存";
                break;
            case 200046:
                msg = "文章中语音内容不合法，请复制连接后前往微信素材导入";
                break;
            case 420001:
                msg = "封面错误，请调整";
                break;
            case 1530503:
            case 1530504:
                msg = "原文链接请勿添加其他公众号的主页链接";
                break;
            case 1530510:
                msg = "原文链接已失效，请更换新的原文地址链接";
                break;
            case 5000051:
                msg = "请输入有效的微信号";
                break;
            case -99:
                msg = "内容超出字数，请调整";
                break;

            default:
                msg = "操作失败：" + ret + "，可前往微信公众号后台尝试";
        }
        // The cast requires context to be an Activity. The dialog is skipped while that Activity
        // is finishing, but any activity started above has already been launched.
        if (!((Activity)context).isFinishing()) {
            ShowTipsDialog.showNotice(context, "提示", msg, new ShowTipsDialog.Callback() {
                @Override
                public void exec() throws IOException {
                }
            });
        }
    }
}
