/*
 * Robolectric tests that drive the screens reached from the article tab against a local HTTP
 * server, which is started fresh for each test. setUp points the "weixiaobao.server" property at
 * that server, clears the shared login info and seeds two accounts and three articles with fixed
 * read counts before any screen is built. Each test reaches a screen through articleTab, then
 * click and open, acts on views, dialogs or menu items, and polls with waitFor until the
 * asynchronous loads show in lists, dialogs, toasts or the local database. The post, publish and
 * loginWxb helpers seed further backend data over plain HTTP.
 */
package com.solvevex.weixiaobao;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.activity.ArticleEnterActivity;
import com.solvevex.weixiaobao.activity.ArticleKeywordEditActivity;
import com.solvevex.weixiaobao.activity.ArticleWebActivity;
import com.solvevex.weixiaobao.activity.ArticlesActivity;
import com.solvevex.weixiaobao.activity.AttentGroupSortActivity;
import com.solvevex.weixiaobao.activity.AttentionManageActivity;
import com.solvevex.weixiaobao.activity.BreakArticleActivity;
import com.solvevex.weixiaobao.activity.MixNewsActivity;
import com.solvevex.weixiaobao.activity.RankAccountActivity;
import com.solvevex.weixiaobao.activity.RankAccountArticleActivity;
import com.solvevex.weixiaobao.activity.SearchAccountActivity;
import com.solvevex.weixiaobao.activity.SearchArticleActivity;
import com.solvevex.weixiaobao.activity.SearchBreakArticleActivity;
import com.solvevex.weixiaobao.activity.article.AdjectiveArticleActivity;
import com.solvevex.weixiaobao.adapter.ArticlesAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.fragment.BlastingArticleFragment;
import com.solvevex.weixiaobao.fragment.RankArticleFragment;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.Mp;
import standin.StandInServer;
import standin.StartProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article tab, each case started from the tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    /**
     * Server for one test, started in setUp and stopped in tearDown; its baseUrl() is read back
     * wherever an address is needed.
     */
    private StandInServer srv;
    /**
     * Accounts returned by addMpAccount; tech's originalUsername and nickname later build the
     * current Account and identify it among followed accounts.
     */
    private Mp.Account tech, food;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed, so the real address is known only through baseUrl().
        srv = StandInServer.start(0);
        System.setProperty("weixiaobao.server", srv.baseUrl());
        // WxbHttpComponent is a singleton shared by all tests, so its login info is reset here; a
        // test that does not call loginWxb runs without the login.
        WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());
        // permissions the user granted earlier (else the home screen first asks for them)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Only the second account's nickname holds the word searched for in
        // followAccountAndReadIt, so exactly one search row is expected there.
        tech = srv.mp.addMpAccount("tech@test.com", "secret1", "科技前沿");
        food = srv.mp.addMpAccount("food@test.com", "secret1", "美食日记");
        // Read counts 5, 2 and 1 fix the ranking order the tests assert. Two titles, the first and
        // third, contain the search keyword used in several tests.
        publish("tech@test.com", "手机评测：新款手机续航", "科技", 5);
        publish("tech@test.com", "电脑选购指南", "科技", 2);
        publish("food@test.com", "夏天的手机壳与凉面", "美食", 1);
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    /** The ranking lists the week's articles, most read first; a row opens the article; the viral page too. */
    @Test
    public void rankedAndViralArticles() throws Exception {
        // The rank entry is tapped in the tab, and the started intent is then built into a real
        // activity.
        ArticlesActivity page = (ArticlesActivity) open(click(articleTab(), R.id.tv_article_rank));
        ListView list = list(page.findViewById(R.id.show_layout));
        // All three seeded articles are expected, because each was published one day ago and falls
        // inside the week.
        waitFor(() -> titles(list).size() == 3);
        // Five reads against two puts this title first.
        assertEquals("手机评测：新款手机续航", titles(list).get(0));
        assertEquals("电脑选购指南", titles(list).get(1));
        Intent web = clickRow(page, list, 0);
        assertEquals(ArticleWebActivity.class.getName(), web.getComponent().getClassName());
        // The web page gets the title through the "headline" extra of the intent the row started.
        assertEquals("手机评测：新款手机续航", web.getStringExtra("headline"));
        // a hot tag that no title holds empties the list rather than leaving the last rows
        page.sendBroadcast(new Intent("RANK_HOT_TAG").putExtra("cat", "全部").putExtra("tag", "无此词"));
        waitFor(() -> titles(list).isEmpty());
        // holding a category of the sort popup lifts it and enters edit mode, as the manage button does
        fragmentView(page, RankArticleFragment.class).findViewById(R.id.iv_arc_up).performClick();
        // The popup is shown from a posted step, so the looper is idled before the latest popup
        // window is read.
        ShadowLooper.idleMainLooper();
        View sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView grid = sort.findViewById(R.id.gv_arcticle_category);
        // Index 1 picks the second category cell.
        View cell = grid.getChildAt(1);
        // Only ACTION_DOWN is dispatched and no ACTION_UP follows, so the finger stays down while
        // the looper runs for two seconds, long enough for a long press to fire.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cell.getLeft() + 5, cell.getTop() + 5, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The manage label switching to its finished-state text shows that edit mode was entered.
        assertEquals("完成", ((TextView) sort.findViewById(R.id.tv_arc_manage)).getText().toString());
        // This view switches the page to the viral fragment, whose own list is then read.
        page.findViewById(R.id.main_search_func).performClick();
        ShadowLooper.idleMainLooper();
        ListView viral = list(fragmentView(page, BlastingArticleFragment.class));
        waitFor(() -> titles(viral).size() == 3);
        assertEquals("手机评测：新款手机续航", titles(viral).get(0));
    }

    /** Search an account by name, follow it into a group; the follow page then shows its article. */
    @Test
    public void followAccountAndReadIt() throws Exception {
        // Following and groups need the login, so it is made before any screen opens.
        loginWxb();
        ArticlesActivity page = (ArticlesActivity) open(click(articleTab(), R.id.tv_article_follow));
        SearchAccountActivity search = (SearchAccountActivity) open(click(page, R.id.iv_msg_more));
        EditText box = (EditText) search.findViewById(R.id.et_search_account);
        // The search box is given focus here; searchArticlesWithoutFocus covers the case without
        // it.
        shadowOf(search).setCurrentFocus(box);
        box.setText("美食");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.lv_search_account);
        // rows excludes header and footer views, so 1 means exactly one matching account.
        waitFor(() -> rows(found) == 1);
        // The follow button needs the groups, which load separately, so the private groupData list
        // is read by reflection until it is non-empty.
        java.lang.reflect.Field groups0 = SearchAccountActivity.class.getDeclaredField("groupData");
        groups0.setAccessible(true);
        waitFor(() -> groups0.get(search) != null && !((java.util.List<?>) groups0.get(search)).isEmpty());   // the follow groups load beside the search
        found.getAdapter().getView(0, null, found).findViewById(R.id.btn_follow_item).performClick();
        // The dialog's list loads after the dialog appears, so the wait covers both the dialog and
        // its first rows.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog)).getCount() > 0);
        Dialog groups = ShadowDialog.getLatestDialog();
        ListView lv = (ListView) groups.findViewById(R.id.lv_dialog);
        // The row count is kept so that the new group can be detected as exactly one extra row.
        int had = lv.getCount();
        shadowOf(search).setCurrentFocus(null);   // no view of the screen holds focus while a new group is made
        groups.findViewById(R.id.ll_new_group).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_edit) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_edit)).setText("数码");
        ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_sure).performClick();
        // The list grows by one once the backend has created the group and the dialog has
        // reloaded.
        waitFor(() -> lv.getCount() == had + 1);
        // The first row is chosen as the target group before confirming.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        groups.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // A new page opened with "pos" 3 is expected to show articles of followed accounts.
        ArticlesActivity again = (ArticlesActivity) open(new Intent(page, ArticlesActivity.class).putExtra("pos", 3));
        ListView follows = list(again.findViewById(R.id.show_layout));
        waitFor(() -> titles(follows).contains("夏天的手机壳与凉面"));
        // The other account was not followed, so its article must be absent.
        assertFalse(titles(follows).contains("电脑选购指南"));
    }

    /** An empty keyword is refused; a subscribed keyword gets its tab with the matching articles. */
    @Test
    public void subscribeKeyword() throws Exception {
        loginWxb();
        ArticlesActivity page = (ArticlesActivity) open(click(articleTab(), R.id.tv_article_keyword));
        // With no keyword subscribed yet, the page shows its empty view.
        waitFor(() -> page.findViewById(R.id.ll_article_nocontent).getVisibility() == View.VISIBLE);
        ArticleKeywordEditActivity edit = (ArticleKeywordEditActivity) open(click(page, R.id.btn_arc_attention));
        // Tapping add with an empty field must be refused with a toast instead of sending
        // anything.
        edit.findViewById(R.id.tv_keyword_add).performClick();
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_keyword_add)).setText("手机");
        edit.findViewById(R.id.tv_keyword_add).performClick();
        // The grid of subscribed keywords grows to one after the backend accepts it.
        waitFor(() -> ((GridView) edit.findViewById(R.id.gv_keyword)).getCount() == 1);
        // The keyword page opened earlier, not a new one, is expected to gain the list for the new
        // keyword.
        ListView list = list(page.findViewById(R.id.show_layout));
        // Exactly the two titles containing the keyword match, one from each account.
        waitFor(() -> titles(list).size() == 2);
        assertTrue(titles(list).contains("夏天的手机壳与凉面"));
    }

    /** An article is collected into a new favourite group (not without a group); the favourites page lists it. */
    @Test
    public void collectArticle() throws Exception {
        loginWxb();
        ArticlesActivity rank = (ArticlesActivity) open(click(articleTab(), R.id.tv_article_rank));
        ListView list = list(rank.findViewById(R.id.show_layout));
        waitFor(() -> titles(list).size() == 3);
        // Row 1 is the second most read article.
        ArticleWebActivity web = (ArticleWebActivity) open(clickRow(rank, list, 1));
        web.findViewById(R.id.tv_article_collect).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_new_group) != null);
        // Confirming before any group is chosen must only show the toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals("请选择分组", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_new_group).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_edit) != null);
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_edit);
        name.setText("数码产品评测精\uD83D\uDE00");                  // 14 of 16 units used: the emoji does not fit
        // The whole emoji is dropped: neither half of its surrogate pair is kept.
        assertEquals("数码产品评测精", name.getText().toString());
        name.setText("数码");
        ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_sure).performClick();
        // The collect label changes once the backend has stored the article in the new group.
        waitFor(() -> "已收藏".equals(((TextView) web.findViewById(R.id.tv_article_collect)).getText().toString()));
        // A page opened with "pos" 5 is expected to show the favourites.
        ArticlesActivity favs = (ArticlesActivity) open(new Intent(rank, ArticlesActivity.class).putExtra("pos", 5));
        ListView collected = list(favs.findViewById(R.id.show_layout));
        waitFor(() -> titles(collected).contains("电脑选购指南"));
    }

    /** Favourites without network: the favourites page ends its loading and shows its empty view. */
    @Test
    public void favouritesWithoutNetwork() throws Exception {
        loginWxb();
        // The tab is built while the server still runs; only the favourites page meets the stopped
        // server.
        Activity tab = articleTab();
        srv.stop();   // the network goes away
        ArticlesActivity favs = (ArticlesActivity) open(new Intent(tab, ArticlesActivity.class).putExtra("pos", 5));
        // The loading dialog must close even though the request fails.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, favs.findViewById(R.id.ll_article_nocontent).getVisibility());
    }

    /** The search of the ranking finds articles by title; an empty search asks nothing. */
    @Test
    public void searchArticles() throws Exception {
        ArticlesActivity page = (ArticlesActivity) open(click(articleTab(), R.id.tv_article_rank));
        SearchArticleActivity search = (SearchArticleActivity) open(click(page, R.id.iv_msg_search));
        EditText box = (EditText) search.findViewById(R.id.et_article_search);
        // The editor action fires with an empty box.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        // The server's request log shows that no article search was sent for the empty box.
        assertFalse(srv.requests().toString().contains("getSearchArticles"));
        shadowOf(search).setCurrentFocus(box);
        box.setText("手机");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView result = (ListView) search.findViewById(R.id.lv_search_result);
        // Only the two titles containing the keyword come back.
        waitFor(() -> titles(result).size() == 2);
        assertFalse(titles(result).contains("电脑选购指南"));
    }

    /** The search of the ranking shows its results also while no view holds focus. */
    @Test
    public void searchArticlesWithoutFocus() throws Exception {
        ArticlesActivity page = (ArticlesActivity) open(click(articleTab(), R.id.tv_article_rank));
        SearchArticleActivity search = (SearchArticleActivity) open(click(page, R.id.iv_msg_search));
        EditText box = (EditText) search.findViewById(R.id.et_article_search);
        // No view is given focus before the editor action, unlike searchArticles.
        box.setText("手机");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView result = (ListView) search.findViewById(R.id.lv_search_result);
        waitFor(() -> titles(result).size() == 2);
    }

    /** Picked articles are combined into a local multi-article material. */
    @Test
    public void combineArticles() throws Exception {
        ArticlesActivity page = (ArticlesActivity) open(click(articleTab(), R.id.tv_article_rank));
        page.findViewById(R.id.rl_arc_mix).performClick();
        // With no article picked yet, the combine button only shows a toast and starts nothing.
        assertEquals("还未添加合成器文章", ShadowToast.getTextOfLatestToast());
        ListView list = list(page.findViewById(R.id.show_layout));
        waitFor(() -> titles(list).size() == 3);
        // The add icons of the first two rows are tapped one at a time.
        for (int i = 0; i < 2; i++) {
            list.getAdapter().getView(i, null, list).findViewById(R.id.iv_addmix_icon).performClick();
            final int n = i + 1;
            // Each tap stores one temp article; waiting for count n keeps the second tap from
            // racing the first insert. n is a final copy of i + 1 for the lambda.
            waitFor(() -> DBHelper.getHelper(RuntimeEnvironment.getApplication()).getTempArticleDao().countOf() == n);
        }
        // With temp articles present, the same button now starts the combine screen.
        MixNewsActivity mix = (MixNewsActivity) open(click(page, R.id.rl_arc_mix));
        mix.findViewById(R.id.btn_clear).performClick();
        // Both picked articles move into the news article table, and the temp table is left empty.
        waitFor(() -> DBHelper.getHelper(RuntimeEnvironment.getApplication()).getNewsArticleDao().countOf() == 2);
        assertEquals(0, DBHelper.getHelper(RuntimeEnvironment.getApplication()).getTempArticleDao().countOf());
    }

    /** An article taken down shows under its violation type and is found by the search (an empty one asks nothing). */
    @Test
    public void violationArticles() throws Exception {
        // The extra article gets no reads and is then marked as a violation of type 1 with a
        // reason.
        long msgid = publish("food@test.com", "震惊！不转不是中国人", "美食", 0);
        post("/debug/article/violation", "username", "food@test.com", "msgid", "" + msgid, "type", "1", "reason", "谣言");
        BreakArticleActivity page = (BreakArticleActivity) open(click(articleTab(), R.id.tv_article_break));
        // list takes the first article list found under the view pager.
        ListView list = list(page.findViewById(R.id.viewpager));
        waitFor(() -> titles(list).contains("震惊！不转不是中国人"));
        // Menu item id 0 starts the violation search screen.
        page.onOptionsItemSelected(new RoboMenuItem(0));
        SearchBreakArticleActivity search = (SearchBreakArticleActivity) open(shadowOf(page).getNextStartedActivity());
        EditText box = (EditText) search.findViewById(R.id.et_article_search);
        shadowOf(search).setCurrentFocus(box);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView result = (ListView) search.findViewById(R.id.lv_search_result);
        // A null adapter shows that the empty search set no results at all.
        assertTrue(result.getAdapter() == null);
        box.setText("震惊");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> titles(result).contains("震惊！不转不是中国人"));
    }

    /** The violation search shows its results also while no view holds focus. */
    @Test
    public void violationSearchWithoutFocus() throws Exception {
        long msgid = publish("food@test.com", "震惊！不转不是中国人", "美食", 0);
        post("/debug/article/violation", "username", "food@test.com", "msgid", "" + msgid, "type", "1", "reason", "谣言");
        BreakArticleActivity page = (BreakArticleActivity) open(click(articleTab(), R.id.tv_article_break));
        page.onOptionsItemSelected(new RoboMenuItem(0));
        SearchBreakArticleActivity search = (SearchBreakArticleActivity) open(shadowOf(page).getNextStartedActivity());
        EditText box = (EditText) search.findViewById(R.id.et_article_search);
        box.setText("震惊");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView result = (ListView) search.findViewById(R.id.lv_search_result);
        waitFor(() -> titles(result).contains("震惊！不转不是中国人"));
    }

    /** Articles recommended for the current account are other accounts' articles like its own; similar ones too. */
    @Test
    public void recommendedArticles() throws Exception {
        // The current account is built from tech's fields and saved in the local database before
        // the screen opens.
        Account a = new Account();
        a.setOriginalUsername(tech.originalUsername);
        a.setNickName(tech.nickname);
        a.setLoginAccount("tech@test.com");
        a.setLoginPassword("secret1");
        DBHelper.getHelper(RuntimeEnvironment.getApplication()).getAccountDao().createOrUpdate(a);
        WebchatComponent.setCurrentAccount(a);
        AdjectiveArticleActivity rec = (AdjectiveArticleActivity) open(click(articleTab(), R.id.tv_article_recommend));
        ListView list = (ListView) rec.findViewById(R.id.lv_arc_his);
        // Only the other account's article is expected; the account's own two articles are left
        // out, so the count is 1.
        waitFor(() -> titles(list).contains("夏天的手机壳与凉面"));
        assertEquals(1, titles(list).size());
        ArticleWebActivity web = (ArticleWebActivity) open(clickRow(rec, list, 0));
        // The similar-articles button on the article page opens the same activity type with its
        // own list.
        AdjectiveArticleActivity similar = (AdjectiveArticleActivity) open(click(web, R.id.tv_article_similar));
        ListView same = (ListView) similar.findViewById(R.id.lv_arc_his);
        waitFor(() -> titles(same).contains("手机评测：新款手机续航"));
    }

    /** For an account the backend does not know yet the page says its articles are being prepared. */
    @Test
    public void recommendationsNotReady() throws Exception {
        Account a = new Account();
        // An original username the server has not seen leaves the backend with nothing to
        // recommend.
        a.setOriginalUsername("gh_unknown");
        a.setLoginAccount("new@test.com");
        a.setLoginPassword("secret1");
        DBHelper.getHelper(RuntimeEnvironment.getApplication()).getAccountDao().createOrUpdate(a);
        WebchatComponent.setCurrentAccount(a);
        AdjectiveArticleActivity rec = (AdjectiveArticleActivity) open(click(articleTab(), R.id.tv_article_recommend));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_message) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_message)).getText().toString().contains("素材生成中"));
        // No rows are shown behind the message dialog.
        assertEquals(0, titles((ListView) rec.findViewById(R.id.lv_arc_his)).size());
        ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_sure).performClick();
        // Confirming the dialog finishes the page.
        assertTrue(rec.isFinishing());
    }

    /** The ranked accounts; following needs the 微小宝 login; a row opens the account's articles. */
    @Test
    public void rankedAccounts() throws Exception {
        RankAccountActivity rank = (RankAccountActivity) open(click(articleTab(), R.id.tv_article_rank_account));
        ListView list = list(rank.findViewById(R.id.viewpager));
        // One row per seeded account.
        waitFor(() -> rows(list) == 2);
        // The account with more reads ranks first.
        assertEquals("科技前沿", text(list, 0, R.id.tv_nick_name_item));
        // Following while logged out raises an alert dialog instead of sending a request.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_follow_item).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        loginWxb();
        // The tap made before login must not have followed the account.
        assertFalse(followed().contains(tech.originalUsername));
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_follow_item).performClick();
        // After login the same button follows it, and the backend's group list then holds its
        // original username.
        waitFor(() -> followed().contains(tech.originalUsername));
        // Tapping the row body opens that account's article list, where its two articles are
        // expected.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_item).performClick();
        RankAccountArticleActivity articles = (RankAccountArticleActivity) open(shadowOf(rank).getNextStartedActivity());
        ListView arts = (ListView) articles.findViewById(R.id.lv_account_article);
        waitFor(() -> titles(arts).size() == 2);
    }

    /** The follow groups are reordered and the order is kept by the backend. */
    @Test
    public void sortFollowGroups() throws Exception {
        loginWxb();
        // Two groups are created through the component directly, so the screens only read them.
        WxbHttpComponent.getInstance().addFollowGroup("甲");
        WxbHttpComponent.getInstance().addFollowGroup("乙");
        ArticlesActivity page = (ArticlesActivity) open(click(articleTab(), R.id.tv_article_follow));
        waitFor(() -> page.findViewById(R.id.ll_article_content).getVisibility() == View.VISIBLE);
        // On this page iv_arc_up starts the manage screen, while on the rank page it opens a
        // popup.
        AttentionManageActivity manage = (AttentionManageActivity) open(click(page, R.id.iv_arc_up));
        // Menu item id 10 starts the sort screen.
        manage.onOptionsItemSelected(new RoboMenuItem(10));
        AttentGroupSortActivity sort = (AttentGroupSortActivity) open(shadowOf(manage).getNextStartedActivity());
        ListView lv = (ListView) sort.findViewById(R.id.lv_group_sort);
        // The up arrow of sort row 1 moves that group above the one before it.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_sort_group_up).performClick();
        // Menu item id 1 saves the order; the sort screen finishes once the backend accepts it.
        sort.onOptionsItemSelected(new RoboMenuItem(1));
        waitFor(sort::isFinishing);
        JSONArray groups = WxbHttpComponent.getInstance().getFollowGroupList().getJSONArray("data");
        // Indexes 1 and 2 are read, so the backend list holds another entry before the two new
        // groups; the swap shows in their order.
        assertEquals("乙", groups.getJSONObject(1).getString("group_name"));
        assertEquals("甲", groups.getJSONObject(2).getString("group_name"));
    }

    /** Following, keywords and favourites need the 微小宝 login: logged out, the page says so. */
    @Test
    public void followPageAsksForLogin() throws Exception {
        ArticlesActivity page = (ArticlesActivity) open(click(articleTab(), R.id.tv_article_follow));
        // Without login the tip text tells the user that login is needed.
        assertEquals("该功能需要登录微小宝账号", ((TextView) page.findViewById(R.id.tv_arc_tip2)).getText().toString());
        page.findViewById(R.id.iv_msg_more).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The more button only raises the alert dialog and starts no screen.
        assertTrue(shadowOf(page).getNextStartedActivity() == null);
    }

    // ------------------------------------------------------------------ helpers

    /** An account publishes an article (yesterday) that reads times were read; returns its msgid. */
    private long publish(String user, String title, String category, int reads) throws Exception {
        // The publish time is in seconds, 86400 of them before now, which is one day.
        JSONObject r = new JSONObject(post("/debug/article/publish", "username", user, "title", title, "category", category,
                "time", "" + (System.currentTimeMillis() / 1000 - 86400)));
        // Each read uses its own openid, reader0, reader1 and so on, one read per loop pass.
        for (int i = 0; i < reads; i++) {
            post("/debug/mp/read", "username", user, "msgid", r.getString("msgid"), "idx", "1", "openid", "reader" + i);
        }
        return r.getLong("msgid");
    }

    /**
     * Sends kv as key and value pairs in a form POST to the server and returns the body text; a
     * trailing unpaired element is skipped by the i + 1 < kv.length check.
     */
    private String post(String path, String... kv) throws Exception {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        // A new client is built for each call, and execute blocks until the response arrives.
        return new OkHttpClient().newCall(new Request.Builder().url(srv.baseUrl() + path).post(form.build()).build())
                .execute().body().string();
    }

    /**
     * Creates the user on the server and logs it in through the shared component, which replaces
     * the empty login info set in setUp.
     */
    private void loginWxb() throws Exception {
        srv.wxb.addUser("13800000002", "secret123", "读者");
        WxbHttpComponent.getInstance().login("13800000002", "secret123");
    }

    /**
     * Collects the original usernames of all followed accounts over all follow groups, as the
     * backend reports them now.
     */
    private List<String> followed() throws Exception {
        List<String> l = new ArrayList<>();
        JSONArray groups = WxbHttpComponent.getInstance().followAccountsGroup().getJSONArray("data");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray accs = groups.getJSONObject(i).getJSONArray("accounts");
            for (int j = 0; j < accs.length(); j++) l.add(accs.getJSONObject(j).getString("wx_origin_id"));
        }
        return l;
    }

    /** The article tab as MainActivity shows it. */
    private static Activity articleTab() throws Exception {
        // The home screen comes from StartProgram.launch, and the article tab is selected by its
        // tag.
        Activity main = StartProgram.launch();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("article");
        // The tab switch posts work, so the looper is idled before asking for the current
        // activity.
        ShadowLooper.idleMainLooper();
        Activity tab = ((MainActivity) main).getCurrentActivity();
        if (!(tab instanceof ArticleEnterActivity)) {
            // under Robolectric the tab host cannot start its activity inside the home screen
            tab = Robolectric.buildActivity(ArticleEnterActivity.class, new Intent(main, ArticleEnterActivity.class)).setup().get();
        }
        return tab;
    }

    /** Taps view id of screen a; returns what it started (a tab's screens start through the home screen). */
    private static Intent click(Activity a, int id) {
        // Performs the tap and idles the looper so that any posted startActivity has run.
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(a).getNextStartedActivity();
        // When the screen started nothing itself and has a parent, the parent's started intent is
        // returned instead; the result can be null.
        return started == null && a.getParent() != null ? shadowOf(a.getParent()).getNextStartedActivity() : started;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // A null intent fails with "nothing started" rather than a NullPointerException below.
        assertTrue("nothing started", intent != null);
        // The activity class is loaded by the name in the intent's component, so the intent must
        // be explicit.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume with this intent as its start
        // intent.
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The article list under root (the first list page there), once its adapter is set. */
    private static ListView list(View root) throws Exception {
        // Waits first for the pull-to-refresh view, which may be added late, and then for the
        // adapter of the list inside it.
        waitFor(() -> root.findViewById(R.id.plv_single_article) != null);
        ListView lv = ((PullToRefreshListView) root.findViewById(R.id.plv_single_article)).getRefreshableView();
        waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    private static View fragmentView(FragmentActivity a, Class<?> type) {
        // Returns the view of the first fragment of the given type; that view can be null if the
        // fragment has none yet.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Rows of a list without its header and footer views. */
    private static int rows(ListView lv) {
        // A list without an adapter counts 0 rows; for example, 4 adapter items with one header
        // and one footer give 2.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The titles of the article rows of a list. */
    private static List<String> titles(ListView lv) {
        List<String> l = new ArrayList<>();
        // Each row is built fresh through getView with no recycled view, so rows that are not on
        // screen count too.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // A row tagged with the article adapter's holder gives its title from hmData; other
            // rows fall back on an article_title text view, and rows with neither are skipped.
            if (row.getTag() instanceof ArticlesAdapter.ViewHolder) l.add(((ArticlesAdapter.ViewHolder) row.getTag()).hmData.get("title"));
            else if (row.findViewById(R.id.article_title) != null) l.add(((TextView) row.findViewById(R.id.article_title)).getText().toString());
        }
        return l;
    }

    /**
     * Reads the text of view id in a freshly built row at position.
     */
    private static String text(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    /** Taps a row of a list of screen a; returns what it started. */
    private static Intent clickRow(Activity a, ListView lv, int position) {
        // The position is passed as the row id too, and the looper is idled so the click handler's
        // start has run.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Polls up to 250 times, idling the main looper and then sleeping 20 ms, so about five seconds
     * plus looper work.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
            Thread.sleep(20);
        }
        // One last check after the loop fails with "timed out" only if the condition is still
        // false; exceptions thrown by done pass straight out.
        assertTrue("timed out", done.call());
    }
}
