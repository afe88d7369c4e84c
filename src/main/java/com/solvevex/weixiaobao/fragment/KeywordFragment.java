/*
 * Shows one tab per subscribed keyword, each backed by a SingleArticleFragment, or an empty panel
 * that prompts for login or for subscribing. getKeywordList fetches the list on a plain thread
 * through WxbHttpComponent. Back on the main thread, it either rebuilds the tabs through initData
 * and setAdapter or shows the empty panel. The list is reloaded when the view is created, on a
 * KEYWORD_CHANGE_NUMBER broadcast, and in onResume while either static flag is 1. The top icon
 * opens ArticleKeywordEditActivity with the current tab and the category list, and a returned
 * position selects that tab.
 */
package com.solvevex.weixiaobao.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.LoginActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.ArticleKeywordEditActivity;
import com.solvevex.weixiaobao.adapter.fragadapter.ArticleCategoryAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.ArticleCategory;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关键词文章列表
 */

public class KeywordFragment extends Fragment {

    /**
     * Static, so it is shared across instances. A value of 1 makes the next onResume reload the
     * list and reset both flags to 0.
     */
    public static int needChangeData=0;
    /** Set to 1 after a backend logout: the same reload. */
    public static int Login_State = 0;
    private LinearLayout llContent, llNo;
    ViewPager viewpager;
    TabLayout tabLayout;
    /**
     * Both lists are replaced on every reload. titleList is null until the first successful load,
     * and setView's click handler passes it as it is at click time.
     */
    private List<Fragment> fragments;
    private List<ArticleCategory> titleList;
    Context mContext;
    private int keywordChoose =1;
    private ImageView ivPop;
    private View view;
    private RelativeLayout rlSort;
    ArticleCategoryAdapter vpAdapter;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags are cleared together right after the reload starts, so a set flag triggers
        // one reload only. The load itself finishes asynchronously.
        if (needChangeData==1 || Login_State==1) {
            getKeywordList();
            needChangeData=Login_State=0;
        }
        // Page timing starts here and ends in onPause, so the two calls must stay paired.
        MobclickAgent.onPageStart("KeywordlistPage"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("KeywordlistPage");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_article, container, false);
        initView(view);
        setView();
        // getKeywordList uses llContent, llNo and view, so initView must run before it.
        getKeywordList();
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("KEYWORD_CHANGE_NUMBER");
        // Registered once per view creation and unregistered in onDestroyView.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        return view;

    }

    /**
     * Builds one ArticleCategory per row, with its title taken from keyword and its id parsed as
     * an int. A non-numeric id throws NumberFormatException here on the main thread. fragments is
     * left empty and is filled by setAdapter.
     */
    private void initData(List<HashMap<String, String>> keywordList){
        titleList = new ArrayList<>();
        fragments = new ArrayList<>();
        for (int i = 0; i < keywordList.size(); i++) {
            ArticleCategory articleCategory = new ArticleCategory();
            articleCategory.setCategory(keywordList.get(i).get("keyword"));
            articleCategory.setId(Integer.parseInt(keywordList.get(i).get("id")));
            titleList.add(articleCategory);
        }
        setAdapter(titleList, fragments);
    }

    private void getKeywordList() {
        // When logged out, no request is made and only the login prompt is shown. llContent is
        // hidden.
        if(!WxbHttpComponent.getInstance().isLoggedIn()){
            llContent.setVisibility(View.GONE);
            llNo.setVisibility(View.VISIBLE);
            setNoView();
        }else {
            // The dialog opens on the main thread before the worker starts and is hidden on both
            // the success path and the failure path.
            final LoadingDialog dialog = new LoadingDialog(getActivity());
            dialog.showIndicator("正在加载...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<HashMap<String, String>> keywordList = new ArrayList<>();
                    try {
                        JSONObject accounts = WxbHttpComponent.getInstance().getKeywordList();
                        // A reply without data, or with an empty data array, leaves keywordList
                        // empty and shows the subscribe prompt instead of tabs. A row missing id
                        // or keyword throws, and the catch only closes the dialog, so the previous
                        // tabs or panel stay as they were.
                        if(accounts.has("data")){
                            JSONArray data = accounts.getJSONArray("data");
                            if (data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject row = data.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("id", row.getString("id"));
                                    map.put("keyword", row.getString("keyword"));
                                    keywordList.add(map);
                                }
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(keywordList.size()>0){
                                    llContent.setVisibility(View.VISIBLE);
                                    llNo.setVisibility(View.GONE);
                                    initData(keywordList);
                                }else {
                                    llContent.setVisibility(View.GONE);
                                    llNo.setVisibility(View.VISIBLE);
                                    setNoView();
                                }
                                dialog.hideIndicator();
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                            }
                        });
                    }
                }
            }).start();
        }

    }

    /**
     * Reads the login state itself, so the same panel serves both the logged-out case and the
     * no-keywords case. The button's target is decided again at click time, so logging in between
     * display and tap opens the edit screen.
     */
    private void setNoView(){
        ImageView ivNo = (ImageView) view.findViewById(R.id.iv_no_result);
        TextView tvNO = (TextView) view.findViewById(R.id.tv_arc_tip2);
        TextView tvLogin = (TextView) view.findViewById(R.id.btn_arc_attention);
        if(!WxbHttpComponent.getInstance().isLoggedIn()){
            tvNO.setText("该功能需要登录微小宝账号");
            tvLogin.setText("登录微小宝");
            ivNo.setImageDrawable(ToolUtil.getDrawable(getActivity(),R.mipmap.icon_empty_accounts));
        }else {
            tvNO.setText("精准资讯，再不错过");
            tvLogin.setText("订阅关键词");
            ivNo.setImageDrawable(ToolUtil.getDrawable(getActivity(),R.mipmap.icon_empty_article));
        }

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!WxbHttpComponent.getInstance().isLoggedIn()){
                    Intent it = new Intent(getActivity(), LoginActivity.class);
                    startActivity(it);
                }else {

                    startActivity(new Intent(getActivity(),ArticleKeywordEditActivity.class));
                }

            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }



    /**
     * Creates one SingleArticleFragment per label, each built with the arguments 1 and 3, and
     * appends it to fragments. The list must therefore arrive empty for pages and labels to line
     * up.
     */
    public void setAdapter(final List<ArticleCategory> labels,final List<Fragment> fragments) {
        for (int i = 0; i < labels.size(); i++) {
            SingleArticleFragment fragment = SingleArticleFragment.newKeyword(labels.get(i).getCategory(),1,3);
            fragments.add(fragment);
        }
        vpAdapter =null;
        // Clearing the pager's adapter first means a reload replaces the whole set of pages.
        viewpager.setAdapter(null);
        // Only with an activity attached is the adapter built and are the tabs regenerated from it
        // by setupWithViewPager.
        if(getActivity()!=null){
            vpAdapter = new ArticleCategoryAdapter(fragments, labels, getChildFragmentManager(), getActivity());
            viewpager.setAdapter(vpAdapter);
            tabLayout.setupWithViewPager(viewpager);
        }

        // Each tab gets the adapter's custom view for its position; the selection listener below
        // recolours these views.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab=tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(vpAdapter.getTabView(i));
            }
        }
        viewpager.setCurrentItem(0);
        // Replaces any listener set by a previous reload, so only one listener is active at a
        // time.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selection moves the pager and gives the selected tab the theme colour again. A tab
                // that a reload is still building has no custom view yet.
                keywordChoose=1;
                viewpager.setCurrentItem(tab.getPosition());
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
     * Looks up the views used by the other methods; the tab layout and pager found here are the
     * ones setAdapter fills.
     */
    private void initView(View view) {
        ivPop = (ImageView) view.findViewById(R.id.iv_arc_up);
        llContent = (LinearLayout) view.findViewById(R.id.ll_article_content);
        llNo = (LinearLayout) view.findViewById(R.id.ll_article_nocontent);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_discover);
        viewpager = (ViewPager) view.findViewById(R.id.vp_discover);
        rlSort= (RelativeLayout)  view.findViewById(R.id.rl_keyword_sort);
    }



    public void setView() {
        ivPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ArticleKeywordEditActivity.class);
                // The current pager index and the category list are what the edit screen receives.
                // Request code 101 is matched in onActivityResult.
                intent.putExtra("pos",viewpager.getCurrentItem());
                intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) titleList);
                startActivityForResult(intent,101);
            }
        });

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            // A missing pos falls back to 0, and the value is used directly as a tab index.
            int position = data.getIntExtra("pos", 0);
            tabLayout.getTabAt(position).select();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay one-to-one.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 广播监听
     */
    private MyBroadcastReceiver mBroadcastReceiver;

    /**
     * Any KEYWORD_CHANGE_NUMBER broadcast received while the view exists reloads the list and
     * shows the loading dialog again.
     */
    class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if("KEYWORD_CHANGE_NUMBER".equals(intent.getAction())){
                getKeywordList();
            }
        }
    }
}
