/*
 * Shows ad matches fetched for the launching intent's raw_id in a pull-to-refresh list, and
 * forwards the chosen one to MediaSettingActivity. Two wheel dialogs set the push position and a
 * filter (isDoc), and each change reloads the list through loadData, loadDocData or
 * loadAccountData. Each loader runs its HTTP calls on a new thread, then posts to the main looper,
 * where results go into the shared data list and the adapter. Pull-down restarts at page 1, and
 * pull-up appends further doc pages through loadMoreData. A local broadcast receiver toggles the
 * next button and swaps the trailing account entry.
 */
package com.solvevex.weixiaobao.advert;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.AdsmediaMatchAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.entity.AdsmediaMatchData;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsmediaMatchActivity extends BaseActivity {
    @Bind(R.id.ll_pos)
    LinearLayout llPos;
    @Bind(R.id.ll_type)
    LinearLayout llType;
    @Bind(R.id.ll_top)
    LinearLayout llTop;
    @Bind(R.id.lv_match)
    PullToRefreshListView lvMatch;
    @Bind(R.id.tv_pos)
    TextView tvPos;
    @Bind(R.id.tv_type)
    TextView tvType;
    @Bind(R.id.ll_next)
    LinearLayout llNext;
    private AdsmediaMatchAdapter adapter;
    private String media_id;
    private Gson gson;
    /**
     * Shared list behind the screen. Every loader replaces it with a new list before its request,
     * and the posted callbacks, the receiver and the next button read whatever reference is
     * current. Doc entries come first, and the account entry, when present, is kept as the last
     * element.
     */
    List<AdsmediaMatchData> data;
    /**
     * Push position sent to both match requests. It is the selected position-wheel index plus one,
     * so the default 2 corresponds to the second option.
     */
    int pushPos = 2;
    int adsType = 0;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Page for getMediaDocMatch only; the account request is not paged. It is reset to 1 before
     * full reloads, raised by pull-up, and lowered again by loadMoreFailed.
     */
    int page = 1;

    int isDoc = 0; //0代表 不筛选 1代表 只想看图文 2代表带粉 私发
    /**
     * Values compared against isDoc. They also equal the indices of the type wheel, although the
     * type handler branches on the wheel index directly.
     */
    int ALL_TYPE = 0;
    int DOC_TYPE = 1;
    int ACCOUNT_TYPE = 2;
    /**
     * Copied as account_name onto every parsed entry, and passed on as the account_name extra.
     */
    private String account;
    /**
     * Key for every match request, and also handed to the adapter and to the next screen.
     */
    private String raw_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adsmedia_match);
        ButterKnife.bind(this);
        account = getIntent().getStringExtra("account");
        setTitle("接单设置");
        media_id = getIntent().getStringExtra("id");
        raw_id = getIntent().getStringExtra("raw_id");
        gson = new Gson();
        // The adapter starts empty and is filled only through loadFinish and changeData.
        adapter = new AdsmediaMatchAdapter(this, new ArrayList<AdsmediaMatchData>(), raw_id);
        lvMatch.setAdapter(adapter);
        // Must follow ButterKnife.bind, because it sets listeners on the bound views, which are
        // null before binding.
        setView();
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SELECT_MATCH_DOC");
        intentFilter.addAction("CHANGE_ACCOUNT_MATCH_DOC");
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        // Otherwise the receiver leaks.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        // First load uses the default filter and shows the loading indicator.
        loadData(true);
        // BOTH enables pull-down and pull-up. loadFinish may later set DISABLED, and the selector
        // handlers set the mode again.
        lvMatch.setMode(PullToRefreshBase.Mode.BOTH);
        lvMatch.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 1 and reloads with the loader matching the
                // current filter, without the blocking indicator.
                page = 1;
                if (isDoc == ALL_TYPE) {
                    loadData(false);
                } else if (isDoc == DOC_TYPE) {
                    loadDocData(false);
                } else if (isDoc == ACCOUNT_TYPE) {
                    loadAccountData(false);
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging applies only to the all and doc filters. page is raised before the
                // request and rolled back by loadMoreFailed if the request fails.
                if (isDoc == ALL_TYPE || isDoc == DOC_TYPE) {
                    page++;
                    loadMoreData(page);
                }

            }
        });

    }

    //加载更多图文
    private void loadMoreData(final int page) {
        // Fetches one more doc page off the main thread. The parameter shadows the field, so the
        // request and any rollback use the page number captured when the pull began.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<AdsmediaMatchData> list = new ArrayList<>();
                    JSONObject jsonObject = WxbHttpComponent.getInstance().
                            getMediaDocMatch(raw_id, pushPos, page);
                    // errcode 0 means success. Otherwise the server message, or a fallback ending
                    // in the code, is shown.
                    int ret = jsonObject.getInt("errcode");
                    if (ret == 0) {
                        JSONArray array2 = jsonObject.getJSONArray("data");
                        if (array2.length() > 0) {
                            for (int i = 0; i < array2.length(); i++) {
                                JSONObject jsonObject1 = array2.getJSONObject(i);
                                AdsmediaMatchData adsmediaMatchData = gson.fromJson(jsonObject1.toString(), AdsmediaMatchData.class);
                                // Tagging the entry as doc is what lets the list logic and the
                                // next button tell it apart from the account entry.
                                adsmediaMatchData.setExpand_type("doc");
                                adsmediaMatchData.setAccount_name(account);
                                list.add(adsmediaMatchData);
                            }

                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                lvMatch.onRefreshComplete();
                                // Runs on the main thread, where data is changed. When either the
                                // new page or the current list is empty, only the no-more toast is
                                // shown and page keeps its raised value.
                                if (list.size() > 0 && data.size() > 0) {
                                    // If the last entry is the account entry, the new docs go
                                    // before it. The adapter receives them through
                                    // addMoreDataHasAccount, and in data the account entry is
                                    // removed and appended after the page. Example: [d1, d2, A]
                                    // plus [d3] becomes [d1, d2, d3, A].
                                    AdsmediaMatchData ads = data.get(data.size() - 1);
                                    if (ads.getExpand_type().equals("doc")) {
                                        data.addAll(list);
                                        adapter.addMoreData(list);
                                    } else {
                                        adapter.addMoreDataHasAccount(list);
                                        data.remove(ads);
                                        list.add(ads);
                                        data.addAll(list);
                                    }
                                } else {
                                    ToastUtils.showToast(AdsmediaMatchActivity.this, "暂无更多推荐文案");
                                }
                            }
                        });
                    } else {
                        // Passes the failing page so the rollback can check it is still current.
                        loadMoreFailed(page, jsonObject.has("message") ? jsonObject.getString("message") : "获取失败" + ret);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network errors, missing keys and parse errors all end here with the same
                    // fallback text.
                    loadMoreFailed(page, "获取失败");
                }
            }
        }).start();

    }

    /**
     * Stops the spinner and undoes the pull-up increment only if page still equals the page that
     * failed. Example: the request for page 3 fails while page is 3, so page goes back to 2. If a
     * reload has meanwhile reset page to 1, it is left as it is.
     */
    private void loadMoreFailed(final int failedPage, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lvMatch.onRefreshComplete();
                if (page == failedPage) {
                    page = failedPage - 1;
                }
                ToastUtils.showToast(AdsmediaMatchActivity.this, msg);
            }
        });
    }

    /**
     * Called from the catch blocks so the pull-to-refresh spinner still stops on the main thread
     * after an exception.
     */
    private void postRefreshComplete() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lvMatch.onRefreshComplete();
            }
        });
    }

    //加载图文
    private void loadData(boolean isFirst) {
        // Loads the all filter: the current doc page, then the account match on the same thread.
        // Each result is posted to the main looper separately, docs first.
        final LoadingDialog dialog = new LoadingDialog(this);
        // The indicator is shown only for first or selector-triggered loads; a pull-to-refresh
        // uses the list's own spinner.
        if (isFirst) {
            dialog.showIndicator("正在匹配合适的广告...");
        }
        // The new list replaces data before the thread starts. target remembers it, so a doc
        // result that arrives after a newer load has replaced data is dropped instead of mixed in.
        data = new ArrayList<>();
        final List<AdsmediaMatchData> target = data;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = WxbHttpComponent.getInstance().
                            getMediaDocMatch(raw_id, pushPos, page);
                    final int ret = jsonObject.getInt("errcode");
                    String msg = "";
                    // Docs are posted only when errcode is 0 and the data array exists and is
                    // non-empty. In every other case the flow goes straight on to the account
                    // request.
                    if (ret == 0 && jsonObject.has("data")) {

                        JSONArray array2 = jsonObject.getJSONArray("data");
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
                                    // Identity check against the list this call created, not
                                    // equality of contents.
                                    if (data == target) {
                                        data.addAll(docs);
                                        // changeState is true on the doc path and false on the
                                        // account path below; both pass the whole data list to the
                                        // adapter.
                                        loadFinish(true);
                                    }
                                }
                            });

                        }

                    }
                    //获取带有粉丝信息的
                    JSONObject jsonObject2 = WxbHttpComponent.getInstance().getMediaMatch(raw_id, pushPos);
                    // The message comes from the account response and is only shown when the
                    // account request fails.
                    int ret2 = jsonObject2.getInt("errcode");
                    if (jsonObject2.has("message")) {
                        msg = jsonObject2.getString("message");
                    } else {
                        msg = "获取失败" + ret2;
                    }
                    if (ret2 == 0) {
                        // The account entry needs both the doc object and the data array. If
                        // either is missing, only the empty state can be shown.
                        if (jsonObject2.has("doc") && jsonObject2.has("data")) {
                            final JSONArray array2 = jsonObject2.getJSONArray("data");
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hideIndicator();
                                    // An account entry is built only when data holds more than
                                    // four entries. Example: five entries give one list item with
                                    // account_num 5, while four or fewer add nothing.
                                    if (array2.length() > 4) {
                                        JSONObject doc;
                                        try {
                                            doc = jsonObject2.getJSONObject("doc");
                                            AdsmediaMatchData adsmediaMatchData = gson.fromJson(doc.toString(), AdsmediaMatchData.class);
                                            // A missing single_price becomes "0".
                                            adsmediaMatchData.setSingle_price(jsonObject2.has("single_price") ? jsonObject2.getString("single_price") : "0");
                                            adsmediaMatchData.setAccount_name(account);
                                            adsmediaMatchData.setPush_pos(pushPos);
                                            adsmediaMatchData.setAccount_num(array2.length());
                                            // The raw array is stored as a JSON string, and the
                                            // next button parses it back to collect the ids.
                                            adsmediaMatchData.setAccount_data(array2.toString());
                                            //解析预测收益
                                            if (jsonObject2.has("forecast_gain_money")) {
                                                JSONObject forecast_gain_money = jsonObject2.getJSONObject("forecast_gain_money");
                                                AdsmediaMatchData.ForecastGainMoneyEntity entity = new AdsmediaMatchData.ForecastGainMoneyEntity();
                                                entity.setMin(forecast_gain_money.getString("min"));
                                                entity.setMax(forecast_gain_money.getString("max"));
                                                adsmediaMatchData.setForecast_gain_money(entity);
                                            }
                                            // Appended after any docs, so the account entry ends
                                            // up last, which loadMoreData and the receiver rely
                                            // on. The doc runnable was posted earlier from the
                                            // same thread, so it runs first on the main looper.
                                            data.add(adsmediaMatchData);
                                            loadFinish(false);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                            // When there are too few accounts, the empty state
                                            // appears only if no docs arrived either.
                                            if (data.size() == 0) {
                                                loadFinish(true);
                                            }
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
                        // Copied to a final local for use inside the posted runnable.
                        final String s = msg;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                lvMatch.onRefreshComplete();
                                dialog.hideIndicator();
                                ToastUtils.showToast(AdsmediaMatchActivity.this, s);
                            }
                        });
                    }

                } catch (Exception e) {
                    // Reports through the shared helper, which also receives the dialog, then
                    // stops the refresh spinner.
                    DealNetResponse.showExceptionErrorMsg(AdsmediaMatchActivity.this, e, dialog);
                    e.printStackTrace();
                    postRefreshComplete();
                }
            }
        }).start();
    }

    /**
     * Wires the position wheel, the type wheel and the next button. The option arrays are indexed
     * by wheel position, so their order defines pushPos and the filter.
     */
    private void setView() {
        // Index 0 maps to pushPos 1 and index 1 to pushPos 2.
        final String[] posStr = new String[]{"首条", "非首条（第二~八条）"};
        final String[] types = new String[]{"全部", "派单文案", "带粉文案"};
        llPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View outerView = LayoutInflater.from(AdsmediaMatchActivity.this).inflate(R.layout.wheel_view, null);
                WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setOffset(2);
                wv.setItems(Arrays.asList(posStr));
                // Preselects the option whose text matches the label. The placeholder or any
                // unmatched text leaves index 0.
                int pos = 0;
                if (!"请选择".equals(tvPos.getText().toString())) {
                    for (int i = 0; i < posStr.length; i++) {
                        if (tvPos.getText().toString().equals(posStr[i])) {
                            pos = i;
                        }
                    }
                }
                wv.setSeletion(pos);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                    }
                });
                new android.app.AlertDialog.Builder(AdsmediaMatchActivity.this)
                        .setTitle("选择广告位")
                        .setView(outerView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Acts only when the choice differs from the current pushPos. Example:
                        // with pushPos 2, picking index 0 sets pushPos 1 and reloads, while
                        // picking index 1 does nothing.
                        if (wv.getSeletedIndex() + 1 != pushPos) {
                            tvPos.setText(posStr[wv.getSeletedIndex()]);
                            pushPos = wv.getSeletedIndex() + 1;
                            if (isDoc == ALL_TYPE) {
                                // Each paged reload starts again from page 1.
                                page = 1;
                                loadData(true);
                                lvMatch.setMode(PullToRefreshBase.Mode.BOTH);
                            } else if (isDoc == DOC_TYPE) {
                                page = 1;
                                lvMatch.setMode(PullToRefreshBase.Mode.BOTH);
                                loadDocData(true);
                            } else if (isDoc == ACCOUNT_TYPE) {
                                // Account mode allows only pull-down, and page is left alone
                                // because that request is not paged.
                                lvMatch.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                loadAccountData(true);
                            }
                        }
                    }
                }).show();
            }
        });
        llType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View outerView = LayoutInflater.from(AdsmediaMatchActivity.this).inflate(R.layout.wheel_view, null);
                WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setOffset(2);
                wv.setItems(Arrays.asList(types));
                int pos = 0;
                if (!"请选择".equals(tvType.getText().toString())) {
                    for (int i = 0; i < types.length; i++) {
                        if (tvType.getText().toString().equals(types[i])) {
                            pos = i;
                        }
                    }
                }
                wv.setSeletion(pos);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                    }
                });
                // Captured so the confirm handler can compare against the preselected index
                // instead of isDoc.
                final int finalPos = pos;
                new android.app.AlertDialog.Builder(AdsmediaMatchActivity.this)
                        .setTitle("选择文案类型")
                        .setView(outerView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A choice equal to the preselected option changes nothing. With the
                        // placeholder label, index 0 is preselected, so choosing the first option
                        // is ignored.
                        if (finalPos != wv.getSeletedIndex()) {
                            tvType.setText(types[wv.getSeletedIndex()]);
                            // Wheel index 0, 1 or 2 sets isDoc to ALL_TYPE, DOC_TYPE or
                            // ACCOUNT_TYPE, and picks the matching loader and pull mode.
                            if (wv.getSeletedIndex() == 0) {
                                page = 1;
                                isDoc = ALL_TYPE;
                                loadData(true);
                                lvMatch.setMode(PullToRefreshBase.Mode.BOTH);
                            } else if (wv.getSeletedIndex() == 1) {
                                page = 1;
                                isDoc = DOC_TYPE;
                                lvMatch.setMode(PullToRefreshBase.Mode.BOTH);
                                loadDocData(true);

                            } else {
                                isDoc = ACCOUNT_TYPE;
                                lvMatch.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                loadAccountData(true);

                            }
                        }
                    }
                }).show();
            }
        });
        llNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a loaded list and a selection in the adapter, where -1 from
                // getSelectPos counts as no selection.
                if (data != null && data.size() > 0 && adapter != null && adapter.getSelectPos() != -1) {
                    Intent intent = new Intent(AdsmediaMatchActivity.this, MediaSettingActivity.class);
                    AdsmediaMatchData media = adapter.getItem(adapter.getSelectPos());
                    intent.putExtra("raw_id", raw_id);
                    intent.putExtra("position", pushPos);
                    intent.putExtra("account_name", account);
                    // Tells the next screen whether the selection is a doc or the account entry;
                    // the extras below differ by that type.
                    intent.putExtra("ads_type", media.getExpand_type());
                    if (media.getExpand_type().equals("doc")) {
                        // Times are passed only when both are non-null and non-empty.
                        if (media.getS_time() != null && media.getE_time() != null) {
                            if (!"".equals(media.getS_time()) && !"".equals(media.getE_time())) {
                                intent.putExtra("start_time", media.getS_time());
                                intent.putExtra("end_time", media.getE_time());
                            }
                        }
                        // An is_workday of "1" on the item is sent as the int extra 0. Any other
                        // value sends no extra.
                        if ("1".equals(media.getIs_workday())) {
                            intent.putExtra("is_workday", 0);
                        }

                        if (media.getS_date() != null) {
                            intent.putExtra("start_date", media.getS_date());
                        }
                        // A null end date, or the literal text "null", becomes an empty extra, so
                        // doc items always carry end_date.
                        if (media.getE_date() != null && !"null".equals(media.getE_date())) {
                            intent.putExtra("end_date", media.getE_date());
                        } else {
                            intent.putExtra("end_date", "");
                        }
                        intent.putExtra("ads_ids", media.getId());
                    } else {
                        // For the account entry, ads_ids is rebuilt from the ids stored in
                        // account_data.
                        String account_data = media.getAccount_data();
                        StringBuilder stringBuilder = new StringBuilder();
                        if (account_data != null && !account_data.equals("") && account_data.startsWith("[")) {
                            try {
                                JSONArray jsonArray = new JSONArray(account_data);
                                JSONObject jsonObject;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    // Every entry appends its id and a comma, or only a comma if
                                    // it has no id. Example: ids 7 and 9 build "7,9,".
                                    stringBuilder.append((jsonObject.has("id") ? jsonObject.getString("id") : "") + ",");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Drops the trailing comma, so "7,9," becomes "7,9".
                            intent.putExtra("ads_ids", stringBuilder.substring(0, stringBuilder.length() - 1));
                        }
                        // doc_id carries the entry's own id, while ads_ids carries the account
                        // ids.
                        intent.putExtra("doc_id", media.getId());
                    }
                    // Request code 10 is the one onActivityResult checks.
                    startActivityForResult(intent, 10);
                }
            }
        });
    }

    /**
     * Main-thread finisher shared by the loaders. It stops the spinner, then either hands the
     * whole data list to the adapter or, when data is null or empty, disables pulling and shows
     * the empty toast. DISABLED also blocks pull-down, so only a selector change turns pulling
     * back on.
     */
    private void loadFinish(boolean changeState) {
        lvMatch.onRefreshComplete();
        if (data != null && data.size() > 0) {
            adapter.addData(data, changeState);
        } else {
            lvMatch.setMode(PullToRefreshBase.Mode.DISABLED);
            ToastUtils.showToast(this, "暂无推荐文案");
        }
    }

    //加载带粉文案
    private void loadAccountData(boolean isFrist) {
        // Loads only the account match with one unpaged getMediaMatch call. When there are more
        // than four entries, the whole response becomes a single list item.
        final LoadingDialog dialog = new LoadingDialog(this);
        if (isFrist) {
            dialog.showIndicator("正在匹配合适的广告...");
        }
        // Replaces data with no target check, unlike loadData.
        data = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject2 = WxbHttpComponent.getInstance().getMediaMatch(raw_id, pushPos);
                    String msg;
                    final int ret2 = jsonObject2.getInt("errcode");
                    if (jsonObject2.has("message")) {
                        msg = jsonObject2.getString("message");
                    } else {
                        msg = "获取失败" + ret2;
                    }
                    if (ret2 == 0) {
                        if (jsonObject2.has("doc")) {
                            // Unlike loadData, this reads "data" only after checking "doc". A
                            // missing "data" key throws and is handled below.
                            final JSONArray array2 = jsonObject2.getJSONArray("data");
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (array2.length() > 4) {
                                        JSONObject doc;
                                        try {
                                            doc = jsonObject2.getJSONObject("doc");
                                            AdsmediaMatchData adsmediaMatchData = gson.fromJson(doc.toString(), AdsmediaMatchData.class);
                                            adsmediaMatchData.setSingle_price(jsonObject2.has("single_price") ? jsonObject2.getString("single_price") : "0");
                                            adsmediaMatchData.setAccount_name(account);
                                            adsmediaMatchData.setPush_pos(pushPos);
                                            adsmediaMatchData.setAccount_num(array2.length());
                                            adsmediaMatchData.setAccount_data(array2.toString());
                                            //解析预测收益
                                            if (jsonObject2.has("forecast_gain_money")) {
                                                JSONObject forecast_gain_money = jsonObject2.getJSONObject("forecast_gain_money");
                                                AdsmediaMatchData.ForecastGainMoneyEntity entity = new AdsmediaMatchData.ForecastGainMoneyEntity();
                                                entity.setMin(forecast_gain_money.getString("min"));
                                                entity.setMax(forecast_gain_money.getString("max"));
                                                adsmediaMatchData.setForecast_gain_money(entity);
                                            }
                                            data.add(adsmediaMatchData);
                                            // Passes true here, whereas the same entry built
                                            // inside loadData passes false.
                                            loadFinish(true);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        dialog.hideIndicator();
                                    } else {
                                        dialog.hideIndicator();
                                        // With four or fewer entries, the adapter is cleared with
                                        // the empty list before loadFinish shows the empty state.
                                        adapter.changeData(data);
                                        loadFinish(true);
                                    }

                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Without a doc key, only the indicator is hidden.
                                    dialog.hideIndicator();
                                }
                            });
                        }
                    } else {
                        final String s = msg;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                lvMatch.onRefreshComplete();
                                ToastUtils.showToast(AdsmediaMatchActivity.this, s);
                                dialog.hideIndicator();
                            }
                        });
                    }

                } catch (Exception e) {
                    DealNetResponse.showExceptionErrorMsg(AdsmediaMatchActivity.this, e, dialog);
                    e.printStackTrace();
                    postRefreshComplete();
                }
            }
        }).start();
    }

    /**
     * Loads only the doc filter's current page. Unlike loadData, the parsing happens inside the
     * runnable posted to the main thread.
     */
    private void loadDocData(final boolean isFirst) {
        final LoadingDialog dialog = new LoadingDialog(this);
        if (isFirst) {
            dialog.showIndicator("正在匹配合适的广告...");
        }
        data = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject jsonObject = WxbHttpComponent.getInstance().
                            getMediaDocMatch(raw_id, pushPos, page);
                    // The message is resolved up front but shown only when errcode is non-zero.
                    final int ret = jsonObject.getInt("errcode");
                    String msg;
                    if (jsonObject.has("message")) {
                        msg = jsonObject.getString("message");
                    } else {
                        msg = "获取失败" + ret;
                    }
                    final String finalMsg = msg;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (ret == 0) {
                                try {
                                    JSONArray array2 = jsonObject.getJSONArray("data");
                                    // Each entry is tagged as doc and added to data before a
                                    // single loadFinish call.
                                    if (array2.length() > 0) {
                                        for (int i = 0; i < array2.length(); i++) {
                                            JSONObject jsonObject1 = array2.getJSONObject(i);
                                            AdsmediaMatchData adsmediaMatchData = gson.fromJson(jsonObject1.toString(), AdsmediaMatchData.class);
                                            adsmediaMatchData.setAccount_name(account);
                                            adsmediaMatchData.setExpand_type("doc");
                                            data.add(adsmediaMatchData);
                                        }
                                        loadFinish(true);
                                        dialog.hideIndicator();
                                    } else {
                                        dialog.hideIndicator();
                                        // An empty page clears the adapter with the empty list,
                                        // then loadFinish shows the empty state.
                                        adapter.changeData(data);
                                        loadFinish(true);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                lvMatch.onRefreshComplete();
                                ToastUtils.showToast(AdsmediaMatchActivity.this, finalMsg);
                                dialog.hideIndicator();
                            }
                        }
                    });

                } catch (Exception e) {
                    DealNetResponse.showExceptionErrorMsg(AdsmediaMatchActivity.this, e, dialog);
                    e.printStackTrace();
                    postRefreshComplete();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen once the settings screen started with request code 10 returns
        // RESULT_OK.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Handles the two local actions registered in onCreate. Both read and change the shared data
     * list and the adapter.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SELECT_MATCH_DOC".equals(intent.getAction())) {
                // A visible extra of 1 shows the next button; a missing or other value hides it.
                if (intent.getIntExtra("visible", 0) == 1) {
                    llNext.setVisibility(View.VISIBLE);
                } else {
                    llNext.setVisibility(View.GONE);
                }
            }
            if ("CHANGE_ACCOUNT_MATCH_DOC".equals(intent.getAction())) {
                if (data != null && data.size() > 0) {
                    // Relies on the account entry, if any, being last. With a data extra, the new
                    // entry is appended after a trailing doc or replaces a trailing account entry;
                    // without one, a trailing account entry is removed. Example: [d1, A] with B
                    // becomes [d1, B].
                    AdsmediaMatchData ads = data.get(data.size() - 1);
                    if (intent.hasExtra("data")) {
                        AdsmediaMatchData newAds = (AdsmediaMatchData) intent.getSerializableExtra("data");
                        if (ads.getExpand_type().equals("doc")) {
                            data.add(newAds);
                        } else {
                            data.set(data.size() - 1, newAds);
                        }
                        adapter.changeData(data);
                    } else {
                        if (!ads.getExpand_type().equals("doc")) {
                            data.remove(data.size() - 1);
                            adapter.changeData(data);
                        }
                    }
                }
            }
        }
    }
}
