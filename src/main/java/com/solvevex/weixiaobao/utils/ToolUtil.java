/*
 * ToolUtil: the app-wide grab bag of static helpers, written from its callers. It covers colours
 * and drawables from resources, date formatting, the MP-account / backend login checks and the
 * re-login helpers, runtime permissions, bitmaps and files, HTML entity decoding and article-body
 * clean-up, source/CDN URL normalising, city names from the assets file provice_city.json, hashes
 * (MD5, Base64) and AES decryption of server-sent secrets.
 *
 * AES (aesDecrypt / aesPassword): AESUtil's scheme and key (system property "weixiaobao.aes.key").
 *
 * Permission helpers follow their callers: getTakePhotoPermission / getRecordVoicePermission
 * return true when the permission is still missing (a request was just made, the caller must not
 * go on) and false when it is granted.
 */
package com.solvevex.weixiaobao.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.AuthorQrcodeActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolUtil {

    /** Key for aesDecrypt of server-sent secrets (mobile-login URL, stored timer passwords). */
    public static String aesPassword = AESUtil.keyText();

    /** Request codes of the runtime permission requests made here. */
    private static final int REQUEST_READ_FILE = 1001;
    private static final int REQUEST_READ_PHONE = 1002;
    private static final int REQUEST_TAKE_PHOTO = 1003;
    private static final int REQUEST_RECORD_VOICE = 1004;

    /** Asset with provinces and their cities: [{tid, title, citys:[{cid, city}]}]. */
    private static final String CITY_ASSET = "provice_city.json";
    private static Map<String, String> cityNames;

    private ToolUtil() {
    }

    // ------------------------------------------------------------------ resources

    /** Colour value of a colour resource. */
    public static int getResourceColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** Colour value of a colour resource, read through the application context. */
    public static int getResourceColors(int colorRes) {
        return ContextCompat.getColor(MyApplication.getMyContext(), colorRes);
    }

    /** Drawable of a drawable/mipmap resource. */
    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    // ------------------------------------------------------------------ dates

    /** Formats a Unix time in seconds with the pattern, e.g. (1500000000, "yyyy-MM-dd"). */
    public static String formatDataTime(long seconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        return format.format(new Date(seconds * 1000L));
    }

    /** The date "yyyy-MM-dd" that lies `days` days from today (negative = in the past). */
    public static String getOtherDateTime(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    // ------------------------------------------------------------------ login state

    /** True when an MP account is current; no prompt. */
    public static boolean hasLogin(Context context) {
        return WebchatComponent.getCurrentAccountInfo() != null;
    }

    /**
     * True when an MP account is current. Otherwise the user is asked to log one in, and "去登录"
     * opens AccountActivity.
     */
    public static boolean isLogin(final Context context) {
        if (WebchatComponent.getCurrentAccountInfo() != null) {
            return true;
        }
        ConfirmAlertDialog.showNotice(context, "提示", "您还没有登录公众号，请先登录", "去登录", "取消",
                new ConfirmAlertDialog.SureCallback() {
                    @Override
                    public void exec() throws Exception {
                        startActivity(context, new Intent(context, AccountActivity.class));
                    }
                }, new ConfirmAlertDialog.CancleCallback() {
                    @Override
                    public void exec() throws Exception {
                    }
                });
        return false;
    }

    /**
     * Handles a non-zero errcode of the backend: 401 (login expired) drops the backend session and
     * asks the user to log in again. Other codes change nothing. Any thread.
     */
    public static void reLoginWxbAccount(Context context, int errcode) {
        if (errcode != 401) {
            return;
        }
        WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());
        if (context instanceof Activity) {
            WxbHttpComponent.loginRemind((Activity) context);
        }
    }

    /**
     * Like reLoginWxbAccount for screens that cannot work without the data they failed to load:
     * on 401 the session is dropped and the user chooses between logging in and leaving; either
     * way the screen closes. Other codes show a toast. Main thread.
     */
    public static void reLoginWxbAccountFinish(final Activity activity, int errcode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (errcode != 401) {
            Toast.makeText(activity, "加载失败（" + errcode + "）", Toast.LENGTH_SHORT).show();
            return;
        }
        WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());
        ConfirmAlertDialog.showNotice(activity, "提示", "微小宝登录已失效，请重新登录", "登录", "取消",
                new ConfirmAlertDialog.SureCallback() {
                    @Override
                    public void exec() throws Exception {
                        Intent it = new Intent();
                        it.setClassName(activity, "com.solvevex.weixiaobao.LoginActivity");
                        activity.startActivity(it);
                        activity.finish();
                    }
                }, new ConfirmAlertDialog.CancleCallback() {
                    @Override
                    public void exec() throws Exception {
                        activity.finish();
                    }
                });
    }

    /**
     * Opens AccountActivity to log the stored MP account in again: login name and password are
     * filled in when a password is stored, otherwise only the name. With a stored password and a
     * 微小宝 login, the one-tap mobile login (activity.FastLoginActivity) opens instead: the backend
     * sends the login request to the admin's WeChat.
     */
    public static void loginWeixinAccount(Context context, Account account) {
        Intent it = new Intent(context, AccountActivity.class);
        if (account != null) {
            String name = account.getLoginAccount() == null ? "" : account.getLoginAccount();
            String password = account.getLoginPassword() == null ? "" : account.getLoginPassword();
            if (password.length() > 0) {
                it.putExtra(AccountActivity.Caller_Cloud, AccountActivity.Caller_Clound);
                it.putExtra("name", name);
                it.putExtra("password", password);
                if (WxbHttpComponent.getInstance().isLoggedIn()) {
                    it.setClassName(context, "com.solvevex.weixiaobao.activity.FastLoginActivity");
                    it.putExtra("account", name);
                }
            } else {
                it.putExtra(AccountActivity.Caller_Exit, AccountActivity.Caller_Exits);
                it.putExtra("name", name);
            }
        }
        startActivity(context, it);
    }

    /**
     * Silent re-login of an MP account whose web session expired: fetches the session saved on the
     * backend (saveSyncLoginAppAction) and, when it differs from the expired one, stores it in the
     * account row. True when the account got a new session. Blocks; call off the main thread.
     */
    public static boolean syncLoginAppAction(Context context, final Account account) {
        if (account == null || account.getOriginalUsername() == null
                || !WxbHttpComponent.getInstance().isLoggedIn()) {
            return false;
        }
        final JSONObject[] reply = new JSONObject[1];
        final CountDownLatch latch = new CountDownLatch(1);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("originalUsername", account.getOriginalUsername());
        WxbHttpComponent.getInstance().getActionCareWeb("getSyncLoginAppAction", params,
                new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            reply[0] = new JSONObject(response.body().string());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            latch.countDown();
                        }
                    }
                }, new WxbHttpComponent.NoWebHttpCallback() {
                    @Override
                    public void exec() throws IOException {
                        latch.countDown();
                    }
                });
        try {
            if (!latch.await(20, TimeUnit.SECONDS)) {
                return false;
            }
        } catch (InterruptedException e) {
            return false;
        }
        JSONObject resp = reply[0];
        if (resp == null || resp.optInt("errcode", -1) != 0) {
            return false;
        }
        JSONObject data = resp.optJSONObject("data") != null && !resp.has("token") ? resp.optJSONObject("data") : resp;
        String token = data.optString("token", "");
        String cookie = data.optString("cookie", "");
        if (token.length() == 0 || cookie.length() == 0) {
            return false;
        }
        // The same session as the expired one would only fail again.
        if (token.equals(account.getToken()) && cookie.equals(account.getCookie())) {
            return false;
        }
        account.setToken(token);
        account.setCookie(cookie);
        try {
            DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().update(account);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Account current = WebchatComponent.getCurrentAccountInfo();
        if (current != null && current.getAccountId() == account.getAccountId()) {
            WebchatComponent.setCurrentAccount(account);
        }
        return true;
    }

    /**
     * Opens the third-party authorization QR code for the account. Needs a backend login; without
     * one the user is asked to log in first.
     */
    public static void toAccountAuthorQrcode(Context context, Account account) {
        if (!WxbHttpComponent.getInstance().isLoggedIn()) {
            if (context instanceof Activity) {
                WxbHttpComponent.loginRemind((Activity) context);
            }
            return;
        }
        Intent intent = new Intent(context, AuthorQrcodeActivity.class);
        if (account != null) {
            intent.putExtra("wx_origin_id", account.getOriginalUsername());
        }
        startActivity(context, intent);
    }

    /** Offers the authorization of the account with the given explanation text. */
    public static void showAuthorChooseDialog(final Activity activity, String msg, final Account account) {
        ConfirmAlertDialog.showNotice(activity, "授权提示", msg, "去授权", "取消",
                new ConfirmAlertDialog.SureCallback() {
                    @Override
                    public void exec() throws Exception {
                        toAccountAuthorQrcode(activity, account);
                    }
                }, new ConfirmAlertDialog.CancleCallback() {
                    @Override
                    public void exec() throws Exception {
                    }
                });
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ------------------------------------------------------------------ permissions

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the permissions that are not granted yet (needs an Activity; otherwise a toast).
     * True when something was missing.
     */
    private static boolean request(Context context, String[] permissions, int requestCode, String hint) {
        java.util.ArrayList<String> missing = new java.util.ArrayList<String>();
        for (String p : permissions) {
            if (!granted(context, p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[missing.size()]), requestCode);
        } else {
            Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Asks for external-storage access. When it is granted already but storage still cannot be
     * written, the user is told so.
     */
    public static void getReadFilePermission(Context context) {
        boolean asked = request(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_FILE, "请在系统设置中允许微小宝访问存储空间");
        if (!asked) {
            Toast.makeText(context, "存储空间暂不可用，请检查存储权限设置", Toast.LENGTH_SHORT).show();
        }
    }

    /** Asks for READ_PHONE_STATE when it is not granted. */
    public static void getReadPhonePermission(Context context) {
        request(context, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE,
                "请在系统设置中允许微小宝读取手机状态");
    }

    /** True when the camera permission is missing (and was just requested). */
    public static boolean getTakePhotoPermission(Context context) {
        return request(context, new String[]{Manifest.permission.CAMERA}, REQUEST_TAKE_PHOTO,
                "请在系统设置中允许微小宝使用相机");
    }

    /** True when the microphone permission is missing (and was just requested). */
    public static boolean getRecordVoicePermission(Context context) {
        return request(context, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_VOICE,
                "请在系统设置中允许微小宝使用麦克风");
    }

    // ------------------------------------------------------------------ HTML text

    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}|[a-zA-Z]{2,6});");

    /**
     * Decodes HTML entities in one pass: &amp; &lt; &gt; &quot; &#39; &apos; &nbsp; (to U+00A0)
     * and numeric entities (&#NNN; / &#xHH;). "&amp;lt;" gives "&lt;". Unknown entities stay.
     */
    public static String htmlspecialcharsDecode(String str) {
        return decodeEntities(str, true);
    }

    /**
     * Turns escaped markup back into markup: only &lt; &gt; &quot; &#39; &#039; &apos; and &amp;
     * are decoded (one pass); other entities such as &nbsp; stay, as HTML needs them.
     */
    public static String changeHtmlSpecialcharsDecode(String str) {
        return decodeEntities(str, false);
    }

    private static String decodeEntities(String str, boolean all) {
        if (str == null) {
            return "";
        }
        if (str.indexOf('&') < 0) {
            return str;
        }
        Matcher m = ENTITY.matcher(str);
        StringBuffer sb = new StringBuffer(str.length());
        while (m.find()) {
            String name = m.group(1);
            String rep = null;
            if (name.charAt(0) == '#') {
                boolean basic = "#39".equals(name) || "#039".equals(name);
                if (all || basic) {
                    try {
                        int cp = (name.charAt(1) == 'x' || name.charAt(1) == 'X')
                                ? Integer.parseInt(name.substring(2), 16)
                                : Integer.parseInt(name.substring(1));
                        if (Character.isValidCodePoint(cp)) {
                            rep = new String(Character.toChars(cp));
                        }
                    } catch (NumberFormatException e) {
                        rep = null;
                    }
                }
            } else if ("amp".equals(name)) {
                rep = "&";
            } else if ("lt".equals(name)) {
                rep = "<";
            } else if ("gt".equals(name)) {
                rep = ">";
            } else if ("quot".equals(name)) {
                rep = "\"";
            } else if ("apos".equals(name)) {
                rep = "'";
            } else if (all && "nbsp".equals(name)) {
                rep = "\u00a0";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(rep != null ? rep : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Plain text of an HTML fragment: line breaks for br/p/div ends, tags dropped, entities decoded. */
    public static String Html2Text(String html) {
        if (html == null) {
            return "";
        }
        String s = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
        s = s.replaceAll("(?i)<br\\s*/?>", "\n");
        s = s.replaceAll("(?i)</(p|div|li|h[1-6])>", "\n");
        s = s.replaceAll("(?s)<[^>]*>", "");
        s = htmlspecialcharsDecode(s);
        return s.replaceAll("\n{2,}", "\n").trim();
    }

    /** PHP-style rawurlencode: percent-encoding with %20 for space and "~" kept. */
    public static String rawurlencode(String str, String charset) throws UnsupportedEncodingException {
        if (str == null) {
            return "";
        }
        String enc = charset == null || charset.length() == 0 ? "UTF-8" : charset;
        if ("utf8".equalsIgnoreCase(enc)) {
            enc = "UTF-8";
        }
        try {
            return URLEncoder.encode(str, enc).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            try {
                return URLEncoder.encode(str, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
            } catch (UnsupportedEncodingException e1) {
                return str;
            }
        }
    }

    /** True when the text is a JSON array (as opposed to a single object). */
    public static boolean getJSONType(String str) {
        return str != null && str.trim().startsWith("[");
    }

    /** True when the text is a non-empty run of decimal digits. */
    public static boolean isNumeric(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ article bodies and links

    private static final Pattern LAZY_TAG = Pattern.compile("(?i)<(img|iframe)\\b[^>]*>");

    /**
     * Body for the rich-text editor: lazily loaded images and iframes (data-src without src) get
     * their data-src as src so they show.
     */
    public static String dealArticleContent2(String content) {
        if (content == null) {
            return "";
        }
        Matcher m = LAZY_TAG.matcher(content);
        StringBuffer sb = new StringBuffer(content.length());
        while (m.find()) {
            String tag = m.group();
            if (tag.contains("data-src=") && !Pattern.compile("(?i)\\ssrc\\s*=").matcher(tag).find()) {
                tag = tag.replaceFirst("data-src=", "src=");
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(tag));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Body of an imported (grabbed) article: scripts dropped, the hidden/transparent styles of a
     * WeChat article page removed; with toSrc also the lazy data-src images made visible.
     */
    public static String dealArticleContent(String content, boolean toSrc) {
        if (content == null) {
            return "";
        }
        String s = content.replaceAll("(?is)<script[^>]*>.*?</script>", "");
        s = s.replaceAll("(?i)visibility\\s*:\\s*hidden\\s*;?", "");
        s = s.replaceAll("(?i)opacity\\s*:\\s*0\\s*;", "");
        if (toSrc) {
            s = dealArticleContent2(s);
        }
        return s.trim();
    }

    /** Removes every part of the content that starts with `start` and ends with the next `end`. */
    public static String dealWrongContent(String content, String start, String end) {
        if (content == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(content.length());
        int from = 0;
        while (true) {
            int s = content.indexOf(start, from);
            if (s < 0) {
                break;
            }
            int e = content.indexOf(end, s + start.length());
            if (e < 0) {
                break;
            }
            sb.append(content, from, s);
            from = e + end.length();
        }
        sb.append(content.substring(from));
        return sb.toString();
    }

    /** Query parameters of an MP article link that belong to one reader's session and expire. */
    private static final List<String> VOLATILE_PARAMS = Arrays.asList("key", "uin", "ascene", "devicetype",
            "version", "lang", "pass_ticket", "nettype", "abtest_cookie", "wx_header", "winzoom", "exportkey");

    /**
     * Normalises an article's source ("read original") link: entities decoded, blanks trimmed, a
     * missing scheme added, and on mp.weixin.qq.com links the reader-session parameters and the
     * "#rd" fragment removed. null gives "".
     */
    public static String dealSourceUrl(String url) {
        if (url == null) {
            return "";
        }
        String u = htmlspecialcharsDecode(url).trim().replace("\u00a0", "");
        if (u.length() == 0 || "null".equals(u)) {
            return "";
        }
        if (u.startsWith("//")) {
            u = "http:" + u;
        } else if (!u.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            u = "http://" + u;
        }
        if (u.contains("mp.weixin.qq.com/") && u.contains("?")) {
            String fragment = "";
            int hash = u.indexOf('#');
            if (hash >= 0) {
                fragment = u.substring(hash);
                u = u.substring(0, hash);
                if ("#rd".equals(fragment)) {
                    fragment = "";
                }
            }
            int q = u.indexOf('?');
            StringBuilder sb = new StringBuilder(u.substring(0, q + 1));
            boolean first = true;
            for (String part : u.substring(q + 1).split("&")) {
                if (part.length() == 0) {
                    continue;
                }
                int eq = part.indexOf('=');
                String name = eq < 0 ? part : part.substring(0, eq);
                if (VOLATILE_PARAMS.contains(name)) {
                    continue;
                }
                if (!first) {
                    sb.append('&');
                }
                sb.append(part);
                first = false;
            }
            u = sb.toString();
            if (u.endsWith("?")) {
                u = u.substring(0, u.length() - 1);
            }
            u = u + fragment;
        }
        return u;
    }

    /** dealSourceUrl, telling the user when the link had to be corrected. */
    public static String dealSourceUrl(String url, final Context context) {
        String result = dealSourceUrl(url);
        if (context != null && url != null && result.length() > 0 && !result.equals(url.trim())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "原文链接已自动修正", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return result;
    }

    /**
     * Whether a corrected source link is a usable web address, so that the "link fixed" notice is
     * due (an empty or non-http result means the link was dropped rather than fixed).
     */
    public static boolean isSourceUrlWrong(String url) {
        return url != null && url.matches("(?i)^https?://[^\\s/]+.*");
    }

    /** Makes a cover address downloadable: entities and "\/" undone, a scheme added. */
    public static String dealCdnUrl(String url) {
        if (url == null) {
            return "";
        }
        String u = htmlspecialcharsDecode(url).replace("\\/", "/").trim();
        if (u.length() == 0) {
            return "";
        }
        if (u.startsWith("//")) {
            u = "https:" + u;
        } else if (!u.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            u = "https://" + u;
        }
        return u;
    }

    /** True for images already on WeChat's own servers. */
    private static boolean isWeixinImage(String src) {
        String s = src.toLowerCase(Locale.US);
        return s.contains("mmbiz.qpic.cn") || s.contains("mmbiz.qlogo.cn") || s.contains("mmsns.qpic.cn")
                || s.contains("res.wx.qq.com/mmbiz") || s.contains("mp.weixin.qq.com/");
    }

    /**
     * WeChat address for an article image: images on WeChat's servers are kept; others are
     * downloaded and uploaded to the current account's CDN. On failure the original address is
     * returned. Blocks; worker thread.
     */
    public static String replaceWeixinImg(String src, LoadingDialog dialog) {
        if (src == null || src.length() == 0 || isWeixinImage(src)) {
            return src;
        }
        Account account = WebchatComponent.getCurrentAccountInfo();
        if (account == null) {
            return src;
        }
        File file = null;
        try {
            File dir = MyApplication.appFileDir != null ? MyApplication.appFileDir
                    : MyApplication.getMyContext().getCacheDir();
            file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
            if (!MPWeixinUtil.saveRemoteFile(src, file, "", "")) {
                return src;
            }
            Response response = MPWeixinUtil.uploadWeappImage(account.getCookie(), account.getToken(),
                    account.getOriginalUsername(), file.getAbsolutePath(), 1);
            JSONObject json = new JSONObject(response.body().string());
            JSONObject baseResp = json.optJSONObject("base_resp");
            if (baseResp != null && baseResp.optInt("ret", -1) != 0) {
                return src;
            }
            String url = json.optString("cdn_url", json.optString("url", ""));
            return url.length() > 0 ? url : src;
        } catch (Exception e) {
            e.printStackTrace();
            return src;
        } finally {
            if (file != null) {
                deleteFile(file);
            }
        }
    }

    /** replaceWeixinImg; a failed transfer is reported to the user on the given screen. */
    public static String replaceWeixinImg(final Activity activity, String src, LoadingDialog dialog) {
        String result = replaceWeixinImg(src, dialog);
        if (result != null && result.equals(src) && src != null && !isWeixinImage(src) && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "部分外部图片转存失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return result;
    }

    /** Copies the link to the clipboard and says so. */
    public static void copyArticleLink(Context context, String url) {
        copyArticleLink(context, url, "链接已复制");
    }

    /** Copies the link to the clipboard; the tip is toasted unless empty. */
    public static void copyArticleLink(Context context, String url, String tip) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("link", url == null ? "" : url));
        }
        if (tip != null && tip.length() > 0) {
            Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
        }
    }

    /** Loads an HTML fragment scaled to the screen width (images and frames never wider). */
    public static void showAdaptiveWebview(String content, WebView webView) {
        if (webView == null) {
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">"
                + "<style>body{margin:0;padding:8px 12px;word-wrap:break-word;}"
                + "img,video,iframe{max-width:100% !important;height:auto !important;}"
                + "*{max-width:100% !important;box-sizing:border-box;}</style></head><body>"
                + dealArticleContent2(content) + "</body></html>";
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /** Puts the cursor after the last character. */
    public static void setTextLast(EditText editText) {
        if (editText != null && editText.getText() != null) {
            editText.setSelection(editText.getText().length());
        }
    }

    // ------------------------------------------------------------------ cities

    /** Names of the city / province ids, each followed by "、" (callers cut the last one off). */
    public static StringBuilder showCityById(Context context, List<String> ids) {
        StringBuilder sb = new StringBuilder();
        if (ids == null) {
            return sb;
        }
        Map<String, String> names = cityNames(context);
        for (String id : ids) {
            String name = names.get(id);
            if (name != null) {
                sb.append(name).append("、");
            }
        }
        return sb;
    }

    /** Name of one city or province id; the id itself when unknown. */
    public static String getSingleCityById(Context context, String id) {
        String name = cityNames(context).get(id);
        return name != null ? name : (id == null ? "" : id);
    }

    private static synchronized Map<String, String> cityNames(Context context) {
        if (cityNames != null) {
            return cityNames;
        }
        Map<String, String> map = new HashMap<String, String>();
        Context ctx = context != null ? context : MyApplication.getMyContext();
        try {
            InputStream is = ctx.getAssets().open(CITY_ASSET);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
            JSONArray provinces = new JSONArray(text.toString());
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject province = provinces.getJSONObject(i);
                map.put(province.getString("tid"), province.getString("title"));
                JSONArray cities = province.optJSONArray("citys");
                for (int j = 0; cities != null && j < cities.length(); j++) {
                    JSONObject city = cities.getJSONObject(j);
                    map.put(city.getString("cid"), city.getString("city"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cityNames = map;
        return map;
    }

    // ------------------------------------------------------------------ bitmaps

    /** Bitmap scaled to newWidth x newHeight pixels. */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
    }

    /** The largest centred circle of the bitmap, transparent outside. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect src = new Rect(left, top, left + side, top + side);
        Rect dst = new Rect(0, 0, side, side);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawOval(new RectF(dst), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /** Bitmap of a local file; null when it cannot be read. */
    public static Bitmap getLoacalBitmap(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(fis);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Width in pixels of the image file (0 when it is not an image). */
    public static int getImgSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return Math.max(options.outWidth, 0);
    }

    /**
     * Rewrites the image file in place as JPEG: scaled by scaleX/scaleY, then the quality lowered
     * in steps until the file is at most maxKb kilobytes (or the lowest step is reached).
     */
    public static void compressBitmap(String path, float scaleX, float scaleY, int maxKb) {
        if (path == null) {
            return;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return;
            }
            // Decode big pictures subsampled so that the scaled result still has enough pixels.
            int sample = 1;
            int targetW = Math.max(1, (int) (bounds.outWidth * scaleX));
            int targetH = Math.max(1, (int) (bounds.outHeight * scaleY));
            while (bounds.outWidth / (sample * 2) >= targetW && bounds.outHeight / (sample * 2) >= targetH) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap source = BitmapFactory.decodeFile(path, options);
            if (source == null) {
                return;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(source, targetW, targetH, true);
            if (scaled != source) {
                source.recycle();
            }
            int quality = 90;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            while (out.size() > maxKb * 1024 && quality > 10) {
                quality -= 10;
                out.reset();
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            scaled.recycle();
            FileOutputStream fos = new FileOutputStream(path);
            try {
                out.writeTo(fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the picture (a QR code) as JPEG into the public Pictures/weixiaobao folder (the app
     * folder when that cannot be written) and lets the gallery know. True when written.
     */
    public static boolean saveFile(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "weixiaobao");
        if (!dir.exists() && !dir.mkdirs()) {
            dir = MyApplication.appFileDir != null ? MyApplication.appFileDir : MyApplication.getMyContext().getFilesDir();
        }
        File file = new File(dir, "qrcode_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        Context context = MyApplication.getMyContext();
        if (context != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return true;
    }

    // ------------------------------------------------------------------ files and uris

    /** Copies a file; an existing target is replaced only when rewrite is true. */
    public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
        if (fromFile == null || toFile == null || !fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
            return;
        }
        if (toFile.getParentFile() != null && !toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        if (toFile.exists()) {
            if (rewrite != null && rewrite) {
                toFile.delete();
            } else {
                return;
            }
        }
        try {
            FileInputStream in = new FileInputStream(fromFile);
            FileOutputStream out;
            try {
                out = new FileOutputStream(toFile);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            copyStream(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /** File path of a picked picture (see getRealFilePath). */
    public static String getMediaPicturePath(Uri uri, Context context) {
        return getRealFilePath(context, uri);
    }

    /** File path behind a file:// or content:// Uri: {@link FileUtils#getRealFilePath}. */
    public static String getRealFilePath(Context context, Uri uri) {
        return FileUtils.getRealFilePath(context, uri);
    }

    // ------------------------------------------------------------------ device and app

    /** Opens WeChat; a toast when it is not installed. */
    public static void openWeixin(Activity activity) {
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            if (intent == null) {
                throw new IllegalStateException("WeChat not installed");
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "打开微信失败，请确认已安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /** The WebView user agent of this device (a mobile browser one when it cannot be read). */
    public static String getUserAgent(Context context) {
        String ua = null;
        try {
            ua = WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            ua = null;
        }
        if (ua == null || ua.length() == 0) {
            ua = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                    + ") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/74.0.3729.136 Mobile Safari/537.36";
        }
        // Header values must be printable ASCII.
        StringBuilder sb = new StringBuilder(ua.length());
        for (int i = 0; i < ua.length(); i++) {
            char c = ua.charAt(i);
            sb.append(c >= 0x20 && c < 0x7f ? c : '_');
        }
        return sb.toString();
    }

    /**
     * Version text as a comparable number: up to four dotted parts of three digits each, e.g.
     * "2.3.10" -> 2003010000 and "v2.4" -> 2004000000. Non-digits are ignored.
     */
    public static long formatWeixiaobaoVersion(String version) {
        if (version == null) {
            return 0;
        }
        String[] parts = version.trim().split("\\.");
        long result = 0;
        for (int i = 0; i < 4; i++) {
            long part = 0;
            if (i < parts.length) {
                String digits = parts[i].replaceAll("[^0-9]", "");
                if (digits.length() > 0) {
                    part = Math.min(999, Long.parseLong(digits.length() > 6 ? digits.substring(0, 6) : digits));
                }
            }
            result = result * 1000 + part;
        }
        return result;
    }

    /** Stable id of this device (name-based UUID of ANDROID_ID and the build fingerprint). */
    public static String getUUID() {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(MyApplication.getMyContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = "";
        }
        String seed = (androidId == null ? "" : androidId) + "|" + Build.FINGERPRINT + "|" + Build.MODEL;
        try {
            return UUID.nameUUIDFromBytes(seed.getBytes("UTF-8")).toString();
        } catch (UnsupportedEncodingException e) {
            return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
        }
    }

    // ------------------------------------------------------------------ hashes and ciphers

    /** Lowercase hex MD5 of the UTF-8 text. */
    public static String stringToMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((str == null ? "" : str).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 (NO_WRAP) of the UTF-8 text. */
    public static String encryptBASE64(String str) {
        try {
            return Base64.encodeToString((str == null ? "" : str).getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** Decrypts AESUtil cipher text made with the key; "" when the text cannot be decrypted. */
    public static String aesDecrypt(String encrypted, String key) {
        return AESUtil.decrypt(encrypted, key);
    }
}
