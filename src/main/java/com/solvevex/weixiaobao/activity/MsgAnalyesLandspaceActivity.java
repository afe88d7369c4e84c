/*
 * Shows a landscape line chart of one account's message-sending statistics. The metric is either
 * users, messages or the per-user average, over the last 7, 14, 30 or 180 days. onCreate reads the
 * starting range and metric from the intent, and showView then requests 180 days ending yesterday.
 * The network callback turns the reply into a gap-free daily list, and a main-thread post stores
 * that list and calls initState to draw the chart and highlight the current selection. Later
 * clicks on range buttons or tabs change chooseDay or chooseType and redraw from the cached list
 * without another request. Closing returns the current type and day, and it sets RESULT_OK only
 * when a selection actually changed.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.ChartSimpleEntity;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgAnalyesLandspaceActivity extends Activity {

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
    /**
     * This is the number of most recent days plotted. Only 7, 14, 30 and 180 get a highlighted
     * button and a chart offset. Any other intent value is still plotted, but no button is
     * highlighted and the offset is 0.
     */
    int chooseDay = 7;
    /**
     * 0 plots users and 1 plots message count. In showMsgChart any other value falls through to
     * the average branch.
     */
    int chooseType = 0;

    /**
     * These three labels are shared by the tab captions, the yesterday summary line and the tip
     * stored on each chart point.
     */
    String TYPE0 = "发送人数";
    String TYPE1 = "发送次数";
    String TYPE2 = "人均次数";
    /**
     * This holds 180 daily items, oldest first, with yesterday last. It is null until the fetch
     * finishes, and showMsgChart draws nothing while it is null.
     */
    private JSONArray list;
    /**
     * This is yesterday's server item. It stays null when the reply has no row for yesterday, and
     * in that case each summary line shows 0.
     */
    private JSONObject yes_data;
    /**
     * This is set by setNormalTv, which runs only when a range or tab actually changes. It decides
     * whether closing sends RESULT_OK.
     */
    private boolean hasChange;
    /**
     * This is used as a key into the date map. It finds yesterday's row only when its format
     * matches the server's date strings.
     */
    private String yes_date;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because the window feature must be requested
        // before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.data_landspace);
        // Binding fills every @Bind field. All the view calls below depend on it.
        ButterKnife.bind(this);
        chart.setNoDataText("暂无数据");
        Intent intent = getIntent();
        title.setText("消息发送分析");
        tvTab1.setText(TYPE0);
        tvTab2.setText(TYPE1);
        tvTab3.setText(TYPE2);
        // Only three metrics exist, so the fourth tab is removed from the layout.
        tvTab4.setVisibility(View.GONE);

        // yes_date is computed here because the data callback reads it later.
        yes_date = ToolUtil.getOtherDateTime(-1);
        //显示的图表的天数
        chooseDay = intent.getIntExtra("day", 7);
        //图标显示的哪个分析哪个属性
        chooseType = intent.getIntExtra("type", 0);
        // Nothing is drawn yet. initState runs only once the fetched data has been posted to the
        // main thread.
        showView();
    }

    /**
     * This runs on the main thread after the data has been stored. It draws the chart first, then
     * writes yesterday's figure for the current metric and styles the selected tab and range
     * button. The other tabs and buttons are not reset here.
     */
    private void initState() {

        showMsgChart();


        if (chooseType == 0) {
            if (yes_data != null) {
                try {
                    // The raw string from the JSON is shown as-is. A JSONException leaves the
                    // previous summary text in place.
                    tvNewData.setText("昨日：消息" + TYPE0 + yes_data.getString("user"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                tvNewData.setText("昨日：消息" + TYPE0 + "0");
            }

            setTypeText(tvTab1, viewTab1);
        }


        if (chooseType == 1) {


            if (yes_data != null) {
                try {
                    tvNewData.setText("昨日：消息" + TYPE1 + yes_data.getString("count"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                tvNewData.setText("昨日：消息" + TYPE1 + "0");
            }


            setTypeText(tvTab2, viewTab2);
        }
        if (chooseType == 2) {


            if (yes_data != null) {
                try {
                    int user = yes_data.getInt("user");
                    int count = yes_data.getInt("count");


                    // Integer division truncates, so 7 messages from 2 users shows 3. If user is 0
                    // the average is shown as 0.
                    tvNewData .setText("昨日：消息" + TYPE2 + (user != 0 ? count / user : 0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                tvNewData.setText("昨日：消息" + TYPE2 + "0");
            }

            setTypeText(tvTab3, viewTab3);
        }

        // A day value outside these four leaves every range button unhighlighted.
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

    }

    /**
     * This applies the same selected style that changeState gives a range button.
     */
    private void setDayText(TextView tv) {
        tv.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
        tv.setBackgroundResource(R.drawable.select_full_day);
    }

    /**
     * This applies the same selected style and indicator visibility that changeTypeState gives a
     * tab.
     */
    private void setTypeText(TextView tv, View view) {
        tv.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));

        tv.setBackgroundResource(R.color.second_gloab);
        view.setVisibility(View.VISIBLE);
    }


    private void showView() {

        Account currentAccountInfo = WebchatComponent.getCurrentAccountInfo();

        // With no current account, nothing is requested and the chart keeps its no-data text.
        if (currentAccountInfo != null) {
            String begin_date = ToolUtil.getOtherDateTime(-180);

            String end_date = ToolUtil.getOtherDateTime(-1);
            // The request covers 180 days ago through yesterday, which matches the 180 slots built
            // below. Its callback runs off the main thread, so the fields are only written through
            // a post to the main looper.
            MPWeixinUtil.getMsgAnalysis(currentAccountInfo.getCookie(), begin_date, end_date, currentAccountInfo.getToken(), new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {

                    // A failed HTTP response is dropped without any feedback on screen.
                    if (response.isSuccessful()) {


                        try {
                            String content = response.body().string();


                            final JSONObject contentJson = new JSONObject(content);
                            JSONObject base_respJson = contentJson.getJSONObject("base_resp");
                            int ret = base_respJson.getInt("ret");

                            // A nonzero ret marks a server-side failure. The posted runnable is
                            // empty, so the screen stays as it is.
                            if (ret != 0) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            } else {
                                JSONArray list2 = contentJson.getJSONArray("list");
                                // Items are indexed by their date string so that missing days can
                                // be detected. If a date appears twice, the later item wins.
                                final HashMap<String, JSONObject> listHashMap = new HashMap<>();

                                for (int i = 0; i < list2.length(); i++) {
                                    JSONObject item = list2.getJSONObject(i);

                                    listHashMap.put(item.getString("date"), item);
                                }

                                final JSONArray newList = new JSONArray();

                                // fill the last 180 days, using zero values for days without data
                                for (int i = 180; i >= 1; i--) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.add(Calendar.DATE, -i);
                                    String date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

                                    JSONObject item;
                                    if (!listHashMap.containsKey(date)) {
                                        item = new JSONObject();
                                        item.put("date",date);
                                        item.put("user",0);
                                        item.put("count",0);
                                    } else {
                                        item = listHashMap.get(date);


                                    }
                                    newList.put(item);
                                }


                                // The fields list and yes_data are consumed on the main thread.
                                // list itself is assigned inside this post, once fully built.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        list = newList;
                                        // When yesterday has no row, yes_data keeps its previous
                                        // value (null on the first load), so the summary shows 0.
                                        if (listHashMap.containsKey(yes_date)) {
                                            yes_data = listHashMap.get(yes_date);
                                        }

                                        initState();

                                    }
                                });


                            }

                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                            e.printStackTrace();
                        }


                    }
                }
            });

        }
    }

    /**
     * This plots the last chooseDay items of list for the current metric. Each point's x value is
     * its position 0..chooseDay-1 and its label is the month-day part of its date.
     */
    private void showMsgChart() {
        try {


            // The offset passed to the chart helper is 0 for 7 days, 1 for 14, 3 for 30 and 29 for
            // 180.
            int showCount = 0;

            if (chooseDay == 180) {
                showCount = 29;
            }
            if (chooseDay == 14) {
                showCount = 1;
            }
            if (chooseDay == 30) {
                showCount = 3;
            }

            if (list != null && list.length() > 0) {
                ArrayList<String> xValues = new ArrayList<>();
                ArrayList<Entry> yValues = new ArrayList<>();

                for (int i = 0; i < chooseDay; i++) {
                    // This picks the tail of the list. With 180 items and chooseDay 7, i=0..6
                    // reads indices 173..179, ending at yesterday.
                    int start = list.length() - chooseDay + i;
                    if (list.length() > start) {
                        JSONObject item = list.getJSONObject(start);
                        String date = item.getString("date");
                        int userCount = item.getInt("user");
                        int msgCount = item.getInt("count");

                        ChartSimpleEntity entity = new ChartSimpleEntity();

                        // The first half of the points, midpoint included, are marked left. For 7
                        // days, i=0..3 are left and i=4..6 are right.
                        if (i <= chooseDay / 2) {
                            entity.setLeft(true);
                        } else {
                            entity.setLeft(false);
                        }

                        // This drops the first five characters, the year and dash of yyyy-MM-dd,
                        // leaving MM-dd for the axis.
                        xValues.add(date.substring(5));

                        // "0" is the default. The average branch keeps it when userCount is 0.
                        entity.setNum1("0");

                        entity.setDate(date);

                        if (chooseType == 0) {
                            entity.setTip1(TYPE0);

                            entity.setNum1(""+userCount);
                            yValues.add(new Entry(userCount, i, entity));
                        } else if (chooseType == 1) {
                            entity.setTip1(TYPE1);


                            entity.setNum1(""+msgCount);
                            yValues.add(new Entry(msgCount, i, entity));
                        } else {
                            entity.setTip1(TYPE2);


                            // Integer division truncates, so 7 messages from 2 users plots 3. A
                            // day with no users plots 0 instead of dividing by zero.
                            if (userCount != 0) {

                                entity.setNum1(""+(msgCount / userCount));
                                yValues.add(new Entry(msgCount / userCount, i, entity));
                            } else {
                                yValues.add(new Entry(0, i, entity));
                            }
                        }

                    }
                }

                int offset = showCount;

                ViewToolUtils.showCustomLineChart(this, chart, "", "", xValues, yValues, null, offset);

            }
        } catch (Exception e) {
            // A bad item stops the whole redraw, and the chart keeps whatever it showed before.
            e.printStackTrace();
        }
    }


    /**
     * Range buttons and tabs do nothing when the value already selected is clicked again. tv_tab_4
     * has no case, so its clicks are ignored.
     */
    @OnClick({R.id.tv_week, R.id.tv_two_week, R.id.tv_month, R.id.tv_more_day, R.id.iv_close, R.id.tv_tab_1, R.id.tv_tab_2, R.id.tv_tab_3, R.id.tv_tab_4})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_week:
                changeState(tvWeek, 7);
                //设置背景
                break;
            case R.id.tv_two_week:
                changeState(tvTwoWeek, 14);
                //设置背景
                break;
            case R.id.tv_month:

                changeState(tvMonth, 30);
                break;
            case R.id.tv_more_day:
                changeState(tvMoreDay, 180);

                break;
            case R.id.iv_close:
                // The launching intent is reused to carry the chosen type and day back. Without a
                // change, no result is set before finish.
                Intent intent = getIntent();
                intent.putExtra("type", chooseType);
                intent.putExtra("day", chooseDay);
                if (hasChange) {
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.tv_tab_1:
                //设置标签为选中状态
                if (yes_data != null) {
                    try {
                        tvNewData.setText("昨日：消息" + TYPE0 + yes_data.getString("user"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    tvNewData.setText("昨日：消息" + TYPE0 + "0");
                }
                changeTypeState(tvTab1, viewTab1, 0);
                break;
            case R.id.tv_tab_2:

                if (yes_data != null) {
                    try {
                        tvNewData.setText("昨日：消息" + TYPE1 + yes_data.getString("count"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    tvNewData.setText("昨日：消息" + TYPE1 + "0");
                }


                changeTypeState(tvTab2, viewTab2, 1);
                break;
            case R.id.tv_tab_3:

                if (yes_data != null) {
                    try {
                        int user = yes_data.getInt("user");
                        int count = yes_data.getInt("count");


                        // This is the same truncating average as in initState, with the same
                        // 0 shown when user is 0.
                        tvNewData.setText("昨日：消息" + TYPE2 + (user != 0 ? count / user : 0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    tvNewData.setText("昨日：消息" + TYPE2 + "0");
                }
                changeTypeState(tvTab3, viewTab3, 2);
                break;


        }
    }

    /**
     * When the day count changes, this redraws the chart from the cached list, resets all four
     * range buttons and highlights tv. Resetting also sets hasChange.
     */
    private void changeState(TextView tv, int chooseDay) {

        if (this.chooseDay != chooseDay) {
            this.chooseDay = chooseDay;


            showMsgChart();

            setNormalTv(tvWeek, true, null);
            setNormalTv(tvTwoWeek, true, null);
            setNormalTv(tvMonth, true, null);
            setNormalTv(tvMoreDay, true, null);


            tv.setTextColor(ToolUtil.getResourceColor(MsgAnalyesLandspaceActivity.this, R.color.history_voice_text));
            tv.setBackgroundResource(R.drawable.select_full_day);
        }


    }

    /**
     * When the metric changes, this redraws the chart, clears all three tabs and hides their
     * indicators, then highlights tv and shows its indicator.
     */
    private void changeTypeState(TextView tv, View view, int type) {
        if (this.chooseType != type) {
            this.chooseType = type;
            showMsgChart();

            setNormalTv(tvTab1, false, viewTab1);
            setNormalTv(tvTab2, false, viewTab2);
            setNormalTv(tvTab3, false, viewTab3);


            tv.setTextColor(ToolUtil.getResourceColor(MsgAnalyesLandspaceActivity.this, R.color.gobal_color));
            tv.setBackgroundResource(R.color.second_gloab);
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * day=true gives a range button its unselected look. day=false does the same for a tab and
     * hides its indicator, so viewTab must be non-null in that branch. Every call marks hasChange.
     */
    private void setNormalTv(TextView tv, boolean day, View viewTab) {
        hasChange = true;
        if (day) {
            tv.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_length));
            tv.setBackground(null);
        } else {
            viewTab.setVisibility(View.INVISIBLE);
            tv.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            tv.setBackground(null);
        }
    }


}
