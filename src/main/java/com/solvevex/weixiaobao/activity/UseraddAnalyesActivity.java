/*
 * Shows an account's daily follower figures (new, cancelled, net and cumulative users) as a line
 * chart, a table and window totals. showView requests a report for the current account, keeps the
 * first category's rows in list, then draws them with showMsgChart and showData. Those two methods
 * read the shared fields chooseDay (window length) and chooseType (metric). Period tabs, the
 * metric popup and a result from the landscape screen change those fields and then redraw both
 * views in the same order. A scroll listener swaps llSelectArticle for its copy llSelectArticle0
 * once the page scrolls past the original's top.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.CustomScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户增长数据页面
 */
public class UseraddAnalyesActivity extends BaseActivity implements CustomScrollView.OnScrollListener {

    /**
     * Filled by ButterKnife.bind in onCreate; none of these fields can be used before that call.
     */
    @Bind(R.id.rl_type)
    RelativeLayout rlType;
    @Bind(R.id.tv_week)
    TextView tvWeek;
    @Bind(R.id.iv_full)
    ImageView ivFull;
    @Bind(R.id.tv_two_week)
    TextView tvTwoWeek;
    @Bind(R.id.tv_month)
    TextView tvMonth;
    @Bind(R.id.tv_more_day)
    TextView tvMoreDay;
    @Bind(R.id.chart)
    LineChart chart;
    @Bind(R.id.detail_table)
    TableLayout detailTable;
    @Bind(R.id.tv_type)
    TextView tvType;
    @Bind(R.id.ll_select_article)
    LinearLayout llSelectArticle;
    @Bind(R.id.ll_select_article0)
    LinearLayout llSelectArticle0;
    @Bind(R.id.my_scrollView)
    CustomScrollView myScrollView;
    @Bind(R.id.tv_new)
    TextView tvNew;
    @Bind(R.id.tv_cancle)
    TextView tvCancle;
    @Bind(R.id.tv_add)
    TextView tvAdd;
    @Bind(R.id.tv_all)
    TextView tvAll;
    @Bind(R.id.ll_all_data)
    LinearLayout llAllData;

    /**
     * Measured by the global layout listener set in onCreate; onScroll treats a height of 0 as not
     * yet measured and does nothing.
     */
    private int buyLayoutHeight;
    private int buyLayoutTop;

