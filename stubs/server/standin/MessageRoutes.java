/*
 * Stand-in routes of the message tab that the backend ("wxb") answers for MP accounts the user
 * authorized to 微小宝: the backend reads and writes the same fans and messages that the MP
 * platform (Mp) keeps, as the real backend does through WeChat's API. Messages come out in the
 * backend's shape: {id, msg_id, openid, sender (0 = the fan, 1 = the account), msg_type
 * (text|image|voice|shortvideo|mpnews), msg_content (the text, or JSON: image {PicUrl, MediaId},
 * voice {MediaId}, video {MediaId, ThumbMediaId}, news {news:[{title, thumb_url, url}]}),
 * msg_create_time}. The backend keeps its own read mark per fan message (opening a chat or
 * "mark all read" clears it). A reply may only go to a fan who wrote in the last 48 hours.
 *
 *   getAccountMessageAction  originalUsername, onlyUnread ("1": only fans who can still be
 *                            answered, i.e. wrote in the last 48 hours), minTime (page cursor: the
 *                            previous page's min_time) -> auth_id, min_time, data[{openid,
 *                            new_messages_count, last_message, fans_info{nickname, remark,
 *                            headimgurl}}], newest conversation first, 20 a page
 *   getFansMessageAction     originalUsername, openid, minId ("0" newest page, else the previous
 *                            page's min_time) -> min_time, data[messages], newest first, 20 a page
 *   getFansInfoAction        originalUsername, openid -> info{nickname, sex, fans_province,
 *                            fans_city, remark, headimgurl}
 *   remarkFansAction         originalUsername, openid, remark
 *   clearFansStateAction     originalUsername
 *   sendTextMsgAction        originalUsername, openid, content
 *   sendMediaMsgAction       originalUsername, openid, type (image|voice), file
 *   sendMpnewsMsgAction      originalUsername, openid, appId, news (JSON array of the articles)
 *   GET getMsgTempMaterialAction?originalUsername=&mediaId=&type=&token=  the media bytes
 * errcode 1 = the account is not authorized by this user, 2 = no such fan, 45015 = the fan has
 * not written in the last 48 hours, 3 = empty message.
 */
package standin;

