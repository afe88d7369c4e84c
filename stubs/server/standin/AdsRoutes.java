/*
 * Stand-in for the ad marketplace and wallet of the app's backend (part of the stand-in for the
 * "wxb" backend, same conventions as Wxb.java: POST /wxb/<method>, token in field "token", reply
 * {errcode, msg, message, ...}). Everything is kept in memory and moved by these rules:
 *  - Wallet per user: enable (available), freeze (held), extract (the withdrawable part of enable:
 *    earned money only, recharged or credited money is not withdrawable). Every move is a bill
 *    (type 10 credit, 20 Alipay recharge, 30 spent, 40 earned, 60 refund, 70 frozen, 75 unfrozen,
 *    80 withdrawn, 100 invitation reward).
 *  - Coins per user beside the money: changeCointoMoney / changeMoneytoCoin move an amount in yuan at
 *    five coins a yuan (ExchangeCoinActivity's rate), never more than the balance holds; each move is
 *    a coin record (type 20 in, 80 out) and a bill (95 money out, 90 money in).
 *  - Recharge: "/user/recharge" opens an unpaid recharge order for the payment service; the balance
 *    rises only when the payment service reports the order paid, which never happens here (the
 *    payment service is not rebuilt), so "/user/rechargeStatus" answers "unpaid".
 *  - Campaigns (涨粉, gzh/grh accounts) and ad copies (文案派单): a budget is taken from enable into
 *    freeze; a budget over the available balance is refused with errcode 101. Cancelling gives the
 *    unspent budget back. New or changed campaigns wait for the operators' review (review()).
 *  - Media accounts: the MP accounts a user synced to the backend (Wxb user.mpAccounts) with at
 *    least 2000 fans; review on request (applyCheckAction, then review()); read estimates are
 *    computed from the MP stand-in's sends and reads (updateAccountRead), else from the fans.
 *  - Orders: a media owner takes a reviewed, running ad for an account (setMediaAccount) -> "0"
 *    to push; the pushed article link (setMediaURL) -> "10" to settle; after 24 h the reads are
 *    reported (uploadCheatblock) -> "15" to accept; the platform's acceptance (accept()) -> "20":
 *    the advertiser pays reads x price from the frozen budget, the media owner earns 80 % of it.
 *    An order still "0" can be cancelled -> "-10".
 *  - Withdrawal to Alipay: needs real-name auth and an Alipay account set with an SMS code; at
 *    least 10 yuan, at most the withdrawable money, one a day; the amount is frozen until the
 *    operators pay it out (payOut()).
 *  - Media owners blacklist advertisers' campaigns; blacklisted campaigns are not offered to them.
 *  - Invitations: invited users (invite()) earn the inviter 20 yuan when their first order is done.
 *
 * Seeding / outside-world actions (Java, through AdsRoutes.of(server), and /debug routes):
 *   credit(mobile, yuan)             the operators credit money (bill 10, not withdrawable)
 *   creditCoins(mobile, coins)       the operators credit coins (coin record 10)
 *   review(id, pass, remark)         the operators review a campaign, an ad copy or a media account (raw id)
 *   accept(orderId)                  the platform accepts a settled order (money moves)
 *   age(orderId, hours)              the order's push lies that many hours back (time passing)
 *   payOut(withdrawalId)             the operators pay a withdrawal out
 *   invite(inviterMobile, mobile)    someone registered through the user's invitation link
 *   published(mpAccount, title, content, cover)  an MP account sent an article to its fans (its link)
 *   POST /debug/ads/credit mobile,amount · /debug/ads/coins mobile,amount · /debug/ads/review id,pass[,remark] · /debug/ads/accept id
 */
package standin;

