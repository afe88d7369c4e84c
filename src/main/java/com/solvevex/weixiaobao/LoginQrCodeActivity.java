/*
 * Runs a QR-code login to the WeChat public-platform web console for one account. onStart reads
 * redirect_url, account, password and cookie from the intent extras, then getQrcodeUrl follows the
 * redirect and fetches the QR image, after which either a polling timer starts (first load) or,
 * from the two fast-login buttons, fastLogin decodes the QR and sends it to the app's backend.
 * Each polling tick runs getData on the main looper; once the scan is confirmed,
 * dealwithLoginRequest extracts a token and swapAccount loads settings, profile, gender counts and
 * avatar, stores an Account row, broadcasts the switch and finishes. Requests hand cookies on
 * through WebChatLoginComponent's static cookie: each response's Set-Cookie is stored there before
 * the next request reads it.
 */
package com.solvevex.weixiaobao;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.zxing.Result;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.HelpDetailsActivity;
import com.solvevex.weixiaobao.component.WebChatLoginComponent;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.utils.CookieUtil;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.PreferenceUtil;
import com.solvevex.weixiaobao.utils.QRCodeUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginQrCodeActivity extends BaseActivity {

    /**
     * Static and built once in the static block below, so every call to request() sends the same
     * browser-style header set, with the Cookie header added per call in buildRequest.
     */
    private static Headers headers;
    @Bind(R.id.tip_1)
    TextView tip1;
    @Bind(R.id.tip_2)
    TextView tip2;
    @Bind(R.id.tip_3)
    TextView tip3;
    /**
     * Static, so it is shared by all instances; each polling run adds one and stopTimer resets it
     * to 0.
     */
    private static int count = 0;
    private String account;
    private String password;
    private Intent loginSrv = null;
    private String cookie;
    private TextView bindalias = null;
    private String operationSep;
    /**
     * Read from the "currentCaller" extra, or 0 when the extra is absent. The value 1 selects the
     * extra steps in handler, and swapAccount compares it with AccountActivity.Caller_Other.
     */
    private int currentCaller = 0;
    /**
     * Decoded on the HTTP callback path and drawn on the main thread; onStart reuses it instead of
     * fetching again, and onDestroy recycles it.
     */
    private Bitmap qrcode;
    private ImageView qrcodeImageView;
    private String redirectUrl;
    private String ticket;
    private String uuid;
    /**
     * Intent extras. When null, onCreate skips all view lookups and listeners, and onStart only
     * shows a toast, so no request is made.
     */
    private Bundle data;
    private TextView tip;


    /**
     * For what == 1 it shows the success toast and sets RESULT_OK when currentCaller is 1. Any
     * other value shows the failure toast and, for caller 1, opens AccountActivity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            try {
                // 判断登录状态，跳转页面
                switch (msg.what) {
                    case 1:
                        Toast.makeText(LoginQrCodeActivity.this, "扫码登录成功", Toast.LENGTH_LONG).show();
                        if (currentCaller == 1) {
                            setResult(RESULT_OK);
                        }
                        break;

                    default:
                        if (currentCaller == 1) {
                            startActivity(new Intent(LoginQrCodeActivity.this, AccountActivity.class));
                        }
                        Toast.makeText(LoginQrCodeActivity.this, "扫码登录失败", Toast.LENGTH_LONG).show();
                        break;
                }
                // Runs after either branch, so every message handled here closes the activity.
                LoginQrCodeActivity.this.finish();
            } catch (Exception e) {
                Log.e("LoginQrCodeActivity", e.getMessage());
            }

        }
    };
    private int fastLogin = 0;
    /**
     * Makes sure swapAccount runs once per QR code: it is cleared on each QR fetch and on each
     * fastLogin, and set just before swapAccount is called.
     */
    private boolean loginSuccess = false;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private Handler mHandler = null;
    /**
     * While true, each polling run keeps the single Timer thread sleeping in one-second steps,
     * which holds back the next tick.
     */
    private boolean isPause = false;
    private boolean isStop = true;

    Handler qrcodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The Timer thread cannot touch the UI or start getData itself, so each tick sends what == 1
     * here. The handler is created during activity construction on the main thread, so getData
     * runs on the main looper.
     */
    Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getData();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    static {
        // Runs once when the class loads. It fixes a desktop Chrome User-Agent and the console
        // host for all later requests.
        HashMap<String, String> map = new HashMap<>();
        map.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        map.put("Accept-Language", "zh-CN,zh;q=0.8");
        map.put("Cache-Control", "no-cache");
        map.put("Connection", "keep-alive");
        map.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.116 Safari/537.36");
        map.put("Host", "mp.weixin.qq.com");
        headers = Headers.of(map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_qrcode);

        // The up arrow shown here is handled by onOptionsItemSelected, which finishes the activity
        // on android.R.id.home.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        // Must run before the tip1..tip3 setText calls below, because the generated binder is what
        // assigns those fields.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        data = intent.getExtras();
        // Views and listeners are set up only when extras exist. onStart reaches bindBtnClick only
        // in that case too, so btn1 is assigned before it gets a listener.
        if (data != null) {
            currentCaller = data.getInt("currentCaller");

            bindalias = (TextView) this.findViewById(R.id.login_qrcode_account);
            loginTps = (TextView) this.findViewById(R.id.login_qrcode_tip);
            tip = (TextView) this.findViewById(R.id.tip);
            qrcodeImageView = (ImageView) this.findViewById(R.id.login_qrcode);
            btn1 = (TextView) this.findViewById(R.id.button_1);

            loginTps.setText(Html.fromHtml("扫码登录方法：<br/>1、用另一台设备的微信扫码，发送登录申请，点击右上角去微信确认登录<br/>2、发送二维码到其他设备，点击右上角去微信扫描该二维码确认登录"));

            tip1.setText(Html.fromHtml("1、点击”我是管理员”，在微信同意登录申请后<font color=\"#f73d3d\">手动返回微小宝</font>"));

            tip2.setText(Html.fromHtml("2、点击”我不是管理员”，该公众号的管理者会收到登录申请，请在此页面耐心等待确认。<font color=\"#f73d3d\">等待过程中请勿点击返回</font>"));
            tip3.setText(Html.fromHtml("3、8~10点为登录高峰期，请尽量<font color=\"#f73d3d\">避开高峰期登录</font>或者<font color=\"#f73d3d\">多尝试几次</font>"));

            // Both fast-login buttons fetch a fresh QR with isFrist false, so a loading dialog
            // shows and fastLogin runs instead of the timer. This one passes isManager true, which
            // opens WeChat once the backend accepts the request; the other passes false and stays
            // on this page.
            findViewById(R.id.tv_fast_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getQrcodeUrl(false, true);

                }
            });
            findViewById(R.id.tv_fast_login2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getQrcodeUrl(false, false);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (loginSrv != null) {
            loginSrv = null;
        }
        // Runs on every return to the activity. redirect_url, account and cookie are checked in
        // that order; the first missing one shows a toast and returns before any request. The
        // password may be null.
        if (data == null) {
            Toast.makeText(this, "未获data数据", Toast.LENGTH_SHORT).show();
        } else {

            redirectUrl = data.getString("redirect_url");
            if (redirectUrl == null || redirectUrl.length() == 0) {
                Toast.makeText(this, "跳转地址错误", Toast.LENGTH_SHORT).show();
                return;
            }
            account = data.getString("account");
            if (account == null || account.length() == 0) {
                Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
                return;
            }
            password = data.getString("password");
            cookie = data.getString("cookie");
            if (cookie == null || cookie.length() == 0) {
                Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
                return;
            }

            // This local string holds the alias (empty when the key is absent) and hides the
            // TextView field of the same name, which is why the setText below goes through
            // this.bindalias.
            String bindalias = "";
            if (data.containsKey("bindalias")) {
                bindalias = data.getString("bindalias");
            }
            try {
                this.bindalias.setText(Html.fromHtml("请在<font color=\"#f73d3d\">2</font>分钟内联系管理员(<font color=\"#f73d3d\">" + bindalias + "</font>)或者绑定的运营者用另" +
                        "一部手机扫描二维码进行验证。"));
            } catch (Exception e) {

            }
            bindBtnClick();
            // When the activity comes back with a QR already fetched, it is drawn again rather
            // than fetched again, and no new timer is started.
            if (qrcode != null) {
                qrcodeImageView.setImageBitmap(qrcode);
            } else {
                // First fetch: isFrist true means no loading dialog, and polling starts once the
                // image has arrived.
                getQrcodeUrl(true, false);
                startQrcodeTimer();
            }
        }

    }

    /**
     * The first request goes through the callback overload. Inside its callback, the two-argument
     * calls return their Response directly, so the FAQ request and then the QR image request run
     * in order on that same path. Before each next request, the Set-Cookie headers of the previous
     * response go to WebChatLoginComponent.
     */
    private void getQrcodeUrl(final boolean isFrist, final boolean isManager) {
        try {
            if (!isFrist) {
                showLoading(this, "正在登录...");
            }
            loginSuccess = false;
            // Seeds the shared cookie from the caller's cookie string, so the requests made inside
            // the callback, which read getWechatCookie, start from it.
            WebChatLoginComponent.setWechatCookie(CookieUtil.cookies(cookie));
            MPWeixinUtil.request("https://mp.weixin.qq.com" + redirectUrl, cookie
                    , new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                WebChatLoginComponent.setWechatCookie(response.headers("Set-Cookie"));

                                Response assitantResp = MPWeixinUtil.request("https://mp.weixin.qq.com/misc/faq?action=getfaq&lang=zh_CN&f=json&cginame=cgi-bin/readtemplate" +
                                        "&t=user/validate_wx_tmpl", WebChatLoginComponent.getWechatCookie());
                                WebChatLoginComponent.setWechatCookie(assitantResp.headers("Set-Cookie"));

                                Response qrcodeResp = MPWeixinUtil.request("https://mp.weixin.qq.com/cgi-bin/loginqrcode?action=getqrcode&param=4300&rd=123"
                                        , WebChatLoginComponent.getWechatCookie());
                                WebChatLoginComponent.setWechatCookie(qrcodeResp.headers("Set-Cookie"));

                                //得到二维码
                                byte[] qrcodeByte = qrcodeResp.body().bytes();
                                // decodeByteArray returns null when the bytes are not an image.
                                // The posted runnable then skips the ImageView, but still starts
                                // the timer or calls fastLogin, and fastLogin shows its wait toast
                                // when qrcode is null.
                                qrcode = BitmapFactory.decodeByteArray(qrcodeByte, 0, qrcodeByte.length);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (qrcode != null) {
                                            qrcodeImageView.setImageBitmap(qrcode);
                                        }
                                        if (isFrist) {
                                            startTimer();
                                        } else {
                                            fastLogin(isManager);
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the QR bitmap locally with QRCodeUtils to get the encoded text and sends it to the
     * backend through newFastLoginAction. DealNetResponse then sorts the JSON reply into the
     * success or failure callback.
     */
    private void fastLogin(final boolean isManager) {
        if (qrcode != null) {
            loginSuccess = false;
            Result result = QRCodeUtils.parseQRcodeBitmap(qrcode);
            // Requires a non-null result with non-empty text. When a result exists but its text is
            // empty, the first error toast is shown with nothing appended.
            if (result != null && result.getText() != null && !"".equals(result.getText())) {
                String qrcodeUrl = result.getText();
                WxbHttpComponent.getInstance().newFastLoginAction(qrcodeUrl, new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            JSONObject responseObject = new JSONObject(response.body().string());
                            DealNetResponse.dealWxbResponse(LoginQrCodeActivity.this, responseObject, "", new DealNetResponse.SucceedCallback() {
                                @Override
                                public void exec() throws JSONException {
                                    // On success the loading dialog stays up with new text. It is
                                    // hidden later by swapAccount's failure path or by onDestroy.
                                    setLoadingText(LoginQrCodeActivity.this, "正在确认登录...");
                                    if (isManager) {
                                        ToolUtil.openWeixin(LoginQrCodeActivity.this);
                                    }
                                }
                            }, new DealNetResponse.FailureCallback() {
                                @Override
                                public void exec() {
                                    ToastUtils.showToast(LoginQrCodeActivity.this, "登录申请发送失败，请稍后再试");
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                hideLoading();
                if (result != null) {
                    ToastUtils.showToast(this, "识别出错" + result.getText());
                } else {
                    ToastUtils.showToast(this, "识别出错，请重试");
                }

            }
        } else {
            ToastUtils.showToast(this, "请稍等。。");
        }
    }

    private void startQrcodeTimer() {
        Timer mTimer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                qrcodeHandler.sendMessage(message);
            }
        };
        mTimer.schedule(mTimerTask, 60000, 60000);
    }

    /**
     * Reuses the Timer and TimerTask fields when they exist. A TimerTask can be scheduled only
     * once, so stopTimer must clear both fields before startTimer is called again. Each tick
     * starts a new status request without waiting for the previous reply.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {

                    Message message = new Message();
                    message.what = 1;
                    getDataHandler.sendMessage(message);

                    // Sleeps at least one second after each send, and keeps sleeping while isPause
                    // is true. This all runs on the Timer's one thread, so runs never overlap.
                    do {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    } while (isPause);
                    count++;
                }
            };
        }

        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, 1500, 1500);
    }

    /**
     * Cancels and nulls both objects, so a later startTimer builds fresh ones. getData calls this
     * from the response callback and from a post to the main looper.
     */
    private void stopTimer() {

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        count = 0;

    }

    /**
     * Asks the console for the QR login status. A reply without base_resp returns quietly, so
     * polling goes on. A non-zero ret shows a toast and throws into the catch below, which stops
     * polling. A status of 1 stops the timer and completes the login; any other status does
     * nothing, and the timer keeps going.
     */
    private void getData() {
        try {

            MPWeixinUtil.askLoginQrcodeAction(WebChatLoginComponent.getWechatCookie()
                    , new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                JSONObject safeUuidJson = new JSONObject(response.body().string());
                                if (!safeUuidJson.has("base_resp")) {
                                    return;
                                }
                                JSONObject base_resp = safeUuidJson.getJSONObject("base_resp");

                                // A missing ret counts as 0 and a missing status counts as 0, so
                                // an incomplete reply neither fails nor completes the login.
                                int ret = base_resp.has("ret") ? base_resp.getInt("ret") : 0;
                                String errMsg = base_resp.has("err_msg") ? base_resp.getString("err_msg") : "";

                                if (ret != 0) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(LoginQrCodeActivity.this, "扫码失败.");
                                        }
                                    });

                                    throw new Exception("扫码失败");
                                }
                                int status = safeUuidJson.has("status") ? safeUuidJson.getInt("status") : 0;
                                int user_category = safeUuidJson.has("user_category") ? safeUuidJson.getInt("user_category") : 0;

                                if (status == 1) {
                                    // Stores this response's cookies before dealwithLoginRequest,
                                    // which reads them for the biz login call.
                                    WebChatLoginComponent.setWechatCookie(response.headers("Set-Cookie"));
                                    // Categories 2, 3 and 4 go straight to the login call.
                                    // Category 1 first waits for a separate confirmation, and any
                                    // other category leaves polling running.
                                    if (user_category == 2 || user_category == 3 || user_category == 4) {
                                        stopTimer();

                                        dealwithLoginRequest();
                                    } else if (user_category == 1) {
                                        stopTimer();
                                        // 轮询确认结果，出错时停止等待
                                        while (true) {
                                            try {
                                                Thread.sleep(1000);
                                                Response safeassistantResp1 = MPWeixinUtil.request("https://mp.weixin.qq.com/cgi-bin/loginauth?action=ask&token=&lang=zh_CN" +
                                                        "&token=&lang=zh_CN&f=json&ajax=1&random=0.3303836433498455", WebChatLoginComponent.getWechatCookie());
                                                JSONObject safeassistantResp1Json = new JSONObject(safeassistantResp1.body().string());

                                                Log.e("safeUuidResp", safeassistantResp1Json.toString());
                                                if (safeassistantResp1Json.getJSONObject("base_resp").getInt("ret") != 0) {
                                                    break;
                                                }
                                                int authStatus = safeassistantResp1Json.getInt("status");
                                                if (authStatus == 1) {
                                                    break;
                                                }
                                            } catch (Exception e) {
                                                Log.e("login_qrcode", e.getMessage());
                                                break;
                                            }

                                        }

                                        // Called however the loop ended, so a failed confirmation
                                        // still attempts the login and fails there.
                                        dealwithLoginRequest();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopTimer();
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Throws to its caller, whose catch ends polling. The token comes from everything after the
     * first "token=" in redirect_url: for example, "/cgi-bin/home?t=home/index&token=12345" gives
     * "12345".
     */
    private void dealwithLoginRequest() throws Exception {
        Response response1 = MPWeixinUtil.bizLoginAction(WebChatLoginComponent.getWechatCookie());
        JSONObject safeassistantJson = new JSONObject(response1.body().string());
        WebChatLoginComponent.setWechatCookie(response1.headers("Set-Cookie"));
        if (!loginSuccess) {
            String url = safeassistantJson.has("redirect_url") ? safeassistantJson.getString("redirect_url") : "";
            if (!"".equals(url) && url.contains("token=")) {
                String token = url.substring(url.indexOf("token=")).replace("token=", "");
                loginSuccess = true;
                swapAccount(token);
            } else {
                // Fallback when redirect_url has no token: loads the console root through
                // request(), which does not follow redirects, so a 302 reaches the callback. A 302
                // counts as logged in; any other code does nothing.
                request("https://mp.weixin.qq.com/", WebChatLoginComponent.getWechatCookie(), new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            // Reading the body string consumes and closes the response, so it is
                            // done before the status code branch.
                            String str = response.body().string();
                            if (response.code() == 302) {
                                loginSuccess = true;
                                String location = response.headers().get("Location");
                                WebChatLoginComponent.setWechatCookie(response.headers("Set-Cookie"));
                                String cookie = WebChatLoginComponent.getWechatCookie();

                                String token = "";
                                if (location.contains("token")) {
                                    // Splits Location on "&" and takes the text after "token="
                                    // from any segment starting with "token". For example,
                                    // "...&lang=zh_CN&token=98765" gives "98765". If no segment
                                    // matches, swapAccount receives an empty token.
                                    String[] params = location.split("&");
                                    for (int k = 0; k < params.length; k++) {
                                        String param = params[k];
                                        if (param.startsWith("token") && param.length() > 5) {
                                            token = param.substring(6);
                                        }
                                    }
                                }
                                swapAccount(token);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Uses the token to read settings and profile. A non-zero ret, a getJSONObject or getString on
     * a missing key, or a failed avatar fetch throws into the catch at the end, which hides the
     * loading dialog and shows the failure toast.
     */
    private void swapAccount(final String token) {
        try {
            String SettingUrl = "https://mp.weixin.qq.com/cgi-bin/settingpage?t=setting/index&action=index&token="
                    + token + "&lang=zh_CN&f=json";
            Response resp = MPWeixinUtil.request(SettingUrl, WebChatLoginComponent.getWechatCookie());
            JSONObject retJson = new JSONObject(resp.body().string()); // 微8信返回的信息

            JSONObject baseResp = retJson.getJSONObject("base_resp");
            if (baseResp.getInt("ret") != 0) {
                throw new Exception("登录失败");
            }
            WebChatLoginComponent.setWechatCookie(resp.headers("Set-Cookie"));
            // 联系人信息
            JSONObject userInfoJson = MPWeixinUtil.getUserInfo(token, WebChatLoginComponent.getWechatCookie());
            JSONObject userInfo = userInfoJson.has("user_info") ? userInfoJson.getJSONObject("user_info") : new JSONObject();
            JSONObject settingInfo = retJson.has("setting_info") ? retJson.getJSONObject("setting_info") : new JSONObject();
            String OriginalUsername = settingInfo.has("original_username") ? settingInfo.getString("original_username") : "";

            // When called from elsewhere, the account that logged in must have the same original
            // username as the current account, or the login is rejected.
            if (currentCaller == AccountActivity.Caller_Other) {
                Account currentAccountInfo = WebchatComponent.getCurrentAccountInfo();
                if (currentAccountInfo != null && !OriginalUsername.equals(currentAccountInfo.getOriginalUsername())) {
                    throw new Exception("登录账号错误");
                }
            }
            // Both the begin and end dates are yesterday in yyyy-MM-dd, so the gender statistics
            // cover a single day.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            Date yesterdayDate = calendar.getTime();
            String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(yesterdayDate);
            // 统计
            String SexUrl = "https://mp.weixin.qq.com/misc/useranalysis?action=attr&begin_date="
                    + yesterday + "&end_date=" + yesterday + "&token="
                    + token + "&lang=zh_CN&f=json";
            Response respSex = MPWeixinUtil.request(SexUrl, WebChatLoginComponent.getWechatCookie());
            JSONObject retJsonSex = new JSONObject(respSex.body().string()); // 微8信返回的信息
            // Both counts default to "0" when any level is missing. Only the first list entry is
            // read: attr_value "1" fills the male count, "2" the female count, and any other value
            // is ignored.
            String maleNum = "0";
            String femaleNum = "0";
            if (retJsonSex.has("user_portrait")) {
                JSONObject baseRespSex = retJsonSex.getJSONObject("user_portrait");
                if (baseRespSex.has("list")) {
                    JSONArray list = baseRespSex.getJSONArray("list");
                    if (list.length() > 0) {
                        JSONObject object = list.getJSONObject(0);
                        if (object.has("genders")) {
                            JSONArray genders = object.getJSONArray("genders");
                            for (int i = 0; i < genders.length(); i++) {
                                JSONObject type = genders.getJSONObject(i);
                                String gender = type.getString("attr_value");
                                if ("1".equals(gender)) {
                                    maleNum = type.getString("user_count");
                                } else if ("2".equals(gender)) {
                                    femaleNum = type.getString("user_count");
                                }
                            }
                        }
                    }
                }
            }
            DBHelper helper = DBHelper.getHelper(this);
            SQLiteDatabase writableDatabase = helper.getWritableDatabase();
            helper.onCreate(writableDatabase);

            Account amodel;

            // Looks up the row by original username. A new row starts with both cancel flags at 0;
            // for an existing row, a fresh Account copies its flags and message state, and the old
            // row is deleted below.
            List<Account> accounts = helper.getAccountDao().queryForEq("original_username", OriginalUsername);
            if (accounts.size() == 0) {
                amodel = new Account();
                amodel.setOriginalUsername(settingInfo.getString("original_username"));
                amodel.setCancleAuthor(0);
                amodel.setCancleMsgAuthor(0);
            } else {
                if (this.getIntent().hasExtra("message")) {
                }
                Account oldAccount = accounts.get(0);
                // 新建账号
                amodel = new Account();
                amodel.setCancleMsgAuthor(oldAccount.getCancleMsgAuthor());
                amodel.setCancleAuthor(oldAccount.getCancleAuthor());
                amodel.setOriginalUsername(oldAccount.getOriginalUsername());
                amodel.setHasNewMsg(oldAccount.getHasNewMsg());
                amodel.setHasAuthorMessage(oldAccount.getHasAuthorMessage());
                amodel.setHasLoginWxb(oldAccount.getHasLoginWxb());
                amodel.setMsgNewTime(oldAccount.getMsgNewTime());
                amodel.setReportReadDate(oldAccount.getReportReadDate());
                amodel.setReportFansDate(oldAccount.getReportFansDate());
                amodel.setOpenCurrentMsg(oldAccount.getOpenCurrentMsg());
                if (oldAccount.getToUin() != null) {
                    amodel.setToUin(oldAccount.getToUin());
                }
            }


            // Stores the login name and password from the intent extras with the new cookie and
            // token.
            amodel.setLoginAccount(account);
            amodel.setLoginPassword(password);
            amodel.setCookie(WebChatLoginComponent.getWechatCookie());
            amodel.setToken(token);
            amodel.setUserName(settingInfo.has("username") ? settingInfo.getString("username") : "");
            amodel.setNickName(userInfo.has("nick_name") ? userInfo.getString("nick_name") : "");
            amodel.setFakeId(userInfo.has("fake_id") ? userInfo.getString("fake_id") : "");
            amodel.setIsWxVerify(userInfo.has("is_wx_verify") ? userInfo.getInt("is_wx_verify") : 0);
            amodel.setIsVip(userInfo.has("is_vip") ? userInfo.getInt("is_vip") : 0);
            amodel.setServiceType(userInfo.has("service_type") ? userInfo.getInt("service_type") : 0);

            // 身份
            amodel.setLocationInfo(settingInfo.getJSONObject("location_info").getString("position"));
            amodel.setContractorInfo(settingInfo.getJSONObject("contractor_info").getString("name"));
            amodel.setIntroSignature(settingInfo.getJSONObject("intro").getString("signature"));

            // 性别
            amodel.setFansNum(settingInfo.getString("total_fans_num"));
            amodel.setMaleFansNum(maleNum);
            amodel.setFemaleFansNum(femaleNum);

            amodel.setMedia_ticket(userInfoJson.has("media_ticket") ? userInfoJson.getString("media_ticket") : "");

            // 获取头像并保存本地
            Response image = MPWeixinUtil.request("https://mp.weixin.qq.com/misc/getheadimg?fakeid="
                    + amodel.getFakeId() + "&lang=zh_CN&token=" + amodel.getToken(), amodel.getCookie());
            if (!image.isSuccessful()) {
                image.body().close();
                throw new IOException("Unexpected code " + image);
            }
            FileOutputStream outputStream = openFileOutput("logo_" + amodel.getFakeId(), MODE_PRIVATE);
            try {
                outputStream.write(image.body().bytes());
            } finally {
                outputStream.close();
            }

            // The delete and createOrUpdate come only after the avatar is saved, so an earlier
            // failure leaves the old row in place.
            if (accounts.size() > 0) {
                // 删除原有账号
                helper.getAccountDao().delete(accounts.get(0));
            }
            helper.getAccountDao().createOrUpdate(amodel);

            // Set before getNotificationList below, which reads getCurrentAccountInfo and so sees
            // the new account.
            WebchatComponent.setCurrentAccount(amodel);

            if (WxbHttpComponent.getInstance().isLoggedIn()) {
                WxbHttpComponent.getInstance().saveSyncLoginAppAction(amodel.getOriginalUsername(),
                        amodel.getToken(), amodel.getCookie());
            }

            final Account account = amodel;
            // The sync calls run on their own thread, using the final copy of the new account.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WxbHttpComponent.getInstance().syncAccount(account, "");
                    WxbHttpComponent.getInstance().syncAccountPreperty(account);
                }
            }).start();


            Message message = Message.obtain();
            message.what = 1;

            MyApplication.getNotificationList(WebChatLoginComponent.getWechatCookie(), token, WebchatComponent.getCurrentAccountInfo());
            //判断是否加密并初始化启动页
            PreferenceUtil.setGestureMessage(MyApplication.getMyContext(), WebChatLoginComponent.getAccount(), password);

            MainActivity.SWAP_ACCOUNT = 1;

            Intent intentLogin = new Intent();
            // Sends SCAN_ACCOUNT_LOGIN from this thread. The toast, SWAP_CURRENT_ACCOUNT,
            // RESULT_OK and finish are then posted to the main thread.
            intentLogin.setAction("SCAN_ACCOUNT_LOGIN");

            sendBroadcast(intentLogin);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginQrCodeActivity.this, "扫码登录成功", Toast.LENGTH_LONG).show();
                    sendBroadcast(new Intent("SWAP_CURRENT_ACCOUNT"));
                    setResult(RESULT_OK);
                    finish();
                }
            });

            if (WxbHttpComponent.getInstance().isLoggedIn()) {
                WxbHttpComponent.getInstance().reportOneAccountList(amodel.getOriginalUsername());
            }

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    ToastUtils.showToast(LoginQrCodeActivity.this, "扫码登录失败");
                }
            });
        }
    }

    /**
     * Underlines the help link and sets up btn1. If the external storage directory is not
     * writable, btn1 asks for permission and returns, so the user has to tap it again after
     * granting.
     */
    private void bindBtnClick() {
        TextView tvQues = (TextView) this.findViewById(R.id.login_qrcode_que);
        tvQues.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvQues.getPaint().setAntiAlias(true);
        tvQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginQrCodeActivity.this, HelpDetailsActivity.class);
                intent.putExtra("title", "扫码常见问题解答");
                intent.putExtra("url", "http://m.helpdesk.example/index/helpsweep");
                startActivity(intent);
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File sd = Environment.getExternalStorageDirectory();
                if (!sd.canWrite()) { // 是否为拒绝读写SD卡
                    ToolUtil.getReadFilePermission(LoginQrCodeActivity.this);
                    return;
                } else { // 否，直接读写SD卡
                    if (qrcode != null) {
                        saveQrcode();
                    }
                }
            }
        });

    }

    private TextView btn1;
    private TextView loginTps;

    private void openWeixin() {
        try {
            // getLaunchIntentForPackage gives null when WeChat has no launch intent. Any exception
            // from the launch shows the failure toast instead.
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "打开微信失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The delayed toast and WeChat launch are posted first, but they run after saveFile returns,
     * because both are on the main thread.
     */
    private boolean saveQrcode() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginQrCodeActivity.this, "二维码保存成功", Toast.LENGTH_SHORT).show();
                openWeixin();
            }
        }, 500);
        return ToolUtil.saveFile(qrcode);
    }

    public static Bitmap convertViewToBitmap(View view) {
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Returns true with no items added; the up arrow is still handled by onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 自定义菜单项
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Umeng page start and resume here pair with the page end and pause in onPause.
        MobclickAgent.onPageStart("GZHsaomaye");
        MobclickAgent.onResume(this); // 统计时长
        if (fastLogin == 1) {
            fastLogin = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("GZHsaomaye");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling and hides the dialog. The recycled QR bitmap cannot be drawn again after
        // this.
        stopTimer();
        hideLoading();
        if (qrcode != null) {
            qrcode.recycle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes an OK result for request code 300 on to this activity's caller and closes.
        if (requestCode == 300 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Clones the shared OkHttp client so that turning redirects off does not affect other users of
     * it; with redirects off, a 302 reaches the callback. On failure the error is only logged, and
     * the callback is not called.
     */
    public void request(final String requestUrl, final String cookie, final MPWeixinUtil.MPWeixinCallback callback) {
        try {
            Request request = buildRequest(requestUrl, cookie);
            OkHttpClient mOkHttpClient = com.solvevex.weixiaobao.utils.OkhttpUtil.getClient().clone();
            mOkHttpClient.setFollowRedirects(false);
            mOkHttpClient.setFollowSslRedirects(false);
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    callback.exec(response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Request buildRequest(String requestUrl, String cookie) {
        // Starts from the static header set and adds the Cookie header for this request.
        Request.Builder rBuilder = new Request.Builder().url(requestUrl).headers(headers);
        rBuilder.addHeader("Cookie", cookie);
        return rBuilder.build();
    }
}
