/*
 * Stand-in routes of the material screens (WeChat materials, the article editor and its tools,
 * local materials synced to authorized accounts), on the state that Mp and Wxb keep plus the
 * outside catalogs kept here (mini-programs, Tencent Video, QQ music, the backend's GIF library):
 *  MP platform (under /mp):
 *  - operate_appmsg sub=check_appmsg_copyright_stat: original articles to reprint, by their link or
 *    a title keyword (list[{title,url,cover_url,nickname,author,content,source_reprint_status,...}];
 *    64701 = the link is not a published original);
 *  - /acct/writermgr?action=search: the account's reward authors (pageinfo.writerlist);
 *  - operate_appmsg sub=search_weapp / common_weapp (mini-programs: items[]), sub=weapp_qrcode (the
 *    mini-program's code as a picture: qrcode_url; the mini-program becomes one of the account's
 *    recent ones), /cgi-bin/copywxapath (a WeChat user may copy the mini-program's page paths);
 *  - /cgi-bin/video_mgr action=get_vid_list (video ids in a Tencent Video or article link:
 *    vid_list) and action=get_video_list (the account's video materials), /mp/videoplayer
 *    action=get_mp_video_cover (cover_url, title of a Tencent video);
 *  - /cgi-bin/searchmpmusic (QQ music: items[]), /cgi-bin/searchbiz (official accounts: list[]).
 *  Video helper (editor.videotool.example): POST /api/editor/fetchVideo {url}: the player address of
 *  the Tencent video in the link ({playerUrl}, "" when there is none); v.qq.com's player pages.
 *  Backend (/wxb): getGifImage (code 200, data.images[{url}]), uploadWeixinPic (data.weixin_url),
 *  /editor/fetchArticle (a published article by its link; {"error":400} otherwise),
 *  uploadCoverPic (a cover into the authorized account: data.media_id) and syncAuthorMaterial (a
 *  news material into the authorized account).
 * Seeding / outside world (routes and Java methods):
 *   POST /debug/mp/writer   username,nickname[,wxname]          -> addWriter(...)   a reward author of the account
 *   POST /debug/mp/weapp    appid,nickname[,main_page]          -> addWeapp(...)    a released mini-program
 *   POST /debug/mp/video    username,title[,duration]           -> addVideo(...)    a video material of the account
 *   POST /debug/vqq/video   vid,title                           -> addTencentVideo(...)
 *   POST /debug/mp/music    songname,singername[,albumname,duration] -> addSong(...)
 *   POST /debug/wxb/gif     keyword                             -> addGif(keyword)  a GIF of the backend's library
 */
package standin;

