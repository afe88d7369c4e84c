/*
 * Shows the current account's saved messages as a paged list of twenty rows per page, read from
 * the local message table through the DB helper's DAO. onCreate builds the pull-to-refresh list,
 * loads page 1 and connects both pull directions to loadMsgData, which shares the page counter
 * with the refresh listener. Tapping a row opens MessageHistoryDetailActivity with that row's fake
 * id and nick name. The toolbar has a confirm dialog that switches the account's openCurrentMsg
 * flag between 1 and 2 in the database, and a button that opens SaveMessageListActivity.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.MessagesAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.func.SaveMessageListActivity;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageHistoryActivity extends BaseActivity {

    PullToRefreshListView lvMessagesList;
    MessagesAdapter messagesAdapter;
    TextView tvNoData;
    private List<Message> data;
    /**
     * Rows per page. Together with page it sets the query window, so changing it changes both the
     * offset and the limit.
     */
    private int pageSize = 20;

    /**
     * One-based page number. Pull-down resets it to 1 and pull-up increments it before loadMsgData
     * runs.
     */
    int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_message);
        lvMessagesList = (PullToRefreshListView) findViewById(R.id.plv_messages_list);
        tvNoData = (TextView) findViewById(R.id.tv_load_more);
        // The adapter starts empty, and rows reach it only through loadMsgData.
        messagesAdapter = new MessagesAdapter(new ArrayList<Message>(), MyApplication.getMyContext(), false);
        lvMessagesList.setAdapter(messagesAdapter);
        // Page 1 is loaded before the refresh listener is attached, so the first screen does not
        // wait for a pull.
        loadMsgData(page);
        pulltoRefresh();
        lvMessagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(MessageHistoryActivity.this, MessageHistoryDetailActivity.class);
                // The row's ViewHolder comes from the view's tag. The detail screen gets the fake
                // id as a string under "id" and the nick name under "nick_name", the keys
                // MessageHistoryDetailActivity reads. A row with no tag starts nothing.
                MessagesAdapter.ViewHolder viewHolder = (MessagesAdapter.ViewHolder) view.getTag();
                if (null != viewHolder) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", String.valueOf(viewHolder.hmData.getFakeId()));
                    bundle.putString("nick_name", viewHolder.hmData.getNickName());
                    it.putExtras(bundle);
                    startActivity(it);
                }
            }
        });
    }

    /**
     * Runs the query on the calling thread and passes the rows to the adapter. A SQLException is
     * only printed, and the list and the no-data text stay as they were.
     */
    public void loadMsgData(int page) {
        try {
            // Offset of the first row on the page. For example, page 3 gives (3 - 1) * 20 = 40, so
            // rows 40 to 59 are read.
            long startPos = (page - 1) * pageSize;
            Account acc = WebchatComponent.getCurrentAccountInfo();
            if (acc != null) {
                String toUin = null;

                if (acc != null)
                    toUin = acc.getToUin();
                if (acc != null)
                    data = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao()
                            .queryBuilder().orderBy("msg_id", false)
                            .offset(startPos).limit((long) pageSize)
                            .where()
                            .eq("to_uin", acc.getFakeId())
                            .query();
                else
                    data = new ArrayList<>();

                // Reads up to pageSize rows whose to_uin equals the account's toUin, highest
                // msg_id first. When toUin is null, data is set to an empty list, so the size
                // check below still has a list to test.
                if (toUin != null)
                    data = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao()
                            .queryBuilder().orderBy("msg_id", false)
                            .offset(startPos).limit((long) pageSize)
                            .where()
                            .eq("to_uin", toUin)
                            .query();
                else
                    data = new ArrayList<>();

                // Ends the pull indicator 300 ms after every load: the first load from onCreate,
                // pull loads, and loads that return no rows.
                lvMessagesList.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        lvMessagesList.onRefreshComplete();
                    }
                }, 300);
                // Page 1 rows go through addAllData and later pages through add. An empty later
                // page leaves the no-data text hidden, so rows already shown stay visible; only an
                // empty first page shows it.
                if (data.size() > 0) {
                    tvNoData.setVisibility(View.GONE);
                    if (page == 1) {
                        messagesAdapter.addAllData(data);
                    }
                    else {
                        messagesAdapter.add(data);
                    }
                } else {
                    if (page == 1)
                        tvNoData.setVisibility(View.VISIBLE);
                }
            } else {
                // With no current account, nothing is queried and the no-data text is shown.
                tvNoData.setVisibility(View.VISIBLE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void pulltoRefresh() {
        // 你可以通过如下的方法设置上拉和下拉都能刷新
        lvMessagesList.setMode(PullToRefreshBase.Mode.BOTH);
        // The listener and loadMsgData share the page field, so the value set here is the one the
        // next pull builds on.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 10 and 20 are matched in onOptionsItemSelected. Both items have empty titles
        // and show only their icons.
        MenuItem settingItem = menu.add(Menu.NONE, 10, 0, "");
        settingItem.setIcon(R.mipmap.ic_choose_setting).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem savedListItem = menu.add(Menu.NONE, 20, 0, "");
        savedListItem.setIcon(R.mipmap.menu_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 10:
                // The account is read from the database here, while loadMsgData uses
                // getCurrentAccountInfo. With no account, the tap does nothing.
                final Account ac = WebchatComponent.getCurrentAccountInfoFromDB();
                if (ac != null) {
                    // A flag of 1 counts as on, and the dialog offers to switch it off. Any other
                    // value offers to switch it on.
                    if (ac.getOpenCurrentMsg() == 1) {
                        ConfirmAlertDialog.showNotice(MessageHistoryActivity.this, "提示", "最近消息可帮您永久保留粉丝发来的多媒体消息，开启后在小宝上收到的多媒体消息将自动被收藏，确认是否关闭该功能？", "关闭", "取消", new ConfirmAlertDialog.SureCallback() {
                            @Override
                            public void exec() throws Exception {
                                try {
                                    // The account is looked up again by original_username and the
                                    // first match is updated, so the saved row comes from the
                                    // table and not from ac. With no match, nothing is written,
                                    // and a SQLException is only printed.
                                    List<Account> list = DBHelper
                                            .getHelper(MyApplication.getMyContext())
                                            .getAccountDao()
                                            .queryForEq(
                                                    "original_username",
                                                    ac.getOriginalUsername());
                                    if (list.size() > 0) {
                                        Account account = list.get(0);
                                        // 2 marks the feature as off; the other branch stores 1
                                        // for on.
                                        account.setOpenCurrentMsg(2);
                                        DBHelper.getHelper(MyApplication.getMyContext())
                                                .getAccountDao().createOrUpdate(
                                                account);
                                    }
                                } catch (SQLException se) {
                                    se.printStackTrace();
                                }
                            }
                        }, new ConfirmAlertDialog.CancleCallback() {
                            @Override
                            public void exec() throws Exception {

                            }
                        });
                    } else {
                        ConfirmAlertDialog.showNotice(MessageHistoryActivity.this, "提示", "最近消息可帮您永久保留粉丝发来的多媒体消息，开启后在小宝上收到的多媒体消息将自动被收藏，确认是否开启该功能？", "开启", "取消", new ConfirmAlertDialog.SureCallback() {
                            @Override
                            public void exec() throws Exception {
                                try {
                                    List<Account> list = DBHelper
                                            .getHelper(MyApplication.getMyContext())
                                            .getAccountDao()
                                            .queryForEq(
                                                    "original_username",
                                                    ac.getOriginalUsername());
                                    if (list.size() > 0) {
                                        Account account = list.get(0);
                                        account.setOpenCurrentMsg(1);
                                        DBHelper.getHelper(MyApplication.getMyContext())
                                                .getAccountDao().createOrUpdate(
                                                account);
                                    }
                                } catch (SQLException se) {
                                    se.printStackTrace();
                                }
                            }
                        }, new ConfirmAlertDialog.CancleCallback() {
                            @Override
                            public void exec() throws Exception {

                            }
                        });
                    }
                }
                break;
            case 20:
                startActivity(new Intent(MessageHistoryActivity.this, SaveMessageListActivity.class));
                break;
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        // Ids 10 and 20 break out of the switch and still reach the superclass; only home returns
        // early, after finish.
        return super.onOptionsItemSelected(item);
    }

}
