/*
 * Stand-in for the app's own backend ("wxb", https://api.mpassist.example): answers
 * POST /wxb/<methodName> with the form fields that component.WxbHttpComponent sends (token in
 * field "token", also read from the query), replying {errcode, msg, data, ...} (errcode 401 when
 * the token is unknown). Also the few absolute *.example URLs the app GETs (/ext/<host>/...).
 * Users, SMS codes, linked MP accounts, saved MP sessions, authorizations, cloud accounts, cloud
 * materials, notices, templates, phrases and feedback live in memory.
 *
 * Seeding / outside-world actions (routes and Java methods, for tests and tries):
 *   POST /debug/wxb/user     mobile,password[,nickname]        -> addUser(mobile, pwd, nick)
 *   GET  /debug/wxb/sms?mobile=                                 -> lastSmsCode(mobile)  (the text the phone received)
 *   POST /debug/wxb/notice   title,content[,type,version,url_android]  (the operators publish a notice) -> addNotice(...)
 *   POST /debug/wxb/style    categoryId,style                  (a style template for the editor)
 *   POST /debug/wxb/release  version,version_code,package_path,msg (a new app version is published, msg = what is new)
 *   GET  /debug/wxb/questions                                   feedback received
 *   GET  /mp/debug/authscan?uuid=&username=  (the MP admin scans the third-party authorization QR)
 */
package standin;

