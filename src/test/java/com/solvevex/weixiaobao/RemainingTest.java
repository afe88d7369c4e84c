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

import standin.StandInServer;

import static com.solvevex.weixiaobao.TestSupport.*;
import static org.junit.Assert.assertEquals;

/** The older screens brought in by issue 16 that something in the tree opens (H10), against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class RemainingTest {
    private static final String ME = "13800000001", PWD = "secret1";
    private StandInServer srv;

    @Before
    public void setUp() throws Exception {
        srv = StandInServer.start(0);
        System.setProperty("weixiaobao.server", srv.baseUrl());
        srv.wxb.addUser(ME, PWD, "广告主");
        assertEquals(0, WxbHttpComponent.getInstance().login(ME, PWD).getInt("errcode"));
    }

    @After
    public void tearDown() {
        WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());
        srv.stop();
        System.clearProperty("weixiaobao.server");
    }

    /** H10: the coin page of the older wallet opens the coin-to-cash exchange with the coin balance; more than it holds is refused. */
    @Test
    public void exchangeCoinsFromOlderWallet() throws Exception {
        MyAccountActivity wallet = Robolectric.buildActivity(MyAccountActivity.class, new Intent()).setup().get();
        wallet.findViewById(R.id.message_bar_fans).performClick();
        View coins = null;
        for (Fragment f : wallet.getSupportFragmentManager().getFragments()) if (f instanceof MyCoinFragment) coins = f.getView();
        final View page = coins;
        waitUntil(() -> "0".equals(((TextView) page.findViewById(R.id.tv_enable_money)).getText().toString()));
        page.findViewById(R.id.rl_me_account).performClick();
        Intent started = startedOf(ExchangeCoinActivity.class);
        assertEquals(1, started.getIntExtra("type", -1));
        ExchangeCoinActivity exchange = Robolectric.buildActivity(ExchangeCoinActivity.class, started).setup().get();
        ((EditText) exchange.findViewById(R.id.et_exchange_money)).setText("3");
        assertEquals("15", ((TextView) exchange.findViewById(R.id.et_exchange_coin)).getText().toString());
        exchange.findViewById(R.id.tv_exchange).performClick();
        assertEquals("兑换的金币金额不能超过金币账号的余额", ShadowToast.getTextOfLatestToast());
    }
}
