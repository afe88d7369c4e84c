/*
 * Drives the app's account screens end to end under Robolectric against the local server srv. Each
 * test resets shared state in setUp, launches the home screen through StartProgram, clicks through
 * real activities and then checks toasts, dialogs, the stored Account rows and the current
 * account. Work on background threads is awaited through waitFor, which idles the main looper and
 * sleeps in turns. The helpers open, click and clickRow turn a started Intent into a live activity
 * and keep its controller in CONTROLLERS so a test can later drive that activity's lifecycle.
 * loginMp, wxb and mpGet call srv directly with OkHttp to set up state without going through the
 * UI.
 */
package com.solvevex.weixiaobao;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvevex.weixiaobao.activity.AccountAuthorListActivity;
import com.solvevex.weixiaobao.activity.FastLoginActivity;
import com.solvevex.weixiaobao.component.WebChatLoginComponent;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.func.SwapAccountActivity;
import com.solvevex.weixiaobao.newfunc.PersonalVerifyActivity;
import com.solvevex.weixiaobao.newfunc.PhoneVerifyActivity;
import com.solvevex.weixiaobao.newfunc.SelectVerifyActivity;
import com.solvevex.weixiaobao.newfunc.VertifyCodeActivity;
import com.solvevex.weixiaobao.service.VertifyIntentService;
import com.solvevex.weixiaobao.utils.AESUtil;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.Mp;
import standin.StandInServer;
import standin.StartProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat MP accounts, each case started from the program's start, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest {
    /**
     * A and B are the login names of the two MP accounts, and WXB is the login of the backend user
     * that loginWxb signs in with.
     */
    private static final String A = "one@mp.test", B = "two@mp.test", WXB = "13900000001";
    /**
     * Keyed by activity instance so that a test can reach the controller of a screen it opened
     * earlier. It is static because the static open fills it, and tearDown empties it so no
     * activity carries over into the next test.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();
    /**
     * A new server for every test, stopped in tearDown.
     */
    private StandInServer srv;
    /**
     * Tests change the scan, captcha and protectStatus fields of these accounts partway through,
     * and read originalUsername, fakeId, nickname and mobile from them in their assertions.
     */
    private Mp.Account mpA, mpB;

    @Before
    public void setUp() throws Exception {
        // as on a device, the app has a native library folder (Fresco's SoLoader, started by the login screens, reads it)
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // Port 0 lets the server pick a free port, so the URL published on the next line carries
        // whatever port it got.
        srv = StandInServer.start(0);
        System.setProperty("weixiaobao.server", srv.baseUrl());
        // These singletons keep their state between tests, so each one is reset here: empty login
        // info, no current account and a fresh cookie.
        WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());
        WebchatComponent.setCurrentAccount((Account) null);
        WebChatLoginComponent.newWechatCookie();
        DBHelper.getHelper(RuntimeEnvironment.getApplication()).getAccountDao().deleteBuilder().delete();  // the helper outlives a test
        mpA = srv.mp.addMpAccount(A, "secretA1", "小宝一号");
        mpB = srv.mp.addMpAccount(B, "secretB2", "小宝二号");
        // Both accounts start without the QR step, and the tests that need it set mpA.scan to true
        // themselves.
        mpA.scan = mpB.scan = false;
        srv.wxb.addUser(WXB, "wxbpass1", "小宝用户");
    }

    @After
    public void tearDown() {
        // The server stops before the property that points at it is cleared.
        srv.stop();
        System.clearProperty("weixiaobao.server");
        CONTROLLERS.clear();
    }

    /** Side menu 添加公众号 -> name, password and the captcha the platform asks for -> current account. */
    @Test
    public void addAccountWithPasswordAndCaptcha() throws Exception {
        // The first submit is empty and gets the empty-fields toast. A wrong password follows, and
        // only after that is the captcha turned on, so each step has its own toast to wait for.
        MainActivity main = main();
        // click returns the Intent that the menu row started, and open turns it into a running
        // AccountActivity.
        AccountActivity login = (AccountActivity) open(click(main, R.id.rl_add_account));
        login.findViewById(R.id.add_account_submit).performClick();
        assertEquals("账号和密码均不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.add_account_text, A);
        type(login, R.id.add_account_password, "wrong-pass");
        login.findViewById(R.id.add_account_submit).performClick();
        // The reply comes from the server on another thread, so the toast can only be awaited, not
        // asserted right away.
        waitFor(() -> "账号或者密码错误".equals(ShadowToast.getTextOfLatestToast()));
        mpA.captcha = true;
        type(login, R.id.add_account_password, "secretA1");
        login.findViewById(R.id.add_account_submit).performClick();
        // The toast and the visibility are checked only once the captcha image has been decoded
        // into a BitmapDrawable, which means the captcha round trip has finished.
        waitFor(() -> ((ImageView) login.findViewById(R.id.captchaImage)).getDrawable() instanceof BitmapDrawable);
        assertEquals("需要输入验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.captcha).getVisibility());
        // lastCaptcha returns the code srv issued for A, so the test types the right one.
        type(login, R.id.add_account_captcha, srv.mp.lastCaptcha(A));
        login.findViewById(R.id.add_account_submit).performClick();
        waitFor(login::isFinishing);
        Account cur = WebchatComponent.getCurrentAccountInfo();
        assertEquals("小宝一号", cur.getNickName());
        assertEquals(mpA.originalUsername, cur.getOriginalUsername());
        // The stored row keeps the password exactly as it was typed.
        assertEquals("secretA1", stored(A).getLoginPassword());
    }

    /** A login that needs the admin's QR; "我不是管理员" has the backend confirm it on the admin's phone. */
    @Test
    public void qrConfirmationByFastLogin() throws Exception {
        // loginWxb runs before the QR screen opens, because the 我不是管理员 path goes through the
        // backend.
        mpA.scan = true;
        loginWxb();
        LoginQrCodeActivity qr = qrScreen();
        qr.findViewById(R.id.tv_fast_login2).performClick();
        waitFor(qr::isFinishing);
        assertEquals("扫码登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(mpA.originalUsername, WebchatComponent.getCurrentAccountInfo().getOriginalUsername());
    }

    /** A fast login whose account page then fails: the loading goes and the screen says so. */
    @Test
    public void qrLoginFailureIsReported() throws Exception {
        mpA.scan = true;
        loginWxb();
        LoginQrCodeActivity qr = qrScreen();
        // The route is replaced after the QR screen is already polling. The fast login itself goes
        // through, and only the account page answers 502.
        srv.route("/mp/cgi-bin/settingpage", q -> StandInServer.Reply.html("<html>502 Bad Gateway</html>").status(502));
        qr.findViewById(R.id.tv_fast_login2).performClick();
        waitFor(() -> "扫码登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failure path must also dismiss every LoadingDialog it showed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
        assertEquals(null, WebchatComponent.getCurrentAccountInfo());
    }

    /** The admin-QR login's rule: an operator's scan is not enough, the login waits for the admin's authorization. */
    @Test
    public void operatorScanWaitsForAdmin() throws Exception {
        mpA.scan = true;
        LoginQrCodeActivity qr = qrScreen();
        // pendingUuid gives the uuid the screen is waiting on, and the scan confirms it with the
        // operator role only.
        String uuid = srv.mp.pendingUuid(A);
        srv.mp.scan(uuid, "confirm", "operator");
        // A loginauth request proves the app reacted to the scan. Even so, no account may become
        // current before the admin authorizes.
        waitFor(() -> srv.requests().stream().anyMatch(r -> r.contains("loginauth")));
        assertEquals(null, WebchatComponent.getCurrentAccountInfo());
        srv.mp.scan(uuid, "authorize", "admin");
        waitFor(qr::isFinishing);
        assertEquals(mpA.originalUsername, WebchatComponent.getCurrentAccountInfo().getOriginalUsername());
    }

    /** The operator's scan while the authorization check keeps failing: the screen stops asking, and starts no more checks. */
    @Test
    public void operatorScanStopsWhenAuthorizationCheckFails() throws Exception {
        mpA.scan = true;
        qrScreen();
        // From here on, every authorization check fails with 502.
        srv.route("/mp/cgi-bin/loginauth?action=ask", q -> StandInServer.Reply.html("<html>502 Bad Gateway</html>").status(502));
        srv.mp.scan(srv.mp.pendingUuid(A), "confirm", "operator");
        waitFor(() -> srv.requests().stream().anyMatch(r -> r.contains("loginauth")));
        // Roughly 3 s of idling (150 rounds of 20 ms) lets any retries run before the request
        // count is taken.
        for (int i = 0; i < 150; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        long checks = srv.requests().stream().filter(r -> r.contains("loginauth")).count();
        // Another 5 s (250 rounds of 20 ms). The count of loginauth requests must stay the same,
        // which shows the polling has stopped.
        for (int i = 0; i < 250; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        assertEquals(checks, srv.requests().stream().filter(r -> r.contains("loginauth")).count());
        assertEquals(null, WebchatComponent.getCurrentAccountInfo());
    }

    /** A cloud account never logged in here: one tap sends the login request to the admin's WeChat. */
    @Test
    public void oneTapMobileLogin() throws Exception {
        loginWxb();
        // The row is written straight into the database with a password but no session, as if it
        // had come down from the cloud.
        Account cloud = new Account();
        cloud.setOriginalUsername(mpA.originalUsername);
        cloud.setLoginAccount(A);
        cloud.setLoginPassword("secretA1");
        cloud.setNickName(mpA.nickname);
        DBHelper.getHelper(RuntimeEnvironment.getApplication()).getAccountDao().create(cloud);
        SwapAccountActivity list = (SwapAccountActivity) open(click(main(), R.id.rl_swap_account));
        // Tapping the list's first row opens FastLoginActivity for that account.
        FastLoginActivity fast = (FastLoginActivity) open(clickRow((ListView) list.findViewById(R.id.lv_swap_account), 0));
        // The captcha is turned on before the tap, so the flow has to pass through the captcha
        // dialog.
        mpA.captcha = true;
        fast.findViewById(R.id.tv_not_manager).performClick();
        // The test waits for both the dialog on screen and the captcha issued by srv, because it
        // needs to type that code.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && srv.mp.lastCaptcha(A) != null);
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.et_remark_fans)).setText(srv.mp.lastCaptcha(A));
        captcha.findViewById(R.id.btn_remark_fans).performClick();
        // The app's send-confirm request has to arrive before the admin-side confirmation can
        // succeed.
        waitFor(() -> srv.requests().stream().anyMatch(r -> r.contains("scodeloginsendconfirm")));
        // The GET is repeated until it returns "ret":0, since the confirmation can only succeed
        // once the request is pending on the server.
        waitFor(() -> mpGet("/debug/mp/mobileconfirm?username=" + A + "&step=confirm").contains("\"ret\":0"));
        waitFor(fast::isFinishing);
        assertEquals("快速登录成功", ShadowToast.getTextOfLatestToast());
        // A successful fast login writes the platform's fakeId into the stored row.
        assertEquals(mpA.fakeId, stored(A).getFakeId());
    }

    /** Quick switch from the side menu's grid, and back from the account list; a search without match. */
    @Test
    public void switchFromMenuAndList() throws Exception {
        // B is logged in first and then A, which leaves A as the current account.
        loginMp(mpB, "secretB2");
        loginMp(mpA, "secretA1");
        // loginMp wrote these logo files. Removing them makes the screens run without a saved head
        // image.
        for (Mp.Account m : new Mp.Account[]{mpA, mpB}) RuntimeEnvironment.getApplication().deleteFile("logo_" + m.fakeId);   // head images not kept
        MainActivity main = main();
        // Row 0 of the side menu's list shows B, which is the account that is not current.
        assertEquals("小宝二号", text((ListView) main.findViewById(R.id.lv_swap_account), 0, R.id.tv_gzh_avatar));
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_account);
        // With A current the grid holds a single entry, and clicking it makes B current.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        waitFor(() -> mpB.originalUsername.equals(WebchatComponent.getCurrentAccountInfo().getOriginalUsername()));
        SwapAccountActivity list = (SwapAccountActivity) open(click(main, R.id.rl_swap_account));
        // setText fires the search field's text watchers, so the filtering happens with no further
        // action.
        type(list, R.id.et_search_account, "没有这个号");
        assertEquals("暂无搜索结果", ShadowToast.getTextOfLatestToast());
        type(list, R.id.et_search_account, "一号");
        ListView lv = (ListView) list.findViewById(R.id.lv_swap_account);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("小宝一号", text(lv, 0, R.id.item_swap_account));
        // Picking the filtered row closes the list and makes A current again.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        waitFor(list::isFinishing);
        assertEquals(mpA.originalUsername, WebchatComponent.getCurrentAccountInfo().getOriginalUsername());
    }

    /** 同步 asks for the 微小宝 login; the accounts go up (passwords encrypted), one is deleted and comes back down. */
    @Test
    public void deleteAndCloudSync() throws Exception {
        loginMp(mpB, "secretB2");
        loginMp(mpA, "secretA1");
        SwapAccountActivity list = (SwapAccountActivity) open(click(main(), R.id.rl_swap_account));
        // Menu item 10 is 同步. Without a backend login, the dialog that appears is dismissed
        // without being used.
        shadowOf(list).clickMenuItem(10);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        loginWxb();
        // Once the backend login is in place, the same menu item shows the dialog with the upload
        // and download buttons.
        shadowOf(list).clickMenuItem(10);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_swap_add).performClick();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The cloud list is read straight from the backend, and both local accounts must be on
        // page 1.
        JSONArray cloud = new JSONObject(wxb("gainCloudAccountList", "page", "1")).getJSONArray("data");
        assertEquals(2, cloud.length());
        String sealed = cloud.getJSONObject(0).getString("mp_password");
        // The uploaded password is not stored in plain text, yet it decrypts with AESUtil to one
        // of the two secrets.
        assertNotEquals("secretA1", sealed);
        assertTrue(AESUtil.decrypt(sealed).startsWith("secret"));
        ListView lv = (ListView) list.findViewById(R.id.lv_swap_account);
        int rowB = rowOf(lv, "小宝二号");
        // A long click on B's row, confirmed with 确定, deletes it from the local table.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, rowB, rowB);
        answer("确定");
        assertEquals(0, DBHelper.getHelper(list).getAccountDao().queryForEq("login_account", B).size());
        shadowOf(list).clickMenuItem(10);
        // Downloading from the cloud brings B back, with its password decrypted again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_swap_load).performClick();
        waitFor(() -> DBHelper.getHelper(list).getAccountDao().queryForEq("login_account", B).size() == 1);
        assertEquals("secretB2", stored(B).getLoginPassword());
        // The list view also has to show the restored row once it refreshes.
        waitFor(() -> rowOf(lv, "小宝二号") >= 0);
        // the backend session has expired: the upload fails and its spinner goes away
        WxbHttpComponent.getInstance().setLoginInfo(new JSONObject().put("token", "expired"));
        // With the expired token set, the upload must show the 401 toast and leave no
        // LoadingDialog on screen.
        shadowOf(list).clickMenuItem(10);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_swap_add).performClick();
        waitFor(() -> "上传失败：401".equals(ShadowToast.getTextOfLatestToast())
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    /** 退出当前公众号 (cancelled once) clears the session and the password, and the home screen restarts. */
    @Test
    public void logOutCurrentAccount() throws Exception {
        loginMp(mpA, "secretA1");
        MainActivity main = main();
        main.findViewById(R.id.ll_swap_account_out).performClick();
        // Cancelling keeps the stored password.
        answer("取消");
        assertEquals("secretA1", stored(A).getLoginPassword());
        main.findViewById(R.id.ll_swap_account_out).performClick();
        answer("确定");
        Account row = stored(A);
        // Concatenating the three fields gives "" only if each of them is an empty string, since a
        // null would add the text "null".
        assertEquals("", row.getLoginPassword() + row.getToken() + row.getCookie());
        assertEquals(null, WebchatComponent.getCurrentAccountInfo());
        // After logging out, the home screen starts again.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** 授权管理 needs the 微小宝 login; the current account is authorized by the admin's scan and listed. */
    @Test
    public void authorizeAccountByQr() throws Exception {
        loginMp(mpA, "secretA1");
        MainActivity main = main();
        // Without a backend login the tap shows a dialog, which is dismissed. The screen itself
        // opens only after loginWxb.
        main.findViewById(R.id.rl_swap_authorize).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        loginWxb();
        AccountAuthorListActivity auths = (AccountAuthorListActivity) open(click(main, R.id.rl_swap_authorize));
        // The empty view shows that the list loaded with no authorized accounts.
        waitFor(() -> auths.findViewById(R.id.tv_author_empty).getVisibility() == View.VISIBLE);
        AuthorQrcodeActivity qr = (AuthorQrcodeActivity) open(click(auths, R.id.tv_author_add));
        // The uuid appears in srv's log only once the QR screen has made its first poll.
        waitFor(() -> uuidPolled() != null);
        // The admin's scan is simulated for A with the uuid that the screen is polling.
        mpGet("/mp/debug/authscan?username=" + A + "&uuid=" + uuidPolled());
        waitFor(qr::isFinishing);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the list's controller plays out the return from the QR screen.
        CONTROLLERS.get(auths).pause().resume();            // back on the list after the QR screen
        ListView lv = (ListView) auths.findViewById(R.id.lv_author_list);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        // The one authorized account shown is A.
        assertEquals("小宝一号", text(lv, 0, R.id.tv_nick_name_item));
    }

    /** Leaving the authorization QR screen before its code arrives closes it without a crash. */
    @Test
    public void leaveAuthorQrBeforeItsCode() throws Exception {
        loginMp(mpA, "secretA1");
        loginWxb();
        AccountAuthorListActivity auths = (AccountAuthorListActivity) open(click(main(), R.id.rl_swap_authorize));
        // The screen is created and destroyed at once, before its QR code has arrived.
        AuthorQrcodeActivity qr = Robolectric.buildActivity(AuthorQrcodeActivity.class, click(auths, R.id.tv_author_add)).create().destroy().get();
        // uuid is private, so it is read through reflection to see when the late reply has landed.
        java.lang.reflect.Field uuid = AuthorQrcodeActivity.class.getDeclaredField("uuid");
        uuid.setAccessible(true);
        waitFor(() -> uuid.get(qr) != null);   // the code came after the screen was gone
        // The test passes if nothing throws while the late reply is handled.
        TestSupport.settle();
    }

    /** Protection before a send: the admin's identity (a wrong one first), then the admin's QR. */
    @Test
    public void protectAccountByIdentityAndQr() throws Exception {
        loginMp(mpA, "secretA1");
        // protectStatus -1 together with the admin identity registered below sets up an account
        // that still needs protection.
        mpA.protectStatus = -1;
        mpGet("/debug/mp/admin?username=" + A + "&name=" + "张三" + "&idcard=110101199001011234");
        SelectVerifyActivity select = (SelectVerifyActivity) open(selectVerifyIntent());
        // Tapping next before choosing a way gives the 请选择验证方式 toast.
        select.findViewById(R.id.tv_next_tip).performClick();
        assertEquals("请选择验证方式", ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.item_select_personal).performClick();
        PersonalVerifyActivity id = (PersonalVerifyActivity) open(click(select, R.id.tv_next_tip));
        // A wrong name is sent first, expecting 身份信息不符, and then only the name is corrected.
        type(id, R.id.et_vertify_name, "李四");
        type(id, R.id.et_vertify_number, "110101199001011234");
        id.findViewById(R.id.tv_next_tip).performClick();
        waitFor(() -> "身份信息不符".equals(ShadowToast.getTextOfLatestToast()));
        type(id, R.id.et_vertify_name, "张三");
        id.findViewById(R.id.tv_next_tip).performClick();
        waitFor(id::isFinishing);
        VertifyCodeActivity code = (VertifyCodeActivity) open(shadowOf(id).getNextStartedActivity());
        // Robolectric only records a started service, so the test builds and runs
        // VertifyIntentService itself with the recorded Intent.
        waitFor(() -> shadowOf(code).peekNextStartedService() != null);
        Robolectric.buildService(VertifyIntentService.class, shadowOf(code).getNextStartedService()).create().startCommand(0, 1);
        // The key of the pending safe scan is read from srv and then confirmed, which completes
        // the protection.
        String key = new JSONObject(mpGet("/debug/mp/safepending?username=" + A)).getString("key");
        mpGet("/debug/mp/safescan?step=confirm&key=" + key);
        waitFor(code::isFinishing);
        // A finished protection sets status 2 and returns to the home screen.
        assertEquals(2, mpA.protectStatus);
        assertEquals(MainActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
    }

    /** The send protection's rule: the phone path sends an SMS to the bound mobile and refuses a wrong code. */
    @Test
    public void protectAccountBySmsCode() throws Exception {
        loginMp(mpA, "secretA1");
        SelectVerifyActivity select = (SelectVerifyActivity) open(selectVerifyIntent());
        select.findViewById(R.id.item_select_phone).performClick();
        PhoneVerifyActivity phone = (PhoneVerifyActivity) open(click(select, R.id.tv_next_tip));
        TextView time = (TextView) phone.findViewById(R.id.tv_vertify_time);
        // The first code is sent when the screen opens, and the countdown starts at 59 s.
        waitFor(() -> "59秒后重新获取".equals(time.getText().toString()));
        // Moving the looper clock forward 60 s ends the countdown.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新发送", time.getText().toString());
        time.performClick();                                   // a quick double tap sends twice
        time.performClick();
        // One send on open plus two taps gives exactly 3 code requests.
        waitFor(() -> srv.requests().stream().filter(r -> r.contains("get_code_default")).count() == 3);
        TestSupport.settle();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);     // one countdown of 60 s, not two racing
        assertEquals("重新发送", time.getText().toString());
        String sms = new JSONObject(mpGet("/debug/mp/sms?username=" + A)).getString("code");
        // The wrong code is picked so that it always differs from the real one: "111111" if the
        // real code is "000000", and "000000" otherwise.
        type(phone, R.id.et_vertify_code, "000000".equals(sms) ? "111111" : "000000");
        phone.findViewById(R.id.tv_next_tip).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(phone, R.id.et_vertify_code, sms);
        phone.findViewById(R.id.tv_next_tip).performClick();
        waitFor(phone::isFinishing);
        Intent next = shadowOf(phone).getNextStartedActivity();
        // The phone path hands over to VertifyCodeActivity with type "mobile".
        assertEquals("mobile", next.getStringExtra("type"));
        assertEquals(VertifyCodeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** An expired MP session is replaced silently by the one saved on the backend; without one, the re-login opens. */
    @Test
    public void silentReloginWhenSessionExpired() throws Exception {
        loginWxb();
        Account b = loginMp(mpB, "secretB2");
        // B's token and cookie are saved on the backend while they are still valid.
        wxb("saveSyncLoginAppAction", "originalUsername", b.getOriginalUsername(), "mpToken", b.getToken(), "cookie", b.getCookie());
        loginMp(mpA, "secretA1");
        // B's stored session is then broken locally, and A is left as the current account.
        expireLocally(b);
        MainActivity main = main();
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_account);
        // With A current, the grid entry is B. Switching to it must end with the token saved on
        // the backend in B's row.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        waitFor(() -> mpB.originalUsername.equals(WebchatComponent.getCurrentAccountInfo().getOriginalUsername()));
        assertEquals(b.getToken(), stored(B).getToken());
        mpGet("/debug/mp/expire?username=" + A);            // A's session ends, none of A is saved on the backend
        // Now A is the grid entry, and with no saved session for it the app must open the
        // re-login.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // peek leaves the Intent queued, so getNextStartedActivity on the next line still returns
        // it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent relogin = shadowOf(main).getNextStartedActivity();
        assertEquals(FastLoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertEquals(A, relogin.getStringExtra("account"));
    }

    // ------------------------------------------------------------------ helpers

    /** The home screen as the launcher opens it (permissions granted earlier). */
    private static MainActivity main() throws Exception {
        // Permissions are granted before every launch so the home screen does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return (MainActivity) StartProgram.launch();
    }

    /** The QR screen reached from the side menu's 登录 with the account's name and password. */
    private LoginQrCodeActivity qrScreen() throws Exception {
        // tv_swap_acc opens the same login screen that is used for adding an account.
        AccountActivity login = (AccountActivity) open(click(main(), R.id.tv_swap_acc));
        type(login, R.id.add_account_text, A);
        type(login, R.id.add_account_password, "secretA1");
        login.findViewById(R.id.add_account_submit).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        LoginQrCodeActivity qr = (LoginQrCodeActivity) open(shadowOf(login).getNextStartedActivity());
        // Callers get the screen only after it has started polling for the QR login.
        waitFor(() -> srv.requests().stream().anyMatch(r -> r.contains("loginqrcode?action=ask")));
        return qr;
    }

    /** As WechatRequestUtils.openVerifyAuthority opens it: the bound mobile of the send page. */
    private Intent selectVerifyIntent() {
        // The extra carries mpA's bound mobile number under the key "mobile".
        return new Intent(RuntimeEnvironment.getApplication(), SelectVerifyActivity.class).putExtra("mobile", mpA.mobile);
    }

    /** The user has logged in to 微小宝. */
    private static void loginWxb() throws Exception {
        // The call runs on the test thread and returns once the login is done.
        WxbHttpComponent.getInstance().login(WXB, "wxbpass1");
    }

    /** The MP account logged in on the platform and stored as the login screen leaves it (made current). */
    private Account loginMp(Mp.Account mp, String pwd) throws Exception {
        // The password is posted as its MD5 hex, made by md5 below.
        Response r = new OkHttpClient().newCall(new Request.Builder().url(srv.baseUrl() + "/mp/cgi-bin/bizlogin?action=startlogin")
                .post(new FormEncodingBuilder().add("username", mp.username).add("pwd", md5(pwd)).build()).build()).execute();
        String body = r.body().string();
        StringBuilder cookie = new StringBuilder();
        // Each Set-Cookie header is cut at its first ';' and the pieces are joined. For example,
        // "slave_sid=abc; Path=/" becomes "slave_sid=abc;".
        for (String c : r.headers("Set-Cookie")) cookie.append(c.split(";")[0]).append(";");
        Account a = new Account();
        a.setLoginAccount(mp.username);
        a.setLoginPassword(pwd);
        a.setOriginalUsername(mp.originalUsername);
        a.setUserName(mp.alias);
        a.setNickName(mp.nickname);
        a.setFakeId(mp.fakeId);
        a.setCookie(cookie.toString());
        // For a one-line body holding "token=12345" this gives "12345". A body that does not match
        // is kept whole.
        a.setToken(body.replaceAll(".*token=(\\d+).*", "$1"));
        DBHelper.getHelper(RuntimeEnvironment.getApplication()).getAccountDao().createOrUpdate(a);
        WebchatComponent.setCurrentAccount(a);
        // The head image is stored as logo_<fakeId> in the app's private files (mode 0), which
        // switchFromMenuAndList deletes again.
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("logo_" + mp.fakeId, 0)) {
            out.write(new OkHttpClient().newCall(new Request.Builder().url(srv.baseUrl() + "/mp/misc/getheadimg?fakeid=" + mp.fakeId)
                    .build()).execute().body().bytes());
        }
        return a;
    }

    /** The stored session of the account no longer valid on the platform. */
    private static void expireLocally(Account a) throws Exception {
        Account row = stored(a.getLoginAccount());
        // The token and cookie are overwritten so they no longer match the session on the server.
        row.setToken("1");
        row.setCookie("slave_sid=gone;");
        DBHelper.getHelper(RuntimeEnvironment.getApplication()).getAccountDao().update(row);
    }

    private static Account stored(String loginName) throws Exception {
        // Looks up the row by the login_account column and returns the first match, or null if
        // there is none.
        List<Account> l = DBHelper.getHelper(RuntimeEnvironment.getApplication()).getAccountDao().queryForEq("login_account", loginName);
        return l.isEmpty() ? null : l.get(0);
    }

    /** A backend call with a token of the test's 微小宝 user. */
    private String wxb(String method, String... kv) throws Exception {
        // The rest of the arguments are name/value pairs. For example, wxb("gainCloudAccountList",
        // "page", "1") posts the token and page=1 to /wxb/gainCloudAccountList.
        FormEncodingBuilder f = new FormEncodingBuilder().add("token", srv.wxb.tokenFor(WXB));
        for (int i = 0; i < kv.length; i += 2) f.add(kv[i], kv[i + 1]);
        RequestBody body = f.build();
        return new OkHttpClient().newCall(new Request.Builder().url(srv.baseUrl() + "/wxb/" + method).post(body).build())
                .execute().body().string();
    }

    private String mpGet(String path) throws Exception {
        // A plain GET on srv that returns the reply body as text.
        return new OkHttpClient().newCall(new Request.Builder().url(srv.baseUrl() + path).build()).execute().body().string();
    }

    /** uuid of the authorization QR that AuthorQrcodeActivity polls (null before its first poll). */
    private String uuidPolled() {
        // Scans srv's request log for the first safeuuid poll and takes the hex value of its uuid
        // parameter, so "...uuid=ab12" gives "ab12".
        for (String r : srv.requests()) if (r.contains("/safe/safeuuid?timespam=")) return r.replaceAll(".*uuid=([0-9a-f]+).*", "$1");
        return null;
    }

    private static String md5(String s) throws Exception {
        // The 16-byte digest becomes a positive BigInteger. Padding to 32 hex digits keeps the
        // leading zeros that the number itself would drop.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the activity it started. */
    private static Intent click(Activity a, int id) {
        // Idling the looper runs any work the click posted before the started Intent is read. The
        // result is null if nothing was started.
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent clickRow(ListView lv, int position) {
        // The position is also passed as the row id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        return shadowOf((Activity) lv.getContext()).getNextStartedActivity();
    }

    private static int rowOf(ListView lv, String nickname) {
        // Returns -1 when no row shows the nickname.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (nickname.equals(text(lv, i, R.id.item_swap_account))) return i;
        return -1;
    }

    private static String text(ListView lv, int position, int id) {
        // Each call builds a fresh row view because no convertView is passed.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    /** Taps the button labelled text of the confirm dialog on screen. */
    private static void answer(String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        // The 确定 button is checked first and then 取消. If neither carries the label, the method
        // throws.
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

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // A null Intent means the click started no activity, and the test fails with "nothing
        // started".
        assertTrue("nothing started", intent != null);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume before the test uses it.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(c.get(), c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** Waits (bounded) for the work of background threads and the server. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 400 rounds of idling, checking and sleeping 20 ms, which is about 8 s. A last
        // check after the loop turns a timeout into a failed assertion.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }
}
