/*
 * Keeps track of which stored public-platform account is current, configures the shared image
 * loader with that account's cookie, and runs the platform calls that need the account's cookie
 * and token. The current account id is persisted in preferences under "currentAccount" and cached
 * with its Account row in static fields; every change to it through setCurrentAccount rebuilds the
 * image loader, so image requests carry the new cookie. task calls the platform and, when the
 * response's base_resp.ret is not 0, opens the login dialog and retries with the new credentials.
 * A successful login saves the account to the database, makes it current and syncs it in the
 * background. saveWechatMaterial turns local article JSON into the platform's indexed form fields
 * and posts it.
 */
package com.solvevex.weixiaobao.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.entity.EBSaveWechatArticle;
import com.solvevex.weixiaobao.utils.AuthImageDownloader;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.GsonUtil;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    1、账号信息的增删改查等
    2、微信加载图片的缓存机制
    3、微信接口调用，单独处理
    4、微信登陆这里
 */
public class WebchatComponent {

    /**
     * Id of the selected account, where 0 means none is selected; it is restored from preferences
     * in the static block and changed only by the setters below.
     */
    private  static int currentAccountId = 0;// 当前账号的ID
    /**
     * Cached row for the current account; getAccountInfo uses it only while its id still matches
     * currentAccountId.
     */
    private static Account currentAccountInfo = null;// 当前账号的信息，在改变的时候，重置

    /**
     * The shared image loader singleton, re-created by initImageLoader whenever the current
     * account changes.
     */
    private static ImageLoader imageLoader;// 用来显示缓存的
    /**
     * Static fields are initialized in source order, so this context is already set when the
     * static block below reads preferences with it.
     */
    private static Context mContext = MyApplication.getMyContext();


    //  缓存的是选择的账号ID
    static {
        // Restores the persisted selection before the first image loader is built, so
        // initImageLoader can look up that account and use its cookie.
        currentAccountId = (int) SPUtils.get(mContext, "currentAccount", 0);
        // 初始化
        initImageLoader();
    }


