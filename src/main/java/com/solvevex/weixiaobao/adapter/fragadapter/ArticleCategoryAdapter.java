/*
 * Pager adapter of the screens' tabs over a list of fragments: the article screens' category tabs
 * (ranking, viral, followed groups, keywords, favourite groups, violation types; labels are
 * ArticleCategory rows, read live so that later changes to the list show) and, through
 * ExpandAccountAdapter, the ad screens' status tabs (labels are plain strings). Page i shows
 * fragments.get(i) under the label of labels.get(i). getTabView(i) gives the TextView that the
 * screens put into tab i as its custom view (they cast it back to a TextView when a tab is left);
 * its text is the label, in the theme colour while its tab is selected and grey otherwise.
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
    private final List<?> labels;
    private final Context context;

    public ArticleCategoryAdapter(List<Fragment> fragments, List<ArticleCategory> labels, FragmentManager fm, Context context) {
        this(fm, context, fragments, labels);
    }

    /** Labels of any kind: ArticleCategory rows show their category, anything else its text. */
    ArticleCategoryAdapter(FragmentManager fm, Context context, List<Fragment> fragments, List<?> labels) {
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
        if (labels == null || position >= labels.size()) return "";
        Object label = labels.get(position);
        return label instanceof ArticleCategory ? ((ArticleCategory) label).getCategory() : String.valueOf(label);
    }

    /** The custom view of tab position: its label, coloured by the tab's selected state. */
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
