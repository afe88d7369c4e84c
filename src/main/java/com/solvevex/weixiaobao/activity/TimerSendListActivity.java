/*
 * Screen with two swipeable tabs for scheduled mass sends, whose pages are built only after a
 * background check of the current account's authorization. onCreate fetches the authorization
 * record off the main thread and posts the result back. On a usable record, initView creates the
 * two fragments and the tab colors, the account id goes to the second fragment as an argument, and
 * setView wires up the pager. Tab clicks, pager swipes and two broadcasts all change the selection
 * through the same resetTab, then currentTab, then selectTab sequence, so currentTab tracks the
 * highlighted tab.
 */
package com.solvevex.weixiaobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.fragment.TimerSendWeixinFragment;
import com.solvevex.weixiaobao.fragment.TimerSendWxbFragment;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TimerSendListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @Bind(R.id.mass_tab1)
    TextView         tab1;
    @Bind(R.id.mass_tab2)
    TextView         tab2;
    @Bind(R.id.mass_underline_1)
    View             underline1;
    @Bind(R.id.mass_underline_2)
    View             underline2;
    @Bind(R.id.mass_imgtxt)
    RelativeLayout   massImgtxt;
    @Bind(R.id.mass_text)
    RelativeLayout   massText;
    @Bind(R.id.viewpager)
    CustomViewPager  mViewPager;
    /**
     * Registered in onCreate on every path, including when there is no current account, and
     * unregistered in onDestroy, so the two calls stay paired.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Pager pages in order: index 0 is the Weixin fragment and index 1 the Wxb fragment. initView
     * fills the list once, and the adapter built in setView reads it.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private FragmentPagerAdapter mAdapter;
    /**
     * Index of the highlighted tab, starting at 0. It matches both the view tags set in initView
     * and the pager positions.
     */
    private int currentTab;
    private int           selectedColor;
    private int           notSelectedColor;
    private int           notSelectedUnderlineColor;
    /**
     * Set from the server reply only on the success path. It stays null until then and is passed
     * as auth_id by the settings menu item.
     */
    private String account_id;
    private TimerSendWeixinFragment setLinkTextFragment;
    private TimerSendWxbFragment setLinkSearchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_link);
        ButterKnife.bind(this);
        tab1.setText("微信定时群发");
        tab2.setText("微小宝定时群发");
        // Without a current account nothing is fetched and the pager never gets an adapter; only
        // the broadcast receiver is set up.
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        if(curAccount!=null){
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.showIndicator();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The network call runs on a worker thread. The reply is handed to the
                        // main looper because dialogs and views may only be touched there.
                        final JSONObject joBody = WxbHttpComponent.getInstance().getMpWechatAuthor(curAccount.getOriginalUsername());
                        final Object data = joBody.get("account");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    dialog.hideIndicator();
                                    // An account value whose text starts with '[' is a JSON array
                                    // rather than an object. This code treats it as an account
                                    // without authorization and offers authorization instead of
                                    // building the tabs.
                                    if(data.toString().startsWith("[")){
                                        ToolUtil.showAuthorChooseDialog(TimerSendListActivity.this, "授权后支持多账号同步素材，实时获取粉丝新消息通知，已认证过的公众号可支持定时群发", curAccount);
                                    }else{
                                        int reauth = 0;
                                        JSONObject jsonObject = joBody.getJSONObject("account");
                                        if(jsonObject.has("reauth")){
                                            reauth = jsonObject.getInt("reauth");
                                        }
                                        if(reauth==1){//需要重新授权
                                            ToolUtil.showAuthorChooseDialog(TimerSendListActivity.this, "授权后支持多账号同步素材，实时获取粉丝新消息通知，已认证过的公众号可支持定时群发", curAccount);
                                        }else{
                                            // Order matters here: initView creates
                                            // setLinkSearchFragment, so it must run before
                                            // setArguments. setView builds the adapter from
                                            // mFragments, so it must come last. The arguments are
                                            // also set before the fragment is attached, as
                                            // Fragment.setArguments requires.
                                            initView();
                                            account_id =joBody.getJSONObject("account").getString("id");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", account_id);
                                            setLinkSearchFragment.setArguments(bundle);
                                            setView();
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                            }
                        });
                    }
                }
            }).start();
        }
        mBroadcastReceiver=new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DELETE_HISTORY_ARTICLE");
        intentFilter.addAction("SETTING_WXB_TIMER");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }



    private void setView(){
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

        // The pager is already at 0, so this call fires no onPageSelected. Tab 0 keeps its layout
        // colors until the selection first changes.
        mViewPager.setCurrentItem(0);
        // Swipes land here. Clicks and broadcasts also reach it through setCurrentItem, so after a
        // click the same tab is reset and selected once more, which leaves it highlighted.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                resetTab(currentTab);
                currentTab = i;
                selectTab(currentTab);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    /**
     * The tags give each tab area its pager index for onTabClick. Colors use the two-argument
     * getColor on API 23 and later, where the overload without a theme is deprecated.
     */
    private void initView() {


        massImgtxt.setTag(0);
        massText.setTag(1);

        android.view.View.OnClickListener tabClick = new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                onTabClick(v);
            }
        };
        massImgtxt.setOnClickListener(tabClick);
        massText.setOnClickListener(tabClick);

        selectedColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.timer_word, null) : getResources().getColor(R.color.timer_word);

        notSelectedColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.mass_tab_text_default, null) : getResources().getColor(R.color.mass_tab_text_default);
        notSelectedUnderlineColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.timer_underline_not_selected, null) : getResources().getColor(R.color.timer_underline_not_selected);
        setLinkTextFragment = new TimerSendWeixinFragment();
        setLinkSearchFragment = new TimerSendWxbFragment();
        mFragments.add(setLinkTextFragment);
        mFragments.add(setLinkSearchFragment);
    }

    /**
     * Clicking the tab that is already selected does nothing. Otherwise the soft keyboard is
     * closed first. For example, with currentTab 0 and a click on massText (tag 1), tab 0 is
     * reset, currentTab becomes 1, tab 1 is highlighted and the pager moves to page 1.
     */
    protected void onTabClick(android.view.View v) {
        int position = (Integer) v.getTag();
        if (position != currentTab) {
            // 隐藏输入法
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                android.view.View focus = getCurrentFocus();
                if (focus != null && focus.getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            resetTab(currentTab);
            currentTab = position;
            selectTab(currentTab);
            mViewPager.setCurrentItem(currentTab);

        }

    }

    /**
     * Only positions 0 and 1 are handled; any other value leaves the views unchanged. The text and
     * the underline share the selected color.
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
     * Reverses selectTab, except that the underline gets its own not-selected color, separate from
     * the text color.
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
        // Request code 100 with RESULT_OK and a link extra copies text and link onto the launching
        // intent, returns it as this screen's result and closes the screen. Any other result is
        // ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data.hasExtra("link")) {
                Intent intent = getIntent();
                intent.putExtra("text", data.getStringExtra("text"));
                intent.putExtra("link", data.getStringExtra("link"));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


    /**
     * The activity's own page callbacks are empty. Tab syncing is done by the anonymous listener
     * added in setView.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id Menu.FIRST + 9 ties this entry to the matching case in onOptionsItemSelected.
        // The entry is always shown in the action bar.
        MenuItem item = menu.add(Menu.NONE, Menu.FIRST + 9, Menu.NONE, "设置");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST + 9:
                // message_tag comes from the launching intent and defaults to 0. auth_id is null
                // if the authorization load has not succeeded.
                int message_tag = getIntent().getIntExtra("message_tag",0);
                Intent intent =  new Intent(TimerSendListActivity.this, TimingSettingActivity.class);
                intent.putExtra("auth_id", account_id);
                intent.putExtra("message_tag", message_tag);
                startActivity(intent);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        // Returns true for every item, so every selection counts as handled.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Maps each broadcast to a fixed tab: DELETE_HISTORY_ARTICLE selects page 0 and
     * SETTING_WXB_TIMER selects page 1. Both use the same reset-then-select order as a click.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAdapter == null) {
                return;
            }
            if("DELETE_HISTORY_ARTICLE".equals(intent.getAction())){
                resetTab(currentTab);
                currentTab = 0;
                selectTab(currentTab);
                mViewPager.setCurrentItem(currentTab);
            }
            if("SETTING_WXB_TIMER".equals(intent.getAction())){
                resetTab(currentTab);
                currentTab = 1;
                selectTab(currentTab);
                mViewPager.setCurrentItem(currentTab);
            }
        }

    }
}
