/*
 * Robolectric tests that drive the app's comment, template, notice, send-reminder, reprint white
 * list and ad-slot screens against a local HTTP server started fresh for each test. Each test
 * first calls login(), which adds an account on the server and logs the app into it, then sets up
 * data through mpCall and debugPost. It clicks through real activities and checks both the views
 * and the server's state, read back through the same HTTP calls. The helpers share the fields mp
 * and acc, so mpCall, comments and sendNews work only after login() has set them.
 */
package com.solvevex.weixiaobao;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.activity.ChangeAdsCategoryActivity;
import com.solvevex.weixiaobao.activity.FunctionActivity;
import com.solvevex.weixiaobao.activity.ReprintWhiteListActivity;
import com.solvevex.weixiaobao.activity.SearchReprintAccountActivity;
import com.solvevex.weixiaobao.activity.SetAccountJurisdictionActivity;
import com.solvevex.weixiaobao.activity.WechatActivity;
import com.solvevex.weixiaobao.fragment.FragEditMoreFragment;
import com.solvevex.weixiaobao.func.WechatMaterialAddActivity;
import com.solvevex.weixiaobao.func.WechatMaterialContentActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.func.ArticleCommentActivity;
import com.solvevex.weixiaobao.func.MessageManageActivity;
import com.solvevex.weixiaobao.func.OrignalLinlkActivity;
import com.solvevex.weixiaobao.func.ReplyArticleCommentActivity;
import com.solvevex.weixiaobao.func.SendAlarmActivity;
import com.solvevex.weixiaobao.func.SetTemplateActivity;
import com.solvevex.weixiaobao.func.SettingActivity;
import com.solvevex.weixiaobao.newfunc.AccountNotificationActivity;
import com.solvevex.weixiaobao.newfunc.NotificationListActivity;
import com.solvevex.weixiaobao.newfunc.NotifyStateActivity;
import com.solvevex.weixiaobao.notify.LocalNotifyService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;

import standin.Mp;
import standin.StandInServer;
import standin.StartProgram;

