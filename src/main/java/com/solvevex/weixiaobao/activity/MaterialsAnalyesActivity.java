/*
 * Shows per-article statistics for the current account over a selectable window: a two-line chart,
 * a per-day table, and a read-source table with a pie chart. The only fetch happens in onCreate
 * through showView. It asks for the last 90 days, parses the read and share rows, and folds them
 * into one ArticleDetailData per day in chartData, oldest first. It then posts the drawing to the
 * main thread. After that, the day tabs, the type popup and the landscape view's result only
 * change chooseDay or chooseType and redraw from chartData without another request. A scroll
 * listener swaps two copies of the selector bar as the bar passes the top.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.ArticleDetailData;
import com.solvevex.weixiaobao.entity.ChartSimpleEntity;
import com.solvevex.weixiaobao.entity.ReadDailyEntity;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.CustomScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialsAnalyesActivity extends BaseActivity implements CustomScrollView.OnScrollListener {

    /**
     * Recreated on every tap of the type selector by initWindow; the option listeners inside it
     * dismiss that same instance.
     */
    private PopupWindow pop;
    /**
     * Raw daily rows parsed from the response's read_item array; they are only appended to.
     * onClick uses a non-empty list as the sign that a load succeeded before it opens the
     * landscape view.
     */
    private List<ReadDailyEntity> read_item = new ArrayList<>();
    /**
     * Raw daily rows from the share_item array; besides shares they also carry original-page reads
     * and favourites, told apart by attr_type 2 and 3.
     */
    private List<ReadDailyEntity> share_item = new ArrayList<>();
    /**
     * One merged record per day, oldest first. After a successful load it holds 90 entries: index
     * 0 is 90 days back and index 89 is the newest, so the last chooseDay entries form the
     * selected window.
     */
    List<ArticleDetailData> chartData = new ArrayList<>();
    /**
     * Window length in days; the tabs set 7, 14, 30 or 90, and the landscape activity's result may
     * set whatever value it returns.
     */
    int chooseDay = 7;
    /**
     * Selected metric: 0 page reads, 1 original-page reads, 2 shares, 3 favourites. The same index
     * picks TYPE0 to TYPE3 for the label.
     */
    int chooseType = 0;
    String TYPE0 = "阅读";
    String TYPE1 = "原文页阅读";
    String TYPE2 = "分享";
    String TYPE3 = "微信收藏";
    @Bind(R.id.chart)
    LineChart chart;
    @Bind(R.id.detail_table)
    TableLayout detailTable;
    @Bind(R.id.tv_type)
    TextView tvType;
    @Bind(R.id.piechart)
    PieChart piechart;
    @Bind(R.id.comes_table)
    TableLayout detailRead;
    @Bind(R.id.ll_select_article)
    LinearLayout llSelectArticle;
    @Bind(R.id.ll_select_article0)
    LinearLayout llSelectArticle0;
    @Bind(R.id.my_scrollView)
    CustomScrollView myScrollView;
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
     * Shows only the read-source block of the layout, sets the text the charts show while empty,
     * then starts the one fetch this screen makes. Scrolling and the selector-bar geometry are
     * wired last; onScroll ignores events until the layout listener has recorded a non-zero
     * height.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_material_analyes);
        ButterKnife.bind(this);
        findViewById(R.id.ll_msg_data).setVisibility(View.GONE);
        findViewById(R.id.ll_read_comes).setVisibility(View.VISIBLE);
        chart.setNoDataText("暂无数据");
        piechart.setNoDataText("暂无数据");
        tvType.setText(TYPE0);
        showView(true);
        myScrollView.setOnScrollListener(this);
        // The listener is never removed, so it runs after every layout pass and the recorded top
        // and height stay current if the layout shifts.
        llSelectArticle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                buyLayoutHeight = llSelectArticle.getHeight();
                buyLayoutTop = llSelectArticle.getTop();
            }
        });
    }

    /**
     * Top edge of the inline selector bar within its parent, in pixels, compared directly with the
     * scroll offset.
     */
    private int buyLayoutTop;
    private int buyLayoutHeight = 0;

    /**
     * Swaps the inline bar for its second copy once the scroll offset reaches the bar's top, and
     * swaps back above it. With top 600 and height 120, scrollY 650 hides llSelectArticle and
     * shows llSelectArticle0, while scrollY 500 restores them. Because the height is positive, any
     * offset below the top passes the second test. The visibility checks make repeated events on
     * the same side a no-op.
     */
    @Override
    public void onScroll(int scrollY) {
        if (buyLayoutHeight > 0) {
            if (scrollY >= buyLayoutTop) {
                if (llSelectArticle.getVisibility() == View.VISIBLE) {
                    llSelectArticle0.setVisibility(View.VISIBLE);
                    llSelectArticle.setVisibility(View.GONE);
                }
            } else if (scrollY <= buyLayoutTop + buyLayoutHeight) {
                if (llSelectArticle.getVisibility() == View.GONE) {
                    llSelectArticle0.setVisibility(View.GONE);
                    llSelectArticle.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fetches statistics from 90 days back to the day before today and, on success, fills
     * read_item, share_item and chartData before drawing; isFirst only decides whether the loading
     * indicator is shown. With no current account the indicator is hidden at once and nothing is
     * requested, so every view keeps its empty text.
     */
    private void showView(boolean isFirst) {
        final LoadingDialog dialog = new LoadingDialog(MaterialsAnalyesActivity.this);
        if (isFirst)
            dialog.showIndicator();
        final Gson gson = new Gson();
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        if (curAccount != null) {
            String begin_date = ToolUtil.getOtherDateTime(-90);
            String end_date = ToolUtil.getOtherDateTime(-1);

            // The first callback receives the HTTP response and the second only hides the
            // indicator. In both, UI work is posted to the main thread instead of being done
            // inside the callback.
            MPWeixinUtil.getAllImgTexData(curAccount.getCookie(), curAccount.getToken(), begin_date, end_date, new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    // A failed HTTP status, or a non-zero base_resp.ret, draws nothing; the
                    // indicator is hidden on every outcome.
                    if (response.isSuccessful()) {
                        try {
                            // The body is read once and parsed as a JSON object; a missing
                            // base_resp, read_item or share_item key throws and ends in the catch
                            // below.
                            String resp = response.body().string();
                            final JSONObject ret = new JSONObject(resp);
                            if (ret.getJSONObject("base_resp").getInt("ret") == 0) {
                                JSONArray readItems = ret.getJSONArray("read_item");
                                JSONArray shareItems = ret.getJSONArray("share_item");
                                // Each array element is turned back into a string and handed to
                                // Gson, so the fields of ReadDailyEntity must match the element's
                                // JSON keys.
                                for (int i = 0; i < readItems.length(); i++) {
                                    ReadDailyEntity readDailyEntity = gson.fromJson(readItems.getJSONObject(i).toString(), ReadDailyEntity.class);
                                    read_item.add(readDailyEntity);
                                }
                                for (int i = 0; i < shareItems.length(); i++) {
                                    ReadDailyEntity readDailyEntity = gson.fromJson(shareItems.getJSONObject(i).toString(), ReadDailyEntity.class);
                                    share_item.add(readDailyEntity);
                                }
                                // Builds exactly 90 day buckets with the same -90 to -1 offsets as
                                // the request. i = 90 gives the oldest date, added first, and i =
                                // 1 the newest, added last at index 89. A day with no matching
                                // rows still gets a record, with its counts left at their initial
                                // values.
                                for (int i = 90; i > 0; i--) {
                                    String date = DateUtils.getOtherDateTime(-i);
                                    ArticleDetailData report = new ArticleDetailData();
                                    report.ref_date = date;
                                    // Every read row is scanned for every day, and only attr_type
                                    // 1 is kept. The scene picks which field pair receives pv as
                                    // the count and uv as the users, and scene 99999999 carries
                                    // the day total. Scenes not listed, such as 3, are dropped,
                                    // and a later row for the same date and scene overwrites an
                                    // earlier one.
                                    for (int j = 0; j < read_item.size(); j++) {
                                        ReadDailyEntity readDailyEntity = read_item.get(j);
                                        if (date.equals(readDailyEntity.getRef_date()) && readDailyEntity.attr_type == 1) {
                                            int read_count = readDailyEntity.pv;
                                            int read_user = readDailyEntity.uv;
                                            switch (readDailyEntity.attr_scene) {
                                                case 0://聊天会话中的公众号消息
                                                    report.int_page_from_session_read_user = read_user;
                                                    report.int_page_from_session_read_count = read_count;
                                                    break;
                                                case 1:
                                                    report.int_page_from_friends_read_user = read_user;
                                                    report.int_page_from_friends_read_count = read_count;
                                                    break;
                                                case 2:
                                                    report.int_page_from_feed_read_user = read_user;
                                                    report.int_page_from_feed_read_count = read_count;
                                                    break;
                                                case 4://历史消息页面
                                                    report.int_page_from_hist_msg_read_user = read_user;
                                                    report.int_page_from_hist_msg_read_count = read_count;
                                                    break;
                                                case 5:
                                                    report.int_page_from_other_read_user = read_user;
                                                    report.int_page_from_other_read_count = read_count;
                                                    break;
                                                case 6://看一看
                                                    report.int_page_from_kanyikan_read_user = read_user;
                                                    report.int_page_from_kanyikan_read_count = read_count;
                                                    break;
                                                case 7://搜一搜
                                                    report.int_page_from_souyisou_read_user = read_user;
                                                    report.int_page_from_souyisou_read_count = read_count;
                                                    break;
                                                case 8:
                                                    report.int_page_from_session_and_msg_list_read_user = read_user;
                                                    report.int_page_from_session_and_msg_list_read_count = read_count;
                                                    break;
                                                case 99999999://全部
                                                    report.int_page_read_user = read_user;
                                                    report.int_page_read_count = read_count;
                                                    break;
                                            }
                                        }
                                    }
                                    // Only share rows for the all-scenes total (99999999) are
                                    // used, and attr_type picks the metric: 1 shares, 2
                                    // original-page reads, 3 favourites.
                                    for (int j = 0; j < share_item.size(); j++) {
                                        ReadDailyEntity readDailyEntity = share_item.get(j);
                                        if (date.equals(readDailyEntity.getRef_date()) && readDailyEntity.attr_scene == 99999999) {
                                            if (readDailyEntity.attr_type == 1) {
                                                report.share_count = readDailyEntity.pv;
                                                report.share_user = readDailyEntity.uv;
                                            }
                                            if (readDailyEntity.attr_type == 2) {
                                                report.ori_page_read_count = readDailyEntity.pv;
                                                report.ori_page_read_user = readDailyEntity.uv;
                                            }
                                            if (readDailyEntity.attr_type == 3) {
                                                report.add_to_fav_count = readDailyEntity.pv;
                                                report.add_to_fav_user = readDailyEntity.uv;
                                            }
                                        }
                                    }
                                    // Appending in loop order keeps chartData sorted by date,
                                    // which every draw method relies on when it takes the tail of
                                    // the list.
                                    chartData.add(report);
                                }
                                // Views may only be touched on the main thread, so the indicator
                                // is hidden and all three views are drawn from here, with whatever
                                // chooseDay and chooseType hold at that moment.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                        showMsgChart();
                                        showData();
                                        showOrigin();
                                    }
                                });
                            } else {
                                // A non-zero ret leaves chartData empty, so each draw method
                                // returns without changes and the views keep their empty text.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        dialog.hideIndicator();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    dialog.hideIndicator();
                                }
                            });
                        }
                    }
                }
            }, new MPWeixinUtil.MPWeixinNowebCallback() {
                @Override
                public void exec() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dialog.hideIndicator();
                        }
                    });
                }
            });
        } else {
            dialog.hideIndicator();
        }


    }

    /**
     * Draws the two-line chart for the last chooseDay days: the x labels come from the dates, the
     * first series holds the selected metric's count and the second its users. With 90 records and
     * chooseDay 7, pos runs 83 to 89 while the x index i runs 0 to 6, so the window always ends at
     * the newest day. An empty chartData leaves the chart untouched, and any exception is only
     * logged.
     */
    private void showMsgChart() {
        try {
            if (chartData.size() != 0) {
                ArrayList<String> xVals = new ArrayList<String>();
                ArrayList<Entry> yVals = new ArrayList<Entry>();
                ArrayList<Entry> zVals = new ArrayList<Entry>();
                for (int i = 0; i < chooseDay; i++) {
                    int pos = chartData.size() - chooseDay + i;
                    if (chartData.size() > pos) {
                        ArticleDetailData articleData = chartData.get(pos);
                        String ref_date = articleData.ref_date;
                        int int_page_read_user = articleData.int_page_read_user;
                        int int_page_read_count = articleData.int_page_read_count;
                        int ori_page_read_user = articleData.ori_page_read_user;
                        int ori_page_read_count = articleData.ori_page_read_count;
                        int share_user = articleData.share_user;
                        int share_count = articleData.share_count;
                        int add_to_fav_user = articleData.add_to_fav_user;
                        int add_to_fav_count = articleData.add_to_fav_count;
                        // substring(5) drops the year part of a yyyy-MM-dd date, leaving MM-dd as
                        // the axis label.
                        xVals.add(ref_date.substring(5));
                        if (chooseType == 0) {
                            // Types 0 and 1 share the same labels but read different fields: page
                            // reads for 0, original-page reads for 1. The date is set after the
                            // entries are created, and it still reaches them because both entries
                            // hold this same entity object.
                            ChartSimpleEntity entity = getSingleChart("阅读次数", "阅读人数", int_page_read_count, int_page_read_user, i, yVals, zVals);
                            entity.setDate(ref_date);
                        } else if (chooseType == 1) {
                            ChartSimpleEntity entity = getSingleChart("阅读次数", "阅读人数", ori_page_read_count, ori_page_read_user, i, yVals, zVals);
                            entity.setDate(ref_date);
                        } else if (chooseType == 2) {
                            ChartSimpleEntity entity = getSingleChart("分享次数", "分享人数", share_count, share_user, i, yVals, zVals);
                            entity.setDate(ref_date);
                        } else {
                            ChartSimpleEntity entity = getSingleChart("收藏次数", "收藏人数", add_to_fav_count, add_to_fav_user, i, yVals, zVals);
                            entity.setDate(ref_date);
                        }
                    }
                }
                // The series labels here repeat the ones given to getSingleChart for the same
                // type, so the two if-chains must change together.
                if (chooseType == 0) {
                    ViewToolUtils.showDoubleYLineChart(MaterialsAnalyesActivity.this, chart, "阅读次数", "阅读人数", xVals, yVals, zVals, chooseDay);
                } else if (chooseType == 1) {
                    ViewToolUtils.showDoubleYLineChart(MaterialsAnalyesActivity.this, chart, "阅读次数", "阅读人数", xVals, yVals, zVals, chooseDay);
                } else if (chooseType == 2) {
                    ViewToolUtils.showDoubleYLineChart(MaterialsAnalyesActivity.this, chart, "分享次数", "分享人数", xVals, yVals, zVals, chooseDay);
                } else {
                    ViewToolUtils.showDoubleYLineChart(MaterialsAnalyesActivity.this, chart, "收藏次数", "收藏人数", xVals, yVals, zVals, chooseDay);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the payload shared by one day's two entries and appends one entry per series at x
     * index pos, with num1 as the first series' value and num2 as the second's; a null zVals
     * yields a single series. The left flag uses integer division: for chooseDay 7, 7 / 2 = 3, so
     * positions 0 to 3 get true and 4 to 6 get false.
     */
    private ChartSimpleEntity getSingleChart(String tip1, String tip2, int num1, int num2, int pos, ArrayList<Entry> yVals, ArrayList<Entry> zVals) {
        ChartSimpleEntity entity = new ChartSimpleEntity();
        entity.setNum1("0");
        entity.setNum2("0");
        if (pos <= chooseDay / 2)
            entity.setLeft(true);
        else
            entity.setLeft(false);
        entity.setTip1(tip1);
        entity.setTip2(tip2);
        entity.setNum1("" + num1);
        entity.setNum2("" + num2);
        yVals.add(new Entry(num1, pos, entity));
        if (zVals != null) {
            zVals.add(new Entry(num2, pos, entity));
        }
        return entity;
    }

    /**
     * Rebuilds the detail table newest first, one row per day in the window. It stops early at the
     * first day that DateUtils.compareDateBefore places before the date chooseDay days back. Each
     * row lists the date, page reads, original-page reads, shares and favourites. chooseType + 1
     * is the position of the selected metric in that list because position 0 is the date, so type
     * 2 points at the share count. An empty chartData leaves the table untouched.
     */
    public void showData() {
        try {
            if (chartData.size() != 0) {
                detailTable.removeAllViews();
                // With 90 records and chooseDay 30, the loop visits indexes 89 down to 60, which
                // is 30 rows in all.
                for (int i = chartData.size() - 1; i >= chartData.size() - chooseDay; i--) {
                    if (i < chartData.size()) {
                        ArticleDetailData detailData = chartData.get(i);
                        List<String> dataList = new ArrayList<>();
                        String date = detailData.ref_date;
                        String otherDateTime = ToolUtil.getOtherDateTime(-chooseDay);
                        if (DateUtils.compareDateBefore(date, otherDateTime, "yyyy-MM-dd")) {
                            break;
                        }
                        dataList.add(date);
                        dataList.add("" + detailData.int_page_read_count);
                        dataList.add("" + detailData.ori_page_read_count);
                        dataList.add("" + detailData.share_count);
                        dataList.add("" + detailData.add_to_fav_count);
                        ViewToolUtils.showDataFormDifferColor(MaterialsAnalyesActivity.this, detailTable, i, dataList, chooseType + 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Totals read users and counts by source over the selected window, fills the source table with
     * one row per category, and feeds the counts to the pie chart. It does not read chooseType,
     * which is why the type options redraw only the chart and the table, while day changes also
     * call this method. An empty chartData leaves both views untouched.
     */
    private void showOrigin() {
        if (chartData.size() != 0) {
            try {
                String[] categorys = {"公众号消息", "聊天会话", "朋友圈", "朋友在看", "其它"};
                int[] users = new int[categorys.length];
                int[] counts = new int[categorys.length];
                double[] percent = new double[categorys.length];
                int totaluser = 0;
                int totalcount = 0;
                // The lower bound chooseDay * 6 reaches well past the window, so the loop
                // effectively ends at the date cutoff or at index 0. For chooseDay 30 the bound is
                // 90 - 180 = -90, and the i >= 0 test skips those negative indexes. An empty date
                // skips the cutoff check and is still summed.
                for (int i = chartData.size() - 1; i >= chartData.size() - chooseDay * 6; i--) {
                    if (i >= 0) {
                        ArticleDetailData detailData = chartData.get(i);
                        String date = detailData.ref_date;
                        String otherDateTime = ToolUtil.getOtherDateTime(-chooseDay);
                        if (!"".equals(date) && DateUtils.compareDateBefore(date, otherDateTime, "yyyy-MM-dd")) {
                            break;
                        }

                        // Slots 0 to 3 take scenes 0, 1, 2 and 8; the day totals from the
                        // all-scenes row are summed separately below.
                        users[0] += detailData.int_page_from_session_read_user;
                        counts[0] += detailData.int_page_from_session_read_count;
                        users[1] += detailData.int_page_from_friends_read_user;
                        counts[1] += detailData.int_page_from_friends_read_count;
                        users[2] += detailData.int_page_from_feed_read_user;
                        counts[2] += detailData.int_page_from_feed_read_count;
                        users[3] += detailData.int_page_from_session_and_msg_list_read_user;
                        counts[3] += detailData.int_page_from_session_and_msg_list_read_count;

                        totaluser += detailData.int_page_read_user;
                        totalcount += detailData.int_page_read_count;

                    }
                }
                // The fifth slot is whatever the totals hold beyond slots 0 to 3, so it absorbs
                // scenes 4, 5, 6 and 7 and anything else in the total. A total of 100 with slot
                // counts 40, 20, 15 and 10 leaves 15.
                users[4] = totaluser - users[0] - users[1] - users[2] - users[3];
                counts[4] = totalcount - counts[0] - counts[1] - counts[2] - counts[3];
                // Each share is count / total × 100, rounded to two decimals by Math.round(x ×
                // 100) / 100.0. For 1 of 3, the share is 33.333…, which becomes 3333.33, rounds to
                // 3333 and is shown as 33.33. A zero total with a zero count gives NaN, which
                // Math.round turns into 0, so the cell shows 0.0.
                double ip = counts[0] / (double) totalcount * 100;
                ip = Math.round(ip * 100) / 100.0;
                percent[0] = ip;
                ip = counts[1] / (double) totalcount * 100;
                ip = Math.round(ip * 100) / 100.0;
                percent[1] = ip;
                ip = counts[2] / (double) totalcount * 100;
                ip = Math.round(ip * 100) / 100.0;
                percent[2] = ip;
                ip = counts[3] / (double) totalcount * 100;
                ip = Math.round(ip * 100) / 100.0;
                percent[3] = ip;
                ip = counts[4] / (double) totalcount * 100;
                ip = Math.round(ip * 100) / 100.0;
                percent[4] = ip;
                detailRead.removeAllViews();
                String[] titles = new String[3];
                titles[0] = "阅读来源";
                titles[1] = "人数/次数";
                titles[2] = "占比";
                // The title row is added right after clearing, so the five category rows follow
                // it.
                ViewToolUtils.showDataFormTitle(MaterialsAnalyesActivity.this, detailRead, titles);
                for (int i = 0; i < categorys.length; i++) {
                    TableRow tr = new TableRow(MaterialsAnalyesActivity.this);
                    TextView categoryCell = new TextView(MaterialsAnalyesActivity.this);
                    categoryCell.setText(categorys[i]);
                    categoryCell.setGravity(Gravity.LEFT | Gravity.CENTER);
                    categoryCell.setPadding(3, 3, 3, 3);
                    categoryCell.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.history_voice_length));
                    setDrawableLeft(categoryCell, i);
                    categoryCell.setTextSize(11f);
                    // The category cell gets wrap-content width and a fixed height of 85 pixels;
                    // the count and percent cells use the row's default parameters.
                    tr.addView(categoryCell, TableRow.LayoutParams.WRAP_CONTENT, 85);
                    TextView countCell = new TextView(MaterialsAnalyesActivity.this);
                    countCell.setText(users[i] + "/" + counts[i]);
                    countCell.setGravity(Gravity.CENTER);
                    countCell.setPadding(3, 3, 3, 3);
                    countCell.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.history_voice_text));
                    countCell.setTextSize(11f);
                    tr.addView(countCell);
                    TextView percentCell = new TextView(MaterialsAnalyesActivity.this);
                    percentCell.setText(percent[i] + "%");
                    percentCell.setGravity(Gravity.RIGHT);
                    percentCell.setPadding(3, 3, 3, 3);
                    percentCell.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.history_voice_text));
                    percentCell.setTextSize(11f);
                    tr.addView(percentCell);
                    detailRead.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    tr.setBackgroundColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.chart_bg));
                }
                // The pie slices use counts, not users, in the same category order as the table
                // rows.
                ViewToolUtils.showPieChart(piechart, categorys, counts, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts one of five circle drawables beside a category cell according to its row position, with
     * 15 pixels of padding. A position outside 0 to 4 leaves the resource id at 0, and failures in
     * the helper are only logged.
     */
    private void setDrawableLeft(TextView date, int pos) {
        date.setCompoundDrawablePadding(15);
        int left = 0;
        if (pos == 0) {
            left = R.drawable.circle_data;
        }
        if (pos == 1) {
            left = R.drawable.circle_data_2;
        }
        if (pos == 2) {
            left = R.drawable.circle_data_3;
        }
        if (pos == 3) {
            left = R.drawable.circle_data_4;
        }
        if (pos == 4) {
            left = R.drawable.circle_data_5;
        }
        try {
            ViewToolUtils.showTextViewDrawable(MaterialsAnalyesActivity.this, date, left, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new type-choice popup on each call, highlights the current type, wires the four
     * options and shows the popup below the anchor view. Its width is half the display width plus
     * 50 pixels, so a 1080-pixel display gives 590. The activity window is dimmed to 0.8 alpha 200
     * ms after opening and restored to 1 200 ms after dismissal; both steps change the same
     * attributes object in place and set it back.
     */
    private void initWindow(View view) {
        pop = new PopupWindow();
        View conentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.menu_choose_type2, null);
        getWindowManager().getDefaultDisplay().getHeight();
        int w = getWindowManager().getDefaultDisplay().getWidth();
        pop.setContentView(conentView);
        pop.setWidth(w / 2 + 50);
        pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platform levels; an empty ColorDrawable adds nothing visible.
        pop.setBackgroundDrawable(new ColorDrawable());
        final WindowManager.LayoutParams params = getWindow().getAttributes();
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
                params.alpha = 1f;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setAttributes(params);
                    }
                }, 200);
            }
        });
        TextView llSend = (TextView) conentView.findViewById(R.id.ll_msg_allsend);
        TextView llHistory = (TextView) conentView.findViewById(R.id.ll_msg_history);
        TextView llRead = (TextView) conentView.findViewById(R.id.ll_msg_read);
        TextView llAll = (TextView) conentView.findViewById(R.id.ll_msg_all);
        llSend.setText(TYPE0);
        llHistory.setText(TYPE1);
        llRead.setText(TYPE2);
        llAll.setText(TYPE3);
        if (chooseType == 0) {
            llSend.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.gobal_color));
        }
        if (chooseType == 1) {
            llHistory.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.gobal_color));
        }
        if (chooseType == 2) {
            llRead.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.gobal_color));
        }
        if (chooseType == 3) {
            llAll.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.gobal_color));
        }
        // Each option acts only when it differs from the current type, so tapping the selected
        // option leaves the popup open. Otherwise it dismisses the popup, switches the type and
        // redraws the chart and table, the only views that read chooseType.
        llSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chooseType != 0) {
                    pop.dismiss();
                    chooseType = 0;
                    showMsgChart();
                    showData();
                    tvType.setText(TYPE0);
                }
            }
        });

        llHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chooseType != 1) {
                    pop.dismiss();
                    chooseType = 1;
                    showMsgChart();
                    showData();
                    tvType.setText(TYPE1);
                }
            }
        });

        llRead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chooseType != 2) {
                    pop.dismiss();
                    chooseType = 2;
                    showMsgChart();
                    showData();
                    tvType.setText(TYPE2);
                }
            }
        });

        llAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chooseType != 3) {
                    pop.dismiss();
                    chooseType = 3;
                    showMsgChart();
                    showData();
                    tvType.setText(TYPE3);
                }
            }
        });
        pop.showAsDropDown(view);

    }


    /**
     * Single handler for all six bound clicks, told apart by view id; the four day tabs go through
     * changeState with 7, 14, 30 and 90 days.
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
                changeState(tvMoreDay, 90);
                break;
            // The landscape view opens only after at least one read row has loaded. chartData is
            // passed whole as a parcelable list, which requires ArticleDetailData to be Parcelable
            // and chartData to be an ArrayList, as it is here. Request code 100 is what
            // onActivityResult checks.
            case R.id.iv_full:
                if (read_item.size() > 0) {
                    Intent intent = new Intent(MaterialsAnalyesActivity.this, MaterialAnalyesLandspaceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) chartData);
                    intent.putExtras(bundle);
                    intent.putExtra("type", chooseType);
                    intent.putExtra("day", chooseDay);
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    /**
     * Ignores a tap on the day length already selected. Otherwise it stores the new length and
     * redraws all three views, including the source table that depends on the window. All four
     * tabs are reset to the plain color before the tapped one is highlighted, so exactly one stays
     * marked.
     */
    private void changeState(TextView textView, int day) {
        if (chooseDay != day) {
            chooseDay = day;
            //changedata
            showMsgChart();
            showData();
            showOrigin();
            tvWeek.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.history_voice_text));
            tvTwoWeek.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.history_voice_text));
            tvMonth.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.history_voice_text));
            tvMoreDay.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.history_voice_text));
            textView.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.gobal_color));
        }
    }

    /**
     * The page start here and the page end in onPause use the same page name, so the analytics
     * agent can pair them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AllMaterialPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AllMaterialPage");
        MobclickAgent.onPause(this);
    }

    /**
     * Adopts the day length and type chosen in the landscape view, defaulting to 7 and 0 when an
     * extra is missing. It then redraws all three views and restores the tab highlight and type
     * label. A day length other than 7, 14, 30 or 90 leaves no tab highlighted, and a type outside
     * 0 to 3 keeps the previous label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                chooseDay = intent.getIntExtra("day", 7);
                chooseType = intent.getIntExtra("type", 0);
                showMsgChart();
                showData();
                showOrigin();
                tvWeek.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.history_voice_text));
                tvTwoWeek.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.history_voice_text));
                tvMonth.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.history_voice_text));
                tvMoreDay.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.history_voice_text));
                if (chooseDay == 7)
                    tvWeek.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.gobal_color));
                if (chooseDay == 14)
                    tvTwoWeek.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.gobal_color));
                if (chooseDay == 30)
                    tvMonth.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.gobal_color));
                if (chooseDay == 90)
                    tvMoreDay.setTextColor(ToolUtil.getResourceColor(MaterialsAnalyesActivity.this, R.color.gobal_color));
                if (chooseType == 0)
                    tvType.setText(TYPE0);
                if (chooseType == 1)
                    tvType.setText(TYPE1);
                if (chooseType == 2)
                    tvType.setText(TYPE2);
                if (chooseType == 3)
                    tvType.setText(TYPE3);
            }
        }
    }
}
