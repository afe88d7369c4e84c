/*
 * Lets the user pick fans of the current account who sent a message within the last 48 hours, and
 * returns their fake ids to the caller. Messages are read from the local database 20 per page,
 * newest msg_id first. They are filtered by isRightHour and appended both to the activity's data
 * list and to SelectFansAdapter, and scrolling to the bottom loads the next page. Ids passed in as
 * send_ids start out ticked, and the select-all button rebuilds the adapter with every recent fan
 * preselected. The menu action merges ticked rows with the remaining preselected ids and returns
 * them in an "ids" extra with RESULT_OK.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Message;

import java.util.ArrayList;
import java.util.List;

public class SelectFansActivity extends BaseActivity {
    private TextView tvTag;
    private LinearLayout llTip;
    /**
     * One-based page number. loadMsgData uses offset (page - 1) * pageSize, so page 3 reads from
     * row 40.
     */
    private int page = 1;
    private boolean isBottom = false;
    /**
     * Recent messages loaded so far, kept in the same order as the adapter's rows so that
     * selectFans can map a checked position back to its message.
     */
    private List<Message> data = new ArrayList<>();
    private ListView lv;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    private View vFooterMore;
    private int pageSize = 20;
    private SelectFansAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(0);
        }
        // initView looks up its views in this layout, so setContentView has to run first.
        setContentView(R.layout.activity_local_weixin_ads);
        initView();
        setView();
    }

    private void setView() {

        lv.addFooterView(vFooterMore);
        // Ids from the caller become the adapter's choosedFans, so those fans appear ticked when
        // their rows are drawn.
        ArrayList<String> choosedFans = new ArrayList<>();
        if(getIntent().hasExtra("send_ids")){
            choosedFans = getIntent().getStringArrayListExtra("send_ids");
        }
        adapter = new SelectFansAdapter(new ArrayList<Message>(),this,choosedFans);

        lv.setAdapter(adapter);
        loadMsgData();

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (isBottom) {
                        // The same bottom-detection pattern as the list's onScroll: clear the
                        // flag, advance the page, then load.
                        isBottom = false;
                        page++;
                        loadMsgData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                isBottom = totalItemCount == (firstVisibleItem + visibleItemCount);
            }
        });

        RelativeLayout ll_add_material_btn = (RelativeLayout) findViewById(R.id.ll_add_material_btn);
        ll_add_material_btn.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_add_material_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SelectFansActivity.this,"InfiniteReply_Check All");
                chooseAllFans();
            }
        });
    }

    private void chooseAllFans() {
        // Unlike loadMsgData, these queries have no offset or limit, so ids are gathered from
        // every stored message and not just the loaded pages.
        List<Message> recentMessages = new ArrayList<>();
        try {
            List<Message> data = new ArrayList<>();
            Account account = WebchatComponent.getCurrentAccountInfo();
            String toUin = null;
            if (account != null) {
                // When the account has a non-null toUin, the second query replaces this fake-id
                // result. Otherwise this result is the one that gets filtered.
                data = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().queryBuilder().orderBy("msg_id", false).where().eq("to_uin", account.getFakeId()).query();
                toUin = account.getToUin();

            } else {
                recentMessages = new ArrayList<>();
            }

            if(toUin != null){
                data = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().queryBuilder().orderBy("msg_id", false).where().eq("to_uin", toUin).query();
            }else {
                recentMessages = new ArrayList<>();
            }

            // Only messages within 48 hours are kept. A fan with several recent messages
            // contributes the same id once per message.
            for (int i = 0; i < data.size(); i++) {

                Message message = data.get(i);
                long time = message.getDateTime();
                if (isRightHour(time)) {
                    recentMessages.add(message);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<String> ids = new ArrayList<>();
        for(int i = 0; i < recentMessages.size(); i++){
            ids.add(recentMessages.get(i).getFakeId());
        }

        // Clears the loaded rows and swaps in a fresh adapter whose preselection is the collected
        // ids. loadMsgData then refills it, and matching rows tick themselves when drawn.
        data = new ArrayList<>();
        page = 1;
        adapter = new SelectFansAdapter(new ArrayList<Message>(),this,ids);
        lv.setAdapter(adapter);
        loadMsgData();
    }

    private void initView() {

        tvTag = (TextView) findViewById(R.id.tv_local_ads_top);
        llTip = (LinearLayout) findViewById(R.id.ll_local_ads_top);

        llTip.setVisibility(View.VISIBLE);
        tvTag.setText("群发对象必须是在48小时内与您有过互动的粉丝");
        lv = (ListView) findViewById(R.id.lv_weixin_ads);
        // Footer used for the loading, no-data and no-fans messages. loadMsgData removes it once
        // the adapter holds any row.
        vFooterMore = View.inflate(this, R.layout.footer_more, null);
        lv.setHeaderDividersEnabled(false);
        lv.setFooterDividersEnabled(false);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 10, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Every item other than home, including the confirm item with id 10, goes to selectFans,
        // which finishes with a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        selectFans();
        return super.onOptionsItemSelected(item);
    }

    private void selectFans() {
        ArrayList<String> ids = new ArrayList<>();
        for(int i = 0 ; i < data.size(); i++) {
            // listCheck stores positions as strings, so index i is looked up as i+"".
            if(adapter.listCheck.contains(i+"")){
                ids.add(data.get(i).getFakeId());
            }
        }
        // Adds preselected ids that are still set, skipping entries the adapter blanked to "" and
        // ids already present. For example, checked rows giving [a,b] plus choosedFans [b,"",c]
        // yield [a,b,c].
        for(int i = 0; i < adapter.choosedFans.size(); i++ ){

            String id = adapter.choosedFans.get(i);
            if(!"".equals(id) && !ids.contains(id)){
                ids.add(id);
            }
        }
        // The intent is only used to carry the result back through setResult; no activity is
        // started here.
        Intent i = new Intent(this,InfiniteMessageActivity.class);
        i.putStringArrayListExtra("ids",ids);
        setResult(RESULT_OK,i);
        finish();


    }

    private void loadMsgData() {
        if (lv.getFooterViewsCount() == 0)
            lv.addFooterView(vFooterMore);

        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);
        try {
            // The query below runs on the calling thread before returning, so the spinner is
            // hidden right after being shown.
            pbLoadProgress.setVisibility(View.GONE);
            List<Message> data = new ArrayList<>();
            long offset = ((page - 1) * pageSize);
            Account account = WebchatComponent.getCurrentAccountInfo();
            String toUin = null;
            if (account != null) {
                data = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().queryBuilder().orderBy("msg_id", false).offset(offset).limit((long) pageSize).where().eq("to_uin", account.getFakeId()).query();
                toUin = account.getToUin();

            } else {
                this.data = new ArrayList<>();
            }

            if(toUin != null){
                data = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().queryBuilder().orderBy("msg_id", false).offset(offset).limit((long) pageSize).where().eq("to_uin", toUin).query();
            }else if (page == 1) {
                this.data = new ArrayList<>();
            }

            // Only rows that pass isRightHour are added. If 5 of a page's 20 messages are recent,
            // only those 5 join data and the adapter.
            List<Message> recentMessages = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {

                Message message = data.get(i);
                long time = message.getDateTime();
                if (isRightHour(time)) {
                    this.data.add(message);
                    recentMessages.add(message);
                }
            }
            if (recentMessages.size() > 0) {
                tvLoadMore.setText(R.string.load_finish);
                adapter.add(recentMessages);
            } else {
                tvLoadMore.setText(R.string.load_no_data);
            }

            // The footer is removed as soon as the adapter has any row. Otherwise it stays and
            // shows the no-fans text.
            if (adapter.getCount() > 0) {
                lv.removeFooterView(vFooterMore);
            } else {
                tvLoadMore.setText("暂无可选粉丝.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored time is in seconds, and appending "000" multiplies it by 1000. Integer division
     * truncates the hours, so an age of 48h59m becomes 48 and passes. A time in the future gives a
     * negative age, which also passes.
     */
    public boolean isRightHour(long date) {

        long currentTime = System.currentTimeMillis();

        // date is in seconds; convert to milliseconds
        String sTime = date + "000";
        long stime = Long.parseLong(sTime);
        long intervalTime = currentTime - stime;
        int hour = (int) (intervalTime / 1000 / 3600);
        return hour <= 48;
    }

}
