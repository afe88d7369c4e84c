/*
 * Shows a ranked table of message keywords for the current account over the last 7, 14 or 30 days.
 * onCreateView fixes yesterday as the end date, loads the account, wires the listeners in setView
 * and calls showData. showData fetches the whole keyword list through MPWeixinUtil and stores it
 * in list on the main thread. showDataView draws that list 15 rows per page: page 0 clears the
 * table, and each pull from the bottom appends the next page from the list already loaded. The
 * search button passes list and day on to SearchKeywordActivity, and an account-switch broadcast
 * reloads the account and goes back to 7 days.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.SearchKeywordActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息关键词
 */
public class MsgKeywordFragment extends Fragment {
    private LinearLayout llContent;
    private Account account;
    private View view;
    private TextView textView;
    /**
     * End of every requested range: yesterday in yyyy-MM-dd form, fixed once when the view is
     * created.
     */
    private String lastDate;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Current range in days (7, 14 or 30); it sets the start date of each request and is also
     * passed to the search screen.
     */
    private int day = 7;
    private PullToRefreshScrollView scrollView;
    /**
     * pageSize rows are drawn per pull; page is the last page drawn and is reset to 0 on every new
     * load.
     */
    int pageSize = 15;
    int page = 0;
    private TableLayout tableLayout;
    /**
     * Full result of the latest load; paging and search only read from it and send no further
     * request.
     */
    private JSONArray list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_msg_keyword, container, false);
        initView(view);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        lastDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        account = WebchatComponent.getCurrentAccountInfo();
        setView();
        day = 7;
        // First load uses the week range, which matches the tab highlighted by default.
        showData(day);
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SWAP_CURRENT_ACCOUNT");
        // Registered on the activity here and unregistered in onDestroyView, so the receiver lives
        // only as long as this view.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    private void setView() {
        // Only a pull past the bottom triggers a refresh, and here it appends the next page of
        // rows instead of reloading.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ScrollView> refreshView) {
                // ++page advances the field before the call, so the first pull draws page 1 (ranks
                // 16 to 30); the Runnable runs on the handler of the creating thread, here the
                // main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDataView(++page);
                    }
                }, 200);
            }
        });
        final TextView week = (TextView) view.findViewById(R.id.week);
        final TextView two_week = (TextView) view.findViewById(R.id.two_week);
        final TextView month = (TextView) view.findViewById(R.id.month);
        final View viewWeek = view.findViewById(R.id.view_func_week);
        final View viewTwo = view.findViewById(R.id.view_func_twoweek);
        final View viewMonth = view.findViewById(R.id.view_func_month);
        view.findViewById(R.id.rl_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchKeywordActivity.class);
                // Only a non-empty loaded list is passed on, serialized as a JSON string along
                // with the current day count; otherwise a toast is shown and no screen opens.
                if (MsgKeywordFragment.this.list != null && MsgKeywordFragment.this.list.length() > 0) {
                    intent.putExtra("data", MsgKeywordFragment.this.list.toString());
                    intent.putExtra("day", day);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "暂无可搜索数据", Toast.LENGTH_SHORT).show();
                }
            }
        });
        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each range tab recolors all three labels and shows only its own underline view
                // before reloading; the three handlers differ only in which tab is selected and in
                // the day value.
                week.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.flat_btn_color));
                two_week.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                month.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                viewWeek.setVisibility(View.VISIBLE);
                viewTwo.setVisibility(View.GONE);
                viewMonth.setVisibility(View.GONE);
                day = 7;
                showData(day);
            }
        });

        two_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                two_week.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.flat_btn_color));
                month.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                week.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                viewWeek.setVisibility(View.GONE);
                viewTwo.setVisibility(View.VISIBLE);
                viewMonth.setVisibility(View.GONE);
                day = 14;
                showData(day);
            }
        });

        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.flat_btn_color));
                two_week.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                week.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                viewWeek.setVisibility(View.GONE);
                viewTwo.setVisibility(View.GONE);
                viewMonth.setVisibility(View.VISIBLE);
                day = 30;
                // Only the 30-day tab logs an extra analytics event before loading.
                MobclickAgent.onEvent(MyApplication.getMyContext(), "XXGJC_30tian");
                showData(day);
            }
        });
    }

    /**
     * 展示数据
     */
    private void showData(int day) {
        // A new range starts again from the first page.
        page = 0;
        Calendar calendar = Calendar.getInstance();
        // The start date is today minus day; for 7, the request runs from seven days ago through
        // yesterday, which is 7 full days without today.
        calendar.add(Calendar.DATE, -day);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        // With no current account no request is made, and the view keeps whatever it showed
        // before.
        if (account != null) {
            MPWeixinUtil.getMessageKeyword(account.getCookie(), account.getToken(), date, lastDate, -1, new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(final Response response) throws IOException {
                    // The body is read in full inside the callback, before anything is posted to
                    // the main thread.
                    final String resp = response.body().string();
                    try {
                        JSONObject ret = new JSONObject(resp);
                        JSONObject baseResp = ret.getJSONObject("base_resp");
                        // A nonzero ret is shown as an empty list.
                        final JSONArray result;
                        if (baseResp.getInt("ret") != 0) {
                            result = new JSONArray();
                        } else {
                            // getJSONArray throws if the list key is absent; the catch below only
                            // prints the error, so the view is left unchanged.
                            result = ret.getJSONArray("list");
                        }
                        // The callback may run off the main thread, so the list and view changes
                        // are posted to the main looper.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                list = result;
                                // page is set again here because pulls made while the request was
                                // running may have advanced it.
                                page = 0;
                                // An empty result hides the list and the scroll view and shows
                                // textView in their place.
                                if (list.length() > 0) {
                                    llContent.setVisibility(View.VISIBLE);
                                    scrollView.setVisibility(View.VISIBLE);
                                    textView.setVisibility(View.GONE);
                                    showDataView(page);
                                } else {
                                    llContent.setVisibility(View.GONE);
                                    scrollView.setVisibility(View.GONE);
                                    textView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * page here is the parameter, which shadows the field; it selects the block of rows to append.
     */
    private void showDataView(int page) {
        try {
            if (list != null && list.length() > 0) {
                // Page 0 clears the table so that a reload replaces the old rows; later pages
                // append below them.
                if (page == 0) {
                    tableLayout.removeAllViews();
                }
                // Covers indexes page*pageSize through page*pageSize+pageSize-1; with page 2 and a
                // pageSize of 15 that is 30 to 44. Indexes past list.length() are skipped, so a
                // pull beyond the end adds nothing.
                for (int i = page * pageSize; i < pageSize * page + pageSize; i++) {
                    if (i < list.length()) {
                        JSONObject row = list.getJSONObject(i);
                        TableRow tr = new TableRow(getActivity());
                        TextView rankText = new TextView(getActivity());
                        // The rank is the list index plus one, so the numbering continues across
                        // pages.
                        rankText.setText(i + 1 + "");
                        rankText.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                        rankText.setGravity(Gravity.CENTER);
                        rankText.setTextSize(10);
                        rankText.setPadding(3, 3, 3, 3);
                        // The rank cell is 100 pixels tall, which sets the row height.
                        tr.addView(rankText, ViewGroup.LayoutParams.WRAP_CONTENT, 100);

                        TextView keywordText = new TextView(getActivity());
                        keywordText.setText(row.getString("keyword"));
                        keywordText.setGravity(Gravity.CENTER);
                        keywordText.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                        keywordText.setPadding(3, 3, 3, 3);
                        keywordText.setTextSize(10);
                        tr.addView(keywordText);

                        TextView countText = new TextView(getActivity());
                        countText.setText(row.getString("exp_count"));
                        countText.setGravity(Gravity.CENTER);
                        countText.setTextColor(ToolUtil.getResourceColor(getActivity(), R.color.history_voice_text));
                        countText.setTextSize(10);
                        countText.setPadding(3, 3, 3, 3);
                        tr.addView(countText);

                        // A 1-pixel divider goes into the table just above each row.
                        View divider = new View(getActivity());
                        divider.setBackgroundColor(ToolUtil.getResourceColor(getActivity(), R.color.divider));
                        tableLayout.addView(divider, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
                        tableLayout.addView(tr, new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        // Even indexes (ranks 1, 3, 5 and so on) get view_func_table_bg and odd
                        // ones white, which gives alternating row colors.
                        if (i % 2 == 0) {
                            tr.setBackgroundColor(ToolUtil.getResourceColor(getActivity(), R.color.view_func_table_bg));
                        } else {
                            tr.setBackgroundColor(Color.WHITE);
                        }
                    }
                }
            }
            // Ends the pull animation whether or not rows were added; the catch below ends it
            // as well.
            scrollView.onRefreshComplete();

        } catch (Exception e) {
            // Any failure, such as a row missing its keyword or exp_count key, still ends the
            // pull; rows added before the failure stay in the table.
            scrollView.onRefreshComplete();
        }
    }

    private void initView(View view) {
        textView = (TextView) view.findViewById(R.id.tv_load_more);
        llContent = (LinearLayout) view.findViewById(R.id.ll_keyword_list);
        tableLayout = (TableLayout) view.findViewById(R.id.percent_table_keyword);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.psv_messages_list);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("XXGJC"); //统计页面
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("XXGJC");
        MobclickAgent.onPause(getActivity());

    }

    /**
     * Registered in onCreateView for SWAP_CURRENT_ACCOUNT only; onReceive runs on the main thread,
     * so it can touch views directly.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On account switch the listeners are set again and the range goes back to 7 days; the
            // week tab is highlighted again.
            if ("SWAP_CURRENT_ACCOUNT".equals(action)) {
                account = WebchatComponent.getCurrentAccountInfo();
                setView();
                // The week tab's own click highlights it and shows the last 7 days.
                view.findViewById(R.id.week).performClick();
            }
        }
    }
}
