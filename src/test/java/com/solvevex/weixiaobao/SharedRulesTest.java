package com.solvevex.weixiaobao;

import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Setting;
import com.solvevex.weixiaobao.utils.ArithUtils;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.OkhttpUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.squareup.okhttp.HttpUrl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that every part rests on: text and number helpers, the database, the HTTP layer. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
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
        assertEquals("<a href=\"x\">&lt;'中", ToolUtil.htmlspecialcharsDecode("&lt;a href=&quot;x&quot;&gt;&amp;lt;&#39;&#x4e2d;"));
    }

    @Test
    public void datesTakeSecondsOrMillisecondsAndParseBack() {
        String text = DateUtils.formatDataTime(1500000000L, "yyyy-MM-dd HH:mm:ss");
        assertEquals(text, DateUtils.formatDataTime(1500000000000L, "yyyy-MM-dd HH:mm:ss"));
        assertEquals(1500000000000L, DateUtils.formatDataTimeLong(text, "yyyy-MM-dd HH:mm:ss"));
        assertEquals(0L, DateUtils.formatDataTimeLong("not a date", "yyyy-MM-dd"));
        assertEquals("2017-02-28", DateUtils.getNearDateTime("2017-03-01", -1));
    }

    @Test
    public void divisionRoundsToScaleAndSurvivesZero() {
        assertEquals(0.3333, ArithUtils.div(1, 3, 4), 0);
        assertEquals(42.86, ArithUtils.div2(3, 7, 4), 0);
        assertEquals(0, ArithUtils.div(5, 0, 2), 0);
    }

    @Test
    public void settingRoundTripsThroughDbHelper() throws Exception {
        Setting setting = new Setting();
        setting.setKey("switch_push");
        setting.setValue("0");
        DBHelper.getHelper(MyApplication.getMyContext()).getSettingDao().create(setting);
        Setting read = DBHelper.getHelper(MyApplication.getMyContext()).getSettingDao().queryBuilder()
                .where().eq("key", "switch_push").queryForFirst();
        assertEquals("0", read.getValue());
    }

    @Test
    public void serverSettingRewritesOnlyKnownHosts() {
        System.clearProperty("weixiaobao.server");
        assertNull(OkhttpUtil.rewrite(HttpUrl.parse("https://mp.weixin.qq.com/cgi-bin/home?t=1")));
        System.setProperty("weixiaobao.server", "http://127.0.0.1:9/");
        assertEquals("http://127.0.0.1:9/mp/cgi-bin/home?t=1",
                OkhttpUtil.rewrite(HttpUrl.parse("https://mp.weixin.qq.com/cgi-bin/home?t=1")).toString());
        assertEquals("http://127.0.0.1:9/ext/api.mpassist.example/client/tips",
                OkhttpUtil.rewrite(HttpUrl.parse("https://api.mpassist.example/client/tips")).toString());
        assertNull(OkhttpUtil.rewrite(HttpUrl.parse("https://www.example.com/x")));
    }

    @Test
    public void backendLoginKeepsTheTokenAndAWrongPasswordDoesNot() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("weixiaobao.server", server.baseUrl());
        server.wxb.addUser("13800000000", "secret", "tester");
        WxbHttpComponent http = WxbHttpComponent.getInstance();
        http.setLoginInfo(new JSONObject());
        assertTrue(http.login("13800000000", "wrong").getInt("errcode") != 0);
        assertFalse(http.isLoggedIn());
        assertEquals(0, http.login("13800000000", "secret").getInt("errcode"));
        assertTrue(http.isLoggedIn());
        http.setLoginInfo(new JSONObject());
        assertFalse(http.isLoggedIn());
    }
}
