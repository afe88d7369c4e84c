/*
 * Stand-in routes of the Function tab (mass send, timed send, send history, delete of a sent
 * article), on the state that Mp and Wxb keep:
 *  - the admin's protection QR of the MP platform: /misc/safeassistant (get_ticket, get_uuid),
 *    /safe/safeqrconnect, /safe/safeqrcode (action=check | change_protect_masssend, the image) and
 *    /safe/safeuuid (polled: errcode 401 waiting, 404 scanned, 405 confirmed, 403 cancelled). A
 *    confirmed uuid is the "code" that lets one mass send of a protected account through
 *    (Mp.protectCodes).
 *  - the delete QR of a sent article: /cgi-bin/safeqrcode (action=getticket with typeid 65 and the
 *    article in "extra", getqrcode, ask: status 0 waiting, 4 scanned, 1 confirmed, 2 cancelled;
 *    scan_user_type 1 admin, 3 operator). The admin's confirmation deletes the article.
 *  - the backend's timed sends of authorized accounts: getTimerAuthorData, timerData,
 *    setSendTimerAction, removeSendTiming, and batchgetMaterialAction (the news materials of the
 *    authorized account). Jobs that are due are sent (into the account's history) when a list is read.
 * Seeding / outside world:
 *   GET /debug/mp/safescan?key=<uuid or qrcheck_ticket>&step=scan|confirm|cancel&role=admin|operator
 *       (the admin's phone scanning either QR)  -> safeScan(key, step, role)
 *   GET /debug/mp/safepending?username=     newest QR key of the account -> pendingSafe(username)
 *   POST /debug/mp/sendfail  username,msgid,fail  (some fans could not be reached: the send can be resent)
 *   POST /debug/wxb/authorize mobile,username  (the backend user has authorized the MP account) -> authorize(...)
 */