    //  初始头像
    public static void initImageLoader(){
        //先获取微信账号信息
        Account account = getCurrentAccountInfo();
        //如果还没有登录微信号，走普通的下载器
        if(account == null){
            // 原图加载imageLoader

            if(imageLoader != null){
                // The loader is one shared singleton, and a new configuration takes effect only
                // after the old one is cleared, so destroy comes before init here and in the other
                // branch.
                imageLoader.destroy();
            }
            imageLoader = ImageLoader.getInstance();
            // With no account, images download without a cookie, using the library's default
            // timeouts and a memory cache limited to 2 * 1024 * 1024 = 2,097,152 bytes.
            ImageLoaderConfiguration imageLoaderConfig =
                    new ImageLoaderConfiguration.Builder(MyApplication.getMyContext())
                    .imageDownloader(new AuthImageDownloader(MyApplication.getMyContext(), BaseImageDownloader.DEFAULT_HTTP_CONNECT_TIMEOUT, BaseImageDownloader.DEFAULT_HTTP_READ_TIMEOUT, null))
                    .memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024))
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .build();
            imageLoader.init(imageLoaderConfig);
        } else {
            if(imageLoader != null){
                imageLoader.destroy();
            }
            // With an account, the downloader sends its stored cookie on each request, with a 30
            // 000 ms connect timeout and a 60 000 ms read timeout; the cache and default options
            // match the other branch.
            imageLoader = ImageLoader.getInstance();
            // 已登录时带上账号的Cookie下载图片
            ImageLoaderConfiguration imageLoaderConfig =
                    new ImageLoaderConfiguration.Builder(MyApplication.getMyContext())
                                    .imageDownloader(
                                            new AuthImageDownloader(
                                                    MyApplication.getMyContext(),
                                                    30 * 1000,
                                                    60 * 1000,
                                                    account.getCookie()
                                            )
                                    )
                    .memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024))
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .build();
            imageLoader.init(imageLoaderConfig);

        }
    }

    /*
        以下几个方法是账号设置 , 缓存 相关
    * */
    public static int getCurrentAccount() {
        // Returns the id held in memory, which is 0 when no account is selected, without reading
        // preferences again.
        return currentAccountId;
    }

    /**
     * Persists the id, reloads the row through getAccountInfo and rebuilds the loader; an id that
     * matches no row leaves currentAccountInfo null, so the loader is then built without a cookie.
     */
    public static void setCurrentAccount(int accountId) {
        SPUtils.put(mContext, "currentAccount", accountId);
        currentAccountId = accountId;
        currentAccountInfo = getAccountInfo(accountId);
        initImageLoader();// 有变化，则重置
    }

    /**
     * Unlike the int overload, this takes the object as given and does no database lookup, so the
     * caller must pass a row that is complete, including its cookie.
     */
    public static void setCurrentAccount(Account acount) {
        if(acount != null){
            SPUtils.put(mContext, "currentAccount", acount.getAccountId());
            currentAccountId = acount.getAccountId();
            currentAccountInfo = acount;
        }else{
            // A null account removes the preference key entirely; reading it again later yields
            // the default 0, the same as no selection.
            SPUtils.remove(mContext,"currentAccount");
            currentAccountId = 0;
            currentAccountInfo = null;
        }
        // Rebuilt in both branches so that image requests switch to the new account's cookie or to
        // no cookie.
        initImageLoader();// 有变化，则重置

    }
    /**
     * Stores 0 and clears both cached fields; unlike the setters, it does not call
     * initImageLoader.
     */
    public static void delCurrentAccount() {
        SPUtils.put(mContext, "currentAccount", 0);

        currentAccountId = 0;
        currentAccountInfo = null;

    }

    /**
     * Goes through getAccountInfo, so it returns the cached row when one matches and reads the
     * database otherwise.
     */
    public static Account getCurrentAccountInfo(){
        return getAccountInfo(WebchatComponent.getCurrentAccount());
    }

    /**
     * Always queries by the in-memory id and ignores the cache; it returns null when no row
     * matches or the query throws SQLException.
     */
    public static Account getCurrentAccountInfoFromDB() {
        List<Account> accountList = null;
        try {
            accountList = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryForEq("account_id",currentAccountId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Takes the first matching row; no rows or a failed query both give null.
        return accountList != null && accountList.size()>0 ? accountList.get(0) : null;
    }

    /**
     * 从数据库获取账号信息
     * @param accountId
     * @return
     * @throws Exception
     */
    private static Account getAccountInfoFromDb(int accountId) throws Exception {
        // Exceptions are left to the caller; the first row whose account_id matches is returned,
        // or null when none does.
        List<Account> accountList = DBHelper.getHelper(MyApplication.getMyContext())
                .getAccountDao()
                .queryForEq("account_id",accountId);
        return accountList.size()>0 ? accountList.get(0) : null;
    }


    /**
     * 获取账号及其Cookie
     * @param accountId
     */
    public static Account getAccountInfo(int accountId) {
        // Returns null on any exception, so callers cannot tell a missing account from a failed
        // query.
        Account accountInfo = null;
        try{
            if (accountId == WebchatComponent.getCurrentAccount()) {// 拿的是当前账号的信息

                // The cache serves only the current id and only while the cached row has that same
                // id; a database result is returned but not stored back into currentAccountInfo.
                if (currentAccountInfo != null && accountId == currentAccountInfo.getAccountId()) {
                    // 使用缓存的当前账号信息
                    accountInfo = currentAccountInfo;
                } else {
                    accountInfo = getAccountInfoFromDb(accountId);
                }
            } else {// 其他账号走这里
                accountInfo = getAccountInfoFromDb(accountId);
            }
        }catch (Exception e){

        }
        // Still null here when the lookup found no row or threw.
        return accountInfo;
    }


    /**
     * Returns a new list that may be empty, including when the query fails, and never null.
     */
    public static List<Account> getAllAccountInfo() {
        List<Account> accounts = new ArrayList<>();
        try {
            List<Account> accountList =  DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryForAll();

            for (int i = 0; i < accountList.size(); i++) {
                // Rows without a fake id are left out; login always sets the fake id before saving
                // a row.
                if(accountList.get(i).getFakeId()!=null){
                    accounts.add(accountList.get(i));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return accounts;
    }


    /*图片加载分离处理 start*/
    public static void displayFansHead(Context context, ImageView imageView, String fakeid) {
        // With no current account an empty token goes into the avatar URL; the user icon is used
        // as both placeholder and failure image, with 10 px rounded corners.
        Account account = WebchatComponent.getCurrentAccountInfo();
        String fansHeadUrl = MPWeixinUtil.fansHeadUrl(fakeid, account == null ? "" : account.getToken());
        WebchatComponent.displayRoundImage(context, imageView, fansHeadUrl, R.mipmap.icon_user, R.mipmap.icon_user, 10);
    }

    /**
     * 加载图片
     * @param context
     * @param imageView
     * @param url
     * @param imageOnLoadingRes
     * @param imageOnFailRes
     */
    public static void displayImage(Context context, ImageView imageView, String url, int imageOnLoadingRes, int imageOnFailRes) {


        // RGB_565 uses 2 bytes per pixel instead of 4, so a 400x400 image takes 320,000 bytes
        // rather than 640,000; images are cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(imageOnFailRes) // resource or drawable
                .showImageForEmptyUri(imageOnFailRes).showImageOnLoading(imageOnLoadingRes)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();


        imageLoader.displayImage(url, imageView, options);
    }

    /**
     * 显示放大 1.5 倍的图片
     * @param context
     * @param imageView
     * @param url
     * @param imageOnLoadingRes
     * @param imageOnFailRes
     */
    public static void displayImageBiger(Context context, ImageView imageView, String url, int imageOnLoadingRes, int imageOnFailRes) {
        // IN_SAMPLE_INT decodes with a whole-number sample size, and each shown image then fades
        // in over 500 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imageOnLoadingRes)
                .showImageForEmptyUri(imageOnFailRes)
                .showImageOnFail(imageOnFailRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .postProcessor(new BitmapProcessor() {	//PostProcessor  处理来自缓存的位图
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        // The post-processor runs on each bitmap just before display, so a 200x100
                        // bitmap becomes 300x150; createBitmap with filter true smooths the scaled
                        // pixels.
                        Matrix matrix = new Matrix();
                        matrix.postScale(1.5f, 1.5f);
                        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    }
                })
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
        imageLoader.displayImage(url, imageView, options);
    }

    public static Bitmap getImageBitmap(String url) {
        // Blocks the calling thread until the image is loaded, using the same singleton and so the
        // same cookie configuration as the display methods.
        return ImageLoader.getInstance().loadImageSync(url);
    }

    /**
     * @param context
     * @param imageView
     * @param url  地址
     * @param imageOnLoadingRes
     * @param imageOnFailRes
     * @param roundPx 圆角
     */
    public static void displayRoundImage(final Context context, ImageView imageView, String url, int imageOnLoadingRes, int
            imageOnFailRes, int roundPx) {

        // Failure and empty-URL images share imageOnFailRes; roundPx is passed through to
        // RoundedBitmapDisplayer as the corner radius.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imageOnLoadingRes) // resource or drawable
                .showImageForEmptyUri(imageOnFailRes)
                .showImageOnFail(imageOnFailRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .displayer(new RoundedBitmapDisplayer(roundPx))
                .build();


        imageLoader.displayImage(url, imageView, options);
    }

    /**
     * @param context
     * @param imageView
     * @param url  地址
     * @param imageOnLoadingRes
     * @param imageOnFailRes
     * @param roundPx 圆角
     */
    public static void displayAccountRoundImage(final Context context, ImageView imageView, String url, int imageOnLoadingRes, int imageOnFailRes, int roundPx) {

        // Builds the same options as displayRoundImage.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imageOnLoadingRes) // resource or drawable
                .showImageForEmptyUri(imageOnFailRes).showImageOnFail(imageOnFailRes)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .displayer(new RoundedBitmapDisplayer(roundPx)).build();
        imageLoader.displayImage(url, imageView, options);
    }
    /*图片加载分离处理 end*/


    /*接口任务处理 start*/

    /**
     * 核心逻辑
     * @param activityContext 上下文，调用失败需要登录时使用
     * @param func 要执行的函数名，目前只有getFans 获取用户列表
     * @param args 执行函数的参数
     * @param callback 执行完后的回调
     */
    public static void task(final AppCompatActivity activityContext,final String func, final HashMap args, final Callback callback) {
        // Only "getFans" is handled; any other name does nothing and never calls the callback.
        switch (func) {
            case "getFans":
                // args must hold String "cookie" and "token" and Integer "groupid" and "page"; a
                // missing integer fails when it is unboxed. The map is reused and changed on
                // retry.
                MPWeixinUtil.getFans((String) args.get("cookie"),
                        (String) args.get("token"),
                        (int) args.get("groupid"),
                        (int) args.get("page"),
                        new MPWeixinUtil.MPWeixinCallback() {
                            @Override
                            public void exec(Response response) throws IOException {
                                try {
                                    String bodyStr = response.body().string();
                                    JSONObject retJson = new JSONObject(bodyStr);// 服务调用响应数据

                                    JSONObject baseResp = retJson.getJSONObject("base_resp");
                                    // ret 0 passes the raw body to the callback from within this
                                    // network callback, not posted to the main thread.
                                    if (baseResp.getInt("ret") == 0) {
                                        callback.exec(bodyStr);
                                    } else {// 服务调用失败 重新登录后重试

                                        // The dialog needs the main thread, so it is posted there;
                                        // after a successful login the same task runs again, and
                                        // it can prompt again if the retry also fails.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                WebchatComponent.showLoginDialog(activityContext, new Callback() {
                                                    @Override
                                                    public void exec(String respStr) throws IOException {
                                                        try {
                                                            Account account = WebchatComponent.getCurrentAccountInfo();
                                                            // Login has made the new account current, so its
                                                            // fresh cookie and token replace the old ones in
                                                            // args before the recursive call.
                                                            args.put("cookie", account.getCookie());
                                                            args.put("token", account.getToken());
                                                            WebchatComponent.task(activityContext, func, args, callback);

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    // A body that is not JSON or has no base_resp is only logged,
                                    // and the callback is not called.
                                    e.printStackTrace();
                                }
                            }
                        });


                break;
            // Unknown function names fall through here without any response.
            default:

                break;
        }
    }


    /* 登录流程   start*/
    public static void showLoginDialog(final AppCompatActivity context, final Callback callback) {
        // Prefills credentials from the current account, so a current account must exist when this
        // is called.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final LayoutInflater inflater = context.getLayoutInflater();

        // SimpleDraweeView needs Fresco initialized before the layout containing it is inflated,
        // so this runs before inflate.
        Fresco.initialize(context);
        View loginView = inflater.inflate(R.layout.dialog_login, null);

        final EditText loginAccountView = (EditText) loginView.findViewById(R.id.login_account);
        final EditText loginPasswordView = (EditText) loginView.findViewById(R.id.login_password);
        final EditText captchaView = (EditText) loginView.findViewById(R.id.login_captcha);
        final ImageView captchaImgView = (SimpleDraweeView) loginView.findViewById(R.id.captchaImage);
        Account curAccount = WebchatComponent.getCurrentAccountInfo();

        // Stored login name and password are prefilled; the captcha field gets focus because it is
        // the one field left to type.
        loginAccountView.setText(curAccount.getLoginAccount());
        loginPasswordView.setText(curAccount.getLoginPassword());

        /**
         * 点击获取验证码
         */
        captchaImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the image fetches a new captcha for whatever account text is in the
                // field at that moment.
                changeCapcha(context, loginAccountView, captchaImgView);
            }
        });


        captchaView.setFocusable(true);
        captchaView.setFocusableInTouchMode(true);
        captchaView.requestFocus();

        // The button starts with no listener; the real one is set in onShow so a click does not
        // close the dialog automatically.
        builder.setView(loginView)
                .setPositiveButton("登 录", null);


        final AlertDialog alertDialog = builder.create();
        // Back and outside taps cannot close the dialog; the only dismiss call is in login after a
        // successful login.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        // 重写按钮点击事件，点击后不自动关闭对话框
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button pButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                captchaView.setFocusable(true);

                // The first captcha is fetched when the dialog appears, using the prefilled
                // account name.
                changeCapcha(context, loginAccountView, captchaImgView);

                pButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each click runs a full login attempt; a failure leaves the dialog open
                        // with a toast, so the user can retry.
                        login(alertDialog, context, loginPasswordView, captchaView, callback);
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * 变更验证码
     * @param context 上下文
     * @param loginAccountView 登录账号
     * @param captchaImgView 验证码
     */
    private static void changeCapcha(final AppCompatActivity context, final TextView loginAccountView, final ImageView captchaImgView) {
        // Records the account name before fetching, and login later reads this stored name, not
        // the field, so the name used is the one in the field at the last captcha fetch.
        WebChatLoginComponent.setAccount(loginAccountView.getText().toString());

        // An empty account name skips the fetch, but the empty name has already been stored above.
        if(loginAccountView.getText().toString().length() != 0) {
            WebChatLoginComponent.loadLoginCaptcha(new WebChatLoginComponent.WechatCallback() {// 拉图片。登录需要输入验证码
                @Override
                public void exec(Response response) throws IOException {
                    byte[] bs = response.body().bytes();
                    // decodeByteArray yields null for bytes that are not an image, which then
                    // clears the captcha view.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);

                    // 主线程修改图片
                    new Handler(context.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    captchaImgView.setImageBitmap(bitmap);
                                }
                            }
                    );
                }
            });
        }
    }

    /**
     * 登录事件
     * @param alertDialog
     * @param context
     * @param loginPasswordView
     * @param captchaView
     * @param callback
     */
    private static void login(final AlertDialog alertDialog, final AppCompatActivity context, TextView loginPasswordView, TextView captchaView, final Callback callback) {
        // Empty password or captcha returns silently, with no request and no toast.
        final String password = loginPasswordView.getText().toString();
        final String code = captchaView.getText().toString();

        if(password.length() != 0 && code.length() != 0) {
            WebChatLoginComponent.login(password, code, new WebChatLoginComponent.WechatCallback() {
                String message = null;

                @Override
                public void exec(Response response) throws IOException {
                    String respStr = response.body().string();

                    // Nothing is shown when base_resp is missing; the toast below appears only
                    // when base_resp is present.
                    WebChatLoginComponent.LoginResponsObj responseObj = GsonUtil.JsonToObj(respStr, WebChatLoginComponent.LoginResponsObj.class);

                    if (responseObj.base_resp != null) {
                        switch (responseObj.base_resp.ret) {
                            case 0:// 登录成功
                                try {
                                    // The session token is the "token" query parameter of the
                                    // redirect URL the platform sends back.
                                    String token = Uri.parse(responseObj.redirect_url)
                                            .getQueryParameter("token");

                                    String SettingUrl = "https://mp.weixin.qq.com/cgi-bin/settingpage?t=setting/index&action=index&token="
                                            + token + "&lang=zh_CN&f=json";

                                    // The redirect page is requested as JSON with the login
                                    // cookie; a non-zero ret there ends the attempt through the
                                    // catch below.
                                    Response respHome = MPWeixinUtil.request("https://mp.weixin.qq.com" + responseObj.redirect_url + "&f=json"
                                            , WebChatLoginComponent.getWechatCookie());
                                    JSONObject retJsonHome = new JSONObject(respHome.body().string());
                                    // 控制错误
                                    if (retJsonHome.getJSONObject("base_resp").getInt("ret") != 0) {
                                        throw new Exception("登录失败");
                                    }
                                    // Cookies from each response update the shared cookie, so the
                                    // settings request and the saved account carry the latest
                                    // session.
                                    WebChatLoginComponent.setWechatCookie(respHome.headers("Set-Cookie"));

                                    // The settings response supplies user_info and setting_info,
                                    // which fill the account fields below.
                                    Response resp = MPWeixinUtil.request(SettingUrl, WebChatLoginComponent.getWechatCookie());
                                    JSONObject retJson = new JSONObject(resp.body().string());
                                    JSONObject baseResp = retJson.getJSONObject("base_resp");
                                    if (baseResp.getInt("ret") != 0) {
                                        throw new Exception("登录失败");
                                    }
                                    WebChatLoginComponent.setWechatCookie(resp.headers("Set-Cookie"));
                                    JSONObject userInfo = retJson.getJSONObject("user_info");
                                    JSONObject settingInfo = retJson.getJSONObject("setting_info");

                                    //获取原始id
                                    String OriginalUsername = settingInfo.getString("original_username");
                                    // Accounts are matched by original_username, so logging in
                                    // again to the same public account updates its row instead of
                                    // adding a second one.
                                    List<Account> accounts =  DBHelper.getHelper(MyApplication.getMyContext())
                                            .getAccountDao()
                                            .queryForEq("original_username",
                                                    OriginalUsername);
                                    final Account amodel;
                                    // A new row gets only its original username here; both
                                    // branches then get all other fields set below.
                                    if (accounts.size() == 0) {// 没有记录 保存
                                        amodel = new Account();
                                        amodel.setOriginalUsername(settingInfo.getString("original_username"));
                                    } else {// 有记录 更新
                                        amodel = accounts.get(0);
                                    }
                                    // The login name comes from the name stored by changeCapcha;
                                    // the password is stored as typed.
                                    amodel.setLoginAccount(WebChatLoginComponent.getAccount());
                                    amodel.setLoginPassword(password);

                                    amodel.setCookie(WebChatLoginComponent.getWechatCookie());
                                    amodel.setToken(token);
                                    amodel.setUserName(userInfo.getString("user_name"));
                                    amodel.setNickName(userInfo.getString("nick_name"));
                                    amodel.setFakeId(userInfo.getString("fake_id"));
                                    amodel.setIsWxVerify(userInfo.getInt("is_wx_verify"));   // 是否被微信认证
                                    amodel.setIsVip(userInfo.getInt("is_vip"));
                                    amodel.setServiceType(userInfo.getInt("service_type"));

                                    // A missing location_info, contractor_info or intro object
                                    // throws here and the attempt fails with the generic message.
                                    amodel.setLocationInfo(settingInfo.getJSONObject("location_info").getString("position"));
                                    amodel.setContractorInfo(settingInfo.getJSONObject("contractor_info").getString("name"));
                                    amodel.setIntroSignature(settingInfo.getJSONObject("intro").getString("signature"));

                                    //获取头像
                                    response = MPWeixinUtil.request("https://mp.weixin.qq.com/misc/getheadimg?fakeid=" + amodel.getFakeId() + "&lang=zh_CN&token=" + amodel.getToken(), amodel.getCookie());
                                    // A non-2xx status for the avatar aborts the whole login
                                    // before anything is saved, closing the body first.
                                    if (!response.isSuccessful()) {
                                        response.body().close();
                                        throw new IOException("Unexpected code " + response);
                                    } else {// 保存头像图片
                                        // The avatar is written to a private app file named
                                        // "logo_" plus the fake id, replacing any earlier copy.
                                        FileOutputStream outputStream = context.openFileOutput("logo_" + amodel.getFakeId(),
                                                Context.MODE_PRIVATE);

                                        try {
                                            outputStream.write(response.body().bytes());
                                        } finally {
                                            outputStream.close();
                                        }
                                    }

                                    // The row is saved before it becomes current, so the database
                                    // lookups in getAccountInfo find it; setCurrentAccount then
                                    // rebuilds the image loader with the new cookie.
                                    DBHelper.getHelper(MyApplication.getMyContext())
                                            .getAccountDao().createOrUpdate(amodel);// 保存到数据库

                                    // 设置当前账号
                                    WebchatComponent.setCurrentAccount(amodel);


                                    // 新开一个线程，同步账号信息到后台
                                    new Thread(new Runnable() {
                                        // The sync calls run on their own thread and their outcome
                                        // does not affect the login result shown to the user.
                                        @Override
                                        public void run() {
                                            // 同步账号到后台
                                            WxbHttpComponent.getInstance().syncAccount(amodel, "");
                                            // 同步账号属性
                                            WxbHttpComponent.getInstance().syncAccountPreperty(amodel);
                                        }
                                    }).start();

                                    message = "账号[" + amodel.getLoginAccount() + "]登录成功";

                                    // The callback gets the raw login response, not the settings
                                    // data; task's retry reads the new credentials from the
                                    // current account instead.
                                    callback.exec(respStr);

                                    // Dismissing only after every step succeeds keeps the dialog
                                    // open for another try on any failure.
                                    alertDialog.dismiss(); // 完成后关闭窗口

                                } catch (Exception e) {
                                    // Any failure in the steps above ends up here; the callback is
                                    // not called and the dialog stays open.
                                    message = "执行异常";
                                    e.printStackTrace();
                                }

                                break;

                            default:
                                // A non-zero ret shows its code and error message in the toast.
                                message = "异常 : [" + responseObj.base_resp.ret + ":" + responseObj.base_resp.err_msg + "]";
                        }

                        // 子线程向主线程传递消息
                        new Handler(context.getMainLooper()).post(
                                new Runnable() {
                                    // The callback may not run on the main thread, and a Toast
                                    // must be shown from one, so it is posted there, centred.
                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(MyApplication.getMyContext(), message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                }
                        );

                    }
                }
            });
        }
    }
    /* 登录流程   end*/
    public interface Callback {
        /**
         * Receives the raw response text of a completed call.
         */
        void exec(String responseStr) throws IOException;
    }

    public interface WechatCallback {
        /**
         * Receives the raw HTTP response.
         */
        void exec(Response response) throws IOException;
    }

    /*接口任务处理 end*/




    /*公众号控制 start*/

    /**
     * 保存图文信息到微信  公众平台
     * @param context   上下文
     * @param appId     图文信息ID
     * @param adapterData  图文JSONArray
     * @param isEdit   为 3 时不显示等待框
     * @param callback 结果回调
     */
    public static void saveWechatMaterial(final Context context,
                                           String appId,
                                           JSONArray adapterData,
                                           final int isEdit,
                                           final SuccessCallback callback) {
        // isEdit 3 skips the indicator but is still passed in the refresh event on success.
        final LoadingDialog dialog = new LoadingDialog(context);                // 设置按钮等待；
        if (isEdit != 3)
            dialog.showIndicator("正在保存...");
        // Null or "0" means a new article group, so an empty AppMsgId is sent and "sub" becomes
        // "create"; any other id updates that group.
        if (appId == null || "0".equals(appId)) {
            appId = "";
        }

        // 请求参数：
        Account curAccount = WebchatComponent.getCurrentAccountInfo();

        try {
            // Uses the current account's cookie and token; with no current account getToken throws
            // and the outer catch shows the failure.
            WechatRequest wr = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/operate_appmsg?t=ajax-response&lang=zh_CN", curAccount);
            HashMap<String, String> postData = new HashMap<>();
            postData.put("token", curAccount.getToken());
            postData.put("lang", "zh_CN");
            postData.put("f", "json");
            // count tells the platform how many indexed article field sets follow, for example "2"
            // for title0 and title1.
            postData.put("count", adapterData.length() + "");
            postData.put("AppMsgId", appId == null ? "" : appId);
            postData.put("ajax", "1");
            postData.put("vid", "");
            postData.put("operate_from", "Chrome");
            postData.put("random", Math.random()+"");
            postData.put("confirm", "1");
            postData.put("confirm_treatment", "40");
            // Adds the per-article fields; a JSONException from bad article data reaches the outer
            // catch.
            saveWechatDetailData(adapterData, postData);
            wr.setPostData(postData);
            // create or update is chosen from the id as normalized above.
            wr.setQuery("sub", "".equals(appId) ? "create" : "update");

            // 发请求
            WechatRequestComponent.call(context, wr, new WechatRequestComponent.Callback() {

                @Override
                public void exec(String reponseStr) throws IOException {
                    try {
                        JSONObject resp = new JSONObject(reponseStr);
                        // A response without "ret" counts as success (0).
                        final int ret = resp.has("ret")?resp.getInt("ret"):0;
                        // 判断请求是否成功
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.hideIndicator();
                                }

                                // The callback always gets ret before any toast or dialog, on the
                                // main thread.
                                callback.exec(ret);

                                if (ret == 0) {
                                    // 保存成功
                                    Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();

                                    // 刷新数据
                                    EventBus.getDefault().post(new EBSaveWechatArticle(isEdit));

                                } else if (ret == 200002) {
                                    // ret 200002 gets a specific notice, whose text says
                                    // unsupported images such as GIFs cause it; other non-zero
                                    // codes go to the shared error display.
                                    ShowTipsDialog.showNotice(context,"提示","参数错误（如不支持gif图片，请更换图片）",new ShowTipsDialog.Callback(){
                                        @Override
                                        public void exec() throws IOException {
                                        }
                                    });
                                } else
                                    DealNetResponse.showWeixinErrorMsg(context, ret);
                            }
                        });
                    } catch (Exception e) {
                        // A response that is not JSON hides the indicator and toasts, and the
                        // callback is not called.
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.hideIndicator();
                                }
                                ToastUtils.showToast(context, "保存失败");
                            }
                        });
                    }
                }

            });
        } catch (Exception e) {
            // 关闭等待框
            if (dialog != null) {
                // Failures while building or sending the request close the indicator and show the
                // exception message.
                dialog.hideIndicator();
            }
            ToastUtils.showToast(context, "保存失败 " + e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * 保存图文信息    本地保存的JSONArray到请求参数上
     * @param adapterData 本地图文数据
     * @param postData  请求参数
     * @throws JSONException
     */
    public static void saveWechatDetailData(JSONArray adapterData, HashMap<String, String> postData) throws JSONException {

        // Every field name gets the article index as a suffix, so the first article fills title0,
        // content0 and so on, and the second title1, content1.
        for (int i = 0; i < adapterData.length(); i++) {// 遍历数组

            if(adapterData.get(0) != null) {
                JSONObject article = adapterData.getJSONObject(i);
                postData.put("title" + i, article.has("title") ? article.getString("title") : "");

                String cont = article.has("content") ? article.getString("content") : "";
                // 如果内容里面带有微信视频，则替换成需要保存的格式
                cont = changeOriginalVideo(cont);

                // Video preview sources written as src, including those that changeOriginalVideo
                // just rewrote, are turned into data-src; only a src preceded by a space is
                // matched.
                postData.put("content" + i, cont.replace(" src=\"https://v.qq.com/iframe/preview.html?", " data-src=\"https://v.qq.com/iframe/preview.html?"));
                postData.put("digest" + i, article.has("digest") ? article.getString("digest") : "");

                postData.put("author" + i, article.has("author") ? article.getString("author") : "");

                // file_id 为 0 时提交空值
                String file_id = article.has("file_id") ? article.getString("file_id") : "";
                // file_id "0" means no cover file, and is sent as empty.
                if ("0".equals(file_id)) {
                    postData.put("fileid" + i, "");
                } else {
                    postData.put("fileid" + i, file_id);
                }
                // 封面图片
                postData.put("cdn_url" + i, article.has("cover") ? article.getString("cover") : "");
                // The same cover URL fills all four cover keys.
                postData.put("cdn_235_1_url" + i, article.has("cover") ? article.getString("cover") : "");
                postData.put("cdn_1_1_url" + i, article.has("cover") ? article.getString("cover") : "");
                postData.put("cdn_url_back" + i, article.has("cover") ? article.getString("cover") : "");

                postData.put("music_id" + i,"");
                postData.put("video_id" + i,"");
                //显示封面
                postData.put("show_cover_pic" + i, article.has("show_cover_pic") ? article.getString("show_cover_pic") : "0");
                postData.put("shortvideofileid" + i,"");

                // 赞赏
                postData.put("reward_wording" + i, article.has("reward_wording") ? article.getString("reward_wording") : "");

                // 留言设置
                postData.put("need_open_comment" + i, article.has("need_open_comment") ? article.getString("need_open_comment") : "");
                postData.put("insert_ad_mode" + i, article.has("insert_ad_mode") ? article.getString("insert_ad_mode") : "");
                // 文章分类
                postData.put("categories_list" + i, article.has("categories_list") ? article.getString("categories_list") : "");

                // 原创声明设置
                if (article.has("original_article_type") || article.has("source_article_type")) {
                    // 转载
                    postData.put("reprint_permit_type" + i, article.has("reprint_permit_type") ? ""+article.getInt("reprint_permit_type") : "");
                    // This branch runs when either original_article_type or source_article_type
                    // exists; otherwise the else below marks the article as not original, with
                    // zero reward and writer.
                    postData.put("original_article_type" + i, article.has("original_article_type") ? article.getString("original_article_type") : "");

                    if (article.has("source_article_type")) {
                        int copyrightType = article.has("copyright_type") ? article.getInt("copyright_type") : 1;
                        postData.put("copyright_type" + i, article.has("copyright_type") ? "" + copyrightType : "1");
                    } else {
                        postData.put("copyright_type" + i, "1");
                    }

                    int can_reward = article.has("can_reward") ? article.getInt("can_reward") : 0;
                    postData.put("can_reward" + i, can_reward + "");
                    // Writer and reprint fields are sent only when can_reward is 1; otherwise
                    // writerid is "0".
                    if (can_reward == 1) {
                        // 原创作者
                        postData.put("writerid" + i, article.has("writerid") ? article.getString("writerid") : "");
                        postData.put("allow_reprint" + i, article.has("allow_reprint") ? article.getString("allow_reprint") : "0");
                        postData.put("allow_reprint_modify" + i, article.has("allow_reprint_modify") ? article.getString("allow_reprint_modify") : "0");

                        // 原创白名单
                        postData.put("ori_white_list" + i, article.has("ori_white_list") ? article.getString("ori_white_list") : "");

                    } else {
                        // 不开启赞赏时作者为0
                        postData.put("writerid" + i, "0");
                    }

                } else {
                    postData.put("ori_white_list" + i, "");
                    postData.put("copyright_type" + i, "0");
                    postData.put("can_reward" + i, "0");
                    postData.put("writerid" + i, "0");
                }

                // 粉丝留言
                if (article.has("only_fans_can_comment")) {
                    // "true" or "1" both become "1"; any other value becomes "0". When the key is
                    // missing, no field is sent.
                    String comment = article.getString("only_fans_can_comment");
                    if ("true".equals(comment)||"1".equals(comment)) {
                        postData.put("only_fans_can_comment" + i, "1");
                    } else {
                        postData.put("only_fans_can_comment" + i, "0");
                    }
                }


                // 付费阅读不开放
                postData.put("payforread_enabled" + i, "0");
                // Paid reading is always sent as off, with no free content and a fee of 0.
                postData.put("free_content" + i, "");
                postData.put("fee" + i, "0");

                // 原文链接，没有协议头时补上 http://
                String sourceUrl = article.has("source_url") ? article.getString("source_url") : "";
                if (!"".equals(sourceUrl) && !sourceUrl.startsWith("http")) {
                    sourceUrl = "http://" + sourceUrl;
                }
                postData.put("sourceurl" + i,sourceUrl);

                // Missing values count as 0; getInt also accepts numeric strings and throws on
                // other text.
                int share_page_type =  article.has("share_page_type")?article.getInt("share_page_type"):0;
                int is_share_copyright =  article.has("is_share_copyright")?article.getInt("is_share_copyright"):0;

                // 分享转载 只有当type 不为0  有值才会成立
                if (share_page_type != 0 || is_share_copyright != 0) {

                    // Share fields are sent only when one of these two values is not 0.
                    postData.put("is_share_copyright" + i, "" + is_share_copyright);
                    postData.put("share_page_type" + i, "" + share_page_type);
                    postData.put("guide_words" + i, article.has("guide_words") ? article.getString("guide_words") : "");
                    postData.put("source_article_type" + i, article.has("source_article_type") ? article.getString("source_article_type") : "");
                    //分享卡片,图片转载
                    postData.put("share_copyright_url" + i, article.has("share_copyright_url") ? article.getString("share_copyright_url") : "");
                    if(article.has("share_imageinfo")){
                        // Text not starting with "[" is sent as it is; a JSON array is wrapped as
                        // {"list": [...]}, and an empty array sends no field.
                        if(! article.getString("share_imageinfo").startsWith("[")){
                            postData.put("share_imageinfo" + i, article.has("share_imageinfo") ? article.getString("share_imageinfo") : "");
                        }else{
                            JSONArray jsonArray = article.has("share_imageinfo") ? article.getJSONArray("share_imageinfo") : new JSONArray();
                            if(jsonArray.length() > 0){
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("list",jsonArray);
                                postData.put("share_imageinfo" + i, jsonObject.toString());
                            }
                        }
                    }
                    // 小视频
                    if (article.has("share_videoinfo")) {
                        // Only the first entry's video_id is used; an empty array sends no field.
                        JSONArray shareVideoInfo = article.getJSONArray("share_videoinfo");
                        if (shareVideoInfo.length() > 0) {
                            JSONObject jsonObject = shareVideoInfo.getJSONObject(0);
                            postData.put("share_video_id" + i, jsonObject.has("video_id") ? jsonObject.getString("video_id") : "");
                        }
                    } else {
                        postData.put("share_video_id" + i, article.has("share_video_id") ? article.getString("share_video_id") : "");
                    }

                    // Like the video case, but the voice id comes from the first entry's file_id.
                    if (article.has("share_voiceinfo")) {
                        JSONArray shareVoiceInfo = article.getJSONArray("share_voiceinfo");
                        if (shareVoiceInfo.length() > 0) {
                            JSONObject jsonObject = shareVoiceInfo.getJSONObject(0);
                            postData.put("share_voice_id" + i, jsonObject.has("file_id") ? jsonObject.getString("file_id") : "");

                        }
                    } else {
                        postData.put("share_voice_id" + i, article.has("share_voice_id") ? article.getString("share_voice_id") : "");
                    }
                }
            }
        }
    }

    /**
     * 替换字符  更换原本的视频为本地可用的视频
     * @param content 带replace替换的文章内容
     * @return
     */
    private static String changeOriginalVideo(String content) {
        // Content without both the rich_pages video iframe class and "mpvid=" is returned
        // unchanged.
        try {
            // 内容中有带 mpvid 的视频 iframe 时，补上或替换视频地址，并去掉 data-vh、data-vw 属性
            if (content.contains("class=\"video_iframe rich_pages\"")
                    && content.contains("mpvid=")) {

                // 用<iframe class="video_iframe 分隔
                String[] parts = content.split("<iframe class=\"video_iframe");

                // Splitting on the iframe prefix leaves each video tag's remaining attributes at
                // the start of a part; text before the first iframe has no closing tag and is
                // skipped.
                for (int i = 0; i < parts.length; i++) {
                    String part = parts[i];
                    // 这一段里面有 ></iframe> 才处理
                    if (part.contains("></iframe>")) {
                        if (part.contains("data-mpvid=\"")) {// 有data-mpvid 的情况下
                            // tag is the text up to the first "></iframe>", which is the rest of
                            // the opening tag; the mpvid read from it must be followed by a quote
                            // and a space.
                            String tag = part.split("></iframe>")[0];

                            // Without src, a data-src attribute for that mpvid's preview page,
                            // with width 345, height 258 and auto 0, is appended. replace changes
                            // every copy of the same tag text.
                            if (!tag.contains("src=")) {
                                // 没有src时补上data-src
                                String mpvid = tag.split("data-mpvid=\"")[1].split("\" ")[0];

                                String replaceStr = tag + "data-src=\"https://v.qq.com/iframe/preview.html?vid=" + mpvid + "&width=345&height=258&auto=0\"";
                                content = content.replace(tag, replaceStr);
                            } else {
                                // 有src时替换成按mpvid生成的地址
                                String mpvid = tag.split("data-mpvid=\"")[1].split("\" ")[0];
                                // With src, the current src value is replaced by a preview address
                                // built from the mpvid, which saveWechatDetailData later turns
                                // into data-src.
                                String url = tag.split("src=\"")[1].split("\" ")[0];
                                String urlReplaceStr = "https://v.qq.com/iframe/preview.html?vid=" + mpvid + "&auto=0\"";
                                content = content.replace(url, urlReplaceStr);
                            }

                            // data-vh and data-vw attributes, with their value and trailing space,
                            // are removed from the whole content.
                            String wrongHtml = "data-vh=\"";
                            String wrongHtml2 = "data-vw=\"";
                            if (tag.contains(wrongHtml)) {
                                String mpvid = tag.split(wrongHtml)[1].split("\" ")[0];
                                String s = wrongHtml + mpvid + "\" ";
                                content = content.replace(wrongHtml + mpvid + "\" ", "");
                            }
                            if (tag.contains(wrongHtml2)) {
                                String mpvid = tag.split(wrongHtml2)[1].split("\" ")[0];
                                content = content.replace(wrongHtml2 + mpvid + "\" ", "");
                            }

                        }
                    }
                }

            }
        } catch (Exception e) {
            // A malformed tag, for example one with no quote and space after the mpvid, stops
            // processing; the changes made before it are kept in the returned content.
            e.printStackTrace();
        }
        return content;
    }

    private static String urlEncode(String url) {

        // 把被编码的 URL 字符还原
        return url.replaceAll("%3A", ":")
                .replaceAll("%2F", "/")
                .replaceAll("%3F", "?")
                .replaceAll("%3D", "=")
                .replaceAll("%26", "&");

    }
    /*公众号控制 end*/

    /**
     * 结果回调
     */
    public interface SuccessCallback {
        /**
         * Gets the ret value of a save on the main thread; 0 means success.
         */
        void exec(int ret);
    }
}
