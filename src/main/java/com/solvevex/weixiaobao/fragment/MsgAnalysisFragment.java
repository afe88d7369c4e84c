/*
 * Shows a two-page pager under a pair of tab headers: page 0 holds a SingleMsgFragment and page 1
 * a MsgKeywordFragment. initView builds both pages and hands them to a MessageFragAdapter that
 * runs on the child fragment manager. Tapping a header recolors both headers, swaps their icons
 * and moves the pager. The headers and the pager position are kept in step only by these two click
 * handlers. Page views are reported to MobclickAgent between onResume and onPause, and onDetach
 * clears the child fragment manager field by reflection.
 */
package com.solvevex.weixiaobao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.fragadapter.MessageFragAdapter;
import com.solvevex.weixiaobao.view.CustomViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息统计
 */
public class MsgAnalysisFragment extends Fragment {
    /**
     * Header icons and labels; each click handler sets all four, so the selected tab gets
     * gobal_color and the icon whose name ends in 2.
     */
    private ImageView ivAdd, ivCare;
    private TextView tvAdd, tvCare;
    private LinearLayout llItem, llAdd, llCate;
    private CustomViewPager viewPager;
    private SingleMsgFragment addFragment;
    private MsgKeywordFragment cateFragment;
    /**
     * Pages in pager order; positions 0 and 1 must match the indexes the header click handlers
     * pass to setCurrentItem.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private MessageFragAdapter mFragmentAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View chatView = inflater.inflate(R.layout.frag_user_analysis, container, false);
        initView(chatView);
        return chatView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visible period is
        // reported as one page view.
        MobclickAgent.onPageStart("XXfenxi"); //统计页面
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("XXfenxi");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Looks up the private mChildFragmentManager field declared on the support Fragment
            // class and sets it to null on this instance, so the next getChildFragmentManager call
            // works on a new manager.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // Both lookup failures are rethrown unchecked, so a missing or inaccessible field
            // crashes on detach instead of being ignored.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void initView(View chatView) {
        viewPager = (CustomViewPager) chatView.findViewById(R.id.cvp_user);
        llItem = (LinearLayout) chatView.findViewById(R.id.ll_user_item);
        llAdd = (LinearLayout) chatView.findViewById(R.id.ll_user_add);
        llCate = (LinearLayout) chatView.findViewById(R.id.ll_user_cate);
        tvAdd = (TextView) chatView.findViewById(R.id.tv_user_add);
        tvCare = (TextView) chatView.findViewById(R.id.tv_user_cate);
        ivAdd = (ImageView) chatView.findViewById(R.id.iv_user_add);
        ivCare = (ImageView) chatView.findViewById(R.id.iv_user_cate);
        addFragment = new SingleMsgFragment();
        cateFragment = new MsgKeywordFragment();
        // The list is an instance field that outlives the view, so it is cleared first; otherwise
        // recreating the view would append a second pair of pages.
        mFragmentList.clear();
        mFragmentList.add(addFragment);
        mFragmentList.add(cateFragment);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mFragmentAdapter = new MessageFragAdapter(getChildFragmentManager(), mFragmentList);
        viewPager.setAdapter(mFragmentAdapter);
        viewPager.setCurrentItem(0);
        // The initial header state matches page 0: the first header is highlighted and uses
        // icon_local_msg2.
        tvAdd.setTextColor(getResources().getColor(R.color.gobal_color));
        tvCare.setTextColor(getResources().getColor(R.color.color_article_choose));
        ivAdd.setImageResource(R.mipmap.icon_local_msg2);
        ivCare.setImageResource(R.mipmap.icon_key_word);
        tvAdd.setText("消息分析");
        tvCare.setText("消息关键词");
        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged on every tap, even when page 0 is already showing; the guard
                // below only skips the redundant header reset and page change.
                MobclickAgent.onEvent(MyApplication.getMyContext(), "MessageAnalyze");
                if (viewPager.getCurrentItem()!=0){
                    tvAdd.setText("消息分析");
                    tvCare.setText("消息关键词");
                    tvAdd.setTextColor(getResources().getColor(R.color.gobal_color));
                    ivAdd.setImageResource(R.mipmap.icon_local_msg2);
                    tvCare.setTextColor(getResources().getColor(R.color.color_article_choose));
                    ivCare.setImageResource(R.mipmap.icon_key_word);
                    viewPager.setCurrentItem(0);
                }
            }
        });
        llCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As on the first header, the event is logged on every tap; selecting page 1
                // highlights the second header and switches to icon_key_word2.
                MobclickAgent.onEvent(MyApplication.getMyContext(), "MessageKeyword");
                if (viewPager.getCurrentItem()!=1){
                    tvAdd.setText("消息分析");
                    tvCare.setText("消息关键词");
                    tvAdd.setTextColor(getResources().getColor(R.color.color_article_choose));
                    ivAdd.setImageResource(R.mipmap.icon_local_msg);
                    tvCare.setTextColor(getResources().getColor(R.color.gobal_color));
                    ivCare.setImageResource(R.mipmap.icon_key_word2);
                    viewPager.setCurrentItem(1);
                }
            }
        });
    }
}
