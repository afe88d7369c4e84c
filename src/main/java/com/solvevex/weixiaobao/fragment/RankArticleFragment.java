/*
 * Shows ranked-article categories as tabs over a ViewPager of SingleArticleFragment pages, with a
 * row of hot tags for the chosen category and a popup for reordering, removing and adding
 * categories. onCreateView must run initView before initData, because initData fills the tabs and
 * creates the drag adapter that initSelectView then binds to the popup grid. The user's categories
 * (titleList) and the spare ones (otherList) hold indexes into EntityUtils.rank_categories and are
 * persisted through SPUtils as ids joined by "-". Popup edits are saved when it closes, and if the
 * ids differ from the snapshot taken on opening, the lists and pager are rebuilt.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ArticleCategorysAdapter;
import com.solvevex.weixiaobao.adapter.ArticleDragAdapter;
import com.solvevex.weixiaobao.adapter.fragadapter.ArticleCategoryAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.ArticleCategory;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.EntityUtils;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.DragGridView;
import com.solvevex.weixiaobao.view.TagColor;
import com.solvevex.weixiaobao.view.TagGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener below reads and edits titleList and otherList in place, then calls
 * notifyDataSetChanged on the adapters that were given those lists.
 */
public class RankArticleFragment extends Fragment {

    Context mContext;
    private View view;
    TabLayout tabLayout;
    ViewPager viewpager;
    ArticleCategoryAdapter vpAdapter;
    /**
     * Content of the category popup, inflated once in initView; initSelectView looks up its views
     * and runs again against this same view after each rebuild.
     */
    View conentView  = null;

    private List<ArticleCategory> titleList;      //我的分类列表
    private List<ArticleCategory> otherList;      //其他分类列表
    private ArticleDragAdapter articleCategoryAdapter;      //我的分类的适配器
    private ArticleCategorysAdapter otherCategoryAdapter;
    /**
     * Preference key for the user's categories, stored as ids each followed by "-", e.g. "0-2-5-".
     */
    public static String  RANK_MYCG = "new_myrank_category";         //我的分类
    /**
     * Preference key for the spare categories, in the same format; it is removed entirely when
     * otherList becomes empty.
     */
    public static String  RANK_OTHERCG = "new_otherrank_category";   //其他分类
    private ImageView ivPop;
    private ImageView ivOpen;
    private PopupWindow pop;
    /**
     * Id string of titleList captured by showSortWindow; compared with the current ids to tell
     * whether order or membership changed.
     */
    private String open_list = "";

    /**
     * True while the hot-tag panel is expanded to 120dp; calling changeHotTag(hotIsOpen) toggles
     * it.
     */
    private boolean hotIsOpen;

    private RelativeLayout tagLayout;
    private RelativeLayout tagSet;
    TagGroup tagGroup;

    /**
     * Category whose hot tags are fetched first in onCreateView.
     */
    private String choose_cat = "总榜";

    /**
     * Hot tag currently selected, or "" when none; clicking the same tag again clears it.
     */
    private String choose_tag = "";

