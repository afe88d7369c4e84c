/*
 * Lists locally stored materials (News rows with their NewsArticle children) a page at a time,
 * showing either the current account's materials or all of them. loadData queries one page, wraps
 * each News and its articles in a LocalMaterialItem, and appends the results to the adapter. The
 * scroll listener moves to the next page when the last row comes to rest in view. Tab clicks and
 * onRestart clear the adapter and reset page to 1 before the next load. A shared footer view
 * serves as both the loading indicator and the empty-list message.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.LocalNewsArticlesActivity;
import com.solvevex.weixiaobao.adapter.LocalMaterialAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.newfunc.LocalManageActivity;
import com.solvevex.weixiaobao.utils.PreferenceUtil;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalMaterialActivity extends BaseActivity {


    private ListView list_material;
    private List<LocalMaterialItem> materialList = null;
    private LocalMaterialAdapter mAdapter = null;
    private View vFooterMore;
    private TextView tvLoadMore;
    /**
     * One-based page number that loadData turns into a row offset; it must go back to 1 whenever
     * the adapter is cleared, or the next load skips rows.
     */
    private int page = 1;
    /**
     * Rows per query, passed to ORMLite offset and limit.
     */
    private long pageSize = 10;
    private ProgressBar pbLoadProgress;
    /**
     * Index of the last visible list row, updated by onScroll and read when scrolling stops.
     */
    private int lastItemIndex;
    private LinearLayout accountTab;
    private RelativeLayout tabCurrent;
    private RelativeLayout tabAll;
    private TextView tabCurrentText;
    private TextView tabAllText;
    private View underLine1;
    private View underLine2;
    private int selectedColor;
    private int notSelectedColor;
    private int notSelectedUnderlineColor;
    
    private boolean currentTab = false;//true: 全部素材，false: 当前公众号
    private LinearLayout addMaterialBtn;//新建本地素材

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        } // 消除阴影

        setContentView(R.layout.activity_func_local_material);


        LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
        // The footer is inflated once and reused; loadData adds it back whenever an earlier load
        // removed it.
        vFooterMore = inflater.inflate(R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        list_material = (ListView) findViewById(R.id.FLM_list);
        // Added before setAdapter, which older platform versions require for footers.
        list_material.addFooterView(vFooterMore);
        mAdapter = new LocalMaterialAdapter(new ArrayList<LocalMaterialItem>(), this);
        list_material.setAdapter(mAdapter);
        list_material.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads the next page only when scrolling has stopped and the last adapter row is
                // visible; for example, with 10 rows loaded, first visible 4 and 6 visible,
                // lastItemIndex is 9, which equals 10 - 1.
                if (scrollState == SCROLL_STATE_IDLE && lastItemIndex == mAdapter.getCount() - 1) {
                    // 载入下一页
                    page++;
                    loadData(page);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, a first visible item of 4 and a visible count of 6 give 9.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        
        //初始化tab
        initTab();

        // The tip appears on every launch until its callback stores TIP_LOCAL_CHANGE as true.
        boolean isShowGuide=PreferenceUtil.getBoolean(LocalMaterialActivity.this,"TIP_LOCAL_CHANGE");
        if (!isShowGuide){
            ShowTipsDialog.showNotice(LocalMaterialActivity.this, "提示", "素材编辑优化，无须手动保存，即编即存", new ShowTipsDialog.Callback() {
                @Override
                public void exec() throws IOException {
                    PreferenceUtil.setBoolean(LocalMaterialActivity.this,"TIP_LOCAL_CHANGE",true);
                }
            });
        }
    }

    /**
     * Binds the two tabs and the add button; the colors come from the theme-aware getColor on M
     * and later and from the older overload otherwise.
     */
    private void initTab() {
        accountTab = (LinearLayout) findViewById(R.id.account_tab);
        accountTab.setVisibility(View.VISIBLE);
        tabCurrent = (RelativeLayout) findViewById(R.id.tab_current);
        tabAll = (RelativeLayout) findViewById(R.id.tab_all);
        tabCurrentText = (TextView) findViewById(R.id.tab_current_text);
        tabAllText = (TextView) findViewById(R.id.tab_all_text);
        underLine1 = findViewById(R.id.tab_underline_1);
        underLine2 = findViewById(R.id.tab_underline_2);
        selectedColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.timer_word, null) : getResources().getColor(R.color.timer_word);
        notSelectedColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.timer_word_black, null) : getResources().getColor(R.color.timer_word_black);
        notSelectedUnderlineColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.timer_underline_not_selected, null) : getResources().getColor(R.color.timer_underline_not_selected);
        tabCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when switching away from the all-materials tab, so tapping the tab
                // that is already selected does not reload.
                if (currentTab) {
                    MobclickAgent.onEvent(LocalMaterialActivity.this, "CurrentMaterial");

                    currentTab = false;
                    swipe();
                }
            }
        });
        tabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the other tab: acts only when the current-account tab is the one
                // selected.
                if (!currentTab) {
                    MobclickAgent.onEvent(LocalMaterialActivity.this, "AllMaterial");
                    currentTab = true;
                    swipe();
                }
            }
        });

        addMaterialBtn = (LinearLayout) findViewById(R.id.add_material_btn);
        addMaterialBtn.setVisibility(View.VISIBLE);
        addMaterialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(LocalMaterialActivity.this, "NewLocalMaterial");
                addMaterial();
            }
        });
    }

    /**
     * Repaints the tab text and underline colors for the new currentTab value, then reloads from
     * the first page with the new filter.
     */
    private void swipe() {
        if (currentTab) {
            tabCurrentText.setTextColor(notSelectedColor);
            underLine1.setBackgroundColor(notSelectedUnderlineColor);
            tabAllText.setTextColor(selectedColor);
            underLine2.setBackgroundColor(selectedColor);
        } else {
            tabCurrentText.setTextColor(selectedColor);
            underLine1.setBackgroundColor(selectedColor);
            tabAllText.setTextColor(notSelectedColor);
            underLine2.setBackgroundColor(notSelectedUnderlineColor);
        }
        reloadData();
    }

    /**
     * Clears the adapter first so the new filter's first page is not appended after the old rows.
     */
    private void reloadData() {
        if (mAdapter != null) {
            mAdapter.clear();
        }
        page = 1;
        loadData(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first show after onCreate, and on every return after onRestart has cleared the
        // adapter, this loads page 1.
        loadData(page);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //umeng analysis
        MobclickAgent.onPageEnd("BDSCGL");
        MobclickAgent.onPause(LocalMaterialActivity.this);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears the rows and resets page so that the onResume that follows reloads from the first
        // page instead of appending.
        mAdapter.clear();
        page = 1;
        //umeng analysis
        MobclickAgent.onPageStart("BDSCGL"); //统计页面
        MobclickAgent.onResume(LocalMaterialActivity.this);          //统计时长
    }
    /**
     * Queries one page for the selected tab, builds an item per News with its ordered articles,
     * and appends them to the adapter. Afterwards the footer is removed if any rows exist, or kept
     * showing a tab-specific empty message. A query error leaves that page empty.
     */
    public void loadData(int page) {
        // An earlier load removes the footer once rows exist, so it is added back here to show the
        // loading state.
        if (list_material.getFooterViewsCount() == 0) {
            list_material.addFooterView(vFooterMore);
        }
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);

        materialList = new ArrayList<>();
        try {
            // For example, page 3 with a pageSize of 10 gives offset 20, so rows 21 to 30 are read
            // in descending _id order.
            long offset = (page - 1) * pageSize;
            List<News> data;
            // All-materials tab: no filter, newest _id first.
            if (currentTab) {
                QueryBuilder<News, Integer> builder = DBHelper.getHelper(MyApplication.getMyContext()).getNewsDao().queryBuilder();
                builder.orderBy("_id", false).offset(offset).limit(pageSize).query();
                data = builder.query();
            } else {
                Account curAccount = WebchatComponent.getCurrentAccountInfo();
                // With no current account the page is empty, so the code falls through to the
                // empty message.
                if(curAccount == null){
                    data = new ArrayList<>();
                }else {
                    QueryBuilder<News, Integer> builder = DBHelper.getHelper(MyApplication.getMyContext()).getNewsDao().queryBuilder();
                    // Limits rows to those whose original_username matches the current account.
                    builder.where().eq("original_username", curAccount.getOriginalUsername());
                    builder.orderBy("_id", false).offset(offset).limit(pageSize);
                    data = builder.query();
                }
            }

            for (int i = 0; i < data.size(); i++) {
                News news = data.get(i);
                // One query per News row; its articles are ordered by ascending index.
                List<NewsArticle> articles = DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao().queryBuilder().orderBy("index", true).where().eq("news_id", news.get_id()).query();
                LocalMaterialItem item = new LocalMaterialItem(news, articles);
                materialList.add(item);
            }

        } catch (Exception e) {

        }

        // add appends to the existing rows, so getCount counts every page loaded so far.
        mAdapter.add(materialList);
        // Once any row is shown the footer is dropped; otherwise the spinner is hidden and the
        // message names the active tab.
        if (mAdapter.getCount() > 0) {
            list_material.removeFooterView(vFooterMore);
        } else {
            tvLoadMore.setText(currentTab ? "暂无本地素材，请新建或到素材库合成." : "当前公众号暂无本地素材，请新建或到素材库合成.");
            pbLoadProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 10 is the one matched in onOptionsItemSelected to open bulk management.
        menu.add(0, 10, 0, "批量操作").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // After break, control still reaches super.onOptionsItemSelected.
            case 10:
                MobclickAgent.onEvent(MyApplication.getMyContext(), "LocalMaterial_BulkManage");
                startActivity(new Intent(this, LocalManageActivity.class));
                break;
            case android.R.id.home:
                // Sets RESULT_OK before finishing so the caller receives a result on up
                // navigation.
                setResult(RESULT_OK);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 新建本地素材
     */
    private void addMaterial() {
        try {

            // Passes "-1" for both ids; LocalNewsEditActivity uses the same keys with a real
            // news_id and article_id "-1" when it adds an article to an existing news.
            Intent it = new Intent(getApplicationContext(), LocalNewsArticlesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("news_id", "-1");
            bundle.putString("article_id", "-1");
            it.putExtras(bundle);
            startActivity(it);

        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
