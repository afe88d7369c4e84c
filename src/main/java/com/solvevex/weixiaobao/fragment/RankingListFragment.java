/*
 * Shows the ranking page as a TabLayout over a ViewPager, with one SingleArticleFragment per
 * chosen category, and lets the user reorder, add and drop categories in a full-width popup.
 * Chosen and hidden categories are lists of ids that index into WxbHttpComponent.getCategories().
 * They are saved through SPUtils as dash-joined strings under RANK_MYCG and RANK_OTHERCG. initData
 * rebuilds both lists, the pager and the drag adapter from those preferences, or from every
 * category on first run, and initPopwindow must follow it so the popup grids bind the new
 * adapters. Closing the popup with a changed order runs that pair again, and a "Remove_Rank"
 * broadcast moves a category from the shown list to the hidden one.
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

public class RankingListFragment extends Fragment {

private View view;
    TabLayout tabLayout;
    ViewPager viewpager;
    com.solvevex.weixiaobao.adapter.ArticleCategoryAdapter vpAdapter;
    View conentView = null;
    private List<Fragment> fragments;
    private PopupWindow pop;
    private ImageView ivPop;
    private View popview;
    private List<ArticleCategory> titleList;
    private List<ArticleCategory> otherList;
    private ArticleDragAdapter articleCategoryAdapter;
    private ArticleCategorysAdapter otherCategoryAdapter;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Preference key for the shown categories, in tab order, as ids each followed by a dash, e.g.
     * "3-0-5-".
     */
    public static String RANK_MYCG = "new_myrank_category";
    /**
     * Preference key for the hidden categories, in the same dash-joined id format as RANK_MYCG.
     */
    public static String RANK_OTHERCG = "new_otherrank_category";
    /**
     * Id string of titleList taken when the popup opens; later comparisons with it tell whether
     * the order changed while the popup was open.
     */
    private String  open_list = "";
    //排行榜

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_article, container, false);
        // Order matters: initView creates the pager, tabs, icon and popup that initData uses, and
        // initPopwindow needs the adapters that initData creates.
        initView(view);
        initData(0);
        initPopwindow();
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Remove_Rank");
        // Registered on every view creation and unregistered in onDestroyView, so the two stay
        // paired.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        return view;
    }


    /**
     * Rebuilds titleList, otherList and fragments from scratch on each call, then shows the page
     * at position.
     */
    private void initData(int position) {
        //添加页面Fragment集合

        titleList =new ArrayList<>();
        otherList=new ArrayList<>();
        fragments = new ArrayList<>();
        String[] categories = WxbHttpComponent.getCategories();
        // A saved shown list means categories were set up before, so both lists are read back;
        // otherwise every category is shown and that order is saved.
        if(SPUtils.contains(getActivity(),RANK_MYCG))
        {
            String myrank= (String)SPUtils.get(getActivity(),RANK_MYCG,"-");
            // The default "-" has length 1 and gives no tabs. "3-0-5-".split("-") yields 3, 0 and
            // 5 because split drops the trailing empty piece, and each id picks its name from
            // categories.
            if(myrank.contains("-")&&myrank.length()>1){
                String[]  ss= myrank.split("-");
                for (int i = 0; i < ss.length; i++) {
                    int catIndex=Integer.parseInt(ss[i]);
                    ArticleCategory  articleCategory=new ArticleCategory();
                    articleCategory.setCategory(categories[catIndex]);
                    articleCategory.setId(catIndex);
                    titleList.add(articleCategory);
                }

            }
            // The hidden list is read only when a shown list has been saved.
            if(SPUtils.contains(getActivity(),RANK_OTHERCG)){
                String otherrank= (String)SPUtils.get(getActivity(),RANK_OTHERCG,"-");
                if(otherrank.contains("-")&&otherrank.length()>1){
                    String[]  ss= otherrank.split("-");
                    for (int i = 0; i < ss.length; i++) {
                        int catIndex=Integer.parseInt(ss[i]);
                        ArticleCategory  articleCategory=new ArticleCategory();
                        articleCategory.setCategory(categories[catIndex]);
                        articleCategory.setId(catIndex);
                        otherList.add(articleCategory);
                    }
                }
            }
            otherCategoryAdapter=new ArticleCategorysAdapter(otherList,getActivity());
        }else{
            for (int i = 0; i <categories.length ; i++) {
                ArticleCategory  articleCategory=new ArticleCategory();
                articleCategory.setCategory(categories[i]);
                articleCategory.setId(i);
                titleList.add(articleCategory);
            }
            // First run with four categories saves "0-1-2-3-"; the hidden list stays empty, and
            // RANK_OTHERCG stays unset.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < titleList.size(); i++) {
                sb.append(titleList.get(i).getId() + "-");
            }
            SPUtils.put(getActivity(), RANK_MYCG,sb.toString());
            otherCategoryAdapter=new ArticleCategorysAdapter(otherList,getActivity());
        }
        setAdapter(titleList, fragments, position);
        // A new drag adapter is made on each call, so the popup grid must be bound again through
        // initPopwindow.
        articleCategoryAdapter=new ArticleDragAdapter(titleList,getActivity(),0);
        ivPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortWindow(0);
            }
        });
    }



    /**
     * Opens or closes the popup, and each call records the current order in open_list.
     */
    private void showSortWindow(int type) {
        // 当前选中框变化
        articleCategoryAdapter.setSelectPos(viewpager.getCurrentItem());
        if (!pop.isShowing()) {
            // Drops below popview, shifted right by its layout width and up by one pixel.
            pop.showAsDropDown(popview, popview.getLayoutParams().width, -1);
        } else {
            pop.dismiss();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <titleList.size(); i++) {
            sb.append(titleList.get(i).getId() + "-");
        }
        open_list=sb.toString();
    }

    /**
     * Binds the popup content to the current adapters and lists; it is called after each initData.
     */
    private void  initPopwindow()
    {
        initSelectView(conentView,pop);
    }

    /**
     * Wires the popup: a close icon, a "manage" label that ends edit mode, a drag grid of shown
     * categories and a grid of hidden ones.
     */
    private void initSelectView(View conentView, final PopupWindow pop) {
        final   ImageView iv= (ImageView) conentView.findViewById(R.id.iv_arc_up);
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
                // Only when the adapter is in move mode: it hides the delete tags and swaps the
                // label back for the close icon. If the order still matches open_list, the
                // highlight returns to the current page.
                if (articleCategoryAdapter.canMove) {
                    iv.setVisibility(View.VISIBLE);
                    tvState.setVisibility(View.GONE);
                    articleCategoryAdapter.removeDeleteTag();
                    articleCategoryAdapter.setCanMove();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <titleList.size(); i++) {
                        sb.append(titleList.get(i).getId() + "-");
                    }
                    if(open_list.equals(sb.toString())){
                        articleCategoryAdapter.setSelectPos(viewpager.getCurrentItem());
                    }
                }
            }
        });
        setOtherCategory(conentView);
        DragGridView gv= (DragGridView) conentView.findViewById(R.id.gv_arcticle_category);
        gv.setSelector(new ColorDrawable(0));
        gv.setAdapter(articleCategoryAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored in move mode. dismiss runs the dismiss listener first, which
                // saves the order and may already rebuild.
                if (!articleCategoryAdapter.canMove) {
                    pop.dismiss();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <titleList.size(); i++) {
                        sb.append(titleList.get(i).getId() + "-");
                    }
                    // With a changed order the pages are rebuilt and the tapped position opened;
                    // otherwise the tab is just selected.
                    if(!open_list.equals(sb.toString()))
                    {
                        initData(position);
                        initPopwindow();
                    }else{
                        tabLayout.getTabAt(position).select();
                    }
                }

            }
        });
        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                iv.setVisibility(View.GONE);
                tvState.setVisibility(View.VISIBLE);
                articleCategoryAdapter.showDeleteTag();
                return true;
            }
        });
        gv.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Position 0 is pinned, so drags from or to it are ignored. Moving from 2 to 4 in
                // A,B,C,D,E swaps step by step to A,B,D,E,C, and set(4, C) leaves C at its target.
                if (from!=0&&to!=0){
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
            }
        });

        // Each close saves the shown order. If it differs from open_list, it rebuilds on the page
        // whose name matches the adapter's selected tag.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i <titleList.size(); i++) {
                    sb.append(titleList.get(i).getId() + "-");
                }
                SPUtils.put(getActivity(), RANK_MYCG,sb.toString());
                if(!open_list.equals(sb.toString()))
                {
                    String selectTag = articleCategoryAdapter.getSelectTag();
                    int pos = 0;
                    // The fixed tag string keeps position 0, and so does a tag that matches no
                    // category name.
                    if (!"\u5168\u90e8".equals(selectTag)) {
                        for (int i = 0; i < titleList.size(); i++) {
                            if (selectTag.equals(titleList.get(i).getCategory())) {
                                pos = i;
                                break;
                            }
                        }
                    }
                    initData(pos);
                   initPopwindow();
                }
            }
        });
    }

    @NonNull
    private void setOtherCategory(View conentView) {
        if(otherCategoryAdapter!=null)
        {
            GridView gvOther= (GridView) conentView.findViewById(R.id.gv_arcticle_other);
            gvOther.setSelector(new ColorDrawable(0));
            gvOther.setAdapter(otherCategoryAdapter);
            // -1 leaves no cell in this grid highlighted.
            otherCategoryAdapter.setSelectPos(-1);
            gvOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap moves the hidden category to the end of the shown list and saves the
                    // hidden ids, or deletes the key once none are left. The shown order is saved
                    // when the popup closes.
                    ArticleCategory articleCategory=otherList.get(position);
                    otherList.remove(articleCategory);
                    titleList.add(articleCategory);
                    otherCategoryAdapter.notifyDataSetChanged();
                    articleCategoryAdapter.notifyDataSetChanged();
                    if(otherList.size()>0)
                    {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i <otherList.size(); i++) {
                            sb.append(otherList.get(i).getId() + "-");
                        }
                        SPUtils.put(getActivity(), RANK_OTHERCG,sb.toString());
                    }else{
                        SPUtils.remove(getActivity(),RANK_OTHERCG);
                    }
                }
            });
        }
    }

    /**
     * Builds one SingleArticleFragment per label in label order, appending to the fragments list
     * passed in, then attaches the pager and tabs and opens position.
     */
    public void setAdapter(List<ArticleCategory> labels, List<Fragment> fragments, int position) {
        for (int i = 0; i < labels.size(); i++) {
            SingleArticleFragment fragment = SingleArticleFragment.newInstance(labels.get(i).getId(), 0);
            fragments.add(fragment);
        }
        vpAdapter=new com.solvevex.weixiaobao.adapter.ArticleCategoryAdapter(fragments,labels,getChildFragmentManager(),getActivity());
        viewpager.setAdapter(vpAdapter);
        tabLayout.setupWithViewPager(viewpager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Custom tab views replace the default labels, so tab colours are set by hand in
                // the listener below.
                tab.setCustomView(vpAdapter.getTabView(i));
            }
        }
        // Set after setupWithViewPager so the tabs follow this page.
        viewpager.setCurrentItem(position);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab taps drive the pager with a smooth scroll.
                viewpager.setCurrentItem(tab.getPosition(), true);
                // Gives the tab back the theme colour that onTabUnselected replaced.
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.gobal_color));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
             // The tab that loses selection takes the second colour; onTabSelected restores the
             // theme colour.
             TextView tv= (TextView) tab.getCustomView();
                tv.setTextColor(getResources().getColor(R.color.material_chose_ok));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                Log.e("===onTabReselected===",""+tabPosition);
            }
        });


    }


    /**
     * Finds the page views and builds the popup once per view creation; initPopwindow reuses the
     * same content view each time.
     */
    private void initView(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_discover);
        viewpager= (ViewPager) view.findViewById(R.id.vp_discover);
        ivPop= (ImageView) view.findViewById(R.id.iv_arc_up);
        popview=view.findViewById(R.id.view_sort_top);
        pop=new PopupWindow();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, since the popup window hosts it.
        conentView = inflater.inflate(R.layout.pop_article_rank, null);
        getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // The popup is as wide as the display and fills the height.
        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
