/*
 * Pager adapter of the article screens' category tabs (ranking, viral, followed groups, keywords,
 * favourite groups, violation types): page i shows fragments.get(i) under the name of
 * labels.get(i). getTabView(i) gives the TextView that the screens put into tab i as its custom
 * view (they cast it back to a TextView when a tab is left); its text is the category name, in the
 * theme colour while its tab is selected and grey otherwise.
 */
package com.solvevex.weixiaobao.adapter.fragadapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Gravity;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.db.ArticleCategory;

import java.util.List;

public class ArticleCategoryAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments;
    private final List<ArticleCategory> labels;
    private final Context context;

    public ArticleCategoryAdapter(List<Fragment> fragments, List<ArticleCategory> labels, FragmentManager fm, Context context) {
        super(fm);
        this.fragments = fragments;
        this.labels = labels;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return labels != null && position < labels.size() ? labels.get(position).getCategory() : "";
    }

    /** The custom view of tab position: its category name, coloured by the tab's selected state. */
    public TextView getTabView(int position) {
        TextView tv = new TextView(context);
        tv.setText(getPageTitle(position));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(14);
        tv.setSingleLine(true);
        int selected = context.getResources().getColor(R.color.gobal_color);
        int normal = context.getResources().getColor(R.color.material_chose_ok);
        tv.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{selected, normal}));
        return tv;
    }
}
