// Tests of the Function tab from the program's start, against the stand-in server.
package com.solvevex.weixiaobao;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TimePicker;

import com.solvevex.weixiaobao.activity.FunctionActivity;
import com.solvevex.weixiaobao.activity.SendHistoryManageActivity;
import com.solvevex.weixiaobao.activity.TimerAuthorMaterialActivity;
import com.solvevex.weixiaobao.activity.TimerSendListActivity;
import com.solvevex.weixiaobao.activity.TimingSettingActivity;
import com.solvevex.weixiaobao.activity.VedioPlayerActivity;
import com.solvevex.weixiaobao.activity.WeixinTimerSendListActivity;
import com.solvevex.weixiaobao.activity.WvChangeWrongActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.func.ArticleCommentActivity;
import com.solvevex.weixiaobao.func.GroupSendQrcodeActivity;
import com.solvevex.weixiaobao.func.SendArticleActivity;
import com.solvevex.weixiaobao.func.SendHistoryActivity;
import com.solvevex.weixiaobao.func.TimerEditorActivity;
import com.solvevex.weixiaobao.func.mass.ImgtxtFragment;
import com.solvevex.weixiaobao.func.mass.MassActivity;
import com.solvevex.weixiaobao.func.mass.TextFragment;
import com.solvevex.weixiaobao.newfunc.DeleteHistoryActivity;
import com.solvevex.weixiaobao.service.DeleteHistoryService;
import com.solvevex.weixiaobao.service.GroupSendIntentService;
import com.solvevex.weixiaobao.view.RichEditor;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.Mp;
import standin.StandInServer;