import standin.StandInServer.Part;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdsRoutes {

    private static final Map<StandInServer, AdsRoutes> ALL = Collections.synchronizedMap(new WeakHashMap<StandInServer, AdsRoutes>());

    /** The ad market of a running stand-in server. */
    public static AdsRoutes of(StandInServer s) { return ALL.get(s); }

    static final double MIN_EXPAND_BUDGET = 200, MIN_DOC_BUDGET = 1000, MIN_WITHDRAW = 10, FEE_RATE = 0.006, MEDIA_SHARE = 0.8;
    static final int MIN_MEDIA_FANS = 2000, PAGE = 20;
    static final String[][] TAGS = {{"1", "科技"}, {"2", "财经"}, {"3", "教育"}, {"4", "娱乐"}, {"5", "美食"}, {"6", "旅游"},
            {"7", "母婴"}, {"8", "时尚"}, {"9", "健康"}, {"10", "汽车"}, {"11", "生活"}, {"12", "其他"}};
    static final String[][] DOC_TYPES = {{"10", "小说"}, {"20", "淘客"}, {"30", "旅行"}, {"40", "美食"}, {"50", "教育"}, {"60", "财经"},
            {"65", "漫画"}, {"70", "时尚"}, {"75", "母婴"}, {"80", "带粉"}, {"90", "其他"}};

    /** Money and coins of one user. */
    static class Wallet {
        double enable, freeze, extract;
        int coins;
        final List<Map<String, Object>> bills = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> coinBills = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> withdrawals = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> recharges = new ArrayList<Map<String, Object>>();
        Map<String, Object> card;
    }

    private final StandInServer srv;
    private final Map<Integer, Wallet> wallets = new LinkedHashMap<Integer, Wallet>();
    final List<Map<String, Object>> campaigns = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> docs = new ArrayList<Map<String, Object>>();
    final Map<String, Map<String, Object>> media = new LinkedHashMap<String, Map<String, Object>>();
    final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> blacks = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> invites = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> templates = new ArrayList<Map<String, Object>>();
    private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
    private final List<Integer> lockedUsers = new ArrayList<Integer>();
    private int nextId = 70000;

    public AdsRoutes(StandInServer srv) {
        this.srv = srv;
        ALL.put(srv, this);
        // The operators' article templates that carry the advertisers' accounts (带粉 pushes).
        templates.add(Json.obj("id", ++nextId, "title", "这些宝藏公众号，值得关注", "content", "<p>为你精选了几个优质公众号，长按识别二维码关注。</p>",
                "thumb_image", "https://img.mpassist.example/ads/template1.jpg", "create_time", Json.dateTime(Json.now())));
        templates.add(Json.obj("id", ++nextId, "title", "本周好号推荐", "content", "<p>本周推荐以下公众号，扫码即可关注。</p>",
                "thumb_image", "https://img.mpassist.example/ads/template2.jpg", "create_time", Json.dateTime(Json.now())));
        Wxb w = srv.wxb;
        // wallet
        w.user("getAccountCoin", this::accountCoin);
        w.user("/user/moneyaccount", this::moneyAccount);
        w.user("getMoneyList", this::moneyList);
        w.user("getCoinList", this::coinList);
        w.user("changeCointoMoney", (q, u) -> exchange(q, u, true));
        w.user("changeMoneytoCoin", (q, u) -> exchange(q, u, false));
        w.user("extractsMoneyList", this::withdrawList);
        w.user("getAlipayAccount", this::alipayAccount);
        w.user("setAlipayAccount", this::setAlipay);
        w.user("getFounds", this::withdraw);
        w.open("getSimpleData", q -> Reply.json(Json.obj("errcode", 0, "min_money", (int) MIN_WITHDRAW)));
        w.user("/user/recharge", this::recharge);
        w.user("/user/rechargeStatus", this::rechargeStatus);
        // advertiser
        w.user("getExpandFansList", this::campaignList);
        w.user("addExpandAccount", this::campaignAdd);
        w.user("setExpandAccount", this::campaignSet);
        w.user("delExpandAccount", this::campaignDel);
        w.user("checkExpandAccount", (q, u) -> check(q, u, false));
        w.user("checkMediaAccount", (q, u) -> check(q, u, true));
        w.user("/adsaccount/renew", (q, u) -> renew(q, u, campaign(u, q.param("id"))));
        w.user("addExpandCoin", (q, u) -> renew(q, u, campaign(u, q.param("id"))));
        w.user("/adsdoc/renew", (q, u) -> renew(q, u, doc(u, q.param("id"))));
        w.user("cancleExpandCoin", (q, u) -> cancelPlan(u, campaign(u, q.param("id"))));
        w.user("cancelAdsdocAction", (q, u) -> cancelPlan(u, doc(u, q.param("id"))));
        w.user("/adsdoc/pause", this::pause);
        w.open("getExpandTags", q -> Wxb.ok("data", tagList()));
        w.open("getDocTypes", q -> { Map<String, Object> m = new LinkedHashMap<String, Object>(); for (String[] t : DOC_TYPES) m.put(t[0], t[1]); return Wxb.ok("tags", m); });
        w.user("getAdsdocList", this::docList);
        w.user("adsdocAddAction", this::docAdd);
        w.user("adsdocEditAction", this::docEdit);
        w.user("adsdocSetAction", this::docSet);
        w.user("deleteAdsdocAction", this::docDel);
        w.user("getSingleDocAction", this::docOne);
        w.user("getSingleDocMediaAction", this::docMedia);
        w.user("getAllAdsmediaAction", this::allMedia);
        w.user("getExpandOrder", (q, u) -> orderList(q, u, false));
        w.user("getOrderDetails", this::orderDetails);
        w.user("getArticleContent", this::articleContent);
        w.open("/fansorder/getHtmlArticle", this::htmlArticle);
        w.user("getBlackAccountList", this::blackList);
        w.user("searchExpandAccount", this::searchCampaigns);
        w.user("addBlackAccount", this::blackAdd);
        w.user("delBlackAccount", this::blackDel);
        w.user("uploadQrcodePic", this::upload);
        w.user("/adsdoc/upload", this::upload);
        w.user("/adsdoc/upload/advert", this::upload);
        srv.routePrefix("/ext/img.mpassist.example/ads/", this::image);
        w.user("getComplainAction", this::complaint);
        w.user("adsmediaComplainAction", this::complain);
        // media owner
        w.user("getAdsmediaGetUserGradeAction", (q, u) -> Wxb.ok("user_grade", lockedUsers.contains(u.id) ? 0 : 1));
        w.open("/client/tips", q -> Wxb.ok("data", "您的账号因违反接单规则已被限制接单，如有疑问请联系客服：4000000000"));
        w.user("getMediaFansList", this::mediaList);
        w.user("adsmediaAjaxGetMatchNumAction", this::matchNums);
        w.user("applyCheckAction", this::applyCheck);
        w.user("updateAccountRead", this::updateRead);
        w.user("getMediaDocMatch", this::docMatch);
        w.user("getMediaDocMatch2", this::docMatch);
        w.user("getMediaMatch", this::campaignMatch);
        w.user("getMediaMatchMore", this::campaignMatch);
        w.user("getMediaDoc", this::templateList);
        w.user("/adsmedia/doc", this::templateList);
        w.user("/adsmedia/doc2", this::templateList);
        w.user("setMediaAccount", this::takeOrder);
        w.user("setMediaURL", this::pushed);
        w.user("getMediaOrder", (q, u) -> orderList(q, u, true));
        w.user("cancleOrderPlan", this::cancelOrder);
        w.user("getRefreshArticle", this::refreshArticle);
        w.user("uploadCheatblock", this::settle);
        // invitations
        w.user("canInvite", (q, u) -> Wxb.ok("can_prize", 1));
        w.user("inviteMediaPrize", this::inviteList);
        // operators and the outside world
        srv.route("/debug/ads/credit", q -> { credit(q.param("mobile"), Double.parseDouble(q.param("amount"))); return Reply.json(Json.obj("ret", 0)); });
        srv.route("/debug/ads/coins", q -> { creditCoins(q.param("mobile"), Integer.parseInt(q.param("amount"))); return Reply.json(Json.obj("ret", 0)); });
        srv.route("/debug/ads/review", q -> Reply.json(Json.obj("ret", review(q.param("id"), "1".equals(q.param("pass")), q.param("remark")) ? 0 : 1)));
        srv.route("/debug/ads/accept", q -> Reply.json(Json.obj("ret", accept(q.param("id")) ? 0 : 1)));
    }

    // =================================================================== seeding / operators (Java)

    /** The operators credit money to a user (not withdrawable). */
    public void credit(String mobile, double yuan) {
        synchronized (srv) {
            Wxb.User u = srv.wxb.byMobile(mobile);
            Wallet w = wallet(u.id);
            w.enable += yuan;
            bill(u.id, 10, "赠送", "平台赠送", 0, yuan, "");
        }
    }

    /** The operators credit coins to a user. */
    public void creditCoins(String mobile, int coins) {
        synchronized (srv) {
            Wxb.User u = srv.wxb.byMobile(mobile);
            wallet(u.id).coins += coins;
            coinBill(u.id, 10, "赠送", "平台赠送", 0, coins);
        }
    }

    /** The operators review a campaign / ad copy (by id) or a media account (by raw id). */
    public boolean review(String id, boolean pass, String remark) {
        synchronized (srv) {
            Map<String, Object> m = media.get(id);
            if (m != null) {
                m.put("check_status", pass ? 20 : -10);
                m.put("check_reason", pass ? "" : remark);
                return true;
            }
            Map<String, Object> p = plan(id);
            if (p == null) return false;
            p.put("review_status", pass ? "10" : "20");
            p.put("review_status_name", pass ? "审核通过" : "审核未通过");
            p.put("remark", pass ? "" : remark);
            p.put("review_time", Json.dateTime(Json.now()));
            return true;
        }
    }

    /** The platform accepts a settled order: the advertiser pays, the media owner earns. */
    public boolean accept(String orderId) {
        synchronized (srv) {
            Map<String, Object> o = order(orderId);
            if (o == null || Json.toInt(o.get("status"), 0) != 15) return false;
            List<Map<String, Object>> plans = orderPlans(o);
            double consume = 0;
            long reads = Json.toLong(o.get("real_read_num"), 0);
            for (Map<String, Object> p : plans) {
                double price = "doc".equals(o.get("ads_type")) ? num(p.get("single_price")) : 0.05 / plans.size();
                double pay = Math.min(num(p.get("left_money")), round(reads * price));
                int adv = Json.toInt(p.get("_user"), 0);
                Wallet aw = wallet(adv);
                aw.freeze -= pay;
                p.put("left_money", money(num(p.get("left_money")) - pay));
                p.put("consume_money", money(num(p.get("consume_money")) + pay));
                p.put("status", "20");
                bill(adv, 30, "消费", "推广订单" + o.get("id") + "消费", pay, 0, Json.text(o.get("id")));
                consume += pay;
            }
            double gain = round(consume * MEDIA_SHARE);
            int mediaUser = Json.toInt(o.get("_media_user"), 0);
            Wallet mw = wallet(mediaUser);
            mw.enable += gain;
            mw.extract += gain;
            bill(mediaUser, 40, "赚取", "订单" + o.get("id") + "收入", 0, gain, Json.text(o.get("id")));
            o.put("consume_money", money(consume));
            o.put("gain_money", money(gain));
            o.put("finished_time", Json.dateTime(Json.now()));
            setStatus(o, 20);
            for (Map<String, Object> inv : invites)
                if (Json.toInt(inv.get("_user"), -1) == mediaUser && Json.toInt(inv.get("status"), 0) == 0) {
                    inv.put("status", 10);
                    int inviter = Json.toInt(inv.get("_inviter"), 0);
                    wallet(inviter).enable += 20;
                    wallet(inviter).extract += 20;
                    bill(inviter, 100, "推荐奖励", "邀请用户" + inv.get("mobile") + "完成首单", 0, 20, "");
                }
            return true;
        }
    }

    /** Moves the push time of an order hours back (time passing for the 24 h settlement rule). */
    public void age(String orderId, int hours) {
        synchronized (srv) {
            Map<String, Object> o = order(orderId);
            long t = Json.toLong(o.get("_push_time"), Json.now()) - hours * 3600L;
            o.put("_push_time", t);
            o.put("real_push_time", t * 1000);
            o.put("real_push_time2", Json.dateTime(t));
            Mp.Account a = srv.mp.account(Json.text(o.get("raw_id")));
            if (a != null)   // the pushed article was sent then too
                for (Map<String, Object> h : a.history)
                    if (Json.text(h.get("id")).equals(Json.text(o.get("msgid")))) h.put("date_time", Json.toLong(h.get("date_time"), t) - hours * 3600L);
        }
    }

    /** The operators pay a withdrawal out: the frozen amount leaves the wallet. */
    public boolean payOut(String withdrawalId) {
        synchronized (srv) {
            for (Map.Entry<Integer, Wallet> e : wallets.entrySet())
                for (Map<String, Object> r : e.getValue().withdrawals)
                    if (Json.text(r.get("id")).equals(withdrawalId) && Json.toInt(r.get("status"), 0) < 20) {
                        double amount = num(r.get("money"));
                        e.getValue().freeze -= amount;
                        r.put("status", "30");
                        r.put("update_time", Json.dateTime(Json.now()));
                        bill(e.getKey(), 75, "解冻", "提现打款，冻结金额解冻", amount, 0, "");
                        Map<String, Object> b = bill(e.getKey(), 80, "提现", "提现到支付宝" + r.get("card_num"), amount, 0, "");
                        b.put("fee", r.get("fee"));
                        return true;
                    }
            return false;
        }
    }

    /** Someone registered through the invitation link of inviterMobile with the number mobile. */
    public void invite(String inviterMobile, String mobile) {
        synchronized (srv) {
            Wxb.User inviter = srv.wxb.byMobile(inviterMobile), u = srv.wxb.byMobile(mobile);
            if (u == null) u = srv.wxb.addUser(mobile, Json.hex(6), null);
            invites.add(Json.obj("id", ++nextId, "_inviter", inviter.id, "_user", u.id, "mobile", mobile.substring(0, 3) + "****" + mobile.substring(7),
                    "c_time", Json.dateTime(Json.now()), "status", 0));
        }
    }

    /** Runs a backend method for the user of mobile, as the app would call it; returns the reply's JSON. */
    public Map<String, Object> as(String mobile, String method, String... kv) {
        synchronized (srv) {
            Req q = new Req();
            q.path = "/wxb/" + method;
            for (int i = 0; i + 1 < kv.length; i += 2) q.form.put(kv[i], new ArrayList<String>(java.util.Arrays.asList(kv[i + 1])));
            String token = srv.wxb.tokenFor(mobile);
            q.form.put("token", new ArrayList<String>(java.util.Arrays.asList(token)));
            try {
                Reply r = srv.find(q).handle(q);
                return Json.parseObj(new String(r.body, java.nio.charset.StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The user of mobile synced an MP account with these fans (what syncAccount / syncAccountPreperty store), its reads reported today. */
    public void mediaAccount(String mobile, String originalUsername, String nickname, int fans) {
        synchronized (srv) {
            Wxb.User u = srv.wxb.byMobile(mobile);
            Map<String, Object> row = u.mpAccounts.get(originalUsername);
            if (row == null) u.mpAccounts.put(originalUsername, row = Json.obj("original_username", originalUsername));
            row.put("user_name", "wx_" + originalUsername);
            row.put("nick_name", nickname);
            row.put("totalFansNum", String.valueOf(fans));
            if (fans >= MIN_MEDIA_FANS) mediaOf(u, originalUsername).put("_read_time", Json.now());
        }
    }

    /** The MP account sends one article to its fans (the outside world); returns the article's public link. */
    public String published(Mp.Account a, String title, String content, String cover) {
        synchronized (srv) {
            Map<String, Object> art = Json.obj("title", title, "content", content, "cover", cover, "cdn_url", cover, "digest", title,
                    "author", "", "sourceurl", "", "show_cover_pic", 0, "is_deleted", 0);
            srv.mp.deliver(a, Json.obj("type", 9, "fakeid", a.fakeId, "content", "", "file_id", 0, "multi_item", Json.list(art), "msg_status", 2,
                    "can_retry_masssend", 0, "copyright_status", 0, "_groupid", -1, "_sex", 0), Json.now());
            return Json.text(art.get("content_url"));
        }
    }

    /** Blocks a user from taking orders (user_grade 0). */
    public void lock(String mobile) {
        synchronized (srv) { lockedUsers.add(srv.wxb.byMobile(mobile).id); }
    }

    /** A snapshot of a user's wallet: enable, freeze, extract, coins. */
    public double[] balance(String mobile) {
        synchronized (srv) {
            Wallet w = wallet(srv.wxb.byMobile(mobile).id);
            return new double[]{round(w.enable), round(w.freeze), round(w.extract), w.coins};
        }
    }

    /** Copies of the records, for checks: "campaigns", "docs", "orders", "media", "blacks", "withdrawals:<mobile>". */
    public List<Map<String, Object>> list(String what) {
        synchronized (srv) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            if (what.startsWith("withdrawals:")) l.addAll(wallet(srv.wxb.byMobile(what.substring(12)).id).withdrawals);
            else if ("campaigns".equals(what)) l.addAll(campaigns);
            else if ("docs".equals(what)) l.addAll(docs);
            else if ("orders".equals(what)) l.addAll(orders);
            else if ("media".equals(what)) l.addAll(media.values());
            else if ("blacks".equals(what)) l.addAll(blacks);
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : l) out.add(new LinkedHashMap<String, Object>(m));
            return out;
        }
    }

    // =================================================================== wallet

    Wallet wallet(int user) {
        Wallet w = wallets.get(user);
        if (w == null) wallets.put(user, w = new Wallet());
        return w;
    }

    static double round(double d) { return Math.round(d * 100) / 100.0; }

    static String money(double d) { return new DecimalFormat("0.00").format(round(d)); }

    static double num(Object o) {
        try { return Double.parseDouble(Json.text(o).trim()); } catch (Exception e) { return 0; }
    }

    private Map<String, Object> bill(int user, int type, String typeName, String remark, double pay, double income, String orderId) {
        Wallet w = wallet(user);
        Map<String, Object> b = Json.obj("id", ++nextId, "type", type, "type_name", typeName, "remark", remark, "pay", money(pay),
                "income", money(income), "fee", "", "create_time", Json.dateTime(Json.now()), "total_money", money(w.enable + w.freeze),
                "enable_money", money(w.enable), "total_number", "0", "enable_number", "0", "order_id", orderId.isEmpty() ? "0" : orderId,
                "status", "0", "status_name", "");
        Map<String, Object> o = order(orderId);
        if (o != null) {
            b.put("status", Json.text(o.get("status")));
            b.put("status_name", Json.text(o.get("status_name")));
        }
        w.bills.add(0, b);
        return b;
    }

    private void coinBill(int user, int type, String typeName, String remark, int pay, int income) {
        Wallet w = wallet(user);
        w.coinBills.add(0, Json.obj("id", ++nextId, "type", type, "type_name", typeName, "remark", remark, "pay", Json.text(pay), "income", Json.text(income),
                "create_time", Json.dateTime(Json.now()), "total_number", Json.text(w.coins), "enable_number", Json.text(w.coins), "order_id", "0"));
    }

    /** Takes a budget from the available money into the frozen money; false when it is short. */
    private boolean freeze(int user, double amount, String remark) {
        Wallet w = wallet(user);
        if (amount <= 0 || amount > round(w.enable)) return false;
        w.enable -= amount;
        w.extract = Math.max(0, Math.min(w.extract, w.enable));
        w.freeze += amount;
        bill(user, 70, "冻结", remark, amount, 0, "");
        return true;
    }

    private Reply shortOfMoney(int user) {
        return Wxb.fail(101, "可用余额不足，当前可用余额为" + money(wallet(user).enable) + "元，");
    }

    private Map<String, Object> accountOf(int user) {
        Wallet w = wallet(user);
        return Json.obj("enable_money", money(w.enable), "freeze_money", money(w.freeze), "total_money", money(w.enable + w.freeze),
                "extract_money", money(Math.min(w.extract, w.enable)));
    }

    private Reply accountCoin(Req q, Wxb.User u) {
        Wallet w = wallet(u.id);
        Map<String, Object> account = accountOf(u.id);
        return Wxb.ok("data", Json.obj("flag", w.card == null ? 0 : 1, "has_auth", u.hasAuth ? 1 : 0, "card", w.card == null ? Json.obj() : w.card,
                        "account", account),
                "userAccount", account, "account", account,
                // coins are only credited and exchanged here: none are spent on orders or frozen
                "userCoin", Json.obj("enable_number", w.coins, "total_pay_number", 0, "freeze_number", 0, "total_number", w.coins));
    }

    private Reply moneyAccount(Req q, Wxb.User u) { return Wxb.ok("data", Json.obj("account", accountOf(u.id))); }

    private Reply moneyList(Req q, Wxb.User u) { return records(q, wallet(u.id).bills); }

    private Reply coinList(Req q, Wxb.User u) { return records(q, wallet(u.id).coinBills); }

    /** One page of bills or coin records, by id and type (70 = frozen and unfrozen). */
    private Reply records(Req q, List<Map<String, Object>> records) {
        int type = q.paramInt("type", 0);
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> b : records) {
            if (!q.param("id").isEmpty() && !q.param("id").equals(Json.text(b.get("id")))) continue;
            int t = Json.toInt(b.get("type"), 0);
            if (type == 70 && t != 70 && t != 75) continue;
            if (type != 0 && type != 70 && t != type) continue;
            l.add(b);
        }
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.page(l, (page - 1) * PAGE, PAGE), "totalCount", l.size());
    }

    /** Coins to money (toMoney) or money to coins, an amount in whole yuan at five coins a yuan. */
    private Reply exchange(Req q, Wxb.User u, boolean toMoney) {
        Wallet w = wallet(u.id);
        int yuan = (int) num(q.param("amount"));
        if (yuan <= 0) return Wxb.fail(1, "请输入兑换金额");
        if (toMoney && yuan * 5 > w.coins) return Wxb.fail(101, "金币余额不足，当前可用金币为" + w.coins + "个");
        if (!toMoney && yuan > round(w.enable)) return shortOfMoney(u.id);
        w.coins += toMoney ? -yuan * 5 : yuan * 5;
        w.enable += toMoney ? yuan : -yuan;
        w.extract = Math.max(0, Math.min(w.extract, w.enable));
        if (toMoney) {
            coinBill(u.id, 80, "兑换人民币", "金币兑换人民币", yuan * 5, 0);
            bill(u.id, 90, "兑换人民币", "金币兑换人民币", 0, yuan, "");
        } else {
            bill(u.id, 95, "兑换金币", "人民币兑换金币", yuan, 0, "");
            coinBill(u.id, 20, "兑换金币", "人民币兑换金币", 0, yuan * 5);
        }
        return Wxb.ok("message", "兑换成功");
    }

    private Reply withdrawList(Req q, Wxb.User u) {
        int status = q.paramInt("status", -1);
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> r : wallet(u.id).withdrawals) if (status < 0 || Json.toInt(r.get("status"), 0) == status) l.add(r);
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.page(l, (page - 1) * PAGE, PAGE), "totalCount", l.size());
    }

    private Reply alipayAccount(Req q, Wxb.User u) {
        Wallet w = wallet(u.id);
        return Wxb.ok("flag", w.card == null ? 0 : 1, "userCard", w.card == null ? Json.obj() : w.card);
    }

    private Reply setAlipay(Req q, Wxb.User u) {
        String name = q.param("name").trim(), account = q.param("account").trim();
        if (name.isEmpty() || account.isEmpty()) return Wxb.fail(1, "请完善账号信息");
        if (!account.matches("1\\d{10}") && !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Wxb.fail(1, "请输入正确的支付宝账号（手机号或邮箱）");
        if (u.hasAuth && !name.equals(u.truename)) return Wxb.fail(1, "支付宝姓名须与实名认证姓名一致");
        if (!srv.wxb.smsOk(u.mobile, q.param("code"))) return Wxb.fail(1, "验证码错误或已过期");
        Wallet w = wallet(u.id);
        Object id = w.card == null ? ++nextId : w.card.get("id");
        w.card = Json.obj("id", id, "card_num", account, "truename", name, "mobile", u.mobile);
        return Wxb.ok("msg", "设置成功");
    }

    private Reply withdraw(Req q, Wxb.User u) {
        Wallet w = wallet(u.id);
        double amount = num(q.param("amount"));
        Reply r = null;
        if (w.card == null || !Json.text(w.card.get("id")).equals(q.param("cardId"))) r = Wxb.fail(1, "请先设置提现账户");
        else if (!u.hasAuth) r = Wxb.fail(2, "请先实名认证，再进行提现");
        else if (amount < MIN_WITHDRAW) r = Wxb.fail(3, "提现金额不能低于" + (int) MIN_WITHDRAW + "元");
        else if (amount > round(Math.min(w.extract, w.enable))) r = Wxb.fail(4, "可提现金额不足，充值金额不可提现");
        else for (Map<String, Object> x : w.withdrawals)
            if (Json.text(x.get("create_time")).startsWith(Json.date(Json.now())) && Json.toInt(x.get("status"), 0) != 20)
                r = Wxb.fail(5, "每个账户每天仅处理一次提现");
        if (r != null) return r;
        w.enable -= amount;
        w.extract -= amount;
        w.freeze += amount;
        Map<String, Object> rec = Json.obj("id", ++nextId, "money", money(amount), "fee", money(amount * FEE_RATE), "remark", "提现到支付宝",
                "card_name", w.card.get("truename"), "card_num", w.card.get("card_num"), "create_time", Json.dateTime(Json.now()),
                "update_time", "", "status", "10");
        w.withdrawals.add(0, rec);
        bill(u.id, 70, "冻结", "提现申请，金额冻结等待打款", amount, 0, "");
        return Wxb.ok("message", "提现申请已提交", "id", rec.get("id"));
    }

    private Reply recharge(Req q, Wxb.User u) {
        double amount = num(q.param("amount"));
        if (amount < 1) return Wxb.fail(1, "充值金额不能少于1元");
        String orderId = "R" + (++nextId);
        wallet(u.id).recharges.add(Json.obj("order_id", orderId, "amount", money(amount), "pay_type", q.param("pay_type"), "status", "unpaid",
                "create_time", Json.dateTime(Json.now())));
        String info = "app_id=wxb&method=alipay.trade.app.pay&out_trade_no=" + orderId + "&total_amount=" + money(amount) + "&subject=微小宝账户充值";
        return Wxb.ok("data", Json.obj("order_id", orderId, "order_info", info));
    }

    /** Paid only on the payment service's notice, which never comes from the app. */
    private Reply rechargeStatus(Req q, Wxb.User u) {
        for (Map<String, Object> r : wallet(u.id).recharges)
            if (q.param("order_id").equals(r.get("order_id"))) return Wxb.ok("data", Json.obj("order_id", r.get("order_id"), "status", r.get("status")));
        return Wxb.fail(1, "充值订单不存在");
    }

    // =================================================================== campaigns (涨粉) and ad copies (文案)

    private Map<String, Object> plan(String id) {
        for (Map<String, Object> c : campaigns) if (Json.text(c.get("id")).equals(id)) return c;
        for (Map<String, Object> d : docs) if (Json.text(d.get("id")).equals(id)) return d;
        return null;
    }

    private Map<String, Object> campaign(Wxb.User u, String id) {
        for (Map<String, Object> c : campaigns) if (Json.text(c.get("id")).equals(id) && Json.toInt(c.get("_user"), 0) == u.id) return c;
        return null;
    }

    private Map<String, Object> doc(Wxb.User u, String id) {
        for (Map<String, Object> d : docs) if (Json.text(d.get("id")).equals(id) && Json.toInt(d.get("_user"), 0) == u.id) return d;
        return null;
    }

    private static final String[][] PLAN_STATUS = {{"0", "未设置"}, {"10", "待推广"}, {"20", "推广中"}, {"30", "已取消"}};

    private static void setPlanStatus(Map<String, Object> p, String status) {
        p.put("status", status);
        for (String[] s : PLAN_STATUS) if (s[0].equals(status)) p.put("status_name", s[1]);
    }

    private static List<String> ids(String csv) {
        List<String> l = new ArrayList<String>();
        for (String s : csv.split(",")) if (!s.trim().isEmpty() && !"-1".equals(s.trim())) l.add(s.trim());
        return l;
    }

    private static List<Object> tagList() {
        List<Object> l = new ArrayList<Object>();
        for (String[] t : TAGS) l.add(Json.obj("id", t[0], "tag_name", t[1]));
        return l;
    }

    private static List<String> strs(Object l) {
        List<String> out = new ArrayList<String>();
        if (l instanceof List) for (Object x : (List<?>) l) out.add(Json.text(x));
        return out;
    }

    private static List<String> tagNames(List<String> ids) {
        List<String> l = new ArrayList<String>();
        for (String id : ids) for (String[] t : TAGS) if (t[0].equals(id)) l.add(t[1]);
        return l;
    }

    /** Status filter of the lists: 15 / 25 are "waiting" / "running" while paused. */
    private static boolean statusMatches(Map<String, Object> p, String filter) {
        if (filter.isEmpty()) return true;
        String s = Json.text(p.get("status"));
        boolean paused = "10".equals(p.get("pause_status"));
        if ("15".equals(filter)) return "10".equals(s) && paused;
        if ("25".equals(filter)) return "20".equals(s) && paused;
        if ("10".equals(filter) || "20".equals(filter)) return filter.equals(s) && !paused;
        return filter.equals(s);
    }

    private Reply campaignList(Req q, Wxb.User u) {
        List<Object> l = new ArrayList<Object>();
        for (int i = campaigns.size() - 1; i >= 0; i--) {
            Map<String, Object> c = campaigns.get(i);
            if (Json.toInt(c.get("_user"), 0) != u.id || !statusMatches(c, q.param("status"))) continue;
            if (!q.param("type").isEmpty() && !q.param("type").equals(c.get("ads_type"))) continue;
            l.add(campaignView(c));
        }
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.page(l, (page - 1) * PAGE, PAGE), "totalCount", l.size());
    }

    private Map<String, Object> campaignView(Map<String, Object> c) {
        Map<String, Object> v = Json.pub(c);
        double left = num(c.get("left_money"));
        v.put("enable_money", money(left));
        v.put("is_have_order", ordersOfPlan(Json.text(c.get("id"))).isEmpty() ? 0 : 1);
        v.put("forecast_consume_money", Json.obj("min", money(0), "max", money(left)));
        return v;
    }

    private List<Map<String, Object>> ordersOfPlan(String planId) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : orders) if (ids(Json.text(o.get("_plans"))).contains(planId)) l.add(o);
        return l;
    }

    private Reply campaignAdd(Req q, Wxb.User u) {
        String type = "grh".equals(q.param("type")) ? "grh" : "gzh", originId = q.param("originId");
        if (q.param("name").trim().isEmpty()) return Wxb.fail(1, "grh".equals(type) ? "请填写微信昵称" : "请填写公众号名称");
        if ("grh".equals(type) && q.param("alias").trim().isEmpty()) return Wxb.fail(1, "请填写微信号");
        if (q.param("desc").trim().length() < 10) return Wxb.fail(1, "简介不少于10个字");
        if ("gzh".equals(type)) {
            if (originId.isEmpty()) return Wxb.fail(1, "缺少公众号原始ID");
            String tag = checkTag(u, originId, false);
            if ("1".equals(tag)) return Wxb.fail(2, "该公众号已添加");
            if ("2".equals(tag)) return Wxb.fail(2, "该公众号已被其他用户添加");
        }
        double budget = num(q.param("preview"));
        if (!q.param("preview").isEmpty() && budget < MIN_EXPAND_BUDGET) return Wxb.fail(1, "预算金额不低于" + (int) MIN_EXPAND_BUDGET);
        if (budget > 0 && budget > round(wallet(u.id).enable)) return shortOfMoney(u.id);
        Map<String, Object> c = Json.obj("id", ++nextId, "_user", u.id, "ads_type", type, "ads_name", q.param("name").trim(), "ads_alias", q.param("alias").trim(),
                "ads_desc", q.param("desc").trim(), "raw_id", originId, "qrcode_url", q.param("imgPath"), "fans_num", "0",
                "total_money", money(0), "left_money", money(0), "consume_money", money(0));
        setTargeting(c, q);
        c.put("review_status", "0");
        c.put("review_status_name", "审核中");
        c.put("remark", "");
        c.put("remark2", "");
        c.put("review_time", "");
        c.put("pause_status", "0");
        c.put("pause_status_name", "");
        c.put("source_type", "0");
        c.put("source_type_name", "");
        c.put("create_time", Json.dateTime(Json.now()));
        setPlanStatus(c, "0");
        campaigns.add(c);
        if (budget > 0) addBudget(u, c, budget, "涨粉推广预算冻结");
        return Wxb.ok("message", "提交成功", "id", c.get("id"));
    }

    private static void setTargeting(Map<String, Object> c, Req q) {
        c.put("sex_type", String.valueOf(q.paramInt("sexType", 0)));
        int sex = q.paramInt("sexType", 0);
        c.put("sex_type_name", sex == 10 ? "男性居多" : sex == 20 ? "女性居多" : "不限");
        c.put("area_id", ids(q.param("areas")));
        List<String> tags = ids(q.param("industries"));
        c.put("category_list", tags);
        c.put("category_list_names", tagNames(tags));
    }

    private void addBudget(Wxb.User u, Map<String, Object> p, double amount, String remark) {
        freeze(u.id, amount, remark);
        p.put("total_money", money(num(p.get("total_money")) + amount));
        p.put("left_money", money(num(p.get("left_money")) + amount));
        if ("0".equals(p.get("status")) || "30".equals(p.get("status"))) setPlanStatus(p, "10");
    }

    private Reply campaignSet(Req q, Wxb.User u) {
        Map<String, Object> c = campaign(u, q.param("id"));
        if (c == null) return Wxb.fail(1, "推广账号不存在");
        if (q.param("name").trim().isEmpty()) return Wxb.fail(1, "请填写名称");
        if (q.param("desc").trim().length() < 10) return Wxb.fail(1, "简介不少于10个字");
        String s = Json.text(c.get("status"));
        if (!q.param("money").isEmpty() && ("0".equals(s) || "30".equals(s))) {
            double budget = num(q.param("money"));
            if (budget < MIN_EXPAND_BUDGET) return Wxb.fail(1, "预算金额不低于" + (int) MIN_EXPAND_BUDGET);
            if (budget > round(wallet(u.id).enable)) return shortOfMoney(u.id);
            if ("30".equals(s)) c.put("total_money", money(num(c.get("consume_money"))));
            addBudget(u, c, budget, "涨粉推广预算冻结");
        }
        boolean changed = !q.param("desc").trim().equals(c.get("ads_desc")) || (!q.param("imgPath").isEmpty() && !q.param("imgPath").equals(c.get("qrcode_url")));
        c.put("ads_name", q.param("name").trim());
        c.put("ads_alias", q.has("alias") ? q.param("alias").trim() : q.param("wxId").trim());
        c.put("ads_desc", q.param("desc").trim());
        if (!q.param("imgPath").isEmpty()) c.put("qrcode_url", q.param("imgPath"));
        setTargeting(c, q);
        if (changed && "10".equals(c.get("review_status"))) {
            c.put("review_status", "0");
            c.put("review_status_name", "审核中");
        }
        return Wxb.ok("message", "提交成功");
    }

    private Reply campaignDel(Req q, Wxb.User u) {
        Map<String, Object> c = campaign(u, q.param("id"));
        if (c == null) return Wxb.fail(1, "推广账号不存在");
        if (!"0".equals(c.get("status")) && !"30".equals(c.get("status"))) return Wxb.fail(2, "推广中的账号不能删除，请先取消推广");
        campaigns.remove(c);
        return Wxb.ok();
    }

    /** "0" can be added, "1" already the user's, "2" another user's (campaigns, or media accounts). */
    private String checkTag(Wxb.User u, String originId, boolean mediaSide) {
        if (mediaSide) {
            for (Wxb.User other : srv.wxb.users)
                if (other.mpAccounts.containsKey(originId) && fansOf(other, originId) >= MIN_MEDIA_FANS) return other == u ? "1" : "2";
            return "0";
        }
        for (Map<String, Object> c : campaigns)
            if (originId.equals(c.get("raw_id")) && !"30".equals(c.get("status"))) return Json.toInt(c.get("_user"), 0) == u.id ? "1" : "2";
        return "0";
    }

    private Reply check(Req q, Wxb.User u, boolean mediaSide) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        for (Object id : Json.parseList(q.param("originIds"))) data.put(Json.text(id), checkTag(u, Json.text(id), mediaSide));
        return Wxb.ok("data", data, "fanslimit", MIN_MEDIA_FANS);
    }

    private Reply renew(Req q, Wxb.User u, Map<String, Object> p) {
        if (p == null) return Wxb.fail(1, "推广不存在");
        if ("30".equals(p.get("status"))) return Wxb.fail(2, "已取消的推广不能增加预算");
        double amount = num(q.param("amount"));
        if (amount <= 0) return Wxb.fail(1, "请输入要增加的预算");
        if (amount > round(wallet(u.id).enable)) return shortOfMoney(u.id);
        addBudget(u, p, amount, "增加推广预算冻结");
        return Wxb.ok("message", "增加预算成功");
    }

    private Reply cancelPlan(Wxb.User u, Map<String, Object> p) {
        if (p == null) return Wxb.fail(1, "推广不存在");
        String s = Json.text(p.get("status"));
        if (!"10".equals(s) && !"20".equals(s)) return Wxb.fail(2, "当前状态不能取消");
        double left = num(p.get("left_money"));
        for (Map<String, Object> o : ordersOfPlan(Json.text(p.get("id"))))
            if (Json.toInt(o.get("status"), 0) == 10 || Json.toInt(o.get("status"), 0) == 15) return Wxb.fail(3, "有待结算的订单，暂不能取消");
        Wallet w = wallet(u.id);
        w.freeze -= left;
        w.enable += left;
        p.put("left_money", money(0));
        setPlanStatus(p, "30");
        for (Map<String, Object> o : ordersOfPlan(Json.text(p.get("id")))) if (Json.toInt(o.get("status"), 0) == 0) setStatus(o, -10);
        bill(u.id, 75, "解冻", "取消推广，剩余预算解冻", left, 0, "");
        return Wxb.ok("message", "取消成功");
    }

    private Reply pause(Req q, Wxb.User u) {
        Map<String, Object> p = campaign(u, q.param("id"));
        if (p == null) p = doc(u, q.param("id"));
        if (p == null) return Wxb.fail(1, "推广不存在");
        String s = Json.text(p.get("status"));
        if (!"10".equals(s) && !"20".equals(s)) return Wxb.fail(2, "当前状态不能暂停或继续");
        boolean pause = "10".equals(q.param("status"));
        p.put("pause_status", pause ? "10" : "0");
        p.put("pause_status_name", pause ? "已暂停" : "");
        p.put("remark2", pause ? q.param("reason") : "");
        return Wxb.ok("message", pause ? "已暂停推广" : "已继续推广");
    }

    private Reply docList(Req q, Wxb.User u) {
        List<Object> l = new ArrayList<Object>();
        for (int i = docs.size() - 1; i >= 0; i--) {
            Map<String, Object> d = docs.get(i);
            if (Json.toInt(d.get("_user"), 0) == u.id && statusMatches(d, q.param("status"))) l.add(docView(d));
        }
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.page(l, (page - 1) * PAGE, PAGE), "totalCount", l.size());
    }

    private Map<String, Object> docView(Map<String, Object> d) {
        Map<String, Object> v = Json.pub(d);
        v.put("enable_money", money(num(d.get("left_money"))));
        v.put("forecast_real_consume", money(num(d.get("consume_money")) + num(d.get("left_money"))));
        return v;
    }

    /** Checks and stores the settings of an ad copy plan; returns an error reply or null. */
    private Reply docSettings(Map<String, Object> d, Req q, String name, String price, String sDate, String eDate) {
        if (name.trim().isEmpty()) return Wxb.fail(1, "请填写派单主题");
        double single = num(price);
        if (single < 0.1 || single > 5) return Wxb.fail(1, "阅读单价须在0.1~5元之间");
        long s = Json.day(sDate, -1), e = Json.day(eDate, -1);
        if (s < 0 || e < 0) return Wxb.fail(1, "请选择推送日期");
        if (e <= s) return Wxb.fail(1, "开始时间不能等于或晚于结束时间");
        d.put("plan_name", name.trim());
        d.put("single_price", money(single));
        d.put("s_date", sDate);
        d.put("e_date", eDate);
        return null;
    }

    private void docTargeting(Map<String, Object> d, String male, String female, String areas, String industries, String sTime, String eTime,
                              String workday, String select, String verify, String mediaList, String period, String relate) {
        d.put("sex_male", male);
        d.put("sex_female", female);
        d.put("area_id", ids(areas));
        d.put("area_ids", areas);
        List<String> tags = ids(industries);
        d.put("tag_list", tags);
        d.put("tag_list_names", tagNames(tags));
        d.put("category_ids", industries);
        d.put("s_time", sTime);
        d.put("e_time", eTime);
        d.put("is_workday", "1".equals(workday) ? "1" : "0");
        d.put("is_setting", "1");
        d.put("is_select", "1".equals(select) ? "1" : "0");
        d.put("is_weixin_verify", verify.isEmpty() ? "0" : verify);
        d.put("meidia_list_str", "1".equals(select) ? mediaList : "");
        d.put("media_period", period.isEmpty() ? "-1" : period);
        d.put("relate_other", relate.isEmpty() ? "yes" : relate);
    }

    private Reply docAdd(Req q, Wxb.User u) {
        Map<String, Object> d = Json.obj("id", ++nextId, "_user", u.id);
        Reply err = docSettings(d, q, q.param("plan_name"), q.param("single_price"), q.param("s_date"), q.param("e_date"));
        if (err != null) return err;
        if (q.param("title").trim().isEmpty()) return Wxb.fail(1, "文章标题不能为空");
        if (q.param("content").trim().isEmpty()) return Wxb.fail(1, "文章内容不能为空");
        if (q.param("cover_url").trim().isEmpty()) return Wxb.fail(1, "请上传封面图片");
        double budget = num(q.param("left_money"));
        if (budget < MIN_DOC_BUDGET) return Wxb.fail(1, "预算金额不低于" + (int) MIN_DOC_BUDGET + "元");
        if (budget > round(wallet(u.id).enable)) return shortOfMoney(u.id);
        docTargeting(d, q.param("sex_male"), q.param("sex_female"), q.param("area_ids"), q.param("category_ids"), q.param("s_time"), q.param("e_time"),
                q.param("is_workday"), q.param("is_select"), q.param("is_weixin_verify"), q.param("media_list_str"), q.param("media_period"), q.param("relate_other"));
        d.put("title", q.param("title").trim());
        d.put("thumb_image", q.param("cover_url"));
        d.put("content", q.param("content"));
        d.put("content_source_url", q.param("source_url"));
        d.put("total_money", money(0));
        d.put("left_money", money(0));
        d.put("consume_money", money(0));
        d.put("review_status", "0");
        d.put("review_status_name", "审核中");
        d.put("remark", "");
        d.put("remark2", "");
        d.put("pause_status", "0");
        d.put("create_time", Json.dateTime(Json.now()));
        setPlanStatus(d, "0");
        docs.add(d);
        addBudget(u, d, budget, "文案派单预算冻结");
        return Wxb.ok("message", "添加文案成功", "id", d.get("id"));
    }

    private Reply docEdit(Req q, Wxb.User u) {
        Map<String, Object> d = doc(u, q.param("id"));
        if (d == null) return Wxb.fail(1, "文案不存在");
        if (q.param("title").trim().isEmpty()) return Wxb.fail(1, "文章标题不能为空");
        if (q.param("content").trim().isEmpty()) return Wxb.fail(1, "文章内容不能为空");
        d.put("title", q.param("title").trim());
        if (!q.param("coverUrl").isEmpty()) d.put("thumb_image", q.param("coverUrl"));
        d.put("content", q.param("content"));
        d.put("content_source_url", q.param("sourceUrl"));
        d.put("review_status", "0");
        d.put("review_status_name", "审核中");
        return Wxb.ok("message", "修改文案成功");
    }

    private Reply docSet(Req q, Wxb.User u) {
        Map<String, Object> d = doc(u, q.param("id"));
        if (d == null) return Wxb.fail(1, "文案不存在");
        double oldPrice = num(d.get("single_price"));
        Map<String, Object> copy = new LinkedHashMap<String, Object>(d);
        Reply err = docSettings(copy, q, q.param("name"), q.param("alias"), q.param("sDate"), q.param("eDate"));
        if (err != null) return err;
        String s = Json.text(d.get("status"));
        if (!q.param("money").isEmpty() && ("0".equals(s) || "30".equals(s))) {
            double budget = num(q.param("money"));
            if (budget < MIN_DOC_BUDGET) return Wxb.fail(1, "预算金额不低于" + (int) MIN_DOC_BUDGET + "元");
            if (budget > round(wallet(u.id).enable)) return shortOfMoney(u.id);
            d.putAll(copy);
            addBudget(u, d, budget, "文案派单预算冻结");
        }
        d.putAll(copy);
        docTargeting(d, q.param("male"), q.param("female"), q.param("areas"), q.param("industries"), q.param("sTime"), q.param("eTime"), q.param("isWorkday"),
                q.param("isSelect"), q.param("isCertify"), q.param("mediaAccounts"), q.param("mediaPeriod"), q.param("relateOther"));
        if (num(d.get("single_price")) < oldPrice && "10".equals(d.get("review_status"))) {
            d.put("review_status", "0");
            d.put("review_status_name", "审核中");
        }
        return Wxb.ok("message", "修改设置成功");
    }

    private Reply docDel(Req q, Wxb.User u) {
        Map<String, Object> d = doc(u, q.param("id"));
        if (d == null) return Wxb.fail(1, "文案不存在");
        if (!"0".equals(d.get("status")) && !"30".equals(d.get("status"))) return Wxb.fail(2, "推广中的文案不能删除，请先取消");
        docs.remove(d);
        return Wxb.ok();
    }

    private Reply docOne(Req q, Wxb.User u) {
        Map<String, Object> d = doc(u, q.param("id"));
        if (d == null) return Wxb.fail(1, "文案不存在");
        return Wxb.ok("adsDoc", docView(d), "data", Json.obj("content", d.get("content")));
    }

    // =================================================================== media accounts

    private int fansOf(Wxb.User u, String originId) {
        Map<String, Object> row = u.mpAccounts.get(originId);
        int fans = row == null ? 0 : Json.toInt(row.get("totalFansNum"), 0);
        Mp.Account a = srv.mp.account(originId);
        if (fans == 0 && a != null) fans = a.fans.size();
        return fans;
    }

    /** The media account record of an MP account of u, kept in step with what u synced. */
    private Map<String, Object> mediaOf(Wxb.User u, String originId) {
        Map<String, Object> row = u.mpAccounts.get(originId);
        Map<String, Object> m = media.get(originId);
        if (m == null) {
            m = Json.obj("id", ++nextId, "raw_id", originId, "check_status", 0, "check_reason", "", "is_locked", 0, "_read_time", 0L);
            media.put(originId, m);
        }
        m.put("_user", u.id);
        m.put("wx_id", Json.text(row.get("user_name")));
        m.put("wx_name", Json.text(row.get("nick_name")).isEmpty() ? originId : Json.text(row.get("nick_name")));
        m.put("fans_num", String.valueOf(fansOf(u, originId)));
        m.put("is_weixin_verify", Json.toInt(row.get("is_wx_verify"), 0) > 0 ? "1" : "0");
        m.put("qrcode_url", "http://open.weixin.qq.com/qr/code/?username=" + originId);
        int fans = fansOf(u, originId), male = Json.toInt(row.get("maleFansNum"), 0), female = Json.toInt(row.get("femaleFansNum"), 0);
        m.put("sex_male", fans > 0 ? String.valueOf(male * 100 / fans) : "0");
        m.put("sex_female", fans > 0 ? String.valueOf(female * 100 / fans) : "0");
        if (Json.toLong(m.get("_read_time"), 0) == 0) reads(m, srv.mp.account(originId), fans);
        return m;
    }

    /** Read figures of the last 30 days from the MP stand-in's sends, or estimated from the fans. */
    private void reads(Map<String, Object> m, Mp.Account a, int fans) {
        List<Integer> first = new ArrayList<Integer>(), second = new ArrayList<Integer>(), other = new ArrayList<Integer>();
        int sends = 0, articles = 0;
        if (a != null) {
            long since = Json.now() - 30 * 86400L;
            for (Map<String, Object> h : a.history) {
                if (Json.toLong(h.get("date_time"), 0) < since || Json.toInt(h.get("type"), 0) != 9) continue;
                sends++;
                Object items = h.get("multi_item");
                int n = items instanceof List ? ((List<?>) items).size() : 1;
                articles += n;
                for (int idx = 1; idx <= n; idx++) {
                    int r = srv.mp.readCount(a, Json.toLong(h.get("id"), 0), idx, "read", false);
                    (idx == 1 ? first : idx == 2 ? second : other).add(r);
                }
            }
        }
        if (first.isEmpty()) {
            // No sends to measure: the usual open rates of the fans (5 % lead, 2 % second, 1 % others).
            first.add(fans / 20);
            second.add(fans / 50);
            other.add(fans / 100);
        }
        m.put("count_push_latest_30", String.valueOf(sends));
        m.put("count_article_latest_30", String.valueOf(articles));
        m.put("idx1_read_num_avg", avg(first));
        m.put("avg_read_num_non_top", String.valueOf(avg(second.isEmpty() ? other : second)));
        m.put("idx1_read_num", range(first));
        m.put("idx2_read_num", range(second.isEmpty() ? first : second));
        m.put("idx3_read_num", range(other.isEmpty() ? second.isEmpty() ? first : second : other));
        m.put("idx8_read_num", range(other.isEmpty() ? second.isEmpty() ? first : second : other));
    }

    private static int avg(List<Integer> l) {
        if (l.isEmpty()) return 0;
        long s = 0;
        for (int i : l) s += i;
        return (int) (s / l.size());
    }

    private static Map<String, Object> range(List<Integer> l) {
        if (l.isEmpty()) return Json.obj("min", "0", "max", "0");
        return Json.obj("min", String.valueOf(Collections.min(l)), "max", String.valueOf(Collections.max(l)));
    }

    /** The user's MP accounts that can take orders (at least 2000 fans), as media records. */
    private List<Map<String, Object>> mediaOfUser(Wxb.User u) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (String o : new ArrayList<String>(u.mpAccounts.keySet())) if (fansOf(u, o) >= MIN_MEDIA_FANS) l.add(mediaOf(u, o));
        return l;
    }

    private List<Map<String, Object>> openOrders(String rawId) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : orders) if (rawId.equals(o.get("raw_id")) && Json.toInt(o.get("status"), 0) >= 0 && Json.toInt(o.get("status"), 0) < 20) l.add(o);
        return l;
    }

    private Map<String, Object> mediaView(Map<String, Object> m) {
        Map<String, Object> v = Json.pub(m);
        String raw = Json.text(m.get("raw_id"));
        List<Map<String, Object>> open = openOrders(raw);
        int unpushed = 0;
        for (Map<String, Object> o : open) if (Json.toInt(o.get("status"), 0) == 0) unpushed++;
        v.put("status", open.isEmpty() ? "0" : "10");
        v.put("status_name", open.isEmpty() ? "未接单" : "接单中");
        v.put("media_status_type", open.isEmpty() ? "none" : open.size() >= 2 ? "two" : unpushed > 0 ? "one-unfinish" : "one-finish");
        boolean any = false;
        String last = "";
        for (Map<String, Object> o : orders) if (raw.equals(o.get("raw_id"))) { any = true; last = Json.text(o.get("create_time")); }
        v.put("is_have_plan", any ? "1" : "0");
        v.put("last_bring_time", last);
        long readTime = Json.toLong(m.get("_read_time"), 0);
        v.put("is_updated", readTime > 0 && Json.date(readTime).equals(Json.date(Json.now())) ? "1" : "0");
        v.put("is_need_upload", readTime > 0 && Json.now() - readTime < 7 * 86400L ? "0" : "1");
        v.put("check_status_info", Json.obj("status", Json.text(m.get("check_status")), "reason", Json.text(m.get("check_reason"))));
        v.put("is_mine", "1");
        v.put("own_user_id", Json.text(m.get("_user")));
        return v;
    }

    private Reply mediaList(Req q, Wxb.User u) {
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> m : mediaOfUser(u)) {
            Map<String, Object> v = mediaView(m);
            if (!q.param("status").isEmpty() && !q.param("status").equals(v.get("status"))) continue;
            if (!q.param("checkStatus").isEmpty() && !q.param("checkStatus").equals(Json.text(m.get("check_status")))) continue;
            if (q.paramInt("isAll", 1) == 0 && Json.toInt(m.get("check_status"), 0) == -10) continue;
            l.add(v);
        }
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.page(l, (page - 1) * PAGE, PAGE), "totalCount", l.size());
    }

    private Reply applyCheck(Req q, Wxb.User u) {
        Map<String, Object> m = media.get(q.param("rawId"));
        if (m == null || Json.toInt(m.get("_user"), 0) != u.id) return Wxb.fail(1, "接单账号不存在");
        int st = Json.toInt(m.get("check_status"), 0);
        if (st == 10) return Wxb.fail(2, "账号审核中，请耐心等待");
        if (st == 20) return Wxb.fail(2, "账号已审核通过");
        m.put("check_status", 10);
        return Wxb.ok("msg", "已提交审核");
    }

    private Reply updateRead(Req q, Wxb.User u) {
        String o = q.param("originalUsername");
        if (!u.mpAccounts.containsKey(o)) return Wxb.fail(1, "公众号未同步");
        Map<String, Object> m = mediaOf(u, o);
        reads(m, srv.mp.account(o), fansOf(u, o));
        m.put("_read_time", Json.now());
        return Wxb.ok();
    }

    private Map<String, Object> mediaOfOwner(Wxb.User u, String rawId) {
        Map<String, Object> m = media.get(rawId);
        return m != null && Json.toInt(m.get("_user"), 0) == u.id ? m : null;
    }

    private boolean blacklisted(int mediaUser, Map<String, Object> plan) {
        for (Map<String, Object> b : blacks)
            if (Json.toInt(b.get("_user"), 0) == mediaUser && Json.text(b.get("account_id")).equals(Json.text(plan.get("id")))) return true;
        return false;
    }

    /** Whether a running, reviewed plan with money left may go to this media account. */
    private boolean offered(Map<String, Object> p, Map<String, Object> m) {
        String s = Json.text(p.get("status"));
        if (!("10".equals(s) || "20".equals(s)) || "10".equals(p.get("pause_status")) || !"10".equals(p.get("review_status"))) return false;
        if (num(p.get("left_money")) <= 0 || Json.toInt(p.get("_user"), 0) == Json.toInt(m.get("_user"), -1)) return false;
        if (blacklisted(Json.toInt(m.get("_user"), 0), p)) return false;
        if ("1".equals(p.get("is_select")) && !ids(Json.text(p.get("meidia_list_str"))).contains(Json.text(m.get("raw_id")))) return false;
        if ("1".equals(p.get("is_weixin_verify")) && !"1".equals(m.get("is_weixin_verify"))) return false;
        if ("-1".equals(p.get("is_weixin_verify")) && "1".equals(m.get("is_weixin_verify"))) return false;
        if (p.containsKey("e_date") && Json.day(Json.text(p.get("e_date")), Long.MAX_VALUE) < Json.day(Json.date(Json.now()), 0)) return false;
        for (Map<String, Object> o : orders)
            if (Json.text(m.get("raw_id")).equals(o.get("raw_id")) && ids(Json.text(o.get("_plans"))).contains(Json.text(p.get("id"))) && Json.toInt(o.get("status"), 0) >= 0)
                return false;
        return true;
    }

    private Map<String, Object> gainRange(Map<String, Object> m, Map<String, Object> d, int pos) {
        @SuppressWarnings("unchecked") Map<String, Object> r = (Map<String, Object>) m.get(pos == 1 ? "idx1_read_num" : "idx2_read_num");
        double price = num(d.get("single_price")) * MEDIA_SHARE;
        return Json.obj("min", money(num(r.get("min")) * price), "max", money(num(r.get("max")) * price));
    }

    private Map<String, Object> docMatchView(Map<String, Object> d, Map<String, Object> m, int pos) {
        Map<String, Object> v = Json.obj("id", Json.text(d.get("id")), "expand_type", "doc", "title", d.get("title"), "content", d.get("content"),
                "thumb_image", d.get("thumb_image"), "create_time", d.get("create_time"), "single_price", d.get("single_price"),
                "is_select", d.get("is_select"), "is_workday", d.get("is_workday"), "s_date", d.get("s_date"), "e_date", d.get("e_date"),
                "s_time", d.get("s_time"), "e_time", d.get("e_time"), "push_pos", pos, "forecast_gain_money", gainRange(m, d, pos));
        return v;
    }

    private Reply docMatch(Req q, Wxb.User u) {
        Map<String, Object> m = mediaOfOwner(u, q.param("rawId"));
        if (m == null) return Wxb.fail(1, "接单账号不存在");
        if (Json.toInt(m.get("check_status"), 0) != 20) return Wxb.fail(2, "账号未通过审核，不能接单");
        int pos = Math.max(1, q.paramInt("pos", 1));
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> d : docs) if (offered(d, m)) l.add(d);
        final boolean byPrice = "single_price".equals(q.param("sortType"));
        Collections.sort(l, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return byPrice ? Double.compare(num(b.get("single_price")), num(a.get("single_price")))
                        : Double.compare(num(b.get("left_money")), num(a.get("left_money")));
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> d : l) out.add(docMatchView(d, m, pos));
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.page(out, (page - 1) * PAGE, PAGE), "totalCount", out.size());
    }

    private Reply matchNums(Req q, Wxb.User u) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        for (String raw : ids(q.param("idsCsv"))) {
            Map<String, Object> m = mediaOfOwner(u, raw);
            if (m == null) continue;
            int n = 0;
            if (Json.toInt(m.get("check_status"), 0) == 20) {
                for (Map<String, Object> d : docs) if (offered(d, m)) n++;
                for (Map<String, Object> c : campaigns) if (offered(c, m)) n++;
            }
            data.put(raw, n);
        }
        return Wxb.ok("data", data);
    }

    /** The advertisers' accounts a "带粉" push of this media account would carry. */
    private Reply campaignMatch(Req q, Wxb.User u) {
        Map<String, Object> m = mediaOfOwner(u, q.param("rawId"));
        if (m == null) return Wxb.fail(1, "接单账号不存在");
        List<Object> l = new ArrayList<Object>();
        double gain = 0;
        for (Map<String, Object> c : campaigns)
            if (offered(c, m) && targeted(c, m)) {
                l.add(Json.obj("id", Json.text(c.get("id")), "pay_coin", money(num(c.get("left_money"))), "ads_name", c.get("ads_name"), "ads_type", c.get("ads_type"),
                        "ads_alias", c.get("ads_alias"), "ads_desc", c.get("ads_desc"), "qrcode_url", c.get("qrcode_url")));
                gain += 0.05 * MEDIA_SHARE;
            }
        @SuppressWarnings("unchecked") Map<String, Object> r = (Map<String, Object>) m.get("idx1_read_num");
        Map<String, Object> tpl = templates.get(0);
        Map<String, Object> doc = Json.obj("id", Json.text(tpl.get("id")), "expand_type", "expand", "title", tpl.get("title"), "content", tpl.get("content"),
                "thumb_image", tpl.get("thumb_image"), "create_time", tpl.get("create_time"));
        Map<String, Object> forecast = Json.obj("min", money(num(r.get("min")) * 0.05 * MEDIA_SHARE), "max", money(num(r.get("max")) * 0.05 * MEDIA_SHARE));
        return Wxb.ok("doc", doc, "data", l, "single_price", money(gain), "forecast_gain_money", forecast, "gain_coin", money(num(forecast.get("max"))),
                "forecast_gain_array", Json.obj("1", forecast, "2", forecast, "3", forecast));
    }

    private static boolean targeted(Map<String, Object> c, Map<String, Object> m) {
        int sex = Json.toInt(c.get("sex_type"), 0);
        if (sex == 10 && Json.toInt(m.get("sex_male"), 0) < Json.toInt(m.get("sex_female"), 0)) return false;
        return sex != 20 || Json.toInt(m.get("sex_female"), 0) >= Json.toInt(m.get("sex_male"), 0);
    }

    private Reply templateList(Req q, Wxb.User u) {
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> t : templates)
            l.add(Json.obj("id", Json.text(t.get("id")), "title", t.get("title"), "content", t.get("content"), "thumb_image", t.get("thumb_image"),
                    "create_time", t.get("create_time"), "pay_coin", "0.00", "wx_name", "", "wx_desc", "", "qrcode_url", ""));
        return Wxb.ok("data", l, "gain_coin", "0.00");
    }

    private Reply allMedia(Req q, Wxb.User u) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Wxb.User owner : srv.wxb.users)
            for (Map<String, Object> m : mediaOfUser(owner)) {
                if (Json.toInt(m.get("check_status"), 0) != 20 || owner == u) continue;
                String kw = q.param("keyword").trim();
                if (!kw.isEmpty() && !Json.text(m.get("wx_name")).contains(kw) && !Json.text(m.get("wx_id")).contains(kw)) continue;
                if ("1".equals(q.param("isWeixinVerify")) && !"1".equals(m.get("is_weixin_verify"))) continue;
                if ("-1".equals(q.param("isWeixinVerify")) && "1".equals(m.get("is_weixin_verify"))) continue;
                if (!q.param("fansNums").isEmpty()) {
                    String[] mm = q.param("fansNums").split("to|-");   // the sift screen sends "10000to*" ("*": no bound)
                    int fans = Json.toInt(m.get("fans_num"), 0);
                    if (mm.length > 0 && !mm[0].isEmpty() && fans < Json.toInt(mm[0], 0)) continue;
                    if (mm.length > 1 && !mm[1].isEmpty() && fans > Json.toInt(mm[1], Integer.MAX_VALUE)) continue;
                }
                if (!q.param("malePercent").isEmpty() && Json.toInt(m.get("sex_male"), 0) < Json.toInt(q.param("malePercent"), 0)) continue;
                if (!q.param("femalePercent").isEmpty() && Json.toInt(m.get("sex_female"), 0) < Json.toInt(q.param("femalePercent"), 0)) continue;
                l.add(m);
            }
        String order = q.param("order");
        if (order.endsWith("-desc")) {
            final String key = order.substring(0, order.length() - 5);
            Collections.sort(l, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) { return Double.compare(num(b.get(key)), num(a.get(key))); }
            });
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> m : l) out.add(Json.pub(m));
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.page(out, (page - 1) * PAGE, PAGE), "totalCount", out.size());
    }

    private Reply docMedia(Req q, Wxb.User u) {
        Map<String, Object> d = doc(u, q.param("docId"));
        if (d == null) return Wxb.fail(1, "文案不存在");
        List<Object> l = new ArrayList<Object>();
        for (String raw : ids(Json.text(d.get("meidia_list_str")))) if (media.containsKey(raw)) l.add(Json.pub(media.get(raw)));
        int page = Math.max(1, q.paramInt("page", 1)), size = Math.max(1, q.paramInt("pageSize", PAGE));
        return Wxb.ok("data", Json.page(l, (page - 1) * size, size), "totalCount", l.size());
    }

    // =================================================================== orders

    private Map<String, Object> order(String id) {
        for (Map<String, Object> o : orders) if (Json.text(o.get("id")).equals(id)) return o;
        return null;
    }

    private static final Object[][] ORDER_STATUS = {{0, "待推送"}, {10, "待结算"}, {15, "待验收"}, {20, "已完成"}, {-10, "已取消"}};

    private static void setStatus(Map<String, Object> o, int status) {
        o.put("status", String.valueOf(status));
        for (Object[] s : ORDER_STATUS) if ((Integer) s[0] == status) o.put("status_name", s[1]);
        if (status == -10) o.put("cancel_time", Json.dateTime(Json.now()));
    }

    private List<Map<String, Object>> orderPlans(Map<String, Object> o) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (String id : ids(Json.text(o.get("_plans")))) if (plan(id) != null) l.add(plan(id));
        return l;
    }

    private Reply takeOrder(Req q, Wxb.User u) {
        Map<String, Object> m = mediaOfOwner(u, q.param("rawId"));
        if (m == null) return Wxb.fail(1, "接单账号不存在");
        if (lockedUsers.contains(u.id) || Json.toInt(m.get("check_status"), 0) != 20) return Wxb.fail(2, "账号未通过审核，不能接单");
        List<Map<String, Object>> open = openOrders(Json.text(m.get("raw_id")));
        int unpushed = 0;
        for (Map<String, Object> o : open) if (Json.toInt(o.get("status"), 0) == 0) unpushed++;
        if (open.size() >= 2) return Wxb.fail(3, "已有两个未完成订单，不能再次接单");
        if (unpushed > 0) return Wxb.fail(3, "前一个订单还未推送并添加链接，不能再次接单");
        int pos = q.paramInt("pos", 0);
        if (pos < 1 || pos > 8) return Wxb.fail(1, "请选择推送位置");
        String day = q.param("day");
        long d = Json.day(day, -1);
        if (d < 0 || d < Json.day(Json.date(Json.now()), 0)) return Wxb.fail(1, "请选择预计推送日期");
        boolean isDoc = "doc".equals(q.param("adsType"));
        List<Map<String, Object>> plans = new ArrayList<Map<String, Object>>();
        for (String id : ids(q.param("adsIds"))) {
            Map<String, Object> p = plan(id);
            if (p == null || (isDoc != docs.contains(p))) return Wxb.fail(1, "广告不存在");
            if (!offered(p, m)) return Wxb.fail(4, "该广告已不可接，请重新选择");
            if (isDoc && (d < Json.day(Json.text(p.get("s_date")), 0) || d > Json.day(Json.text(p.get("e_date")), Long.MAX_VALUE)))
                return Wxb.fail(1, "预计推送日期不在广告主设定的日期内");
            plans.add(p);
        }
        if (plans.isEmpty()) return Wxb.fail(1, "请选择要接的广告");
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> p : plans) sb.append(sb.length() > 0 ? "," : "").append(p.get("id"));
        Map<String, Object> first = plans.get(0);
        @SuppressWarnings("unchecked") Map<String, Object> r = (Map<String, Object>) m.get(pos == 1 ? "idx1_read_num" : "idx2_read_num");
        double price = isDoc ? num(first.get("single_price")) : 0.05;
        Map<String, Object> o = Json.obj("id", String.valueOf(++nextId), "_plans", sb.toString(), "_media_user", u.id, "_adv_user", first.get("_user"),
                "ads_type", isDoc ? "doc" : "expand", "plan_name", isDoc ? first.get("plan_name") : "", "ads_account_name", isDoc ? "" : first.get("ads_name"),
                "raw_id", m.get("raw_id"), "weixin_name", m.get("wx_name"), "media_name", m.get("wx_name"), "media_alias", m.get("wx_id"),
                "weixin_id", m.get("wx_id"), "position", pos, "push_date", day, "start_hour", q.param("startHour"), "doc_id", q.param("docId"),
                "is_select", isDoc ? first.get("is_select") : "0", "media_article_url", "", "msgid", "", "real_push_time", 0L, "real_push_time2", "",
                "real_read_num", "0", "gain_money", "0.00", "consume_money", "0.00", "create_time", Json.dateTime(Json.now()), "finished_time", "",
                "cancel_time", "", "remark", "",
                "forecast_read_num", Json.obj("min", r.get("min"), "max", r.get("max")),
                "forecast_gain_money", Json.obj("min", money(num(r.get("min")) * price * MEDIA_SHARE), "max", money(num(r.get("max")) * price * MEDIA_SHARE)),
                "forecast_consume_money", Json.obj("min", money(num(r.get("min")) * price), "max", money(num(r.get("max")) * price)));
        setStatus(o, 0);
        orders.add(o);
        for (Map<String, Object> p : plans) if ("10".equals(p.get("status"))) setPlanStatus(p, "20");
        return Wxb.ok("message", "订单已生成", "id", o.get("id"));
    }

    private Reply pushed(Req q, Wxb.User u) {
        Map<String, Object> o = order(q.param("orderId"));
        if (o == null || Json.toInt(o.get("_media_user"), 0) != u.id) return Wxb.fail(1, "订单不存在");
        if (Json.toInt(o.get("status"), 0) != 0) return Wxb.fail(2, "该订单已添加推文链接");
        String url = q.param("articleUrl");
        if (!url.contains("&mid=") || !url.contains("&idx=") || !url.contains("&sn")) return Wxb.fail(1, "请选择正确的推文链接");
        Mp.Account a = srv.mp.account(Json.text(o.get("raw_id")));
        String mid = between(url, "&mid=", "&"), idx = between(url, "&idx=", "&");
        if (a != null) {
            if (!url.contains("__biz=" + a.biz)) return Wxb.fail(3, "推文不是该接单公众号发布的");
            Map<String, Object> sent = null;
            for (Map<String, Object> h : a.history) if (Json.text(h.get("id")).equals(mid)) sent = h;
            if (sent == null) return Wxb.fail(3, "未找到该推文，请确认已群发");
            if (Json.toInt(idx, 0) != Json.toInt(o.get("position"), 0)) return Wxb.fail(4, "推文位置与订单的推送位置不一致");
        }
        long now = Json.now();
        o.put("media_article_url", url);
        o.put("msgid", mid);
        o.put("_push_time", now);
        o.put("real_push_time", now * 1000);
        o.put("real_push_time2", Json.dateTime(now));
        setStatus(o, 10);
        return Wxb.ok("message", "添加链接成功");
    }

    private static String between(String s, String start, String end) {
        int i = s.indexOf(start);
        if (i < 0) return "";
        int j = s.indexOf(end, i + start.length());
        return s.substring(i + start.length(), j < 0 ? s.length() : j);
    }

    private int readsOf(Map<String, Object> o) {
        Mp.Account a = srv.mp.account(Json.text(o.get("raw_id")));
        if (a == null || Json.text(o.get("msgid")).isEmpty()) return Json.toInt(o.get("real_read_num"), 0);
        return srv.mp.readCount(a, Json.toLong(o.get("msgid"), 0), Json.toInt(o.get("position"), 1), "read", false);
    }

    private Reply refreshArticle(Req q, Wxb.User u) {
        Map<String, Object> o = order(q.param("orderId"));
        if (o == null) return Wxb.fail(1, "订单不存在");
        int reads = Json.toInt(o.get("status"), 0) >= 15 ? Json.toInt(o.get("real_read_num"), 0) : readsOf(o);
        return Wxb.ok("data", Json.obj("ext", Json.obj("appmsgstat", Json.obj("read_num", reads, "real_read_num", reads))));
    }

    private Reply settle(Req q, Wxb.User u) {
        Map<String, Object> o = order(q.param("orderId"));
        if (o == null || Json.toInt(o.get("_media_user"), 0) != u.id) return Wxb.fail(1, "订单不存在");
        if (Json.toInt(o.get("status"), 0) != 10) return Wxb.fail(2, "该订单不能申请结算");
        if (Json.now() - Json.toLong(o.get("_push_time"), Json.now()) < 24 * 3600L) return Wxb.fail(3, "未到结算时间，推送满24小时后才能结算");
        Object report = Json.parse(q.param("jsonData"));   // the app sends a row per day of the article's reads
        int reported = -1;
        for (Object r : report instanceof List ? (List<?>) report : Collections.singletonList(report)) {
            int n = r instanceof Map ? Json.toInt(((Map<?, ?>) r).get("int_page_read_count"), Json.toInt(((Map<?, ?>) r).get("read_num"), -1)) : -1;
            if (n >= 0) reported = Math.max(0, reported) + n;
        }
        // The platform counts the reads it can see on the MP platform; a report above that is capped
        // (anti-cheating). An account the platform cannot see is settled on the report.
        boolean measurable = srv.mp.account(Json.text(o.get("raw_id"))) != null && !Json.text(o.get("msgid")).isEmpty();
        int reads = measurable ? (reported < 0 ? readsOf(o) : Math.min(reported, readsOf(o))) : Math.max(0, reported);
        o.put("real_read_num", String.valueOf(reads));
        o.put("_report", q.param("jsonData"));
        setStatus(o, 15);
        return Wxb.ok("message", "申请结算成功");
    }

    private Reply cancelOrder(Req q, Wxb.User u) {
        Map<String, Object> o = order(q.param("id"));
        if (o == null || Json.toInt(o.get("_media_user"), 0) != u.id) return Wxb.fail(1, "订单不存在");
        if (Json.toInt(o.get("status"), 0) != 0) return Wxb.fail(2, "已推送的订单不能取消");
        setStatus(o, -10);
        return Wxb.ok("message", "取消成功");
    }

    private Map<String, Object> orderView(Map<String, Object> o) {
        Map<String, Object> v = Json.pub(o);
        v.put("status", Json.text(o.get("status")));
        return v;
    }

    private Reply orderList(Req q, Wxb.User u, boolean mediaSide) {
        String status = q.param("status"), kw = q.param("keyword").trim();
        String account = mediaSide ? q.param("id") : q.param("accountId").isEmpty() ? q.param("id") : q.param("accountId");
        List<Object> l = new ArrayList<Object>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Map<String, Object> o = orders.get(i);
            if (Json.toInt(o.get(mediaSide ? "_media_user" : "_adv_user"), 0) != u.id) continue;
            if (!status.isEmpty() && !status.equals(Json.text(o.get("status")))) continue;
            if (!account.isEmpty() && !(mediaSide ? account.equals(o.get("raw_id")) : ids(Json.text(o.get("_plans"))).contains(account))) continue;
            if (!q.param("adsType").isEmpty() && !q.param("adsType").equals(o.get("ads_type"))) continue;
            if (!kw.isEmpty() && !Json.text(o.get("id")).contains(kw) && !Json.text(o.get("plan_name")).contains(kw)
                    && !Json.text(o.get("media_name")).contains(kw) && !Json.text(o.get("ads_account_name")).contains(kw)) continue;
            l.add(orderView(o));
        }
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.page(l, (page - 1) * PAGE, PAGE), "totalCount", l.size());
    }

    private Reply orderDetails(Req q, Wxb.User u) {
        Map<String, Object> o = order(q.param("id"));
        if (o == null || (Json.toInt(o.get("_media_user"), 0) != u.id && Json.toInt(o.get("_adv_user"), 0) != u.id)) return Wxb.fail(1, "订单不存在");
        Map<String, Object> plan = orderView(o);
        plan.put("wx_article_url", o.get("media_article_url"));
        plan.put("forecast_gain_coin", o.get("forecast_gain_money"));
        plan.put("gain_coin", o.get("gain_money"));
        plan.put("ext", Json.obj("appmsgstat", Json.obj("read_num", Json.toInt(o.get("real_read_num"), 0))));
        List<Object> rows = new ArrayList<Object>();
        List<String> areas = new ArrayList<String>(), tags = new ArrayList<String>();
        for (Map<String, Object> p : orderPlans(o)) {
            boolean isDoc = docs.contains(p);
            rows.add(Json.obj("id", Json.text(p.get("id")), "s_date", Json.text(p.get("s_date")), "e_date", Json.text(p.get("e_date")), "s_time", Json.text(p.get("s_time")),
                    "e_time", Json.text(p.get("e_time")), "is_workday", Json.text(p.get("is_workday")), "wx_name", isDoc ? p.get("plan_name") : p.get("ads_name"),
                    "expand_user_id", Json.text(p.get("_user")), "qrcode_url", isDoc ? p.get("thumb_image") : p.get("qrcode_url"),
                    "consume_coin", Json.text(p.get("consume_money")), "min", Json.text(((Map<?, ?>) o.get("forecast_consume_money")).get("min")),
                    "max", Json.text(((Map<?, ?>) o.get("forecast_consume_money")).get("max")),
                    // what the details screen reads of each ad of the order
                    "ads_account_name", isDoc ? p.get("plan_name") : p.get("ads_name"), "ads_user_id", Json.text(p.get("_user")),
                    "forecast_consume_money", o.get("forecast_consume_money"), "forecast_gain_money", o.get("forecast_gain_money"),
                    "consume_money", Json.text(o.get("consume_money")), "gain_money", Json.text(o.get("gain_money")), "single_price", Json.text(p.get("single_price")),
                    "is_select", Json.text(p.get("is_select")), "ads_sex_male", Json.text(p.get("sex_male")), "ads_sex_female", Json.text(p.get("sex_female")), "area_id", p.get("area_id") == null ? Json.list() : p.get("area_id"),
                    "category_list_name", tagNames(strs(p.get(isDoc ? "tag_list" : "category_list")))));
            Object a = p.get("area_id"), t = p.get(isDoc ? "tag_list" : "category_list");
            if (a instanceof List) for (Object x : (List<?>) a) areas.add(Json.text(x));
            if (t instanceof List) for (Object x : (List<?>) t) tags.add(Json.text(x));
        }
        plan.put("area_id", areas);
        plan.put("category_list_names", tagNames(tags));
        plan.put("tag_list_names", tagNames(tags));
        return Wxb.ok("data", Json.obj("id", o.get("id"), "plan", plan, "orders", rows, "media", Json.obj("weixin_origin_id", o.get("raw_id")),
                "real_push_time", o.get("real_push_time") == null ? "" : Json.text(o.get("real_push_time"))));
    }

    private Reply articleContent(Req q, Wxb.User u) {
        Map<String, Object> o = order(q.param("id"));
        if (o == null) return Wxb.fail(1, "订单不存在");
        Map<String, Object> p = orderPlans(o).isEmpty() ? null : orderPlans(o).get(0);
        if (p == null) return Wxb.fail(2, "广告已不存在");
        boolean isDoc = docs.contains(p);
        String content = isDoc ? Json.text(p.get("content")) : Json.text(templates.get(0).get("content"));
        String title = isDoc ? Json.text(p.get("title")) : Json.text(templates.get(0).get("title"));
        if (!isDoc)
            for (Map<String, Object> c : orderPlans(o))
                content += "<p><strong>" + c.get("ads_name") + "</strong></p><p>" + c.get("ads_desc") + "</p><p><img src=\"" + c.get("qrcode_url") + "\"/></p>";
        return Wxb.ok("content", content, "title", title, "create_time", Json.text(p.get("create_time")), "weixin_name", o.get("weixin_name"),
                "suffix", isDoc ? "" : "<p>长按识别二维码关注</p>");
    }

    /** The ad article of an order as a web page (the link copied from the order, opened in a browser). */
    private Reply htmlArticle(Req q) {
        Map<String, Object> o = order(q.param("id"));
        if (o == null || orderPlans(o).isEmpty()) return Reply.html("<html><body>文章不存在</body></html>").status(404);
        Map<String, Object> p = orderPlans(o).get(0);
        String title = Json.text(docs.contains(p) ? p.get("title") : templates.get(0).get("title"));
        String content = Json.text(docs.contains(p) ? p.get("content") : templates.get(0).get("content"));
        return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>");
    }

    // =================================================================== blacklist, uploads, complaints, invitations

    private Reply blackList(Req q, Wxb.User u) {
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> b : blacks) if (Json.toInt(b.get("_user"), 0) == u.id) l.add(Json.pub(b));
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.page(l, (page - 1) * PAGE, PAGE), "totalCount", l.size());
    }

    private Reply searchCampaigns(Req q, Wxb.User u) {
        String kw = q.param("keyword").trim();
        if (kw.isEmpty()) return Wxb.fail(1, "请输入要搜索的账号");
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> c : campaigns)
            if (Json.toInt(c.get("_user"), 0) != u.id && !"30".equals(c.get("status"))
                    && (Json.text(c.get("ads_name")).contains(kw) || Json.text(c.get("ads_alias")).contains(kw)))
                l.add(Json.obj("id", Json.text(c.get("id")), "ads_alias", c.get("ads_alias"), "ads_name", c.get("ads_name"), "wx_alias", c.get("ads_alias"),
                        "wx_name", c.get("ads_name"), "qrcode_url", c.get("qrcode_url")));
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.page(l, (page - 1) * PAGE, PAGE), "totalCount", l.size());
    }

    private Reply blackAdd(Req q, Wxb.User u) {
        Map<String, Object> c = null;
        for (Map<String, Object> x : campaigns) if (Json.text(x.get("id")).equals(q.param("id"))) c = x;
        if (c == null) return Wxb.fail(1, "账号不存在");
        for (Map<String, Object> b : blacks)
            if (Json.toInt(b.get("_user"), 0) == u.id && Json.text(b.get("account_id")).equals(q.param("id"))) return Wxb.fail(2, "该账号已在黑名单中");
        blacks.add(Json.obj("id", ++nextId, "_user", u.id, "account_id", Json.text(c.get("id")), "ads_alias", c.get("ads_alias"), "user_id", Json.text(c.get("_user")),
                "ads_name", c.get("ads_name"), "qrcode_url", c.get("qrcode_url")));
        return Wxb.ok("msg", "已加入黑名单");
    }

    private Reply blackDel(Req q, Wxb.User u) {
        for (Map<String, Object> b : blacks)
            if (Json.toInt(b.get("_user"), 0) == u.id && Json.text(b.get("id")).equals(q.param("id"))) {
                blacks.remove(b);
                return Wxb.ok("msg", "已移出黑名单");
            }
        return Wxb.fail(1, "黑名单中没有该账号");
    }

    private Reply upload(Req q, Wxb.User u) {
        Part f = q.files.get("file");
        if (f == null || f.data.length == 0) return Wxb.fail(1, "请选择图片");
        if (f.data.length > 5 * 1024 * 1024) return Wxb.fail(2, "图片不能超过5M");
        String name = Json.hex(8) + ".jpg";
        images.put(name, f.data);
        String url = "https://img.mpassist.example/ads/" + name;
        return Wxb.ok("full_url", url, "data", Json.obj("url", url), "message", "上传成功");
    }

    private Reply image(Req q) {
        byte[] b = images.get(q.path.substring(q.path.lastIndexOf('/') + 1));
        if (b == null) return Reply.bytes("image/png", Png.qr(q.path, 120));
        return Reply.bytes("image/jpeg", b);
    }

    private Reply complaint(Req q, Wxb.User u) {
        Map<String, Object> o = order(q.param("id"));
        if (o == null) return Wxb.fail(1, "订单不存在");
        Object c = o.get("_complaint");
        return Wxb.ok("data", c == null ? Json.obj() : c);
    }

    private Reply complain(Req q, Wxb.User u) {
        Map<String, Object> o = order(q.param("id"));
        if (o == null || (Json.toInt(o.get("_media_user"), 0) != u.id && Json.toInt(o.get("_adv_user"), 0) != u.id)) return Wxb.fail(1, "订单不存在");
        if (q.param("content").trim().isEmpty()) return Wxb.fail(1, "请填写投诉内容");
        List<Object> imgs = Json.parseList(q.param("imagesJsonArray"));
        if (imgs.isEmpty()) return Wxb.fail(1, "请上传证据截图");
        if (imgs.size() > 3) return Wxb.fail(1, "最多添加3张图片");
        o.put("_complaint", Json.obj("content", q.param("content").trim(), "images", imgs, "user_id", u.id, "c_time", Json.dateTime(Json.now())));
        return Wxb.ok("msg", "提交成功");
    }

    private Reply inviteList(Req q, Wxb.User u) {
        List<Object> l = new ArrayList<Object>();
        int prize = 0;
        for (Map<String, Object> i : invites)
            if (Json.toInt(i.get("_inviter"), 0) == u.id) {
                l.add(Json.pub(i));
                if (Json.toInt(i.get("status"), 0) == 10) prize += 20;
            }
        int page = Math.max(1, q.paramInt("page", 1));
        return Wxb.ok("data", Json.obj("data", Json.page(l, (page - 1) * PAGE, PAGE), "status_map", Json.obj("0", "已注册", "10", "已获奖励"),
                "totalCount", l.size(), "prize_money", prize));
    }
}
