/*
 * Pager adapter of the ad screens' status tabs (campaign lists, order lists): page i shows
 * fragments.get(i) under the label titles[i]; the tabs work as the article screens' category tabs
 * (ArticleCategoryAdapter, including getTabView), only with plain string labels.
 */
package com.solvevex.weixiaobao.adapter.fragadapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Arrays;
import java.util.List;

public class ExpandAccountAdapter extends ArticleCategoryAdapter {
    public ExpandAccountAdapter(List<Fragment> fragments, String[] titles, FragmentManager fm, Context context) {
        super(fm, context, fragments, titles == null ? null : Arrays.asList(titles));
    }
}
