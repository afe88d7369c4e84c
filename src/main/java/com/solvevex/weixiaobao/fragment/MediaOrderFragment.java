/*
 * Shows media orders as six swipeable tabs, each a SingleOrderFragment filtered by one state code,
 * with tab titles and codes paired by index. onCreateView finds the views, builds the tabs through
 * judgeHasAccount and setAdapter, then registers a receiver on the host activity that rebuilds
 * every tab when a "MANAGE_MEDIA_ORDER" broadcast arrives. onDestroyView unregisters that
 * receiver. onResume and onPause report page start and end to Umeng analytics.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.fragadapter.ExpandAccountAdapter;

import java.util.ArrayList;
import java.util.List;

public class MediaOrderFragment extends Fragment {

    private TextView tvAddAccount;
    private TextView tvNoAccount;

    private LinearLayout llContent;//有号页面内容
    private LinearLayout llNoAccount;//无号页面

    private BroadcastReceiver mBroadcastReceiver;//全局广播监听

    TabLayout tabLayout;
    ViewPager viewpager;

    private List<Fragment> fragments;
    ExpandAccountAdapter vpAdapter;
    /**
     * Tab titles pair by index with states_media, so both arrays must keep the same length:
     * setAdapter loops over mediaList and reads states_media at the same index.
     */
    private String[] mediaList = {"全部", "待推送", "待结算","待验收", "已完成", "已取消"};
    private String[] states_media ={"","0","10","15", "20", "-10"};

    /**
     * Passed unchanged to every child fragment; nothing in this class assigns it.
     */
    private String expand_account_id = "";//账号id

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View chatView = inflater.inflate(R.layout.activity_expand_fans, container, false);

        initView(chatView);
        // Must run after initView, because setAdapter uses tabLayout and viewpager found there.
        judgeHasAccount();

        //注册广播
        mBroadcastReceiver = new MediaOrderFragment.MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MANAGE_MEDIA_ORDER");
        // Registered on the host activity, not on the fragment, so it has to be unregistered in
        // onDestroyView.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);


        return chatView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟页面统计
        MobclickAgent.onPageStart("Order_CarryUserOrderPage"); //统计页面
        MobclickAgent.onResume(getActivity());          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟页面统计
        MobclickAgent.onPageEnd("Order_CarryUserOrderPage"); //onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(getActivity());
    }


    /**
     * Always shows the content panel and hides the empty panel, then builds the tabs with type 1.
     */
    private void judgeHasAccount() {
        llContent.setVisibility(View.VISIBLE);
        llNoAccount.setVisibility(View.GONE);
        fragments = new ArrayList<>();
        int type = 1;
        setAdapter(fragments, type);
    }

    /**
     * Makes one SingleOrderFragment per title, e.g. index 1 gets state "0", the given type,
     * expand_account_id and 1. It then wraps them in a new adapter, links the tabs to the pager,
     * and selects the first page.
     */
    public void setAdapter(List<Fragment> fragments,int type) {

        for (int i = 0; i < mediaList.length; i++) {
            SingleOrderFragment orderFragment = SingleOrderFragment.newInstance(states_media[i], type, expand_account_id,1);
            fragments.add(orderFragment);
        }
        vpAdapter = new ExpandAccountAdapter(fragments, mediaList, getChildFragmentManager(), getActivity());
        viewpager.setAdapter(vpAdapter);
        tabLayout.setupWithViewPager(viewpager);

        // Custom tab views are set after setupWithViewPager because that call recreates the tabs
        // from the adapter.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(vpAdapter.getTabView(i));
            }
        }

        viewpager.setCurrentItem(0);

        // Recolours the text of the selected and unselected tabs, which relies on the custom
        // TextViews set above.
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
                int position = tab.getPosition();
                Log.e("===onTabReselected===", position + "");
            }
        });
    }


    private void initView(View view) {
        llNoAccount = (LinearLayout) view.findViewById(R.id.ll_data_nocontent);
        llContent = (LinearLayout) view.findViewById(R.id.ll_expand_content);

        tvAddAccount = (TextView) view.findViewById(R.id.btn_attention);
        tvNoAccount = (TextView) view.findViewById(R.id.tv_nofans_content);

        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_discover);
        viewpager = (ViewPager) view.findViewById(R.id.vp_discover);

    }


    /**视图销毁时注销广播*/
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }
    /**
     * 全局广播
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            /**收到订单管理广播时重建列表*/
            if ("MANAGE_MEDIA_ORDER".equals(action)) {
                // Each broadcast builds a fresh list and a new adapter, so the tabs are recreated
                // and the pager returns to the first tab.
                List<Fragment> fragments=new ArrayList<>();
                int type = 1;
                setAdapter(fragments,type);
            }
        }
    }

}
