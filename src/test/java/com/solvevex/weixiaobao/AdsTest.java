/*
 * Drives the app's me tab, ad market and wallet screens end to end under Robolectric. Each test
 * seeds its data through AdsRoutes and the server's wxb and mp helpers, then clicks through the
 * activities and checks both the views and the records the server holds. setUp starts a fresh
 * StandInServer, points the app at it, adds an advertiser and a media owner and logs in as ME.
 * tearDown resets the login, the static MP account and two database tables, so that no state
 * carries over into the next test. The helpers at the end find list rows once they are laid out,
 * type into fields as a user would, hand picker results back and tap the calendar dialog;
 * reviewedDoc and earn40 build server-side ad copies and earnings without going through the UI.
 */
package com.solvevex.weixiaobao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.activity.ActivityAdsmediaMatchActivity;
import com.solvevex.weixiaobao.activity.AddFansAccountActivity;
import com.solvevex.weixiaobao.activity.AdsRecommandActivity;
import com.solvevex.weixiaobao.activity.AdsRecommandListActivity;
import com.solvevex.weixiaobao.activity.BreakArticleWebActivity;
import com.solvevex.weixiaobao.activity.ChooseIndustryActivity;
import com.solvevex.weixiaobao.activity.CoinOrderDetailsActivity;
import com.solvevex.weixiaobao.activity.ChooseProvinceActivity;
import com.solvevex.weixiaobao.activity.ExpandAccountActivity;
import com.solvevex.weixiaobao.activity.LayoutReportAdsActivity;
import com.solvevex.weixiaobao.activity.MyOrdersActivity;
import com.solvevex.weixiaobao.activity.TixianRecordDetailActivity;
import com.solvevex.weixiaobao.activity.UseCoinListActivity;
import com.solvevex.weixiaobao.activity.WechatActivity;
import com.solvevex.weixiaobao.activity.WithdrawRecordListActivity;
import com.solvevex.weixiaobao.advert.AddAccountPreviewActivity;
import com.solvevex.weixiaobao.advert.AddBlackAccountActivity;
import com.solvevex.weixiaobao.advert.AddExpandAccountActivity;
import com.solvevex.weixiaobao.advert.BlackListActivity;
import com.solvevex.weixiaobao.advert.ChooseArticleLinkActivity;
import com.solvevex.weixiaobao.advert.ChooseCitiesActivity;
import com.solvevex.weixiaobao.advert.ChooseModelActivity;
import com.solvevex.weixiaobao.advert.ExpandFansActivity;
import com.solvevex.weixiaobao.advert.ExpandDocSettingActivity;
import com.solvevex.weixiaobao.advert.ExpandSettingActivity;
import com.solvevex.weixiaobao.advert.ListMediaAccountActivity;
import com.solvevex.weixiaobao.advert.LookPushArticleActivity;
import com.solvevex.weixiaobao.advert.MediaSettingActivity;
import com.solvevex.weixiaobao.advert.MyAccountActivity;
import com.solvevex.weixiaobao.advert.OrderDetailsActivity;
import com.solvevex.weixiaobao.advert.OrderListActivity;
import com.solvevex.weixiaobao.advert.RechargeMoneyActivity;
import com.solvevex.weixiaobao.advert.SearchOrderActivity;
import com.solvevex.weixiaobao.advert.SelectedMediaAccountsActivity;
import com.solvevex.weixiaobao.advert.SetAlipayAccountActivity;
import com.solvevex.weixiaobao.advert.SetDocArticleActivity;
import com.solvevex.weixiaobao.advert.SetMediaAccountActivity;
import com.solvevex.weixiaobao.advert.SiftRequirementActivity;
import com.solvevex.weixiaobao.advert.WithdrawFundsActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.stream.Stream;

import standin.AdsRoutes;
import standin.Mp;
import standin.StandInServer;

