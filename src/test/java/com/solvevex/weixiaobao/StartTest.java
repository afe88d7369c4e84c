/*
 * Follows a cold start from the launcher to the home screen and checks its tabs. A server is
 * started for each test, and the property points the app at it. StartProgram.launch then follows
 * each screen the app starts, agrees to the first-run consent, taps the guide, and hosts the tabs
 * of the final ActivityGroup. The test checks that home opens on the data tab, then taps the other
 * four tab buttons in turn.
 */
package com.solvevex.weixiaobao;

import android.app.Activity;
import android.widget.TabHost;

import com.solvevex.weixiaobao.activity.ArticleEnterActivity;
import com.solvevex.weixiaobao.activity.DataEnterActivity;
import com.solvevex.weixiaobao.activity.FunctionActivity;
import com.solvevex.weixiaobao.activity.MeActivity;
import com.solvevex.weixiaobao.activity.MessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.StartProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The program starts from its launcher, through the first-run guide, to the home screen and its five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The launcher's start-up request must reach this server before launch follows it to the
        // next screen.
        server = StandInServer.start(0);
        System.setProperty("weixiaobao.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherReachesHomeWithFiveTabs() throws Exception {
        Activity screen = StartProgram.launch();
        assertTrue(screen instanceof MainActivity);
        MainActivity home = (MainActivity) screen;
        TabHost tabs = (TabHost) home.findViewById(R.id.tabhost);
        // Home opens on the "data" tab, hosting DataEnterActivity.
        assertEquals("data", tabs.getCurrentTabTag());
        assertTrue(home.getCurrentActivity() instanceof DataEnterActivity);
        // Parallel arrays: tapping buttons[i] must host an instance of screens[i].
        int[] buttons = {R.id.home_tab_func, R.id.home_tab_msg, R.id.home_tab_art, R.id.home_tab_me};
        Class<?>[] screens = {FunctionActivity.class, MessageActivity.class, ArticleEnterActivity.class, MeActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertTrue(screens[i].isInstance(home.getCurrentActivity()));
            // hostTabs clears the tab content before adding the new tab's window, so exactly one
            // window remains after each switch.
            assertTrue(tabs.getTabContentView().getChildCount() == 1);
        }
    }
}
