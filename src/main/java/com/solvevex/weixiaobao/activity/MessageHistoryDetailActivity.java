/*
 * Shows one fan's message history for the current account, twenty rows per page, oldest first.
 * onCreate reads the "nick_name" and "id" extras set by MessageHistoryActivity, uses the nick name
 * as the title and the id as the fan filter, builds the adapter with it, loads page 1 and attaches
 * the pull listeners. loadMsgData and the refresh listener share the page counter: pull-down
 * resets it to 1 and pull-up moves it forward by one.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ChatMsgHistoryAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.FakeMessage;
import com.solvevex.weixiaobao.utils.FaceConversionUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageHistoryDetailActivity extends BaseActivity {

    PullToRefreshListView lvMessagesList;
    ChatMsgHistoryAdapter messagesAdapter;
    TextView tvNoData;
    private List<FakeMessage> data;
    private int pageSize = 20;
    int page = 1;
    /**
     * Fake id of the fan from the "id" extra. It filters every query and is also passed to the
     * adapter.
     */
    private String fansId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_message);
        lvMessagesList = (PullToRefreshListView) findViewById(R.id.plv_messages_list);
        tvNoData = (TextView) findViewById(R.id.tv_load_more);
        // Called before the adapter is built or any rows are loaded.
        FaceConversionUtil.getInstace().getFileText(getApplication());

        setTitle(getIntent().getStringExtra("nick_name"));

        fansId = getIntent().getStringExtra("id");
        messagesAdapter = new ChatMsgHistoryAdapter(this, new ArrayList<FakeMessage>(), fansId);
        lvMessagesList.setAdapter(messagesAdapter);
        loadMsgData(page);
        pulltoRefresh();
    }

    public void loadMsgData(int page) {
        try {
            // For example, page 2 starts at (2 - 1) * 20 = 20 and reads rows 20 to 39.
            long startPos = (page - 1) * pageSize;
            Account acc = WebchatComponent.getCurrentAccountInfo();
            if (acc != null) {
                // Rows must match both the account's toUin and fansId, ordered by date_time
                // ascending. A null toUin gives an empty list instead of a query.
                if (acc.getToUin() != null)
                    data = DBHelper.getHelper(MyApplication.getMyContext()).getFakeMessageDao()
                            .queryBuilder().orderBy("date_time", true)
                            .offset(startPos).limit((long) pageSize)
                            .where()
                            .eq("to_uin", acc.getToUin())
                            .and()
                            .eq("fake_id", fansId)
                            .query();
                else
                    data = new ArrayList<>();

                // Stops the pull indicator 300 ms later on every load, even when nothing was
                // found.
                lvMessagesList.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        lvMessagesList.onRefreshComplete();
                    }
                }, 300);
                // Only an empty first page shows the no-data text. An empty later page leaves the
                // rows already shown in place.
                if (data.size() > 0) {
                    tvNoData.setVisibility(View.GONE);
                    if (page == 1) {
                        messagesAdapter.addAllData(data);
                    } else {
                        messagesAdapter.add(data);
                    }
                } else {
                    if (page == 1)
                        tvNoData.setVisibility(View.VISIBLE);
                    else
                        this.page = page - 1;
                }
            } else {
                tvNoData.setVisibility(View.VISIBLE);
                lvMessagesList.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        lvMessagesList.onRefreshComplete();
                    }
                }, 300);
            }
        } catch (SQLException e) {
            // A failed query is printed, the pull indicator is stopped, and the list keeps its
            // current rows.
            e.printStackTrace();
            lvMessagesList.postDelayed(new Runnable() {

                @Override
                public void run() {
                    lvMessagesList.onRefreshComplete();
                }
            }, 300);
        }
    }

    private void pulltoRefresh() {
        // 你可以通过如下的方法设置上拉和下拉都能刷新
        lvMessagesList.setMode(PullToRefreshBase.Mode.BOTH);
        lvMessagesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 当用户下拉的时候就会执行这个方法
                page = 1;
                loadMsgData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 当用户上提的时候就会执行这个方法
                page += 1;
                loadMsgData(page);
            }
        });

    }
}
