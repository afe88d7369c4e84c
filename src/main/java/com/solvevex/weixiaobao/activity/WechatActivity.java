/*
 * Shows WeChat material in a two-page pager: page 0 is a WechatMaterialFragment and page 1 a
 * WechatVoiceFragment, and the tab labels message_bar_msg and message_bar_fans switch between
 * them. onCreate builds both fragments, hands them to a MessageFragAdapter and paints tab 0 as
 * selected. onClick then keeps the pager page and the tab styling in step. The tv_guanli action
 * reads the current page to pick which management screen to start.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.fragadapter.MessageFragAdapter;
import com.solvevex.weixiaobao.fragment.WechatMaterialFragment;
import com.solvevex.weixiaobao.fragment.WechatVoiceFragment;
import com.solvevex.weixiaobao.func.mass.WechatVoiceActivity;
import com.solvevex.weixiaobao.newfunc.WechatManageActivity;
import com.solvevex.weixiaobao.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class WechatActivity extends FragmentActivity {

    private MessageFragAdapter mFragmentAdapter;
    private WechatMaterialFragment messagesFragment;
    private WechatVoiceFragment fansFragment;
    private List<Fragment> mFragmentList = new ArrayList<>();

    @Bind(R.id.activity_wechat)
    LinearLayout activityWechat;
    @Bind(R.id.ic_my_menu)
    ImageView icMyMenu;
    @Bind(R.id.vp_message)
    CustomViewPager viewPager;
    @Bind(R.id.message_bar_msg)
    TextView tvMessage;
    @Bind(R.id.message_bar_fans)
    TextView tvFans;
    @Bind(R.id.ll_msg_tab)
    LinearLayout llMsgTab;
    @Bind(R.id.tv_guanli)
    TextView tvGuanli;
    /**数据内容布局*/
    @Bind(R.id.ll_data_content)
    LinearLayout llDataContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_wechat);
        // Fills the @Bind fields and wires the @OnClick handler. It needs the layout set just
        // above, and every view access below relies on it.
        ButterKnife.bind(this);

        messagesFragment = new WechatMaterialFragment();
        fansFragment = new WechatVoiceFragment();
        // Adding order fixes the page indexes used everywhere else: index 0 is messagesFragment
        // and index 1 is fansFragment.
        mFragmentList.add(messagesFragment);
        mFragmentList.add(fansFragment);

        //设置ViewPager的适配器
        mFragmentAdapter = new MessageFragAdapter(getSupportFragmentManager(), mFragmentList);


        viewPager.setAdapter(mFragmentAdapter);
        viewPager.setCurrentItem(0);
        // The starting styling matches page 0. The selected tab gets the app colour on its
        // selected background, and the other tab is opaque white (ARGB 0xffffffff) on its plain
        // background.
        tvMessage.setTextColor(getResources().getColor(R.color.gobal_color));
        tvMessage.setBackgroundResource(R.drawable.bar_msg_left_selc);
        tvFans.setTextColor(0xffffffff);
        tvFans.setBackgroundResource(R.drawable.bar_msg_right);

        int mesTag1 = getIntent().getIntExtra("message_tag", 0);
        Bundle bundle = new Bundle();
        bundle.putInt("message_tag", mesTag1);
        // setArguments is only allowed while the fragment is not yet added to a manager. The
        // fragment receives the launching intent's message_tag, or 0 when the intent has none.
        messagesFragment.setArguments(bundle);
    }


    @OnClick({R.id.message_bar_msg, R.id.message_bar_fans, R.id.ic_my_menu, R.id.tv_guanli, R.id.ll_msg_tab, R.id.ll_data_content})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.message_bar_msg:
                // Each tab case moves the pager and swaps selected and plain styling, so page and
                // tab bar agree. A change here needs the mirror change in the other case and in
                // onCreate.
                viewPager.setCurrentItem(0);
                tvMessage.setTextColor(getResources().getColor(R.color.gobal_color));
                tvMessage.setBackgroundResource(R.drawable.bar_msg_left_selc);
                tvFans.setTextColor(0xffffffff);
                tvFans.setBackgroundResource(R.drawable.bar_msg_right);
                break;
            case R.id.message_bar_fans:
                viewPager.setCurrentItem(1);
                tvFans.setTextColor(getResources().getColor(R.color.gobal_color));
                tvFans.setBackgroundResource(R.drawable.bar_msg_right_selc);
                tvMessage.setTextColor(0xffffffff);
                tvMessage.setBackgroundResource(R.drawable.bar_msg_left);
                break;
            case R.id.ic_my_menu:
                finish();
                break;
            case R.id.tv_guanli:
                // The target depends on the visible page. Page 0 logs an analytics event and opens
                // WechatManageActivity with tag 1; any other page opens WechatVoiceActivity with
                // voice_tag 2.
                if (viewPager.getCurrentItem() == 0) {
                    MobclickAgent.onEvent(MyApplication.getMyContext(),
                            "WeichatMaterial_BulkManage");
                    Intent intent = new Intent(WechatActivity.this,
                            WechatManageActivity.class);
                    intent.putExtra("tag", 1);
                    startActivity(intent);
                } else {
                    Intent intentTwo = new Intent(new Intent(WechatActivity.this,
                            WechatVoiceActivity.class));
                    intentTwo.putExtra("voice_tag", 2);
                    startActivity(intentTwo);
                }
                break;
        }
    }
}
