/*
 * Hosts a two-page pager under a tab header. Page 0 holds SingleArticleDataFragment under the
 * label 单篇图文, and page 1 holds SingleMaterialFragment under 全部图文. Tapping a header area logs an
 * analytics event. If that page is not already shown, the tap also swaps the header colors and
 * icons, moves the pager and sends a SHOW_SHUOMING or HIDE_SHUOMING broadcast. Both pages live in
 * this fragment's child fragment manager.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.Intent;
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

public class ImgTxtAnalysisFragment extends Fragment{
    private TextView tvAdd, tvCare;         //头部
    private LinearLayout llItem, llAdd, llCate;  //头部文本加红
    private ImageView ivAdd, ivCare;       //头部icon切换颜色
    private MessageFragAdapter mFragmentAdapter;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private CustomViewPager viewPager;
    private SingleArticleDataFragment addFragment;
    private SingleMaterialFragment cateFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View chatView = inflater.inflate(R.layout.frag_user_analysis, container, false);
        initView(chatView);
        return chatView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child-manager field by reflection, so a later
            // getChildFragmentManager call builds a new manager instead of reusing one bound to
            // the old host. If the field is missing or inaccessible in the support library in use,
            // detaching throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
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

        addFragment = new SingleArticleDataFragment();
        cateFragment = new SingleMaterialFragment();

        // The list is created once per fragment instance but refilled each time the view is
        // created, so it is cleared first to avoid stacking duplicate pages.
        mFragmentList.clear();
        mFragmentList.add(addFragment);
        mFragmentList.add(cateFragment);

        // The child fragment manager nests both pages under this fragment rather than the hosting
        // activity.
        mFragmentAdapter = new MessageFragAdapter(getChildFragmentManager(), mFragmentList);
        viewPager.setAdapter(mFragmentAdapter);
        // The initial header state matches page 0: the first label uses the highlight color with
        // its selected icon, and the second label uses the other color. No broadcast is sent for
        // this starting state.
        viewPager.setCurrentItem(0);
        tvAdd.setTextColor(getResources().getColor(R.color.gobal_color));
        tvCare.setTextColor(getResources().getColor(R.color.color_article_choose));
        ivCare.setImageResource(R.mipmap.icon_all_mat);
        ivAdd.setImageResource(R.mipmap.icon_single_mat2);
        tvAdd.setText("单篇图文");
        tvCare.setText("全部图文");

        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MyApplication.getMyContext(), "AllMaterial");
                // The check skips restyling and broadcasting when this tab is already current;
                // only the analytics event fires on every tap.
                if (viewPager.getCurrentItem() != 0) {
                    tvAdd.setTextColor(getResources().getColor(R.color.gobal_color));
                    ivCare.setImageResource(R.mipmap.icon_all_mat);
                    tvCare.setTextColor(getResources().getColor(R.color.color_article_choose));
                    ivAdd.setImageResource(R.mipmap.icon_single_mat2);
                    viewPager.setCurrentItem(0);
                    getActivity().sendBroadcast(new Intent("SHOW_SHUOMING"));
                }
            }
        });

        llCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MyApplication.getMyContext(), "SingleMaterial");
                if (viewPager.getCurrentItem() != 1) {
                    tvAdd.setTextColor(getResources().getColor(R.color.color_article_choose));
                    ivCare.setImageResource(R.mipmap.icon_all_mat2);
                    tvCare.setTextColor(getResources().getColor(R.color.gobal_color));
                    ivAdd.setImageResource(R.mipmap.icon_single_mat);
                    viewPager.setCurrentItem(1);
                    // Leaving page 0 sends the opposite broadcast to the one sent when returning
                    // to it.
                    getActivity().sendBroadcast(new Intent("HIDE_SHUOMING"));

                }
            }
        });
    }
}
