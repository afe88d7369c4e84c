/*
 * Shows one account's orders as tabs, one SingleOrderFragment per order status, with the tab set
 * chosen by the "type" extra. When type is 0 there are five tabs; any other value gives six.
 * onCreate finds the views, reads the extras and builds the pager through judgeHasAccount and
 * setAdapter. A receiver for the "MANAGE_MEDIA_ORDER" broadcast rebuilds every tab with fresh
 * fragments, and onDestroy unregisters it. The search menu item opens SearchOrderActivity for the
 * same account id and type.
 */
package com.solvevex.weixiaobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.fragadapter.ExpandAccountAdapter;
import com.solvevex.weixiaobao.fragment.SingleOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends AppCompatActivity {

    /**
     * Tab labels. expandList pairs by index with states_expand, and mediaList with states_media,
     * so each pair must keep the same length and order. The media set adds "待验收" at index 3,
     * paired with state "15".
     */
    private String[] expandList = {"全部", "待推送", "待结算", "已完成", "已取消"};
    private String[] mediaList = {"全部", "待推送", "待结算", "待验收", "已完成", "已取消"};
    /**
     * Status values passed to each fragment by tab index. The empty string at index 0 goes with
     * the "全部" tab; for example, expand tab 2 ("待结算") passes "10".
     */
    private String[] states_expand = {"", "0", "10", "20", "-10"};
    private String[] states_media = {"", "0", "10", "15", "20", "-10"};
    private TextView tvAddAccount;
    private TextView tvNoAccount;
    /**
     * Only compared with EXPAND_TYPE, so every value other than 0 takes the media branch, not just
     * MEDIA_TYPE.
     */
    private int type = 0;
    private int EXPAND_TYPE = 0;
    private int MEDIA_TYPE = 1;
    private LinearLayout llNoAccount;
    private LinearLayout llContent;
    /**
     * Filled from the "id" extra, then handed to every fragment and to the search screen.
     */
    private String expand_account_id = "";

    TabLayout tabLayout;
    ViewPager viewpager;
    ExpandAccountAdapter vpAdapter;
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.activity_expand_fans);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(0);
        }

        // Must run before setAdapter, which uses tabLayout and viewpager.
        initView();

        // Read before judgeHasAccount, because setAdapter picks the tab set from this field.
        type = getIntent().getIntExtra("type", 0);
        expand_account_id = getIntent().getStringExtra("id");
        String account = getIntent().getStringExtra("account");
        if (type == EXPAND_TYPE) {
            setTitle(account + "的涨粉订单");
        } else {
            setTitle(account + "的带粉订单");
        }
        judgeHasAccount();

        // Registered on every create and unregistered in onDestroy, so each registration has
        // exactly one matching unregister.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MANAGE_MEDIA_ORDER");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name follows type, and onPause ends the same name, so every start has a
        // matching end.
        if (type == EXPAND_TYPE) {
            MobclickAgent.onPageStart("IncreasingUserOrderPage");
        } else {
            MobclickAgent.onPageStart("CarryUserOrderPage");
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (type == EXPAND_TYPE) {
            MobclickAgent.onPageEnd("IncreasingUserOrderPage");
        } else {
            MobclickAgent.onPageEnd("CarryUserOrderPage");
        }
        MobclickAgent.onPause(this);
    }

    /**
     * Never checks anything: it always shows the content and hides the no-account layout, then
     * builds the tabs into a new empty list.
     */
    private void judgeHasAccount() {
        llContent.setVisibility(View.VISIBLE);
        llNoAccount.setVisibility(View.GONE);
        fragments = new ArrayList<>();
        setAdapter(fragments, type);
    }

    /**
     * Appends to the list it is given, so callers pass an empty one; a reused list would get a
     * second set of fragments. Every call replaces the adapter, rebinds the tabs and replaces the
     * tab listener.
     */
    public void setAdapter(List<Fragment> fragments, int type) {
        if (type == EXPAND_TYPE) {
            for (int i = 0; i < expandList.length; i++) {
                SingleOrderFragment fragment = SingleOrderFragment.newInstance(states_expand[i], type, expand_account_id, 0);
                fragments.add(fragment);
            }
            vpAdapter = new ExpandAccountAdapter(fragments, expandList, getSupportFragmentManager(), this);
        } else {
            for (int i = 0; i < mediaList.length; i++) {
                SingleOrderFragment fragment = SingleOrderFragment.newInstance(states_media[i], type, expand_account_id, 0);
                fragments.add(fragment);
            }
            vpAdapter = new ExpandAccountAdapter(fragments, mediaList, getSupportFragmentManager(), this);
        }
        viewpager.setAdapter(vpAdapter);
        //将TabLayout和ViewPager进行关联，让两者联动起来
        tabLayout.setupWithViewPager(viewpager);

        // setupWithViewPager recreates the tabs from the adapter, so custom views have to be set
        // after it. Each tab takes vpAdapter.getTabView(i).
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(vpAdapter.getTabView(i));
            }
        }
        //设置当前显示哪个界面
        viewpager.setCurrentItem(0);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // viewpager切换屏幕
                viewpager.setCurrentItem(tab.getPosition(), true);
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.gobal_color));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // 设置tab未选中的样式
                TextView tv = (TextView) tab.getCustomView();
                // The cast relies on getTabView returning a TextView for every tab.
                tv.setTextColor(getResources().getColor(R.color.material_chose_ok));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // 点击已选中的tab
                int tabPosition = tab.getPosition();
                // Reselecting a tab only logs its position; the list is not refreshed.
                Log.e("===onTabReselected===", tabPosition + "");
            }
        });
    }

    private void initView() {
        llNoAccount = (LinearLayout) findViewById(R.id.ll_data_nocontent);
        llContent = (LinearLayout) findViewById(R.id.ll_expand_content);
        tvAddAccount = (TextView) findViewById(R.id.btn_attention);
        tvNoAccount = (TextView) findViewById(R.id.tv_nofans_content);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_discover);
        viewpager = (ViewPager) findViewById(R.id.vp_discover);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 搜索图标始终显示在标题栏
        MenuItem searchItem = menu.add(Menu.NONE, 10, Menu.NONE, null)
                .setIcon(R.mipmap.icon_arc_search);
        // Item id 10 is the id that onOptionsItemSelected matches.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 10:
                // Passes is_my as 0 and no status, so the search covers every status of this
                // account. Request code 10 only reaches onActivityResult, which just calls super.
                Intent intent = new Intent(this, SearchOrderActivity.class);
                intent.putExtra("id", expand_account_id);
                intent.putExtra("type", type);
                intent.putExtra("is_my", 0);
                startActivityForResult(intent, 10);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("MANAGE_MEDIA_ORDER".equals(action)) {
                // Passes a new empty list, so all fragments are recreated and the pager returns to
                // the first tab.
                setAdapter(new ArrayList<Fragment>(), type);
            }
        }
    }
}