import standin.StandInServer.Handler;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Wxb {

    /** Handler of a method that needs a logged-in backend user. */
    interface UserAction { Reply handle(Req q, User u) throws Exception; }

    /** A backend user (微小宝 account). */
    public static class User {
        public int id;
        public String mobile, pwdHash, nickname, email = "", truename = "", idCard = "";
        public boolean hasAuth;
        final List<Map<String, Object>> oauth = new ArrayList<Map<String, Object>>();
        /** MP accounts synced by the app: originalUsername -> fields sent by syncAccount / syncAccountPreperty. */
        final Map<String, Map<String, Object>> mpAccounts = new LinkedHashMap<String, Map<String, Object>>();
        /** MP sessions saved by saveSyncLoginAppAction: originalUsername -> {token, cookie, time}. */
        final Map<String, Map<String, Object>> mpSessions = new LinkedHashMap<String, Map<String, Object>>();
        /** Third-party authorizations: originalUsername -> {id, wx_origin_id, biz, nick_name, ...}. */
        final Map<String, Map<String, Object>> authorized = new LinkedHashMap<String, Map<String, Object>>();
        final List<Map<String, Object>> cloudAccounts = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> cloudMaterials = new ArrayList<Map<String, Object>>();
        final Map<String, Map<String, Object>> templates = new LinkedHashMap<String, Map<String, Object>>();
        final List<Map<String, Object>> phrases = new ArrayList<Map<String, Object>>();
        final Set<Integer> readNotices = new HashSet<Integer>();
        String pushClientId = "";
    }

    private final StandInServer srv;
    final List<User> users = new ArrayList<User>();
    final Map<String, User> tokens = new LinkedHashMap<String, User>();
    /** SMS codes sent: mobile -> {code, time}. */
    private final Map<String, Object[]> sms = new LinkedHashMap<String, Object[]>();
    final List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> styles = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();
    /** Authorization QR codes handed out: uuid -> {user, status, account, code}. */
    final Map<String, Map<String, Object>> authQrs = new LinkedHashMap<String, Map<String, Object>>();
    private Map<String, Object> release = Json.obj("version", "", "version_code", 0, "package_path", "");
    private int nextUserId = 10000, nextId = 1000;

    Wxb(StandInServer srv) { this.srv = srv; }

    // =================================================================== routes

    void register() {
        // session & user account
        open("login", this::login);
        open("signup", this::signup);
        open("sendCode", this::sendCode);
        open("getAuthCode", this::sendCode);
        open("getMobilecanbindAction", this::canBind);
        open("bindPhoneNumber", this::bindPhoneNumber);
        open("bindPhoneNumberbyCode", this::bindPhoneNumberByCode);
        open("bindPhoneNumberbyToken", this::bindPhoneNumberByToken);
        user("logout", this::logout);
        user("userInfo", this::userInfo);
        user("getMobileCode", this::mobileCode);
        user("getMobileCode1", this::mobileCode1);
        user("getMobileCode2", this::mobileCode2);
        user("checkVerifyCodeAction", this::checkVerifyCode);
        user("changemobileAction", this::changeMobile);
        user("authUserIdentity", this::authIdentity);
        user("bindOauth", this::bindOauth);
        user("unBindOauth", this::unbindOauth);
        user("/user/oauthList", this::oauthList);
        user("/user/getAloginToken", this::aloginToken);
        user("pushToken", this::pushToken);
        open("addUserQuestion", this::addQuestion);
        // MP accounts
        user("syncAccount", this::syncAccount);
        user("syncAccountPreperty", this::syncAccountProperty);
        user("saveSyncLoginAppAction", this::saveMpSession);
        user("getSyncLoginAppAction", this::getMpSession);
        user("reportOneAccountList", this::reportAccount);
        user("removeMsgAccount", this::removeMsgAccount);
        user("newFastLoginAction", this::fastLogin);
        user("getMpWechaAuthorQrcode", this::authQrcode);
        user("getLoginWxId", this::authConfirm);
        user("getMpWechatAuthor", this::authOf);
        user("getMpWechatList", this::authList);
        // cloud accounts and cloud material
        user("addMapAccount", this::addMapAccount);
        user("gainCloudAccountList", this::cloudAccountList);
        user("deleteMapAccount", this::deleteMapAccount);
        user("createCloudMaterial", this::cloudCreate);
        user("updateCloudMaterial", this::cloudUpdate);
        user("getCloudMaterial", this::cloudList);
        user("downloadCloudMatertial", this::cloudDownload);
        user("deleteCloudMaterial", this::cloudDelete);
        // notices
        open("getMessages", this::notices);
        user("read", this::noticeRead);
        user("flushMessages", this::noticeFlush);
        // editor templates and phrases
        user("getTemplateInfo", this::templateInfo);
        user("saveTemplate", this::templateSave);
        open("getTemplateList", this::templateList);
        user("getPhraseList", this::phraseList);
        user("addPhrase", this::phraseAdd);
        user("editPhrase", this::phraseEdit);
        user("sortPhrase", this::phraseSort);
        user("deletePhrase", this::phraseDelete);
        // absolute URLs on *.example hosts
        srv.route("/ext/api.appservice.example/article/violationType", this::violationTypes);
        srv.route("/ext/api.mpassist.example/client/androidcommonversion", this::version);
        srv.route("/ext/update.sample-host.example/update/android", this::versionWrapped);
        // seeding / outside world
        srv.route("/debug/wxb/user", this::dUser);
        srv.route("/debug/wxb/sms", this::dSms);
        srv.route("/debug/wxb/notice", this::dNotice);
        srv.route("/debug/wxb/style", this::dStyle);
        srv.route("/debug/wxb/release", this::dRelease);
        srv.route("/debug/wxb/questions", this::dQuestions);
        srv.route("/mp/safe/safeqrcode", this::authQrImage);
        srv.route("/mp/safe/safeuuid", this::authAsk);
        srv.route("/mp/debug/authscan", this::dAuthScan);
    }

    private static String key(String name) { return "/wxb" + (name.startsWith("/") ? name : "/" + name); }

    /** A backend method open without login. */
    void open(String name, Handler h) { srv.route(key(name), h); }

    /** A backend method that needs the token of a logged-in user (errcode 401 otherwise). */
    void user(String name, final UserAction h) {
        srv.route(key(name), new Handler() {
            @Override
            public Reply handle(Req q) throws Exception {
                User u = tokens.get(q.param("token"));
                if (u == null) return fail(401, "登录已过期，请重新登录");
                return h.handle(q, u);
            }
        });
    }

    static Reply ok(Object... kv) {
        Map<String, Object> m = Json.obj("errcode", 0, "msg", "ok");
        m.putAll(Json.obj(kv));
        return Reply.json(m);
    }

    static Reply fail(int code, String msg) { return Reply.json(Json.obj("errcode", code, "msg", msg, "message", msg)); }

    // =================================================================== seeding API (Java)

    /** Registers a backend user (as signup would, without the SMS step). */
    public User addUser(String mobile, String pwd, String nick) {
        synchronized (srv) { return addUser0(mobile, pwd, nick); }
    }

    private User addUser0(String mobile, String pwd, String nick) {
        User u = new User();
        u.id = ++nextUserId;
        u.mobile = mobile;
        u.pwdHash = hash(mobile, pwd);
        u.nickname = nick == null || nick.isEmpty() ? "用户" + mobile.substring(Math.max(0, mobile.length() - 4)) : nick;
        users.add(u);
        return u;
    }

    /** The last SMS code sent to the mobile number (null when none). */
    public String lastSmsCode(String mobile) {
        Object[] c;
        synchronized (srv) { c = sms.get(mobile); }
        return c == null ? null : (String) c[0];
    }

    /** Publishes a notice to every user; type 1 = new app version (sm.version, sm.url_android). */
    public Map<String, Object> addNotice(String title, String content, int type, String version, String urlAndroid) {
        synchronized (srv) { return addNotice0(title, content, type, version, urlAndroid); }
    }

    private Map<String, Object> addNotice0(String title, String content, int type, String version, String urlAndroid) {
        Map<String, Object> n = Json.obj("id", ++nextId, "type", type, "title", title, "content", content, "ctime", Json.now());   // seconds: NoticeAdapter reads an int
        if (type == 1) n.put("sm", Json.obj("version", version, "url_android", urlAndroid));
        notices.add(n);
        return n;
    }

    /** Logs a user in and returns the token (what a login reply would give). */
    public String tokenFor(String mobile) {
        synchronized (srv) {
            User u = byMobile(mobile);
            if (u == null) return null;
            String t = Json.hex(16);
            tokens.put(t, u);
            return t;
        }
    }

    static String hash(String mobile, String pwd) { return Json.md5("wxb:" + mobile + ":" + pwd); }

    User byMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private String newSms(String mobile) {
        String code = String.valueOf(100000 + Json.RND.nextInt(900000));
        sms.put(mobile, new Object[]{code, Json.now()});
        return code;
    }

    /** True when code is the last one sent to mobile in the past 10 minutes; a used code is spent. */
    private boolean checkSms(String mobile, String code) {
        Object[] c = sms.get(mobile);
        if (c == null || code == null || !c[0].equals(code.trim()) || Json.now() - (Long) c[1] > 600) return false;
        sms.remove(mobile);
        return true;
    }

    /** Checks (and spends) an SMS code, for the other parts of the backend stand-in. */
    boolean smsOk(String mobile, String code) { return checkSms(mobile, code); }

    private static boolean mobileOk(String m) { return m != null && m.matches("1\\d{10}"); }

    // =================================================================== session & user

    private Map<String, Object> loginInfo(User u, String token) {
        return Json.obj("token", token, "id", u.id, "user_id", u.id, "nickname", u.nickname, "mobile", u.mobile);
    }

    private Reply loginReply(User u) {
        String t = Json.hex(16);
        tokens.put(t, u);
        Map<String, Object> info = loginInfo(u, t);
        Map<String, Object> m = Json.obj("errcode", 0, "msg", "登录成功");
        m.putAll(info);
        m.put("data", info);
        return Reply.json(m);
    }

    private Reply login(Req q) {
        User u = byMobile(q.param("mobile"));
        if (u == null) return fail(1, "该手机号未注册");
        if (!u.pwdHash.equals(hash(u.mobile, q.param("password")))) return fail(1, "手机号或密码错误");
        return loginReply(u);
    }

    private Reply signup(Req q) {
        String mobile = q.param("mobile"), pwd = q.param("password");
        if (!mobileOk(mobile)) return fail(1, "请输入正确的手机号");
        if (byMobile(mobile) != null) return fail(2, "该手机号已注册用户");
        if (pwd.length() < 6) return fail(1, "密码至少6位");
        if (!pwd.equals(q.param("rePassword"))) return fail(1, "两次输入的密码不一致");
        if (!checkSms(mobile, q.param("smsCode"))) return fail(1, "验证码错误或已过期");
        User u = addUser(mobile, pwd, null);
        return ok("id", u.id, "data", Json.obj("id", u.id, "mobile", u.mobile, "nickname", u.nickname));
    }

    /** sendCode / getAuthCode: errcode 2 when the number already has an account (no code is sent). */
    private Reply sendCode(Req q) {
        String mobile = q.param("mobile");
        if (!mobileOk(mobile)) return fail(1, "请输入正确的手机号");
        if (byMobile(mobile) != null) return fail(2, "该手机号已注册用户");
        Object[] last = sms.get(mobile);
        if (last != null && Json.now() - (Long) last[1] < 60) return fail(3, "发送太频繁，请稍后再试");
        newSms(mobile);
        return ok("msg", "voice".equals(q.param("type")) ? "语音验证码已发送" : "验证码已发送");
    }

    private Reply canBind(Req q) {
        if (!mobileOk(q.param("mobile"))) return fail(1, "请输入正确的手机号");
        if (byMobile(q.param("mobile")) != null) return fail(2, "该手机号已绑定其他账号");
        return ok();
    }

    private Reply bindPhoneNumber(Req q) {
        User u = byMobile(q.param("mobile"));
        if (u == null || !u.pwdHash.equals(hash(u.mobile, q.param("password")))) return fail(1, "手机号或密码错误");
        addOauth(u, q.param("platformType"), q.param("openId"), q.param("nickName"));
        return ok();
    }

    private Reply bindPhoneNumberByCode(Req q) {
        String mobile = q.param("mobile");
        if (!checkSms(mobile, q.param("code"))) return fail(1, "验证码错误或已过期");
        User u = byMobile(mobile);
        if (u == null) u = addUser(mobile, q.param("password"), q.param("nickName"));
        addOauth(u, q.param("platformType"), q.param("openId"), q.param("nickName"));
        return ok();
    }

    private Reply bindPhoneNumberByToken(Req q) {
        User u = tokens.get(q.param("bindToken"));
        if (u == null) return fail(401, "登录已过期，请重新登录");
        String mobile = q.param("mobile");
        if (!checkSms(mobile, q.param("code"))) return fail(1, "验证码错误或已过期");
        if (byMobile(mobile) != null && byMobile(mobile) != u) return fail(2, "该手机号已注册用户");
        u.mobile = mobile;
        u.pwdHash = hash(mobile, q.param("password"));
        if (!q.param("nickName").isEmpty()) u.nickname = q.param("nickName");
        return loginReply(u);
    }

    private void addOauth(User u, String platform, String openId, String nick) {
        if (openId.isEmpty()) return;
        for (Map<String, Object> o : u.oauth) if (openId.equals(o.get("open_id"))) return;
        u.oauth.add(Json.obj("id", ++nextId, "platform_type", platform, "open_id", openId, "nickname", nick));
    }

    private Reply logout(Req q, User u) {
        tokens.remove(q.param("token"));
        return ok();
    }

    private Reply userInfo(Req q, User u) {
        Map<String, Object> info = Json.obj("id", u.id, "nickname", u.nickname, "mobile", u.mobile, "email", u.email,
                "auth_info", Json.obj("has_auth", u.hasAuth ? 1 : 0, "truename", u.truename, "id_card", mask(u.idCard)),
                "cs_info", Json.obj("qq", Json.obj("id", "800012345")),   // the operators' ad consultant
                "sub_user", Json.obj("media_privilege", 1, "account_privilege", 1, "sub_uid", 0));
        Map<String, Object> m = Json.obj("errcode", 0, "msg", "ok");
        m.putAll(info);
        m.put("data", info);
        return Reply.json(m);
    }

    private static String mask(String id) {
        return id.length() < 8 ? id : id.substring(0, 4) + "**********" + id.substring(id.length() - 4);
    }

    private Reply mobileCode(Req q, User u) {
        if (!mobileOk(q.param("mobile"))) return fail(1, "请输入正确的手机号");
        newSms(q.param("mobile"));
        return ok("msg", "验证码已发送");
    }

    private Reply mobileCode1(Req q, User u) {
        newSms(u.mobile);
        return ok("msg", "验证码已发送至" + u.mobile.substring(0, 3) + "****" + u.mobile.substring(7));
    }

    private Reply mobileCode2(Req q, User u) {
        String m = q.param("newMobile");
        if (!mobileOk(m)) return fail(1, "请输入正确的手机号");
        if (byMobile(m) != null) return fail(2, "该手机号已绑定其他账号");
        newSms(m);
        return ok("msg", "验证码已发送");
    }

    /** Checks the code sent to the user's own number, without spending it (changemobileAction spends it). */
    private Reply checkVerifyCode(Req q, User u) {
        Object[] c = sms.get(u.mobile);
        boolean good = c != null && c[0].equals(q.param("code").trim()) && Json.now() - (Long) c[1] <= 600;
        return ok("result", good, "msg", good ? "ok" : "验证码错误");
    }

    private Reply changeMobile(Req q, User u) {
        String m = q.param("newMobile");
        if (byMobile(m) != null) return Reply.json(Json.obj("errcode", 2, "msg", "该手机号已绑定其他账号", "result", false));
        if (!checkSms(u.mobile, q.param("oldCode"))) return Reply.json(Json.obj("errcode", 1, "msg", "原手机验证码错误", "result", false));
        if (!checkSms(m, q.param("code"))) return Reply.json(Json.obj("errcode", 1, "msg", "新手机验证码错误", "result", false));
        u.mobile = m;
        return ok("result", true, "mobile", m);
    }

    private Reply authIdentity(Req q, User u) {
        String name = q.param("trueName"), id = q.param("idCard");
        if (name.isEmpty() || !id.matches("\\d{17}[\\dXx]")) return fail(1, "请填写正确的姓名和身份证号");
        u.truename = name;
        u.idCard = id;
        u.hasAuth = true;
        return ok("msg", "认证成功");
    }

    private Reply bindOauth(Req q, User u) {
        for (User other : users)
            if (other != u) for (Map<String, Object> o : other.oauth)
                if (q.param("openId").equals(o.get("open_id"))) return fail(1, "该账号已绑定其他用户");
        if (q.param("openId").isEmpty()) return fail(1, "参数错误");
        addOauth(u, q.param("platformType"), q.param("openId"), q.param("nickName"));
        return ok("msg", "绑定成功");
    }

    private Reply unbindOauth(Req q, User u) {
        for (Map<String, Object> o : u.oauth)
            if (Json.text(o.get("id")).equals(q.param("id"))) {
                u.oauth.remove(o);
                return ok("msg", "解绑成功");
            }
        return fail(1, "没有这个绑定");
    }

    private Reply oauthList(Req q, User u) { return ok("data", new ArrayList<Object>(u.oauth)); }

    private Reply aloginToken(Req q, User u) {
        long ts = Json.now();
        return ok("token", Json.md5(u.id + ":" + ts + ":" + q.param("token")), "ts", ts);
    }

    private Reply pushToken(Req q, User u) {
        u.pushClientId = q.param("clientId");
        return ok();
    }

    private Reply addQuestion(Req q) {
        if (q.param("content").trim().isEmpty()) return fail(1, "请填写内容");
        User u = tokens.get(q.param("token"));
        questions.add(Json.obj("id", ++nextId, "user_id", u == null ? 0 : u.id, "client_id", q.param("clientId"), "content", q.param("content"),
                "contact", q.param("contact"), "kind", q.param("kind"), "ctime", Json.dateTime(Json.now())));
        return ok("msg", "提交成功");
    }

    // =================================================================== MP accounts

    private Map<String, Object> mpRow(User u, String originalUsername) {
        Map<String, Object> m = u.mpAccounts.get(originalUsername);
        if (m == null) u.mpAccounts.put(originalUsername, m = Json.obj("original_username", originalUsername));
        return m;
    }

    private Reply syncAccount(Req q, User u) {
        String o = q.param("originalUsername");
        if (o.isEmpty()) return fail(1, "参数错误");
        Map<String, Object> m = mpRow(u, o);
        m.put("user_name", q.param("userName"));
        m.put("nick_name", q.param("nickName"));
        m.put("fake_id", q.param("fakeId"));
        m.put("is_wx_verify", q.paramInt("isWxVerify", 0));
        m.put("is_vip", q.paramInt("isVip", 0));
        m.put("service_type", q.paramInt("serviceType", 0));
        m.put("ext", q.param("ext"));
        m.put("sync_time", Json.now());
        return ok();
    }

    private Reply syncAccountProperty(Req q, User u) {
        String o = q.param("originalUsername");
        if (o.isEmpty()) return fail(1, "参数错误");
        Map<String, Object> m = mpRow(u, o);
        for (String k : new String[]{"totalFansNum", "maleFansNum", "femaleFansNum", "locationInfo", "contractorInfo", "introSignature"})
            m.put(k, q.param(k));
        return ok();
    }

    private Reply saveMpSession(Req q, User u) {
        if (q.param("originalUsername").isEmpty() || q.param("mpToken").isEmpty()) return fail(1, "参数错误");
        u.mpSessions.put(q.param("originalUsername"), Json.obj("token", q.param("mpToken"), "cookie", q.param("cookie"), "time", Json.now()));
        return ok();
    }

    /** The MP session saved earlier for an account, if the MP platform still accepts it. */
    private Reply getMpSession(Req q, User u) {
        Map<String, Object> s = u.mpSessions.get(q.param("originalUsername"));
        if (s == null) return fail(1, "没有保存的登录信息");
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        for (String part : Json.text(s.get("cookie")).split(";")) {
            int i = part.indexOf('=');
            if (i > 0) cookies.put(part.substring(0, i).trim(), part.substring(i + 1).trim());
        }
        Mp.Session ms = srv.mp.sessions.get(cookies.get("slave_sid"));
        if (ms == null || !ms.token.equals(s.get("token"))) {
            u.mpSessions.remove(q.param("originalUsername"));
            return fail(2, "登录信息已失效");
        }
        return ok("token", s.get("token"), "cookie", s.get("cookie"));
    }

    private Reply reportAccount(Req q, User u) {
        if (!u.mpAccounts.containsKey(q.param("originalUsername"))) return fail(1, "公众号未同步");
        mpRow(u, q.param("originalUsername")).put("report_time", Json.now());
        return ok();
    }

    private Reply removeMsgAccount(Req q, User u) {
        u.mpAccounts.remove(q.param("originalUsername"));
        u.mpSessions.remove(q.param("originalUsername"));
        return ok();
    }

    /** Confirms a pending MP QR login on the admin's behalf: the QR text carries the login's uuid. */
    private Reply fastLogin(Req q, User u) {
        String text = q.param("qrcodeText"), uuid = "";
        int i = text.indexOf("uuid=");
        if (i >= 0) uuid = text.substring(i + 5).split("&")[0];
        Mp.Pending p = srv.mp.scan(uuid, "confirm", "admin");
        if (p == null) return fail(1, "二维码已失效，请刷新后重试");
        return ok("msg", "已发送登录确认");
    }

    private Reply authQrcode(Req q, User u) {
        String uuid = Json.hex(12);
        authQrs.put(uuid, Json.obj("user", u.id, "status", 408, "account", null, "code", Json.hex(10)));
        return ok("uuid", uuid, "qrcode", "https://mp.weixin.qq.com/safe/safeqrcode?action=auth&uuid=" + uuid);
    }

    private Reply authQrImage(Req q) {
        return Reply.bytes("image/png", Png.qr(srv.baseUrl() + "/mp/debug/authscan?uuid=" + q.queryParam("uuid"), 300));
    }

    /** Polled by the app: 408 waiting, 404 scanned, 405 confirmed (with the vendor callback URL). */
    private Reply authAsk(Req q) {
        Map<String, Object> a = authQrs.get(q.param("uuid"));
        if (a == null) return Reply.json(Json.obj("errcode", 402, "msg", "qrcode expired"));
        int st = Json.toInt(a.get("status"), 408);
        if (st != 405) return Reply.json(Json.obj("errcode", st));
        return Reply.json(Json.obj("errcode", 405, "confirm_resp", Json.obj("redirect_uri",
                "http://www.vendor.example/cgi-bin/componentauth?auth_code=" + a.get("code") + "&uuid=" + q.param("uuid"))));
    }

    private Reply dAuthScan(Req q) {
        Map<String, Object> a = authQrs.get(q.param("uuid"));
        Mp.Account acc = srv.mp.account(q.param("username"));
        if (a == null || acc == null) return Reply.json(Json.obj("ret", 1, "msg", "no such qrcode or account"));
        a.put("account", acc.originalUsername);
        a.put("status", "scan".equals(q.param("step")) ? 404 : 405);
        return Reply.json(Json.obj("ret", 0, "status", a.get("status")));
    }

    /** The vendor callback: the auth code names the MP account the admin authorized. */
    private Reply authConfirm(Req q, User u) {
        Map<String, Object> a = authQrs.get(q.param("uuid"));
        if (a == null || Json.toInt(a.get("status"), 0) != 405 || !Json.text(a.get("code")).equals(q.param("auth")) || Json.toInt(a.get("user"), 0) != u.id)
            return fail(1, "授权失败，请重新扫码");
        authQrs.remove(q.param("uuid"));
        Mp.Account acc = srv.mp.account(Json.text(a.get("account")));
        Map<String, Object> row = u.authorized.get(acc.originalUsername);
        if (row == null)
            u.authorized.put(acc.originalUsername, row = Json.obj("id", ++nextId, "wx_origin_id", acc.originalUsername, "biz", acc.biz,
                    "nick_name", acc.nickname, "fake_id", acc.fakeId, "is_wx_verify", acc.verify, "service_type", acc.serviceType,
                    "reauth", 0, "auth_time", Json.now()));
        row.put("reauth", 0);
        return ok("wx_origin_id", acc.originalUsername, "auth_id", row.get("id"), "msg", "授权成功");
    }

    private Reply authOf(Req q, User u) {
        Map<String, Object> row = u.authorized.get(q.param("originalUsername"));
        return ok("account", row == null ? Json.list() : row);   // not authorized: an empty array, as the callers test
    }

    /** Authorized accounts, with the name, WeChat id and avatar the authorization list shows. */
    private Reply authList(Req q, User u) {
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> row : u.authorized.values()) {
            Map<String, Object> r = new LinkedHashMap<String, Object>(row);
            Mp.Account acc = srv.mp.account(Json.text(row.get("wx_origin_id")));
            r.put("name", acc == null ? row.get("nick_name") : acc.nickname);
            r.put("wx_alias", acc == null ? "" : acc.alias);
            r.put("avatar", acc == null ? "" : "https://mp.weixin.qq.com/misc/getheadimg?fakeid=" + acc.fakeId);
            l.add(r);
        }
        return ok("data", l);
    }

    // =================================================================== cloud accounts & materials

    private Reply addMapAccount(Req q, User u) {
        List<Object> ids = Json.parseList(q.param("originIds")), names = Json.parseList(q.param("loginNames")),
                pass = Json.parseList(q.param("loginPass")), nicks = Json.parseList(q.param("nickNames"));
        if (ids.isEmpty() || ids.size() != names.size() || ids.size() != pass.size()) return fail(1, "参数错误");
        for (int i = 0; i < ids.size(); i++) {
            Map<String, Object> row = null;
            for (Map<String, Object> r : u.cloudAccounts) if (Json.text(ids.get(i)).equals(r.get("mp_id"))) row = r;
            if (row == null) u.cloudAccounts.add(row = Json.obj("id", ++nextId, "mp_id", Json.text(ids.get(i))));
            row.put("mp_username", Json.text(names.get(i)));
            row.put("mp_password", Json.text(pass.get(i)));
            row.put("mp_nickname", i < nicks.size() ? Json.text(nicks.get(i)) : "");
            row.put("update_time", Json.now());
        }
        return ok("total", u.cloudAccounts.size());
    }

    private Reply cloudAccountList(Req q, User u) {
        int page = Math.max(1, q.paramInt("page", 1)), size = 100;
        return ok("total", u.cloudAccounts.size(), "data", Json.page(new ArrayList<Object>(u.cloudAccounts), (page - 1) * size, size));
    }

    private Reply deleteMapAccount(Req q, User u) {
        List<Object> ids = Json.parseList(q.param("ids"));
        int n = 0;
        for (Object id : ids)
            for (int i = u.cloudAccounts.size() - 1; i >= 0; i--)
                if (Json.text(u.cloudAccounts.get(i).get("id")).equals(Json.text(id))) { u.cloudAccounts.remove(i); n++; }
        if (n == 0) return fail(1, "没有要删除的账号");
        return ok("deleted", n);
    }

    private Map<String, Object> cloud(User u, String id) {
        for (Map<String, Object> m : u.cloudMaterials) if (Json.text(m.get("id")).equals(id)) return m;
        return null;
    }

    /** Articles of a cloud material in the shape downloadCloudMatertial / getCloudMaterial give. */
    private List<Object> cloudArticles(Map<String, Object> m) {
        List<Object> l = new ArrayList<Object>();
        int i = 0;
        for (Object o : Json.parseList(Json.text(m.get("articles")))) {
            @SuppressWarnings("unchecked") Map<String, Object> a = (Map<String, Object>) o;
            l.add(Json.obj("id", Json.text(m.get("id")) + "_" + i++, "title", Json.text(a.get("title")), "author", Json.text(a.get("author")),
                    "digest", Json.text(a.get("digest")), "content", Json.text(a.get("content")), "fileid", "",
                    "show_cover_pic", Json.toInt(a.get("show_cover_pic"), 0), "sourceurl", Json.text(a.get("sourceurl")),
                    "thumb_image", Json.text(a.get("thumb_image")), "article_url", Json.text(a.get("article_url"))));
        }
        return l;
    }

    private Reply cloudCreate(Req q, User u) {
        if (Json.parseList(q.param("articles")).isEmpty()) return fail(1, "素材没有文章");
        Map<String, Object> m = Json.obj("id", ++nextId, "articles", q.param("articles"), "create_time", q.paramLong("createTime", 0) > 0 ? q.paramLong("createTime", 0) / 1000 : Json.now(),
                "update_time", Json.now());
        u.cloudMaterials.add(m);
        return ok("id", m.get("id"), "resp", "ok");
    }

    private Reply cloudUpdate(Req q, User u) {
        Map<String, Object> m = cloud(u, q.param("cloudId"));
        if (m == null) return fail(2, "云端素材不存在");
        if (Json.parseList(q.param("articles")).isEmpty()) return fail(1, "素材没有文章");
        m.put("articles", q.param("articles"));
        m.put("update_time", Json.now());
        return ok("id", m.get("id"), "resp", "ok");
    }

    private Reply cloudList(Req q, User u) {
        String kw = q.param("keyword");
        List<Object> rows = new ArrayList<Object>();
        for (int i = u.cloudMaterials.size() - 1; i >= 0; i--) {
            Map<String, Object> m = u.cloudMaterials.get(i);
            List<Object> arts = cloudArticles(m);
            boolean hit = kw.isEmpty();
            for (Object a : arts) if (Json.text(((Map<?, ?>) a).get("title")).contains(kw)) hit = true;
            if (!hit || arts.isEmpty()) continue;
            Map<?, ?> first = (Map<?, ?>) arts.get(0);
            rows.add(Json.obj("news", Json.obj("id", m.get("id"), "title", first.get("title"), "thumb_image", first.get("thumb_image"),
                    "create_time", m.get("create_time")), "article", arts));
        }
        int page = Math.max(1, q.paramInt("page", 1)), size = Math.max(1, q.paramInt("pageSize", 10));
        return ok("totalCount", rows.size(), "data", Json.page(rows, (page - 1) * size, size));
    }

    private Reply cloudDownload(Req q, User u) {
        Map<String, Object> m = cloud(u, q.param("cloudId"));
        if (m == null) return fail(2, "云端素材不存在");
        return ok("data", cloudArticles(m));
    }

    private Reply cloudDelete(Req q, User u) {
        Map<String, Object> m = cloud(u, q.param("cloudId"));
        if (m == null) return fail(2, "云端素材不存在");
        u.cloudMaterials.remove(m);
        return ok();
    }

    // =================================================================== notices

    private Reply notices(Req q) {
        User u = tokens.get(q.param("token"));
        List<Object> l = new ArrayList<Object>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Map<String, Object> n = new LinkedHashMap<String, Object>(notices.get(i));
            n.put("is_read", u != null && u.readNotices.contains(Json.toInt(n.get("id"), 0)) ? 1 : 0);
            l.add(n);
        }
        int page = Math.max(1, q.paramInt("page", 1));
        return ok("data", Json.page(l, (page - 1) * 20, 20), "totalCount", l.size());
    }

    private Reply noticeRead(Req q, User u) {
        u.readNotices.add(q.paramInt("noticeId", -1));
        return ok();
    }

    private Reply noticeFlush(Req q, User u) {
        for (Map<String, Object> n : notices) u.readNotices.add(Json.toInt(n.get("id"), 0));
        return ok();
    }

    // =================================================================== templates and phrases

    private Reply templateInfo(Req q, User u) {
        Map<String, Object> t = u.templates.get(q.param("originalUsername"));
        if (t == null) t = Json.obj("follow_guide", "", "signature", "", "read_source_guide", "", "source_url", "");
        return Reply.json(Json.obj("errcode", 0, "message", "ok", "msg", "ok", "data", Json.toJson(t)));
    }

    private Reply templateSave(Req q, User u) {
        if (q.param("originalUsername").isEmpty()) return fail(1, "参数错误");
        u.templates.put(q.param("originalUsername"), Json.obj("follow_guide", q.param("followGuide"), "signature", q.param("signature"),
                "read_source_guide", q.param("readSourceGuide"), "source_url", q.param("sourceUrl")));
        return ok();
    }

    private Reply templateList(Req q) {
        int cat = q.paramInt("categoryId", 0), page = Math.max(1, q.paramInt("page", 1));
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> s : styles) if (cat == 0 || Json.toInt(s.get("category_id"), 0) == cat) l.add(s);
        return ok("data", Json.page(l, (page - 1) * 20, 20), "totalCount", l.size());
    }

    private List<Map<String, Object>> phrasesOf(User u, String rawId) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : u.phrases) if (rawId.isEmpty() || rawId.equals(p.get("raw_id"))) l.add(p);
        Collections.sort(l, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) { return Json.toInt(x.get("sort"), 0) - Json.toInt(y.get("sort"), 0); }
        });
        return l;
    }

    private Reply phraseList(Req q, User u) { return ok("data", new ArrayList<Object>(phrasesOf(u, q.param("rawId")))); }

    private Reply phraseAdd(Req q, User u) {
        if (q.param("content").trim().isEmpty()) return fail(1, "内容不能为空");
        Map<String, Object> p = Json.obj("id", ++nextId, "content", q.param("content"), "raw_id", q.param("rawId"), "user_id", u.id,
                "sort", phrasesOf(u, q.param("rawId")).size() + 1);
        u.phrases.add(p);
        return ok("id", p.get("id"), "data", p);
    }

    private Map<String, Object> phrase(User u, String id) {
        for (Map<String, Object> p : u.phrases) if (Json.text(p.get("id")).equals(id)) return p;
        return null;
    }

    private Reply phraseEdit(Req q, User u) {
        Map<String, Object> p = phrase(u, q.param("id"));
        if (p == null) return fail(1, "常用语不存在");
        if (q.param("content").trim().isEmpty()) return fail(1, "内容不能为空");
        p.put("content", q.param("content"));
        return ok("data", p);
    }

    private Reply phraseSort(Req q, User u) {
        List<Object> ids = Json.parseList(q.param("ids")), sorts = Json.parseList(q.param("sorts"));
        if (ids.size() != sorts.size()) return fail(1, "参数错误");
        for (int i = 0; i < ids.size(); i++) {
            Map<String, Object> p = phrase(u, Json.text(ids.get(i)));
            if (p == null) return fail(1, "常用语不存在");
            p.put("sort", Json.toInt(sorts.get(i), 0));
        }
        return ok();
    }

    private Reply phraseDelete(Req q, User u) {
        Map<String, Object> p = phrase(u, q.param("id"));
        if (p == null) return fail(1, "常用语不存在");
        u.phrases.remove(p);
        return ok();
    }

    // =================================================================== *.example URLs

    private static final List<String> VIOLATION_TYPES = Arrays.asList("谣言", "色情低俗", "侵权", "诱导分享", "违规广告", "其他");

    private Reply violationTypes(Req q) {
        List<Object> l = new ArrayList<Object>();
        for (int i = 0; i < VIOLATION_TYPES.size(); i++) l.add(Json.obj("code", i + 1, "name", VIOLATION_TYPES.get(i)));
        return Reply.json(l);
    }

    private Reply version(Req q) { return Reply.json(release); }

    private Reply versionWrapped(Req q) { return Reply.json(Json.obj("errcode", 0, "data", release)); }

    // =================================================================== debug routes

    private Reply dUser(Req q) {
        if (!mobileOk(q.param("mobile")) || q.param("password").isEmpty()) return Reply.json(Json.obj("ret", 1, "msg", "mobile (11 digits) and password needed"));
        User u = byMobile(q.param("mobile"));
        if (u == null) u = addUser(q.param("mobile"), q.param("password"), q.param("nickname"));
        return Reply.json(Json.obj("ret", 0, "id", u.id, "mobile", u.mobile, "nickname", u.nickname));
    }

    private Reply dSms(Req q) {
        String c = lastSmsCode(q.param("mobile"));
        return Reply.json(Json.obj("ret", c == null ? 1 : 0, "code", c));
    }

    private Reply dNotice(Req q) {
        Map<String, Object> n = addNotice(q.param("title"), q.param("content"), q.paramInt("type", 2), q.param("version"), q.param("url_android"));
        return Reply.json(Json.obj("ret", 0, "id", n.get("id")));
    }

    private Reply dStyle(Req q) {
        if (q.param("style").isEmpty()) return Reply.json(Json.obj("ret", 1, "msg", "style needed"));
        Map<String, Object> s = Json.obj("id", ++nextId, "category_id", q.paramInt("categoryId", 1), "style", q.param("style"));
        styles.add(s);
        return Reply.json(Json.obj("ret", 0, "id", s.get("id")));
    }

    private Reply dRelease(Req q) {
        release = Json.obj("version", q.param("version"), "version_code", q.paramInt("version_code", 0), "package_path", q.param("package_path"), "msg", q.param("msg"));
        return Reply.json(Json.obj("ret", 0));
    }

    private Reply dQuestions(Req q) { return Reply.json(Json.obj("ret", 0, "data", questions)); }
}
