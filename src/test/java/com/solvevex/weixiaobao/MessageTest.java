/*
 * Robolectric tests that drive the app's message tab, chat, phrase, mass-send, fan and tag screens
 * against a local HTTP server started from StandInServer. setUp clears the database and the app's
 * static login state, starts a fresh server, registers one MP account and one fan, and keeps the
 * fan's map and openid. Each test seeds server-side messages or fans, opens screens through the
 * private helpers, waits for asynchronous loads with waitUntil, and then checks either the views
 * or the server's own data. The helpers `open`, `clickRow` and `answerDialog` follow the app's
 * navigation by taking the intent or dialog each tap produced, so calls must follow the order the
 * screens appear in.
 */
package com.solvevex.weixiaobao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.activity.AccountMessageActivity;
import com.solvevex.weixiaobao.activity.AuthorChatActivity;
import com.solvevex.weixiaobao.activity.AuthorFansInfoActivity;
import com.solvevex.weixiaobao.activity.AuthorInfiniteMessageActivity;
import com.solvevex.weixiaobao.activity.FansMessageActivity;
import com.solvevex.weixiaobao.activity.MessageActivity;
import com.solvevex.weixiaobao.activity.MessageHistoryActivity;
import com.solvevex.weixiaobao.activity.MessageHistoryDetailActivity;
import com.solvevex.weixiaobao.activity.PhraseActivity;
import com.solvevex.weixiaobao.activity.PhraseAddActivity;
import com.solvevex.weixiaobao.activity.PhraseManageActivity;
import com.solvevex.weixiaobao.activity.SearchCollectMsgActivity;
import com.solvevex.weixiaobao.activity.SearchFansActivity;
import com.solvevex.weixiaobao.activity.SelectAuthorFansActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.func.AddFansTagActivity;
import com.solvevex.weixiaobao.func.FansManageActivity;
import com.solvevex.weixiaobao.func.InfiniteMessageActivity;
import com.solvevex.weixiaobao.func.SaveMessageListActivity;
import com.solvevex.weixiaobao.func.SelectFansActivity;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;

import standin.Mp;
import standin.StandInServer;
import standin.StartProgram;

