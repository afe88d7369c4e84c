/*
 * Lists the locally stored accounts that have notifications and opens one account's notification
 * list when its row is tapped. onCreate loads all accounts from the database, newest account_id
 * first, and collects into cot the original usernames that have no Notification rows whose fake_id
 * matches; a tip banner shows how many there are. onResume removes those names from accounts and
 * gives the rest to AccountNotifyAdapter, so a list position is also an index into accounts for
 * the item click. sethasReaded writes a newNumber of 1 over a value of 0 on one account's
 * notifications. The menu action applies it to every listed account and rebuilds the list.
 */
package com.solvevex.weixiaobao.newfunc;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.AccountNotifyAdapter;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Notification;

import java.sql.SQLException;
import java.util.List;

public class AccountNotificationActivity extends BaseActivity {
    ListView lvNotify;
    TextView tvTip;
    TextView tvState;
    List<Notification> data;
    /**
     * Shared by the adapter, the item click and the menu action, so it must stay the same list the
     * adapter shows.
     */
    List<Account> accounts = null;
    /**
     * Comma-terminated usernames, for example "u1,u2,"; split(",") drops the trailing empty piece
     * and gives 2.
     */
    private String cot = "";
    private RelativeLayout tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_notification);
        initView();
        StringBuilder cots = new StringBuilder();
        try {
            accounts = DBHelper
                    .getHelper(MyApplication.getMyContext())
                    .getAccountDao().queryBuilder().orderBy("account_id", false).query();
            // One notification query per account; an account is appended only when its query
            // returns zero rows.
            for (int i = 0; i < accounts.size(); i++) {
                if (DBHelper.getHelper(MyApplication.getMyContext())
                        .getNotificationDao().queryBuilder().where().eq("fake_id", accounts.get(i).getOriginalUsername()).query().size() == 0) {
                    cots.append(accounts.get(i).getOriginalUsername() + ",");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        cot = cots.toString();
        // With "u1,u2," the banner reports 2 accounts; with no such account cot stays empty and
        // the banner is hidden.
        if (!"".equals(cot)) {
            tip.setVisibility(View.VISIBLE);
            tvTip.setText("您有" + cot.split(",").length + "个公众号未获取到通知");
        } else {
            tip.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取本地数据
        try {

            if (!"".equals(cot)) {
                String[] cots = cot.split(",");
                // Compares every account with every collected username and removes the matching
                // accounts, so only accounts with notifications reach the adapter.
                for (int j = 0; j < accounts.size(); j++) {
                    for (int i = 0; i < cots.length; i++) {
                        if (cots[i].equals(accounts.get(j).getOriginalUsername())) {
                            accounts.remove(accounts.get(j));
                        }
                    }
                }
            }
            // The adapter receives the filtered list itself, which keeps row positions equal to
            // accounts indexes.
            lvNotify.setAdapter(new AccountNotifyAdapter(accounts, this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Opens the analytics page that onPause closes with the same name.
        MobclickAgent.onPageStart("GZHTZzhongxin");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GZHTZzhongxin");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        this.lvNotify = (ListView) findViewById(R.id.lv_account_notify);
        this.tvTip = (TextView) findViewById(R.id.tv_notify_tip);
        this.tvState = (TextView) findViewById(R.id.tv_search_notify);
        this.tip = (RelativeLayout) findViewById(R.id.ll_search_account_up);
        tvState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountNotificationActivity.this, NotifyStateActivity.class));
            }
        });

        lvNotify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AccountNotificationActivity.this, NotificationListActivity.class);
                // Passes the tapped account's original username under the key "account", then
                // updates its notification rows before the new screen starts.
                intent.putExtra("account", accounts.get(position).getOriginalUsername());
                sethasReaded(accounts.get(position));
                startActivity(intent);

            }
        });
    }

    /**
     * Queries by the same fake_id key as onCreate and saves only rows whose newNumber is 0; rows
     * holding any other value are left unchanged, and SQL errors are printed and swallowed.
     */
    private void sethasReaded(Account account) {
        try {
            List<Notification> data = DBHelper
                    .getHelper(MyApplication.getMyContext())
                    .getNotificationDao().queryBuilder().where().eq("fake_id", account.getOriginalUsername()).query();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getNewNumber() == 0) {
                    data.get(i).setNewNumber(1);
                    DBHelper
                            .getHelper(MyApplication.getMyContext())
                            .getNotificationDao().createOrUpdate(data.get(i));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 应用顶部右侧添加全标已读按钮
        menu.add(Menu.NONE, 10, Menu.NONE, "全标已读").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Any item other than home, including the id-10 menu entry, lands here.
            default:
                for (int i = 0; i < accounts.size(); i++) {
                    sethasReaded(accounts.get(i));
                }
                try {
                    // Reloads the full account list because the earlier list was pruned; the same
                    // cot from onCreate is reused for filtering rather than recomputed.
                    accounts = DBHelper
                            .getHelper(MyApplication.getMyContext())
                            .getAccountDao().queryBuilder().orderBy("account_id", false).query();
                    if (!"".equals(cot)) {
                        String[] cots = cot.split(",");
                        for (int j = 0; j < accounts.size(); j++) {
                            for (int i = 0; i < cots.length; i++) {
                                if (cots[i].equals(accounts.get(j).getOriginalUsername())) {
                                    accounts.remove(accounts.get(j));
                                }
                            }
                        }
                    }
                    lvNotify.setAdapter(new AccountNotifyAdapter(accounts, this));
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                break;


        }
        return true;
    }

}
