/*
 * Shows per-article reading statistics for the current account over a chosen span of 7, 14, 30 or
 * 31 days, sorted by publish date, reads or shares. A span tap runs changeState and a sort choice
 * in the popup runs showData; both reach updateSevenSingleArticleData or
 * updateMoreSingleArticleData according to chooseDay. Each update first checks the newest stored
 * row: if its update_date equals today_date, rows are read back from the database, otherwise they
 * are fetched through MPWeixinUtil. The 7-day fetch renders the reply directly, while the longer
 * fetch stores it, fills open rates in saveOpenDbData and re-reads the database. Results end in
 * dealData, which sorts by chooseType and appends to the current adapter.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ItemSingleArticleAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.SingleArticleTotalData;
import com.solvevex.weixiaobao.utils.ArithUtils;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.solvevex.weixiaobao.view.WnToastView;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleArticleAnaslyesActivity extends BaseActivity {
    /**
     * Pull gestures are switched off in onCreate, so this acts as a plain list that is refilled
     * only by span or sort taps.
     */
    @Bind(R.id.id_listview)
    PullToRefreshListView listView;
    /**
     * Made visible at the start of each update and hidden again by dealData once a result is
     * rendered.
     */
    private LinearLayout footermorelayout;
    /**
     * Replaced by a fresh empty adapter at the start of each update; dealData appends to whichever
     * adapter is current when it runs.
     */
    private ItemSingleArticleAdapter adapter;
    /**
     * Set in showView, which starts the first load only when it is non-null; the cookie, token and
     * original username used by every query and fetch come from here.
     */
    private Account curAccount;

    @Bind(R.id.tv_type)
    TextView tvType;
    @Bind(R.id.rl_type)
    RelativeLayout rlType;
    @Bind(R.id.tv_week)
    TextView tvWeek;
    @Bind(R.id.tv_two_week)
    TextView tvTwoWeek;
    @Bind(R.id.tv_month)
    TextView tvMonth;
    @Bind(R.id.tv_more_day)
    TextView tvMoreDay;
    /**
     * Recreated on each tap of the sort row by initWindow; the option listeners dismiss it.
     */
    private PopupWindow pop;

    /**
     * Empty-result footer, inflated once by initFootView, added by addFootorData and removed at
     * the start of each update.
     */
    View vFoot;
    WnToastView null_wn_toast;
    /**
     * Labels for chooseType 0, 1 and 2 in that order; initWindow puts them on the popup options
     * and the option listeners copy the chosen one into tvType.
     */
    String TYPE0 = "按时间排序";
    String TYPE1 = "按阅读排序";
    String TYPE2 = "按分享排序";
    /**
     * Span in days. Only 7 goes through updateSevenSingleArticleData; 14, 30 and 31 go through
     * updateMoreSingleArticleData. It starts at 7 to match the first load from showView.
     */
    int chooseDay = 7;

    /**
     * Sort mode read by dealData: 0 newest publish date first, 1 most page readers first, 2 most
     * sharers first.
     */
    int chooseType = 0;
    private Gson gson;
    /**
     * Computed once in onCreate and compared as a string with stored update_date values, and
     * stamped onto stored rows; it is not recomputed while the activity stays open.
     */
    private String today_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_article_anaslyes);
        // Binding has to follow setContentView, because the binder looks the views up in the
        // inflated layout.
        ButterKnife.bind(this);
        initView();
        gson = new Gson();
        today_date = ToolUtil.getOtherDateTime(0);
        initFootView();
        // With pull modes disabled no gesture can start a refresh, so loading only happens through
        // the calls in this class.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Called last because the load it starts uses gson, today_date, vFoot and the bound views
        // set up above.
        showView();
    }

    private void initView() {
        footermorelayout = (LinearLayout) findViewById(R.id.footer_more_layout);

    }

    private void initFootView() {
        vFoot = LayoutInflater.from(this).inflate(R.layout.list_null_hint, null);
        null_wn_toast = (WnToastView) vFoot.findViewById(R.id.hint_null_wn_toast);
    }

    public void addFootorData() {
        // The hint text and image are set each time before the footer is added, so the footer
        // always shows the empty-data hint.
        null_wn_toast.setWnToast("暂无相关文章");
        null_wn_toast.setWnImage(R.mipmap.icon_empty_data);
        // The footer is added with no data object and as not selectable, so tapping the hint does
        // not count as choosing a list row.
        listView.getRefreshableView().addFooterView(vFoot, null, false);
    }


    /**
     * Builds the sort popup anew on every open, highlights the current chooseType, dims the
     * activity window while it is open and anchors the popup below v.
     */
    private void initWindow(View v){
        pop = new PopupWindow();
        //加载弹出框的布局
        View conentView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_choose_type, null);
        getWindowManager().getDefaultDisplay().getHeight();
        int w = getWindowManager().getDefaultDisplay().getWidth();

        pop.setContentView(conentView);
        // Half the display width plus 50 pixels; for example a 1080-pixel-wide display gives 590.
        pop.setWidth(w/2+50);
        pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        //设置点击其他地方关闭对话框
        pop.setOutsideTouchable(true);
        // A non-null background drawable is set alongside the outside-touch flag; on older
        // platform versions PopupWindow only closes on outside taps when one is present.
        pop.setBackgroundDrawable(new ColorDrawable());



        // The same attributes object is captured by both delayed runnables: the first applies
        // alpha 0.8 after 200 ms, and the dismiss listener sets alpha back to 1.0 and reapplies it
        // after another 200 ms.
        final WindowManager.LayoutParams params =getWindow().getAttributes();
        params.alpha = 0.8f;  //这句就是设置窗口里控件的透明度的．０.０全透明．１.０不透明．
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().setAttributes(params);
            }
        }, 200);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                params.alpha =1.0f;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setAttributes(params);
                    }
                }, 200);
            }
        });

        TextView  llSend = (TextView) conentView.findViewById(R.id.ll_msg_allsend);
        TextView  llHistory = (TextView) conentView.findViewById(R.id.ll_msg_history);
        TextView llRead = (TextView) conentView.findViewById(R.id.ll_msg_read);

        llSend.setText(TYPE0);
        llHistory.setText(TYPE1);
        llRead.setText(TYPE2);
        // Only the option matching the current chooseType gets the highlight color; the others
        // keep the layout's own color.
        if(chooseType==0){
            llSend.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        }
        if(chooseType==1){
            llHistory.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        }
        if(chooseType==2){
            llRead.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        }
        //按时间排序
        llSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the option already in use does nothing and leaves the popup open.
                // chooseType is set before showData because the reload ends in dealData, which
                // reads it to sort.
                if(chooseType!=0) {
                    pop.dismiss();
                    chooseType = 0;
                    // showData reloads through the span update rather than re-sorting the rows
                    // already in the adapter, because each update starts with an empty adapter.
                    showData();
                    tvType.setText(TYPE0);
                }
            }
        });

        //按阅读排序
        llHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(chooseType!=1) {
                    pop.dismiss();
                    chooseType = 1;
                    showData();
                    tvType.setText(TYPE1);
                }

            }
        });

        //按分享排序
        llRead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(chooseType!=2) {
                    pop.dismiss();
                    chooseType = 2;
                    showData();
                    tvType.setText(TYPE2);
                }

            }
        });
        // The popup hangs below the view that was tapped, which onClick passes in as the rl_type
        // row.
        pop.showAsDropDown(v);
    }


    /**
     * 查询上一次查看的数据 并显示刷新
     */
    private void showView() {
        // When no account is current nothing loads and the list stays empty.
        curAccount = WebchatComponent.getCurrentAccountInfo();
        if (curAccount != null) {

            updateSevenSingleArticleData();
        }
    }

    /**
     * 查询最近7天 所有文章分析
     */
    private void updateSevenSingleArticleData() {
        try {

            footermorelayout.setVisibility(View.VISIBLE);
            // The empty-result footer is removed before the new load so a previous empty result
            // does not stay under new rows.
            if (listView.getRefreshableView().getFooterViewsCount() > 0) {
                listView.getRefreshableView().removeFooterView(vFoot);
            }
            // A new empty adapter clears the old rows at once; the result is appended to it later
            // by dealData.
            adapter = new ItemSingleArticleAdapter(SingleArticleAnaslyesActivity.this, new ArrayList<SingleArticleTotalData>());
            listView.setAdapter(adapter);

            // Newest-first over the last 180 days for this account; only the first row's
            // update_date is used, as the freshness stamp for the whole account.
            List<SingleArticleTotalData> singleArticleDBList = DBHelper.getHelper(this).getSingleArticleDataDao().
                    queryBuilder().orderBy("publish_date", false).where().eq("original_username", curAccount.getOriginalUsername()).and()
                    .ge("publish_date", ToolUtil.getOtherDateTime(-180)).query();
            if (singleArticleDBList != null&&singleArticleDBList.size()>0) {
                SingleArticleTotalData singleArticleTotalData = singleArticleDBList.get(0);
                String  updatedate = singleArticleTotalData.getUpdate_date();
                // A stamp of today means saveMoreArticleData already stored today's data, so the
                // chosen span is re-read from the database in ascending publish order; dealData
                // re-sorts it anyway.
                if(today_date.equals(updatedate)){
                    singleArticleDBList = DBHelper.getHelper(this).getSingleArticleDataDao().
                            queryBuilder().orderBy("publish_date", true).where().eq("original_username", curAccount.getOriginalUsername()).and()
                            .ge("publish_date", ToolUtil.getOtherDateTime(-chooseDay)).query();
                    dealData(singleArticleDBList);

                }else{
                    // A stale stamp or no stored rows at all both lead to a network fetch of the
                    // last 7 days.
                    getSingleArticleData();
                }
            }else{
                getSingleArticleData();
            }

        }catch (Exception e){
            // A failure in the queries is only printed, and no dealData call is made on this path.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

    }

    /**
     * Fetches the last 7 days up to today_date for the current account and renders the parsed
     * rows. Unlike saveMoreArticleData, nothing is written to the database here.
     */
    private void getSingleArticleData(){
        MPWeixinUtil.getAllReadDataAction(curAccount.getCookie(), ToolUtil.getOtherDateTime(-7), today_date, 1, 2, curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {

            @Override
            public void exec(Response response) throws IOException {
                // The whole body is read into a string before parsing; an IOException here leaves
                // exec through its throws clause rather than reaching the catch below.
                String responseData = response.body().string();
                try {

                    JSONObject jobj = new JSONObject(responseData);

                    final List<SingleArticleTotalData> list = new ArrayList<SingleArticleTotalData>();
                    // Rows are parsed only when base_resp.ret is 0 and both total_article_data and
                    // its list are present; any other reply leaves the list empty, which dealData
                    // shows as the empty-data footer.
                    if (jobj.getJSONObject("base_resp").getInt("ret") == 0) {
                        if (jobj.has("total_article_data")) {
                            // total_article_data is read with getString and then parsed as its own
                            // JSON object.
                            JSONObject jTotal = new JSONObject(jobj.getString("total_article_data"));
                            if (jTotal.has("list")) {
                                JSONArray arr = jTotal.getJSONArray("list");

                                for (int a = 0; a < arr.length(); a++) {
                                    JSONObject jadata = arr.getJSONObject(a);
                                    // Gson fills each SingleArticleTotalData from the item's JSON
                                    // keys by field name.
                                    SingleArticleTotalData singleArticleTotalData = gson.fromJson(jadata.toString(), SingleArticleTotalData.class);

                                    list.add(singleArticleTotalData);

                                }
                            }
                        }
                    }
                    // dealData touches views, so it is posted to the UI thread through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dealData(list);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A parse failure still ends in dealData with an empty list, so the
                            // loading layout is hidden and the empty hint is shown.
                            dealData(new ArrayList<SingleArticleTotalData>());
                        }
                    });
                }

            }
        });
    }

    /**
     * Runs on the UI thread. It ends the loading state, shows the empty footer for an empty list
     * or sorts a non-empty one in place by chooseType, then appends the list to the adapter. A
     * chooseType outside 0 to 2 leaves the order as given.
     */
    private void dealData(List<SingleArticleTotalData> singleArticleDBList){
        listView.onRefreshComplete();
        footermorelayout.setVisibility(View.GONE);
        if (singleArticleDBList.size() == 0) {
            addFootorData();
        }else {
            //按发布时间排序
            if(chooseType==0){
                // ArticleReadComparator puts later publish dates first.
                Comparator comp = new ArticleReadComparator();
                Collections.sort(singleArticleDBList, comp);
            }else if(chooseType==1){
                this.sortArticleData(singleArticleDBList, true);
            }else if(chooseType==2){
                this.sortArticleData(singleArticleDBList, false);
            }

        }
        adapter.addData(singleArticleDBList);
    }

    /**
     * 对列表进行排序
     *
     * @param list
     * @param isShow true :阅读排序  false:分享排序
     */
    public void sortArticleData(List<SingleArticleTotalData> list, final boolean isShow) {
        try {
            Collections.sort(list, new Comparator<SingleArticleTotalData>() {

                @Override
                public int compare(SingleArticleTotalData lhs, SingleArticleTotalData rhs) {

                    // Subtracting lhs from rhs sorts in descending order: with rhs 120 readers and
                    // lhs 80 the result is 40, which is positive, so rhs comes first.
                    return isShow ? rhs.getInt_page_read_user() - lhs.getInt_page_read_user() : rhs.getShare_user() - lhs.getShare_user();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询较长时段 所有文章分析
     */
    private void updateMoreSingleArticleData() {
        try {

            footermorelayout.setVisibility(View.VISIBLE);
            if (listView.getRefreshableView().getFooterViewsCount() > 0) {
                listView.getRefreshableView().removeFooterView(vFoot);
            }
            adapter = new ItemSingleArticleAdapter(SingleArticleAnaslyesActivity.this, new ArrayList<SingleArticleTotalData>());
            listView.setAdapter(adapter);

            List<SingleArticleTotalData> singleArticleDBList = DBHelper.getHelper(this).getSingleArticleDataDao().
                    queryBuilder().orderBy("publish_date", false).where().eq("original_username", curAccount.getOriginalUsername()).and()
                    .ge("publish_date", ToolUtil.getOtherDateTime(-180)).query();
            String updatedate = "";
            boolean isRefresh=false;
            if (singleArticleDBList != null&&singleArticleDBList.size()>0) {

                SingleArticleTotalData singleArticleTotalData = singleArticleDBList.get(0);
                updatedate = singleArticleTotalData.getUpdate_date();
                // Same freshness test as in the 7-day path, with the operands swapped; a null
                // update_date on the newest row would throw here.
                if(updatedate.equals(today_date)){
                    singleArticleDBList = DBHelper.getHelper(this).getSingleArticleDataDao().
                            queryBuilder().orderBy("publish_date", true).where().eq("original_username", curAccount.getOriginalUsername()).and()
                            .ge("publish_date", ToolUtil.getOtherDateTime(-chooseDay)).query();
                    dealData(singleArticleDBList);


                }else{
                    Long  updateTime=DateUtils.formatDataTimeLong(updatedate, "yyyy-MM-dd");
                    // Past this threshold the fetch may be large, so isRefresh routes it through
                    // the network check below instead of fetching right away.
                    if(DateUtils.judgmentDateMove(updateTime)>30){
                        isRefresh=true;
                    }else{
                        saveMoreArticleData(updatedate);
                    }


                }
            }else{
                // With nothing stored, the fetch starts 31 days back, which covers the longest
                // span offered.
                updatedate = ToolUtil.getOtherDateTime(-31);
                isRefresh=true;

            }
            if(isRefresh){
                /**判断网络情况*/
                String mNetWorkType = "WIFI";
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    String typeName = activeNetInfo.getTypeName();
                    if (typeName.equalsIgnoreCase("WIFI")) {
                        mNetWorkType = "WIFI";
                    } else if (typeName.equalsIgnoreCase("MOBILE")) {
                        mNetWorkType = "4G";

                    }

                }
                if(!"WIFI".equals(mNetWorkType)){
                    // An effectively final copy is needed because updatedate is reassigned above
                    // and is captured by the anonymous callback.
                    final String finalUpdatedate = updatedate;
                    ConfirmAlertDialog.showNotice(this, "提示", "您当前正在使用2G/3G/4G网络，查询较长时段数据会消耗一定的流量，是否继续查看？", "确定", "暂不查看", new ConfirmAlertDialog.SureCallback() {

                        @Override
                        public void exec() throws IOException {
                            saveMoreArticleData(finalUpdatedate);
                        }
                    }, new ConfirmAlertDialog.CancleCallback() {

                        @Override
                        public void exec() throws Exception {


                            // Declining selects the week span again and loads its data.
                            chooseDay = 7;
                            // The colors are reset by hand because changeState only acts when
                            // chooseDay changes, and chooseDay has already been set to 7 here.
                            tvWeek.setTextColor(ToolUtil.getResourceColor(SingleArticleAnaslyesActivity.this, R.color.gobal_color));
                            tvTwoWeek.setTextColor(ToolUtil.getResourceColor(SingleArticleAnaslyesActivity.this, R.color.history_voice_text));
                            tvMonth.setTextColor(ToolUtil.getResourceColor(SingleArticleAnaslyesActivity.this, R.color.history_voice_text));
                            tvMoreDay.setTextColor(ToolUtil.getResourceColor(SingleArticleAnaslyesActivity.this, R.color.history_voice_text));
                            updateSevenSingleArticleData();

                        }
                    });

                }else{
                    saveMoreArticleData(updatedate);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches articles from updatedate through today_date, replaces the stored rows for each
     * returned msgid, stamps them with the account and today_date, and then re-reads the chosen
     * span for display. Nothing happens when updatedate is empty or no account is current.
     */
    private void saveMoreArticleData(String updatedate){
        if(!"".equals(updatedate)&&curAccount!=null) {
            Long updateTime=DateUtils.formatDataTimeLong(updatedate, "yyyy-MM-dd");
            // When the stamp's judgmentDateMove result is under 7, the start moves back to 7 days
            // ago so the fetch still covers at least a week.
            if(DateUtils.judgmentDateMove(updateTime)<7){
                updatedate=ToolUtil.getOtherDateTime(-7);
            }


            MPWeixinUtil.getAllReadDataAction(curAccount.getCookie(), updatedate, today_date, 1, 2, curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {

                @Override
                public void exec(Response response) throws IOException {
                    String responseData = response.body().string();
                    // The old rows are deleted and the new ones stored in one transaction, so a reply
                    // that breaks off or a database error leaves the stored rows as they were.
                    SQLiteDatabase db = DBHelper.getHelper(SingleArticleAnaslyesActivity.this).getWritableDatabase();
                    try {
                        db.beginTransaction();

                        JSONObject jobj = new JSONObject(responseData);

                        final List<SingleArticleTotalData> list = new ArrayList<SingleArticleTotalData>();
                        if (jobj.getJSONObject("base_resp").getInt("ret") == 0) {
                            if (jobj.has("total_article_data")) {
                                JSONObject jTotal = new JSONObject(jobj.getString("total_article_data"));
                                if (jTotal.has("list")) {
                                    JSONArray arr = jTotal.getJSONArray("list");

                                    for (int a = 0; a < arr.length(); a++) {
                                        JSONObject jadata = arr.getJSONObject(a);
                                        SingleArticleTotalData singleArticleTotalData = gson.fromJson(jadata.toString(), SingleArticleTotalData.class);
                                        // 删除本地同一篇文章的旧记录后再保存
                                        List<SingleArticleTotalData> oldList = DBHelper.getHelper(SingleArticleAnaslyesActivity.this).getSingleArticleDataDao().queryBuilder().where()
                                                .eq("original_username", curAccount.getOriginalUsername()).and().eq("msgid", singleArticleTotalData.getMsgid()).query();
                                        // Earlier rows for the same account and msgid are removed
                                        // first, so a refetched article ends up with one stored
                                        // row.
                                        DBHelper.getHelper(SingleArticleAnaslyesActivity.this).getSingleArticleDataDao().delete(oldList);
                                        singleArticleTotalData.setOriginal_username(curAccount.getOriginalUsername());
                                        singleArticleTotalData.setUpdate_date(today_date);
                                        list.add(singleArticleTotalData);

                                    }

                                }
                                // All parsed rows are written in one batch inside the transaction;
                                // this runs even when the list is empty.
                                DBHelper.getHelper(SingleArticleAnaslyesActivity.this).getSingleArticleDataDao().create(list);

                            }
                        }
                        db.setTransactionSuccessful();

                        // saveOpenDbData posts its work to the main looper, where it fills open
                        // rates on these rows and writes them again.
                        saveOpenDbData(list, true);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // An empty reply still stamps the newest stored row with
                                    // today_date, so the next load today reads from the database
                                    // instead of fetching again.
                                    if(list.size()==0){
                                        List<SingleArticleTotalData> singleArticleDBList1 = DBHelper.getHelper(SingleArticleAnaslyesActivity.this).getSingleArticleDataDao().
                                                queryBuilder().orderBy("publish_date", false).where().eq("original_username", curAccount.getOriginalUsername()).and()
                                                .ge("publish_date", ToolUtil.getOtherDateTime(-180)).query();
                                        if(singleArticleDBList1!=null&&singleArticleDBList1.size()>0){
                                            SingleArticleTotalData  singleArticleTotalData= singleArticleDBList1.get(0);
                                            singleArticleTotalData.setUpdate_date(today_date);
                                            DBHelper.getHelper(SingleArticleAnaslyesActivity.this).getSingleArticleDataDao().createOrUpdate(singleArticleTotalData);
                                        }
                                    }
                                    // The chosen span is read back from the database rather than
                                    // shown from the reply, so rows fetched earlier and still in
                                    // range are included.
                                    List<SingleArticleTotalData>   singleArticleDBList2 = DBHelper.getHelper(SingleArticleAnaslyesActivity.this).getSingleArticleDataDao().
                                            queryBuilder().orderBy("publish_date", true).where().eq("original_username", curAccount.getOriginalUsername()).and()
                                            .ge("publish_date", ToolUtil.getOtherDateTime(-chooseDay)).query();
                                    dealData(singleArticleDBList2);
                                }catch (SQLException e){
                                    e.printStackTrace();
                                    // A failed re-read renders an empty list so the loading layout
                                    // is hidden.
                                    dealData(new ArrayList<SingleArticleTotalData>());
                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dealData(new ArrayList<SingleArticleTotalData>());
                            }
                        });
                    } finally {
                        db.endTransaction();
                    }

                }
            });
        }
    }



    /**
     * On the main thread, groups the rows by msgid suffix, computes each row's open rate and
     * stores it. Then, within a group, it marks rows that share a publish date with a row of
     * another msgid as sent twice and stores the average of the two rates.
     */
    private void saveOpenDbData(final List<SingleArticleTotalData> singleArticleTotalDataDBList, final boolean isUpdate) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (singleArticleTotalDataDBList != null && singleArticleTotalDataDBList.size() > 0) {
                    List<List<SingleArticleTotalData>> data = new ArrayList<List<SingleArticleTotalData>>();
                    List<SingleArticleTotalData> smallList = new ArrayList<SingleArticleTotalData>();

                    int i = 0;
                    // 按 msgid 后缀 _1 到 _8 分组
                    for (i = 0; i < 8; i++) {
                        List<SingleArticleTotalData> singleList = new ArrayList<SingleArticleTotalData>();
                        for (int j = 0; j < singleArticleTotalDataDBList.size(); j++) {
                            SingleArticleTotalData articleData = singleArticleTotalDataDBList.get(j);
                            String msgid = articleData.getMsgid();
                            // A msgid such as 123_2 lands in the group at index 1; rows whose
                            // msgid ends in none of _1 to _8 are left out of both passes.
                            if (msgid.endsWith("_" + (i + 1))) {
                                singleList.add(articleData);

                            }
                        }
                        data.add(singleList);
                    }

                    if (data != null) {
                        for (i = 0; i < data.size(); i++) {
                            List<SingleArticleTotalData> singleArticleDataList = data.get(i);
                            for (int j = 0; j < singleArticleDataList.size(); j++) {
                                SingleArticleTotalData articleData = singleArticleDataList.get(j);
                                int target_user = articleData.getTarget_user();//送达人数
                                int int_page_read_user = articleData.getInt_page_read_user();//点开人数


                                // For example, 250 readers out of 1000 targets gives 0.25, rounded
                                // to 4 places and multiplied by 100 to give 25.0. A target_user of
                                // 0 gives 0.
                                double result_value = target_user == 0 ? 0 : (double) int_page_read_user / target_user;//获得结果值

                                // The ratio is always finite here, so new BigDecimal accepts it.
                                BigDecimal bd = new BigDecimal(result_value);
                                // Rounding to 4 places before the ×100 step keeps 2 decimals in
                                // the percentage: 1 reader of 3 targets gives 0.3333 and then
                                // 33.33.
                                String op = bd.setScale(4, BigDecimal.ROUND_HALF_UP).toString();
                                double open = Double.parseDouble(op);
                                open = ArithUtils.mul(open, 100);
                                articleData.setOpenProbability(open);


                                try {
                                    DBHelper.getHelper(SingleArticleAnaslyesActivity.this).getSingleArticleDataDao().createOrUpdate(articleData);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }

                                singleArticleDataList.set(j, articleData);
                                smallList.add(articleData);
                            }
                            data.set(i, singleArticleDataList);
                        }


                        for (i = 0; i < data.size(); i++) {
                            List<SingleArticleTotalData> singleArticleDataList = data.get(i);
                            for (int j = 0; j < singleArticleDataList.size(); j++) {
                                SingleArticleTotalData articleData = singleArticleDataList.get(j);
                                // An element taken from its own list is counted at least once
                                // under a reflexive equals, so this check passes for each row.
                                int frequencyInt = Collections.frequency(singleArticleDataList, articleData);
                                if (frequencyInt > 0) {
                                    for (int k = 0; k < singleArticleDataList.size(); k++) {
                                        SingleArticleTotalData oldData = singleArticleDataList.get(k);
                                        if (oldData != null) {
                                            String oldDataPublish_date = oldData.getPublish_date();
                                            String publish_date = articleData.getPublish_date();

                                            // Pairs are only sought within one suffix group: same
                                            // publish date, different msgid.
                                            if (oldDataPublish_date.equals(publish_date)) {
                                                if (!oldData.getMsgid().equals(articleData.getMsgid())) {
                                                    articleData.setSendTwo(1);
                                                    double openProbability = articleData.getOpenProbability();
                                                    double oldOpenProbability = oldData.getOpenProbability();
                                                    // For example, rates of 20.0 and 30.0 give 25.0; the
                                                    // break below stops at the first partner found, so
                                                    // with three same-day rows only that one partner
                                                    // enters the average.
                                                    double avgOpen = (openProbability + oldOpenProbability) / 2;
                                                    articleData.setAvgOpenProbability(avgOpen);

                                                    try {
                                                        DBHelper.getHelper(SingleArticleAnaslyesActivity.this).getSingleArticleDataDao().createOrUpdate(articleData);
                                                    } catch (SQLException e) {
                                                        e.printStackTrace();
                                                    }

                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                singleArticleDataList.set(j, articleData);
                            }
                            data.set(i, singleArticleDataList);
                        }
                    }
                }


            }
        });
    }

    /**
     * Routes by chooseDay: 7 goes to the 7-day path and every other span to the longer one.
     */
    private void showData(){
        if(chooseDay==7){
            updateSevenSingleArticleData();
        }else{
            updateMoreSingleArticleData();
        }
    }
    /**
     * The sort row opens the popup; the four span labels map to 7, 14, 30 and 31 days.
     */
    @OnClick({R.id.rl_type, R.id.tv_week, R.id.tv_two_week, R.id.tv_month, R.id.tv_more_day})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_type:
                initWindow(v);
                break;
            case R.id.tv_week:
                changeState(tvWeek,7);
                break;
            case R.id.tv_two_week:
                changeState(tvTwoWeek,14);
                break;
            case R.id.tv_month:
                changeState(tvMonth,30);
                break;
            case R.id.tv_more_day:
                changeState(tvMoreDay,31);
                break;
        }
    }

    /**
     * A tap on the span already chosen does nothing. Otherwise chooseDay is set before the load,
     * because the queries inside read it, and then every label is greyed except the chosen one.
     */
    private void changeState(TextView textView,int day){

        if(chooseDay!=day){
            chooseDay=day;
            if(day==7){
                updateSevenSingleArticleData();
            }else{
                updateMoreSingleArticleData();
            }
            tvWeek.setTextColor(ToolUtil.getResourceColor(SingleArticleAnaslyesActivity.this, R.color.history_voice_text));
            tvTwoWeek.setTextColor(ToolUtil.getResourceColor(SingleArticleAnaslyesActivity.this, R.color.history_voice_text));
            tvMonth.setTextColor(ToolUtil.getResourceColor(SingleArticleAnaslyesActivity.this, R.color.history_voice_text));
            tvMoreDay.setTextColor(ToolUtil.getResourceColor(SingleArticleAnaslyesActivity.this, R.color.history_voice_text));
            textView.setTextColor(ToolUtil.getResourceColor(SingleArticleAnaslyesActivity.this, R.color.gobal_color));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPause so the analytics library pairs
        // the page's start and end.
        MobclickAgent.onPageStart("SingleMaterialPage"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SingleMaterialPage");
        MobclickAgent.onPause(this);
    }

    /**
     * 文章发布时间 比较器（新的在前）
     */
    public class ArticleReadComparator implements Comparator<SingleArticleTotalData> {

        public ArticleReadComparator() {
            super();
        }


        @Override
        public int compare(SingleArticleTotalData lhs, SingleArticleTotalData rhs) {
            int ret = 0;
            try {
                long id1 = DateUtils.formatDataTimeLong(lhs.getPublish_date(), "yyyy-MM-dd");
                long id2 = DateUtils.formatDataTimeLong(rhs.getPublish_date(), "yyyy-MM-dd");
                if (id1 < id2)
                    ret = 1;
                else if (id1 > id2)
                    ret = -1;
            } catch (Exception ex) {
            }
            return ret;
        }

    }


}
