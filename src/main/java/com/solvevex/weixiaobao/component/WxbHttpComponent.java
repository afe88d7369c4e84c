/*
 * Client of the app's own backend ("微小宝" server): login session, MP-account sync, authorized
 * account messaging, editor helpers, cloud material, article discovery, wallet and ad market.
 *
 * Request scheme (uniform for every member):
 *   base   = System property "weixiaobao.server" + "/wxb" when set (e.g. http://127.0.0.1:8080/wxb),
 *            otherwise the real backend https://api.mpassist.example
 *   method = POST base + "/" + <member name>           e.g. POST /wxb/getMediaMatch
 *            or   POST base + <path>                   when the caller passes a path ("/user/oauthList",
 *                                                      "/adsdoc/pause", "/adsmedia/doc2", ...)
 *   body   = application/x-www-form-urlencoded; one field per argument, named as the parameter
 *            names below (e.g. originalUsername, page, pageSize); ints/booleans as decimal text
 *            ("true"/"false"); lists as a JSON array string; HashMap / JSONObject arguments as one
 *            field per entry; null arguments are left out.
 *            Uploads (sendMediaMsgAction, uploadCoverPic, uploadWeixinPic, uploadQrcodePic) are
 *            multipart/form-data with the file in part "file" plus the same text fields.
 *   token  = the backend login token in form field "token" on every call ("" when logged out).
 *            (Arguments that are themselves called token go as "bindToken" / "mpToken".)
 *   reply  = HTTP 200, JSON object {errcode:int (0 ok, 401 login expired), msg, data, ...}; the
 *            other fields are those SERVERS.md §1.3 lists per member.
 *   URLs built here and fetched by others (GET, fields in the query string, token included):
 *            getMsgTempMaterialAction -> base/getMsgTempMaterialAction?originalUsername=&mediaId=&type=
 *            (media bytes); getArticleContentStr -> base/fansorder/getHtmlArticle?id= (later sent
 *            back to getArticleByUrl as field url). So the server reads fields from the query
 *            string as well as from the body.
 *   request(absoluteUrl) is a plain GET through OkhttpUtil (*.example -> /ext/<host>/...).
 * Async members (taking an HttpCallback) run on OkHttp's worker thread and hand the raw Response
 * to the callback, which reads the body itself. A network failure goes to the NoWebHttpCallback
 * when there is one, otherwise the callback gets a local reply {"errcode":-1,"msg":"..."}.
 * Sync members are called off the UI thread and return the parsed JSON.
 */
package com.solvevex.weixiaobao.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.j256.ormlite.dao.Dao;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.db.Setting;
import com.solvevex.weixiaobao.func.LocalMaterialItem;
import com.solvevex.weixiaobao.utils.OkhttpUtil;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds and sends requests to the app's own backend. Each public member turns its arguments into
 * a form or multipart POST to the base URL plus its name or path, and the form, multipart and
 * query builders each add the login token. Blocking members run execute and read the result
 * through parse. Async members go through enqueue, which sends a network failure to the
 * NoWebHttpCallback, or to the HttpCallback as a local errcode -1 reply. The token is state shared
 * by all members: setLoginInfo writes it to memory, SPUtils and the user_id setting row, and
 * getToken reloads it lazily from SPUtils.
 */
public class WxbHttpComponent {

    /** The real backend, used when "weixiaobao.server" is unset. */
    private static final String REAL_BASE = "https://api.mpassist.example";

    /**
     * SPUtils keys of the session. setLoginInfo writes all five of them but clears only the first
     * four on logout, so the last login mobile under KEY_ACCOUNT outlives a logout.
     */
    private static final String KEY_TOKEN = "login_token";
    private static final String KEY_ID = "login_id";
    private static final String KEY_NICKNAME = "login_nickname";
    private static final String KEY_MOBILE = "login_mobile";
    private static final String KEY_ACCOUNT = "wxb_login_account";

    /** Category names of the article lists; the index is the category_id sent to the server. */
    private static final String[] CATEGORIES = {"全部", "时事", "财经", "科技", "娱乐", "体育", "汽车", "房产",
            "教育", "健康", "美食", "旅游", "时尚", "母婴", "情感", "历史", "军事", "文化", "搞笑", "职场", "生活", "其他"};

    /**
     * The one shared instance. getInstance creates it lazily under the class lock, and the token
     * cached in it is then seen by every caller.
     */
    private static WxbHttpComponent instance;

    /** Token kept in memory too, so the component also works before a Context exists. */
    private String token;

    /**
     * Receives the raw OkHttp Response on OkHttp's worker thread, not the UI thread. The callback
     * owns the body: it reads it, as updateAccountRead does, or closes it, as fire does.
     */
    public interface HttpCallback {
        void exec(Response response) throws IOException;
    }

    /** Called instead of the HttpCallback when the server cannot be reached. */
    public interface NoWebHttpCallback {
        /**
         * Runs from enqueue on a transport failure, and also on any non-2xx reply, whose body
         * enqueue closes first. When it is given, the HttpCallback is skipped in both cases.
         */
        void exec() throws IOException;
    }

    public interface UpdateCallback {
        /**
         * Used only by updateAccountRead, and only after errcode 0, after the account row update
         * has been tried.
         */
        void execOk();

        /**
         * code is the reply's errcode. It is -1 when the body is not JSON with an int errcode,
         * which includes the local failure reply built by failure.
         */
        void execFail(int code);
    }

    /**
     * synchronized, so two threads that race on the first call still end up with the same instance
     * and the same cached token.
     */
    public static synchronized WxbHttpComponent getInstance() {
        if (instance == null) {
            instance = new WxbHttpComponent();
        }
        return instance;
    }

    // ------------------------------------------------------------------ session

    public boolean isLoggedIn() {
        // getToken may read SPUtils on the first call. Any non-empty token counts as logged in;
        // the server is not asked whether it is still valid.
        String t = getToken();
        return t != null && t.length() > 0;
    }

