/*
 * Checks the helpers the whole app rests on: HTML entity decoding, date conversions, rounded
 * division, the settings table, and how the weixiaobao.server property redirects requests. It also
 * covers the backend login, the MP session cookie, and how failures reach callbacks, views and
 * toasts. Tests that need the network call startServer, which starts a server, sets the property
 * and clears any backend login. Tests that stay local leave server null, so tearDown only stops a
 * server that was actually started.
 */
package com.solvevex.weixiaobao;

import android.view.View;

import com.solvevex.weixiaobao.activity.DataEnterActivity;
import com.solvevex.weixiaobao.activity.MeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvevex.weixiaobao.component.WebChatLoginComponent;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Setting;
import com.solvevex.weixiaobao.utils.ArithUtils;
import com.solvevex.weixiaobao.utils.CookieUtil;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.OkhttpUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;

import standin.Mp;
import standin.StandInServer;
import standin.StandInServer.Reply;

import static com.solvevex.weixiaobao.TestSupport.loginMp;
import static com.solvevex.weixiaobao.TestSupport.tab;
import static com.solvevex.weixiaobao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules that every part rests on: text and number helpers, the database, the HTTP layer. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
    /**
     * Stays null in tests that never start a server, which is why tearDown checks it.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        System.clearProperty("weixiaobao.server");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void htmlEntitiesAreDecodedOnce() {
        // "&amp;lt;" becomes "&lt;", not "<": entities are decoded once, so the output of one
        // replacement is not decoded again.
        assertEquals("<a href=\"x\">&lt;'中", ToolUtil.htmlspecialcharsDecode("&lt;a href=&quot;x&quot;&gt;&amp;lt;&#39;&#x4e2d;"));
    }

    @Test
    public void datesTakeSecondsOrMillisecondsAndParseBack() {
        String text = DateUtils.formatDataTime(1500000000L, "yyyy-MM-dd HH:mm:ss");
        // 1500000000 read as seconds and 1500000000000 read as milliseconds format to the same
        // text, so both units are accepted.
        assertEquals(text, DateUtils.formatDataTime(1500000000000L, "yyyy-MM-dd HH:mm:ss"));
        // Parsing returns milliseconds, not the seconds value that was passed in.
        assertEquals(1500000000000L, DateUtils.formatDataTimeLong(text, "yyyy-MM-dd HH:mm:ss"));
        // Text that does not match the pattern yields 0 instead of an exception.
        assertEquals(0L, DateUtils.formatDataTimeLong("not a date", "yyyy-MM-dd"));
        // One day before 2017-03-01 is 2017-02-28, because 2017 is not a leap year.
        assertEquals("2017-02-28", DateUtils.getNearDateTime("2017-03-01", -1));
    }

    @Test
    public void divisionRoundsToScaleAndSurvivesZero() {
        assertEquals(0.3333, ArithUtils.div(1, 3, 4), 0);
        // div2 gives a percentage: 3/7 rounded to four places is 0.4286, and times 100 that is
        // 42.86.
        assertEquals(42.86, ArithUtils.div2(3, 7, 4), 0);
        // Dividing by zero returns 0 rather than throwing.
        assertEquals(0, ArithUtils.div(5, 0, 2), 0);
    }

    @Test
    public void settingRoundTripsThroughDbHelper() throws Exception {
        Setting setting = new Setting();
        setting.setKey("switch_push");
        setting.setValue("0");
        DBHelper.getHelper(MyApplication.getMyContext()).getSettingDao().create(setting);
        // Reads the row back by its "key" column through the same DAO that created it.
        Setting read = DBHelper.getHelper(MyApplication.getMyContext()).getSettingDao().queryBuilder()
                .where().eq("key", "switch_push").queryForFirst();
        assertEquals("0", read.getValue());
    }

    @Test
    public void serverSettingRewritesOnlyKnownHosts() {
        System.clearProperty("weixiaobao.server");
        // With no property set, rewrite returns null and requests keep their real host.
        assertNull(OkhttpUtil.rewrite(HttpUrl.parse("https://mp.weixin.qq.com/cgi-bin/home?t=1")));
        System.setProperty("weixiaobao.server", "http://127.0.0.1:9/");
        // The platform host maps to the /mp prefix, and the path and query are kept.
        assertEquals("http://127.0.0.1:9/mp/cgi-bin/home?t=1",
                OkhttpUtil.rewrite(HttpUrl.parse("https://mp.weixin.qq.com/cgi-bin/home?t=1")).toString());
        // Other known hosts go under /ext/ followed by their own host name.
        assertEquals("http://127.0.0.1:9/ext/api.mpassist.example/client/tips",
                OkhttpUtil.rewrite(HttpUrl.parse("https://api.mpassist.example/client/tips")).toString());
        // An unknown host is not rewritten, even when the property is set.
        assertNull(OkhttpUtil.rewrite(HttpUrl.parse("https://www.example.com/x")));
    }

    /** The fetches made outside the shared client (images, MediaPlayer's voice sources) follow the setting too. */
    @Test
    public void fetchesOutsideTheClientFollowTheSetting() throws Exception {
        startServer();
        // The same mapping applies to plain URL strings: res.wx.qq.com goes under /res.
        assertEquals(server.baseUrl() + "/res/voice/getvoice?mediaid=v1", OkhttpUtil.url("https://res.wx.qq.com/voice/getvoice?mediaid=v1"));
        WebchatComponent.initImageLoader();
        assertNotNull(ImageLoader.getInstance().loadImageSync("http://open.weixin.qq.com/qr/code/?username=gh_img"));
        // The server's request log proves the image load went to this server under /open.
        assertTrue(server.requests().contains("GET /open/qr/code/?username=gh_img"));
    }

    @Test
    public void backendLoginKeepsTheTokenAndAWrongPasswordDoesNot() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("weixiaobao.server", server.baseUrl());
        server.wxb.addUser("13800000000", "secret", "tester");
        WxbHttpComponent http = WxbHttpComponent.getInstance();
        // Clears any login left by an earlier test, so the first assertion sees only the wrong
        // password.
        http.setLoginInfo(new JSONObject());
        // A wrong password gives a non-zero errcode and keeps no token.
        assertTrue(http.login("13800000000", "wrong").getInt("errcode") != 0);
        assertFalse(http.isLoggedIn());
        assertEquals(0, http.login("13800000000", "secret").getInt("errcode"));
        assertTrue(http.isLoggedIn());
        // Setting empty login info is how a logout is done.
        http.setLoginInfo(new JSONObject());
        assertFalse(http.isLoggedIn());
    }

    // ------------------------------------------------------------------ MP session cookies

    /** The cookies the platform sets at login are kept, go with later calls, and a new value replaces the old. */
    @Test
    public void mpSessionCookiesAreKeptSentAndReplaced() throws Exception {
        startServer();
        server.mp.addMpAccount("cookie@mp.test", "secret12", "饼干号").scan = false;
        // Starts an empty cookie store, so the cookies read below come only from this login.
        WebChatLoginComponent.newWechatCookie();
        WebChatLoginComponent.setAccount("cookie@mp.test");
        String redirect = mpLogin("secret12").getString("redirect_url");
        // Keeps the first session's slave_sid to compare with the one set by the second login.
        String sid = CookieUtil.cookies(WebChatLoginComponent.getWechatCookie()).get("slave_sid");
        Account acc = new Account();
        acc.setCookie(WebChatLoginComponent.getWechatCookie());
        // The token is everything after "token=" (6 characters) in the redirect URL.
        acc.setToken(redirect.substring(redirect.indexOf("token=") + 6));
        final String[] page = new String[1];
        // The call is asynchronous; its result is put into the one-element array the wait polls.
        WechatRequestComponent.call(RuntimeEnvironment.getApplication(), new WechatRequest(
                "https://mp.weixin.qq.com/cgi-bin/settingpage?t=setting/index&action=index&lang=zh_CN&f=json", acc),
                result -> page[0] = result);
        waitUntil(() -> page[0] != null);                         // a session page: answered only with the cookie
        // ret 0 shows the page accepted the session the cookie carries.
        assertEquals(0, new JSONObject(page[0]).getJSONObject("base_resp").getInt("ret"));
        mpLogin("secret12");                                      // a new session: slave_sid is set again
        String cookie = WebChatLoginComponent.getWechatCookie();
        assertNotEquals(sid, CookieUtil.cookies(cookie).get("slave_sid"));
        // /debug/echo returns the cookies it received, which shows what MPWeixinUtil.request
        // actually sends.
        JSONObject sent = new JSONObject(MPWeixinUtil.request(server.baseUrl() + "/debug/echo", cookie).body().string());
        assertEquals(CookieUtil.cookies(cookie).get("slave_sid"), sent.getJSONObject("cookies").getString("slave_sid"));
        // The old slave_sid is gone from the cookie string: the new value replaced it instead of
        // being added next to it.
        assertFalse(cookie.contains(sid));
    }

    // ------------------------------------------------------------------ failure paths

    /** With the servers down, the data tab shows its no-network view and the backend's callers hear of it. */
    @Test
    public void anUnreachableServerReachesTheFailureCallbacks() throws Exception {
        startServer();
        loginMp(server, server.mp.addMpAccount("down@mp.test", "secret12", "断网号"), "down@mp.test", "secret12");
        // The server is stopped after the login, so every call after this fails to connect.
        server.stop();
        DataEnterActivity data = (DataEnterActivity) tab("data");
        waitUntil(() -> data.findViewById(R.id.ll_no_web).getVisibility() == View.VISIBLE);
        final boolean[] noWeb = new boolean[1];
        final String[] reply = new String[1];
        WxbHttpComponent http = WxbHttpComponent.getInstance();
        // With a failure hook given, the hook runs and the success callback must not run.
        http.getActionCareWeb("/user/moneyaccount", new HashMap<String, String>(), r -> fail("answered"), () -> noWeb[0] = true);
        // Without a failure hook the callback still runs, with a locally made reply whose errcode
        // is -1.
        http.getData("/client/tips", r -> reply[0] = r.body().string());      // no failure hook: a local error reply
        waitUntil(() -> noWeb[0] && reply[0] != null);
        assertEquals(-1, new JSONObject(reply[0]).getInt("errcode"));
        // The blocking call has no callback, so it reports the failure by throwing IOException.
        try {
            http.userInfo();
            fail("no exception");
        } catch (IOException expected) {
            // the blocking members throw, and their callers show the message
        }
    }

    /** An HTTP 500 or a reply that is not JSON reaches the failure hooks, views and toasts. */
    @Test
    public void errorAnswersReachTheFailurePaths() throws Exception {
        startServer();
        loginMp(server, server.mp.addMpAccount("err@mp.test", "secret12", "出错号"), "err@mp.test", "secret12");
        // An HTML 500 from the analysis page is enough for the data tab to show its no-network
        // view.
        server.route("/mp/misc/useranalysis", q -> Reply.html("<html>502 Bad Gateway</html>").status(500));
        DataEnterActivity data = (DataEnterActivity) tab("data");
        waitUntil(() -> data.findViewById(R.id.ll_no_web).getVisibility() == View.VISIBLE);

        server.wxb.addUser("13800000001", "secret", "tester");
        WxbHttpComponent http = WxbHttpComponent.getInstance();
        // The backend calls below need a logged-in user on the restarted server.
        http.login("13800000001", "secret");
        server.route("/wxb/user/moneyaccount", q -> Reply.json("{\"errcode\":500,\"msg\":\"内部错误\"}").status(500));
        final boolean[] noWeb = new boolean[1];
        final Response[] reply = new Response[1];
        http.getActionCareWeb("/user/moneyaccount", new HashMap<String, String>(), r -> fail("answered"), () -> noWeb[0] = true);
        // With a null failure hook, the 500 reply reaches the success callback unchanged.
        http.getActionCareWeb("/user/moneyaccount", new HashMap<String, String>(), r -> reply[0] = r, null);
        waitUntil(() -> noWeb[0] && reply[0] != null);
        assertEquals(500, reply[0].code());
        // The error body is passed through as the server sent it.
        assertEquals("内部错误", new JSONObject(reply[0].body().string()).getString("msg"));

        server.route("/wxb/userInfo", q -> Reply.text("text/plain", "not json"));
        ShadowToast.reset();
        MeActivity me = (MeActivity) tab("me");
        // A reply that is not JSON surfaces as a toast carrying the parse error's message.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().contains("JSONObject"));     // the parse error is shown
        // The backend login prompt stays visible, because the user info could not be read.
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_wxb_login).getVisibility());
    }

    private void startServer() {
        server = StandInServer.start(0);
        System.setProperty("weixiaobao.server", server.baseUrl());
        // Starts from a logged-out backend, so no token from an earlier test goes with requests.
        WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());
    }

    /** The password login of the add-account screen (WebChatLoginComponent.login); returns the platform's reply. */
    private static JSONObject mpLogin(String password) throws Exception {
        final String[] body = new String[1];
        WebChatLoginComponent.login(password, "", r -> body[0] = r.body().string());
        // The login answers asynchronously; the wait polls until the body has been stored.
        waitUntil(() -> body[0] != null);
        return new JSONObject(body[0]);
    }
}
