package com.solvevex.weixiaobao;

import android.app.Activity;
import android.widget.TabHost;

import com.solvevex.weixiaobao.activity.DataEnterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.StartProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A3: the program starts from its launcher, through the first-run guide, to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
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
        TabHost tabs = (TabHost) screen.findViewById(R.id.tabhost);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals("data", tabs.getCurrentTabTag());
        assertTrue(((MainActivity) screen).getCurrentActivity() instanceof DataEnterActivity);
        for (String tag : new String[]{"func", "msg", "article", "me"}) {
            tabs.setCurrentTabByTag(tag);
            assertEquals(tag, tabs.getCurrentTabTag());
        }
    }
}