    /**
     * Rebuilt on each rl_type tap by initWindow; the item click handlers dismiss whichever popup
     * this field currently holds.
     */
    private PopupWindow pop;
    int chooseDay = 7; //选择最近多少天
    int chooseType = 0; //选择展示数据类型 0新增 1取消 2净增 3累计用户
    /**
     * Stays null until the first successful response. The code reads the end of the array as the
     * most recent days.
     */
    private JSONArray list;
    /**
     * These labels are shared by the chart tips, the tvType header and the popup items, so the
     * four places stay in step.
     */
    String TYPE0 = "新增人数";
    String TYPE1 = "取消关注人数";
    String TYPE2 = "净增人数";
    String TYPE3 = "累计人数";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_add_analyes);
        // Must run before any bound field is touched; tvType and chart are used right after.
        ButterKnife.bind(this);
        findViewById(R.id.ll_msg_data).setVisibility(View.GONE);
        tvType.setText(TYPE0);
        // This text shows until the first data arrives or when no chart data is drawn.
        chart.setNoDataText("暂无数据");
        getIntent();
        // Starts the request with the loading indicator shown; the chart and table stay empty
        // until it succeeds.
        showView(true);
        myScrollView.setOnScrollListener(this);
        // The listener is never removed, so the height and top are measured again on every layout
        // pass and track changes in layout.
        llSelectArticle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                buyLayoutHeight = llSelectArticle.getHeight();
                buyLayoutTop = llSelectArticle.getTop();
            }
        });
        llAllData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScroll(int scrollY) {
        // Example with top 400 and height 120: at scrollY 450 the copy is shown and the original
        // hidden, and at scrollY 300 the original comes back. Any position above buyLayoutTop
        // restores it, and the visibility checks mean views only change on a switch.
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
     * isFirst only controls whether the indicator is shown; every path below still calls
     * hideIndicator.
     */
    private void showView(boolean isFirst){
        final LoadingDialog dialog=new LoadingDialog(this);
        if(isFirst){
            dialog.showIndicator();
        }
        Account curAccount = WebchatComponent.getCurrentAccountInfo();
        // With no current account, no request is sent and list keeps its old value.
        if (null == curAccount) {
            dialog.hideIndicator();
            return;
        }
        // The window bounds come from day offsets -180 and -1. This matches the largest tab, 180,
        // so each tab can be served from this one response without another request.
        final String begin_date = ToolUtil.getOtherDateTime(-180);
        final String end_date = ToolUtil.getOtherDateTime(-1);
        MPWeixinUtil.getReportUserAttrAnalysis(curAccount.getCookie(), curAccount.getToken(), begin_date, end_date, "99999999,99999999", new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    final JSONObject jsonObject = new JSONObject(response.body().string());
                    // jsonObject is final so the success callback can read it.
                    DealNetResponse.dealWeixinResponse(UseraddAnalyesActivity.this, jsonObject, "", new DealNetResponse.SucceedCallback() {
                        @Override
                        public void exec() throws JSONException {
                            dialog.hideIndicator();
                            // If category_list is missing or empty, only the indicator is hidden;
                            // list and the views keep their previous content.
                            if (jsonObject.has("category_list")) {
                                JSONArray category_list = jsonObject.getJSONArray("category_list");
                                if(category_list.length()>0){
                                    // Only the first category's rows are kept. The chart and table
                                    // are then drawn from the new data in that order.
                                    list = category_list.getJSONObject(0).getJSONArray("list");
                                    showMsgChart();
                                    showData();
                                }
                            }
                        }
                    }, new DealNetResponse.FailureCallback() {
                        @Override
                        public void exec() {
                            dialog.hideIndicator();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON lands here; hiding is posted to the UI thread
                    // because exec may run elsewhere. An IOException from reading the body is not
                    // caught and leaves exec.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                        }
                    });
                }
            }
        });
    }

    /**
     * Plots the last chooseDay rows of list (all rows if fewer) for the metric picked by
     * chooseType. The x index i runs from 0 (oldest shown day) to the shown row count minus 1 (newest).
     */
    private void showMsgChart() {
        // The last argument for showCustomLineChart: 180 gives 29, 14 gives 1, 30 gives 3, and 7
        // or any other value keeps 0.
        int WEEK = 0;
        if(chooseDay ==180){
            WEEK= 29;
        }
        if(chooseDay ==14){
            WEEK= 1;
        }
        if (chooseDay == 30) {
            WEEK = 3;
        }
        try {
            // With no data this returns without touching the chart, so it keeps its no-data text
            // or its last drawing.
            if (list!=null && list.length() > 0) {
                ArrayList<String> xVals = new ArrayList<>();
                ArrayList<Entry> yVals = new ArrayList<>();
                // Example: 180 rows and chooseDay 30 give days 30, so pos runs from 150 to 179
                // while i runs from 0 to 29. With only 5 rows and chooseDay 7, days is 5 and pos
                // runs 0 to 4.
                int days = Math.min(chooseDay, list.length());
                for (int i = 0; i < days; i++) {
                    int pos = list.length() - days + i;
                    if(list.length()>pos){
                        JSONObject row = list.getJSONObject(pos);
                        String ref_date = row.getString("date");
                        int new_user  = row.getInt("new_user");
                        int cancel_user = row.getInt("cancel_user");
                        int netgain_user = row.getInt("netgain_user");
                        int cumulate_user  = row.getInt("cumulate_user");
                        ChartSimpleEntity entity = new ChartSimpleEntity();
                        // Example: for days 30, i from 0 to 15 is marked left and i from 16 to 29
                        // is not, so the first half of the points, plus the middle one, are
                        // flagged left.
                        if (i <= days / 2) {
                            entity.setLeft(true);
                        } else {
                            entity.setLeft(false);
                        }
                        // The axis label drops the first five characters of the date; the full
                        // date is kept on the entity.
                        xVals.add(ref_date.substring(5));
                        entity.setNum1("0");
                        entity.setDate(ref_date);

                        // Each entry carries its entity, holding the date, the metric label and
                        // the value as text. Any chooseType other than 0, 1 or 2 falls through to
                        // the cumulative count.
                        if(chooseType==0){
                            entity.setTip1(TYPE0);
                            entity.setNum1(new_user+"");
                            yVals.add(new Entry(new_user, i, entity));
                        }else if(chooseType==1){
                            entity.setTip1(TYPE1);
                            entity.setNum1(cancel_user+"");
                            yVals.add(new Entry(cancel_user, i, entity));
                        }else if(chooseType==2){
                            entity.setTip1(TYPE2);
                            entity.setNum1(netgain_user+"");
                            yVals.add(new Entry(netgain_user, i, entity));
                        }else{
                            entity.setTip1(TYPE3);
                            entity.setNum1(cumulate_user+"");
                            yVals.add(new Entry(cumulate_user, i, entity));
                        }

                    }

                }
                // Called only after the loop finishes; a missing key or a bad number in any row
                // throws before this line, and then the chart is left unchanged.
                ViewToolUtils.showCustomLineChart(this, chart, "", "", xVals, yVals, null, WEEK);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 表格数据
     */
    public void showData(){
        try{
            if(list!=null && list.length()>0){
                // The table is rebuilt from scratch each call, so switching window or metric never
                // leaves old rows behind.
                detailTable.removeAllViews();
                int newFans = 0;
                int cancleFans = 0;
                int addFans = 0;
                // Walks from the last index down to length-chooseDay, or to 0 if the list is
                // shorter. With 180 rows and 30 days, that is indexes 179 down to 150.
                for(int i = (list.length()-1);i>=Math.max(0, list.length()-chooseDay);i--){
                    if(i<list.length()){
                        // Rows are added newest first, because i counts down. The table index
                        // passed on is the row's position in list, not its position in the table.
                        JSONObject row = list.getJSONObject(i);
                        List<String> dataList = new ArrayList<>();
                        // A missing key gives an empty cell here and counts as 0 in the totals
                        // below, so a partial row still renders.
                        dataList.add(row.has("date")?row.getString("date"):"");
                        dataList.add(row.has("new_user")?row.getString("new_user"):"");
                        dataList.add(row.has("cancel_user")?row.getString("cancel_user"):"");
                        dataList.add(row.has("netgain_user")?row.getString("netgain_user"):"");
                        dataList.add(row.has("cumulate_user")?row.getString("cumulate_user"):"");
                        // chooseType+1 lines up with dataList, where index 0 is the date and
                        // indexes 1 to 4 are new, cancelled, net and cumulative.
                        ViewToolUtils.showDataFormDifferColor(this, detailTable, i, dataList,chooseType+1);
                        // Example: over a 7-day window with new_user values 3,0,2,5,1,4,0, newFans
                        // ends at 15. The cancelled and net counts are summed the same way.
                        newFans = newFans+(row.has("new_user")?row.getInt("new_user"):0);
                        cancleFans = cancleFans+(row.has("cancel_user")?row.getInt("cancel_user"):0);
                        addFans = addFans+(row.has("netgain_user")?row.getInt("netgain_user"):0);
                    }
                }
                tvNew.setText(newFans+"");
                tvCancle.setText(cancleFans+"");
                tvAdd.setText(addFans+"");
                // This total is the newest row's cumulative count, not a sum over the window. If
                // that key is missing, the other three totals are already set when the exception
                // is caught.
                tvAll.setText(list.getJSONObject(list.length()-1).getString("cumulate_user")+"");
            }
        }catch(Exception e){
            e.printStackTrace();
        }


    }




    /**
     * 下拉列表选择
     *
     * @param view
     */
    private void initWindow(View view) {
        // Builds a new popup each time; the earlier one is not reused.
        pop = new PopupWindow();
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View conentView = inflater.inflate(R.layout.menu_choose_type2, null);
        getWindowManager().getDefaultDisplay().getHeight();
        // Example: on a screen 1080 px wide, the popup width below is 1080/2 + 50 = 590 px.
        int w = getWindowManager().getDefaultDisplay().getWidth();
        pop.setContentView(conentView);
        pop.setWidth(w / 2 + 50);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside-touchable and a background drawable together let a tap outside the
        // popup dismiss it.
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable());
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // The dim and its undo are both delayed by 200 ms. The dismiss listener resets the same
        // params object to full opacity.
        params.alpha = 0.8f;// 设置屏幕透明度
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().setAttributes(params);
            }
        }, 200);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
        // The current metric's item is drawn in the accent color; the others keep the layout's
        // color.
        if(chooseType==0){
            llSend.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        }
        if(chooseType==1){
            llHistory.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        }
        if(chooseType==2){
            llRead.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        }
        if(chooseType==3){
            llAll.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        }
        llSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the metric already chosen does nothing and leaves the popup open; any
                // other item dismisses it, stores the type, redraws both views and relabels the
                // header.
                if(chooseType!=0){
                    pop.dismiss();
                    chooseType=0;
                    showMsgChart();
                    showData();
                    tvType.setText(TYPE0);
                }
            }
        });
        llHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(chooseType!=1){
                    pop.dismiss();
                    chooseType=1;
                    showMsgChart();
                    showData();
                    tvType.setText(TYPE1);
                }
            }
        });
        llRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(chooseType!=2){
                    pop.dismiss();
                    chooseType=2;
                    showMsgChart();
                    showData();
                    tvType.setText(TYPE2);
                }
            }
        });
        llAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(chooseType!=3){
                    pop.dismiss();
                    chooseType=3;
                    showMsgChart();
                    showData();
                    tvType.setText(TYPE3);
                }
            }
        });
        // The popup opens anchored below the tapped rl_type view.
        pop.showAsDropDown(view);
    }

    @OnClick({R.id.rl_type, R.id.tv_week, R.id.tv_two_week, R.id.tv_month, R.id.tv_more_day, R.id.iv_full})
    public void onClick(View view) {
        // The four period tabs map to 7, 14, 30 and 180 days, and rl_type opens the metric popup.
        switch (view.getId()) {
            case R.id.rl_type:
                initWindow(view);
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
                changeState(tvMoreDay,180);
                break;
            case R.id.iv_full:
                // Opens the landscape screen only when data is loaded. It receives the rows as a
                // JSON string plus the current type and window, under request code 100, which
                // onActivityResult checks.
                if (list!=null && list.length() > 0) {
                    Intent intent = new Intent(this, UseraddLandspaceActivity.class);
                    intent.putExtra("data", list.toString());
                    intent.putExtra("type", chooseType);
                    intent.putExtra("day", chooseDay);
                    startActivityForResult(intent, 100);
                }
                break;
        }

    }

    private void changeState(TextView textView,int day){
        // Tapping the tab already chosen does nothing. Otherwise the views are redrawn first, then
        // all four tabs are reset and the tapped one is highlighted.
        if(chooseDay!=day){
            chooseDay = day;
            showMsgChart();
            showData();
            tvWeek.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            tvTwoWeek.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            tvMonth.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            tvMoreDay.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            textView.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must be the same string passed to onPageEnd in onPause so the analytics
        // library pairs the two calls.
        MobclickAgent.onPageStart("UserIncreasePage"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserIncreasePage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result from the landscape request is applied; any other result keeps the
        // current window and metric.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Missing extras fall back to 7 days and new users, matching the initial field values.
            chooseDay = intent.getIntExtra("day", 7);
            chooseType = intent.getIntExtra("type", 0);
            showMsgChart();
            showData();
            // Tabs are reset before one is highlighted. A day value other than 7, 14, 30 or 180
            // leaves no tab highlighted.
            tvWeek.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            tvTwoWeek.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            tvMonth.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            tvMoreDay.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            if(chooseDay==7){
                tvWeek.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
            }
            if(chooseDay==14){
                tvTwoWeek.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
            }
            if(chooseDay==30){
                tvMonth.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
            }
            if(chooseDay==180){
                tvMoreDay.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
            }
            // A type outside 0 to 3 leaves the header text unchanged, while showMsgChart draws
            // such a type as the cumulative count.
            if(chooseType==0){
                tvType.setText(TYPE0);
            }
            if(chooseType==1){
                tvType.setText(TYPE1);
            }
            if(chooseType==2){
                tvType.setText(TYPE2);
            }
            if(chooseType==3){
                tvType.setText(TYPE3);
            }
        }
    }
}
