/*
 * Shows the ads matched to one account and lets the user filter them by push days, ad types, push
 * position and sort order, then opens a media setting screen for the selected row. onCreate binds
 * the views, starts loading the type list, registers a local broadcast receiver and runs the first
 * loadData. Later reloads go through loadData or loadDocData, chosen by whether type_id contains
 * "80", and paging goes through loadMoreData. Network calls run on plain worker threads, and every
 * list and view change is posted to the main looper, with the shared data list reaching the
 * adapter through loadFinish. Every request reads the filter fields push_date, type_id, pushPos,
 * sort_type and page, so these must be set before a load starts.
 */
package com.solvevex.weixiaobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.AdsmediaMatchAdapter;
import com.solvevex.weixiaobao.adapter.ItemAdsTypeAdapter;
import com.solvevex.weixiaobao.advert.MediaSettingActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.entity.AdsmediaMatchData;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAdsmediaMatchActivity extends BaseActivity{

    @Bind(R.id.ll_top)
    LinearLayout llTop;
    @Bind(R.id.ll_date)
    LinearLayout llDate;
    @Bind(R.id.tv_date)
    TextView tvDate;
    @Bind(R.id.ll_type)
    LinearLayout llType;
    @Bind(R.id.tv_type)
    TextView tvType;
    @Bind(R.id.ll_pos)
    LinearLayout llPos;
    @Bind(R.id.tv_pos)
    TextView tvPos;
    @Bind(R.id.tv_sort)
    TextView tvSort;
    @Bind(R.id.lv_match)
    PullToRefreshListView lvMatch;
    @Bind(R.id.ll_next)
    LinearLayout llNext;
    /**
     * Holds the rows shown in lvMatch and the selected position that the next button reads.
     */
    private AdsmediaMatchAdapter adapter;
    String[] docTypes = {"小说", "淘客", "旅行", "美食", "教育", "财经", "漫画", "时尚", "母婴", "带粉", "其他"};
    private LayoutInflater inflater;
    ItemAdsTypeAdapter adsTypeAdapter1;
    ItemAdsTypeAdapter adsTypeAdapter2;
    /**
     * Rows of the current load. Each loadData and loadDocData call replaces this list, and so does
     * setMoreData when the adapter returns a merged list, so a reference taken earlier may no
     * longer be the current one.
     */
    List<AdsmediaMatchData> data;
    private String raw_id;
    /**
     * One-based page sent with every doc request. Each filter change and each pull-down reset it
     * to 1, pull-up raises it, and loadMoreFailed steps it back.
     */
    int page = 1;
    private BroadcastReceiver broadcastReceiver;
    private Gson gson;
    private String account;
    /**
     * Push position filter, kept at 1 or 2 to match FRIST_PUSH and NOT_FRIST_PUSH. initShareView
     * sets it to the tapped option's index plus one.
     */
    int pushPos = 2;
    /**
     * Comma-separated day offsets from today, 0 to 6, rebuilt from the date popup's choices. The
     * default asks for all seven days.
     */
    String push_date = "0,1,2,3,4,5,6";
    /**
     * Comma-separated type ids. When it contains "80", reloads use loadData, which also fetches
     * account groups; otherwise they use loadDocData.
     */
    String type_id = "10,20,30,40,50,60,65,70,75,80,90";
    int FRIST_PUSH = 1;
    int NOT_FRIST_PUSH = 2;
    String SORT_QUALITY = "quality";
    String SORT_SINGLE_PRICE = "single_price";
    /**
     * Only ever assigned SORT_QUALITY or SORT_SINGLE_PRICE themselves, so the == tests in
     * initShareView match the same cases as equals.
     */
    String sort_type = SORT_QUALITY;
    /**
     * Popup entries with "id" and "name" keys. Date entries hold the day offset and a date label;
     * type entries hold the id and name sent by the server.
     */
    private List<HashMap<String, String>> dataDate;
    private List<HashMap<String, String>> dataType;
    /**
     * Ids in the same order as dataType and dataDate, handed to ItemAdsTypeAdapter together with
     * those entries.
     */
    private List<String> typeList = new ArrayList<>();
    private List<String> dateList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adsmedia_match);
        ButterKnife.bind(this);
        initChooseList();
        account = getIntent().getStringExtra("account");
        setTitle("接单设置");
        raw_id = getIntent().getStringExtra("raw_id");
        gson = new Gson();
        // Starts the adapter with an empty list; rows arrive later through loadFinish.
        adapter = new AdsmediaMatchAdapter(this, new ArrayList<>(), raw_id);
        lvMatch.setAdapter(adapter);
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SELECT_MATCH_DOC");
        intentFilter.addAction("CHANGE_ACCOUNT_MATCH_DOC");
        // Registered for the activity's lifetime and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        // isFirst true shows the loading dialog. Pull-down reloads pass false, because the list's
        // own refresh indicator is already showing.
        loadData(true);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lvMatch.setMode(PullToRefreshBase.Mode.BOTH);
        lvMatch.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts from page 1 and chooses its loader by the same "80"
                // test used when the type filter is confirmed.
                page = 1;
                if (type_id.contains("80")) {
                    loadData(false);
                } else {
                    loadDocData(false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is raised before the request. If the request fails, loadMoreFailed lowers
                // it again, so a retry asks for the same page.
                page++;
                loadMoreData(page);
            }
        });

        llNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until rows exist and the adapter reports a selection; -1 means no
                // row is selected.
                if (data != null && data.size() > 0 && adapter != null && adapter.getSelectPos() != -1) {
                    Intent intent = new Intent(ActivityAdsmediaMatchActivity.this, MediaSettingActivity.class);
                    AdsmediaMatchData media = adapter.getItem(adapter.getSelectPos());
                    intent.putExtra("raw_id", raw_id);
                    intent.putExtra("position", media.push_pos);
                    intent.putExtra("account_name", account);
                    intent.putExtra("ads_type", media.getExpand_type());
                    // Doc rows pass their own time, date and workday settings. Account group rows
                    // pass the ids of their accounts and use their own id as doc_id.
                    if (media.getExpand_type().equals("doc")) {
                        if (media.getS_time() != null && media.getE_time() != null && !"".equals(media.getS_time()) && !"".equals(media.getE_time())) {
                            intent.putExtra("start_time", media.getS_time());//开始时间
                            intent.putExtra("end_time", media.getE_time());//结束时间
                        }
                        // is_workday is put only when the row's value is "1". Otherwise the extra
                        // is absent, and the receiving screen falls back to its own default.
                        if ("1".equals(media.getIs_workday())) {
                            intent.putExtra("is_workday", 0);//是否是工作日
                        }
                        if (media.getS_date() != null) {
                            intent.putExtra("start_date", media.getS_date());
                        }
                        // The literal text "null", as well as a real null, is sent as an empty end
                        // date.
                        if (media.getE_date() != null&&!"null".equals(media.getE_date())) {
                            intent.putExtra("end_date", media.getE_date());
                        }else{
                            intent.putExtra("end_date", "");
                        }
                        intent.putExtra("ads_ids", media.getId());
                    } else {
                        String account_data = media.getAccount_data();
                        StringBuilder stringBuilder = new StringBuilder();
                        // account_data is the JSON array text stored by addMediaMatchAds. For
                        // example, [{"id":"5"},{"id":"9"}] builds "5,9,", and the substring below
                        // drops the trailing comma to give "5,9". An entry without an id adds an
                        // empty piece.
                        if (account_data != null && !account_data.equals("") && account_data.startsWith("[")) {
                            try {
                                JSONArray jsonArray = new JSONArray(account_data);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    stringBuilder.append((jsonObject.has("id") ? jsonObject.getString("id") : "") + ",");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("ads_ids", stringBuilder.substring(0, stringBuilder.length() - 1));
                        }
                        intent.putExtra("doc_id", media.getId());
                    }
                    // Request code 10 is the one onActivityResult checks before finishing this
                    // screen.
                    startActivityForResult(intent, 10);
                }
            }
        });
    }

    /**
     * Fetches one more page of doc matches on a worker thread and appends it on the main thread. A
     * non-zero errcode or an exception ends the refresh, shows a message and steps the page back.
     */
    private void loadMoreData(final int page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<AdsmediaMatchData> list = new ArrayList<AdsmediaMatchData>();
                    // Sends the same filters as the first load, with only the page number
                    // differing.
                    JSONObject jsonObject = WxbHttpComponent.getInstance().getMediaDocMatch2(raw_id, pushPos, page, push_date, type_id, sort_type);
                    int ret = jsonObject.getInt("errcode");
                    if (ret == 0) {
                        JSONArray array2 = jsonObject.getJSONArray("data");
                        if (array2.length() > 0) {
                            for (int i = 0; i < array2.length(); i++) {
                                JSONObject jsonObject1 = array2.getJSONObject(i);
                                AdsmediaMatchData adsmediaMatchData = gson.fromJson(jsonObject1.toString(), AdsmediaMatchData.class);
                                // The rows are tagged as doc rows here, because setMoreData and
                                // the next button branch on expand_type.
                                adsmediaMatchData.setExpand_type("doc");
                                adsmediaMatchData.setAccount_name(account);
                                list.add(adsmediaMatchData);
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                lvMatch.onRefreshComplete();
                                // Appending needs the rows already present. The last row and the
                                // one before it decide how setMoreData merges; with only one row,
                                // an empty AdsmediaMatchData stands in for the second.
                                if (list.size() > 0 && data.size() > 0) {
                                    AdsmediaMatchData ads = data.get(data.size() - 1);
                                    AdsmediaMatchData data2 = data.size() > 1 ?
                                            data.get(data.size() - 2) : new AdsmediaMatchData();
                                    setMoreData(ads, data2, list);
                                } else {
                                    ToastUtils.showToast(ActivityAdsmediaMatchActivity.this, "暂无更多推荐文案");
                                }
                            }
                        });

                    } else {
                        // Uses the server message if there is one, otherwise a failure text
                        // followed by the errcode.
                        loadMoreFailed(page, jsonObject.has("message") ? jsonObject.getString("message") : "获取失败" + ret);
                    }
                } catch (Exception e) {
                    loadMoreFailed(page, "获取失败");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Compares against the page field as it is now, so the step back applies only if nothing has
     * changed page since. For example, if page 3 fails while page is still 3, page goes back to 2;
     * if a pull-down has meanwhile set page to 1, it stays at 1.
     */
    private void loadMoreFailed(final int failedPage, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lvMatch.onRefreshComplete();
                if (page == failedPage) {
                    page--;
                }
                ToastUtils.showToast(ActivityAdsmediaMatchActivity.this, msg);
            }
        });
    }

    /**
     * Chooses how to append by the kind of the current last row. After a doc row, the new rows go
     * into both data and the adapter. Otherwise the adapter merges them itself and returns the
     * list that becomes data, using addMoreDataHasAccount2 only when the row before has a
     * non-empty id and is not a doc.
     */
    private void setMoreData(AdsmediaMatchData ads, AdsmediaMatchData ads2, List<AdsmediaMatchData> list) {
        if (ads.getExpand_type().equals("doc")) {
            data.addAll(list);
            adapter.addMoreData(list);
        } else {
            if (!"".equals(ads2.id)) {
                if (!ads2.expand_type.equals("doc")) {
                    data = adapter.addMoreDataHasAccount2(list);
                } else {
                    data = adapter.addMoreDataHasAccount(list);
                }
            } else {
                data = adapter.addMoreDataHasAccount(list);
            }
        }
    }

    /**
     * Handles two local actions. SELECT_MATCH_DOC shows the next button when the "visible" extra
     * is 1 and hides it otherwise. CHANGE_ACCOUNT_MATCH_DOC replaces one row with the row sent in
     * the intent.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SELECT_MATCH_DOC".equals(intent.getAction())) {
                if (intent.getIntExtra("visible", 0) == 1) {
                    llNext.setVisibility(View.VISIBLE);
                } else {
                    llNext.setVisibility(View.GONE);
                }
            }
            if ("CHANGE_ACCOUNT_MATCH_DOC".equals(intent.getAction()) && data != null && data.size() > 0) {
                int pos = intent.getIntExtra("pos", 0);
                // Out-of-range positions are ignored. pos defaults to 0 when the extra is missing,
                // so an intent without it replaces the first row.
                if (intent.hasExtra("data") && pos >= 0 && pos < data.size()) {
                    Object extra = intent.getSerializableExtra("data");
                    if (extra instanceof AdsmediaMatchData) {
                        AdsmediaMatchData newAds = (AdsmediaMatchData) extra;

                        // The row is changed in data first and then the whole list is handed back
                        // to the adapter, so both stay the same list.
                        data.set(pos, newAds);
                        adapter.changeData(data);
                    }
                }
            }
        }
    }

    /**
     * Fetches three sources in turn on one worker: the paged doc matches, then getMediaMatchMore
     * as a group that is not marked safe, then getMediaMatch as a safe group. Each result is
     * posted to the main looper on its own. Because all the posts come from the same thread, they
     * run in that order, so doc rows come first and the groups are appended after them.
     */
    private void loadData(final boolean isFirst) {
        final LoadingDialog dialog = new LoadingDialog(this);
        if (isFirst) {
            lvMatch.setMode(PullToRefreshBase.Mode.BOTH);
            dialog.showIndicator("正在匹配合适的广告...");
        }
        // Replaced here, on the calling thread, before the worker starts; the worker collects its
        // rows in its own list and adds them on the main thread while this list is still current.
        data = new ArrayList<>();
        final List<AdsmediaMatchData> current = data;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = WxbHttpComponent.getInstance().getMediaDocMatch2(raw_id, pushPos, page, push_date, type_id, sort_type);
                    int ret = jsonObject.getInt("errcode");
                    // An error code, or a response without "data", skips the doc rows but still
                    // goes on to the account groups below.
                    if (ret == 0 && jsonObject.has("data")) {

                        JSONArray array2 = jsonObject.getJSONArray("data");
                        // An empty doc page posts nothing here; the dialog is then hidden by the
                        // later group steps.
                        if (array2.length() > 0) {
                            final List<AdsmediaMatchData> docs = new ArrayList<>();
                            for (int i = 0; i < array2.length(); i++) {
                                JSONObject jsonObject1 = array2.getJSONObject(i);
                                AdsmediaMatchData adsmediaMatchData = gson.fromJson(jsonObject1.toString(), AdsmediaMatchData.class);
                                adsmediaMatchData.setExpand_type("doc");
                                adsmediaMatchData.setAccount_name(account);
                                docs.add(adsmediaMatchData);
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hideIndicator();
                                    if (data == current) {
                                        data.addAll(docs);
                                        loadFinish(true);
                                    }
                                }
                            });
                        }
                    }
                    // These two calls run whatever the doc request returned. An exception in any
                    // of the three calls skips the ones still to come.
                    JSONObject jsonObject3 = WxbHttpComponent.getInstance().getMediaMatchMore(raw_id);
                    addMediaMatchAds(jsonObject3, dialog, false);
                    JSONObject jsonObject2 = WxbHttpComponent.getInstance().getMediaMatch(raw_id, pushPos);
                    addMediaMatchAds(jsonObject2, dialog, true);
                } catch (Exception e) {
                    // DealNetResponse receives the dialog, and the refresh indicator is ended
                    // separately on the main thread.
                    DealNetResponse.showExceptionErrorMsg(ActivityAdsmediaMatchActivity.this, e, dialog);
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            lvMatch.onRefreshComplete();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Turns one account-match response into at most one summary row, appended to data on the main
     * thread. isSafeAds only marks which of the two responses the row came from.
     */
    private void addMediaMatchAds(final JSONObject jsonObject2, final LoadingDialog dialog, final boolean isSafeAds) throws JSONException {
        int ret2 = jsonObject2.getInt("errcode");
        final String msg;
        if (jsonObject2.has("message")) {
            msg = jsonObject2.getString("message");
        } else {
            msg = "获取失败" + ret2;
        }
        if (ret2 == 0) {
            // Both the "doc" object and the "data" account array must be present; if either is
            // missing, the only change is an empty-state check.
            if (jsonObject2.has("doc") && jsonObject2.has("data")) {
                final JSONArray array2 = jsonObject2.getJSONArray("data");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hideIndicator();
                        // Only a group of five or more accounts becomes a row. With four, nothing
                        // is added, and if data is still empty the empty state is shown.
                        if (array2.length() > 4) {
                            try {
                                JSONObject jsonObject = jsonObject2.getJSONObject("doc");
                                AdsmediaMatchData adsmediaMatchData = gson.fromJson(jsonObject.toString(), AdsmediaMatchData.class);
                                // A missing single_price becomes "0" rather than null.
                                adsmediaMatchData.setSingle_price(jsonObject2.has("single_price") ? jsonObject2.getString("single_price") : "0");
                                adsmediaMatchData.setAccount_name(account);
                                // Group rows are always given push position 1, whatever pushPos
                                // filter was sent.
                                adsmediaMatchData.setPush_pos(1);
                                adsmediaMatchData.isSafeAds = isSafeAds;
                                // The account count and the raw account array are kept on the row;
                                // the next button later turns the array back into a list of ids.
                                adsmediaMatchData.setAccount_num(array2.length());
                                adsmediaMatchData.setAccount_data(array2.toString());
                                if (jsonObject2.has("forecast_gain_array")) {
                                    JSONObject forecast_gain_array = jsonObject2.getJSONObject("forecast_gain_array");
                                    AdsmediaMatchData.PosForecastGainBean pos_forecast_gain = new AdsmediaMatchData.PosForecastGainBean();
                                    AdsmediaMatchData.ForecastGainMoneyEntity entity = new AdsmediaMatchData.ForecastGainMoneyEntity();
                                    // The keys "1", "2" and "3" are forecast gains per push
                                    // position. optJSONObject returns null when a key is missing,
                                    // and the else branches then store null.
                                    JSONObject forecast_gain_money = forecast_gain_array.optJSONObject("1");
                                    if (forecast_gain_money != null) {
                                        entity.setMin(forecast_gain_money.getString("min"));
                                        entity.setMax(forecast_gain_money.getString("max"));
                                        pos_forecast_gain.set_$1(entity);
                                    } else {
                                        pos_forecast_gain.set_$1(null);
                                    }

                                    AdsmediaMatchData.ForecastGainMoneyEntity entity2 = new AdsmediaMatchData.ForecastGainMoneyEntity();
                                    forecast_gain_money = forecast_gain_array.optJSONObject("2");
                                    if (forecast_gain_money != null) {
                                        entity2.setMin(forecast_gain_money.getString("min"));
                                        entity2.setMax(forecast_gain_money.getString("max"));
                                        pos_forecast_gain.set_$2(entity2);
                                    } else {
                                        pos_forecast_gain.set_$2(null);
                                    }
                                    AdsmediaMatchData.ForecastGainMoneyEntity entity3 = new AdsmediaMatchData.ForecastGainMoneyEntity();
                                    forecast_gain_money = forecast_gain_array.optJSONObject("3");
                                    if (forecast_gain_money != null) {
                                        entity3.setMin(forecast_gain_money.getString("min"));
                                        entity3.setMax(forecast_gain_money.getString("max"));
                                        pos_forecast_gain.set_$3(entity3);
                                    } else {
                                        pos_forecast_gain.set_$3(null);
                                    }
                                    adsmediaMatchData.setPos_forecast_gain(pos_forecast_gain);
                                }
                                data.add(adsmediaMatchData);
                                // Hands the list to the adapter with changeState false, while the
                                // doc and empty-state paths pass true.
                                loadFinish(false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (data.size() == 0) {
                            loadFinish(true);
                        }
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (data.size() == 0) {
                            loadFinish(true);
                        }
                        dialog.hideIndicator();
                    }
                });
            }
        } else {
            // A non-zero errcode ends the refresh and shows the message, without touching data or
            // the empty state.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    lvMatch.onRefreshComplete();
                    dialog.hideIndicator();
                    ToastUtils.showToast(ActivityAdsmediaMatchActivity.this, msg);
                }
            });
        }
    }


    /**
     * Loads only doc matches, used when the type filter has no "80". The response is parsed on the
     * main thread, and a JSON error there ends the load with the rows parsed so far.
     */
    private void loadDocData(final boolean isFirst) {
        final LoadingDialog dialog = new LoadingDialog(this);
        if (isFirst) {
            lvMatch.setMode(PullToRefreshBase.Mode.BOTH);
            dialog.showIndicator("正在匹配合适的广告...");
        }
        // The list is replaced before the worker starts, and the rows are parsed into it on the
        // main thread after the response arrives.
        data = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject jsonObject = WxbHttpComponent.getInstance().getMediaDocMatch2(raw_id, pushPos, page, push_date, type_id, sort_type);
                    final int ret = jsonObject.getInt("errcode");
                    // The message is read on the worker so that the main-thread code has nothing
                    // left to parse in the error case.
                    final String msg = jsonObject.has("message") ? jsonObject.getString("message") : "获取失败" + ret;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (ret == 0) {
                                try {
                                    JSONArray array2 = jsonObject.getJSONArray("data");
                                    if (array2.length() > 0) {
                                        for (int i = 0; i < array2.length(); i++) {
                                            JSONObject jsonObject1 = array2.getJSONObject(i);
                                            AdsmediaMatchData adsmediaMatchData = gson.fromJson(jsonObject1.toString(), AdsmediaMatchData.class);
                                            adsmediaMatchData.setAccount_name(account);
                                            adsmediaMatchData.setExpand_type("doc");
                                            data.add(adsmediaMatchData);
                                        }
                                    }
                                    // An empty page still calls loadFinish, which shows the empty
                                    // state and disables pull-to-refresh.
                                    loadFinish(true);
                                    dialog.hideIndicator();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    loadFinish(true);
                                    dialog.hideIndicator();
                                }

                            } else {
                                lvMatch.onRefreshComplete();
                                ToastUtils.showToast(ActivityAdsmediaMatchActivity.this, msg);
                                dialog.hideIndicator();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            lvMatch.onRefreshComplete();
                            dialog.hideIndicator();
                            ToastUtils.showToast(ActivityAdsmediaMatchActivity.this, "获取失败");
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Ends the pull-to-refresh and hands data to the adapter. An empty result on page 1 still
     * hands the empty list over so the old rows are cleared. In every empty case, pulling is
     * disabled until a load with isFirst true sets Mode.BOTH again.
     */
    private void loadFinish(boolean changeState) {
        lvMatch.onRefreshComplete();
        if (data != null && data.size() > 0) {
            adapter.addData(data, changeState);
        } else {
            if (page == 1) {
                adapter.addData(data, changeState);
            }
            lvMatch.setMode(PullToRefreshBase.Mode.DISABLED);
            ToastUtils.showToast(this, "暂无推荐文案");
        }
    }

    /**
     * Builds the seven date choices at once and loads the ad types in the background. If the type
     * popup opens before that response is posted, dataType is still empty.
     */
    private void initChooseList() {
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            dateList.add(i + "");
            // Day i is labelled with the text that DateUtils gives for today plus i days, from its
            // sixth character on.
            dates.add(DateUtils.getOtherDateTime(i).substring(5));
        }
        dataDate = new ArrayList<>();
        for (int i = 0; i < dateList.size(); i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", i + "");
            map.put("name", dates.get(i));
            dataDate.add(map);
        }
        dataType = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONObject jsonObject0 = WxbHttpComponent.getInstance().getDocTypes();
                    if (jsonObject0.has("tags")) {
                        JSONObject jsonObject = jsonObject0.getJSONObject("tags");
                        // Keys are type ids and values are display names. They are collected on
                        // the worker thread and added to the lists on the main thread.
                        Iterator<String> sIterator = jsonObject.keys();
                        final List<String> keys = new ArrayList<>();
                        final List<HashMap<String, String>> types = new ArrayList<>();
                        while (sIterator.hasNext()) {
                            String key = sIterator.next();
                            String value = jsonObject.getString(key);
                            keys.add(key);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", key);
                            map.put("name", value);
                            types.add(map);
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                typeList.addAll(keys);
                                dataType.addAll(types);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private PopupWindow popupWindow;

    /**
     * type 0 shows the date grid, 1 the type grid, 2 the position choices and 3 the sort choices.
     * While the popup is open, the window is dimmed to alpha 0.8 and the tapped label shows an up
     * arrow in the accent colour.
     */
    private void showSortWindow(View view, View conentView, final TextView tvShaixuanRequire, int type) {
        // 设置需要弹出的窗口
        popupWindow = new PopupWindow();
        if (type == 0) {
            initShareDateView(conentView, popupWindow, true);
        } else if (type == 1) {
            initShareDateView(conentView, popupWindow, false);
        } else if (type == 2) {
            initShareView(conentView, popupWindow, true);
        } else {
            initShareView(conentView, popupWindow, false);
        }
        // 获取屏幕的高宽
        int height = this.getWindowManager().getDefaultDisplay().getHeight();
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        // 设置PopupWindow的View
        popupWindow.setContentView(conentView);
        // 设置PopupWindow弹窗窗体的宽
        popupWindow.setWidth(width);
        // 设置PopupWindow弹窗窗体的高
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow可获得焦点
        popupWindow.setFocusable(true);
        // 设置PopupWindow弹窗以外可点击
        popupWindow.setOutsideTouchable(true);
        // 更新popupWindow的状态
        popupWindow.update();
        // A colour of 0x00 has zero alpha, so the popup background is fully transparent.
        ColorDrawable dw = new ColorDrawable(0x00);
        // 设置PopupWindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw); // 设置窗口背景透明
        //背景透明的灰色
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        getWindow().setAttributes(params);
        //设置筛选按钮显示隐藏样式
        ViewToolUtils.showTextViewDrawable(this, tvShaixuanRequire, 0, R.mipmap.ic_up_arrow);
        tvShaixuanRequire.setTextColor(ToolUtil.getResourceColors(R.color.gobal_color));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // params is the window's attributes object, so alpha is set back to 1 at once but
                // only takes effect when setAttributes runs 200 ms later.
                params.alpha = 1f;
                ViewToolUtils.showTextViewDrawable(ActivityAdsmediaMatchActivity.this, tvShaixuanRequire, 0, R.mipmap.ic_row_down2);
                tvShaixuanRequire.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_text));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setAttributes(params);
                    }
                }, 200);
            }
        });
        // 以下拉的方式显示
        popupWindow.showAsDropDown(view, view.getLayoutParams().width, -1);
    }

    /**
     * Each grid adapter is created once and reused, so choices made in one opening are still there
     * the next time the popup is shown.
     */
    private void initShareDateView(View conentView, PopupWindow popupWindow, final boolean isDate) {
        GridView gridView = (GridView) conentView.findViewById(R.id.gv_pop);
        if (isDate) {
            if (adsTypeAdapter1 == null) {
                adsTypeAdapter1 = new ItemAdsTypeAdapter(this, dataDate, dateList);
            }
            gridView.setAdapter(adsTypeAdapter1);
        } else {
            if (adsTypeAdapter2 == null) {
                adsTypeAdapter2 = new ItemAdsTypeAdapter(this, dataType, typeList);
            }
            gridView.setAdapter(adsTypeAdapter2);
        }
        //全选
        conentView.findViewById(R.id.tv_choose_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDate) {
                    adsTypeAdapter1.selectAll();
                } else {
                    adsTypeAdapter2.selectAll();
                }
            }
        });
        conentView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> chooseList;
                if (isDate) {
                    chooseList = adsTypeAdapter1.getChooseList();
                } else {
                    chooseList = adsTypeAdapter2.getChooseList();
                }
                // An empty selection is refused with a toast and the popup stays open. Otherwise
                // the choices are joined with commas; for example, "1" and "3" give "1,3," and the
                // substring drops the last comma.
                if (chooseList.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < chooseList.size(); i++) {
                        stringBuilder.append(chooseList.get(i) + ",");
                    }
                    // A new filter always restarts paging before the reload.
                    page = 1;
                    if (isDate) {
                        push_date = stringBuilder.substring(0, stringBuilder.length() - 1);
                        loadData(true);
                    } else {
                        type_id = stringBuilder.substring(0, stringBuilder.length() - 1);
                        // The new type list decides the loader, just as a pull-down does.
                        if (type_id.contains("80")) {
                            loadData(true);
                        } else {
                            loadDocData(true);
                        }
                    }
                    popupWindow.dismiss();
                } else {
                    ToastUtils.showToast(ActivityAdsmediaMatchActivity.this, "请选择至少一个");
                }
            }
        });
    }

    /**
     * Reuses two text views for either the position pair or the sort pair. The current choice is
     * shown with a check drawable and the accent colour, and the other option is greyed.
     */
    private void initShareView(View conentView, PopupWindow popupWindow, boolean isPosition) {
        List<TextView> list = new ArrayList<>();
        TextView tv1 = (TextView) conentView.findViewById(R.id.tv_category_1);
        list.add(tv1);
        TextView tv2 = (TextView) conentView.findViewById(R.id.tv_category_2);
        list.add(tv2);
        if (isPosition) {
            tv1.setText("首条");
            tv2.setText("非首条（第二-八条）");
        } else {
            tv1.setText("预计收益");
            tv2.setText("阅读单价");
        }
        if ((isPosition && pushPos == FRIST_PUSH) || (!isPosition && sort_type == SORT_QUALITY)) {
            ViewToolUtils.showTextViewDrawable(this, tv1, 0, R.mipmap.phrase_cate_choose);
            tv1.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
            tv2.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_length));
            tv2.setCompoundDrawables(null, null, null, null);
        }
        if ((isPosition && pushPos == NOT_FRIST_PUSH) || (!isPosition && sort_type == SORT_SINGLE_PRICE)) {
            ViewToolUtils.showTextViewDrawable(this, tv2, 0, R.mipmap.phrase_cate_choose);
            tv2.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
            tv1.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_length));
            tv1.setCompoundDrawables(null, null, null, null);
        }
        for (int i = 0; i < list.size(); i++) {
            final TextView textView = list.get(i);
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the current sort to 1 or 2, so it can be compared with the tapped index
                    // plus one in the same way pushPos is.
                    int sort_index = 0;
                    if (!isPosition) {
                        if (sort_type.equals(SORT_QUALITY)) {
                            sort_index = 1;
                        } else {
                            sort_index = 2;
                        }
                    }
                    // Tapping the option already chosen does nothing. For example, with pushPos 2,
                    // tapping tv1 (index 0) compares 2 with 1, so it switches to 1 and reloads.
                    if ((isPosition && pushPos != finalI + 1) || (!isPosition && sort_index != finalI + 1)) {
                        for (int j = 0; j < list.size(); j++) {
                            if (j != finalI) {
                                list.get(j).setTextColor(ToolUtil.getResourceColor(ActivityAdsmediaMatchActivity.this, R.color.history_voice_length));
                                list.get(j).setCompoundDrawables(null, null, null, null);
                            }
                        }
                        popupWindow.dismiss();
                        ViewToolUtils.showTextViewDrawable(ActivityAdsmediaMatchActivity.this, textView, 0, R.mipmap.phrase_cate_choose);
                        textView.setTextColor(ToolUtil.getResourceColor(ActivityAdsmediaMatchActivity.this, R.color.gobal_color));
                        if (isPosition) {
                            pushPos = finalI + 1;
                        } else {
                            // With only two sort options, any tap that gets past the check above
                            // means the other option, so flipping is enough.
                            if (sort_type.equals(SORT_QUALITY)) {
                                sort_type = SORT_SINGLE_PRICE;
                            } else {
                                sort_type = SORT_QUALITY;
                            }
                        }
                        page = 1;
                        // Position and sort changes always reload through loadData, whatever
                        // type_id holds.
                        loadData(true);
                    }
                }
            });
        }

    }


    @OnClick({R.id.ll_date, R.id.ll_type, R.id.ll_pos, R.id.ll_sort})
    public void onClick(View view) {
        // Both popup layouts are inflated fresh on every click. Date and type share
        // pop_ads_doctype, while position and sort share pop_ads_pos.
        View dateView = inflater.inflate(R.layout.pop_ads_doctype, null);
        View conentView = inflater.inflate(R.layout.pop_ads_pos, null);
        switch (view.getId()) {
            case R.id.ll_date:
                showSortWindow(view, dateView, tvDate, 0);
                break;
            case R.id.ll_type:
                showSortWindow(view, dateView, tvType, 1);
                break;
            case R.id.ll_pos:
                showSortWindow(view, conentView, tvPos, 2);
                break;
            case R.id.ll_sort:
                showSortWindow(view, conentView, tvSort, 3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The media setting screen was started with request code 10; an OK result closes this
        // screen too.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so broadcasts stop reaching this activity once
        // it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }
}
