/*
 * Robolectric tests that drive the app's start-up gate and related flows: the consent dialog and
 * guide, the gesture lock and its password fallback, gesture-lock settings, push notifications,
 * the WeChat share callback and the new-version reminder. Before each test, setUp starts a
 * StandInServer, publishes its base URL under the weixiaobao.server system property and empties
 * the app's SharedPreferences. tearDown removes the stored settings, stops the server and clears
 * the property. Tests seed state through the login and lockWith helpers. They act on screens
 * through draw, which builds touch events on a MaterialLockView, and through pushToService or
 * PushDemoReceiver, then check results via shadows and the tapped helper.
 */
package com.solvevex.weixiaobao;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.igexin.sdk.GTIntentService;
import com.solvevex.weixiaobao.activity.AccountMessageActivity;
import com.solvevex.weixiaobao.activity.DataEnterActivity;
import com.solvevex.weixiaobao.activity.Guide2Activity;
import com.solvevex.weixiaobao.activity.HelpDetailsActivity;
import com.solvevex.weixiaobao.activity.OpenWithAddAnalysisActivity;
import com.solvevex.weixiaobao.activity.SettingsActivity;
import com.solvevex.weixiaobao.activity.TimingMassActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.func.MySettingActivity;
import com.solvevex.weixiaobao.func.SettingActivity;
import com.solvevex.weixiaobao.newfunc.GestureCodeActivity;
import com.solvevex.weixiaobao.newfunc.GestureVerifyActivity;
import com.solvevex.weixiaobao.newfunc.LoginGestureActivity;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.view.MaterialLockView;
import com.solvevex.weixiaobao.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Mp;
import standin.StandInServer;
import standin.StartProgram;

import static com.solvevex.weixiaobao.TestSupport.loginMp;
import static com.solvevex.weixiaobao.TestSupport.open;
import static com.solvevex.weixiaobao.TestSupport.settle;
import static com.solvevex.weixiaobao.TestSupport.startedOf;
import static com.solvevex.weixiaobao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up gate (consent, guide, gesture lock), gesture settings, pushes, share callback. */
@RunWith(RobolectricTestRunner.class)
public class GateTest {
    /**
     * One address serves as the server account's login, the stored gesture_account and the name
     * the password screen is expected to show.
     */
    private static final String USER = "gate@example.com";
    private StandInServer srv;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server is started before anything is built, so every screen created later in the
        // test already sees the property set on the next line.
        srv = StandInServer.start(0);
        System.setProperty("weixiaobao.server", srv.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // commit() runs synchronously, so the empty state is in place before the first activity
        // reads it. A consent choice, guide flag or lock from an earlier test therefore never
        // carries over.
        app.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();   // the lock lives here
        // The permission is granted on the shadow application for every test, so any check of it
        // made by the screens under test succeeds.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
    }

    @After
    public void tearDown() throws Exception {
        DBHelper.getHelper(app).getSettingDao().deleteBuilder().delete();   // MySettingActivity stores switch_push; the database outlives a test
        srv.stop();
        // Clearing the property keeps a later test from inheriting the URL of a server that is now
        // stopped.
        System.clearProperty("weixiaobao.server");
    }

    // ------------------------------------------------------------------ first run, consent

