/*
 * Shows the articles of one stored News and lets the user open or add articles. In edit mode the
 * user can save a new order or removals back to the database. setData reloads the News and its
 * articles on every onResume and copies them into string maps for LocalNewsEditAdapter. The menu
 * item toggles isEditing; leaving edit mode rewrites each remaining article's index from the
 * adapter's row order, deletes articles no longer listed, and deletes the News itself when no rows
 * remain. Opening and adding articles is ignored while editing.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.LocalNewsArticlesActivity;
import com.solvevex.weixiaobao.adapter.LocalNewsEditAdapter;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalNewsEditActivity extends BaseActivity {

    /**
     * Rows keyed by id, title, article_url, cdn_url and status; status is "0" normally and "1"
     * while editing.
     */
    private List<HashMap<String, String>> adapterData = new ArrayList<HashMap<String, String>>();
    private LinearLayout btnAddArticle;
    private ListView lvNewsArticle;
    private LocalNewsEditAdapter localNewsEditAdapter;
    private boolean isEditing = false;
    /**
     * Parsed from the "id" extra string in onCreate; a non-numeric value makes Integer.parseInt
     * throw there.
     */
    private int newsId;
    private News news;
    private List<NewsArticle> newsArticleList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        } // 消除阴影

        setContentView(R.layout.activity_news_edit);
        newsId = Integer.parseInt(getIntent().getExtras().getString("id"));
        lvNewsArticle = (ListView) findViewById(R.id.lv_news_article);
        localNewsEditAdapter = new LocalNewsEditAdapter(this, adapterData);
        lvNewsArticle.setAdapter(localNewsEditAdapter);
        lvNewsArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Works only outside edit mode; the article id comes from the row's ViewHolder
                // tag.
                if (!isEditing) {
                    LocalNewsEditAdapter.ViewHolder viewHolder = (LocalNewsEditAdapter.ViewHolder) view.getTag();
                    Intent it = new Intent(LocalNewsEditActivity.this, LocalNewsArticlesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("news_id", String.valueOf(newsId));
                    bundle.putString("article_id", String.valueOf(viewHolder.id));
                    it.putExtras(bundle);
                    startActivity(it);

                }
            }
        });
        btnAddArticle = (LinearLayout) findViewById(R.id.btn_add_article);
        btnAddArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //xinzengyipian
                MobclickAgent.onEvent(MyApplication.getMyContext(), "BDSC_xinzengyipian ");
                if (!isEditing) {
                    // Caps a news at 8 articles; a null list, before setData has succeeded, lets
                    // the add go through.
                    if (newsArticleList != null && newsArticleList.size() >= 8) {
                        Toast.makeText(LocalNewsEditActivity.this, "已满8篇", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent it = new Intent(LocalNewsEditActivity.this, LocalNewsArticlesActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("news_id", String.valueOf(newsId));
                        // article_id "-1" opens the article screen to add a new article to this
                        // news.
                        bundle.putString("article_id", "-1");
                        it.putExtras(bundle);
                        startActivity(it);
                    }
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears the adapter so the setData call in the following onResume rebuilds it from the
        // database.
        localNewsEditAdapter.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WXTWBJY"); //统计页面
        MobclickAgent.onResume(LocalNewsEditActivity.this);

        setData();
    }

    /**
     * Clears adapterData and loads the News by _id, then its articles ordered by index. If the
     * News is missing, news.get_id() throws, the exception is only printed, and the list stays
     * empty.
     */
    private void setData() {
        adapterData.clear();
        try {
            news = DBHelper.getHelper(this).getNewsDao().queryBuilder().where().eq("_id", newsId).queryForFirst();
            newsArticleList = DBHelper.getHelper(this).getNewsArticleDao().queryBuilder().orderBy("index", true).where().eq("news_id", news.get_id()).query();
            for (int i = 0; i < newsArticleList.size(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", String.valueOf(newsArticleList.get(i).get_id()));
                map.put("title", newsArticleList.get(i).getTitle());
                if (newsArticleList.get(i).getArticleUrl() != null) {
                    map.put("article_url", newsArticleList.get(i).getArticleUrl());
                } else {
                    // article_url is stored as an empty string when null, while cdn_url is left
                    // out of the map entirely.
                    map.put("article_url", "");
                }
                if (newsArticleList.get(i).getCdnUrl() != null) {
                    map.put("cdn_url", newsArticleList.get(i).getCdnUrl());
                }
                map.put("status", "0");
                adapterData.add(map);
            }
            // Hands the rebuilt rows to the adapter.
            localNewsEditAdapter.reset(adapterData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //umeng analysis
        MobclickAgent.onPageEnd("WXTWBJY");
        MobclickAgent.onPause(LocalNewsEditActivity.this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 10, 0, "编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 10:
                // Entering edit mode marks every row with status "1", hides the add button and
                // relabels the item.
                if (!isEditing) {
                    for (int i = 0; i < adapterData.size(); i++) {
                        adapterData.get(i).put("status", "1");
                    }
                    isEditing = true;
                    item.setTitle("保存");
                    btnAddArticle.setVisibility(View.GONE);
                } else {
                    isEditing = false;
                    item.setTitle("编辑");
                    btnAddArticle.setVisibility(View.VISIBLE);
                    for (int i = 0; i < adapterData.size(); i++) {
                        adapterData.get(i).put("status", "0");
                    }
                    try {
                        // Snapshot of the stored articles before saving, used below to find the
                        // ones removed from the list.
                        List<NewsArticle> oldNewsArticles = DBHelper.getHelper(this).getNewsArticleDao().queryBuilder().orderBy("index", true).where().eq("news_id", news.get_id()).query();
                        List<Integer> ids = new ArrayList<>();
                        if (localNewsEditAdapter.getData().size() > 0) {
                            for (int i=0;i<localNewsEditAdapter.getData().size();i++) {
                                // The adapter's row order becomes the stored index; for example,
                                // rows with ids 7, 3 and 9 get indexes 0, 1 and 2.
                                int id = Integer.parseInt(localNewsEditAdapter.getData().get(i).get("id"));
                                NewsArticle newsArticle = DBHelper.getHelper(this).getNewsArticleDao().queryBuilder().where().eq("_id", id).queryForFirst();
                                newsArticle.setIndex(i);
                                DBHelper.getHelper(this).getNewsArticleDao().update(newsArticle);
                                ids.add(id);
                            }
                        } else {
                            // With no rows left the News itself is deleted, and because ids stays
                            // empty, the loop below deletes all of its old articles.
                            DBHelper.getHelper(this).getNewsDao().delete(news);
                        }
                        // Deletes every previously stored article whose id is no longer among the
                        // adapter's rows.
                        for (int i = 0; i < oldNewsArticles.size(); i++) {
                            if (!ids.contains(oldNewsArticles.get(i).get_id())) {
                                DBHelper.getHelper(this).getNewsArticleDao().delete(oldNewsArticles.get(i));
                            }
                        }
                        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                        // Reloads from the database so the list shows what was actually saved.
                        setData();
                    }catch (SQLException sqlException){
                        // Shows the SQL error message, or a fallback; updates made before the
                        // failure are kept.
                        Toast.makeText(this, sqlException.getMessage() != null ? sqlException.getMessage() : "系统错误", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after either branch so the new status values reach the adapter.
                localNewsEditAdapter.reset(adapterData);
                break;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
