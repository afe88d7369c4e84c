/*
 * Shows a paged, pull-to-refresh list of media accounts fetched from the server, filtered by the
 * criteria in requireEntity and sorted by an order key chosen in a popup. The user's selection
 * lives in a local database table of MediaAccountEntity rows, and its size is shown as a badge.
 * That table is copied into oldList at start; broadcasts from other screens mark it changed. On
 * back or home, finishCleanAccount either keeps, restores or clears it. The shared page field ties
 * the refresh listener, loadData and loadFinish together: page 1 replaces the list, and later
 * pages append to it.
 */
package com.solvevex.weixiaobao.advert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.MediaAccountsAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.MediaAccountEntity;
import com.solvevex.weixiaobao.entity.MediaAccountRequireEntity;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.WnToastView;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMediaAccountActivity extends BaseActivity {
    /**
     * These views are filled by the generated ViewBinder when ButterKnife.bind runs in onCreate,
     * so they are null before that call.
     */
    @Bind(R.id.messages_list)
    PullToRefreshListView listView;
    @Bind(R.id.tv_shaixuan_require)
    TextView tvShaixuanRequire;

    @Bind(R.id.rl_shaixuan)
    RelativeLayout rlShaixuan;
    @Bind(R.id.iv_arc_mix)
    ImageView ivArcMix;
    @Bind(R.id.tv_arc_mix)
    TextView tvArcMix;
    @Bind(R.id.rl_arc_mix)
    RelativeLayout rlArcMix;

    /**
     * Copy of the selection table taken in onCreate; finishCleanAccount writes it back when the
     * user leaves after a change. It stays null if that query throws.
     */
    private List<MediaAccountEntity> oldList;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it only receives
     * broadcasts while this screen exists.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Search criteria: all nine fields start as empty strings and each one is passed as a request
     * parameter. This class only changes the order, through the sort popup.
     */
    MediaAccountRequireEntity requireEntity;
    MediaAccountsAdapter adapter;
    /**
     * Every row fetched since the last page-1 load; onOptionsItemSelected checks its size before
     * opening the search screen.
     */
    List<MediaAccountEntity> data;
    /**
     * 1-based page number: pulling down resets it to 1, pulling up increments it, a failed load
     * of a later page steps it back, and picking a sort order resets it to 1.
     */
    int page = 1;

    private PopupWindow popupWindow;
    /**
     * Order key currently in use, taken from orderList; empty until the user picks a sort option.
     */
    String sortType = "";
    /**
     * Index i is the order key for the i-th option view (tv_category_1 to tv_category_6) in the
     * sort popup; the chosen key is passed to the server through requireEntity.setOrder.
     */
    String[] orderList = new String[]{"idx1_read_num_avg-desc", "avg_read_num_non_top-desc", "count_push_latest_30-desc", "count_article_latest_30-desc", "sex_male-desc", "sex_female-desc"};

    View vFoot;
    WnToastView null_wn_toast;

    private Gson gson;
    /**
     * Only the ADD_MEDIA_ACCOUNT broadcast sets this, and nothing here resets it;
     * finishCleanAccount checks it before touching the table.
     */
    public int hasChanged = 0;//修改为1：说明列表有过变化 0：无变化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_media_account);
        ButterKnife.bind(this);
        gson = new Gson();
        // With empty criteria, the first request fetches an unfiltered first page.
        requireEntity = new MediaAccountRequireEntity("", "", "", "", "", "", "", "", "");
        pulltoRefresh();
        initFootView();
        adapter = new MediaAccountsAdapter(this);
        listView.setAdapter(adapter);
        // isFirst is true here, so the loading indicator is shown for this first page.
        loadData(true);
        try {
            // Taken after loadData only starts an asynchronous request, so this copy holds the
            // table as it was when the screen opened.
            oldList = DBHelper.getHelper(this).getMediaAccountEntityDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ADD_MEDIA_ACCOUNT");
        intentFilter.addAction("SURE_SELECT_ACCOUNT");
        registerReceiver(mBroadcastReceiver,intentFilter);
    }

    /**
     * ADD_MEDIA_ACCOUNT marks the selection as changed, then refreshes the badge and list rows.
     * SURE_SELECT_ACCOUNT closes the screen directly, bypassing finishCleanAccount, so the table
     * is kept as it is.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ADD_MEDIA_ACCOUNT".equals(intent.getAction())){
                hasChanged = 1;
                showAcountNums();
                if (adapter!= null)
                    adapter.notifyDataSetChanged();
            }
            if ("SURE_SELECT_ACCOUNT".equals(intent.getAction())){
               finish();
            }

        }
    }

    /**
     * When the launching intent carries totalCount, first empties the selection table on the
     * calling thread. It then fetches page 1 with totalCount items for id on a background thread,
     * stores each row with createOrUpdate, and refreshes the badge when any row arrived. Without
     * the totalCount extra it does nothing.
     */
    private void getAccountNums() {
        if (getIntent().hasExtra("totalCount")) {
            final int totalCount = getIntent().getIntExtra("totalCount", 0);
            final String id = getIntent().getStringExtra("id");
            try {
                List<MediaAccountEntity> list = DBHelper.getHelper(ListMediaAccountActivity.this).getMediaAccountEntityDao().queryForAll();
                DBHelper.getHelper(ListMediaAccountActivity.this).getMediaAccountEntityDao().delete(list);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The HTTP call here returns its JSON directly, so it runs on its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        final JSONObject jsonObject = WxbHttpComponent.getInstance().getSingleDocMediaAction(1, totalCount, id);
                        DealNetResponse.dealWxbResponse(ListMediaAccountActivity.this, jsonObject, "", new DealNetResponse.SucceedCallback() {
                            @Override
                            public void exec() {
                                try {
                                    List<MediaAccountEntity> list = new ArrayList<>();
                                    if (jsonObject.has("data")) {
                                        JSONArray statistic = jsonObject.getJSONArray("data");
                                        for (int i = 0; i < statistic.length(); i++) {
                                            JSONObject jsonObject = statistic.getJSONObject(i);
                                            MediaAccountEntity object = gson.fromJson(String.valueOf(jsonObject), MediaAccountEntity.class);
                                            DBHelper.getHelper(ListMediaAccountActivity.this).getMediaAccountEntityDao().createOrUpdate(object);
                                            list.add(object);
                                        }
                                        if (list.size() > 0)
                                            showAcountNums();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new DealNetResponse.FailureCallback() {
                            @Override
                            public void exec() {

                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        }
    }

    /**
     * Counts the selection table's rows to set the badge: hidden when empty, the exact count up to
     * 99, otherwise "99+". For example, 42 rows show "42" and 150 rows show "99+". If the query
     * throws, the badge is left as it was.
     */
    private void showAcountNums() {

        try {
            List<MediaAccountEntity> list = DBHelper.getHelper(ListMediaAccountActivity.this).getMediaAccountEntityDao().queryForAll();
            if (list.size() > 0) {
                rlArcMix.setVisibility(View.VISIBLE);
                int size = list.size();
                String sizeStr = size + "";
                if (size > 99) {
                    sizeStr = "99+";
                }
                tvArcMix.setText(sizeStr);
            } else
                rlArcMix.setVisibility(View.GONE);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the current page with every criterion in requireEntity, and the response arrives
     * asynchronously through the callback. On page 1 it starts a fresh data list and re-enables
     * both pull directions, which loadFinish may have turned off. The indicator is only shown when
     * both isFirst and page 1 hold, and it is hidden on success or on failure; a failure also ends
     * the pull indicator.
     */
    private void loadData(boolean isFirst) {
        final LoadingDialog dialog = new LoadingDialog(this);
        if (page == 1) {
            if (isFirst)
                dialog.showIndicator();
            // A new list rather than a cleared one, so rows from earlier pages are dropped from
            // data.
            data = new ArrayList<MediaAccountEntity>();
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        try {
            WxbHttpComponent.getInstance().getAllAdsmediaAction(page, requireEntity.getIs_weixin_verify(), requireEntity.getKeyword(), requireEntity.getFans_nums(), requireEntity.getMale_percent(), requireEntity.getFemale_percent(), requireEntity.getProvince(), requireEntity.getCity(), requireEntity.getCategory(), requireEntity.getOrder(), new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        final JSONObject jsonObject = new JSONObject(response.body().string());
                        DealNetResponse.dealWxbResponse(ListMediaAccountActivity.this, jsonObject, "", new DealNetResponse.SucceedCallback() {
                            @Override
                            public void exec() {
                                try {
                                    dialog.hideIndicator();
                                    List<MediaAccountEntity> list = new ArrayList<>();
                                    if (jsonObject.has("data")) {
                                        JSONArray statistic = jsonObject.getJSONArray("data");
                                        for (int i = 0; i < statistic.length(); i++) {
                                            JSONObject jsonObject = statistic.getJSONObject(i);
                                            MediaAccountEntity mediaAccount = gson.fromJson(String.valueOf(jsonObject), MediaAccountEntity.class);
                                            list.add(mediaAccount);
                                        }
                                        // Rows go into data before loadFinish so data always
                                        // mirrors what the adapter shows.
                                        data.addAll(list);
                                    }
                                    // Called even when the response has no "data" key, which gives
                                    // an empty list and is treated as no results.
                                    loadFinish(list);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new DealNetResponse.FailureCallback() {
                            @Override
                            public void exec() {
                                dialog.hideIndicator();
                                listView.onRefreshComplete();
                                // A failed pull-up steps back so the next one asks for the same page.
                                if (page > 1)
                                    page--;
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles three cases. With rows: show the sort bar, replace the adapter content on page 1, or
     * append on later pages. Empty page 1: hide the sort bar, show the empty-hint footer and
     * disable pulling. Empty later page: allow only pull-down and show a no-more-accounts toast.
     * page is not decremented, so after an empty page 3 the only way on is pull-down, which resets
     * it to 1.
     */
    private void loadFinish(List<MediaAccountEntity> list) {
        // Ends the refresh animation in every case, including empty results.
        listView.onRefreshComplete();
        if (list.size() > 0) {
            rlShaixuan.setVisibility(View.VISIBLE);
            if (page == 1)
                adapter.clean();
            adapter.addItem(list);
        } else if (page == 1) {
            rlShaixuan.setVisibility(View.GONE);
            addFootorData();
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            ToastUtils.showToast(this, "暂无更多账号");

        }
    }

    /**
     * Both pull directions reload through loadData with isFirst false, so pulls never show the
     * loading dialog.
     */
    private void pulltoRefresh() {
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadData(false);
            }
        });
    }

    /**
     * Inflated once and reused whenever an empty first page adds it as a footer.
     */
    private void initFootView() {
        vFoot = LayoutInflater.from(this).inflate(R.layout.list_null_hint, null);
        null_wn_toast = (WnToastView) vFoot.findViewById(R.id.hint_null_wn_toast);
    }

    /**
     * Added with selectable false, so tapping the empty hint does nothing.
     */
    public void addFootorData() {
        null_wn_toast.setWnToast("暂无账号");
        null_wn_toast.setWnImage(R.mipmap.icon_empty_data);
        listView.getRefreshableView().addFooterView(vFoot, null, false);
    }

    /**
     * Opens a full-width sort popup under the anchor, dims the window to 0.8 alpha and flips the
     * arrow on the sort label up. Dismissing restores the down arrow and full alpha.
     */
    private void showSortWindow(View v) {
        popupWindow = new PopupWindow();
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View conentView = layoutInflater.inflate(R.layout.pop_media_account, null);
        initShareView(conentView, popupWindow);
        getWindowManager().getDefaultDisplay().getHeight();
        int w = getWindowManager().getDefaultDisplay().getWidth();
        popupWindow.setContentView(conentView);
        popupWindow.setWidth(w);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);//使PopupWindow可点击，必须设置setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        getWindow().setAttributes(params);
        ViewToolUtils.showTextViewDrawable(this, tvShaixuanRequire, 0, R.mipmap.ic_up_arrow);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // alpha changes on the shared params object at once but reaches the window only
                // when the delayed runnable reapplies the params 200 ms later.
                params.alpha = 1f;
                ViewToolUtils.showTextViewDrawable(ListMediaAccountActivity.this, tvShaixuanRequire, 0, R.mipmap.ic_down_arrow);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setAttributes(params);
                    }
                }, 200);

            }
        });
        // The popup is shifted right by the anchor's layout-params width and up by 1 pixel.
        popupWindow.showAsDropDown(v, v.getLayoutParams().width, -1);

    }

    /**
     * Collects the popup's six option views in an order that matches orderList. The option whose
     * text equals the current sort label gets the accent color and a check drawable, and the rest
     * are reset.
     */
    private void initShareView(View conentView, final PopupWindow popupWindow) {
        final List<TextView> list = new ArrayList<>();
        TextView tv1 = (TextView) conentView.findViewById(R.id.tv_category_1);
        list.add(tv1);
        TextView tv2 = (TextView) conentView.findViewById(R.id.tv_category_2);
        list.add(tv2);
        TextView tv3 = (TextView) conentView.findViewById(R.id.tv_category_3);
        list.add(tv3);
        TextView tv4 = (TextView) conentView.findViewById(R.id.tv_category_4);
        list.add(tv4);
        TextView tv5 = (TextView) conentView.findViewById(R.id.tv_category_5);
        list.add(tv5);
        TextView tv6 = (TextView) conentView.findViewById(R.id.tv_category_6);
        list.add(tv6);

        for (int j = 0; j < list.size(); j++) {
            String s1 = list.get(j).getText().toString();
            String s2 = tvShaixuanRequire.getText().toString();
            if (s1.equals(s2)) {
                ViewToolUtils.showTextViewDrawable(this, list.get(j), 0, R.mipmap.phrase_cate_choose);
                list.get(j).setTextColor(ToolUtil.getResourceColor(ListMediaAccountActivity.this, R.color.gobal_color));
            } else {
                list.get(j).setTextColor(ToolUtil.getResourceColor(ListMediaAccountActivity.this, R.color.history_voice_length));
                list.get(j).setCompoundDrawables(null, null, null, null);
            }
        }


        // index is captured per view so each click handler knows which orderList entry and label
        // it stands for.
        for (int i = 0; i < list.size(); i++) {
            final TextView textView = list.get(i);
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click only acts when sortType differs from the clicked text; otherwise the
                    // popup stays open and nothing reloads.
                    if (!sortType.equals(textView.getText().toString())) {
                        for (int j = 0; j < list.size(); j++) {
                            if (j != index) {
                                list.get(j).setTextColor(ToolUtil.getResourceColor(ListMediaAccountActivity.this, R.color.history_voice_length));
                                list.get(j).setCompoundDrawables(null, null, null, null);
                            }
                        }
                        popupWindow.dismiss();
                        ViewToolUtils.showTextViewDrawable(ListMediaAccountActivity.this, textView, 0, R.mipmap.phrase_cate_choose);
                        textView.setTextColor(ToolUtil.getResourceColor(ListMediaAccountActivity.this, R.color.gobal_color));
                        String cont = "";
                        // Maps the option index to orderList and to the label set on
                        // tvShaixuanRequire. For example, the fifth option (index 4) sets
                        // orderList[4], "sex_male-desc", as the order. Any other index leaves cont
                        // empty.
                        switch (index) {
                            case 0:
                                sortType = orderList[0];
                                cont = "30日首条平均阅读由高到低";
                                break;
                            case 1:
                                sortType = orderList[1];
                                cont = "30日2-8条平均阅读由高到低";
                                break;
                            case 2:
                                sortType = orderList[2];
                                cont = "30日发文次数由高到低";
                                break;
                            case 3:
                                sortType = orderList[3];
                                cont = "30日发文篇数由高到低";
                                break;
                            case 4:
                                sortType = orderList[4];
                                cont = "男粉比例由高到低";
                                break;
                            case 5:
                                sortType = orderList[5];
                                cont = "女粉比例由高到低";
                                break;
                            default:
                                break;
                        }
                        tvShaixuanRequire.setText(cont);

                        // A new sort order restarts from the first page and shows the indicator,
                        // because isFirst is true.
                        page = 1;
                        requireEntity.setOrder(sortType);
                        loadData(true);


                    }
                }
            });

        }
    }

    /**
     * The badge opens the selected-accounts screen, and the sort bar opens the popup anchored to
     * itself.
     */
    @OnClick({R.id.rl_arc_mix, R.id.rl_shaixuan})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_arc_mix:
                Intent intent = new Intent(this, SelectedMediaAccountsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_shaixuan:
                showSortWindow(view);
                break;

        }
    }

    /**
     * Decides how to leave. If the selection is unchanged, it just finishes. If it changed and
     * there was an earlier selection, it finishes with RESULT_OK when the table is now empty;
     * otherwise it asks for confirmation, and confirming restores oldList. If it changed and there
     * was no earlier selection, a non-empty table needs confirmation and is cleared. If the query
     * throws, the screen stays open.
     */
    private void finishCleanAccount() {
        try {
            final List<MediaAccountEntity> list = DBHelper.getHelper(ListMediaAccountActivity.this).getMediaAccountEntityDao().queryForAll();
            if (hasChanged ==1) {
                if (oldList.size() > 0) {
                    if (list.size() == 0) {
                        setResult(RESULT_OK);
                        finish();
                    } else {

                        dialogUtil.showNotice(this, "确定", "请先至选号车中确定选号，直接返回则不保留刚才的操作", new dialogUtil.Callback() {
                            @Override
                            public void exec() throws IOException {
                                //之前有值，则恢复为原来的选号
                                try {
                                    // The current rows are deleted before oldList is recreated, so
                                    // the table ends up holding exactly the earlier selection
                                    // without clashing with rows it shares.
                                    DBHelper.getHelper(ListMediaAccountActivity.this).getMediaAccountEntityDao().delete(list);
                                    DBHelper.getHelper(ListMediaAccountActivity.this).getMediaAccountEntityDao().create(oldList);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                finish();
                            }
                        });
                    }

                } else {
                    if (list != null && list.size() > 0) {
                        dialogUtil.showNotice(this, "确定", "请先至选号车中确定选号，直接返回将清空选号车", new dialogUtil.Callback() {
                            @Override
                            public void exec() throws IOException {
                                //之前无值，则直接清空
                                try {
                                    if (list != null && list.size() > 0)
                                        DBHelper.getHelper(ListMediaAccountActivity.this).getMediaAccountEntityDao().delete(list);

                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }

                                // finish runs only from the dialog callback, so backing out of the
                                // dialog keeps the screen open with the table untouched.
                                finish();
                            }
                        });

                    } else
                        finish();
                }

            } else
                finish();


        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first press of a held back key; the event is
        // consumed so finishCleanAccount alone decides whether to close.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishCleanAccount();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge on return, since other screens such as the selected-accounts screen
        // can change the table.
        showAcountNums();
        if (adapter != null) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is the search icon handled in onOptionsItemSelected; its title is empty, so
        // only the icon shows.
        menu.add(0, 10, 0, "").setIcon(R.mipmap.icon_arc_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishCleanAccount();
                break;
            case 10:
                // The search screen opens only when the current results are non-empty.
                if (data.size() > 0) {
                    Intent siftIntent = new Intent(this, SiftRequirementActivity.class);
                    startActivity(siftIntent);
                }
                break;
        }
        return true;
    }
}