package standin;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FunctionRoutes {

    private final StandInServer srv;
    /** QR keys (protection uuid or delete qrcheck_ticket) -> {kind, user, status, role, ...}. */
    final Map<String, Map<String, Object>> qrs = new LinkedHashMap<String, Map<String, Object>>();
    /** Protection tickets handed out by get_ticket: ticket -> MP login name. */
    private final Map<String, String> tickets = new LinkedHashMap<String, String>();
    /** Timed sends of the backend: one row per job, keys as TimerAdpter reads them. */
    final List<Map<String, Object>> jobs = new ArrayList<Map<String, Object>>();
    private int nextJob = 500;

    FunctionRoutes(StandInServer srv) {
        this.srv = srv;
        Mp mp = srv.mp;
        mp.auth("/mp/misc/safeassistant?action=get_ticket", this::getTicket);
        mp.auth("/mp/misc/safeassistant?action=get_uuid", this::getUuid);
        mp.auth("/mp/safe/safeqrconnect", this::qrConnect);
        srv.route("/mp/safe/safeqrcode?action=check", this::protectImage);       // the page asks with its cookie only
        srv.route("/mp/safe/safeqrcode?action=change_protect_masssend", this::protectImage);
        mp.auth("/mp/safe/safeuuid?action=json", this::protectAsk);
        mp.auth("/mp/cgi-bin/safeqrcode?action=getticket", this::deleteTicket);
        mp.auth("/mp/cgi-bin/safeqrcode?action=getqrcode", this::deleteImage);
        mp.auth("/mp/cgi-bin/safeqrcode?action=ask", this::deleteAsk);
        srv.route("/debug/mp/safescan", this::dScan);
        srv.route("/debug/mp/safepending", this::dPending);
        srv.route("/debug/mp/sendfail", this::dSendFail);
        srv.route("/debug/wxb/authorize", this::dAuthorize);
        Wxb wxb = srv.wxb;
        wxb.user("getTimerAuthorData", this::timerList);
        wxb.user("timerData", this::timerList);
        wxb.user("setSendTimerAction", this::timerSave);
        wxb.user("removeSendTiming", this::timerRemove);
        wxb.user("batchgetMaterialAction", this::authMaterials);
    }

    // =================================================================== seeding API (Java)

    /** The admin's phone on a QR: step scan, confirm or cancel; role admin or operator. False when the key is unknown. */
    public boolean safeScan(String key, String step, String role) {
        synchronized (srv) {
            Map<String, Object> qr = qrs.get(key);
            if (qr == null) return false;
            boolean del = "delete".equals(qr.get("kind"));
            qr.put("role", role == null || role.isEmpty() ? "admin" : role);
            if ("scan".equals(step)) qr.put("status", del ? 4 : 404);
            else if ("cancel".equals(step)) qr.put("status", del ? 2 : 403);
            else {
                qr.put("status", del ? 1 : 405);
                if (del && "admin".equals(qr.get("role"))) deleteSent(qr);
                if (!del) srv.mp.protectCodes.put(key, Json.text(qr.get("user")));
            }
            return true;
        }
    }

    /** Key (uuid or qrcheck_ticket) of the newest QR shown for the MP account, null when none. */
    public String pendingSafe(String username) {
        synchronized (srv) {
            Mp.Account a = srv.mp.account(username);
            String last = null;
            for (Map.Entry<String, Map<String, Object>> e : qrs.entrySet())
                if (a != null && a.username.equals(e.getValue().get("user"))) last = e.getKey();
            return last;
        }
    }

    /** The backend user (by mobile) has authorized the MP account; returns the authorization row. */
    public Map<String, Object> authorize(String mobile, String mpUsername) {
        synchronized (srv) {
            Mp.Account acc = srv.mp.account(mpUsername);
            Wxb.User u = null;
            for (Wxb.User x : srv.wxb.users) if (x.mobile.equals(mobile)) u = x;
            if (acc == null || u == null) throw new IllegalArgumentException("no such user or MP account");
            Map<String, Object> row = Json.obj("id", ++nextJob, "wx_origin_id", acc.originalUsername, "biz", acc.biz,
                    "nick_name", acc.nickname, "fake_id", acc.fakeId, "is_wx_verify", acc.verify,
                    "service_type", acc.serviceType, "reauth", 0, "auth_time", Json.now());
            u.authorized.put(acc.originalUsername, row);
            return row;
        }
    }

    // =================================================================== protection QR (mass send)

    private Reply getTicket(Req q, Mp.Session s) {
        String ticket = Json.hex(12);
        tickets.put(ticket, s.acc.username);
        return Mp.ok("ticket", ticket, "operation_seq", String.valueOf(srv.mp.nextId()));
    }

    private Reply qrConnect(Req q, Mp.Session s) {
        if (!s.acc.username.equals(tickets.get(q.param("ticket")))) return Reply.json(Json.obj("errcode", 1, "msg", "invalid ticket"));
        String uuid = Json.hex(16);
        qrs.put(uuid, Json.obj("kind", "protect", "user", s.acc.username, "status", 401, "time", Json.now()));
        return Reply.json(Json.obj("errcode", 0, "uuid", uuid, "base_resp", Mp.base(0, "ok")));
    }

    private Reply protectImage(Req q) {
        Mp.Session s = srv.mp.sessions.get(q.cookie("slave_sid"));
        Map<String, Object> qr = qrs.get(q.param("uuid"));
        if (s == null || qr == null || !s.acc.username.equals(qr.get("user"))) return Mp.err(200002, "param error");
        return Reply.bytes("image/png", Png.qr(scanUrl(q.param("uuid")), 300));
    }

    private Reply protectAsk(Req q, Mp.Session s) {
        Map<String, Object> qr = qrs.get(q.param("uuid"));
        if (qr == null || !s.acc.username.equals(qr.get("user"))) return Reply.json(Json.obj("errcode", 500, "base_resp", Mp.base(0, "ok")));
        return Reply.json(Json.obj("errcode", qr.get("status"), "base_resp", Mp.base(0, "ok")));
    }

    /** After the confirmation: isadmin says whether the admin (1) or an operator (0) scanned. */
    private Reply getUuid(Req q, Mp.Session s) {
        Map<String, Object> qr = qrs.get(q.param("uuid"));
        if (qr == null || Json.toInt(qr.get("status"), 0) != 405 || !s.acc.username.equals(qr.get("user"))) return Mp.err(-1, "not confirmed");
        return Mp.ok("isadmin", "admin".equals(qr.get("role")) ? 1 : 0);
    }

    private String scanUrl(String key) { return srv.baseUrl() + "/debug/mp/safescan?key=" + key; }

    // =================================================================== delete QR (sent article)

    private Reply deleteTicket(Req q, Mp.Session s) {
        Map<String, Object> extra = Json.parseObj(q.param("extra"));
        long msgid = Json.toLong(extra.get("msgid"), -1);
        Map<String, Object> h = sent(s.acc, msgid);
        if (q.paramInt("typeid", 0) != 65 || h == null) return Mp.err(200002, "param error");
        String ticket = Json.hex(16);
        qrs.put(ticket, Json.obj("kind", "delete", "user", s.acc.username, "status", 0, "msgid", msgid,
                "idx", Json.toInt(extra.get("idx"), 1), "time", Json.now()));
        return Mp.ok("qrcheck_ticket", ticket);
    }

    private Reply deleteImage(Req q, Mp.Session s) {
        Map<String, Object> qr = qrs.get(q.queryParam("qrcheck_ticket"));
        if (qr == null || !s.acc.username.equals(qr.get("user"))) return Mp.err(200002, "param error");
        return Reply.bytes("image/png", Png.qr(scanUrl(q.queryParam("qrcheck_ticket")), 165));
    }

    private Reply deleteAsk(Req q, Mp.Session s) {
        Map<String, Object> qr = qrs.get(q.queryParam("qrcheck_ticket"));
        if (qr == null || !s.acc.username.equals(qr.get("user"))) return Mp.err(200002, "param error");
        int status = Json.toInt(qr.get("status"), 0);
        return Mp.ok("status", status, "scan_user_type", status == 1 ? ("admin".equals(qr.get("role")) ? 1 : 3) : 0);
    }

    private static Map<String, Object> sent(Mp.Account a, long msgid) {
        for (Map<String, Object> h : a.history) if (Json.toLong(h.get("id"), -2) == msgid) return h;
        return null;
    }

    /** Deletes the article idx of the send (the whole send when it has no articles). */
    private void deleteSent(Map<String, Object> qr) {
        Mp.Account a = srv.mp.account(Json.text(qr.get("user")));
        Map<String, Object> h = a == null ? null : sent(a, Json.toLong(qr.get("msgid"), -1));
        if (h == null) return;
        List<Map<String, Object>> arts = Mp.articles(h);
        int idx = Json.toInt(qr.get("idx"), 1);
        if (arts.isEmpty()) h.put("is_deleted", 1);
        else if (idx >= 1 && idx <= arts.size()) arts.get(idx - 1).put("is_deleted", 1);
    }

    // =================================================================== backend timed sends

    private Map<String, Object> authRow(Wxb.User u, String authId) {
        for (Map<String, Object> r : u.authorized.values()) if (Json.text(r.get("id")).equals(authId)) return r;
        return null;
    }

    /** Sends the jobs whose time has come through the authorized account (status 1), or fails them (-1). */
    private void runDue() {
        for (Map<String, Object> job : jobs) {
            if (Json.toInt(job.get("status"), 0) != 0 || Json.toLong(job.get("send_time"), 0) > Json.now()) continue;
            Mp.Account a = srv.mp.account(Json.text(job.get("raw_id")));
            Map<String, Object> m = a == null ? null : a.appmsgs.get(Json.toLong(job.get("media_id"), -1));
            if (m == null) {
                job.put("status", -1);
                job.put("fail_message", "素材不存在");
                continue;
            }
            List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> art : Mp.articles(m)) {
                Map<String, Object> c = new LinkedHashMap<String, Object>(art);
                c.put("is_deleted", 0);
                copy.add(c);
            }
            Map<String, Object> h = Json.obj("type", 9, "fakeid", a.fakeId, "content", "", "file_id", 0, "multi_item", copy,
                    "msg_status", 2, "can_retry_masssend", 0, "copyright_status", 0, "_groupid", -1, "_sex", 0,
                    "_appmsgid", m.get("app_id"));
            srv.mp.deliver(a, h, Json.toLong(job.get("send_time"), Json.now()));
            job.put("status", 1);
        }
    }

    /** A page (10 rows, newest first) of the user's jobs: of one authorization, or all (tabFlag / timerData). */
    private Reply timerList(Req q, Wxb.User u) {
        runDue();
        boolean all = "true".equals(q.param("tabFlag")) || q.path.endsWith("timerData");
        String origin = q.param("originalUsername");
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> job : jobs) {
            if (Json.toInt(job.get("_user"), 0) != u.id) continue;
            if (q.path.endsWith("timerData") ? !origin.isEmpty() && !origin.equals(job.get("raw_id"))
                    : !all && !Json.text(job.get("authorizer_id")).equals(q.param("accountId"))) continue;
            l.add(job);
        }
        Collections.sort(l, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                return Long.compare(Json.toLong(y.get("send_time"), 0), Json.toLong(x.get("send_time"), 0));
            }
        });
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.pubAll(Json.page(l, (page - 1) * 10, 10)), "totalCount", l.size());
    }

    /** Creates (no id) or changes (id) a job: time "yyyy-MM-dd HH:mm:ss" later than now, a material and a phone. */
    private Reply timerSave(Req q, Wxb.User u) throws Exception {
        String authId = q.param("auth_id");
        Map<String, Object> job = null;
        for (Map<String, Object> x : jobs)
            if (!q.param("id").isEmpty() && Json.text(x.get("id")).equals(q.param("id")) && Json.toInt(x.get("_user"), 0) == u.id) job = x;
        if (!q.param("id").isEmpty() && !"null".equals(q.param("id")) && job == null) return Wxb.fail(1, "定时群发不存在");
        if (job != null && authId.isEmpty()) authId = Json.text(job.get("authorizer_id"));
        Map<String, Object> auth = authRow(u, authId);
        if (auth == null) return Wxb.fail(1, "公众号未授权");
        long t;
        try {
            t = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(q.param("send_time")).getTime() / 1000;
        } catch (Exception e) {
            return Wxb.fail(1, "群发时间格式错误");
        }
        if (t <= Json.now()) return Wxb.fail(1, "群发时间必须晚于当前时间");
        Mp.Account a = srv.mp.account(Json.text(auth.get("wx_origin_id")));
        if (a == null || !a.appmsgs.containsKey(Json.toLong(q.param("media_id"), -1))) return Wxb.fail(1, "群发素材不存在");
        if (!q.param("mobile").matches("1\\d{10}")) return Wxb.fail(1, "请输入正确的手机号");
        if (job == null) {
            job = Json.obj("id", ++nextJob, "_user", u.id, "create_time", Json.now());
            jobs.add(job);
        }
        Map<String, Object> m = a.appmsgs.get(Json.toLong(q.param("media_id"), -1));
        job.put("authorizer_id", auth.get("id"));
        job.put("raw_id", a.originalUsername);
        job.put("wx_name", a.nickname);
        job.put("username", a.username);
        job.put("password", "");
        job.put("media_id", q.param("media_id"));
        job.put("title", Json.text(Mp.articles(m).isEmpty() ? "" : Mp.articles(m).get(0).get("title")));
        job.put("total_count", String.valueOf(Mp.articles(m).size()));
        job.put("send_time", t);
        job.put("mobile", q.param("mobile"));
        job.put("status", 0);
        job.put("fail_message", "");
        return Wxb.ok("data", Json.pub(job));
    }

    private Reply timerRemove(Req q, Wxb.User u) {
        for (Map<String, Object> job : jobs)
            if (Json.text(job.get("id")).equals(q.param("id")) && Json.toInt(job.get("_user"), 0) == u.id) {
                if (Json.toInt(job.get("status"), 0) == 1) return Wxb.fail(1, "已群发，无法取消");
                jobs.remove(job);
                return Wxb.ok();
            }
        return Wxb.fail(1, "定时群发不存在");
    }

    /** The news materials of the authorized account, 20 from offset, in the shape of the WeChat API's batchget_material. */
    private Reply authMaterials(Req q, Wxb.User u) {
        Map<String, Object> auth = authRow(u, q.param("authId"));
        if (auth == null) return Wxb.fail(1, "公众号未授权");
        Mp.Account a = srv.mp.account(Json.text(auth.get("wx_origin_id")));
        List<Map<String, Object>> ms = new ArrayList<Map<String, Object>>();
        if (a != null) for (Map<String, Object> m : a.appmsgs.values()) if (Json.toInt(m.get("_type"), 10) == 10) ms.add(0, m);
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> m : Json.page(ms, q.paramInt("offset", 0), 20)) {
            List<Object> news = new ArrayList<Object>();
            for (Map<String, Object> art : Mp.articles(m))
                news.add(Json.obj("title", art.get("title"), "author", art.get("author"), "digest", art.get("digest"),
                        "thumb_url", art.get("cover"), "url", art.get("content_url")));
            items.add(Json.obj("media_id", Json.text(m.get("app_id")), "update_time", m.get("update_time"),
                    "content", Json.obj("news_item", news, "create_time", m.get("create_time"), "update_time", m.get("update_time"))));
        }
        return Wxb.ok("data", Json.obj("item", items, "total_count", ms.size(), "item_count", items.size()));
    }

    // =================================================================== debug routes

    private Reply dScan(Req q) {
        boolean ok = safeScan(q.param("key"), q.param("step").isEmpty() ? "confirm" : q.param("step"), q.param("role"));
        return Reply.json(Json.obj("ret", ok ? 0 : 1));
    }

    private Reply dPending(Req q) {
        String key = pendingSafe(q.param("username"));
        return Reply.json(Json.obj("ret", key == null ? 1 : 0, "key", key));
    }

    private Reply dAuthorize(Req q) {
        Map<String, Object> row = authorize(q.param("mobile"), q.param("username"));
        return Reply.json(Json.obj("ret", 0, "id", row.get("id")));
    }

    private Reply dSendFail(Req q) {
        Mp.Account a = srv.mp.account(q.param("username"));
        Map<String, Object> h = a == null ? null : sent(a, q.paramLong("msgid", -1));
        if (h == null) return Reply.json(Json.obj("ret", 1, "msg", "no such send"));
        @SuppressWarnings("unchecked") Map<String, Object> st = (Map<String, Object>) h.get("send_stat");
        int total = Json.toInt(st.get("total"), 0), fail = Math.min(total, Math.max(1, q.paramInt("fail", 1)));
        st.put("succ", total - fail);
        st.put("fail", fail);
        h.put("msg_status", 5);
        h.put("can_retry_masssend", 1);
        return Reply.json(Json.obj("ret", 0));
    }
}
