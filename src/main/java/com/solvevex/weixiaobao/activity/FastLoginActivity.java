package com.solvevex.weixiaobao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MainActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebChatLoginComponent;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.OkhttpUtil;
import com.solvevex.weixiaobao.utils.PreferenceUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快速登录界面
 */
public class FastLoginActivity extends BaseActivity {
    @Bind(R.id.tv_manager)
    TextView tvManager;
    @Bind(R.id.tip_1)
    TextView tip1;
    @Bind(R.id.tv_not_manager)
    TextView tvNotManager;
    @Bind(R.id.tip_2)
    TextView tip2;

    private String account;
    private String password;
    private int isManager;
    private String httpUrl;

    static private Headers headers;

    static {
        HashMap<String, String> map = new HashMap<>();

        map.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        map.put("Accept-Language", "zh-CN,zh;q=0.8");
        map.put("Cache-Control", "no-cache");
        map.put("Connection", "keep-alive");
        map.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.116 Safari/537.36");
        map.put("Host", "mp.weixin.qq.com");
        headers = Headers.of(map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_login);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        ButterKnife.bind(this);
        String t1 = "点击后页面将跳转至“微信”，在聊天列表中点开：<font color=\"#f73d3d\">服务通知</font>，同意登录申请后返回至微小宝。";
        tip1.setText(Html.fromHtml(t1));
        String t2 = "如您不是管理员，点击此项，我们会发送登录请求给该公众号的管理者，请在此页面耐心等待。<font color=\"#f73d3d\">等待过程中请勿点击返回</font>";
        tip2.setText(Html.fromHtml(t2));
        Bundle bundle = getIntent().getExtras();
        account = bundle.getString("account");
        password = bundle.getString("password");
    }