    private View popview;
    private BroadcastReceiver mBroadcastReceiver;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,@Nullable Bundle savedInstanceState) {

        // The order below matters: initView creates the popup and its content view, initData
        // builds the tabs and articleCategoryAdapter, and only then can initSelectView attach that
        // adapter to the popup grid.
        view = inflater.inflate(R.layout.frag_article,container,false);
        initView(view);
        initData(0);
        initSelectView();
        showHotTag(choose_cat);
        bindView();
        // Registered on the activity here and unregistered in onDestroyView, so it lives as long
        // as this fragment's view.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ARTICLE_REMOVE_RANK");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        return view;
    }

    /**
     * Collapses the tag panel, then requests the hot tags for one category and rebuilds the
     * TagGroup from the JSON "data" array of strings.
     */
    private void showHotTag(final String choose_cat) {
        changeHotTag(true);

        // The parameter shadows the choose_cat field, so broadcasts from these tags carry the
        // category they were loaded for, not the field's value.
        WxbHttpComponent.getInstance().getRankHotTag(choose_cat,
                new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        String result = response.body().string();
                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            DealNetResponse.dealWxbResponse(getActivity(), jsonObject, "", new DealNetResponse.SucceedCallback() {
                                @Override
                                public void exec() throws JSONException {
                                    // A response without "data" leaves the previous tags in place.
                                    if (jsonObject.has("data")) {
                                        final JSONArray data = jsonObject.getJSONArray("data");
                                        // An empty list hides both the tag group and its
                                        // container.
                                        if (data.length() == 0) {
                                            tagGroup.setVisibility(View.GONE);
                                            tagSet.setVisibility(View.GONE);
                                        } else {
                                            tagGroup.setVisibility(View.VISIBLE);
                                            tagSet.setVisibility(View.VISIBLE);
                                            // Kept final so the click listener can restore this
                                            // original order when a tag is deselected.
                                            final String[] tags = new String[data.length()];
                                            for (int i = 0; i < data.length(); i++) {
                                                tags[i] = data.getString(i);
                                            }
                                            tagGroup.setTags(TagColor.getRandomColors(tags.length), tags);
                                            tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                                                @Override
                                                public void onTagClick(String tag) {
                                                    // An expanded panel is collapsed first;
                                                    // changeHotTag(true) sets hotIsOpen back to false.
                                                    if (hotIsOpen) {
                                                        changeHotTag(hotIsOpen);
                                                    }

                                                    Intent intent = new Intent("RANK_HOT_TAG");
                                                    // Clicking the selected tag again clears the
                                                    // selection and redraws the tags in server order
                                                    // with fresh random colors.
                                                    if (choose_tag.equals(tag)) {
                                                        choose_tag = "";
                                                        tagGroup.setTags(TagColor.getRandomColors(tags.length), tags);
                                                    } else {
                                                        choose_tag = tag;
                                                        // Chosen tag goes first, the rest keep their order
                                                        String[] newTags = new String[data.length()];
                                                        // Example: tags [A, B, C] and a click on B give
                                                        // newTags [B, A, C] with pos 1; k counts the other
                                                        // tags so they fill slots 1 to n-1 in their old
                                                        // order.
                                                        newTags[0] = tag;
                                                        int k = 0;
                                                        int pos = 0;
                                                        for (int i = 0; i < tags.length; i++) {
                                                            if (!tag.equals(tags[i])) {
                                                                k++;
                                                                newTags[k] = tags[i];
                                                            } else {
                                                                pos = i;
                                                            }
                                                        }
                                                        // The chosen tag's original position picks its
                                                        // highlight from selectTagColors via pos % 5, so pos
                                                        // 1 uses entry 1 and pos 7 uses entry 2; the 0
                                                        // passed beside it is the chosen tag's new slot.
                                                        tagGroup.setTags(TagColor.getChooseColors(newTags.length, 0, TagColor.selectTagColors[pos%5]), newTags);
                                                    }
                                                    // Receivers of "RANK_HOT_TAG" get the category and
                                                    // the tag, with "" meaning the selection was
                                                    // cleared.
                                                    intent.putExtra("cat", choose_cat);
                                                    intent.putExtra("tag", choose_tag);
                                                    getActivity().sendBroadcast(intent);
                                                }
                                            });
                                        }
                                    }
                                }
                            }, new DealNetResponse.FailureCallback() {
                                @Override
                                public void exec() {

                                }
                            });
                        } catch (JSONException e) {
                            // Malformed JSON is only logged; the tag row keeps what it showed
                            // before, apart from the collapse done at the start.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Passing true collapses the panel to 44dp with a down arrow and sets hotIsOpen false; passing
     * false expands it to 120dp with an up arrow and sets hotIsOpen true. So
     * changeHotTag(hotIsOpen) toggles: with hotIsOpen false the panel ends up expanded.
     */
    private void changeHotTag(boolean open) {
        hotIsOpen = !open;
        ViewGroup.LayoutParams params = tagLayout.getLayoutParams();
        if (open) {
            ivOpen.setImageResource(R.mipmap.icon_arc_down);
            // Heights are given in dp and converted, so the panel keeps its physical size on any
            // screen density.
            params.height = ViewToolUtils.dip2px(getActivity(), 44);
        } else {
            ivOpen.setImageResource(R.mipmap.icon_arc_up);
            params.height = ViewToolUtils.dip2px(getActivity(), 120);
        }
        tagLayout.setLayoutParams(params);
    }

    private void bindView() {
        // The sort icon toggles the category popup; the arrow icon toggles the hot-tag panel.
        ivPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortWindow(0);
            }
        });
        ivOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeHotTag(hotIsOpen);
            }
        });
    }

    /**
     * Starts from fresh empty lists each time, so reloading after a popup edit does not append to
     * old entries; pos is the page to show once the tabs are rebuilt.
     */
    private void initData(int pos) {
        titleList = new ArrayList<>();
        otherList = new ArrayList<>();
        String[] strings = EntityUtils.rank_categories;
        getLocalCatalog(pos, strings);
    }

    /**
     * Builds titleList and otherList from the saved id strings, or on first run puts every
     * category in titleList and saves that, then rebuilds the pager and creates a new drag adapter
     * over titleList.
     */
    private void getLocalCatalog(int pos, String[] strings) {
        //sp是否有记录我的分类列表，有则读取SP的内容，无则读取string
        if(SPUtils.contains(getActivity(),RANK_MYCG)){
            String myrank = (String) SPUtils.get(getActivity(),RANK_MYCG,"-");
            // The "-" default fails this test and leaves the list empty, while "3-" passes; split
            // drops the trailing empty piece, so "0-2-5-" yields ids 0, 2 and 5.
            if(myrank.contains("-") && myrank.length()>1){
                    String[] ss = myrank.split("-");
                    for(int i=0;i<ss.length;i++){
                        int catIndex = Integer.parseInt(ss[i]);
                        // Ids with no matching entry in the category array are skipped rather than
                        // added.
                        if(catIndex<strings.length) {
                            ArticleCategory articleCategory = new ArticleCategory();
                            articleCategory.setCategory(strings[catIndex]);
                            articleCategory.setId(catIndex);
                            titleList.add(articleCategory);
                        }
                    }
            }
            //其他分类读取SP
            if(SPUtils.contains(getActivity(),RANK_OTHERCG)) {
                String otherrank = (String)SPUtils.get(getActivity(),RANK_OTHERCG,"-");
                if (otherrank.contains("-")&&otherrank.length()>1){
                    String[] es = otherrank.split("-");
                    for (int i=0;i<es.length;i++){
                        int catIndex = Integer.parseInt(es[i]);
                        if (catIndex<strings.length){
                            ArticleCategory articleCategory = new ArticleCategory();
                            articleCategory.setCategory(strings[catIndex]);
                            articleCategory.setId(catIndex);
                            otherList.add(articleCategory);
                        }
                    }
                }
            }
            // Created in both branches, so otherCategoryAdapter is non-null after any initData
            // call; setOtherCategory and the receiver check for that.
            otherCategoryAdapter = new ArticleCategorysAdapter(otherList,getActivity());
        }else {
            // No saved order: every category goes into titleList with its array index as id, and
            // otherList stays empty.
            for (int i = 0; i < strings.length; i++) {
                ArticleCategory articleCategory = new ArticleCategory();
                articleCategory.setCategory(strings[i]);
                articleCategory.setId(i);
                titleList.add(articleCategory);
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < titleList.size(); i++) {
                sb.append(titleList.get(i).getId() + "-");
            }
            // Saves the default order, e.g. three categories give "0-1-2-", so later calls take
            // the first branch.
            SPUtils.put(getActivity(),RANK_MYCG,sb.toString());
            otherCategoryAdapter = new ArticleCategorysAdapter(otherList, getActivity());
        }
        // The pager is rebuilt before the drag adapter is replaced, and both are built from the
        // same titleList.
        setAdapter(titleList, pos);
        articleCategoryAdapter = new ArticleDragAdapter(titleList,getActivity(), 0);
    }

    /**
     * Marks the current page in the popup grid, toggles the popup, and records the id snapshot
     * that the item-click and dismiss handlers compare against.
     */
    private void showSortWindow(int pos) {
        articleCategoryAdapter.setSelectPos(viewpager.getCurrentItem());
        if (!pop.isShowing()) {
            // Anchored below popview, with popview's layout-params width as the x offset and -1 as
            // the y offset.
            pop.showAsDropDown(popview, popview.getLayoutParams().width, -1);
        } else {
            pop.dismiss();
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < titleList.size(); i++) {
            sb.append(titleList.get(i).getId() + "-");
        }
        open_list = sb.toString();
    }

    /**
     * Wires the popup content to the current adapters; after each rebuild it runs again, replacing
     * the grid adapters and listeners on the same conentView.
     */
    private void initSelectView(){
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
                // With canMove set, the tap hides the delete marks, calls setCanMove and relabels
                // the button; otherwise it only shows the delete marks and relabels.
                if (articleCategoryAdapter.canMove) {
                    tvState.setText("排序/删除");
                    articleCategoryAdapter.removeDeleteTag();
                    articleCategoryAdapter.setCanMove();

                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < titleList.size(); i++) {
                        sb.append(titleList.get(i).getId() + "-");
                    }
                    // If the ids still match the snapshot, the current page stays marked in the
                    // grid; a changed list is handled when the popup closes.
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
        // A transparent selector removes the default highlight on grid items.
        gv.setSelector(new ColorDrawable(0));
        gv.setAdapter(articleCategoryAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps only navigate outside edit mode.
                if (!articleCategoryAdapter.canMove){
                    pop.dismiss();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0;i<titleList.size();i++){
                        sb.append(titleList.get(i).getId()+"-");
                    }
                    // If the ids differ from the snapshot, the lists, pager and popup are rebuilt
                    // with the tapped position as the page; otherwise the existing tab is simply
                    // selected.
                    if (!open_list.equals(sb.toString())) {
                        initData(position);
                        initSelectView();
                    }else {
                        tabLayout.getTabAt(position).select();
                    }
                }
            }
        });

        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long press always enters edit mode and returns true so no click is
                    // delivered afterwards.
                    tvState.setVisibility(View.VISIBLE);
                    articleCategoryAdapter.showDeleteTag();
                    tvState.setText("完成");
                    return true;
            }
        });

        gv.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Moves to or from slot 0 are ignored, so the first category always stays first.
                if (from == 0 || to == 0) {
                    return;
                }

               // Example: [a, b, c, d] with from 1, to 3 swaps b forward twice to give [a, c, d,
               // b]; from 3, to 1 gives [a, d, b, c]. The dragged item ends at to, and set(to,
               // temp) writes it there again.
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

        // Runs on every close: persists titleList's ids, and if they differ from the snapshot,
        // rebuilds tabs and popup, keeping the page the adapter reports as selected.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < titleList.size(); i++) {
                    sb.append(titleList.get(i).getId() + "-");
                }
                SPUtils.put(getActivity(),RANK_MYCG,sb.toString());
                if (!open_list.equals(sb.toString())) {
                    String selectTag = articleCategoryAdapter.getSelectTag();
                    int pos = 0;
                    // A selected tag now at index 4 gives pos 4; "全部", or a tag not found in
                    // titleList, falls back to page 0.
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
                // The button label and delete marks are reset even when nothing changed.
                tvState.setText("排序/删除");
                articleCategoryAdapter.removeDeleteTag();
            }
        });
    }

    @NonNull
    private void setOtherCategory(View conentView) {
        if (otherCategoryAdapter!=null) {
            GridView gvOther = (GridView) conentView.findViewById(R.id.gv_arcticle_other);
            gvOther.setSelector(new ColorDrawable(0));
            gvOther.setAdapter(otherCategoryAdapter);
            // Passes -1, a position no item has, to the spare grid's adapter.
            otherCategoryAdapter.setSelectPos(-1);
            gvOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArticleCategory articleCategory = otherList.get(position);
                    otherList.remove(articleCategory);
                    titleList.add(articleCategory);
                    otherCategoryAdapter.notifyDataSetChanged();
                    articleCategoryAdapter.notifyDataSetChanged();
                    // An empty spare list removes the key instead of saving an empty string, so
                    // getLocalCatalog then skips that branch.
                    if (otherList.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < otherList.size(); i++) {
                            sb.append(otherList.get(i).getId() + "-");
                        }
                        SPUtils.put(getActivity(),RANK_OTHERCG,sb.toString());
                    } else {
                        SPUtils.remove(getActivity(),RANK_OTHERCG);
                    }

                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach means a detached fragment no longer holds its context.
        mContext=null;
    }

    /**
     * Builds one ranked SingleArticleFragment per category and replaces the pager adapter; tabs
     * take custom views from vpAdapter, and pos selects the starting page.
     */
    public void setAdapter(List<ArticleCategory> labels,int pos){
        List<Fragment> fragments = new ArrayList<>();
        for (int i=0;i<labels.size();i++){
            SingleArticleFragment fragment= SingleArticleFragment.newRankInstance(labels.get(i).getCategory(), 0);
            fragments.add(fragment);
        }

        // Pages go through the child fragment manager, so they belong to this fragment rather than
        // to the activity.
        if (getActivity() != null) {
            vpAdapter = new ArticleCategoryAdapter(fragments, labels,getChildFragmentManager(),getActivity());
            viewpager.setAdapter(vpAdapter);
            tabLayout.setupWithViewPager(viewpager);
        }

        // setupWithViewPager recreates the tabs, so each custom view is set afterwards.
        for(int i=0;i<tabLayout.getTabCount();i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab != null) {
                tab.setCustomView(vpAdapter.getTabView(i));
            }
        }

        viewpager.setCurrentItem(pos);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab reloads hot tags for that category and colors its text as
                // selected; onTabUnselected switches the old tab back to the other color.
                showHotTag(titleList.get(tab.getPosition()).getCategory());
                viewpager.setCurrentItem(tab.getPosition(),true);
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
            }
        });

    }

    /**
     * Finds the views and builds the popup once; the popup is full screen width and match-parent
     * height, with a transparent background.
     */
    private void initView(View view) {
        view.findViewById(R.id.ll_article_content).setVisibility(View.VISIBLE);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_discover);
        viewpager = (ViewPager) view.findViewById(R.id.vp_discover);
        tagGroup = (TagGroup) view.findViewById(R.id.tag_group);
        ivPop = (ImageView) view.findViewById(R.id.iv_arc_up);
        ivOpen = (ImageView) view.findViewById(R.id.open);
        tagLayout = (RelativeLayout) view.findViewById(R.id.tag_layout);
        tagSet = (RelativeLayout) view.findViewById(R.id.ll_tag_group);
        ivPop.setImageDrawable(ToolUtil.getDrawable(getActivity(),R.mipmap.icon_show_type));
        popview = view.findViewById(R.id.view_sort_top);
        pop = new PopupWindow();
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.pop_article_rank, null);
        getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        pop.setContentView(conentView);
        pop.setWidth(w);
        pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key events, so the back key closes it instead of reaching
        // the activity.
        pop.setFocusable(true);
        pop.setOutsideTouchable(false);
        pop.update();
        // Fully transparent, so only the content layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        pop.setBackgroundDrawable(dw);
    }
    /**
     * Handles requests to drop a category from the user's list: moves it to otherList and saves
     * titleList's ids; otherList is not saved here.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ARTICLE_REMOVE_RANK".equals(intent.getAction())) {
                if (otherCategoryAdapter!=null) {
                    ArticleCategory articleCategory = intent.getParcelableExtra("data");
                    // List.remove matches the parcelled copy against titleList's entries through
                    // ArticleCategory's equals.
                    titleList.remove(articleCategory);
                    otherList.add(articleCategory);
                    otherCategoryAdapter.notifyDataSetChanged();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < titleList.size(); i++) {
                        sb.append(titleList.get(i).getId() + "-");
                    }
                    SPUtils.put(getActivity(),RANK_MYCG,sb.toString());
                }
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mBroadcastReceiver != null) {
            // Pairs with the registration in onCreateView, so a recreated view registers a fresh
            // receiver after the old one has been removed.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing: onPageStart here and onPageEnd in onPause bracket the time the
        // ranking page is visible.
        MobclickAgent.onPageStart("RankinglistPage");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RankinglistPage");
    }
}
