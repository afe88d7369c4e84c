/*
 * Drives the app's own account flows end to end under Robolectric. Each test starts a local HTTP
 * server, points the app at it through the weixiaobao.server system property, clicks through real
 * activities, and checks toasts, dialogs, view text, the server's request log and database rows.
 * setUp empties four DAO tables and logs out because the database helper and the WxbHttpComponent
 * singleton survive between tests; tearDown logs out again and stops the server. Private helpers
 * log in through the component, open Settings by two routes, fetch SMS codes the server recorded,
 * count unread notices, and read or write view text.
 */
package com.solvevex.weixiaobao;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvevex.weixiaobao.activity.AboutUsActivity;
import com.solvevex.weixiaobao.activity.AgreementActivity;
import com.solvevex.weixiaobao.activity.AuthUserActivity;
import com.solvevex.weixiaobao.activity.AuthUserInfoActivity;
import com.solvevex.weixiaobao.activity.ChangeMobileActivity;
import com.solvevex.weixiaobao.activity.CommentAndFeedbackActivity;
import com.solvevex.weixiaobao.activity.HelpActivity;
import com.solvevex.weixiaobao.activity.HelpDetailsActivity;
import com.solvevex.weixiaobao.activity.HelpNextActivity;
import com.solvevex.weixiaobao.activity.ManageAccountActivity;
import com.solvevex.weixiaobao.activity.RegisterActivity;
import com.solvevex.weixiaobao.activity.SecurityStatementActivity;
import com.solvevex.weixiaobao.activity.SettingsActivity;
import com.solvevex.weixiaobao.activity.SureOldMobileActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.FakeMessage;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.db.SingleArticleTotalData;
import com.solvevex.weixiaobao.func.ClientAdviceActivity;
import com.solvevex.weixiaobao.utils.LoadingDialog;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.StartProgram;

