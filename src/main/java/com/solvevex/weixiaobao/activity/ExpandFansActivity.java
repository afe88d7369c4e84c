/*
 * Shows the user's accounts of one of two kinds, picked by the "type" intent extra: 0 means the 涨粉
 * kind, and any other value the 带粉 kind. A background thread first asks the server for page 1 of
 * that kind. The reply decides on the main thread between an empty-state panel and a tabbed pager
 * with one SingleExpandAccountFragment per state filter. The pager is rebuilt from scratch through
 * setAdapter after an add-account screen returns RESULT_OK and on "CHOOSE_ARTICLE_DOC" or
 * "DELETE_EXPAND_ACCOUNT" broadcasts. The action-bar menu differs by kind and opens help,
 * blacklist and add-account screens. Page timing is reported to MobclickAgent on resume and pause.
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
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.fragment.SingleExpandAccountFragment;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.advert.BlackListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//涨粉账号/ 带粉账号 页面
public class ExpandFansActivity extends AppCompatActivity {
    /**
     * Tab labels for the expand kind, paired by index with states_expand. For example, label 3
     * "推广中" pairs with state "20", and "全部" pairs with "".
     */
    private String[] expandList = {"全部", "未设置", "等待中", "推广中", "已取消"};
    /**
     * Tab labels for the media kind, paired by index with states_media, so it has three tabs.
     */
    private String[] mediaList = {"全部", "未设置", "推广中"};
    private String[] states_expand = {"", "0", "10", "20", "30"};
    private String[] states_media = {"", "0", "10"};
    /**
     * Set only on the first successful load. Later rebuilds pass new lists to setAdapter instead.
     */
    private List<Fragment> fragments;
    private BroadcastReceiver mBroadcastReceiver;
    ExpandAccountAdapter vpAdapter;
    TabLayout tabLayout;
    ViewPager viewpager;
    private LinearLayout llNoAccount, llContent;
    private TextView tvAddAccount, tvNoAccount;
    /**
     * Assigned once in onCreate. It is only ever compared with EXPAND_TYPE, so any nonzero value
     * selects the media kind.
     */
    private int type = 0;
    private int EXPAND_TYPE = 0;
    /**
     * Used only as the "type" value sent to AddFansAccountActivity.
     */
    private int MEDIA_TYPE = 1;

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

        // initView must run before the type check because the branch below writes to tvNoAccount
        // and tvAddAccount.
        initView();
        type = getIntent().getIntExtra("type", 0);
        if (type == EXPAND_TYPE) {
            setTitle("涨粉账号");
        } else {
            tvNoAccount.setText("您还没有添加带粉账号");
            tvAddAccount.setText("添加带粉账号");
            setTitle("带粉账号");
        }
        // The dialog is shown here and hidden on every path of the worker thread: bad errcode,
        // success, or exception.
        judgeHasAccount();

        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CHOOSE_ARTICLE_DOC");
        intentFilter.addAction("DELETE_EXPAND_ACCOUNT");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (type == EXPAND_TYPE) {
            // The page name depends on type. Since type never changes after onCreate, onPause
            // always ends the same page it started.
            MobclickAgent.onPageStart("IncreasingUserListPage");
        } else {
            MobclickAgent.onPageStart("CarryUserListPage");
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (type == EXPAND_TYPE) {
            MobclickAgent.onPageEnd("IncreasingUserListPage");
        } else {
            MobclickAgent.onPageEnd("CarryUserListPage");
        }
        MobclickAgent.onPause(this);
    }

    //检测有不存在带粉丝账号
    private void judgeHasAccount() {
        final LoadingDialog dialog = new LoadingDialog(ExpandFansActivity.this);
        dialog.showIndicator("正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject jsonObject;
                    if (type == EXPAND_TYPE) {
                        // Page 1 with an empty filter is fetched only to learn whether any account
                        // exists. Only the length of "data" is used.
                        jsonObject = WxbHttpComponent.getInstance().getExpandFansList(1, "");
                    } else {
                        jsonObject = WxbHttpComponent.getInstance().getMediaFansList(1, "");
                    }
                    // A missing or nonzero errcode only hides the dialog and leaves both panels as
                    // the layout inflated them.
                    if (!jsonObject.has("errcode") || jsonObject.getInt("errcode") != 0) {
                        //不正常 关闭加载框
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                            }
                        });
                    } else {
                        // If "data" is absent, getJSONArray throws and the catch below hides the
                        // dialog.
                        final JSONArray array = jsonObject.getJSONArray("data");
                        //弹出相应的界面
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (array.length() == 0) {//无账号
                                    llNoAccount.setVisibility(View.VISIBLE);
                                    llContent.setVisibility(View.GONE);
                                } else {
                                    llContent.setVisibility(View.VISIBLE);
                                    llNoAccount.setVisibility(View.GONE);
                                    // The new list is stored in the field and filled by
                                    // setAdapter.
                                    fragments = new ArrayList<Fragment>();
                                    setAdapter(fragments, type);
                                }
                                dialog.hideIndicator();
                            }
                        });
                    }
                } catch (Exception e) {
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

    //设置Adapter
    public void setAdapter(List<Fragment> fragments, int type) {
        // The caller must pass an empty list, because one fragment is appended per label and the
        // adapter pairs fragments with labels by position. Every caller in this file passes a new,
        // empty list.
        if (type == EXPAND_TYPE) {
            for (int i = 0; i < expandList.length; i++) {
                // Each page gets the state code at the same index as its label, plus the account
                // kind.
                SingleExpandAccountFragment fragment = SingleExpandAccountFragment.newInstance(states_expand[i], type);
                fragments.add(fragment);
            }
            vpAdapter = new ExpandAccountAdapter(fragments, expandList, getSupportFragmentManager(), ExpandFansActivity.this);
            viewpager.setAdapter(vpAdapter);
            // setupWithViewPager builds the tabs from the adapter. They are then replaced by
            // custom views below.
            tabLayout.setupWithViewPager(viewpager);
        } else {
            for (int i = 0; i < mediaList.length; i++) {
                SingleExpandAccountFragment fragment = SingleExpandAccountFragment.newInstance(states_media[i], type);
                fragments.add(fragment);
            }
            vpAdapter = new ExpandAccountAdapter(fragments, mediaList, getSupportFragmentManager(), ExpandFansActivity.this);
            viewpager.setAdapter(vpAdapter);
            tabLayout.setupWithViewPager(viewpager);
            // Fixed mode is set only for the three media tabs. The five expand tabs keep the
            // layout's mode.
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        // Each tab's view is replaced by the adapter's getTabView. The listener below casts these
        // views to TextView, so getTabView must return TextViews.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(vpAdapter.getTabView(i));
            }
        }
//设置默认显示选项卡
        viewpager.setCurrentItem(0);
        // Selecting a tab moves the pager with smooth scrolling and colours the tab with
        // gobal_color. Leaving a tab sets it back to material_chose_ok.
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
                TextView tv = (TextView) tab.getCustomView();
                tv.setTextColor(getResources().getColor(R.color.material_chose_ok));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                // Reselecting a tab only logs its position.
                Log.e("===onTabReselected===", tabPosition + "");
            }
        });
    }

    private void initView() {
        llNoAccount = (LinearLayout) findViewById(R.id.ll_data_nocontent);
        llContent = (LinearLayout) findViewById(R.id.ll_expand_content);
        // This view serves as the add-account button in the empty-state panel.
        tvAddAccount = (TextView) findViewById(R.id.btn_attention);
        tvNoAccount = (TextView) findViewById(R.id.tv_nofans_content);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_discover);
        viewpager = (ViewPager) findViewById(R.id.vp_discover);

        tvAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpandFansActivity.this, AddFansAccountActivity.class);
                if (type == EXPAND_TYPE) {
                    intent.putExtra("type", EXPAND_TYPE);
                } else {
                    intent.putExtra("type", MEDIA_TYPE);
                }
                // Request 10 is used for the expand kind and 20 for the media kind.
                // onActivityResult treats both the same way.
                startActivityForResult(intent, type == EXPAND_TYPE ? 10 : 20);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The expand kind gets help (FIRST+19) and add (FIRST+9) items. The media kind gets help
        // (FIRST+2), blacklist (FIRST+0) and add (FIRST+1). The ids are distinct, so each maps to
        // one case in onOptionsItemSelected.
        if (type == EXPAND_TYPE) {
            menu.add(Menu.NONE, Menu.FIRST + 19, 0, null).setIcon(R.mipmap.icon_help)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE, Menu.FIRST + 9, 0, null).setIcon(R.mipmap.icon_arc_add)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.add(Menu.NONE, Menu.FIRST + 2, 0, null).setIcon(R.mipmap.icon_help)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE, Menu.FIRST + 0, 0, null).setIcon(R.mipmap.icon_black)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE, Menu.FIRST + 1, 0, null).setIcon(R.mipmap.icon_arc_add)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            //黑名单设置
            case Menu.FIRST + 0:
                MobclickAgent.onEvent(this, "AdvertisingMainBlackList");
                Intent intent1 = new Intent(this, BlackListActivity.class);
                // onActivityResult does not handle request 30, so the blacklist screen's result
                // triggers no refresh.
                startActivityForResult(intent1, 30);
                break;
            //新增带粉账号
            case Menu.FIRST + 1:
                MobclickAgent.onEvent(this, "AddCarryAccountNumber");
                Intent intent2 = new Intent(this, AddFansAccountActivity.class);
                intent2.putExtra("type", MEDIA_TYPE);
                startActivityForResult(intent2, 20);
                break;
            //带粉账号操作指南
            case Menu.FIRST + 2:
                // Opens the media help page, passing its title and address as extras.
                intent = new Intent(this, HelpDetailsActivity.class);
                intent.putExtra("title", "带粉操作帮助");
                intent.putExtra("url", "http://m.app.example/index/helpsell");
                startActivity(intent);
                break;
            //涨粉账号操作指南
            case Menu.FIRST + 19:
                // Opens the expand help page, passing its title and address as extras.
                intent = new Intent(this, HelpDetailsActivity.class);
                intent.putExtra("title", "涨粉操作帮助");
                intent.putExtra("url", "http://m.app.example/index/helpbuy");
                startActivity(intent);
                break;
            //添加涨粉账号
            case Menu.FIRST + 9:
                MobclickAgent.onEvent(this, "AddIncreasingAccountNumber");
                Intent intent3 = new Intent(this, AddFansAccountActivity.class);
                intent3.putExtra("type", EXPAND_TYPE);
                startActivityForResult(intent3, 10);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //新增账号返回结果
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                llContent.setVisibility(View.VISIBLE);
                llNoAccount.setVisibility(View.GONE);
                setAdapter(new ArrayList<Fragment>(), type);
            }

            if (requestCode == 20) {
                llContent.setVisibility(View.VISIBLE);
                llNoAccount.setVisibility(View.GONE);
                setAdapter(new ArrayList<Fragment>(), type);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Both actions only rebuild the pager. The visibility of the empty-state and content panels
     * stays unchanged.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("CHOOSE_ARTICLE_DOC".equals(intent.getAction()) || "DELETE_EXPAND_ACCOUNT".equals(intent.getAction())) {
                setAdapter(new ArrayList<Fragment>(), type);
            }
        }
    }
}
