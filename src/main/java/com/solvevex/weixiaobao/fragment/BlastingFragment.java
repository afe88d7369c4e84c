/*
 * Shows article categories as tabs over a ViewPager, one SingleArticleFragment per category. A
 * full-width popup lets the user reorder the visible categories by dragging and add hidden ones
 * back. Both orders are saved through SPUtils as dash-joined index strings under RANK_MYCG and
 * RANK_OTHERCG, and initData rebuilds the lists and pager from them. onCreateView must run
 * initView, initData and initPopwindow in that order, because each uses views or adapters the one
 * before creates. A broadcast receiver moves a category from the visible list to the hidden one.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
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
import com.solvevex.weixiaobao.adapter.ArticleDragAdapter;
import com.solvevex.weixiaobao.adapter.ArticleCategorysAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.ArticleCategory;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.view.DragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlastingFragment extends Fragment {

    TabLayout tabLayout;
    ViewPager viewpager;
    /**
     * Storage keys for the visible and hidden category orders. Each value is a string of indexes
     * into WxbHttpComponent.getCategories(), e.g. ids 0, 2 and 5 are saved as "0-2-5-".
     */
    public static String RANK_MYCG="new_myblast_category";
    public static String RANK_OTHERCG="new_otherblast_category";
    com.solvevex.weixiaobao.adapter.ArticleCategoryAdapter vpAdapter;
    private ImageView ivPop;
    /**
     * Recreated by each initData call, so every rebuild makes new tab fragments.
     */
    private List<Fragment> fragments;
    private ArticleDragAdapter articleCategoryAdapter;
    private ArticleCategorysAdapter otherCategoryAdapter;
    private List<ArticleCategory> titleList;
    private List<ArticleCategory> otherList;
    private PopupWindow pop;
    //弹窗的锚点视图
    private View popview;
    private View view;
    View conentView = null;
    /**
     * Snapshot of the visible order taken when the popup is opened. Later handlers compare against
     * it to decide whether the pager must be rebuilt.
     */
    private  String open_list ="";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_article, container, false);
        initView(view);
        // Builds the tabs with the first tab selected.
        initData(0);
        initPopwindow();
        // Registered on the activity here and unregistered in onDestroyView, so each view creation
        // pairs with one unregister.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Remove_Blast");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        return view;
    }


    /**
     * Rebuilds titleList, otherList and the pager from storage, then selects the tab at position.
     */
    private void initData(int position) {
        titleList = new ArrayList<>();
        otherList = new ArrayList<>();
        fragments = new ArrayList<>();
        // Category ids are indexes into this array, so every stored id must be within its bounds
        // or the lookup throws.
        String[] categories = WxbHttpComponent.getCategories();
        if (SPUtils.contains(getActivity(),RANK_MYCG)){
            String myrank= (String) SPUtils.get(getActivity(),RANK_MYCG,"-");
            // A saved value such as "0-2-5-" splits into "0", "2" and "5", since split drops the
            // trailing empty piece. The lone "-" default fails the length check and leaves
            // titleList empty.
            if (myrank.contains("-")&&myrank.length()>1){
                String[]ss=myrank.split("-");
                for(int i=0;i<ss.length;i++){
                    int catIndex=Integer.parseInt(ss[i]);
                    ArticleCategory articleCategory = new ArticleCategory();
                    articleCategory.setCategory(categories[catIndex]);
                    articleCategory.setId(catIndex);
                    titleList.add(articleCategory);
                }
            }
            // The hidden order is read only when a visible order has been saved. With no hidden
            // key otherList stays empty.
            if (SPUtils.contains(getActivity(),RANK_OTHERCG)){
                String otherrank= (String) SPUtils.get(getActivity(),RANK_OTHERCG,"-");
                if (otherrank.contains("-")&&otherrank.length()>1){
                    String[]ss=otherrank.split("-");
                    for(int i=0;i<ss.length;i++){
                        int catIndex=Integer.parseInt(ss[i]);
                        ArticleCategory articleCategory = new ArticleCategory();
                        articleCategory.setCategory(categories[catIndex]);
                        articleCategory.setId(catIndex);
                        otherList.add(articleCategory);
                    }
                }
            }
            otherCategoryAdapter = new ArticleCategorysAdapter(otherList, getActivity());
        }else {
            // First run: every category is shown in array order, and that order is saved at once
            // so later calls take the stored branch.
            for (int i = 0; i < categories.length; i++) {
                ArticleCategory articleCategory = new ArticleCategory();
                articleCategory.setCategory(categories[i]);
                articleCategory.setId(i);
                titleList.add(articleCategory);
            }
            StringBuilder sb=new StringBuilder();
            for (int i=0;i<titleList.size();i++){
                sb.append(titleList.get(i).getId()+"-");
            }
            SPUtils.put(getActivity(),RANK_MYCG,sb.toString());
            otherCategoryAdapter = new ArticleCategorysAdapter(otherList, getActivity());
        }

        // 这里设置适配器
        setAdapter(titleList,fragments,position);
        // Created after the pager so the popup grid shows the same titleList instance as the tabs.
        articleCategoryAdapter = new ArticleDragAdapter(titleList, getActivity(),1);
        ivPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortWindow(0);
            }
        });
    }
    /**
     * 点击弹出的分类筛选
     */
    private void showSortWindow(int position) {
        // Marks the tab currently shown by the pager as selected in the popup grid.
        articleCategoryAdapter.setSelectPos(viewpager.getCurrentItem());
        if (!pop.isShowing()) {
            pop.showAsDropDown(popview, popview.getLayoutParams().width, -1);
        } else {
            pop.dismiss();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < titleList.size(); i++) {
            sb.append(titleList.get(i).getId() + "-");
        }
        // Taken on every toggle, so open_list holds the order at the moment the popup was last
        // opened or closed.
        open_list = sb.toString();

    }


    private void initPopwindow() {
        initSelectView(conentView,pop);
    }



    /**
     * Called again after each rebuild, so the grid and button listeners always act on the newest
     * articleCategoryAdapter. The popup and its content view are the same instances each time.
     */
    private void initSelectView(View conentView,final PopupWindow pop) {
        final ImageView iv = (ImageView) conentView.findViewById(R.id.iv_arc_up);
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
                // Leaves edit mode: the arrow returns, the manage text hides and the delete marks
                // are cleared.
                if (articleCategoryAdapter.canMove) {
                    iv.setVisibility(View.VISIBLE);
                    tvState.setVisibility(View.GONE);
                    articleCategoryAdapter.removeDeleteTag();
                    articleCategoryAdapter.setCanMove();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < titleList.size(); i++) {
                        sb.append(titleList.get(i).getId() + "-");
                    }
                    // When the order has not changed since opening, the selection is pointed back
                    // at the current tab.
                    if (open_list.equals(sb.toString())) {
                        articleCategoryAdapter.setSelectPos(viewpager.getCurrentItem());
                    }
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
                // Item taps are ignored while tiles can be moved.
                if (articleCategoryAdapter.canMove) {
                    return;
                }
                // Dismissing runs the dismiss listener below first, which saves the order.
                pop.dismiss();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < titleList.size(); i++) {
                    sb.append(titleList.get(i).getId() + "-");
                }
                // A changed order needs new fragments and tabs, so the pager is rebuilt on the
                // tapped position. Otherwise selecting the existing tab is enough.
                if (!open_list.equals(sb.toString())) {
                    initData(position);
                    initPopwindow();
                } else {
                    tabLayout.getTabAt(position).select();
                }

            }
        });
        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press enters edit mode, showing the manage text and the delete marks in
                // place of the arrow.
                iv.setVisibility(View.GONE);
                tvState.setVisibility(View.VISIBLE);
                articleCategoryAdapter.showDeleteTag();
                return true;
            }
        });


        gv.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // The first tile is pinned: drags from or onto index 0 are ignored.
                if (from == 0 || to == 0) return;
                // Adjacent swaps shift the tiles between the two positions by one. E.g. [A,B,C,D]
                // from 1 to 3 becomes [A,C,B,D] and then [A,C,D,B], and set(3, B) leaves B at
                // index 3.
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

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < titleList.size(); i++) {
                    sb.append(titleList.get(i).getId() + "-");
                }
                // The visible order is saved on every dismissal, including after drags and after
                // tiles were added from the hidden grid.
                SPUtils.put(getActivity(), RANK_MYCG, sb.toString());
                if (!open_list.equals(sb.toString())) {
                    // Looks up the selected tag's name in the new order. The tab index stays 0
                    // when the tag is "全部" or matches no category.
                    String selectTag = articleCategoryAdapter.getSelectTag();
                    int pos = 0;
//                     找出被点击的tab的下标
                    if (!"全部".equals(selectTag)) {
                        for (int i = 0; i < titleList.size(); i++) {
                            if (selectTag.equals(titleList.get(i).getCategory())) {
                                pos = i;
                                break;
                            }
                        }

                    }
//                   显示被点击的tab
                    initData(pos);
                    initPopwindow();
                }
            }
        });
    }


    @NonNull
    private void setOtherCategory(View conentView) {
        if (otherCategoryAdapter != null) {
            GridView gvOther = (GridView) conentView.findViewById(R.id.gv_arcticle_other);
            gvOther.setSelector(new ColorDrawable(0));
            gvOther.setAdapter(otherCategoryAdapter);
            otherCategoryAdapter.setSelectPos(-1);
            gvOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArticleCategory category = otherList.get(position);
                    otherList.remove(category);
                    // The chosen category goes to the end of the visible list. Its new visible
                    // order is saved only when the popup is dismissed.
                    titleList.add(category);
                    otherCategoryAdapter.notifyDataSetChanged();
                    articleCategoryAdapter.notifyDataSetChanged();
                    // The hidden order is saved after each move, and the key is removed once the
                    // list is empty.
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
    // 设置适配器
    public void setAdapter(List<ArticleCategory> labels, List<Fragment> fragments, int position) {
        // One fragment per label, built from the category id, so tab i shows the category at
        // titleList index i.
        for (int i = 0; i < labels.size(); i++) {
            SingleArticleFragment fragment = SingleArticleFragment.newInstance(labels.get(i).getId(),1);
            fragments.add(fragment);
        }
        vpAdapter = new com.solvevex.weixiaobao.adapter.ArticleCategoryAdapter(fragments, labels, getChildFragmentManager(), getActivity());
        viewpager.setAdapter(vpAdapter);
        tabLayout.setupWithViewPager(viewpager);
// 必须放在加载adapter之后,
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(vpAdapter.getTabView(i));
            }
        }
// 默认指定跳转到哪一栏
        viewpager.setCurrentItem(position);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewpager.setCurrentItem(tab.getPosition(), true);
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.gobal_color));
                }
            }

