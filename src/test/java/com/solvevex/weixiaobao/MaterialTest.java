package com.solvevex.weixiaobao;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.solvevex.weixiaobao.activity.FunctionActivity;
import com.solvevex.weixiaobao.activity.WechatActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;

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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import standin.Mp;
import standin.StandInServer;
import standin.StartProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Materials and the article editor (E8-E14), each started from the Function tab as a user does. */
@RunWith(RobolectricTestRunner.class)
public class MaterialTest {
    private static final String USER = "material@example.com";
    private StandInServer srv;
    private Mp.Account mp;
    private Account acc;

    @Before
    public void setUp() throws Exception {
        srv = StandInServer.start(0);
        System.setProperty("weixiaobao.server", srv.baseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        login();
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    // ------------------------------------------------------------------ E8 WeChat materials

    @Test
    public void wechatMaterialsAreListedAndOneIsDeleted() throws Exception {
        createMaterial("春季新品");
        long gone = createMaterial("旧活动");
        WechatActivity wechat = wechatMaterials();
        ListView list = (ListView) wechat.findViewById(R.id.FLM_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2 && list.getChildCount() > 0);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("旧活动", ((android.widget.TextView) first.findViewById(R.id.article_title_1_public)).getText().toString());
        first.findViewById(R.id.ll_material_item5_public).performClick();
        confirmDialog();
        waitUntil(() -> materials().length() == 1);
        assertTrue(materials().getJSONObject(0).getLong("app_id") != gone);
    }

    // ------------------------------------------------------------------ helpers

    private void login() throws Exception {
        mp = srv.mp.addMpAccount(USER, "secret123", "素材测试号");
        mp.scan = false;
        HttpURLConnection c = request(srv.baseUrl() + "/mp/cgi-bin/bizlogin?action=startlogin",
                "username=" + enc(USER) + "&pwd=" + md5("secret123") + "&f=json", null);
        StringBuilder cookie = new StringBuilder();
        for (java.util.Map.Entry<String, java.util.List<String>> h : c.getHeaderFields().entrySet())
            if ("set-cookie".equalsIgnoreCase(h.getKey())) for (String v : h.getValue()) cookie.append(v.split(";")[0]).append("; ");
        String redirect = new JSONObject(read(c)).getString("redirect_url");
        acc = new Account();
        acc.setLoginAccount(USER);
        acc.setLoginPassword(md5("secret123"));
        acc.setCookie(cookie.toString());
        acc.setToken(redirect.substring(redirect.indexOf("token=") + 6));
        acc.setFakeId(mp.fakeId);
        acc.setOriginalUsername(mp.originalUsername);
        acc.setNickName(mp.nickname);
        acc.setUserName(mp.alias);
        DBHelper.getHelper(RuntimeEnvironment.getApplication()).getAccountDao().create(acc);
        WebchatComponent.setCurrentAccount(acc);
    }

    /** The Function tab of the home screen, reached from the launcher. */
    private FunctionActivity function() throws Exception {
        Activity main = StartProgram.launch();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("func");
        settle();
        return (FunctionActivity) ((MainActivity) main).getCurrentActivity();
    }

    private WechatActivity wechatMaterials() throws Exception {
        function().findViewById(R.id.ll_weixin_material).performClick();
        return open(WechatActivity.class);
    }

    private void confirmDialog() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_sure) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_sure).performClick();
    }

    private static Intent startedOf(Class<?> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] it = new Intent[1];
        waitUntil(() -> (it[0] = shadowOf(app).getNextStartedActivity()) != null
                && type.getName().equals(it[0].getComponent().getClassName()));
        return it[0];
    }

    private static <T extends Activity> T open(Class<T> type) throws Exception {
        T a = Robolectric.buildActivity(type, startedOf(type)).setup().get();
        settle();
        return a;
    }

    private JSONArray materials() throws Exception {
        return mpCall("/mp/cgi-bin/appmsg?type=10&action=list_card&begin=0&count=20&f=json", null)
                .getJSONObject("app_msg_info").getJSONArray("item");
    }

    private long createMaterial(String title) throws Exception {
        return mpCall("/mp/cgi-bin/operate_appmsg?sub=create", "count=1&title0=" + enc(title) + "&content0="
                + enc("<p>正文：" + title + "</p>") + "&author0=" + enc("编辑部")).getLong("appMsgId");
    }

    private JSONObject mpCall(String path, String form) throws Exception {
        String url = srv.baseUrl() + path + (path.contains("?") ? "&" : "?") + "token=" + acc.getToken();
        return new JSONObject(read(request(url, form, acc.getCookie())));
    }

    private static HttpURLConnection request(String url, String form, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }
}