// 设置弹出窗体的View
        pop.setContentView(conentView);
// 设置弹出窗体的宽
        pop.setWidth(w);
// 设置弹出窗体的高
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
// 设置弹出窗体可点击
        pop.setFocusable(true);
        // The popup takes focus, and touches outside it are not treated as outside touches.
        pop.setOutsideTouchable(false);
// 刷新状态
        pop.update();
// 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);

// 设置弹出窗体的背景
        pop.setBackgroundDrawable(dw);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing for "RankinglistPage" starts here and ends in onPause.
        MobclickAgent.onPageStart("RankinglistPage");
        MobclickAgent.onResume(getActivity());
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RankinglistPage");
        MobclickAgent.onPause(getActivity());
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only after initData has made the hidden adapter.
            if ("Remove_Rank".equals(intent.getAction())&&otherCategoryAdapter!=null) {
                ArticleCategory articleCategory = intent.getParcelableExtra("data");
                // The parceled category is removed by List.remove(Object), which matches by
                // equals.
                titleList.remove(articleCategory);
                otherList.add(articleCategory);
              otherCategoryAdapter.notifyDataSetChanged();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i <titleList.size(); i++) {
                    sb.append(titleList.get(i).getId() + "-");
                }
                // Only the shown order is saved here; the hidden list stays in memory.
                SPUtils.put(getActivity(), RANK_MYCG,sb.toString());

            }
        }
    }
}
