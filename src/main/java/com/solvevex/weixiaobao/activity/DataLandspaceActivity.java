/*
 * Shows a landscape line chart that pairs the daily read rate of one article position with a daily
 * user count, over a range of 7, 14, 30 or 180 days. onCreate binds the views and then runs
 * initView, initData and setView in that order; setView takes the range and position from the
 * Intent and starts the first load. Loads go through updateSevenSingleArticleData or
 * updateMoreSingleArticleData, which either read cached rows from the local database or fetch them
 * from the server. dealData and dealDBDataShowChart group the rows by position and pass them to
 * showChart. chooseDay, choosePos, changePos and hasChange are shared state read by the loaders
 * and the chart, and the close button hands range and position back to the caller.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.SingleArticleTotalData;
import com.solvevex.weixiaobao.entity.ChartSimpleEntity;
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

public class DataLandspaceActivity extends Activity {

    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.tv_new_data)
    TextView tvNewData;
    @Bind(R.id.iv_close)
    ImageView ivClose;
    @Bind(R.id.tv_week)
    TextView tvWeek;
    @Bind(R.id.tv_two_week)
    TextView tvTwoWeek;
    @Bind(R.id.tv_month)
    TextView tvMonth;
    @Bind(R.id.tv_more_day)
    TextView tvMoreDay;
    @Bind(R.id.chart)
    LineChart chart;


    /**
     * Account of the current session, read once in initData. Its original username filters every
     * database query, and its cookie and token go with each server request.
     */
    private Account curAccount;
    /**
     * Daily user-count items parsed from the Intent's "data" string. showChart matches them by
     * their "date" key, and it hides the chart when this is null or empty, for example after a
     * parse error.
     */
    private JSONArray userAddList;
    private Gson gson;
    /**
     * today_date is compared with each row's update_date to decide whether cached rows are fresh.
     * yes_date picks the values shown in the summary line.
     */
    private String today_date, yes_date;
    /**
     * From the Intent's "type" extra. In the chart and in the summary line, 0 plots new_user, 1
     * plots cancel_user, and any other value plots user.
     */
    private int judgeType;
    /**
     * True when the next showChart should rewrite the summary text above the chart. Position taps
     * set it and range taps clear it.
     */
    boolean changePos = true;
    /**
     * initView fills viewList and posList in tab order, so index i in both lists is the same tab;
     * it also matches choosePos and the msgid suffix _(i+1).
     */
    List<View> viewList = new ArrayList<View>();
    List<TextView> posList = new ArrayList<TextView>();
    /**
     * Only the first four labels are applied. initView leaves the text of the remaining tabs as
     * the layout gives it.
     */
    String[] TYPES = new String[]{"首条", "第二条", "第三条", "第四条", "第五条", "第六条", "第七条", "第八条"};

    /**
     * chooseDay is the range in days: the buttons give 7, 14, 30 or 180, while the Intent may
     * supply any value. choosePos is the selected tab index and must stay within 0 to 7, since it
     * indexes the eight-entry lists.
     */
    int chooseDay = 7;
    int choosePos = 0;
    /**
     * Created by the first fetch that needs it and reused afterwards. dealData hides it when a
     * load finishes.
     */
    private LoadingDialog dialog;
    /**
     * Set by every setNormalTv call, so any range or position switch marks it. The close button
     * returns a result only when it is true.
     */
    private boolean hasChange = false;

    @Bind(R.id.view_tab_1)
    View viewTab1;
    @Bind(R.id.tv_tab_1)
    TextView tvTab1;
    @Bind(R.id.view_tab_2)
    View viewTab2;
    @Bind(R.id.tv_tab_2)
    TextView tvTab2;
    @Bind(R.id.view_tab_3)
    View viewTab3;
    @Bind(R.id.tv_tab_3)
    TextView tvTab3;
    @Bind(R.id.view_tab_4)
    View viewTab4;
    @Bind(R.id.tv_tab_4)
    TextView tvTab4;
    @Bind(R.id.view_tab_5)
    View viewTab5;
    @Bind(R.id.tv_tab_5)
    TextView tvTab5;
    @Bind(R.id.view_tab_6)
    View viewTab6;
    @Bind(R.id.tv_tab_6)
    TextView tvTab6;
    @Bind(R.id.view_tab_7)
    View viewTab7;
    @Bind(R.id.tv_tab_7)
    TextView tvTab7;
    @Bind(R.id.view_tab_8)
    View viewTab8;
    @Bind(R.id.tv_tab_8)
    TextView tvTab8;

    /**
     * The order of steps matters. initView needs the views bound by ButterKnife, initData needs
     * the bound title and sets curAccount and the dates, and setView uses all of these before it
     * loads data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts window feature requests before content is added, so this has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.data_landspace);
        ButterKnife.bind(this);
        initView();
        initData();
        setView();

    }

    /**
     * Applies the range and position passed in the Intent, starts the first load, and installs the
     * listeners on the position tabs.
     */
    private void setView() {
        Intent intent = getIntent();
        chooseDay = intent.getIntExtra("day", 7);
        choosePos = intent.getIntExtra("pos", 0);
        // The "pos" extra must be 0 to 7, because it indexes the eight-entry tab lists.
        setTypeText(posList.get(choosePos), viewList.get(choosePos));

        // Only the four button values get a highlight. Any other day count leaves all range
        // buttons plain, but updateMoreSingleArticleData still loads it.
        if (chooseDay == 7) {
            setDayText(tvWeek);
        }
        if (chooseDay == 14) {
            setDayText(tvTwoWeek);
        }
        if (chooseDay == 30) {
            setDayText(tvMonth);
        }
        if (chooseDay == 180) {
            setDayText(tvMoreDay);
        }
        if (chooseDay == 7) {
            updateSevenSingleArticleData();
        } else {
            updateMoreSingleArticleData();
        }

        for (int i = 0; i < posList.size(); i++) {
            final TextView textView = posList.get(i);
            final View view = viewList.get(i);
            final int finalI = i;
            // Each listener captures its own index, and tapping the tab that is already selected
            // does nothing. Any other tab sets changePos so the summary is rewritten, reloads data
            // for the current range, clears every tab and then highlights the tapped one.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (choosePos != finalI) {
                        choosePos = finalI;
                        changePos = true;
                        if (chooseDay == 7) {
                            updateSevenSingleArticleData();
                        } else {
                            updateMoreSingleArticleData();
                        }
                        // setNormalTv with isDay false hides each underline view and marks
                        // hasChange.
                        for (int i = 0; i < posList.size(); i++) {
                            setNormalTv(posList.get(i), false, viewList.get(i));
                        }
                        textView.setTextColor(ToolUtil.getResourceColor(DataLandspaceActivity.this, R.color.gobal_color));
                        textView.setBackgroundResource(R.color.second_gloab);
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

    }

    private void initData() {
        // Without a "data" extra, or when it fails to parse, userAddList stays null and showChart
        // hides the chart.
        if (getIntent().hasExtra("data")) {
            try {
                String stringExtra = getIntent().getStringExtra("data");
                userAddList = new JSONArray(stringExtra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        yes_date = ToolUtil.getOtherDateTime(-1);
        today_date = ToolUtil.getOtherDateTime(0);
        gson = new Gson();
        curAccount = WebchatComponent.getCurrentAccountInfo();
        // judgeType values other than 0, 1 and 2 leave the layout's title text in place.
        judgeType = getIntent().getIntExtra("type", 0);
        if (judgeType == 0) {
            title.setText("阅读与涨粉分析");
        }
        if (judgeType == 1) {
            title.setText("阅读与取关分析");
        }
        if (judgeType == 2) {
            title.setText("阅读与消息分析");
        }
    }


    /**
     * Highlights a range button without touching the other buttons or hasChange. Callers clear the
     * other buttons themselves.
     */
    private void setDayText(TextView textView) {
        textView.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
        textView.setBackgroundResource(R.drawable.select_full_day);
    }

    /**
     * Highlights a position tab and shows its underline. It does not clear the previous selection.
     */
    private void setTypeText(TextView textView, View view) {
        textView.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        textView.setBackgroundResource(R.color.second_gloab);
        view.setVisibility(View.VISIBLE);
    }

    private void initView() {
        viewList.add(viewTab1);
        viewList.add(viewTab2);
        viewList.add(viewTab3);
        viewList.add(viewTab4);
        viewList.add(viewTab5);
        viewList.add(viewTab6);
        viewList.add(viewTab7);
        viewList.add(viewTab8);
        posList.add(tvTab1);
        posList.add(tvTab2);
        posList.add(tvTab3);
        posList.add(tvTab4);
        posList.add(tvTab5);
        posList.add(tvTab6);
        posList.add(tvTab7);
        posList.add(tvTab8);

        // Tabs 0 to 3 take their label from TYPES. Tabs 4 to 7 are only made visible.
        for (int i = 0; i < posList.size(); i++) {
            if (i < 4) {
                posList.get(i).setText(TYPES[i]);
            } else {
                posList.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick({R.id.tv_week, R.id.tv_two_week, R.id.tv_month, R.id.tv_more_day, R.id.iv_close})
    public void onClick(View view) {
        // A range change keeps the summary line, because its values come from yesterday, which
        // every range contains.
        changePos = false;
        switch (view.getId()) {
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
            // The result carries choosePos under "type" and chooseDay under "day". It is set only
            // after a tab or range switch; otherwise the caller receives no result data.
            case R.id.iv_close:
                Intent intent = new Intent();
                intent.putExtra("type", choosePos);
                intent.putExtra("day", chooseDay);
                if (hasChange){
                    setResult(RESULT_OK,intent);
                }
                finish();
                break;
        }
    }

    /**
     * Does nothing when this range is already chosen. Otherwise it stores the new range before
     * loading, because both loaders and showChart read chooseDay. It then clears all four range
     * buttons and highlights the chosen one.
     */
    private void changeState(TextView textView, int day) {
        if (chooseDay != day) {
            chooseDay = day;
            if (day == 7) {
                updateSevenSingleArticleData();
            } else {
                updateMoreSingleArticleData();
            }
            setNormalTv(tvWeek, true, null);
            setNormalTv(tvTwoWeek, true, null);
            setNormalTv(tvMonth, true, null);
            setNormalTv(tvMoreDay, true, null);
            textView.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            textView.setBackgroundResource(R.drawable.select_full_day);
        }
    }

    /**
     * Resets a range button (isDay true) or a position tab (isDay false) to its plain look. With
     * isDay false the view must be non-null, since it gets hidden. Every call sets hasChange.
     */
    private void setNormalTv(TextView textView, boolean isDay, View view) {
        hasChange = true;
        if (isDay) {
            textView.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_length));
            textView.setBackground(null);

        } else {
            view.setVisibility(View.INVISIBLE);
            textView.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            textView.setBackground(null);
        }
    }

    /**
     * Uses the database when the newest cached row for this account within 180 days was updated
     * today. In that case it reads the rows of the last chooseDay days in ascending publish order
     * and charts them. With no cached rows, or a stale newest row, it fetches from the server
     * instead. Any exception is only printed.
     */
    private void updateSevenSingleArticleData() {
        try {
            List<SingleArticleTotalData> query = DBHelper.getHelper(DataLandspaceActivity.this).getSingleArticleDataDao().queryBuilder().orderBy("publish_date", false).where().eq("original_username", curAccount.getOriginalUsername()).and().ge("publish_date", ToolUtil.getOtherDateTime(-180)).query();
            if (query != null && query.size() > 0) {
                SingleArticleTotalData articleTotalData = query.get(0);
                // Freshness is judged only from the row with the latest publish_date.
                // saveMoreArticleData and the empty-reply path of dealData stamp today on rows so
                // that this check passes.
                if (today_date.equals(articleTotalData.getUpdate_date())) {
                    query = DBHelper.getHelper(DataLandspaceActivity.this).getSingleArticleDataDao().queryBuilder().orderBy("publish_date", true).where().eq("original_username", curAccount.getOriginalUsername()).and().ge("publish_date", ToolUtil.getOtherDateTime(-chooseDay)).query();
                    dealDBDataShowChart(query);
                } else {
                    getSingleArticleData();
                }
            } else {
                getSingleArticleData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    private void dealDBDataShowChart(List<SingleArticleTotalData> dataList) {
        // group by article position, taken from the "_n" suffix of the msgid
        List<List<SingleArticleTotalData>> data = new ArrayList<List<SingleArticleTotalData>>();
        // Builds exactly eight lists, one for each position 1 to 8, and rows keep the order of
        // dataList. A row whose msgid ends with none of _1 to _8 is left out. Rates are not
        // recomputed here; the stored openProbability and avgOpenProbability are used as they are.
        for (int i = 0; i < 8; i++) {
            List<SingleArticleTotalData> singleList = new ArrayList<SingleArticleTotalData>();
            for (int j = 0; j < dataList.size(); j++) {
                SingleArticleTotalData articleData = dataList.get(j);
                String msgid = articleData.getMsgid();
                if (msgid.endsWith("_" + (i + 1))) {
                    singleList.add(articleData);
                }
            }
            data.add(singleList);
        }
        showChart(data);
    }

    private void getSingleArticleData() {
        if (null == dialog) {
            dialog = new LoadingDialog(DataLandspaceActivity.this);
        }
        dialog.showIndicator();
        // Always asks for the last 7 days up to today. The rows go to dealData with needSave
        // false, so nothing is stored or stamped, and the next load still finds the cache stale.
        MPWeixinUtil.getAllReadDataAction(curAccount.getCookie(), ToolUtil.getOtherDateTime(-7), today_date, 1, 2, curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                String string = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    List<SingleArticleTotalData> list = new ArrayList<SingleArticleTotalData>();
                    // Rows are taken only when base_resp.ret is 0. total_article_data holds a JSON
                    // string, so it is parsed a second time before its list is read. A reply of
                    // any other shape yields an empty list.
                    if (jsonObject.getJSONObject("base_resp").getInt("ret") == 0) {
                        if (jsonObject.has("total_article_data")) {
                            JSONObject articleJsonObject = new JSONObject(jsonObject.getString("total_article_data"));
                            if (articleJsonObject.has("list")) {
                                JSONArray total_article_data = articleJsonObject.getJSONArray("list");
                                JSONObject object;
                                for (int i = 0; i < total_article_data.length(); i++) {
                                    object = total_article_data.getJSONObject(i);
                                    SingleArticleTotalData singleArticleData = gson.fromJson(object.toString(), SingleArticleTotalData.class);
                                    list.add(singleArticleData);

                                }
                            }
                        }
                    }
                    dealData(list, dialog, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure still reaches dealData, with an empty list, so the loading
                    // indicator is hidden and the chart is drawn with zero rates.
                    dealData(new ArrayList<SingleArticleTotalData>(), dialog, false);
                }
            }
        });
    }

    private void dealData(final List<SingleArticleTotalData> dataList, final LoadingDialog dialog, final boolean needSave) {
        // Posts to the main looper because the network callbacks that call this may run on another
        // thread, and the work below touches the dialog and the chart.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dialog.hideIndicator();
                if (dataList != null && dataList.size() > 0) {
                    List<List<SingleArticleTotalData>> data = new ArrayList<List<SingleArticleTotalData>>();
                    List<SingleArticleTotalData> smallList = new ArrayList<SingleArticleTotalData>();
                    int i;
                    // Same grouping as dealDBDataShowChart: eight lists keyed by the msgid suffix
                    // _1 to _8.
                    for (i = 0; i < 8; i++) {
                        List<SingleArticleTotalData> singleList = new ArrayList<SingleArticleTotalData>();
                        for (int j = 0; j < dataList.size(); j++) {
                            SingleArticleTotalData articleData = dataList.get(j);
                            String msgid = articleData.getMsgid();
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
                                int target_user = articleData.getTarget_user();
                                int int_page_read_user = articleData.getInt_page_read_user();
                                // Read rate is int_page_read_user / target_user rounded half-up to
                                // 4 places, then times 100. Example: 123 / 456 = 0.26973… becomes
                                // 0.2697, which gives 26.97. If target_user is 0, the rate is
                                // taken as 0.
                                double result_value = target_user == 0 ? 0 : (double) int_page_read_user / (double) target_user;
                                BigDecimal bd = new BigDecimal(result_value);
                                String string = bd.setScale(4, BigDecimal.ROUND_HALF_UP).toString();
                                double parseDouble = Double.parseDouble(string);
                                double open = ArithUtils.mul(parseDouble, 100);
                                articleData.setOpenProbability(open);
                                try {
                                    // Only rows fetched by saveMoreArticleData are stored. A
                                    // failed createOrUpdate is printed, and the row is still
                                    // charted.
                                    if (needSave) {
                                        DBHelper.getHelper(DataLandspaceActivity.this).getSingleArticleDataDao().createOrUpdate(articleData);
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                singleArticleDataList.set(j, articleData);
                                smallList.add(articleData);
                            }

                            data.set(i, singleArticleDataList);
                        }


                        // This second pass needs the rates from the first. Within one position,
                        // two rows with the same publish_date but different msgids are two
                        // articles on one day. Each such row gets sendTwo 1 and the mean of its
                        // own rate and the first match's rate; for example, 20.0 and 30.0 give
                        // 25.0. When exactly two rows share a date, both get that mean, because
                        // each is visited in turn and pairs with the other.
                        for (i = 0; i < data.size(); i++) {
                            List<SingleArticleTotalData> singleArticleDataList = data.get(i);
                            for (int j = 0; j < singleArticleDataList.size(); j++) {
                                SingleArticleTotalData articleData = singleArticleDataList.get(j);
                                int frequency = Collections.frequency(singleArticleDataList, articleData);
                                if (frequency > 0) {
                                    for (int k = 0; k < singleArticleDataList.size(); k++) {
                                        SingleArticleTotalData oldData = singleArticleDataList.get(k);
                                        if (oldData != null) {
                                            String oldDataPublish_date = oldData.getPublish_date();
                                            String publish_date = articleData.getPublish_date();
                                            if (oldDataPublish_date.equals(publish_date) && !oldData.getMsgid().equals(articleData.getMsgid())) {
                                                articleData.setSendTwo(1);
                                                double openProbability = articleData.getOpenProbability();
                                                double openProbability1 = oldData.getOpenProbability();
                                                double avgOpen = (openProbability + openProbability1) / 2;
                                                articleData.setAvgOpenProbability(avgOpen);
                                                try {
                                                    if (needSave) {
                                                        DBHelper.getHelper(DataLandspaceActivity.this).getSingleArticleDataDao().createOrUpdate(articleData);
                                                    }
                                                    break;
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            }
                                        }
                                    }

                                }
                                singleArticleDataList.set(j, articleData);
                            }
                            data.set(i, singleArticleDataList);
                        }
                    }

                    showChart(data);
                } else {
                    // An empty reply during a save falls back to the stored rows of the last
                    // chooseDay days. It stamps today on the newest of them, so the next load
                    // treats the cache as fresh instead of fetching again.
                    if (needSave) {
                        try {
                            List<SingleArticleTotalData> articleDBList = DBHelper.getHelper(DataLandspaceActivity.this).getSingleArticleDataDao().queryBuilder().orderBy("publish_date", false).where().eq("original_username", curAccount.getOriginalUsername()).and().ge("publish_date", ToolUtil.getOtherDateTime(-chooseDay)).query();
                            if (articleDBList != null && articleDBList.size() > 0) {
                                SingleArticleTotalData singleData = articleDBList.get(0);
                                singleData.setUpdate_date(today_date);
                                DBHelper.getHelper(DataLandspaceActivity.this).getSingleArticleDataDao().createOrUpdate(singleData);
                            }
                            dealDBDataShowChart(articleDBList);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without saving, an empty reply draws the chart with every rate at 0.
                        showChart(null);
                    }
                }
            }
        });

    }


    /**
     * Handles every range other than 7 days. A cache updated today is read for the last chooseDay
     * days and charted. A stale cache whose DateUtils.judgmentDateMove value is 30 or less is
     * topped up starting from its update_date. A larger value, or an empty cache, goes through the
     * mobile-data check first. That fetch starts at update_date, or 180 days back when the cache
     * is empty. Only SQLException is caught here.
     */
    private void updateMoreSingleArticleData() {
        try {
            List<SingleArticleTotalData> articleDBList = DBHelper.getHelper(DataLandspaceActivity.this).getSingleArticleDataDao().queryBuilder().orderBy("publish_date", false).where().eq("original_username", curAccount.getOriginalUsername()).and().ge("publish_date", ToolUtil.getOtherDateTime(-180)).query();

            boolean needGet = false;
            String update_date;
            if (articleDBList != null && articleDBList.size() > 0) {
                SingleArticleTotalData singleData = articleDBList.get(0);
                update_date = singleData.getUpdate_date();
                if (update_date.equals(today_date)) {
                    articleDBList = DBHelper.getHelper(DataLandspaceActivity.this).getSingleArticleDataDao().queryBuilder().orderBy("publish_date", true).where().eq("original_username", curAccount.getOriginalUsername()).and().ge("publish_date", ToolUtil.getOtherDateTime(-chooseDay)).query();
                    dealDBDataShowChart(articleDBList);
                } else {
                    int days = DateUtils.judgmentDateMove(DateUtils.formatDataTimeLong(update_date, "yyyy-MM-dd"));
                    if (days > 30) {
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
                // A type name of "MOBILE" is the only case treated as mobile data. Wi-Fi, other
                // types and no active connection all keep "WIFI", so the fetch runs without
                // asking.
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
                    // On mobile data the user must confirm before the longer fetch. The start date
                    // is copied into a final local so the confirm callback can use it.
                    final String finalUpdate_date = update_date;
                    ConfirmAlertDialog.showNotice(DataLandspaceActivity.this, "提示", "您当前正在使用2G/3G/4G网络，查询较长时段数据会消耗一定的流量，是否继续查看？", "继续查看", "取消", new ConfirmAlertDialog.SureCallback() {
                        @Override
                        public void exec() throws IOException {
                            saveMoreArticleData(finalUpdate_date);
                        }
                    }, new ConfirmAlertDialog.CancleCallback() {
                        @Override
                        public void exec() throws Exception {
                            // Cancelling falls back to the 7-day range by resetting chooseDay and
                            // the range buttons, then reloads the 7-day data.
                            chooseDay = 7;
                            setDayText(tvWeek);
                            setNormalTv(tvTwoWeek, true, null);
                            setNormalTv(tvMonth, true, null);
                            setNormalTv(tvMoreDay, true, null);
                            updateSevenSingleArticleData();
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
     * Fetches rows published from day up to today, replaces the stored copies and charts them. If
     * day is empty or there is no account, it does nothing, and no indicator is shown.
     */
    private void saveMoreArticleData(String day) {
        if (!"".equals(day) && curAccount != null) {
            if (null == dialog) {
                dialog = new LoadingDialog(DataLandspaceActivity.this);
            }
            int days = DateUtils.judgmentDateMove(DateUtils.formatDataTimeLong(day, "yyyy-MM-dd"));
            // A start less than 7 days back, as judged by DateUtils.judgmentDateMove, is moved to
            // 7 days back, so a short gap still refetches the last week. Only the longer fetches
            // show the wait message.
            if (days < 7) {
                dialog.showIndicator();
                day = ToolUtil.getOtherDateTime(-7);
            } else {
                dialog.showIndicator("正在查询较长时段数据，请稍后...");
            }
            MPWeixinUtil.getAllReadDataAction(curAccount.getCookie(), day, today_date, 1, 2, curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    String string = response.body().string();
                    List<SingleArticleTotalData> list = new ArrayList<SingleArticleTotalData>();
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        if (jsonObject.getJSONObject("base_resp").getInt("ret") == 0) {
                            if (jsonObject.has("total_article_data")) {
                                JSONObject articleJsonObject = new JSONObject(jsonObject.getString("total_article_data"));

                                if (articleJsonObject.has("list")) {
                                    JSONArray total_article_data = articleJsonObject.getJSONArray("list");
                                    JSONObject object;
                                    for (int i = 0; i < total_article_data.length(); i++) {
                                        object = total_article_data.getJSONObject(i);
                                        SingleArticleTotalData singleArticleData = gson.fromJson(object.toString(), SingleArticleTotalData.class);
                                        // Stored rows with the same account and msgid are deleted
                                        // first, so the new row replaces them. The new row is
                                        // stamped with the account and today's date, which marks
                                        // the cache as fresh once dealData saves it.
                                        List<SingleArticleTotalData> query = DBHelper.getHelper(DataLandspaceActivity.this).getSingleArticleDataDao().queryBuilder().where().eq("original_username", curAccount.getOriginalUsername()).and().eq("msgid", singleArticleData.getMsgid()).query();
                                        DBHelper.getHelper(DataLandspaceActivity.this).getSingleArticleDataDao().delete(query);
                                        singleArticleData.setOriginal_username(curAccount.getOriginalUsername());
                                        singleArticleData.setUpdate_date(today_date);
                                        list.add(singleArticleData);
                                    }
                                }
                            }
                        }
                        dealData(list, dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If parsing fails part-way, the rows parsed so far are still saved and
                        // charted. If none were parsed, needSave is false, so the chart is drawn
                        // with zero rates instead of falling back to the database.
                        dealData(list, dialog, !list.isEmpty());
                    }
                }
            });
        }
    }

    private void showChart(List<List<SingleArticleTotalData>> data) {
        try {
            // When userAddList is null or empty, the chart is hidden whatever article data was
            // passed.
            if (userAddList != null && userAddList.length() > 0) {
                chart.setVisibility(View.VISIBLE);
                List<String> dateList = new ArrayList<String>();
                // One date per day from chooseDay days ago up to yesterday, with today excluded.
                // With chooseDay 7, i runs from -7 to -1 and gives seven dates.
                for (int i = -chooseDay; i < 0; i++) {
                    dateList.add(DateUtils.getOtherDateTime(i));
                }
                List<SingleArticleTotalData> singleArticleDataList;
                // A null data list, or one too short for choosePos, gives an empty list, so every
                // rate is plotted as 0.
                if (data != null && data.size() > 0 && data.size() > choosePos) {
                    singleArticleDataList = data.get(choosePos);
                } else {
                    singleArticleDataList = new ArrayList<SingleArticleTotalData>();
                }
                JSONObject jsonObject;

                ArrayList<String> xVals = new ArrayList<String>();
                ArrayList<Entry> yVals = new ArrayList<Entry>();
                ArrayList<Entry> zVals = new ArrayList<Entry>();
                int new_data = 0;
                String new_per = "0";
                for (int i = 0; i < dateList.size(); i++) {
                    String date = dateList.get(i);
                    jsonObject = null;

                    for (int j = 0; j < userAddList.length(); j++) {
                        JSONObject item = userAddList.getJSONObject(j);
                        if (item.get("date").equals(date)) {
                            jsonObject = item;
                            break;
                        }
                    }
                    // A day missing from userAddList gets a zero-valued item carrying the keys
                    // that this judgeType reads.
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                        jsonObject.put("date", date);
                        if (judgeType == 2) {
                            jsonObject.put("user", 0);
                        } else {
                            jsonObject.put("new_user", 0);
                            jsonObject.put("cancel_user", 0);
                        }
                    }
                    SingleArticleTotalData singleArticleData = null;
                    // Only the first row with this publish date is used.
                    for (int j = 0; j < singleArticleDataList.size(); j++) {
                        SingleArticleTotalData articleData = singleArticleDataList.get(j);
                        if (articleData.getPublish_date().equals(date)) {
                            singleArticleData = articleData;
                            break;
                        }
                    }
                    xVals.add(date.substring(5));
                    // One entity is shared by the rate point and the count point of the same day,
                    // so each point carries both values.
                    ChartSimpleEntity entity = new ChartSimpleEntity();
                    entity.setDate(date);
                    entity.setNum1("0");
                    entity.setTip1("阅读率");
                    // Points up to index chooseDay / 2, using integer division, get left set to
                    // true. For 7 days that is indices 0 to 3 out of 0 to 6.
                    if (i <= (chooseDay / 2)) {
                        entity.setLeft(true);
                    } else {
                        entity.setLeft(false);
                    }
                    if (singleArticleData != null) {
                        // A day with two articles at this position (sendTwo not 0) plots the mean
                        // rate; otherwise the single rate is plotted.
                        if (singleArticleData.getSendTwo() == 0) {
                            if (date.equals(yes_date)) {
                                new_per = singleArticleData.getOpenProbability() + "";
                            }
                            entity.setNum1(singleArticleData.getOpenProbability() + "%");
                            yVals.add(new Entry((float) singleArticleData.getOpenProbability(), i, entity));
                        } else {
                            if (date.equals(yes_date)) {
                                new_per = singleArticleData.getAvgOpenProbability() + "";
                            }
                            entity.setNum1(singleArticleData.getAvgOpenProbability() + "%");
                            yVals.add(new Entry((float) singleArticleData.getAvgOpenProbability(), i, entity));
                        }

                    } else {
                        // A day without an article plots 0 and keeps the "0" label.
                        yVals.add(new Entry(0f, i, entity));
                    }


                    // getInt throws when the item lacks the key for this judgeType. The outer
                    // catch only prints the error, and the chart is not drawn on that call.
                    if (judgeType == 0) {
                        entity.setTip2("新增人数");
                        entity.setNum2(jsonObject.getInt("new_user") + "");
                        zVals.add(new Entry(jsonObject.getInt("new_user"), i, entity));
                    } else if (judgeType == 1) {
                        entity.setTip2("取关人数");
                        entity.setNum2(jsonObject.getInt("cancel_user") + "");
                        zVals.add(new Entry(jsonObject.getInt("cancel_user"), i, entity));
                    } else {
                        entity.setTip2("发送人数");
                        entity.setNum2(jsonObject.getInt("user") + "");
                        zVals.add(new Entry(jsonObject.getInt("user"), i, entity));
                    }
                    // Yesterday is the last date in the list for every range, so new_data and
                    // new_per do not depend on chooseDay.
                    if (date.equals(yes_date)) {
                        if (judgeType == 0) {
                            new_data = jsonObject.getInt("new_user");
                        } else if (judgeType == 1) {
                            new_data = jsonObject.getInt("cancel_user");
                        } else {
                            new_data = jsonObject.getInt("user");
                        }
                    }
                }
                // The summary text is rewritten only when changePos is set. The chart itself is
                // drawn on every call, with chooseDay passed along.
                if (judgeType == 0) {
                    if (changePos) {
                        tvNewData.setText("昨日：阅读率" + new_per + "%    新增关注人数" + new_data);
                    }
                    ViewToolUtils.showDoubleYLineChart(this, chart, "阅读率（%）", "新增关注人数", xVals, yVals, zVals, chooseDay);
                } else if (judgeType == 1) {
                    if (changePos) {
                        tvNewData.setText("昨日：阅读率" + new_per + "%    取消关注人数" + new_data);
                    }
                    ViewToolUtils.showDoubleYLineChart(this, chart, "阅读率（%）", "取消关注人数", xVals, yVals, zVals, chooseDay);
                } else {
                    if (changePos) {
                        tvNewData.setText("昨日：阅读率" + new_per + "%    发送消息人数" + new_data);
                    }
                    ViewToolUtils.showDoubleYLineChart(this, chart, "阅读率（%）", "发送消息人数", xVals, yVals, zVals, chooseDay);
                }
            } else {
                chart.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
