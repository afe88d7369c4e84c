/*
 * Sends requests for a stored Account to the web console through MPWeixinUtil with the account's
 * cookie string, and screens base_resp.ret in each JSON reply. The async call and callLogin also
 * add the account's token as a query parameter. A reply that is not JSON or carries ret 0 reaches
 * the caller as text. For ret -3, 200003 or 200040, call opens AccountActivity, callLogin tries
 * ToolUtil.syncLoginAppAction and falls back to ToolUtil.loginWeixinAccount on the main thread,
 * and callAccount returns null. Requests with post or file data use MPWeixinUtil's form overload
 * and others the plain one, and a private helper loads the login captcha into an ImageView.
 */
package com.solvevex.weixiaobao.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信请求组件，加入token,cookie等参数，统一在此调用微信Url
 */

public class WechatRequestComponent {

    static private boolean loginIsShow = false;

    /**
     * Gets the body as text; it runs at most once per request, and not at all when a session code
     * triggers re-login or an exception is caught first.
     */
    public interface Callback {
        void exec(String result) throws IOException;
    }

    public static void call(final Context context, final WechatRequest request, final Callback callback) {

        // Without an account there is no token or cookie, so nothing is sent and callback never
        // runs.
        Account account = request.getAccount();

        if (account == null) {
            return;
        }

        // The blocking call and callAccount skip this step, so they send only the query the
        // request already holds.
        request.setQuery("token", account.getToken());

        MPWeixinUtil.MPWeixinCallback mpWeixinCallback = new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    // string() reads the whole body once; the same text is then both parsed and
                    // handed on unchanged.
                    String text = response.body().string();
                    JSONObject json = null;

                    try {
                        json = new JSONObject(text);
                    } catch (Exception ignore) {
                        // Any reply that is not JSON goes straight to the caller.
                        callback.exec(text);
                        return;
                    }

                    // A JSON body with no base_resp goes to the caller as it is.
                    JSONObject baseResp = json.optJSONObject("base_resp");
                    int ret = baseResp == null ? 0 : baseResp.getInt("ret");

                    // Example: {"base_resp":{"ret":0}} reaches callback, while ret 200003 opens
                    // AccountActivity marked Caller_Other and callback is not called.
                    if (ret == 0) {
                        callback.exec(text);
                    } else if (ret == -3 || ret == 200003 || ret == 200040) {
                        Intent it = new Intent(context, AccountActivity.class);
                        it.putExtra(AccountActivity.Caller_Extra, AccountActivity.Caller_Other);
                        context.startActivity(it);
                    } else {
                        // Any other nonzero ret is passed on, so the caller reads the code itself.
                        callback.exec(text);
                    }
                } catch (Exception ex) {
                    // Failures from reading, parsing (including a base_resp without ret) or the
                    // callback itself are only logged.
                    ex.printStackTrace();
                }
            }
        };
        // Any post field or file selects the form-sending overload; with neither, the plain
        // request overload is used.
        if (request.getPostData().size() > 0 || request.getFileData().size() > 0) {
            MPWeixinUtil.request(
                    request.getUrl(),
                    account.getCookie(),
                    request.getPostData(),
                    request.getFileData(),
                    mpWeixinCallback
            );
        } else {
            MPWeixinUtil.request(
                    request.getUrl(),
                    account.getCookie(),
                    mpWeixinCallback
            );
        }
    }

    /**
     * Blocking variant that returns the body text, or null when there is no account, a session
     * code was met, or any exception occurred.
     */
    public static String call(final Activity context, final WechatRequest request) {

        Account account = request.getAccount();
        if (account == null) {
            return null;
        }
        try {
            Response response;
            if (request.getPostData().size() == 0 && request.getFileData().size() == 0) {
                response = MPWeixinUtil.request(
                        request.getUrl(),
                        account.getCookie()
                );
            } else {
                response = MPWeixinUtil.request(
                        request.getUrl(),
                        account.getCookie(),
                        request.getPostData(),
                        request.getFileData()
                );
            }

            String text = response.body().string();
            JSONObject json = null;

            try {
                json = new JSONObject(text);
            } catch (JSONException ignore) {
                return text;
            }

            // getJSONObject throws when base_resp is absent, and the catch below then makes the
            // result null, whereas the async call passes such a body on.
            int ret = json.getJSONObject("base_resp").getInt("ret");

            if (ret == -3 || ret == 200003 || ret == 200040) {
                Intent it = new Intent(context, AccountActivity.class);
                it.putExtra(AccountActivity.Caller_Extra, AccountActivity.Caller_Other);
                // The result is null both here, after AccountActivity is started, and when an
                // error is caught.
                context.startActivity(it);

                return null;
            } else {
                return text;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * Same request and parsing as the blocking call, but a session code only yields null and no
     * screen is opened.
     */
    public static String callAccount(final Activity context, final WechatRequest request) {

        Account account = request.getAccount();
        if (account == null) {
            return null;
        }
        try {
            Response response;
            if (request.getPostData().size() == 0 && request.getFileData().size() == 0) {
                response = MPWeixinUtil.request(
                        request.getUrl(),
                        account.getCookie()
                );
            } else {
                response = MPWeixinUtil.request(
                        request.getUrl(),
                        account.getCookie(),
                        request.getPostData(),
                        request.getFileData()
                );
            }

            String text = response.body().string();
            JSONObject json = null;

            try {
                json = new JSONObject(text);
            } catch (JSONException ignore) {
                // Returns the raw text, the same way call does.
                return text;
            }

            int ret = json.getJSONObject("base_resp").getInt("ret");

            // Example: a reply with ret -3 gives null; ret 0 or any other code gives the text.
            if (ret == -3 || ret == 200003 || ret == 200040) {

                return null;
            } else {
                return text;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Copies the typed account into WebChatLoginComponent and reloads the captcha image for it.
     */
    private static void changeCapcha(final AppCompatActivity context, TextView loginAccountView, final TextView captchaView,final ImageView captchaImgView) {

        //用户如果已经输入了登录账号，则刷新一下验证码
        WebChatLoginComponent.setAccount(loginAccountView.getText().toString());

        // The account is stored even when empty, but a captcha is requested only for a non-empty
        // name.
        if (loginAccountView.getText().toString().length() == 0) {

            return;
        }else{
            // Lets the captcha input take focus once a captcha is being loaded.
            captchaView.setFocusable (true);
        /* 加载登录验证码 */
        WebChatLoginComponent.loadLoginCaptcha( new WebChatLoginComponent.WechatCallback(){
            @Override
            public void exec(Response response) throws IOException {
                // The body holds image bytes; decodeByteArray returns null for bytes it cannot
                // decode.
                byte[] bt = response.body().bytes();
               final Bitmap bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
                // Views may only be changed on Android's main thread, so the bitmap is set from a
                // Runnable posted to the activity's main looper rather than inside the callback.
                Handler mainHandler = new Handler(context.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        captchaImgView.setImageBitmap(bitmap);
                    }
                });
            }
        });
        }
    }

    /**
     * Like the async call, but the account is passed in and a null token also stops the request;
     * session codes lead to re-login instead of opening AccountActivity.
     */
    public static void callLogin(final Account account, final Context context, final WechatRequest request, final Callback callback) {

        if(account == null){
            return;
        }
        if (account.getToken() == null) {
            return;
        }

        request.setQuery("token", account.getToken());

        MPWeixinUtil.MPWeixinCallback mpWeixinCallback = new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    String text = response.body().string();
                    JSONObject json = null;

                    try {
                        json = new JSONObject(text);
                    } catch (Exception ignore) {
                        callback.exec(text);
                        return;
                    }

                    JSONObject baseResp = json.optJSONObject("base_resp");
                    int ret = baseResp == null ? 0 : baseResp.getInt("ret");

                    if (ret == 0) {
                        callback.exec(text);
                    } else if (ret == -3 || ret == 200003 || ret == 200040) {

                        // When ToolUtil.syncLoginAppAction returns true, the caller gets a made-up
                        // reply with ret 0 and err_msg "invalid session" in place of the real
                        // body.
                        if (ToolUtil.syncLoginAppAction(context, account)) {
                            callback.exec("{\"base_resp\":{\"ret\":0,\"err_msg\":\"invalid session\"}}");
                        } else {
                            // 重新登录微信账号
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToolUtil.loginWeixinAccount(context, account);
                                }
                            });
                        }
                    } else {
                        callback.exec(text);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // Same overload choice as call: post fields or files select the form request.
        if (request.getPostData().size() > 0 || request.getFileData().size() > 0) {
            MPWeixinUtil.request(
                    request.getUrl(),
                    account.getCookie(),
                    request.getPostData(),
                    request.getFileData(),
                    mpWeixinCallback
            );
        } else {
            MPWeixinUtil.request(
                    request.getUrl(),
                    account.getCookie(),
                    mpWeixinCallback
            );
        }
    }

}
