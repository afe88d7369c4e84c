/*
 * Hosts two child pages in a CustomViewPager, UserAddFragment at index 0 and UserPropertyFragment
 * at index 1, with two tabs that switch between them. Each tab tap logs an analytics event. Only
 * when its page is not already showing does a tap swap the highlighted text colour and icon of
 * both tabs and move the pager. The pages live in the child fragment manager, which onDetach
 * clears by reflection.
 */
package com.solvevex.weixiaobao.fragment;

import android.os.Bundle;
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
 * 用户分析
 */
public class UserAnalysisFragment extends Fragment {

    private LinearLayout llItem,llAdd,llCate;
    private CustomViewPager viewPager;
    private TextView tvAdd,tvCare;
    private ImageView ivAdd,ivCare;

    /**
     * The order of this list is the pager index the tab handlers rely on: 0 for addFragment and 1
     * for cateFragment.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private MessageFragAdapter mFragmentAdapter;

    private UserAddFragment addFragment;//新增人数
    private UserPropertyFragment cateFragment;//用户属性


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View chatView = inflater.inflate(R.layout.frag_user_analysis, container, false);
        initView(chatView);
        return chatView;
    }


    /**
     * Nulls the support Fragment's private mChildFragmentManager field, so a later
     * getChildFragmentManager call creates a new manager instead of keeping the one bound to the
     * detached host. If the library has no such field or denies access, the exception is rethrown
     * unchecked and the detach crashes.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {

            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 初始化控件
     */
    private void initView(View chatView) {
        viewPager = (CustomViewPager) chatView.findViewById(R.id.cvp_user);
        llItem = (LinearLayout) chatView.findViewById(R.id.ll_user_item);
        llAdd = (LinearLayout) chatView.findViewById(R.id.ll_user_add);
        llCate = (LinearLayout) chatView.findViewById(R.id.ll_user_cate);
        tvAdd = (TextView) chatView.findViewById(R.id.tv_user_add);
        tvCare = (TextView) chatView.findViewById(R.id.tv_user_cate);
        ivAdd = (ImageView) chatView.findViewById(R.id.iv_user_add);
        ivCare = (ImageView) chatView.findViewById(R.id.iv_user_cate);

        addFragment = new UserAddFragment();
        cateFragment = new UserPropertyFragment();

        // The list field outlives the view, so it is cleared before each rebuild; without this a
        // recreated view would give the adapter four pages.
        mFragmentList.clear();
        mFragmentList.add(addFragment);
        mFragmentList.add(cateFragment);

        //进行适配
        mFragmentAdapter = new MessageFragAdapter(getChildFragmentManager(), mFragmentList);
        viewPager.setAdapter(mFragmentAdapter);
        // Starts on page 0 with its tab highlighted to match; the click handlers below keep the
        // highlight and the page in step.
        viewPager.setCurrentItem(0);
        tvAdd.setTextColor(getResources().getColor(R.color.gobal_color));
        ivAdd.setImageResource(R.mipmap.icon_user_add2);

        //点击事件
        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MyApplication.getMyContext(), "UserIncrease");
                // The event is logged on every tap, but the highlight and page change only when
                // switching away from the other page.
                if (viewPager.getCurrentItem() != 0) {
                    tvAdd.setTextColor(getResources().getColor(R.color.gobal_color));
                    ivAdd.setImageResource(R.mipmap.icon_user_add2);
                    tvCare.setTextColor(getResources().getColor(R.color.color_article_choose));
                    ivCare.setImageResource(R.mipmap.icon_user_cate);
                    viewPager.setCurrentItem(0);
                }
            }
        });
        llCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MyApplication.getMyContext(), "UserProperty");
                if (viewPager.getCurrentItem() != 1) {
                    tvAdd.setTextColor(getResources().getColor(R.color.color_article_choose));
                    ivAdd.setImageResource(R.mipmap.icon_user_add);
                    tvCare.setTextColor(getResources().getColor(R.color.gobal_color));
                    ivCare.setImageResource(R.mipmap.icon_user_cate2);
                    viewPager.setCurrentItem(1);
                }
            }
        });
    }


}
