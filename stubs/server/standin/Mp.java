/*
 * Stand-in for the WeChat MP web platform (https://mp.weixin.qq.com, served under /mp; images of
 * its CDN under /res/mmbiz, voices under /res/voice). Keeps MP accounts, login sessions (cookie
 * slave_sid + token), pending QR logins, fans, tags, messages, materials, uploaded files, mass
 * sends, timed sends, comments and read events in memory, and answers with JSON in the platform's
 * shape (base_resp.ret, JSON-in-string fields where the app expects them). Analytics are computed
 * from the stored records.
 *
 * Seeding / outside-world actions (routes and Java methods, for tests and tries):
 *   POST /debug/mp/account   username,password,nickname[,alias,scan=1|0,service_type,verify,protocol=1|0,protect_status,user_category]
 *                            -> addMpAccount(user, pwd, nick)
 *   GET  /mp/debug/scan?uuid=&step=scan|confirm|cancel|authorize&role=admin|operator  (the admin's phone) -> scan(uuid, step, role)
 *   GET  /debug/mp/pending?username=     latest pending QR login uuid -> pendingUuid(username)
 *   GET  /debug/mp/captcha?username=     last captcha digits shown for that login name -> lastCaptcha(username)
 *   POST /debug/mp/fan       username,nickname[,sex,province,city,platform,source,create_time] -> addFan(...)
 *   POST /debug/mp/unfollow  username,openid
 *   POST /debug/mp/message   username,openid,content[,type=1|2|3]  (a fan writes) -> fanSends(...)
 *   POST /debug/mp/read      username,msgid[,idx,openid,scene,kind=read|share|fav|ori,time,depth=0-100 %]  (a reader opens a sent article)
 *   POST /debug/mp/comment   username,msgid,idx,openid,content  (a reader comments)
 *   POST /debug/mp/expire    username  (drops that account's sessions: the app must log in again)
 *   POST /debug/mp/tick      runs timed sends that are due
 *   POST /debug/mp/notify    username,title,content  (a system notice of the platform to the account)
 */
package standin;