import standin.StandInServer.Part;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageRoutes {

    private static final int PAGE = 20;
    private static final long REPLY_WINDOW = 48 * 3600L;

    private final StandInServer srv;

    MessageRoutes(StandInServer srv) {
        this.srv = srv;
        Wxb w = srv.wxb;
        w.user("getAccountMessageAction", this::accountMessages);
        w.user("getFansMessageAction", this::fanMessages);
        w.user("getFansInfoAction", this::fanInfo);
        w.user("remarkFansAction", this::remark);
        w.user("clearFansStateAction", this::clearState);
        w.user("sendTextMsgAction", this::sendText);
        w.user("sendMediaMsgAction", this::sendMedia);
        w.user("sendMpnewsMsgAction", this::sendNews);
        w.user("getMsgTempMaterialAction", this::media);
    }

    /** The MP account of the request when this user authorized it, else null. */
    private Mp.Account authorized(Req q, Wxb.User u) {
        String origin = q.param("originalUsername");
        return u.authorized.containsKey(origin) ? srv.mp.account(origin) : null;
    }

    private static Reply notAuthorized() { return Wxb.fail(1, "公众号未授权给微小宝"); }

    private static boolean incoming(Map<String, Object> m) { return "in".equals(m.get("_dir")); }

    /** The fan a message was sent by (incoming) or to (outgoing). */
    private static String fanOf(Map<String, Object> m) { return Json.text(incoming(m) ? m.get("fakeid") : m.get("to_uin")); }

    /** The conversation with one fan, newest first. */
    private static List<Map<String, Object>> chat(Mp.Account a, String openid) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (int i = a.messages.size() - 1; i >= 0; i--)
            if (openid.equals(fanOf(a.messages.get(i)))) l.add(a.messages.get(i));
        return l;
    }

    private static long lastIncoming(Mp.Account a, String openid) {
        for (Map<String, Object> m : chat(a, openid)) if (incoming(m)) return Json.toLong(m.get("date_time"), 0);
        return 0;
    }

    private String mediaUrl(Mp.Account a, Object id, String type) {
        return srv.baseUrl() + "/wxb/getMsgTempMaterialAction?originalUsername=" + a.originalUsername
                + "&mediaId=" + id + "&type=" + type;
    }

    /** An MP message record in the backend's shape. */
    private Map<String, Object> toBackend(Mp.Account a, Map<String, Object> m) {
        int type = Json.toInt(m.get("type"), 1);
        long id = Json.toLong(m.get("id"), 0);
        String msgType, content;
        if (type == 2) {
            msgType = "image";
            content = Json.toJson(Json.obj("PicUrl", mediaUrl(a, id, "image"), "MediaId", String.valueOf(id)));
        } else if (type == 3) {
            msgType = "voice";
            content = Json.toJson(Json.obj("MediaId", String.valueOf(id)));
        } else if (type == 4 || type == 62) {
            msgType = "shortvideo";
            content = Json.toJson(Json.obj("MediaId", String.valueOf(id), "ThumbMediaId", String.valueOf(id)));
        } else if (type == 10) {
            msgType = "mpnews";
            List<Object> news = new ArrayList<Object>();
            Object items = m.get("multi_item");
            if (items instanceof List)
                for (Object o : (List<?>) items) {
                    Map<?, ?> art = o instanceof Map ? (Map<?, ?>) o : Json.obj();
                    news.add(Json.obj("title", Json.text(art.get("title")), "thumb_url", Json.text(art.get("cover")),
                            "url", Json.text(art.get("content_url"))));
                }
            content = Json.toJson(Json.obj("news", news));
        } else {
            msgType = "text";
            content = Json.text(m.get("content"));
        }
        return Json.obj("id", id, "msg_id", String.valueOf(id), "openid", fanOf(m), "sender", incoming(m) ? 0 : 1,
                "msg_type", msgType, "msg_content", content, "msg_create_time", Json.toLong(m.get("date_time"), 0));
    }

    private static int unread(Mp.Account a, String openid) {
        int n = 0;
        for (Map<String, Object> m : chat(a, openid)) if (incoming(m) && Json.toInt(m.get("_wxb_read"), 0) == 0) n++;
        return n;
    }

    private static Map<String, Object> fansInfo(Map<String, Object> f) {
        return Json.obj("nickname", f.get("user_name"), "remark", f.get("user_remark"), "headimgurl", f.get("user_head_img"),
                "sex", String.valueOf(f.get("_sex")), "fans_province", f.get("_province"), "fans_city", f.get("_city"));
    }

    // =================================================================== routes

    private Reply accountMessages(Req q, Wxb.User u) {
        Mp.Account a = authorized(q, u);
        if (a == null) return notAuthorized();
        boolean replyable = "1".equals(q.param("onlyUnread"));
        long before = q.paramLong("minTime", Long.MAX_VALUE);
        // the newest message of every fan who wrote
        final Map<String, Map<String, Object>> last = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> m : a.messages) {
            String openid = fanOf(m);
            if (Mp.fan(a, openid) == null) continue;
            Map<String, Object> old = last.get(openid);
            if (old == null || Json.toLong(m.get("id"), 0) > Json.toLong(old.get("id"), 0)) last.put(openid, m);
        }
        List<String> fans = new ArrayList<String>();
        for (String openid : last.keySet()) {
            long in = lastIncoming(a, openid);
            if (in == 0 || replyable && Json.now() - in > REPLY_WINDOW) continue;
            if (Json.toLong(last.get(openid).get("date_time"), 0) < before) fans.add(openid);
        }
        Collections.sort(fans, new Comparator<String>() {
            @Override
            public int compare(String x, String y) {
                return Long.compare(Json.toLong(last.get(y).get("id"), 0), Json.toLong(last.get(x).get("id"), 0));
            }
        });
        List<Object> data = new ArrayList<Object>();
        String minTime = "";
        for (String openid : Json.page(fans, 0, PAGE)) {
            Map<String, Object> m = last.get(openid);
            data.add(Json.obj("openid", openid, "new_messages_count", unread(a, openid), "last_message", toBackend(a, m),
                    "fans_info", fansInfo(Mp.fan(a, openid))));
            minTime = String.valueOf(Json.toLong(m.get("date_time"), 0));
        }
        return Wxb.ok("auth_id", u.authorized.get(a.originalUsername).get("id"), "min_time", minTime, "data", data);
    }

    private Reply fanMessages(Req q, Wxb.User u) {
        Mp.Account a = authorized(q, u);
        if (a == null) return notAuthorized();
        String openid = q.param("openid");
        if (Mp.fan(a, openid) == null) return Wxb.fail(2, "粉丝不存在");
        long before = "0".equals(q.param("minId")) || q.param("minId").isEmpty() ? Long.MAX_VALUE : q.paramLong("minId", Long.MAX_VALUE);
        List<Object> data = new ArrayList<Object>();
        String minTime = "";
        for (Map<String, Object> m : chat(a, openid)) {
            if (data.size() == PAGE) break;
            if (Json.toLong(m.get("id"), 0) >= before) continue;
            data.add(toBackend(a, m));
            minTime = String.valueOf(m.get("id"));
            if (incoming(m)) m.put("_wxb_read", 1);
        }
        return Wxb.ok("min_time", minTime, "data", data);
    }

    private Reply fanInfo(Req q, Wxb.User u) {
        Mp.Account a = authorized(q, u);
        if (a == null) return notAuthorized();
        Map<String, Object> f = Mp.fan(a, q.param("openid"));
        if (f == null) return Wxb.fail(2, "粉丝不存在");
        return Wxb.ok("info", fansInfo(f));
    }

    private Reply remark(Req q, Wxb.User u) {
        Mp.Account a = authorized(q, u);
        if (a == null) return notAuthorized();
        Map<String, Object> f = Mp.fan(a, q.param("openid"));
        if (f == null) return Wxb.fail(2, "粉丝不存在");
        f.put("user_remark", q.param("remark"));
        return Wxb.ok();
    }

    private Reply clearState(Req q, Wxb.User u) {
        Mp.Account a = authorized(q, u);
        if (a == null) return notAuthorized();
        for (Map<String, Object> m : a.messages) if (incoming(m)) m.put("_wxb_read", 1);
        return Wxb.ok();
    }

    /** Checks that the fan may get a reply now; null when it may, else the error reply. */
    private Reply cannotSend(Mp.Account a, String openid) {
        Map<String, Object> f = Mp.fan(a, openid);
        if (f == null || Json.toLong(f.get("_cancel"), 0) != 0) return Wxb.fail(2, "粉丝不存在或已取消关注");
        if (Json.now() - lastIncoming(a, openid) > REPLY_WINDOW) return Wxb.fail(45015, "粉丝48小时内未与公众号互动，无法回复");
        return null;
    }

    /** Stores a reply of the account to the fan, as the MP platform keeps it (so both views show it). */
    private Map<String, Object> reply(Mp.Account a, String openid, int type, String content) {
        Map<String, Object> m = Json.obj("id", srv.mp.nextId(), "type", type, "fakeid", a.fakeId, "nick_name", a.nickname,
                "date_time", Json.now(), "content", content, "to_uin", openid, "msg_status", 4, "source", "",
                "multi_item", Json.list(), "has_reply", 0, "_dir", "out");
        a.messages.add(m);
        for (Map<String, Object> in : chat(a, openid)) if (incoming(in)) in.put("has_reply", 1);
        return m;
    }

    private Reply sendText(Req q, Wxb.User u) {
        Mp.Account a = authorized(q, u);
        if (a == null) return notAuthorized();
        if (q.param("content").trim().isEmpty()) return Wxb.fail(3, "消息内容不能为空");
        Reply no = cannotSend(a, q.param("openid"));
        if (no != null) return no;
        Map<String, Object> m = reply(a, q.param("openid"), 1, q.param("content"));
        return Wxb.ok("msg_id", m.get("id"));
    }

    private Reply sendMedia(Req q, Wxb.User u) {
        Mp.Account a = authorized(q, u);
        if (a == null) return notAuthorized();
        Part file = q.files.get("file");
        boolean voice = "voice".equals(q.param("type"));
        if (file == null || file.data == null || file.data.length == 0 || !voice && !"image".equals(q.param("type")))
            return Wxb.fail(3, "文件为空或类型不支持");
        Reply no = cannotSend(a, q.param("openid"));
        if (no != null) return no;
        Map<String, Object> m = reply(a, q.param("openid"), voice ? 3 : 2, "");
        String ct = file.type != null && !file.type.isEmpty() ? file.type : voice ? "audio/amr" : "image/jpeg";
        srv.mp.media.put("msg:" + m.get("id"), new Object[]{ct, file.data});
        return Wxb.ok("msg_id", m.get("id"));
    }

    private Reply sendNews(Req q, Wxb.User u) {
        Mp.Account a = authorized(q, u);
        if (a == null) return notAuthorized();
        List<Object> items = new ArrayList<Object>();
        Object news = q.param("news").isEmpty() ? null : Json.parse(q.param("news"));
        if (news instanceof Map && ((Map<?, ?>) news).get("news_item") instanceof List) news = ((Map<?, ?>) news).get("news_item");
        if (news instanceof List)
            for (Object o : (List<?>) news)
                if (o instanceof Map) {
                    Map<?, ?> art = (Map<?, ?>) o;
                    items.add(Json.obj("title", Json.text(art.get("title")), "cover", Json.text(art.get("thumb_url")),
                            "content_url", Json.text(art.get("url"))));
                }
        if (items.isEmpty()) return Wxb.fail(3, "图文素材为空");
        Reply no = cannotSend(a, q.param("openid"));
        if (no != null) return no;
        Map<String, Object> m = reply(a, q.param("openid"), 10, "");
        m.put("multi_item", items);
        m.put("app_id", q.param("appId"));
        return Wxb.ok("msg_id", m.get("id"));
    }

    private Reply media(Req q, Wxb.User u) {
        Mp.Account a = authorized(q, u);
        if (a == null) return notAuthorized();
        Object[] stored = srv.mp.media.get("msg:" + q.param("mediaId"));
        if ("thumb".equals(q.param("type")) || stored == null && "image".equals(q.param("type")))
            return Reply.bytes("image/png", Png.block("thumb:" + q.param("mediaId"), 120));
        if (stored == null) return Reply.bytes("application/octet-stream", ("media " + q.param("mediaId")).getBytes(StandardCharsets.UTF_8));
        return Reply.bytes((String) stored[0], (byte[]) stored[1]);
    }
}
