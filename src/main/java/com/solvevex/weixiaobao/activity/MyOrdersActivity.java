/*
 * Hosts two order lists in a ViewPager, ExpandOrderFragment on page 0 and MediaOrderFragment on
 * page 1, with two tab labels that both select pages and show which one is active. initView builds
 * the pager and applies the starting tab style. The page change listener and onClick both restyle
 * the tabs, so swipes and taps leave the same look. The search icon opens SearchOrderActivity with
 * a type taken from the current page and waits for a result under request code 10.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.fragadapter.MessageFragAdapter;
import com.solvevex.weixiaobao.advert.SearchOrderActivity;
import com.solvevex.weixiaobao.fragment.ExpandOrderFragment;
import com.solvevex.weixiaobao.fragment.MediaOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersActivity extends FragmentActivity implements View.OnClickListener {


    ViewPager viewPager;
    /**
     * The order of this list is the pager's page order; onClick and the search intent depend on
     * index 0 and index 1 meaning these two fragments.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private MessageFragAdapter mFragmentAdapter;
    private ExpandOrderFragment messagesFragment;
    private MediaOrderFragment fansFragment;
    TextView tvMessage;
    TextView tvFans;
    ImageView ivBack, ivMsgMore ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.initSystemBar(this, R.color.gobal_color);

        setContentView(R.layout.activity_my_orders);

        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_message);
        tvMessage = (TextView) findViewById(R.id.message_bar_msg);
        tvFans = (TextView) findViewById(R.id.message_bar_fans);
        ivBack = (ImageView) findViewById(R.id.iv_money_back);
        ivMsgMore = (ImageView) findViewById(R.id.iv_msg_more);
        messagesFragment = new ExpandOrderFragment();
        fansFragment = new MediaOrderFragment();
        mFragmentList.add(messagesFragment);
        mFragmentList.add(fansFragment);

        mFragmentAdapter = new MessageFragAdapter(getSupportFragmentManager(), mFragmentList);
        viewPager.setAdapter(mFragmentAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is styled as the second tab, which fits because the
                // adapter holds exactly two fragments.
                if (position == 0) {
                    tvMessage.setTextColor(getResources().getColor(R.color.gobal_color));
                    tvMessage.setBackgroundResource(R.drawable.bar_msg_left_selc);
                    tvFans.setTextColor(Color.WHITE);
                    tvFans.setBackgroundResource(R.drawable.bar_msg_right);
                } else {
                    tvFans.setTextColor(getResources().getColor(R.color.gobal_color));
                    tvFans.setBackgroundResource(R.drawable.bar_msg_right_selc);
                    tvMessage.setTextColor(Color.WHITE);
                    tvMessage.setBackgroundResource(R.drawable.bar_msg_left);
                }
            }
        });
        // The listener was attached after setCurrentItem(0), so it never fires for the first page;
        // the first tab's selected style is therefore set by hand here.
        tvMessage.setTextColor(getResources().getColor(R.color.gobal_color));
        tvMessage.setBackgroundResource(R.drawable.bar_msg_left_selc);
        tvFans.setTextColor(Color.WHITE);
        tvFans.setBackgroundResource(R.drawable.bar_msg_right);
        tvMessage.setOnClickListener(this);
        tvFans.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivMsgMore.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_bar_msg:
                // Tab styles change only on a real page switch; swiping the pager restyles the
                // tabs through the page change listener.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                    tvMessage.setTextColor(getResources().getColor(R.color.gobal_color));
                    tvMessage.setBackgroundResource(R.drawable.bar_msg_left_selc);
                    tvFans.setTextColor(Color.WHITE);
                    tvFans.setBackgroundResource(R.drawable.bar_msg_right);
                }
                break;
            case R.id.message_bar_fans:
                // Mirrors the first tab: pressing the second tab while it is already shown does
                // nothing.
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                    tvFans.setTextColor(getResources().getColor(R.color.gobal_color));
                    tvFans.setBackgroundResource(R.drawable.bar_msg_right_selc);
                    tvMessage.setTextColor(Color.WHITE);
                    tvMessage.setBackgroundResource(R.drawable.bar_msg_left);
                }
                break;
            case R.id.iv_money_back:
                finish();
                break;
            case R.id.iv_msg_more:
                Intent intent = new Intent(this, SearchOrderActivity.class);

                // type is 0 when the first page is shown and 1 for the second; is_my is always 1
                // and id is always an empty string.
                if (viewPager.getCurrentItem() == 0) {
                    intent.putExtra("type", 0);
                } else {
                    intent.putExtra("type", 1);
                }
                intent.putExtra("is_my", 1);
                intent.putExtra("id", "");
                startActivityForResult(intent, 10);
                break;
        }
    }


}