import static com.solvevex.weixiaobao.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me tab, ad market and wallet: each case from the program's start through its screens, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * ME is logged in by setUp and plays the advertiser in most tests and the media owner in
     * others; OTHER is the counterpart. Both users share PWD, so a test can switch to OTHER with a
     * second login, as pushedLinkAndComplaint does.
     */
    private static final String ME = "13800000001", OTHER = "13900000002", PWD = "secret1";
    /**
     * Created fresh in every setUp and stopped in tearDown; a few tests also stop it partway
     * through to take the network away.
     */
    private StandInServer srv;
    /**
     * Seeds and reads the ad-market data on srv: credits, campaigns, ad copies, media accounts,
     * reviews, orders and the balance triple.
     */
    private AdsRoutes ads;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed to start, and the address actually used is read back through baseUrl on
        // the next line.
        srv = StandInServer.start(0);
        // The app takes the server address from this property; tearDown clears it again after
        // stopping srv.
        System.setProperty("weixiaobao.server", srv.baseUrl());
        ads = AdsRoutes.of(srv);
        // Both users are registered before the login below, and both must exist because several
        // tests act as OTHER through ads.as.
        srv.wxb.addUser(ME, PWD, "广告主");
        srv.wxb.addUser(OTHER, PWD, "流量主");
        // The login has to succeed (errcode 0) before any screen is opened, since the me tab's ad
        // entries ask for a login otherwise, as giftPageSignedIn shows.
        assertEquals(0, WxbHttpComponent.getInstance().login(ME, PWD).getInt("errcode"));
    }

    @After
    public void tearDown() throws Exception {
        settle();   // runs ButterKnife's pending click re-enable, which is static and would swallow the next test's clicks
        // An empty JSONObject drops the session held by the WxbHttpComponent instance, so the next
        // test's setUp starts logged out.
        WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());
        WebchatComponent.setCurrentAccount((Account) null);   // the MP login of the official-account campaign and of the pushed link is static and its database outlives the test
        // deleteBuilder().delete() without a where clause removes every row;
        // addAccountsWithATagMissing counts and orders its rows, so it needs an empty account
        // table.
        DBHelper.getHelper(RuntimeEnvironment.getApplication()).getAccountDao().deleteBuilder().delete();
        DBHelper.getHelper(RuntimeEnvironment.getApplication()).getMediaAccountEntityDao().deleteBuilder().delete();   // the ad copy plan's picked media accounts
        // The server is stopped only after the app-side state has been reset.
        srv.stop();
        System.clearProperty("weixiaobao.server");
    }

    /** An official account's follower campaign: account, industry and area pickers, a budget of at least 200; the budget is frozen. */
    @Test
    public void officialAccountCampaign() throws Exception {
        // The nickname given here is the name the setting screen fills in, checked a few lines on.
        Mp.Account mp = srv.mp.addMpAccount("one@mp.test", "secretA1", "科技早知道");
        loginMp(srv, mp, "one@mp.test", "secretA1");
        // Mode 0 is Context.MODE_PRIVATE; the file name is logo_ followed by the account's fakeId.
        try (FileOutputStream logo = RuntimeEnvironment.getApplication().openFileOutput("logo_" + mp.fakeId, 0)) {
            logo.write(new byte[]{1});   // the logo file that the login stores
        }
        // With 500 credited and a 300 budget frozen later, the available balance is 500 − 300 =
        // 200, which the assertions on balance index 0 and 1 check.
        ads.credit(ME, 500);
        tab("me").findViewById(R.id.tv_account_expand).performClick();
        ExpandFansActivity list = open(ExpandFansActivity.class);
        // The empty-list view shows only once the first load has finished, so the add button is
        // pressed against a settled screen.
        waitUntil(() -> list.findViewById(R.id.ll_data_nocontent).isShown());
        list.findViewById(R.id.btn_attention).performClick();
        AddExpandAccountActivity pick = open(AddExpandAccountActivity.class);
        // Row 0 is the MP account that loginMp just stored.
        row(pick.findViewById(R.id.lv_weixin_ads), 0).findViewById(R.id.rl_ads_item).performClick();
        // Menu item 1 confirms the picked account and opens the setting screen.
        shadowOf(pick).clickMenuItem(1);
        ExpandSettingActivity set = open(ExpandSettingActivity.class);
        assertEquals("科技早知道", text(set, R.id.et_meta_name));
        set.findViewById(R.id.ll_accoutn_industry).performClick();
        ChooseIndustryActivity industry = open(ChooseIndustryActivity.class);
        // Row 1 of the industry list is the one saved as category 1, as the category_list
        // assertion "[1]" shows.
        row(industry.findViewById(R.id.lv_choose_industry), 1).findViewById(R.id.ll_fans_item).performClick();
        shadowOf(industry).clickMenuItem(10);
        // Robolectric does not carry a finished activity's result back to its caller, so giveBack
        // hands it over explicitly.
        giveBack(set, industry);
        assertEquals("科技", text(set, R.id.tv_accoutn_industry));
        set.findViewById(R.id.ll_accoutn_area).performClick();
        ChooseProvinceActivity area = open(ChooseProvinceActivity.class);
        // Picking a province opens its cities screen rather than returning directly.
        row(area.findViewById(R.id.lv_choose_industry), 1).findViewById(R.id.ll_fans_item).performClick();
        ChooseCitiesActivity cities = open(ChooseCitiesActivity.class);
        cities.findViewById(R.id.ll_mode_choose).performClick();
        shadowOf(cities).clickMenuItem(10);
        // The cities result has to reach the province screen before that screen's home item sends
        // the area back.
        settle();
        shadowOf(area).clickMenuItem(android.R.id.home);
        giveBack(set, area);
        type(set, R.id.et_meta_edit_summary, "每天三分钟了解科技圈大事");
        // 150 is below the 200 minimum, so the save is refused with a toast and no campaign is
        // sent.
        type(set, R.id.et_add_coin, "150");
        shadowOf(set).clickMenuItem(10);
        assertEquals("预算金额不低于200", ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_add_coin, "300");
        shadowOf(set).clickMenuItem(10);
        // The campaign is created on a background request, so the test polls the server's records
        // instead of reading them once.
        waitUntil(() -> ads.list("campaigns").size() == 1);
        Map<String, Object> c = ads.list("campaigns").get(0);
        // gzh marks an official-account campaign; the personal campaign test expects grh.
        assertEquals("gzh", c.get("ads_type"));
        assertEquals("[1]", c.get("category_list").toString());
        assertTrue(!c.get("area_id").toString().equals("[]"));
        // raw_id is the MP account's original username, not its nickname.
        assertEquals(mp.originalUsername, c.get("raw_id"));
        assertEquals(200, ads.balance(ME)[0], 0.001);
        assertEquals(300, ads.balance(ME)[1], 0.001);
        // more budget from the list, up to the available balance
        firstRow(list, R.id.plv_single_article).findViewById(R.id.tv_add_preview).performClick();
        AddAccountPreviewActivity more = open(AddAccountPreviewActivity.class);
        waitUntil(() -> text(more, R.id.tv_enable_coin).startsWith("200"));
        type(more, R.id.et_add_coin, "150");
        more.findViewById(R.id.tv_add_coin).performClick();
        waitUntil(more::isFinishing);
        assertEquals(450, ads.balance(ME)[1], 0.001);
        firstRow(list, R.id.plv_single_article).findViewById(R.id.tv_add_preview).performClick();
        AddAccountPreviewActivity all = open(AddAccountPreviewActivity.class);
        // The available figure now starts with 50, so the whole remainder can be added.
        waitUntil(() -> text(all, R.id.tv_enable_coin).startsWith("50"));
        type(all, R.id.et_add_coin, "50");   // the whole available balance
        all.findViewById(R.id.tv_add_coin).performClick();
        waitUntil(all::isFinishing);
        // 450 + 50 = 500 frozen, that is the entire credit, with nothing left available.
        assertEquals(500, ads.balance(ME)[1], 0.001);
        // a balance reply without the account: the indicator goes, and the recharge link still opens
        srv.route("/wxb/getAccountCoin", q -> StandInServer.Reply.json("{\"errcode\":0,\"data\":{}}"));
        firstRow(list, R.id.plv_single_article).findViewById(R.id.tv_add_preview).performClick();
        AddAccountPreviewActivity bare = open(AddAccountPreviewActivity.class);
        // The loading dialog must still be dismissed even though the reply carries no balance.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        bare.findViewById(R.id.tv_change_coin).performClick();
        startedOf(RechargeMoneyActivity.class);
    }

    /** A personal WeChat account's follower campaign; its WeChat id is required; the new campaign shows in the list. */
    @Test
    public void personalAccountCampaign() throws Exception {
        // 500 credited, so the 300 budget below leaves 200 available, as the last two assertions
        // check.
        ads.credit(ME, 500);
        tab("me").findViewById(R.id.tv_personal_expand).performClick();
        ExpandFansActivity list = open(ExpandFansActivity.class);
        waitUntil(() -> list.findViewById(R.id.ll_data_nocontent).isShown());
        list.findViewById(R.id.btn_attention).performClick();
        ExpandSettingActivity set = open(ExpandSettingActivity.class);
        // With no MP login, the name is typed by hand instead of being prefilled.
        type(set, R.id.et_meta_name, "小明");
        type(set, R.id.et_meta_edit_summary, "专注分享旅行摄影心得的个人微信号");
        type(set, R.id.et_add_coin, "300");
        // The WeChat id (alias) is still empty, so the save stops at the toast below.
        shadowOf(set).clickMenuItem(10);
        assertEquals("请填写微信号", ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_meta_alias, "xiaoming2024");
        shadowOf(set).clickMenuItem(10);
        // The list switches from its empty view to content once the new campaign has loaded.
        waitUntil(() -> list.findViewById(R.id.ll_expand_content).isShown());
        assertEquals("grh", ads.list("campaigns").get(0).get("ads_type"));
        assertEquals(200, ads.balance(ME)[0], 0.001);
        assertEquals(300, ads.balance(ME)[1], 0.001);
    }

    /** An ad copy plan: settings, end day from the calendar, a hand-picked media account, the article grabbed from its link; a budget over the balance is stopped. */
    @Test
    public void adCopyPlan() throws Exception {
        Mp.Account mp = srv.mp.addMpAccount("one@mp.test", "secretA1", "读书时间");
        // published returns the article's link; this one has a cover, while the next one is
        // published with an empty cover.
        String link = ads.published(mp, "一起读书", "<p>每周共读一本好书</p>", "https://img.mpassist.example/ads/b.jpg");
        String bare = ads.published(mp, "没有封面", "<p>一篇没有封面的文章</p>", "");
        // Two approved media accounts owned by OTHER; only the first name contains the sifted term
        // 生活, so the sifted list holds exactly one row.
        ads.mediaAccount(OTHER, "gh_media01", "城市生活圈", 5000);
        ads.review("gh_media01", true, "");
        ads.mediaAccount(OTHER, "gh_media02", "美食天地", 3000);
        ads.review("gh_media02", true, "");
        // 2000 credited: the 3000 budget typed first is over it and is refused, and the later 1000
        // fits and ends up frozen.
        ads.credit(ME, 2000);
        tab("me").findViewById(R.id.tv_account_doc).performClick();
        ExpandFansActivity list = open(ExpandFansActivity.class);
        waitUntil(() -> list.findViewById(R.id.ll_data_nocontent).isShown());
        list.findViewById(R.id.btn_attention).performClick();
        ExpandDocSettingActivity set = open(ExpandDocSettingActivity.class);
        type(set, R.id.et_meta_name, "读书会推广");
        type(set, R.id.et_meta_alias, "0.5");
        type(set, R.id.et_add_coin, "3000");
        // Opens the calendar dialog that pickDayNextMonth answers.
        set.findViewById(R.id.ll_end_tiem).performClick();
        pickDayNextMonth();
        set.findViewById(R.id.rl_choose_account).performClick();   // hand-picked media accounts
        set.findViewById(R.id.ll_account_media).performClick();
        ListMediaAccountActivity media = open(ListMediaAccountActivity.class);
        // Waits until the list holds at least two rows, so both media accounts have loaded before
        // sifting.
        row(media.findViewById(R.id.messages_list), 1);
        shadowOf(media).clickMenuItem(10);   // sifted by name
        SiftRequirementActivity sift = open(SiftRequirementActivity.class);
        type(sift, R.id.et_article_search, "生活");
        sift.findViewById(R.id.tv_finish).performClick();
        SetMediaAccountActivity found = open(SetMediaAccountActivity.class);
        // getRefreshableView gives the inner ListView, whose header and footer views the count on
        // the next lines subtracts.
        ListView foundList = ((PullToRefreshListView) found.findViewById(R.id.messages_list)).getRefreshableView();
        // Adds the single sifted account to the selection.
        row(foundList, 0).findViewById(R.id.tv_expand_fans).performClick();
        assertEquals(1, foundList.getCount() - foundList.getHeaderViewsCount() - foundList.getFooterViewsCount());
        settle();
        // Opens the screen listing the accounts picked so far.
        found.findViewById(R.id.rl_arc_mix).performClick();
        SelectedMediaAccountsActivity cart = open(SelectedMediaAccountsActivity.class);
        // After this click and settle, the plan screen holds the picked account, which the saved
        // doc's meidia_list_str later confirms.
        cart.findViewById(R.id.tv_account_num).performClick();
        settle();
        set.findViewById(R.id.tv_next_artcile).performClick();
        // The insufficient-balance dialog appears only after the request finishes, so its text is
        // polled.
        waitUntil(() -> text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_expand_set)).startsWith("可用余额不足"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_fans_dialog_cancle).performClick();
        type(set, R.id.et_add_coin, "1000");
        set.findViewById(R.id.tv_next_artcile).performClick();
        SetDocArticleActivity article = open(SetDocArticleActivity.class);
        // The article without a cover is grabbed first to check that saving is refused.
        type(article, R.id.et_url, bare);
        article.findViewById(R.id.tv_grab).performClick();
        waitUntil(() -> "没有封面".equals(text(article, R.id.et_meta_edit_title)));
        shadowOf(article).clickMenuItem(10);   // no cover: nothing is saved, and the saving indicator goes
        assertEquals("请继续上传封面图片", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        type(article, R.id.et_url, link);
        article.findViewById(R.id.tv_grab).performClick();
        // The title field filling in shows that the grab of the second link has finished.
        waitUntil(() -> "一起读书".equals(text(article, R.id.et_meta_edit_title)));
        shadowOf(article).clickMenuItem(10);
        waitUntil(() -> ads.list("docs").size() == 1);
        Map<String, Object> d = ads.list("docs").get(0);
        assertEquals("读书会推广", d.get("plan_name"));
        assertEquals("<p>每周共读一本好书</p>", d.get("content"));
        // Only gh_media01 was picked, so the list string holds just that id.
        assertEquals("gh_media01", d.get("meidia_list_str"));
        // Freezing the 1000 budget leaves the frozen balance at exactly that amount.
        assertEquals(1000, ads.balance(ME)[1], 0.001);
    }

    /** A failed load of the media accounts (all, and sifted) ends the pull, and the next pull-up asks again for the page that failed. */
    @Test
    public void mediaAccountsAfterAFailedLoad() throws Exception {
        ads.mediaAccount(OTHER, "gh_media01", "城市生活圈", 5000);
        ads.review("gh_media01", true, "");
        // Built straight from Robolectric with setup(), so the list loads without going through
        // the me tab.
        PullToRefreshListView all = (PullToRefreshListView) org.robolectric.Robolectric.buildActivity(ListMediaAccountActivity.class).setup().get().findViewById(R.id.messages_list);
        PullToRefreshListView sifted = (PullToRefreshListView) org.robolectric.Robolectric.buildActivity(SetMediaAccountActivity.class).setup().get().findViewById(R.id.messages_list);
        // Waiting for row 0 on both lists ensures their first pages loaded before every later
        // request is made to fail.
        row(all, 0);
        row(sifted, 0);
        // The route handler adds to this list on the server's thread while the test reads it,
        // hence the concurrent list.
        java.util.List<String> pages = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Every media-account request now fails with errcode 1, and its page parameter is
        // recorded.
        srv.route("/wxb/getAllAdsmediaAction", q -> {
            pages.add(q.param("page"));
            return StandInServer.Reply.json("{\"errcode\":1,\"msg\":\"服务繁忙\"}");
        });
        for (PullToRefreshListView list : new PullToRefreshListView[]{all, sifted}) {
            pages.clear();
            // Two pull-ups followed by two pull-downs: the expected pages are 2, 2, 1, 1, so a
            // failed page 2 is asked for again rather than skipped to 3, and a pull-down goes back
            // to page 1.
            for (boolean up : new boolean[]{true, true, false, false}) {
                // Captured in a local so the lambda below can compare against the count before
                // this pull.
                int asked = pages.size();
                pull(list, up);
                waitUntil(() -> pages.size() == asked + 1);
                // Lets the failed reply end the refresh before the next drag starts.
                settle();
            }
            assertEquals(java.util.Arrays.asList("2", "2", "1", "1"), pages);
        }
    }

    /** The user drags the list down from its top (or up from its end) far enough for it to refresh. */
    private static void pull(PullToRefreshListView list, boolean up) {
        // Up starts at y 300 and moves by −20 per step, reaching 300 − 12 × 20 = 60; down does the
        // reverse from 60 to 300.
        float y = up ? 300 : 60, step = up ? -20 : 20;
        // Events are timed 0, 10 … 120 ms and the release comes at 130, one continuous drag at x
        // 100.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 12; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, y + i * step, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 130, MotionEvent.ACTION_UP, 100, y + 12 * step, 0));
    }

    /** A media owner finds an advertiser's campaign by search (an empty search sends nothing) and blacklists it; the blacklist then lists it. */
    @Test
    public void blacklistACampaign() throws Exception {
        // OTHER is credited before creating a campaign with a 300 budget, the one ME will find and
        // blacklist.
        ads.credit(OTHER, 500);
        ads.as(OTHER, "addExpandAccount", "name", "美食研究所", "alias", "foodlab", "desc", "每周推荐城市里的宝藏小店",
                "type", "gzh", "originId", "gh_food01", "imgPath", "", "preview", "300", "sexType", "0", "areas", "", "industries", "5");
        Activity me = tab("me");
        me.findViewById(R.id.rl_me_getfans).performClick();
        ExpandAccountActivity accounts = open(ExpandAccountActivity.class);
        // Menu item 1 of the account screen opens the blacklist.
        shadowOf(accounts).clickMenuItem(1);
        BlackListActivity black = open(BlackListActivity.class);
        waitUntil(() -> black.findViewById(R.id.ll_data_nocontent).isShown());
        black.findViewById(R.id.btn_attention).performClick();
        AddBlackAccountActivity search = open(AddBlackAccountActivity.class);
        // The request count is taken before the empty search so that any request it sent would
        // show up in the comparison.
        int asked = srv.requests().size();
        ((EditText) search.findViewById(R.id.et_search_account)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(asked, srv.requests().size());   // an empty search sends nothing
        ListView found = (ListView) search.findViewById(R.id.lv_search_account);
        type(search, R.id.et_search_account, "美食");
        ((EditText) search.findViewById(R.id.et_search_account)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for the search for 美食 to show its first row.
        row(found, 0);
        type(search, R.id.et_search_account, "旅行");   // matches nothing: the rows of the search before go
        ((EditText) search.findViewById(R.id.et_search_account)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> "暂无搜索结果".equals(text(found.findViewById(R.id.tv_load_more))));
        // After the search for 旅行 only the footer remains, so rows minus footers is zero.
        assertEquals(0, found.getCount() - found.getFooterViewsCount());
        type(search, R.id.et_search_account, "美食");
        ((EditText) search.findViewById(R.id.et_search_account)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View hit = row(found, 0);
        assertEquals(0, found.getFooterViewsCount());   // the footer left by the empty search is not added twice
        hit.findViewById(R.id.btn_follow_item).performClick();
        // The toast appears once the blacklist request has been answered.
        waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ads.list("blacks").size());
        // Reopening the blacklist from the same account screen must now list the added campaign.
        shadowOf(accounts).clickMenuItem(1);
        BlackListActivity again = open(BlackListActivity.class);
        assertEquals("美食研究所", text(row(again.findViewById(R.id.lv_black_list), 0).findViewById(R.id.tv_nick_name_item)));
        srv.route("/wxb/getBlackAccountList", q -> StandInServer.Reply.json("{\"errcode\":0,\"data\":[{\"id\":\"1\"}]}"));   // a row without its fields
        shadowOf(accounts).clickMenuItem(1);
        BlackListActivity odd = open(BlackListActivity.class);
        // The row without fields must show the no-advertiser text and must also hide the progress
        // indicator.
        waitUntil(() -> "暂无该广告主信息".equals(text(odd, R.id.tv_load_more)) && !odd.findViewById(R.id.pb_load_progress).isShown());
    }

    /** The account search of activity.AddBlackAccountActivity shows its first page of rows also while no view holds focus. */
    @Test
    public void blacklistSearchWithoutFocus() throws Exception {
        ads.credit(OTHER, 500);
        ads.as(OTHER, "addExpandAccount", "name", "美食研究所", "alias", "foodlab", "desc", "每周推荐城市里的宝藏小店",
                "type", "gzh", "originId", "gh_food01", "imgPath", "", "preview", "300", "sexType", "0", "areas", "", "industries", "5");
        // Opened directly with an empty ids list; the text is set without the type helper, so no
        // view is given focus.
        Activity search = org.robolectric.Robolectric.buildActivity(com.solvevex.weixiaobao.activity.AddBlackAccountActivity.class,
                new Intent().putStringArrayListExtra("ids", new java.util.ArrayList<String>())).setup().get();
        ((EditText) search.findViewById(R.id.et_search_account)).setText("美食");
        ((EditText) search.findViewById(R.id.et_search_account)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("美食研究所", text(row(search.findViewById(R.id.lv_search_account), 0).findViewById(R.id.tv_nick_name_item)));
    }

    /** A media owner applies an account for orders; once reviewed, takes a matched ad copy for a day (a day is required), sees the order and calls it off. */
    @Test
    public void takeAMatchedOrder() throws Exception {
        // reviewedDoc credits OTHER 2000 and leaves an approved ad copy; its id is checked against
        // the order at the end.
        String docId = reviewedDoc(OTHER);
        ads.credit(OTHER, 1000);
        for (int i = 0; i < 5; i++)   // follower campaigns, matched as one pushed article of five accounts
            ads.review(String.valueOf(((Number) ads.as(OTHER, "addExpandAccount", "name", "好号" + i, "alias", "", "desc", "每周推荐城市里的宝藏小店",
                    "type", "gzh", "originId", "gh_good0" + i, "imgPath", "", "preview", "200", "sexType", "0", "areas", "", "industries", "5").get("id")).longValue()), true, "");
        // ME's media account is added unreviewed, so the first tap only applies for review.
        ads.mediaAccount(ME, "gh_media01", "城市生活圈", 5000);
        Activity me = tab("me");
        me.findViewById(R.id.rl_me_getfans).performClick();
        ExpandAccountActivity accounts = open(ExpandAccountActivity.class);
        row(accounts.findViewById(R.id.lv_match), 0).findViewById(R.id.tv_add_preview).performClick();
        confirmDialog();
        // check_status 10 is the state recorded after the application.
        assertEquals(10, ((Number) ads.list("media").get(0).get("check_status")).intValue());
        // Now approved, the same row opens the matching screen instead of the application.
        ads.review("gh_media01", true, "");
        me.findViewById(R.id.rl_me_getfans).performClick();
        ExpandAccountActivity again = open(ExpandAccountActivity.class);
        row(again.findViewById(R.id.lv_match), 0).findViewById(R.id.tv_add_preview).performClick();
        ActivityAdsmediaMatchActivity match = open(ActivityAdsmediaMatchActivity.class);
        row(match.findViewById(R.id.lv_match), 0).findViewById(R.id.rl_item).performClick();
        waitUntil(() -> match.findViewById(R.id.ll_next).isShown());   // the row's own broadcast shows the next button
        ListView matches = ((PullToRefreshListView) match.findViewById(R.id.lv_match)).getRefreshableView();
        // More than one match row means the follower campaigns' article has loaded alongside the
        // ad copy.
        waitUntil(() -> matches.getCount() - matches.getHeaderViewsCount() - matches.getFooterViewsCount() > 1);
        matches.setSelection(matches.getHeaderViewsCount() + 1);   // scrolled to the follower accounts' article
        row(matches, 1).findViewById(R.id.tv_look_doc).performClick();
        ChooseModelActivity model = open(ChooseModelActivity.class);
        WebView page = (WebView) model.findViewById(R.id.wv_mode);
        // The rendered template contains 好号4, the fifth campaign, so all five accounts have
        // reached the page.
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("好号4"));
        model.findViewById(R.id.ll_mode_choose).performClick();   // the next template
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("本周好号推荐"));
        model.findViewById(R.id.ll_mode_match).performClick();   // a new match: its template, each account once
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("这些宝藏公众号"));
        // split drops trailing empty strings, so two pieces mean 好号4 occurs exactly once and not
        // at the very end; for example "a好号4b" splits into "a" and "b".
        assertEquals(2, shadowOf(page).getLastLoadDataWithBaseURL().data.split("好号4").length);
        match.findViewById(R.id.ll_next).performClick();
        MediaSettingActivity set = open(MediaSettingActivity.class);
        set.findViewById(R.id.tv_update_info).performClick();
        assertEquals("请选择公众号广告位", ShadowToast.getTextOfLatestToast());   // the row's slot is not the first: it is picked here
        set.findViewById(R.id.ll_accoutn_area).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "多图文第二条".equals(text(set, R.id.tv_accoutn_area)));
        set.findViewById(R.id.tv_update_info).performClick();
        // With the slot chosen, the next missing field is the push date.
        assertEquals("请选择广告推送日期", ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.ll_push_time).performClick();
        pickDayNextMonth();
        set.findViewById(R.id.tv_update_info).performClick();
        confirmDialog();
        OrderListActivity orders = open(OrderListActivity.class);
        // _plans holds the ad copies in the order, and it must include the reviewed one.
        assertTrue(ads.list("orders").get(0).get("_plans").toString().contains(docId));
        // the order's cancel: an order not pushed yet can be called off
        firstRow(orders, R.id.plv_single_article).findViewById(R.id.tv_order_cancle).performClick();
        confirmDialog();
        // Status −10 marks the cancelled order; the write is polled because it follows the
        // confirmation asynchronously.
        waitUntil(() -> "-10".equals(String.valueOf(ads.list("orders").get(0).get("status"))));
    }

    /** An ad copy whose push hours come back as the text null offers no push time, and its order is taken without one. */
    @Test
    public void takeAnOrderWithoutPushHours() throws Exception {
        // The targeting pairs override the push hours with the literal text "null", not with a
        // JSON null.
        String docId = reviewedDoc(OTHER, "s_time", "null", "e_time", "null");
        ads.mediaAccount(ME, "gh_media01", "城市生活圈", 5000);
        ads.review("gh_media01", true, "");
        tab("me").findViewById(R.id.rl_me_getfans).performClick();
        ExpandAccountActivity accounts = open(ExpandAccountActivity.class);
        row(accounts.findViewById(R.id.lv_match), 0).findViewById(R.id.tv_add_preview).performClick();
        ActivityAdsmediaMatchActivity match = open(ActivityAdsmediaMatchActivity.class);
        row(match.findViewById(R.id.lv_match), 0).findViewById(R.id.rl_item).performClick();
        match.findViewById(R.id.ll_next).performClick();
        MediaSettingActivity set = open(MediaSettingActivity.class);
        set.findViewById(R.id.ll_accoutn_area).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        set.findViewById(R.id.ll_push_time).performClick();
        pickDayNextMonth();
        // With no push hours, the second push-time row stays hidden and the order is sent without
        // it.
        assertTrue(!set.findViewById(R.id.ll_push_time2).isShown());
        set.findViewById(R.id.tv_update_info).performClick();
        confirmDialog();
        open(OrderListActivity.class);
        assertTrue(ads.list("orders").get(0).get("_plans").toString().contains(docId));
    }

    /** The media owner's own account list shows the read ranges of the first, the second and the third to eighth articles. */
    @Test
    public void ownMediaAccountReadRanges() throws Exception {
        // 5000 followers; the expected bounds 250, 100 and 50 are one twentieth, one fiftieth and
        // one hundredth of 5000, and each range's low and high are equal.
        ads.mediaAccount(ME, "gh_media01", "城市生活圈", 5000);
        ads.review("gh_media01", true, "");
        // The type extra 1 opens the list of the user's own media accounts.
        Activity list = Robolectric.buildActivity(ExpandFansActivity.class, new Intent().putExtra("type", 1)).setup().get();
        View r = firstRow(list, R.id.plv_single_article);
        assertEquals("250~250", text(r.findViewById(R.id.tv_all_pay)));
        assertEquals("100~100", text(r.findViewById(R.id.tv_two_pay)));
        assertEquals("50~50", text(r.findViewById(R.id.tv_real_pay)));
    }

    /** Picking accounts to add (for fans, or to expand): a check reply that lacks a name still tags the other rows and keeps to the fan limit; without network it says 加载失败. */
    @Test
    public void addAccountsWithATagMissing() throws Exception {
        for (String[] a : new String[][]{{"gh_small", "100"}, {"gh_added", "5000"}, {"gh_new", "5000"}}) {   // listed newest first
            Account acc = new Account();
            acc.setLoginAccount(a[0]);
            acc.setLoginPassword(PWD);
            acc.setFakeId(a[0]);
            acc.setOriginalUsername(a[0]);
            // The follower count is stored as text; gh_small's 100 is below the 2000 fan limit
            // that the route replies with.
            acc.setFansNum(a[1]);
            DBHelper.getHelper(RuntimeEnvironment.getApplication()).getAccountDao().create(acc);
        }
        for (String check : new String[]{"checkMediaAccount", "checkExpandAccount"})
            srv.route("/wxb/" + check, q -> StandInServer.Reply.json("{\"errcode\":0,\"data\":{\"gh_added\":\"1\",\"gh_small\":\"0\"},\"fanslimit\":2000}"));
        ListView fans = Robolectric.buildActivity(AddFansAccountActivity.class, new Intent().putExtra("type", 1)).setup().get().findViewById(R.id.lv_weixin_ads);
        // Listed newest first, the rows are gh_new, gh_added and gh_small; gh_small is dropped, so
        // row 1 is gh_added and is tagged as already added.
        assertEquals("已添加", text(row(fans, 1).findViewById(R.id.tv_advertise_has_added)));
        assertEquals(2, fans.getCount());   // gh_small is under the fan limit
        ListView expand = Robolectric.buildActivity(AddExpandAccountActivity.class).setup().get().findViewById(R.id.lv_weixin_ads);
        assertEquals("已添加", text(row(expand, 1).findViewById(R.id.tv_advertise_has_added)));
        srv.stop();   // the network goes away
        Robolectric.buildActivity(AddFansAccountActivity.class).setup();
        waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast keeps the next wait from passing on the previous screen's message.
        ShadowToast.reset();
        Robolectric.buildActivity(AddExpandAccountActivity.class).setup();
        waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The media owner adds the pushed article's link to the order from the account's sends; the advertiser complains about it (a text is required). */
    @Test
    public void pushedLinkAndComplaint() throws Exception {
        String docId = reviewedDoc(OTHER);
        Mp.Account mp = srv.mp.addMpAccount("one@mp.test", "secretA1", "读书时间");
        mp.scan = false;
        loginMp(srv, mp, "one@mp.test", "secretA1");
        // The media account takes the MP account's username and nickname, so its sends can be
        // matched to the order.
        ads.mediaAccount(ME, mp.originalUsername, mp.nickname, 5000);
        ads.review(mp.originalUsername, true, "");
        // The order is created directly for today in slot 1 with the reviewed ad copy; its id is
        // kept to look it up later.
        String orderId = String.valueOf(ads.as(ME, "setMediaAccount", "rawId", mp.originalUsername, "pos", "1", "day", today(), "startHour", "",
                "adsType", "doc", "adsIds", docId, "docId", "").get("id"));
        // The article is published after the order exists, so it is what the send history offers.
        String link = ads.published(mp, "一起读书", "<p>每周共读一本好书</p>", "https://img.mpassist.example/ads/b.jpg");
        tab("me").findViewById(R.id.rl_me_order).performClick();
        MyOrdersActivity orders = open(MyOrdersActivity.class);
        orders.findViewById(R.id.message_bar_fans).performClick();
        firstRow(orders, R.id.plv_single_article).findViewById(R.id.tv_add_look).performClick();   // the ad copy to push, its link copied
        LookPushArticleActivity look = open(LookPushArticleActivity.class);
        waitUntil(() -> shadowOf((WebView) look.findViewById(R.id.wv_mode)).getLastLoadDataWithBaseURL().data.contains("一起读书"));
        shadowOf(look).clickMenuItem(10);
        startedOf(WechatActivity.class);
        // The copied text is a link; fetching it must return the ad copy's content from
        // reviewedDoc.
        String copied = ((ClipboardManager) look.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(read(request(copied, null, null)).contains("<p>读书</p>"));
        firstRow(orders, R.id.plv_single_article).findViewById(R.id.tv_add_link).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChooseArticleLinkActivity choose = open(ChooseArticleLinkActivity.class);
        row(choose.findViewById(R.id.sah_list), 0).findViewById(R.id.iv_article_check1).performClick();
        choose.findViewById(R.id.ll_send_history).performClick();
        // Status 10 follows once the article link has been recorded on the order.
        waitUntil(() -> "10".equals(String.valueOf(order(orderId).get("status"))));
        assertEquals(link, order(orderId).get("media_article_url"));
        // a day after the push: settlement on the reads that the MP platform reports for the article
        ads.age(orderId, 25);
        // real_push_time is in milliseconds and the send's time parameter in seconds, hence the
        // division by 1000.
        call(srv.baseUrl() + "/debug/mp/sent", "username=" + enc(mp.originalUsername) + "&titles=" + enc("周末书单") + "&time="
                + ((Number) order(orderId).get("real_push_time")).longValue() / 1000, null);   // another push the same day
        tab("me").findViewById(R.id.rl_me_order).performClick();
        MyOrdersActivity later = open(MyOrdersActivity.class);
        later.findViewById(R.id.message_bar_fans).performClick();
        firstRow(later, R.id.plv_single_article).findViewById(R.id.tv_apply_settlement).performClick();
        // Status 15 follows the settlement request; the stored report must include the page read
        // count.
        waitUntil(() -> "15".equals(String.valueOf(order(orderId).get("status"))));
        assertTrue(String.valueOf(order(orderId).get("_report")).contains("int_page_read_count"));
        // the advertiser's side
        assertEquals(0, WxbHttpComponent.getInstance().login(OTHER, PWD).getInt("errcode"));
        tab("me").findViewById(R.id.rl_me_order).performClick();
        MyOrdersActivity theirs = open(MyOrdersActivity.class);
        firstRow(theirs, R.id.plv_single_article).findViewById(R.id.ll_order).performClick();
        OrderDetailsActivity details = open(OrderDetailsActivity.class);
        shadowOf(details).clickMenuItem(10);
        LayoutReportAdsActivity report = open(LayoutReportAdsActivity.class);
        report.findViewById(R.id.tv_send).performClick();
        // An empty complaint is refused with a toast before anything is sent.
        assertEquals("请填写投诉内容~", ShadowToast.getTextOfLatestToast());
        type(report, R.id.et_content, "推送的文章与派单文案不符");
        GridView shots = (GridView) report.findViewById(R.id.gridview);
        // Clicking the first grid cell opens the dialog whose option leads to the gallery.
        shots.performItemClick(shots.getAdapter().getView(0, null, shots), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_fans_dialog_rename).performClick();
        pickPicture(report);
        // The grid grows to two cells once the picked picture has been added.
        waitUntil(() -> shots.getAdapter().getCount() == 2);
        report.findViewById(R.id.tv_send).performClick();
        confirmDialog();
        // The complaint text stored on the order must match what was typed.
        assertEquals("推送的文章与派单文案不符", ((Map<?, ?>) order(orderId).get("_complaint")).get("content"));
    }

    /** The account's latest sends are all texts: the screen goes on to older sends for the articles to pick from, and says so when there are none. */
    @Test
    public void pushedLinkBehindTextSends() throws Exception {
        Mp.Account mp = srv.mp.addMpAccount("one@mp.test", "secretA1", "读书时间");
        mp.scan = false;
        loginMp(srv, mp, "one@mp.test", "secretA1");
        // A text send: type 1 with no articles in multi_item.
        String text = "{\"type\":1,\"content\":\"早安\",\"multi_item\":[]}";
        // An article send: type 9 with one article carrying a title, a link and a cover.
        String news = "{\"type\":9,\"content\":\"\",\"multi_item\":[{\"title\":\"一起读书\",\"content_url\":\"https://mp.weixin.qq.com/s?__biz=MzA&mid=2650001&idx=1\",\"cover\":\"https://img.mpassist.example/ads/b.jpg\",\"is_deleted\":0}]}";
        // Held in an array so the route lambda reads whatever the test puts there later.
        String[] older = {"[" + news + "]"};
        srv.route("/mp/cgi-bin/masssendpage?action=history", q -> {
            // begin 0 returns ten text sends, begin 10 returns older[0], and any other offset
            // returns none, so the screen has to page past the first ten.
            String items = "0".equals(q.param("begin")) ? "[" + String.join(",", java.util.Collections.nCopies(10, text)) + "]" : "10".equals(q.param("begin")) ? older[0] : "[]";
            // msg_items is sent as a JSON string nested inside the reply, not as an object.
            return StandInServer.Reply.json(new JSONObject().put("base_resp", new JSONObject().put("ret", 0))
                    .put("msg_items", new JSONObject().put("msg_item", new org.json.JSONArray(items)).toString()).toString());
        });
        ChooseArticleLinkActivity choose = org.robolectric.Robolectric.buildActivity(ChooseArticleLinkActivity.class).setup().get();
        assertEquals("一起读书", text(row(choose.findViewById(R.id.sah_list), 0).findViewById(R.id.send_history_article_title_1)));
        // With older sends emptied, the next screen finds no article at all.
        older[0] = "[]";
        ChooseArticleLinkActivity none = org.robolectric.Robolectric.buildActivity(ChooseArticleLinkActivity.class).setup().get();
        waitUntil(() -> "暂无数据".equals(text(none, R.id.tv_load_more)) && !none.findViewById(R.id.pb_load_progress).isShown());
    }

    /** The advertiser's orders, searched by the media account's name (an empty search sends nothing), then one order's details. */
    @Test
    public void searchMyOrders() throws Exception {
        String docId = reviewedDoc(ME, "sex_female", "60");   // a plan for women only
        // Overwritten on each pass, so it ends up holding the order of the last account,
        // gh_media02 named 读书时间, which is the name searched below.
        String wanted = "";
        for (String[] m : new String[][]{{"gh_media01", "城市生活圈"}, {"gh_media02", "读书时间"}}) {
            ads.mediaAccount(OTHER, m[0], m[1], 5000);
            ads.review(m[0], true, "");
            wanted = String.valueOf(ads.as(OTHER, "setMediaAccount", "rawId", m[0], "pos", "1", "day", today(), "startHour", "",
                    "adsType", "doc", "adsIds", docId, "docId", "").get("id"));
        }
        tab("me").findViewById(R.id.rl_me_order).performClick();
        MyOrdersActivity orders = open(MyOrdersActivity.class);
        // Waits until the orders have loaded before opening the search.
        firstRow(orders, R.id.plv_single_article);
        orders.findViewById(R.id.iv_msg_more).performClick();
        SearchOrderActivity search = open(SearchOrderActivity.class);
        int asked = srv.requests().size();
        ((EditText) search.findViewById(R.id.et_article_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // The empty search left the request count unchanged.
        assertEquals(asked, srv.requests().size());
        type(search, R.id.et_article_search, "读书时间");
        ((EditText) search.findViewById(R.id.et_article_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView result = (ListView) search.findViewById(R.id.lv_search_result);
        View found = row(result, 0);
        // Only one of the two orders belongs to 读书时间, so rows minus footers is one.
        assertEquals(1, result.getCount() - result.getFooterViewsCount());
        found.findViewById(R.id.ll_order).performClick();
        OrderDetailsActivity details = open(OrderDetailsActivity.class);
        String id = wanted;
        waitUntil(() -> text(details, R.id.tv_accoutn_pid).contains(id));
        // The targeting of 60 for women in the ad copy is shown as 女性≥60% on the details screen.
        waitUntil(() -> "女性≥60%".equals(text(details, R.id.tv_fans_sex)));
        shadowOf(search).setCurrentFocus(null);   // back on the search, no view holds focus when the rows arrive
        ((EditText) search.findViewById(R.id.et_article_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The rows of the repeated search must appear even though nothing holds focus.
        row(result, 0);
    }

    /** The wallet shows the balance; a recharge needs an amount and is never credited on the payment stand-in's word; the bills list the credit. */
    @Test
    public void walletRechargeStaysUnpaid() throws Exception {
        ads.credit(ME, 120);
        tab("me").findViewById(R.id.tv_all_money).performClick();
        MyAccountActivity wallet = open(MyAccountActivity.class);
        // The balance is shown with the ¥ sign, two spaces and two decimals.
        waitUntil(() -> "¥  120.00".equals(text(wallet, R.id.tv_enable_money)));
        wallet.findViewById(R.id.rl_me_addfans).performClick();
        RechargeMoneyActivity pay = open(RechargeMoneyActivity.class);
        pay.findViewById(R.id.tv_recharge_pay).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.et_recharge_amount, "100");
        pay.findViewById(R.id.tv_recharge_pay).performClick();
        // The recharge ends unfinished, and the balance below stays at the 120 credited.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("充值未完成"));
        assertEquals(120, ads.balance(ME)[0], 0.001);
        wallet.findViewById(R.id.rl_mongey_list).performClick();
        UseCoinListActivity bills = open(UseCoinListActivity.class);
        row(bills.findViewById(R.id.fans_list), 0).findViewById(R.id.rl_coin_list).performClick();
        CoinOrderDetailsActivity bill = open(CoinOrderDetailsActivity.class);
        // The bill for the credit shows a plus sign and two decimals.
        waitUntil(() -> "+120.00".equals(text(bill, R.id.tv_order_coin)));
    }

    /** Bills asked for after the session has ended elsewhere stop loading and show none. */
    @Test
    public void billsOfAnEndedSessionStopLoading() throws Exception {
        // A second login issues a fresh token, and the logout below ends that session on the
        // server.
        String token = WxbHttpComponent.getInstance().login(ME, PWD).getString("token");
        call(srv.baseUrl() + "/wxb/logout", "token=" + token, null);
        UseCoinListActivity bills = org.robolectric.Robolectric.buildActivity(UseCoinListActivity.class).setup().get();
        ListView list = (ListView) bills.findViewById(R.id.fans_list);
        // With no bills, adapter position 0 is the load-more view, and its text and hidden
        // progress bar are checked.
        waitUntil(() -> "暂无数据.".equals(text(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_load_more))));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.pb_load_progress).getVisibility());
    }

    /** Earned money to Alipay: the account set with an SMS code, an amount over the balance refused, the withdrawal frozen and listed. */
    @Test
    public void withdrawToAlipay() throws Exception {
        // earn40 gives ME 40 as a media owner, which sets the limits of the withdrawal below.
        earn40();
        // The identity is recorded before the withdraw screen is opened.
        ads.as(ME, "authUserIdentity", "trueName", "张三", "idCard", "11010119900101123X");
        tab("me").findViewById(R.id.tv_all_money).performClick();
        MyAccountActivity wallet = open(MyAccountActivity.class);
        wallet.findViewById(R.id.rl_me_getfans).performClick();
        WithdrawFundsActivity out = open(WithdrawFundsActivity.class);
        waitUntil(() -> out.findViewById(R.id.ll_no_alipay).isShown());
        out.findViewById(R.id.tv_alipay_set).performClick();
        SetAlipayAccountActivity alipay = open(SetAlipayAccountActivity.class);
        type(alipay, R.id.et_exchange_account, "zhangsan@alipay.example");
        type(alipay, R.id.et_exchange_name, "张三");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);   // the user allowed it
        // The current mobile shown must contain 138, the start of ME's number.
        waitUntil(() -> text(alipay, R.id.tv_cur_mobile).contains("138"));
        alipay.findViewById(R.id.tv_exchange_yz).performClick();
        // The server records the SMS code, which is read back and typed in as the user would.
        waitUntil(() -> srv.wxb.lastSmsCode(ME) != null);
        type(alipay, R.id.et_exchange_yz, srv.wxb.lastSmsCode(ME));
        alipay.findViewById(R.id.tv_exchange).performClick();
        waitUntil(alipay::isFinishing);
        // The Alipay account result is handed back so the withdraw screen shows the set account.
        giveBack(out, alipay);
        waitUntil(() -> out.findViewById(R.id.ll_alipay).isShown());
        type(out, R.id.et_exchange_money, "50");
        out.findViewById(R.id.tv_exchange).performClick();
        // 50 is more than the 40 earned, so it is refused with a toast.
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
        type(out, R.id.et_exchange_money, "20");
        out.findViewById(R.id.tv_exchange).performClick();
        confirmDialog();
        // 20 of the 40 is frozen for the withdrawal; the third balance figure is also 20.
        assertEquals(20, ads.balance(ME)[1], 0.001);
        assertEquals(20, ads.balance(ME)[2], 0.001);
        shadowOf(out).clickMenuItem(10);
        WithdrawRecordListActivity records = open(WithdrawRecordListActivity.class);
        // The withdrawal is listed, and its details show it waiting for payment.
        row(records.findViewById(R.id.fans_list), 0).findViewById(R.id.item).performClick();
        TixianRecordDetailActivity record = open(TixianRecordDetailActivity.class);
        assertEquals("等待打款", text(record, R.id.tv_state));
    }

    /** Withdrawals without network: the withdraw screen and its records end their loading; the records say that it failed. */
    @Test
    public void withdrawalsWithoutNetwork() throws Exception {
        tab("me").findViewById(R.id.tv_all_money).performClick();
        MyAccountActivity wallet = open(MyAccountActivity.class);
        srv.stop();   // the network goes away
        wallet.findViewById(R.id.rl_me_getfans).performClick();
        WithdrawFundsActivity out = open(WithdrawFundsActivity.class);
        // With the server gone, the loading dialog must still close.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(out).clickMenuItem(10);
        WithdrawRecordListActivity records = open(WithdrawRecordListActivity.class);
        waitUntil(() -> "加载失败".equals(text(records, R.id.tv_load_more)));
    }

    /** The invitation page and its results. */
    @Test
    public void invitationResults() throws Exception {
        // One invitation by ME, so the results screen counts 1.
        ads.invite(ME, "13700000003");
        tab("me").findViewById(R.id.rl_me_recommend).performClick();
        AdsRecommandActivity invite = open(AdsRecommandActivity.class);
        shadowOf(invite).clickMenuItem(10);
        AdsRecommandListActivity results = open(AdsRecommandListActivity.class);
        waitUntil(() -> "1".equals(text(results, R.id.totalCount)));
    }

    /** The ad consultant screen shows the consultant's QQ from the backend and opens a chat with it. */
    @Test
    public void adConsultant() throws Exception {
        Activity me = tab("me");
        waitUntil(() -> srv.requests().toString().contains("/wxb/userInfo"));   // the tab reads the user info
        settle();
        me.findViewById(R.id.rl_order_message).performClick();
        AdsConsultActivity consult = open(AdsConsultActivity.class);
        // The QQ number comes from the backend's user info, read when the tab opened.
        assertEquals("800012345", text(consult, R.id.tv_qq));
        consult.findViewById(R.id.ask).performClick();
        // The chat is started through the mqqwpa URI with the QQ number as uin.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", shadowOf(consult).getNextStartedActivity().getDataString());
    }

    /** The gift page opens signed in with a one-time token; logged out, the me tab's ad entries ask for the login instead. */
    @Test
    public void giftPageSignedIn() throws Exception {
        Activity me = tab("me");
        me.findViewById(R.id.ll_gift).performClick();
        Intent gift = startedOf(BreakArticleWebActivity.class);
        // The gift page's url carries the login id and a token.
        assertTrue(gift.getStringExtra("url").contains("/alogin?id="));
        assertTrue(gift.getStringExtra("url").contains("&token="));
        // Drops the session, so the two clicks below must start no screen.
        WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());
        me.findViewById(R.id.ll_gift).performClick();
        me.findViewById(R.id.tv_account_expand).performClick();
        settle();
        assertEquals(null, shadowOf(me).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /**
     * Casts to TextView, which covers EditText fields too.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The user earns 40 yuan as a media owner: an order for 100 reads at 0.5 is pushed, settled and accepted (80 % is the owner's). */
    private void earn40() {
        String docId = reviewedDoc(OTHER);
        ads.mediaAccount(ME, "gh_media09", "城市生活圈", 5000);
        ads.review("gh_media09", true, "");
        String o = String.valueOf(ads.as(ME, "setMediaAccount", "rawId", "gh_media09", "pos", "1", "day", today(), "startHour", "",
                "adsType", "doc", "adsIds", docId, "docId", "").get("id"));
        // The pushed article's link is set before the order is aged and its reads are uploaded.
        ads.as(ME, "setMediaURL", "orderId", o, "articleUrl", "https://mp.weixin.qq.com/s?__biz=MzA&mid=2650001&idx=1&sn=abc");
        ads.age(o, 25);
        ads.as(ME, "uploadCheatblock", "orderId", o, "jsonData", "{\"int_page_read_count\":100}");
        // accept must report success, otherwise the 40 is not earned.
        assertTrue(ads.accept(o));
    }

    /** An ad copy of the advertiser, reviewed and running. */
    private String reviewedDoc(String advertiser, String... targeting) {
        ads.credit(advertiser, 2000);
        // left_money 1000 funds the ad copy, s_date today and e_date 2050-01-01 keep it running,
        // and the content is the one pushedLinkAndComplaint finds behind the copied link.
        String[] kv = {"plan_name", "读书会推广", "single_price", "0.5", "left_money", "1000",
                "s_date", today(), "e_date", "2050-01-01", "title", "一起读书",
                "cover_url", "https://img.mpassist.example/ads/b.jpg", "content", "<p>读书</p>"};
        Map<String, Object> d = ads.as(advertiser, "adsdocAddAction", Stream.concat(Stream.of(kv), Stream.of(targeting)).toArray(String[]::new));
        // longValue makes an id parsed as a floating-point number print as a whole number, so 7.0
        // becomes "7".
        String id = String.valueOf(((Number) d.get("id")).longValue());
        ads.review(id, true, "");
        return id;
    }

    /**
     * Linear search over the orders, comparing both ids as strings; gives null when no order has
     * that id.
     */
    private Map<String, Object> order(String id) {
        for (Map<String, Object> o : ads.list("orders")) if (id.equals(String.valueOf(o.get("id")))) return o;
        return null;
    }

    private static String today() {
        // The device's current date in yyyy-MM-dd, the day format the orders use.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    /** Answers the gallery that the screen opened with a picture file. */
    private static void pickPicture(Activity a) throws Exception {
        // The gallery intent the screen started is taken so the result can be addressed to it.
        Intent gallery = shadowOf(a).getNextStartedActivity();
        File f = new File(a.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 60 by 60 bitmap compressed as PNG gives a real picture file to hand back.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file's Uri is returned with RESULT_OK, as a gallery would return it.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** The first row of the first list with this id on screen (pages of pagers included). */
    private static View firstRow(Activity a, int listId) throws Exception {
        // A one-element array lets the lambda pass the found row out.
        View[] found = new View[1];
        waitUntil(() -> (found[0] = firstRow(a.getWindow().getDecorView(), listId)) != null);
        return found[0];
    }

    private static View firstRow(View v, int listId) {
        // A list counts only while shown, which skips pager pages that are not on screen.
        if (v.getId() == listId && v.isShown()) {
            ListView lv = v instanceof ListView ? (ListView) v : ((PullToRefreshListView) v).getRefreshableView();
            // Needs a data row beyond headers and footers that is also laid out as a child.
            if (lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount() && lv.getChildAt(lv.getHeaderViewsCount()) != null)
                return lv.getChildAt(lv.getHeaderViewsCount());
        }
        // Otherwise the search continues depth-first through the children, returning the first
        // match.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = firstRow(((ViewGroup) v).getChildAt(i), listId);
                if (r != null) return r;
            }
        return null;
    }

    /** The row view at a position of a list (also a pull-to-refresh list's inner list), once it is on screen. */
    private static View row(View list, int position) throws Exception {
        // A pull-to-refresh list is unwrapped to its inner ListView.
        ListView lv = list instanceof ListView ? (ListView) list : ((PullToRefreshListView) list).getRefreshableView();
        // The child index is the position plus the header count minus the first visible position;
        // with one header and nothing scrolled, position 1 is child 2.
        waitUntil(() -> lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition()) != null
                && lv.getCount() - lv.getFooterViewsCount() > position + lv.getHeaderViewsCount());
        return lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    /** Picks a day of the next month in the calendar dialog on screen. */
    private static void pickDayNextMonth() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.views_calendar) != null);
        View cal = ShadowDialog.getLatestDialog().findViewById(R.id.views_calendar);
        // An exact 700 by 900 size gives the calendar a known layout for the taps below.
        cal.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        cal.layout(0, 0, 700, 900);
        float dp = cal.getResources().getDisplayMetrics().density;
        // The first tap, near the top right of the header, moves the calendar to the next month.
        tap(cal, 680, 24 * dp);
        // The grid starts 80 dp down and its remaining height is split into six weeks; 2.5 rows in
        // lands in the middle of the third week, which at density 1 is 80 + 820 / 6 × 2.5 ≈ 421.7.
        tap(cal, 350, 80 * dp + (900 - 80 * dp) / 6 * 2.5f);
    }

    private static void tap(View v, float x, float y) {
        // A press and release at the same point, both at time 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void type(Activity a, int id, String s) {
        shadowOf(a).setCurrentFocus(a.findViewById(id));   // the user taps the field
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Hands a picker's result back to the screen that started it for a result. */
    private static void giveBack(Activity caller, Activity picker) throws Exception {
        // The caller receives the picker's own intent together with its result code and data, and
        // settle then lets the caller process them.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }
}
