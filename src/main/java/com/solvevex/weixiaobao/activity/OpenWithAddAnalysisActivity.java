/*
 * Shows, for the current account, a two-axis line chart that puts the daily read rate of articles
 * at one position in a mass send beside a daily follower figure passed in through the intent, with
 * a list of sent articles at that position below it. The chosen range (chooseDay) and position
 * (chooseType) are shared state, and changing either reruns both paths. Read data comes from the
 * local SingleArticleTotalData table when its newest row was stamped today; otherwise it is
 * fetched through MPWeixinUtil.getAllReadDataAction. dealData then computes read rates, optionally
 * saves them, and passes per-position lists to showChart. The history list is fetched into
 * historyArticleData and filtered by showHistoryArticle, and network callbacks post their UI work
 * to the main looper.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.IntroActivity;
import com.solvevex.weixiaobao.NoScrollListview;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.DataArticlesAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.SingleArticleTotalData;
import com.solvevex.weixiaobao.entity.ChartSimpleEntity;
import com.solvevex.weixiaobao.entity.SendHistoryArticleData;
import com.solvevex.weixiaobao.utils.ArithUtils;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *阅读与加关数据分析
 */

public class OpenWithAddAnalysisActivity extends BaseActivity {
    @Bind(R.id.rl_type)
    RelativeLayout rlType;
    @Bind(R.id.tv_type)
    TextView tvType;
    @Bind(R.id.tv_week)
    TextView tvWeek;
    @Bind(R.id.tv_two_week)
    TextView tvTwoWeek;
    @Bind(R.id.tv_month)
    TextView tvMonth;
    @Bind(R.id.tv_more_day)
    TextView tvMoreDay;
    /**
     * Position picker popup; initWindow builds a new one on every tap of rl_type.
     */
    private PopupWindow pop;
    private Account curAccount;
    private DataArticlesAdapter adapter;
    /**
     * Days back from today that the chart and list cover: 7, 14, 30 or 180 from the tabs, or the
     * "day" value returned by the landscape screen.
     */
    int chooseDay = 7;
    /**
     * Zero-based position in the send. It indexes TYPES and the eight per-position buckets, and is
     * compared with getSeq when filtering history.
     */
    int chooseType = 0;
    /**
     * Labels shown in tvType. Index i matches chooseType i and the msgid suffix "_" + (i + 1).
     */
    String[] TYPES = {"首条","第二条","第三条","第四条","第五条","第六条","第七条","第八条"};
    /**
     * Every sent item from the last history fetch, unfiltered; showHistoryArticle picks the ones
     * matching the current range and position.
     */
    private List<SendHistoryArticleData> historyArticleData;
    @Bind(R.id.chart)
    LineChart chart;

