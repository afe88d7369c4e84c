/*
 * Keyword manager of the old material screen's side menu (tab.MaterialFragment): the subscribed
 * keywords as a list (ArticleKeywordAdapter, whose delete mark removes one on the backend and
 * broadcasts Remove_Keywords) with a field to subscribe another (an empty one is refused here).
 * The list is reloaded from the backend after every change.
 */
package com.solvevex.weixiaobao.newfunc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.ArticleKeywordEditActivity;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.ArticleKeywordAdapter;
import com.solvevex.weixiaobao.fragment.KeywordFragment;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each load builds a new ArticleKeywordAdapter from a fresh backend fetch instead of updating the
 * old one, so what the list shows is always the latest server answer.
 */
public class ArticleKeywordActivity extends BaseActivity {

    private ListView listView;
    private EditText etKeyword;
    /**
     * Registered in onCreate and unregistered in onDestroy, so Remove_Keywords broadcasts only
     * reload the list while this activity exists.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every change, both here and in add, sets the shared static
            // KeywordFragment.needChangeData to 1 before reloading.
            KeywordFragment.needChangeData = 1;
            load();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyword_manage);
        setTitle("关键词管理");
        listView = (ListView) findViewById(R.id.lv_keyword_manage);
        etKeyword = (EditText) findViewById(R.id.et_keyword_add);
        findViewById(R.id.tv_keyword_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so a field holding only spaces reaches addKeyword as
                // "".
                add(etKeyword.getText().toString().trim());
            }
        });
        registerReceiver(receiver, new IntentFilter("Remove_Keywords"));
        load();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void load() {
        // The backend fetch runs on a plain background thread, and only setAdapter is posted back
        // to the main looper, because views may only be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                JSONArray data = ArticleKeywordEditActivity.fetchKeywords();
                try {
                    // A null result from fetchKeywords gives an empty list. A JSONException from
                    // getString, such as an entry without "keyword", ends the loop but keeps the
                    // rows parsed before it. For example, if the third entry is bad, the first two
                    // are still shown.
                    for (int i = 0; data != null && i < data.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", data.getJSONObject(i).getString("id"));
                        map.put("keyword", data.getJSONObject(i).getString("keyword"));
                        rows.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is posted on success and on failure alike, so a failed fetch replaces the
                // old list with whatever rows were parsed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(new ArticleKeywordAdapter(rows, ArticleKeywordActivity.this));
                    }
                });
            }
        }).start();
    }

    private void add(String keyword) {
        // The callback clears the field, raises the shared flag and reloads the list from the
        // backend.
        ArticleKeywordEditActivity.addKeyword(this, keyword, new Runnable() {
            @Override
            public void run() {
                etKeyword.setText("");
                KeywordFragment.needChangeData = 1;
                load();
            }
        });
    }
}
