/*
 * Shows a two-page screen for setting a hyperlink: a pager holds a text fragment and a search
 * fragment, and two tab headers above it stay highlighted in step whether the user taps a tab or
 * swipes. Both fragments get the caller's "text" as arguments. A menu action opens
 * AccountLinkActivity for the current account under request code 100. When that activity returns a
 * link, the text and link are handed back to this activity's caller. The selected index lives in
 * currentTab, which both the tab clicks and the page listener update.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.entity.SearchLinkAccount;
import com.solvevex.weixiaobao.fragment.SetLinkSearchFragment;
import com.solvevex.weixiaobao.fragment.SetLinkTextFragment;
import com.solvevex.weixiaobao.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 超链接
 * 
 */
public class SetLinkActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * The two clickable tab containers; initView tags them 0 and 1, and onTabClick reads that tag
	 * as the page index to show.
	 */
	@Bind({ R.id.mass_imgtxt }) RelativeLayout massImgtxt;
	@Bind({ R.id.mass_text }) RelativeLayout massText;
	@Bind({ R.id.mass_tab1 }) TextView tab1;
	@Bind({ R.id.mass_tab2 }) TextView tab2;
	@Bind({ R.id.mass_underline_1 }) View underline1;
	@Bind({ R.id.mass_underline_2 }) View underline2;
	@Bind({ R.id.viewpager }) CustomViewPager mViewPager;

	/**
	 * Index of the highlighted tab and page. It starts at 0, matching setCurrentItem(0), and is
	 * changed only between a resetTab of the old index and a selectTab of the new one.
	 */
	private int currentTab;
	private int selectedColor;
	private int notSelectedColor;

	/**
	 * Page list backing the adapter. Its order fixes the page index: 0 is the text fragment and 1
	 * the search fragment, as added in initView.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	
	private FragmentPagerAdapter mAdapter;

	private SetLinkTextFragment setLinkTextFragment;
	private SetLinkSearchFragment setLinkSearchFragment;
	private int notSelectedUnderlineColor;
	
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_link);
		ButterKnife.bind(this);
		// initView must run before the arguments are set below, because it creates both fragments;
		// calling it later would leave them null here.
		initView();
		
		text = getIntent().getStringExtra("text");
		
		// Both fragments receive this same Bundle, carrying the caller's "text" extra and, when
		// the launching intent has a "pic" extra, a "pic" entry as well.
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		if (getIntent().hasExtra("pic")) {
			bundle.putString("pic", getIntent().getStringExtra("pic"));
		}

		setLinkTextFragment.setArguments(bundle);
		setLinkSearchFragment.setArguments(bundle);
		
		// Serves the fixed fragments from mFragments, so the pager only ever asks for positions 0
		// and 1.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		mViewPager.setCanScroll(true);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(this);
		mViewPager.setCurrentItem(0);
		// This listener, not the activity's own empty onPageSelected, keeps the tab highlight in
		// step on a swipe: it clears the old tab, records the new index and highlights it.
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				resetTab(currentTab);
				currentTab = position;
				selectTab(currentTab);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initView() {

		massImgtxt.setTag(0);
		massText.setTag(1);
		View.OnClickListener tabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabClick((View) v);
			}
		};
		massImgtxt.setOnClickListener(tabClick);
		massText.setOnClickListener(tabClick);
		
		// API 23 added the theme-taking getColor overload, and older levels fall back to the
		// single-argument form. A null theme is passed, so both branches resolve the same plain
		// color values.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			selectedColor = getResources().getColor(R.color.timer_word, null);
			notSelectedColor = getResources().getColor(R.color.mass_tab_text_default, null);
			notSelectedUnderlineColor = getResources().getColor(R.color.timer_underline_not_selected, null);
		} else {
			selectedColor = getResources().getColor(R.color.timer_word);
			notSelectedColor = getResources().getColor(R.color.mass_tab_text_default);
			notSelectedUnderlineColor = getResources().getColor(R.color.timer_underline_not_selected);
		}
		
		setLinkTextFragment = new SetLinkTextFragment();
		setLinkSearchFragment = new SetLinkSearchFragment();
		mFragments.add(setLinkTextFragment);
		mFragments.add(setLinkSearchFragment);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}
	
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 10 is matched in onOptionsItemSelected, and SHOW_AS_ACTION_ALWAYS places it in
		// the action bar rather than the overflow menu.
		menu.add(0, 10, 0, "搜索本公众号").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// Opens AccountLinkActivity for the current account with an empty fakeid and forwards the
		// original text. Request code 100 is what onActivityResult checks for.
		case 10:
			SearchLinkAccount account = new SearchLinkAccount();
			account.setNickname(WebchatComponent.getCurrentAccountInfo().getNickName());
			account.setFakeid("");
			Intent intent = new Intent(this, AccountLinkActivity.class);
			intent.putExtra("data", account);
			intent.putExtra("text", text);
			startActivityForResult(intent, 100);
			break;

		default:
			break;
		}

		// Every item, including unknown ids, is reported as handled.
		return true;
	}

	protected void onTabClick(View v) {
		int position = (Integer) v.getTag();

		// Clicking the tab that is already selected does nothing. Otherwise the soft keyboard is
		// hidden, if it is active and a focused window exists, before the page switches.
		if (position != currentTab) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (inputManager.isActive()) {
				View focus = getCurrentFocus();
				if (focus != null && focus.getWindowToken() != null) {
					inputManager.hideSoftInputFromWindow(
							focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

			resetTab(currentTab);
			currentTab = position;
			selectTab(currentTab);
			// currentTab is already updated, so the page listener fired by this call resets and
			// then reselects the same tab, which leaves the new tab highlighted.
			mViewPager.setCurrentItem(currentTab);
		}
	}

	/**
	 * Gives tab pos the selected color for both its text and its underline. Indexes other than 0
	 * and 1 are ignored.
	 */
	protected void selectTab(int pos) {
		switch (pos) {
		case 0:
			tab1.setTextColor(selectedColor);
			underline1.setBackgroundColor(selectedColor);
			break;
		case 1:
			tab2.setTextColor(selectedColor);
			underline2.setBackgroundColor(selectedColor);
			break;
		}
	}

	/**
	 * Reverses selectTab, using separate default colors for the text and the underline.
	 * Out-of-range indexes are ignored.
	 */
	protected void resetTab(int pos) {
		switch (pos) {
		case 0:
			tab1.setTextColor(notSelectedColor);
			underline1.setBackgroundColor(notSelectedUnderlineColor);
			break;
		case 1:
			tab2.setTextColor(notSelectedColor);
			underline2.setBackgroundColor(notSelectedUnderlineColor);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from request 100 that carries a "link" is handled. The returned
		// text and link are written into this activity's own launching intent, which is then set
		// as the result before the activity closes.
		if ((requestCode == 100) && (resultCode == RESULT_OK)) {
			if (data.hasExtra("link")) {
				Intent intent = getIntent();
				intent.putExtra("text", data.getStringExtra("text"));
				intent.putExtra("link", data.getStringExtra("link"));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

}