    /** Asks the user to log in to the backend and opens the login screen on "登录". */
    public static void loginRemind(final Activity activity) {
        // Returns silently when there is no screen to attach the dialog to, or when the screen is
        // already finishing and its window is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Posts to the UI thread so that callers running on an OkHttp worker thread, such as a
        // callback that saw errcode 401, can call this directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("该功能需要登录微小宝账号，请先登录")
                        .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent it = new Intent();
                                // The login screen is named by string. If that class is renamed or
                                // missing, startActivity throws ActivityNotFoundException at click
                                // time, not at build time.
                                it.setClassName(activity, "com.solvevex.weixiaobao.LoginActivity");
                                activity.startActivity(it);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    /**
     * Keeps the login reply: token, id, nickname and mobile (top level or inside "data") go to
     * SPUtils and the id to the "user_id" setting row. An object without a token logs out locally.
     */
    public void setLoginInfo(JSONObject loginReply) {
        // A null reply is treated like an empty object, so it takes the logout branch below.
        JSONObject info = loginReply == null ? new JSONObject() : loginReply;
        // The session fields are taken from "data" only when the top level has no token. For
        // example, {"errcode":0,"data":{"token":"t1","id":5}} uses the inner object, while
        // {"token":"t1","data":{...}} keeps the top level.
        if (info.optJSONObject("data") != null && !info.has("token")) {
            info = info.optJSONObject("data");
        }
        // A missing token becomes "", and an empty token is what selects logout.
        String newToken = info.optString("token", "");
        Context ctx = MyApplication.getMyContext();
        // Written under the instance lock, the same lock getToken holds, so a concurrent getToken
        // never runs in the middle of the change.
        synchronized (this) {
            token = newToken;
        }
        // With no Context the new token lives in memory only. Nothing is persisted, so it is lost
        // when the process dies.
        if (ctx == null) {
            return;
        }
        // Logout clears the four session keys and deletes the user_id row. KEY_ACCOUNT is left as
        // it is.
        if (newToken.length() == 0) {
            SPUtils.remove(ctx, KEY_TOKEN);
            SPUtils.remove(ctx, KEY_ID);
            SPUtils.remove(ctx, KEY_NICKNAME);
            SPUtils.remove(ctx, KEY_MOBILE);
            saveUserId(ctx, null);
            return;
        }
        // Prefers "id" over "user_id". For example, {"token":"t","user_id":"9"} stores "9", and
        // when neither key is present "" is stored and saveUserId then deletes the row.
        String id = info.has("id") ? info.optString("id") : info.optString("user_id", "");
        SPUtils.put(ctx, KEY_TOKEN, newToken);
        SPUtils.put(ctx, KEY_ID, id);
        SPUtils.put(ctx, KEY_NICKNAME, info.optString("nickname", ""));
        String mobile = info.optString("mobile", "");
        SPUtils.put(ctx, KEY_MOBILE, mobile);
        // The remembered login account is overwritten only by a non-empty mobile, so a reply
        // without a mobile keeps the previous one.
        if (mobile.length() > 0) {
            SPUtils.put(ctx, KEY_ACCOUNT, mobile);
        }
        // Runs after the SPUtils writes. Its own failures are caught inside, so the SPUtils state
        // stays even when the database write fails.
        saveUserId(ctx, id);
    }

    /** Writes (or with null deletes) the Setting row key="user_id". */
    private static void saveUserId(Context ctx, String id) {
        // Every database error is printed and swallowed, so the caller never learns that the
        // user_id row is stale.
        try {
            Dao<Setting, Integer> dao = DBHelper.getHelper(ctx).getSettingDao();
            // The query can return several rows with key user_id. The delete branch removes all of
            // them, while the update branch below touches only the first.
            List<Setting> rows = dao.queryForEq("key", "user_id");
            if (id == null || id.length() == 0) {
                dao.delete(rows);
                return;
            }
            Setting row;
            // createTime is set only on a new row, so updating an existing row keeps its original
            // creation time.
            if (rows.size() > 0) {
                row = rows.get(0);
            } else {
                row = new Setting();
                row.setKey("user_id");
                row.setCreateTime(System.currentTimeMillis());
            }
            row.setValue(id);
            // createOrUpdate inserts a row whose id is not stored yet and updates one that is.
            dao.createOrUpdate(row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily loads the token from SPUtils on the first use. With no Context yet it caches "", and
     * that value then stays until setLoginInfo replaces it; SPUtils is not read again.
     */
    private synchronized String getToken() {
        if (token == null) {
            Context ctx = MyApplication.getMyContext();
            token = ctx == null ? "" : String.valueOf(SPUtils.get(ctx, KEY_TOKEN, ""));
        }
        return token;
    }

    /**
     * Unlike getToken, this reads SPUtils on every call and caches nothing. It gives "" when there
     * is no Context or no value.
     */
    private static String stored(String key) {
        Context ctx = MyApplication.getMyContext();
        return ctx == null ? "" : String.valueOf(SPUtils.get(ctx, key, ""));
    }

    /** Logs in; on errcode 0 the reply is kept as the session (setLoginInfo). */
    public JSONObject login(String mobile, String password) throws IOException, JSONException {
        // A reply without errcode counts as -1, so it is returned without changing the session.
        JSONObject reply = sync("login", "mobile", mobile, "password", password);
        if (reply.optInt("errcode", -1) == 0) {
            setLoginInfo(reply);
        }
        return reply;
    }

    /** Logs out on the server; on errcode 0 the local session is dropped too. */
    public JSONObject logout() throws IOException, JSONException {
        // The local session is dropped only after the server confirms. A failed or unreachable
        // logout keeps the token.
        JSONObject reply = sync("logout");
        if (reply.optInt("errcode", -1) == 0) {
            setLoginInfo(new JSONObject());
        }
        return reply;
    }

    public JSONObject signup(String mobile, String smsCode, String password, String rePassword) throws IOException, JSONException {
        // A blocking call like the other sync members. The reply is returned unparsed by field,
        // and the caller checks errcode.
        return sync("signup", "mobile", mobile, "smsCode", smsCode, "password", password, "rePassword", rePassword);
    }

    public JSONObject sendCode(String mobile) throws IOException, JSONException {
        // Two overloads of the same member. The first sends no type field at all, which differs
        // from sending an empty type.
        return sync("sendCode", "mobile", mobile);
    }

    public JSONObject sendCode(String mobile, String type) throws IOException, JSONException {
        return sync("sendCode", "mobile", mobile, "type", type);
    }

    public JSONObject getAuthCode(String mobile, String type) throws IOException, JSONException {
        return sync("getAuthCode", "mobile", mobile, "type", type);
    }

    public JSONObject getMobileCode(String mobile, String type) throws IOException, JSONException {
        return sync("getMobileCode", "mobile", mobile, "type", type);
    }

    /** Code to the mobile of the logged-in user. */
    public JSONObject getMobileCode1() throws IOException, JSONException {
        // Sends the stored mobile. When none is stored the field goes as an empty string, because
        // form leaves out only null values.
        return sync("getMobileCode1", "mobile", stored(KEY_MOBILE));
    }

    public JSONObject getMobileCode2(String newMobile) throws IOException, JSONException {
        return sync("getMobileCode2", "newMobile", newMobile);
    }

    public void checkVerifyCodeAction(String code, HttpCallback cb) {
        // Async. The outcome arrives in cb as the raw Response, whose errcode the caller reads.
        post("checkVerifyCodeAction", cb, "code", code);
    }

    public void getMobilecanbindAction(String mobile, HttpCallback cb) {
        post("getMobilecanbindAction", cb, "mobile", mobile);
    }

    public void changemobileAction(String newMobile, String oldCode, String code, HttpCallback cb) {   // oldCode: the code SureOldMobileActivity checked
        // The fields are sent in this order. The old code that was checked earlier goes in
        // oldCode, separate from the code for the new mobile.
        post("changemobileAction", cb, "newMobile", newMobile, "code", code, "oldCode", oldCode);
    }

    public JSONObject bindPhoneNumber(String platformType, String openId, String mobile, String password) throws IOException, JSONException {
        return sync("bindPhoneNumber", "platformType", platformType, "openId", openId, "mobile", mobile, "password", password);
    }

    public JSONObject bindPhoneNumberbyCode(String platformType, String openId, String mobile, String code, String password, String nickName) throws IOException, JSONException {
        return sync("bindPhoneNumberbyCode", "platformType", platformType, "openId", openId, "mobile", mobile,
                "code", code, "password", password, "nickName", nickName);
    }

    /** bindToken is the token of the third-party login that is being tied to a mobile. */
    public JSONObject bindPhoneNumberbyToken(String bindToken, String mobile, String code, String password, String nickName) throws IOException, JSONException {
        // Sent as bindToken so that it cannot clash with the session "token" field, which form
        // always adds last.
        return sync("bindPhoneNumberbyToken", "bindToken", bindToken, "mobile", mobile, "code", code,
                "password", password, "nickName", nickName);
    }

    public void bindOauth(String platformType, String openId, String sex, String accessToken, String desc, String nickName, HttpCallback cb) {
        // Every argument is a string, and a null one is left out of the form rather than sent
        // empty.
        post("bindOauth", cb, "platformType", platformType, "openId", openId, "sex", sex, "accessToken", accessToken,
                "desc", desc, "nickName", nickName);
    }

    public void unBindOauth(String id, HttpCallback cb) {
        post("unBindOauth", cb, "id", id);
    }

    public JSONObject userInfo() throws IOException, JSONException {
        return sync("userInfo");
    }

    public void userInfo(HttpCallback cb) {
        post("userInfo", cb);
    }

    public void authUserIdentity(String trueName, String idCard, HttpCallback cb) {
        post("authUserIdentity", cb, "trueName", trueName, "idCard", idCard);
    }

    /** Registers this device's push client id with the logged-in user. */
    public void pushToken() throws IOException, JSONException {
        Context ctx = MyApplication.getMyContext();
        // With no Context the client id is null, so the clientId field is left out. The reply is
        // discarded, but transport and parse errors still reach the caller as exceptions.
        String clientId = ctx == null ? null : PushManager.getInstance().getClientid(ctx);
        sync("pushToken", "clientId", clientId, "platform", "android");
    }

    public void canInvite(HttpCallback cb) {
        post("canInvite", cb);
    }

    public JSONObject inviteMediaPrize(int page) throws IOException, JSONException {
        // Ints go as decimal text. For example, page 3 is sent as "3".
        return sync("inviteMediaPrize", "page", "" + page);
    }

    public JSONObject getAdsmediaGetUserGradeAction() throws IOException, JSONException {
        return sync("getAdsmediaGetUserGradeAction");
    }

    public JSONObject addUserQuestion(String clientId, String content, String contact, String kind) throws IOException, JSONException {
        return sync("addUserQuestion", "clientId", clientId, "content", content, "contact", contact, "kind", kind);
    }

    public void getHelpList(int categoryId, int page, HttpCallback cb) {
        post("getHelpList", cb, "categoryId", "" + categoryId, "page", "" + page);
    }

    /** POSTs to a backend path such as "/client/tips". */
    public void getData(String path, HttpCallback cb) {
        // path must start with "/" to be used as it is. A bare word would instead be treated as a
        // member name and prefixed with "/".
        post(path, cb);
    }

    /** POSTs to a backend path such as "/favorite/getGroup". */
    public JSONObject getMyList(String path) throws IOException, JSONException {
        return sync(path);
    }

    /** POSTs params to a backend path; noWeb runs when the server cannot be reached. */
    public void getActionCareWeb(String path, HashMap<String, String> params, HttpCallback cb, NoWebHttpCallback noWeb) {
        // A "token" entry in params is dropped by form and replaced by the session token. noWeb
        // also runs on any non-2xx reply.
        enqueue(build(path, form(params)), cb, noWeb);
    }

    /** Plain GET of an absolute URL (through OkhttpUtil's host rewrite). */
    public void request(String absoluteUrl, HttpCallback cb) {
        // The builder parses the URL eagerly and throws IllegalArgumentException for a malformed
        // one. That is caught below.
        Request request;
        try {
            request = new Request.Builder().url(absoluteUrl).get().build();
        } catch (Exception e) {
            e.printStackTrace();
            if (cb != null) {
                try {
                    // The bad URL cannot form a Request, so the local errcode -1 reply is attached
                    // to a GET of the base URL instead.
                    cb.exec(failure(new Request.Builder().url(baseUrl()).get().build()));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return;
        }
        // No NoWebHttpCallback is given here, so non-2xx replies reach cb as they are.
        enqueue(request, cb, null);
    }

    // ------------------------------------------------------------------ MP account sync & login helpers

    /** Uploads the account row (fire and forget). */
    public void syncAccount(Account account, String ext) {
        // A null account is ignored without any request.
        if (account == null) {
            return;
        }
        // Reply is ignored. The int and boolean getters are sent as decimal text, and a null ext
        // is left out.
        fire("syncAccount", "originalUsername", account.getOriginalUsername(), "userName", account.getUserName(),
                "nickName", account.getNickName(), "fakeId", account.getFakeId(),
                "isWxVerify", "" + account.getIsWxVerify(), "isVip", "" + account.getIsVip(),
                "serviceType", "" + account.getServiceType(), "ext", ext);
    }

    /** Uploads the account's properties: fans numbers, location, contractor, intro. */
    public void syncAccountPreperty(Account account) {
        if (account == null) {
            return;
        }
        // Same fire-and-forget path as syncAccount. Null properties are left out of the form.
        fire("syncAccountPreperty", "originalUsername", account.getOriginalUsername(),
                "totalFansNum", account.getFansNum(), "maleFansNum", account.getMaleFansNum(),
                "femaleFansNum", account.getfemaleFansNum(), "locationInfo", account.getLocationInfo(),
                "contractorInfo", account.getContractorInfo(), "introSignature", account.getIntroSignature());
    }

    /** Stores the MP session (token + cookie) of an account server-side. */
    public void saveSyncLoginAppAction(String originalUsername, String mpToken, String cookie) {
        // mpToken and cookie are sent as given under names of their own, so mpToken cannot clash
        // with the session token field.
        fire("saveSyncLoginAppAction", "originalUsername", originalUsername, "mpToken", mpToken, "cookie", cookie);
    }

    public void reportOneAccountList(String originalUsername) throws IOException, JSONException {
        // The reply is discarded. Only exceptions from transport or parsing reach the caller.
        sync("reportOneAccountList", "originalUsername", originalUsername);
    }

    public void removeMsgAccount(String originalUsername) throws IOException, JSONException {
        sync("removeMsgAccount", "originalUsername", originalUsername);
    }

    public void newFastLoginAction(String qrcodeText, HttpCallback cb) {
        post("newFastLoginAction", cb, "qrcodeText", qrcodeText);
    }

    public void mobileLoginAction(HttpCallback cb) {
        post("mobileLoginAction", cb);
    }

    public void getMpWechaAuthorQrcode(HttpCallback cb) {
        post("getMpWechaAuthorQrcode", cb);
    }

    public void getLoginWxId(String url, String uuid, String auth, HttpCallback cb) {
        post("getLoginWxId", cb, "url", url, "uuid", uuid, "auth", auth);
    }

    public JSONObject getMpWechatAuthor(String originalUsername) throws IOException, JSONException {
        return sync("getMpWechatAuthor", "originalUsername", originalUsername);
    }

    public void getMpWechatList(HttpCallback cb) {
        post("getMpWechatList", cb);
    }

    /**
     * Asks the backend to refresh the account's read numbers. errcode 0 marks the account's
     * report_read_date and calls execOk; anything else calls execFail with the code (-1 when the
     * server cannot be reached or answers no JSON).
     */
    public static void updateAccountRead(final Account account, final UpdateCallback cb) {
        // Static, so it goes through the shared instance to build the form and the request.
        final WxbHttpComponent self = getInstance();
        self.enqueue(self.build("updateAccountRead", self.form(null, "originalUsername", account.getOriginalUsername(),
                "fakeId", account.getFakeId())), new HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                int code;
                try {
                    // Any body that is not JSON, or that lacks an int errcode, gives -1. The local
                    // failure reply also carries -1, so an unreachable server reaches
                    // execFail(-1).
                    code = new JSONObject(response.body().string()).getInt("errcode");
                } catch (JSONException e) {
                    code = -1;
                }
                // Every non-zero code stops here, and the account is left untouched.
                if (code != 0) {
                    cb.execFail(code);
                    return;
                }
                // The date is stored as epoch milliseconds in text form, for example
                // "1700000000000".
                account.setReportReadDate("" + System.currentTimeMillis());
                try {
                    // Only rows already stored (id not 0) are written, and only when a Context
                    // exists. Otherwise the change stays on the in-memory object.
                    if (account.getAccountId() != 0 && MyApplication.getMyContext() != null) {
                        DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().update(account);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // execOk runs even when the database update failed, because that failure was only
                // printed.
                cb.execOk();
            }
        }, null);
    }

    public void applyCheckAction(String rawId, HttpCallback cb) {
        post("applyCheckAction", cb, "rawId", rawId);
    }

    // ------------------------------------------------------------------ authorized-account messaging

    public void getAccountMessageAction(String originalUsername, String onlyUnread, String minTime, HttpCallback cb, NoWebHttpCallback noWeb) {
        // noWeb takes both a failed connection and a non-2xx reply. cb sees only 2xx replies here.
        enqueue(build("getAccountMessageAction", form(null, "originalUsername", originalUsername, "onlyUnread", onlyUnread,
                "minTime", minTime)), cb, noWeb);
    }

    public void getFansMessageAction(String originalUsername, String minId, String openid, HttpCallback cb) {
        post("getFansMessageAction", cb, "originalUsername", originalUsername, "minId", minId, "openid", openid);
    }

    public void getFansInfoAction(String originalUsername, String openid, HttpCallback cb) {
        post("getFansInfoAction", cb, "originalUsername", originalUsername, "openid", openid);
    }

    public JSONObject remarkFansAction(String originalUsername, String openid, String remark) throws IOException, JSONException {
        return sync("remarkFansAction", "originalUsername", originalUsername, "openid", openid, "remark", remark);
    }

    public JSONObject clearFansStateAction(String originalUsername) throws IOException, JSONException {
        return sync("clearFansStateAction", "originalUsername", originalUsername);
    }

    public void sendTextMsgAction(String originalUsername, String openid, String content, HttpCallback cb) {
        post("sendTextMsgAction", cb, "originalUsername", originalUsername, "openid", openid, "content", content);
    }

    /** Uploads a local image or voice file and sends it to the fan. */
    public void sendMediaMsgAction(String originalUsername, String openid, String localFilePath, String type, HttpCallback cb) {
        // Multipart. The file goes in part "file", the three fields go as text parts, and the
        // token goes before the file.
        enqueue(build("sendMediaMsgAction", multipart(localFilePath, "originalUsername", originalUsername, "openid", openid,
                "type", type)), cb, null);
    }

    public void sendMpnewsMsgAction(String originalUsername, String openid, String appId, String news, HttpCallback cb) {
        post("sendMpnewsMsgAction", cb, "originalUsername", originalUsername, "openid", openid, "appId", appId, "news", news);
    }

    /** URL (GET) at which the server serves the media of a fan message. */
    public String getMsgTempMaterialAction(String originalUsername, String mediaId, String type) {
        // Only builds the address; nothing is sent. The token goes in the query string, so the URL
        // works only while this session lasts.
        return getUrl("getMsgTempMaterialAction", "originalUsername", originalUsername, "mediaId", mediaId, "type", type);
    }

    public JSONObject getPhraseList(String rawId) throws IOException, JSONException {
        return sync("getPhraseList", "rawId", rawId);
    }

    public JSONObject sortPhrase(ArrayList<String> ids, ArrayList<String> sorts) throws IOException, JSONException {
        // Each list goes as a JSON array string. For example, ids ["3","1"] becomes the field
        // value ["3","1"], and a null list leaves its field out.
        return sync("sortPhrase", "ids", json(ids), "sorts", json(sorts));
    }

    public JSONObject deletePhrase(String id) throws IOException, JSONException {
        return sync("deletePhrase", "id", id);
    }

    public JSONObject addPhrase(String rawId, String content) throws IOException, JSONException {
        return sync("addPhrase", "rawId", rawId, "content", content);
    }

    public JSONObject editPhrase(String id, String content) throws IOException, JSONException {
        return sync("editPhrase", "id", id, "content", content);
    }

    public void batchgetMaterialAction(int offset, String authId, HttpCallback cb) {
        post("batchgetMaterialAction", cb, "offset", "" + offset, "authId", authId);
    }

    /** Sends the articles (JSON array of the maps) and returns the raw reply body. */
    public String syncAuthorMaterial(String authId, List<HashMap<String, String>> articles) throws IOException, JSONException {
        // A null list is sent as "[]". Each map becomes one object whose keys are the map's keys.
        JSONArray list = new JSONArray();
        if (articles != null) {
            for (HashMap<String, String> article : articles) {
                list.put(new JSONObject(article));
            }
        }
        // The body is returned as text without any JSON parse or status check, so an error page
        // comes back as a plain string.
        return execute(build("syncAuthorMaterial", form(null, "authId", authId, "articles", list.toString()))).body().string();
    }

    public JSONObject uploadCoverPic(String localPath, String authId) throws IOException, JSONException {
        // parse throws IOException for a non-2xx non-JSON reply and JSONException for a 2xx
        // non-JSON one.
        return parse(execute(build("uploadCoverPic", multipart(localPath, "authId", authId))));
    }

    public void getTimerAuthorData(int page, String accountId, boolean tabFlag, HttpCallback cb) {
        // booleans go as "true" or "false".
        post("getTimerAuthorData", cb, "page", "" + page, "accountId", accountId, "tabFlag", "" + tabFlag);
    }

    /** originalUsername null = timed sends of all accounts. */
    public void timerData(int page, String originalUsername, HttpCallback cb) {
        // A null originalUsername is left out, not sent empty.
        post("timerData", cb, "page", "" + page, "originalUsername", originalUsername);
    }

    /** Sends every key of row as a field. */
    public void setSendTimerAction(JSONObject row, HttpCallback cb) {
        // Every value is flattened with optString, so a nested object or array goes as its JSON
        // text and a number as its decimal text.
        HashMap<String, String> fields = new HashMap<String, String>();
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            fields.put(key, row.optString(key));
        }
        // A "token" key in row is dropped by form in favour of the session token.
        enqueue(build("setSendTimerAction", form(fields)), cb, null);
    }

    public JSONObject removeSendTiming(String id) throws IOException, JSONException {
        return sync("removeSendTiming", "id", id);
    }

    // ------------------------------------------------------------------ editor helpers & templates

    public void getTemplateInfo(String originalUsername, HttpCallback cb) {
        // Async. The template arrives in cb.
        post("getTemplateInfo", cb, "originalUsername", originalUsername);
    }

    public JSONObject saveTemplate(String originalUsername, String followGuide, String signature, String readSourceGuide, String sourceUrl) throws IOException, JSONException {
        return sync("saveTemplate", "originalUsername", originalUsername, "followGuide", followGuide, "signature", signature,
                "readSourceGuide", readSourceGuide, "sourceUrl", sourceUrl);
    }

    public void getTemplateList(int categoryId, int page, HttpCallback cb) {
        post("getTemplateList", cb, "categoryId", "" + categoryId, "page", "" + page);
    }

    /** Uploads a local picture; the reply's data.weixin_url is its WeChat address. */
    public void uploadWeixinPic(String localPath, HttpCallback cb) {
        // Multipart with no text fields besides the token.
        enqueue(build("uploadWeixinPic", multipart(localPath)), cb, null);
    }

    public void getGifImage(int page, int pageSize, String keyword, HttpCallback cb) {
        // keyword null is left out, and page and pageSize go as text.
        post("getGifImage", cb, "page", "" + page, "pageSize", "" + pageSize, "keyword", keyword);
    }

    /** url is a link made by getArticleContentStr; the reply has the WeChat-article shape. */
    public JSONObject getArticleByUrl(String url) throws IOException, JSONException {
        // Blocking and parsed. The url goes in a form field, not in the query string.
        return sync("getArticleByUrl", "url", url);
    }

    /** Link to the article of an ad order, for copying and importing with getArticleByUrl. */
    public String getArticleContentStr(String orderId) throws IOException, JSONException {
        // Despite its throws clause, no request is made; the result is a tokenised GET address
        // built by getUrl.
        return getUrl("/fansorder/getHtmlArticle", "id", orderId);
    }

    // ------------------------------------------------------------------ cloud material & cloud accounts

    public void getCloudMaterial(int page, int pageSize, String keyword, int type, HttpCallback cb) {
        post("getCloudMaterial", cb, "page", "" + page, "pageSize", "" + pageSize, "keyword", keyword, "type", "" + type);
    }

    public void createCloudMaterial(LocalMaterialItem item, HttpCallback cb) {
        // The body comes from materialForm, the same body that updateCloudMaterial and
        // syncCreateCloudMaterial send.
        enqueue(build("createCloudMaterial", materialForm(item)), cb, null);
    }

    /** Replaces the cloud copy (news.cloud_id) with the local material. */
    public void updateCloudMaterial(LocalMaterialItem item, HttpCallback cb) {
        // Same body as create. Which copy is replaced is told only by the cloudId field taken from
        // item's news.
        enqueue(build("updateCloudMaterial", materialForm(item)), cb, null);
    }

    public Response syncCreateCloudMaterial(LocalMaterialItem item) throws IOException, JSONException {
        // Blocking. It returns the raw Response, so the caller must read or close its body.
        return execute(build("createCloudMaterial", materialForm(item)));
    }

    public void downloadCloudMatertial(String cloudId, HttpCallback cb) {
        post("downloadCloudMatertial", cb, "cloudId", cloudId);
    }

    public Response downloadCloudMatertial(String cloudId) throws IOException, JSONException {
        // The blocking twin of the async member above it. The caller reads the body.
        return execute(build("downloadCloudMatertial", form(null, "cloudId", cloudId)));
    }

    public void deleteCloudMaterial(String cloudId, HttpCallback cb) {
        post("deleteCloudMaterial", cb, "cloudId", cloudId);
    }

    public Response deleteCloudMaterial(String cloudId) throws IOException, JSONException {
        // Blocking. The caller reads or closes the returned Response's body.
        return execute(build("deleteCloudMaterial", form(null, "cloudId", cloudId)));
    }

    public JSONObject gainCloudAccountList(int page) throws IOException, JSONException {
        // page goes as text.
        return sync("gainCloudAccountList", "page", "" + page);
    }

    public JSONObject addMapAccount(ArrayList<String> originIds, ArrayList<String> loginNames, ArrayList<String> loginPass, ArrayList<String> nickNames) throws IOException, JSONException {
        // The four lists go as four separate JSON arrays. Pairing them by index is left to the
        // server.
        return sync("addMapAccount", "originIds", json(originIds), "loginNames", json(loginNames), "loginPass", json(loginPass),
                "nickNames", json(nickNames));
    }

    public JSONObject deleteMapAccount(ArrayList<String> ids) throws IOException, JSONException {
        // A null list leaves the ids field out.
        return sync("deleteMapAccount", "ids", json(ids));
    }

    // ------------------------------------------------------------------ articles, follows, favourites, notices

    public static String[] getCategories() {
        // Returns a copy, so a caller that edits the array cannot change the shared table. The
        // index of a name is the categoryId that the article members send, with 0 for the first
        // entry.
        return CATEGORIES.clone();
    }

    public JSONObject getTopArticles(int page, int pageSize, String date, int categoryId) throws IOException, JSONException {
        // Two overloads share one member name and differ only in the fields they send.
        return sync("getTopArticles", "page", "" + page, "pageSize", "" + pageSize, "date", date, "categoryId", "" + categoryId);
    }

    public JSONObject getTopArticles(int page, int pageSize, String date, String baiduCat, String baiduTag) throws IOException, JSONException {
        return sync("getTopArticles", "page", "" + page, "pageSize", "" + pageSize, "date", date, "baiduCat", baiduCat,
                "baiduTag", baiduTag);
    }

    public JSONObject getHotArticles(int page, int pageSize, String date, int categoryId) throws IOException, JSONException {
        // date null is left out of the form.
        return sync("getHotArticles", "page", "" + page, "pageSize", "" + pageSize, "date", date, "categoryId", "" + categoryId);
    }

    public JSONObject getHotSearchArticles(int page, int pageSize, String keyword) throws IOException, JSONException {
        return sync("getHotSearchArticles", "page", "" + page, "pageSize", "" + pageSize, "keyword", keyword);
    }

    public JSONObject getSearchArticles(int page, int pageSize, String keyword) throws IOException, JSONException {
        return sync("getSearchArticles", "page", "" + page, "pageSize", "" + pageSize, "keyword", keyword);
    }

    public JSONObject getKeywordArticle(String keyword, String s, int flag) throws IOException, JSONException {
        // flag goes as decimal text.
        return sync("getKeywordArticle", "keyword", keyword, "s", s, "flag", "" + flag);
    }

    public JSONObject getKeywordList() throws IOException, JSONException {
        return sync("getKeywordList");
    }

    public JSONObject addKeyword(String id, String keyword) throws IOException, JSONException {
        return sync("addKeyword", "id", id, "keyword", keyword);
    }

    public JSONObject delKeyword(String id) throws IOException, JSONException {
        return sync("delKeyword", "id", id);
    }

    public JSONObject getCollectArticle(int page, String groupId, String keyword) throws IOException, JSONException {
        // A null groupId or keyword is left out.
        return sync("getCollectArticle", "page", "" + page, "groupId", groupId, "keyword", keyword);
    }

    public JSONObject delCollectGroup(String id) throws IOException, JSONException {
        return sync("delCollectGroup", "id", id);
    }

    public void getRecommandArticleAction(boolean isSimilar, String id, int page, HttpCallback cb) {
        // isSimilar goes as "true" or "false".
        post("getRecommandArticleAction", cb, "isSimilar", "" + isSimilar, "id", id, "page", "" + page);
    }

    public JSONObject getRankArticleAction(int page, String keyword) throws IOException, JSONException {
        return sync("getRankArticleAction", "page", "" + page, "keyword", keyword);
    }

    public void getRankHotTag(String category, HttpCallback cb) {
        post("getRankHotTag", cb, "category", category);
    }

    public JSONObject searchAccounts(String keyword, int page) throws IOException, JSONException {
        return sync("searchAccounts", "keyword", keyword, "page", "" + page);
    }

    public JSONObject follow(String id) throws IOException, JSONException {
        return sync("follow", "id", id);
    }

    public JSONObject follow(int id) throws IOException, JSONException {
        // The int overloads just convert to decimal text and delegate, for example 42 to "42".
        return follow("" + id);
    }

    public JSONObject unFollow(String id) throws IOException, JSONException {
        return sync("unFollow", "id", id);
    }

    public JSONObject unFollow(int id) throws IOException, JSONException {
        // Same conversion as follow(int).
        return unFollow("" + id);
    }

    public JSONObject followQuery(String articleUrl) throws IOException, JSONException {
        // articleUrl goes as a form field, not in the query string.
        return sync("followQuery", "articleUrl", articleUrl);
    }

    public JSONObject followAccounts() throws IOException, JSONException {
        return sync("followAccounts");
    }

    public JSONObject followAccountsGroup() throws IOException, JSONException {
        return sync("followAccountsGroup");
    }

    public JSONObject getFollowGroupList() throws IOException, JSONException {
        return sync("getFollowGroupList");
    }

    public JSONObject addFollowGroup(String name) throws IOException, JSONException {
        return sync("addFollowGroup", "name", name);
    }

    public JSONObject modifyGroupName(String groupId, String name) throws IOException, JSONException {
        return sync("modifyGroupName", "groupId", groupId, "name", name);
    }

    public JSONObject delFollowGroup(String groupId) throws IOException, JSONException {
        return sync("delFollowGroup", "groupId", groupId);
    }

    public JSONObject moveFollowGroup(String groupId, String accountId) throws IOException, JSONException {
        // Both ids go as text fields.
        return sync("moveFollowGroup", "groupId", groupId, "accountId", accountId);
    }

    public JSONObject newFollowAccount(String groupId, String wxOriginId) throws IOException, JSONException {
        return sync("newFollowAccount", "groupId", groupId, "wxOriginId", wxOriginId);
    }

    public JSONObject getFollowArticles(int page, int days, int flag, String accountId) throws IOException, JSONException {
        // days and flag go as decimal text.
        return sync("getFollowArticles", "page", "" + page, "days", "" + days, "flag", "" + flag, "accountId", accountId);
    }

    public JSONObject getFollowGroupArticles(int page, int days, int flag, String groupId, String keyword) throws IOException, JSONException {
        // keyword null is left out.
        return sync("getFollowGroupArticles", "page", "" + page, "days", "" + days, "flag", "" + flag, "groupId", groupId,
                "keyword", keyword);
    }

    public JSONObject violationArticleAction(int page, int type, String keyword) throws IOException, JSONException {
        return sync("violationArticleAction", "page", "" + page, "type", "" + type, "keyword", keyword);
    }

    public void reportWeekAction(String jsonData, HttpCallback cb) {
        post("reportWeekAction", cb, "jsonData", jsonData);
    }

    public JSONObject getMessages(int page) throws IOException, JSONException {
        return sync("getMessages", "page", "" + page);
    }

    /** Marks one notice read. */
    public void read(int noticeId) throws IOException, JSONException {
        // The reply is discarded, and errors reach the caller only as exceptions.
        sync("read", "noticeId", "" + noticeId);
    }

    /** Marks every notice read. */
    public void flushMessages() throws IOException, JSONException {
        // No fields beyond the token.
        sync("flushMessages");
    }

    // ------------------------------------------------------------------ wallet

    public void getAccountCoin(HttpCallback cb) {
        // Async. The coin balance arrives in cb.
        post("getAccountCoin", cb);
    }

    public JSONObject getMoneyList(int page, int type, String id) throws IOException, JSONException {
        return sync("getMoneyList", "page", "" + page, "type", "" + type, "id", id);
    }

    public JSONObject getCoinList(int page, int type, String s, String id) throws IOException, JSONException {
        return sync("getCoinList", "page", "" + page, "type", "" + type, "s", s, "id", id);
    }

    public JSONObject extractsMoneyList(int page, int status) throws IOException, JSONException {
        return sync("extractsMoneyList", "page", "" + page, "status", "" + status);
    }

    public void changeMoneytoCoin(String amount, HttpCallback cb) {
        // amount goes as given, so any formatting of the number is up to the caller.
        post("changeMoneytoCoin", cb, "amount", amount);
    }

    public void changeCointoMoney(String amount, HttpCallback cb) {
        post("changeCointoMoney", cb, "amount", amount);
    }

    public JSONObject getAlipayAccount() throws IOException, JSONException {
        return sync("getAlipayAccount");
    }

    public void setAlipayAccount(String mobile, String name, String account, HttpCallback cb) {
        post("setAlipayAccount", cb, "mobile", mobile, "name", name, "account", account);
    }

    public void setAlipayAccount(String mobile, String code, String name, String account, String accountId, HttpCallback cb) {
        // This overload adds code and accountId to the fields of the one above it.
        post("setAlipayAccount", cb, "mobile", mobile, "code", code, "name", name, "account", account, "accountId", accountId);
    }

    public void getFounds(String cardId, String amount, HttpCallback cb) {
        post("getFounds", cb, "cardId", cardId, "amount", amount);
    }

    public void getSimpleData(HashMap<String, String> params, HttpCallback cb) {
        // Map entries become fields. A "token" entry is dropped in favour of the session token.
        enqueue(build("getSimpleData", form(params)), cb, null);
    }

    // ------------------------------------------------------------------ ad market: advertiser side

    public JSONObject getExpandFansList(int page, String status) throws IOException, JSONException {
        return sync("getExpandFansList", "page", "" + page, "status", status);
    }

    public JSONObject getExpandFansList(int page, String status, String s1, String s2, String type) throws IOException, JSONException {
        // The longer overload only adds the filter fields, and null ones are left out.
        return sync("getExpandFansList", "page", "" + page, "status", status, "s1", s1, "s2", s2, "type", type);
    }

    public JSONObject addExpandAccount(ArrayList<String> names, ArrayList<String> ids, ArrayList<String> originIds,
                                       ArrayList<String> descs, ArrayList<String> headUrls) throws IOException, JSONException {
        // Five parallel lists go as five JSON arrays.
        return sync("addExpandAccount", "names", json(names), "ids", json(ids), "originIds", json(originIds),
                "descs", json(descs), "headUrls", json(headUrls));
    }

    public void addExpandAccount(String name, String alias, String desc, String type, String originId, String imgPath,
                                 String preview, String sexType, String areas, String industries, HttpCallback cb) {
        // A null argument is simply missing from the form.
        post("addExpandAccount", cb, "name", name, "alias", alias, "desc", desc, "type", type, "originId", originId,
                "imgPath", imgPath, "preview", preview, "sexType", sexType, "areas", areas, "industries", industries);
    }

    public void setExpandAccount(String id, String name, String wxId, String desc, String imgPath, String preview,
                                 String sexType, String areas, String industries, HttpCallback cb) {
        post("setExpandAccount", cb, "id", id, "name", name, "wxId", wxId, "desc", desc, "imgPath", imgPath,
                "preview", preview, "sexType", sexType, "areas", areas, "industries", industries);
    }

    public void setExpandAccount(String id, String name, String alias, String desc, String rawId, String imgPath,
                                 String money, String sexType, String areas, String industries, HttpCallback cb) {
        // The overloads differ in their field names (wxId/preview against alias/rawId/money); both
        // go to setExpandAccount.
        post("setExpandAccount", cb, "id", id, "name", name, "alias", alias, "desc", desc, "rawId", rawId,
                "imgPath", imgPath, "money", money, "sexType", sexType, "areas", areas, "industries", industries);
    }

    public void delExpandAccount(String id, HttpCallback cb) {
        post("delExpandAccount", cb, "id", id);
    }

    public JSONObject getExpandDetails(String id) throws IOException, JSONException {
        return sync("getExpandDetails", "id", id);
    }

    public JSONObject checkExpandAccount(ArrayList<String> originIds) throws IOException, JSONException {
        return sync("checkExpandAccount", "originIds", json(originIds));
    }

    public void addExpandCoin(String id, String amount, HttpCallback cb) {
        // Goes to the member name. The overload below lets the caller pick a path instead.
        post("addExpandCoin", cb, "id", id, "amount", amount);
    }

    /** path is "/adsaccount/renew" or "/adsdoc/renew". */
    public void addExpandCoin(String path, String id, String amount, HttpCallback cb) {
        // path must start with "/", otherwise url prefixes it as a member name.
        post(path, cb, "id", id, "amount", amount);
    }

    public void cancleExpandCoin(String id, HttpCallback cb) {
        post("cancleExpandCoin", cb, "id", id);
    }

    /** path is "/adsdoc/pause". */
    public void adsPauseAction(String path, String id, String status, String reason, HttpCallback cb) {
        // status and reason go as given.
        post(path, cb, "id", id, "status", status, "reason", reason);
    }

    public JSONObject getExpandTags() throws IOException, JSONException {
        return sync("getExpandTags");
    }

    public JSONObject getDocTypes() throws IOException, JSONException {
        return sync("getDocTypes");
    }

    public JSONObject getAdsdocList(int page, String status, String s1, String s2) throws IOException, JSONException {
        // s1 and s2 null are left out.
        return sync("getAdsdocList", "page", "" + page, "status", status, "s1", s1, "s2", s2);
    }

    public void adsdocAddAction(String plan_name, String sex_male, String sex_female, String single_price, String left_money,
                                String s_date, String e_date, String area_ids, String category_ids, String title,
                                String cover_url, String content, String source_url, String s_time, String e_time,
                                String is_workday, String is_setting, String is_select, String is_weixin_verify,
                                String media_list_str, String media_period, String relate_other, HttpCallback cb) {
        // Each field name equals its parameter name as written, underscores included.
        post("adsdocAddAction", cb, "plan_name", plan_name, "sex_male", sex_male, "sex_female", sex_female,
                "single_price", single_price, "left_money", left_money, "s_date", s_date, "e_date", e_date,
                "area_ids", area_ids, "category_ids", category_ids, "title", title, "cover_url", cover_url,
                "content", content, "source_url", source_url, "s_time", s_time, "e_time", e_time,
                "is_workday", is_workday, "is_setting", is_setting, "is_select", is_select,
                "is_weixin_verify", is_weixin_verify, "media_list_str", media_list_str, "media_period", media_period,
                "relate_other", relate_other);
    }

    public void adsdocEditAction(String id, String title, String coverUrl, String content, String sourceUrl, HttpCallback cb) {
        post("adsdocEditAction", cb, "id", id, "title", title, "coverUrl", coverUrl, "content", content, "sourceUrl", sourceUrl);
    }

    public void adsdocSetAction(String id, String name, String male, String female, String alias, String money,
                                String sDate, String eDate, String areas, String industries, String sTime, String eTime,
                                String isWorkday, String isSetting, String isSelect, String isCertify,
                                String mediaAccounts, String mediaPeriod, String relateOther, HttpCallback cb) {
        // Same member style as adsdocAddAction, but with camel-case field names.
        post("adsdocSetAction", cb, "id", id, "name", name, "male", male, "female", female, "alias", alias,
                "money", money, "sDate", sDate, "eDate", eDate, "areas", areas, "industries", industries,
                "sTime", sTime, "eTime", eTime, "isWorkday", isWorkday, "isSetting", isSetting, "isSelect", isSelect,
                "isCertify", isCertify, "mediaAccounts", mediaAccounts, "mediaPeriod", mediaPeriod,
                "relateOther", relateOther);
    }

    public void cancelAdsdocAction(String id, HttpCallback cb) {
        post("cancelAdsdocAction", cb, "id", id);
    }

    public void deleteAdsdocAction(String id, HttpCallback cb) {
        post("deleteAdsdocAction", cb, "id", id);
    }

    public void getSingleDocAction(String id, HttpCallback cb) {
        post("getSingleDocAction", cb, "id", id);
    }

    public JSONObject getSingleDocAction(String id) throws IOException, JSONException {
        // Blocking twin of the async getSingleDocAction above it.
        return sync("getSingleDocAction", "id", id);
    }

    public JSONObject getSingleDocMediaAction(int page, int pageSize, String docId) throws IOException, JSONException {
        return sync("getSingleDocMediaAction", "page", "" + page, "pageSize", "" + pageSize, "docId", docId);
    }

    public void getAllAdsmediaAction(int page, String isWeixinVerify, String keyword, String fansNums, String malePercent,
                                     String femalePercent, String province, String city, String category, String order,
                                     HttpCallback cb) {
        // Only page is converted; every filter string goes as given, or is left out when null.
        post("getAllAdsmediaAction", cb, "page", "" + page, "isWeixinVerify", isWeixinVerify, "keyword", keyword,
                "fansNums", fansNums, "malePercent", malePercent, "femalePercent", femalePercent,
                "province", province, "city", city, "category", category, "order", order);
    }

    public JSONObject getExpandOrder(int page, String status, String id, String keyword) throws IOException, JSONException {
        return sync("getExpandOrder", "page", "" + page, "status", status, "id", id, "keyword", keyword);
    }

    public JSONObject getExpandOrder(int page, String status, String s, String adsType, String accountId, String keyword) throws IOException, JSONException {
        // The longer overload sends s, adsType and accountId in place of id.
        return sync("getExpandOrder", "page", "" + page, "status", status, "s", s, "adsType", adsType,
                "accountId", accountId, "keyword", keyword);
    }

    public JSONObject getOrderDetails(String id) throws IOException, JSONException {
        return sync("getOrderDetails", "id", id);
    }

    public JSONObject getOrderDetails(int type, String id) throws IOException, JSONException {
        // type goes as decimal text ahead of id.
        return sync("getOrderDetails", "type", "" + type, "id", id);
    }

    public JSONObject getArticleContent(String id) throws IOException, JSONException {
        return sync("getArticleContent", "id", id);
    }

    public void getBlackAccountList(int page, HttpCallback cb) {
        post("getBlackAccountList", cb, "page", "" + page);
    }

    public void searchExpandAccount(int page, String keyword, HttpCallback cb) {
        post("searchExpandAccount", cb, "page", "" + page, "keyword", keyword);
    }

    public void addBlackAccount(String id, HttpCallback cb) {
        post("addBlackAccount", cb, "id", id);
    }

    public void delBlackAccount(String id, HttpCallback cb) {
        post("delBlackAccount", cb, "id", id);
    }

    /** Uploads a QR-code picture; the reply carries full_url and data.url. */
    public JSONObject uploadQrcodePic(String localPath) throws IOException, JSONException {
        // Blocking and parsed. The multipart body carries only the file and the token.
        return parse(execute(build("uploadQrcodePic", multipart(localPath))));
    }

    /** path is "/adsdoc/upload" or "/adsdoc/upload/advert". */
    public void uploadQrcodePic(String path, String localPath, HttpCallback cb) {
        // path must start with "/" to be used as it is.
        enqueue(build(path, multipart(localPath)), cb, null);
    }

    public void getComplainAction(String id, HttpCallback cb) {
        post("getComplainAction", cb, "id", id);
    }

    public void adsmediaComplainAction(String id, String imagesJsonArray, String content, HttpCallback cb) {
        // imagesJsonArray is already JSON text and goes as it is.
        post("adsmediaComplainAction", cb, "id", id, "imagesJsonArray", imagesJsonArray, "content", content);
    }

    // ------------------------------------------------------------------ ad market: media side

    public JSONObject haveAdsList(int page) throws IOException, JSONException {
        // page goes as text.
        return sync("haveAdsList", "page", "" + page);
    }

    public JSONObject checkAddedId(ArrayList<String> originIds) throws IOException, JSONException {
        return sync("checkAddedId", "originIds", json(originIds));
    }

    public JSONObject addNewAccountToAds(ArrayList<String> names, ArrayList<String> ids, ArrayList<String> originIds,
                                         ArrayList<String> fans, ArrayList<String> verifies, ArrayList<String> extras,
                                         ArrayList<String> headUrls, ArrayList<String> bizs, ArrayList<String> descs,
                                         String single_price, String multi_first_price, String multi_second_price,
                                         String multi_other_price, String single_price2, String multi_first_price2,
                                         String multi_second_price2, String multi_other_price2,
                                         ArrayList<String> accepts, ArrayList<String> rejects) throws IOException, JSONException {
        // List fields go as JSON arrays and price fields go as given. Nulls are left out.
        return sync("addNewAccountToAds", "names", json(names), "ids", json(ids), "originIds", json(originIds),
                "fans", json(fans), "verifies", json(verifies), "extras", json(extras), "headUrls", json(headUrls),
                "bizs", json(bizs), "descs", json(descs), "single_price", single_price,
                "multi_first_price", multi_first_price, "multi_second_price", multi_second_price,
                "multi_other_price", multi_other_price, "single_price2", single_price2,
                "multi_first_price2", multi_first_price2, "multi_second_price2", multi_second_price2,
                "multi_other_price2", multi_other_price2, "accepts", json(accepts), "rejects", json(rejects));
    }

    public JSONObject getMediaFansList(int page, String status) throws IOException, JSONException {
        return sync("getMediaFansList", "page", "" + page, "status", status);
    }

    public JSONObject getMediaFansList(int page, String status, int isAll, String checkStatus) throws IOException, JSONException {
        // isAll goes as decimal text.
        return sync("getMediaFansList", "page", "" + page, "status", status, "isAll", "" + isAll, "checkStatus", checkStatus);
    }

    public JSONObject checkMediaAccount(ArrayList<String> originIds) throws IOException, JSONException {
        return sync("checkMediaAccount", "originIds", json(originIds));
    }

    public JSONObject addMediaAccount(ArrayList<String> names, ArrayList<String> ids, ArrayList<String> originIds,
                                      ArrayList<String> fans, ArrayList<String> verifies, ArrayList<String> extras,
                                      ArrayList<String> headUrls, ArrayList<String> bizs, ArrayList<String> descs) throws IOException, JSONException {
        // Same list encoding as addNewAccountToAds, without the price fields.
        return sync("addMediaAccount", "names", json(names), "ids", json(ids), "originIds", json(originIds),
                "fans", json(fans), "verifies", json(verifies), "extras", json(extras), "headUrls", json(headUrls),
                "bizs", json(bizs), "descs", json(descs));
    }

    public JSONObject adsmediaAjaxGetMatchNumAction(String idsCsv) throws IOException, JSONException {
        return sync("adsmediaAjaxGetMatchNumAction", "idsCsv", idsCsv);
    }

    public JSONObject getMediaDocMatch(String rawId, int pos, int page) throws IOException, JSONException {
        // pos and page go as decimal text.
        return sync("getMediaDocMatch", "rawId", rawId, "pos", "" + pos, "page", "" + page);
    }

    public JSONObject getMediaDocMatch2(String rawId, int pos, int page, String pushDates, String typeIds, String sortType) throws IOException, JSONException {
        return sync("getMediaDocMatch2", "rawId", rawId, "pos", "" + pos, "page", "" + page, "pushDates", pushDates,
                "typeIds", typeIds, "sortType", sortType);
    }

    public JSONObject getMediaMatch(String rawId, int pos) throws IOException, JSONException {
        return sync("getMediaMatch", "rawId", rawId, "pos", "" + pos);
    }

    public JSONObject getMediaMatchMore(String rawId) throws IOException, JSONException {
        return sync("getMediaMatchMore", "rawId", rawId);
    }

    /** idOrPath: a raw id (POST getMediaDoc) or a path "/adsmedia/doc" | "/adsmedia/doc2". */
    public JSONObject getMediaDoc(String idOrPath) throws IOException, JSONException {
        // A value with a leading "/" is a path posted with no fields but the token. Any other
        // value, null included, goes to getMediaDoc, and a null rawId is left out of the form.
        if (idOrPath != null && idOrPath.startsWith("/")) {
            return sync(idOrPath);
        }
        return sync("getMediaDoc", "rawId", idOrPath);
    }

    public void setMediaAccount(String rawId, int pos, String day, String startHour, String expandId, String docId, HttpCallback cb) {
        // The two overloads differ in expandId against adsType/adsIds.
        post("setMediaAccount", cb, "rawId", rawId, "pos", "" + pos, "day", day, "startHour", startHour,
                "expandId", expandId, "docId", docId);
    }

    public void setMediaAccount(String rawId, int pos, String day, String startHour, String adsType, String adsIds, String docId, HttpCallback cb) {
        post("setMediaAccount", cb, "rawId", rawId, "pos", "" + pos, "day", day, "startHour", startHour,
                "adsType", adsType, "adsIds", adsIds, "docId", docId);
    }

    public void setMediaURL(String orderId, String articleUrl, HttpCallback cb) {
        // articleUrl goes as a form field.
        post("setMediaURL", cb, "orderId", orderId, "articleUrl", articleUrl);
    }

    public JSONObject getMediaOrder(int page, String status, String id, String keyword) throws IOException, JSONException {
        return sync("getMediaOrder", "page", "" + page, "status", status, "id", id, "keyword", keyword);
    }

    public JSONObject cancleOrderPlan(String id) throws IOException, JSONException {
        return sync("cancleOrderPlan", "id", id);
    }

    public JSONObject getRefreshArticle(String orderId) throws IOException, JSONException {
        // Blocking and parsed.
        return sync("getRefreshArticle", "orderId", orderId);
    }

    public void uploadCheatblock(String orderId, String jsonData, HttpCallback cb) {
        // jsonData goes as it is.
        post("uploadCheatblock", cb, "orderId", orderId, "jsonData", jsonData);
    }

    // ------------------------------------------------------------------ transport

    /** base + "/wxb" of the stand-in when "weixiaobao.server" is set, else the real backend. */
    static String baseUrl() {
        // When OkhttpUtil.serverBase() gives a value, "/wxb" is appended to it; otherwise
        // REAL_BASE is used without that suffix.
        String server = OkhttpUtil.serverBase();
        return server == null ? REAL_BASE : server + "/wxb";
    }

    /** A member name becomes "/name"; a caller's path ("/user/...") is used as it is. */
    private static String url(String methodOrPath) {
        // A member name gets a "/" prefix and a path is kept as it is. For example,
        // "getMediaMatch" gives base + "/getMediaMatch" and "/user/oauthList" gives base +
        // "/user/oauthList".
        return baseUrl() + (methodOrPath.startsWith("/") ? methodOrPath : "/" + methodOrPath);
    }

    /** GET address with the fields (and token) in the query string. */
    private String getUrl(String methodOrPath, String... keyValues) {
        HttpUrl.Builder b = HttpUrl.parse(url(methodOrPath)).newBuilder();
        // Pairs are read two at a time. An odd trailing key has no value and is dropped, and a
        // null value leaves its pair out.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                b.addQueryParameter(keyValues[i], keyValues[i + 1]);
            }
        }
        // Added last on every address, even as "" when logged out. HttpUrl encodes the value.
        b.addQueryParameter("token", getToken());
        return b.build().toString();
    }

    /** Form body: the map's entries, then the key/value pairs, then the token; nulls left out. */
    RequestBody form(Map<String, String> fields, String... keyValues) {
        // Field order: map entries, then the pairs, then the token.
        FormEncodingBuilder b = new FormEncodingBuilder();
        if (fields != null) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                // Null keys and values are skipped, and so is any "token" entry, so a caller
                // cannot override the session token through a map.
                if (e.getKey() != null && e.getValue() != null && !"token".equals(e.getKey())) {
                    b.add(e.getKey(), e.getValue());
                }
            }
        }
        // The varargs pairs are not filtered for "token", which is why arguments with that name
        // are sent as bindToken or mpToken.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                b.add(keyValues[i], keyValues[i + 1]);
            }
        }
        // Always the last field, and "" when logged out, so the server still receives the field.
        b.add("token", getToken());
        return b.build();
    }

    /** Multipart body: the file at localPath in part "file", the fields and the token. */
    private RequestBody multipart(String localPath, String... keyValues) {
        // FORM sets the multipart/form-data content type the server reads.
        MultipartBuilder b = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                b.addFormDataPart(keyValues[i], keyValues[i + 1]);
            }
        }
        // The token comes after the text fields and before the file part.
        b.addFormDataPart("token", getToken());
        // A null path gives a body with text parts only. The file is opened when the request is
        // written, so a missing file shows up as a send failure, not as an error here.
        if (localPath != null) {
            File file = new File(localPath);
            // The MIME type is guessed from the file name's extension. For example, a.jpg gives
            // image/jpeg, and an unknown extension falls back to application/octet-stream.
            String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
            b.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
        }
        return b.build();
    }

    /** Cloud material: news fields plus "articles", a JSON array of the article fields. */
    private RequestBody materialForm(LocalMaterialItem item) {
        JSONArray articles = new JSONArray();
        String cloudId = null;
        long createTime = 0;
        // With no item or news, cloudId stays null and is left out, and createTime is sent as "0".
        if (item != null && item.getNews() != null) {
            cloudId = item.getNews().getCloudId();
            createTime = item.getNews().getCreateTime();
        }
        if (item != null && item.getItems() != null) {
            for (NewsArticle a : item.getItems()) {
                JSONObject o = new JSONObject();
                // org.json's put with a null value removes the key, so a null getter just leaves
                // that key out of the object.
                try {
                    o.put("title", a.getTitle());
                    o.put("author", a.getAuthor());
                    o.put("digest", a.getDigest());
                    o.put("content", a.getContent());
                    o.put("thumb_image", a.getCdnUrl());
                    o.put("show_cover_pic", a.getShowCoverpic());
                    o.put("sourceurl", a.getSourceUrl());
                    o.put("article_url", a.getArticleUrl());
                    o.put("idx", a.getIndex());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The object is added even if a put threw, so a partly filled article still goes
                // in the array.
                articles.put(o);
            }
        }
        // The articles field is always sent, as "[]" when there are none.
        return form(null, "cloudId", cloudId, "createTime", "" + createTime, "articles", articles.toString());
    }

    private static String json(List<String> list) {
        // null stays null so that form drops the field, and an empty list becomes "[]".
        return list == null ? null : new JSONArray(list).toString();
    }

    Request build(String methodOrPath, RequestBody body) {
        // Always a POST, even for members that only read.
        return new Request.Builder().url(url(methodOrPath)).post(body).build();
    }

    Response execute(Request request) throws IOException {
        // Blocking, so callers must be off the UI thread.
        return OkhttpUtil.execute(request);
    }

    /** Blocking form POST returning the parsed reply. */
    private JSONObject sync(String methodOrPath, String... keyValues) throws IOException, JSONException {
        // Only the varargs pairs and the token go in the body, with no map.
        return parse(execute(build(methodOrPath, form(null, keyValues))));
    }

    private static JSONObject parse(Response response) throws IOException, JSONException {
        // string() reads the whole body, so the response cannot be read again afterwards.
        String body = response.body().string();
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            // A JSON body is returned whatever the HTTP status. A non-JSON body gives IOException
            // on a non-2xx status and the JSONException on a 2xx one; for example, a 500 HTML page
            // gives IOException.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
            throw e;
        }
    }

    /** Asynchronous form POST (table-driven members). */
    private void post(String methodOrPath, HttpCallback cb, String... keyValues) {
        // No NoWebHttpCallback, so failures reach cb as the local errcode -1 reply.
        enqueue(build(methodOrPath, form(null, keyValues)), cb, null);
    }

    /** Asynchronous form POST whose reply nobody reads. */
    private void fire(String methodOrPath, String... keyValues) {
        // The body is closed without being read, which frees the connection. Failures go to this
        // callback as the local reply, which nobody reads either.
        enqueue(build(methodOrPath, form(null, keyValues)), new HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                response.body().close();
            }
        }, null);
    }

    void enqueue(Request request, final HttpCallback cb, final NoWebHttpCallback noWeb) {
        // Both callbacks run on OkHttp's worker thread.
        OkhttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                try {
                    // noWeb wins when present. Otherwise cb gets a local 503 reply, and with
                    // neither callback the failure is only printed.
                    if (noWeb != null) {
                        noWeb.exec();
                    } else if (cb != null) {
                        cb.exec(failure(request));
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Only when noWeb is present does a non-2xx reply go to it, after its body is
                // closed. Without noWeb, cb gets every reply, error statuses included.
                if (noWeb != null && !response.isSuccessful()) {
                    response.body().close();
                    noWeb.exec();
                } else if (cb != null) {
                    cb.exec(response);
                }
            }
        });
    }

    /** Local reply handed to a callback when the server cannot be reached. */
    private static Response failure(Request request) {
        // errcode -1 matches what updateAccountRead and other callers treat as a failure.
        String body = "{\"errcode\":-1,\"msg\":\"网络连接失败，请检查网络后重试\"}";
        // Code 503 makes isSuccessful false, so parse on this reply returns the JSON while the
        // status still marks the failure.
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(503)
                .message("network failure")
                .headers(new Headers.Builder().build())
                .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
    }
}
