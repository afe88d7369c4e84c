/*
 * Multi-account inbox (side menu rl_account_msg after the 微小宝 login; a push of type 4 opens it
 * too): every official account stored on the phone with the time of its newest fan message and a
 * mark when it has unread ones (AccountMessageAdapter). Accounts authorized to the 微小宝 platform
 * (getMpWechatList) and verified are asked through the backend (getAccountMessageAction: newest
 * last_message.msg_create_time, sum of new_messages_count); the others are read from the
 * messages stored by the MP session (table message, to_uin = the account's uin). The result is
 * kept in the account row (msg_new_time, has_new_msg) and the list sorted newest first. A tap
 * opens FansMessageActivity with that account and clears its mark. Refreshed on every onResume
 * and on the NOTIFY_NEW_MESSAGE broadcast.
 */
package com.solvevex.weixiaobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.AccountMessageAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Message;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountMessageActivity extends BaseActivity {

    private ListView lvAccount;
    private TextView tvEmpty;
    private AccountMessageAdapter adapter;
    private List<Account> accounts = new ArrayList<Account>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_account_message);
        setTitle(R.string.tab_account_msg_title);
        lvAccount = (ListView) findViewById(R.id.lv_account_msg);
        tvEmpty = (TextView) findViewById(R.id.tv_account_msg_empty);
        lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Account account = accounts.get(position);
                if (account.getHasNewMsg() == 1) {
                    account.setHasNewMsg(0);
                    save(account);
                    adapter.notifyDataSetChanged();
                }
                Intent intent = new Intent(AccountMessageActivity.this, FansMessageActivity.class);
                intent.putExtra("account", account);
                startActivity(intent);
            }
        });
        registerReceiver(newMessageReceiver, new IntentFilter("NOTIFY_NEW_MESSAGE"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(newMessageReceiver);
    }

    private void refresh() {
        try {
            accounts = DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().queryBuilder()
                    .orderBy("account_id", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            accounts = new ArrayList<Account>();
        }
        final ArrayList<JSONObject> authorList = new ArrayList<JSONObject>();
        showList(authorList);
        if (accounts.isEmpty()) {
            return;
        }
        final List<Account> current = accounts;
        WxbHttpComponent.getInstance().getMpWechatList(new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray data = jsonObject.optJSONArray("data");
                    for (int i = 0; jsonObject.optInt("errcode", -1) == 0 && data != null && i < data.length(); i++) {
                        authorList.add(data.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != accounts || isFinishing()) {
                            return;
                        }
                        showList(authorList);
                        for (Account account : current) {
                            if (account.getIsWxVerify() != 0 && isAuthorized(authorList, account)) {
                                loadAuthorMessage(account);
                            } else {
                                loadLocalMessage(account);
                            }
                        }
                    }
                });
            }
        });
    }

    private void showList(ArrayList<JSONObject> authorList) {
        sortByTime();
        adapter = new AccountMessageAdapter(accounts, this, authorList, 1);
        lvAccount.setAdapter(adapter);
        tvEmpty.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static boolean isAuthorized(List<JSONObject> authorList, Account account) {
        for (JSONObject item : authorList) {
            if (item.optString("wx_origin_id").equals(account.getOriginalUsername())) {
                return true;
            }
        }
        return false;
    }

    /** Newest message and unread mark from the messages the MP session stored. */
    private void loadLocalMessage(Account account) {
        if (account.getToUin() == null) {
            return;
        }
        try {
            Message newest = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().queryBuilder()
                    .orderBy("date_time", false).where().eq("to_uin", account.getToUin()).queryForFirst();
            long unread = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().queryBuilder()
                    .where().eq("to_uin", account.getToUin()).and().gt("new_number", 0).countOf();
            if (newest != null) {
                update(account, newest.getDateTime(), unread > 0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Newest message and unread count of an authorized account, from the backend. */
    private void loadAuthorMessage(final Account account) {
        WxbHttpComponent.getInstance().getAccountMessageAction(account.getOriginalUsername(), "", "",
                new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.optInt("errcode", -1) != 0) {
                                return;
                            }
                            JSONArray data = jsonObject.optJSONArray("data");
                            int newest = 0;
                            int unread = 0;
                            for (int i = 0; data != null && i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);
                                unread += item.optInt("new_messages_count", 0);
                                JSONObject last = item.optJSONObject("last_message");
                                if (last != null) {
                                    newest = Math.max(newest, last.optInt("msg_create_time", 0));
                                }
                            }
                            final int time = newest;
                            final boolean hasNew = unread > 0;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (time > 0) {
                                        update(account, time, hasNew);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new WxbHttpComponent.NoWebHttpCallback() {
                    @Override
                    public void exec() throws IOException {
                        // offline: the stored time and mark stay
                    }
                });
    }

    private void update(Account account, int time, boolean hasNew) {
        if (account.getMsgNewTime() == time && (account.getHasNewMsg() == 1) == hasNew) {
            return;
        }
        account.setMsgNewTime(time);
        account.setHasNewMsg(hasNew ? 1 : 0);
        save(account);
        if (isFinishing()) {
            return;
        }
        sortByTime();
        adapter.notifyDataSetChanged();
    }

    private void save(Account account) {
        try {
            DBHelper.getHelper(MyApplication.getMyContext()).getAccountDao().update(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void sortByTime() {
        Collections.sort(accounts, new Comparator<Account>() {
            @Override
            public int compare(Account a, Account b) {
                return b.getMsgNewTime() - a.getMsgNewTime();
            }
        });
    }
}
