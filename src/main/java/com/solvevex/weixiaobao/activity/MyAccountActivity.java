/*
 * Shows two account pages in a swipeable pager: a MyMoneyFragment at page 0 and a MyCoinFragment
 * at page 1. Two tab labels above the pager switch pages, and the code recolors them by hand to
 * mark the selected one. A header button opens UseCoinListActivity for the bill that matches the
 * page currently shown, and the back image closes the screen.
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

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.fragadapter.MessageFragAdapter;
import com.solvevex.weixiaobao.fragment.MyCoinFragment;
import com.solvevex.weixiaobao.fragment.MyMoneyFragment;

import java.util.ArrayList;
import java.util.List;

public class MyAccountActivity extends FragmentActivity implements View.OnClickListener {

	private MessageFragAdapter mFragmentAdapter;
	/**
	 * Insertion order sets the pager indices that onClick relies on: index 0 is the money page and
	 * index 1 is the coin page.
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private MyMoneyFragment messagesFragment;
	private MyCoinFragment fansFragment;
	ViewPager viewPager;
	TextView tvMessage;
	TextView tvFans;
	ImageView ivBack;
	ImageView ivMsgMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can no longer be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.initSystemBar(this,R.color.gobal_color);
		setContentView(R.layout.activity_my_account);
		initView();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.vp_message);
		tvMessage = (TextView) findViewById(R.id.message_bar_msg);
		tvFans = (TextView) findViewById(R.id.message_bar_fans);
		ivBack=(ImageView) findViewById(R.id.iv_money_back);
		ivMsgMore=(ImageView) findViewById(R.id.iv_msg_more);
		messagesFragment = new MyMoneyFragment();
		fansFragment = new MyCoinFragment();	
		mFragmentList.add(messagesFragment);
		mFragmentList.add(fansFragment);
		mFragmentAdapter = new MessageFragAdapter(
				getSupportFragmentManager(),
				mFragmentList);
		viewPager.setAdapter(mFragmentAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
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
		// Page 0 starts selected, so the styling below marks the left label as active and leaves
		// the right one plain white.
		viewPager.setCurrentItem(0);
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
			// Restyling happens only when the page actually changes; a tap on the tab that is
			// already active does nothing.
			if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(0);
				tvMessage.setTextColor(getResources().getColor(R.color.gobal_color));
				tvMessage.setBackgroundResource(R.drawable.bar_msg_left_selc);
				tvFans.setTextColor(Color.WHITE);
				tvFans.setBackgroundResource(R.drawable.bar_msg_right);
			}
			break;
		case R.id.message_bar_fans:
			if (viewPager.getCurrentItem() != 1) {
				viewPager.setCurrentItem(1);
				tvFans.setTextColor(getResources().getColor(R.color.gobal_color));
				tvFans.setBackgroundResource(R.drawable.bar_msg_right_selc);
				tvMessage.setTextColor(Color.WHITE);
				tvMessage.setBackgroundResource(R.drawable.bar_msg_left);
			}
			break;
		case R.id.iv_msg_more:
			Intent intent=new Intent(this,UseCoinListActivity.class);
			// The page index chooses the analytics event, the type extra (0 or 1) and the title
			// passed on, so the money bill opens from page 0 and the coin bill from any other
			// page; the launch uses request code 10.
			if (viewPager.getCurrentItem() == 0) {
				MobclickAgent.onEvent(this, "RMBBill");
				intent.putExtra("type", 0);
				intent.putExtra("title", "人民币账单");
			}else{
				MobclickAgent.onEvent(this, "GoldBill");
				intent.putExtra("type", 1);
				intent.putExtra("title", "金币账号");
			}
			startActivityForResult(intent, 10);
			break;
		case R.id.iv_money_back:
			finish();
			break;
		default:
			break;
		}
	}

}
