/*
 * Stand-in routes of the comments screens, on the state that Mp keeps:
 *  - /merchant/ad_seller_manager?action=get_agreetment_ad: the ad categories of the in-article ad
 *    agreement (category_list [{category_id, name}]); empty while the account has not opened the
 *    publisher (流量主) service, i.e. publisher_status 0. The account's chosen categories and insert
 *    mode are Mp's get_ad_setting / set_ad_setting (set only takes categories of this list).
 *  - /cgi-bin/appmsgcopyright?action=searchacct: the official accounts that can be put on the reprint
 *    white list of an original article, found by nickname or WeChat id (username), the searching
 *    account itself left out (search_list [{nickname, openid}], openid = the account's fakeid).
 * The comment manager (/misc/appmsgcomment) and the system notices (/cgi-bin/sysnotify) are in Mp.
 */
package standin;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentsRoutes {

    /** The platform's ad categories of the in-article ad agreement: id, name. */
    static final Object[][] AD_CATEGORIES = {{1, "游戏"}, {2, "电商"}, {3, "金融"}, {4, "教育"}, {5, "汽车"}, {6, "旅游"}, {7, "本地生活"}};

    private final Mp mp;

    CommentsRoutes(StandInServer srv) {
        mp = srv.mp;
        mp.auth("/mp/merchant/ad_seller_manager?action=get_agreetment_ad", this::adCategories);
        mp.auth("/mp/cgi-bin/appmsgcopyright?action=searchacct", this::searchAccount);
    }

    static boolean adCategory(int id) {
        for (Object[] c : AD_CATEGORIES) if ((Integer) c[0] == id) return true;
        return false;
    }

    private Reply adCategories(Req q, Mp.Session s) {
        List<Object> l = new ArrayList<Object>();
        if (s.acc.publisherStatus >= 1) for (Object[] c : AD_CATEGORIES) l.add(Json.obj("category_id", c[0], "name", c[1]));
        return Mp.ok("category_list", l, "total_count", l.size());
    }

    private Reply searchAccount(Req q, Mp.Session s) {
        String key = q.param("username").trim().toLowerCase();
        if (key.isEmpty()) return Mp.err(200002, "param error");
        List<Object> l = new ArrayList<Object>();
        for (Map.Entry<String, Mp.Account> e : mp.accounts.entrySet()) {
            Mp.Account a = e.getValue();
            if (a == s.acc) continue;
            if (a.nickname.toLowerCase().contains(key) || key.equals(Json.text(a.alias).toLowerCase()) || key.equals(a.username.toLowerCase()))
                l.add(Json.obj("nickname", a.nickname, "openid", a.fakeId));
        }
        return Mp.ok("search_list", l, "total", l.size());
    }
}
