/*
 * Shows the user's favorite-article groups as tabs over a ViewPager of SingleArticleFragment
 * pages, with a fixed "全部" tab first. getKeywordList fetches the groups from /favorite/getGroup on
 * a background thread and posts the result to the main thread. That step either builds the tabs
 * through initData and setAdapter or shows the empty or login message through setNoView. Loads run
 * on view creation, on resume when the static needChangeData flag is 1, and on a
 * COLLECT_CHANGE_NUMBER broadcast once groups have loaded. The header icon opens the group editor,
 * whose returned position picks the tab.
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
import android.util.Log;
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
import com.solvevex.weixiaobao.activity.ArticleCollectEditActivity;
import com.solvevex.weixiaobao.adapter.ArticleCategorysAdapter;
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

public class CollectsFragment extends Fragment {
    // 是否需要重新加载收藏数据
    public static int needChangeData = 0;
    // 标题栏图片
    private ImageView ivPop;
    // 关键字列表
    private List<ArticleCategory> titleList;
    // viewpager对应的fragment
    private List<Fragment> fragments;
    // 关键字列表数据适配器
    private ArticleCategorysAdapter articleCategoryAdapter;
    //标题左右滑动
    TabLayout tabLayout;
    //Fragment+viewpager
    ViewPager viewpager;
    /**
     * Built in setAdapter; supplies the pages and each tab's custom view.
     */
    ArticleCategoryAdapter vpAdapter;
    /**
     * Set in onAttach and cleared in onDetach; the posted UI step of a load checks it so views are
     * not touched once the fragment has left its activity.
     */
    Context mContext;
    /**
     * Root layout kept so setNoView can look up its widgets later.
     */
    private View view;
    /**
     * llContent holds the tabs and pager, and llNo holds the empty or login message; a logged-in
     * load shows exactly one of them.
     */
    private LinearLayout llContent, llNo;
    private RelativeLayout rlSort;
    // 收藏数目改变的广播
    private BroadcastReceiver mBroadcastReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_article, container, false);
        // 初始化界面
        initView(view);
        // 设置界面监听事件
        setView();
        // 获取关键字列表
        getKeywordList();
        // 广播接收：收藏有变化时通知界面数据要改变
        mBroadcastReceiver = new MyBroadcastReceiver();
        // Registered on the host activity here and unregistered in onDestroyView, so each created
        // view adds one registration.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("COLLECT_CHANGE_NUMBER");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the flag is public and static, another screen can ask for a reload on the next
        // resume; it is reset at once, while getKeywordList finishes asynchronously.
        if (needChangeData == 1) {
            getKeywordList();
            needChangeData = 0;
        }
        // onPageStart here and onPageEnd in onPause bracket the time this page is shown under the
        // same name.
        MobclickAgent.onPageStart("WZSC_SC");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WZSC_SC");
    }

    /**
     * 设置viewpager的数据等
     *
     * @param keywordList 关键字列表
     */
    private void initData(List<HashMap<String, String>> keywordList) {
        // Both lists are rebuilt on every load, so a reload replaces the old tabs instead of
        // adding to them.
        titleList = new ArrayList<>();
        fragments = new ArrayList<>();
        // 第一项为默认项目，为全部关键字：id为-1
        ArticleCategory allCategory = new ArticleCategory();
        allCategory.setCategory("全部");
        allCategory.setId(-1);
        titleList.add(allCategory);

        // 获取关键字列表
        for (int i = 0; i < keywordList.size(); i++) {
            ArticleCategory articleCategory = new ArticleCategory();
            // group_id must be a decimal integer string for parseInt; a group 7 named "Tech", for
            // example, becomes tab 1 right after the all tab.
            articleCategory.setId(Integer.parseInt(keywordList.get(i).get("id")));
            articleCategory.setCategory(keywordList.get(i).get("keyword"));
            titleList.add(articleCategory);
        }
        setAdapter(titleList, fragments);                   // 设置viewpager的界面内容
        // Setting this adapter is what lets MyBroadcastReceiver trigger reloads, so broadcasts
        // that arrive before the first non-empty load are ignored.
        articleCategoryAdapter = new ArticleCategorysAdapter(titleList, getActivity());
    }

    /**
     * 获取关键字列表
     */
    private void getKeywordList() {
        // When logged out, no request is made and the login prompt is shown instead.
        if (!WxbHttpComponent.getInstance().isLoggedIn()) {
            llNo.setVisibility(View.VISIBLE);
            setNoView();
        } else {
            final LoadingDialog dialog = new LoadingDialog(getActivity());
            // The posted runnable hides this dialog on both of its paths, including when the
            // fragment has been detached.
            dialog.showIndicator("正在加载...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The list is filled on the worker thread and read only in the runnable posted
                    // after filling ends; each data row becomes a map with id taken from group_id
                    // and keyword from group_name.
                    final List<HashMap<String, String>> keywordList = new ArrayList<>();
                    try {
                        JSONObject accounts = WxbHttpComponent.getInstance().getMyList("/favorite/getGroup");
                        if (accounts.has("data")) {
                            JSONArray data = accounts.getJSONArray("data");
                            if (data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject row = data.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("id", row.getString("group_id"));
                                    map.put("keyword", row.getString("group_name"));
                                    keywordList.add(map);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failed request or bad JSON is logged and handled as an empty group list.
                        e.printStackTrace();
                        // Rows parsed before the exception are dropped, so a partial list is never
                        // shown.
                        keywordList.clear();
                    }
                        // Views may only be changed on the main thread, so the result is handed to
                        // the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // After onDetach mContext is null; in that case only the dialog is
                                // hidden and the views are left alone.
                                if (mContext == null) {
                                    dialog.hideIndicator();
                                    return;
                                }
                                if (keywordList.size() > 0) {
                                    llContent.setVisibility(View.VISIBLE);
                                    llNo.setVisibility(View.GONE);
                                    initData(keywordList);
                                } else {
                                    llContent.setVisibility(View.GONE);
                                    llNo.setVisibility(View.VISIBLE);
                                    setNoView();
                                }
                                dialog.hideIndicator();
                            }
                        });
                }
            }).start();
        }
    }

    /**
     * 获取是否登录不同的显示
     */
    private void setNoView() {
        // Widgets are looked up in the saved root each time this runs.
        ImageView ivNo = (ImageView) view.findViewById(R.id.iv_no_result);
        TextView tvNO = (TextView) view.findViewById(R.id.tv_arc_tip2);
        TextView tvLogin = (TextView) view.findViewById(R.id.btn_arc_attention);

        // When logged out, a login prompt with a login button is shown; when logged in with no
        // groups, a hint is shown and the button is hidden.
        if (!WxbHttpComponent.getInstance().isLoggedIn()) {
            // 未登录
            tvNO.setText("该功能需要登录微小宝账号");
            tvLogin.setText("登录微小宝");
            ivNo.setImageDrawable(ToolUtil.getDrawable(mContext, R.mipmap.icon_empty_accounts));
        } else {
            tvNO.setText("重要图文，随时查看不丢失");
            tvLogin.setVisibility(View.GONE);
            ivNo.setImageDrawable(ToolUtil.getDrawable(mContext, R.mipmap.icon_empty_article));
        }
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button opens LoginActivity only while logged out.
                if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                    Intent it = new Intent(getActivity(), LoginActivity.class);
                    startActivity(it);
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
     * Creates one SingleArticleFragment per label, the all tab included, from the label id and the
     * fixed argument 4. When an activity is present it then attaches a new ArticleCategoryAdapter
     * and lets the tab layout build one tab per page.
     */
    public void setAdapter(List<ArticleCategory> labels, final List<Fragment> fragments) {
        for (int i = 0; i < labels.size(); i++) {
            SingleArticleFragment fragment = SingleArticleFragment.newCollect(labels.get(i).getId(), 4);
            fragments.add(fragment);
        }
        if (getActivity() != null) {
            vpAdapter = new ArticleCategoryAdapter(fragments, labels, getChildFragmentManager(), getActivity());
            viewpager.setAdapter(vpAdapter);
            tabLayout.setupWithViewPager(viewpager);
        }
        //执行该语句时tabs已经初始化好了,遍历tablayout设置每个tab标签的view
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(vpAdapter.getTabView(i));
            }
        }
        // A fresh load always opens on the all tab at index 0.
        viewpager.setCurrentItem(0);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewpager.setCurrentItem(tab.getPosition());
                // Gives back the theme colour that onTabUnselected replaced.
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.gobal_color));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The cast requires vpAdapter.getTabView to return a TextView; unselected tabs
                // take the material_chose_ok colour.
                TextView tv = (TextView) tab.getCustomView();
                tv.setTextColor(getResources().getColor(R.color.material_chose_ok));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab only logs its position.
                int tabPosition = tab.getPosition();
                Log.e("===onTabReselected===", "" + tabPosition);
            }
        });
    }

    private void initView(View view) {
        ivPop = (ImageView) view.findViewById(R.id.iv_arc_up);
        llContent = (LinearLayout) view.findViewById(R.id.ll_article_content);
        llNo = (LinearLayout) view.findViewById(R.id.ll_article_nocontent);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_discover);
        viewpager = (ViewPager) view.findViewById(R.id.vp_discover);
        rlSort = (RelativeLayout) view.findViewById(R.id.rl_keyword_sort);
    }

    public void setView() {
        // Opens the group editor with the current page index and the tab list; request code 101 is
        // the one onActivityResult handles.
        ivPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ArticleCollectEditActivity.class);
                intent.putExtra("pos", viewpager.getCurrentItem());
                // The cast needs titleList to be the ArrayList built by initData, with
                // ArticleCategory implementing Parcelable.
                intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) titleList);
                startActivityForResult(intent, 101);
            }
        });
    }

    // 从分类编辑界面返回后选中对应的标签
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 101 is handled; the returned pos, default 0, must be below
        // the tab count, because getTabAt returns null outside it.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 101:
                        int position = data.getIntExtra("pos", 0);
                        tabLayout.getTabAt(position).select();
                        break;
                    default:break;
                }
                break;
            default:break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the collect-change action, and only after initData has set
            // articleCategoryAdapter.
            if ("COLLECT_CHANGE_NUMBER".equals(intent.getAction()) && articleCategoryAdapter != null) {
                // 收藏有变化，重新加载收藏分组列表
                getKeywordList();
            }
        }
    }
}
