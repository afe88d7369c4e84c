/*
 * Shows message-sending statistics for the current account over the last 7, 14, 30 or 180 days as
 * a line chart, a per-day detail table and a table of how senders split across count intervals.
 * showView fetches the range and turns the response into three arrays: raw rows in data, gap-free
 * day rows from dayRows in charData, and interval shares from percentRows in percentData. It then
 * draws them on the main thread. chooseDay and chooseType are shared state; taps, the type popup
 * and the landscape screen's result change them and then redraw or refetch.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.ChartSimpleEntity;
import com.solvevex.weixiaobao.utils.ArithUtils;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.CustomScrollView;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll view's listener so that onScroll receives each scroll offset once onCreate
 * registers it.
 */
public class MsgAnalyesActivity extends BaseActivity implements CustomScrollView.OnScrollListener{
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
    @Bind(R.id.chart)
    LineChart chart;
    @Bind(R.id.percent_table)
    TableLayout percentTable;
    @Bind(R.id.detail_table)
    TableLayout detailTable;
    @Bind(R.id.tv_type)
    TextView tvType;
    /**
     * Holds the server's list as received, without padding. showData reads it directly, so days
     * the server omits never appear in the detail table.
     */
    private JSONArray data; //全局整体数据源
    /**
     * Output of dayRows: exactly chooseDay rows, one per day up to yesterday, which showMsgChart
     * draws.
     */
    private JSONArray charData; //图表数据源
    /**
     * A fresh popup replaces this on every tap of rl_type, and the option listeners dismiss it
     * through this field.
     */
    private PopupWindow pop;

    @Bind(R.id.ll_select_article)
    LinearLayout llSelectArticle;
    @Bind(R.id.ll_select_article0)
    LinearLayout llSelectArticle0;
    @Bind(R.id.my_scrollView)
    CustomScrollView myScrollView;

    /**
     * Starts empty, so showPercent draws only the header if it runs before any data arrives.
     */
    private JSONArray percentData = new JSONArray();

    /**
     * Number of days in the range: 7, 14, 30 or 180 from the buttons. It sets the request's start
     * date, the length of charData and the chart's skip value.
     */
    int chooseDay = 7;

    /**
     * Chart metric: 0 is senders, 1 is sends, and any other value is the per-sender average.
     */
    int chooseType = 0;

    /**
     * Labels for chooseType 0, 1 and 2, shown in tvType and as the chart tooltip titles.
     */
    String TYPE0 = "发送人数";
    String TYPE1 = "发送次数";
    String TYPE2 = "人均次数";

