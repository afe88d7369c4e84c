/*
 * Shows one of several account or ad-copy lists, picked by the integer "type" intent extra, as a
 * tabbed ViewPager whose tabs filter by status. onCreate reads type, adjusts labels and title,
 * then judgeHasAccount fetches the first page on a background thread. On the main thread it either
 * shows the empty placeholder or calls setAdapter to build one fragment per status. The type field
 * is shared state that every lifecycle, menu, click and result handler branches on. Results from
 * child screens and two broadcast actions rebuild the tabs.
 */
package com.solvevex.weixiaobao.advert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.AccountActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.HelpDetailsActivity;
import com.solvevex.weixiaobao.adapter.fragadapter.ExpandAccountAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.MediaAccountEntity;
import com.solvevex.weixiaobao.fragment.SingleExpandAccountFragment;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpandFansActivity extends BaseActivity {

    /**
     * Tab labels for modes 0, 2 and 3, index-parallel with states_expand: label i is shown for the
     * fragment created with states_expand[i], so both arrays must keep the same length and order.
     */
    private String[] expandList = {"全部", "未设置", "待推广", "待推广（已暂停）", "推广中", "推广中（已暂停）", "已取消"};
    /**
     * Tab labels for the other mode, index-parallel with states_media in the same way.
     */
    private String[] mediaList = {"全部", "未设置", "接单中"};
    private List<Fragment> fragments;
    private LinearLayout llNoAccount, llContent;
    private TextView tvAddAccount, tvNoAccount;
    /**
     * Reassigned on every setAdapter call; it also supplies the custom view for each tab.
     */
    ExpandAccountAdapter vpAdapter;

    TabLayout tabLayout;
    ViewPager viewpager;

    /**
     * Status filter passed to each fragment; the empty first entry goes with the first label, so
     * that tab passes no status.
     */
    private String[] states_expand = {"", "0", "10", "15", "20", "25", "30"};
    private String[] states_media = {"", "0", "10"};
    /**
     * Read from the intent extra in onCreate with default 0; until then it holds 0.
     */
    private int type = 0;
    private int EXPAND_TYPE = 0;//推广
    private int EXPAND_PERSONAL_TYPE = 2;//推广
    private int EXPAND_DOC_TYPE = 3;//文案发布
    private int MEDIA_TYPE = 1;//接单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expand_fans);
        ButterKnife.bind(this);

        // initView runs before type is read, which is fine because its click listener reads type
        // only when clicked.
        initView();
        type = getIntent().getIntExtra("type", 0);

        // Mode 0 keeps the placeholder and button text from the layout and only sets the title;
        // mode 2 changes only the button text.
        if (type == EXPAND_TYPE) {
            setTitle("公众号涨粉账号");
        } else if (type == MEDIA_TYPE) {
            tvNoAccount.setText("您还没有添加带粉账号，请先添加");
            tvAddAccount.setText("添加带粉账号");
            setTitle("接单账号");
        } else if (type == EXPAND_PERSONAL_TYPE) {
            tvAddAccount.setText("添加个人号涨粉账号");
            setTitle("个人号涨粉账号");
        } else {
            tvNoAccount.setText("您还没有添加派单文案，请先添加");
            tvAddAccount.setText("新建广告");
            setTitle("文案派单");
        }

        // Needs both the views from initView and the final type, so it must stay after both.
        judgeHasAccount();


        // Registered here and unregistered in onDestroy, so it stays active while the activity is
        // in the background too.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CHOOSE_ARTICLE_DOC");
        intentFilter.addAction("DELETE_EXPAND_ACCOUNT");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page names must match those in onPause so each onPageStart has its onPageEnd; mode 1 and
        // any unknown value share the last name.
        if (type == EXPAND_TYPE) {
            MobclickAgent.onPageStart("GZHIncreasingUserListPage");
        } else if (type == EXPAND_PERSONAL_TYPE) {
            MobclickAgent.onPageStart("GRHIncreasingUserListPage");
        } else if (type == EXPAND_DOC_TYPE) {
            MobclickAgent.onPageStart("WAPDLBPage");
        } else {
            MobclickAgent.onPageStart("CarryUserListPage");
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (type == EXPAND_TYPE) {
            MobclickAgent.onPageEnd("GZHIncreasingUserListPage");
        } else if (type == EXPAND_PERSONAL_TYPE) {
            MobclickAgent.onPageEnd("GRHIncreasingUserListPage");
        } else if (type == EXPAND_DOC_TYPE) {
            MobclickAgent.onPageEnd("WAPDLBPage");
        } else {
            MobclickAgent.onPageEnd("CarryUserListPage");
        }
        MobclickAgent.onPause(this);
    }

    private void judgeHasAccount() {
        // Created on the UI thread; every posted callback below hides it.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject;
                    // Every mode asks only for page 1 with empty filters; the result only decides
                    // whether any rows exist.
                    if (type == EXPAND_TYPE) {
                        jsonObject = WxbHttpComponent.getInstance().getExpandFansList(1, "", "", "", "gzh");
                    } else if (type == MEDIA_TYPE) {
                        jsonObject = WxbHttpComponent.getInstance().getMediaFansList(1, "", 1, "");
                    } else if (type == EXPAND_PERSONAL_TYPE) {
                        jsonObject = WxbHttpComponent.getInstance().getExpandFansList(1, "", "", "", "grh");
                    } else {
                        jsonObject = WxbHttpComponent.getInstance().getAdsdocList(1, "", "", "");
                    }
                    int ret;
                    // A reply without errcode counts as -1, so it takes the failure branch.
                    if (jsonObject.has("errcode")) {
                        ret = jsonObject.getInt("errcode");
                    } else {
                        ret = -1;
                    }
                    if (ret == 0) {
                        final JSONArray array = jsonObject.getJSONArray("data");
                        // Views may only be touched on the main thread, so the result is posted to
                        // a Handler on the main looper.
                        Handler mHandler = new Handler(Looper.getMainLooper());   //在主线程中执行
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty data array shows the placeholder; otherwise a new empty
                                // list goes to setAdapter, which fills it.
                                if (array.length() == 0) {
                                    llNoAccount.setVisibility(View.VISIBLE);
                                    llContent.setVisibility(View.GONE);
                                } else {
                                    fragments = new ArrayList<>();
                                    setAdapter(fragments, type);
                                }
                                dialog.hideIndicator();
                            }
                        });
                    } else {
                        // For message "x" and errcode 5 the toast reads "x-5"; with no message the
                        // default text is used, and a missing errcode gives the suffix "-1".
                        final String msg = (jsonObject.has("message") ? jsonObject.getString("message") : "获取失败") + "-" + ret;
                        Handler mHandler = new Handler(Looper.getMainLooper());   //在主线程中执行
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                ToastUtils.showToast(ExpandFansActivity.this, msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            ToastUtils.showToast(ExpandFansActivity.this, "获取失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Appends the new fragments to the list it is given, so callers always pass a new empty list;
     * each call replaces the pager's adapter and shows the content layout. Modes 0, 2 and 3 get
     * seven tabs, other values get three; for example tab 2 in mode 0 creates a fragment with
     * state "10".
     */
    public void setAdapter(List<Fragment> fragments, int type) {
        llContent.setVisibility(View.VISIBLE);
        llNoAccount.setVisibility(View.GONE);
        if (type == EXPAND_TYPE || type == EXPAND_PERSONAL_TYPE || type == EXPAND_DOC_TYPE) {
            for (int i = 0; i < expandList.length; i++) {
                SingleExpandAccountFragment fragment = SingleExpandAccountFragment.newInstance(states_expand[i], type);
                fragments.add(fragment);
            }
            // Fragments, labels and the support FragmentManager go to the adapter together; label
            // i titles fragment i.
            vpAdapter = new ExpandAccountAdapter(fragments, expandList, getSupportFragmentManager(), this);
            viewpager.setAdapter(vpAdapter);
            // setupWithViewPager rebuilds the tabs from the adapter, which is why the custom views
            // are set afterwards.
            tabLayout.setupWithViewPager(viewpager);
        } else {
            for (int i = 0; i < mediaList.length; i++) {
                SingleExpandAccountFragment fragment = SingleExpandAccountFragment.newInstance(states_media[i], type);
                fragments.add(fragment);
            }
            vpAdapter = new ExpandAccountAdapter(fragments, mediaList, getSupportFragmentManager(), this);
            viewpager.setAdapter(vpAdapter);
            tabLayout.setupWithViewPager(viewpager);
            tabLayout.setTabMode(1);//MODE_FIXED：选项卡固定，不滚动
        }

        // Each tab gets the adapter's custom view for its index; a null tab is skipped.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) tab.setCustomView(vpAdapter.getTabView(i));
        }
        // Always starts on the first tab after a rebuild, whatever tab was showing before.
        viewpager.setCurrentItem(0);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager to the tapped tab with smooth scrolling.
                viewpager.setCurrentItem(tab.getPosition(), true);
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.gobal_color));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // 设置取消选择的选项卡字体颜色
                TextView tv = (TextView) tab.getCustomView();
                // Gives the tab being left this color; the text view is the custom view set above.
                tv.setTextColor(getResources().getColor(R.color.material_chose_ok));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab only logs its position.
                int tabPosition = tab.getPosition();
                Log.e("===onTabReselected===", tabPosition + "");

            }
        });
    }

    /**
     * Binds the views used across the activity and routes the add button by type.
     */
    private void initView() {
        llNoAccount = (LinearLayout) findViewById(R.id.ll_data_nocontent);
        llContent = (LinearLayout) findViewById(R.id.ll_expand_content);
        tvAddAccount = (TextView) findViewById(R.id.btn_attention);
        tvNoAccount = (TextView) findViewById(R.id.tv_nofans_content);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_discover);
        viewpager = (ViewPager) findViewById(R.id.vp_discover);

        tvAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 adds a public-account entry, mode 2 opens personal-account settings, mode
                // 1 shows the login hint, and anything else opens the copy editor.
                if (type == EXPAND_TYPE) {
                    Intent intent = new Intent(ExpandFansActivity.this, AddExpandAccountActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                } else if (type == EXPAND_PERSONAL_TYPE) {
                    Intent intent = new Intent(ExpandFansActivity.this, ExpandSettingActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                } else if (type == MEDIA_TYPE) {
                    showAddMediaTips();
                } else {
                    Intent intent = new Intent(ExpandFansActivity.this, ExpandDocSettingActivity.class);
                    // The document editor receives the type under the "add" key, not "type".
                    intent.putExtra("add", type);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Modes 0, 2 and 3 get help (id 20) and add (id 10); other values get help (3), blacklist
        // (1) and add (2). onOptionsItemSelected dispatches on these ids.
        if (type == EXPAND_TYPE || type == EXPAND_PERSONAL_TYPE || type == EXPAND_DOC_TYPE) {
            menu.add(0, 20, 0, null).setIcon(R.mipmap.icon_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, 10, 0, null).setIcon(R.mipmap.icon_arc_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        } else {
            menu.add(0, 3, 0, null).setIcon(R.mipmap.icon_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, 1, 0, null).setIcon(R.mipmap.icon_black).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, 2, 0, null).setIcon(R.mipmap.icon_arc_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up button closes the screen.
            case android.R.id.home:
                finish();
                break;
            // Help page for the order-taking mode.
            case 3:
                Intent helpIntent = new Intent(ExpandFansActivity.this, HelpDetailsActivity.class);
                helpIntent.putExtra("title", "接单操作帮助");
                helpIntent.putExtra("url", "https://m.vendor.example/index/helpsell");
                startActivity(helpIntent);
                break;
            // Logs an analytics event, then opens the blacklist screen.
            case 1:
                MobclickAgent.onEvent(this, "AdvertisingMainBlackList");
                Intent blackListIntent = new Intent(this, BlackListActivity.class);
                startActivityForResult(blackListIntent, 30);
                break;
            case 20://帮助中心
                Intent intent1 = new Intent(ExpandFansActivity.this, HelpDetailsActivity.class);
                String url;
                // Help title and page depend on the mode; any mode other than 0 and 2 gets the
                // copy-distribution help.
                if (type == EXPAND_TYPE) {
                    url = "https://m.vendor.example/index/helpbuy";
                    intent1.putExtra("title", "公众号涨粉操作帮助");
                } else if (type == EXPAND_PERSONAL_TYPE) {
                    url = "https://m.vendor.example/index/helpperson";
                    intent1.putExtra("title", "个人号涨粉操作帮助");
                } else {
                    url = "https://m.vendor.example/index/helpdistribute";
                    intent1.putExtra("title", "派单文案操作帮助");
                }
                intent1.putExtra("url", url);
                startActivity(intent1);
                break;
            case 2:
                showAddMediaTips();
                break;
            // Only mode 0 waits for a result with request 10, which onActivityResult answers by
            // rebuilding the tabs; mode 2 starts without a result.
            case 10:
                MobclickAgent.onEvent(ExpandFansActivity.this, "AddIncreasingAccountNumber");
                if (type == EXPAND_TYPE) {
                    Intent intent = new Intent(ExpandFansActivity.this, AddExpandAccountActivity.class);
                    intent.putExtra("type", type);
                    startActivityForResult(intent, 10);
                } else if (type == EXPAND_PERSONAL_TYPE) {
                    Intent intent = new Intent(ExpandFansActivity.this, ExpandSettingActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                } else {//新建前删除本地保存的所有 MediaAccountEntity
                    // A database failure is only logged; the editor still opens.
                    try {
                        List<MediaAccountEntity> list = DBHelper.getHelper(this).getMediaAccountEntityDao().queryForAll();
                        // Deletes only when there is at least one stored row.
                        if (list != null && list.size() > 0) {
                            DBHelper.getHelper(this).getMediaAccountEntityDao().delete(list);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(ExpandFansActivity.this, ExpandDocSettingActivity.class);
                    intent.putExtra("add", type);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Confirm opens AccountActivity with request 100, whose OK result reruns judgeHasAccount;
     * cancel does nothing.
     */
    private void showAddMediaTips() {
        ConfirmAlertDialog.showNotice(this, "提示", "请登录粉丝数量大于2000的公众号,登录成功后该公众号将出现在接单列表", "去登录", "取消", new ConfirmAlertDialog.SureCallback() {
            @Override
            public void exec() throws IOException {
                Intent it = new Intent(ExpandFansActivity.this, AccountActivity.class);
                it.putExtra("ADD_ACCOUNT", AccountActivity.Caller_Main);
                startActivityForResult(it, 100);
            }
        }, new ConfirmAlertDialog.CancleCallback() {
            @Override
            public void exec() throws IOException {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the screen unchanged.
        if (resultCode == RESULT_OK) {
            // Requests 10 and 20 rebuild the tabs without fetching again.
            if (requestCode == 10)
                setAdapter(new ArrayList<Fragment>(), type);
            if (requestCode == 20)
                setAdapter(new ArrayList<Fragment>(), type);
            // Request 100 repeats the full check, since the placeholder may need to give way to
            // tabs once an account exists.
            if (requestCode == 100) {
                judgeHasAccount();
            }
        }
    }

    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Inner class so it can call setAdapter with the activity's type; either action rebuilds every
     * tab from new fragments.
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
