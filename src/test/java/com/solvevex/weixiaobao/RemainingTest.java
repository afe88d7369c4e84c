/*
 * Exercises the older wallet's coin exchange against a local StandInServer. Each test starts the
 * server with port 0 and points the app at its base URL through the weixiaobao.server property. It
 * then registers a backend user and logs it in through the shared WxbHttpComponent singleton.
 * Teardown undoes these steps in reverse.
 */
package com.solvevex.weixiaobao;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvevex.weixiaobao.activity.ExchangeCoinActivity;
import com.solvevex.weixiaobao.activity.MyAccountActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.fragment.MyCoinFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AdsRoutes;
import standin.StandInServer;

import static com.solvevex.weixiaobao.TestSupport.*;
import static org.junit.Assert.assertEquals;

/** The older screens that something in the tree opens, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class RemainingTest {
    /**
     * The phone number and password registered on the server and used for the backend login in
     * setUp.
     */
    private static final String ME = "13800000001", PWD = "secret1";
    private StandInServer srv;

    @Before
    public void setUp() throws Exception {
        srv = StandInServer.start(0);
        // The property is set before the login below, so that call goes to this server.
        System.setProperty("weixiaobao.server", srv.baseUrl());
        srv.wxb.addUser(ME, PWD, "广告主");
        // An errcode of 0 is a successful login; any other value fails the setup, not a test.
        assertEquals(0, WxbHttpComponent.getInstance().login(ME, PWD).getInt("errcode"));
    }

    @After
    public void tearDown() {
        // An empty login object leaves the singleton logged out, so the next test does not inherit
        // this token.
        WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());
        srv.stop();
        System.clearProperty("weixiaobao.server");
    }

    /**
     * The coin page of the older wallet exchanges coins for money at five coins a yuan; more than the coins hold is
     * refused. Nothing in the tree opens activity.MyAccountActivity (the ad copy's 增加预算 opens advert.AddAccountPreviewActivity,
     * whose tv_change_coin opens the recharge), so the test starts it.
     */
    @Test
    public void exchangeCoinsFromOlderWallet() throws Exception {
        AdsRoutes ads = AdsRoutes.of(srv);
        // 23 coins on the account: enough for 20 coins (4 yuan) but not for 25 (5 yuan).
        ads.creditCoins(ME, 23);
        MyAccountActivity wallet = Robolectric.buildActivity(MyAccountActivity.class, new Intent()).setup().get();
        wallet.findViewById(R.id.message_bar_fans).performClick();
        View coins = null;
        // Takes the view of the MyCoinFragment the click above added. If none is found, page stays
        // null and the wait below keeps catching the exception until it times out.
        for (Fragment f : wallet.getSupportFragmentManager().getFragments()) if (f instanceof MyCoinFragment) coins = f.getView();
        final View page = coins;
        // The balance comes back from the server asynchronously, so the test waits for the text
        // "23" before going on.
        waitUntil(() -> "23".equals(((TextView) page.findViewById(R.id.tv_enable_money)).getText().toString()));
        page.findViewById(R.id.rl_me_account).performClick();
        ExchangeCoinActivity exchange = open(ExchangeCoinActivity.class);
        ((EditText) exchange.findViewById(R.id.et_exchange_money)).setText("5");
        // 5 yuan at five coins a yuan shows 25 coins.
        assertEquals("25", ((TextView) exchange.findViewById(R.id.et_exchange_coin)).getText().toString());
        exchange.findViewById(R.id.tv_exchange).performClick();
        // 25 coins is more than the 23 held, so the exchange is refused with this toast.
        assertEquals("兑换的金币金额不能超过金币账号的余额", ShadowToast.getTextOfLatestToast());
        ((EditText) exchange.findViewById(R.id.et_exchange_money)).setText("4");
        exchange.findViewById(R.id.tv_exchange).performClick();
        // 4 yuan costs 20 coins, which is within 23. The screen finishing marks the accepted
        // exchange.
        waitUntil(exchange::isFinishing);
        assertEquals(4, ads.balance(ME)[0], 0.001);
        // Index 0 of the balance holds the 4 yuan received, and index 3 holds the 3 coins left (23
        // − 20).
        assertEquals(3, ads.balance(ME)[3], 0.001);
    }
}
