/*
 * Stand-in routes of the app's own account, settings, notices, feedback and help,
 * on the state that Wxb keeps plus the help centre kept here:
 *  - getHelpList (categoryId, page): categoryId 0 lists the help categories [{id, title}]
 *    (activity.HelpActivity), any other id the documents of that category [{title, content}]
 *    (activity.HelpNextActivity), 20 a page; an unknown category is errcode 1.
 *  - /client/questionList (clientId): the feedback received from the logged-in user, or from this
 *    phone's client id when nobody is logged in, newest first [{content, contact, ctime}]
 *    (func.ClientAdviceActivity, the feedback history). Feedback itself is Wxb's addUserQuestion.
 *  - GET https://update.sample-host.example/download/<name>: the app package published under that
 *    name (what a version notice's sm.url_android points at; component.AutoUpdateComponent
 *    downloads it), 404 when none.
 * Login, register, phone change, real-name check, oauth bindings, logout and the notices are Wxb's.
 * Seeding (the operators write the help centre):
 *   POST /debug/wxb/help  title                        -> a new help category, {ret, id}
 *   POST /debug/wxb/help  categoryId,title,content     -> a document in that category
 *   POST /debug/wxb/apk   name, file part "file" or field "data"  (a new app package is published)
 */
package standin;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OwnRoutes {

    private final Wxb wxb;
    /** Help categories in the order written: {id, title, _docs: [{title, content}]}. */
    private final List<Map<String, Object>> help = new ArrayList<Map<String, Object>>();
    private int nextHelpId = 1;
    /** Published app packages: name -> bytes. */
    private final Map<String, byte[]> packages = new LinkedHashMap<String, byte[]>();

    OwnRoutes(StandInServer srv) {
        wxb = srv.wxb;
        wxb.open("getHelpList", this::helpList);
        wxb.open("/client/questionList", this::questionList);
        srv.routePrefix("/ext/update.sample-host.example/download/", this::download);
        srv.route("/debug/wxb/help", this::dHelp);
        srv.route("/debug/wxb/apk", this::dApk);
    }

    private Map<String, Object> category(int id) {
        for (Map<String, Object> c : help) if (Json.toInt(c.get("id"), 0) == id) return c;
        return null;
    }

    @SuppressWarnings("unchecked")
    private Reply helpList(Req q) {
        int id = q.paramInt("categoryId", 0), page = Math.max(1, q.paramInt("page", 1));
        List<Object> l;
        if (id == 0) {
            l = Json.pubAll(help);
        } else {
            Map<String, Object> c = category(id);
            if (c == null) return Wxb.fail(1, "帮助分类不存在");
            l = new ArrayList<Object>((List<Object>) c.get("_docs"));
        }
        return Wxb.ok("data", Json.page(l, (page - 1) * 20, 20), "totalCount", l.size());
    }

    private Reply questionList(Req q) {
        Wxb.User u = wxb.tokens.get(q.param("token"));
        String client = q.param("clientId");
        List<Object> l = new ArrayList<Object>();
        for (int i = wxb.questions.size() - 1; i >= 0; i--) {
            Map<String, Object> m = wxb.questions.get(i);
            boolean mine = u != null ? Json.toInt(m.get("user_id"), 0) == u.id : !client.isEmpty() && client.equals(m.get("client_id"));
            if (mine) l.add(Json.obj("content", m.get("content"), "contact", m.get("contact"), "ctime", m.get("ctime")));
        }
        return Wxb.ok("data", l, "totalCount", l.size());
    }

    @SuppressWarnings("unchecked")
    private Reply dHelp(Req q) {
        if (q.param("title").trim().isEmpty()) return Reply.json(Json.obj("ret", 1, "msg", "title needed"));
        if (!q.has("categoryId")) {
            Map<String, Object> c = Json.obj("id", nextHelpId++, "title", q.param("title"), "_docs", new ArrayList<Object>());
            help.add(c);
            return Reply.json(Json.obj("ret", 0, "id", c.get("id")));
        }
        Map<String, Object> c = category(q.paramInt("categoryId", -1));
        if (c == null) return Reply.json(Json.obj("ret", 1, "msg", "no such category"));
        ((List<Object>) c.get("_docs")).add(Json.obj("title", q.param("title"), "content", q.param("content")));
        return Reply.json(Json.obj("ret", 0));
    }

    private Reply download(Req q) {
        byte[] b = packages.get(q.path.substring(q.path.lastIndexOf('/') + 1));
        if (b == null) return Reply.text("text/plain; charset=utf-8", "not found").status(404);
        return Reply.bytes("application/vnd.android.package-archive", b);
    }

    private Reply dApk(Req q) {
        if (q.param("name").isEmpty()) return Reply.json(Json.obj("ret", 1, "msg", "name needed"));
        StandInServer.Part f = q.files.get("file");
        packages.put(q.param("name"), f != null ? f.data : q.param("data").getBytes(StandardCharsets.UTF_8));
        return Reply.json(Json.obj("ret", 0, "url", "https://update.sample-host.example/download/" + q.param("name")));
    }
}