import static com.solvevex.weixiaobao.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Function tab: mass send, timed sends, send history, delete and correct a sent article. */
@RunWith(RobolectricTestRunner.class)
public class FunctionTest {
    /**
     * The MP login name and the phone number that all tests share; the phone is registered on the
     * backend by the tests that need a backend session.
     */
    private static final String USER = "func@example.com", MOBILE = "13800001111";
    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another test's accounts,
     * sends or materials.
     */
    private StandInServer srv;
    /**
     * Set by login; the tests change its verify and protection settings before the app logs in.
     */
    private Mp.Account mp;
    /**
     * The app's database row for the logged-in account; mpCall takes its token and cookie, and
     * tearDown deletes it.
     */
    private Account acc;
    /** Screens built by the test, closed after it (MassActivity's timer would outlive it). */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /**
     * Runs before each test; it points the weixiaobao.server property at this test's server so
     * that the app's requests reach it.
     */
    @Before
    public void setUp() {
        srv = StandInServer.start(0);
        System.setProperty("weixiaobao.server", srv.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // Settling first lets the requests still running finish before their screens are destroyed
        // and the server is stopped.
        settle();   // requests still running finish against the server
        for (ActivityController<?> c : screens) {
            try {
                // Each screen built by build is taken down in lifecycle order; a RuntimeException
                // here means the app has already closed that screen.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or closed by the app
            }
        }
        // The login info and the current account are static, so they are reset here; otherwise the
        // next test would start logged in.
        WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());   // the app's statics outlive a test
        WebchatComponent.setCurrentAccount((Account) null);
        try {
            // The database outlives the test, so the account row is removed; a failure becomes an
            // AssertionError so that tearDown reports it.
            if (acc != null) DBHelper.getHelper(RuntimeEnvironment.getApplication()).getAccountDao().delete(acc);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Stopped last, after every screen that could still call it is gone.
        srv.stop();
    }

    // ------------------------------------------------------------------ mass send

    @Test
    public void massSendTextGoesToTheFansAndIntoTheHistory() throws Exception {
        // verify 0 with protection 1 gives an account that sends without the scan step that
        // protection 2 brings in.
        login(0, 1);
        TextFragment text = textTab();
        ((EditText) text.getView().findViewById(R.id.send_content)).setText("今晚八点直播");
        text.getView().findViewById(R.id.btn_preview).performClick();
        confirmDialog();
        // The send runs in the background, so the test polls the platform's history until the send
        // arrives.
        waitUntil(() -> history().length() == 1);
        assertEquals("今晚八点直播", history().getJSONObject(0).getJSONObject("text_info").getString("content"));
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        login(0, 1);
        TextFragment text = textTab();
        text.getView().findViewById(R.id.btn_preview).performClick();
        confirmDialog();
        // Nothing is waited for on success here, so settle drains pending work; a send that was
        // let through would then show in the history.
        settle();
        assertEquals(0, history().length());
    }

    @Test
    public void emptyNewsLibraryKeepsOneFooterWhenTheSendScreenReturns() throws Exception {
        login(0, 1);
        function().findViewById(R.id.ll_send_text).performClick();
        // The mass-send screen opens on its news tab, which loads the library; imgtxtList stays
        // null until that fragment has a view.
        MassActivity mass = open(MassActivity.class);
        waitUntil(() -> imgtxtList(mass) != null);
        settle();                                                  // page 1: the library is empty
        // The last controller in screens is the MassActivity built by open, so this pause and
        // resume act as a return from another screen.
        screens.get(screens.size() - 1).pause().resume();          // back from another screen
        settle();
        // One footer after the resume shows that reloading the empty library did not add a second
        // footer.
        assertEquals(1, imgtxtList(mass).getFooterViewsCount());
    }

    @Test
    public void imageUploadWithoutNetworkEndsTheLoadingAndSaysSo() throws Exception {
        login(0, 1);
        // The storage permissions are granted ahead of time so the local upload goes on to the
        // album pick and does not stop to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        function().findViewById(R.id.ll_send_text).performClick();
        MassActivity mass = open(MassActivity.class);
        mass.findViewById(R.id.mass_image).performClick();
        // A one-element array lets the lambda hand out the ImageFragment it finds once that
        // fragment has a view.
        Fragment[] image = new Fragment[1];
        waitUntil(() -> (image[0] = mass.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.solvevex.weixiaobao.func.mass.ImageFragment && f.getView() != null).findFirst().orElse(null)) != null);
        image[0].getView().findViewById(R.id.select_from_local).performClick();     // 本地上传
        // The album intent is kept so the picked image can be returned as that request's result.
        Intent album = shadowOf(mass).getNextStartedActivity();
        // A real 60×60 PNG is written to the cache directory so the upload has a readable file
        // behind the returned Uri.
        java.io.File picture = new java.io.File(mass.getCacheDir(), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(60, 60, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Starting a second server and stopping it at once gives a base URL that nothing answers,
        // which the app then uses for the upload.
        StandInServer gone = StandInServer.start(0);
        gone.stop();
        System.setProperty("weixiaobao.server", gone.baseUrl());                   // the network goes away
        shadowOf(mass).receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        // The test passes only when the newest dialog is the LoadingDialog and it has been
        // dismissed, so a failed upload must still close its loading dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.solvevex.weixiaobao.utils.LoadingDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("保存图片失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void protectedAccountSendsAfterTheAdminScans() throws Exception {
        // Protection 2 makes the confirmed send go through GroupSendQrcodeActivity and
        // GroupSendIntentService instead of being sent at once.
        login(0, 2);
        TextFragment text = textTab();
        ((EditText) text.getView().findViewById(R.id.send_content)).setText("保护模式群发");
        text.getView().findViewById(R.id.btn_preview).performClick();
        confirmDialog();
        GroupSendQrcodeActivity qr = open(GroupSendQrcodeActivity.class);
        Intent service = startedService();
        assertEquals(GroupSendIntentService.class.getName(), service.getComponent().getClassName());
        // The safescan debug call marks the pending scan as confirmed under the key that pending
        // reads; a ret of 0 is its success code.
        assertEquals(0, debug("/debug/mp/safescan?key=" + pending() + "&step=confirm").getInt("ret"));
        // Robolectric only records started services, so the captured intent is run by hand after
        // the scan is confirmed.
        Robolectric.buildIntentService(GroupSendIntentService.class, service).handleIntent();
        settle();
        assertEquals("群发成功", ShadowToast.getTextOfLatestToast());
        // After the send succeeds, the QR screen has to finish itself.
        assertTrue(qr.isFinishing());
        assertEquals("保护模式群发", history().getJSONObject(0).getJSONObject("text_info").getString("content"));
    }

    // ------------------------------------------------------------------ timed send through WeChat

    @Test
    public void timedTextSendIsScheduledOnWechat() throws Exception {
        login(0, 1);
        TextFragment text = textTab();
        ((EditText) text.getView().findViewById(R.id.send_content)).setText("定时的文字");
        text.getView().findViewById(R.id.btn_send_timer).performClick();
        TimerEditorActivity editor = open(TimerEditorActivity.class);
        // Two hours ahead falls within the allowed window; pickTime keeps the value only to the
        // minute.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        pickTime(editor, at);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        waitUntil(() -> "设置定时群发成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray timed = timedSends();
        assertEquals(1, timed.length());
        assertEquals("定时的文字", timed.getJSONObject(0).getJSONObject("text_info").getString("content"));
        // The send is only scheduled, so the sent history has to stay empty.
        assertEquals(0, history().length());
    }

    @Test
    public void timeInThePastIsRefused() throws Exception {
        login(0, 1);
        TextFragment text = textTab();
        text.getView().findViewById(R.id.btn_send_timer).performClick();
        TimerEditorActivity editor = open(TimerEditorActivity.class);
        // The current minute is earlier than the five minutes the toast asks for, so the picker
        // refuses it and the time label keeps its unset text.
        pickTime(editor, Calendar.getInstance());
        assertEquals("请选择5分钟后的今、明两天内的任意时刻", ShadowToast.getTextOfLatestToast());
        assertEquals("未设定", ((android.widget.TextView) editor.findViewById(R.id.datetimeText)).getText().toString());
    }

    // ------------------------------------------------------------------ WeChat-side timed sends

    @Test
    public void wechatTimedSendIsListedAndCancelled() throws Exception {
        login(0, 1);
        // The timed send is created on the platform directly; now() is in seconds, so adding 7200
        // puts it two hours ahead.
        mpCall("/mp/cgi-bin/masssend?action=time_send", "type=1&content=" + enc("明早的问候") + "&send_time=" + (now() + 7200));
        function().findViewById(R.id.tv_article).performClick();
        WeixinTimerSendListActivity list = open(WeixinTimerSendListActivity.class);
        // listAdapter returns the screen's own adapter, so this one reference sees the rows once
        // the list loads.
        ListAdapter adapter = listAdapter(list, R.id.sah_list);
        waitUntil(() -> adapter.getCount() == 1);
        // With no recycled view and no parent, getView inflates a new row whose cancel button is
        // wired to row 0.
        View row = adapter.getView(0, null, null);
        row.findViewById(R.id.tv_cancle_send).performClick();
        confirmDialog();
        waitUntil(() -> timedSends().length() == 0);
    }

    @Test
    public void wechatTimedVideoSendIsListed() throws Exception {
        login(0, 1);
        // Type 15 with a material's appmsgid schedules a video send, which the list should label
        // with its video prefix.
        mpCall("/mp/cgi-bin/masssend?action=time_send", "type=15&appmsgid=" + createMaterial("视频") + "&send_time=" + (now() + 7200));
        function().findViewById(R.id.tv_article).performClick();
        WeixinTimerSendListActivity list = open(WeixinTimerSendListActivity.class);
        waitUntil(() -> listAdapter(list, R.id.sah_list).getCount() == 1);
        android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.sah_list)).getRefreshableView();
        // Without measuring and laying it out, a ListView in a test has no child rows; 480×1600
        // exactly gives room for the one row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);   // the list lays its rows out (and recycles the old ones)
        assertTrue(((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.tv_send_status)).getText().toString().startsWith("【视频消息】"));
    }