import static com.solvevex.weixiaobao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab, each case started from the program's start, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Login name of the MP account registered in setUp. The same key addresses that account in
     * every fanSends and addFan call and in the authorize request of loginWxb.
     */
    private static final String MP_USER = "msg@test.com";
    /**
     * Server for the current test. A new one is started in setUp and stopped in tearDown, so no
     * fans, messages or tags carry over between tests.
     */
    private StandInServer srv;
    /**
     * Server-side record of the registered MP account. Tests set flags on it before logging in,
     * and its originalUsername and fakeId feed request URLs.
     */
    private Mp.Account mp;
    /**
     * Live map the server holds for the first fan. Assertions read user_remark and user_group_id
     * from it to see what the app changed on the server.
     */
    private Map<String, Object> fan;
    private String openid;
    /**
     * Set only by loginMp. Tests that never log in to the MP account leave it null, so they must
     * not touch its token or cookie.
     */
    private Account account;

    @Before
    public void setUp() throws Exception {
        // the app's database helper, current account and 微小宝 login are statics that outlive a test
        DBHelper db = DBHelper.getHelper(RuntimeEnvironment.getApplication());
        // All three DAO tables are emptied so that accounts and messages saved by an earlier test
        // cannot show up as rows in this one.
        db.getAccountDao().deleteBuilder().delete();
        db.getMessageDao().deleteBuilder().delete();
        db.getFakeMessageDao().deleteBuilder().delete();
        // The explicit cast picks the Account overload of setCurrentAccount for a null argument.
        WebchatComponent.setCurrentAccount((Account) null);
        WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());
        // Started before the property below is set, because the property's value comes from the
        // started server's baseUrl.
        srv = StandInServer.start(0);
        // Set before any activity is built in the test body, so every screen created afterwards
        // sees this run's server address.
        System.setProperty("weixiaobao.server", srv.baseUrl());
        mp = srv.mp.addMpAccount(MP_USER, "secret1", "小宝测试号");
        // Flag set on the registered account before any login happens.
        mp.scan = false;
        fan = srv.mp.addFan(MP_USER, "小明", 1, "广东", "深圳");
        // The generated openid is the key the tests use to send messages as this fan and to check
        // intents and URLs.
        openid = (String) fan.get("user_openid");
    }

    @After
    public void tearDown() {
        // Only the server is stopped here; the database and static login state are reset at the
        // start of the next test instead.
        srv.stop();
    }

    /** A fan's message is fetched into the list; the reply typed in the chat reaches the fan. */
    @Test
    public void readAndReplyThroughMp() throws Exception {
        srv.mp.fanSends(MP_USER, openid, "你好，在吗", 1);
        // conversations(false, 1) logs in unverified, pulls the list and waits for one row. The
        // tapped row's intent is then built into the chat screen.
        ChatActivity chat = (ChatActivity) open(clickRow(conversations(false, 1), 0));
        ListView talk = (ListView) chat.findViewById(R.id.lv_messages);
        // The fan's single message must be loaded before sending, so that the reply's arrival can
        // be counted as the second row.
        waitUntil(() -> rows(talk) == 1);
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        chat.findViewById(R.id.iv_send).performClick();           // nothing typed: refused
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        input.setText("您好，请问有什么可以帮您？");
        chat.findViewById(R.id.iv_send).performClick();
        // An emptied input field is the first sign that the send was accepted, but the sent
        // message reaches the list only after the looper is advanced below.
        waitUntil(() -> input.getText().length() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // the chat's 5-second sync
        waitUntil(() -> rows(talk) == 2);
        // Index 1 checks that the reply is listed after the fan's message, not just somewhere in
        // the list.
        assertEquals("您好，请问有什么可以帮您？", text(talk, 1, R.id.msg_content));
    }

    /** An authorized account's fans are read and answered through the backend; the fan gets a remark. */
    @Test
    public void replyThroughBackendForAuthorizedAccount() throws Exception {
        // The returned map is the server's record of this message. It is kept so its date_time can
        // be rewritten later in the test.
        Map<String, Object> asked = srv.mp.fanSends(MP_USER, openid, "活动什么时候开始？", 1);
        // authorize=true links the MP account to the 微小宝 user, so conversations(true, 1) loads
        // without a pull and the chat opened is AuthorChatActivity.
        loginWxb(true);
        ListView lv = conversations(true, 1);
        assertEquals("活动什么时候开始？", text(lv, 0, R.id.message_content));
        AuthorChatActivity chat = (AuthorChatActivity) open(clickRow(lv, 0));
        // The pull-to-refresh wrapper is unwrapped because rows() and text() work on the inner
        // ListView.
        ListView talk = ((PullToRefreshListView) chat.findViewById(R.id.lv_messages)).getRefreshableView();
        waitUntil(() -> rows(talk) == 1);
        // the emoji panel's delete key takes back a typed "]" that closes no emoji code
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        chat.findViewById(R.id.btn_face).performClick();
        // Running the main looper lets the emoji panel finish laying out before its first page is
        // read from vp_contains.
        ShadowLooper.idleMainLooper();
        input.setText("好]");
        // Position 2 is the end of the two-character text, so the delete key acts on the "]".
        input.setSelection(2);
        GridView faces = (GridView) ((ViewGroup) chat.findViewById(R.id.vp_contains)).getChildAt(0);
        // The last cell of the first emoji page is tapped, and the expected result shows that this
        // cell deletes.
        faces.performItemClick(null, faces.getAdapter().getCount() - 1, 0);
        assertEquals("好", input.getText().toString());
        input.setText("明天上午十点");
        chat.findViewById(R.id.iv_send).performClick();
        waitUntil(() -> rows(talk) == 2);
        assertEquals("明天上午十点", text(talk, 1, R.id.msg_content));
        // a quick answer carries the question's second: reopened, the chat still shows it under the question
        asked.put("date_time", TestSupport.call(srv.baseUrl() + "/wxb/getFansMessageAction", "token=" + srv.wxb.tokenFor("13800000001")
                + "&originalUsername=" + mp.originalUsername + "&openid=" + openid + "&minId=0", null)
                .getJSONArray("data").getJSONObject(0).getLong("msg_create_time"));
        // The conversation row is tapped again to build a fresh chat screen that reloads from the
        // server with the rewritten timestamp.
        ListView again = ((PullToRefreshListView) open(clickRow(lv, 0)).findViewById(R.id.lv_messages)).getRefreshableView();
        waitUntil(() -> rows(again) == 2);
        assertEquals("明天上午十点", text(again, 1, R.id.msg_content));
        // Menu item ids are used here, not positions; the comment on each call names the entry.
        shadowOf(chat).clickMenuItem(0);                           // 个人信息
        AuthorFansInfoActivity info = (AuthorFansInfoActivity) open(shadowOf(chat).getNextStartedActivity());
        // The info screen fills in the nickname asynchronously, so the wait ends only once the
        // server's nickname is shown.
        waitUntil(() -> "小明".equals(((TextView) info.findViewById(R.id.nick_name)).getText().toString()));
        shadowOf(info).clickMenuItem(10);                          // 保存 with no remark: refused
        assertEquals("请输入备注名", ShadowToast.getTextOfLatestToast());
        EditText remark = (EditText) info.findViewById(R.id.sign_name);
        // Focus is given to the field before typing, as when a user taps it, so the save path sees
        // the remark field focused.
        shadowOf(info).setCurrentFocus(remark);                    // the user taps the field
        remark.setText("老客户");
        shadowOf(info).clickMenuItem(10);
        // The screen finishing is taken as the save completing. The server's fan map is then
        // checked directly.
        waitUntil(info::isFinishing);
        assertEquals("老客户", fan.get("user_remark"));
    }

    /** A phrase is added from the chat's phrase list, picked into the reply, then deleted. */
    @Test
    public void quickReplyPhrases() throws Exception {
        srv.mp.fanSends(MP_USER, openid, "在吗", 1);
        loginWxb(false);
        // loginWxb(false) creates the 微小宝 user without authorizing the MP account, so the chat
        // opened is still ChatActivity.
        ChatActivity chat = (ChatActivity) open(clickRow(conversations(false, 1), 0));
        chat.findViewById(R.id.phrase).performClick();
        Intent toPhrases = shadowOf(chat).getNextStartedActivity();
        // The phrase list is built with a kept controller instead of open(), because the test
        // later pauses and resumes this same instance.
        ActivityController<PhraseActivity> list = Robolectric.buildActivity(PhraseActivity.class, toPhrases).setup();
        PhraseActivity phrases = list.get();
        phrases.findViewById(R.id.add_phrase).performClick();
        PhraseAddActivity add = (PhraseAddActivity) open(shadowOf(phrases).getNextStartedActivity());
        shadowOf(add).clickMenuItem(1);                            // 保存 with nothing written: refused
        assertEquals("请输入常用语内容", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_phrase_content)).setText("欢迎关注，稍后回复您");
        shadowOf(add).clickMenuItem(1);
        // The add screen finishing marks the phrase as stored. The list screen only shows it after
        // the resume below.
        waitUntil(add::isFinishing);
        list.pause().resume();                                     // back on the list: it reloads
        ListView lv = (ListView) phrases.findViewById(R.id.phrase_list);
        waitUntil(() -> rows(lv) == 1);
        // The row's view is passed as the click target so the list's item listener gets a real
        // row; the phrase list then sets a result intent.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        // Robolectric does not deliver results between separately built activities. The phrase
        // list's result intent is passed to the chat as the reply to the very intent that opened
        // the list.
        shadowOf(chat).receiveResult(toPhrases, Activity.RESULT_OK, shadowOf(phrases).getResultIntent());
        assertEquals("欢迎关注，稍后回复您", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
        chat.findViewById(R.id.phrase).performClick();
        // The second opening goes through open(), since this instance is never paused or resumed.
        PhraseActivity again = (PhraseActivity) open(shadowOf(chat).getNextStartedActivity());
        shadowOf(again).clickMenuItem(0);                          // 管理
        PhraseManageActivity manage = (PhraseManageActivity) open(shadowOf(again).getNextStartedActivity());
        ListView ml = (ListView) manage.findViewById(R.id.phrase_list);
        waitUntil(() -> rows(ml) == 1);
        shadowOf(manage).clickMenuItem(0);                         // 编辑: reloaded with delete buttons
        // The wait is repeated because the edit entry reloads the list; the delete button is read
        // only from the reloaded rows.
        waitUntil(() -> rows(ml) == 1);
        ml.getAdapter().getView(0, null, ml).findViewById(R.id.delete_phrase).performClick();
        // Zero rows after the delete tap means the phrase is gone from the managed list.
        waitUntil(() -> rows(ml) == 0);
    }

    /** "全部标为已读" in the tab's "more" menu clears the unread count of every conversation. */
    @Test
    public void markAllRead() throws Exception {
        srv.mp.fanSends(MP_USER, openid, "第一条", 1);
        ListView lv = conversations(false, 1);
        // The badge reads "1" for the one unread message sent at the start of the test.
        assertEquals("1", text(lv, 0, R.id.new_number));
        // The list's context is the message tab activity, whose "more" button opens the popup that
        // menu() reads.
        menu((Activity) lv.getContext(), R.id.ll_msg_read);
        // Once everything is marked read, the badge's text is empty. The next line also requires
        // the view to be hidden, not just blank.
        waitUntil(() -> "".equals(text(lv, 0, R.id.new_number)));
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.new_number).getVisibility());
    }

    /** The current account is deleted while its conversations are listed: the rows are still drawn. */
    @Test
    public void conversationRowsAreDrawnWithoutACurrentAccount() throws Exception {
        srv.mp.fanSends(MP_USER, openid, "还在吗", 1);
        // The list is loaded first, so the rows drawn after the account is cleared come from data
        // already in the adapter.
        ListView lv = conversations(false, 1);
        WebchatComponent.setCurrentAccount((Account) null);          // as deleting the current account does
        // text() calls getView with no recycled view, so this builds a fresh row while there is no
        // current account.
        assertEquals("还在吗", text(lv, 0, R.id.message_content));
    }

    /** A mistake: "全部标为已读" with no official account logged in asks to log one in first. */
    @Test
    public void markAllReadWithoutAccountAsksToLogIn() throws Exception {
        // Only the tab is opened. With no MP login, the tab has no current account when the menu
        // is used.
        MessageActivity tab = (MessageActivity) TestSupport.tab("msg");
        // Any dialog shown during startup is remembered, so the wait below only ends on a new one.
        Dialog before = ShadowDialog.getLatestDialog();            // a dialog of the start, if any
        menu(tab, R.id.ll_msg_read);
        // The new dialog must be both different from the remembered one and showing before its
        // message is read.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您还没有登录公众号，请先登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_message)).getText().toString());
    }

    /** Recent messages are switched on and kept; a fan's picture is saved, found by search and opened. */
    @Test
    public void recentAndSavedMessages() throws Exception {
        MessageActivity tab = messageTab(false);
        // setUp resets state, so this dialog appears after each fresh MP login; the tests that
        // open the tab answer it before doing anything else.
        answerDialog("忽略");
        menu(tab, R.id.ll_msg_history);
        // The history entry first asks for consent. The started history intent is taken after the
        // answer and opened only after new messages exist.
        answerDialog("开启");                                  // keep the fans' pictures and voices
        Intent toHistory = shadowOf(tab).getNextStartedActivity();
        srv.mp.fanSends(MP_USER, openid, "看看这张图", 1);
        // Type 2 with empty text is the message that later appears in the saved list and as the
        // second row of the detail view.
        srv.mp.fanSends(MP_USER, openid, "", 2);
        PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.plv_messages_list);
        list.setRefreshing();
        // Both messages come from one fan, so they form a single conversation row.
        waitUntil(() -> rows(list.getRefreshableView()) == 1);
        MessageHistoryActivity history = (MessageHistoryActivity) open(toHistory);
        ListView kept = ((PullToRefreshListView) history.findViewById(R.id.plv_messages_list)).getRefreshableView();
        // No wait is needed here because open() has already idled the main looper after building
        // the history screen.
        assertEquals(1, rows(kept));
        MessageHistoryDetailActivity detail = (MessageHistoryDetailActivity) open(clickRow(kept, 0));
        // The detail screen lists the two messages of that single conversation.
        assertEquals(2, rows(((PullToRefreshListView) detail.findViewById(R.id.plv_messages_list)).getRefreshableView()));
        shadowOf(history).clickMenuItem(20);                        // the saved messages
        SaveMessageListActivity saved = (SaveMessageListActivity) open(shadowOf(history).getNextStartedActivity());
        ListView savedRows = (ListView) saved.findViewById(R.id.sah_list);
        // No save step is taken in the test: the row exists only because turning history on keeps
        // such messages on its own.
        waitUntil(() -> rows(savedRows) == 1);      // the picture was saved by itself
        assertEquals("[图片]", text(savedRows, 0, R.id.message_content));
        shadowOf(saved).clickMenuItem(10);
        SearchCollectMsgActivity search = (SearchCollectMsgActivity) open(shadowOf(saved).getNextStartedActivity());
        EditText key = (EditText) search.findViewById(R.id.et_article_search);
        ListView found = (ListView) search.findViewById(R.id.lv_search_result);
        shadowOf(search).setCurrentFocus(key);
        // An empty key must not start a search. A footer, which rows() discounts, would be the
        // visible sign that one had started.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);          // nothing typed: no search
        assertEquals(0, found.getFooterViewsCount());
        key.setText("这张图");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> rows(found) == 1);
        assertEquals("看看这张图", text(found, 0, R.id.message_content));
        Intent toChat = clickRow(found, 0);                         // the fan who wrote it
        // The found row leads back to a chat with the fan, identified by the "id" extra.
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals(openid, toChat.getStringExtra("id"));
    }

    /** One text to the fans who wrote in the last 48 hours, picked from the kept messages. */
    @Test
    public void oneMessageToManyFans() throws Exception {
        // A second fan, so the picker below has exactly two rows and the send counts two
        // successes.
        Map<String, Object> other = srv.mp.addFan(MP_USER, "小红", 2, "浙江", "杭州");
        srv.mp.fanSends(MP_USER, openid, "在吗", 1);
        srv.mp.fanSends(MP_USER, (String) other.get("user_openid"), "你好", 1);
        // Two fans who each wrote once give two conversation rows.
        ListView lv = conversations(false, 2);
        Activity tab = (Activity) lv.getContext();
        menu(tab, R.id.ll_msg_allsend);
        InfiniteMessageActivity send = (InfiniteMessageActivity) open(shadowOf(tab).getNextStartedActivity());
        ((EditText) send.findViewById(R.id.et_infinite_content)).setText("本周六店庆，全场八折");
        // Text alone is not enough to send: a recipient choice is also required, checked by this
        // toast.
        send.findViewById(R.id.tv_infinite_send).performClick();   // nobody picked yet: refused
        assertEquals("请选择群发对象", ShadowToast.getTextOfLatestToast());
        send.findViewById(R.id.ll_infinite_select).performClick();
        Intent toPicker = shadowOf(send).getNextStartedActivity();
        SelectFansActivity picker = (SelectFansActivity) open(toPicker);
        ListView fans = (ListView) picker.findViewById(R.id.lv_weixin_ads);
        assertEquals(2, rows(fans));
        // Each getView call builds a fresh row for position i, and the select area's click marks
        // that fan in the picker's adapter state.
        for (int i = 0; i < 2; i++) {
            fans.getAdapter().getView(i, null, fans).findViewById(R.id.ll_item_fans_select).performClick();
        }
        shadowOf(picker).clickMenuItem(10);                         // 确定
        shadowOf(send).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("已选择2位粉丝", ((TextView) send.findViewById(R.id.tv_infinite_fans)).getText().toString());
        send.findViewById(R.id.tv_infinite_send).performClick();
        TextView progress = (TextView) send.findViewById(R.id.tv_infinite_progress);
        waitUntil(() -> progress.getText().toString().startsWith("发送完成"));
        // "成功2人" matches the two picked fans, with none failing.
        assertEquals("发送完成：成功2人，失败0人", progress.getText().toString());
    }

    /** The unlimited message's rule: an authorized account sends through the backend, only to fans who wrote in the last 48 hours. */
    @Test
    public void unlimitedMessageOfAuthorizedAccountSkipsSilentFans() throws Exception {
        // Third fan in total. Its only message is back-dated, so the backend should not count it
        // among recent writers.
        Map<String, Object> silent = srv.mp.addFan(MP_USER, "老粉丝", 2, "江苏", "南京");
        srv.mp.fanSends(MP_USER, openid, "在吗", 1);
        srv.mp.fanSends(MP_USER, (String) silent.get("user_openid"), "上周的消息", 1)
                .put("date_time", System.currentTimeMillis() / 1000 - 3 * 86400);
        loginWxb(true);
        // Two conversation rows are still listed, as the back-dated message remains a
        // conversation.
        ListView lv = conversations(true, 2);
        Activity tab = (Activity) lv.getContext();
        menu(tab, R.id.ll_msg_allsend);
        AuthorInfiniteMessageActivity send = (AuthorInfiniteMessageActivity) open(shadowOf(tab).getNextStartedActivity());
        send.findViewById(R.id.ll_infinite_select).performClick();
        Intent toUndo = shadowOf(send).getNextStartedActivity();
        // Built with open() and typed only as Activity, since the screen's class is read from the
        // intent the app built.
        Activity undo = open(toUndo);                               // a fan ticked, then, drawn again, unticked
        ListView once = (ListView) undo.findViewById(R.id.lv_weixin_ads);
        // Only the fan who wrote recently is offered, so one row.
        waitUntil(() -> rows(once) == 1);
        for (int i = 0; i < 2; i++) {
            // Position 0 is tapped twice through fresh row views: the first tap selects the fan
            // and the second unselects it.
            once.getAdapter().getView(0, null, once).findViewById(R.id.ll_item_fans_select).performClick();
        }
        shadowOf(undo).clickMenuItem(10);
        shadowOf(send).receiveResult(toUndo, Activity.RESULT_OK, shadowOf(undo).getResultIntent());
        // With nobody left selected, the label returns to the app's default "choose" string.
        assertEquals(send.getString(R.string.tab_infinite_choose), ((TextView) send.findViewById(R.id.tv_infinite_fans)).getText().toString());
        send.findViewById(R.id.ll_infinite_select).performClick();
        Intent toPicker = shadowOf(send).getNextStartedActivity();
        SelectAuthorFansActivity picker = (SelectAuthorFansActivity) open(toPicker);
        ListView fans = (ListView) picker.findViewById(R.id.lv_weixin_ads);
        // The second picker again lists only 小明, confirming the 48-hour filter.
        waitUntil(() -> rows(fans) == 1);
        assertEquals("小明", text(fans, 0, R.id.fans_nickname));
        picker.findViewById(R.id.ll_add_material_btn).performClick();   // 全选
        shadowOf(picker).clickMenuItem(10);
        shadowOf(send).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The select-all button yields the "全部粉丝" label instead of a count.
        assertEquals("全部粉丝", ((TextView) send.findViewById(R.id.tv_infinite_fans)).getText().toString());
        ((EditText) send.findViewById(R.id.et_infinite_content)).setText("新品上架");
        send.findViewById(R.id.tv_infinite_send).performClick();
        TextView progress = (TextView) send.findViewById(R.id.tv_infinite_progress);
        waitUntil(() -> progress.getText().toString().startsWith("发送完成"));
        // One success: the silent fan is not sent to even though "全部粉丝" was chosen.
        assertEquals("发送完成：成功1人，失败0人", progress.getText().toString());
    }

    /** A fan found by search gets a remark, the star tag, and goes into the blacklist. */
    @Test
    public void searchTagBlacklistAndRemarkAFan() throws Exception {
        MessageActivity tab = messageTab(false);
        answerDialog("忽略");
        // Switches the tab to its fans page, whose pull list lv_help must load the single fan
        // before searching.
        tab.findViewById(R.id.message_bar_fans).performClick();
        ListView all = ((PullToRefreshListView) tab.findViewById(R.id.lv_help)).getRefreshableView();
        waitUntil(() -> rows(all) == 1);
        ListView found = searchFans(tab, "小明");
        FansInfoActivity info = (FansInfoActivity) open(clickRow(found, 0));
        ((EditText) info.findViewById(R.id.et_fans_info_remark)).setText("老朋友");
        shadowOf(info).clickMenuItem(10);                            // 保存
        // Saving is asynchronous, so the wait watches the server's fan map instead of the screen.
        waitUntil(() -> "老朋友".equals(fan.get("user_remark")));
        info.findViewById(R.id.tv_fans_info_set_tag).performClick();
        AddFansTagActivity tags = (AddFansTagActivity) open(shadowOf(info).getNextStartedActivity());
        // Confirming without a change is refused with the toast checked next, and the screen stays
        // open.
        shadowOf(tags).clickMenuItem(10);                            // 确定 with nothing changed
        assertEquals("标签未改变", ShadowToast.getTextOfLatestToast());
        tags.findViewById(R.id.ll_fans_startag).performClick();
        shadowOf(tags).clickMenuItem(10);
        waitUntil(tags::isFinishing);
        // After the star tag is chosen, the fan's group list on the server is exactly [2].
        assertEquals("[2]", String.valueOf(fan.get("user_group_id")));
        // The button's label flips to the remove-from-blacklist text once blacklisting succeeds.
        info.findViewById(R.id.tv_fans_info_black).performClick();
        answerDialog("确定");
        waitUntil(() -> "移出黑名单".equals(((TextView) info.findViewById(R.id.tv_fans_info_black)).getText().toString()));
        // Blacklisting appends 1 to the existing group list instead of replacing it.
        assertEquals("[2, 1]", String.valueOf(fan.get("user_group_id")));
    }

    /** A fan the admin tags on the MP web after the fan list came is still found by search. */
    @Test
    public void fanTaggedOnTheWebIsFoundBySearch() throws Exception {
        MessageActivity tab = messageTab(false);
        answerDialog("忽略");
        tab.findViewById(R.id.message_bar_fans).performClick();
        ListView all = ((PullToRefreshListView) tab.findViewById(R.id.lv_help)).getRefreshableView();
        waitUntil(() -> rows(all) == 1);
        // Request URL for the MP tag endpoint, authenticated by the logged-in account's token and
        // cookie as the MP web would send them.
        String web = srv.baseUrl() + "/mp/cgi-bin/user_tag?f=json&token=" + account.getToken() + "&action=";
        // The group name is URL-encoded because it is Chinese text in a form body. The response's
        // group_id is the new tag.
        int tag = TestSupport.call(web + "create_group", "group_name=" + TestSupport.enc("老顾客"), account.getCookie()).getInt("group_id");
        // Tags the fan on the server only after the app has loaded its fan list, so the app's list
        // no longer matches the server.
        TestSupport.call(web + "batch_set_tag", "user_openid_list=" + openid + "&groupid_list=" + tag, account.getCookie());
        ListView found = searchFans(tab, "小明");
        assertEquals("小明", text(found, 0, R.id.fans_nickname));
    }

    /** The current account is deleted while found fans are listed: a reused row shows and acts on its own fan. */
    @Test
    public void foundFanRowsAreBoundWithoutACurrentAccount() throws Exception {
        // A second fan whose name also contains "小", so the broader search below returns two rows.
        srv.mp.addFan(MP_USER, "小刚", 1, "广东", "深圳");
        MessageActivity tab = messageTab(false);
        answerDialog("忽略");
        ListView found = searchFans(tab, "小明");
        // searchFans returns the result list, whose context is the search screen.
        Activity search = (Activity) found.getContext();
        ((EditText) search.findViewById(R.id.et_article_search)).setText("小");
        ((EditText) search.findViewById(R.id.et_article_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the first search waited for one row; the wait here needs both matches.
        waitUntil(() -> rows(found) == 2);
        String first = text(found, 0, R.id.fans_nickname);
        found.getAdapter().getView(0, null, found).findViewById(R.id.tv_fans_move).performClick();
        // The open_id extra sent by row 0's tag button while the account was still set is the
        // reference for later.
        String firstId = shadowOf(search).getNextStartedActivity().getStringExtra("open_id");
        // A row view built for position 1, reused below as the recycled view for position 0.
        View reused = found.getAdapter().getView(1, null, found);
        WebchatComponent.setCurrentAccount((Account) null);          // as deleting the current account does
        // Rebinding the recycled row to position 0 must replace every field left over from
        // position 1.
        View row = found.getAdapter().getView(0, reused, found);
        assertEquals(first, ((TextView) row.findViewById(R.id.fans_nickname)).getText().toString());
        row.findViewById(R.id.tv_fans_move).performClick();           // 标签
        // The tag button of the rebound row must send row 0's fan id, not the one from position 1.
        assertEquals(firstId, shadowOf(search).getNextStartedActivity().getStringExtra("open_id"));
    }

    /** A fan tag is created (not twice under one name), opened, renamed and deleted. */
    @Test
    public void fanTags() throws Exception {
        MessageActivity tab = messageTab(false);
        answerDialog("忽略");
        tab.findViewById(R.id.message_bar_fans).performClick();
        // Opens tag management from the fans page; the started intent is read right after.
        tab.findViewById(R.id.tv_msg_fans).performClick();
        FansManageActivity manage = (FansManageActivity) open(shadowOf(tab).getNextStartedActivity());
        ListView tags = (ListView) manage.findViewById(R.id.lv_manage_fanstag);
        EditText name = (EditText) manage.findViewById(R.id.et_vertify_name);
        // Focus is given to the name field before typing, as when the user taps it.
        shadowOf(manage).setCurrentFocus(name);
        name.setText("老顾客");
        manage.findViewById(R.id.tv_add_group).performClick();
        waitUntil(() -> rows(tags) == 1);
        name.setText("老顾客");                                      // a name already taken: not added
        manage.findViewById(R.id.tv_add_group).performClick();
        // The server's request log proves the second create_group request was sent. settle() then
        // lets the reply be handled before the list is checked.
        waitUntil(() -> srv.requests().stream().filter(r -> r.contains("create_group")).count() == 2);
        TestSupport.settle();
        assertEquals(1, rows(tags));
        // A refused duplicate leaves the name in the field instead of clearing it.
        assertEquals("老顾客", name.getText().toString());
        assertEquals("老顾客", text(tags, 0, R.id.tv_fans_manage_name));
        tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
        // Each row tap opens an option dialog. This option opens the tag's member list.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_fans_dialog_1).performClick();
        FansActivity members = (FansActivity) open(shadowOf(manage).getNextStartedActivity());
        assertEquals("老顾客", members.getTitle().toString());
        // The new tag has no members, so the empty view becomes visible once loading ends.
        waitUntil(() -> members.findViewById(R.id.tv_fans_empty).getVisibility() == View.VISIBLE);
        tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_fans_dialog_rename).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_remark_fans)).setText("回头客");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remark_fans).performClick();
        waitUntil(() -> "回头客".equals(text(tags, 0, R.id.tv_fans_manage_name)));
        tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_fans_dialog_del).performClick();
        // btn_remark_fans is the confirm button both for renaming and for deleting.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remark_fans).performClick();
        // With its only tag deleted, the list is hidden instead of shown empty.
        waitUntil(() -> tags.getVisibility() == View.GONE);
        // Per the helper, three tags remain on the server: the fixed ones, with the created tag
        // gone.
        assertEquals(3, srvTagCount());
    }

    /** The 默认组 row lists only the fans that carry no tag. */
    @Test
    public void defaultGroupListsUntaggedFans() throws Exception {
        // A second fan, left untagged, while the first is tagged below.
        srv.mp.addFan(MP_USER, "小红", 2, "广东", "广州");
        MessageActivity tab = messageTab(false);
        answerDialog("忽略");
        String web = srv.baseUrl() + "/mp/cgi-bin/user_tag?f=json&token=" + account.getToken() + "&action=";
        int tag = TestSupport.call(web + "create_group", "group_name=" + TestSupport.enc("老顾客"), account.getCookie()).getInt("group_id");
        // Tagged on the server before the fans page is opened, so the app's first load already
        // sees the tag.
        TestSupport.call(web + "batch_set_tag", "user_openid_list=" + openid + "&groupid_list=" + tag, account.getCookie());
        tab.findViewById(R.id.message_bar_fans).performClick();
        tab.findViewById(R.id.tv_msg_fans).performClick();
        FansManageActivity manage = (FansManageActivity) open(shadowOf(tab).getNextStartedActivity());
        manage.findViewById(R.id.ll_fans_notag).performClick();
        FansActivity untagged = (FansActivity) open(shadowOf(manage).getNextStartedActivity());
        ListView list = ((PullToRefreshListView) untagged.findViewById(R.id.plv_fans_list)).getRefreshableView();
        // The wait ends on the first rows. settle() then lets any further loading finish, so the
        // exact count of 1 cannot be an early reading.
        waitUntil(() -> rows(list) > 0);
        TestSupport.settle();
        assertEquals(1, rows(list));
        assertEquals("小红", text(list, 0, R.id.fans_nickname));
    }

    /** Page 2 of the followers holds the one fan past the first 20, not the first page again. */
    @Test
    public void fansSecondPage() throws Exception {
        // 20 fans added here plus the one from setUp make 21, so a second page of 20 holds just
        // one fan.
        for (int i = 0; i < 20; i++) srv.mp.addFan(MP_USER, "粉丝" + i, 1, "广东", "深圳");
        loginMp(false);
        // One-element array as a mutable holder, because the lambda may only capture effectively
        // final locals.
        String[] body = new String[1];
        // The last argument, 2, asks for the second page. The callback stores the raw response
        // body for the wait below.
        MPWeixinUtil.getFans(account.getCookie(), account.getToken(), -1, 2, r -> body[0] = r.body().string());
        waitUntil(() -> body[0] != null);
        assertEquals(1, new JSONObject(body[0]).getJSONObject("user_list").getJSONArray("user_info_list").length());
    }

    /** The side menu's inbox (after the 微小宝 login it asks for) lists the accounts with new fan messages. */
    @Test
    public void multiAccountInbox() throws Exception {
        srv.mp.fanSends(MP_USER, openid, "请问怎么报名？", 1);
        loginMp(true);
        Activity main = StartProgram.launch();
        main.findViewById(R.id.rl_account_msg).performClick();      // no 微小宝 login yet: asked for it
        answerDialog("取消");
        // Cancelling the dialog must start no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The inbox also needs the MP account authorized, so authorize is true.
        loginWxb(true);
        main.findViewById(R.id.rl_account_msg).performClick();
        AccountMessageActivity inbox = (AccountMessageActivity) open(shadowOf(main).getNextStartedActivity());
        ListView accounts = (ListView) inbox.findViewById(R.id.lv_account_msg);
        // Both conditions are required: the account row must be listed and its unread badge
        // visible, which proves the new message was counted.
        waitUntil(() -> rows(accounts) == 1 && accounts.getAdapter().getView(0, null, accounts)
                .findViewById(R.id.new_number).getVisibility() == View.VISIBLE);
        assertEquals("小宝测试号", text(accounts, 0, R.id.item_swap_account));
        FansMessageActivity one = (FansMessageActivity) open(clickRow(accounts, 0));
        ListView convs = ((PullToRefreshListView) one.findViewById(R.id.plv_messages_list)).getRefreshableView();
        waitUntil(() -> rows(convs) == 1);
        assertEquals("请问怎么报名？", text(convs, 0, R.id.message_content));
        // Because the account is authorized, a conversation row opens the backend chat screen.
        assertEquals(AuthorChatActivity.class.getName(), clickRow(convs, 0).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** Tags the MP platform keeps for the account (the three fixed ones included). */
    private int srvTagCount() throws Exception {
        // The MP tag endpoint returns all tag data for the account's token and cookie.
        JSONObject page = TestSupport.call(srv.baseUrl() + "/mp/cgi-bin/user_tag?action=get_all_data&lang=zh_CN&f=json&token="
                + account.getToken(), null, account.getCookie());
        // group_info comes as a JSON string inside the response, so it is parsed a second time
        // before its list is counted.
        return new JSONObject(page.getString("group_info")).getJSONArray("group_info_list").length();
    }

    /** Rows of a list, without its footer. */
    /** Opens the fans search from the fans tab and waits for the one fan that the name finds. */
    private static ListView searchFans(MessageActivity tab, String name) throws Exception {
        // The search icon on the tab opens the fans search screen, read from the started intent.
        tab.findViewById(R.id.rl_search).performClick();
        SearchFansActivity search = (SearchFansActivity) open(shadowOf(tab).getNextStartedActivity());
        EditText key = (EditText) search.findViewById(R.id.et_article_search);
        shadowOf(search).setCurrentFocus(key);
        key.setText(name);
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.lv_search_result);
        // Exactly one match is required, so callers must pass a name that finds one fan.
        waitUntil(() -> rows(found) == 1);
        return found;
    }

    private static int rows(ListView lv) {
        // A null adapter counts as zero, so waits can start before a list is populated. Header and
        // footer views are subtracted, so a loading footer is not counted as a row.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount() - lv.getHeaderViewsCount();
    }

    /** The user logs in to 微小宝; authorize: the MP account is authorized to it. */
    private void loginWxb(boolean authorize) throws Exception {
        // The same mobile and password each time; the user exists only on this test's server.
        srv.wxb.addUser("13800000001", "secret123", "小宝");
        // This login sets the static login state of WxbHttpComponent, which setUp resets before
        // the next test.
        WxbHttpComponent.getInstance().login("13800000001", "secret123");
        if (authorize) {
            // The debug endpoint links MP_USER to this 微小宝 user on the server. The response is
            // read fully so the request completes before the test continues.
            TestSupport.read(TestSupport.request(srv.baseUrl() + "/debug/wxb/authorize?mobile=13800000001&username=" + MP_USER, null, null));
        }
    }

    /** The MP account logged in (verified or not) as the app's current account, its head image kept as the login keeps it. */
    private void loginMp(boolean verified) throws Exception {
        // Sets the account's verify flag as 1 or 0 before logging in.
        mp.verify = verified ? 1 : 0;
        account = TestSupport.loginMp(srv, mp, MP_USER, "secret1");
        // The head image is fetched from the server by the account's fakeId.
        byte[] logo = TestSupport.request(srv.baseUrl() + "/mp/misc/getheadimg?fakeid=" + mp.fakeId, null, null).getInputStream().readAllBytes();
        // Mode 0 is Context.MODE_PRIVATE. The file is named logo_ followed by the fakeId.
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("logo_" + mp.fakeId, 0)) {
            out.write(logo);
        }
    }

    /** Logs the MP account in and opens the message tab from the start. */
    private MessageActivity messageTab(boolean verified) throws Exception {
        loginMp(verified);
        // TestSupport.tab starts the app and returns the tab named "msg", as the user would reach
        // it.
        return (MessageActivity) TestSupport.tab("msg");
    }

    /** The tab's conversation list once it shows count conversations (unverified: after a pull). */
    private ListView conversations(boolean verified, int count) throws Exception {
        MessageActivity tab = messageTab(verified);
        PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.plv_messages_list);
        // Only the unverified path gets the authorize offer and needs a manual pull. A verified
        // tab is waited on as it loads by itself.
        if (!verified) {
            answerDialog("忽略");                                   // the offer to authorize the account
            list.setRefreshing();
        }
        ListView lv = list.getRefreshableView();
        // Waits for the exact count, so a caller passing the wrong count waits until waitUntil
        // gives up.
        waitUntil(() -> rows(lv) == count);
        return lv;
    }

    /** Taps an entry of the message tab's "more" menu. */
    private static void menu(Activity tab, int entry) {
        tab.findViewById(R.id.iv_msg_more).performClick();
        // The popup comes from the application shadow's latest popup window, so this must run
        // right after the "more" tap.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /** Taps the button of the dialog on screen whose label is text. */
    private static void answerDialog(String text) throws Exception {
        // Waits until a dialog is showing, as dialogs often open only after asynchronous work
        // ends.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the two standard buttons are checked, sure first and then cancel, and the label
        // decides which is tapped.
        for (int id : new int[]{R.id.views_dialog_sure, R.id.views_dialog_cancel}) {
            TextView b = (TextView) d.findViewById(id);
            if (b != null && text.equals(b.getText().toString())) {
                b.performClick();
                // Idling the main looper lets whatever the button posts run before the caller goes
                // on.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test with the missing label if neither button matches.
        throw new AssertionError("no button " + text);
    }

    /** The text of a view of a list row as the list shows it. */
    private static String text(ListView lv, int position, int id) {
        // A null recycled view makes the adapter build a fresh row each time, so the text reflects
        // the adapter's current data.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    /** Taps a row; returns the intent of the screen it started. */
    private static Intent clickRow(ListView lv, int position) {
        // The row's position is passed as both the position and the id of the click.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        // Reads the next started intent from the list's own activity, so the tap must start a
        // screen or the caller gets null.
        return shadowOf((Activity) lv.getContext()).getNextStartedActivity();
    }

    /** Starts the screen of an intent the app built. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // A null intent fails here with a clear message instead of a NullPointerException on the
        // next line.
        assertTrue("nothing started", intent != null);
        // The activity class is loaded from the component name the app put into the intent, so any
        // screen the app starts can be built without knowing its type in advance.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the app's own intent.
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted during startup before the screen is handed back, so callers find its
        // first views in place.
        ShadowLooper.idleMainLooper();
        return a;
    }
}
