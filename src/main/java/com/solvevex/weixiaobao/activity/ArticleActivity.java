/*
 * Hosts four article fragments in a ViewPager under a four-button tab bar, with header icons for
 * search, adding accounts and a draft badge. Tab clicks go through onClick, which resets the bar
 * with resetView, moves the pager and picks which header icons show. The badge tvMix is shared
 * state: onResume sets it from the draft table's row count, and the receiver registered in
 * onCreate raises it on each "Article_Mix" broadcast. The receiver also keeps the id list from
 * "Follow_Account" broadcasts, which the add icon passes to the account search screen. The
 * receiver is unregistered in onDestroy, and two back presses close to each other end the process.
 */
package com.solvevex.weixiaobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.fragadapter.MessageFragAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.fragment.AttentionFragment;
import com.solvevex.weixiaobao.fragment.BlastingArticleFragment;
import com.solvevex.weixiaobao.fragment.KeywordFragment;
import com.solvevex.weixiaobao.fragment.RankArticleFragment;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ArticleActivity extends FragmentActivity implements OnClickListener {

	TextView tvRank, tvBlast, tvAttent, tvKey;
	ImageView ivSearch, ivAdd;
	TextView tvMix;

	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	ViewPager viewPager;

	private RankArticleFragment rankingListFragment;
	private BlastingArticleFragment blastingFragment;
	private AttentionFragment attentionFragment;
	private KeywordFragment keywordFragment;

	private MessageFragAdapter mFragmentAdapter;

	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Last id list received with a "Follow_Account" broadcast; null until one arrives, and
	 * replaced whole by each later one.
	 */
	private ArrayList<String> wx_origin_ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		// intView must run before bindView, since bindView sets listeners on the tab views that
		// intView looks up; both run before the receiver is registered, so tvMix exists when a
		// broadcast arrives.
		intView();
		bindView();

		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Article_Mix");
		intentFilter.addAction("Follow_Account");// 关注账号发送通知
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("Article_Mix".equals(intent.getAction())) {
				String val = tvMix.getText().toString();
				// Adds one to the badge, so "3" becomes "4"; text that is not numeric, such as the
				// empty string onResume leaves when there are no drafts, restarts the count at
				// "1".
				if (ToolUtil.isNumeric(val)) {
					tvMix.setText(String.valueOf(Integer.parseInt(val) + 1));
				} else {
					tvMix.setText("1");
				}
				if (tvMix.getVisibility() != View.VISIBLE) {
					tvMix.setVisibility(View.VISIBLE);
				}
				tvMix.invalidate();
			} else if ("Follow_Account".equals(intent.getAction())) {
				wx_origin_ids = intent.getStringArrayListExtra("wx_origin_id");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取草稿
		try {
			// Counts the rows of the temp article table on every resume, so the badge shows stored
			// drafts and replaces any count raised by broadcasts. A count of 0 blanks and hides
			// the badge; on SQLException the badge keeps its previous state.
			long count = DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().countOf();
			if (count > 0) {
				tvMix.setText(String.valueOf(count));
				tvMix.setVisibility(View.VISIBLE);
			} else {
				tvMix.setText("");
				tvMix.setVisibility(View.GONE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void intView() {
		viewPager = (ViewPager) findViewById(R.id.vp_message);
		tvRank = (TextView) findViewById(R.id.message_bar_msg);
		tvBlast = (TextView) findViewById(R.id.message_bar_middle);
		tvAttent = (TextView) findViewById(R.id.message_bar_middle2);
		tvKey = (TextView) findViewById(R.id.message_bar_fans);
		ivSearch = (ImageView) findViewById(R.id.iv_arc_search);
		ivAdd = (ImageView) findViewById(R.id.iv_arc_add);
		tvMix = (TextView) findViewById(R.id.tv_arc_mix);
		findViewById(R.id.rl_arc_mix).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ToolUtil.isLogin(ArticleActivity.this)) {
					MobclickAgent.onEvent(ArticleActivity.this, "Compose");
					Intent it = new Intent(ArticleActivity.this, MixNewsActivity.class);
					// Opens the compose screen with request code 20, only when ToolUtil.isLogin
					// returns true.
					startActivityForResult(it, 20);
				}
			}
		});
		ivAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only on the third page (index 2); on other pages a tap does nothing. The id
				// list is attached only when it holds at least one id.
				if (viewPager.getCurrentItem() == 2) {
					Intent it = new Intent(ArticleActivity.this, SearchAccountActivity.class);
					if (wx_origin_ids != null && wx_origin_ids.size() > 0) {
						it.putStringArrayListExtra("wx_origin_id", wx_origin_ids);
					}
					startActivity(it);
				}
			}
		});
		ivSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 搜索
				Intent intent = new Intent(ArticleActivity.this, SearchArticleActivity.class);
				// Page 0 opens search with tag 0. On other pages tag 1 is added only when both
				// login checks pass; otherwise the search screen still starts, with no tag extra.
				if (viewPager.getCurrentItem() == 0) {
					intent.putExtra("tag", 0);
				} else if (ToolUtil.isLogin(ArticleActivity.this)) {
					if (!WxbHttpComponent.getInstance().isLoggedIn()) {
						WxbHttpComponent.loginRemind(ArticleActivity.this);
					} else {
						intent.putExtra("tag", 1);
					}
				}
				startActivity(intent);
			}
		});
		rankingListFragment = new RankArticleFragment();
		blastingFragment = new BlastingArticleFragment();
		attentionFragment = new AttentionFragment();
		keywordFragment = new KeywordFragment();
		// The add order fixes page indexes: 0 rank, 1 blasting, 2 attention, 3 keyword, which
		// onClick and the icon handlers rely on.
		mFragmentList.add(rankingListFragment);
		mFragmentList.add(blastingFragment);
		mFragmentList.add(attentionFragment);
		mFragmentList.add(keywordFragment);
		mFragmentAdapter = new MessageFragAdapter(getSupportFragmentManager(), mFragmentList);
		viewPager.setAdapter(mFragmentAdapter);
		viewPager.setCurrentItem(0);
		// Styles the first tab as selected to match page 0, since onClick has not run yet.
		tvRank.setTextColor(getResources().getColor(R.color.gobal_color));
		tvRank.setBackgroundResource(R.drawable.bar_msg_left_selc);
	}

	private void bindView() {
		tvRank.setOnClickListener(this);
		tvBlast.setOnClickListener(this);
		tvAttent.setOnClickListener(this);
		tvKey.setOnClickListener(this);
	}

	/**
	 * Turns all four tabs white with unselected backgrounds and hides search; onClick then
	 * restyles only the tapped tab and sets the icon visibility for its page.
	 */
	private void resetView() {
		ivSearch.setVisibility(View.GONE);
		tvRank.setTextColor(Color.WHITE);
		tvRank.setBackgroundResource(R.drawable.bar_msg_left);
		tvAttent.setTextColor(Color.WHITE);
		tvAttent.setBackgroundResource(R.drawable.bar_msg_mid);
		tvBlast.setTextColor(Color.WHITE);
		tvBlast.setBackgroundResource(R.drawable.bar_msg_mid);
		tvKey.setTextColor(Color.WHITE);
		tvKey.setBackgroundResource(R.drawable.bar_msg_right);
	}

	@Override
	public void onClick(View v) {
		resetView();
		switch (v.getId()) {
		case R.id.message_bar_msg:
			// setCurrentItem is skipped when that page is already shown; the tab styling below
			// still runs.
			if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(0);
			}
			ivSearch.setVisibility(View.VISIBLE);
			ivAdd.setVisibility(View.GONE);
			tvRank.setTextColor(getResources().getColor(R.color.gobal_color));
			tvRank.setBackgroundResource(R.drawable.bar_msg_left_selc);
			break;
		case R.id.message_bar_middle:
			if (viewPager.getCurrentItem() != 1) {
				viewPager.setCurrentItem(1);
			}
			ivSearch.setVisibility(View.GONE);
			ivAdd.setVisibility(View.GONE);
			tvBlast.setTextColor(getResources().getColor(R.color.gobal_color));
			tvBlast.setBackgroundResource(R.drawable.bar_msg_middle_selc);

			break;
		case R.id.message_bar_middle2:
			if (viewPager.getCurrentItem() != 2) {
				viewPager.setCurrentItem(2);
			}
			// The attention page shows both search and add; the keyword page below shows only add.
			ivSearch.setVisibility(View.VISIBLE);
			ivAdd.setVisibility(View.VISIBLE);
			tvAttent.setTextColor(getResources().getColor(R.color.gobal_color));
			tvAttent.setBackgroundResource(R.drawable.bar_msg_middle_selc);

			break;
		case R.id.message_bar_fans:
			if (viewPager.getCurrentItem() != 3) {
				viewPager.setCurrentItem(3);
			}
			ivSearch.setVisibility(View.GONE);
			ivAdd.setVisibility(View.VISIBLE);
			tvKey.setTextColor(getResources().getColor(R.color.gobal_color));
			tvKey.setBackgroundResource(R.drawable.bar_msg_right_selc);
			break;
		default:
			break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 ms
			// gives 1500, not above 2000, so the activity finishes. A press at 12500 ms instead
			// would give 2500 and show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出微小宝", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// Ends the whole process after finishing this activity, not just this screen.
				System.exit(0);
			}
			// Both back-press branches consume the key, so the default back handling never runs.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