import static com.solvevex.weixiaobao.TestSupport.call;
import static com.solvevex.weixiaobao.TestSupport.confirmDialog;
import static com.solvevex.weixiaobao.TestSupport.enc;
import static com.solvevex.weixiaobao.TestSupport.loginMp;
import static com.solvevex.weixiaobao.TestSupport.open;
import static com.solvevex.weixiaobao.TestSupport.settle;
import static com.solvevex.weixiaobao.TestSupport.startedOf;
import static com.solvevex.weixiaobao.TestSupport.tab;
import static com.solvevex.weixiaobao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments, templates, notices, send reminder, reprint white list, ad slots. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * USER is both the account's login and the username the debug endpoints use to find it. MOBILE
     * is only the backend phone login used by the template test.
     */
    private static final String USER = "comments@example.com", MOBILE = "13800002222";
    /**
     * A new server per test, so comments, notices and settings posted in one test never reach the
     * next.
     */
    private StandInServer srv;
    /**
     * Set by login(); tests change fields such as publisherStatus on it directly to shape what the
     * server answers.
     */
    private Mp.Account mp;
    /**
     * The app's logged-in account, whose token and cookie every mpCall sends; null until login()
     * runs.
     */
    private Account acc;

    /**
     * Runs before each test, before any screen is built, so the property below already holds this
     * test's server when the app reads it.
     */
    @Before
    public void setUp() {
        // Port 0 is passed through to the server; the tests only use the base URL it reports.
        srv = StandInServer.start(0);
        System.setProperty("weixiaobao.server", srv.baseUrl());
        WxbHttpComponent.getInstance().setLoginInfo(null);      // no backend login left from another test
    }

    /**
     * Stopping the server after each test keeps the next test's fresh server the only one
     * answering.
     */
    @After
    public void tearDown() {
        srv.stop();
    }

    // ------------------------------------------------------------------ article comments

    @Test
    public void commentIsAnsweredAndSelectedFromTheCommentManager() throws Exception {
        // The comment must exist before the screen opens, because commentScreen waits for a
        // loaded, non-empty list.
        login();
        long msgid = sendNews("留言的文章");
        comment(msgid, "写得真好");
        ArticleCommentActivity comments = commentScreen();
        // Row 0 is the only comment; it is built without a parent just to read its views.
        View row = comments.<ListView>findViewById(R.id.FLM_list).getAdapter().getView(0, null, null);
        assertEquals("写得真好", ((TextView) row.findViewById(R.id.tv_article_manage_content)).getText().toString());
        // The reply link starts ReplyArticleCommentActivity; startedOf hands back that intent so
        // the screen is built with the same extras.
        row.findViewById(R.id.tv_reply_comment).performClick();
        Intent asked = startedOf(ReplyArticleCommentActivity.class);
        // setup() carries the activity through create, start and resume, as a real launch would.
        ReplyArticleCommentActivity reply = Robolectric.buildActivity(ReplyArticleCommentActivity.class, asked).setup().get();
        ((EditText) reply.findViewById(R.id.et_reply_comment)).setText("谢谢支持");
        ((CheckBox) reply.findViewById(R.id.cb_reply_set_good)).setChecked(true);
        // Sending posts the reply and the elected flag; the screen finishes only after the
        // request, so waiting on isFinishing also waits for the server.
        reply.findViewById(R.id.btn_reply_comment).performClick();
        waitUntil(reply::isFinishing);
        // Checked on the server: the ticked box becomes is_elected 1, and the text is the first
        // entry of the reply list.
        JSONObject c = comments(msgid, 0).getJSONObject(0);
        assertEquals(1, c.getInt("is_elected"));
        assertEquals("谢谢支持", c.getJSONObject("reply").getJSONArray("reply_list").getJSONObject(0).getString("content"));
        shadowOf(comments).receiveResult(asked, shadowOf(reply).getResultCode(), null);    // back to the list
        // After the result the list reloads and shows the reply as a row of its own under the
        // comment, so the count goes from 1 to 2.
        waitUntil(() -> comments.<ListView>findViewById(R.id.FLM_list).getAdapter().getCount() == 2);
        View replyRow = comments.<ListView>findViewById(R.id.FLM_list).getAdapter().getView(1, null, null);
        // Reply rows are titled 你的回复, which sets them apart from fan comments.
        assertEquals("你的回复", ((TextView) replyRow.findViewById(R.id.tv_article_manage_title)).getText().toString());
    }

    @Test
    public void emptyReplyIsNotSent() throws Exception {
        // Same setup as the test above, so only the empty text differs.
        login();
        long msgid = sendNews("留言的文章");
        comment(msgid, "写得真好");
        commentScreen().<ListView>findViewById(R.id.FLM_list).getAdapter().getView(0, null, null)
                .findViewById(R.id.tv_reply_comment).performClick();
        // open picks up the reply screen started by the click above.
        ReplyArticleCommentActivity reply = open(ReplyArticleCommentActivity.class);
        reply.findViewById(R.id.btn_reply_comment).performClick();
        // With no text the screen shows a toast, stays open and sends nothing, as the empty reply
        // list on the server shows.
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
        assertEquals(0, comments(msgid, 0).getJSONObject(0).getJSONObject("reply").getJSONArray("reply_list").length());
    }

    @Test
    public void aSixthPinnedCommentIsRefused() throws Exception {
        // Five pinned comments fill the limit; the sixth click must be refused.
        login();
        long msgid = sendNews("留言的文章");
        // Six comments, 留言0 to 留言5, all on the first article of the send.
        for (int i = 0; i < 6; i++) comment(msgid, "留言" + i);
        JSONArray all = comments(msgid, 0);
        // Pins the first five through the server, so the screen starts with the limit already
        // reached. The thread id is msgid * 10 + 1; for msgid 42 it is 421, the same form
        // comments() uses.
        for (int i = 0; i < 5; i++)
            mpCall("/mp/misc/appmsgcomment", "action=set_top_comment&comment_id=" + (msgid * 10 + 1) + "&user_comment_id=" + all.getJSONObject(i).getString("id"));
        ListView list = commentScreen().findViewById(R.id.FLM_list);
        // Index 5 is the one unpinned comment, whose button still offers 置顶.
        View last = list.getAdapter().getView(5, null, null);
        assertEquals("置顶", ((TextView) last.findViewById(R.id.tv_top_comment)).getText().toString());
        last.findViewById(R.id.tv_top_comment).performClick();
        // The refusal arrives as a toast after a round trip, so it is polled for.
        waitUntil(() -> "置顶数不可超过5个".equals(ShadowToast.getTextOfLatestToast()));
        // The server still has the sixth comment unpinned.
        assertFalse(comments(msgid, 0).getJSONObject(5).getBoolean("is_top"));
    }

    @Test
    public void deletedReplyAndCommentsLeaveTheOtherRows() throws Exception {
        // Covers hidden rows, reused row views and a click on a row view that was never redrawn.
        login();
        long msgid = sendNews("留言的文章");
        comment(msgid, "甲");
        String first = comments(msgid, 0).getJSONObject(0).getString("id");
        // The reply is added on the server, so it appears as its own row under 甲.
        mpCall("/mp/misc/appmsgcomment", "action=reply_comment&user_comment_id=" + first + "&content=" + enc("谢谢"));
        mpCall("/mp/misc/appmsgcomment", "action=set_top_comment&user_comment_id=" + first);     // 甲 stays first
        comment(msgid, "乙");
        ListView list = commentScreen().findViewById(R.id.FLM_list);           // 甲, its reply, 乙
        // Both views are built with the list as parent; second is kept and clicked later without
        // being rebuilt.
        View reply = list.getAdapter().getView(1, null, list), second = list.getAdapter().getView(2, null, list);
        // Deleting asks for confirmation first; confirmDialog answers it.
        reply.findViewById(R.id.iv_article_manage_delete).performClick();
        confirmDialog();
        // The deleted reply row stays in the adapter but is drawn GONE. Passing the old view as
        // convertView shows the same view being hidden.
        waitUntil(() -> list.getAdapter().getView(1, reply, list).findViewById(R.id.rl_article_manage_click).getVisibility() == View.GONE);
        View reused = list.getAdapter().getView(2, reply, list);               // the hidden row's view shows 乙
        // A reused view must be made visible again, or every later row drawn into it would stay
        // hidden.
        assertEquals(View.VISIBLE, reused.findViewById(R.id.rl_article_manage_click).getVisibility());
        // Deleting the comment at row 0 removes it from the adapter, so the count drops from 3 to
        // 2.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_article_manage_delete).performClick();
        confirmDialog();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        second.findViewById(R.id.iv_article_manage_delete).performClick();    // 乙's row, not yet redrawn
        confirmDialog();
        // The stale view's handler deleted 乙 itself, as the empty list on the server shows.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, comments(msgid, 0).length());
    }

    @Test
    public void closedCommentsTakeNoNewComment() throws Exception {
        // The close button flips a whole article's comments; it is checked on the manager's
        // article rows.
        login();
        long msgid = sendNews("留言的文章");
        // ll_all_timer0 on the Function tab opens the comment manager.
        function().findViewById(R.id.ll_all_timer0).performClick();
        ListAdapter articles = articles(open(MessageManageActivity.class));
        View row = articles.getView(0, null, null);
        // While comments are open the button offers 关闭留言.
        assertEquals("关闭留言", ((TextView) row.findViewById(R.id.tv_article_close)).getText().toString());
        row.findViewById(R.id.tv_article_close).performClick();
        confirmDialog();
        // After the confirmed request the label flips to 开启留言. The adapter is asked again each
        // poll, because the old row view is not redrawn.
        waitUntil(() -> "开启留言".equals(((TextView) articles.getView(0, null, null).findViewById(R.id.tv_article_close)).getText().toString()));
        // ret 1 here, against the ret 0 that comment() expects, shows the server now refuses new
        // comments on this article.
        assertEquals(1, debugPost("/debug/mp/comment", "username=" + enc(USER) + "&msgid=" + msgid + "&idx=1&content=x").getInt("ret"));
    }

    // ------------------------------------------------------------------ templates

    @Test
    public void readSourceLinkIsSavedAndCorrected() throws Exception {
        login();
        // A backend user is needed besides the account; without its login the template screen does
        // not open (see templatesNeedTheBackendLogin).
        srv.wxb.addUser(MOBILE, "secret123", "小宝");
        // Logging in through the component both stores the backend login in the app and gives the
        // token used below to read the template back.
        String token = WxbHttpComponent.getInstance().login(MOBILE, "secret123").getString("token");
        function().findViewById(R.id.ll_cur_timer).performClick();
        // ll_cur_timer on the Function tab opens the template settings.
        SetTemplateActivity templates = open(SetTemplateActivity.class);
        templates.findViewById(R.id.tv_link_address).performClick();
        OrignalLinlkActivity link = open(OrignalLinlkActivity.class);
        ((EditText) link.findViewById(R.id.et_orignal_link)).setText("www.example.com/about");
        // The menu action with id 10 saves the link, then the screen finishes.
        shadowOf(link).clickMenuItem(10);
        waitUntil(link::isFinishing);
        // Read from the backend, not the screen: the template's data field is itself a JSON string
        // and is parsed again.
        JSONObject saved = call(srv.baseUrl() + "/wxb/getTemplateInfo",
                "token=" + token + "&originalUsername=" + acc.getOriginalUsername(), null);
        assertEquals("http://www.example.com/about", new JSONObject(saved.getString("data")).getString("source_url"));
    }

    @Test
    public void templatesNeedTheBackendLogin() throws Exception {
        // No backend login here: setUp cleared it, and only the account is logged in.
        login();
        function().findViewById(R.id.ll_cur_timer).performClick();
        // settle runs the main looper's pending work, so a screen started late would show up
        // below.
        settle();
        // Nothing is started; the click only shows a dialog.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("该功能需要登录微小宝账号，请先登录", message.getText().toString());
    }

    // ------------------------------------------------------------------ system notices

    @Test
    public void systemNoticesOfTheAccountAreListedAndRead() throws Exception {
        login();
        // Two notices are posted for the account on the server; the app has none until it fetches
        // them.
        debugPost("/debug/mp/notify", "username=" + enc(USER) + "&title=" + enc("原创声明审核通过") + "&content=" + enc("你的文章已通过原创审核"));
        debugPost("/debug/mp/notify", "username=" + enc(USER) + "&title=" + enc("群发成功") + "&content=" + enc("你的群发已送达"));
        // Fetches asynchronously into the local database, so the count is polled below.
        MyApplication.getNotificationList(acc.getCookie(), acc.getToken(), acc);   // as the MP login does
        // Exactly 2, because login() cleared the notices left by earlier tests.
        waitUntil(() -> DBHelper.getHelper(RuntimeEnvironment.getApplication()).getNotificationDao().countOf() == 2);
        // ll_new_timer on the Function tab opens the per-account notice overview.
        function().findViewById(R.id.ll_new_timer).performClick();
        AccountNotificationActivity accounts = open(AccountNotificationActivity.class);
        ListView lv = accounts.findViewById(R.id.lv_account_notify);
        // The account row shows its unread count.
        assertEquals("2", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_notify_counts)).getText().toString());
        // Opening the account's notices also marks them read.
        shadowOf(lv).performItemClick(0);
        NotificationListActivity notices = open(NotificationListActivity.class);
        ListView list = notices.findViewById(R.id.lv_notification_list);
        assertEquals(2, list.getAdapter().getCount());
        // The notice posted last comes first.
        assertEquals("群发成功", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_notify_title)).getText().toString());
        // Rebuilt after reading, the account row hides its count, since none are unread.
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_notify_counts).getVisibility());
    }

    @Test
    public void accountWithoutNoticesIsShownAsNotFetched() throws Exception {
        // No notice is posted, so the fetch for this account finds nothing.
        login();
        function().findViewById(R.id.ll_new_timer).performClick();
        AccountNotificationActivity accounts = open(AccountNotificationActivity.class);
        // The tip counts the logged-in accounts without notices; this test logs in one.
        assertEquals("您有1个公众号未获取到通知", ((TextView) accounts.findViewById(R.id.tv_notify_tip)).getText().toString());
        // Such accounts are left out of the list.
        assertEquals(0, accounts.<ListView>findViewById(R.id.lv_account_notify).getAdapter().getCount());
        accounts.findViewById(R.id.tv_search_notify).performClick();
        // The search link opens a screen listing the accounts that got no notices.
        NotifyStateActivity state = open(NotifyStateActivity.class);
        ListView lv = state.findViewById(R.id.lv_state_notify);
        // The row is named by the account's nickname, here 留言测试号.
        assertEquals(mp.nickname, ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_error_notify_name)).getText().toString());
    }

    // ------------------------------------------------------------------ daily send reminder

    @Test
    public void dailyReminderNotifiesAtTheChosenTime() throws Exception {
        login();
        // alarmScreen launches the app, so the switch and picker are the real settings screen.
        SendAlarmActivity alarm = alarmScreen();
        TimePicker picker = alarm.findViewById(R.id.timePicker);
        // The time is set before the switch is turned on, because turning it on schedules the
        // alarm for the picker's time.
        picker.setHour(21);
        picker.setMinute(30);
        ((Switch) alarm.findViewById(R.id.switch1)).setChecked(true);
        // Robolectric records alarms instead of firing them; this reads the one just scheduled.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) alarm.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The trigger lies in the future, so if 21:30 has already passed today it falls on the
        // next day.
        assertTrue(next.triggerAtTime > System.currentTimeMillis());
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, next.interval);
        next.operation.send();                       // the time has come
        settle();
        // The alarm's PendingIntent starts a service; Robolectric records the start without
        // running it.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocalNotifyService.class.getName(), service.getComponent().getClassName());
        // The service is built from that intent and its start command run by hand, which posts the
        // notification.
        Robolectric.buildService(LocalNotifyService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) alarm.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is posted under notification id 1.
        android.app.Notification n = shadowOf(nm).getNotification(1);
        assertEquals("群发提醒", shadowOf(n).getContentTitle().toString());
        // Tapping the notification opens the reminder settings screen.
        assertEquals(SendAlarmActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reminderSwitchedOffIsCancelled() throws Exception {
        login();
        SendAlarmActivity alarm = alarmScreen();
        Switch on = alarm.findViewById(R.id.switch1);
        // Turning it on first makes sure there is an alarm to cancel.
        on.setChecked(true);
        on.setChecked(false);
        // Turning the switch off cancels the scheduled alarm.
        assertNull(shadowOf((AlarmManager) alarm.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // A new screen reads the stored state, so an unchecked switch shows that off was saved,
        // not just shown.
        SendAlarmActivity again = Robolectric.buildActivity(SendAlarmActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.switch1)).isChecked());
    }

    // ------------------------------------------------------------------ reprint white list

    @Test
    public void accountIsPutOnTheReprintWhiteListOfAnArticle() throws Exception {
        login();
        // The partner account exists only so the search can find it by nickname; its fakeId is
        // what the article's list must keep.
        Mp.Account partner = srv.mp.addMpAccount("partner@example.com", "secret123", "转载伙伴");
        WechatMaterialAddActivity add = newMaterial();
        add.findViewById(R.id.tv_white_list).performClick();
        Intent listAsked = startedOf(ReprintWhiteListActivity.class);
        // Built from the intent the click started, so it sees the article's current white list.
        ReprintWhiteListActivity list = Robolectric.buildActivity(ReprintWhiteListActivity.class, listAsked).setup().get();
        list.findViewById(R.id.tv_white_list_add).performClick();
        Intent searchAsked = startedOf(SearchReprintAccountActivity.class);
        SearchReprintAccountActivity search = Robolectric.buildActivity(SearchReprintAccountActivity.class, searchAsked).setup().get();
        EditText key = search.findViewById(R.id.et_search_account);
        key.setText("转载伙伴");
        shadowOf(search).setCurrentFocus(key);                              // the keyboard's search key
        // The search runs from the editor action, not a button.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.lv_search_music);
        // The item listener is set once results arrive, so this waits for the first search.
        waitUntil(() -> found.getOnItemClickListener() != null);
        key.setText("无此公众号");                                           // a second search finds nothing
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The second search leaves the partner at row 0 and shows 无搜索结果 in the footer at row 1.
        waitUntil(() -> "无搜索结果".equals(((TextView) found.getAdapter().getView(1, null, found).findViewById(R.id.tv_load_more)).getText().toString()));
        // Clicking the footer must not pick an account or end the search.
        shadowOf(found).performItemClick(1);                                // its footer row
        // Picking the partner ends the search with it as result.
        shadowOf(found).performItemClick(0);
        // Handing the search result to the list screen makes it start the rights screen for that
        // account.
        shadowOf(list).receiveResult(searchAsked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Intent rightsAsked = startedOf(SetAccountJurisdictionActivity.class);
        SetAccountJurisdictionActivity rights = Robolectric.buildActivity(SetAccountJurisdictionActivity.class, rightsAsked).setup().get();
        rights.findViewById(R.id.ll_only_ads).performClick();            // 可修改文章
        // tv_sure ends the rights screen with the chosen rights as result.
        rights.findViewById(R.id.tv_sure).performClick();
        // The list screen adds the account with those rights as its one row.
        shadowOf(list).receiveResult(rightsAsked, shadowOf(rights).getResultCode(), shadowOf(rights).getResultIntent());
        ListView rows = list.findViewById(R.id.lv_white_list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        // The row's click handler changes the row and redraws it.
        row.findViewById(R.id.rl_ads_item).performClick();                // ticked, then the row is redrawn
        // The second click goes to the redrawn view, built over the old one, so the same row must
        // still be handled.
        rows.getAdapter().getView(0, row, rows).findViewById(R.id.rl_ads_item).performClick();
        // Saving ends the list screen with the white list as its result.
        shadowOf(list).clickMenuItem(10);
        // The article screen takes the list back as its own.
        shadowOf(add).receiveResult(listAsked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        add.findViewById(R.id.tv_white_list).performClick();             // the article keeps it
        // The white list travels as a JSON string in the white_list extra, holding an array under
        // the same key.
        JSONObject kept = new JSONObject(startedOf(ReprintWhiteListActivity.class).getStringExtra("white_list")).getJSONArray("white_list").getJSONObject(0);
        assertEquals(partner.fakeId, kept.getString("openid"));
        // Only the right to modify was chosen, so hiding the source stays 0.
        assertEquals(1, kept.getInt("can_modify"));
        assertEquals(0, kept.getInt("can_hide_source"));
    }

    @Test
    public void hidingTheSourceNeedsTheRightToModify() throws Exception {
        // Built directly, with no login, since the rights screen needs only the openid extra.
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), SetAccountJurisdictionActivity.class).putExtra("openid", "o1");
        SetAccountJurisdictionActivity rights = Robolectric.buildActivity(SetAccountJurisdictionActivity.class, asked).setup().get();
        // Hiding the source without the right to modify is refused with a toast.
        rights.findViewById(R.id.ll_only_vedio).performClick();
        assertEquals("需先选中可修改文章", ShadowToast.getTextOfLatestToast());
        rights.findViewById(R.id.tv_sure).performClick();
        settle();                                // ButterKnife's click debounce is let go
        // The result keeps can_hide_source at 0; -1 would mean the extra is missing.
        assertEquals(0, shadowOf(rights).getResultIntent().getIntExtra("can_hide_source", -1));
    }

    // ------------------------------------------------------------------ in-article ad slot

    @Test
    public void smartAdSlotIsChosenInTheEditorAndSaved() throws Exception {
        login();
        mp.publisherStatus = 1;                                           // the account is a publisher (流量主)
        // editor() opens the body editor of a new material.
        WechatMaterialContentActivity editor = editor();
        // The ads entry of the 更多 panel starts the ad-slot screen.
        more(editor).getView().findViewById(R.id.tv_more_ads).performClick();
        Intent asked = startedOf(ChangeAdsCategoryActivity.class);
        ChangeAdsCategoryActivity ads = Robolectric.buildActivity(ChangeAdsCategoryActivity.class, asked).setup().get();
        ListView categories = ads.findViewById(R.id.lv_help);
        // Seven categories and a get_ad_setting request mean both the category list and the
        // account's current setting have been asked for.
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 7
                && srv.requests().toString().contains("action=get_ad_setting"));
        settle();                                                         // the account's current setting shown
        // The mode button opens a popup window, which settle lets appear.
        ads.findViewById(R.id.tv_ads_mode).performClick();
        settle();
        // Choosing tv_picture in the popup sets the mode the server stores as 2, as checked below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_picture).performClick();
        // ll_all_ads selects all categories, which is why seven are saved.
        ads.findViewById(R.id.ll_all_ads).performClick();
        // The save menu action posts the setting, then the screen finishes.
        shadowOf(ads).clickMenuItem(10);
        waitUntil(ads::isFinishing);
        // get_ad_setting is read back through mpCall, which adds the token with & because the path
        // already has a query.
        JSONObject setting = mpCall("/mp/merchant/ad_seller_manager?action=get_ad_setting", null).getJSONObject("advert_setting");
        assertEquals(2, setting.getInt("insert_ad_mode"));
        assertEquals(7, setting.getJSONArray("categories_list").length());
        // The result goes back to the editor, which keeps the chosen mode in insert_ad_mode.
        shadowOf(editor).receiveResult(asked, shadowOf(ads).getResultCode(), shadowOf(ads).getResultIntent());
        assertEquals(2, editor.insert_ad_mode);
    }

    @Test
    public void adSlotNeedsACategory() throws Exception {
        login();
        mp.publisherStatus = 1;
        // Built with no intent; the saved setting has no category yet.
        ChangeAdsCategoryActivity ads = Robolectric.buildActivity(ChangeAdsCategoryActivity.class).setup().get();
        waitUntil(() -> ads.<ListView>findViewById(R.id.lv_help).getAdapter() != null);
        // Saving with no category is refused with a toast, and the screen stays open.
        shadowOf(ads).clickMenuItem(10);
        assertEquals("请选择广告类目", ShadowToast.getTextOfLatestToast());
        assertFalse(ads.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private void login() throws Exception {
        // A fresh account on the server for each test, with the shared password every helper logs
        // in with.
        mp = srv.mp.addMpAccount(USER, "secret123", "留言测试号");
        // Both flags are set before loginMp, so the login and later screens see them.
        mp.scan = false;
        mp.serviceType = 2;
        // Clearing notices keeps the notice counts of one test from adding to the next.
        DBHelper.getHelper(RuntimeEnvironment.getApplication()).getNotificationDao().deleteBuilder().delete();   // the database outlives a test
        // Sets acc, whose token and cookie mpCall needs.
        acc = loginMp(srv, mp, USER, "secret123");
        // The head image is saved as logo_ plus the account's fakeId, the file name the account's
        // avatar is read from.
        OutputStream logo = RuntimeEnvironment.getApplication().openFileOutput("logo_" + mp.fakeId, Context.MODE_PRIVATE);
        InputStream head = new URL(srv.baseUrl() + "/mp/misc/getheadimg?fakeid=" + mp.fakeId).openStream();   // as the login keeps it
        // Copied one byte at a time until read returns -1 at the end of the stream.
        for (int b; (b = head.read()) >= 0; ) logo.write(b);
        logo.close();
    }

    /** The Function tab of the home screen, reached from the launcher. */
    private FunctionActivity function() throws Exception {
        // tab("func") gives the Function tab's activity.
        return (FunctionActivity) tab("func");
    }

    /** Function tab -> 留言管理 -> the first article's comments. */
    private ArticleCommentActivity commentScreen() throws Exception {
        // Each call starts again from the Function tab.
        function().findViewById(R.id.ll_all_timer0).performClick();
        ListAdapter articles = articles(open(MessageManageActivity.class));
        // ll_article_manage_2 on article row 0 opens that article's comments.
        articles.getView(0, null, null).findViewById(R.id.ll_article_manage_2).performClick();
        ArticleCommentActivity comments = open(ArticleCommentActivity.class);
        // A list with rows and no footer means loading has ended; a footer stays while a page is
        // loading.
        waitUntil(() -> comments.<ListView>findViewById(R.id.FLM_list).getAdapter().getCount() > 0
                && comments.<ListView>findViewById(R.id.FLM_list).getFooterViewsCount() == 0);
        return comments;
    }

    /** The article rows of the comment manager, once loaded. */
    private static ListAdapter articles(MessageManageActivity manage) throws Exception {
        // The pull-to-refresh view wraps the real ListView, which is what holds the adapter.
        ListView list = ((PullToRefreshListView) manage.findViewById(R.id.plv_article_manage)).getRefreshableView();
        // A one-slot array, because the lambda below cannot assign a local variable.
        ListAdapter[] a = new ListAdapter[1];
        // Once headers or footers are added the list holds a HeaderViewListAdapter; unwrapping it
        // gives only the article rows, so index 0 is the first article.
        waitUntil(() -> (a[0] = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter()).getCount() > 0);
        return a[0];
    }

    /** Side menu avatar -> the account's settings -> 群发提醒. */
    private SendAlarmActivity alarmScreen() throws Exception {
        // Launches the app from the start, so the reminder screen is reached as a user would.
        Activity main = StartProgram.launch();
        // The account avatar opens the account's settings.
        main.findViewById(R.id.func_gzh_avatar).performClick();
        open(SettingActivity.class).findViewById(R.id.ll_setting_alarm).performClick();
        return open(SendAlarmActivity.class);
    }

    /** A new WeChat material (Function tab -> 微信素材 -> 新建). */
    private WechatMaterialAddActivity newMaterial() throws Exception {
        function().findViewById(R.id.ll_weixin_material).performClick();
        WechatActivity wechat = open(WechatActivity.class);
        // The add button may not exist or be shown until the material list has loaded.
        waitUntil(() -> wechat.findViewById(R.id.add_material_btn) != null && wechat.findViewById(R.id.add_material_btn).isShown());
        wechat.findViewById(R.id.add_material_btn).performClick();
        return open(WechatMaterialAddActivity.class);
    }

    /** The body editor of a new WeChat material. */
    private WechatMaterialContentActivity editor() throws Exception {
        // The content tab opens the body editor.
        newMaterial().findViewById(R.id.tv_tab_content).performClick();
        return open(WechatMaterialContentActivity.class);
    }

    /** The editor's "更多" panel, opened from its tool bar. */
    private static FragEditMoreFragment more(WechatMaterialContentActivity editor) throws Exception {
        // The template button opens the 更多 panel.
        editor.findViewById(R.id.iv_edit_templete).performClick();
        // The panel is added after a delay, so the main looper is run 300 ms ahead before
        // settling.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        settle();
        // The panel is found among the fragments by type; none means the click opened nothing.
        for (android.support.v4.app.Fragment f : editor.getSupportFragmentManager().getFragments())
            if (f instanceof FragEditMoreFragment) return (FragEditMoreFragment) f;
        throw new AssertionError("no 更多 panel");
    }

    private void comment(long msgid, String content) throws Exception {
        // Posts a fan comment on article 1 of the send; ret 0 means it was taken.
        assertEquals(0, debugPost("/debug/mp/comment", "username=" + enc(USER) + "&msgid=" + msgid + "&idx=1&openid=fan1&content=" + enc(content)).getInt("ret"));
    }

    /** The comments of the first article of a send, as the platform lists them (type 0 all, 1 selected). */
    private JSONArray comments(long msgid, int type) throws Exception {
        // comment_list is a JSON string, not an object, so it is parsed again below. The thread id
        // is msgid * 10 + 1, as in the pin test.
        String list = mpCall("/mp/misc/appmsgcomment?action=list_comment&begin=0&count=20&type=" + type + "&comment_id=" + (msgid * 10 + 1), null).getString("comment_list");
        return new JSONObject(list).getJSONArray("comment");
    }

    /** A news material with one article, sent to the fans; returns the send's id. */
    private long sendNews(String title) throws Exception {
        // Creates a one-article news material; its content holds the title so each article is told
        // apart.
        long appmsg = mpCall("/mp/cgi-bin/operate_appmsg?sub=create", "count=1&title0=" + enc(title) + "&content0="
                + enc("<p>正文：" + title + "</p>")).getLong("appMsgId");
        // Type 10 sends the material; the returned msgid identifies its comments.
        return mpCall("/mp/cgi-bin/masssend", "type=10&appmsgid=" + appmsg).getLong("msgid");
    }

    private JSONObject mpCall(String path, String form) throws Exception {
        // Adds the token with ? or &, so a path like /mp/misc/appmsgcomment gets ?token= and one
        // with a query gets &token=. A null form makes the call without one.
        return call(srv.baseUrl() + path + (path.contains("?") ? "&" : "?") + "token=" + acc.getToken(), form, acc.getCookie());
    }

    private JSONObject debugPost(String path, String form) throws Exception {
        // Debug calls go straight to the server, with neither token nor cookie.
        return call(srv.baseUrl() + path, form, null);
    }
}