    /**
     * Top and height of llSelectArticle, refreshed on every layout pass. A height of 0 means it
     * has not been measured yet, and onScroll then does nothing.
     */
    private int buyLayoutTop;
    private int buyLayoutHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_msg_analyes);
        // Binding must come before every access to the annotated fields below, which stay null
        // until it runs.
        ButterKnife.bind(this);
        chart.setNoDataText("暂无数据");
        // Starts the first load for the default 7-day range with the loading indicator shown.
        showView(true);
        myScrollView.setOnScrollListener(this);
        // The listener is never removed, so it fires on every layout pass and keeps the stored
        // position current after the layout changes.
        ViewTreeObserver vto = llSelectArticle.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                buyLayoutHeight = llSelectArticle.getHeight();
                buyLayoutTop = llSelectArticle.getTop();
            }
        });
    }

    /**
     * Once the scroll offset reaches llSelectArticle's top, this hides that layout and shows
     * llSelectArticle0, and it reverses that when the offset drops below the top. The visibility
     * checks make each swap happen once per crossing rather than on every scroll event. Example:
     * with a top of 400, offset 400 swaps to llSelectArticle0 and 399 swaps back.
     */
    @Override
    public void onScroll(int scrollY) {
        if(buyLayoutHeight > 0){
            if(scrollY >= buyLayoutTop){
                if(llSelectArticle.getVisibility() == View.VISIBLE){
                    llSelectArticle0.setVisibility(View.VISIBLE);
                    llSelectArticle.setVisibility(View.GONE);
                }
            }else if(scrollY <= buyLayoutTop + buyLayoutHeight){
                if(llSelectArticle.getVisibility() == View.GONE){
                    llSelectArticle0.setVisibility(View.GONE);
                    llSelectArticle.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Requests the statistics for chooseDay days ending yesterday and, on success, replaces all
     * three data arrays and redraws. isFirst only decides whether the indicator is shown, and a
     * new dialog is made on each call. With no current account nothing is requested.
     */
    private void showView(boolean isFirst) {
        final LoadingDialog dialog = new LoadingDialog(this);
        if (isFirst)
            dialog.showIndicator();
        Account curAccount = WebchatComponent.getCurrentAccountInfo();//获取公众号实体类
        if (curAccount!=null) {
            // The offsets -chooseDay and -1 are the same bounds that dayRows pads, e.g. 7 days ago
            // through yesterday for the default range.
            String begin_date = ToolUtil.getOtherDateTime(-chooseDay);
            String end_date = ToolUtil.getOtherDateTime(-1);
            MPWeixinUtil.getMsgAnalysis(curAccount.getCookie(), begin_date, end_date, curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    // Only a 2xx response gets here; an HTTP error or a network failure goes to
                    // the failure hook below, which hides the indicator.
                    if (response.isSuccessful()) {
                        try {
                            String resp = response.body().string();
                            JSONObject ret = new JSONObject(resp);
                            // A nonzero ret in base_resp only hides the indicator; the previous
                            // data and views are kept.
                            if (ret.getJSONObject("base_resp").getInt("ret") != 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                    }
                                });
                            } else {
                                // All three arrays are filled before anything is drawn, so the
                                // three render calls below see data from the same response.
                                // Parsing happens here in the callback, and only the drawing is
                                // posted.
                                data = ret.getJSONArray("list");
                                charData = dayRows(data, chooseDay);
                                percentData = percentRows(ret.getJSONArray("dist_list"));
                                // View updates have to run on the main thread, so the drawing is
                                // posted to the main looper.
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.hideIndicator();
                                        showMsgChart();
                                        showData();
                                        showPercent();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // A missing key or a malformed body lands here and, like a nonzero
                            // ret, only hides the indicator.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hideIndicator();
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }
            }, new MPWeixinUtil.MPWeixinNowebCallback() {
                @Override
                public void exec() {
                    // The second callback only hides the indicator, and the existing data stays on
                    // screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                        }
                    });
                }
            });
        }

    }

    /**
     * One row per day from days days ago up to yesterday: the row of list with that date, or a
     * zero row for a day that list leaves out.
     */
    public static JSONArray dayRows(JSONArray list, int days) throws JSONException {
        Calendar calendar;
        HashMap<String, JSONObject> listHashMap = new HashMap<>();
        // Indexes rows by their date string; if two rows share a date, the later one wins.
        for (int i = 0; i < list.length(); i++) { //整理数据源
            JSONObject row = list.getJSONObject(i);
            listHashMap.put(row.getString("date"), row);
        }
        JSONArray charData = new JSONArray(); //图表数据源
        // Walks from days days ago up to yesterday so charData is in
        // chronological order. The date format here must match the
        // server's "date" strings or every day becomes a zero row.
        for (int j = days; j >= 1; j--) { //按日期补齐缺失数据放入图表数据源
            // Each day gets a new Calendar, so every offset counts from now rather than
            // accumulating. Example: days 3 yields the dates 3, 2 and 1 days ago, while days 0 or
            // less yields an empty array.
            calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -j);
            String date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
            JSONObject item;
            // A filler row carries only date, user and count, which are all the keys showMsgChart
            // reads.
            if (!listHashMap.containsKey(date)) {
                item = new JSONObject();
                item.put("date", date);
                item.put("user", 0);
                item.put("count", 0);
            } else {
                item = listHashMap.get(date);
            }
            charData.put(item);
        }
        return charData;
    }

    /**
     * The senders of the count intervals "1", "2" and "3" of distList, labelled 1-5次, 6-10次 and
     * 10次以上, with their share of all senders in percent.
     */
    public static JSONArray percentRows(JSONArray distList) throws JSONException {
        List<String> countLabels = new ArrayList<>();
        countLabels.add("1-5次");
        countLabels.add("6-10次");
        countLabels.add("10次以上");
        HashMap<String, Integer> usersByInterval = new HashMap<>();
        int totalUsers = 0;
        // Every row adds to totalUsers, including intervals other than 1 to 3, so those still
        // lower the shares of the three reported ones. Repeated intervals have their users summed.
        for (int distIndex = 0; distIndex < distList.length(); distIndex++) {//比例统计，先统计总数
            JSONObject row = distList.getJSONObject(distIndex);
            String countInterval = row.getString("count_interval");
            int user = row.getInt("user");
            if (usersByInterval.containsKey(countInterval)) {
                usersByInterval.put(countInterval, new Integer(usersByInterval.get(countInterval) + user));
            } else {
                usersByInterval.put(countInterval, new Integer(user));
            }
            totalUsers += row.getInt("user");
        }
        JSONArray percentData = new JSONArray();
        // Only intervals 1, 2 and 3 are reported, in that order. An interval with no rows is
        // skipped, so the array can hold fewer than three entries.
        for (int k = 0; k < 3; k++) {
            String atIndex = "" + (k + 1);
            if (usersByInterval.containsKey(atIndex)) {
                JSONObject percentItem = new JSONObject();
                percentItem.put("count_str", countLabels.get(k));
                percentItem.put("cal_count", usersByInterval.get(atIndex));
                // Floating-point division. Rows that all report zero
                // users leave totalUsers at 0, and the share is then 0.
                // Example: 30 of 120 users gives 25.0.
                percentItem.put("percent", totalUsers == 0 ? 0 : usersByInterval.get(atIndex) / (double) totalUsers * 100);
                percentData.put(percentItem);
            }
        }
        return percentData;
    }

    /**
     * 绘制图表
     */
    private void showMsgChart() {
        try {
            // skip is passed to showCustomLineChart according to the range: 1 for 14 days, 3 for
            // 30, 29 for 180, and 0 otherwise, including the default of 7.
            int skip = 0;
            if (chooseDay == 180){
                skip = 29;
            }
            if (chooseDay == 14){
                skip = 1;
            }
            if (chooseDay == 30){
                skip = 3;
            }
            if (charData != null && charData.length() > 0) {
                ArrayList<String> xVals = new ArrayList<String>();
                ArrayList<Entry> yVals = new ArrayList<Entry>();
                // index takes the last chooseDay rows of charData. Since dayRows builds exactly
                // chooseDay rows, index equals i; for example, length 7, chooseDay 7 and i 2 give
                // index 2.
                for (int i = 0; i < chooseDay; i++) {
                    int index = charData.length() - chooseDay + i;
                    if(charData.length() > index){
                        JSONObject row = charData.getJSONObject(index);
                        String ref_date = row.getString("date");
                        int user = row.getInt("user");
                        int count = row.getInt("count");
                        ChartSimpleEntity entity =  new ChartSimpleEntity();
                        // Marks the first half of the points as left. Example: for 7 days, i from
                        // 0 to 3 is left and 4 to 6 is not.
                        if (i <= chooseDay/2){
                            entity.setLeft(true);
                        }else{
                            entity.setLeft(false);
                        }
                        // Dropping the first five characters of a yyyy-MM-dd date leaves MM-dd for
                        // the x-axis label.
                        xVals.add(ref_date.substring(5));
                        // Defaults the tooltip number to 0, so a per-sender point with zero
                        // senders still shows a value.
                        entity.setNum1("0");
                        entity.setDate(ref_date);
                        if (chooseType == 0){//发送人数
                            entity.setTip1(TYPE0);
                            entity.setNum1(user+"");
                            yVals.add(new Entry(user, i,entity));
                        }else if (chooseType == 1){//发送次数
                            entity.setTip1(TYPE1);
                            entity.setNum1(count+"");
                            yVals.add(new Entry(count, i,entity));
                        }else{//人均次数
                            entity.setTip1(TYPE2);
                            // Integer division truncates the average, so 7 sends by 2 senders
                            // plots 3. Zero senders plots 0 instead of dividing.
                            if (user!= 0) {
                                entity.setNum1((count/user)+"");
                                yVals.add(new Entry(count/user, i,entity));
                            }else{
                                yVals.add(new Entry(0, i,entity));
                            }
                        }
                    }
                }
                ViewToolUtils.showCustomLineChart(MsgAnalyesActivity.this,chart,"","",xVals,yVals,null,skip);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the share table from percentData: a header row, then one row per reported interval.
     */
    public void showPercent() {
        try {
            // Clearing first keeps repeated loads from stacking rows.
            percentTable.removeAllViews();
            List<String> data = new ArrayList<>();
            data.add("消息发送次数");
            data.add("消息发送人数");
            data.add("占比");
            ViewToolUtils.showDataForm(this, percentTable, 0, data,false);
            for (int i = 0; i < percentData.length(); i++) {
                JSONObject row = percentData.getJSONObject(i);
                List<String> dataList = new ArrayList<>();
                dataList.add(row.has("count_str") ? row.getString("count_str") : "");
                dataList.add(row.has("cal_count") ? row.getString("cal_count") : "");
                double percent = row.getDouble("percent");
                // Rounds the share half-up to two places for display. Example: 1 of 3 senders,
                // stored as 33.333..., shows 33.33%, and 2 of 3 shows 66.67%.
                BigDecimal bg = BigDecimal.valueOf(percent);
                dataList.add(bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "%");
                ViewToolUtils.showDataForm(this, percentTable, i, dataList, false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the detail table from the raw server rows, last row first, with date, senders,
     * sends and sends per sender. It reads data rather than charData, so days missing from the
     * response get no row. Any exception ends the rebuild silently and keeps the rows already
     * added.
     */
    public void showData() {
        try {
            detailTable.removeAllViews();
            for (int i = data.length() - 1; i >= 0; i--) {
                JSONObject row = data.getJSONObject(i);
                List<String> dataList = new ArrayList<>();
                dataList.add(row.has("date") ? row.getString("date") : "");
                dataList.add(row.has("user") ? row.getString("user") : "");
                dataList.add(row.has("count") ? row.getString("count") : "");
                dataList.add(ArithUtils.div(row.getInt("count"), row.getInt("user"), 1) + "");
                // Passes the selected metric as 1 to 3. The list's columns 1 to 3 hold senders,
                // sends and the per-sender figure, in the same order as chooseType 0 to 2.
                ViewToolUtils.showDataFormDifferColor(this, detailTable, i, dataList,chooseType + 1);
            }
        } catch (Exception e) {}
    }

    /**
     * Builds a new type-picker popup and shows it below the tapped view, half the screen width
     * plus 50 pixels wide, e.g. 590 on a 1080-pixel screen. The window dims to alpha 0.8 and
     * returns to 1 when the popup is dismissed, each after a 200 ms delay. Being focusable and
     * outside-touchable with a background drawable lets a tap outside dismiss it.
     */
    private void initWindow(View view) {
        pop = new PopupWindow();
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View conentView = inflater.inflate(R.layout.menu_choose_type, null);
        this.getWindowManager().getDefaultDisplay().getHeight();
        int w = this.getWindowManager().getDefaultDisplay().getWidth();
        pop.setContentView(conentView);
        pop.setWidth(w/2 + 50);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable());
        // Dimming and restoring both change this same params object, so dismiss reuses it with
        // alpha set back to 1.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().setAttributes(params);
            }
        },200);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setAttributes(params);
                    }
                },200);
            }
        });
        TextView llSend =  (TextView) conentView.findViewById(R.id.ll_msg_allsend);
        TextView llHistory =  (TextView) conentView.findViewById(R.id.ll_msg_history);
        TextView llRead  = (TextView) conentView.findViewById(R.id.ll_msg_read);

        // Highlights the option that matches the current chooseType.
        if(chooseType == 0)
            llSend.setTextColor(ToolUtil.getResourceColor(this,R.color.gobal_color));
        if(chooseType == 1)
            llHistory.setTextColor(ToolUtil.getResourceColor(this,R.color.gobal_color));
        if(chooseType == 2)
            llRead.setTextColor(ToolUtil.getResourceColor(this,R.color.gobal_color));
        llSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the option that is already selected does nothing and leaves the popup
                // open. chooseType must be set before the redraw because showMsgChart and showData
                // read it. No refetch is needed because the loaded rows carry every metric.
                if (chooseType != 0) {
                    pop.dismiss();
                    chooseType = 0;
                    showMsgChart();
                    showData();
                    tvType.setText("发送人数");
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
                    tvType.setText("发送次数");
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
                    tvType.setText("人均次数");
                }
            }
        });
        pop.showAsDropDown(view);
    }

    /**
     * rl_type opens the metric popup, the four range buttons call changeState with 7, 14, 30 or
     * 180 days, and iv_full opens the landscape view with the current type and range.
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
                Intent intent = new Intent(MsgAnalyesActivity.this, MsgAnalyesLandspaceActivity.class);
                intent.putExtra("type", chooseType);
                intent.putExtra("day", chooseDay);
                // Request code 100 is the one onActivityResult checks before it takes back the
                // landscape screen's type and range.
                startActivityForResult(intent, 100);
                break;
        }

    }
    /**
     * Does nothing when the range is already selected. Otherwise chooseDay is set before showView,
     * because showView reads it for the request and for dayRows. The refetch runs without the
     * indicator, and all four buttons are greyed before the chosen one is highlighted.
     */
    private void changeState(TextView textView, int day) {
        if (chooseDay != day) {
            chooseDay = day;
            showView(false);
            tvWeek.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
            tvTwoWeek.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
            tvMonth.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
            tvMoreDay.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
            textView.setTextColor(ToolUtil.getResourceColor(this,R.color.gobal_color));
        }
    }

    /**
     * The page start and end calls and the resume and pause calls are paired under the same page
     * name, one of each here and the other in onPause.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MessageDataPage"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageDataPage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result from request 100 applies. The extras fall back to the 7-day range and
        // metric 0 when they are absent.
        if (requestCode == 100 && resultCode == RESULT_OK){
            chooseDay = intent.getIntExtra("day", 7);
            chooseType = intent.getIntExtra("type", 0);
            // Refetches with the returned range, then updates the button highlight and type label
            // to the returned values. A range other than 7, 14, 30 or 180 leaves all four buttons
            // grey.
            showView(false);
            tvWeek.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
            tvTwoWeek.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
            tvMonth.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));
            tvMoreDay.setTextColor(ToolUtil.getResourceColor(this,R.color.history_voice_text));

            if(chooseDay == 7)
                tvWeek.setTextColor(ToolUtil.getResourceColor(this,R.color.gobal_color));
            if(chooseDay == 14)
                tvTwoWeek.setTextColor(ToolUtil.getResourceColor(this,R.color.gobal_color));
            if(chooseDay == 30)
                tvMonth.setTextColor(ToolUtil.getResourceColor(this,R.color.gobal_color));
            if(chooseDay == 180)
                tvMoreDay.setTextColor(ToolUtil.getResourceColor(this,R.color.gobal_color));

            if(chooseType == 0)
                tvType.setText(TYPE0);
            if(chooseType == 1)
                tvType.setText(TYPE1);
            if(chooseType == 2)
                tvType.setText(TYPE2);
        }
    }
}
