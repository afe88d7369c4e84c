/*
 * The category pager adapter under its older package, as the older ranking and viral fragments
 * (RankingListFragment, BlastingFragment) name it: the same as
 * adapter.fragadapter.ArticleCategoryAdapter.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.solvevex.weixiaobao.db.ArticleCategory;

import java.util.List;

public class ArticleCategoryAdapter extends com.solvevex.weixiaobao.adapter.fragadapter.ArticleCategoryAdapter {
    public ArticleCategoryAdapter(List<Fragment> fragments, List<ArticleCategory> labels, FragmentManager fm, Context context) {
        super(fragments, labels, fm, context);
    }
}
