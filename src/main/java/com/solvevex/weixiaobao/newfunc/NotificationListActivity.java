/*
 * The WeChat system notices of one official account (opened from AccountNotificationActivity with
 * the account's original id as extra "account"), newest first, read from the local notification
 * table that MyApplication.getNotificationList fills after an MP login.
 */
package com.solvevex.weixiaobao.newfunc;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.NotificationAdapter;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Notification;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotificationListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        setTitle("通知消息");
        ListView lvNotification = (ListView) findViewById(R.id.lv_notification_list);
        TextView tvEmpty = (TextView) findViewById(R.id.tv_notification_empty);
        List<Notification> data = new ArrayList<Notification>();
        String account = getIntent().getStringExtra("account");
        if (account != null) {
            try {
                data = DBHelper.getHelper(MyApplication.getMyContext()).getNotificationDao().queryBuilder()
                        .orderBy("date_time", false).where().eq("fake_id", account).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        lvNotification.setAdapter(new NotificationAdapter(data, this));
        tvEmpty.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
