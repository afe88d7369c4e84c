/*
 * Shows the media accounts stored in the local table, newest _id first, with their count and the
 * sum of their average reads. A long press asks for confirmation, then deletes the account from
 * the database and the list and broadcasts "ADD_MEDIA_ACCOUNT". The confirm button broadcasts
 * "SURE_SELECT_ACCOUNT" with ids, names, count, total reads and the min and max averages, then
 * closes. ButterKnife binds the views and the click handler.
 */
package com.solvevex.weixiaobao.advert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.SelectedAccountAdapter;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.MediaAccountEntity;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class SelectedMediaAccountsActivity extends BaseActivity {

    @Bind(R.id.lv_selected_account)
    ListView lvMessagesList;
    @Bind(R.id.tv_selected_account)
    TextView tvSelectedAccount;
    @Bind(R.id.tv_account_num)
    TextView tvAccountNum;
    private SelectedAccountAdapter adapter;
    List<MediaAccountEntity> data;
    /**
     * Total of getIdx1_read_num_avg over data, rebuilt by every showStatus call and sent with the
     * confirm broadcast.
     */
    private long readNums = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selected_media_accounts);
        ButterKnife.bind(this);
        try {
            // Sorting by "_id" descending lists the newest rows first; if the query throws, data
            // stays null, no adapter is set and the confirm broadcast carries no extras.
            data = DBHelper.getHelper(this).getMediaAccountEntityDao().queryBuilder().orderBy("_id", false).query();
            loadMsgData();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        lvMessagesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                dialogUtil.showNotice(SelectedMediaAccountsActivity.this, "确定", "确定要删除改该公众号吗？",
                        new dialogUtil.Callback() {
                            @Override
                            public void exec() throws IOException {
                                try {
                                    // position indexes data directly because the adapter wraps the
                                    // same list; removing it from that list keeps the adapter in
                                    // step before notifyDataSetChanged.
                                    MediaAccountEntity accountEntity = data.get(position);
                                    DBHelper.getHelper(SelectedMediaAccountsActivity.this).getMediaAccountEntityDao().delete(accountEntity);
                                    data.remove(accountEntity);
                                    sendBroadcast(new Intent("ADD_MEDIA_ACCOUNT"));
                                    adapter.notifyDataSetChanged();
                                    showStatus();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                return false;
            }
        });

    }

    public void loadMsgData() {
        // The adapter and labels are set only for a non-empty list; an empty one leaves the
        // layout's default text.
        if (data != null && data.size() > 0) {
            showStatus();
            adapter = new SelectedAccountAdapter(this, data);
            lvMessagesList.setAdapter(adapter);

        }

    }

    private void showStatus() {
        // Reset first so repeated calls don't accumulate; example: averages 1200 and 800 give a
        // total of 2000 and a label count of 2.
        readNums = 0l;
        tvAccountNum.setText("确定选号(" + data.size() + ")");
        for (int i = 0; i < data.size(); i++) {
            MediaAccountEntity accountEntity = data.get(i);
            readNums += accountEntity.getIdx1_read_num_avg();
        }
        tvSelectedAccount.setText("预估总阅读：" + readNums);
    }

    @OnClick(R.id.tv_account_num)
    public void onClick() {
        StringBuilder idsb = new StringBuilder();
        StringBuilder namesb = new StringBuilder();
        Intent intent= new Intent("SURE_SELECT_ACCOUNT");
        if (data != null && data.size() > 0) {

            // Min and max start from the first item; example: averages 300, 500 and 200 give min
            // 200 and max 500.
            int max = data.get(0).getIdx1_read_num_avg();
            int min = data.get(0).getIdx1_read_num_avg();
            for (int i = 0; i < data.size(); i++) {
                MediaAccountEntity accountEntity = data.get(i);
                int avg = accountEntity.getIdx1_read_num_avg();
                idsb.append(accountEntity.getRaw_id() + ",");
                namesb.append(accountEntity.getWx_name() + "、");
                if(avg>max){
                    max = avg;
                }
                if(avg<min){
                    min = avg;
                }
            }
            // Drops the trailing separator, so "12,34," becomes "12,34"; the list is non-empty
            // here, so the builders are never empty.
            intent.putExtra("ids",idsb.substring(0,idsb.length()-1));
            intent.putExtra("names",namesb.substring(0,namesb.length()-1));
            intent.putExtra("count",data.size());
            intent.putExtra("readnum",readNums);
            intent.putExtra("min",min);
            intent.putExtra("max",max);
        }
        // Sent even for an empty list, in which case the receiver gets the action without extras.
        sendBroadcast(intent);
        finish();


    }
}
