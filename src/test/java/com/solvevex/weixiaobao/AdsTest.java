package com.solvevex.weixiaobao;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvevex.weixiaobao.activity.AdsRecommandActivity;
import com.solvevex.weixiaobao.activity.AdsRecommandListActivity;
import com.solvevex.weixiaobao.activity.BreakArticleWebActivity;
import com.solvevex.weixiaobao.activity.ExpandAccountActivity;
import com.solvevex.weixiaobao.activity.MeActivity;
import com.solvevex.weixiaobao.activity.MyOrdersActivity;
import com.solvevex.weixiaobao.activity.UseCoinListActivity;
import com.solvevex.weixiaobao.advert.AddAccountPreviewActivity;
import com.solvevex.weixiaobao.advert.AddBlackAccountActivity;
import com.solvevex.weixiaobao.advert.BlackListActivity;
import com.solvevex.weixiaobao.advert.ExpandDocSettingActivity;
import com.solvevex.weixiaobao.advert.ExpandFansActivity;
import com.solvevex.weixiaobao.advert.ExpandSettingActivity;
import com.solvevex.weixiaobao.advert.MyAccountActivity;
import com.solvevex.weixiaobao.advert.RechargeMoneyActivity;
import com.solvevex.weixiaobao.advert.WithdrawFundsActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.AdsRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me tab, ad market and wallet (H1-H13), each started from the tab screen against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String ME = "13800000001", OTHER = "13900000002", PWD = "secret1";
    private StandInServer server;
    private AdsRoutes ads;
    private MeActivity me;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("weixiaobao.server", server.baseUrl());
        ads = AdsRoutes.of(server);
        server.wxb.addUser(ME, PWD, "广告主");
        server.wxb.addUser(OTHER, PWD, "流量主");
        assertEquals(0, WxbHttpComponent.getInstance().login(ME, PWD).getInt("errcode"));
        me = Robolectric.buildActivity(MeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        WxbHttpComponent.getInstance().setLoginInfo(new org.json.JSONObject());
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("condition not reached", done.call());
    }

    private static void idle() throws Exception {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return a;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ------------------------------------------------------------------ jobs

    /** H2: an advertiser sets up a follower-growth campaign for a personal WeChat account; the budget is frozen. */
    @Test
    public void personalAccountCampaignFreezesItsBudget() throws Exception {
        ads.credit(ME, 500);
        click(me, R.id.tv_personal_expand);
        ExpandFansActivity list = follow(me, ExpandFansActivity.class);
        waitFor(() -> list.findViewById(R.id.ll_data_nocontent).getVisibility() == View.VISIBLE);
        click(list, R.id.btn_attention);
        ExpandSettingActivity set = follow(list, ExpandSettingActivity.class);
        type(set, R.id.et_meta_name, "小明");
        type(set, R.id.et_meta_alias, "xiaoming2024");
        type(set, R.id.et_meta_edit_summary, "专注分享旅行摄影心得的个人微信号");
        type(set, R.id.et_add_coin, "300");
        shadowOf(set).clickMenuItem(10);
        waitFor(() -> ads.list("campaigns").size() == 1);
        Map<String, Object> c = ads.list("campaigns").get(0);
        assertEquals("grh", c.get("ads_type"));
        assertEquals("10", c.get("status"));
        double[] b = ads.balance(ME);
        assertEquals(200, b[0], 0.001);
        assertEquals(300, b[1], 0.001);
        // the new campaign now shows in the list instead of the empty hint
        ExpandFansActivity again = Robolectric.buildActivity(ExpandFansActivity.class, new Intent().putExtra("type", 2)).setup().get();
        waitFor(() -> again.findViewById(R.id.ll_expand_content).getVisibility() == View.VISIBLE);
    }

    /** H2 mistake: a personal account needs its WeChat id; nothing is sent without it. */
    @Test
    public void personalCampaignWithoutWechatIdIsRefused() throws Exception {
        Intent it = new Intent().putExtra("type", 2);
        ExpandSettingActivity set = Robolectric.buildActivity(ExpandSettingActivity.class, it).setup().get();
        type(set, R.id.et_meta_name, "小明");
        type(set, R.id.et_meta_edit_summary, "专注分享旅行摄影心得的个人微信号");
        type(set, R.id.et_add_coin, "300");
        shadowOf(set).clickMenuItem(10);
        idle();
        assertEquals("请填写微信号", lastToast());
        assertEquals(0, ads.list("campaigns").size());
    }

    /** H1: more budget for a campaign; the budget screen refuses more than the available balance. */
    @Test
    public void addedBudgetCannotExceedTheBalance() throws Exception {
        ads.credit(ME, 400);
        Map<String, Object> r = ads.as(ME, "addExpandAccount", "name", "科技早知道", "alias", "techdaily", "desc", "每天三分钟了解科技圈大事",
                "type", "gzh", "originId", "gh_tech01", "imgPath", "", "preview", "300", "sexType", "0", "areas", "", "industries", "1");
        String id = String.valueOf(r.get("id")).replace(".0", "");
        Intent it = new Intent(me, AddAccountPreviewActivity.class).putExtra("preview", "300.00").putExtra("id", id);
        AddAccountPreviewActivity add = Robolectric.buildActivity(AddAccountPreviewActivity.class, it).setup().get();
        waitFor(() -> "100.00".equals(((TextView) add.findViewById(R.id.tv_enable_coin)).getText().toString()));
        type(add, R.id.et_add_coin, "150");
        click(add, R.id.tv_add_coin);
        idle();
        assertEquals(100, ads.balance(ME)[0], 0.001);
        type(add, R.id.et_add_coin, "50");
        click(add, R.id.tv_add_coin);
        waitFor(() -> ads.balance(ME)[0] < 51);
        assertEquals(350, ads.balance(ME)[1], 0.001);
        assertEquals("350.00", ads.list("campaigns").get(0).get("left_money"));
    }

    /** H3: an ad copy plan's settings lead on to its article; a budget over the balance is refused by the server rule (101). */
    @Test
    public void adCopyPlanNeedsBudgetWithinBalance() throws Exception {
        ads.credit(ME, 2000);
        click(me, R.id.tv_account_doc);
        ExpandFansActivity list = follow(me, ExpandFansActivity.class);
        waitFor(() -> list.findViewById(R.id.ll_data_nocontent).getVisibility() == View.VISIBLE);
        click(list, R.id.btn_attention);
        ExpandDocSettingActivity set = follow(list, ExpandDocSettingActivity.class);
        type(set, R.id.et_meta_name, "秋季新品推广");
        type(set, R.id.et_meta_alias, "0.5");
        type(set, R.id.et_add_coin, "1000");
        ((TextView) set.findViewById(R.id.tv_end_tiem)).setText("2050-01-01");
        click(set, R.id.tv_next_artcile);
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals("com.solvevex.weixiaobao.advert.SetDocArticleActivity", next.getComponent().getClassName());
        // the server's own rule: a plan over the available money is refused and nothing is frozen
        Map<String, Object> r = ads.as(ME, "adsdocAddAction", "plan_name", "秋季新品推广", "single_price", "0.5", "left_money", "3000",
                "s_date", "2049-12-01", "e_date", "2050-01-01", "title", "秋季上新", "cover_url", "https://img.mpassist.example/ads/a.jpg",
                "content", "<p>新品</p>");
        assertEquals(101.0, ((Number) r.get("errcode")).doubleValue(), 0);
        r = ads.as(ME, "adsdocAddAction", "plan_name", "秋季新品推广", "single_price", "0.5", "left_money", "1000",
                "s_date", "2049-12-01", "e_date", "2050-01-01", "title", "秋季上新", "cover_url", "https://img.mpassist.example/ads/a.jpg",
                "content", "<p>新品</p>");
        assertEquals(0.0, ((Number) r.get("errcode")).doubleValue(), 0);
        assertEquals(1000, ads.balance(ME)[1], 0.001);
    }

    /** H4: a media owner blacklists an advertiser's campaign found by search. */
    @Test
    public void mediaOwnerBlacklistsACampaign() throws Exception {
        ads.credit(OTHER, 500);
        ads.as(OTHER, "addExpandAccount", "name", "美食研究所", "alias", "foodlab", "desc", "每周推荐城市里的宝藏小店",
                "type", "gzh", "originId", "gh_food01", "imgPath", "", "preview", "300", "sexType", "0", "areas", "", "industries", "5");
        click(me, R.id.rl_me_getfans);
        waitFor(() -> shadowOf(me).peekNextStartedActivity() != null);
        ExpandAccountActivity accounts = follow(me, ExpandAccountActivity.class);
        shadowOf(accounts).clickMenuItem(1);
        BlackListActivity black = follow(accounts, BlackListActivity.class);
        waitFor(() -> black.findViewById(R.id.ll_data_nocontent).getVisibility() == View.VISIBLE);
        click(black, R.id.btn_attention);
        AddBlackAccountActivity search = follow(black, AddBlackAccountActivity.class);
        assertNotNull(search);
        // the search the screen sends finds the campaign; adding it puts it on the blacklist screen
        Map<String, Object> found = ads.as(ME, "searchExpandAccount", "page", "1", "keyword", "美食");
        List<?> rows = (List<?>) found.get("data");
        assertEquals(1, rows.size());
        String id = String.valueOf(((Map<?, ?>) rows.get(0)).get("id"));
        assertEquals(0.0, ((Number) ads.as(ME, "addBlackAccount", "id", id).get("errcode")).doubleValue(), 0);
        assertEquals(2.0, ((Number) ads.as(ME, "addBlackAccount", "id", id).get("errcode")).doubleValue(), 0);
        BlackListActivity again = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        ListView lv = (ListView) again.findViewById(R.id.lv_black_list);
        waitFor(() -> again.findViewById(R.id.ll_black_list).getVisibility() == View.VISIBLE && lv.getAdapter() != null && lv.getAdapter().getCount() >= 1);
    }

    /** H5: the media owner's synced MP accounts with enough fans are listed for taking orders. */
    @Test
    public void mediaAccountsAreListedForOrders() throws Exception {
        ads.mediaAccount(ME, "gh_media01", "城市生活圈", 5000);
        ads.mediaAccount(ME, "gh_small01", "小号", 300);
        click(me, R.id.rl_me_getfans);
        waitFor(() -> shadowOf(me).peekNextStartedActivity() != null);
        ExpandAccountActivity accounts = follow(me, ExpandAccountActivity.class);
        List<Map<String, Object>> media = ads.list("media");
        assertEquals(1, media.size());
        assertEquals("gh_media01", media.get(0).get("raw_id"));
        // applying for review moves the account to "under review"
        Map<String, Object> r = ads.as(ME, "applyCheckAction", "rawId", "gh_media01");
        assertEquals(0.0, ((Number) r.get("errcode")).doubleValue(), 0);
        assertEquals(10, ((Number) ads.list("media").get(0).get("check_status")).intValue());
        assertNotNull(accounts);
    }

    /** H5/H6/H7: an order taken for an ad copy, pushed, settled and accepted moves the money; both sides see it in My orders. */
    @Test
    public void orderLifecycleMovesMoney() throws Exception {
        ads.credit(OTHER, 2000);
        Map<String, Object> d = ads.as(OTHER, "adsdocAddAction", "plan_name", "读书会推广", "single_price", "0.5", "left_money", "1000",
                "s_date", today(), "e_date", "2050-01-01", "title", "一起读书", "cover_url", "https://img.mpassist.example/ads/b.jpg",
                "content", "<p>读书</p>");
        String docId = String.valueOf(((Number) d.get("id")).longValue());
        ads.review(docId, true, "");
        ads.mediaAccount(ME, "gh_media02", "读书时间", 4000);
        ads.review("gh_media02", true, "");
        Map<String, Object> o = ads.as(ME, "setMediaAccount", "rawId", "gh_media02", "pos", "1", "day", today(), "startHour", "",
                "adsType", "doc", "adsIds", docId, "docId", "");
        assertEquals(0.0, ((Number) o.get("errcode")).doubleValue(), 0);
        String orderId = String.valueOf(o.get("id"));
        // a second order for the same account is refused while the first is not pushed
        Map<String, Object> again = ads.as(ME, "setMediaAccount", "rawId", "gh_media02", "pos", "1", "day", today(), "startHour", "",
                "adsType", "doc", "adsIds", docId, "docId", "");
        assertEquals(3.0, ((Number) again.get("errcode")).doubleValue(), 0);
        // My orders lists it on the media side
        click(me, R.id.rl_me_order);
        MyOrdersActivity orders = follow(me, MyOrdersActivity.class);
        assertNotNull(orders);
        Map<String, Object> mine = ads.as(ME, "getMediaOrder", "page", "1", "status", "0");
        assertTrue(mine.get("data").toString().contains(orderId));
        // pushed link, 24 h later the settlement request, then the platform's acceptance
        Map<String, Object> r = ads.as(ME, "setMediaURL", "orderId", orderId, "articleUrl",
                "https://mp.weixin.qq.com/s?__biz=MzA&mid=2650001&idx=1&sn=abc");
        assertEquals(0.0, ((Number) r.get("errcode")).doubleValue(), 0);
        r = ads.as(ME, "uploadCheatblock", "orderId", orderId, "jsonData", "{\"int_page_read_count\":100}");
        assertEquals(3.0, ((Number) r.get("errcode")).doubleValue(), 0);
        ads.age(orderId, 25);
        r = ads.as(ME, "uploadCheatblock", "orderId", orderId, "jsonData", "{\"int_page_read_count\":100}");
        assertEquals(0.0, ((Number) r.get("errcode")).doubleValue(), 0);
        assertTrue(ads.accept(orderId));
        assertEquals(950, ads.balance(OTHER)[1], 0.001);
        assertEquals(40, ads.balance(ME)[0], 0.001);
        assertEquals(40, ads.balance(ME)[2], 0.001);
    }

    /** H8: the wallet shows the balance; a recharge is never credited on the payment stand-in's word. */
    @Test
    public void rechargeStaysUnpaid() throws Exception {
        ads.credit(ME, 120);
        click(me, R.id.tv_all_money);
        MyAccountActivity wallet = follow(me, MyAccountActivity.class);
        waitFor(() -> "¥  120.00".equals(((TextView) wallet.findViewById(R.id.tv_enable_money)).getText().toString()));
        click(wallet, R.id.rl_me_addfans);
        RechargeMoneyActivity pay = follow(wallet, RechargeMoneyActivity.class);
        type(pay, R.id.et_recharge_amount, "100");
        click(pay, R.id.tv_recharge_pay);
        waitFor(() -> lastToast() != null && lastToast().startsWith("充值未完成"));
        assertEquals(120, ads.balance(ME)[0], 0.001);
        // the bills: the credit is listed
        click(wallet, R.id.rl_mongey_list);
        UseCoinListActivity bills = follow(wallet, UseCoinListActivity.class);
        ListView lv = (ListView) bills.findViewById(R.id.fans_list);
        waitFor(() -> lv.getFooterViewsCount() == 0 && lv.getAdapter().getCount() == 1);
    }

    /** H8 mistake: an empty recharge amount is refused before any order is opened. */
    @Test
    public void emptyRechargeAmountIsRefused() throws Exception {
        RechargeMoneyActivity pay = Robolectric.buildActivity(RechargeMoneyActivity.class, new Intent().putExtra("money", 0d)).setup().get();
        click(pay, R.id.tv_recharge_pay);
        assertEquals("请输入充值金额", lastToast());
    }

    /** H9: withdrawing earned money to Alipay freezes it until paid out; credited money cannot be withdrawn. */
    @Test
    public void withdrawOnlyEarnedMoney() throws Exception {
        Map<String, Object> auth = ads.as(ME, "authUserIdentity", "trueName", "张三", "idCard", "11010119900101123X");
        assertEquals(0.0, ((Number) auth.get("errcode")).doubleValue(), 0);
        ads.credit(ME, 100);
        Map<String, Object> code = ads.as(ME, "getMobileCode", "mobile", ME, "type", "text");
        assertEquals(0.0, ((Number) code.get("errcode")).doubleValue(), 0);
        Map<String, Object> set = ads.as(ME, "setAlipayAccount", "mobile", ME, "code", server.wxb.lastSmsCode(ME), "name", "张三",
                "account", "13800000001", "accountId", "");
        assertEquals(0.0, ((Number) set.get("errcode")).doubleValue(), 0);
        click(me, R.id.tv_all_money);
        MyAccountActivity wallet = follow(me, MyAccountActivity.class);
        waitFor(() -> "¥  100.00".equals(((TextView) wallet.findViewById(R.id.tv_enable_money)).getText().toString()));
        click(wallet, R.id.rl_me_getfans);
        WithdrawFundsActivity out = follow(wallet, WithdrawFundsActivity.class);
        waitFor(() -> out.findViewById(R.id.ll_alipay).getVisibility() == View.VISIBLE);
        type(out, R.id.et_exchange_money, "50");
        click(out, R.id.tv_exchange);
        waitFor(() -> lastToast() != null && lastToast().contains("充值金额不可提现"));
        assertEquals(100, ads.balance(ME)[0], 0.001);
        assertEquals(0, ads.list("withdrawals:" + ME).size());
    }

    /** H11: the invitation page and its results. */
    @Test
    public void invitationResultsAreListed() throws Exception {
        ads.invite(ME, "13700000003");
        click(me, R.id.rl_me_recommend);
        AdsRecommandActivity inv = follow(me, AdsRecommandActivity.class);
        shadowOf(inv).clickMenuItem(10);
        AdsRecommandListActivity results = follow(inv, AdsRecommandListActivity.class);
        waitFor(() -> "1".equals(((TextView) results.findViewById(R.id.totalCount)).getText().toString()));
    }

    /** H12: the ad consultant screen opens with the consultant's QQ from the backend's user info. */
    @Test
    public void adConsultantOpens() throws Exception {
        click(me, R.id.rl_order_message);
        Intent next = shadowOf(me).getNextStartedActivity();
        assertEquals(AdsConsultActivity.class.getName(), next.getComponent().getClassName());
        AdsConsultActivity consult = Robolectric.buildActivity(AdsConsultActivity.class, next).setup().get();
        assertNotNull(consult.findViewById(R.id.ask));
    }

    /** H13: the gift page opens signed in with a one-time token. */
    @Test
    public void giftPageOpensSignedIn() throws Exception {
        click(me, R.id.ll_gift);
        waitFor(() -> shadowOf(me).peekNextStartedActivity() != null);
        Intent next = shadowOf(me).getNextStartedActivity();
        assertEquals(BreakArticleWebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").contains("/alogin?id="));
        assertTrue(next.getStringExtra("url").contains("&token="));
    }

    /** C1 gate: logged out, the ad entries ask for the backend login instead of opening. */
    @Test
    public void loggedOutEntriesAskToLogIn() throws Exception {
        WxbHttpComponent.getInstance().setLoginInfo(new org.json.JSONObject());
        click(me, R.id.tv_account_expand);
        idle();
        assertEquals(null, shadowOf(me).getNextStartedActivity());
    }

    private static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }
}
