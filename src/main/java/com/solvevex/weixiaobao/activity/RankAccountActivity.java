/*
 * The ranked official accounts of the article tab: one tab per ranking category
 * (EntityUtils.rank_categories, "全部" first), each a SingleRankAccountFragment of that category's
 * accounts by 小宝指数; the bar's search icon opens SearchRankAccountActivity. Opened from the
 * article tab (ArticleEnterActivity).
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.fragadapter.ArticleCategoryAdapter;
import com.solvevex.weixiaobao.db.ArticleCategory;
import com.solvevex.weixiaobao.fragment.SingleRankAccountFragment;
import com.solvevex.weixiaobao.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs come from a fixed local array, not from a server, so the screen needs no loading state.
 */
public class RankAccountActivity extends BaseActivity {

    /**
     * This id differs from android.R.id.home, so the back arrow still reaches BaseActivity.
     */
    private static final int MENU_SEARCH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rank_frag_article);
        setTitle("公众号榜单");
        findViewById(R.id.divide).setVisibility(View.VISIBLE);
        List<ArticleCategory> labels = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        // Labels and fragments are added at the same index, so tab i shows the fragment of
        // category i. The label id is that index, and the fragment gets the category name.
        for (int i = 0; i < EntityUtils.rank_categories.length; i++) {
            ArticleCategory c = new ArticleCategory();
            c.setId(i);
            c.setCategory(EntityUtils.rank_categories[i]);
            labels.add(c);
            fragments.add(SingleRankAccountFragment.newInstance(c.getCategory()));
        }
        ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // The adapter pairs the two lists by position, so both must keep the same length and
        // order.
        ArticleCategoryAdapter adapter = new ArticleCategoryAdapter(fragments, labels, getSupportFragmentManager(), this);
        viewpager.setAdapter(adapter);
        // setupWithViewPager creates the tabs from the adapter, so the custom views can only be
        // set after this call. Setting them before it would be lost.
        tabLayout.setupWithViewPager(viewpager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // getTabAt may return null, so a missing tab is skipped.
            if (tab != null) {
                tab.setCustomView(adapter.getTabView(i));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SEARCH, 0, "搜索").setIcon(R.mipmap.icon_arc_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, the back arrow included, goes to BaseActivity.
        if (item.getItemId() == MENU_SEARCH) {
            startActivity(new Intent(this, SearchRankAccountActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
