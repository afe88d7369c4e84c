/*
 * Stand-in routes of the MP-account screens, on the state that Mp, Wxb and the
 * function routes keep:
 *  - the one-tap mobile login (FastLoginActivity): backend mobileLoginAction hands the logged-in
 *    backend user an AES-encrypted MP link (key: system property weixiaobao.aes.key, default
 *    "wxb-local-aes-16", as the app's ToolUtil.aesDecrypt reads it) carrying uin / key /
 *    pass_ticket; GET /cgi-bin/mobileloginpage checks it, POST /cgi-bin/mobilelogin checks the
 *    ticket, the account's password (and the captcha when one is due) and answers 15412 with the
 *    confirmation code, POST /misc/scodeloginsendconfirm sends the request to the admin's WeChat,
 *    and GET https://mp.weixin.qq.com/ answers 302 to the new session once the admin confirmed
 *    (cookie "mlogin" names the pending login; any other request goes on to Mp's root page).
 *  - the "protect account" verification before a mass send (SelectVerifyActivity and on):
 *    /misc/safeassistant?action=check_id (the admin's name and ID number), /cgi-bin/mmbizverifysms
 *    (get_code_default sends an SMS code to the account's bound mobile, check_code_default checks
 *    it), and the QR of /safe/safeqrcode?action=change_protect_masssend (served on the session
 *    cookie alone, as the app asks for it without a token) for the uuid that
 *    /safe/safeqrconnect handed out (the function routes draw it and play the admin's scan). When
 *    the app's poll of /safe/safeuuid sees that QR confirmed, the account's protection is on
 *    (protect_status 2: every mass send then needs the admin's QR).
 * Seeding / outside world:
 *   GET  /debug/mp/mobileconfirm?username=&step=confirm|cancel  (the admin answers the mobile login
 *        request in WeChat) -> mobileConfirm(username, step)
 *   POST /debug/mp/admin      username,name,idcard  (the admin's identity known to the platform)
 *        -> setAdmin(username, name, idcard)
 *   GET  /debug/mp/sms?username=                     last verification SMS sent -> lastSms(username)
 *   (the admin's scan of the protection QR: /debug/mp/safescan of FunctionRoutes)
 */
package standin;