    @Test
    public void firstRunAsksConsentThenShowsTheGuideOnce() throws Exception {
        // With cleared preferences the guide loads its asset page and shows the consent dialog at
        // once, so the latest dialog is that consent.
        Guide2Activity guide = Robolectric.buildActivity(Guide2Activity.class).setup().get();
        assertEquals("file:///android_asset/sliderstep.html", shadowOf((WebView) guide.findViewById(R.id.wv_guide)).getLastLoadedUrl());
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        TextView text = consent.findViewById(R.id.tv_content);
        // The consent text carries clickable spans. The first one is expected to start
        // HelpDetailsActivity with the title extra 隐私政策.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        assertEquals("隐私政策", startedOf(HelpDetailsActivity.class).getStringExtra("title"));
        // Accepting closes the dialog. A click on the guide area then finishes the guide and
        // starts MainActivity.
        consent.findViewById(R.id.tv_open).performClick();
        assertFalse(consent.isShowing());
        guide.findViewById(R.id.ll_guide).performClick();
        waitUntil(guide::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // the next start goes straight home
        Guide2Activity again = Robolectric.buildActivity(Guide2Activity.class).setup().get();
        waitUntil(again::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningConsentLeavesAndAsksAgainNextTime() throws Exception {
        Guide2Activity guide = Robolectric.buildActivity(Guide2Activity.class).setup().get();
        // Declining finishes the guide immediately. Because nothing is stored, the next build
        // shows the consent dialog again.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        assertTrue(guide.isFinishing());
        Robolectric.buildActivity(Guide2Activity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ gesture lock at start

    @Test
    public void storedLockAsksForThePatternAtStart() throws Exception {
        // With the guide flag and a stored lock, StartProgram.launch is expected to return the
        // pattern gate instead of the home screen.
        lockWith("14789");
        LoginGestureActivity gate = (LoginGestureActivity) StartProgram.launch();
        draw(gate, R.id.login_pattern, "1236");
        // After one wrong pattern the gate reports 3 remaining tries. The next test shows that a
        // fourth wrong draw ends the gate.
        assertEquals("手势密码错误，还可以输入3次", text(gate, R.id.tv_gestue_top));
        draw(gate, R.id.login_pattern, "14789");
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void tooManyWrongPatternsAskForTheAccountPassword() throws Exception {
        lockWith("14789");
        LoginGestureActivity gate = (LoginGestureActivity) StartProgram.launch();
        // Four draws of the three-dot pattern 123 all count as wrong here. After the fourth the
        // gate finishes and leaves gesture_error in the preferences.
        for (int i = 0; i < 4; i++) draw(gate, R.id.login_pattern, "123");
        assertTrue(gate.isFinishing());
        assertTrue(SPUtils.contains(app, "gesture_error"));
        // the next start skips the pattern and asks for the password at once
        GestureVerifyActivity verify = (GestureVerifyActivity) StartProgram.launch();
        // Because gesture_error is present, launch now returns the password screen, which shows
        // the stored gesture_account.
        assertEquals(USER, text(verify, R.id.tv_gesture_account));
        ((EditText) verify.findViewById(R.id.et_vertify_pass)).setText("wrong");
        // Clicking menu item 10 checks the typed password. A wrong one gives the 密码错误 toast, and
        // secret123, the gesture_password seeded by lockWith, goes home.
        shadowOf(verify).clickMenuItem(10);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) verify.findViewById(R.id.et_vertify_pass)).setText("secret123");
        shadowOf(verify).clickMenuItem(10);
        assertEquals(MainActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        // A successful password entry removes both the lock and the error flag, so the next start
        // has no gate.
        assertFalse(SPUtils.contains(app, "gesture_code") || SPUtils.contains(app, "gesture_error"));
    }

    // ------------------------------------------------------------------ help of the reads analysis

    @Test
    public void readsAnalysisHelpIconOpensItsExplanation() throws Exception {
        // Registers the account on the server, and loginMp gives the app a session for it.
        Mp.Account mp = srv.mp.addMpAccount(USER, "secret123", "门禁测试号");
        mp.scan = false;   // a session that holds, so the data tab loads its figures
        loginMp(srv, mp, USER, "secret123");
        // Launch returns MainActivity, and its current child screen is the data tab used here.
        DataEnterActivity data = (DataEnterActivity) ((MainActivity) StartProgram.launch()).getCurrentActivity();
        waitUntil(() -> ((Chart<?>) data.findViewById(R.id.chart_user)).getData() != null);   // the figures that the reads analysis gets
        TestSupport.armClicks();
        data.findViewById(R.id.tv_read_add).performClick();
        OpenWithAddAnalysisActivity reads = open(OpenWithAddAnalysisActivity.class);
        // On the reads-analysis screen the same menu item 10 opens IntroActivity with this
        // screen's explanation.
        shadowOf(reads).clickMenuItem(10);
        IntroActivity intro = open(IntroActivity.class);
        assertEquals("阅读与关注分析说明", intro.getTitle().toString());
        // The explanation body is reached as the first child of the first child of the content
        // root. It must be visible and contain the unfollow definition.
        TextView body = (TextView) ((ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(body.isShown() && body.getText().toString().contains("取消关注：文章发出后当天取消关注的人数"));
    }

    // ------------------------------------------------------------------ gesture lock: set, change, switch off

    @Test
    public void lockIsSetChangedAndSwitchedOffFromTheSideMenu() throws Exception {
        // Logs in so that GestureCodeActivity can record the current account as gesture_account.
        login();
        MainActivity home = (MainActivity) StartProgram.launch();
        home.findViewById(R.id.func_gzh_avatar).performClick();
        SettingActivity account = open(SettingActivity.class);
        assertEquals("未开启", text(account, R.id.tv_setting_gesture_state));
        account.findViewById(R.id.rl_setting_gesture).performClick();
        // The settings screen is built from the intent that SettingActivity started. The
        // controller is kept so that pause and resume can later make the screen refresh its state.
        ActivityController<MySettingActivity> settings = Robolectric.buildActivity(MySettingActivity.class, startedOf(MySettingActivity.class)).setup();

        settings.get().findViewById(R.id.rl_setting_code).performClick();
        GestureCodeActivity set = open(GestureCodeActivity.class);
        // Setting a lock needs two equal draws. The first changes the prompt to 再次绘制, and the
        // second stores the code and the account.
        draw(set, R.id.pattern, "1235789");
        assertEquals("再次绘制手势密码", text(set, R.id.tv_gestue_top));
        draw(set, R.id.pattern, "1235789");
        assertEquals("设置成功", text(set, R.id.tv_gestue_top));
        assertEquals(USER, SPUtils.get(app, "gesture_account", ""));
        // Runs the main-looper tasks due within one second; only after this is the set screen
        // expected to be finishing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(set.isFinishing());
        // Pausing and resuming makes the settings screen reread the stored lock, and the change
        // row is shown only while a lock exists.
        settings.pause().resume();
        assertTrue(settings.get().findViewById(R.id.ll_change_code).isShown());

        // In change mode the old pattern is asked first, and then the new one twice. Afterwards
        // gesture_code holds the new pattern 14789.
        settings.get().findViewById(R.id.ll_change_code).performClick();
        GestureCodeActivity change = open(GestureCodeActivity.class);
        assertEquals("绘制旧的手势密码", text(change, R.id.tv_gestue_top));
        draw(change, R.id.pattern, "1235789");
        assertEquals("绘制新的手势密码", text(change, R.id.tv_gestue_top));
        draw(change, R.id.pattern, "14789");
        draw(change, R.id.pattern, "14789");
        assertEquals("14789", SPUtils.get(app, "gesture_code", ""));

        // Opening the lock entry again while a lock exists switches the lock off. Drawing the
        // current pattern deletes gesture_code and shows a toast.
        settings.get().findViewById(R.id.rl_setting_code).performClick();
        GestureCodeActivity off = open(GestureCodeActivity.class);
        draw(off, R.id.pattern, "14789");
        assertEquals("手势密码已删除", ShadowToast.getTextOfLatestToast());
        assertFalse(SPUtils.contains(app, "gesture_code"));
        settings.pause().resume();
        assertFalse(settings.get().findViewById(R.id.ll_change_code).isShown());
    }

    @Test
    public void shortOrMismatchedPatternsAreNotStored() throws Exception {
        login();
        // The extra state=0 opens the screen in the same mode as first-time setting, with no old
        // pattern asked.
        GestureCodeActivity set = Robolectric.buildActivity(GestureCodeActivity.class,
                new Intent(app, GestureCodeActivity.class).putExtra("state", 0)).setup().get();
        // A draw of three dots is refused as too short. The draws 1234 and then 1235 are four dots
        // each but differ, so the second is refused as a mismatch and nothing is stored.
        draw(set, R.id.pattern, "123");
        assertEquals("至少连接四个点，请重新绘制", text(set, R.id.tv_gestue_top));
        draw(set, R.id.pattern, "1234");
        draw(set, R.id.pattern, "1235");
        assertEquals("与上一次绘制不一致，请重新绘制", text(set, R.id.tv_gestue_top));
        assertFalse(SPUtils.contains(app, "gesture_code"));
    }

    @Test
    public void wrongOldPatternDoesNotOpenTheChange() throws Exception {
        login();
        lockWith("14789");
        // The extra state=1 starts by asking for the old pattern, as the change flow does.
        GestureCodeActivity change = Robolectric.buildActivity(GestureCodeActivity.class,
                new Intent(app, GestureCodeActivity.class).putExtra("state", 1)).setup().get();
        // Three wrong old patterns never reach the new-pattern step, and the stored 14789 stays
        // unchanged.
        draw(change, R.id.pattern, "1235");
        assertEquals("手势密码错误，还可以输入3次", text(change, R.id.tv_gestue_top));
        draw(change, R.id.pattern, "1235");
        draw(change, R.id.pattern, "1235");
        assertEquals("14789", SPUtils.get(app, "gesture_code", ""));
    }

    // ------------------------------------------------------------------ pushes

    @Test
    public void pushesShowNotificationsThatOpenTheirScreens() throws Exception {
        // Each JSON payload carries a type that picks the screen its notification opens: 9 and 1
        // open NoticeActivity, 2 opens TimingMassActivity and 4 opens AccountMessageActivity. The
        // 2.0 version push is shown, unlike the 0.9 one in the next test.
        pushToService("{\"id\":7,\"type\":9,\"title\":\"系统公告\",\"content\":\"今晚维护\"}");
        pushToService("{\"type\":2,\"title\":\"定时群发\",\"content\":\"定时群发已发送\"}");
        pushToService("{\"type\":4,\"title\":\"新消息\",\"content\":\"粉丝给你发了消息\"}");
        pushToService("{\"type\":1,\"title\":\"新版本\",\"content\":\"2.0 上线\",\"sm\":{\"version\":\"2.0\"}}");
        // The service may post its notifications after startCommand returns, so the test waits for
        // all four.
        waitUntil(() -> notifications().size() == 4);
        assertEquals(NoticeActivity.class.getName(), tapped("系统公告").getComponent().getClassName());
        assertEquals(TimingMassActivity.class.getName(), tapped("定时群发").getComponent().getClassName());
        assertEquals(AccountMessageActivity.class.getName(), tapped("新消息").getComponent().getClassName());
        assertEquals(NoticeActivity.class.getName(), tapped("新版本").getComponent().getClassName());
        // the legacy receiver gets a plain text push: a system message
        Intent legacy = new Intent().putExtra("action", 10001).putExtra("payload", "服务器升级完成".getBytes(StandardCharsets.UTF_8));
        new PushDemoReceiver().onReceive(app, legacy);
        assertEquals(5, notifications().size());
        // plain text that holds the word "content" is a system message as well
        pushToService("新的content模板已上线");
        waitUntil(() -> notifications().size() == 6);
        new PushDemoReceiver().onReceive(app, new Intent().putExtra("action", 10001).putExtra("payload", "新的content模板已上线".getBytes(StandardCharsets.UTF_8)));
        assertEquals(7, notifications().size());
        // a tap on the notice shows it
        Robolectric.buildActivity(NoticeActivity.class, tapped("系统公告")).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.notice_msg) != null);
        assertEquals("今晚维护", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.notice_msg)).getText().toString());
    }

    @Test
    public void versionPushForAnOlderVersionShowsNothing() throws Exception {
        // A version push for 0.9 adds no notification. The service push that follows is then the
        // only one, which is what the next two lines check.
        new PushDemoReceiver().onReceive(app, new Intent().putExtra("action", 10001).putExtra("payload",
                "{\"type\":1,\"title\":\"新版本\",\"content\":\"旧版\",\"sm\":{\"version\":\"0.9\"}}".getBytes(StandardCharsets.UTF_8)));
        pushToService("{\"type\":9,\"title\":\"到了\",\"content\":\"之后的推送\"}");
        waitUntil(() -> notifications().size() == 1);
        assertEquals("到了", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    // ------------------------------------------------------------------ share callback

    @Test
    public void shareAnswerReachesTheListenerAndTheWechatCallbackCloses() throws Exception {
        // Home, then the settings screen, then the recommend popup, then the WeChat share button.
        // The test only waits for a toast that begins with 微信 分享失败.
        MainActivity home = (MainActivity) StartProgram.launch();
        home.findViewById(R.id.rl_setting).performClick();
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.tv_me_recommand).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_share_weixin).performClick();
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("微信 分享失败"));
        // WXEntryActivity built from an intent that carries no extras finishes during setup.
        WXEntryActivity callback = Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)).setup().get();
        assertTrue(callback.isFinishing());
    }

