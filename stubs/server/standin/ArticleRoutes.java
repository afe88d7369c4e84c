/*
 * Stand-in routes of the article tab that the backend ("wxb") answers: article discovery over the
 * articles that the MP accounts of the fake platform (Mp) have published (their mass-send history,
 * with the read events Mp keeps), plus the user's follows, follow groups, keyword subscriptions,
 * favourites and the list of articles taken down for violations. Nothing is canned: every list
 * is computed from what was published, read, followed, subscribed or collected.
 *
 * An article's id is msgid * 10 + idx; its numbers are its read events in Mp (kind "read" = reads,
 * kind "like" = likes). The backend's index of an account: a numeric id (given on first sight),
 * the category the backend filed it under (set by /debug/article/category or the publish route)
 * and its "小宝指数" = reads + 10 * likes + 5 * articles of the last 7 days.
 *
 *   getTopArticles       page,pageSize,date(yyyyMMdd),baiduCat ("全部" = all),baiduTag -> the week up
 *                        to date, most read first; a tag keeps titles containing it
 *   getHotArticles       page,pageSize,date,categoryId (index of WxbHttpComponent's categories, 0 = all)
 *                        -> the same week ordered by read_percent (reads / the account's fans)
 *   getHotSearchArticles page,pageSize,keyword -> hot rows whose title holds keyword
 *   getSearchArticles    page,pageSize,keyword -> every article whose title or account holds it, newest first
 *   getRankHotTag        category -> the subscribed keywords (of all users) found in that week's
 *                        titles of the category, most articles first (at most 10)
 *   getKeywordArticle    keyword,s,flag -> articles whose title or digest holds keyword (and s when
 *                        given), flag 1 newest first, else most read first
 *   getKeywordList / addKeyword id,keyword ("" id adds, else renames) / delKeyword id   (login)
 *   /favorite/getGroup, /favorite/addGroup name, delCollectGroup id (its favourites go too),
 *   /favorite/add articleId,groupId, /favorite/del articleId, getCollectArticle page,groupId
 *                        ("" or -1 = all),keyword                                         (login)
 *   followAccountsGroup, followAccounts, getFollowGroupList, addFollowGroup name,
 *   modifyGroupName groupId,name, delFollowGroup groupId (its accounts go to group 0 "未分组"),
 *   /follow/sortGroup ids (group ids in the new order), moveFollowGroup groupId,accountId,
 *   newFollowAccount groupId,wxOriginId, follow id, unFollow id                          (login)
 *   getFollowArticles page,days,flag,accountId ("" = every followed account, needs login),
 *   getFollowGroupArticles page,days,flag,groupId ("" / -1 = all followed),keyword       -> newest first
 *   followQuery articleUrl -> gzh_info (JSON text) of the account that published the article
 *   searchAccounts keyword,page / getRankArticleAction page,keyword (a category, "全部" = all)
 *   getRecommandArticleAction isSimilar,id,page -> articles sharing the most title bigrams with
 *                        article id (isSimilar) or with the MP account id's last 30 days of
 *                        articles; errcode 400 when the backend does not know that account
 *   violationArticleAction page,type (-1 = all),keyword -> the articles taken down
 * Account ids in follow calls may be the numeric id or the original id (gh_...). Accounts and
 * articles can be read without login; is_collect / is_followed_by_user then are 0.
 *
 * Seeding / outside world:
 *   POST /debug/article/publish   username,title[,digest,content,category,time,original=1,video=1]
 *                                 (the account publishes a one-article send) -> msgid, id, url
 *   POST /debug/article/category  username,category
 *   POST /debug/article/violation username,msgid[,idx=1],type,reason  (the platform takes it down)
 *   Likes and reads: POST /debug/mp/read username,msgid,idx,kind=read|like
 */
