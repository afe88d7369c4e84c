package com.solvevex.weixiaobao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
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
import com.solvevex.weixiaobao.func.AddFansTagActivity;
import com.solvevex.weixiaobao.func.FansManageActivity;
import com.solvevex.weixiaobao.func.InfiniteMessageActivity;
import com.solvevex.weixiaobao.func.SaveMessageListActivity;
import com.solvevex.weixiaobao.func.SelectFansActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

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
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.Mp;
import standin.StandInServer;
import standin.StartProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs F1–F9 of the message tab, each started from the program's start, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private static final String MP_USER = "msg@test.com";
    private StandInServer srv;
    private Mp.Account mp;
    private Map<String, Object> fan;
    private Account account;

    @Before
    public void setUp() throws Exception {
        // the app's database helper is a static singleton that outlives each test's application
        DBHelper db = DBHelper.getHelper(RuntimeEnvironment.getApplication());
        db.getAccountDao().deleteBuilder().delete();
        db.getMessageDao().deleteBuilder().delete();
        db.getFakeMessageDao().deleteBuilder().delete();
        srv = StandInServer.start(0);
        WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());   // no 微小宝 login left from an earlier test
        System.setProperty("weixiaobao.server", srv.baseUrl());
        mp = srv.mp.addMpAccount(MP_USER, "secret1", "小宝测试号");
        mp.scan = false;
        fan = srv.mp.addFan(MP_USER, "小明", 1, "广东", "深圳");
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    /** F1: a fan's message is fetched into the list; the reply typed in the chat reaches the fan. */
    @Test
    public void readAndReplyThroughMp() throws Exception {
        String openid = (String) fan.get("user_openid");
        srv.mp.fanSends(MP_USER, openid, "你好，在吗", 1);
        MessageActivity tab = messageTab(false);
        answerDialog("忽略");
        PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.plv_messages_list);
        list.setRefreshing();
        ListView lv = list.getRefreshableView();
        waitFor(() -> rows(lv) == 1);
        ChatActivity chat = (ChatActivity) open(clickRow(lv, 0));
        ListView talk = (ListView) chat.findViewById(R.id.lv_messages);
        waitFor(() -> rows(talk) == 1);
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        chat.findViewById(R.id.iv_send).performClick();           // nothing typed: refused
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        input.setText("您好，请问有什么可以帮您？");
        chat.findViewById(R.id.iv_send).performClick();
        waitFor(() -> input.getText().length() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // the chat's 5-second sync
        waitFor(() -> rows(talk) == 2);
        assertEquals("您好，请问有什么可以帮您？", text(talk, 1, R.id.msg_content));
    }

    /** F2: an authorized account's fans are read and answered through the backend; the fan gets a remark. */
    /** F3: a phrase is added from the chat's phrase list, picked into the reply, then deleted. */
    @Test
    public void quickReplyPhrases() throws Exception {
        loginMp(false);
        loginWxb(false);
        Bundle who = new Bundle();
        who.putString("id", (String) fan.get("user_openid"));
        who.putString("nick_name", "小明");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtras(who)).setup().get();
        chat.findViewById(R.id.phrase).performClick();
        Intent toPhrases = shadowOf(chat).getNextStartedActivity();
        ActivityController<PhraseActivity> phrases = Robolectric.buildActivity(PhraseActivity.class, toPhrases).setup();
        phrases.get().findViewById(R.id.add_phrase).performClick();
        PhraseAddActivity add = (PhraseAddActivity) open(shadowOf(phrases.get()).getNextStartedActivity());
        shadowOf(add).clickMenuItem(1);                            // 保存 with nothing written: refused
        assertEquals("请输入常用语内容", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_phrase_content)).setText("欢迎关注，稍后回复您");
        shadowOf(add).clickMenuItem(1);
        waitFor(add::isFinishing);
        phrases.pause().resume();                                  // back on the list: it reloads
        ListView lv = (ListView) phrases.get().findViewById(R.id.phrase_list);
        waitFor(() -> rows(lv) == 1);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        shadowOf(chat).receiveResult(toPhrases, Activity.RESULT_OK,
                shadowOf(phrases.get()).getResultIntent());
        assertEquals("欢迎关注，稍后回复您", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
        PhraseManageActivity manage = (PhraseManageActivity) Robolectric.buildActivity(PhraseManageActivity.class).setup().get();
        shadowOf(manage).clickMenuItem(0);                         // 编辑
        ListView ml = (ListView) manage.findViewById(R.id.phrase_list);
        waitFor(() -> rows(ml) == 1);
        ml.getAdapter().getView(0, null, ml).findViewById(R.id.delete_phrase).performClick();
        waitFor(() -> rows(ml) == 0);
    }

    /** F4: "全部标为已读" in the tab's "more" menu clears the unread count of every conversation. */
    @Test
    public void markAllRead() throws Exception {
        String openid = (String) fan.get("user_openid");
        srv.mp.fanSends(MP_USER, openid, "第一条", 1);
        MessageActivity tab = messageTab(false);
        answerDialog("忽略");
        PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.plv_messages_list);
        list.setRefreshing();
        ListView lv = list.getRefreshableView();
        waitFor(() -> rows(lv) == 1);
        assertEquals("1", text(lv, 0, R.id.new_number));
        tab.findViewById(R.id.iv_msg_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_msg_read).performClick();
        waitFor(() -> "".equals(text(lv, 0, R.id.new_number)));
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.new_number).getVisibility());
    }

    /** F5: recent messages are switched on and kept; a fan's picture is saved and found by search. */
    @Test
    public void recentAndSavedMessages() throws Exception {
        String openid = (String) fan.get("user_openid");
        MessageActivity tab = messageTab(false);
        answerDialog("忽略");
        tab.findViewById(R.id.iv_msg_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_msg_history).performClick();
        answerDialog("开启");                                  // keep the fans' pictures and voices
        assertEquals(MessageHistoryActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        srv.mp.fanSends(MP_USER, openid, "看看这张图", 1);
        srv.mp.fanSends(MP_USER, openid, "", 2);
        PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.plv_messages_list);
        list.setRefreshing();
        waitFor(() -> rows(list.getRefreshableView()) == 1);
        MessageHistoryActivity history = Robolectric.buildActivity(MessageHistoryActivity.class).setup().get();
        ListView kept = ((PullToRefreshListView) history.findViewById(R.id.plv_messages_list)).getRefreshableView();
        assertEquals(1, rows(kept));
        MessageHistoryDetailActivity detail = (MessageHistoryDetailActivity) open(clickRow(kept, 0));
        assertEquals(2, rows(((PullToRefreshListView) detail.findViewById(R.id.plv_messages_list)).getRefreshableView()));
        shadowOf(history).clickMenuItem(20);                        // the saved messages
        SaveMessageListActivity saved = (SaveMessageListActivity) open(shadowOf(history).getNextStartedActivity());
        ListView savedRows = (ListView) saved.findViewById(R.id.sah_list);
        waitFor(() -> rows(savedRows) == 1);      // the picture was saved by itself
        assertEquals("[图片]", text(savedRows, 0, R.id.message_content));
        shadowOf(saved).clickMenuItem(10);
        SearchCollectMsgActivity search = (SearchCollectMsgActivity) open(shadowOf(saved).getNextStartedActivity());
        EditText key = (EditText) search.findViewById(R.id.et_article_search);
        shadowOf(search).setCurrentFocus(key);
        key.setText("这张图");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.lv_search_result);
        waitFor(() -> rows(found) == 1);
        assertEquals("看看这张图", text(found, 0, R.id.message_content));
    }

    /** F6: one text to the fans who wrote in the last 48 hours, picked from the kept messages. */
    @Test
    public void oneMessageToManyFans() throws Exception {
        Map<String, Object> other = srv.mp.addFan(MP_USER, "小红", 2, "浙江", "杭州");
        srv.mp.fanSends(MP_USER, (String) fan.get("user_openid"), "在吗", 1);
        srv.mp.fanSends(MP_USER, (String) other.get("user_openid"), "你好", 1);
        MessageActivity tab = messageTab(false);
        answerDialog("忽略");
        PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.plv_messages_list);
        list.setRefreshing();
        waitFor(() -> rows(list.getRefreshableView()) == 2);
        tab.findViewById(R.id.iv_msg_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_msg_allsend).performClick();
        InfiniteMessageActivity send = (InfiniteMessageActivity) open(shadowOf(tab).getNextStartedActivity());
        ((EditText) send.findViewById(R.id.et_infinite_content)).setText("本周六店庆，全场八折");
        send.findViewById(R.id.tv_infinite_send).performClick();   // nobody picked yet: refused
        assertEquals("请选择群发对象", ShadowToast.getTextOfLatestToast());
        send.findViewById(R.id.ll_infinite_select).performClick();
        Intent toPicker = shadowOf(send).getNextStartedActivity();
        SelectFansActivity picker = (SelectFansActivity) open(toPicker);
        ListView fans = (ListView) picker.findViewById(R.id.lv_weixin_ads);
        assertEquals(2, rows(fans));
        for (int i = 0; i < 2; i++) {
            fans.getAdapter().getView(i, null, fans).findViewById(R.id.ll_item_fans_select).performClick();
        }
        shadowOf(picker).clickMenuItem(10);                         // 确定
        shadowOf(send).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("已选择2位粉丝", ((TextView) send.findViewById(R.id.tv_infinite_fans)).getText().toString());
        send.findViewById(R.id.tv_infinite_send).performClick();
        TextView progress = (TextView) send.findViewById(R.id.tv_infinite_progress);
        waitFor(() -> progress.getText().toString().startsWith("发送完成"));
        assertEquals("发送完成：成功2人，失败0人", progress.getText().toString());
    }

    /** F7: a fan found by search gets a remark, the star tag, and goes into the blacklist. */
    @Test
    public void searchTagBlacklistAndRemarkAFan() throws Exception {
        MessageActivity tab = messageTab(false);
        answerDialog("忽略");
        tab.findViewById(R.id.message_bar_fans).performClick();
        ListView all = ((PullToRefreshListView) tab.findViewById(R.id.lv_help)).getRefreshableView();
        waitFor(() -> rows(all) == 1);
        tab.findViewById(R.id.rl_search).performClick();
        SearchFansActivity search = (SearchFansActivity) open(shadowOf(tab).getNextStartedActivity());
        EditText key = (EditText) search.findViewById(R.id.et_article_search);
        shadowOf(search).setCurrentFocus(key);
        key.setText("小明");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.lv_search_result);
        waitFor(() -> rows(found) == 1);
        FansInfoActivity info = (FansInfoActivity) open(clickRow(found, 0));
        ((EditText) info.findViewById(R.id.et_fans_info_remark)).setText("老朋友");
        shadowOf(info).clickMenuItem(10);                            // 保存
        waitFor(() -> "老朋友".equals(fan.get("user_remark")));
        info.findViewById(R.id.tv_fans_info_set_tag).performClick();
        AddFansTagActivity tags = (AddFansTagActivity) open(shadowOf(info).getNextStartedActivity());
        shadowOf(tags).clickMenuItem(10);                            // 确定 with nothing changed
        assertEquals("标签未改变", ShadowToast.getTextOfLatestToast());
        tags.findViewById(R.id.ll_fans_startag).performClick();
        shadowOf(tags).clickMenuItem(10);
        waitFor(tags::isFinishing);
        assertEquals("[2]", String.valueOf(fan.get("user_group_id")));
        info.findViewById(R.id.tv_fans_info_black).performClick();
        answerDialog("确定");
        waitFor(() -> "移出黑名单".equals(((TextView) info.findViewById(R.id.tv_fans_info_black)).getText().toString()));
        assertEquals("[2, 1]", String.valueOf(fan.get("user_group_id")));
    }

    /** F8: a fan tag is created (not twice under one name), opened, renamed and deleted. */
    @Test
    public void fanTags() throws Exception {
        MessageActivity tab = messageTab(false);
        answerDialog("忽略");
        tab.findViewById(R.id.message_bar_fans).performClick();
        tab.findViewById(R.id.tv_msg_fans).performClick();
        FansManageActivity manage = (FansManageActivity) open(shadowOf(tab).getNextStartedActivity());
        ListView tags = (ListView) manage.findViewById(R.id.lv_manage_fanstag);
        EditText name = (EditText) manage.findViewById(R.id.et_vertify_name);
        shadowOf(manage).setCurrentFocus(name);
        name.setText("老顾客");
        manage.findViewById(R.id.tv_add_group).performClick();
        waitFor(() -> rows(tags) == 1);
        name.setText("老顾客");                                      // a name already taken: not added
        manage.findViewById(R.id.tv_add_group).performClick();
        waitFor(() -> srv.requests().stream().filter(r -> r.contains("create_group")).count() == 2);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows(tags));
        assertEquals("老顾客", name.getText().toString());
        assertEquals("老顾客", text(tags, 0, R.id.tv_fans_manage_name));
        tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_fans_dialog_1).performClick();
        FansActivity members = (FansActivity) open(shadowOf(manage).getNextStartedActivity());
        assertEquals("老顾客", members.getTitle().toString());
        waitFor(() -> members.findViewById(R.id.tv_fans_empty).getVisibility() == View.VISIBLE);
        tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_fans_dialog_rename).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_remark_fans)).setText("回头客");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remark_fans).performClick();
        waitFor(() -> "回头客".equals(text(tags, 0, R.id.tv_fans_manage_name)));
        tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_fans_dialog_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remark_fans).performClick();
        waitFor(() -> tags.getVisibility() == View.GONE);
        assertEquals(3, srvTagCount());
    }

    /** F9: the side menu's inbox lists the accounts with new fan messages and opens one account's. */
    @Test
    public void multiAccountInbox() throws Exception {
        srv.mp.fanSends(MP_USER, (String) fan.get("user_openid"), "请问怎么报名？", 1);
        loginWxb(true);
        loginMp(true);
        Activity main = StartProgram.launch();
        main.findViewById(R.id.rl_account_msg).performClick();
        AccountMessageActivity inbox = (AccountMessageActivity) open(shadowOf(main).getNextStartedActivity());
        ListView accounts = (ListView) inbox.findViewById(R.id.lv_account_msg);
        waitFor(() -> rows(accounts) == 1 && accounts.getAdapter().getView(0, null, accounts)
                .findViewById(R.id.new_number).getVisibility() == View.VISIBLE);
        assertEquals("小宝测试号", text(accounts, 0, R.id.item_swap_account));
        FansMessageActivity one = (FansMessageActivity) open(clickRow(accounts, 0));
        ListView convs = ((PullToRefreshListView) one.findViewById(R.id.plv_messages_list)).getRefreshableView();
        waitFor(() -> rows(convs) == 1);
        assertEquals("请问怎么报名？", text(convs, 0, R.id.message_content));
        assertEquals(AuthorChatActivity.class.getName(), clickRow(convs, 0).getComponent().getClassName());
    }

    /** F6 rule: an authorized account sends through the backend, only to fans who wrote in the last 48 hours. */
    @Test
    public void unlimitedMessageOfAuthorizedAccountSkipsSilentFans() throws Exception {
        Map<String, Object> silent = srv.mp.addFan(MP_USER, "老粉丝", 2, "江苏", "南京");
        srv.mp.fanSends(MP_USER, (String) fan.get("user_openid"), "在吗", 1);
        srv.mp.fanSends(MP_USER, (String) silent.get("user_openid"), "上周的消息", 1)
                .put("date_time", System.currentTimeMillis() / 1000 - 3 * 86400);
        loginWxb(true);
        loginMp(true);
        AuthorInfiniteMessageActivity send = Robolectric.buildActivity(AuthorInfiniteMessageActivity.class).setup().get();
        send.findViewById(R.id.ll_infinite_select).performClick();
        Intent toPicker = shadowOf(send).getNextStartedActivity();
        SelectAuthorFansActivity picker = (SelectAuthorFansActivity) open(toPicker);
        ListView fans = (ListView) picker.findViewById(R.id.lv_weixin_ads);
        waitFor(() -> rows(fans) == 1);
        assertEquals("小明", text(fans, 0, R.id.fans_nickname));
        picker.findViewById(R.id.ll_add_material_btn).performClick();   // 全选
        shadowOf(picker).clickMenuItem(10);
        shadowOf(send).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("全部粉丝", ((TextView) send.findViewById(R.id.tv_infinite_fans)).getText().toString());
        ((EditText) send.findViewById(R.id.et_infinite_content)).setText("新品上架");
        send.findViewById(R.id.tv_infinite_send).performClick();
        TextView progress = (TextView) send.findViewById(R.id.tv_infinite_progress);
        waitFor(() -> progress.getText().toString().startsWith("发送完成"));
        assertEquals("发送完成：成功1人，失败0人", progress.getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    /** A page of the MP platform, read with the logged-in account's session. */
    private String mpGet(String path) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(srv.baseUrl() + path + "&token=" + account.getToken())
                .header("Cookie", account.getCookie()).build()).execute().body().string();
    }

    /** Tags the MP platform keeps for the account (the three fixed ones included). */
    private int srvTagCount() throws Exception {
        return new JSONObject(new JSONObject(mpGet("/mp/cgi-bin/user_tag?action=get_all_data&lang=zh_CN&f=json"))
                .getString("group_info")).getJSONArray("group_info_list").length();
    }

    /** Rows of a list, without its footer. */
    private static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount() - lv.getHeaderViewsCount();
    }

    /** The user logs in to 微小宝; authorize: the MP account is authorized to it. */
    private void loginWxb(boolean authorize) throws Exception {
        srv.wxb.addUser("13800000001", "secret123", "小宝");
        WxbHttpComponent.getInstance().login("13800000001", "secret123");
        if (authorize) {
            new OkHttpClient().newCall(new Request.Builder().url(srv.baseUrl() + "/debug/wxb/authorize?mobile=13800000001&username="
                    + MP_USER).build()).execute().body().close();
        }
    }

    /** Logs the MP account in (as its login screen would leave it) and opens the message tab. */
    private MessageActivity messageTab(boolean verified) throws Exception {
        loginMp(verified);
        Activity main = StartProgram.launch();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("msg");
        return (MessageActivity) ((MainActivity) main).getCurrentActivity();
    }

    /** The MP account logged in as the app's current account, as its login screen leaves it. */
    private void loginMp(boolean verified) throws Exception {
        mp.verify = verified ? 1 : 0;
        Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(srv.baseUrl() + "/mp/cgi-bin/bizlogin?action=startlogin")
                .post(new FormEncodingBuilder().add("username", MP_USER).add("pwd", md5("secret1")).build()).build()).execute();
        String body = r.body().string();
        StringBuilder cookie = new StringBuilder();
        for (String c : r.headers("Set-Cookie")) cookie.append(c.split(";")[0]).append(";");
        account = new Account();
        account.setLoginAccount(MP_USER);
        account.setLoginPassword("secret1");
        account.setOriginalUsername(mp.originalUsername);
        account.setUserName(mp.alias);
        account.setNickName(mp.nickname);
        account.setFakeId(mp.fakeId);
        account.setIsWxVerify(mp.verify);
        account.setCookie(cookie.toString());
        account.setToken(body.replaceAll(".*token=(\\d+).*", "$1"));
        DBHelper.getHelper(RuntimeEnvironment.getApplication()).getAccountDao().createOrUpdate(account);
        WebchatComponent.setCurrentAccount(account);
        byte[] logo = new OkHttpClient().newCall(new Request.Builder().url(srv.baseUrl() + "/mp/misc/getheadimg?fakeid="
                + mp.fakeId).build()).execute().body().bytes();
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("logo_" + mp.fakeId, 0)) {
            out.write(logo);
        }
    }

    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    /** Taps the button of the dialog on screen whose label is text. */
    private static void answerDialog(String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.views_dialog_sure, R.id.views_dialog_cancel}) {
            TextView b = (TextView) d.findViewById(id);
            if (b != null && text.equals(b.getText().toString())) {
                b.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The text of a view of a list row as the list shows it. */
    private static String text(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    /** Taps a row; returns the intent of the screen it started. */
    private static Intent clickRow(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        return shadowOf((Activity) lv.getContext()).getNextStartedActivity();
    }

    /** Starts the screen of an intent the app built. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        assertTrue("nothing started", intent != null);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Waits (bounded) for work of background threads and the server. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }
}
