/*
 * Stand-in routes of the data tab, computed from the state that Mp and Wxb keep:
 *  - /misc/appmsganalysis?action=detailpage: one sent article's analytics - article_data (a JSON
 *    string: title, delivered users, reads, shares, finished reads, how the article spread and
 *    jump_list, the read depth: attr_type 0 = readers who left at attr_value*5 %, 1 = readers still
 *    reading there) and article_summary_data (a JSON string: list of per-day rows per read scene,
 *    plus scene 9999 rows with the day's totals and sharers).
 *  - /promotion/publisher/publisher_stat?action=overview: ad traffic per day of a publisher
 *    (流量主) account. Every read of a sent article shows the bottom ad (pos_type 1), and the
 *    in-article ad (pos_type 4) too while the account inserts ads (insert_ad_mode 1 or 2); clicks
 *    are the ad clicks of readers (debug route below), each earning CLICK_PRICE fen.
 *  - /promotion/publisher/publisher_stat?action=income: cont_type 0 = daily income rows (days with
 *    traffic), cont_type 1 = settlement rows: a month's income is settled on the 10th of the next
 *    month; income_all, income_yesterday, withdraw_all in fen.
 *  - backend reportWeekAction: keeps the data summary the app computed and answers the URL of its
 *    report page (https://data.report-host.example/report/<id>, served under /ext/...).
 * Seeding / outside world:
 *   POST /debug/mp/adclick  username[,pos_type=1|4,time]  (a reader clicks an ad) -> adClick(...)
 *   POST /debug/mp/sent     username,time,titles (title|title|...)  (a multi-article mass send made
 *                           from the web platform at that time) -> sent(...); answers its msgid
 */