    @Test
    public void aThirdWechatTimedSendIsRefused() throws Exception {
        login(0, 1);
        for (int i = 1; i <= 2; i++)
            mpCall("/mp/cgi-bin/masssend?action=time_send", "type=1&content=" + enc("第" + i + "条") + "&send_time=" + (now() + 3600 * i));
        function().findViewById(R.id.tv_article).performClick();
        WeixinTimerSendListActivity list = open(WeixinTimerSendListActivity.class);
        waitUntil(() -> listAdapter(list, R.id.sah_list).getCount() == 2);
        // Menu item 10 is the add action on this screen; with two sends listed it has to show a
        // dialog instead of opening an editor.
        shadowOf(list).clickMenuItem(10);
        assertEquals("只能设置今、明两天的定时群发", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.views_dialog_message)).getText().toString());
        // No screen was started, so the refusal came before any editor could open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ timed send through the backend

    @Test
    public void backendTimedSendOfAuthorizedAccount() throws Exception {
        // verify 1 makes the account one that the backend's authorised timed sends work with.
        login(1, 1);
        long material = createMaterial("下周的文章");
        srv.wxb.addUser(MOBILE, "secret123", "小宝");
        // The backend token is kept so the test can later read the saved jobs with it, apart from
        // the app.
        String wxbToken = WxbHttpComponent.getInstance().login(MOBILE, "secret123").getString("token");
        // Authorising the MP account for this phone links the two, so the settings screen can use
        // the account.
        debug("/debug/wxb/authorize?mobile=" + MOBILE + "&username=" + enc(USER));
        function().findViewById(R.id.ll_send_pic).performClick();
        TimerSendListActivity lists = open(TimerSendListActivity.class);
        // The menu click only works once the list screen has attached its fragments.
        waitUntil(() -> lists.getSupportFragmentManager().getFragments().size() > 0);
        shadowOf(lists).clickMenuItem(10);
        TimingSettingActivity setting = open(TimingSettingActivity.class);
        Calendar at = Calendar.getInstance();
        // Three days ahead passes the backend setting's date check, unlike the two-day window of
        // the WeChat timed send.
        at.add(Calendar.DAY_OF_MONTH, 3);
        pickTime(setting, at);
        setting.findViewById(R.id.material_picker).performClick();
        TimerAuthorMaterialActivity pick = open(TimerAuthorMaterialActivity.class);
        ListAdapter materials = listAdapter(pick, R.id.FLM_list);
        waitUntil(() -> materials.getCount() > 0);
        ((android.widget.ListView) pick.findViewById(R.id.FLM_list)).performItemClick(materials.getView(0, null, null), 0, 0);
        shadowOf(pick).clickMenuItem(R.id.action_sure);
        // The picker's result intent is handed back to the settings screen as the result of its
        // picker request.
        shadowOf(setting).receiveResult(new Intent(setting, TimerAuthorMaterialActivity.class), Activity.RESULT_OK,
                shadowOf(pick).getResultIntent());
        EditText mobile = (EditText) setting.findViewById(R.id.mobile_edit);
        // The phone field is filled in the background after the material comes back, and saving
        // needs it, so the test waits for it.
        waitUntil(() -> mobile.getText().length() > 0);
        shadowOf(setting).clickMenuItem(R.id.action_save);
        confirmDialog();
        waitUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // The backend is asked with the kept token and without the app's session, so the check
        // does not depend on the app's own state.
        JSONObject jobs = debugPost("/wxb/getTimerAuthorData", "token=" + wxbToken + "&tabFlag=true&page=1");
        assertEquals(1, jobs.getInt("totalCount"));
        assertEquals(String.valueOf(material), jobs.getJSONArray("data").getJSONObject(0).getString("media_id"));
        // One job, for the material created above, and in status 0 shows that the job was saved
        // with the right content and not yet sent.
        assertEquals(0, jobs.getJSONArray("data").getJSONObject(0).getInt("status"));
    }

    @Test
    public void backendTimedSendNeedsAPhone() throws Exception {
        login(1, 1);
        // The settings screen is built directly with an auth_id, skipping the list screen, since
        // only the phone check is under test.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), TimingSettingActivity.class).putExtra("auth_id", "1");
        TimingSettingActivity setting = build(TimingSettingActivity.class, it);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 3);
        pickTime(setting, at);
        setting.findViewById(R.id.material_picker).performClick();
        // A made-up picker result supplies the material, so the phone is the only thing missing
        // when saving.
        shadowOf(setting).receiveResult(new Intent(setting, TimerAuthorMaterialActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("newAppId", "123").putExtra("title", "t").putExtra("total_count", "1"));
        ((EditText) setting.findViewById(R.id.mobile_edit)).setText("");
        shadowOf(setting).clickMenuItem(R.id.action_save);
        assertEquals("未设置手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backendMaterialPickKeepsTheNewChoice() throws Exception {
        login(1, 1);
        long old = createMaterial("原来的文章");
        long other = createMaterial("新选的文章");
        srv.wxb.addUser(MOBILE, "secret123", "小宝");
        WxbHttpComponent.getInstance().login(MOBILE, "secret123");
        // The authorisation's id is the auth_id the picker loads its materials under.
        String authId = debug("/debug/wxb/authorize?mobile=" + MOBILE + "&username=" + enc(USER)).getString("id");
        // itemId names the old material as the current choice, which the picker marks when it
        // opens.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), TimerAuthorMaterialActivity.class)
                .putExtra("auth_id", authId).putExtra("itemId", "" + old);
        TimerAuthorMaterialActivity pick = build(TimerAuthorMaterialActivity.class, it);
        android.widget.ListView lv = (android.widget.ListView) pick.findViewById(R.id.FLM_list);
        ListAdapter materials = listAdapter(pick, R.id.FLM_list);
        // Waiting for the footer to go as well makes sure loading has ended before the screen is
        // paused.
        waitUntil(() -> materials.getCount() == 2 && lv.getFooterViewsCount() == 0);
        // This pause and resume act on the picker's controller; after it, the footer must not come
        // back.
        screens.get(screens.size() - 1).pause().resume();          // back from a dialog-style screen
        waitUntil(() -> lv.getFooterViewsCount() == 0);
        assertEquals(2, materials.getCount());
        // The order of the two materials is not fixed, so o is the index of the new one: if item 0
        // is the new one, o is 0, otherwise 1.
        int o = ((JSONObject) materials.getItem(0)).getString("media_id").equals("" + other) ? 0 : 1;
        lv.performItemClick(materials.getView(o, null, lv), o, o);
        // Redrawing the old row must not mark it chosen again; the result has to carry the new
        // choice.
        materials.getView(1 - o, null, lv);                        // the old one is drawn again
        shadowOf(pick).clickMenuItem(R.id.action_sure);
        assertEquals("" + other, shadowOf(pick).getResultIntent().getStringExtra("newAppId"));
    }

    @Test
    public void timedSendsOpenedWithoutABackendSessionEndTheirLoading() throws Exception {
        // verify 1 with no backend login made, so this screen opens without a backend session.
        login(1, 1);   // the "定时群发" notification is tapped while the backend login has ended
        build(com.solvevex.weixiaobao.activity.TimingMassActivity.class, new Intent());
        settle();
        // The loading dialog has to be closed once the screen fails to load.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ send history

    @Test
    public void historyListsResendsAndBulkDeletes() throws Exception {
        login(0, 1);
        // sendNews returns the platform's msgid, which later checks tie to this send.
        long id = sendNews("历史文章");
        // The sendfail debug call marks the send as failed, which makes its row offer a resend.
        JSONObject fail = debug("/debug/mp/sendfail?username=" + enc(USER) + "&msgid=" + id + "&fail=1");
        assertEquals(0, fail.getInt("ret"));
        SendHistoryActivity history = historyScreen();
        ListAdapter rows = listAdapter(history, R.id.sah_list);
        View row = rows.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_repeat).getVisibility());
        row.findViewById(R.id.tv_repeat).performClick();
        confirmDialog();
        waitUntil(() -> "补发成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the resend, the newest history entry's msg_status is expected to be 2.
        assertEquals(2, history().getJSONObject(0).getJSONObject("sent_result").getInt("msg_status"));
        row.findViewById(R.id.tv_comment_1).performClick();
        // The comment screen's id is built from the send: for a msgid of 7 the expected commentId
        // is "71".
        assertEquals(String.valueOf(id * 10 + 1), startedOf(ArticleCommentActivity.class).getStringExtra("commentId"));

        // Menu item 10 on the history opens the manage screen, and the same item id there opens
        // the per-article data screen.
        shadowOf(history).clickMenuItem(10);
        SendHistoryManageActivity manage = open(SendHistoryManageActivity.class);
        shadowOf(manage).clickMenuItem(10);
        SendArticleActivity data = open(SendArticleActivity.class);
        waitUntil(() -> listAdapter(data, R.id.sah_list).getCount() == 1);
        View numbers = listAdapter(data, R.id.sah_list).getView(0, null, null);
        // The data row joins a type prefix to the article title.
        assertEquals("[图文]历史文章", ((android.widget.TextView) numbers.findViewById(R.id.send_history_article_title_1)).getText().toString());
        ListAdapter choose = listAdapter(manage, R.id.sah_list);
        waitUntil(() -> choose.getCount() == 1);
        // Clicking the article's layout chooses it, which the delete button then acts on.
        choose.getView(0, null, null).findViewById(R.id.send_history_layout_1).performClick();
        manage.findViewById(R.id.tv_manage_del).performClick();
        confirmDialog();
        // the reload after the delete may toast 暂无历史数据 in the same looper pass
        waitUntil(() -> ShadowToast.showedToast("删除成功"));
        // The article is marked deleted on the platform and stays listed in the history.
        assertTrue(history().getJSONObject(0).getJSONArray("appmsg_info").getJSONObject(0).getBoolean("is_deleted"));
    }

    @Test
    public void historyVideoRowPlaysItsVideo() throws Exception {
        login(0, 1);
        // A video send (type 15) is made directly on the platform; its msgid is kept for the URL
        // check.
        long id = mpCall("/mp/cgi-bin/masssend", "type=15&appmsgid=" + createMaterial("历史视频")).getLong("msgid");
        View row = historyRow();
        assertEquals("历史视频", ((android.widget.TextView) row.findViewById(R.id.history_video_title)).getText().toString());
        row.findViewById(R.id.history_video_play).performClick();
        String url = startedOf(VedioPlayerActivity.class).getStringExtra("url");
        // The player URL is checked for the video-data path and for this msgid ending at an "&",
        // so that a msgid which only starts with these digits does not match.
        assertTrue(url, url.contains("/cgi-bin/getvideodata?") && url.contains("msgid=" + id + "&"));
    }

    @Test
    public void emptyHistoryEndsItsLoading() throws Exception {
        login(0, 1);
        // The history is opened directly, because historyScreen waits for rows that an empty
        // history never gets.
        function().findViewById(R.id.ll_send_material).performClick();
        open(SendHistoryActivity.class);
        waitUntil(() -> "暂无历史数据".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog has to be dismissed even though there was nothing to list.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bulkDeleteWithNothingChosenAsksToChoose() throws Exception {
        login(0, 1);
        sendNews("留着的文章");
        // The manage screen is built on its own, with a plain intent, since it loads the history
        // itself.
        SendHistoryManageActivity manage = build(SendHistoryManageActivity.class, new Intent());
        waitUntil(() -> listAdapter(manage, R.id.sah_list).getCount() == 1);
        manage.findViewById(R.id.tv_manage_del).performClick();
        assertEquals("请先选择要删除的文章", ShadowToast.getTextOfLatestToast());
        // The refusal must reach the platform as no delete at all.
        assertFalse(history().getJSONObject(0).getJSONArray("appmsg_info").getJSONObject(0).getBoolean("is_deleted"));
    }

    @Test
    public void chooseAllAfterOneArticleCountsItOnce() throws Exception {
        login(0, 1);
        sendNews("选中的文章");
        SendHistoryManageActivity manage = build(SendHistoryManageActivity.class, new Intent());
        waitUntil(() -> listAdapter(manage, R.id.sah_list).getCount() == 1);
        // One article is chosen by hand first, then choose-all is pressed.
        listAdapter(manage, R.id.sah_list).getView(0, null, null).findViewById(R.id.send_history_layout_1).performClick();
        settle();
        armClicks();
        manage.findViewById(R.id.tv_manage_choose).performClick();
        settle();
        // Choose-all must not count the already chosen article a second time, so the delete label
        // keeps a count of one.
        assertEquals("删除（1）", ((android.widget.TextView) manage.findViewById(R.id.tv_manage_del)).getText().toString());
    }

    // ------------------------------------------------------------------ delete a sent article

    @Test
    public void deleteSentArticleAfterTheAdminScans() throws Exception {
        login(0, 1);
        sendNews("要删的文章");
        // tv_del_1 belongs to the first article of the newest row and opens the delete screen,
        // which starts DeleteHistoryService.
        historyRow().findViewById(R.id.tv_del_1).performClick();
        DeleteHistoryActivity del = open(DeleteHistoryActivity.class);
        Intent service = startedService();
        debug("/debug/mp/safescan?key=" + pending() + "&step=confirm");
        // The captured service intent is run by hand after the scan has been confirmed, so the
        // service sees the confirmed scan.
        Robolectric.buildIntentService(DeleteHistoryService.class, service).handleIntent();
        settle();
        assertEquals("扫码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(del.isFinishing());
        assertTrue(history().getJSONObject(0).getJSONArray("appmsg_info").getJSONObject(0).getBoolean("is_deleted"));
    }

    @Test
    public void cancelledScanDeletesNothing() throws Exception {
        login(0, 1);
        sendNews("不删的文章");
        historyRow().findViewById(R.id.tv_del_1).performClick();
        open(DeleteHistoryActivity.class);
        Intent service = startedService();
        // The scan is cancelled instead of confirmed, so the service has to report it and delete
        // nothing.
        debug("/debug/mp/safescan?key=" + pending() + "&step=cancel");
        Robolectric.buildIntentService(DeleteHistoryService.class, service).handleIntent();
        settle();
        assertEquals("已取消扫码，请重新尝试扫码", ShadowToast.getTextOfLatestToast());
        assertFalse(history().getJSONObject(0).getJSONArray("appmsg_info").getJSONObject(0).getBoolean("is_deleted"));
    }

    // ------------------------------------------------------------------ correct a sent article

    @Test
    public void typoInASentArticleIsCorrected() throws Exception {
        login(0, 1);
        sendNews("有错字的文章");
        // The helper replaces the selected "错字" with "别字"; the editor then shows the whole
        // corrected paragraph.
        WvChangeWrongActivity wrong = correct("错字", "别字");
        assertEquals("<p>正文：有别字的文章</p>", ((RichEditor) wrong.findViewById(R.id.wv)).getHtml());
        JSONObject sent = history().getJSONObject(0).getJSONArray("appmsg_info").getJSONObject(0);
        // Menu item 10 opens the preview, which has to show the sent article's own content_url.
        shadowOf(wrong).clickMenuItem(10);
        assertEquals(sent.getString("content_url"), startedOf(WebActivity.class).getStringExtra("url"));
        // Menu item 20 submits the change; the history is then read again for the new state.
        shadowOf(wrong).clickMenuItem(20);
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        sent = history().getJSONObject(0).getJSONArray("appmsg_info").getJSONObject(0);
        assertEquals(3, sent.getInt("modify_status"));
        String page = sent.getString("content_url");
        // The article page is fetched at /mp/s with the query part of content_url taken from its
        // "?" on, for example "…/s?id=5" gives "/mp/s?id=5", and it has to show the corrected
        // text.
        assertTrue(read(request(srv.baseUrl() + "/mp/s" + page.substring(page.indexOf('?')), null, null)).contains("正文：有别字的文章"));
    }

    @Test
    public void emptyCorrectionChangesNothing() throws Exception {
        login(0, 1);
        sendNews("没错的文章");
        // An empty replacement has to leave the article as it was.
        WvChangeWrongActivity wrong = correct("没错", "");
        assertEquals("<p>正文：没错的文章</p>", ((RichEditor) wrong.findViewById(R.id.wv)).getHtml());
    }

    // ------------------------------------------------------------------ helpers

    /** An MP account (verified or not, with the given mass-send protection) and one fan, logged in as the app's current account. */
    private void login(int verify, int protect) throws Exception {
        // Each call adds the account afresh, so a test calls login only once.
        mp = srv.mp.addMpAccount(USER, "secret123", "功能测试号");
        // The scan flag is turned off and the account's verify and protection are set before the
        // app logs in, so the login sees them.
        mp.scan = false;
        mp.serviceType = 2;
        mp.verify = verify;
        mp.protectStatus = protect;
        // The one fan gives the mass sends someone to reach.
        srv.mp.addFan(USER, "读者甲", 1, "广东", "广州");
        // loginMp returns the app's database row, kept for mpCall and for the delete in tearDown.
        acc = loginMp(srv, mp, USER, "secret123");
    }

    /** The Function tab of the home screen, reached from the launcher. */
    private static FunctionActivity function() throws Exception {
        return (FunctionActivity) tab("func");
    }

    /**
     * Opens the mass-send screen from the Function tab and switches to its text tab; it returns
     * only when the TextFragment has a view to search.
     */
    private TextFragment textTab() throws Exception {
        function().findViewById(R.id.ll_send_text).performClick();
        MassActivity mass = open(MassActivity.class);
        mass.findViewById(R.id.mass_text).performClick();
        waitUntil(() -> textFragment(mass) != null && textFragment(mass).getView() != null);
        return textFragment(mass);
    }

    /**
     * Gives null until the news fragment has a view, so waitUntil can poll it.
     */
    private static android.widget.ListView imgtxtList(MassActivity mass) {
        for (Fragment f : mass.getSupportFragmentManager().getFragments())
            if (f instanceof ImgtxtFragment && f.getView() != null) return (android.widget.ListView) f.getView().findViewById(R.id.material_listview);
        return null;
    }

    /**
     * Returns the first TextFragment even before it has a view; textTab waits on its view as well.
     */
    private static TextFragment textFragment(MassActivity mass) {
        for (Fragment f : mass.getSupportFragmentManager().getFragments()) if (f instanceof TextFragment) return (TextFragment) f;
        return null;
    }

    /**
     * Waits for at least one row, so it needs a history with a send in it; with an empty history
     * the wait would never end.
     */
    private SendHistoryActivity historyScreen() throws Exception {
        function().findViewById(R.id.ll_send_material).performClick();
        SendHistoryActivity history = open(SendHistoryActivity.class);
        waitUntil(() -> listAdapter(history, R.id.sah_list).getCount() > 0);
        return history;
    }

    /**
     * The newest send's row, built without a parent; its buttons act on that send.
     */
    private View historyRow() throws Exception {
        return listAdapter(historyScreen(), R.id.sah_list).getView(0, null, null);
    }

    /**
     * Opens the correction of the newest sent article from the history, selects text in it, picks
     * the editor's action "修改" (the page answering with the selection) and enters the new text.
     */
    private WvChangeWrongActivity correct(String selected, String typed) throws Exception {
        historyRow().findViewById(R.id.tv_chg_1).performClick();
        WvChangeWrongActivity wrong = open(WvChangeWrongActivity.class);
        RichEditor editor = (RichEditor) wrong.findViewById(R.id.wv);
        // The article's HTML loads in the background, so the editor is polled until it contains
        // the text to select.
        waitUntil(() -> editor.getHtml().contains(selected));
        // The action mode's menu item with id 0 is taken as the editor's change action, which then
        // asks the page for the selection.
        editor.startActionMode(null).getMenu().performIdentifierAction(0, 0);
        // The page's answer is played back through the last evaluateJavascript callback;
        // JSONObject.quote wraps the text as a JavaScript string, so "错字" arrives as "\"错字\"".
        shadowOf(editor).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(selected));
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_edit) != null);
        // The dialog's field has to show the selection before the new text replaces it.
        EditText text = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_edit);
        assertEquals(selected, text.getText().toString());
        text.setText(typed);
        ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_sure).performClick();
        return wrong;
    }

    /** The screen's own adapter of the list with this id (without header/footer wrapping). */
    private static ListAdapter listAdapter(Activity a, int id) {
        // A PullToRefreshListView keeps its ListView inside, so the adapter is read from the
        // refreshable view.
        View v = a.findViewById(id);
        ListAdapter l = v instanceof com.handmark.pulltorefresh.library.PullToRefreshListView
                ? ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView().getAdapter()
                : ((android.widget.ListView) v).getAdapter();
        // With headers or footers the ListView wraps the adapter in a WrapperListAdapter, so the
        // wrapper is removed to reach the screen's own adapter.
        return l instanceof android.widget.WrapperListAdapter ? ((android.widget.WrapperListAdapter) l).getWrappedAdapter() : l;
    }

    /** Sets the date/time dialog of a timed send to the given time (to the minute) and confirms it. */
    private void pickTime(Activity screen, Calendar at) throws Exception {
        // The picker dialog is the newest dialog right after this click, and its fields are set
        // through it.
        screen.findViewById(R.id.datetime_picker).performClick();
        // Calendar.MONTH counts from 0, as DatePicker.updateDate does, so the month is passed on
        // unchanged; seconds are dropped.
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) d.findViewById(R.id.time_picker)).setHour(at.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) d.findViewById(R.id.time_picker)).setMinute(at.get(Calendar.MINUTE));
        // Confirming the dialog is what makes the screen check the time and accept or refuse it.
        d.findViewById(R.id.btn_sure).performClick();
    }

    /** Like TestSupport.open, but the screen is closed after the test (MassActivity's timer would outlive it). */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        // startedOf supplies the intent that the app started, so the screen is built as the app
        // asked for it.
        return build(type, startedOf(type));
    }

    private <T extends Activity> T build(Class<T> type, Intent intent) throws Exception {
        // setup takes the screen through create, start and resume, and it becomes visible; its
        // controller goes to screens so tearDown can close it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        // Settling lets the work queued on start run before the test looks at the screen.
        settle();
        return c.get();
    }

    private static Intent startedService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] it = new Intent[1];
        // Each call takes the next recorded service intent, so every test takes only the one
        // service it started.
        waitUntil(() -> (it[0] = shadowOf(app).getNextStartedService()) != null);
        return it[0];
    }

    private String pending() throws Exception {
        // The key of the scan the account is waiting on, which the safescan debug call confirms or
        // cancels.
        return debug("/debug/mp/safepending?username=" + enc(USER)).getString("key");
    }

    /** The account's sends as the platform lists them, newest first. */
    private JSONArray history() throws Exception {
        // Only the ten newest sends are read; index 0 is the latest.
        return mpCall("/mp/cgi-bin/newmasssendpage?begin=0&count=10&f=json", null).getJSONArray("sent_list");
    }

    private JSONArray timedSends() throws Exception {
        // timesend_msg holds JSON as a string, so it is parsed a second time to reach its
        // sent_list.
        String s = mpCall("/mp/cgi-bin/home?t=home/index&f=json", null).getString("timesend_msg");
        return new JSONObject(s).getJSONArray("sent_list");
    }

    /** A news material with one article, sent to the fans; returns the send's id. */
    private long sendNews(String title) throws Exception {
        // Type 10 sends the news material to the fans; the msgid from the response is returned.
        long appmsg = createMaterial(title);
        return mpCall("/mp/cgi-bin/masssend", "type=10&appmsgid=" + appmsg).getLong("msgid");
    }

    private long createMaterial(String title) throws Exception {
        // The body is "<p>正文：" plus the title plus "</p>", which the correction tests compare with
        // the editor's HTML.
        return mpCall("/mp/cgi-bin/operate_appmsg?sub=create", "count=1&title0=" + enc(title) + "&content0="
                + enc("<p>正文：" + title + "</p>")).getLong("appMsgId");
    }

    /** A call to the MP platform with the account's session (form: POST). */
    private JSONObject mpCall(String path, String form) throws Exception {
        // The token is joined with "&" when the path already has a query and with "?" otherwise,
        // so "/a?b=1" gives "/a?b=1&token=T" and "/a" gives "/a?token=T".
        return call(srv.baseUrl() + path + (path.contains("?") ? "&" : "?") + "token=" + acc.getToken(), form, acc.getCookie());
    }

    private JSONObject debug(String path) throws Exception {
        // A call without the account's session, for the server's debug paths.
        return call(srv.baseUrl() + path, null, null);
    }

    private JSONObject debugPost(String path, String form) throws Exception {
        // Same as debug, but with a form body, for calls that need fields sent along.
        return call(srv.baseUrl() + path, form, null);
    }

    private static long now() {
        // Seconds since the epoch, the unit that send_time takes.
        return System.currentTimeMillis() / 1000;
    }
}