import standin.StandInServer.Handler;
import standin.StandInServer.Part;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Mp {

    /** Handler of a route that needs a logged-in MP session (cookie slave_sid + matching token). */
    interface Action { Reply handle(Req q, Session s) throws Exception; }

    /** One MP account (公众号) with everything the platform keeps for it. */
    public static class Account {
        public String username, pwdMd5, nickname, alias, originalUsername, fakeId, biz;
        public String signature = "", location = "", contractor = "", mobile = "", status = "normal";
        public int verify = 0, serviceType = 1, userCategory = 2, protectStatus = 1, isVip = 0;
        public boolean scan = true, protocolSigned = true, captcha = false;
        int failures;
        final List<Map<String, Object>> fans = new ArrayList<Map<String, Object>>();
        final Map<Integer, String> tags = new LinkedHashMap<Integer, String>();
        int nextTag = 100;
        final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
        final Map<Long, Map<String, Object>> appmsgs = new LinkedHashMap<Long, Map<String, Object>>();
        final List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> voices = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> history = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> timed = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> reads = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        final Map<Long, Integer> copyrightChecks = new LinkedHashMap<Long, Integer>();
        final List<Map<String, Object>> notifications = new ArrayList<Map<String, Object>>();
        public int publisherStatus = 0;
        int adMode = 0;
        String adCategories = "";
    }

    /** A logged-in web session. */
    public static class Session {
        public String sid, token, mediaTicket;
        public Account acc;
    }

    /** A password login waiting for the admin's QR confirmation. */
    public static class Pending {
        public String uuid;
        public Account acc;
        public int status;          // 0 waiting, 4 scanned, 1 confirmed, 2 cancelled
        public int userCategory;    // 1 = operator (needs the admin's authorisation), 2 = admin
        public boolean authorized;
        public long created;
    }

    private final StandInServer srv;
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    final Map<String, Pending> pendings = new LinkedHashMap<String, Pending>();
    private final Map<String, String> captchas = new LinkedHashMap<String, String>();     // sig cookie -> digits
    private final Map<String, String> captchaByUser = new LinkedHashMap<String, String>(); // login name -> digits
    /** Stored bytes of uploaded / generated media: key -> [contentType, bytes]. */
    final Map<String, Object[]> media = new LinkedHashMap<String, Object[]>();
    /** Confirmed protection QR uuids (FunctionRoutes) -> login name: each lets one send of a protected account through. */
    final Map<String, String> protectCodes = new LinkedHashMap<String, String>();
    private long seq = 200000000L;

    Mp(StandInServer srv) { this.srv = srv; }

    long nextId() { return ++seq; }

    // =================================================================== routes

    void register() {
        // login (SERVERS.md 3.1)
        open("/mp/cgi-bin/verifycode", this::verifycode);
        open("/mp/cgi-bin/bizlogin?action=startlogin", this::startlogin);
        open("/mp/cgi-bin/bizlogin?action=validate", this::validatePage);
        open("/mp/cgi-bin/bizlogin?action=login", this::bizlogin);
        open("/mp/cgi-bin/readtemplate", this::readtemplate);
        open("/mp/misc/faq", this::faq);
        open("/mp/cgi-bin/loginqrcode?action=getqrcode", this::getqrcode);
        open("/mp/cgi-bin/loginqrcode?action=ask", this::askqrcode);
        open("/mp/cgi-bin/loginauth?action=ask", this::loginauth);
        open("/mp/", this::root);
        open("/mp", this::root);
        open("/mp/debug/scan", this::dScan);
        auth("/mp/cgi-bin/logout", this::logout);
        auth("/mp/cgi-bin/home", this::home);
        auth("/mp/cgi-bin/settingpage", this::settingpage);
        auth("/mp/cgi-bin/user_tag?action=get_all_data", this::allData);
        auth("/mp/cgi-bin/sysnotify", this::sysnotify);
        auth("/mp/promotion/publisher/publisher_mgr", this::publisher);
        open("/mp/misc/getheadimg", this::headimg);
        open("/mp/misc/getqrcode", this::accountQr);
        open("/open/qr/code", this::openQr);
        open("/open/qr/code/", this::openQr);
        // fans and tags (3.4, 2.1)
        auth("/mp/cgi-bin/user_tag?action=get_user_list", this::userList);
        auth("/mp/cgi-bin/user_tag?action=search", this::userSearch);
        auth("/mp/cgi-bin/user_tag?action=create_group", this::tagCreate);
        auth("/mp/cgi-bin/user_tag?action=rename_group", this::tagRename);
        auth("/mp/cgi-bin/user_tag?action=del_group", this::tagDelete);
        auth("/mp/cgi-bin/user_tag?action=add_mark", this::fanRemark);
        auth("/mp/cgi-bin/user_tag?action=batch_set_tag", this::fanSetTags);
        auth("/mp/cgi-bin/user_tag?action=del_tag", this::fanDelTag);
        auth("/mp/cgi-bin/user_tag?action=set_black", this::fanBlack);
        auth("/mp/cgi-bin/user_tag?action=cancle_black", this::fanUnblack);
        auth("/mp/cgi-bin/getcontactinfo", this::contactInfo);
        auth("/mp/cgi-bin/contactmanage", this::allData);
        // messages
        auth("/mp/cgi-bin/message", this::messageList);
        auth("/mp/cgi-bin/getnewmsgnum", this::newMsgNum);
        auth("/mp/cgi-bin/singlesendpage", this::singleSendPage);
        auth("/mp/cgi-bin/singlesend", this::singleSend);
        auth("/mp/cgi-bin/setstarmessage", this::starMessage);
        // materials (3.3)
        auth("/mp/cgi-bin/appmsg", this::appmsgList);
        auth("/mp/cgi-bin/appmsg?action=edit", this::appmsgEdit);
        auth("/mp/cgi-bin/appmsg?action=get_temp_url", this::appmsgTempUrl);
        auth("/mp/cgi-bin/appmsg?action=list_ex", this::appmsgListEx);
        auth("/mp/cgi-bin/operate_appmsg", this::appmsgSave);
        auth("/mp/cgi-bin/operate_appmsg?sub=create", this::appmsgSave);
        auth("/mp/cgi-bin/operate_appmsg?sub=update", this::appmsgSave);
        auth("/mp/cgi-bin/operate_appmsg?sub=del", this::appmsgDelete);
        auth("/mp/cgi-bin/operate_appmsg?sub=preview", this::appmsgPreview);
        auth("/mp/cgi-bin/filepage", this::filepage);
        auth("/mp/cgi-bin/filetransfer?action=upload_material", this::uploadMaterial);
        auth("/mp/cgi-bin/filetransfer?action=upload_cdn", this::uploadMaterial);
        auth("/mp/cgi-bin/filetransfer?action=bizmedia", this::uploadMedia);
        auth("/mp/cgi-bin/operate_voice?oper=create", this::voiceCreate);
        auth("/mp/cgi-bin/operate_voice?oper=voice_get", this::voiceGet);
        auth("/mp/cgi-bin/operate_voice?oper=delvoice", this::voiceDelete);
        auth("/mp/cgi-bin/operate_voice?oper=update", this::voiceUpdate);
        open("/mp/cgi-bin/getimgdata", this::imgData);
        open("/mp/cgi-bin/getvoicedata", this::voiceData);
        open("/mp/cgi-bin/getvideodata", this::voiceData);
        srv.routePrefix("/res/mmbiz/", this::cdn);
        open("/res/voice/getvoice", this::resVoice);
        open("/mp/s", this::article);
        srv.routePrefix("/mp/s/", this::article);
        // mass send (3.2)
        auth("/mp/cgi-bin/masssendpage", this::massPage);
        auth("/mp/cgi-bin/setprotocolsign", this::protocolSign);
        auth("/mp/cgi-bin/masssend", this::massSend);
        auth("/mp/cgi-bin/masssend?action=time_send", this::massSend);
        auth("/mp/cgi-bin/masssend?action=get_appmsg_copyright_stat", this::copyrightStat);
        auth("/mp/cgi-bin/masssend?action=check_ad", this::okAction);
        auth("/mp/cgi-bin/masssend?action=check_send_time", this::checkSendTime);
        auth("/mp/cgi-bin/masssendpage?action=history", this::history);
        auth("/mp/cgi-bin/masssendpage?action=delete", this::historyDelete);
        auth("/mp/cgi-bin/masssendpage?action=cancel_time_send", this::cancelTimeSend);
        auth("/mp/cgi-bin/newmasssendpage", this::newHistory);
        auth("/mp/cgi-bin/masssendmodify?action=edit", this::massModify);     // GET the sent article, POST its correction
        // comments
        auth("/mp/misc/appmsgcomment", this::commentAction);
        auth("/mp/misc/appmsgcomment?action=list_latest_comment", this::commentLatest);
        auth("/mp/misc/appmsgcomment?action=list_app_msg", this::commentLatest);
        auth("/mp/misc/appmsgcomment?action=list_comment", this::commentList);
        auth("/mp/misc/appmsgcomment?action=get_unread_appmsg_comment", this::commentUnread);
        auth("/mp/misc/appmsgcomment?action=set_can_comment", this::commentEnable);
        // analytics (3.5)
        auth("/mp/misc/useranalysis", this::userAnalysis);
        auth("/mp/misc/useranalysis?action=attr", this::userAttr);
        auth("/mp/misc/appmsganalysis?action=all", this::articleAll);
        auth("/mp/misc/appmsganalysis?action=report", this::articleReport);
        auth("/mp/misc/messageanalysis", this::msgAnalysis);
        auth("/mp/misc/messageanalysis?action=keyword", this::msgKeyword);
        // ad settings of the account
        auth("/mp/merchant/ad_seller_manager?action=get_ad_setting", this::adSetting);
        auth("/mp/merchant/ad_seller_manager?action=set_ad_setting", this::adSettingSet);
        // seeding / outside world
        open("/debug/mp/account", this::dAccount);
        open("/debug/mp/pending", this::dPending);
        open("/debug/mp/captcha", this::dCaptcha);
        open("/debug/mp/fan", this::dFan);
        open("/debug/mp/unfollow", this::dUnfollow);
        open("/debug/mp/message", this::dMessage);
        open("/debug/mp/read", this::dRead);
        open("/debug/mp/comment", this::dComment);
        open("/debug/mp/expire", this::dExpire);
        open("/debug/mp/tick", this::dTick);
        open("/debug/mp/notify", this::dNotify);
    }

    private void open(String key, Handler h) { srv.route(key, h); }

    /** A route that needs a session: cookie slave_sid must name a session and the token must match. */
    void auth(String key, final Action h) {
        srv.route(key, new Handler() {
            @Override
            public Reply handle(Req q) throws Exception {
                // A session found here stays valid until logout or /debug/mp/expire removes it. In
                // this stub no time limit ends it, while sessions of the real platform expire and
                // the user must log in again.
                Session s = sessions.get(q.cookie("slave_sid"));
                if (s == null) return err(200003, "invalid session");
                String t = q.queryParam("token");
                if (t.isEmpty()) t = q.formField("token");
                if (!t.equals(s.token)) return err(200040, "invalid csrf token");
                // Due timed sends are delivered only here, on any authenticated request of the
                // account, or through /debug/mp/tick. In this stub a timed send whose time has
                // passed stays pending until one of these happens; the real platform sends it at
                // its time whether or not anyone is logged in.
                tick(s.acc);
                return h.handle(q, s);
            }
        });
    }

    static Map<String, Object> base(int ret, String msg) { return Json.obj("ret", ret, "err_msg", msg); }

    static Reply err(int ret, String msg) { return Reply.json(Json.obj("base_resp", base(ret, msg))); }

    /** JSON reply with base_resp{ret:0} first, then the given key/value pairs. */
    static Reply ok(Object... kv) {
        Map<String, Object> m = Json.obj("base_resp", base(0, "ok"));
        m.putAll(Json.obj(kv));
        return Reply.json(m);
    }

    private Reply okAction(Req q, Session s) { return ok(); }

    // =================================================================== seeding API (Java)

    /** Creates an MP account that can log in with user/pwd (needs the admin's QR confirmation, like the real platform). */
    public Account addMpAccount(String user, String pwd, String nick) {
        synchronized (srv) { return addMpAccount0(user, pwd, nick); }
    }

    private Account addMpAccount0(String user, String pwd, String nick) {
        Account a = new Account();
        a.username = user;
        a.pwdMd5 = Json.md5(pwd.length() > 16 ? pwd.substring(0, 16) : pwd);
        a.nickname = nick;
        a.originalUsername = "gh_" + Json.hex(6);
        a.fakeId = String.valueOf(3000000000L + Json.RND.nextInt(900000000));
        a.alias = user.contains("@") ? user.substring(0, user.indexOf('@')) : user;
        a.biz = Base64.getEncoder().encodeToString(a.fakeId.getBytes(StandardCharsets.UTF_8));
        a.mobile = "138" + Json.digits(8);
        a.tags.put(0, "未分组");
        a.tags.put(1, "黑名单");
        a.tags.put(2, "星标组");
        accounts.put(user.toLowerCase(), a);
        return a;
    }

    /** The account whose login name, alias, original id, fake id or biz is key. */
    public Account account(String key) {
        if (key == null) return null;
        Account a = accounts.get(key.toLowerCase());
        if (a != null) return a;
        for (Account x : accounts.values())
            if (key.equals(x.alias) || key.equals(x.originalUsername) || key.equals(x.fakeId) || key.equals(x.biz)) return x;
        return null;
    }

    /** Plays the admin's phone on a pending QR login: step scan, confirm, cancel or authorize. */
    public Pending scan(String uuid, String step, String role) {
        synchronized (srv) { return scan0(uuid, step, role); }
    }

    private Pending scan0(String uuid, String step, String role) {
        Pending p = pendings.get(uuid);
        if (p == null) return null;
        p.userCategory = "operator".equals(role) ? 1 : p.acc.userCategory;
        if ("scan".equals(step)) p.status = 4;
        else if ("cancel".equals(step)) p.status = 2;
        else if ("authorize".equals(step)) p.authorized = true;
        else {
            p.status = 1;
            if (p.userCategory != 1) p.authorized = true;
        }
        return p;
    }

    /** uuid of the newest pending QR login of the account (null when none). */
    public String pendingUuid(String username) {
        synchronized (srv) {
            String last = null;
            for (Pending p : pendings.values()) if (p.acc == account(username)) last = p.uuid;
            return last;
        }
    }

    public String lastCaptcha(String username) { return captchaByUser.get(username); }

    /** The captcha digits shown under the sig cookie, spent by this call (null when none). */
    String takeCaptcha(String sig) { return captchas.remove(sig); }

    /** A logged-in web session of the account (its cookie slave_sid = sid, its token), as a finished login leaves. */
    public Session login(String username) {
        synchronized (srv) { return newSession(account(username)); }
    }

    /** A WeChat user follows the account; returns the fan record (user_openid ...). */
    public Map<String, Object> addFan(String username, String nickname, int sex, String province, String city) {
        synchronized (srv) { return addFan(account(username), nickname, sex, province, city, 2, 0, Json.now()); }
    }

    Map<String, Object> addFan(Account a, String nickname, int sex, String province, String city, int platform, int source, long time) {
        String openid = "o" + Json.letters(27);
        List<Object> groups = Json.list();
        Map<String, Object> f = Json.obj("user_openid", openid, "user_name", nickname, "user_remark", "",
                "user_create_time", time, "user_group_id", groups,
                "user_head_img", "https://mp.weixin.qq.com/misc/getheadimg?fakeid=" + openid,
                "_sex", sex, "_province", province, "_city", city, "_platform", platform, "_source", source,
                "_follow", time, "_cancel", 0L);
        a.fans.add(f);
        return f;
    }

    /** A fan writes to the account (type 1 text, 2 image, 3 voice); returns the message record. */
    public Map<String, Object> fanSends(String username, String openid, String content, int type) {
        synchronized (srv) { return fanSends0(username, openid, content, type); }
    }

    private Map<String, Object> fanSends0(String username, String openid, String content, int type) {
        Account a = account(username);
        Map<String, Object> f = fan(a, openid);
        if (f == null) throw new IllegalArgumentException("no fan " + openid);
        long id = nextId();
        Map<String, Object> m = Json.obj("id", id, "type", type, "fakeid", openid, "nick_name", f.get("user_name"),
                "date_time", Json.now(), "content", type == 1 ? content : "", "source", "", "msg_status", 4,
                "has_reply", 0, "refuse_reason", "", "multi_item", Json.list(), "to_uin", a.fakeId, "send_stat", Json.obj(),
                "title", "", "desc", "", "is_starred_msg", 0, "_dir", "in");
        if (type == 2) media.put("msg:" + id, new Object[]{"image/png", Png.block(openid + id, 120)});
        if (type == 3) {
            m.put("play_length", 3000);
            m.put("length", 3000);
            media.put("msg:" + id, new Object[]{"audio/mpeg", ("voice of " + openid).getBytes(StandardCharsets.UTF_8)});
        }
        a.messages.add(m);
        return m;
    }

    // =================================================================== login

    private Reply verifycode(Req q) {
        String digits = String.valueOf(1000 + Json.RND.nextInt(9000));
        String sig = q.cookie("sig");
        if (sig.isEmpty()) sig = Json.hex(12);
        captchas.put(sig, digits);
        captchaByUser.put(q.queryParam("username"), digits);
        return Reply.bytes("image/png", Png.captcha(digits)).cookie("sig", sig);
    }

    private Reply startlogin(Req q) {
        String user = q.param("username");
        Account a = account(user);
        if (a == null) return Reply.json(Json.obj("base_resp", base(200023, "account or password error"), "redirect_url", ""));
        if (a.captcha || a.failures >= 3) {
            String want = captchas.get(q.cookie("sig"));
            String got = q.param("imgcode");
            if (got.isEmpty() || want == null) return Reply.json(Json.obj("base_resp", base(200008, "need verify code"), "redirect_url", ""));
            captchas.remove(q.cookie("sig"));
            if (!got.equalsIgnoreCase(want)) return Reply.json(Json.obj("base_resp", base(200027, "verify code error"), "redirect_url", ""));
        }
        if (!a.pwdMd5.equalsIgnoreCase(q.param("pwd"))) {
            a.failures++;
            return Reply.json(Json.obj("base_resp", base(200023, "account or password error"), "redirect_url", ""));
        }
        a.failures = 0;
        if ("risk".equals(a.status))
            return Reply.json(Json.obj("base_resp", base(0, "ok"), "redirect_url", "/cgi-bin/readtemplate?t=user/validate_phone_tmpl&lang=zh_CN"));
        if ("frozen".equals(a.status))
            return Reply.json(Json.obj("base_resp", base(0, "ok"), "redirect_url", "/cgi-bin/readtemplate?t=home/force_check_fail_tmpl&lang=zh_CN"));
        if (a.scan) {
            Pending p = new Pending();
            p.uuid = Json.hex(16);
            p.acc = a;
            p.created = Json.now();
            p.userCategory = a.userCategory;
            pendings.put(p.uuid, p);
            return Reply.json(Json.obj("base_resp", base(0, "ok"),
                    "redirect_url", "/cgi-bin/bizlogin?action=validate&lang=zh_CN&account=" + enc(user)))
                    .cookie("uuid", p.uuid);
        }
        Session s = newSession(a);
        return sessionCookies(Reply.json(Json.obj("base_resp", base(0, "ok"), "redirect_url", homeUrl(s))), s);
    }

    Session newSession(Account a) {
        Session s = new Session();
        s.sid = Json.hex(20);
        s.token = String.valueOf(100000000 + Json.RND.nextInt(900000000));
        s.mediaTicket = Json.hex(20);
        s.acc = a;
        sessions.put(s.sid, s);
        return s;
    }

    static Reply sessionCookies(Reply r, Session s) {
        return r.cookie("slave_sid", s.sid).cookie("slave_user", s.acc.originalUsername).cookie("bizuin", s.acc.fakeId)
                .cookie("data_bizuin", s.acc.fakeId).cookie("data_ticket", s.mediaTicket);
    }

    static String homeUrl(Session s) { return "/cgi-bin/home?t=home/index&lang=zh_CN&token=" + s.token; }

    static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private Pending pending(Req q) { return pendings.get(q.cookie("uuid")); }

    private Reply validatePage(Req q) {
        Pending p = pending(q);
        if (p == null) return err(200003, "no login in progress");
        String alias = p.acc.alias == null ? "" : p.acc.alias;
        String masked = alias.length() <= 2 ? alias : alias.charAt(0) + "***" + alias.charAt(alias.length() - 1);
        if (!"json".equals(q.queryParam("f")))
            return Reply.html("<html><body>请用管理员 " + masked + " 的微信扫码确认登录</body></html>");
        return ok("bindalias", masked, "nick_name", p.acc.nickname);
    }

    private Reply readtemplate(Req q) {
        String t = q.queryParam("t");
        if (t.contains("force_check_fail")) return Reply.html("<html><body>帐号未验证主体身份，已被冻结</body></html>");
        return Reply.html("<html><body>" + t + "</body></html>");
    }

    private Reply faq(Req q) { return ok("faq_list", Json.list()); }

    private Reply getqrcode(Req q) {
        Pending p = pending(q);
        if (p == null) return err(200003, "no login in progress");
        // The QR image encodes this server's /mp/debug/scan link for the pending uuid, so opening
        // that link plays the admin's phone. The real platform's code is scanned with the WeChat
        // app instead.
        return Reply.bytes("image/png", Png.qr(srv.baseUrl() + "/mp/debug/scan?uuid=" + p.uuid, 430));
    }

    private Reply askqrcode(Req q) {
        Pending p = pending(q);
        if (p == null) return err(200003, "no login in progress");
        return ok("status", p.status, "user_category", p.status == 1 ? p.userCategory : 0);
    }

    private Reply loginauth(Req q) {
        Pending p = pending(q);
        if (p == null) return err(200003, "no login in progress");
        return ok("status", p.authorized ? 1 : 0);
    }

    private Reply bizlogin(Req q) {
        Pending p = pending(q);
        if (p == null) return err(200003, "no login in progress");
        if (p.status != 1 || !p.authorized) return err(-1, "login not confirmed");
        pendings.remove(p.uuid);
        Session s = newSession(p.acc);
        return sessionCookies(ok("redirect_url", homeUrl(s)), s).cookie("uuid", "EXPIRED");
    }

    /** GET https://mp.weixin.qq.com/ : a logged-in session is sent on to its home page with the token. */
    private Reply root(Req q) {
        Session s = sessions.get(q.cookie("slave_sid"));
        if (s == null) return Reply.html("<html><body>微信公众平台 登录</body></html>");
        return Reply.redirect("https://mp.weixin.qq.com" + homeUrl(s));
    }

    private Reply dScan(Req q) {
        Pending p = scan(q.param("uuid"), q.param("step").isEmpty() ? "confirm" : q.param("step"), q.param("role"));
        if (p == null) return Reply.json(Json.obj("ret", 1, "msg", "no such login"));
        return Reply.json(Json.obj("ret", 0, "status", p.status, "authorized", p.authorized, "account", p.acc.username));
    }

    private Reply logout(Req q, Session s) {
        sessions.remove(s.sid);
        return ok().cookie("slave_sid", "EXPIRED");
    }

    // =================================================================== account pages

    private Map<String, Object> userInfo(Account a) {
        return Json.obj("user_name", a.originalUsername, "nick_name", a.nickname, "fake_id", a.fakeId, "is_wx_verify", a.verify,
                "is_vip", a.isVip, "service_type", a.serviceType, "alias", a.alias, "mass_send_left", massLeft(a));
    }

    private Reply home(Req q, Session s) {
        Account a = s.acc;
        if (!"json".equals(q.queryParam("f"))) return Reply.html("<html><body>" + a.nickname + "</body></html>");
        long today = Json.day(Json.date(Json.now()), 0);
        int newMsg = 0, newComments = 0;
        for (Map<String, Object> m : a.messages) if ("in".equals(m.get("_dir")) && Json.toLong(m.get("date_time"), 0) >= today) newMsg++;
        for (Map<String, Object> c : a.comments) if (Json.toInt(c.get("_read"), 0) == 0) newComments++;
        List<Object> timed = new ArrayList<Object>();
        for (Map<String, Object> t : a.timed) timed.add(sentListItem(a, t));
        return ok("home_info", Json.obj("total_friend_cnt", following(a).size(), "new_msg_cnt", newMsg),
                "user_info", userInfo(a), "red_dot", Json.obj("new_comment_num", newComments),
                "timesend_msg", Json.toJson(Json.obj("sent_list", timed)));
    }

    private Reply settingpage(Req q, Session s) {
        Account a = s.acc;
        return Reply.json(Json.obj("base_resp", Json.obj("ret", 0, "err_msg", "ok", "media_ticket", s.mediaTicket),
                "setting_info", Json.obj("original_username", a.originalUsername, "username", a.alias, "nickname", a.nickname,
                        "total_fans_num", following(a).size(), "location_info", Json.obj("position", a.location),
                        "contractor_info", Json.obj("name", a.contractor), "intro", Json.obj("signature", a.signature),
                        "service_type", a.serviceType, "is_wx_verify", a.verify),
                "user_info", userInfo(a)));
    }

    private Reply allData(Req q, Session s) {
        Account a = s.acc;
        return Reply.json(Json.obj("base_resp", Json.obj("ret", 0, "err_msg", "ok", "media_ticket", s.mediaTicket),
                "media_ticket", s.mediaTicket, "user_info", userInfo(a), "group_info", Json.toJson(groupInfo(a)),
                "total_user_num", following(a).size()));
    }

    /** The platform's system notices to the account, newest first. */
    private Reply sysnotify(Req q, Session s) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(s.acc.notifications);
        Collections.reverse(l);
        List<Object> page = Json.pubAll(Json.page(l, q.paramInt("begin", 0), q.paramInt("count", 20)));
        return ok("List", page, "total_count", l.size());
    }

    private Reply publisher(Req q, Session s) {
        return ok("publisher_info", Json.obj("publisher_status", s.acc.publisherStatus, "fans_num", following(s.acc).size()),
                "publisher_status", s.acc.publisherStatus);
    }

    private Reply headimg(Req q) {
        String id = q.queryParam("fakeid");
        // Every fakeid gets a generated block picture, derived only from the id. The real platform
        // returns the user's own head image.
        return Reply.bytes("image/png", Png.block("head:" + id, 96));
    }

    private Reply accountQr(Req q) {
        Account a = account(q.queryParam("fakeid"));
        String name = a == null ? q.queryParam("fakeid") : a.alias;
        return Reply.bytes("image/png", Png.qr("http://weixin.qq.com/r/" + name, 258));
    }

    private Reply openQr(Req q) {
        return Reply.bytes("image/png", Png.qr("http://weixin.qq.com/r/" + q.queryParam("username"), 258));
    }

    // =================================================================== fans and tags

    List<Map<String, Object>> following(Account a) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : a.fans) if (Json.toLong(f.get("_cancel"), 0) == 0) l.add(f);
        return l;
    }

    static Map<String, Object> fan(Account a, String openid) {
        for (Map<String, Object> f : a.fans) if (f.get("user_openid").equals(openid)) return f;
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> tagsOf(Map<String, Object> f) { return (List<Object>) f.get("user_group_id"); }

    static boolean inTag(Map<String, Object> f, int tag) {
        for (Object o : tagsOf(f)) if (Json.toInt(o, -9) == tag) return true;
        return false;
    }

    private Map<String, Object> groupInfo(Account a) {
        List<Object> l = new ArrayList<Object>();
        List<Map<String, Object>> fans = following(a);
        for (Map.Entry<Integer, String> t : a.tags.entrySet()) {
            int n = 0;
            for (Map<String, Object> f : fans)
                if (t.getKey() == 0 ? tagsOf(f).isEmpty() : inTag(f, t.getKey())) n++;
            l.add(Json.obj("group_id", t.getKey(), "group_name", t.getValue(), "group_cnt", n));
        }
        return Json.obj("group_info_list", l);
    }

    /** Fans newest first; groupid -2 (or none) = all but the black list, else one tag. */
    private List<Map<String, Object>> fansOf(Account a, int groupid) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : following(a)) {
            if (groupid == -2 || groupid == -1) { if (!inTag(f, 1)) l.add(f); }
            else if (groupid == 0 ? tagsOf(f).isEmpty() : inTag(f, groupid)) l.add(f);
        }
        Collections.sort(l, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                return Long.compare(Json.toLong(y.get("user_create_time"), 0), Json.toLong(x.get("user_create_time"), 0));
            }
        });
        return l;
    }

    private Reply userList(Req q, Session s) {
        Account a = s.acc;
        int group = q.has("groupid") ? q.paramInt("groupid", -2) : q.paramInt("group_id", -2);
        List<Map<String, Object>> all = fansOf(a, group), out = new ArrayList<Map<String, Object>>();
        int limit = q.paramInt("limit", 20);
        String beginOpenid = q.queryParam("begin_openid");
        long beginTime = q.paramLong("begin_create_time", -1);
        boolean newer = "0".equals(q.queryParam("backfoward"));
        if (newer) {          // fans who followed at or after begin_create_time
            for (Map<String, Object> f : all) if (Json.toLong(f.get("user_create_time"), 0) >= beginTime) out.add(f);
        } else {              // the page after the cursor (newest first)
            int start = 0;
            if (!beginOpenid.isEmpty() && beginTime >= 0) {
                for (int i = 0; i < all.size(); i++)
                    if (all.get(i).get("user_openid").equals(beginOpenid)) start = i + 1;
                if (fan(a, beginOpenid) == null)
                    for (start = 0; start < all.size() && Json.toLong(all.get(start).get("user_create_time"), 0) >= beginTime; start++) { }
            }
            out = Json.page(all, start + q.paramInt("offset", 0), 0);
        }
        out = Json.page(out, 0, limit);
        return ok("group_info", Json.toJson(groupInfo(a)), "user_list", Json.obj("user_info_list", Json.pubAll(out)),
                "total_user_num", all.size());
    }

    private Reply userSearch(Req q, Session s) {
        String query = q.param("query");
        List<Map<String, Object>> hit = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : fansOf(s.acc, -2))
            if (Json.text(f.get("user_name")).contains(query) || Json.text(f.get("user_remark")).contains(query)) hit.add(f);
        int size = q.paramInt("pagesize", 20);
        return ok("total_user_num", hit.size(), "user_list", Json.obj("user_info_list", Json.pubAll(Json.page(hit, q.paramInt("pageidx", 0) * size, size))),
                "group_info", Json.toJson(groupInfo(s.acc)));
    }

    private Reply tagCreate(Req q, Session s) {
        String name = q.param("group_name");
        if (name.isEmpty()) return err(200002, "param error");
        for (String n : s.acc.tags.values()) if (n.equals(name)) return err(-1, "tag exists");
        int id = s.acc.nextTag++;
        s.acc.tags.put(id, name);
        return ok("group_id", id, "group_name", name);
    }

    private Reply tagRename(Req q, Session s) {
        int id = q.paramInt("groupid", -1);
        if (id < 100 || !s.acc.tags.containsKey(id) || q.param("group_name").isEmpty()) return err(200002, "param error");
        s.acc.tags.put(id, q.param("group_name"));
        return ok();
    }

    private Reply tagDelete(Req q, Session s) {
        int id = q.paramInt("groupid", -1);
        if (id < 100 || s.acc.tags.remove(id) == null) return err(200002, "param error");
        for (Map<String, Object> f : s.acc.fans) removeTag(f, id);
        return ok();
    }

    private static void removeTag(Map<String, Object> f, int id) {
        List<Object> l = tagsOf(f);
        for (int i = l.size() - 1; i >= 0; i--) if (Json.toInt(l.get(i), -9) == id) l.remove(i);
    }

    private List<Map<String, Object>> fansNamed(Account a, String csv) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (String id : csv.split("[|,]")) {
            Map<String, Object> f = fan(a, id.trim());
            if (f != null) l.add(f);
        }
        return l;
    }

    private Reply fanRemark(Req q, Session s) {
        Map<String, Object> f = fan(s.acc, q.param("user_openid"));
        if (f == null) return err(200002, "param error");
        f.put("user_remark", q.param("mark_name"));
        return ok();
    }

    private Reply fanSetTags(Req q, Session s) {
        String list = q.param("user_openid_list");
        if (list.isEmpty()) list = q.param("user_openid");
        List<Map<String, Object>> fans = fansNamed(s.acc, list);
        if (fans.isEmpty()) return err(200002, "param error");
        for (Map<String, Object> f : fans)
            for (String g : q.param("groupid_list").split("[|,]")) {
                int id = Json.toInt(g.trim(), -1);
                if (id > 0 && s.acc.tags.containsKey(id) && !inTag(f, id)) tagsOf(f).add(id);
            }
        return ok();
    }

    private Reply fanDelTag(Req q, Session s) {
        String list = q.param("user_openid_list");
        if (list.isEmpty()) list = q.param("user_openid");
        List<Map<String, Object>> fans = fansNamed(s.acc, list);
        if (fans.isEmpty()) return err(200002, "param error");
        for (Map<String, Object> f : fans)
            for (String g : q.param("groupid_list").split("[|,]")) removeTag(f, Json.toInt(g.trim(), -1));
        return ok();
    }

    private Reply fanBlack(Req q, Session s) {
        List<Map<String, Object>> fans = fansNamed(s.acc, q.param("user_openid_list"));
        if (fans.isEmpty()) return err(200002, "param error");
        for (Map<String, Object> f : fans) if (!inTag(f, 1)) tagsOf(f).add(1);
        return ok();
    }

    private Reply fanUnblack(Req q, Session s) {
        List<Map<String, Object>> fans = fansNamed(s.acc, q.param("user_openid_list"));
        if (fans.isEmpty()) return err(200002, "param error");
        for (Map<String, Object> f : fans) removeTag(f, 1);
        return ok();
    }

    private Reply contactInfo(Req q, Session s) {
        Map<String, Object> f = fan(s.acc, q.param("fakeid"));
        if (f == null) return err(200002, "param error");
        // The country is always 中国 in this stub, whatever the fan's province and city. The real
        // platform reports each fan's own country.
        return ok("contact_info", Json.obj("fake_id", f.get("user_openid"), "nick_name", f.get("user_name"),
                "remark_name", f.get("user_remark"), "gender", f.get("_sex"), "province", f.get("_province"),
                "city", f.get("_city"), "country", "中国", "group_id", tagsOf(f).isEmpty() ? 0 : tagsOf(f).get(0),
                "user_group_id", tagsOf(f), "create_time", f.get("user_create_time")));
    }

    // =================================================================== messages

    private List<Map<String, Object>> incoming(Account a) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (int i = a.messages.size() - 1; i >= 0; i--) if ("in".equals(a.messages.get(i).get("_dir"))) l.add(a.messages.get(i));
        return l;
    }

    private Reply messageList(Req q, Session s) {
        String action = q.queryParam("action");
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        long since = Json.now() - 86400L * Math.max(1, q.paramInt("day", 5));
        for (Map<String, Object> m : incoming(s.acc)) {
            if ("star".equals(action)) { if (Json.toInt(m.get("is_starred_msg"), 0) == 1) l.add(m); }
            else if ("search".equals(action)) { if (Json.text(m.get("content")).contains(q.queryParam("keyword")) || Json.text(m.get("nick_name")).contains(q.queryParam("keyword"))) l.add(m); }
            else if (Json.toLong(m.get("date_time"), 0) >= since) l.add(m);
        }
        long from = q.paramLong("frommsgid", 0);
        if (from > 0) {
            List<Map<String, Object>> older = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : l) if (Json.toLong(m.get("id"), 0) < from) older.add(m);
            l = Json.page(older, 0, q.paramInt("count", 20));
        } else {
            l = Json.page(l, q.paramInt("offset", 0), q.paramInt("count", 20));
        }
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> m : l) {
            Map<String, Object> v = Json.pub(m);
            Map<String, Object> f = fan(s.acc, Json.text(m.get("fakeid")));
            v.put("remark_name", f == null ? "" : f.get("user_remark"));
            v.put("wx_headimg_url", f == null ? "" : f.get("user_head_img"));
            items.add(v);
        }
        return ok("msg_items", Json.toJson(Json.obj("msg_item", items)), "total_count", l.size());
    }

    private Reply newMsgNum(Req q, Session s) {
        long last = q.paramLong("lastmsgid", 0);
        int n = 0;
        for (Map<String, Object> m : incoming(s.acc)) if (Json.toLong(m.get("id"), 0) > last) n++;
        return ok("newTotalMsgCount", n);
    }

    /** The conversation with one fan, newest first. */
    private List<Map<String, Object>> chat(Account a, String openid) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (int i = a.messages.size() - 1; i >= 0; i--) {
            Map<String, Object> m = a.messages.get(i);
            if (openid.equals(m.get("fakeid")) || openid.equals(m.get("to_uin")) && "out".equals(m.get("_dir"))) l.add(m);
        }
        return l;
    }

    private Reply singleSendPage(Req q, Session s) {
        String openid = q.queryParam("tofakeid");
        Map<String, Object> f = fan(s.acc, openid);
        if (f == null) return err(200002, "param error");
        List<Map<String, Object>> l = chat(s.acc, openid);
        if ("sync".equals(q.queryParam("action"))) {
            long last = q.paramLong("lastmsgid", 0);
            List<Map<String, Object>> newer = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : l) if (Json.toLong(m.get("id"), 0) > last) newer.add(m);
            l = newer;
        } else {
            l = Json.page(l, 0, 20);
        }
        return ok("page_info", Json.obj("msg_items", Json.obj("msg_item", Json.pubAll(l)), "to_nick_name", f.get("user_name"),
                "to_fakeid", openid, "to_remark_name", f.get("user_remark")));
    }

    private Reply singleSend(Req q, Session s) {
        Account a = s.acc;
        String openid = q.param("tofakeid");
        Map<String, Object> f = fan(a, openid);
        if (f == null || Json.toLong(f.get("_cancel"), 0) != 0 || inTag(f, 1)) return err(10700, "fan can not receive");
        long lastIn = 0;
        for (Map<String, Object> m : chat(a, openid)) if ("in".equals(m.get("_dir"))) { lastIn = Json.toLong(m.get("date_time"), 0); break; }
        if (Json.now() - lastIn > 48 * 3600) return err(10706, "out of response time limit");
        int type = q.paramInt("type", 1);
        long id = nextId();
        Map<String, Object> m = Json.obj("id", id, "type", type, "fakeid", a.fakeId, "nick_name", a.nickname, "date_time", Json.now(),
                "content", type == 1 ? q.param("content") : "", "to_uin", openid, "msg_status", 4, "source", "", "multi_item", Json.list(),
                "has_reply", 0, "_dir", "out");
        if (type == 2 || type == 3) m.put("file_id", q.param("fileid").isEmpty() ? q.param("file_id") : q.param("fileid"));
        if (type == 10) {
            Map<String, Object> app = a.appmsgs.get(q.paramLong("appmsgid", q.paramLong("app_id", 0)));
            if (app == null) return err(200002, "param error");
            m.put("multi_item", app.get("multi_item"));
            m.put("app_sub_type", 3);
        }
        a.messages.add(m);
        for (Map<String, Object> in : chat(a, openid)) if ("in".equals(in.get("_dir"))) in.put("has_reply", 1);
        return ok("msg_id", id);
    }

    private Reply starMessage(Req q, Session s) {
        long id = q.paramLong("msgid", -1);
        for (Map<String, Object> m : s.acc.messages)
            if (Json.toLong(m.get("id"), 0) == id) {
                m.put("is_starred_msg", "1".equals(q.param("value")) ? 1 : 0);
                return ok();
            }
        return err(200002, "param error");
    }

    // =================================================================== materials

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> articles(Map<String, Object> appmsg) { return (List<Map<String, Object>>) appmsg.get("multi_item"); }

    private List<Map<String, Object>> appmsgsOfType(Account a, int type) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : a.appmsgs.values()) if (Json.toInt(m.get("_type"), 10) == type) l.add(0, m);
        Collections.sort(l, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                return Long.compare(Json.toLong(y.get("update_time"), 0), Json.toLong(x.get("update_time"), 0));
            }
        });
        return l;
    }

    private Map<String, Object> appmsgView(Map<String, Object> m) {
        Map<String, Object> v = Json.pub(m);
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> art : articles(m)) items.add(Json.pub(art));
        v.put("multi_item", items);
        if (!items.isEmpty()) v.put("title", articles(m).get(0).get("title"));
        return v;
    }

    private Reply appmsgList(Req q, Session s) {
        int type = q.paramInt("type", 10);
        String query = q.param("query");
        List<Object> items = new ArrayList<Object>();
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : appmsgsOfType(s.acc, type == 15 ? 15 : 10)) {
            boolean hit = query.isEmpty();
            for (Map<String, Object> art : articles(m)) if (Json.text(art.get("title")).contains(query)) hit = true;
            if (hit) l.add(m);
        }
        for (Map<String, Object> m : Json.page(l, q.paramInt("begin", 0), q.paramInt("count", 10))) items.add(appmsgView(m));
        return ok("app_msg_info", Json.obj("item", items, "file_cnt", fileCnt(s.acc), "is_upload_cdn_ok", 1), "app_msg_cnt", l.size());
    }

    private Map<String, Object> fileCnt(Account a) {
        return Json.obj("total", a.appmsgs.size() + a.images.size() + a.voices.size(), "img_cnt", a.images.size(),
                "voice_cnt", a.voices.size(), "video_cnt", appmsgsOfType(a, 15).size(), "app_msg_cnt", appmsgsOfType(a, 10).size(),
                "commondity_msg_cnt", 0, "video_msg_cnt", 0, "short_video_cnt", 0, "app_msg_sent_cnt", a.history.size());
    }

    private Reply appmsgEdit(Req q, Session s) {
        Map<String, Object> m = s.acc.appmsgs.get(q.paramLong("appmsgid", -1));
        if (m == null) return err(200002, "param error");
        return ok("app_msg_info", Json.obj("item", Json.list(appmsgView(m))));
    }

    private Reply appmsgTempUrl(Req q, Session s) {
        Map<String, Object> m = s.acc.appmsgs.get(q.paramLong("appmsgid", -1));
        int idx = q.paramInt("itemidx", 1);
        if (m == null || idx < 1 || idx > articles(m).size()) return err(200002, "param error");
        return ok("temp_url", articleUrl(s.acc, Json.toLong(m.get("app_id"), 0), idx, true));
    }

    /** Articles sent by the account whose nick/fakeid is asked (link search of the editor). */
    private Reply appmsgListEx(Req q, Session s) {
        Account other = account(q.queryParam("fakeid"));
        List<Object> l = new ArrayList<Object>();
        if (other != null)
            for (int i = other.history.size() - 1; i >= 0; i--) {
                Map<String, Object> h = other.history.get(i);
                for (Map<String, Object> art : articles(h))
                    l.add(Json.obj("aid", h.get("id") + "_" + art.get("seq"), "title", art.get("title"), "link", art.get("content_url"),
                            "cover", art.get("cover"), "digest", art.get("digest"), "update_time", h.get("date_time")));
            }
        return ok("app_msg_list", Json.page(l, q.paramInt("begin", 0), q.paramInt("count", 10)), "app_msg_cnt", l.size());
    }

    String articleUrl(Account a, long mid, int idx, boolean temp) {
        String sn = Json.md5(a.biz + mid + idx);
        return "https://mp.weixin.qq.com/s?__biz=" + a.biz + "&mid=" + mid + "&idx=" + idx + "&sn=" + sn + (temp ? "&tempkey=1" : "");
    }

    private static final String[] ARTICLE_FIELDS = {"title", "content", "digest", "author", "fileid", "cdn_url", "cdn_235_1_url",
            "cdn_1_1_url", "show_cover_pic", "sourceurl", "need_open_comment", "only_fans_can_comment", "copyright_type",
            "can_reward", "reward_wording", "music_id", "video_id", "shortvideofileid", "free_content", "fee",
            "payforread_enabled", "insert_ad_mode", "categories_list", "writerid", "allow_reprint", "allow_reprint_modify",
            "ori_white_list", "reprint_permit_type", "original_article_type", "share_page_type", "guide_words",
            "source_article_type", "share_copyright_url", "share_imageinfo", "share_video_id", "share_voice_id", "is_share_copyright"};

    private static final Set<String> INT_FIELDS = new HashSet<String>(java.util.Arrays.asList("show_cover_pic", "need_open_comment",
            "only_fans_can_comment", "copyright_type", "can_reward", "fee", "payforread_enabled", "insert_ad_mode", "allow_reprint",
            "allow_reprint_modify", "reprint_permit_type", "share_page_type", "is_share_copyright"));

    private Reply appmsgSave(Req q, Session s) {
        Account a = s.acc;
        String sub = q.param("sub");
        int count = q.paramInt("count", 0);
        if (count <= 0) for (count = 0; q.has("title" + count); count++) { }
        if (count == 0 || count > 8) return err(200002, "param error");
        List<Map<String, Object>> arts = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < count; i++) {
            String title = q.param("title" + i);
            if (title.isEmpty()) return Reply.json(Json.obj("base_resp", base(-1, "title empty"), "ret", "-1"));
            if (title.length() > 64) return Reply.json(Json.obj("base_resp", base(10801, "title error"), "ret", "10801"));
            Map<String, Object> art = new LinkedHashMap<String, Object>();
            for (String k : ARTICLE_FIELDS) {   // only the fields sent: an article not declared original has no original_article_type
                boolean num = INT_FIELDS.contains(k);
                if (q.has(k + i)) art.put(k, num ? Json.toInt(q.param(k + i), 0) : q.param(k + i));
            }
            if (art.containsKey("sourceurl")) art.put("source_url", art.get("sourceurl"));
            String fileid = q.param("fileid" + i);
            art.put("file_id", fileid);
            String cover = q.param("cdn_url" + i);
            if (cover.isEmpty() && !fileid.isEmpty()) cover = cdnOf(a, fileid);
            art.put("cover", cover);
            art.put("cdn_url", cover);
            art.put("seq", i);
            art.put("itemidx", i + 1);
            arts.add(art);
        }
        long id;
        Map<String, Object> m;
        if ("update".equals(sub) || ("".equals(sub) && !q.param("AppMsgId").isEmpty())) {
            id = q.paramLong("AppMsgId", -1);
            m = a.appmsgs.get(id);
            if (m == null) return Reply.json(Json.obj("base_resp", base(200002, "param error"), "ret", "200002"));
        } else {
            id = nextId();
            m = Json.obj("app_id", id, "create_time", Json.now(), "_type", 10);
            a.appmsgs.put(id, m);
        }
        for (int i = 0; i < arts.size(); i++) arts.get(i).put("content_url", articleUrl(a, id, i + 1, true));
        m.put("multi_item", arts);
        m.put("update_time", Json.now());
        m.put("item_count", arts.size());
        return Reply.json(Json.obj("base_resp", base(0, "ok"), "ret", "0", "appMsgId", id));
    }

    private Reply appmsgDelete(Req q, Session s) {
        if (s.acc.appmsgs.remove(q.paramLong("AppMsgId", -1)) == null) return err(200002, "param error");
        return ok();
    }

    /** Preview to one WeChat user (the account's fan whose remark, nickname or openid is preusername). */
    private Reply appmsgPreview(Req q, Session s) {
        Map<String, Object> m = s.acc.appmsgs.get(q.paramLong("AppMsgId", -1));
        if (m == null) return err(200002, "param error");
        String who = q.param("preusername");
        for (Map<String, Object> f : following(s.acc))
            if (who.equals(f.get("user_remark")) || who.equals(f.get("user_name")) || who.equals(f.get("user_openid"))) return ok();
        if (!who.matches("[A-Za-z][-_A-Za-z0-9]{5,19}|\\d{5,11}")) return err(5000051, "invalid wechat id");
        return err(64503, "preview user not follow");
    }

    private String cdnOf(Account a, String fileid) {
        for (Map<String, Object> f : a.images) if (Json.text(f.get("file_id")).equals(fileid)) return Json.text(f.get("cdn_url"));
        return "";
    }

    private Reply filepage(Req q, Session s) {
        int type = q.paramInt("type", 2);
        List<Map<String, Object>> src = type == 3 ? s.acc.voices : s.acc.images;
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        int group = q.paramInt("group_id", -1);
        for (int i = src.size() - 1; i >= 0; i--) if (group < 0 || Json.toInt(src.get(i).get("group_id"), 0) == group) l.add(src.get(i));
        List<Object> page = Json.pubAll(Json.page(l, q.paramInt("begin", 0), q.paramInt("count", 10)));
        return ok("page_info", Json.obj("file_item", page, "file_cnt", fileCnt(s.acc), "type", type,
                "file_group_list", Json.obj("file_group", Json.list(Json.obj("id", 1, "name", "未分组", "count", src.size())))));
    }

    private Reply uploadMaterial(Req q, Session s) {
        Part p = q.files.get("file");
        if (p == null || p.data.length == 0) return err(200002, "no file");
        String ticket = q.queryParam("ticket");
        if (!ticket.isEmpty() && !ticket.equals(s.mediaTicket)) return err(-1, "invalid ticket");
        long id = nextId();
        String key = "img" + id;
        media.put(key, new Object[]{p.type == null ? "image/png" : p.type, p.data});
        String url = "https://res.wx.qq.com/mmbiz/" + key;
        Map<String, Object> f = Json.obj("file_id", id, "name", p.filename, "size", p.data.length / 1024 + " K",
                "update_time", Json.now(), "cdn_url", url, "img_format", ext(p.filename), "group_id", q.paramInt("groupid", 1));   // 1: the group 未分组
        if ("upload_material".equals(q.queryParam("action"))) s.acc.images.add(f);
        return ok("content", String.valueOf(id), "cdn_url", url, "location", "bizfile", "type", "image");
    }

    private Reply uploadMedia(Req q, Session s) {
        Part p = q.files.get("file");
        if (p == null || p.data.length == 0) return err(200002, "no file");
        String tmp = "tmp" + Json.hex(10);
        media.put("voice:" + tmp, new Object[]{p.type == null ? "audio/mpeg" : p.type, p.data});
        int len = Math.max(1000, p.data.length / 2); // length stand-in in ms: about 16 kbit/s
        media.put("len:" + tmp, new Object[]{"", String.valueOf(len).getBytes(StandardCharsets.UTF_8)});
        return ok("content", tmp, "file_id", tmp, "encode_file_id", tmp, "trans_state", 1, "play_length", len);
    }

    private static String ext(String name) {
        int i = name == null ? -1 : name.lastIndexOf('.');
        return i < 0 ? "png" : name.substring(i + 1).toLowerCase();
    }

    private Map<String, Object> voice(Account a, String fileid) {
        for (Map<String, Object> v : a.voices)   // the app names a voice by its file_id or its voice_encode_fileid
            if (Json.text(v.get("file_id")).equals(fileid) || Json.text(v.get("voice_encode_fileid")).equals(fileid)) return v;
        return null;
    }

    private Reply voiceCreate(Req q, Session s) {
        String tmp = q.param("tmpencodeid");
        Object[] data = media.get("voice:" + tmp);
        if (data == null) return err(200002, "param error");
        long id = nextId();
        String enc = "MzA" + Json.letters(20);
        media.put("voice:" + enc, data);
        int len = Json.toInt(new String((byte[]) media.get("len:" + tmp)[1], StandardCharsets.UTF_8), 1000);
        String title = q.param("title").isEmpty() ? "语音" + id : q.param("title");
        Map<String, Object> v = Json.obj("file_id", id, "name", title, "title", title, "play_length", len, "voice_encode_fileid", enc,
                "encode_file_id", enc, "create_time", Json.now(), "update_time", Json.now(), "size", ((byte[]) data[1]).length / 1024 + " K", "trans_state", 1);
        s.acc.voices.add(v);
        return ok("file_id", String.valueOf(id), "encode_file_id", enc, "title", title, "content", String.valueOf(id));
    }

    private Reply voiceGet(Req q, Session s) {
        Map<String, Object> v = voice(s.acc, q.param("fileid"));
        if (v == null) return err(200002, "param error");
        return ok("trans_state", 1, "play_length", v.get("play_length"), "can_use_voice", 1, "title", v.get("title"),
                "encode_file_id", v.get("voice_encode_fileid"));
    }

    private Reply voiceDelete(Req q, Session s) {
        String id = q.param("fileid").isEmpty() ? q.param("id") : q.param("fileid");
        Map<String, Object> v = voice(s.acc, id);
        if (v != null) { s.acc.voices.remove(v); return ok(); }
        for (Map<String, Object> img : s.acc.images)
            if (Json.text(img.get("file_id")).equals(id)) { s.acc.images.remove(img); return ok(); }
        return err(200002, "param error");
    }

    private Reply voiceUpdate(Req q, Session s) {
        Map<String, Object> v = voice(s.acc, q.param("fileid"));
        if (v == null || q.param("title").isEmpty()) return err(200002, "param error");
        v.put("title", q.param("title"));
        v.put("name", q.param("title"));
        return ok();
    }

    /** Image bytes: a fan's image message (msgid) or an uploaded file (fileId). */
    private Reply imgData(Req q) {
        Object[] d = media.get("msg:" + q.queryParam("msgid"));
        if (d == null) d = media.get("img" + q.queryParam("fileId"));
        if (d == null) d = media.get("img" + q.queryParam("fileid"));
        if (d == null) return Reply.bytes("image/png", Png.block("none", 32)).status(404);
        return Reply.bytes((String) d[0], (byte[]) d[1]);
    }

    private Reply voiceData(Req q) {
        Object[] d = media.get("msg:" + q.queryParam("msgid"));
        for (Account a : accounts.values()) {
            if (d != null) break;
            Map<String, Object> v = voice(a, q.queryParam("msgid").isEmpty() ? q.queryParam("fileid") : q.queryParam("msgid"));
            if (v != null) d = media.get("voice:" + v.get("voice_encode_fileid"));
        }
        if (d == null) return Reply.bytes("application/octet-stream", new byte[0]).status(404);
        return Reply.bytes((String) d[0], (byte[]) d[1]);
    }

    private Reply cdn(Req q) {
        Object[] d = media.get(q.path.substring("/res/mmbiz/".length()));
        if (d == null) return Reply.bytes("image/png", Png.block("none", 32)).status(404);
        return Reply.bytes((String) d[0], (byte[]) d[1]);
    }

    private Reply resVoice(Req q) {
        Object[] d = media.get("voice:" + q.queryParam("mediaid"));
        if (d == null) return Reply.bytes("application/octet-stream", new byte[0]).status(404);
        return Reply.bytes((String) d[0], (byte[]) d[1]);
    }

    /** Public article page https://mp.weixin.qq.com/s?__biz=&mid=&idx= (JSON with f=json, else HTML). */
    private Reply article(Req q) {
        Account a = account(q.queryParam("__biz"));
        long mid = q.paramLong("mid", -1);
        int idx = q.paramInt("idx", 1);
        Map<String, Object> art = null;
        if (a != null) {
            Map<String, Object> m = null;
            for (Map<String, Object> h : a.history) if (Json.toLong(h.get("id"), -2) == mid) m = h;
            if (m == null && !q.queryParam("tempkey").isEmpty()) m = a.appmsgs.get(mid);
            if (m != null && idx >= 1 && idx <= articles(m).size()) art = articles(m).get(idx - 1);
        }
        if (art == null || Json.toInt(art.get("is_deleted"), 0) == 1) {
            if ("json".equals(q.queryParam("f"))) return Reply.json(Json.obj("base_resp", Json.obj("ret", -2, "errmsg", "article not found")));
            return Reply.html("<html><body>该内容已被发布者删除</body></html>").status(404);
        }
        if (!"json".equals(q.queryParam("f")))
            return Reply.html("<html><head><title>" + art.get("title") + "</title></head><body><h1>" + art.get("title")
                    + "</h1>" + art.get("content") + "</body></html>");
        return Reply.json(Json.obj("base_resp", Json.obj("ret", 0, "errmsg", "ok"), "title", art.get("title"), "author", Json.text(art.get("author")),
                "desc", Json.text(art.get("digest")), "cdn_url", Json.text(art.get("cover")), "source_url", Json.text(art.get("sourceurl")),
                "content", Json.text(art.get("content")), "content_noencode", Json.text(art.get("content")),
                "show_cover_pic", Json.toInt(art.get("show_cover_pic"), 0), "nick_name", a.nickname, "user_name", a.originalUsername,
                "copyright_stat", Json.toInt(art.get("copyright_type"), 0) == 1 ? 11 : 0));
    }

    // =================================================================== mass send

    /** Sends left: subscription accounts one a day, service accounts four a month. */
    int massLeft(Account a) {
        long now = Json.now(), since = Json.day(Json.date(now), 0);
        int quota = 1;
        if (a.serviceType == 2) {
            since = Json.day(Json.date(now).substring(0, 8) + "01", 0);
            quota = 4;
        }
        int used = 0;
        for (Map<String, Object> h : a.history) if (Json.toLong(h.get("date_time"), 0) >= since) used++;
        for (Map<String, Object> t : a.timed) if (Json.toLong(t.get("_send_time"), 0) < since + (a.serviceType == 2 ? 31 : 1) * 86400L) used++;
        return Math.max(0, quota - used);
    }

    private Reply massPage(Req q, Session s) {
        Account a = s.acc;
        if (!a.protocolSigned) return Reply.html("<html><body>群发功能使用协议</body></html>");
        Map<String, Object> strategy = Json.obj("wx_alias", a.alias, "mobile", a.mobile);
        if (a.protectStatus >= 0) strategy.put("protect_status", a.protectStatus);
        int left = massLeft(a);
        return ok("user_info", userInfo(a), "mass_send_left", left, "time_send_today_left", left,
                "strategy_info", Json.toJson(strategy), "operation_seq", String.valueOf(nextId()),
                "total_friend_cnt", following(a).size());
    }

    private Reply protocolSign(Req q, Session s) {
        s.acc.protocolSigned = "1".equals(q.param("issigned"));
        return ok();
    }

    private Reply checkSendTime(Req q, Session s) {
        long t = q.paramLong("send_time", 0);
        if (t < Json.now() + 300 || t > Json.now() + 7 * 86400L) return err(200013, "send time invalid");
        if (massLeft(s.acc) <= 0) return err(64004, "no mass send left");
        Map<String, Object> strategy = Json.obj("wx_alias", s.acc.alias, "mobile", s.acc.mobile, "protect_status", s.acc.protectStatus);
        return ok("strategy_info", Json.toJson(strategy), "operation_seq", String.valueOf(nextId()));
    }

    /** Copyright check of a news material: the first call starts it (154011), later calls give the result. */
    private Reply copyrightStat(Req q, Session s) {
        long id = q.paramLong("appmsgid", -1);
        Map<String, Object> m = s.acc.appmsgs.get(id);
        if (m == null) return err(200002, "param error");
        if ("1".equals(q.param("first_check")) || !s.acc.copyrightChecks.containsKey(id)) {
            s.acc.copyrightChecks.put(id, 1);
            return err(154011, "checking");
        }
        s.acc.copyrightChecks.remove(id);
        List<Object> similar = new ArrayList<Object>();
        for (Map<String, Object> art : articles(m))
            for (Account other : accounts.values()) {
                if (other == s.acc) continue;
                for (Map<String, Object> h : other.history)
                    for (Map<String, Object> o : articles(h))
                        if (Json.toInt(o.get("copyright_type"), 0) == 1 && Json.text(o.get("title")).equals(art.get("title")))
                            similar.add(Json.obj("article_title", art.get("title"), "source_url", o.get("content_url"),
                                    "source_title", o.get("title"), "idx", art.get("itemidx"), "nickname", other.nickname));
            }
        if (similar.isEmpty()) return err(154009, "no similar article");
        return Reply.json(Json.obj("base_resp", base(154008, "similar article"), "list", Json.toJson(Json.obj("list", similar))));
    }

    private Reply massSend(Req q, Session s) {
        Account a = s.acc;
        boolean timedSend = "time_send".equals(q.queryParam("action"));
        if (!q.param("msgid").isEmpty() && q.param("type").isEmpty()) return resend(q, s);
        if (!a.protocolSigned) return err(200002, "protocol not signed");
        if (massLeft(a) <= 0) return err(64004, "no mass send left");
        int ps = a.protectStatus;
        if ((ps == 2 || ps == 3 || ps == 6 || ps == 7) && !a.username.equals(protectCodes.remove(q.param("code"))))
            return err(64200, "the admin has not confirmed this send");
        int type = q.paramInt("type", 0);
        Map<String, Object> h = Json.obj("type", type == 10 ? 9 : type == 15 ? 16 : type, "fakeid", a.fakeId, "content", "",
                "file_id", 0, "multi_item", Json.list(), "msg_status", 2, "can_retry_masssend", 0, "copyright_status", 0,
                "_groupid", q.paramInt("groupid", -1), "_sex", q.paramInt("sex", 0));
        switch (type) {
            case 1:
                if (q.param("content").isEmpty()) return err(200002, "content empty");
                h.put("content", q.param("content"));
                break;
            case 2: {
                String url = cdnOf(a, q.param("fileid"));
                if (url.isEmpty()) return err(200002, "no such image");
                h.put("file_id", q.paramLong("fileid", 0));
                h.put("_url", url);
                break;
            }
            case 3: {
                Map<String, Object> v = voice(a, q.param("fileid"));
                if (v == null) return err(200002, "no such voice");
                h.put("file_id", q.paramLong("fileid", 0));
                h.put("play_length", v.get("play_length"));
                h.put("_title", v.get("title"));
                break;
            }
            case 10:
            case 15: {
                Map<String, Object> m = a.appmsgs.get(q.paramLong("appmsgid", -1));
                if (m == null) return err(200002, "no such material");
                List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> art : articles(m)) {
                    if (type == 10 && Json.text(art.get("content")).trim().isEmpty()) return err(67010, "article content empty");
                    Map<String, Object> c = new LinkedHashMap<String, Object>(art);
                    c.put("is_deleted", 0);
                    copy.add(c);
                }
                h.put("multi_item", copy);
                h.put("_appmsgid", m.get("app_id"));
                break;
            }
            default:
                return err(200002, "param error");
        }
        if (timedSend) {
            long t = q.paramLong("send_time", 0);
            if (t < Json.now() + 300 || t > Json.now() + 7 * 86400L) return err(200013, "send time invalid");
            h.put("id", nextId());
            h.put("_send_time", t);
            a.timed.add(h);
            return ok("msgid", h.get("id"));
        }
        deliver(a, h, Json.now());
        return ok("msgid", h.get("id"));
    }

    /** Puts a mass send into the history: counts the fans reached and gives its articles their public links. */
    void deliver(Account a, Map<String, Object> h, long time) {
        long id = h.containsKey("id") ? Json.toLong(h.get("id"), 0) : nextId();
        h.put("id", id);
        h.put("date_time", time);
        int group = Json.toInt(h.get("_groupid"), -1), sex = Json.toInt(h.get("_sex"), 0), n = 0;
        for (Map<String, Object> f : fansOf(a, group < 0 ? -2 : group))
            if (sex == 0 || Json.toInt(f.get("_sex"), 0) == sex) n++;
        h.put("send_stat", Json.obj("total", n, "succ", n, "fail", 0, "progress", 100));
        h.put("_target", n);
        List<Map<String, Object>> arts = articles(h);
        for (int i = 0; i < arts.size(); i++) {
            arts.get(i).put("content_url", articleUrl(a, id, i + 1, false));
            arts.get(i).put("seq", i);
        }
        if (Json.toInt(h.get("type"), 0) == 9) h.put("_comment_open", 1);   // comment id of article idx = id * 10 + idx
        a.history.add(h);
    }

    /** Runs the account's timed sends whose time has come. */
    void tick(Account a) {
        for (int i = 0; i < a.timed.size(); i++) {
            Map<String, Object> t = a.timed.get(i);
            if (Json.toLong(t.get("_send_time"), 0) <= Json.now()) {
                a.timed.remove(i--);
                deliver(a, t, Json.toLong(t.get("_send_time"), 0));
            }
        }
    }

    private Reply resend(Req q, Session s) {
        for (Map<String, Object> h : s.acc.history)
            if (Json.toLong(h.get("id"), 0) == q.paramLong("msgid", -1)) {
                if (Json.toInt(h.get("can_retry_masssend"), 0) == 0) return err(-1, "nothing to resend");
                @SuppressWarnings("unchecked") Map<String, Object> st = (Map<String, Object>) h.get("send_stat");
                st.put("succ", Json.toInt(st.get("total"), 0));
                st.put("fail", 0);
                h.put("msg_status", 2);
                h.put("can_retry_masssend", 0);
                return ok();
            }
        return err(200002, "param error");
    }

    private Reply cancelTimeSend(Req q, Session s) {
        long id = q.paramLong("id", -1);
        for (Map<String, Object> t : s.acc.timed)
            if (Json.toLong(t.get("id"), 0) == id) {
                s.acc.timed.remove(t);
                return ok();
            }
        return err(200002, "param error");
    }

    private Map<String, Object> historyItem(Account a, Map<String, Object> h) {
        Map<String, Object> v = Json.pub(h);
        List<Object> arts = new ArrayList<Object>();
        long id = Json.toLong(h.get("id"), 0);
        for (Map<String, Object> art : articles(h)) {      // with the numbers the history screens show
            Map<String, Object> x = Json.pub(art);
            int idx = Json.toInt(art.get("seq"), 0) + 1;
            x.put("read_num", readCount(a, id, idx, "read", false));
            // like_num is a fixed 0 here, since no like events are kept. The real platform counts
            // the likes readers give.
            x.put("like_num", 0);
            if (commentOpen(h, idx)) {
                x.put("comment_id", id * 10 + idx);
                x.put("comment_num", commentsOf(a, id, idx).size());
            }
            arts.add(x);
        }
        v.put("multi_item", arts);
        v.put("nick_name", a.nickname);
        if (h.containsKey("_url")) v.put("cdn_url", h.get("_url"));
        return v;
    }

    private Reply history(Req q, Session s) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(s.acc.history);
        Collections.reverse(l);
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> h : Json.page(l, q.paramInt("begin", 0), q.paramInt("count", 10))) items.add(historyItem(s.acc, h));
        return ok("msg_items", Json.toJson(Json.obj("msg_item", items)), "total_count", l.size());
    }

    private Reply historyDelete(Req q, Session s) {
        long id = q.paramLong("id", -1);
        int idx = q.paramInt("idx", 1);
        for (Map<String, Object> h : s.acc.history)
            if (Json.toLong(h.get("id"), 0) == id) {
                List<Map<String, Object>> arts = articles(h);
                if (arts.isEmpty()) { h.put("is_deleted", 1); return ok(); }
                if (idx < 1 || idx > arts.size()) return err(200002, "param error");
                arts.get(idx - 1).put("is_deleted", 1);
                return ok();
            }
        return err(200002, "param error");
    }

    /** One send in the shape of sent_list (newmasssendpage, home.timesend_msg). */
    private Map<String, Object> sentListItem(Account a, Map<String, Object> h) {
        int type = Json.toInt(h.get("type"), 0);
        long time = h.containsKey("_send_time") ? Json.toLong(h.get("_send_time"), 0) : Json.toLong(h.get("date_time"), 0);
        Map<String, Object> stat = h.containsKey("send_stat") ? Json.obj() : Json.obj("succ", 0, "fail", 0, "progress", 0);
        @SuppressWarnings("unchecked") Map<String, Object> ss = (Map<String, Object>) h.get("send_stat");
        if (ss != null) stat = Json.obj("succ", ss.get("succ"), "fail", ss.get("fail"), "progress", ss.get("progress"));
        Map<String, Object> v = Json.obj("type", type, "msgid", h.get("id"), "sent_info", Json.obj("time", time),
                "sent_result", Json.obj("msg_status", h.containsKey("_send_time") ? 1 : Json.toInt(h.get("is_deleted"), 0) == 1 ? 7
                        : Json.toInt(h.get("msg_status"), 2), "can_retry_masssend", Json.toInt(h.get("can_retry_masssend"), 0) == 1),
                "sent_status", stat);
        if (type == 1) v.put("text_info", Json.obj("content", h.get("content")));
        if (type == 2) v.put("image_info", Json.obj("url", h.get("_url")));
        if (type == 3) v.put("audio_info", Json.obj("title", h.get("_title"), "fileid", h.get("file_id")));
        if (type == 16 && !articles(h).isEmpty())
            v.put("video_info", Json.obj("title", articles(h).get(0).get("title"), "cover", articles(h).get(0).get("cover"), "duration", 0));
        if (type == 9) {
            List<Object> l = new ArrayList<Object>();
            for (Map<String, Object> art : articles(h)) {
                int idx = Json.toInt(art.get("seq"), 0) + 1;
                l.add(Json.obj("appmsgid", h.containsKey("_appmsgid") ? h.get("_appmsgid") : h.get("id"), "title", art.get("title"),
                        "cover", art.get("cover"), "content_url", Json.text(art.get("content_url")),
                        "read_num", readCount(a, Json.toLong(h.get("id"), 0), idx, "read", false),
                        "like_num", 0, "is_comment_enable", commentOpen(h, idx),
                        "comment_id", Json.toLong(h.get("id"), 0) * 10 + idx, "comment_num", commentsOf(a, Json.toLong(h.get("id"), 0), idx).size(),
                        "copyright_status", Json.toInt(art.get("copyright_type"), 0) == 1 ? 11 : 0,
                        "is_deleted", Json.toInt(art.get("is_deleted"), 0) == 1, "modify_status", Json.toInt(art.get("is_deleted"), 0) == 1 ? -3 : Json.toInt(art.get("_modified"), 0) == 1 ? 3 : 1));
            }
            v.put("appmsg_info", l);
        }
        return v;
    }

    private Reply newHistory(Req q, Session s) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(s.acc.history);
        Collections.reverse(l);
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> h : Json.page(l, q.paramInt("begin", 0), q.paramInt("count", 10))) items.add(sentListItem(s.acc, h));
        return ok("sent_list", items, "total_count", l.size());
    }

    private Reply massModify(Req q, Session s) {
        for (Map<String, Object> h : s.acc.history)
            if (Json.toLong(h.get("id"), 0) == q.paramLong("msgid", -1)) {
                int idx = q.paramInt("idx", 1);     // the article being corrected: item[0] carries its content
                if (idx < 1 || idx > articles(h).size() || Json.toInt(articles(h).get(idx - 1).get("is_deleted"), 0) == 1)
                    return err(200002, "param error");
                if ("POST".equals(q.method)) return massModifySubmit(articles(h).get(idx - 1), q.param("content"));
                Map<String, Object> v = Json.pub(articles(h).get(idx - 1));
                v.put("app_id", h.get("_appmsgid"));
                return ok("app_msg_info", Json.obj("item", Json.list(v)));
            }
        return err(200002, "param error");
    }

    /** A correction of a sent article (the whole corrected content): once per article, at most 5 characters changed. */
    private Reply massModifySubmit(Map<String, Object> art, String now) {
        if (Json.toInt(art.get("_modified"), 0) == 1) return err(64702, "article already modified");
        String was = Json.text(art.get("content"));
        int a = 0, b = 0;
        while (a < was.length() && a < now.length() && was.charAt(a) == now.charAt(a)) a++;
        while (b < was.length() - a && b < now.length() - a && was.charAt(was.length() - 1 - b) == now.charAt(now.length() - 1 - b)) b++;
        int changed = Math.max(was.length(), now.length()) - a - b;
        if (changed == 0) return err(64701, "nothing modified");
        if (changed > 5) return err(64703, "at most 5 characters may be modified");
        art.put("content", now);
        art.put("_modified", 1);
        return ok();
    }

    // =================================================================== comments

    List<Map<String, Object>> commentsOf(Account a, long msgid, int idx) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : a.comments)
            if (Json.toLong(c.get("_msgid"), 0) == msgid && Json.toInt(c.get("_idx"), 0) == idx && Json.toInt(c.get("_deleted"), 0) == 0) l.add(c);
        return l;
    }

    /** Whether article idx (1-based) of the sent message h takes comments: set per article by set_can_comment, else the send's own. */
    static boolean commentOpen(Map<String, Object> h, int idx) {
        for (Map<String, Object> art : articles(h))
            if (Json.toInt(art.get("seq"), 0) + 1 == idx && art.containsKey("_comment_open")) return Json.toInt(art.get("_comment_open"), 0) == 1;
        return Json.toInt(h.get("_comment_open"), 0) == 1;
    }

    /** Sent articles (image-text sends) with their comment counts, newest first (comment management list). */
    private Reply commentLatest(Req q, Session s) {
        List<Object> items = new ArrayList<Object>();
        for (int i = s.acc.history.size() - 1; i >= 0; i--) {
            Map<String, Object> h = s.acc.history.get(i);
            if (Json.toInt(h.get("type"), 0) != 9) continue;
            long id = Json.toLong(h.get("id"), 0);
            for (Map<String, Object> art : articles(h)) {
                int seq = Json.toInt(art.get("seq"), 0);
                List<Map<String, Object>> cs = commentsOf(s.acc, id, seq + 1);
                int unread = 0;
                for (Map<String, Object> c : cs) if (Json.toInt(c.get("_read"), 0) == 0) unread++;
                items.add(Json.obj("id", id, "seq", seq, "comment_id", String.valueOf(id * 10 + seq + 1),
                        "title", art.get("title"), "cover", art.get("cover"), "content_url", art.get("content_url"),
                        "date_time", h.get("date_time"), "total_comment_cnt", cs.size(), "new_comment_cnt", unread,
                        "enabled", commentOpen(h, seq + 1) ? 1 : 0));
            }
        }
        return ok("item", Json.page(items, q.paramInt("begin", 0), q.paramInt("count", 10)), "total_count", items.size());
    }

    private Map<String, Object> commentTarget(Account a, long commentId) {
        for (Map<String, Object> h : a.history)
            for (Map<String, Object> art : articles(h))
                if (Json.toLong(h.get("id"), 0) * 10 + Json.toInt(art.get("seq"), 0) + 1 == commentId)
                    return Json.obj("msgid", h.get("id"), "idx", Json.toInt(art.get("seq"), 0) + 1, "title", art.get("title"), "h", h);
        return null;
    }

    /** One comment as the comment manager shows it, with the account's replies. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> commentOut(Map<String, Object> c, long commentId) {
        return Json.obj("id", c.get("id"), "content_id", c.get("content_id"), "comment_id", String.valueOf(commentId),
                "uin", c.get("uin"), "nick_name", c.get("nick_name"), "icon", c.get("logo_url"), "content", c.get("content"),
                "post_time", c.get("post_time"), "is_elected", c.get("is_elected"), "is_top", Json.toInt(c.get("is_top"), 0) == 1,
                "like_num", c.get("like_num"), "del_flag", 0, "status", 0,
                "reply", Json.obj("reply_list", Json.pubAll((List<Map<String, Object>>) (List<?>) c.get("reply_new_list"))));
    }

    /** One page of an article's comments (type 0 all, 1 selected), pinned first, in the JSON text of comment_list. */
    private Reply commentList(Req q, Session s) {
        long commentId = q.paramLong("comment_id", -1);
        Map<String, Object> t = commentTarget(s.acc, commentId);
        if (t == null) return err(200002, "param error");
        List<Map<String, Object>> cs = commentsOf(s.acc, Json.toLong(t.get("msgid"), 0), Json.toInt(t.get("idx"), 0));
        int type = q.paramInt("type", 0);
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : cs) {
            if (type == 1 && Json.toInt(c.get("is_elected"), 0) == 0) continue;
            l.add(c);
            c.put("_read", 1);
        }
        Collections.sort(l, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                int top = Integer.compare(Json.toInt(y.get("is_top"), 0), Json.toInt(x.get("is_top"), 0));
                return top != 0 ? top : Long.compare(Json.toLong(y.get("post_time"), 0), Json.toLong(x.get("post_time"), 0));
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : Json.page(l, q.paramInt("begin", 0), q.paramInt("count", 15))) out.add(commentOut(c, commentId));
        return ok("comment_list", Json.toJson(Json.obj("comment", out, "total_count", l.size(), "title", t.get("title"),
                "elected_count", countElected(cs), "enabled", commentOpen((Map<String, Object>) t.get("h"), Json.toInt(t.get("idx"), 0)) ? 1 : 0)));
    }

    private static int countElected(List<Map<String, Object>> cs) {
        int n = 0;
        for (Map<String, Object> c : cs) if (Json.toInt(c.get("is_elected"), 0) == 1) n++;
        return n;
    }

    /** Unread comments: the total and, per article (comment_id), how many. */
    private Reply commentUnread(Req q, Session s) {
        int n = 0;
        Map<Long, Integer> per = new LinkedHashMap<Long, Integer>();
        for (int i = s.acc.comments.size() - 1; i >= 0; i--) {
            Map<String, Object> c = s.acc.comments.get(i);
            if (Json.toInt(c.get("_read"), 0) == 0 && Json.toInt(c.get("_deleted"), 0) == 0) {
                n++;
                long cid = Json.toLong(c.get("_msgid"), 0) * 10 + Json.toInt(c.get("_idx"), 0);
                per.put(cid, per.containsKey(cid) ? per.get(cid) + 1 : 1);
            }
        }
        List<Object> items = new ArrayList<Object>();
        for (Map.Entry<Long, Integer> e : per.entrySet()) items.add(Json.obj("comment_id", String.valueOf(e.getKey()), "new_comment_cnt", e.getValue()));
        return ok("new_comment_cnt", n, "item", items);
    }

    /** Opens or closes the comments of one article (app_msg_id, app_msg_item_idx 1-based). */
    private Reply commentEnable(Req q, Session s) {
        for (Map<String, Object> h : s.acc.history)
            if (Json.text(h.get("id")).equals(q.param("app_msg_id")))
                for (Map<String, Object> art : articles(h))
                    if (Json.toInt(art.get("seq"), 0) + 1 == q.paramInt("app_msg_item_idx", 1)) {
                        art.put("_comment_open", "1".equals(q.param("enabled")) ? 1 : 0);
                        return ok();
                    }
        return err(200002, "param error");
    }

    private Map<String, Object> comment(Account a, String userCommentId) {
        for (Map<String, Object> c : a.comments) if (Json.text(c.get("content_id")).equals(userCommentId) || Json.text(c.get("id")).equals(userCommentId)) return c;
        return null;
    }

    /**
     * POST /misc/appmsgcomment with action in the form or query: reply_comment / reply_and_set_good_comment,
     * delete_reply, batch_delete_comment, set_good_comment / remove_good_comment (and *_reply for a reply),
     * set_top_comment / remove_top_comment (at most 5 pinned per article: ret 16001).
     */
    @SuppressWarnings("unchecked")
    private Reply commentAction(Req q, Session s) {
        String action = q.param("action");
        if ("batch_delete_comment".equals(action) || "delete_comment".equals(action)) {
            int n = Math.max(1, q.paramInt("count", 1));
            for (int i = 0; i < n; i++) {
                Map<String, Object> c = comment(s.acc, q.param("user_comment_id_" + i).isEmpty() ? q.param("user_comment_id") : q.param("user_comment_id_" + i));
                if (c == null) return err(200002, "param error");
                c.put("_deleted", 1);
            }
            return ok();
        }
        String uid = q.param("user_comment_id");
        if (uid.isEmpty()) uid = q.param("user_comment_id_0");
        if (uid.isEmpty()) uid = q.param("content_id");
        Map<String, Object> c = comment(s.acc, uid);
        if (c == null || Json.toInt(c.get("_deleted"), 0) == 1) return err(200002, "param error");
        List<Map<String, Object>> replies = (List<Map<String, Object>>) (List<?>) c.get("reply_new_list");
        if (action.startsWith("reply")) {
            if (q.param("content").trim().isEmpty()) return err(200002, "content empty");
            long rid = nextId();
            replies.add(Json.obj("reply_id", rid, "uin", s.acc.fakeId, "content", q.param("content"), "create_time", Json.now(),
                    "reply_del_flag", 0, "reply_is_elected", 0));
            if (action.contains("good")) c.put("is_elected", 1);
            return ok("reply_id", rid);
        }
        boolean off = action.startsWith("remove") || action.contains("cancel") || action.contains("unelect") || action.contains("untop");
        if ("delete_reply".equals(action) || action.endsWith("_reply")) {
            for (int i = replies.size() - 1; i >= 0; i--)
                if (Json.text(replies.get(i).get("reply_id")).equals(q.param("reply_id"))) {
                    if ("delete_reply".equals(action)) replies.remove(i);
                    else replies.get(i).put("reply_is_elected", off ? 0 : 1);
                    return ok();
                }
            return err(200002, "param error");
        }
        if (action.contains("top")) {
            if (!off && Json.toInt(c.get("is_top"), 0) == 0) {
                int tops = 0;
                for (Map<String, Object> o : commentsOf(s.acc, Json.toLong(c.get("_msgid"), 0), Json.toInt(c.get("_idx"), 0))) tops += Json.toInt(o.get("is_top"), 0);
                if (tops >= 5) return err(16001, "top comment limit");
            }
            c.put("is_top", off ? 0 : 1);
            return ok();
        }
        if (action.contains("elect") || action.contains("good")) { c.put("is_elected", off ? 0 : 1); return ok(); }
        return err(200002, "unknown action " + action);
    }

    // =================================================================== analytics

    private long[] range(Req q, int days) {
        long end = Json.day(q.queryParam("end_date"), Json.day(Json.date(Json.now() - 86400), 0));
        long begin = Json.day(q.queryParam("begin_date"), end - (days - 1) * 86400L);
        return new long[]{begin, end};
    }

    /** Per-day user growth computed from follow/cancel times of the fans. */
    private Reply userAnalysis(Req q, Session s) {
        long[] r = range(q, 7);
        Account a = s.acc;
        Map<Integer, List<Map<String, Object>>> bySource = new TreeMap<Integer, List<Map<String, Object>>>();
        bySource.put(99999999, a.fans);
        String only = q.queryParam("source");
        for (Map<String, Object> f : a.fans) {
            int src = Json.toInt(f.get("_source"), 0);
            if (!bySource.containsKey(src)) bySource.put(src, new ArrayList<Map<String, Object>>());
            bySource.get(src).add(f);
        }
        List<Object> cats = new ArrayList<Object>();
        List<Integer> keys = new ArrayList<Integer>(bySource.keySet());
        keys.remove(Integer.valueOf(99999999));
        keys.add(0, 99999999);
        for (int src : keys) {
            if (!only.isEmpty() && !java.util.Arrays.asList(only.split(",")).contains(String.valueOf(src))) continue;
            List<Object> days = new ArrayList<Object>();
            for (long d = r[0]; d <= r[1]; d += 86400) {
                int nw = 0, cancel = 0, cum = 0;
                for (Map<String, Object> f : bySource.get(src)) {
                    long in = Json.toLong(f.get("_follow"), 0), out = Json.toLong(f.get("_cancel"), 0);
                    if (in >= d && in < d + 86400) nw++;
                    if (out >= d && out < d + 86400) cancel++;
                    if (in < d + 86400 && (out == 0 || out >= d + 86400)) cum++;
                }
                days.add(Json.obj("date", Json.date(d), "new_user", nw, "cancel_user", cancel, "netgain_user", nw - cancel, "cumulate_user", cum));
            }
            cats.add(Json.obj("user_source", src, "list", days));
        }
        return ok("category_list", cats);
    }

    private Reply userAttr(Req q, Session s) {
        long[] r = range(q, 1);
        List<Map<String, Object>> fans = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : s.acc.fans) {
            long in = Json.toLong(f.get("_follow"), 0), out = Json.toLong(f.get("_cancel"), 0);
            if (in < r[1] + 86400 && (out == 0 || out >= r[1] + 86400)) fans.add(f);
        }
        Map<String, Integer> sex = count(fans, "_sex"), region = count(fans, "_province"), plat = count(fans, "_platform");
        List<Object> genders = new ArrayList<Object>(), regions = new ArrayList<Object>(), platforms = new ArrayList<Object>();
        String[] sexNames = {"未知", "男", "女"};
        for (Map.Entry<String, Integer> e : sex.entrySet())
            genders.add(Json.obj("attr_value", e.getKey(), "attr_name", sexNames[Math.min(2, Math.max(0, Json.toInt(e.getKey(), 0)))], "user_count", e.getValue()));
        for (Map.Entry<String, Integer> e : region.entrySet())
            regions.add(Json.obj("attr_value", e.getKey(), "region", Json.obj("region_name", e.getKey()), "user_count", e.getValue()));
        Collections.sort(regions, new Comparator<Object>() {     // largest count first
            public int compare(Object x, Object y) {
                return Json.toInt(((Map<?, ?>) y).get("user_count"), 0) - Json.toInt(((Map<?, ?>) x).get("user_count"), 0);
            }
        });
        for (Map.Entry<String, Integer> e : plat.entrySet())
            platforms.add(Json.obj("attr_value", e.getKey(), "user_count", e.getValue()));
        return ok("user_portrait", Json.obj("list", Json.list(Json.obj("date", Json.date(r[1]), "genders", genders, "regions", regions,
                "platforms", platforms))));
    }

    private static Map<String, Integer> count(List<Map<String, Object>> l, String key) {
        Map<String, Integer> m = new TreeMap<String, Integer>();
        for (Map<String, Object> x : l) {
            String k = Json.text(x.get(key));
            m.put(k, m.containsKey(k) ? m.get(k) + 1 : 1);
        }
        return m;
    }

    /** Read events of one sent article (kind read/share/fav/ori), optionally counting distinct readers. */
    int readCount(Account a, long msgid, int idx, String kind, boolean users) {
        Set<String> who = new HashSet<String>();
        int n = 0;
        for (Map<String, Object> e : a.reads)
            if (Json.toLong(e.get("msgid"), 0) == msgid && (idx == 0 || Json.toInt(e.get("idx"), 1) == idx) && kind.equals(e.get("kind"))) {
                n++;
                who.add(Json.text(e.get("openid")));
            }
        return users ? who.size() : n;
    }

    /** Per-article totals for sends in the date range (total_article_data). */
    private Reply articleAll(Req q, Session s) {
        long[] r = range(q, 7);
        List<Object> l = new ArrayList<Object>();
        for (int i = s.acc.history.size() - 1; i >= 0; i--) {
            Map<String, Object> h = s.acc.history.get(i);
            long t = Json.toLong(h.get("date_time"), 0), id = Json.toLong(h.get("id"), 0);
            if (t < r[0] || t >= r[1] + 86400) continue;
            for (Map<String, Object> art : articles(h)) {
                int idx = Json.toInt(art.get("seq"), 0) + 1;
                l.add(Json.obj("msgid", id + "_" + idx, "title", art.get("title"), "publish_date", Json.date(t), "ref_date", Json.date(t),
                        "target_user", h.get("_target"), "int_page_read_user", readCount(s.acc, id, idx, "read", true),
                        "int_page_read_count", readCount(s.acc, id, idx, "read", false),
                        "ori_page_read_user", readCount(s.acc, id, idx, "ori", true),
                        "share_user", readCount(s.acc, id, idx, "share", true), "share_count", readCount(s.acc, id, idx, "share", false),
                        "add_to_fav_user", readCount(s.acc, id, idx, "fav", true), "content_url", art.get("content_url")));
            }
        }
        int size = q.paramInt("page_size", 0);
        List<Object> page = size > 0 ? Json.page(l, (q.paramInt("page_num", 1) - 1) * size, size) : l;
        return ok("total_article_data", Json.toJson(Json.obj("list", page, "total_num", l.size())),
                "article_summary_data", Json.toJson(Json.obj("list", Json.list())), "article_data", Json.toJson(Json.obj("list", page)));
    }

    private static final int[] SCENES = {0, 1, 2, 4, 5};

    /** Daily read/share report of the account over all sent articles (read_item, share_item, item). */
    private Reply articleReport(Req q, Session s) {
        long[] r = range(q, 7);
        List<Object> read = new ArrayList<Object>(), share = new ArrayList<Object>(), items = new ArrayList<Object>();
        for (long d = r[0]; d <= r[1]; d += 86400) {
            String date = Json.date(d);
            int[] pv = new int[4], uv = new int[4];
            String[] kinds = {"read", "share", "ori", "fav"};
            for (int k = 0; k < kinds.length; k++) {
                Set<String> who = new HashSet<String>();
                for (Map<String, Object> e : s.acc.reads)
                    if (kinds[k].equals(e.get("kind")) && Json.toLong(e.get("time"), 0) >= d && Json.toLong(e.get("time"), 0) < d + 86400) {
                        pv[k]++;
                        who.add(Json.text(e.get("openid")));
                    }
                uv[k] = who.size();
            }
            read.add(Json.obj("ref_date", date, "attr_type", 1, "attr_scene", 99999999, "uv", uv[0], "pv", pv[0]));
            for (int sc : SCENES) {
                int p = 0;
                Set<String> who = new HashSet<String>();
                for (Map<String, Object> e : s.acc.reads)
                    if ("read".equals(e.get("kind")) && Json.toInt(e.get("scene"), 0) == sc && Json.toLong(e.get("time"), 0) >= d && Json.toLong(e.get("time"), 0) < d + 86400) {
                        p++;
                        who.add(Json.text(e.get("openid")));
                    }
                if (p > 0) read.add(Json.obj("ref_date", date, "attr_type", 1, "attr_scene", sc, "uv", who.size(), "pv", p));
            }
            share.add(Json.obj("ref_date", date, "attr_type", 1, "attr_scene", 99999999, "uv", uv[1], "pv", pv[1]));
            share.add(Json.obj("ref_date", date, "attr_type", 2, "attr_scene", 99999999, "uv", uv[2], "pv", pv[2]));
            share.add(Json.obj("ref_date", date, "attr_type", 3, "attr_scene", 99999999, "uv", uv[3], "pv", pv[3]));
            items.add(Json.obj("ref_date", date, "user_source", 99999999, "int_page_read_count", pv[0], "int_page_read_user", uv[0],
                    "ori_page_read_count", pv[2], "ori_page_read_user", uv[2], "share_count", pv[1], "share_user", uv[1],
                    "add_to_fav_count", pv[3], "add_to_fav_user", uv[3]));
        }
        return ok("read_item", read, "share_item", share, "item", items);
    }

    /** Messages from fans per day, and how many fans sent 1-5 / 6-10 / more messages. */
    private Reply msgAnalysis(Req q, Session s) {
        long[] r = range(q, 7);
        List<Object> days = new ArrayList<Object>();
        Map<String, Integer> perFan = new LinkedHashMap<String, Integer>();
        for (long d = r[0]; d <= r[1]; d += 86400) {
            int n = 0;
            Set<String> who = new HashSet<String>();
            for (Map<String, Object> m : s.acc.messages)
                if ("in".equals(m.get("_dir")) && Json.toLong(m.get("date_time"), 0) >= d && Json.toLong(m.get("date_time"), 0) < d + 86400) {
                    n++;
                    String f = Json.text(m.get("fakeid"));
                    who.add(f);
                    perFan.put(f, perFan.containsKey(f) ? perFan.get(f) + 1 : 1);
                }
            if (n > 0) days.add(Json.obj("date", Json.date(d), "user", who.size(), "count", n, "cal_count", n, "count_str", String.valueOf(n)));
        }
        int[] dist = new int[3];
        for (int c : perFan.values()) dist[c <= 5 ? 0 : c <= 10 ? 1 : 2]++;
        List<Object> distList = new ArrayList<Object>();
        for (int i = 0; i < 3; i++) if (dist[i] > 0) distList.add(Json.obj("count_interval", String.valueOf(i + 1), "user", dist[i]));
        return ok("list", days, "dist_list", distList);
    }

    private Reply msgKeyword(Req q, Session s) {
        long[] r = range(q, 7);
        Map<String, Integer> words = new LinkedHashMap<String, Integer>();
        for (Map<String, Object> m : s.acc.messages) {
            long t = Json.toLong(m.get("date_time"), 0);
            if (!"in".equals(m.get("_dir")) || Json.toInt(m.get("type"), 0) != 1 || t < r[0] || t >= r[1] + 86400) continue;
            String w = Json.text(m.get("content")).trim();
            if (!w.isEmpty()) words.put(w, words.containsKey(w) ? words.get(w) + 1 : 1);
        }
        List<Map.Entry<String, Integer>> es = new ArrayList<Map.Entry<String, Integer>>(words.entrySet());
        Collections.sort(es, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> x, Map.Entry<String, Integer> y) { return y.getValue() - x.getValue(); }
        });
        List<Object> l = new ArrayList<Object>();
        for (Map.Entry<String, Integer> e : es) l.add(Json.obj("keyword", e.getKey(), "exp_count", e.getValue()));
        // type 1 = the keywords of auto-reply rules (custom), 0 = the others, -1 = all; no auto-reply
        // rules are kept here, so every keyword is a non-custom one
        if (q.paramInt("type", -1) == 1) l.clear();
        return ok("list", l);
    }

    /** The account's in-article ad setting: insert mode (0 none, 1 manual, 2 smart) and the chosen category ids. */
    private Reply adSetting(Req q, Session s) {
        List<Object> ids = new ArrayList<Object>();
        for (Object o : Json.parseList(s.acc.adCategories)) ids.add(Json.toInt(o, 0));
        return ok("advert_setting", Json.obj("insert_ad_mode", s.acc.adMode, "categories_list", ids));
    }

    /** categories_list: JSON array of category ids of the ad agreement (CommentsRoutes), as numbers or strings. */
    private Reply adSettingSet(Req q, Session s) {
        int mode = q.paramInt("insert_ad_mode", -1);
        List<Object> ids = Json.parseList(q.param("categories_list"));
        if (s.acc.publisherStatus < 1) return err(200002, "publisher service not open");
        if (mode < 0 || mode > 2 || ids.isEmpty()) return err(200002, "param error");
        for (Object o : ids) if (!CommentsRoutes.adCategory(Json.toInt(o, 0))) return err(200002, "unknown category " + Json.text(o));
        s.acc.adMode = mode;
        s.acc.adCategories = Json.toJson(ids);
        return ok();
    }

    // =================================================================== debug routes

    private Reply dAccount(Req q) {
        if (q.param("username").isEmpty() || q.param("password").isEmpty()) return Reply.json(Json.obj("ret", 1, "msg", "username and password needed"));
        Account a = account(q.param("username"));
        if (a == null) a = addMpAccount(q.param("username"), q.param("password"), q.param("nickname").isEmpty() ? q.param("username") : q.param("nickname"));
        if (!q.param("alias").isEmpty()) a.alias = q.param("alias");
        if (!q.param("scan").isEmpty()) a.scan = !"0".equals(q.param("scan"));
        if (!q.param("captcha").isEmpty()) a.captcha = "1".equals(q.param("captcha"));
        if (!q.param("protocol").isEmpty()) a.protocolSigned = !"0".equals(q.param("protocol"));
        a.serviceType = q.paramInt("service_type", a.serviceType);
        a.verify = q.paramInt("verify", a.verify);
        a.protectStatus = q.paramInt("protect_status", a.protectStatus);
        a.userCategory = q.paramInt("user_category", a.userCategory);
        if (!q.param("status").isEmpty()) a.status = q.param("status");
        if (!q.param("signature").isEmpty()) a.signature = q.param("signature");
        if (!q.param("location").isEmpty()) a.location = q.param("location");
        if (!q.param("contractor").isEmpty()) a.contractor = q.param("contractor");
        return Reply.json(Json.obj("ret", 0, "username", a.username, "original_username", a.originalUsername, "fake_id", a.fakeId,
                "alias", a.alias, "biz", a.biz, "nickname", a.nickname));
    }

    private Reply dPending(Req q) {
        String uuid = pendingUuid(q.param("username"));
        return Reply.json(Json.obj("ret", uuid == null ? 1 : 0, "uuid", uuid));
    }

    private Reply dCaptcha(Req q) {
        String c = lastCaptcha(q.param("username"));
        return Reply.json(Json.obj("ret", c == null ? 1 : 0, "code", c));
    }

    private Account need(Req q) {
        Account a = account(q.param("username"));
        if (a == null) throw new IllegalArgumentException("no MP account " + q.param("username"));
        return a;
    }

    private Reply dFan(Req q) {
        Account a = need(q);
        long t = q.paramLong("create_time", Json.now());
        Map<String, Object> f = addFan(a, q.param("nickname").isEmpty() ? "fan" + a.fans.size() : q.param("nickname"), q.paramInt("sex", 0),
                q.param("province"), q.param("city"), q.paramInt("platform", 2), q.paramInt("source", 0), t);
        return Reply.json(Json.obj("ret", 0, "openid", f.get("user_openid")));
    }

    private Reply dUnfollow(Req q) {
        Map<String, Object> f = fan(need(q), q.param("openid"));
        if (f == null) return Reply.json(Json.obj("ret", 1, "msg", "no such fan"));
        f.put("_cancel", Json.now());
        return Reply.json(Json.obj("ret", 0));
    }

    private Reply dMessage(Req q) {
        Map<String, Object> m = fanSends(need(q).username, q.param("openid"), q.param("content"), q.paramInt("type", 1));
        return Reply.json(Json.obj("ret", 0, "msgid", m.get("id")));
    }

    private Reply dRead(Req q) {
        Account a = need(q);
        a.reads.add(Json.obj("msgid", q.paramLong("msgid", 0), "idx", q.paramInt("idx", 1), "openid", q.param("openid").isEmpty() ? Json.hex(6) : q.param("openid"),
                "scene", q.paramInt("scene", 0), "kind", q.param("kind").isEmpty() ? "read" : q.param("kind"), "time", q.paramLong("time", Json.now()),
                "depth", q.paramInt("depth", 100)));
        return Reply.json(Json.obj("ret", 0, "count", a.reads.size()));
    }

    @SuppressWarnings("unchecked")
    private Reply dComment(Req q) {
        Account a = need(q);
        Map<String, Object> f = fan(a, q.param("openid"));
        Map<String, Object> t = commentTarget(a, q.paramLong("msgid", 0) * 10 + q.paramInt("idx", 1));
        if (t == null || !commentOpen((Map<String, Object>) t.get("h"), q.paramInt("idx", 1)))
            return Reply.json(Json.obj("ret", 1, "msg", "no such article or its comments are closed"));
        long id = nextId();
        Map<String, Object> c = Json.obj("id", id, "content_id", String.valueOf(id), "nick_name", f == null ? "读者" : f.get("user_name"),
                "uin", q.param("openid").isEmpty() ? Json.hex(6) : q.param("openid"),
                "logo_url", "https://mp.weixin.qq.com/misc/getheadimg?fakeid=" + q.param("openid"), "content", q.param("content"),
                "post_time", Json.now(), "is_elected", 0, "is_top", 0, "like_num", 0, "reply_new_list", Json.list(),
                "_msgid", q.paramLong("msgid", 0), "_idx", q.paramInt("idx", 1), "_read", 0, "_deleted", 0);
        a.comments.add(c);
        return Reply.json(Json.obj("ret", 0, "content_id", String.valueOf(id)));
    }

    private Reply dExpire(Req q) {
        Account a = need(q);
        int n = 0;
        for (String sid : new ArrayList<String>(sessions.keySet()))
            if (sessions.get(sid).acc == a) { sessions.remove(sid); n++; }
        return Reply.json(Json.obj("ret", 0, "expired", n));
    }

    private Reply dNotify(Req q) {
        Account a = need(q);
        Map<String, Object> n = Json.obj("id", String.valueOf(nextId()), "title", q.param("title"), "content", q.param("content"), "create_time", Json.now());
        a.notifications.add(n);
        return Reply.json(Json.obj("ret", 0, "id", n.get("id")));
    }

    private Reply dTick(Req q) {
        for (Account a : accounts.values()) tick(a);
        return Reply.json(Json.obj("ret", 0));
    }
}
