/*
 * Shows per-article statistics for the current account: an open-rate line chart over seven dates
 * and a list of articles that can be filtered. onCreateView builds the eight chart tabs, the
 * filter popup and the click listeners, then calls loadData. loadData fetches the account's
 * article data, and dealData, on the main looper, computes each article's open rate, groups
 * articles into eight buckets by the msgid suffix "_1" to "_8", and then calls setChart for the
 * selected tab and setListView(0) for the full list. The fields data, allList, curPos and
 * currentArticleDataList are shared by these steps, a "SWAP_CURRENT_ACCOUNT" broadcast repeats the
 * load, and a scroll listener swaps between the selector bar inside the scroll content and a
 * second, pinned copy of it.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.NoScrollListview;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.SingleArticleDtailDataActivity;
import com.solvevex.weixiaobao.adapter.ItemSingleArticleAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.SingleArticleData;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.CustomScrollView;
import com.solvevex.weixiaobao.view.DataTools;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll callback so that the article selector can stay pinned once the content
 * scrolls past its position.
 */
public class SingleArticleDataFragment extends Fragment implements CustomScrollView.OnScrollListener {

    private LineChart chart;
    private LinearLayout llSelectArticle;
    private Gson gson;
    private NoScrollListview lvSingleArticle;
    /**
     * Holds every article from the last non-empty response and backs the list when the selector is
     * at index 0.
     */
    private List<SingleArticleData> allList;
    /**
     * Dates for offsets -7 through -1 from DateUtils.getOtherDateTime, in that order; they give
     * the chart its seven x positions.
     */
    private List<String> dateList;
    /**
     * Eight buckets, where index i holds the articles whose msgid ends with "_" + (i + 1); the
     * chart tab index and popup index minus one both refer to this list.
     */
    private List<List<SingleArticleData>> data;
    /**
     * One tab view per entry of text, in the same order, so a tab's position equals its bucket
     * index.
     */
    List<TextView> textViewList = new ArrayList<>();
    String[] text = {"第一篇", "第二篇", "第三篇", "第四篇", "第五篇", "第六篇", "第七篇", "第八篇"};
    private PopupWindow popupWindow;
    private Account account;
    private WindowManager mWindowManager;
    /**
     * The list currently given to the adapter; item-click positions index into it, so it must
     * always match what the list view shows.
     */
    private List<SingleArticleData> currentArticleDataList;
    /**
     * Raw summary entries from the last response, filtered by msgid when a row is opened; loadData
     * sets it to null before each request.
     */
    private JSONArray article_summary_data;
    private BroadcastReceiver mBroadcastReceiver;
    @Bind(R.id.ll_tab)
    LinearLayout llTab;
    @Bind(R.id.tv_select_text)
    TextView tvSelectText;
    /**
     * Index of the selected chart tab. It is reset to 0 by loadData, together with the tab
     * colours.
     */
    int curPos;
    @Bind(R.id.tv_no_data)
    TextView tvNoData;
    @Bind(R.id.tv_no_data1)
    TextView tvNoData1;
    /**
     * Stays 0 until the first window focus measures the selector, and onScroll does nothing while
     * it is 0.
     */
    private int buyLayoutHeight = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent; ButterKnife.bind must come next because initView and the
        // visibility calls below use the bound fields.
        final View view = inflater.inflate(R.layout.single_article_data, null);
        ButterKnife.bind(this, view);
        gson = new Gson();
        chart = (LineChart) view.findViewById(R.id.linechart_single_article);
        llSelectArticle = (LinearLayout) view.findViewById(R.id.ll_select_article);
        lvSingleArticle = (NoScrollListview) view.findViewById(R.id.lv_single_article);
        dateList = new ArrayList<>();
        // Offsets run from -7 up to -1, so the offset 0 is not included.
        for (int i = -7; i < 0; i++) {
            dateList.add(DateUtils.getOtherDateTime(i));
        }
        // The tabs must exist before loadData, which recolours textViewList.get(0) and would fail
        // on an empty list.
        initView();
        // Creates the popup before bindView installs the selector listeners that open it.
        showSortWindow(view);
        chart.setNoDataText("暂无数据");
        chart.setDescriptionTextSize(14);
        // The chart stays hidden, with its no-data text shown, until setChart has a bucket to
        // draw.
        chart.setVisibility(View.GONE);
        tvNoData1.setVisibility(View.VISIBLE);
        bindView();
        loadData();
        // The receiver registered here is unregistered in onDestroyView, so these two calls must
        // stay paired.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        myScrollView.setOnScrollListener(this);
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // The focus listener only exists from API 18; on older versions buyLayoutHeight stays 0
        // and the selector is never pinned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            viewTreeObserver.addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    // On first focus the view scrolls back to the top and the in-scroll selector is
                    // restored before it is measured, so buyLayoutTop is read in its unscrolled
                    // position. Later focus changes, e.g. after the popup or the detail screen,
                    // keep the scroll position.
                    if (hasFocus && buyLayoutHeight == 0) {
                        myScrollView.scrollTo(0, 0);
                        llSelectArticle0.setVisibility(View.GONE);
                        llSelectArticle.setVisibility(View.VISIBLE);
                        buyLayoutHeight = llSelectArticle.getHeight();
                        buyLayoutTop = llSelectArticle.getTop();
                        myScrollViewTop = myScrollView.getTop();
                    }
                }
            });
        }
        return view;
    }

    @Bind(R.id.sc_single)
    CustomScrollView myScrollView;
    /**
     * Scroll view top recorded together with the selector measurements on first focus.
     */
    private int myScrollViewTop;
    /**
     * Selector top inside the scroll content, measured while it is unscrolled; onScroll compares
     * scrollY against it.
     */
    private int buyLayoutTop;

    @Override
    public void onScroll(int scrollY) {
        // With buyLayoutTop at 400, scrollY 400 hides the inline selector and shows the pinned
        // copy, and scrollY 399 brings the inline one back; the visibility checks avoid toggling
        // on every scroll event.
        if (buyLayoutHeight > 0) {
            if (scrollY >= buyLayoutTop) {
                if (llSelectArticle.getVisibility() == View.VISIBLE) {
                    llSelectArticle0.setVisibility(View.VISIBLE);
                    llSelectArticle.setVisibility(View.GONE);
                }
            } else {
                if (scrollY <= buyLayoutTop + buyLayoutHeight) {
                    if (llSelectArticle.getVisibility() == View.GONE) {
                        llSelectArticle0.setVisibility(View.GONE);
                        llSelectArticle.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    @Bind(R.id.tv_select_text0)
    TextView tvSelectText0;
    @Bind(R.id.ll_select_article0)
    LinearLayout llSelectArticle0;
    private void bindView() {
        // Opening a row collects every summary entry with the same msgid as the tapped article and
        // passes them as a JSON string under "data", with the article itself under "single";
        // nothing opens before a summary has arrived or when no entry matches.
        lvSingleArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (article_summary_data != null) {
                    try {
                        // position indexes currentArticleDataList, which setListView set as the
                        // adapter's list.
                        String msgid = currentArticleDataList.get(position).getMsgid();
                        Intent intent = new Intent(getActivity(), SingleArticleDtailDataActivity.class);
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < article_summary_data.length(); i++) {
                            JSONObject jsonObject = article_summary_data.getJSONObject(i);
                            String msgid1 = "";
                            if (jsonObject.has("msgid")) {
                                msgid1 = jsonObject.getString("msgid");
                            }
                            if (msgid.equals(msgid1)) {
                                jsonArray.put(jsonObject);
                            }
                        }
                        if (jsonArray.length() > 0) {
                            intent.putExtra("data", jsonArray.toString());
                            intent.putExtra("single", (Serializable) currentArticleDataList.get(position));
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Both selector copies toggle the same popup, anchored below whichever copy was tapped.
        llSelectArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    if (!popupWindow.isShowing()) {
                        // The popup is shifted right by the anchor's layout width and up by one
                        // pixel.
                        popupWindow.showAsDropDown(v, v.getLayoutParams().width, -1);
                    } else {
                        popupWindow.dismiss();
                    }
                }
            }
        });
        llSelectArticle0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAsDropDown(v, v.getLayoutParams().width, -1);
                    } else {
                        popupWindow.dismiss();
                    }
                }
            }
        });
    }

    private void initView() {
        // Builds eight tabs, each 80dp wide and filling the strip's height, in the order of text.
        for (int i = 0; i < text.length; i++) {
            TextView textView = new TextView(getActivity());
            textView.setText(text[i]);
            textView.setGravity(Gravity.CENTER);
            int dip2px = DataTools.dip2px(getActivity(), 80);
            textView.setLayoutParams(new LinearLayout.LayoutParams(dip2px, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_length));
            textView.setTextSize(12);
            textViewList.add(textView);
            llTab.addView(textView);
        }
        // Tab 0 starts highlighted to match curPos, which defaults to 0.
        textViewList.get(0).setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.gobal_color));
        for (int i = 0; i < textViewList.size(); i++) {
            final TextView textView = textViewList.get(i);
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected tab does nothing; otherwise all tabs return to the
                    // default colour, the tapped one is highlighted, and the chart is redrawn for
                    // the new curPos. The list below is left unchanged.
                    if (curPos != finalI) {
                        curPos = finalI;
                        for (int j = 0; j < textViewList.size(); j++) {
                            textViewList.get(j).setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_length));
                        }
                        textView.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.gobal_color));
                        setChart();
                    }
                }
            });
        }
    }
    private void loadData() {
        // Resets both selector labels and the tab selection to index 0, which matches the setChart
        // and setListView(0) calls that follow a successful response.
        tvSelectText.setText("近7日全部文章");
        tvSelectText0.setText("近7日全部文章");
        curPos = 0;
        for (int j = 0; j < textViewList.size(); j++) {
            textViewList.get(j).setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_length));
        }
        textViewList.get(0).setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.gobal_color));
        // When there is no current account nothing is requested and the screen keeps what it
        // showed before.
        account = WebchatComponent.getCurrentAccountInfo();
        if (account != null) {
            final List<SingleArticleData> dataList = new ArrayList<>();
            data = new ArrayList<>();
            allList = new ArrayList<>();
            article_summary_data = null;
            MPWeixinUtil.getAllReadDataAction(account.getCookie(), account.getToken(), new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    // The whole body is read as a string before parsing; a JSONException is
                    // printed and leaves the screen as it was.
                    String json = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Continues only when base_resp.ret is 0 and total_article_data is
                        // present; in any other case dealData is not called and nothing on screen
                        // changes.
                        if (jsonObject.getJSONObject("base_resp").getInt("ret") == 0 && jsonObject.has("total_article_data")) {
                            if (jsonObject.has("article_summary_data")) {
                                // article_summary_data arrives as a string that holds JSON, so it
                                // is parsed a second time before its "list" is read.
                                JSONObject jsonObject1 = new JSONObject(jsonObject.getString("article_summary_data"));
                                if (jsonObject1.has("list")) {
                                    article_summary_data = jsonObject1.getJSONArray("list");
                                }
                            }
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("total_article_data"));
                            if (jsonObject1.has("list")) {
                                JSONArray total_article_data = jsonObject1.getJSONArray("list");
                                for (int i = 0; i < total_article_data.length(); i++) {
                                    JSONObject object = total_article_data.getJSONObject(i);
                                    // Each entry of the total list is mapped by Gson into a
                                    // SingleArticleData through its JSON text.
                                    SingleArticleData singleArticleData = gson.fromJson(object.toString(), SingleArticleData.class);
                                    dataList.add(singleArticleData);
                                }
                                // dealData runs only when the total data has a "list"; an empty
                                // list still reaches it and takes the no-data branch.
                                dealData(dataList);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void dealData(final List<SingleArticleData> dataList) {
        // Posts to the main looper because the rest of the work touches views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dataList != null && dataList.size() > 0) {
                    allList = dataList;
                    data = new ArrayList<>();
                    List<SingleArticleData> smallList = new ArrayList<SingleArticleData>();
                    // For example, msgid "x_2" goes into data[1]; an article whose msgid has no
                    // suffix from "_1" to "_8" appears only in allList. Each bucket keeps the
                    // order of the response.
                    for (int i = 0; i < 8; i++) {
                        List<SingleArticleData> singleList = new ArrayList<>();
                        for (int j = 0; j < dataList.size(); j++) {
                            SingleArticleData articleData = dataList.get(j);
                            String msgid = articleData.getMsgid();
                            if (msgid.endsWith("_" + (i + 1))) {
                                singleList.add(articleData);
                            }
                        }
                        data.add(singleList);
                    }
                    if (data != null) {
                        for (int i = 0; i < data.size(); i++) {
                            List<SingleArticleData> singleArticleDataList = data.get(i);
                            for (int j = 0; j < singleArticleDataList.size(); j++) {
                                SingleArticleData articleData = singleArticleDataList.get(j);
                                int target_user = articleData.getTarget_user();
                                int int_page_read_count = articleData.getInt_page_read_count();
                                // Open rate = reads / target users, rounded half-up to 2 decimals,
                                // stored as a whole percent. For example, 123 / 1000 gives 0.12,
                                // which is stored as 12. If target_user is 0, the rate is taken as
                                // 0.
                                double v = target_user == 0 ? 0 : (double) (int_page_read_count) / (double) (target_user);
                                BigDecimal bd = new BigDecimal(v);
                                String valueString = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                int key = (int) (Double.parseDouble(valueString) * 100);
                                articleData.setOpenProbability(key);
                                singleArticleDataList.set(j, articleData);
                                // smallList collects every bucketed article with its rate, so the
                                // rates can be copied onto allList below.
                                smallList.add(articleData);
                            }
                            data.set(i, singleArticleDataList);
                        }
                        // An article is marked sendTwo = 1 when another article in its bucket has
                        // the same publish_date but a different msgid, and its average rate is the
                        // integer mean of the two, e.g. 12 and 25 give 18. Only the first such
                        // partner found is used.
                        for (int i = 0; i < data.size(); i++) {
                            List<SingleArticleData> singleArticleDataList = data.get(i);
                            for (int j = 0; j < singleArticleDataList.size(); j++) {
                                SingleArticleData articleData = singleArticleDataList.get(j);
                                int frequency = Collections.frequency(singleArticleDataList, articleData);
                                if (frequency > 0) {
                                    for (int k = 0; k < singleArticleDataList.size(); k++) {
                                        SingleArticleData oldData = singleArticleDataList.get(k);
                                        if (oldData != null) {
                                            String oldDataPublish_date = oldData.getPublish_date();
                                            String publish_date = articleData.getPublish_date();
                                            if (oldDataPublish_date.equals(publish_date)) {
                                                if (!oldData.getMsgid().equals(articleData.getMsgid())) {
                                                    articleData.setSendTwo(1);
                                                    int openProbability = articleData.getOpenProbability();
                                                    int openProbability1 = oldData.getOpenProbability();
                                                    int avgProbability = (openProbability + openProbability1) / 2;
                                                    articleData.setAvgOpenProbability(avgProbability);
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
                        // Copies the open rate onto each allList entry from the bucketed article
                        // with the same msgid, so the full list shows the rates too.
                        for (int i = 0; i < allList.size(); i++) {
                            SingleArticleData allData = allList.get(i);
                            String msgid = allData.getMsgid();
                            for (int j = 0; j < smallList.size(); j++) {
                                SingleArticleData smallData = smallList.get(j);
                                if (msgid.equals(smallData.getMsgid())) {
                                    allData.setOpenProbability(smallData.getOpenProbability());
                                    allList.set(i, allData);
                                    break;
                                }
                            }

                        }
                        // Each response rebuilds data as a new list, so two reloads in flight do
                        // not add their buckets to the same list.
                        setChart();
                        // Starts with the full list, in line with the selector label reset in
                        // loadData.
                        setListView(0);
                    }
                } else {
                    // A null or empty result clears the list and shows both no-data views,
                    // replacing any earlier data.
                    lvSingleArticle.setAdapter(null);
                    chart.setVisibility(View.GONE);
                    tvNoData1.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * state 0 selects allList and states 1 to 8 select bucket state - 1; if that bucket does not
     * exist, currentArticleDataList keeps its previous value.
     */
    private void setListView(int state) {
        if (state == 0) {
            currentArticleDataList = allList;
        } else {
            if (data != null && data.size() > state - 1) {
                currentArticleDataList = data.get(state - 1);
            }
        }
        if (currentArticleDataList != null && currentArticleDataList.size() > 0) {
            // With fewer than five rows, the pinned selector is hidden and the inline one is shown
            // again.
            if (currentArticleDataList.size() < 5) {
                llSelectArticle0.setVisibility(View.GONE);
                llSelectArticle.setVisibility(View.VISIBLE);
            }
            ItemSingleArticleAdapter adapter = new ItemSingleArticleAdapter(getActivity(), currentArticleDataList);
            lvSingleArticle.setAdapter(adapter);
            tvNoData.setVisibility(View.GONE);
        } else {
            // An empty or null selection brings back the inline selector, clears the adapter and
            // shows the no-data text.
            llSelectArticle0.setVisibility(View.GONE);
            llSelectArticle.setVisibility(View.VISIBLE);
            lvSingleArticle.setAdapter(null);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    private void setChart() {
        try {
            // Draws bucket curPos; when data has no such bucket, the chart is left as it was.
            if (data != null && data.size() > curPos) {
                chart.setVisibility(View.VISIBLE);
                tvNoData1.setVisibility(View.GONE);
                List<SingleArticleData> singleArticleDataList = data.get(curPos);
                ArrayList<String> xVals = new ArrayList<>();
                ArrayList<Entry> yVals = new ArrayList<>();
                // Gives one point per date; if several articles in the bucket share a date, the
                // last one in the bucket wins because the inner loop does not break.
                for (int i = 0; i < dateList.size(); i++) {
                    SingleArticleData singleArticleData = null;
                    String date = dateList.get(i);
                    for (int j = 0; j < singleArticleDataList.size(); j++) {
                        SingleArticleData articleData = singleArticleDataList.get(j);
                        if (articleData.getPublish_date().equals(date)) {
                            singleArticleData = articleData;
                        }
                    }
                    // The axis label is the date string without its first five characters.
                    xVals.add(date.substring(5));
                    if (singleArticleData != null) {
                        // Days marked sendTwo plot the averaged rate, other days plot the
                        // article's own rate, and dates without an article plot 0, so the line
                        // always has seven points.
                        if (singleArticleData.getSendTwo() == 0) {
                            yVals.add(new Entry(singleArticleData.getOpenProbability(), i));
                        } else {
                            yVals.add(new Entry(singleArticleData.getAvgOpenProbability(), i));
                        }
                    } else {
                        yVals.add(new Entry(0, i));
                    }
                }
                ArrayList<LineDataSet> dataSets = new ArrayList<>();
                LineDataSet lineDataSet2 = new LineDataSet(yVals, "打开率");
                lineDataSet2.setColor(getActivity().getResources().getColor(R.color.gobal_color));
                lineDataSet2.setCircleColor(getActivity().getResources().getColor(R.color.gobal_color));
                lineDataSet2.setHighLightColor(getActivity().getResources().getColor(R.color.gobal_color));
                lineDataSet2.setLineWidth(1.5f);
                lineDataSet2.setCircleSize(2.0f);
                lineDataSet2.setValueTextSize(10.0f);
                dataSets.add(lineDataSet2);
                // This local LineData hides the data field for the rest of the method.
                LineData data = new LineData(xVals, dataSets);
                // Point labels show the value cast to int, i.e. a whole percent.
                data.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return "" + (int) value;
                    }
                });
                YAxis axisLeft = chart.getAxisLeft();
                axisLeft.setSpaceTop(50f);
                axisLeft.enableGridDashedLine(10f, 10f, 0f);
                // Left-axis labels are hidden by zero size and white text, while its dashed grid
                // lines stay visible.
                axisLeft.setTextSize(0f);
                axisLeft.setTextColor(Color.WHITE);
                Legend legend = chart.getLegend();
                legend.setEnabled(false);
                chart.setNoDataText("暂无数据");
                chart.setBackgroundColor(Color.WHITE);
                chart.setGridBackgroundColor(Color.WHITE);
                chart.setDescription("");
                chart.setAutoScaleMinMaxEnabled(true);
                // Each redraw replays a two-second animation on both axes.
                chart.animateXY(2000, 2000);
                chart.setBorderColor(ToolUtil.getResourceColor(getActivity(), R.color.color_chart_line));
                chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                chart.getXAxis().setLabelsToSkip(0);
                chart.getAxisRight().setEnabled(false);
                chart.setScaleYEnabled(false);
                chart.setScaleXEnabled(true);
                chart.setData(data);
                chart.invalidate();
                chart.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Any exception while building the chart is printed, and the chart keeps its previous
            // state.
            e.printStackTrace();
        }
    }

    private void showSortWindow(View view) {
        // The popup takes the full display width and its content height; it is focusable and
        // touchable outside, with a transparent ColorDrawable background.
        popupWindow = new PopupWindow();
        View conentView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_single_article, null);
        initShareView(conentView, popupWindow);
        getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的宽和高
        popupWindow.setContentView(conentView);
        popupWindow.setWidth(w);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
    }

    private void initShareView(View conentView, final PopupWindow pop) {
        // Nine options in view-id order from tv_select_0 to tv_select_8; the position in this list
        // is passed directly to setListView, so 0 means all articles and 1 to 8 mean buckets 0 to
        // 7.
        final List<TextView> list = new ArrayList<>();
        TextView tv0 = (TextView) conentView.findViewById(R.id.tv_select_0);
        list.add(tv0);
        TextView tv1 = (TextView) conentView.findViewById(R.id.tv_select_1);
        list.add(tv1);
        TextView tv2 = (TextView) conentView.findViewById(R.id.tv_select_2);
        list.add(tv2);
        TextView tv3 = (TextView) conentView.findViewById(R.id.tv_select_3);
        list.add(tv3);
        TextView tv4 = (TextView) conentView.findViewById(R.id.tv_select_4);
        list.add(tv4);
        TextView tv5 = (TextView) conentView.findViewById(R.id.tv_select_5);
        list.add(tv5);
        TextView tv6 = (TextView) conentView.findViewById(R.id.tv_select_6);
        list.add(tv6);
        TextView tv7 = (TextView) conentView.findViewById(R.id.tv_select_7);
        list.add(tv7);
        TextView tv8 = (TextView) conentView.findViewById(R.id.tv_select_8);
        list.add(tv8);

        for (int i = 0; i < list.size(); i++) {
            final TextView textView = list.get(i);
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every option is set back to the unselected colour before the tapped one is
                    // highlighted, so exactly one stays highlighted.
                    for (int j = 0; j < list.size(); j++) {
                        list.get(j).setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.color_select_no));
                    }

                    // Dismisses the popup before switching the list; this choice changes the list
                    // only, not the chart tab.
                    pop.dismiss();
                    setListView(finalI);
                    textView.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.gobal_color));
                    String cont = "";
                    // The label chosen here matches the index, and the same text goes to both
                    // selector copies.
                    switch (finalI) {
                        case 0:
                            cont = "近7日全部文章";
                            break;
                        case 1:
                            cont = "近7日第一篇文章";
                            break;
                        case 2:
                            cont = "近7日第二篇文章";
                            break;
                        case 3:
                            cont = "近7日第三篇文章";
                            break;
                        case 4:
                            cont = "近7日第四篇文章";
                            break;
                        case 5:
                            cont = "近7日第五篇文章";
                            break;
                        case 6:
                            cont = "近7日第六篇文章";
                            break;
                        case 7:
                            cont = "近7日第七篇文章";
                            break;
                        case 8:
                            cont = "近7日第八篇文章";
                            break;
                    }
                    tvSelectText.setText(cont);
                    tvSelectText0.setText(cont);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound view fields, and the receiver registered in onCreateView is
        // removed.
        ButterKnife.unbind(this);
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Reloads on each "SWAP_CURRENT_ACCOUNT" broadcast; loadData resets the tab and selector
     * labels before the new request.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SWAP_CURRENT_ACCOUNT".equals(intent.getAction())) {
                loadData();
            }
        }
    }
}