import standin.StandInServer.Part;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaterialRoutes {

    static final String REPRINT = "EN_SOURCE_REPRINT_STATUS_REPRINT_WITHOUT_MODIFY", SHARE_ONLY = "EN_SOURCE_REPRINT_STATUS_REJECT_REPRINT";

    private final StandInServer srv;
    /** MP login name (lower case) -> reward authors {writerid, nickname, username}. */
    final Map<String, List<Map<String, Object>>> writers = new LinkedHashMap<String, List<Map<String, Object>>>();
    /** Released mini-programs: appid -> {appid, nickname, headimg_url, main_page, released, service_type, _copy_users}. */
    final Map<String, Map<String, Object>> weapps = new LinkedHashMap<String, Map<String, Object>>();
    /** MP login name -> appids the account has put in articles, newest first. */
    final Map<String, List<String>> recentWeapps = new LinkedHashMap<String, List<String>>();
    /** Tencent Video: vid -> {vid, title, cover_url}. */
    final Map<String, Map<String, Object>> tencentVideos = new LinkedHashMap<String, Map<String, Object>>();
    /** QQ music catalog. */
    final List<Map<String, Object>> songs = new ArrayList<Map<String, Object>>();
    /** The backend's GIF library: {keyword, url}. */
    final List<Map<String, Object>> gifs = new ArrayList<Map<String, Object>>();

    MaterialRoutes(StandInServer srv) {
        this.srv = srv;
        Mp mp = srv.mp;
        mp.auth("/mp/cgi-bin/operate_appmsg?sub=check_appmsg_copyright_stat", this::copyrightSearch);
        mp.auth("/mp/acct/writermgr?action=search", this::writerSearch);
        mp.auth("/mp/cgi-bin/operate_appmsg?sub=search_weapp", this::weappSearch);
        mp.auth("/mp/cgi-bin/operate_appmsg?sub=common_weapp", this::weappCommon);
        mp.auth("/mp/cgi-bin/operate_appmsg?sub=weapp_qrcode", this::weappQrcode);
        mp.auth("/mp/cgi-bin/copywxapath?action=sendmsg_of_copywxapath", this::copyPath);
        mp.auth("/mp/cgi-bin/video_mgr?action=get_vid_list", this::vidList);
        mp.auth("/mp/cgi-bin/video_mgr?action=get_video_list", this::videoList);
        mp.auth("/mp/mp/videoplayer?action=get_mp_video_cover", this::videoCover);
        mp.auth("/mp/cgi-bin/searchmpmusic", this::musicSearch);
        mp.auth("/mp/cgi-bin/searchbiz?action=search_biz", this::bizSearch);
        Wxb wxb = srv.wxb;
        wxb.user("getGifImage", this::gifSearch);
        wxb.user("uploadWeixinPic", this::uploadWeixinPic);
        wxb.user("/editor/fetchArticle", this::fetchArticle);
        wxb.user("uploadCoverPic", this::uploadCoverPic);
        wxb.user("syncAuthorMaterial", this::syncAuthorMaterial);
        srv.routePrefix("/ext/gif.wxb.example/", this::gifBytes);
        srv.route("/ext/editor.videotool.example/api/editor/fetchVideo", this::fetchVideo);
        srv.route("/vqq/iframe/preview.html", this::videoPage);
        srv.route("/vqq/iframe/player.html", this::videoPage);
        srv.route("/debug/mp/writer", this::dWriter);
        srv.route("/debug/mp/weapp", this::dWeapp);
        srv.route("/debug/mp/video", this::dVideo);
        srv.route("/debug/vqq/video", this::dTencentVideo);
        srv.route("/debug/mp/music", this::dSong);
        srv.route("/debug/wxb/gif", this::dGif);
    }

    // =================================================================== seeding API (Java)

    /** A reward author of the MP account; returns its row. */
    public Map<String, Object> addWriter(String mpUsername, String nickname, String wxname) {
        synchronized (srv) {
            Mp.Account a = srv.mp.account(mpUsername);
            if (a == null) throw new IllegalArgumentException("no MP account " + mpUsername);
            Map<String, Object> w = Json.obj("writerid", "wr" + Json.hex(6), "nickname", nickname,
                    "username", Json.empty(wxname) ? "wxid_" + Json.letters(8) : wxname);
            writersOf(a).add(w);
            return w;
        }
    }

    /** A released mini-program anyone can find and put in an article. */
    public Map<String, Object> addWeapp(String appid, String nickname, String mainPage) {
        synchronized (srv) {
            long id = srv.mp.nextId();
            srv.mp.media.put("img" + id, new Object[]{"image/png", Png.block(appid, 96)});
            Map<String, Object> w = Json.obj("appid", appid, "nickname", nickname, "headimg_url", "https://res.wx.qq.com/mmbiz/img" + id,
                    "main_page", Json.empty(mainPage) ? "pages/index/index" : mainPage, "released", 1, "service_type", 0,
                    "func_infos", Json.list(), "_copy_users", new ArrayList<Object>());
            weapps.put(appid, w);
            return w;
        }
    }

    /** A video material of the MP account (what the platform's video library holds); returns its vid. */
    public String addVideo(String mpUsername, String title, String duration) {
        synchronized (srv) {
            Mp.Account a = srv.mp.account(mpUsername);
            if (a == null) throw new IllegalArgumentException("no MP account " + mpUsername);
            long id = srv.mp.nextId();
            String vid = "wxv_" + id;
            srv.mp.media.put("img" + id, new Object[]{"image/png", Png.block(title, 160)});
            Map<String, Object> art = Json.obj("title", title, "cover", "https://res.wx.qq.com/mmbiz/img" + id,
                    "duration", Json.empty(duration) ? "01:00" : duration, "content", vid, "seq", 0);
            List<Object> items = Json.list(art);
            a.appmsgs.put(id, Json.obj("app_id", id, "create_time", Json.now(), "update_time", Json.now(), "_type", 15,
                    "multi_item", items, "item_count", 1));
            return vid;
        }
    }

    /** A video on Tencent Video (v.qq.com). */
    public Map<String, Object> addTencentVideo(String vid, String title) {
        synchronized (srv) {
            long id = srv.mp.nextId();
            srv.mp.media.put("img" + id, new Object[]{"image/png", Png.block(vid, 160)});
            Map<String, Object> v = Json.obj("vid", vid, "title", title, "cover_url", "https://res.wx.qq.com/mmbiz/img" + id);
            tencentVideos.put(vid, v);
            return v;
        }
    }

    /** A song of QQ music. */
    public Map<String, Object> addSong(String song, String singer, String album, int seconds) {
        synchronized (srv) {
            long id = srv.mp.nextId();
            Map<String, Object> m = Json.obj("songname", song, "singername", singer, "albumname", album == null ? "" : album,
                    "duration", String.valueOf(seconds), "docID", String.valueOf(id), "otherID", "00" + Json.letters(12),
                    "albumID", String.valueOf(id % 100000), "picurl", "https://y.gtimg.example/music/photo/" + id + ".jpg",
                    "playurl", "http://ws.stream.qqmusic.example/C100" + id + ".m4a");
            songs.add(m);
            return m;
        }
    }

    /** A GIF of the backend's library, found by its keyword; returns its address. */
    public String addGif(String keyword) {
        synchronized (srv) {
            String key = "gif" + srv.mp.nextId();
            srv.mp.media.put(key, new Object[]{"image/gif", gif(keyword)});
            String url = "http://gif.wxb.example/" + key + ".gif";
            gifs.add(Json.obj("keyword", keyword, "url", url));
            return url;
        }
    }

    private List<Map<String, Object>> writersOf(Mp.Account a) {
        List<Map<String, Object>> l = writers.get(a.username.toLowerCase());
        if (l == null) writers.put(a.username.toLowerCase(), l = new ArrayList<Map<String, Object>>());
        return l;
    }

    // =================================================================== reprint, reward authors

    /** Published articles of every account that are declared original, newest first. */
    private List<Object[]> originals() {
        List<Object[]> l = new ArrayList<Object[]>();
        for (Mp.Account a : srv.mp.accounts.values())
            for (int i = a.history.size() - 1; i >= 0; i--) {
                Map<String, Object> h = a.history.get(i);
                if (h.get("multi_item") == null) continue;
                for (Map<String, Object> art : Mp.articles(h))
                    if (Json.toInt(art.get("copyright_type"), 0) == 1 && Json.toInt(art.get("is_deleted"), 0) == 0) l.add(new Object[]{a, h, art});
            }
        return l;
    }

    private Reply copyrightSearch(Req q, Mp.Session s) {
        String key = q.param("url").trim();
        if (key.isEmpty()) return Mp.err(200002, "param error");
        List<Object> hits = new ArrayList<Object>();
        boolean link = key.startsWith("http://") || key.startsWith("https://");
        for (Object[] o : originals()) {
            Mp.Account a = (Mp.Account) o[0];
            Map<String, Object> art = (Map<String, Object>) o[2];
            boolean hit = link ? sameArticle(key, a, Json.toLong(((Map<?, ?>) o[1]).get("id"), -1), Json.toInt(art.get("seq"), 0) + 1)
                    : Json.text(art.get("title")).contains(key);
            if (!hit) continue;
            hits.add(Json.obj("title", art.get("title"), "url", srv.mp.articleUrl(a, Json.toLong(((Map<?, ?>) o[1]).get("id"), -1), Json.toInt(art.get("seq"), 0) + 1, false),
                    "cover_url", Json.text(art.get("cover")), "nickname", a.nickname,
                    "head_img_url", "https://mp.weixin.qq.com/misc/getheadimg?fakeid=" + a.fakeId,
                    "author", Json.text(art.get("author")), "content", Json.text(art.get("content")), "article_type", "EN_ARTICLE_TYPE_ORIGINAL",
                    "source_reprint_status", Json.toInt(art.get("allow_reprint"), 0) == 1 ? REPRINT : SHARE_ONLY,
                    "source_can_reward", String.valueOf(Json.toInt(art.get("can_reward"), 0))));
        }
        if (link && hits.isEmpty()) return Mp.err(64701, "not an original article");
        return Mp.ok("list", Json.page(hits, q.paramInt("begin", 0), q.paramInt("count", 10)), "total", hits.size());
    }

    /** Whether url is the link of article idx of message mid of account a (its __biz, mid and idx). */
    private static boolean sameArticle(String url, Mp.Account a, long mid, int idx) {
        Map<String, String> p = params(url);
        return a.biz.equals(p.get("__biz")) && String.valueOf(mid).equals(p.get("mid"))
                && String.valueOf(idx).equals(p.containsKey("idx") ? p.get("idx") : "1");
    }

    private static Map<String, String> params(String url) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        int i = url.indexOf('?');
        if (i < 0) return m;
        String qs = url.substring(i + 1);
        int hash = qs.indexOf('#');
        if (hash >= 0) qs = qs.substring(0, hash);
        for (String kv : qs.split("&")) {
            int e = kv.indexOf('=');
            if (e <= 0) continue;
            try {
                m.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            } catch (Exception ex) {
                m.put(kv.substring(0, e), kv.substring(e + 1));
            }
        }
        return m;
    }

    private Reply writerSearch(Req q, Mp.Session s) {
        List<String> ids = new ArrayList<String>();
        for (String id : q.param("writerids").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        String author = q.param("author");
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> w : writersOf(s.acc)) {
            boolean hit = ids.isEmpty() ? !author.isEmpty() && Json.text(w.get("nickname")).contains(author) : ids.contains(Json.text(w.get("writerid")));
            if (hit) l.add(new LinkedHashMap<String, Object>(w));
        }
        return Mp.ok("pageinfo", Json.obj("writerlist", l, "total", l.size()));
    }

    // =================================================================== mini-programs

    private static Map<String, Object> weappView(Map<String, Object> w) { return Json.pub(w); }

    private Reply weappSearch(Req q, Mp.Session s) {
        String key = q.param("key").trim();
        if (key.isEmpty()) return Mp.err(200002, "param error");
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> w : weapps.values())
            if (key.equals(w.get("appid")) || Json.text(w.get("nickname")).contains(key)) l.add(weappView(w));
        return Mp.ok("items", l, "total", l.size());
    }

    private Reply weappCommon(Req q, Mp.Session s) {
        List<Object> l = new ArrayList<Object>();
        List<String> recent = recentWeapps.get(s.acc.username.toLowerCase());
        if (recent != null) for (String appid : recent) if (weapps.containsKey(appid)) l.add(weappView(weapps.get(appid)));
        return Mp.ok("items", l, "total", l.size());
    }

    private Reply weappQrcode(Req q, Mp.Session s) {
        Map<String, Object> w = weapps.get(q.param("appid"));
        if (w == null) return Mp.err(200002, "no such weapp");
        String path = q.param("path").isEmpty() ? Json.text(w.get("main_page")) : q.param("path");
        long id = srv.mp.nextId();
        srv.mp.media.put("img" + id, new Object[]{"image/png", Png.qr("weapp://" + w.get("appid") + "/" + path, 280)});
        List<String> recent = recentWeapps.get(s.acc.username.toLowerCase());
        if (recent == null) recentWeapps.put(s.acc.username.toLowerCase(), recent = new ArrayList<String>());
        recent.remove(Json.text(w.get("appid")));
        recent.add(0, Json.text(w.get("appid")));
        return Mp.ok("qrcode_url", "https://res.wx.qq.com/mmbiz/img" + id);
    }

    @SuppressWarnings("unchecked")
    private Reply copyPath(Req q, Mp.Session s) {
        Map<String, Object> w = weapps.get(q.param("appid"));
        String user = q.param("username").trim();
        if (w == null) return Mp.err(200002, "no such weapp");
        if (user.isEmpty()) return Mp.err(200002, "param error");
        List<Object> users = (List<Object>) w.get("_copy_users");
        if (!users.contains(user)) users.add(user);
        return Mp.ok();
    }

    // =================================================================== videos

    private static final Pattern VID = Pattern.compile("[?&]vid=([A-Za-z0-9_]+)");

    private Reply vidList(Req q, Mp.Session s) {
        String url = q.param("url").trim();
        List<Object> vids = new ArrayList<Object>();
        if (url.contains("v.qq.com")) {
            String vid = vidOf(url);
            if (vid != null && tencentVideos.containsKey(vid)) vids.add(vid);
        } else {
            Map<String, String> p = params(url);
            Mp.Account a = srv.mp.account(p.get("__biz"));
            if (a != null) {
                long mid = Json.toLong(p.get("mid"), -1);
                int idx = Json.toInt(p.get("idx"), 1);
                for (Map<String, Object> h : a.history)
                    if (Json.toLong(h.get("id"), -2) == mid && h.get("multi_item") != null && idx >= 1 && idx <= Mp.articles(h).size()) {
                        Matcher m = VID.matcher(Json.text(Mp.articles(h).get(idx - 1).get("content")).replace("&amp;", "&"));
                        while (m.find()) if (!vids.contains(m.group(1))) vids.add(m.group(1));
                    }
            }
        }
        return Mp.ok("vid_list", vids);
    }

    /** The Tencent video id in a v.qq.com link (?vid= or /VID.html), or null. */
    private static String vidOf(String url) {
        Matcher m = VID.matcher(url);
        if (m.find()) return m.group(1);
        Matcher page = Pattern.compile("/([A-Za-z0-9_]+)\\.html").matcher(url);
        return page.find() ? page.group(1) : null;
    }

    private Reply fetchVideo(Req q) {
        Map<String, Object> body = Json.parseObj(q.bodyText());
        String vid = vidOf(Json.text(body.get("url")));
        if (vid == null || !tencentVideos.containsKey(vid)) return Reply.json(Json.obj("playerUrl", ""));
        return Reply.json(Json.obj("playerUrl", "https://v.qq.com/iframe/preview.html?vid=" + vid + "&width=500&height=375&auto=0",
                "title", tencentVideos.get(vid).get("title")));
    }

    /**
     * This player page is static HTML that shows only the stored cover picture and title, and
     * gives a 404 page for an unknown vid. Tencent Video's iframe player pages, by contrast, play
     * the video itself.
     */
    private Reply videoPage(Req q) {
        Map<String, Object> v = tencentVideos.get(q.queryParam("vid"));
        if (v == null) return Reply.html("<html><body>视频不存在</body></html>").status(404);
        return Reply.html("<html><head><title>" + v.get("title") + "</title></head><body><img src=\"" + v.get("cover_url")
                + "\" width=\"100%\"/><p>" + v.get("title") + "</p></body></html>");
    }

    private Reply videoList(Req q, Mp.Session s) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : s.acc.appmsgs.values()) if (Json.toInt(m.get("_type"), 10) == 15) l.add(0, m);
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> m : Json.page(l, q.paramInt("begin", 0), q.paramInt("offset", 10))) {
            Map<String, Object> v = Json.pub(m);
            List<Object> arts = new ArrayList<Object>();
            for (Map<String, Object> art : Mp.articles(m)) arts.add(Json.pub(art));
            v.put("multi_item", arts);
            items.add(v);
        }
        return Mp.ok("app_msg_info", Json.obj("item", items, "file_cnt", Json.obj("video_cnt", l.size())));
    }

    private Reply videoCover(Req q, Mp.Session s) {
        Map<String, Object> v = tencentVideos.get(q.param("vid"));
        if (v == null) return Mp.err(200002, "no such video");
        return Mp.ok("cover_url", v.get("cover_url"), "title", v.get("title"), "vid", v.get("vid"));
    }

    // =================================================================== music, accounts

    private Reply musicSearch(Req q, Mp.Session s) {
        String query = q.queryParam("query").trim();
        List<Object> l = new ArrayList<Object>();
        if (!query.isEmpty())
            for (Map<String, Object> m : songs)
                if (Json.text(m.get("songname")).contains(query) || Json.text(m.get("singername")).contains(query)) l.add(new LinkedHashMap<String, Object>(m));
        return Mp.ok("items", Json.page(l, q.paramInt("offset", 0), q.paramInt("size", 10)), "total", l.size());
    }

    private Reply bizSearch(Req q, Mp.Session s) {
        String query = q.param("query").trim();
        if (query.isEmpty()) return Mp.err(200002, "param error");
        List<Object> l = new ArrayList<Object>();
        for (Mp.Account a : srv.mp.accounts.values())
            if (a.nickname.contains(query) || query.equals(a.alias))
                l.add(Json.obj("fakeid", a.fakeId, "nickname", a.nickname, "alias", a.alias,
                        "round_head_img", "https://mp.weixin.qq.com/misc/getheadimg?fakeid=" + a.fakeId, "service_type", a.serviceType));
        return Mp.ok("list", Json.page(l, q.paramInt("begin", 0), q.paramInt("count", 10)), "total", l.size());
    }

    // =================================================================== backend

    private Reply gifSearch(Req q, Wxb.User u) {
        String kw = q.param("keyword").trim();
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> g : gifs) if (kw.isEmpty() || Json.text(g.get("keyword")).contains(kw)) l.add(Json.obj("url", g.get("url")));
        int page = Math.max(1, q.paramInt("page", 1)), size = Math.max(1, q.paramInt("pageSize", 20));
        return Reply.json(Json.obj("code", 200, "msg", "ok", "data", Json.obj("images", Json.page(l, (page - 1) * size, size), "total", l.size())));
    }

    private Reply gifBytes(Req q) {
        String name = q.path.substring(q.path.lastIndexOf('/') + 1).replace(".gif", "");
        Object[] d = srv.mp.media.get(name);
        if (d == null) return Reply.bytes("image/gif", new byte[0]).status(404);
        return Reply.bytes((String) d[0], (byte[]) d[1]);
    }

    /** A picture of a document, stored on the WeChat CDN. */
    private Reply uploadWeixinPic(Req q, Wxb.User u) {
        Part p = q.files.get("file");
        if (p == null || p.data.length == 0) return Wxb.fail(1, "没有图片");
        long id = srv.mp.nextId();
        srv.mp.media.put("img" + id, new Object[]{p.type == null ? "image/png" : p.type, p.data});
        return Wxb.ok("data", Json.obj("weixin_url", "https://res.wx.qq.com/mmbiz/img" + id));
    }

    /** A published article by its link, in the article JSON shape; anything else cannot be imported. */
    private Reply fetchArticle(Req q, Wxb.User u) {
        Map<String, String> p = params(q.param("url"));
        Mp.Account a = srv.mp.account(p.get("__biz"));
        long mid = Json.toLong(p.get("mid"), -1);
        int idx = Json.toInt(p.get("idx"), 1);
        if (a != null)
            for (Map<String, Object> h : a.history)
                if (Json.toLong(h.get("id"), -2) == mid && h.get("multi_item") != null && idx >= 1 && idx <= Mp.articles(h).size()) {
                    Map<String, Object> art = Mp.articles(h).get(idx - 1);
                    if (Json.toInt(art.get("is_deleted"), 0) == 1) break;
                    return Reply.json(Json.obj("base_resp", Json.obj("ret", 0, "errmsg", "ok"), "title", art.get("title"),
                            "author", Json.text(art.get("author")), "desc", Json.text(art.get("digest")), "cdn_url", Json.text(art.get("cover")),
                            "source_url", Json.text(art.get("sourceurl")), "content", Json.text(art.get("content")),
                            "show_cover_pic", Json.toInt(art.get("show_cover_pic"), 0)));
                }
        return Reply.json(Json.obj("error", 400, "msg", "不支持该链接"));
    }

    private Mp.Account authorizedAccount(Wxb.User u, String authId) {
        for (Map<String, Object> r : u.authorized.values())
            if (Json.text(r.get("id")).equals(authId)) return srv.mp.account(Json.text(r.get("wx_origin_id")));
        return null;
    }

    /** A cover picture into the authorized account's picture library. */
    private Reply uploadCoverPic(Req q, Wxb.User u) {
        Mp.Account a = authorizedAccount(u, q.param("authId"));
        if (a == null) return Wxb.fail(1, "公众号未授权");
        Part p = q.files.get("file");
        if (p == null || p.data.length == 0) return Wxb.fail(2, "没有图片");
        long id = srv.mp.nextId();
        srv.mp.media.put("img" + id, new Object[]{p.type == null ? "image/jpeg" : p.type, p.data});
        String url = "https://res.wx.qq.com/mmbiz/img" + id;
        a.images.add(Json.obj("file_id", id, "name", p.filename, "size", p.data.length / 1024 + " K", "update_time", Json.now(),
                "cdn_url", url, "img_format", "jpg", "group_id", 0));
        return Wxb.ok("data", Json.obj("media_id", String.valueOf(id), "url", url));
    }

    /** A news material (its articles as the app sends them) into the authorized account. */
    private Reply syncAuthorMaterial(Req q, Wxb.User u) {
        Mp.Account a = authorizedAccount(u, q.param("authId"));
        if (a == null) return Wxb.fail(1, "公众号未授权");
        List<Object> sent = Json.parseList(q.param("articles"));
        if (sent.isEmpty() || sent.size() > 8) return Wxb.fail(2, "文章数量不正确");
        List<Map<String, Object>> arts = new ArrayList<Map<String, Object>>();
        long id = srv.mp.nextId();
        for (int i = 0; i < sent.size(); i++) {
            Map<?, ?> s = (Map<?, ?>) sent.get(i);
            if (Json.text(s.get("title")).isEmpty()) return Wxb.fail(3, "第" + (i + 1) + "篇文章标题为空");
            String fileid = Json.text(s.get("thumb_media_id"));
            String cover = "";
            for (Map<String, Object> img : a.images) if (Json.text(img.get("file_id")).equals(fileid)) cover = Json.text(img.get("cdn_url"));
            Map<String, Object> art = Json.obj("title", s.get("title"), "content", Json.text(s.get("content")), "digest", Json.text(s.get("digest")),
                    "author", Json.text(s.get("author")), "fileid", fileid, "file_id", fileid, "cover", cover, "cdn_url", cover,
                    "show_cover_pic", Json.toInt(s.get("show_cover_pic"), 0), "sourceurl", Json.text(s.get("content_source_url")),
                    "source_url", Json.text(s.get("content_source_url")), "copyright_type", 0, "seq", i, "itemidx", i + 1,
                    "content_url", srv.mp.articleUrl(a, id, i + 1, true));
            arts.add(art);
        }
        a.appmsgs.put(id, Json.obj("app_id", id, "create_time", Json.now(), "update_time", Json.now(), "_type", 10,
                "multi_item", arts, "item_count", arts.size()));
        return Wxb.ok("media_id", String.valueOf(id));
    }

    // =================================================================== debug routes

    private Reply dWriter(Req q) {
        synchronized (srv) {
            if (srv.mp.account(q.param("username")) == null) return Reply.json(Json.obj("ok", false)).status(404);
        }
        return Reply.json(addWriter(q.param("username"), q.param("nickname"), q.param("wxname")));
    }

    private Reply dWeapp(Req q) { return Reply.json(Json.pub(addWeapp(q.param("appid"), q.param("nickname"), q.param("main_page")))); }

    private Reply dVideo(Req q) {
        synchronized (srv) {
            if (srv.mp.account(q.param("username")) == null) return Reply.json(Json.obj("ok", false)).status(404);
        }
        return Reply.json(Json.obj("vid", addVideo(q.param("username"), q.param("title"), q.param("duration"))));
    }

    private Reply dTencentVideo(Req q) { return Reply.json(addTencentVideo(q.param("vid"), q.param("title"))); }

    private Reply dSong(Req q) {
        return Reply.json(addSong(q.param("songname"), q.param("singername"), q.param("albumname"), q.paramInt("duration", 200)));
    }

    private Reply dGif(Req q) { return Reply.json(Json.obj("url", addGif(q.param("keyword")))); }

    /** A one-pixel GIF of one colour taken from the seed. */
    static byte[] gif(String seed) {
        int h = seed.hashCode();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] head = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0};
        o.write(head, 0, head.length);
        o.write((h >> 16) & 0xff); o.write((h >> 8) & 0xff); o.write(h & 0xff);   // colour 0
        o.write(0xff); o.write(0xff); o.write(0xff);                               // colour 1
        byte[] rest = {0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0x02, 0x02, 0x44, 0x01, 0x00, 0x3b};
        o.write(rest, 0, rest.length);
        return o.toByteArray();
    }
}