import static com.solvevex.weixiaobao.TestSupport.call;
import static com.solvevex.weixiaobao.TestSupport.confirmDialog;
import static com.solvevex.weixiaobao.TestSupport.open;
import static com.solvevex.weixiaobao.TestSupport.startedOf;
import static com.solvevex.weixiaobao.TestSupport.tab;
import static com.solvevex.weixiaobao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own backend account, settings, notices, feedback and help, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnAccountTest {
    /**
     * MOBILE and PWD are the account setUp adds on the server for every test; NEW has no account
     * and serves as both the registration number and the replacement phone.
     */
    private static final String MOBILE = "13800000001", PWD = "wxbpass1", NEW = "13900000002";
    /**
     * Recreated in every setUp; tests route endpoints on it, read the SMS codes and requests it
     * recorded, or stop it to cut the network.
     */
    private StandInServer srv;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so the address is only known from baseUrl()
        // after start.
        srv = StandInServer.start(0);
        // The app is pointed at srv through this property, which tearDown clears again.
        System.setProperty("weixiaobao.server", srv.baseUrl());
        // getInstance returns one shared component, so a login left by an earlier test would make
        // logged-out flows such as logInFromSideMenu start logged in.
        WxbHttpComponent.getInstance().setLoginInfo(null);
        DBHelper db = DBHelper.getHelper(RuntimeEnvironment.getApplication());   // the helper outlives a test
        // Settings, FakeMessage, Message and article-data rows are emptied because settings()
        // counts rows in these tables and reads the switch_push row; leftovers would change those
        // results.
        db.getSettingDao().deleteBuilder().delete();
        db.getFakeMessageDao().deleteBuilder().delete();
        db.getMessageDao().deleteBuilder().delete();
        db.getSingleArticleDataDao().deleteBuilder().delete();
        // Granted up front so any check for READ_PHONE_STATE finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Every test can log in with MOBILE and PWD.
        srv.wxb.addUser(MOBILE, PWD, "小宝用户");
    }

    @After
    public void tearDown() {
        WxbHttpComponent.getInstance().setLoginInfo(null);
        // bindingListFailureClosesTheLoading has already stopped srv by this point, so stop() is
        // reached a second time for that test.
        srv.stop();
        System.clearProperty("weixiaobao.server");
    }

    /** Side menu 公众号消息 while logged out -> 登录 -> an empty password is refused, then the login; QQ sign-in fails. */
    @Test
    public void logInFromSideMenu() throws Exception {
        // Logged out, rl_account_msg first shows a dialog; confirmDialog accepts it, which leads
        // to LoginActivity.
        StartProgram.launch().findViewById(R.id.rl_account_msg).performClick();
        confirmDialog();
        LoginActivity login = open(LoginActivity.class);
        // QQ sign-in is expected to fail here; only the 失败： prefix of the toast is checked.
        login.findViewById(R.id.tv_wxb_login_qq).performClick();
        waitUntil(() -> toast().startsWith("失败："));
        type(login, R.id.et_wxb_login_account, MOBILE);
        login.findViewById(R.id.btn_wxb_login).performClick();
        // Checked right after the click with no wait, since the empty-password refusal is expected
        // before any request.
        assertEquals("请输入密码", toast());
        type(login, R.id.et_wxb_login_password, PWD);
        login.findViewById(R.id.btn_wxb_login).performClick();
        // LoginActivity finishing marks success; the asserts then ask the singleton directly.
        waitUntil(login::isFinishing);
        assertTrue(WxbHttpComponent.getInstance().isLoggedIn());
        assertEquals("0", WxbHttpComponent.getInstance().userInfo().getString("errcode"));
    }

    /** Me tab 登录 -> 注册账号 -> agreement, SMS code; a wrong code is refused, the right one registers. */
    @Test
    public void registerFromMeTab() throws Exception {
        tab("me").findViewById(R.id.tv_wxb_login).performClick();
        open(LoginActivity.class).findViewById(R.id.tv_wxb_login_register).performClick();
        RegisterActivity reg = open(RegisterActivity.class);
        reg.findViewById(R.id.agreement).performClick();
        startedOf(AgreementActivity.class);
        type(reg, R.id.mobile, NEW);
        reg.findViewById(R.id.get_code).performClick();
        // A recorded code for NEW shows the code request reached the server.
        waitUntil(() -> srv.wxb.lastSmsCode(NEW) != null);
        // 000000 is expected to be refused; the code the server recorded is typed afterwards.
        type(reg, R.id.code, "000000");
        type(reg, R.id.password, "newpass1");
        type(reg, R.id.re_password, "newpass1");
        reg.findViewById(R.id.register_submit).performClick();
        waitUntil(() -> toast().equals("验证码错误或已过期"));
        type(reg, R.id.code, srv.wxb.lastSmsCode(NEW));
        reg.findViewById(R.id.register_submit).performClick();
        waitUntil(reg::isFinishing);
        // Logging in with the new credentials through the component proves the account exists on
        // the server, apart from the UI.
        assertEquals(0, WxbHttpComponent.getInstance().login(NEW, "newpass1").getInt("errcode"));
    }

    /** Settings -> 账号管理 -> phone row -> old phone's code (a wrong one first) -> new phone and its code; WeChat binding fails. */
    @Test
    public void changePhoneAndBind() throws Exception {
        ManageAccountActivity manage = manageAccount();
        // The phone shows masked: 13800000001 keeps its first three and last four digits, giving
        // 138****0001.
        waitUntil(() -> text(manage, R.id.tv_phone).equals("138****0001"));
        manage.findViewById(R.id.item_wechat).performClick();
        waitUntil(() -> toast().startsWith("失败："));
        manage.findViewById(R.id.item_change_phone).performClick();
        SureOldMobileActivity sure = open(SureOldMobileActivity.class);
        // The right code is fetched before the wrong one is tried, so it is ready for the retry.
        String oldCode = smsTo(sure, MOBILE);
        type(sure, R.id.et_exchange_yz, "000000");
        sure.findViewById(R.id.tv_exchange).performClick();
        waitUntil(() -> toast().equals("验证码错误"));
        type(sure, R.id.et_exchange_yz, oldCode);
        sure.findViewById(R.id.tv_exchange).performClick();
        ChangeMobileActivity change = open(ChangeMobileActivity.class);
        type(change, R.id.et_exchange_name, NEW);
        String newCode = smsTo(change, NEW);
        // 59秒后重新获取 is the first countdown label after the code is sent.
        waitUntil(() -> text(change, R.id.tv_exchange_yz).equals("59秒后重新获取"));
        // a tap during the countdown sends no second code, and the countdown keeps its pace
        change.findViewById(R.id.tv_exchange_yz).performClick();
        // settle runs pending work, then the main looper advances exactly one second; the label
        // moving from 59 to 58 shows the tap neither restarted nor sped up the countdown.
        TestSupport.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("58秒后重新获取", text(change, R.id.tv_exchange_yz));
        // One logged request containing getMobileCode2 means the tap during the countdown sent
        // nothing.
        assertEquals(1, srv.requests().stream().filter(r -> r.contains("getMobileCode2")).count());
        type(change, R.id.et_exchange_yz, newCode);
        change.findViewById(R.id.tv_exchange).performClick();
        waitUntil(change::isFinishing);
        // Success is reported to the caller as RESULT_OK, and the singleton's user info then
        // carries the new number.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals(NEW, WxbHttpComponent.getInstance().userInfo().getString("mobile"));
    }

    /** 账号管理 whose binding list fails (an error reply, a page that is no JSON, no network): the loading closes and the error shows. */
    @Test
    public void bindingListFailureClosesTheLoading() throws Exception {
        // True when no LoadingDialog among the shown dialogs is still showing; each wait below
        // joins it with the expected toast, so both must happen.
        Callable<Boolean> loadingClosed = () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing());
        // A well-formed reply with errcode 1, whose msg the test expects as the toast.
        srv.route("/wxb/user/oauthList", q -> StandInServer.Reply.json("{\"errcode\":1,\"msg\":\"系统繁忙\"}"));
        manageAccount();
        waitUntil(() -> toast().equals("系统繁忙") && loadingClosed.call());
        // The same path now answers with HTML, so the reply cannot be read as JSON and the generic
        // 加载失败 toast is expected.
        srv.route("/wxb/user/oauthList", q -> StandInServer.Reply.html("<html>502 Bad Gateway</html>"));
        // A new ManageAccountActivity is built directly, reusing the login from manageAccount(),
        // so the list is requested again under the new route.
        Robolectric.buildActivity(ManageAccountActivity.class).setup();
        waitUntil(() -> toast().equals("加载失败，请重试") && loadingClosed.call());
        // With srv stopped the connection itself fails, which the test expects to give the network
        // toast rather than the parse one.
        srv.stop();   // the network goes away
        Robolectric.buildActivity(ManageAccountActivity.class).setup();
        waitUntil(() -> toast().equals("网络连接失败，请检查网络后重试") && loadingClosed.call());
    }

    /** 更换手机号 whose bind check answers with a page that is no JSON: the loading closes and the error shows. */
    @Test
    public void unreadableBindCheckClosesTheLoading() throws Exception {
        // Logging in first lets ChangeMobileActivity be built directly without passing through
        // Settings.
        loginWxb();
        // The bind check answers with HTML, so tapping for a code is expected to end in 发送失败.
        srv.route("/wxb/getMobilecanbindAction", q -> StandInServer.Reply.html("<html>502 Bad Gateway</html>"));
        ChangeMobileActivity change = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        type(change, R.id.et_exchange_name, NEW);
        change.findViewById(R.id.tv_exchange_yz).performClick();
        waitUntil(() -> toast().equals("发送失败")
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    /** 实名认证 -> old phone's code -> name and ID number (a short one is refused) -> verified, details shown. */
    @Test
    public void realNameCheck() throws Exception {
        ManageAccountActivity manage = manageAccount();
        // The tag starts as 未认证 and is checked again after the flow for 已认证.
        waitUntil(() -> text(manage, R.id.tv_auth_tag).equals("未认证"));
        manage.findViewById(R.id.ll_auth).performClick();
        SureOldMobileActivity sure = open(SureOldMobileActivity.class);
        type(sure, R.id.et_exchange_yz, smsTo(sure, MOBILE));
        sure.findViewById(R.id.tv_exchange).performClick();
        AuthUserActivity auth = open(AuthUserActivity.class);
        type(auth, R.id.et_exchange_name, "张三");
        // Ten characters, below the 18 required, so the refusal is checked with no wait.
        type(auth, R.id.et_number, "1101011990");
        auth.findViewById(R.id.tv_exchange).performClick();
        assertEquals("身份证号码不能为空且长度不能小于18位", toast());
        type(auth, R.id.et_number, "11010119900307123X");
        auth.findViewById(R.id.tv_exchange).performClick();
        // Two dialogs are accepted in turn; the second is the success message.
        confirmDialog();
        confirmDialog();   // 身份认证成功！
        // Both together show the screen closed and the management screen refreshed its tag.
        waitUntil(() -> auth.isFinishing() && text(manage, R.id.tv_auth_tag).equals("已认证"));
        manage.findViewById(R.id.ll_auth).performClick();
        AuthUserInfoActivity info = open(AuthUserInfoActivity.class);
        assertEquals("张三", text(info, R.id.tv_true_name));
        // The number keeps its first four and last four characters: 11010119900307123X becomes
        // 1101, ten asterisks, then 123X.
        assertEquals("1101**********123X", text(info, R.id.tv_number));
    }

    /** Side menu 设置 -> 退出登录, first cancelled (still logged in), then confirmed. */
    @Test
    public void logOut() throws Exception {
        loginWxb();
        SettingsActivity settings = settingsFromMenu();
        // The logout row is visible once loginWxb has run.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_out_login).getVisibility());
        settings.findViewById(R.id.ll_out_login).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        // Cancel must leave the session intact, as the singleton then confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_cancel).performClick();
        assertTrue(WxbHttpComponent.getInstance().isLoggedIn());
        settings.findViewById(R.id.ll_out_login).performClick();
        confirmDialog();
        waitUntil(settings::isFinishing);
        assertEquals("退出成功", toast());
        assertFalse(WxbHttpComponent.getInstance().isLoggedIn());
        // The server's request log proves the logout reached the backend, not only the local
        // state.
        assertTrue(srv.requests().contains("POST /wxb/logout"));
    }

    /** Settings 系统消息 asks to log in first (登录 opens the login screen); logged in, the notices list, one opens and is read, 清空 reads all. */
    @Test
    public void readNotices() throws Exception {
        // The third argument and the two empty strings are passed as given;
        // versionNoticeDownloadsTheUpdate fills the last two with a version and a download link.
        srv.wxb.addNotice("维护通知", "今晚22点维护", 2, "", "");
        srv.wxb.addNotice("新功能", "支持定时群发", 3, "", "");
        SettingsActivity settings = settingsFromMenu();
        // Logged out, rl_me_ads opens an alert instead of a screen, as the null next-started
        // activity confirms.
        settings.findViewById(R.id.rl_me_ads).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(shadowOf(settings).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 登录
        startedOf(LoginActivity.class);
        // The login goes through the component rather than the opened LoginActivity.
        loginWxb();
        settings.findViewById(R.id.rl_me_ads).performClick();
        NoticeActivity notices = open(NoticeActivity.class);
        ListView list = notices.findViewById(R.id.notices);
        // A count of 2 is only reached once the loading footer is gone.
        waitUntil(() -> list.getAdapter().getCount() == 2);   // the footer is gone once rows came
        // Row 1 holds 维护通知, the first notice added, so its content shows in the dialog.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("今晚22点维护", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Opening one notice marks it read on the server, leaving one of two unread.
        waitUntil(() -> unread() == 1);
        // The options item with id 10 is expected to mark every notice read.
        shadowOf(notices).clickMenuItem(10);
        waitUntil(() -> unread() == 0);
    }

    /** A version notice newer than the app offers 立即更新, which downloads the published package. */
    @Test
    public void versionNoticeDownloadsTheUpdate() throws Exception {
        // Publishes the bytes APKDATA on srv as wxb-9.9.apk through its debug endpoint.
        call(srv.baseUrl() + "/debug/wxb/apk", "name=wxb-9.9.apk&data=APKDATA", null);
        // The download link names wxb-9.9.apk, the file published above, and 9.9 is the version
        // the notice offers.
        srv.wxb.addNotice("新版本9.9", "更快的群发", 1, "9.9", "https://update.sample-host.example/download/wxb-9.9.apk");
        loginWxb();
        settingsFromMenu().findViewById(R.id.rl_me_ads).performClick();
        ListView list = open(NoticeActivity.class).findViewById(R.id.notices);
        // No footer means the list finished loading.
        waitUntil(() -> list.getFooterViewsCount() == 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast carries the saved file's path after a fixed prefix, which is cut off to open
        // the file.
        waitUntil(() -> toast().startsWith("新版本已下载到："));
        File apk = new File(toast().substring("新版本已下载到：".length()));
        // The downloaded bytes must equal what was published.
        assertEquals("APKDATA", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    /** Settings 意见反馈: empty text refused, then sent; 反馈历史 lists it from the backend. */
    @Test
    public void sendFeedback() throws Exception {
        loginWxb();
        settingsFromMe().findViewById(R.id.tv_me_advice).performClick();
        CommentAndFeedbackActivity feedback = open(CommentAndFeedbackActivity.class);
        // Contact alone is not enough: empty content gives 说点什么吧~ with no wait.
        type(feedback, R.id.comment_and_feedback_contact_way, "qq 10001");
        feedback.findViewById(R.id.tv_submit_advice).performClick();
        assertEquals("说点什么吧~", toast());
        type(feedback, R.id.comment_and_feedback_content, "希望支持定时群发");
        feedback.findViewById(R.id.tv_submit_advice).performClick();
        waitUntil(() -> toast().equals("已提交意见"));
        // The options item with id 10 leads to ClientAdviceActivity, the history list.
        shadowOf(feedback).clickMenuItem(10);
        ClientAdviceActivity history = open(ClientAdviceActivity.class);
        ListView list = history.findViewById(R.id.lv_client_advice);
        // One row means the backend returned the submission just sent.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("希望支持定时群发", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_advice_content)).getText().toString());
    }

    /** Settings: push off, message cache older than 15 days and account data cleaned, update link, about. */
    @Test
    public void settings() throws Exception {
        // old is sixteen days before now, one past the fifteen-day cutoff; with now at 1700000000,
        // old is 1700000000 - 1382400 = 1698617600.
        int now = (int) (System.currentTimeMillis() / 1000), old = now - 16 * 86400;
        DBHelper db = DBHelper.getHelper(RuntimeEnvironment.getApplication());
        // Each of the two tables gets one old and one current row, so one row per table is
        // expected after cleaning.
        for (int t : new int[]{old, now}) {
            FakeMessage f = new FakeMessage();
            f.setDateTime(t);
            db.getFakeMessageDao().create(f);
            Message m = new Message();
            m.setDateTime(t);
            db.getMessageDao().create(m);
        }
        // One article-data row for the account data clean to remove.
        db.getSingleArticleDataDao().create(new SingleArticleTotalData());
        // Registers release 9.9 with version code 999 on srv so the update row appears.
        call(srv.baseUrl() + "/debug/wxb/release", "version=9.9&version_code=999&package_path=https://app.example/wxb-9.9.apk", null);
        SettingsActivity settings = settingsFromMenu();
        settings.findViewById(R.id.switch_setting_push).performClick();
        // Turning the switch off stores the string 0 under key switch_push.
        assertEquals("0", db.getSettingDao().queryForEq("key", "switch_push").get(0).getValue());
        settings.findViewById(R.id.tv_setting_clean).performClick();
        waitUntil(() -> toast().equals("清理消息缓存成功"));
        // The row left is the current one, showing the old rows were the ones removed.
        assertEquals(now, db.getFakeMessageDao().queryForAll().get(0).getDateTime());
        assertEquals(1, db.getMessageDao().countOf());
        settings.findViewById(R.id.tv_accountdata_clean).performClick();
        waitUntil(() -> db.getSingleArticleDataDao().countOf() == 0);
        // ll_version only becomes visible after the update check answers, so it is waited for.
        waitUntil(() -> settings.findViewById(R.id.ll_version).getVisibility() == View.VISIBLE);
        settings.findViewById(R.id.ll_version).performClick();
        // The update row starts an intent whose data is the release's package_path.
        assertEquals("https://app.example/wxb-9.9.apk", shadowOf(settings).getNextStartedActivity().getDataString());
        ShadowLooper.idleMainLooper();   // ButterKnife takes one click a frame
        settings.findViewById(R.id.tv_me_aboout).performClick();
        // Only the prefix is checked, since the version text follows it.
        assertTrue(text(open(AboutUsActivity.class), R.id.tv_about_version).startsWith("版本号：V"));
    }

    /** An update that is not newer than the installed version offers nothing. */
    @Test
    public void noUpdateOfferedForAnOlderRelease() throws Exception {
        // Version code 0 is not above the installed app's, so no update may be offered.
        call(srv.baseUrl() + "/debug/wxb/release", "version=0.1&version_code=0&package_path=https://app.example/old.apk", null);
        SettingsActivity settings = settingsFromMenu();
        // Waits until srv logs the update request under the path it records for the update host,
        // then settles so the reply is handled before visibility is read.
        waitUntil(() -> srv.requests().contains("GET /ext/update.sample-host.example/update/android"));
        TestSupport.settle();
        assertEquals(View.GONE, settings.findViewById(R.id.ll_version).getVisibility());
    }

    /** Side menu 添加公众号 -> 安全性说明, closed by its back label. */
    @Test
    public void securityStatement() throws Exception {
        // as on a device, the app has a native library folder (Fresco's SoLoader, started by the login screen, reads it)
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // 添加公众号 leads to AccountActivity, whose security link opens the statement.
        StartProgram.launch().findViewById(R.id.rl_add_account).performClick();
        open(AccountActivity.class).findViewById(R.id.security_statement).performClick();
        SecurityStatementActivity statement = open(SecurityStatementActivity.class);
        // Only a fragment of the statement text is checked.
        assertTrue(text(statement, R.id.security_part_1).contains("不会"));
        statement.findViewById(R.id.security_back).performClick();
        // The back label finishes the activity at once, with no wait needed.
        assertTrue(statement.isFinishing());
    }

    /** Function tab 帮助 -> categories -> documents -> a document; an empty category says so. */
    @Test
    public void readHelp() throws Exception {
        // Two categories and, under categoryId 1, a document whose HTML content is encoded for the
        // form body.
        call(srv.baseUrl() + "/debug/wxb/help", "title=群发问题", null);
        call(srv.baseUrl() + "/debug/wxb/help", "categoryId=1&title=如何群发&content=" + TestSupport.enc("<p>在功能页点群发</p>"), null);
        call(srv.baseUrl() + "/debug/wxb/help", "title=其他问题", null);
        tab("func").findViewById(R.id.tv_func_help).performClick();
        HelpActivity help = open(HelpActivity.class);
        ListView categories = help.findViewById(R.id.lv_help);
        waitUntil(() -> categories.getAdapter().getCount() == 2);
        // A null view suffices for performItemClick; position 0 is the category that holds the
        // document.
        categories.performItemClick(null, 0, 0);
        HelpNextActivity docs = open(HelpNextActivity.class);
        ListView list = docs.findViewById(R.id.lv_help);
        waitUntil(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals("如何群发", text(open(HelpDetailsActivity.class), R.id.tv_inverst_ads));
        // Uses the category list still held from before and opens position 1, which has no
        // documents.
        categories.performItemClick(null, 1, 1);
        HelpNextActivity empty = open(HelpNextActivity.class);
        // For an empty category the footer's text turns to 暂无数据.
        waitUntil(() -> text(empty, R.id.tv_load_more).equals("暂无数据"));
    }

    /**
     * Logs in straight through the component, skipping the login screen; errcode 0 is success.
     */
    private static void loginWxb() throws Exception {
        assertEquals(0, WxbHttpComponent.getInstance().login(MOBILE, PWD).getInt("errcode"));
    }

    /**
     * Starts the program from scratch and opens Settings from the side menu.
     */
    private static SettingsActivity settingsFromMenu() throws Exception {
        StartProgram.launch().findViewById(R.id.rl_setting).performClick();
        return open(SettingsActivity.class);
    }

    /**
     * Opens Settings through the me tab's iv_setting view, the other route into the same screen.
     */
    private static SettingsActivity settingsFromMe() throws Exception {
        tab("me").findViewById(R.id.iv_setting).performClick();
        return open(SettingsActivity.class);
    }

    /**
     * Logged-in route into ManageAccountActivity shared by several tests.
     */
    private static ManageAccountActivity manageAccount() throws Exception {
        loginWxb();
        settingsFromMe().findViewById(R.id.item_manage_account).performClick();
        return open(ManageAccountActivity.class);
    }

    /** Taps 获取验证码 of the phone screen and returns the code the phone received. */
    private String smsTo(Activity screen, String mobile) throws Exception {
        // The previous code is remembered so the wait ends only on a newly recorded one, not a
        // code left from an earlier request to the same phone.
        String before = srv.wxb.lastSmsCode(mobile);
        screen.findViewById(R.id.tv_exchange_yz).performClick();
        // Non-null is tested before equals, so a phone with no code yet keeps the wait going
        // instead of throwing.
        waitUntil(() -> srv.wxb.lastSmsCode(mobile) != null && !srv.wxb.lastSmsCode(mobile).equals(before));
        return srv.wxb.lastSmsCode(mobile);
    }

    private static int unread() throws Exception {
        // Only page 1 of messages is counted, which holds the two notices readNotices creates.
        JSONArray data = WxbHttpComponent.getInstance().getMessages(1).getJSONArray("data");
        int n = 0;
        // is_read 0 counts as unread; any other value counts as read.
        for (int i = 0; i < data.length(); i++) n += data.getJSONObject(i).getInt("is_read") == 0 ? 1 : 0;
        return n;
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Assumes the view is a TextView; the cast fails otherwise.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text null, so equals and startsWith on the
        // result never throw before the first toast.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
