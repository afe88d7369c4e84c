/*
 * Shows article categories as tabs over a ViewPager of per-category article pages, and lets the
 * user reorder, drop and re-add categories in a popup grid. The shown categories (titleList) and
 * the hidden ones (otherList) are stored through SPUtils as id strings such as "0-3-1-" under
 * RANK_MYCG and RANK_OTHERCG. initData rebuilds both lists and the pager from these strings, and
 * on first run it fills titleList with every category in array order. The popup's grids, drag
 * handler and dismiss handler edit the shared lists in place and compare the current id string
 * with open_list, the snapshot taken when the popup opened; when the order has changed they
 * rebuild through initData and then initSelectView. A broadcast with action ARTICLE_REMOVE_BLAST
 * moves one category from the shown list to the hidden list.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ArticleCategorysAdapter;
import com.solvevex.weixiaobao.adapter.ArticleDragAdapter;
import com.solvevex.weixiaobao.adapter.fragadapter.ArticleCategoryAdapter;
import com.solvevex.weixiaobao.db.ArticleCategory;
import com.solvevex.weixiaobao.utils.EntityUtils;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.DragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlastingArticleFragment extends Fragment {
    TabLayout tabLayout;
    ViewPager viewpager;
    ArticleCategoryAdapter vpAdapter;
    /**
     * One SingleArticleFragment per entry of titleList, in the same order; each initData call
     * allocates a new list.
     */
    private List<Fragment> fragments;

    private View view;
    Context mContext;
    /**
     * Shown categories in tab order; the pager adapter and the drag grid adapter share this list
     * object until initData replaces it.
     */
    private List<ArticleCategory> titleList;
    /**
     * Hidden categories listed in the popup's lower grid; tapping one moves it back to titleList.
     */
    private List<ArticleCategory> otherList;
    private ArticleDragAdapter articleCategoryAdapter;
    private ArticleCategorysAdapter otherCategoryAdapter;

    private ImageView ivPop;
    private PopupWindow pop;
    private View popview;

    /**
     * Popup content is inflated once in initView, and initSelectView looks up its grids and
     * labels, so initView must run first.
     */
    View conentView = null;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Preference keys for the shown and hidden id strings; each value is the ids joined with a
     * trailing '-', so ids 2 and 0 give "2-0-".
     */
    public static String RANK_MYCG = "myblast_category";
    public static String RANK_OTHERCG = "otherblast_category";
    /**
     * Id string of titleList recorded when the popup opens, used later to detect reordering,
     * additions or removals.
     */
    private String open_list = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView creates the tabs, pager, icon and popup that initData uses, and
        // initData creates the adapters that initSelectView binds.
        view = inflater.inflate(R.layout.frag_article, container, false);
        initView(view);
        initData(0);
        initSelectView();

        // Registered on the activity here and unregistered in onDestroyView, so each view lifetime
        // holds one registration.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ARTICLE_REMOVE_BLAST");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        return view;
    }

    /**
     * Rebuilds both category lists, the page fragments and the adapters from stored preferences,
     * then shows page position. Each call allocates fresh lists, so adapters built earlier keep
     * the old lists.
     */
    private void initData(int position) {
        titleList = new ArrayList<>();
        otherList = new ArrayList<>();
        fragments = new ArrayList<>();
        String[] categories = EntityUtils.blast_categories;
        // With a stored order, only the ids listed there become tabs; without one, every category
        // is shown and that order is saved.
        if (SPUtils.contains(getActivity(), RANK_MYCG)) {
            String myrank = (String) SPUtils.get(getActivity(), RANK_MYCG, "-");
            // Skips the default "-" and any string without a separator. split drops the trailing
            // empty piece, so "3-0-" yields ["3","0"]. A non-numeric piece makes parseInt throw
            // NumberFormatException.
            if (myrank.contains("-") && myrank.length() > 1) {
                String[] ss = myrank.split("-");
                for (int i = 0; i < ss.length; i++) {
                    int catIndex = Integer.parseInt(ss[i]);
                    // Ids at or past the category array length are skipped, so a stored order
                    // still loads after the array shrinks.
                    if (catIndex < categories.length) {
                        ArticleCategory articleCategory = new ArticleCategory();
                        articleCategory.setCategory(categories[catIndex]);
                        articleCategory.setId(catIndex);
                        titleList.add(articleCategory);
                    }
                }
            }

            // Hidden ids are read only when a shown order exists; otherwise otherList stays empty.
            if (SPUtils.contains(getActivity(), RANK_OTHERCG)) {
                String otherrank = (String) SPUtils.get(getActivity(), RANK_OTHERCG, "-");
                if (otherrank.contains("-") && otherrank.length() > 1) {
                    String[] ss = otherrank.split("-");
                    for (int i = 0; i < ss.length; i++) {
                        int catIndex = Integer.parseInt(ss[i]);
                        if (catIndex < categories.length) {
                            ArticleCategory articleCategory = new ArticleCategory();
                            articleCategory.setCategory(categories[catIndex]);
                            articleCategory.setId(catIndex);
                            otherList.add(articleCategory);
                        }
                    }
                }
            }

            otherCategoryAdapter = new ArticleCategorysAdapter(otherList, getActivity());
        } else {
            for (int i = 0; i < categories.length; i++) {
                ArticleCategory articleCategory = new ArticleCategory();
                articleCategory.setCategory(categories[i]);
                articleCategory.setId(i);
                titleList.add(articleCategory);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < titleList.size(); i++) {
                sb.append(titleList.get(i).getId() + "-");
            }
            // On first run this saves "0-1-...-(n-1)-", so later runs take the stored branch.
            SPUtils.put(getActivity(), RANK_MYCG, sb.toString());
            otherCategoryAdapter = new ArticleCategorysAdapter(otherList, getActivity());
        }
        setAdapter(titleList, fragments, position);

        // Built over the same titleList, so drags and additions in the popup grid change the tabs'
        // data source directly.
        articleCategoryAdapter = new ArticleDragAdapter(titleList, getActivity(), 1);
        // setOnClickListener replaces the earlier listener, so repeated rebuilds do not stack
        // handlers.
        ivPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortWindow(0);
            }
        });

    }

    /**
     * Highlights the current page in the drag grid, toggles the popup and records open_list; the
     * type argument is not read.
     */
    private void showSortWindow(int type) {
        articleCategoryAdapter.setSelectPos(viewpager.getCurrentItem());
        if (!pop.isShowing()) {
            // The x offset is popview's layout-params width and the y offset is -1.
            pop.showAsDropDown(popview, popview.getLayoutParams().width, -1);
        } else {
            pop.dismiss();
        }
        // Remember the order at open time to detect changes later
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < titleList.size(); i++) {
            sb.append(titleList.get(i).getId() + "-");
        }
        open_list = sb.toString();
    }

    /**
     * Binds the popup's close icon, manage label, both grids and the dismiss handler to the
     * adapters from the latest initData, so it must run again after every initData.
     */
    private void initSelectView() {
        ImageView iv = (ImageView) conentView.findViewById(R.id.iv_arc_up);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        final TextView tvState = (TextView) conentView.findViewById(R.id.tv_arc_manage);
        tvState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canMove true means the grid is in edit mode. This tap leaves edit mode and, if
                // the order is unchanged since opening, restores the highlight to the current
                // page.
                if (articleCategoryAdapter.canMove) {
                    tvState.setText("排序/删除");
                    articleCategoryAdapter.removeDeleteTag();
                    articleCategoryAdapter.setCanMove();

                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < titleList.size(); i++) {
                        sb.append(titleList.get(i).getId() + "-");
                    }
                    if (open_list.equals(sb.toString())) {
                        articleCategoryAdapter.setSelectPos(viewpager.getCurrentItem());
                    }
                } else {
                    tvState.setText("完成");
                    articleCategoryAdapter.showDeleteTag();
                }
            }
        });

        setOtherCategory(conentView);

        DragGridView gv = (DragGridView) conentView.findViewById(R.id.gv_arcticle_category);
        gv.setSelector(new ColorDrawable(0));
        gv.setAdapter(articleCategoryAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps navigate only outside edit mode. A changed order needs a full rebuild so
                // that tab positions match titleList; otherwise the existing tab at that position
                // is selected.
                if (!articleCategoryAdapter.canMove) {
                    pop.dismiss();

                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < titleList.size(); i++) {
                        sb.append(titleList.get(i).getId() + "-");
                    }
                    if (!open_list.equals(sb.toString())) {
                        initData(position);
                        initSelectView();
                    } else {
                        tabLayout.getTabAt(position).select();
                    }
                }
            }
        });
        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press enters edit mode directly; returning true consumes the event so no
                // item click follows.
                tvState.setVisibility(View.VISIBLE);
                articleCategoryAdapter.showDeleteTag();
                tvState.setText("完成");
                return true;
            }
        });
        gv.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // The first category is fixed in place
                if (from == 0 || to == 0) {
                    return;
                }
                // Moves the item at from to index to and shifts the items between by one. Example:
                // with [A,B,C,D], from 1 to 3, the swaps give [A,C,B,D] and then [A,C,D,B], and
                // set(3,B) keeps B at index 3.
                ArticleCategory temp = titleList.get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(titleList, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(titleList, i, i - 1);
                    }
                }
                titleList.set(to, temp);
                articleCategoryAdapter.notifyDataSetChanged();
            }
        });

        // Runs on every close and always saves the current order. When that order differs from
        // open_list, it rebuilds the pager on the page whose name matches the adapter's select
        // tag, or on page 0 for the "全部" tag or when no name matches.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < titleList.size(); i++) {
                    sb.append(titleList.get(i).getId() + "-");
                }
                SPUtils.put(getActivity(), RANK_MYCG, sb.toString());

                if (!open_list.equals(sb.toString())) {
                    String selectTag = articleCategoryAdapter.getSelectTag();
                    int pos = 0;
                    if (!"全部".equals(selectTag)) {
                        for (int i = 0; i < titleList.size(); i++) {
                            if (selectTag.equals(titleList.get(i).getCategory())) {
                                pos = i;
                                break;
                            }
                        }
                    }

                    initData(pos);
                    initSelectView();
                }

                // Resets the label and the delete marks so the next opening starts outside edit
                // mode.
                tvState.setText("排序/删除");
                articleCategoryAdapter.removeDeleteTag();
            }
        });
    }

    @NonNull
    private void setOtherCategory(View conentView) {
        if (otherCategoryAdapter != null) {
            GridView gvOther = (GridView) conentView.findViewById(R.id.gv_arcticle_other);
            gvOther.setSelector(new ColorDrawable(0));
            gvOther.setAdapter(otherCategoryAdapter);
            // -1 matches no grid position.
            otherCategoryAdapter.setSelectPos(-1);
            gvOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArticleCategory category = otherList.get(position);
                    otherList.remove(category);
                    titleList.add(category);
                    otherCategoryAdapter.notifyDataSetChanged();
                    articleCategoryAdapter.notifyDataSetChanged();

                    if (otherList.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < otherList.size(); i++) {
                            sb.append(otherList.get(i).getId() + "-");
                        }
                        SPUtils.put(getActivity(), RANK_OTHERCG, sb.toString());
                    } else {
                        SPUtils.remove(getActivity(), RANK_OTHERCG);
                    }
                }
            });
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used by ToolUtil.getDrawable in initView; cleared on detach so the fragment no longer
        // holds the context after detaching.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Appends one SingleArticleFragment per label to the passed list, so callers pass an empty
     * list. It then attaches a new pager adapter, links the tabs, replaces each tab's view with
     * the adapter's own view and moves to position.
     */
    public void setAdapter(List<ArticleCategory> labels , List<Fragment> fragments, int position) {

        for (int i = 0; i < labels.size(); i++) {
            SingleArticleFragment fragment = SingleArticleFragment.newInstance(labels.get(i).getId(), 1);
            fragments.add(fragment);
        }
        if (getActivity() != null) {
            vpAdapter = new ArticleCategoryAdapter(fragments, labels, getChildFragmentManager(), getActivity());
            viewpager.setAdapter(vpAdapter);
            tabLayout.setupWithViewPager(viewpager);
        }

        // setupWithViewPager creates the tabs from the adapter, so custom views can only be set
        // after it.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(vpAdapter.getTabView(i));
            }
        }
        viewpager.setCurrentItem(position);
        // This replaces any earlier listener. Selected and unselected tabs switch their text
        // between two colours.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewpager.setCurrentItem(tab.getPosition(), true);
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.gobal_color));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tv = (TextView) tab.getCustomView();
                tv.setTextColor(getResources().getColor(R.color.material_chose_ok));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                Log.e("===onTabReselected===",""+ tabPosition);
            }
        });
    }

    /**
     * Looks up the tab bar, the pager and the popup anchor, and builds the popup once; every
     * initSelectView call reuses its content view.
     */
    private void initView(View view) {
        view.findViewById(R.id.ll_article_content).setVisibility(View.VISIBLE);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_discover);
        viewpager = (ViewPager) view.findViewById(R.id.vp_discover);

        ivPop = (ImageView) view.findViewById(R.id.iv_arc_up);
        popview = view.findViewById(R.id.view_sort_top);
        Drawable drawable = ToolUtil.getDrawable(mContext, R.mipmap.icon_show_type);
        ivPop.setImageDrawable(drawable);

        pop = new PopupWindow();
        conentView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_article_rank, null);
        int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        pop.setContentView(conentView);
        // Full display width and match-parent height. The popup is focusable so it takes key and
        // touch input, and outside touches do not dismiss it.
        pop.setWidth(w);
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(false);
        pop.update();
        ColorDrawable dw = new ColorDrawable(0);
        pop.setBackgroundDrawable(dw);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent page timing, started on resume and ended on pause under the same page
        // name.
        MobclickAgent.onPageStart("HotlistPage");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HotlistPage");
    }

    class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the intent until initData has created the hidden-category adapter.
            if ("ARTICLE_REMOVE_BLAST".equals(intent.getAction()) && otherCategoryAdapter != null) {
                // The category arrives as a Parcelable extra under "data"; remove drops the first
                // shown entry equal to it by ArticleCategory's equals.
                ArticleCategory category = intent.getParcelableExtra("data");
                titleList.remove(category);
                // The removed category is appended to the end of the hidden grid.
                otherList.add(category);
                otherCategoryAdapter.notifyDataSetChanged();

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < titleList.size(); i++) {
                    sb.append(titleList.get(i).getId() + "-");
                }
                // Both the user order and the other list's order are saved here.
                SPUtils.put(getActivity(), RANK_MYCG, sb.toString());

                StringBuilder sbOther = new StringBuilder();
                for (int i = 0; i < otherList.size(); i++) {
                    sbOther.append(otherList.get(i).getId() + "-");
                }
                SPUtils.put(getActivity(), RANK_OTHERCG, sbOther.toString());

            }
        }
    }

}
