/*
 * Lists account nicknames that need notification attention in a ListView. Every stored Account is
 * read with ORMLite through DBHelper; an account with no Notification row whose fake_id equals its
 * original username adds its nickname to a comma-joined string, which is split into the adapter's
 * items. A non-empty "notify_error" value in SPUtils replaces that list.
 */
package com.solvevex.weixiaobao.newfunc;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.ErrorNotifyAdapter;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Notification;
import com.solvevex.weixiaobao.utils.SPUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 用于展示开启通知消息错误的界面
 */
public class NotifyStateActivity extends BaseActivity {
    TextView tvState, tvTip;
    ListView lvNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_state);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // 显示返回图标
            ab.setDisplayHomeAsUpEnabled(true);
        }
        if (ab != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ab.setElevation(0);
        }

        initView();
    }

    private void initView() {
        lvNotify = findViewById(R.id.lv_state_notify);

        String notifys[];
        try {
            // The false flag sorts by account_id in descending order, which sets the order of the
            // nicknames in the list.
            List<Account> accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryBuilder().orderBy("account_id", false).query();
            StringBuilder cot = new StringBuilder();
            for (int i = 0; i < accounts.size(); i++) {
                List<Notification> data = DBHelper.getHelper(MyApplication.getMyContext()).getNotificationDao().queryBuilder().where().eq("fake_id", accounts.get(i).getOriginalUsername()).query();
                // Only accounts with no matching notification row are collected.
                if (data.size() == 0) {
                    cot.append(accounts.get(i).getNickName() + ",");
                }
            }
            // For "a,b," split gives ["a","b"], since trailing empty strings are dropped. If no
            // account is collected, the list is given no items.
            notifys = cot.length() == 0 ? new String[0] : cot.toString().split(",");
            lvNotify.setAdapter(new ErrorNotifyAdapter(notifys, this));

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs after the database list and, when the stored value is non-empty, swaps in a new
        // adapter built from it. An empty or absent value keeps the database list.
        if (SPUtils.contains(NotifyStateActivity.this, "notify_error")) {
            String cot = (String) SPUtils.get(NotifyStateActivity.this, "notify_error", "");
            if (!"".equals(cot)) {
                notifys = cot.split(",");
                lvNotify.setAdapter(new ErrorNotifyAdapter(notifys, this));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu exists but has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:

        }
        // Reports every item as handled, so the superclass never sees menu events.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WHQDTZCKYY");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WHQDTZCKYY");
        MobclickAgent.onPause(this);
    }
}