    @OnClick({R.id.tv_manager, R.id.tv_not_manager})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_manager:
                isManager = 2;
                fastLogin(isManager);
                MobclickAgent.onEvent(this, "KSDL_WSGLY");
                break;
            case R.id.tv_not_manager:
                isManager = 1;
                fastLogin(isManager);
                MobclickAgent.onEvent(this, "KSDL_WBSGLY");
                break;
            default:
                break;
        }
    }

    private LoadingDialog dialog;

    private void fastLogin(final int isManager) {
        dialog = new LoadingDialog(this);
        dialog.showIndicator("正在发送登录申请...");

        WxbHttpComponent.getInstance().mobileLoginAction(new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                final String res = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int ret = -1;
                    if (jsonObject.has("errcode")) {
                        ret = jsonObject.getInt("errcode");
                    }
                    String message = "";
                    switch (ret) {
                        case 0:
                            if (jsonObject.has("url")) {
                                httpUrl = jsonObject.getString("url");
                                if (!httpUrl.equals("")) {
                                    httpUrl = ToolUtil.aesDecrypt(httpUrl, ToolUtil.aesPassword);
                                    Response request = request(httpUrl, WebChatLoginComponent.getWechatCookie());
                                    if (request == null) {
                                        throw new Exception("登录失败");
                                    }
                                    WebChatLoginComponent.setWechatCookie(request.headers("Set-Cookie"));
                                    HashMap<String, String> map = dealUrl(httpUrl);
                                    final Response verifyResp = request("https://mp.weixin.qq.com/cgi-bin/mobilelogin", WebChatLoginComponent.getWechatCookie(), map, new HashMap<String, String>());

                                    JSONObject retJsonHome = new JSONObject(verifyResp.body().string());
                                    JSONObject base_resp = retJsonHome.getJSONObject("base_resp");
                                    int ret0 = -1;
                                    if (base_resp.has("ret")) {
                                        ret0 = base_resp.getInt("ret");
                                    }
                                    String message1 = "登录失败，请前往扫码登录";
                                    if (base_resp.has("err_msg")) {
                                        message1 = base_resp.getString("err_msg");
                                    }
                                    String redirect_url;
                                    switch (ret0) {
                                        case 15412:
                                            WebChatLoginComponent.setWechatCookie(verifyResp.headers("Set-Cookie"));
                                            redirect_url = retJsonHome.getString("redirect_url");
                                            dealSendMap(map, redirect_url);
                                            Response senndResponse = request("https://mp.weixin.qq.com/misc/scodeloginsendconfirm", WebChatLoginComponent.getWechatCookie(), map, new HashMap<String, String>());

                                            final JSONObject sendJson = new JSONObject(senndResponse.body().string());
                                            if (sendJson.getJSONObject("base_resp").getInt("ret") != 0) {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (dialog != null) {
                                                            dialog.hideIndicator();
                                                        }
                                                    }
                                                });
                                                throw new Exception("登录失败" + sendJson.getJSONObject("base_resp").getInt("ret"));
                                            }
                                            WebChatLoginComponent.setWechatCookie(senndResponse.headers("Set-Cookie"));
                                            timer.cancel();
                                            timer = new Timer();
                                            task = new TimerTask() {
                                                @Override
                                                public void run() {
                                                    Message message = new Message();
                                                    message.what = 1;
                                                    handler.sendMessage(message);
                                                }
                                            };
                                            swapping.set(false);
                                            timer.schedule(task, 2000, 1000);
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (dialog != null) {
                                                        dialog.indicatorDlg.setText("已发送登录申请至管理员微信，等待管理员确认中...");
                                                        if (isManager == 2) {
                                                            ToolUtil.openWeixin(FastLoginActivity.this);
                                                        }
                                                    }
                                                }
                                            });
                                            break;
                                        case 200027:
                                            message1 = "验证码错误";
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    changeCapcha();
                                                }
                                            });
                                            break;
                                        case 200008:
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    changeCapcha();
                                                }
                                            });
                                            message1 = "需要输入验证码";
                                            break;
                                        case 200007:
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ShowTipsDialog.showNotice(FastLoginActivity.this, "提示", "快速登录暂不可用，请进行扫码登录",new ShowTipsDialog.Callback() {
                                                        @Override
                                                        public void exec() throws IOException {
                                                            finish();
                                                        }
                                                    });
                                                }
                                            });
                                            break;
                                    }
                                    final String finalMessage1 = message1;
                                    final int finalRet0 = ret0;
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (finalRet0 != 15412) {
                                                if (dialog != null) {
                                                    dialog.hideIndicator();
                                                }
                                                ToastUtils.showToast(FastLoginActivity.this, finalMessage1 + " " + finalRet0);
                                            }
                                        }
                                    });
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog != null) {
                                                dialog.hideIndicator();
                                            }
                                            ToastUtils.showToast(FastLoginActivity.this, "url为空");
                                        }
                                    });
                                }
                            }
                            break;
                        default:
                            message = "登录失败";
                            break;
                    }
                    final String finalMessage = message;
                    final int finalRet = ret;
                    if (ret != 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.hideIndicator();
                                }
                                ToastUtils.showToast(FastLoginActivity.this, finalMessage + finalRet);
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null)
                                dialog.hideIndicator();
                            ToastUtils.showToast(FastLoginActivity.this, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    Timer timer = new Timer();

    private final AtomicBoolean swapping = new AtomicBoolean(false);

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                getData();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 页面跳转形式进行快速登录
     */
    public void getData() {
        request("https://mp.weixin.qq.com/", WebChatLoginComponent.getWechatCookie(), new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    if (response.code() == 302) {
                        if (!swapping.compareAndSet(false, true)) {
                            return;
                        }
                        timer.cancel();
                        String location = response.headers().get("Location");
                        WebChatLoginComponent.setWechatCookie(response.headers("Set-Cookie"));
                        String token = "";
                        if (location.contains("token")) {
                            String[] split = location.split("&");
                            for (int i = 0; i < split.length; i++) {
                                String str = split[i];
                                if (str.startsWith("token") && str.length() > 5) {
                                    token = str.substring(6);
                                }
                            }
                        }
                        swapAccount(token); //切换公众号
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.hideIndicator();
                                ToastUtils.showToast(FastLoginActivity.this, e.getMessage());
                            }
                        }
                    });
                } finally {
                    response.body().close();
                }
            }
        });
    }

    private String imgcode = "";

    private void swapAccount(String token) throws Exception {
        String SettingUrl = "https://mp.weixin.qq.com/cgi-bin/settingpage?t=setting/index&action=index&token=" + token + "&lang=zh_CN&f=json";
        Response resp = MPWeixinUtil.request(SettingUrl, WebChatLoginComponent.getWechatCookie());
        JSONObject retJson = new JSONObject(resp.body().string());
        JSONObject baseResp = retJson.getJSONObject("base_resp");
        if (baseResp.getInt("ret") != 0) {
            throw new Exception("登录失败");
        }

        WebChatLoginComponent.setWechatCookie(resp.headers("Set-Cookie"));

        JSONObject retJson0 = MPWeixinUtil.getUserInfo(token, WebChatLoginComponent.getWechatCookie());
        JSONObject userInfo; // 公众号的info信息
        if (retJson0.has("user_info")) {
            userInfo = retJson0.getJSONObject("user_info");
        } else {
            userInfo = new JSONObject();
        }

        JSONObject settingInfo; // 公众号的info信息
        if (retJson.has("setting_info")) {
            settingInfo = retJson.getJSONObject("setting_info");
        } else {
            settingInfo = new JSONObject();
        }

        String OriginalUsername = "";

        if (settingInfo.has("original_username")) {
            OriginalUsername = settingInfo.getString("original_username");
        }
        /*
         * 获取用户性别信息
         */
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date date = calendar.getTime();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
        String SexUrl = "https://mp.weixin.qq.com/misc/useranalysis?action=attr&begin_date=" + day + "&end_date=" + day + "&token=" + token + "&lang=zh_CN&f=json";
        Response respSex = MPWeixinUtil.request(SexUrl, WebChatLoginComponent.getWechatCookie());
        JSONObject retJsonSex = new JSONObject(respSex.body().string());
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
                            String tip = type.getString("attr_value");
                            if ("1".equals(tip)) {
                                maleNum = type.getString("user_count");
                            } else if ("2".equals(tip)) {
                                femaleNum = type.getString("user_count");
                            }
                        }
                    }
                }
            }
        }

        // 数据库操作
        DBHelper helper = DBHelper.getHelper(this);
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        helper.onCreate(writableDatabase);
        Account amodel;
        List<Account> accounts = helper.getAccountDao().queryForEq("original_username", OriginalUsername);
        if (accounts.size() == 0) {//新插入数据
            amodel = new Account();
            amodel.setOriginalUsername(settingInfo.getString("original_username"));
            amodel.setCancleAuthor(0);
            amodel.setCancleMsgAuthor(0);
        } else {
            if (getIntent().hasExtra("message")) {
            }
            Account oldAccount = accounts.get(0);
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

        amodel.setLocationInfo(settingInfo.getJSONObject("location_info").getString("position"));
        amodel.setContractorInfo(settingInfo.getJSONObject("contractor_info").getString("name"));
        amodel.setIntroSignature(settingInfo.getJSONObject("intro").getString("signature"));
        amodel.setFansNum(settingInfo.getString("total_fans_num"));

        amodel.setMaleFansNum(maleNum);
        amodel.setFemaleFansNum(femaleNum);

        amodel.setMedia_ticket(retJson0.has("media_ticket") ? retJson0.getString("media_ticket") : "");

        Response image = MPWeixinUtil.request("https://mp.weixin.qq.com/misc/getheadimg?fakeid=" + amodel.getFakeId() + "&lang=zh_CN&token=" + amodel.getToken(), amodel.getCookie());
        if (!image.isSuccessful()) {
            image.body().close();
            throw new IOException("Unexpected code " + image);
        }
        FileOutputStream outputStream = openFileOutput("logo_" + amodel.getFakeId(), Context.MODE_PRIVATE);
        try {
            outputStream.write(image.body().bytes());
        } finally {
            outputStream.close();
        }

        if (accounts.size() > 0) {
            helper.getAccountDao().delete(accounts.get(0));
        }
        helper.getAccountDao().createOrUpdate(amodel); //account
        WebchatComponent.setCurrentAccount(amodel);

        if (WxbHttpComponent.getInstance().isLoggedIn()) {
            WxbHttpComponent.getInstance().saveSyncLoginAppAction(amodel.getOriginalUsername(), amodel.getToken(), amodel.getCookie());
        }

        // 同步公众号信息
        final Account account1 = amodel;
        new Thread(new Runnable() {
            @Override
            public void run() {
                WxbHttpComponent.getInstance().syncAccount(account1, "");
                WxbHttpComponent.getInstance().syncAccountPreperty(account1); //同步公众号其他属性设置
            }
        }).start();

        Message message = Message.obtain();
        message.what = 1;

        MyApplication.getNotificationList(WebChatLoginComponent.getWechatCookie(), token, WebchatComponent.getCurrentAccountInfo()); // 加载通知信息
        PreferenceUtil.setGestureMessage(MyApplication.getMyContext(), WebChatLoginComponent.getAccount(), password);//备份密码
        MainActivity.SWAP_ACCOUNT = 1;

        Intent intentLogin = new Intent();
        intentLogin.setAction("SCAN_ACCOUNT_LOGIN");
        sendBroadcast(intentLogin);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FastLoginActivity.this, "快速登录成功", Toast.LENGTH_LONG).show();
                if (dialog != null) {
                    dialog.hideIndicator();
                }
                MobclickAgent.onEvent(FastLoginActivity.this, "KSDL_CG");
                sendBroadcast(new Intent("SWAP_CURRENT_ACCOUNT"));
                setResult(RESULT_OK);
                finish();
            }
        });

        if (WxbHttpComponent.getInstance().isLoggedIn()) {
            WxbHttpComponent.getInstance().reportOneAccountList(amodel.getOriginalUsername()); //上报公众号
        }
    }

    private void dealSendMap(HashMap<String, String> map, String url) {
        map.put("action", "send");
        if (url.contains("&")) {
            String[] ss = url.split("&");
            for (int i = 0; i < ss.length; i++) {
                String str = ss[i];
                if (str.startsWith("code") && str.length() > 5) {
                    map.put("code", str.substring(5));
                }
                if (str.startsWith("biz") && str.length() > 4) {
                    if (str.contains("#")) {//去掉#之后的部分
                        map.put("biz", str.substring(4, str.indexOf("#")));
                    } else {
                        map.put("biz", str.substring(4));
                    }
                }
            }
        }
        map.put("token", "");
        map.remove("username");
        map.remove("pwd");
        map.remove("imgcode");
    }

    private HashMap<String, String> dealUrl(String url) throws UnsupportedEncodingException {
        HashMap<String, String> map = new HashMap<>();

        if (url.contains("&")) {
            String[] ss = url.split("&");
            for (int i = 0; i < ss.length; i++) {
                String str = ss[i];
                if (str.startsWith("uin") && str.length() > 4) {
                    map.put("uin", str.substring(4));
                }
                if (str.startsWith("key") && str.length() > 4) {
                    map.put("key", str.substring(4));
                }
                if (str.startsWith("pass_ticket") && str.length() > 12) {
                    String pass_ticket = URLDecoder.decode(str.substring(12), "UTF-8");
                    map.put("pass_ticket", pass_ticket);
                }
            }
        }
        map.put("username", account);
        map.put("pwd", ToolUtil.stringToMD5(password.length() > 16 ? password.substring(0, 16) : password));
        map.put("imgcode", imgcode);
        map.put("r", "593291415952248");
        map.put("lang", "zh_CN");
        map.put("mod", "wap");
        map.put("f", "json");

        return map;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    public Response request(String requestUrl, String cookie) {
        Response response = null;
        try {
            response = OkhttpUtil.execute(buildRequest(requestUrl, cookie));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public void request(String requestUrl, String cookie, final MPWeixinUtil.MPWeixinCallback callback) {
        try {

            Request request = buildRequest(requestUrl, cookie);
            OkHttpClient mOkHttpClient = OkhttpUtil.getClient().clone();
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
        Request.Builder rBuilder = new Request.Builder().url(requestUrl).headers(headers);
        rBuilder.addHeader("Cookie", cookie);
        return rBuilder.build();
    }

    public Response request(String requestUrl, String cookie, HashMap<String, String> postData, HashMap<String, String> fileData) throws IOException {
        Request request = buildRequest(requestUrl, cookie, postData, fileData);
        return OkhttpUtil.execute(request);
    }

    private Request buildRequest(String requestUrl, String cookie, HashMap<String, String> postData, HashMap<String, String> fileData) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        Log.e("request_data", postData.keySet().toString());
        if (postData.size() > 0) {
            for (String key : postData.keySet()) {
                builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""), RequestBody.create(null, postData.get(key)));
            }
        }
        RequestBody formBody = builder.build();
        Request.Builder rBuilder = new Request.Builder().url(requestUrl).post(formBody).headers(headers);
        rBuilder.addHeader("Cookie", cookie);
        rBuilder.addHeader("Referer", httpUrl);
        return rBuilder.build();
    }

    private void changeCapcha() { //显示验证码
        WebChatLoginComponent.setAccount(account);
        WebChatLoginComponent.loadLoginCaptcha(new WebChatLoginComponent.WechatCallback() {
            @Override
            public void exec(Response response) throws IOException {
                byte[] bs = response.body().bytes();
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(bitmap);
                    }
                });
            }
        });
    }

    private void showDialog(Bitmap bitmap) {
        View view = View.inflate(FastLoginActivity.this, R.layout.dialog_enter_imgcode, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FastLoginActivity.this);
        builder.setView(view);
        Button btnRemark = (Button) view.findViewById(R.id.btn_remark_fans);
        Button btnCancle = (Button) view.findViewById(R.id.btn_remark_fans_cancle);
        final EditText etRemark = (EditText) view.findViewById(R.id.et_remark_fans);
        final SimpleDraweeView imgae = (SimpleDraweeView) view.findViewById(R.id.captchaImage);
        imgae.setImageBitmap(bitmap);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        btnRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etRemark.getText().toString();
                if (!code.equals("")) {
                    imgcode = code;
                    fastLogin(isManager);
                }
                dialog.dismiss();
            }
        });
        imgae.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebChatLoginComponent.loadLoginCaptcha(new WebChatLoginComponent.WechatCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        byte[] bs = response.body().bytes();
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                imgae.setImageBitmap(bitmap);
                            }
                        });
                    }
                });
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("KSYZPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("KSYZPage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
