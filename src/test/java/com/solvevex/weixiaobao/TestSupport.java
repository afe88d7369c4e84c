package com.solvevex.weixiaobao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TabHost;

import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.Mp;
import standin.StandInServer;
import standin.StartProgram;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The setup and waiting steps that the tests share. */
final class TestSupport {
    private TestSupport() {
    }

    /** Logs the MP account in at the stand-in as the app's login does and keeps it as the current account. */
    static Account loginMp(StandInServer srv, Mp.Account mp, String user, String password) throws Exception {
        HttpURLConnection c = request(srv.baseUrl() + "/mp/cgi-bin/bizlogin?action=startlogin",
                "username=" + enc(user) + "&pwd=" + md5(password) + "&f=json", null);
        StringBuilder cookie = new StringBuilder();
        for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
            if ("set-cookie".equalsIgnoreCase(h.getKey())) for (String v : h.getValue()) cookie.append(v.split(";")[0]).append("; ");
        String redirect = new JSONObject(read(c)).getString("redirect_url");
        Account acc = new Account();
        acc.setLoginAccount(user);
        acc.setLoginPassword(md5(password));
        acc.setCookie(cookie.toString());
        acc.setToken(redirect.substring(redirect.indexOf("token=") + 6));
        acc.setFakeId(mp.fakeId);
        acc.setOriginalUsername(mp.originalUsername);
        acc.setNickName(mp.nickname);
        acc.setUserName(mp.alias);
        acc.setServiceType(mp.serviceType);
        acc.setIsWxVerify(mp.verify);
        DBHelper.getHelper(RuntimeEnvironment.getApplication()).getAccountDao().deleteBuilder().delete();   // the database outlives a test
        DBHelper.getHelper(RuntimeEnvironment.getApplication()).getAccountDao().create(acc);
        WebchatComponent.setCurrentAccount(acc);
        return acc;
    }

    /** The screen that a home-screen tab hosts, reached from the launcher. */
    static Activity tab(String tag) throws Exception {
        Activity main = StartProgram.launch();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag(tag);
        settle();
        return ((MainActivity) main).getCurrentActivity();
    }

    /** The intent with which the app started a screen of this type (earlier starts are skipped). */
    static Intent startedOf(Class<?> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] it = new Intent[1];
        waitUntil(() -> (it[0] = shadowOf(app).getNextStartedActivity()) != null
                && type.getName().equals(it[0].getComponent().getClassName()));
        return it[0];
    }

    /** The screen of this type that the app started, built as Android would build it. */
    static <T extends Activity> T open(Class<T> type) throws Exception {
        T a = Robolectric.buildActivity(type, startedOf(type)).setup().get();
        settle();
        return a;
    }

    static void confirmDialog() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_sure) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_sure).performClick();
    }

    static JSONObject call(String url, String form, String cookie) throws Exception {
        return new JSONObject(read(request(url, form, cookie)));
    }

    static HttpURLConnection request(String url, String form, String cookie) throws Exception {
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

    static String read(HttpURLConnection c) throws Exception {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Butter Knife lets one click through at a time: a static flag that a post re-arms. A test that
     * ends (or clicks a view never attached) before that post runs leaves every later bound click
     * ignored, so a test arms it again first.
     */
    static void armClicks() throws Exception {
        java.lang.reflect.Field f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        f.setAccessible(true);
        f.setBoolean(null, true);
    }

    /** Lets background requests answer and their posts to the main thread run. */
    static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            try {
                if (condition.call()) return;
            } catch (Exception ignored) {
                // not there yet
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
