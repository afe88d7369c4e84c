/*
 * Pager adapter of the ad screens' status tabs (campaign lists, order lists): page i shows
 * fragments.get(i) under the label titles[i]. getTabView(i) gives the TextView that the screens put
 * into tab i as its custom view (they cast it back to a TextView when a tab is left); its text is
 * the label, in the theme colour while its tab is selected and grey otherwise.
 */
package com.solvevex.weixiaobao.adapter.fragadapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

import java.util.List;

public class ExpandAccountAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final String[] titles;
    private final Context context;

    public ExpandAccountAdapter(List<Fragment> fragments, String[] titles, FragmentManager fm, Context context) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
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
        return titles != null && position < titles.length ? titles[position] : "";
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