import standin.StandInServer.Handler;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AccountsRoutes {

    /** A mobile login link handed to a backend user. */
    static class Ticket {
        String uin, key, passTicket;
    }

    /** A mobile login waiting for the admin: status 0 new, 1 sent to the admin, 2 confirmed, 3 cancelled. */
    static class MobileLogin {
        String id, code;
        Mp.Account acc;
        int status;
    }

    private final StandInServer srv;
    private final Map<String, Ticket> tickets = new LinkedHashMap<String, Ticket>();          // key -> ticket
    private final Map<String, MobileLogin> mobiles = new LinkedHashMap<String, MobileLogin>(); // id -> login
    private final Map<String, String[]> admins = new LinkedHashMap<String, String[]>();       // login name -> {name, idcard}
    private final Map<String, String> sms = new LinkedHashMap<String, String>();              // login name -> code sent
    /** Verifications passed: login name -> {code, type}; the protection QR must carry them. */
    private final Map<String, String[]> verified = new LinkedHashMap<String, String[]>();
    /** Protection QRs shown: uuid -> login name. */
    private final Map<String, String> protectQrs = new LinkedHashMap<String, String>();
    private final Handler mpRoot, qrImage, qrAsk;

    AccountsRoutes(StandInServer srv) {
        this.srv = srv;
        Mp mp = srv.mp;
        mpRoot = srv.find(req("/mp/"));
        qrImage = srv.find(req("/mp/safe/safeqrcode", "action", "change_protect_masssend"));
        qrAsk = srv.find(req("/mp/safe/safeuuid", "action", "json"));
        srv.wxb.user("mobileLoginAction", this::mobileLoginAction);
        srv.route("/mp/cgi-bin/mobileloginpage", this::mobilePage);
        srv.route("/mp/cgi-bin/mobilelogin", this::mobileLogin);
        srv.route("/mp/misc/scodeloginsendconfirm", this::sendConfirm);
        srv.route("/mp/", this::root);
        srv.route("/mp", this::root);
        mp.auth("/mp/misc/safeassistant?action=check_id", this::checkId);
        mp.auth("/mp/cgi-bin/mmbizverifysms?action=get_code_default", this::smsSend);
        mp.auth("/mp/cgi-bin/mmbizverifysms?action=check_code_default", this::smsCheck);
        srv.route("/mp/safe/safeqrcode?action=change_protect_masssend", this::protectImage);
        srv.route("/mp/safe/safeuuid?action=json", this::protectAsk);
        srv.route("/debug/mp/mobileconfirm", this::dMobileConfirm);
        srv.route("/debug/mp/admin", this::dAdmin);
        srv.route("/debug/mp/sms", this::dSms);
    }

    private static Req req(String path, String... kv) {
        Req q = new Req();
        q.path = path;
        for (int i = 0; i + 1 < kv.length; i += 2) q.query.put(kv[i], new ArrayList<String>(Arrays.asList(kv[i + 1])));
        return q;
    }

    // =================================================================== seeding API (Java)

    /** The admin answers the newest mobile login request of the account: confirm or cancel. False when none was sent. */
    public boolean mobileConfirm(String username, String step) {
        synchronized (srv) {
            Mp.Account a = srv.mp.account(username);
            MobileLogin last = null;
            for (MobileLogin m : mobiles.values()) if (m.acc == a && m.status == 1) last = m;
            if (last == null) return false;
            last.status = "cancel".equals(step) ? 3 : 2;
            return true;
        }
    }

    /** Sets the identity of the account's admin (real name and ID number) that check_id compares with. */
    public void setAdmin(String username, String name, String idcard) {
        synchronized (srv) { admins.put(srv.mp.account(username).username, new String[]{name, idcard}); }
    }

    /** The last verification code texted to the account's bound mobile (null when none). */
    public String lastSms(String username) {
        synchronized (srv) {
            Mp.Account a = srv.mp.account(username);
            return a == null ? null : sms.get(a.username);
        }
    }

    // =================================================================== mobile login

    private Reply mobileLoginAction(Req q, Wxb.User u) throws Exception {
        Ticket t = new Ticket();
        t.uin = String.valueOf(u.id);
        t.key = Json.hex(16);
        t.passTicket = Json.hex(12);
        tickets.put(t.key, t);
        String url = "https://mp.weixin.qq.com/cgi-bin/mobileloginpage?lang=zh_CN&uin=" + t.uin + "&key=" + t.key
                + "&pass_ticket=" + t.passTicket;
        return Wxb.ok("url", aesEncrypt(url, System.getProperty("weixiaobao.aes.key", "wxb-local-aes-16")));
    }

    /** AES/CBC/PKCS5 with the key's UTF-8 bytes (16/24/32 long, else their MD5) and IV = first 16 key bytes; Base64. */
    static String aesEncrypt(String text, String key) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        if (k.length != 16 && k.length != 24 && k.length != 32) k = MessageDigest.getInstance("MD5").digest(k);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(Arrays.copyOf(k, 16)));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private Ticket ticket(Req q) {
        Ticket t = tickets.get(q.param("key"));
        return t != null && t.uin.equals(q.param("uin")) && t.passTicket.equals(q.param("pass_ticket")) ? t : null;
    }

    private Reply mobilePage(Req q) {
        if (ticket(q) == null) return Reply.html("<html><body>链接已失效</body></html>");
        return Reply.html("<html><body>公众号快速登录</body></html>").cookie("mticket", q.param("key"));
    }

    private Reply mobileLogin(Req q) {
        if (ticket(q) == null) return Mp.err(200003, "invalid ticket");
        Mp.Account a = srv.mp.account(q.param("username"));
        if (a == null) return Mp.err(200023, "account or password error");
        if (a.captcha || a.failures >= 3) {
            String want = q.param("imgcode").isEmpty() || q.cookie("sig").isEmpty() ? null : srv.mp.takeCaptcha(q.cookie("sig"));
            if (want == null) return Mp.err(200008, "need verify code");
            if (!q.param("imgcode").equalsIgnoreCase(want)) return Mp.err(200027, "verify code error");
        }
        if (!a.pwdMd5.equalsIgnoreCase(q.param("pwd"))) {
            a.failures++;
            return Mp.err(200023, "account or password error");
        }
        a.failures = 0;
        if (!"normal".equals(a.status)) return Mp.err(200007, "mobile login not available");
        MobileLogin m = new MobileLogin();
        m.id = Json.hex(12);
        m.code = Json.hex(8);
        m.acc = a;
        mobiles.put(m.id, m);
        return Reply.json(Json.obj("base_resp", Mp.base(15412, "need admin confirm"),
                "redirect_url", "/cgi-bin/readtemplate?t=user/mobile_confirm&lang=zh_CN&code=" + m.code + "&biz=" + a.biz + "#wechat_redirect"))
                .cookie("mlogin", m.id);
    }

    private Reply sendConfirm(Req q) {
        MobileLogin m = mobiles.get(q.cookie("mlogin"));
        if (m == null || ticket(q) == null) return Mp.err(200003, "invalid session");
        if (!"send".equals(q.param("action")) || !m.code.equals(q.param("code")) || !m.acc.biz.equals(q.param("biz")))
            return Mp.err(200002, "param error");
        m.status = 1;
        return Mp.ok();
    }

    /** https://mp.weixin.qq.com/ : a mobile login the admin confirmed turns into a session here. */
    private Reply root(Req q) throws Exception {
        MobileLogin m = mobiles.get(q.cookie("mlogin"));
        if (m == null) return mpRoot.handle(q);
        if (m.status != 2) return Reply.html("<html><body>等待管理员确认登录</body></html>");
        mobiles.remove(m.id);
        Mp.Session s = srv.mp.newSession(m.acc);
        return Mp.sessionCookies(Reply.redirect("https://mp.weixin.qq.com" + Mp.homeUrl(s)), s).cookie("mlogin", "EXPIRED");
    }

    // =================================================================== protect-account verification

    private Reply checkId(Req q, Mp.Session s) {
        String[] admin = admins.get(s.acc.username);
        if (admin == null || !admin[0].equals(q.param("card_name").trim()) || !admin[1].equalsIgnoreCase(q.param("card_id").trim()))
            return Mp.err(-1, "id card not match");
        String code = Json.hex(10);
        verified.put(s.acc.username, new String[]{code, "id"});
        return Mp.ok("code", code);
    }

    private Reply smsSend(Req q, Mp.Session s) {
        if (s.acc.mobile.isEmpty()) return Reply.json(Json.obj("err_code", 1, "base_resp", Mp.base(-1, "no bound mobile")));
        String code = Json.digits(6);
        sms.put(s.acc.username, code);
        return Reply.json(Json.obj("err_code", 0, "base_resp", Mp.base(0, "ok")));
    }

    private Reply smsCheck(Req q, Mp.Session s) {
        String code = q.param("code_num").trim();
        if (code.isEmpty() || !code.equals(sms.get(s.acc.username)))
            return Reply.json(Json.obj("err_code", 1, "base_resp", Mp.base(0, "ok")));
        sms.remove(s.acc.username);
        verified.put(s.acc.username, new String[]{code, "mobile"});
        return Reply.json(Json.obj("err_code", 0, "base_resp", Mp.base(0, "ok")));
    }

    /** The QR of a protection change; it needs a passed verification with the same code and type. */
    private Reply protectImage(Req q) throws Exception {
        Mp.Session s = srv.mp.sessions.get(q.cookie("slave_sid"));
        if (s == null) return Mp.err(200003, "invalid session");
        String[] v = verified.get(s.acc.username);
        if (v == null || !v[0].equals(q.param("code")) || !v[1].equals(q.param("type")))
            return Mp.err(200002, "verification needed");
        Reply r = qrImage.handle(q);
        if (r.status == 200 && r.type != null && r.type.startsWith("image/")) protectQrs.put(q.param("uuid"), s.acc.username);
        return r;
    }

    /** The app's poll of a QR; a confirmed protection QR switches the account's protection on. */
    private Reply protectAsk(Req q) throws Exception {
        Reply r = qrAsk.handle(q);
        String user = protectQrs.get(q.param("uuid"));
        if (user != null && new String(r.body, StandardCharsets.UTF_8).contains("\"errcode\":405")) {
            srv.mp.account(user).protectStatus = 2;
            protectQrs.remove(q.param("uuid"));
            verified.remove(user);
        }
        return r;
    }

    // =================================================================== debug routes

    private Reply dMobileConfirm(Req q) {
        boolean done = mobileConfirm(q.param("username"), q.param("step"));
        return Reply.json(Json.obj("ret", done ? 0 : 1));
    }

    private Reply dAdmin(Req q) {
        if (srv.mp.account(q.param("username")) == null || q.param("name").isEmpty() || q.param("idcard").isEmpty())
            return Reply.json(Json.obj("ret", 1, "msg", "username, name and idcard needed"));
        setAdmin(q.param("username"), q.param("name"), q.param("idcard"));
        return Reply.json(Json.obj("ret", 0));
    }

    private Reply dSms(Req q) {
        String c = lastSms(q.param("username"));
        return Reply.json(Json.obj("ret", c == null ? 1 : 0, "code", c));
    }
}
