/*
 * Lists one advertising account's orders in six tabs, each filtered by an order state. The "type"
 * extra decides the title and which label and state arrays are used: 0, 2 and 3 mean dispatched
 * orders, anything else means taken orders. setAdapter builds one SingleOrderFragment per tab from
 * the state code, type and account id, then wires the pager and tabs. A "MANAGE_MEDIA_ORDER"
 * broadcast rebuilds everything, and the menu's search item opens SearchOrderActivity with the
 * same account and type.
 */
package com.solvevex.weixiaobao.advert;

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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.fragadapter.ExpandAccountAdapter;
import com.solvevex.weixiaobao.fragment.SingleOrderFragment;

import java.util.ArrayList;
import java.util.List;

/*
 * @Description 广告账号的订单列表
 * @param type：0、2、3 显示派单订单，其他显示接单订单
 * */
public class OrderListActivity extends BaseActivity {
    private LinearLayout llNoAccount,llContent;
    private TextView tvAddAccount,tvNoAccount;
    TabLayout tabLayout;
    ViewPager viewpager;
    ExpandAccountAdapter vpAdapter;

    /**
     * Labels and state codes are paired by index, for example tab 2 uses state "10", so each label
     * array must have the same length as its state array.
     */
    private String[] expandList = {"全部", "待推送",  "待结算",  "待验收","已完成","已取消"};
    private String[] mediaList = {"全部", "待推送",  "待结算",  "待验收","已完成","已取消"};
    private String []states_expand={"","0","10","15","20","-10"};
    private String []states_media={"","0","10","15","20","-10"};
    private List<Fragment> fragments;

    /**
     * Read from the intent in onCreate; the constants below sort it into the dispatched or taken
     * branch, and MEDIA_TYPE also picks the analytics page name.
     */
    private int type=0;
    private int EXPAND_TYPE=0;
    private int EXPAND_PERSONAL_TYPE=2;
    private int EXPAND_DOC_TYPE=3;
    private int MEDIA_TYPE=1;
    /**
     * Replaced by the "id" extra, which is null when the extra is absent; it is passed to every
     * fragment and to the search screen.
     */
    private String expand_account_id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expand_fans);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) bar.setElevation(0);

        initView();
        // Read after initView but before judgeHasAccount, because building the tabs depends on it.
        type=getIntent().getIntExtra("type",0);
        expand_account_id=getIntent().getStringExtra("id");
        String account=getIntent().getStringExtra("account");
        if(type==EXPAND_TYPE||type==EXPAND_PERSONAL_TYPE||type==EXPAND_DOC_TYPE){
            setTitle(account+"的派单订单");
        }else{
            setTitle(account+"的接单订单");
        }
        judgeHasAccount();

        // 收到订单变更广播时刷新列表
        mBroadcastReceiver = new MyBroadcastReceiver();
        // Registered here and unregistered in onDestroy, so refreshes keep arriving while the
        // activity is paused in the background.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MANAGE_MEDIA_ORDER");
        registerReceiver(mBroadcastReceiver,intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(type==MEDIA_TYPE){
            MobclickAgent.onPageStart("CarryUserOrderPage");
        }else{
            MobclickAgent.onPageStart("IncreasingUserOrderPage");
        }
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(type==MEDIA_TYPE){
            MobclickAgent.onPageEnd("CarryUserOrderPage");
        }else{
            MobclickAgent.onPageEnd("IncreasingUserOrderPage");
        }
        MobclickAgent.onPause(this);
    }


    /**
     * Always shows the content area, hides the empty view and builds the tabs into a new list.
     */
    private void judgeHasAccount(){
            llContent.setVisibility(View.VISIBLE);
            llNoAccount.setVisibility(View.GONE);
            fragments = new ArrayList<>();
            setAdapter(fragments,type);
    }


    /*@Description 设置viewpager的配置*/
    public void setAdapter(List<Fragment> fragments,int type) {
        SingleOrderFragment fragment;
        if(type==EXPAND_TYPE||type==EXPAND_PERSONAL_TYPE||type==EXPAND_DOC_TYPE){
            for(int i=0;i<expandList.length;i++){
                fragment = SingleOrderFragment.newInstance(states_expand[i],type,expand_account_id,0);
                fragments.add(fragment);
            }
            vpAdapter = new ExpandAccountAdapter(fragments, expandList, getSupportFragmentManager(),OrderListActivity.this);
        }else{
            for(int i=0;i<mediaList.length;i++){
                fragment = SingleOrderFragment.newInstance(states_media[i],type,expand_account_id,0);
                fragments.add(fragment);
            }
            vpAdapter = new ExpandAccountAdapter(fragments, mediaList, getSupportFragmentManager(),OrderListActivity.this);
        }
        viewpager.setAdapter(vpAdapter);
        tabLayout.setupWithViewPager(viewpager);
        // Custom tab views can only be set after setupWithViewPager has created the tabs from the
        // adapter.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(vpAdapter.getTabView(i));
            }
        }
        // Returns to the first tab, including after a broadcast rebuild.
        viewpager.setCurrentItem(0);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewpager.setCurrentItem(tab.getPosition(), true);
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.gobal_color));
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Casts the custom view, so getTabView must return a TextView.
                TextView tv = (TextView) tab.getCustomView();
                tv.setTextColor(getResources().getColor(R.color.material_chose_ok));
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                Log.e("===onTabReselected===",tabPosition+"");
            }
        });
    }

    private void initView(){
            llNoAccount=findViewById(R.id.ll_data_nocontent);
            llContent=findViewById(R.id.ll_expand_content);
            tvAddAccount=findViewById(R.id.btn_attention);
            tvNoAccount=findViewById(R.id.tv_nofans_content);
            tabLayout = findViewById(R.id.tablayout_discover);
            viewpager = findViewById(R.id.vp_discover);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is matched by case 10 in onOptionsItemSelected.
        menu.add(0, 10, 0, null).setIcon(R.mipmap.icon_arc_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 10:
                Intent intent=new Intent(OrderListActivity.this,SearchOrderActivity.class);
                intent.putExtra("id",expand_account_id);
                intent.putExtra("type",type);
                // Also passes is_my set to 0, together with this account's id and type.
                intent.putExtra("is_my",0);
                startActivityForResult(intent,10);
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
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if("MANAGE_MEDIA_ORDER".equals(action)){
                // A fresh list is passed so the rebuilt pager holds exactly one fragment per tab
                // and none are appended to the old ones.
                setAdapter(new ArrayList<Fragment>(),type);
            }
        }
    }


}
