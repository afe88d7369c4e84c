/*
 * Runs the account sign-in screen: it pre-fills the account and password fields from the launching
 * intent, sends the credentials through WebChatLoginComponent, and turns the reply into a toast, a
 * captcha prompt or a finished login. On success it reads the redirect URL and either hands off to
 * LoginQrCodeActivity, whose result comes back through onActivityResult, or fetches settings, user
 * info, yesterday's gender counts and the head image, then stores the Account, makes it current
 * and finishes. currentCaller is set once in setStartView and then read by login and onKeyDown.
 * The cookie held by WebChatLoginComponent is threaded through every request in order. View
 * changes made inside the network callbacks are posted to the main looper.
 */
package com.solvevex.weixiaobao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.activity.SecurityStatementActivity;
import com.solvevex.weixiaobao.component.WebChatLoginComponent;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.func.SwapAccountActivity;
import com.solvevex.weixiaobao.utils.GsonUtil;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.PreferenceUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountActivity extends AppCompatActivity {
    //input fields
    private TextView loginQuit = null;
    private EditText accountView = null;
    private EditText passwdView = null;
    private EditText captchaView = null;
    private TextView submitBtn = null;
    private SimpleDraweeView captchaImgView = null;
    private ImageView seePassword = null;
    /**
     * Row that holds the captcha input and image. initView hides it, and it is shown only once the
     * server asks for a captcha. changeCapcha does nothing while it is GONE.
     */
    private LinearLayout blockCapcha = null;
    /**
     * Password row. Its background is swapped to a shape without a bottom edge whenever the
     * captcha row below it becomes visible.
     */
    private LinearLayout llPassword = null;
    private ImageView accountClear = null;
    private ImageView psdClear = null;

    private TextView securityStatement;
    private ImageView ivSwap;

    private int fromRequestCode = 0;


    /**
     * Names of the intent extras. Caller_Extra, Caller_Cloud, Caller_Exit and Caller_Message are
     * keys, each read as an int in setStartView. The Caller_* int constants below are the values
     * compared against what those keys return.
     */
    public static String Caller_Extra = "caller";//判断来自哪个页面的请求
    public static String Caller_Cloud = "cloud";//判断是否为多账号登录页面的请求
    public static String Caller_Exit = "exits";  //判断是否从edittext的退出登陆按钮过来
    public static String Caller_Message = "message"; //消息被使用查看界面重启
    /**
     * Default caller value, used when the intent carries no Caller_Extra.
     */
    public static int Caller_Main = 0;//来自主界面的请求
    public static int Caller_Intro = 1;//来自开场界面的请求



    /**
     * Marks a re-login of the current account. setStartView fills in its stored credentials and
     * hides the quit button. login rejects a different account for this caller, and onKeyDown
     * swallows the back key.
     */
    public static int Caller_Other =3;//其他界面的请求
    public static  int  Caller_Clound=4;//多账号登录页面的请求
    public static int Caller_Exits=5;    //edittext的退出登陆按钮过来
    public static int Caller_Messages=6;   //消息被使用查看界面重启



    /**
     * Ends up holding the last caller value matched in setStartView. Each later getIntExtra there
     * defaults to the value already held. So an intent with only caller=3 leaves it at 3 through
     * all four reads.
     */
    private int currentCaller= 0;

    //根据输入内容显示或隐藏清空按钮
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (accountView.getText().toString() != null && !accountView.getText().toString().equals("")) {
                accountClear.setVisibility(View.VISIBLE);
            } else {
                accountClear.setVisibility(View.INVISIBLE);
            }
            if (passwdView.getText().toString() != null && !passwdView.getText().toString().equals("")) {
                psdClear.setVisibility(View.VISIBLE);
            } else {
                psdClear.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco has to be initialized before setContentView inflates the layout, because the
        // captcha image is a SimpleDraweeView.
        Fresco.initialize(this);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_account);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        // Order matters: initView fills the fields that setView uses. setView looks up submitBtn,
        // whose text setStartView then changes.
        initView();
        setView();
        setStartView();//添加账号还是重新登陆
        WebChatLoginComponent.newWechatCookie();

    }


    private void initView() {
        //init view
        loginQuit = (TextView) findViewById(R.id.login_quit);
        accountView = (EditText) findViewById(R.id.add_account_text);
        passwdView = (EditText) findViewById(R.id.add_account_password);
        captchaView = (EditText) findViewById(R.id.add_account_captcha);
        captchaImgView = (SimpleDraweeView) findViewById(R.id.captchaImage);
        llPassword = (LinearLayout) findViewById(R.id.login_secret);
        blockCapcha = (LinearLayout) findViewById(R.id.captcha);
        psdClear = (ImageView) findViewById(R.id.pass_word_clear);
        accountClear = (ImageView) findViewById(R.id.account_clear);
        securityStatement = (TextView) findViewById(R.id.security_statement);
        seePassword = (ImageView) findViewById(R.id.see_password2);
        ivSwap = (ImageView) findViewById(R.id.iv_swap_account);
        // Starts with the captcha row hidden, so no captcha is requested until a login reply
        // demands one.
        blockCapcha.setVisibility(View.GONE);
    }

    private void setView() {
        // When the account field loses focus with non-empty text while the captcha is on screen, a
        // fresh captcha is fetched. changeCapcha sends the account text with that captcha request.
        accountView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText vText = (EditText) v;
                if (hasFocus == false) {
                    if (blockCapcha.getVisibility() == View.VISIBLE) {
                        String account = vText.getText().toString();
                        if (account.length() != 0) {
                            changeCapcha();
                        }
                    }
                }
            }
        });

        ViewToolUtils.showEditTextCleanAction(passwdView, psdClear);

        ViewToolUtils.showEditTextCleanAction(accountView, accountClear);


        //设置输入框内容清空
        accountClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountView.setText("");

            }
        });

        //设置输入框内容清空
        psdClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwdView.setText("");
            }
        });

        //设置账号快速切换
        ivSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account switcher with addAccount=1. It then finishes this screen, so
                // going back from the switcher does not return here.
                Intent intent = new Intent(AccountActivity.this, SwapAccountActivity.class);
                intent.putExtra("addAccount", 1);
                AccountActivity.this.startActivity(intent);
                AccountActivity.this.finish();
            }
        });

        //是否可见密码
        seePassword.setOnClickListener(new View.OnClickListener() {

            /**
             * 当前密码是否可见
             */
            boolean cansee = false;

            // cansee lives in this listener and starts false, meaning the password is treated as
            // masked. Each tap flips the icon and the transformation method together.
            @Override
            public void onClick(View v) {
                if (cansee) { //当前可见,->不可见
                    seePassword.setImageResource(R.mipmap.password_nosee);
                    passwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    seePassword.setImageResource(R.mipmap.password_see);
                    passwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                cansee = !cansee;
                passwdView.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = passwdView.getText();
                // Selection can be set only on Spannable text. An EditText's Editable is
                // Spannable, so the cursor lands after the last character.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });


        //进入安全性说明页面
        securityStatement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(AccountActivity.this, SecurityStatementActivity.class);
                // Launched with FLAG_ACTIVITY_NEW_TASK, so the statement screen starts in its own
                // task.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
            }
        });

        // Tapping the captcha image fetches a new one, subject to the same guard as any
        // changeCapcha call.
        captchaImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCapcha();
            }
        });

        // The submit button is looked up here rather than in initView, so setStartView must run
        // after setView.
        submitBtn = (TextView) findViewById(R.id.add_account_submit);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is on untrimmed text: a password of spaces passes. login later trims
                // the account and captcha but sends the password as typed.
                if (!TextUtils.isEmpty(accountView.getText().toString()) && !TextUtils.isEmpty(passwdView.getText().toString())) {
                    login();
                } else {
                    Toast.makeText(AccountActivity.this, "账号和密码均不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        loginQuit.setOnClickListener(new View.OnClickListener() {//退出登陆界面
            public void onClick(View v) {
                finish();
            }

        });

    }

    /**
     * 根据调用来源预填账号密码，并调整登录按钮文字及退出登陆按钮
     */
        private void setStartView() {
        // Reads four extras in turn, each defaulting to the current caller value, so a later
        // matching key overrides an earlier one. For example, caller=3 plus message=6 first fills
        // in the current account's credentials. It then overwrites them from the parcelable
        // "account" extra, labels the button "登录", and leaves currentCaller at 6, so the back key
        // is no longer blocked.
        Intent it = getIntent();
        currentCaller = it.getIntExtra(Caller_Extra, Caller_Main);

        // Re-login: only non-empty stored values are copied in, so an empty password leaves the
        // field blank.
        if (currentCaller == Caller_Other) {

            //重新登陆：填入当前账号的账号密码
            Account account = WebchatComponent.getCurrentAccountInfo();
            if (account != null) {
                String loginAccount = account.getLoginAccount();
                if (loginAccount != null && !"".equals(loginAccount)) {
                    accountView.setText(loginAccount);
                }
                String loginPassword = account.getLoginPassword();
                if (loginPassword != null && !"".equals(loginPassword)) {
                    passwdView.setText(loginPassword);
                }
            }
            submitBtn.setText("重新登录");
            loginQuit.setVisibility(View.GONE);
        }
        Intent itCloud = getIntent();
        // Multi-account case: the credentials come from the "name" and "password" string extras.
        currentCaller = itCloud.getIntExtra(Caller_Cloud, currentCaller);

        if (currentCaller == Caller_Clound) {
            accountView.setText(itCloud.getStringExtra("name"));
            passwdView.setText(itCloud.getStringExtra("password"));
            submitBtn.setText("登录");
        }
        // Log-out case: only the account name is pre-filled, and the password is left for the
        // user.
        currentCaller = itCloud.getIntExtra(Caller_Exit, currentCaller);

        if (currentCaller == Caller_Exits) {
            accountView.setText(itCloud.getStringExtra("name"));
            submitBtn.setText("登录");
        }

        Intent itMessage = getIntent();
        currentCaller = itMessage.getIntExtra(Caller_Message, currentCaller);

        if (currentCaller == Caller_Messages) {
            // The stored Account arrives as a Parcelable under the "account" extra and supplies
            // both the account and the password.
            Account account=itMessage.getParcelableExtra("account");
            accountView.setText(account.getLoginAccount());
            passwdView.setText(account.getLoginPassword());
            submitBtn.setText("登录");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page name and session tracking start here and are closed in onPause, so the two calls
        // must stay paired.
        MobclickAgent.onPageStart("GZHdengluye");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GZHdengluye");
        MobclickAgent.onPause(this);
    }


    /**
     * Requests a captcha only when the captcha row is not GONE and the account field is non-empty.
     * The account is set on WebChatLoginComponent first so the request carries it. The reply bytes
     * are decoded into a Bitmap, and the image view is updated on the main looper. If the bytes
     * are not a decodable image, decodeByteArray returns null and the view is cleared.
     */
    private void changeCapcha() {
        if (!(blockCapcha.getVisibility() == View.GONE || accountView.getText().toString().length() == 0)) {
            WebChatLoginComponent.setAccount(accountView.getText().toString());
            WebChatLoginComponent.loadLoginCaptcha(new WebChatLoginComponent.WechatCallback() {
                @Override
                public void exec(Response response) throws IOException {


                    byte[] bs = response.body().bytes();
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // This local captchaView shadows the EditText field of the same name
                            // inside run. The SimpleDraweeView is looked up again and used as a
                            // plain ImageView.
                            ImageView captchaView = (ImageView) findViewById(R.id.captchaImage);
                            captchaView.setImageBitmap(bitmap);
                            // Shows the row and reshapes the password background only once. Later
                            // refreshes just swap the bitmap.
                            if (blockCapcha.getVisibility() != View.VISIBLE) {

                                llPassword.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
                                blockCapcha.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }
    }


    private void login() {
        // The dialog is shown before the request and hidden by the runnables posted from the
        // callback.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在登录...");
        WebChatLoginComponent.setAccount(accountView.getText().toString().trim());
        final String password = passwdView.getText().toString();
        // The captcha code is empty while the captcha row is hidden. Leading and trailing spaces
        // are trimmed.
        String code = captchaView.getText().toString().trim();
        if (password.length() == 0) {
            return;
        }

        // message belongs to this callback object and is shared with the runnables it posts.
        // Whatever value it holds when the final runnable runs is the toast text.
        WebChatLoginComponent.login(password, code, new WebChatLoginComponent.WechatCallback() {
            String message = null;

            @Override
            public void exec(Response response) throws IOException {
                String rps = response.body().string();
                WebChatLoginComponent.LoginResponsObj responObj = GsonUtil.JsonToObj(rps, WebChatLoginComponent.LoginResponsObj.class);

                // A reply with no base_resp goes to the else branch at the end, which shows a
                // generic retry message.
                if (responObj.base_resp != null) {
                    // Result codes are grouped by the message they produce. Any code not listed
                    // lands in the default branch, which shows the raw code and err_msg.
                    switch (responObj.base_resp.ret) {
                        case 200021:
                        case -23:
                        case 200002:
                        case 200023:
                            message = "账号或者密码错误";
                            break;
                        case 200027:
                        case -27://验证码错误
                            message = "验证码错误";
                            break;
                        // Captcha required: the captcha row is shown on the main looper.
                        // changeCapcha is called after the row is made VISIBLE, so its guard
                        // passes. This runnable is posted before the final toast runnable, so it
                        // runs first.
                        case 200008: // 需要输入验证码
                        case 200007: // 需要输入验证码
                        case -7:
                        case -8: // 需要输入验证码
                            Handler mainHandler1 = new Handler(Looper.getMainLooper());
                            mainHandler1.post(new Runnable() {
                                @Override
                                public void run() {
                                    MobclickAgent.onEvent(AccountActivity.this,"SecurityCodeofOA");
                                    blockCapcha.setVisibility(View.VISIBLE);
                                    llPassword.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
                                    captchaView.setFocusable(true);
                                    changeCapcha();
                                }
                            });
                            message = "需要输入验证码";

                            break;

                        // The redirect URL is checked for three path fragments in order: phone
                        // validation, forced-check failure, then bizlogin. Any other URL takes the
                        // token path below. Every throw inside this try lands in the catch, which
                        // replaces message with the exception's own text.
                        case 0:    //登录请求成功，根据跳转地址继续处理
                            try {
                                String redirect_url = responObj.redirect_url;
                                int i = redirect_url.indexOf("/cgi-bin/readtemplate?t=user/validate_phone_tmpl");

                                String bindalias = "";
                                if (i != -1) {
                                    //您的账号存在风险，请前往PC端查看具体原因。
                                    mainHandler1 = new Handler(Looper.getMainLooper());
                                    mainHandler1.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog != null) {
                                                dialog.hideIndicator();
                                            }

                                        }
                                    });

                                    // The catch overwrites this message with the thrown text, so
                                    // the toast reads "您的账号存在风险，登录失败" rather than this line.
                                    message = "您的账号存在风险，请前往PC端查看具体原因。";
                                    throw new Exception("您的账号存在风险，登录失败");
                                }


                                i = redirect_url.indexOf("/cgi-bin/readtemplate?t=home/force_check_fail_tmpl");
                                if (i != -1) {
                                    //您的账号未完成主体验证，已被冻结，请前往微信后台设置
                                    message = "您的帐号未完成主体验证，已被冻结，请前往微信后台设置";
                                    throw new Exception("您的帐号未完成主体验证，已被冻结，请前往微信后台设置");
                                }

                                // bizlogin redirect: the login continues on LoginQrCodeActivity.
                                i = redirect_url.indexOf("/cgi-bin/bizlogin");
                                if (i != -1) {
                                    mainHandler1 = new Handler(Looper.getMainLooper());
                                    mainHandler1.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog != null) {
                                                dialog.hideIndicator();
                                            }
                                        }
                                    });

                                    // Fetches the redirect page as JSON with the current cookie,
                                    // only to read the bindalias value passed to the QR screen.
                                    String loginTips =
                                            MPWeixinUtil.request("https://mp.weixin.qq.com"
                                                            + redirect_url + "&f=json",
                                                    WebChatLoginComponent.getWechatCookie()).body()
                                                    .string();

                                    Intent it = new Intent(AccountActivity.this, LoginQrCodeActivity.class);
                                    Bundle bundle = new Bundle();
                                    String  account=    accountView.getText().toString().trim();

                                    bundle.putString("account",account);
                                    bundle.putString("password", password);

                                    bundle.putString("redirect_url", redirect_url);
                                    bundle.putString("cookie",
                                            WebChatLoginComponent.getWechatCookie());
                                    // The account, untrimmed password, redirect URL, cookie and
                                    // caller are all handed over, so the QR screen can finish the
                                    // login itself.
                                    bundle.putInt("currentCaller", currentCaller);

                                    // bindalias is added only when the reply body is non-empty. A
                                    // body without that key yields "".
                                    if (!(loginTips == null || "".equals(loginTips))) {
                                        JSONObject jsonLoginTips = new JSONObject(loginTips);
                                        bindalias = (jsonLoginTips.has("bindalias")) ? jsonLoginTips
                                                .getString("bindalias") : "";
                                        bundle.putString("bindalias", bindalias);
                                    }

                                    it.putExtras(bundle);

                                    // The result comes back with request code 101, which
                                    // onActivityResult turns into a finished login.
                                    startActivityForResult(it, 101);

                                    // Returning here skips the common toast runnable. The dialog
                                    // is hidden only by the runnable posted above, and no message
                                    // is shown.
                                    return;
                                }


                                // The token query parameter from the redirect URL is reused in
                                // every later request in this branch.
                                Uri uri = Uri.parse(redirect_url);
                                String token = uri.getQueryParameter("token");
                                String url = "https://mp.weixin.qq.com/cgi-bin/settingpage?t=setting/index&action=index&token="
                                        + token + "&lang=zh_CN&f=json";

                                // A null response here is reported as an unsupported account.
                                Response respHome =
                                        MPWeixinUtil.request("https://mp.weixin.qq.com" + redirect_url + "&f=json",
                                                WebChatLoginComponent.getWechatCookie());
                                if (respHome == null) {
                                    message = "登录失败，暂不支持该账号登录。";
                                    throw new Exception("暂不支持该账号登录");
                                }

                                String homeBody = respHome.body().string();
                                // An HTML body containing that phrase is treated as a frozen
                                // account before any JSON parsing is tried.
                                if(homeBody.startsWith("<") && homeBody.contains("未验证主体身份")){
                                    throw new Exception("您的帐号未验证主体身份，已被冻结，请前往微信后台设置");
                                }
                                JSONObject homeJson = new JSONObject(homeBody);
                                // A non-zero base_resp.ret on the home page stops the login with a
                                // PC-side failure message.
                                if (homeJson.getJSONObject("base_resp").getInt("ret") != 0) {
                                    mainHandler1 = new Handler(Looper.getMainLooper());
                                    mainHandler1.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog != null) {
                                                dialog.hideIndicator();
                                            }
                                        }
                                    });

                                    message = "登录失败，请前往PC端查看具体原因。";
                                    throw new Exception("登录失败，请前往PC端查看具体原因。");
                                }

                                // The cookie is updated from the home page's Set-Cookie headers
                                // before the settings request. Every later request reads the
                                // cookie back through getWechatCookie, so this order must hold.
                                WebChatLoginComponent.setWechatCookie(respHome.headers("Set-Cookie"));
                                Response resp = MPWeixinUtil.request(url, WebChatLoginComponent.getWechatCookie());
                                JSONObject json = new JSONObject(resp.body().string());
                                JSONObject baseResp = json.getJSONObject("base_resp");
                                if (baseResp.getInt("ret") != 0) {
                                    mainHandler1 = new Handler(Looper.getMainLooper());
                                    mainHandler1.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog != null) {
                                                dialog.hideIndicator();
                                            }
                                        }
                                    });
                                    message = "登录失败，请前往PC端查看具体原因";
                                    throw new Exception("登录失败，请前往PC端查看具体原因。");
                                } else {
                                    // The cookie is updated again from the settings reply, but
                                    // only when its ret is 0.
                                    WebChatLoginComponent.setWechatCookie(resp.headers("Set-Cookie"));
                                }

                                JSONObject userInfoJson = MPWeixinUtil.getUserInfo(token, WebChatLoginComponent.getWechatCookie());
                                JSONObject user_info;
                                // Missing user_info or setting_info objects become empty objects.
                                // The has() checks below then fall back to "" or 0.
                                if (userInfoJson.has("user_info"))
                                    user_info = userInfoJson.getJSONObject("user_info");
                                else
                                    user_info = new JSONObject();

                                JSONObject setting_info;
                                if (json.has("setting_info"))
                                    setting_info = json.getJSONObject("setting_info");
                                else
                                    setting_info = new JSONObject();

                                String OriginalUsername = "";
                                if (setting_info.has("original_username"))
                                    OriginalUsername = setting_info.getString("original_username");

                                // Re-login guard: when there is a current account and its original
                                // username differs from the one just signed in, the login stops
                                // with "登陆账号错误" and nothing is saved.
                                if(currentCaller == Caller_Other) {
                                    Account account = WebchatComponent.getCurrentAccountInfo();
                                    if (!(account == null || OriginalUsername.equals(account.getOriginalUsername()))) {
                                        mainHandler1 = new Handler(Looper.getMainLooper());
                                        mainHandler1.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (dialog != null) {
                                                    dialog.hideIndicator();
                                                }
                                            }
                                        });

                                        throw new Exception("登陆账号错误");
                                    }
                                }

                                //获取昨天的日期
                                Calendar calendar = Calendar.getInstance();
                                calendar.add(Calendar.DATE, -1);
                                Date date = calendar.getTime();
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                String yesterday = df.format(date);
                                String sexurl="https://mp.weixin.qq.com/misc/useranalysis?action=attr&begin_date="
                                        +yesterday+"&end_date="+yesterday+"&token="
                                        + token + "&lang=zh_CN&f=json";

                                final Response respSex = MPWeixinUtil.request(sexurl, WebChatLoginComponent.getWechatCookie());
                                JSONObject jsonsex = new JSONObject(respSex.body().string());

                                // Counts stay as strings and default to "0". Only the first entry
                                // of list is read. attr_value "1" fills the male count and "2" the
                                // female count, and any other value is ignored. A repeated value
                                // overwrites the earlier one.
                                String Male="0";
                                String Female ="0";
                                if (jsonsex.has("user_portrait")) {
                                    JSONObject json1 = jsonsex.getJSONObject("user_portrait");
                                    if (json1.has("list")) {
                                        JSONArray type1 = json1.getJSONArray("list");
                                        if (type1.length() > 0) {
                                            JSONObject refJson = type1.getJSONObject(0);
                                            if (refJson.has("genders")) {
                                                JSONArray genders = refJson.getJSONArray("genders");
                                                for (int i1 = 0; i1 < genders.length(); i1++) {
                                                    JSONObject jsonObject1 = genders.getJSONObject(i1);
                                                    String gender = jsonObject1.getString("attr_value");
                                                    if ("1".equals(gender)) {
                                                        Male =jsonObject1.getString("user_count");
                                                    }else if ("2".equals(gender)) {
                                                        Female=jsonObject1.getString("user_count");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }


                                Account amodel = null;
                                // The existing row is looked up by original username, so signing
                                // in to the same account again reuses its saved flags.
                                List<Account> accounts = DBHelper.getHelper(MyApplication.getMyContext())
                                        .getAccountDao().queryForEq("original_username",
                                                OriginalUsername);
                                // A new account starts with both author flags at 0. If
                                // original_username is missing, getString throws, the catch
                                // reports it, and nothing is stored.
                                if (accounts.size() == 0) {
                                    amodel = new Account();
                                    amodel.setOriginalUsername(setting_info.getString("original_username"));
                                    amodel.setCancleAuthor(0);
                                    amodel.setCancleMsgAuthor(0);
                                } else {
                                    Account oldAccount = accounts.get(0);

                                    // A fresh Account receives the preserved flags, dates and
                                    // message state from the old row. toUin is copied only when it
                                    // is set.
                                    amodel=new Account();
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
                                    if(oldAccount.getToUin()!=null)
                                        amodel.setToUin(oldAccount.getToUin());
                                }

                                // The credentials, cookie and token come from this login and are
                                // always overwritten, even for an existing account.
                                amodel.setLoginAccount(WebChatLoginComponent.getAccount());
                                amodel.setLoginPassword(password);
                                amodel.setCookie(WebChatLoginComponent.getWechatCookie());
                                amodel.setToken(token);

                                amodel.setUserName(setting_info.has("username") ? setting_info.getString("username") : "");
                                amodel.setNickName(user_info.has("nick_name") ? user_info.getString("nick_name") : "");
                                amodel.setFakeId(user_info.has("fake_id") ? user_info.getString("fake_id") : "");
                                amodel.setIsWxVerify(user_info.has("is_wx_verify") ? user_info.getInt("is_wx_verify") : 0);
                                amodel.setIsVip(user_info.has("is_vip") ? user_info.getInt("is_vip") : 0);
                                amodel.setServiceType(user_info.has("service_type") ? user_info.getInt("service_type") : 0);
                                // These nested objects are read without has() checks. A missing
                                // one throws before the database write, so the login fails with
                                // nothing saved.
                                amodel.setLocationInfo(setting_info.getJSONObject("location_info").getString("position"));
                                amodel.setContractorInfo(setting_info.getJSONObject("contractor_info").getString("name"));
                                amodel.setIntroSignature(setting_info.getJSONObject("intro").getString("signature"));
                                amodel.setFansNum(setting_info.getString("total_fans_num"));

                                amodel.setMaleFansNum(Male);
                                amodel.setFemaleFansNum(Female);



                                amodel.setMedia_ticket(userInfoJson.has("media_ticket") ? userInfoJson.getString("media_ticket") : "");

                                // The head image is fetched with the new account's fakeId, token
                                // and cookie. A non-success status closes the body and throws. The
                                // catch reports that as "Unexpected code …", and no row is
                                // written.
                                Response image = MPWeixinUtil.request("https://mp.weixin.qq.com/misc/getheadimg?fakeid=" + amodel.getFakeId() + "&lang=zh_CN&token=" + amodel.getToken(), amodel.getCookie());
                                if (!image.isSuccessful()) {
                                    image.body().close();
                                    throw new IOException("Unexpected code " + image);
                                }

                                // Mode 0 is MODE_PRIVATE. The file named logo_ plus fakeId is
                                // overwritten on each login, and the stream is closed even if the
                                // write fails.
                                java.io.FileOutputStream outputStream = AccountActivity.this.openFileOutput("logo_" + amodel.getFakeId(), 0);
                                try {
                                    outputStream.write(image.body().bytes());
                                } finally {
                                    outputStream.close();
                                }


                                // The old row is deleted before the new one is written, so only
                                // one row per original username remains after a successful login.
                                if (accounts.size() > 0) {
                                    DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().delete(accounts.get(0));
                                }
                                DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().createOrUpdate(amodel);

                                // The account becomes current before the background sync starts.
                                // The sync thread gets the same object through the final local.
                                WebchatComponent.setCurrentAccount(amodel);
                                final Account account =  amodel;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WxbHttpComponent.getInstance().syncAccount(account, "");
                                        WxbHttpComponent.getInstance().syncAccountPreperty(account);

                                    }
                                }).start();

                                Intent it = getIntent();
                                int forntCaller = it.getIntExtra(Caller_Extra, -1);
                                // The switch has only a default branch, so every caller value,
                                // including -1 when the extra is absent, takes this path.
                                switch (forntCaller) {


                                    default:
                                        message = "账号[" + amodel.getNickName() + "]登录成功";
                                        // The account list is reported only when WxbHttpComponent
                                        // says it is logged in.
                                        if (WxbHttpComponent.getInstance().isLoggedIn()) {


                                                WxbHttpComponent.getInstance().reportOneAccountList(amodel.getOriginalUsername());


                                        }

                                        // The notification list is fetched with the current
                                        // cookie, the token and the account just made current.
                                        MyApplication.getNotificationList(WebChatLoginComponent.getWechatCookie(), token, WebchatComponent.getCurrentAccountInfo());
                                        PreferenceUtil.setGestureMessage(AccountActivity.this, WebChatLoginComponent.getAccount(),password);
                                        AccountActivity.this.setResult(RESULT_OK);
                                         //标记已切换账号并广播通知
                                        MainActivity.SWAP_ACCOUNT = 1;
                                        AccountActivity.this.sendBroadcast(new Intent("SWAP_CURRENT_ACCOUNT"));
                                        // The screen finishes here, but the success message still
                                        // appears. The final toast runnable uses the application
                                        // context, not this activity.
                                        AccountActivity.this.finish();
                                        break;
                                }

                            } catch (Exception e) {
                                // An exception with no message leaves message null, and the final
                                // runnable then skips the toast.
                                message = e.getMessage();
                                e.printStackTrace();
                            }
                            break;
                        default:
                            message = "异常 : [" + responObj.base_resp.ret + ":" + responObj.base_resp.err_msg + "]";
                            break;
                    }

                    // Common ending for every non-returning branch: it hides the dialog and shows
                    // message centered for a long duration when it is non-empty.
                    Handler mainHandler1 = new Handler(Looper.getMainLooper());
                    mainHandler1.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.hideIndicator();
                            }
                            if (!(message == null || "".equals(message))) {

                                Toast toast = Toast.makeText(MyApplication.getMyContext(), message, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                            }
                        }
                    });
                } else {
                    // A reply with no base_resp gets a fixed retry message and a toast with
                    // default placement.
                    message = "登录失败，请稍后重试";
                    Handler mainHandler2 = new Handler(Looper.getMainLooper());
                    mainHandler2.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.hideIndicator();
                            }
                            Toast.makeText(MyApplication.getMyContext(), message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated. Returning true only lets the options menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up item simply closes the screen.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used for LoginQrCodeActivity. Only RESULT_OK finishes this
        // screen with OK and the swap broadcast. A cancelled QR login leaves the user here to try
        // again.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                sendBroadcast(new Intent("SWAP_CURRENT_ACCOUNT"));
                finish();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // During a re-login, the first back press is consumed so the user cannot leave without
        // signing in. Other keys, repeated presses and other callers go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (currentCaller == Caller_Other) {
                //重新登陆时屏蔽返回键
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