package standin;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DataRoutes {

    /** What one ad click earns the publisher, in fen. */
    static final int CLICK_PRICE = 50;
    /** Read scenes that the detail page reports (session, friends, moments, history, other, look, search). */
    private static final int[] SCENES = {0, 1, 2, 4, 5, 6, 7};

    private final StandInServer srv;
    private final Mp mp;
    /** Ad clicks per account login name: {time, pos_type}. */
    private final Map<String, List<Map<String, Object>>> clicks = new HashMap<String, List<Map<String, Object>>>();
    /** Data summaries reported by the app: id -> {user, report, time}. */
    private final Map<String, Map<String, Object>> reports = new LinkedHashMap<String, Map<String, Object>>();

    DataRoutes(StandInServer srv) {
        this.srv = srv;
        mp = srv.mp;
        mp.auth("/mp/misc/appmsganalysis?action=detailpage", this::articleDetail);
        mp.auth("/mp/promotion/publisher/publisher_stat?action=overview", this::overview);
        mp.auth("/mp/promotion/publisher/publisher_stat?action=income", this::income);
        srv.wxb.user("reportWeekAction", this::reportWeek);
        srv.routePrefix("/ext/data.report-host.example/report/", this::reportPage);
        srv.route("/debug/mp/adclick", this::dAdClick);
        srv.route("/debug/mp/sent", this::dSent);
    }

    // =================================================================== seeding (Java)

    /** A multi-article mass send of the account made at time (epoch seconds); returns its record. */
    public Map<String, Object> sent(String username, long time, String... titles) {
        synchronized (srv) {
            Mp.Account a = mp.account(username);
            List<Object> arts = new ArrayList<Object>();
            for (int i = 0; i < titles.length; i++)
                arts.add(Json.obj("title", titles[i], "seq", i, "cover", "https://mmbiz.qpic.cn/cover" + i, "content", "<p>" + titles[i] + "</p>",
                        "digest", titles[i], "author", a.nickname, "is_deleted", 0));
            Map<String, Object> h = Json.obj("type", 9, "fakeid", a.fakeId, "content", "", "file_id", 0, "multi_item", arts,
                    "msg_status", 2, "can_retry_masssend", 0, "copyright_status", 0, "_groupid", -1, "_sex", 0);
            mp.deliver(a, h, time);
            return h;
        }
    }

    /** A reader clicks the ad at pos_type (1 bottom, 4 in the article) at time (epoch seconds). */
    public void adClick(String username, int posType, long time) {
        synchronized (srv) {
            String key = mp.account(username).username;
            if (!clicks.containsKey(key)) clicks.put(key, new ArrayList<Map<String, Object>>());
            clicks.get(key).add(Json.obj("time", time, "pos_type", posType));
        }
    }

    private Reply dSent(Req q) {
        if (mp.account(q.param("username")) == null || q.param("titles").isEmpty()) return Reply.json(Json.obj("ret", 1, "msg", "username and titles needed"));
        Map<String, Object> h = sent(q.param("username"), q.paramLong("time", Json.now()), q.param("titles").split("\\|"));
        return Reply.json(Json.obj("ret", 0, "msgid", h.get("id")));
    }

    private Reply dAdClick(Req q) {
        if (mp.account(q.param("username")) == null) return Reply.json(Json.obj("ret", 1, "msg", "no such account"));
        adClick(q.param("username"), q.paramInt("pos_type", 1), q.paramLong("time", Json.now()));
        return Reply.json(Json.obj("ret", 0));
    }

    // =================================================================== single article

    private Reply articleDetail(Req q, Mp.Session s) {
        Mp.Account a = s.acc;
        String[] mi = q.queryParam("msgid").split("_");
        long id = Json.toLong(mi[0], -1);
        int idx = mi.length > 1 ? Json.toInt(mi[1], 1) : 1;
        Map<String, Object> h = null;
        for (Map<String, Object> x : a.history) if (Json.toLong(x.get("id"), 0) == id) h = x;
        if (h == null || idx < 1 || idx > Mp.articles(h).size()) return Mp.err(200002, "param error");
        List<Map<String, Object>> reads = new ArrayList<Map<String, Object>>(), shares = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> e : a.reads)
            if (Json.toLong(e.get("msgid"), 0) == id && Json.toInt(e.get("idx"), 1) == idx) {
                if ("read".equals(e.get("kind"))) reads.add(e);
                if ("share".equals(e.get("kind"))) shares.add(e);
            }
        // per day: scene -> {readers, reads}, plus the day's sharers
        Map<String, Map<Integer, Set<String>>> readers = new TreeMap<String, Map<Integer, Set<String>>>();
        Map<String, Map<Integer, Integer>> counts = new TreeMap<String, Map<Integer, Integer>>();
        Map<String, Set<String>> sharers = new TreeMap<String, Set<String>>();
        Set<String> sessionReaders = new HashSet<String>();
        int sessionReads = 0, fromShare = 0, finished = 0;
        Map<String, Integer> depth = new HashMap<String, Integer>();
        for (Map<String, Object> e : reads) {
            String d = Json.date(Json.toLong(e.get("time"), 0)), who = Json.text(e.get("openid"));
            int sc = Json.toInt(e.get("scene"), 0);
            for (int key : new int[]{sc, 9999}) {
                if (!readers.containsKey(d)) { readers.put(d, new TreeMap<Integer, Set<String>>()); counts.put(d, new TreeMap<Integer, Integer>()); }
                if (!readers.get(d).containsKey(key)) { readers.get(d).put(key, new HashSet<String>()); counts.get(d).put(key, 0); }
                readers.get(d).get(key).add(who);
                counts.get(d).put(key, counts.get(d).get(key) + 1);
            }
            if (sc == 0) { sessionReads++; sessionReaders.add(who); }
            if (sc == 1 || sc == 2) fromShare++;
            int dep = Math.max(0, Math.min(100, Json.toInt(e.get("depth"), 100)));
            if (dep == 100) finished++;
            depth.put(who, Math.max(dep, depth.containsKey(who) ? depth.get(who) : 0));
        }
        int firstShares = 0;
        for (Map<String, Object> e : shares) {
            String d = Json.date(Json.toLong(e.get("time"), 0));
            if (!sharers.containsKey(d)) sharers.put(d, new HashSet<String>());
            sharers.get(d).add(Json.text(e.get("openid")));
            if (sessionReaders.contains(Json.text(e.get("openid")))) firstShares++;
        }
        List<Object> summary = new ArrayList<Object>();
        for (Map.Entry<String, Map<Integer, Set<String>>> d : readers.entrySet())
            for (Map.Entry<Integer, Set<String>> sc : d.getValue().entrySet()) {
                boolean total = sc.getKey() == 9999;
                if (!total && !contains(SCENES, sc.getKey())) continue;
                summary.add(Json.obj("ref_date", d.getKey(), "scene", sc.getKey(), "read_user", sc.getValue().size(),
                        "read_count", counts.get(d.getKey()).get(sc.getKey()),
                        "share_user", total && sharers.containsKey(d.getKey()) ? sharers.get(d.getKey()).size() : 0));
            }
        List<Object> jump = new ArrayList<Object>(), stillReading = new ArrayList<Object>();
        for (int v = 1; v <= 20; v++) {
            int left = 0, still = 0;
            for (int dep : depth.values()) {
                if ((v == 1 || dep > (v - 1) * 5) && dep <= v * 5) left++;
                if (dep >= v * 5) still++;
            }
            jump.add(Json.obj("attr_type", 0, "attr_value", v, "user_count", left));
            stillReading.add(Json.obj("attr_type", 1, "attr_value", v, "user_count", still));
        }
        jump.addAll(stillReading);          // type 1 from list position 20 on: the app's x index
        Map<String, Object> art = Mp.articles(h).get(idx - 1);
        Map<String, Object> data = Json.obj("msgid", id + "_" + idx, "title", art.get("title"), "publish_date", Json.date(Json.toLong(h.get("date_time"), 0)),
                "target_user", h.get("_target"), "total_read_count", reads.size(), "total_share_count", shares.size(),
                "total_finish_count", finished, "session_exposure_count", h.get("_target"),
                "int_page_from_session_read_count", sessionReads, "first_share_count", firstShares,
                "read_from_share_count", fromShare, "is_service_account", a.serviceType == 2 ? 1 : 0, "jump_list", jump);
        return Mp.ok("article_data", Json.toJson(data), "article_summary_data", Json.toJson(Json.obj("list", summary)));
    }

    private static boolean contains(int[] a, int v) {
        for (int x : a) if (x == v) return true;
        return false;
    }

    // =================================================================== publisher (流量主)

    /** Reads of sent articles shown on the given day (each shows the ads). */
    private int reads(Mp.Account a, long day) {
        int n = 0;
        for (Map<String, Object> e : a.reads) {
            long t = Json.toLong(e.get("time"), 0);
            if ("read".equals(e.get("kind")) && t >= day && t < day + 86400) n++;
        }
        return n;
    }

    private int clicks(Mp.Account a, long day, int posType) {
        int n = 0;
        List<Map<String, Object>> l = clicks.get(a.username);
        if (l != null)
            for (Map<String, Object> c : l) {
                long t = Json.toLong(c.get("time"), 0);
                if (t >= day && t < day + 86400 && (posType == 0 || Json.toInt(c.get("pos_type"), 1) == posType)) n++;
            }
        return n;
    }

    private int income(Mp.Account a, long day) { return clicks(a, day, 0) * CLICK_PRICE; }

    private Reply overview(Req q, Mp.Session s) {
        Mp.Account a = s.acc;
        if (a.publisherStatus < 1) return Mp.err(200002, "publisher service not open");
        long end = Json.day(q.queryParam("end_date"), Json.day(Json.date(Json.now() - 86400), 0));
        long begin = Json.day(q.queryParam("start_date"), end - 6 * 86400L);
        if (begin > end) return Mp.err(200002, "param error");
        List<Object> l = new ArrayList<Object>();
        for (long d = begin; d <= end; d = next(d)) {
            int views = reads(a, d);
            int[] pos = a.adMode != 0 ? new int[]{4, 1} : new int[]{1};
            for (int p : pos) {
                int c = clicks(a, d, p), income = c * CLICK_PRICE;
                String date = Json.date(d);
                l.add(Json.obj("date", date, "pos_type", p, "ads_stat", Json.list(Json.obj("exposure_count", views, "click_count", c, "income", income)),
                        "start_time", date, "view_count", views, "click_count", c, "income", income));
            }
        }
        return Mp.ok("overview_list", l);
    }

    private Reply income(Req q, Mp.Session s) {
        Mp.Account a = s.acc;
        if (a.publisherStatus < 1) return Mp.err(200002, "publisher service not open");
        long today = Json.day(Json.date(Json.now()), 0);
        long end = Math.min(Json.day(q.queryParam("end_date"), today - 86400), today);
        long begin = Json.day(q.queryParam("start_date"), end - 14 * 86400L);
        if (begin > end) return Mp.err(200002, "param error");
        // every day with ad traffic, from the first one on
        long first = today;
        for (Map<String, Object> e : a.reads) if ("read".equals(e.get("kind"))) first = Math.min(first, Json.day(Json.date(Json.toLong(e.get("time"), 0)), today));
        List<Map<String, Object>> own = clicks.get(a.username);
        if (own != null) for (Map<String, Object> c : own) first = Math.min(first, Json.day(Json.date(Json.toLong(c.get("time"), 0)), today));
        int all = 0;
        Map<String, Integer> byMonth = new TreeMap<String, Integer>();
        for (long d = first; d < today; d = next(d)) {
            int in = income(a, d);
            all += in;
            String m = Json.date(d).substring(0, 7);
            byMonth.put(m, (byMonth.containsKey(m) ? byMonth.get(m) : 0) + in);
        }
        List<Object> l = new ArrayList<Object>();
        int withdrawAll = 0;
        if (q.paramInt("cont_type", 0) == 1) {
            for (Map.Entry<String, Integer> m : byMonth.entrySet()) {
                long settle = settleDay(m.getKey());
                if (settle > today || m.getValue() == 0) continue;
                withdrawAll += m.getValue();
                if (settle >= begin && settle <= end) l.add(0, Json.obj("date", Json.date(settle), "withdraw", m.getValue(), "month", m.getKey()));
            }
        } else {
            for (long d = end; d >= begin && d >= first; d = prev(d)) {
                if (reads(a, d) == 0 && clicks(a, d, 0) == 0) continue;
                l.add(Json.obj("date", Json.date(d), "income", income(a, d)));
            }
            for (Map.Entry<String, Integer> m : byMonth.entrySet())
                if (settleDay(m.getKey()) <= today) withdrawAll += m.getValue();
        }
        return Mp.ok("income_list", l, "income_all", all, "income_yesterday", income(a, prev(today)), "withdraw_all", withdrawAll);
    }

    /** The 10th of the month after yyyy-MM. */
    private static long settleDay(String month) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Json.day(month + "-01", 0) * 1000);
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, 10);
        return c.getTimeInMillis() / 1000;
    }

    /** The next / previous local day start (DST-safe). */
    private static long next(long day) { return Json.day(Json.date(day + 86400 + 7200), day + 86400); }

    private static long prev(long day) { return Json.day(Json.date(day - 86400 + 7200), day - 86400); }

    // =================================================================== data summary report

    private Reply reportWeek(Req q, Wxb.User u) {
        Map<String, Object> r = Json.parseObj(q.param("jsonData"));
        if (r == null || Json.empty(Json.text(r.get("wx_origin_id"))) || !(r.get("stats_7") instanceof Map))
            return Wxb.fail(2, "数据不完整");
        String id = Json.hex(8);
        synchronized (srv) { reports.put(id, Json.obj("user", u.id, "report", r, "time", Json.now())); }
        Mp.Account a = mp.account(Json.text(r.get("wx_origin_id")));
        String avatar = a == null ? "" : "https://mp.weixin.qq.com/misc/getheadimg?fakeid=" + a.fakeId;
        return Wxb.ok("url", "https://data.report-host.example/report/" + id,
                "account", Json.obj("avatar", avatar, "nick_name", a == null ? "" : a.nickname));
    }

    @SuppressWarnings("unchecked")
    private Reply reportPage(Req q) {
        Map<String, Object> rep = reports.get(q.path.substring(q.path.lastIndexOf('/') + 1));
        if (rep == null) return Reply.html("<html><body>报告不存在</body></html>");
        Map<String, Object> r = (Map<String, Object>) rep.get("report");
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>运营周报</title></head><body>");
        for (String k : new String[]{"stats_7", "stats_30"}) {
            Object o = r.get(k);
            if (!(o instanceof Map)) continue;
            Map<String, Object> st = (Map<String, Object>) o;
            Map<String, Object> best = st.get("best_article") instanceof Map ? (Map<String, Object>) st.get("best_article") : Json.obj();
            b.append("<h2>").append("stats_7".equals(k) ? "近7天" : "近30天").append("</h2><ul>")
                    .append("<li>群发次数 ").append(Json.toInt(st.get("push_count"), 0)).append("</li>")
                    .append("<li>文章数 ").append(Json.toInt(st.get("articles_count"), 0)).append("</li>")
                    .append("<li>总阅读 ").append(Json.toInt(st.get("total_read_num"), 0)).append("</li>")
                    .append("<li>头条平均阅读 ").append(Json.toInt(st.get("avg_read_num_idx1"), 0)).append("</li>")
                    .append("<li>打开率 ").append(Json.text(st.get("open_rate"))).append("</li>")
                    .append("<li>最佳文章 ").append(esc(Json.text(best.get("title")))).append("（阅读 ").append(Json.toInt(best.get("read_num"), 0)).append("）</li></ul>");
        }
        return Reply.html(b.append("</body></html>").toString());
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
