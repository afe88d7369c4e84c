/*
 * Shows promotion orders as a tab strip over a view pager, with one SingleOrderFragment page per
 * order state. judgeHasAccount builds the pages once the views are found, and setAdapter wires the
 * pages, the tabs and the tab colours together. A receiver registered on the host activity listens
 * for "MANAGE_MEDIA_ORDER" and rebuilds every page from a new list, and onDestroyView unregisters
 * it. Analytics page start and end are reported in onResume and onPause.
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

//推广订单
public class ExpandOrderFragment extends Fragment {
    private LinearLayout llContent,llNoAccount;
    private TextView tvAddAccount,tvNoAccount;
    /**
     * Tab titles, matched by index to states_expand. setAdapter loops over this array's length and
     * reads states_expand at the same index, so the two arrays must stay the same length.
     */
    private String[] expandList = {"全部","待推送","待结算","待验收","已完成","已取消"};
    private String[] states_expand = {"", "0", "10", "15", "20", "-10"};
    private String expand_account_id = "";
    ExpandAccountAdapter vpAdapter;
    TabLayout tabLayout;
    private List<Fragment> fragments;
    ViewPager viewpager;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View chatView = inflater.inflate(R.layout.activity_expand_fans, container, false);
        initView(chatView);
        // Must follow initView, because it uses llContent, llNoAccount, the pager and the tab
        // layout that initView looks up.
        judgeHasAccount();
        mBroadcastReceiver = new ExpandOrderFragment.MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MANAGE_MEDIA_ORDER");
        // The receiver is registered on the host activity rather than on this fragment, so it
        // stays active until onDestroyView unregisters it.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        return chatView;
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Order_IncreasingUserOrderPage");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Order_IncreasingUserOrderPage");
        MobclickAgent.onPause(getActivity());
    }

    /**
     * There is no check here: it always shows the content panel, hides the no-account panel, and
     * builds the pages into a new empty list.
     */
    private void judgeHasAccount() {
            llContent.setVisibility(View.VISIBLE);
            llNoAccount.setVisibility(View.GONE);

            fragments = new ArrayList<>();
            //根据状态查询
            setAdapter(fragments,0);
    }

    /**
     * Appends one page per title to the given list, so callers pass an empty list to keep pages
     * and titles equal in number. For example, i = 2 creates a page for state "10" under the third
     * title, with type, account id and 1 passed unchanged.
     */
    public void setAdapter(List<Fragment> fragments, int type) {
        for (int i = 0; i < expandList.length; i++) {
            SingleOrderFragment fragment = SingleOrderFragment.newInstance(states_expand[i],type, expand_account_id, 1);
            fragments.add(fragment);
        }
            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            vpAdapter = new ExpandAccountAdapter(fragments, expandList, getChildFragmentManager(), getActivity());
            viewpager.setAdapter(vpAdapter);


        // setupWithViewPager rebuilds the tabs from the adapter, so custom tab views can only be
        // set after this call.
        tabLayout.setupWithViewPager(viewpager);
        for (int i = 0; i < tabLayout.getTabCount(); i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(null != tab){
                tab.setCustomView(vpAdapter.getTabView(i));
            }
        }
        // Every rebuild returns the pager to the first tab.
        viewpager.setCurrentItem(0);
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
                //没有选中状态下的字体颜色
                TextView tv = (TextView) tab.getCustomView();
                // Unselected tabs get a different text colour. There is no null check here, unlike
                // in onTabSelected.
                tv.setTextColor(getResources().getColor(R.color.material_chose_ok));
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab only logs its position.
                int tabPosition = tab.getPosition();
                Log.e("===onTabReselected===", tabPosition + "");
            }
        });
    }

    private void initView(View chatView) {
        llNoAccount = (LinearLayout) chatView.findViewById(R.id.ll_data_nocontent);
        llContent = (LinearLayout) chatView.findViewById(R.id.ll_expand_content);

        tvAddAccount = (TextView) chatView.findViewById(R.id.btn_attention);
        tvNoAccount = (TextView) chatView.findViewById(R.id.tv_nofans_content);

        tabLayout = (TabLayout) chatView.findViewById(R.id.tablayout_discover);
        viewpager = (ViewPager) chatView.findViewById(R.id.vp_discover);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Rebuilds all pages from a fresh list with type 0, so new queries run with the same
            // state codes.
            if ("MANAGE_MEDIA_ORDER".equals(action)) {
                setAdapter(new ArrayList<Fragment>(), 0);
            }
        }
    }
}
