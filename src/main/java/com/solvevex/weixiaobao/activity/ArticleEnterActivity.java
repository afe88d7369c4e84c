/*
 * The article tab of the home screen: entries to the article screens — ranked, viral, followed,
 * keyword and favourite articles (ArticlesActivity pages 1 to 5), violation-flagged articles,
 * recommended articles and the ranked accounts (RankAccountActivity) — and the side-menu button of
 * the tab bar.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvevex.weixiaobao.MainActivity;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.article.AdjectiveArticleActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * The tab does its work in onClick, which routes each tap by view id. This class is also the
 * listener for every clickable view that onCreate wires up.
 */
public class ArticleEnterActivity extends Activity implements View.OnClickListener {
    /**
     * The order of this array sets the page number ArticlesActivity gets: the tile at index i
     * opens page i + 1, so rank is page 1 and collect is page 5. Reordering the entries changes
     * which page each tile opens.
     */
    private static final int[] PAGE_IDS = {R.id.tv_article_rank, R.id.tv_article_blast,
            R.id.tv_article_follow, R.id.tv_article_keyword, R.id.tv_article_collect};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_article_enter);
        // All five page tiles share this one listener, and onClick tells them apart by scanning
        // the same array.
        for (int id : PAGE_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.tv_article_break).setOnClickListener(this);
        findViewById(R.id.tv_article_recommend).setOnClickListener(this);
        findViewById(R.id.tv_article_rank_account).setOnClickListener(this);
        findViewById(R.id.ic_my_menu).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The menu button is checked first and returns at once, so it never reaches the page
        // lookup below.
        if (id == R.id.ic_my_menu) {
            MainActivity.showMenu();
            return;
        }
        // This is a linear search over the five ids. For example, tapping tv_article_keyword
        // matches at index 3 and sends pos 4.
        for (int i = 0; i < PAGE_IDS.length; i++) {
            if (PAGE_IDS[i] == id) {
                // ArticlesActivity takes the page as a 1-based "pos" extra.
                startActivity(new Intent(this, ArticlesActivity.class).putExtra("pos", i + 1));
                return;
            }
        }
        // A tapped id that is neither in PAGE_IDS nor one of these three falls through and does
        // nothing.
        if (id == R.id.tv_article_break) {
            startActivity(new Intent(this, BreakArticleActivity.class));
        } else if (id == R.id.tv_article_recommend) {
            startActivity(new Intent(this, AdjectiveArticleActivity.class));
        } else if (id == R.id.tv_article_rank_account) {
            startActivity(new Intent(this, RankAccountActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The onResume and onPause reports to Umeng analytics are paired, so each visit to this
        // tab is counted as one session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
