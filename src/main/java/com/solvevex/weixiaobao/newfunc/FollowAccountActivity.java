/*
 * The followed accounts of the old material screen (tab.MaterialFragment): every followed account
 * with its group (FollowAccountAdapter: unfollow, or edit its group in ManageFollowAccountActivity),
 * reloaded from the backend each time the screen shows; "添加" opens the account search.
 */
package com.solvevex.weixiaobao.newfunc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.SearchAccountActivity;
import com.solvevex.weixiaobao.adapter.FollowAccountAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The list is loaded in onResume rather than onCreate, so returning from the account search or
 * from ManageFollowAccountActivity shows their changes.
 */
public class FollowAccountActivity extends BaseActivity {

    /**
     * Item id of the only menu entry this activity adds, checked in onOptionsItemSelected.
     */
    private static final int MENU_ADD = 1;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_account_list);
        setTitle("关注的公众号");
        listView = (ListView) findViewById(R.id.lv_follow_account);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run in order on one background thread: the followed accounts first, then
        // the follow groups handed to the adapter alongside them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<HashMap<String, String>> accounts = new ArrayList<>();
                final ArrayList<HashMap<String, String>> groups = new ArrayList<>();
                try {
                    // optJSONArray gives null when "data" is missing or is not an array, and the
                    // loop condition turns that into an empty list.
                    JSONArray data = WxbHttpComponent.getInstance().followAccounts().optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject row = data.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // optString stores "" for a missing key, so every account map holds all
                        // seven keys.
                        for (String key : new String[]{"id", "name", "group_id", "group_name", "weixin_id", "avatar", "wx_origin_id"}) {
                            map.put(key, row.optString(key));
                        }
                        accounts.add(map);
                    }
                    // Groups are only requested after the accounts were parsed. An exception in
                    // the first request skips this one, leaving groups empty.
                    JSONArray list = WxbHttpComponent.getInstance().getFollowGroupList().optJSONArray("data");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("group_id", list.getJSONObject(i).optString("group_id"));
                        map.put("group_name", list.getJSONObject(i).optString("group_name"));
                        groups.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The toast uses the application context and is posted to the main looper,
                    // because this runs on the worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // This runs after a failure too. The adapter then gets whatever was collected, for
                // example the accounts with no groups.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(new FollowAccountAdapter(accounts, groups, FollowAccountActivity.this));
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // SHOW_AS_ACTION_ALWAYS keeps "添加" in the action bar instead of the overflow menu.
        menu.add(0, MENU_ADD, 0, "添加").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ADD) {
            // No result is expected; the list reloads in onResume when the user comes back.
            startActivity(new Intent(this, SearchAccountActivity.class));
            return true;
        }
        // Other items, such as the up arrow, are left to the base class.
        return super.onOptionsItemSelected(item);
    }
}
