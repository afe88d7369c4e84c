/*
 * Builds the follower-statistics screen for the current account: a line chart of daily new
 * followers, today's and yesterday's counts, and a table of daily rows. Data arrives through a
 * chain of asynchronous requests. showKeyData stores the daily rows in list, then showYesterday
 * calls getTodayData for the total follower count. That feeds postData, which counts today's new
 * followers. Each step posts its UI work to the main looper before starting the next request, and
 * showNewFans finally fills the table and ends the pull-to-refresh. The week, two-week and month
 * tabs only redraw the chart from the cached list and todayFans, so they show nothing until the
 * first load succeeds.
 */
package com.solvevex.weixiaobao.func;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户分析
 */
public class UserActivity extends AppCompatActivity {
    /**
     * Line chart redrawn by showChart on every tab tap and after each load; it keeps whatever it
     * last drew if a redraw throws.
     */
    private LineChart chart;
    private PullToRefreshScrollView mPullRefreshScrollView;
    /**
     * Daily rows with date, new_user, cancel_user, netgain_user and cumulate_user, oldest first.
     * It stays null until a getUserAnalysis call succeeds, and showYesterday, showChart and
     * showData all read it.
     */
    private JSONArray list;
    private LinearLayout ll;
    /**
     * Count of followers added today, taken from the getNewData response. It stays 0 until
     * postData succeeds, so a tab tapped earlier charts today as 0.
     */
    private int todayFans = 0;
    private int chartLength = 7-1;
    private int chartSkip = 0;
    private int detailBaseCount = -1;
    /**
     * TargetApi(M) covers the two-argument getColor calls, which run only behind a SDK_INT >= M
     * check, with the one-argument form used below that.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // Elevation exists only from Lollipop, so older devices keep the default action bar
        // shadow.
        if (ab != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ab.setElevation(0);
        }
        MyApplication.initSystemBar(this,R.color.gobal_color);
        setContentView(R.layout.activity_func_user);
        // Captured as final so the refresh listener can reload the same account later without
        // looking it up again.
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        chart = (LineChart) findViewById(R.id.chart);
        final TextView week = (TextView)findViewById(R.id.week);
        final TextView two_week = (TextView)findViewById(R.id.two_week);
        final TextView month = (TextView)findViewById(R.id.month);
        final View viewWeek = findViewById(R.id.view_func_week);
        final View viewTwo = findViewById(R.id.view_func_twoweek);
        final View viewMonth = findViewById(R.id.view_func_month);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.sc_user_activity);
        ll = (LinearLayout) findViewById(R.id.ll_user_activity);
        //周
        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped tab gets the accent colour and the other two get the plain text
                // colour; the same pattern repeats in the other two listeners.
                week.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.flat_btn_color,null):getResources().getColor(R.color.flat_btn_color));
                two_week.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
                month.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
                viewWeek.setVisibility(View.VISIBLE);
                viewTwo.setVisibility(View.GONE);
                viewMonth.setVisibility(View.GONE);
                // Charts 6 past days plus today (7 points) and skips no x-axis labels.
                showChart(7-1,0,todayFans);}
        });
        //双周
        two_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                two_week.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.flat_btn_color,null):getResources().getColor(R.color.flat_btn_color));
                week.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
                month.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
                viewWeek.setVisibility(View.GONE);
                viewTwo.setVisibility(View.VISIBLE);
                viewMonth.setVisibility(View.GONE);
                // Charts 13 past days plus today (14 points), drawing every second x-axis label.
                showChart(14-1,1,todayFans);
            }
        });
        //月
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.flat_btn_color,null):getResources().getColor(R.color.flat_btn_color));
                two_week.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
                week.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
                viewWeek.setVisibility(View.GONE);
                viewTwo.setVisibility(View.GONE);
                viewMonth.setVisibility(View.VISIBLE);
                // Charts 29 past days plus today (30 points), drawing every third x-axis label so
                // the dates stay readable.
                showChart(30-1,2,todayFans);
            }
        });
        // The initial load and every pull-to-refresh run the same request chain from its start.
        showKeyData(curAccount);
        // Only pulling down from the top triggers a refresh; there is no pull-up load.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                showKeyData(curAccount);
            }
        });
    }

    /**
     * Fetches the daily user analysis and stores it in list. The chain continues only when the
     * HTTP status is successful and base_resp.ret is 0. Otherwise nothing further runs and the
     * refresh indicator is completed; parse errors are also printed.
     */
    private void showKeyData(final Account curAccount) {
        MPWeixinUtil.getUserAnalysis(curAccount.getCookie(), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                if(response.isSuccessful()){
                    try {
                        String resp = response.body().string();
                        JSONObject ret = new JSONObject(resp);
                        if(ret.getJSONObject("base_resp").getInt("ret") == 0){
                            // Only the first entry of category_list is used, and its list array
                            // replaces the field wholesale.
                            list =  ret.getJSONArray("category_list").getJSONObject(0).getJSONArray("list");
                            // The callback's thread is not assumed to be the UI thread, so view
                            // work is posted to the main looper.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showYesterday(curAccount);
                                }
                            });
                        } else {
                            completeRefreshOnMain();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        completeRefreshOnMain();
                    }
                } else {
                    completeRefreshOnMain();
                }
            }
        });
    }

    private void completeRefreshOnMain() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mPullRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * 获取总数据
     * @param curAccount
     */
    private void getTodayData(final Account curAccount, final String cumulate_user) {
        // Requests home_info, shows total_friend_cnt, and passes that total together with the
        // cumulate_user value chosen by showYesterday into postData. A failed request or a ret
        // other than 0 stops the chain silently.
        MPWeixinUtil.getHomeInfo(curAccount.getCookie(), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                if(response.isSuccessful()){
                    try {
                        JSONObject ret = new JSONObject(response.body().string());
                        if(ret.getJSONObject("base_resp").getInt("ret") == 0){
                            final JSONObject  homeInfo = ret.getJSONObject("home_info");
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ((TextView)findViewById(R.id.tv_friend_cnt)).setText(homeInfo.getString("total_friend_cnt"));
                                        // The total is passed on as a string; showNewFans later
                                        // parses it with Integer.parseInt.
                                        postData(curAccount,cumulate_user,homeInfo.getString("total_friend_cnt"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 获取新增数据
     * @param curAccount
     * @param yesUser
     * @param todayUser
     */
    private void postData(final Account curAccount, final String yesUser, final String todayUser) {
        // Computes today's local midnight as a seconds timestamp and asks getNewData for users
        // added since then, passing the current total as well.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        // For example, a formatted day string plus "00时00分00秒" parses to midnight, and getTime
        // turns its milliseconds into a 10-digit seconds string.
        final String time = getTime(str+"00时00分00秒");
        MPWeixinUtil.getNewData(curAccount.getCookie(), curAccount.getToken(), time, todayUser, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String resp = response.body().string();
                        JSONObject ret = new JSONObject(resp);
                        if (ret.getJSONObject("base_resp").getInt("ret") == 0) {
                            int newFans = 0;
                            // A response without user_list counts as 0 new followers instead of
                            // failing.
                            if(ret.has("user_list")){
                                final JSONArray lists = ret.getJSONObject("user_list").getJSONArray("user_info_list");
                                newFans = lists.length();
                            }
                            // Written before the post so that later tab taps and the posted
                            // runnable both see the new count.
                            todayFans = newFans;
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView)findViewById(R.id.tv_new_friend_cnt)).setText(""+todayFans);
                                    // Redraws the chart in the currently selected form with
                                    // today's count appended as the last point.
                                    showChart(chartLength,chartSkip,todayFans);
                                    showNewFans(todayFans,yesUser,todayUser);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 设置新增数据
     * @param newFans
     * @param yesUser
     * @param todayUser
     */
    private void showNewFans(int newFans, String yesUser, String todayUser) {
        // Works out today's unfollows from the totals. For example, yesterday 100, today 103 and 5
        // new followers give a net change of 3, so 2 unfollows and a net gain of 3. If the net
        // change is at least newFans, unfollows are 0. When yesUser is "0", the net change is the
        // whole total.
        int total_fans = Integer.parseInt(todayUser);
        int moreFans = total_fans - Integer.parseInt(yesUser);
        int cancleFans = 0;
        if(moreFans < newFans){
            cancleFans = newFans - moreFans;
        }
        ((TextView)findViewById(R.id.tv_cancel_friend_cnt)).setText(""+cancleFans);
        ((TextView)findViewById(R.id.tv_netgain_friend_cnt)).setText("" + (newFans - cancleFans));
        // The first two arguments pass the field and newFans, which hold the same value here,
        // since postData set todayFans from newFans.
        showData(todayFans,cancleFans, newFans - cancleFans,todayUser);
        // Ends the pull-to-refresh spinner on the path where all requests succeeded.
        mPullRefreshScrollView.onRefreshComplete();
    }

    /**
     * Parses a time written with the 年月日时分秒 markers and returns its epoch milliseconds cut to the
     * first 10 digits. That cut equals whole seconds for any 13-digit millisecond value, so
     * 1500000000000 becomes "1500000000". A string that fails to parse makes it return null.
     */
    public static String getTime(String user_time) {
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy"+"年"+"MM"+"月"+"dd"+"日"+"HH"+"时"+"mm"+"分"+"ss"+"秒");
        Date d;
        try {
            d = sdf.parse(user_time);
            long l = d.getTime();
            String str = String.valueOf(l);
            re_time =  str.substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_time;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPause so the analytics library can
        // pair the start and end of the page view.
        MobclickAgent.onPageStart("UserAnalyzePage");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserAnalyzePage");
        MobclickAgent.onPause(this);

    }
    /**
     * Fills the yesterday fields from the last row of list and starts getTodayData. The
     * cumulate_user passed on is used as yesterday's total only when that row is really
     * yesterday's; otherwise "0" is passed. An empty list zeroes every field and ends the refresh.
     * Any exception here is swallowed.
     */
    private void showYesterday( Account curAccount) {
        try{
            if(list.length() > 0){
                JSONObject yesterdayData = list.getJSONObject(list.length() - 1);
                String date = yesterdayData.getString("date");
                //判断是不是昨天数据
                if(judgeLastDate(date)){
                    getTodayData(curAccount,yesterdayData.getString("cumulate_user"));
                }else {
                    getTodayData(curAccount,"0");
                }
                ((TextView)findViewById(R.id.new_friend_cnt)).setText(yesterdayData.getString("new_user"));
                ((TextView)findViewById(R.id.cancel_friend_cnt)).setText(yesterdayData.getString("cancel_user"));
                ((TextView)findViewById(R.id.netgain_friend_cnt)).setText(yesterdayData.getString("netgain_user"));
                ((TextView)findViewById(R.id.friend_cnt)).setText(yesterdayData.getString("cumulate_user"));
            }else {
                    ((TextView)findViewById(R.id.new_friend_cnt)).setText("0");
                    ((TextView)findViewById(R.id.cancel_friend_cnt)).setText("0");
                    ((TextView)findViewById(R.id.netgain_friend_cnt)).setText("0");
                    ((TextView)findViewById(R.id.friend_cnt)).setText("0");
                    ((TextView)findViewById(R.id.tv_friend_cnt)).setText("0");
                    ((TextView)findViewById(R.id.tv_new_friend_cnt)).setText("0");
                    ((TextView)findViewById(R.id.tv_cancel_friend_cnt)).setText("0");
                    ((TextView)findViewById(R.id.tv_netgain_friend_cnt)).setText("0");
                // Completing the refresh here is needed because no further request runs on the
                // empty path.
                mPullRefreshScrollView.onRefreshComplete();
            }
        }catch (Exception e){

        }

    }
    /**
     * 判断json中最后一个时间是否是昨天的时间
     * @param date
     * @return
     */
    public static boolean judgeLastDate(String date){
        // Returns whether date, as "yyyy-MM-dd", equals yesterday's local date.
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so on the 1st the day becomes 0 and rolls back to the
        // last day of the previous month, for example March 1 minus one gives the last day of
        // February.
        int day = c.get(Calendar.DAY_OF_MONTH) - 1;
        c.set(Calendar.DAY_OF_MONTH,day);
        String lastDay = sdf.format(c.getTime());
        return date.equals(lastDay);
    }
    /**
     * Plots the last showLength rows of list plus today's count as one extra point. showLength is
     * the number of past days and skip is the x-axis label step. A null list draws nothing, and a
     * list shorter than showLength throws on a negative index, which is caught and leaves the
     * chart unchanged.
     */
    private void showChart(int showLength,int skip,int todayNum) {
        chartLength = showLength;
        chartSkip = skip;
        try {
           if(list != null){
               ArrayList<String> xVals = new ArrayList<>();
               ArrayList<Entry>  yVals = new ArrayList<>();
               for (int i = 0; i < showLength; i++) {
                   // Walks the tail of list oldest first. With 30 rows and showLength 6, i = 0
                   // reads index 24 and i = 5 reads index 29, the newest row.
                   JSONObject row = list.getJSONObject(list.length() - showLength + i);
                   //获取月日
                   xVals.add(row.getString("date").substring(5));
                   // The second Entry argument is the x index, which must match the position of
                   // the label in xVals.
                   yVals.add(new Entry(row.getInt("new_user"), i));
               }
               SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
               Date date = new Date(System.currentTimeMillis());
               String today = sdf.format(date).substring(5);
               xVals.add(today);
               // Today always lands at x index showLength, just after the last past day, with its
               // label built the same way.
               yVals.add(new Entry(todayNum, showLength));

               ArrayList<LineDataSet> dataSets = new ArrayList<>();
               LineDataSet lineData = new LineDataSet(yVals, "新增趋势图");

               lineData.setColor(getResources().getColor(R.color.flat_btn_color));
               lineData.setCircleColor(getResources().getColor(R.color.flat_btn_color));
               lineData.setHighLightColor(getResources().getColor(R.color.flat_btn_color));
               lineData.setLineWidth(1f);
               lineData.setCircleSize(2f);
               dataSets.add(lineData);
               LineData data = new LineData(xVals, dataSets);
               // Shows point values as whole numbers instead of the chart's default float text.
               data.setValueFormatter(new ValueFormatter() {
                   @Override
                   public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                       int yValue = (int) v;
                       return yValue + "";
                   }
               });

               chart.setBackgroundColor(Color.WHITE);
               chart.setGridBackgroundColor(Color.WHITE);
               chart.setDescription("");
               chart.setAutoScaleMinMaxEnabled(true);
               chart.animateXY(2000,2000);
               chart.setBorderColor(getResources().getColor(R.color.color_chart_line));
               XAxis xAxis = chart.getXAxis();
               xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
               // A skip of n draws one label and then hides the next n.
               xAxis.setLabelsToSkip(skip);
               chart.getAxisRight().setEnabled(false);
               chart.setData(data);
               chart.invalidate();
               // Together with invalidate, this forces the chart to recompute its bounds and
               // redraw with the new data.
               chart.notifyDataSetChanged();
           }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds today's row, then one row per entry of list, newest first, to detail_table. It first
     * removes the rows added by an earlier call, and any exception stops the loop silently, keeping the rows
     * already added.
     */
    public void showData(int todayAddFans,int cancleFans, int addFans,String allFans) {
        TableLayout detail = (TableLayout) findViewById(R.id.detail_table);
        if (detailBaseCount < 0) {
            detailBaseCount = detail.getChildCount();
        } else {
            detail.removeViews(detailBaseCount, detail.getChildCount() - detailBaseCount);
        }
        try {
                tableAddTodayData(todayAddFans, cancleFans, addFans, allFans, detail);

            // Iterating from the end puts the most recent day directly under today's row.
            for (int i = list.length() - 1; i >= 0; i--) {
                JSONObject row = list.getJSONObject(i);
                TableRow tr;
                TextView tv;
                tr=new TableRow(this);
                tv=new TextView(this);
                tv.setText(row.getString("date"));
                tv.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(10);
                tv.setPadding(3,3,3,3);
                // Only the date cell gets a fixed height of 100, which sets the height of the
                // whole row.
                tr.addView(tv,ViewGroup.LayoutParams.WRAP_CONTENT,100);

                tv=new TextView(this);
                tv.setText(row.getString("new_user"));
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
                tv.setPadding(3,3,3,3);
                tv.setTextSize(10);
                tr.addView(tv);

                tv=new TextView(this);
                tv.setText(row.getString("cancel_user"));
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
                tv.setTextSize(10);
                tv.setPadding(3,3,3,3);
                tr.addView(tv);

                tv=new TextView(this);
                tv.setText(row.getString("netgain_user"));
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
                tv.setTextSize(10);
                tv.setPadding(3,3,3,3);
                tr.addView(tv);

                tv=new TextView(this);
                tv.setText(row.getString("cumulate_user"));
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
                tv.setTextSize(10);
                tv.setPadding(3,3,3,3);
                tr.addView(tv);

                View line = new View(this);
                line.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.divider,null):getResources().getColor(R.color.divider));
                TableRow.LayoutParams llp=new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
                detail.addView(line, llp);

                detail.addView(tr,new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                // Shading alternates on the index into list, not on the row's screen position, so
                // the shading follows the day.
                if(i%2 != 0){
                    tr.setBackgroundColor(Color.WHITE);
                }else {
                    tr.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.view_func_table_bg,null):getResources().getColor(R.color.view_func_table_bg));
                }

            }
        } catch (Exception e) { }
    }

    /**
     * Builds the top table row from today's computed figures and the total as a string, in the
     * same column order and style as the rows in showData. A 1-pixel divider view goes before the
     * row, as in showData.
     */
    private void tableAddTodayData(int todayAddFans,int cancleFans, int addFans, String allFans, TableLayout detail) {
        TableRow tr;
        TextView tv;
        tr=new TableRow(this);
        tv=new TextView(this);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(System.currentTimeMillis());
        String today = sdf.format(d);
        tv.setText(today);
        tv.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(10);
        tv.setPadding(3,3,3,3);
        tr.addView(tv,ViewGroup.LayoutParams.WRAP_CONTENT,100);

        tv=new TextView(this);
        tv.setText(todayAddFans+"");
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
        tv.setPadding(3,3,3,3);
        tv.setTextSize(10);
        tr.addView(tv);

        tv=new TextView(this);
        tv.setText(cancleFans+"");
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
        tv.setTextSize(10);
        tv.setPadding(3,3,3,3);
        tr.addView(tv);

        tv=new TextView(this);
        tv.setText(""+addFans);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
        tv.setTextSize(10);
        tv.setPadding(3,3,3,3);
        tr.addView(tv);

        tv=new TextView(this);
        tv.setText(""+allFans);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.history_voice_text,null):getResources().getColor(R.color.history_voice_text));
        tv.setTextSize(10);
        tv.setPadding(3,3,3,3);
        tr.addView(tv);

        View line = new View(this);
        line.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?getResources().getColor(R.color.divider,null):getResources().getColor(R.color.divider));
        TableRow.LayoutParams llp=new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
        // The divider goes in before its row, so every row, including this first one, has a line
        // above it.
        detail.addView(line, llp);

        detail.addView(tr,new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        tr.setBackgroundColor(Color.WHITE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; returning true only lets the options menu be shown.
        return true;
    }

    /**
     * The action bar up arrow finishes the activity. Every item is reported as handled, since the
     * method always returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
        }
        return true;
    }


    /**
     * Converts dp to pixels by multiplying by the display density and adding 0.5 before
     * truncating, which rounds positive results. For example, 10.3 dp at density 2.0 gives 20.6 +
     * 0.5 = 21.1, so 21.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Does the inverse of dip2px with the same rounding. For example, 21 px at density 2.0 gives
     * 10.5 + 0.5 = 11.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