package standin;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArticleRoutes {

    private static final long DAY = 86400L;
    private static final String[] HOT_CATEGORIES = {"全部", "时事", "财经", "科技", "娱乐", "体育", "汽车", "房产",
            "教育", "健康", "美食", "旅游", "时尚", "母婴", "情感", "历史", "军事", "文化", "搞笑", "职场", "生活", "其他"};

    /** A published article of an MP account. */
    static class Art {
        Mp.Account account;
        Map<String, Object> send, art;
        long mid, time;
        int idx;

        String id() { return String.valueOf(mid * 10 + idx); }

        String title() { return Json.text(art.get("title")); }
    }

    /** What one backend user keeps on the article tab. */
    static class Mine {
        final List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();      // {id, name}
        final Map<String, Integer> follows = new LinkedHashMap<String, Integer>();         // origin id -> group id
        final List<Map<String, Object>> keywords = new ArrayList<Map<String, Object>>();    // {id, keyword}
        final List<Map<String, Object>> favGroups = new ArrayList<Map<String, Object>>();   // {group_id, group_name}
        final List<Map<String, Object>> favs = new ArrayList<Map<String, Object>>();        // {id, source_id, group_id, time}
    }

    private final StandInServer srv;
    private final Map<Integer, Mine> mine = new LinkedHashMap<Integer, Mine>();
    private final Map<String, Integer> accountIds = new LinkedHashMap<String, Integer>();
    private final Map<String, String> categories = new LinkedHashMap<String, String>();
    private final List<Map<String, Object>> violations = new ArrayList<Map<String, Object>>();
    private int nextId = 500;

    ArticleRoutes(StandInServer srv) {
        this.srv = srv;
        Wxb w = srv.wxb;
        w.open("getTopArticles", q -> rows(top(q), q, this::topRow));
        w.open("getHotArticles", q -> rows(hot(q, HOT_CATEGORIES[Math.max(0, Math.min(HOT_CATEGORIES.length - 1, q.paramInt("categoryId", 0)))], ""), q, this::hotRow));
        w.open("getHotSearchArticles", q -> rows(hot(q, "全部", q.param("keyword")), q, this::hotRow));
        w.open("getSearchArticles", q -> rows(search(q.param("keyword")), q, this::topRow));
        w.open("getRankHotTag", this::hotTags);
        w.open("getKeywordArticle", q -> rows(keywordArticles(q), q, this::keywordRow));
        w.user("getKeywordList", (q, u) -> Wxb.ok("data", of(u).keywords));
        w.user("addKeyword", this::addKeyword);
        w.user("delKeyword", this::delKeyword);
        w.user("/favorite/getGroup", (q, u) -> Wxb.ok("data", of(u).favGroups));
        w.user("/favorite/addGroup", this::addFavGroup);
        w.user("delCollectGroup", this::delFavGroup);
        w.user("/favorite/add", this::addFav);
        w.user("/favorite/del", this::delFav);
        w.user("getCollectArticle", this::favArticles);
        w.user("followAccountsGroup", this::followGroups);
        w.user("followAccounts", this::followList);
        w.user("getFollowGroupList", this::groupList);
        w.user("addFollowGroup", this::addGroup);
        w.user("modifyGroupName", this::renameGroup);
        w.user("delFollowGroup", this::delGroup);
        w.user("/follow/sortGroup", this::sortGroups);
        w.user("moveFollowGroup", this::moveFollow);
        w.user("newFollowAccount", (q, u) -> follow(u, q.param("wxOriginId"), q.param("groupId")));
        w.user("follow", (q, u) -> follow(u, q.param("id"), "0"));
        w.user("unFollow", this::unfollow);
        w.open("getFollowArticles", q -> followArticles(q, q.param("accountId"), ""));
        w.open("getFollowGroupArticles", q -> followArticles(q, "", q.param("groupId")));
        w.open("followQuery", this::followQuery);
        w.open("searchAccounts", this::searchAccounts);
        w.open("getRankArticleAction", this::rankAccounts);
        w.open("getRecommandArticleAction", this::recommend);
        w.open("violationArticleAction", this::violationList);
        srv.route("/debug/article/publish", this::dPublish);
        srv.route("/debug/article/category", q -> {
            Mp.Account a = srv.mp.account(q.param("username"));
            if (a == null) return Reply.json(Json.obj("ret", 1, "msg", "no such account"));
            categories.put(a.originalUsername, q.param("category"));
            return Reply.json(Json.obj("ret", 0));
        });
        srv.route("/debug/article/violation", this::dViolation);
    }

    // =================================================================== the corpus

    private Mine of(Wxb.User u) {
        Mine m = mine.get(u.id);
        if (m == null) mine.put(u.id, m = new Mine());
        return m;
    }

    /** The logged-in user of the request, or null (the open routes work without one). */
    private Wxb.User user(Req q) { return srv.wxb.tokens.get(q.param("token")); }

    private int accountId(Mp.Account a) {
        Integer id = accountIds.get(a.originalUsername);
        if (id == null) accountIds.put(a.originalUsername, id = accountIds.size() + 1);
        return id;
    }

    /** The account given by numeric backend id, original id, alias or login name. */
    private Mp.Account accountOf(String key) {
        for (Map.Entry<String, Integer> e : accountIds.entrySet())
            if (String.valueOf(e.getValue()).equals(key)) return srv.mp.account(e.getKey());
        return key.isEmpty() ? null : srv.mp.account(key);
    }

    private String category(Mp.Account a) {
        String c = categories.get(a.originalUsername);
        return c == null ? "其他" : c;
    }

    /** Every published article still online (taken-down ones only when withDeleted), newest first. */
    private List<Art> corpus(boolean withDeleted) {
        List<Art> l = new ArrayList<Art>();
        for (Mp.Account a : srv.mp.accounts.values()) {
            accountId(a);
            for (Map<String, Object> h : a.history) {
                List<Map<String, Object>> arts = Mp.articles(h);
                for (int i = 0; arts != null && i < arts.size(); i++) {
                    if (!withDeleted && Json.toInt(arts.get(i).get("is_deleted"), 0) == 1) continue;
                    Art x = new Art();
                    x.account = a;
                    x.send = h;
                    x.art = arts.get(i);
                    x.mid = Json.toLong(h.get("id"), 0);
                    x.idx = i + 1;
                    x.time = Json.toLong(h.get("date_time"), 0);
                    l.add(x);
                }
            }
        }
        Collections.sort(l, new Comparator<Art>() {
            @Override
            public int compare(Art x, Art y) { return Long.compare(y.time, x.time); }
        });
        return l;
    }

    private Art article(String id) {
        for (Art x : corpus(false)) if (x.id().equals(id)) return x;
        return null;
    }

    private int reads(Art x) { return srv.mp.readCount(x.account, x.mid, x.idx, "read", false); }

    private int likes(Art x) { return srv.mp.readCount(x.account, x.mid, x.idx, "like", false); }

    private double readPercent(Art x) { return reads(x) / (double) Math.max(1, srv.mp.following(x.account).size()); }

    private static boolean has(String text, String word) { return word.isEmpty() || text.contains(word); }

    /** Start of the week that ends with date (yyyyMMdd; today when empty or bad). */
    private static long weekFrom(String date) {
        long end = date.matches("\\d{8}") ? Json.day(date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6), Json.now()) : Json.day(Json.date(Json.now()), Json.now());
        return end - 6 * DAY;
    }

    private boolean collected(Wxb.User u, Art x) {
        if (u == null) return false;
        for (Map<String, Object> f : of(u).favs) if (x.id().equals(f.get("source_id"))) return true;
        return false;
    }

    // =================================================================== article lists

    interface Row { Map<String, Object> row(Art x, Wxb.User u); }

    /** One page (page, pageSize; 20 a page) of the articles in the shape of row. */
    private Reply rows(List<Art> l, Req q, Row row) {
        int size = q.paramInt("pageSize", 20), page = Math.max(1, q.paramInt("page", 1));
        Wxb.User u = user(q);
        List<Object> out = new ArrayList<Object>();
        for (Art x : Json.page(l, (page - 1) * size, size)) out.add(row.row(x, u));
        return Wxb.ok("data", out, "totalCount", l.size());
    }

    private Map<String, Object> common(Art x, Wxb.User u) {
        return Json.obj("id", x.id(), "title", x.title(), "url", Json.text(x.art.get("content_url")), "content_type", Json.text(x.art.get("_content_type")).isEmpty() ? "0" : Json.text(x.art.get("_content_type")),
                "is_collect", collected(u, x) ? 1 : 0, "is_original", Json.toInt(x.art.get("copyright_type"), 0) == 1 ? "1" : "0",
                "push_date", Json.dateTime(x.time).substring(0, 16), "push_time", x.time, "cover", Json.text(x.art.get("cover")),
                "wx_origin_id", x.account.originalUsername);
    }

    private Map<String, Object> topRow(Art x, Wxb.User u) {
        Map<String, Object> m = common(x, u);
        m.put("account", x.account.nickname);
        m.put("read_num", String.valueOf(reads(x)));
        m.put("like_num", String.valueOf(likes(x)));
        return m;
    }

    private Map<String, Object> hotRow(Art x, Wxb.User u) {
        Map<String, Object> m = common(x, u);
        m.put("_id", x.id());
        m.put("weixin_name", x.account.nickname);
        m.put("read_percent", readPercent(x));
        m.put("like_num", String.valueOf(likes(x)));
        m.put("article_url", m.get("url"));
        return m;
    }

    private Map<String, Object> keywordRow(Art x, Wxb.User u) {
        Map<String, Object> m = common(x, u);
        m.put("account", x.account.nickname);
        m.put("read", String.valueOf(reads(x)));
        m.put("like", String.valueOf(likes(x)));
        return m;
    }

    private Map<String, Object> followRow(Art x, Wxb.User u) {
        Map<String, Object> m = common(x, u);
        m.put("article_title", x.title());
        m.put("gzh_name", x.account.nickname);
        m.put("read_num", String.valueOf(reads(x)));
        m.put("like_num", String.valueOf(likes(x)));
        m.put("article_url", m.get("url"));
        m.put("publish_time", m.get("push_date"));
        return m;
    }

    private List<Art> top(Req q) {
        long from = weekFrom(q.param("date"));
        String cat = q.param("baiduCat"), tag = q.param("baiduTag");
        List<Art> l = new ArrayList<Art>();
        for (Art x : corpus(false))
            if (x.time >= from && ("全部".equals(cat) || cat.isEmpty() || cat.equals(category(x.account))) && has(x.title(), tag)) l.add(x);
        Collections.sort(l, new Comparator<Art>() {
            @Override
            public int compare(Art x, Art y) {
                int c = Integer.compare(reads(y), reads(x));
                return c != 0 ? c : Integer.compare(likes(y), likes(x));
            }
        });
        return l;
    }

    private List<Art> hot(Req q, String cat, String keyword) {
        long from = weekFrom(q.param("date"));
        List<Art> l = new ArrayList<Art>();
        for (Art x : corpus(false))
            if (x.time >= from && ("全部".equals(cat) || cat.equals(category(x.account))) && has(x.title(), keyword)) l.add(x);
        Collections.sort(l, new Comparator<Art>() {
            @Override
            public int compare(Art x, Art y) { return Double.compare(readPercent(y), readPercent(x)); }
        });
        return l;
    }

    private List<Art> search(String keyword) {
        List<Art> l = new ArrayList<Art>();
        if (keyword.trim().isEmpty()) return l;
        for (Art x : corpus(false)) if (x.title().contains(keyword) || x.account.nickname.contains(keyword)) l.add(x);
        return l;
    }

    private List<Art> keywordArticles(Req q) {
        String k = q.param("keyword"), s = q.param("s");
        List<Art> l = new ArrayList<Art>();
        if (k.trim().isEmpty()) return l;
        for (Art x : corpus(false)) {
            String text = x.title() + " " + Json.text(x.art.get("digest"));
            if (text.contains(k) && has(text, s)) l.add(x);
        }
        if (q.paramInt("flag", 1) != 1)
            Collections.sort(l, new Comparator<Art>() {
                @Override
                public int compare(Art x, Art y) { return Integer.compare(reads(y), reads(x)); }
            });
        return l;
    }

    private Reply hotTags(Req q) {
        String cat = q.param("category");
        long from = weekFrom("");
        Set<String> words = new LinkedHashSet<String>();
        for (Mine m : mine.values()) for (Map<String, Object> k : m.keywords) words.add(Json.text(k.get("keyword")));
        final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
        for (Art x : corpus(false))
            if (x.time >= from && ("全部".equals(cat) || cat.equals(category(x.account))))
                for (String w : words) if (x.title().contains(w)) count.put(w, count.containsKey(w) ? count.get(w) + 1 : 1);
        List<String> tags = new ArrayList<String>(count.keySet());
        Collections.sort(tags, new Comparator<String>() {
            @Override
            public int compare(String a, String b) { return count.get(b) - count.get(a); }
        });
        return Wxb.ok("data", Json.page(tags, 0, 10));
    }

    // =================================================================== keywords

    private Reply addKeyword(Req q, Wxb.User u) {
        String k = q.param("keyword").trim();
        Mine m = of(u);
        if (k.isEmpty()) return Wxb.fail(1, "关键词不能为空");
        if (k.length() > 10) return Wxb.fail(2, "关键词最多10个字");
        for (Map<String, Object> x : m.keywords)
            if (k.equals(x.get("keyword")) && !Json.text(x.get("id")).equals(q.param("id"))) return Wxb.fail(3, "该关键词已订阅");
        if (!q.param("id").isEmpty()) {
            for (Map<String, Object> x : m.keywords)
                if (Json.text(x.get("id")).equals(q.param("id"))) {
                    x.put("keyword", k);
                    return Wxb.ok("id", x.get("id"));
                }
            return Wxb.fail(4, "关键词不存在");
        }
        if (m.keywords.size() >= 10) return Wxb.fail(5, "最多订阅10个关键词");
        Map<String, Object> x = Json.obj("id", String.valueOf(++nextId), "keyword", k);
        m.keywords.add(x);
        return Wxb.ok("id", x.get("id"));
    }

    private Reply delKeyword(Req q, Wxb.User u) {
        for (Map<String, Object> x : of(u).keywords)
            if (Json.text(x.get("id")).equals(q.param("id"))) {
                of(u).keywords.remove(x);
                return Wxb.ok();
            }
        return Wxb.fail(4, "关键词不存在");
    }

    // =================================================================== favourites

    private Map<String, Object> favGroup(Mine m, String id) {
        for (Map<String, Object> g : m.favGroups) if (Json.text(g.get("group_id")).equals(id)) return g;
        return null;
    }

    private Reply addFavGroup(Req q, Wxb.User u) {
        String name = q.param("name").trim();
        Mine m = of(u);
        if (name.isEmpty()) return Wxb.fail(1, "分组名不能为空");
        for (Map<String, Object> g : m.favGroups) if (name.equals(g.get("group_name"))) return Wxb.fail(2, "分组已存在");
        Map<String, Object> g = Json.obj("group_id", String.valueOf(++nextId), "group_name", name);
        m.favGroups.add(g);
        return Wxb.ok("group_id", g.get("group_id"));
    }

    private Reply delFavGroup(Req q, Wxb.User u) {
        Mine m = of(u);
        Map<String, Object> g = favGroup(m, q.param("id"));
        if (g == null) return Wxb.fail(1, "分组不存在");
        m.favGroups.remove(g);
        for (int i = m.favs.size() - 1; i >= 0; i--) if (g.get("group_id").equals(m.favs.get(i).get("group_id"))) m.favs.remove(i);
        return Wxb.ok();
    }

    private Reply addFav(Req q, Wxb.User u) {
        Mine m = of(u);
        Art x = article(q.param("articleId"));
        if (x == null) return Wxb.fail(1, "文章不存在");
        if (favGroup(m, q.param("groupId")) == null) return Wxb.fail(2, "请选择分组");
        if (collected(u, x)) return Wxb.fail(3, "已收藏");
        Map<String, Object> f = Json.obj("id", String.valueOf(++nextId), "source_id", x.id(), "group_id", q.param("groupId"), "time", Json.now());
        m.favs.add(f);
        return Wxb.ok("id", f.get("id"));
    }

    private Reply delFav(Req q, Wxb.User u) {
        Mine m = of(u);
        for (Map<String, Object> f : m.favs)
            if (q.param("articleId").equals(f.get("source_id")) || q.param("articleId").equals(f.get("id"))) {
                m.favs.remove(f);
                return Wxb.ok();
            }
        return Wxb.fail(1, "未收藏");
    }

    private Reply favArticles(Req q, Wxb.User u) {
        String gid = q.param("groupId"), k = q.param("keyword");
        List<Object> out = new ArrayList<Object>();
        List<Art> all = corpus(true);
        List<Map<String, Object>> favs = new ArrayList<Map<String, Object>>(of(u).favs);
        Collections.reverse(favs);
        for (Map<String, Object> f : favs) {
            if (!gid.isEmpty() && !"-1".equals(gid) && !gid.equals(f.get("group_id"))) continue;
            for (Art x : all)
                if (x.id().equals(f.get("source_id")) && has(x.title(), k)) {
                    Map<String, Object> m = common(x, u);
                    m.put("id", f.get("id"));
                    m.put("source_id", x.id());
                    m.put("article_title", x.title());
                    m.put("account", x.account.nickname);
                    m.put("article_url", m.get("url"));
                    m.put("thumb_image", m.get("cover"));
                    out.add(m);
                }
        }
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.page(out, (page - 1) * 20, 20), "totalCount", out.size());
    }

    // =================================================================== follows

    private Map<String, Object> group(Mine m, String id) {
        for (Map<String, Object> g : m.groups) if (Json.text(g.get("id")).equals(id)) return g;
        return null;
    }

    /** Group 0 ("未分组") first, then the user's groups in their order. */
    private List<Map<String, Object>> allGroups(Mine m) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        l.add(Json.obj("id", "0", "name", "未分组"));
        l.addAll(m.groups);
        return l;
    }

    private Map<String, Object> accountInfo(Mp.Account a) {
        return Json.obj("id", String.valueOf(accountId(a)), "name", a.nickname, "avatar", "https://mp.weixin.qq.com/misc/getheadimg?fakeid=" + a.fakeId,
                "wx_origin_id", a.originalUsername, "weixin_id", a.alias);
    }

    private Reply followGroups(Req q, Wxb.User u) {
        Mine m = of(u);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> g : allGroups(m)) {
            List<Object> accs = new ArrayList<Object>();
            for (Map.Entry<String, Integer> f : m.follows.entrySet())
                if (Json.text(f.getValue()).equals(g.get("id")) && srv.mp.account(f.getKey()) != null) accs.add(accountInfo(srv.mp.account(f.getKey())));
            out.add(Json.obj("group_id", g.get("id"), "group_name", g.get("name"), "accounts", accs));
        }
        return Wxb.ok("data", out);
    }

    private Reply followList(Req q, Wxb.User u) {
        Mine m = of(u);
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<String, Integer> f : m.follows.entrySet()) {
            Mp.Account a = srv.mp.account(f.getKey());
            if (a == null) continue;
            Map<String, Object> x = accountInfo(a);
            x.put("group_id", String.valueOf(f.getValue()));
            x.put("group_name", Json.text(group(m, String.valueOf(f.getValue())) == null ? "未分组" : group(m, String.valueOf(f.getValue())).get("name")));
            out.add(x);
        }
        return Wxb.ok("data", out);
    }

    private Reply groupList(Req q, Wxb.User u) {
        Mine m = of(u);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> g : allGroups(m)) {
            int n = 0;
            for (Integer gid : m.follows.values()) if (Json.text(gid).equals(g.get("id"))) n++;
            out.add(Json.obj("group_id", g.get("id"), "group_name", g.get("name"), "gzh_num", n));
        }
        return Wxb.ok("data", out);
    }

    private Reply checkName(Mine m, String name) {
        if (name.isEmpty()) return Wxb.fail(1, "分组名不能为空");
        if (name.length() > 16) return Wxb.fail(2, "分组名最多16个字符");
        for (Map<String, Object> g : allGroups(m)) if (name.equals(g.get("name"))) return Wxb.fail(3, "分组已存在");
        return null;
    }

    private Reply addGroup(Req q, Wxb.User u) {
        Mine m = of(u);
        String name = q.param("name").trim();
        Reply bad = checkName(m, name);
        if (bad != null) return bad;
        Map<String, Object> g = Json.obj("id", String.valueOf(++nextId), "name", name);
        m.groups.add(g);
        return Wxb.ok("message", "ok", "group_id", g.get("id"));
    }

    private Reply renameGroup(Req q, Wxb.User u) {
        Mine m = of(u);
        Map<String, Object> g = group(m, q.param("groupId"));
        if (g == null) return Wxb.fail(4, "分组不存在");
        Reply bad = checkName(m, q.param("name").trim());
        if (bad != null) return bad;
        g.put("name", q.param("name").trim());
        return Wxb.ok();
    }

    private Reply delGroup(Req q, Wxb.User u) {
        Mine m = of(u);
        Map<String, Object> g = group(m, q.param("groupId"));
        if (g == null) return Wxb.fail(4, "分组不存在");
        m.groups.remove(g);
        for (Map.Entry<String, Integer> f : m.follows.entrySet()) if (Json.text(f.getValue()).equals(g.get("id"))) f.setValue(0);
        return Wxb.ok();
    }

    private Reply sortGroups(Req q, Wxb.User u) {
        Mine m = of(u);
        List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>();
        for (String id : q.param("ids").split(",")) {
            Map<String, Object> g = group(m, id.trim());
            if (g != null && !sorted.contains(g)) sorted.add(g);
        }
        if (sorted.size() != m.groups.size()) return Wxb.fail(1, "分组不完整");
        m.groups.clear();
        m.groups.addAll(sorted);
        return Wxb.ok();
    }

    private Reply moveFollow(Req q, Wxb.User u) {
        Mine m = of(u);
        Mp.Account a = accountOf(q.param("accountId"));
        if (a == null || !m.follows.containsKey(a.originalUsername)) return Wxb.fail(1, "未关注该公众号");
        if (!"0".equals(q.param("groupId")) && group(m, q.param("groupId")) == null) return Wxb.fail(4, "分组不存在");
        m.follows.put(a.originalUsername, Integer.parseInt(q.param("groupId")));
        return Wxb.ok();
    }

    private Reply follow(Wxb.User u, String account, String groupId) {
        Mine m = of(u);
        Mp.Account a = accountOf(account);
        if (a == null) return Wxb.fail(1, "公众号不存在");
        if (!"0".equals(groupId) && group(m, groupId) == null) return Wxb.fail(4, "分组不存在");
        if (m.follows.containsKey(a.originalUsername)) return Wxb.fail(2, "已关注该公众号");
        m.follows.put(a.originalUsername, Integer.parseInt(groupId));
        return Wxb.ok("message", "关注成功");
    }

    private Reply unfollow(Req q, Wxb.User u) {
        Mp.Account a = accountOf(q.param("id"));
        if (a == null || of(u).follows.remove(a.originalUsername) == null) return Wxb.fail(1, "未关注该公众号");
        return Wxb.ok();
    }

    private Reply followArticles(Req q, String accountId, String groupId) {
        Wxb.User u = user(q);
        Set<String> who = new LinkedHashSet<String>();
        if (!accountId.isEmpty()) {
            Mp.Account a = accountOf(accountId);
            if (a != null) who.add(a.originalUsername);
        } else {
            if (u == null) return Wxb.fail(401, "登录已过期，请重新登录");
            for (Map.Entry<String, Integer> f : of(u).follows.entrySet())
                if (groupId.isEmpty() || "-1".equals(groupId) || Json.text(f.getValue()).equals(groupId)) who.add(f.getKey());
        }
        long from = Json.now() - Math.max(1, q.paramInt("days", 30)) * DAY;
        List<Art> l = new ArrayList<Art>();
        for (Art x : corpus(false)) if (who.contains(x.account.originalUsername) && x.time >= from && has(x.title(), q.param("keyword"))) l.add(x);
        return rows(l, q, this::followRow);
    }

    // =================================================================== accounts

    private int followed(Wxb.User u, Mp.Account a) { return u != null && of(u).follows.containsKey(a.originalUsername) ? 1 : 0; }

    private int index(Mp.Account a) {
        long from = Json.now() - 7 * DAY;
        int n = 0;
        for (Art x : corpus(false)) if (x.account == a && x.time >= from) n += reads(x) + 10 * likes(x) + 5;
        return n;
    }

    private Reply followQuery(Req q) {
        String url = q.param("articleUrl");
        int i = url.indexOf("__biz=");
        Mp.Account a = i < 0 ? null : srv.mp.account(url.substring(i + 6).split("&")[0]);
        if (a == null) return Wxb.fail(1, "链接不是公众号文章");
        Map<String, Object> info = accountInfo(a);
        info.put("id", accountId(a));
        info.put("followed", followed(user(q), a));
        return Wxb.ok("gzh_info", Json.toJson(info));
    }

    private Map<String, Object> accountRow(Mp.Account a, Wxb.User u) {
        return Json.obj("name", a.nickname, "wx_alias", a.alias, "wx_origin_id", a.originalUsername, "avatar", accountInfo(a).get("avatar"),
                "head_image", accountInfo(a).get("avatar"), "desc", a.signature, "category", category(a), "uin", a.fakeId, "biz", a.biz,
                "is_weixin_verify", String.valueOf(a.verify), "fans_num_estimate", String.valueOf(srv.mp.following(a).size()),
                "index_scores", String.valueOf(index(a)), "stat_time", Json.date(Json.now()), "is_followed_by_user", followed(u, a));
    }

    private Reply searchAccounts(Req q) {
        String k = q.param("keyword").trim();
        List<Object> out = new ArrayList<Object>();
        if (k.isEmpty()) return Wxb.fail(1, "请输入搜索内容");
        for (Mp.Account a : srv.mp.accounts.values())
            if (a.nickname.contains(k) || k.equals(a.alias) || k.equals(a.originalUsername)) out.add(accountRow(a, user(q)));
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.page(out, (page - 1) * 20, 20));
    }

    private Reply rankAccounts(Req q) {
        final Map<Mp.Account, Integer> idx = new LinkedHashMap<Mp.Account, Integer>();
        for (Mp.Account a : srv.mp.accounts.values()) idx.put(a, index(a));
        List<Mp.Account> all = new ArrayList<Mp.Account>(idx.keySet());
        Collections.sort(all, new Comparator<Mp.Account>() {
            @Override
            public int compare(Mp.Account x, Mp.Account y) { return idx.get(y) - idx.get(x); }
        });
        String cat = q.param("keyword");
        List<Object> out = new ArrayList<Object>();
        for (Mp.Account a : all)
            if ("全部".equals(cat) || cat.isEmpty() || cat.equals(category(a))) {
                Map<String, Object> r = accountRow(a, user(q));
                r.put("rank", all.indexOf(a) + 1);
                r.put("cate_id", category(a));
                r.put("cate_rank", out.size() + 1);
                out.add(r);
            }
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.page(out, (page - 1) * 20, 20));
    }

    // =================================================================== recommendations

    private static Set<String> bigrams(String s) {
        Set<String> b = new LinkedHashSet<String>();
        for (int i = 0; i + 2 <= s.length(); i++) if (!s.substring(i, i + 2).trim().isEmpty()) b.add(s.substring(i, i + 2));
        return b;
    }

    private Reply recommend(Req q) {
        boolean similar = "true".equals(q.param("isSimilar"));
        String id = q.param("id");
        final Set<String> like = new LinkedHashSet<String>();
        Set<String> skip = new LinkedHashSet<String>();
        if (similar) {
            Art x = article(id);
            if (x == null) return Wxb.fail(1, "文章不存在");
            like.addAll(bigrams(x.title()));
            skip.add(x.id());
        } else {
            Mp.Account a = srv.mp.account(id);
            if (a == null) return Wxb.fail(400, "素材生成中");
            for (Art x : corpus(false))
                if (x.account == a) {
                    skip.add(x.id());
                    if (x.time >= Json.now() - 30 * DAY) like.addAll(bigrams(x.title()));
                }
        }
        final Map<Art, Integer> score = new LinkedHashMap<Art, Integer>();
        for (Art x : corpus(false)) {
            if (skip.contains(x.id())) continue;
            int n = 0;
            for (String b : bigrams(x.title())) if (like.contains(b)) n++;
            if (n > 0) score.put(x, n);
        }
        List<Art> l = new ArrayList<Art>(score.keySet());
        Collections.sort(l, new Comparator<Art>() {
            @Override
            public int compare(Art x, Art y) { return score.get(y) - score.get(x); }
        });
        Wxb.User u = user(q);
        List<Object> out = new ArrayList<Object>();
        int page = Math.max(1, q.paramInt("page", 1));
        for (Art x : Json.page(l, (page - 1) * 10, 10)) {
            Map<String, Object> s = common(x, u);
            s.remove("id");
            s.put("read_num", String.valueOf(reads(x)));
            s.put("like_num", String.valueOf(likes(x)));
            s.put("wx_origin_name", x.account.nickname);
            s.put("idx", x.idx);
            out.add(Json.obj("_id", x.id(), "_source", s));
        }
        return Wxb.ok("data", out);
    }

    // =================================================================== violations

    private Reply violationList(Req q) {
        int type = q.paramInt("type", -1);
        String k = q.param("keyword");
        List<Object> out = new ArrayList<Object>();
        for (int i = violations.size() - 1; i >= 0; i--) {
            Map<String, Object> v = violations.get(i);
            if ((type == -1 || Json.toInt(v.get("_type"), 0) == type) && has(Json.text(v.get("title")), k)) out.add(Json.pub(v));
        }
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.page(out, (page - 1) * 20, 20));
    }

    private Reply dViolation(Req q) throws Exception {
        for (Art x : corpus(false))
            if (x.account == srv.mp.account(q.param("username")) && x.mid == q.paramLong("msgid", -1) && x.idx == q.paramInt("idx", 1)) {
                x.art.put("is_deleted", 1);
                violations.add(Json.obj("_type", q.paramInt("type", 1), "title", x.title(), "cover", Json.text(x.art.get("cover")),
                        "push_date", Json.dateTime(x.time), "violation_time", Json.dateTime(Json.now()), "del_reason", q.param("reason"),
                        "sogou_query_url", "https://weixin.sogou.com/weixin?type=2&query=" + URLEncoder.encode(x.title(), "UTF-8")));
                return Reply.json(Json.obj("ret", 0));
            }
        return Reply.json(Json.obj("ret", 1, "msg", "no such article"));
    }

    // =================================================================== publishing

    private Reply dPublish(Req q) {
        Mp.Account a = srv.mp.account(q.param("username"));
        if (a == null || q.param("title").isEmpty()) return Reply.json(Json.obj("ret", 1, "msg", "username of an MP account and title needed"));
        if (!q.param("category").isEmpty()) categories.put(a.originalUsername, q.param("category"));
        String key = "img" + srv.mp.nextId();
        srv.mp.media.put(key, new Object[]{"image/png", Png.block(q.param("title"), 120)});
        String content = q.param("content").isEmpty() ? "<p>" + q.param("title") + "</p>" : q.param("content");
        Map<String, Object> art = Json.obj("title", q.param("title"), "content", content, "digest", q.param("digest"), "author", a.nickname,
                "cover", "https://res.wx.qq.com/mmbiz/" + key, "show_cover_pic", 0, "sourceurl", "",
                "copyright_type", "1".equals(q.param("original")) ? 1 : 0, "is_deleted", 0, "_content_type", "1".equals(q.param("video")) ? "1" : "0");
        Map<String, Object> h = Json.obj("type", 9, "fakeid", a.fakeId, "content", "", "file_id", 0, "multi_item", Json.list(art),
                "msg_status", 2, "can_retry_masssend", 0, "copyright_status", 0, "_groupid", -1, "_sex", 0);
        srv.mp.deliver(a, h, q.paramLong("time", Json.now()));
        accountId(a);
        return Reply.json(Json.obj("ret", 0, "msgid", h.get("id"), "id", Json.toLong(h.get("id"), 0) * 10 + 1, "url", art.get("content_url")));
    }
}