    // ------------------------------------------------------------------ new-version reminder

    @Test
    public void publishedNewVersionIsRemindedAtHomeUntilDeclined() throws Exception {
        // Publishes release 2.0 with version_code 2 on the server through the debug endpoint. The
        // launch after it is expected to show the reminder with that version label and message.
        TestSupport.call(srv.baseUrl() + "/debug/wxb/release", "version=2.0&version_code=2&package_path="
                + TestSupport.enc("https://app.example/wxb-2.0.apk") + "&msg=" + TestSupport.enc("更快的群发"), null);
        StartProgram.launch();
        AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本2.0更新内容：", ((TextView) remind.findViewById(R.id.version_notice_msg)).getText().toString());
        assertEquals("更快的群发", ((TextView) remind.findViewById(R.id.notice_msg)).getText().toString());
        ((CheckBox) remind.findViewById(R.id.notice_no_more)).setChecked(true);   // don't remind again
        // Declining with the checkbox ticked stops this release from being reminded. The next
        // launch creates no new alert, so the latest alert is still the same object.
        remind.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !remind.isShowing());
        StartProgram.launch();
        assertSame(remind, ShadowAlertDialog.getLatestAlertDialog());
        // a later release is reminded again, and 去更新 opens its download
        TestSupport.call(srv.baseUrl() + "/debug/wxb/release", "version=3.0&version_code=3&package_path="
                + TestSupport.enc("https://app.example/wxb-3.0.apk") + "&msg=m", null);
        StartProgram.launch();
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本3.0更新内容：", ((TextView) later.findViewById(R.id.version_notice_msg)).getText().toString());
        later.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Other activity starts may be queued first, so the queue is drained until the ACTION_VIEW
        // intent, whose data must be the release's package_path.
        Intent download = shadowOf(app).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(download.getAction())) download = shadowOf(app).getNextStartedActivity();
        assertEquals("https://app.example/wxb-3.0.apk", download.getDataString());
    }

    @Test
    public void sameVersionIsNotReminded() throws Exception {
        // A release at version 1.0 with code 1 produces no alert at launch, so the latest alert
        // stays null.
        TestSupport.call(srv.baseUrl() + "/debug/wxb/release", "version=1.0&version_code=1&package_path=x&msg=m", null);
        StartProgram.launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }

    // ------------------------------------------------------------------ helpers

    private void login() throws Exception {
        // Creates the server account, logs in through loginMp and gets back the local Account row.
        Account acc = loginMp(srv, srv.mp.addMpAccount(USER, "secret123", "门禁测试号"), USER, "secret123");
        acc.setLoginPassword("secret123");   // as the account login keeps it
        // The password is written to the database before the account is made current, so the
        // stored row and the current account both hold it.
        DBHelper.getHelper(app).getAccountDao().update(acc);
        WebchatComponent.setCurrentAccount(acc);
    }

    /** A lock as GestureCodeActivity stores it, after the first-run guide was seen. */
    private void lockWith(String pattern) {
        // showguide5 marks the guide as seen. Without it, launch would stop at the guide instead
        // of the gate. The gesture_password secret123 is the password that the fallback screen
        // accepts.
        SPUtils.put(app, "showguide5", true);
        SPUtils.put(app, "gesture_code", pattern);
        SPUtils.put(app, "gesture_account", USER);
        SPUtils.put(app, "gesture_password", "secret123");
    }

    /** Draws the pattern (dots 1..9, row by row) on the pad as a finger would. */
    private static void draw(android.app.Activity screen, int padId, String dots) throws Exception {
        MaterialLockView pad = (MaterialLockView) screen.findViewById(padId);
        // The pad has no size until layout has run, and the touch coordinates below depend on its
        // size.
        waitUntil(() -> pad.getWidth() > 0);
        // The dots form a square of side min(width, height), split into cells, and left/top centre
        // that square on the pad. For example, a 900x1200 pad gives cell=300, left=0, top=150.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        float left = (pad.getWidth() - 3 * cell) / 2, top = (pad.getHeight() - 3 * cell) / 2;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length(); i++) {
            // A dot character '1'..'9' becomes index n=0..8, with column n%3 and row n/3. With the
            // 900x1200 pad, '6' gives n=5, column 2, row 1, so x=0+600+150=750 and
            // y=150+300+150=600.
            int n = dots.charAt(i) - '1';
            x = left + cell * (n % 3) + cell / 2;
            y = top + cell * (n / 3) + cell / 2;
            // The first dot is sent as ACTION_DOWN and each later dot as ACTION_MOVE, all at the
            // dot centres, with event times one millisecond apart from the shared down time t.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts at the last dot, which ends the pattern. settle then lets the screen
        // handle the result before the caller reads any text.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + dots.length(), MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Reads the current text of a TextView as a String, for equality checks.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Hands a payload to the app's push service as the Getui service does. */
    private void pushToService(String payload) {
        // The payload goes in as UTF-8 bytes under GTIntentService.EXTRA_PAYLOAD. The service is
        // created and given one start command with flags 0 and startId 1.
        Intent it = new Intent(app, DemoIntentService.class).putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8));
        Robolectric.buildService(DemoIntentService.class, it).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        // Lists every notification posted so far through the shadow NotificationManager. The
        // counts in the push tests rely on this list.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The intent that a tap on the notification with this title starts. */
    private Intent tapped(String title) {
        // Returns the saved intent behind the content PendingIntent of the first notification
        // whose title matches. If no title matches, it throws an AssertionError that names the
        // title.
        for (Notification n : notifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return shadowOf(n.contentIntent).getSavedIntent();
        }
        throw new AssertionError("no notification " + title);
    }
}
