/*
 * The subscribed keywords of the keyword tab, to subscribe, delete or pick one. Opened by
 * KeywordFragment for result (extras "pos" the keyword tab shown, "list" its keywords as
 * ArticleCategory: id, keyword) or plainly from its empty view to subscribe the first keyword.
 * The keywords come from the backend each time; tapping one returns its position as "pos"
 * (RESULT_OK); "编辑" shows the delete marks (KeywordDragAdapter deletes on the backend and
 * broadcasts KEYWORD_CHANGE_NUMBER); the field adds a keyword (an empty one is refused here).
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.KeywordDragAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.ArticleCategory;
import com.solvevex.weixiaobao.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ArticleKeywordEditActivity extends BaseActivity {

    private final List<ArticleCategory> keywords = new ArrayList<>();
    private KeywordDragAdapter adapter;
    private EditText etKeyword;
    private TextView tvEdit;
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_keyword_edit);
        setTitle("关键词订阅");
        pos = getIntent().getIntExtra("pos", -1);
        ArrayList<ArticleCategory> given = getIntent().getParcelableArrayListExtra("list");
        if (given != null) {
            keywords.addAll(given);
        }
        etKeyword = (EditText) findViewById(R.id.et_keyword_add);
        tvEdit = (TextView) findViewById(R.id.tv_keyword_edit);
        GridView grid = (GridView) findViewById(R.id.gv_keyword);
        adapter = new KeywordDragAdapter(keywords, this);
        grid.setAdapter(adapter);
        showSelected();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!adapter.canMove) {
                    setResult(RESULT_OK, new Intent().putExtra("pos", position));
                    finish();
                }
            }
        });
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.canMove) {
                    adapter.removeDeleteTag();
                    tvEdit.setText("编辑");
                } else {
                    adapter.showDeleteTag();
                    tvEdit.setText("完成");
                }
            }
        });
        findViewById(R.id.tv_keyword_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addKeyword(etKeyword.getText().toString().trim());
            }
        });
        load();
    }

    private void showSelected() {
        if (pos >= 0 && pos < keywords.size()) {
            adapter.setSelectPos(pos);
        }
    }

    /** Reloads the keywords from the backend. */
    private void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ArticleCategory> list = new ArrayList<>();
                JSONArray data = fetchKeywords();
                final boolean loaded = data != null;
                try {
                    for (int i = 0; data != null && i < data.length(); i++) {
                        ArticleCategory c = new ArticleCategory();
                        c.setId(Integer.parseInt(data.getJSONObject(i).getString("id")));
                        c.setCategory(data.getJSONObject(i).getString("keyword"));
                        list.add(c);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            keywords.clear();
                            keywords.addAll(list);
                            adapter.notifyDataSetChanged();
                            showSelected();
                        }
                    }
                });
            }
        }).start();
    }

    private void addKeyword(String keyword) {
        addKeyword(this, keyword, new Runnable() {
            @Override
            public void run() {
                etKeyword.setText("");
                // The keyword tab rebuilds its tabs with the new keyword.
                sendBroadcast(new Intent("KEYWORD_CHANGE_NUMBER"));
                load();
            }
        });
    }

    /** The subscribed keywords ({id, keyword} objects) from the backend; null when they cannot be had. */
    public static JSONArray fetchKeywords() {
        try {
            return WxbHttpComponent.getInstance().getKeywordList().optJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Subscribes the keyword on the backend (an empty one is refused), toasts the outcome and,
     * after a success, runs onAdded on the main thread. Shared with newfunc.ArticleKeywordActivity.
     */
    public static void addKeyword(final Activity activity, final String keyword, final Runnable onAdded) {
        if (keyword.length() == 0) {
            ToastUtils.showToast(activity, "请输入关键词");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg;
                boolean ok = false;
                try {
                    JSONObject reply = WxbHttpComponent.getInstance().addKeyword("", keyword);
                    ok = reply.optInt("errcode", -1) == 0;
                    msg = ok ? "订阅成功" : reply.optString("msg", "订阅失败");
                } catch (Exception e) {
                    msg = "订阅失败";
                }
                final String text = msg;
                final boolean added = ok;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(activity, text);
                        if (added) {
                            onAdded.run();
                        }
                    }
                });
            }
        }).start();
    }
}
