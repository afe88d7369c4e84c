/*
 * Pager adapter over a fixed list of fragments: page i shows fragments.get(i). The list belongs
 * to the caller, who fills it before handing it over.
 */
package com.solvevex.weixiaobao.adapter.fragadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MessageFragAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public MessageFragAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