//           取消选中tab的逻辑
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Every tab gets a TextView custom view from getTabView in the loop above; this
                // cast relies on that.
                TextView tv = (TextView) tab.getCustomView();
                tv.setTextColor(getResources().getColor(R.color.material_chose_ok));
            }

//          又选择了一次tab
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                Log.e("===onTabReselected===", tabPosition + "");
            }
        });
    }
    private void initView(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_discover);
        viewpager = (ViewPager) view.findViewById(R.id.vp_discover);
        ivPop = ((ImageView) view.findViewById(R.id.iv_arc_up));
        popview = view.findViewById(R.id.view_sort_top);
        // The popup and its content view are built once per view creation and reused by every
        // initPopwindow call.
        pop = new PopupWindow();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.pop_article_rank, null);

        getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        // 设置PopupWindow的View
        pop.setContentView(conentView);
        // 设置PopupWindow弹出窗体的宽
        pop.setWidth(w);
        // 设置PopupWindow弹出窗体的高
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体可获得焦点
        pop.setFocusable(true);
        // Touches outside do not dismiss the popup, so it is closed by the arrow, a tap on a tile
        // or the back key.
        pop.setOutsideTouchable(false);
        // 刷新状态
        pop.update();
        ColorDrawable dw = new ColorDrawable(0);
//         点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener
        pop.setBackgroundDrawable(dw);

    }
    private BroadcastReceiver mBroadcastReceiver;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView on the same activity.
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported in onResume and onPause so each visible period is
        // recorded as one page view.
        MobclickAgent.onPageStart("HotlistPage");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HotlistPage");
        MobclickAgent.onPause(getActivity());
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("Remove_Blast".equals(intent.getAction())) {
                // otherCategoryAdapter is created in initData on both paths, so this check only
                // fails before the first view is built. The removed category is moved to the
                // hidden list and both lists' orders are saved, but the pager is not rebuilt here.
                if (otherCategoryAdapter != null) {
                    // The extra is unparcelled as a new object, so titleList.remove matches the
                    // category through ArticleCategory.equals, not by identity.
                    ArticleCategory category = intent.getParcelableExtra("data");
                    titleList.remove(category);
                    otherList.add(category);
                    otherCategoryAdapter.notifyDataSetChanged();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < titleList.size(); i++) {
                        sb.append(titleList.get(i).getId() + "-");
                    }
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
}
