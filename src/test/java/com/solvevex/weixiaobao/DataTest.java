/*
 * Robolectric tests that drive the app's data screens against a StandInServer and check the
 * figures, charts and tables those screens show. Before each test, setUp starts the server and
 * points the app at it through a system property. It also stores an already logged-in Account in
 * the app database and seeds fans, a send, reads and messages through the server's API and /debug
 * routes. tearDown stops the server. Each test opens the data tab through StartProgram, follows
 * clicks into detail screens with open, and polls with waitFor because the screens fill in only
 * after replies arrive. Tests that add data, change the account or override a route do so before
 * opening the first screen, so the app sees the change on its first fetch.
 */
package com.solvevex.weixiaobao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.solvevex.weixiaobao.activity.BreakArticleWebActivity;
import com.solvevex.weixiaobao.activity.DataEnterActivity;
import com.solvevex.weixiaobao.activity.MaterialsAnalyesActivity;
import com.solvevex.weixiaobao.activity.MsgAnalyesActivity;
import com.solvevex.weixiaobao.activity.MsgKeywordActivity;
import com.solvevex.weixiaobao.activity.OpenWithAddAnalysisActivity;
import com.solvevex.weixiaobao.activity.PublisherDetailDataActivity;
import com.solvevex.weixiaobao.activity.PublisherIncomeDataActivity;
import com.solvevex.weixiaobao.activity.SearchKeywordActivity;
import com.solvevex.weixiaobao.activity.SingleArticleAnaslyesActivity;
import com.solvevex.weixiaobao.activity.SingleArticleDtailDataActivity;
import com.solvevex.weixiaobao.activity.UserPropertyActivity;
import com.solvevex.weixiaobao.activity.UseraddAnalyesActivity;
import com.solvevex.weixiaobao.activity.UseraddLandspaceActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.SingleArticleTotalData;
import com.solvevex.weixiaobao.func.MsgActivity;
import com.solvevex.weixiaobao.utils.ToolUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.Mp;
import standin.StandInServer;
import standin.StartProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Data tab, from the data tab of the home screen, against the stand-in MP platform that
 * holds an account with four followers (three of them since two days ago; one in 江苏, the rest in
 * 浙江), one two-article mass send read yesterday, and fans' messages of yesterday.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private static final String USER = "data@example.com";
    private StandInServer srv;
    /**
     * The server-side account object; tests set its publisherStatus and adMode directly, before
     * the dashboard opens, to switch on the publisher figures.
     */
    private Mp.Account acc;
    /**
     * Open ids of the four fans in creation order: index 0 is the one in 江苏 and index 3 the one
     * who followed today.
     */
    private String[] fans;
    /**
     * Id of the two-article send; reads are recorded against it and d6 builds article ids from it.
     */
    private String msgid;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so no seeded data leaks from one test to the next; the app
        // reaches it through the weixiaobao.server property set just after.
        srv = StandInServer.start(0);
        System.setProperty("weixiaobao.server", srv.baseUrl());
        acc = srv.mp.addMpAccount(USER, "secret1", "数据小站");
        // The session's sid and token go into the stored Account's cookie and token, so the app
        // can fetch as this account without a login screen.
        Mp.Session s = srv.mp.login(USER);          // the account was logged in to before
        Account a = new Account();
        a.setLoginAccount(USER);
        a.setLoginPassword("secret1");
        a.setCookie("slave_sid=" + s.sid + "; slave_user=" + acc.originalUsername);
        a.setToken(s.token);
        a.setNickName(acc.nickname);
        a.setFakeId(acc.fakeId);
        a.setOriginalUsername(acc.originalUsername);
        DBHelper db = DBHelper.getHelper(RuntimeEnvironment.getApplication());
        // Every stored account is deleted first, so the one created here is the only one in the
        // database.
        db.getAccountDao().delete(db.getAccountDao().queryForAll());
        db.getAccountDao().create(a);
        WebchatComponent.setCurrentAccount(a);
        WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());   // not logged in to the backend
        fans = new String[4];
        for (int i = 0; i < 4; i++) {
            // The third argument is 2 for fan 1 and 1 for the others; with the first three
            // counted, that gives the two-to-one split the gender chart checks in d3.
            Map<String, Object> f = srv.mp.addFan(USER, "粉丝" + i, i == 1 ? 2 : 1, i == 0 ? "江苏" : "浙江", i == 0 ? "南京" : "杭州");
            fans[i] = (String) f.get("user_openid");
            // Only the first three fans are backdated, so every seven-, fourteen- and thirty-day
            // range counts 3 new followers. The fourth keeps its own follow time and adds only to
            // the total of 4.
            if (i < 3) {                                // followed two days ago; the last one today
                f.put("_follow", day(2));
                f.put("user_create_time", day(2));
            }
        }
        // The titles are joined by '|', one per article, so this send holds the headline at idx 1
        // and the second article at idx 2.
        msgid = new JSONObject(debug("/debug/mp/sent", "time", "" + day(2), "titles", "头条文章|次条文章")).getString("msgid");
        // Read depths per fan for article 1. d6 turns these into the share of readers still
        // reading at each depth.
        int[] depth = {100, 50, 30};
        for (int i = 0; i < 3; i++) {
            debug("/debug/mp/read", "msgid", msgid, "idx", "1", "openid", fans[i], "time", "" + day(1), "depth", "" + depth[i]);
        }
        // One more read of article 2 by fan 0 makes yesterday's totals 3 readers and 4 reads, as
        // d5 asserts.
        debug("/debug/mp/read", "msgid", msgid, "idx", "2", "openid", fans[0], "time", "" + day(1));
        debug("/debug/mp/read", "msgid", msgid, "idx", "1", "openid", fans[0], "time", "" + day(1), "kind", "share");
        // Three messages say 价格 and one says 地址, from two distinct fans. That gives the keyword
        // order in d8 and the count of 2 senders in d1 and d7.
        String[][] msgs = {{fans[0], "价格"}, {fans[0], "价格"}, {fans[1], "价格"}, {fans[1], "地址"}};
        for (String[] m : msgs) {
            // Each returned message record is backdated to yesterday by changing its date_time in
            // place.
            srv.mp.fanSends(USER, m[0], m[1], 1).put("date_time", day(1));
        }
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    @Test
    public void d1_dashboardShowsFansReadsAndMessages() throws Exception {
        final DataEnterActivity dash = dashboard();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The user chart must hold seven days before the figures below are read. Both
                // charts are null until their data arrives, hence the null checks.
                return chart(dash, R.id.chart_user) != null && chart(dash, R.id.chart_user).getXValCount() == 7
                        && chart(dash, R.id.chart_material) != null && chart(dash, R.id.chart_message) != null;
            }
        });
        assertEquals("4", text(dash, R.id.tv_all_fans));
        assertEquals("4", text(dash, R.id.tv_read_fans));   // yesterday's reads of both articles
        assertEquals("2", text(dash, R.id.tv_msg_fans));    // fans who wrote yesterday
        // Data set 0 of the user chart summed over the week gives 3: the three fans backdated two
        // days.
        assertEquals(3f, sum(chart(dash, R.id.chart_user), 0), 0f);
        // The publisher section stays hidden while the server account's publisherStatus is left
        // unset; d9 sets it to 1 and waits for its chart.
        assertEquals(View.GONE, dash.findViewById(R.id.ll_publisher_content).getVisibility());
    }

    @Test
    public void d11_allFollowersOpenFromTheDashboard() throws Exception {
        final Activity fans = open(dashboard(), R.id.ll_today_alluser);
        // "-2" is the group id of all followers, the same groupid that the second d6 test passes
        // to user_tag to list every fan.
        assertEquals("-2", fans.getIntent().getStringExtra("group_id"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = ((PullToRefreshListView) fans.findViewById(R.id.plv_fans_list)).getRefreshableView();
                // Header and footer rows added by the pull-to-refresh list are subtracted, so only
                // the four fan rows are counted.
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4;
            }
        });
    }

    @Test
    public void d2_userGrowthByRangeAndFullScreen() throws Exception {
        final Activity growth = open(loaded(), R.id.tv_user_detail);
        assertTrue(growth instanceof UseraddAnalyesActivity);
        waitFor(chartReady(growth, R.id.chart));
        // Both new and total read 3, since the fourth fan's follow falls outside the ranges the
        // screen counts.
        assertEquals("3", text(growth, R.id.tv_new));
        assertEquals("3", text(growth, R.id.tv_all));
        // Switching to two weeks redraws the same chart with 14 daily points; the full-screen
        // screen opened next must show the same 14.
        click(growth, R.id.tv_two_week);
        assertEquals(14, chart(growth, R.id.chart).getXValCount());
        Activity full = open(growth, R.id.iv_full);
        assertTrue(full instanceof UseraddLandspaceActivity);
        assertEquals(14, chart(full, R.id.chart).getXValCount());
    }

    @Test
    public void d3_followerGenderAndDevices() throws Exception {
        final Activity attrs = open(loaded(), R.id.tv_user_sex);
        assertTrue(attrs instanceof UserPropertyActivity);
        waitFor(chartReady(attrs, R.id.piechart));
        // yesterday's three followers: two men, one woman, all on Android
        assertEquals(2f, chart(attrs, R.id.piechart).getDataSetByIndex(0).getEntryForXIndex(0).getVal(), 0f);
        assertEquals("3", text(attrs, R.id.tv_android_num));
        // the region ranking: 浙江 (2) above 江苏 (1); the table holds a divider before each row
        final TableLayout regions = (TableLayout) attrs.findViewById(R.id.detail_table_proper);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Six children means both region rows have arrived. Rows sit at odd indices, so 3
                // and 5 are the second and third rows and 浙江 comes first with 2.
                return regions.getChildCount() == 6;
            }
        });
        assertEquals("浙江", cell(regions, 3, 1));
        assertEquals("2", cell(regions, 3, 2));
        assertEquals("江苏", cell(regions, 5, 1));
        assertEquals("1", cell(regions, 5, 2));
    }

    @Test
    public void d4_readRateAgainstNewFollowersAndTheArticlesSent() throws Exception {
        final Activity reads = open(loaded(), R.id.tv_read_add);
        assertTrue(reads instanceof OpenWithAddAnalysisActivity);
        waitFor(chartReady(reads, R.id.chart));
        waitFor(visible(reads, R.id.listView));
        // One list row, for the single send seeded in setUp.
        assertEquals(1, ((ListView) reads.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(3f, sum(chart(reads, R.id.chart), 0), 0f);     // new followers beside the read rate
        // no third articles were sent: that position shows the empty text
        reads.findViewById(R.id.rl_type).performClick();
        View third = ((android.widget.PopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow())
                .getContentView().findViewById(R.id.ll_3);
        third.performClick();
        waitFor(visible(reads, R.id.tv_no_data));
    }

    @Test
    public void d4_aSendThatReachedNoFollowerHasAZeroReadRate() throws Exception {
        // Every fan unfollows first, so the send recorded next, dated yesterday, reaches no target
        // users.
        for (String f : fans) {
            debug("/debug/mp/unfollow", "openid", f);
        }
        debug("/debug/mp/sent", "time", "" + day(1), "titles", "无人文章");
        Activity reads = open(loaded(), R.id.tv_read_add);
        waitFor(chartReady(reads, R.id.chart));
        List<? extends Entry> rate = chart(reads, R.id.chart).getDataSetByIndex(1).getYVals();
        // The read rate is data set 1; its last point, yesterday, must be 0 rather than a division
        // failure. The full-screen chart must also fill, with the same zero.
        assertEquals(0f, rate.get(rate.size() - 1).getVal(), 0f);   // yesterday's send had no target users
        waitFor(chartReady(open(reads, R.id.iv_full), R.id.chart));
    }

    @Test
    public void d5_articleReadsPerDay() throws Exception {
        Activity articles = open(loaded(), R.id.tv_material_detail);
        assertTrue(articles instanceof MaterialsAnalyesActivity);
        waitFor(chartReady(articles, R.id.chart));
        // Data set 0 counts readers and data set 1 counts reads. Their last points are yesterday:
        // 3 fans read and 4 reads in all.
        List<? extends Entry> readers = chart(articles, R.id.chart).getDataSetByIndex(0).getYVals();
        List<? extends Entry> reads = chart(articles, R.id.chart).getDataSetByIndex(1).getYVals();
        assertEquals(3f, readers.get(readers.size() - 1).getVal(), 0f);   // yesterday
        assertEquals(4f, reads.get(reads.size() - 1).getVal(), 0f);
    }

    @Test
    public void d6_singleArticleListAndDetail() throws Exception {
        for (int i = 0; i < 2; i++) {       // two readers from 看一看 (scene 6), none from 搜一搜
            // Two more reads of article 1 with scene 6, at depths 100 and 50, from fans 0 and 1.
            // They fill the 看一看 row of the sources table.
            debug("/debug/mp/read", "msgid", msgid, "idx", "1", "openid", fans[i], "time", "" + day(1), "scene", "6", "depth", i == 0 ? "100" : "50");
        }
        final Activity list = open(loaded(), R.id.tv_single_mater);
        assertTrue(list instanceof SingleArticleAnaslyesActivity);
        final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.id_listview)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // At least two rows, one per article of the send, before the first row's view is
                // built for clicking.
                return lv.getAdapter() != null && lv.getAdapter().getCount() >= 2;
            }
        });
        View row = lv.getAdapter().getView(0, null, lv);
        // The row comes from the adapter, not the screen, so open is given its ll_item view
        // directly.
        final Activity detail = open(list, row.findViewById(R.id.ll_item));
        assertTrue(detail instanceof SingleArticleDtailDataActivity);
        waitFor(chartReady(detail, R.id.lc_read_range));
        assertTrue(text(detail, R.id.title).endsWith("文章"));
        // readers left at 30 %, 50 % and one finished: all three still read at 5 %, one of three at 100 %
        List<? extends Entry> still = chart(detail, R.id.lc_read_range).getDataSetByIndex(0).getYVals();
        // Twenty points, one per 5 % step of depth. The first is 100 because everyone read at 5 %;
        // the last is 33 because 1 of 3 readers reached the end.
        assertEquals(20, still.size());
        assertEquals(100f, still.get(0).getVal(), 0f);
        assertEquals(33f, still.get(19).getVal(), 0f);
        assertEquals(0, still.get(0).getXIndex());          // type 1 entries follow the 20 of type 0
        TableLayout sources = (TableLayout) detail.findViewById(R.id.comes_table);
        // Rows 5 and 6 of the sources table hold 看一看 and 搜一搜; column 1 shows readers/reads as
        // "2/2" from the scene-6 reads and "0/0" where none were seeded.
        assertEquals("2/2", cell(sources, 5, 1));       // 看一看精选: readers/reads
        assertEquals("0/0", cell(sources, 6, 1));       // 搜一搜
    }

    @Test
    public void d6_articleThatReachedNoFollowerInTheTwoWeekList() throws Exception {
        Account a = WebchatComponent.getCurrentAccountInfo();
        // The fan list is fetched through the server's user_tag route with the stored token and
        // cookie, as the app would. This local array shadows the fans field.
        JSONArray fans = TestSupport.call(srv.baseUrl() + "/mp/cgi-bin/user_tag?action=get_user_list&groupid=-2&token="
                + a.getToken(), null, a.getCookie()).getJSONObject("user_list").getJSONArray("user_info_list");
        for (int i = 0; i < fans.length(); i++) {
            debug("/debug/mp/unfollow", "openid", fans.getJSONObject(i).getString("user_openid"));
        }
        // As in the d4 zero-rate test, this send reaches no follower.
        debug("/debug/mp/sent", "time", "" + day(1), "titles", "无人收到");   // target_user 0
        // The active network is set to a connected WIFI network before the article list opens.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");    // the host leaves the name out
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        final Activity list = open(loaded(), R.id.tv_single_mater);
        click(list, R.id.tv_two_week);
        final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.id_listview)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Three rows in the two-week list: both articles of the first send and the new
                // one.
                return lv.getAdapter() != null && lv.getAdapter().getCount() >= 3;
            }
        });
        // a day later the month's fetch breaks off at a malformed article: the stored articles stay
        Dao<SingleArticleTotalData, Integer> dao = DBHelper.getHelper(list).getSingleArticleDataDao();
        for (SingleArticleTotalData d : dao.queryForAll()) {
            // Each stored row's update date moves back one day, so the stored data is dated a day
            // old when the month range is asked for.
            d.setUpdate_date(ToolUtil.getOtherDateTime(-1));
            dao.update(d);
        }
        long stored = dao.countOf();
        // The article list is a JSON string inside total_article_data, as toString makes it. The
        // second article's target_user is "-", not a number.
        final String reply = new JSONObject().put("base_resp", new JSONObject().put("ret", 0)).put("total_article_data", new JSONObject().put("list",
                new JSONArray().put(new JSONObject().put("msgid", msgid + "_1")).put(new JSONObject().put("msgid", msgid + "_2").put("target_user", "-"))).toString()).toString();
        // From here on, the all-articles analysis route answers with that reply instead of the
        // server's own data.
        srv.route("/mp/misc/appmsganalysis?action=all", q -> StandInServer.Reply.json(reply));
        click(list, R.id.tv_month);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The footer's more-layout hides when loading ends; the stored row count must then
                // be unchanged.
                return list.findViewById(R.id.footer_more_layout).getVisibility() == View.GONE;
            }
        });
        assertEquals(stored, dao.countOf());
    }

    @Test
    public void d7_messagesPerDay() throws Exception {
        Activity msgs = open(loaded(), R.id.tv_msg_detail);
        assertTrue(msgs instanceof MsgAnalyesActivity);
        waitFor(chartReady(msgs, R.id.chart));
        List<? extends Entry> senders = chart(msgs, R.id.chart).getDataSetByIndex(0).getYVals();
        // Data set 0 is senders per day; yesterday's last point is 2, fans 0 and 1.
        assertEquals(2f, senders.get(senders.size() - 1).getVal(), 0f);
    }

    @Test
    public void messageFiguresOfTheFunctionTabAreFetchedAndShown() throws Exception {
        // MsgActivity is built directly, not reached through the data tab, and setup runs its
        // whole lifecycle before polling.
        final Activity msgs = Robolectric.buildActivity(MsgActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(msgs, R.id.new_friend_cnt).equals("2");     // two fans wrote yesterday
            }
        });
        // Four messages were sent yesterday in total, shown beside the two senders.
        assertEquals("4", text(msgs, R.id.cancel_friend_cnt));
        assertEquals(2, ((TableLayout) msgs.findViewById(R.id.detail_table)).getChildCount());    // a divider and yesterday
        assertEquals(2, ((TableLayout) msgs.findViewById(R.id.percent_table)).getChildCount());   // both sent 1-5 messages
        click(msgs, R.id.month);
        // After the month click the chart holds 30 daily points, and the last one, index 29, is
        // yesterday's 2 senders.
        List<? extends Entry> senders = chart(msgs, R.id.chart).getDataSetByIndex(0).getYVals();
        assertEquals(30, senders.size());
        assertEquals(2f, senders.get(29).getVal(), 0f);
    }

    @Test
    public void d8_keywordRankingSearchAndAnEmptyKind() throws Exception {
        final Activity words = open(loaded(), R.id.tv_msg_key);
        assertTrue(words instanceof MsgKeywordActivity);
        final TableLayout table = (TableLayout) words.findViewById(R.id.percent_table_keyword);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Four children: a divider and a row for each of the two keywords, with the first
                // child as the table's own.
                return table.getChildCount() == 4;     // a divider and a row per keyword
            }
        });
        // Menu item 10 starts the keyword search screen. Its "data" extra lists 价格 before 地址,
        // three uses against one.
        shadowOf(words).clickMenuItem(10);
        Intent search = shadowOf(words).getNextStartedActivity();
        assertEquals(SearchKeywordActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getStringExtra("data").indexOf("价格") < search.getStringExtra("data").indexOf("地址"));
        // custom keywords (auto-reply rules): the account has none
        words.findViewById(R.id.rl_type).performClick();
        ((android.widget.PopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow())
                .getContentView().findViewById(R.id.ll_msg_history).performClick();
        // Choosing custom keywords from the type popup finds no auto-reply rules, so the load-more
        // text shows.
        waitFor(visible(words, R.id.tv_load_more));
    }

    @Test
    public void d9_publisherTrafficAndIncome() throws Exception {
        // Enabling the publisher status before the dashboard opens makes the publisher chart and
        // its two detail screens available.
        acc.publisherStatus = 1;
        // Two ad clicks dated yesterday give the income figure the income screen waits for.
        debug("/debug/mp/adclick", "time", "" + day(1));
        debug("/debug/mp/adclick", "time", "" + day(1));
        final DataEnterActivity dash = dashboard();
        waitFor(chartReady(dash, R.id.chart_publisher));
        Activity traffic = open(dash, R.id.tv_publisher_detail);
        assertTrue(traffic instanceof PublisherDetailDataActivity);
        waitFor(chartReady(traffic, R.id.chart));
        final Activity income = open(dash, R.id.tv_publisher_income);
        assertTrue(income instanceof PublisherIncomeDataActivity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(income, R.id.tv_add).equals("1.0");   // 2 clicks at 0.50 yuan, yesterday
            }
        });
    }

    @Test
    public void publisherTrafficOfBothAdPositionsIsChartedOnePointPerDay() throws Exception {
        acc.publisherStatus = 1;
        // adMode is set by reflection on the server account. Yesterday's 4 reads then count once
        // per ad position, 8 in all.
        ReflectionHelpers.setField(acc, "adMode", 1);   // the in-article ad too: two rows per day
        final DataEnterActivity dash = dashboard();
        waitFor(chartReady(dash, R.id.chart_publisher));
        // Labels drop the first five characters of the date, so the first point is seven days
        // back, as the detail chart also shows.
        assertEquals(ToolUtil.getOtherDateTime(-7).substring(5), chart(dash, R.id.chart_publisher).getXVals().get(0));
        List<? extends Entry> seen = chart(dash, R.id.chart_publisher).getDataSetByIndex(0).getYVals();
        assertEquals(8f, seen.get(seen.size() - 1).getVal(), 0f);
        Activity traffic = open(dash, R.id.tv_publisher_detail);
        waitFor(chartReady(traffic, R.id.chart));
        List<String> days = chart(traffic, R.id.chart).getXVals();
        // Seven points from seven days ago to yesterday; today is not charted.
        assertEquals(7, days.size());
        assertEquals(ToolUtil.getOtherDateTime(-7).substring(5), days.get(0));
        assertEquals(ToolUtil.getOtherDateTime(-1).substring(5), days.get(6));
        List<? extends Entry> shown = chart(traffic, R.id.chart).getDataSetByIndex(0).getYVals();
        assertEquals(8f, shown.get(shown.size() - 1).getVal(), 0f);   // yesterday's 4 reads showed both ads
    }

    @Test
    public void d10_dataSummaryIsReportedAndShown() throws Exception {
        // A backend user is added and logged in, the step that summaryNeedsTheBackendLogin leaves
        // out.
        srv.wxb.addUser("13800000009", "pass123", "运营");
        WxbHttpComponent.getInstance().login("13800000009", "pass123");
        final Activity web = open(loaded(), R.id.tv_func_help);
        assertTrue(web instanceof BreakArticleWebActivity);
        final WebView view = (WebView) web.findViewById(R.id.webView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The web view's URL is set only after the summary has been sent, so the test
                // polls until one has been loaded.
                return shadowOf(view).getLastLoadedUrl() != null;
            }
        });
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url.startsWith("https://data.report-host.example/report/"));
        // The report is fetched back through the server's /ext route by the URL's last path
        // segment and must mention the headline title.
        assertTrue(get("/ext/data.report-host.example/report/" + url.substring(url.lastIndexOf('/') + 1)).contains("头条文章"));
    }

    @Test
    public void summaryNeedsTheBackendLogin() throws Exception {
        DataEnterActivity dash = loaded();
        click(dash, R.id.tv_func_help);
        // Without a backend login, the click starts no screen and only a dialog appears.
        assertNull(shadowOf(dash).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anExpiredSessionShowsNoDataAndAsksToLogIn() throws Exception {
        // The debug route expires the stored session. The dashboard then shows its no-content view
        // and a dialog asking to log in.
        debug("/debug/mp/expire");
        final DataEnterActivity dash = dashboard();
        waitFor(visible(dash, R.id.ll_no_content));
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    // ------------------------------------------------------------------ helpers

    /** The data tab as the program opens it. */
    private DataEnterActivity dashboard() throws Exception {
        // The launched MainActivity's current activity is cast to DataEnterActivity, so the
        // program must open on the data tab.
        return (DataEnterActivity) ((MainActivity) StartProgram.launch()).getCurrentActivity();
    }

    /** The data tab once its figures have arrived (the detail screens need them). */
    private DataEnterActivity loaded() throws Exception {
        final DataEnterActivity dash = dashboard();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chart(dash, R.id.chart_user) != null && chart(dash, R.id.chart_message) != null;
            }
        });
        return dash;
    }

    private Activity open(Activity from, int id) throws Exception {
        // Finds the view by id and hands it to the overload below.
        return open(from, from.findViewById(id));
    }

    /** Clicks the view and starts the screen that the click asks for. */
    @SuppressWarnings("unchecked")
    private Activity open(Activity from, View v) throws Exception {
        v.performClick();
        // The main looper is idled after the click, so work the click posted runs before the
        // started intent is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        // The intent's component names the class to build. setup takes the new activity through
        // its lifecycle with that intent, so it can read its extras.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(type, next).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ChartData<?> chart(Activity a, int id) {
        // Null until the screen has set the chart's data, which is why the waits check for null
        // first.
        return ((Chart<?>) a.findViewById(id)).getData();
    }

    private static float sum(ChartData<?> data, int set) {
        float s = 0;
        // Adds every y value of one data set; with an empty set the sum is 0.
        for (Entry e : data.getDataSetByIndex(set).getYVals()) {
            s += e.getVal();
        }
        return s;
    }

    private static String cell(TableLayout table, int row, int column) {
        // Row indices count every child of the table, dividers included, and the row must be a
        // TableRow whose cell is a TextView.
        return ((TextView) ((android.widget.TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> chartReady(final Activity a, final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Ready means the chart has data and that data is not empty, not merely that it
                // has been set.
                return chart(a, id) != null && !chart(a, id).isEmpty();
            }
        };
    }

    private static Callable<Boolean> visible(final Activity a, final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about ten seconds.
        // Background replies get time to arrive and posted UI work gets to run.
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A condition still false after the last round fails the test here.
        assertTrue(done.call());
    }

    /** 10:00 on the day that lies back days before today, in epoch seconds. */
    private static long day(int back) {
        Calendar c = Calendar.getInstance();
        // Subtracting days through Calendar crosses month and year ends; for example, back = 1 on
        // the first of a month gives the last day of the month before.
        c.add(Calendar.DAY_OF_MONTH, -back);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        // Milliseconds are divided by 1000 to give the seconds the server's time fields take.
        return c.getTimeInMillis() / 1000;
    }

    /** POSTs a seeding route of the stand-in for the account. */
    private String debug(String path, String... kv) throws Exception {
        // The account's username always comes first. The rest are name/value pairs, so kv must
        // have an even length or the loop reads past its end.
        StringBuilder form = new StringBuilder("username=" + URLEncoder.encode(USER, "UTF-8"));
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(srv.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // Reading the response completes the request and returns its body, such as the JSON
        // holding the new send's msgid.
        return read(c.getInputStream());
    }

    private String get(String path) throws Exception {
        return read(new URL(srv.baseUrl() + path).openStream());
    }

    private static String read(InputStream in) {
        // The \A delimiter makes next return the whole stream as one token; an empty stream gives
        // the empty string.
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
