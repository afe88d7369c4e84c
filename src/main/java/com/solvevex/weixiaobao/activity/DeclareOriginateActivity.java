/*
 * Shows a two-page ViewPager with two tab headers above it: the first page hosts
 * AddOriginateAuthorFragment and the second ChooseAppreciateAuthorFragment. initView must run
 * before the adapter is built, because it fills mFragments, and the adapter reads that list for
 * its count and its items. Tab clicks and page swipes both go through resetTab and selectTab,
 * which recolor the header text and underline for the index held in currentTab. Passing any
 * "index" extra opens the second page.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.fragment.AddOriginateAuthorFragment;
import com.solvevex.weixiaobao.fragment.ChooseAppreciateAuthorFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档简述：申明原创
 */
public class DeclareOriginateActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private FragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * The index in this list is the page position, and it matches the tags 0 and 1 set on the tab
     * headers.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private RelativeLayout massImgtxt;
    private RelativeLayout massText;
    private TextView tab1;
    private TextView tab2;
    private View underline1;
    private View underline2;
    /**
     * Position of the highlighted tab, starting at 0; resetTab reads it before it is overwritten
     * so the old tab is uncolored first.
     */
    private int currentTab;
    private int selectedColor;
    private int notSelectedColor;
    private int notSelectedUnderlineColor;
    @Bind(R.id.tv_tips)
    TextView tvTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declare_riginate);
        // Binding has to happen before tvTips is used two lines down; the field is null until
        // then.
        ButterKnife.bind(this);
        initView();
        tvTips.setText(Html.fromHtml("<font color=#f73d3d>提示：</font>可以直接填写作者，也可以选择已授权的赞赏账户，选择赞赏账户才可以开启赞赏"));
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
        mViewPager.setAdapter(mAdapter);
        // The activity registers itself, but its own listener methods are empty; tab coloring
        // comes from the second listener added below.
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The old tab is reset while currentTab still holds it, then the new one is
                // highlighted. When onTabClick has already moved currentTab, this resets and
                // reselects the same tab, so the colors end up unchanged.
                resetTab(currentTab);
                currentTab = position;
                selectTab(currentTab);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (getIntent().hasExtra("index")) {
            // Moving to page 1 fires onPageSelected, so the header colors follow the page. The
            // extra's value is never read; only its presence counts.
            mViewPager.setCurrentItem(1);
        }
    }
    private void initView(){
        mViewPager = (ViewPager) findViewById(R.id.mass_viewpager);
        massImgtxt = (RelativeLayout) findViewById(R.id.mass_imgtxt);
        massText = (RelativeLayout) findViewById(R.id.mass_text);
        tab1 = (TextView) findViewById(R.id.mass_tab1);
        tab2 = (TextView) findViewById(R.id.mass_tab2);
        underline1 = findViewById(R.id.mass_underline_1);
        underline2 = findViewById(R.id.mass_underline_2);

        // These tags are the page indices that onTabClick reads back.
        massImgtxt.setTag(0);
        massText.setTag(1);
        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(v);
            }
        };
        massImgtxt.setOnClickListener(tabClick);
        massText.setOnClickListener(tabClick);
        // From API 23 the two-argument getColor takes a theme, passed as null here; older versions
        // use the one-argument form.
        selectedColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.timer_word, null) :
                getResources().getColor(R.color.timer_word);
        notSelectedColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.mass_tab_text_default, null) :
                getResources().getColor(R.color.mass_tab_text_default);
        notSelectedUnderlineColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.timer_underline_not_selected, null) :
                getResources().getColor(R.color.timer_underline_not_selected);
        AddOriginateAuthorFragment addAuthorFragment = new AddOriginateAuthorFragment();
        ChooseAppreciateAuthorFragment appreciateAuthorFragment = new ChooseAppreciateAuthorFragment();
        mFragments.add(addAuthorFragment);
        mFragments.add(appreciateAuthorFragment);
    }

    protected void onTabClick(View v){
        // Clicking the tab that is already shown does nothing.
        int position = (Integer) v.getTag();
        if(position != currentTab){
            // Hides the soft keyboard from the focused view so it does not stay open over the
            // other page; a null focus or window token skips this.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm.isActive()){
                View view=getCurrentFocus();
                if(view !=null && view.getWindowToken() != null){
                    imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            resetTab(currentTab);
            currentTab = position;
            selectTab(currentTab);
            mViewPager.setCurrentItem(currentTab);
        }
    }

    protected void selectTab(int pos){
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
     * Text and underline use different unselected colors: notSelectedColor for the text and
     * notSelectedUnderlineColor for the bar. Positions other than 0 and 1 change nothing, as in
     * selectTab.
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
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Left empty; page selection is handled by the anonymous listener added in onCreate.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