    @Bind(R.id.listView)
    NoScrollListview lvSingleArticle;
    @Bind(R.id.tv_no_data)
    TextView tvNoData;
    @Bind(R.id.tv_read_data)
    TextView tvNoChart;
    /**
     * Set once in onCreate. It is the freshness stamp compared with a stored update_date, and the
     * end date of every read-data request.
     */
    private String today_date;
    private LoadingDialog dialog;
    /**
     * From the intent extra "type": 0 shows new followers, 1 unfollows, 2 message senders. It
     * selects the title, the key read from userAddList and the axis label.
     */
    private int judgeType;
    private Gson gson;
    /**
     * Daily follower records from the intent extra "data"; each object has "date" plus
     * new_user/cancel_user or user. When it is null or empty, showChart keeps the chart hidden.
     */
    private JSONArray userAddList;
    /**
     * Loading footer: added while history is fetched and removed once the filtered list is shown.
     */
    private View vFooterMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readopen_analysis);
        ButterKnife.bind(this);
        // Type 0 sets no title here, so the title from the manifest or base class stays.
        judgeType = getIntent().getIntExtra("type",0);
        if(judgeType==1){
            setTitle("阅读与取关分析");
        }
        if(judgeType==2){
            setTitle("阅读与消息分析");
        }
        // If parsing fails, userAddList stays null, and showChart then never makes the chart
        // visible.
        if(getIntent().hasExtra("data")){
            try {
                String data = getIntent().getStringExtra("data");
                userAddList = new JSONArray(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        today_date = ToolUtil.getOtherDateTime(0);
        gson = new Gson();
        // The chart starts hidden and is shown only when showChart finds follower data.
        chart.setVisibility(View.GONE);
        tvNoChart.setVisibility(View.VISIBLE);
        initView();
        // Starts the first load: read data for 7 days and 60 days of history.
        showView(true);
    }

    private void initView() {
        vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_more, null);
        // The list is made non-focusable so it does not take focus from the rest of the screen.
        lvSingleArticle.setFocusable(false);
        lvSingleArticle.setFocusableInTouchMode(false);
        lvSingleArticle.requestFocus();
    }

    /**
     * Builds and shows the position picker under the tapped view. It is half the screen width plus
     * 50 pixels and is focusable and dismissable by an outside tap.
     */
    private void initWindow(View view) {
        pop = new PopupWindow();
        LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View conentView=inflater.inflate(R.layout.menu_choose_type3, null);
        getWindowManager().getDefaultDisplay().getHeight();
        int w = getWindowManager().getDefaultDisplay().getWidth();
        pop.setContentView(conentView);
        pop.setWidth(w/2+50);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable());
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity window to 0.8 alpha after a 200 ms delay; the dismiss listener
        // restores 1.0 after the same delay.
        params.alpha = 0.8f;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().setAttributes(params);
            }
        }, 200);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha=1f;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setAttributes(params);
                    }
                }, 200);
            }
        });
        List<TextView> textViews = new ArrayList<>();
        textViews.add((TextView) conentView.findViewById(R.id.ll_1));
        textViews.add((TextView) conentView.findViewById(R.id.ll_2));
        textViews.add((TextView) conentView.findViewById(R.id.ll_3));
        textViews.add((TextView) conentView.findViewById(R.id.ll_4));
        textViews.add((TextView) conentView.findViewById(R.id.ll_5));
        textViews.add((TextView) conentView.findViewById(R.id.ll_6));
        textViews.add((TextView) conentView.findViewById(R.id.ll_7));
        textViews.add((TextView) conentView.findViewById(R.id.ll_8));
        // Highlights the current position. Tapping a different one closes the popup, refilters the
        // list, and reloads the chart through the 7-day or longer path that matches chooseDay.
        // Tapping the current one does nothing and leaves the popup open.
        for (int i = 0; i < textViews.size(); i++){
            if(chooseType == i){
                textViews.get(i).setTextColor(ToolUtil.getResourceColor(this,R.color.gobal_color));
            }
            final int finalI = i;
            textViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(chooseType!= finalI){
                        pop.dismiss();
                        chooseType = finalI;
                        showHistoryArticle();
                        if(chooseDay == 7){
                            updateSevenSingleArticleData();
                        }else{
                            updateMoreSingleArticleData();
                        }
                        tvType.setText(TYPES[finalI]);
                    }
                }
            });
        }
        pop.showAsDropDown(view);
    }

    /**
     * Nothing loads when there is no current account, so the chart stays hidden and the list stays
     * empty.
     */
    private void showView(boolean isFirst) {
        curAccount = WebchatComponent.getCurrentAccountInfo();
        if (curAccount != null) {
            updateSevenSingleArticleData();
            getHistoryArticleData(60);
        }
    }

    /**
     * 更新最近7天的单图文阅读数据
     */
    private void updateSevenSingleArticleData() {
        // The newest row within 180 days carries the update_date that stamps the whole account's
        // cache. If it equals today, the rows for chooseDay are read in ascending publish order
        // and charted. If it is stale, or there are no rows, getSingleArticleData fetches 7 days
        // from the server.
        try {
            List<SingleArticleTotalData> articleDBList = DBHelper.getHelper(this).getSingleArticleDataDao().queryBuilder().orderBy("publish_date", false).where().eq("original_username", curAccount.getOriginalUsername()).and().ge("publish_date", ToolUtil.getOtherDateTime(-180)).query();
            if (articleDBList != null && articleDBList.size() > 0) {
                SingleArticleTotalData singleData = articleDBList.get(0);
                String update_date = singleData.getUpdate_date();
                if (today_date.equals(update_date)) {
                    articleDBList = DBHelper.getHelper(this).getSingleArticleDataDao().queryBuilder().orderBy("publish_date", true).where().eq("original_username", curAccount.getOriginalUsername()).and().ge("publish_date", ToolUtil.getOtherDateTime(-chooseDay)).query();
                    dealDBDataShowChart(articleDBList);
                } else {
                    getSingleArticleData();
                }
            } else {
                getSingleArticleData();
            }
        } catch (Exception e) {
            // Failures are only logged; the posted runnable has an empty body.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }


    /**
     * Splits cached rows into eight buckets by msgid suffix, so bucket i holds position i. For
     * example, "123_2" goes into bucket 1, and a row with no "_1" to "_8" suffix lands in no
     * bucket.
     */
    private void dealDBDataShowChart(List<SingleArticleTotalData> articleDBList) {
        List<List<SingleArticleTotalData>> data = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            List<SingleArticleTotalData> singleList = new ArrayList<>();
            for (int j = 0; j < articleDBList.size(); j++) {
                SingleArticleTotalData articleData = articleDBList.get(j);
                String msgid = articleData.getMsgid();
                if(msgid.endsWith("_"+(i+1))){
                    singleList.add(articleData);
                }
            }
            data.add(singleList);
        }
        showChart(data);
    }

    /**
     * Fetches read data from 7 days ago to today. Results are neither stamped nor saved: dealData
     * receives needSave false.
     */
    private void getSingleArticleData() {
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        dialog.showIndicator();
        MPWeixinUtil.getAllReadDataAction(curAccount.getCookie(), ToolUtil.getOtherDateTime(-7), today_date, 1, 2, curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                String string = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    List<SingleArticleTotalData> list = new ArrayList<SingleArticleTotalData>();
                    // A non-zero ret leaves the list empty, and dealData then calls
                    // showChart(null).
                    JSONObject base_resp = jsonObject.getJSONObject("base_resp");
                    int ret = base_resp.getInt("ret");
                    if (ret == 0) {
                        if (jsonObject.has("total_article_data")) {
                            // total_article_data arrives as a JSON string, so it is parsed a
                            // second time to get at "list".
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("total_article_data"));
                            if (jsonObject1.has("list")) {
                                JSONArray total_article_data = jsonObject1.getJSONArray("list");
                                for (int i = 0; i < total_article_data.length(); i++) {
                                    JSONObject object = total_article_data.getJSONObject(i);
                                    SingleArticleTotalData singleArticleData = gson.fromJson(object.toString(), SingleArticleTotalData.class);
                                    list.add(singleArticleData);
                                }
                            }
                        }
                    }
                    dealData(list, dialog, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    dealData(new ArrayList<SingleArticleTotalData>(), dialog, false);
                }
            }
        });
    }

    /**
     * Called from network callbacks, so all work is posted to the main looper. It buckets rows by
     * position, fills in read rates, saves when needSave is set, and marks days that had two sends
     * at the same position.
     */
    private void dealData(final List<SingleArticleTotalData> dataList, final LoadingDialog dialog, final boolean needSave) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.hideIndicator();
                if (dataList != null && dataList.size() > 0) {
                    List<List<SingleArticleTotalData>> data = new ArrayList<>();
                    // smallList collects every processed row but is not read afterwards.
                    List<SingleArticleTotalData> smallList = new ArrayList<>();
                    for (int i = 0; i < 8; i++) {
                        List<SingleArticleTotalData> singleList = new ArrayList<>();
                        for (int j = 0; j < dataList.size(); j++) {
                            SingleArticleTotalData articleData = dataList.get(j);
                            String msgid = articleData.getMsgid();
                            if(msgid.endsWith("_"+(i+1))){
                                singleList.add(articleData);
                            }
                        }
                        data.add(singleList);
                    }
                    if(data != null){
                        for (int i = 0; i < data.size(); i++){
                            List<SingleArticleTotalData> singleArticleDataList = data.get(i);
                            for (int i1 = 0; i1 < singleArticleDataList.size(); i1++) {
                                SingleArticleTotalData articleData = singleArticleDataList.get(i1);
                                int target_user = articleData.getTarget_user();
                                int int_page_read_user = articleData.getInt_page_read_user();
                                // Read rate is read users over target users, rounded half-up to
                                // four places, then multiplied by 100 through ArithUtils.mul. For
                                // example, 250 / 1000 = 0.25, which becomes "0.2500" and then
                                // 25.0.
                                double result_value = target_user == 0 ? 0 : (double)int_page_read_user/ (double) target_user;
                                BigDecimal bd = new BigDecimal(result_value);
                                String string = bd.setScale(4, BigDecimal.ROUND_HALF_UP).toString();
                                double open = Double.parseDouble(string);
                                open = ArithUtils.mul(open,100);
                                articleData.setOpenProbability(open);
                                try {
                                    if (needSave)
                                        DBHelper.getHelper(OpenWithAddAnalysisActivity.this).getSingleArticleDataDao().createOrUpdate(articleData);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                singleArticleDataList.set(i1,articleData);
                                smallList.add(articleData);
                            }
                            data.set(i,singleArticleDataList);
                        }
                        // Second pass over each bucket. For each row it looks for another row with
                        // the same publish_date but a different msgid, meaning two sends at one
                        // position on one day. On the first match it sets sendTwo and stores the
                        // mean of both rates, so 20.0 and 30.0 give 25.0. Each row of a pair is
                        // handled on its own turn.
                        for (int i = 0; i < data.size(); i++) {
                            List<SingleArticleTotalData> singleArticleDataList = data.get(i);
                            for (int i1 = 0; i1 < singleArticleDataList.size(); i1++) {
                                SingleArticleTotalData articleData = singleArticleDataList.get(i1);
                                int frequency = Collections.frequency(singleArticleDataList, articleData);
                                if(frequency>0){
                                    for (int j = 0; j < singleArticleDataList.size(); j++) {
                                        SingleArticleTotalData oldData = singleArticleDataList.get(j);
                                        if(oldData!= null){
                                            String oldDataPublish_date = oldData.getPublish_date();
                                            String publish_date = articleData.getPublish_date();
                                            if(oldDataPublish_date.equals(publish_date)&&!oldData.getMsgid().equals(articleData.getMsgid())){
                                                articleData.setSendTwo(1);
                                                double openProbability = articleData.getOpenProbability();
                                                double openProbability1 = oldData.getOpenProbability();
                                               double avgOpenProbability = (openProbability + openProbability1) / 2;
                                                articleData.setAvgOpenProbability(avgOpenProbability);
                                                try {
                                                    if (needSave)
                                                        DBHelper.getHelper(OpenWithAddAnalysisActivity.this).getSingleArticleDataDao().createOrUpdate(articleData);

                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                singleArticleDataList.set(i1,articleData);
                            }
                            data.set(i,singleArticleDataList);
                        }
                    }
                    showChart(data);
                } else if (needSave) {
                    try {
                        List<SingleArticleTotalData> articleDBList = DBHelper.getHelper(OpenWithAddAnalysisActivity.this).getSingleArticleDataDao().queryBuilder().orderBy("publish_date", false).where().eq("original_username", curAccount.getOriginalUsername()).and().ge("publish_date", ToolUtil.getOtherDateTime(-chooseDay)).query();
                        if (articleDBList != null && articleDBList.size() > 0) {
                            SingleArticleTotalData singleData = articleDBList.get(0);
                            singleData.setUpdate_date(today_date);
                            DBHelper.getHelper(OpenWithAddAnalysisActivity.this).getSingleArticleDataDao().createOrUpdate(singleData);
                        }
                        dealDBDataShowChart(articleDBList);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                     // With nothing fetched and nothing to save, the chart is drawn with zero read
                     // rates for every day.
                     showChart(null);
                }
            }
        });
    }

    /**
     * 更新最近期数据
     */
    private void updateMoreSingleArticleData() {
        // Follows the same cache check as the 7-day path. When the cache is stale, the gap from
        // DateUtils.judgmentDateMove decides the fetch. A gap above 30, or no rows at all (start
        // 180 days back), counts as a long fetch and may need confirmation. A gap of 30 or less
        // fetches incrementally from update_date.
        try {
            boolean needGet = false;
            String update_date;
            List<SingleArticleTotalData> articleDBList = DBHelper.getHelper(this).getSingleArticleDataDao().queryBuilder().orderBy("publish_date", false).where().eq("original_username", curAccount.getOriginalUsername()).and().ge("publish_date", ToolUtil.getOtherDateTime(-180)).query();
            if (articleDBList != null && articleDBList.size() > 0) {
                SingleArticleTotalData singleData = articleDBList.get(0);
                update_date = singleData.getUpdate_date();
                if (update_date.equals(today_date)) {
                    articleDBList = DBHelper.getHelper(this).getSingleArticleDataDao().queryBuilder().orderBy("publish_date", true).where().eq("original_username", curAccount.getOriginalUsername()).and().ge("publish_date", ToolUtil.getOtherDateTime(-chooseDay)).query();
                    dealDBDataShowChart(articleDBList);
                } else {
                    int daycha = DateUtils.judgmentDateMove(DateUtils.formatDataTimeLong(update_date, "yyyy-MM-dd"));
                    if (daycha > 30) {
                        needGet = true;
                    } else {
                        saveMoreArticleData(update_date);

                    }
                }
            } else {
                needGet = true;
                update_date = ToolUtil.getOtherDateTime(-180);
            }
            if (needGet) {
                // The default is "WIFI", so no connection or a connection type other than "MOBILE"
                // skips the prompt; only a mobile connection asks for confirmation.
                String mNetWorkType = "WIFI";
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    String type = networkInfo.getTypeName();
                    if (type.equalsIgnoreCase("WIFI")) {
                        mNetWorkType = "WIFI";
                    } else if (type.equalsIgnoreCase("MOBILE")) {
                        mNetWorkType = "4G";
                    }
                }
                if (!"WIFI".equals(mNetWorkType)) {
                    final String finalUpdate_date = update_date;
                    // "Continue" runs the long fetch from the same start date the check computed.
                    ConfirmAlertDialog.showNotice(this, "提示", "您当前正在使用2G/3G/4G网络，查询较长时段数据会消耗一定的流量，是否继续查看？", "继续查看", "取消", new ConfirmAlertDialog.SureCallback() {

                        @Override
                        public void exec() throws IOException {
                            saveMoreArticleData(finalUpdate_date);
                        }
                    }, new ConfirmAlertDialog.CancleCallback() {

                        @Override
                        public void exec() throws Exception {
                            // "Cancel" skips the fetch and sets the range and tab highlight back
                            // to 7 days without redrawing.
                            chooseDay = 7;
                            tvWeek.setTextColor(ToolUtil.getResourceColor(OpenWithAddAnalysisActivity.this,R.color.gobal_color));
                            tvTwoWeek.setTextColor(ToolUtil.getResourceColor(OpenWithAddAnalysisActivity.this,R.color.history_voice_text));
                            tvMonth.setTextColor(ToolUtil.getResourceColor(OpenWithAddAnalysisActivity.this,R.color.history_voice_text));
                            tvMoreDay.setTextColor(ToolUtil.getResourceColor(OpenWithAddAnalysisActivity.this,R.color.history_voice_text));
                        }
                    });
                } else {
                    saveMoreArticleData(update_date);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches read data from update_date to today. Each row replaces the stored rows with the same
     * msgid, is stamped with the account and today, and goes through dealData with needSave true.
     * An empty update_date or a missing account does nothing.
     */
    private void saveMoreArticleData(String update_date) {
        if (!"".equals(update_date) && curAccount != null) {
            if (dialog == null) {
                dialog = new LoadingDialog(this);
            }
            int daycha = DateUtils.judgmentDateMove(DateUtils.formatDataTimeLong(update_date, "yyyy-MM-dd"));
            // A gap under 7 days widens the start to 7 days ago so the default window is always
            // covered, with the plain spinner. Longer gaps show the long-query message.
            if (daycha < 7) {
                dialog.showIndicator();
                update_date = ToolUtil.getOtherDateTime(-7);
            } else {
                dialog.showIndicator("正在查询较长时段数据，请稍后...");
            }
            MPWeixinUtil.getAllReadDataAction(curAccount.getCookie(), update_date, today_date, 1, 2, curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    String string = response.body().string();
                    List<SingleArticleTotalData> list = new ArrayList<SingleArticleTotalData>();
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        JSONObject base_resp = jsonObject.getJSONObject("base_resp");
                        int ret = base_resp.getInt("ret");
                        if (ret == 0) {
                            if (jsonObject.has("total_article_data")) {
                                JSONObject jsonObject1 = new JSONObject(jsonObject.getString("total_article_data"));
                                if (jsonObject1.has("list")) {
                                    JSONArray total_article_data = jsonObject1.getJSONArray("list");
                                    for (int i = 0; i < total_article_data.length(); i++) {
                                        JSONObject object = total_article_data.getJSONObject(i);
                                        SingleArticleTotalData singleArticleData = gson.fromJson(object.toString(), SingleArticleTotalData.class);
                                        //删除库中同一图文的旧记录
                                        List<SingleArticleTotalData> tempList = DBHelper.getHelper(OpenWithAddAnalysisActivity.this).getSingleArticleDataDao().queryBuilder().where().eq("original_username", curAccount.getOriginalUsername()).and().eq("msgid", singleArticleData.getMsgid()).query();
                                        DBHelper.getHelper(OpenWithAddAnalysisActivity.this).getSingleArticleDataDao().delete(tempList);
                                        singleArticleData.setOriginal_username(curAccount.getOriginalUsername());
                                        // Stamping today makes the newest saved row the marker
                                        // that the cache checks read as fresh.
                                        singleArticleData.setUpdate_date(today_date);
                                        list.add(singleArticleData);
                                    }
                                }
                            }
                        }
                        dealData(list, dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dealData(list, dialog, !list.isEmpty());
                    }
                }
            });
        }
    }


    /**
     * 查询历史群发记录
     */
    private void getHistoryArticleData( final int day) {
        // Clearing the adapter first means the null check below always installs a fresh empty
        // adapter. The footer is added before the adapter is set.
        lvSingleArticle.setAdapter(null);
        if (curAccount != null) {
            if (lvSingleArticle.getFooterViewsCount() == 0) {
                lvSingleArticle.addFooterView(vFooterMore);
            }
            if (lvSingleArticle.getAdapter() == null) {
                adapter = new DataArticlesAdapter(this, new ArrayList<>());
                lvSingleArticle.setAdapter(adapter);
            }
            MPWeixinUtil.getHistoryListDatas(curAccount.getCookie(), curAccount.getToken(), 0, day, new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        // The list is replaced wholesale, so filtering always works on the latest
                        // fetch only.
                        historyArticleData = new ArrayList<SendHistoryArticleData>();
                        JSONObject resp = new JSONObject(response.body().string());
                        JSONObject msgItems = new JSONObject(resp.getString("msg_items"));
                        JSONObject base_resp = resp.getJSONObject("base_resp");
                        int ret = base_resp.getInt("ret");
                        if (ret == 0) {
                            JSONArray items = msgItems.getJSONArray("msg_item");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject materialJs = items.getJSONObject(i);
                                String date = "";
                                String nick_name = "";
                                int type = 0;
                                if (materialJs.has("date_time")) {
                                    date = materialJs.getString("date_time");
                                }
                                if (materialJs.has("nick_name")) {
                                    nick_name = materialJs.getString("nick_name");
                                }
                                if (materialJs.has("type")) {
                                    type = materialJs.getInt("type");
                                }
                                // Only items of type 9 with multi_item are kept. Each sub-item
                                // takes the parent's date_time, nick_name and type, because those
                                // sit on the parent object.
                                if (type == 9 && materialJs.has("multi_item")) {
                                    JSONArray multi_item = materialJs.getJSONArray("multi_item");
                                    for (int j = 0; j < multi_item.length(); j++) {
                                        SendHistoryArticleData articleData = gson.fromJson(multi_item.getJSONObject(j).toString(), SendHistoryArticleData.class);
                                        articleData.setType(type);
                                        articleData.setDate_time(date);
                                        articleData.setNick_name(nick_name);
                                        historyArticleData.add(articleData);
                                    }
                                }
                            }
                            showHistoryArticle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Builds the list for the current position and range and shows it on the main looper. It is
     * called from network callbacks as well as from the UI.
     */
    private void showHistoryArticle() {
        try {
            if (historyArticleData != null && historyArticleData.size() > 0) {
                final List<SendHistoryArticleData> sendHistoryArticleDatas = new ArrayList<SendHistoryArticleData>();
                for (int i = 0; i < historyArticleData.size(); i++) {
                    // begin_date is the first day of the range; for example, with chooseDay 7 it
                    // is the date 7 days ago.
                    String begin_date = ToolUtil.getOtherDateTime(-chooseDay);
                    SendHistoryArticleData sendHistoryArticleData = historyArticleData.get(i);
                    String s = ToolUtil.formatDataTime(Integer.parseInt(sendHistoryArticleData.getDate_time()), "yyyy-MM-dd HH:mm:ss");
                    String date;
                    if (s.contains(" ")) {
                        date = s.substring(0, s.indexOf(" "));
                    } else {
                        // Items whose formatted time has no space are skipped.
                        continue;
                    }
                    if(sendHistoryArticleData.getSeq()!=chooseType){
                        continue;
                    }
                    // The scan stops at the first matching item dated before begin_date, so it
                    // relies on history arriving newest first. Items at other positions are
                    // skipped before this check and never end the scan.
                    if (DateUtils.compareDateBefore(date, begin_date, "yyyy-MM-dd") ) {
                        break;
                    }
                    sendHistoryArticleDatas.add(sendHistoryArticleData);
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lvSingleArticle.getFooterViewsCount() >= 0) {
                            lvSingleArticle.removeFooterView(vFooterMore);
                        }
                        if (sendHistoryArticleDatas.size() > 0) {
                            // addData fills a fresh adapter, so earlier rows are not kept.
                            adapter = new DataArticlesAdapter(OpenWithAddAnalysisActivity.this, new ArrayList<>());
                            lvSingleArticle.setAdapter(adapter);
                            adapter.addData(sendHistoryArticleDatas);
                            tvNoData.setVisibility(View.GONE);
                            lvSingleArticle.setVisibility(View.VISIBLE);
                        } else {
                            tvNoData.setVisibility(View.VISIBLE);
                            lvSingleArticle.setVisibility(View.GONE);
                        }

                        lvSingleArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position indexes the filtered list built in this call.
                                SendHistoryArticleData sendHistoryArticleData = sendHistoryArticleDatas.get(position);
                                Intent intent = new Intent(OpenWithAddAnalysisActivity.this, ArticleDetailsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "详情");
                                bundle.putString("account", sendHistoryArticleData.getNick_name());
                                bundle.putString("cover", sendHistoryArticleData.getCover());
                                bundle.putString("article", sendHistoryArticleData.getTitle());
                                bundle.putString("url", sendHistoryArticleData.getContent_url());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws the chart only when follower data exists; otherwise it hides the chart and shows the
     * placeholder text. data may be null, and a missing bucket for chooseType gives zero read
     * rates.
     */
    private void showChart(List<List<SingleArticleTotalData>> data) {
        try {
            if(userAddList != null && userAddList.length()>0){
                chart.setVisibility(View.VISIBLE);
                tvNoChart.setVisibility(View.GONE);
                List<String> dateList = new ArrayList<>();
                // Builds chooseDay dates ending yesterday; with chooseDay 7, i runs from -7 to -1,
                // giving seven dates.
                for (int i = -chooseDay; i < 0; i++) {
                    String otherDateTime = DateUtils.getOtherDateTime(i);
                    dateList.add(otherDateTime);
                }
                List<SingleArticleTotalData> singleArticleDataList;
                if(data!=null&&data.size()>0&&data.size()>chooseType){
                    singleArticleDataList = data.get(chooseType);
                }else{
                    singleArticleDataList = new ArrayList<>();
                }
                ArrayList<String> xVals = new ArrayList<>();
                ArrayList<Entry> yVals = new ArrayList<>();
                ArrayList<Entry> zVals = new ArrayList<>();
                for (int i = 0; i < dateList.size(); i++) {
                    int j;
                    String date = dateList.get(i);
                    JSONObject jsonObject = null;
                    for (j = 0; j < userAddList.length(); j++) {
                        jsonObject = userAddList.getJSONObject(j);
                        if (jsonObject.get("date").equals(date)) {
                            break;
                        }
                    }
                    // 该日期没有用户数据
                    if (j == userAddList.length()) {
                        jsonObject = null;
                    }
                    // A day with no follower record gets zeros under the key that judgeType reads
                    // later.
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                        jsonObject.put("date", date);
                        if(judgeType==2){
                            jsonObject.put("user", 0);
                        }else{
                            jsonObject.put("new_user", 0);
                            jsonObject.put("cancel_user", 0);
                        }
                    }
                    SingleArticleTotalData singleArticleData = null;
                    // The first row in the chosen bucket whose publish_date equals the day
                    // supplies that day's read rate.
                    for (j = 0; j < singleArticleDataList.size(); j++) {
                        SingleArticleTotalData articleData = singleArticleDataList.get(j);
                        if (articleData.getPublish_date().equals(date)) {
                            singleArticleData = articleData;
                            break;
                        }
                    }
                    // Drops the first five characters, so a yyyy-MM-dd date is labelled by month
                    // and day.
                    xVals.add(date.substring(5));

                    ChartSimpleEntity entity = new ChartSimpleEntity();
                    entity.setDate(date);
                    entity.setNum1("0");
                    entity.setTip1("阅读率");
                    // Tooltip side for the first half of the days; with chooseDay 7 that is
                    // indices 0 to 3 on one side and 4 to 6 on the other.
                    if(i<= chooseDay /2){
                        entity.setLeft(true);
                    }else{
                        entity.setLeft(false);
                    }

                    if (singleArticleData != null) {
                        // On a day with two sends at this position, the averaged rate from
                        // dealData is plotted instead of the single rate.
                        if(singleArticleData.getSendTwo()==0){
                            entity.setNum1(singleArticleData.getOpenProbability()+"%");
                            yVals.add(new Entry((float) singleArticleData.getOpenProbability(), i,entity));
                        }else{
                            entity.setNum1(singleArticleData.getAvgOpenProbability()+"%");
                            yVals.add(new Entry((float) singleArticleData.getAvgOpenProbability(), i,entity));
                        }


                    } else {
                        yVals.add(new Entry(0, i,entity));
                    }

                    // judgeType picks both the follower key and the tooltip label, so it must
                    // match the keys present in userAddList.
                    if(judgeType==0){
                        entity.setTip2("新增人数");
                        entity.setNum2(jsonObject.getInt("new_user")+"");
                        zVals.add(new Entry(jsonObject.getInt("new_user"), i,entity));

                    }else if(judgeType==1){
                        entity.setTip2("取关人数");
                        entity.setNum2(jsonObject.getInt("cancel_user")+"");
                        zVals.add(new Entry(jsonObject.getInt("cancel_user"), i,entity));

                    }else{
                        entity.setTip2("发送人数");
                        entity.setNum2(jsonObject.getInt("user")+"");
                        zVals.add(new Entry(jsonObject.getInt("user"), i,entity));
                    }

                }
                if(judgeType==0){
                    ViewToolUtils.showDoubleYLineChart(this,chart, "阅读率（%）","新增关注人数", xVals, yVals, zVals, chooseDay);

                }else if(judgeType==1){
                    ViewToolUtils.showDoubleYLineChart(this,chart, "阅读率（%）","取消关注人数", xVals, yVals, zVals, chooseDay);

                }else{
                    ViewToolUtils.showDoubleYLineChart(this,chart, "阅读率（%）","发送消息人数", xVals, yVals, zVals, chooseDay);

                }
            }else{
                chart.setVisibility(View.GONE);
                tvNoChart.setVisibility(View.VISIBLE);
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Range tabs set chooseDay through changeState. The full-screen icon opens the landscape chart
     * with the current type, position, range and follower data under request code 100.
     */
    @OnClick({R.id.rl_type, R.id.tv_week, R.id.tv_two_week, R.id.tv_month, R.id.tv_more_day, R.id.iv_full})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_type:
                initWindow(view);
                break;
            case R.id.tv_week:
                changeState(tvWeek, 7);
                break;
            case R.id.tv_two_week:
                changeState(tvTwoWeek, 14);
                break;
            case R.id.tv_month:
                changeState(tvMonth, 30);
                break;
            case R.id.tv_more_day:
                changeState(tvMoreDay, 180);
                break;
            case R.id.iv_full:
                Intent intent = new Intent(this,DataLandspaceActivity.class);
                intent.putExtra("type",judgeType);
                intent.putExtra("pos",chooseType);
                intent.putExtra("day",chooseDay);
                intent.putExtra("data",userAddList != null ? userAddList.toString() : "[]");
                startActivityForResult(intent,100);
                break;
        }
    }

    /**
     * Selecting the current range does nothing. Choosing 7 refetches 60 days of history; choosing
     * 180 refetches 360 days. 14 and 30 refilter the history already loaded. The tab highlight
     * then moves to the tapped tab.
     */
    private void changeState(TextView textView, int day) {
        if (chooseDay != day) {
            chooseDay = day;
            if (day == 7) {
                getHistoryArticleData( 60);
                updateSevenSingleArticleData();
            } else {
                if(day == 180){
                    getHistoryArticleData( 360);
                }else{
                    showHistoryArticle();
                }
                updateMoreSingleArticleData();
            }
            tvWeek.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
            tvTwoWeek.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
            tvMonth.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
            tvMoreDay.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
            textView.setTextColor(ToolUtil.getResourceColor(this,R.color.gobal_color));
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu item id 10 is the help icon, which onOptionsItemSelected matches to open
        // IntroActivity.
        menu.add(android.view.Menu.NONE, 10, 0, null).setIcon(R.mipmap.icon_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 10:
                startActivity(new Intent(OpenWithAddAnalysisActivity.this, IntroActivity.class));
                break;
            case android.R.id.home:
                finish();
                break;

        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the range and position returned by the landscape screen, redoes the tab
        // highlight, reloads data as changeState would, and updates the position label. A
        // cancelled result changes nothing.
        if(requestCode==100&&resultCode==RESULT_OK){
            chooseDay = data.getIntExtra("day",7);
            chooseType = data.getIntExtra("type",0);
            tvWeek.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
            tvTwoWeek.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
            tvMonth.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
            tvMoreDay.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
            if(chooseDay==7){
                tvWeek.setTextColor(ToolUtil.getResourceColor(this,R.color.gobal_color));
            }
            if(chooseDay==14){
                tvTwoWeek.setTextColor(ToolUtil.getResourceColor(this,R.color.gobal_color));
            }
            if(chooseDay==30){
                tvMonth.setTextColor(ToolUtil.getResourceColor(this,R.color.gobal_color));
            }
            if(chooseDay==180){
                tvMoreDay.setTextColor(ToolUtil.getResourceColor(this,R.color.gobal_color));
            }
            if(chooseDay == 7){
                getHistoryArticleData( 60);
                updateSevenSingleArticleData();
            }else{
                if(chooseDay == 180){
                    getHistoryArticleData( 360);
                }else{
                    showHistoryArticle();
                }
                updateMoreSingleArticleData();
            }
            tvType.setText(TYPES[chooseType]);


        }
    }
}
