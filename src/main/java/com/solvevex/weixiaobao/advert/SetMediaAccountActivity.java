/*
 * Shows a paged, pull-to-refresh list of media accounts that match a filter passed in through the
 * intent, and lets the user re-sort it from a popup of six orders. onCreate binds views, sets up
 * the refresh listeners and the empty-list footer, then requests page 1. loadData sends the filter
 * fields and page to the HTTP component, parses the response's data array into entities and hands
 * them to loadFinish, which replaces or appends adapter rows. The page field is shared by the
 * refresh listeners, the sort popup and the network callbacks, and each sets it before calling
 * loadData. A broadcast receiver updates the stored-account badge or closes the screen, and
 * onResume re-reads that badge count from the local database.
 */
package com.solvevex.weixiaobao.advert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置广告-筛选公众号
 */
public class SetMediaAccountActivity extends BaseActivity {

    //无内容提示
    WnToastView null_wn_toast;
    /**
     * These six fields are assigned directly by the generated binder, so they must stay
     * non-private and keep these names.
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
     * Inflated once in initFootView and attached to the list only when page 1 comes back empty.
     */
    View vFoot;
    /**
     * Page number sent with each request; 1 means a fresh query that replaces the list, and
     * pull-up advances it by one before loading, and a failed load of a later page steps it back.
     */
    int page = 1;
    MediaAccountsAdapter adapter;
    /**
     * Running collection of every loaded entity: replaced by a new list whenever page 1 is
     * requested, then extended with each successful page.
     */
    List<MediaAccountEntity> data;
    String sortType = "";//当前排序字段，取自orderList
    /**
     * Position j matches the j-th option in the sort popup; the chosen value is stored as the
     * filter's order and sent with every request.
     */
    String[] orderList = {"idx1_read_num_avg-desc", "avg_read_num_non_top-desc", "count_push_latest_30-desc",
            "count_article_latest_30-desc", "sex_male-desc", "sex_female-desc"};

    private Gson gson;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_media_account);
        ButterKnife.bind(this);
        gson = new Gson();
        // Without a "data" extra, a filter with all nine fields empty is built, so the getters
        // that loadData calls always have an entity to read.
        if (getIntent().hasExtra("data")) {
            requireEntity = (MediaAccountRequireEntity) getIntent().getSerializableExtra("data");
        } else {
            requireEntity = new MediaAccountRequireEntity("", "", "", "", "", "", "", "", "");
        }

        // Listeners and footer are set up before the first load, because loadFinish may attach the
        // footer when page 1 is empty.
        pulltoRefresh();
        initFootView();
        adapter = new MediaAccountsAdapter(this);
        listView.setAdapter(adapter);
        loadData(true);

        //注册广播
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ADD_MEDIA_ACCOUNT");
        intentFilter.addAction("SURE_SELECT_ACCOUNT");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }


    //显示添加过的账号数量
    private void showAcountNums() {
        try {
            // The badge counts every locally stored account row, not the rows on screen; a
            // database error is only printed and leaves the badge as it was.
            List<MediaAccountEntity> mediaAccountEntities = DBHelper.getHelper(this).getMediaAccountEntityDao().queryForAll();
            if (mediaAccountEntities.size() > 0) {
                rlArcMix.setVisibility(View.VISIBLE);
                int nums = mediaAccountEntities.size();
                String strNums = nums + "";
                // Caps the badge text: 150 stored rows show "99+", 7 show "7".
                if (nums > 99) {
                    strNums = "99+";
                }
                tvArcMix.setText(strNums);
            } else {
                rlArcMix.setVisibility(View.GONE);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    MediaAccountRequireEntity requireEntity;

    private void loadData(boolean isFirst) {
        // A new dialog is made on every call; only a first load of page 1 shows it, but both
        // callbacks hide it.
        final LoadingDialog dialog = new LoadingDialog(this);
        if (page == 1) {
            if (isFirst) {
                dialog.showIndicator();
            }
            // Page 1 starts a fresh collection and turns both pull directions back on, undoing a
            // DISABLED or PULL_FROM_START mode that loadFinish set after an earlier empty result.
            data = new ArrayList<>();
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        try {
            // Every filter field and the current order are sent with page; the result arrives
            // later through the callback.
            WxbHttpComponent.getInstance().getAllAdsmediaAction(page, requireEntity.getIs_weixin_verify(), requireEntity.getKeyword(),
                    requireEntity.getFans_nums(), requireEntity.getMale_percent(), requireEntity.getFemale_percent(),
                    requireEntity.getProvince(), requireEntity.getCity(), requireEntity.getCategory(),
                    requireEntity.getOrder(), new WxbHttpComponent.HttpCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                // The body is read once into a JSONObject; a body that is not JSON
                                // is only printed, and neither callback below runs.
                                final JSONObject jsonObject = new JSONObject(response.body().string());
                                // The parsed object goes to dealWxbResponse together with a
                                // success callback and a failure callback.
                                DealNetResponse.dealWxbResponse(SetMediaAccountActivity.this, jsonObject, "",
                                        new DealNetResponse.SucceedCallback() {
                                            @Override
                                            public void exec() {
                                                try {
                                                    dialog.hideIndicator();
                                                    List<MediaAccountEntity> list = new ArrayList<MediaAccountEntity>();
                                                    // 解析json串
                                                    if (jsonObject.has("data")) {
                                                        JSONArray statistic = jsonObject.getJSONArray("data");

                                                        for (int i = 0; i < statistic.length(); i++) {
                                                            JSONObject jsonObject = statistic.getJSONObject(i);
                                                            // Each element is turned back into a string and
                                                            // parsed by Gson, so the entity's fields must match
                                                            // the element's keys.
                                                            MediaAccountEntity mediaAccount = gson.fromJson(String.valueOf(jsonObject), MediaAccountEntity.class);
                                                            list.add(mediaAccount);
                                                        }
                                                        data.addAll(list);
                                                    }

                                                    // loadFinish receives only this page's items, while
                                                    // data holds the running total.
                                                    loadFinish(list);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new DealNetResponse.FailureCallback() {
                                            @Override
                                            public void exec() {
                                                // Failure also ends the pull indicator, so the list
                                                // can be pulled again.
                                                dialog.hideIndicator();
                                                listView.onRefreshComplete();
                                                // A failed pull-up steps back so the next one asks for the same page.
                                                if (page > 1) {
                                                    page--;
                                                }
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

    private void loadFinish(List<MediaAccountEntity> list) {
        listView.onRefreshComplete();
        if (list.size() > 0) {
            rlShaixuan.setVisibility(View.VISIBLE);
            // With items, page 1 clears the adapter first, so a refresh or a new sort replaces the
            // rows; later pages append.
            if (page == 1) {
                adapter.clean();
            }
            adapter.addItem(list);
        } else {
            // An empty first page hides the sort bar, shows the empty footer and turns pulling
            // off; an empty later page allows only pull-down. For example, if page 3 returns
            // nothing, the rows from pages 1 and 2 stay and a toast says there are no more
            // accounts.
            if (page == 1) {
                rlShaixuan.setVisibility(View.GONE);
                addFootorData();
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                ToastUtils.showToast(this, "暂无更多账号");
            }
        }
    }

    /**
     * 列表下拉刷新、上拉加载更多
     */
    private void pulltoRefresh() {
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 1, which makes loadFinish replace the rows.
                page = 1;
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up advances before loading: after pages 1 and 2 are shown, page becomes 3
                // and then the request is sent.
                page++;
                loadData(false);

            }
        });
    }

    private void initFootView() {
        // Inflated without a parent, so the footer stays detached until addFootorData adds it.
        vFoot = LayoutInflater.from(this).inflate(R.layout.list_null_hint, null);
        null_wn_toast = (WnToastView) vFoot.findViewById(R.id.hint_null_wn_toast);
    }

    public void addFootorData() {
        null_wn_toast.setWnToast("暂无账号");
        null_wn_toast.setWnImage(R.mipmap.icon_empty_data);
        // Added as a non-selectable footer with no data object.
        listView.getRefreshableView().addFooterView(vFoot, null, false);
    }

    /**
     * 弹出排序窗口
     *
     * @param view 弹窗的锚点视图
     */
    private void showSortWindow(View view) {
        popupWindow = new PopupWindow();
        View conentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_media_account, null);
        initShareView(conentView, popupWindow);
        int h = getWindowManager().getDefaultDisplay().getHeight();
        // The display width makes the popup span the full screen width.
        int w = getWindowManager().getDefaultDisplay().getWidth();


        popupWindow.setContentView(conentView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        popupWindow.setWidth(w);
        // 设置SelectPicPopupWindow弹出窗体的高
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击

        popupWindow.setFocusable(true);
        // Focusable and outside-touchable with a background set below, so a tap outside the popup
        // or Back dismisses it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
        // Dims the activity window to 80% while the popup is open; the same params object is set
        // back to full alpha on dismiss.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        SetMediaAccountActivity.this.getWindow().setAttributes(params);

        // The arrow points up while the popup is open and is switched back to down in the dismiss
        // listener.
        ViewToolUtils.showTextViewDrawable(SetMediaAccountActivity.this, tvShaixuanRequire, 0, R.mipmap.ic_up_arrow);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1.0f;
                ViewToolUtils.showTextViewDrawable(SetMediaAccountActivity.this, tvShaixuanRequire, 0, R.mipmap.ic_down_arrow);

                // The full-alpha value is stored at once but applied to the window 200 ms after
                // dismissal, through a Handler bound to the current thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SetMediaAccountActivity.this.getWindow().setAttributes(params);
                    }
                }, 200);
            }
        });
        // Anchored below the sort bar and shifted horizontally by its layout-params width; for
        // match_parent or wrap_content that width is a negative constant, not a pixel size.
        popupWindow.showAsDropDown(view, view.getLayoutParams().width, -1);
    }


    private void initShareView(View conentView, final PopupWindow popupWindow) {
        // The six option views are collected in popup order, so each index matches both orderList
        // and the switch below.
        final List<TextView> list = new ArrayList<TextView>();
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

        // Marks the option whose text equals the current sort-bar label with the check icon and
        // highlight color, and clears the icon and color on the rest.
        for (int j = 0; j < list.size(); j++) {
            String s1 = list.get(j).getText().toString();
            String s2 = tvShaixuanRequire.getText().toString();
            if (s1.equals(s2)) {
                ViewToolUtils.showTextViewDrawable(SetMediaAccountActivity.this, list.get(j), 0, R.mipmap.phrase_cate_choose);
                list.get(j).setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
            } else {
                list.get(j).setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_length));
                list.get(j).setCompoundDrawables(null, null, null, null);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            final TextView textView = list.get(i);
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!sortType.equals(textView.getText().toString())) {
                        for (int j = 0; j < list.size(); j++) {
                            if (j != finalI) {
                                list.get(j).setTextColor(ToolUtil.getResourceColor(SetMediaAccountActivity.this, R.color.history_voice_length));
                                list.get(j).setCompoundDrawables(null, null, null, null);
                            }
                        }
                        // Dismissing runs the listener that restores alpha and the down arrow
                        // before the new sort is applied.
                        popupWindow.dismiss();
                        ViewToolUtils.showTextViewDrawable(SetMediaAccountActivity.this, textView, 0, R.mipmap.phrase_cate_choose);
                        textView.setTextColor(ToolUtil.getResourceColor(SetMediaAccountActivity.this, R.color.gobal_color));
                        String cont = "";
                        // The index picks both the order value and the sort-bar label; tapping the
                        // third option, for example, sets orderList[2] and the 30-day
                        // posting-count label.
                        switch (finalI) {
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
                        }
                        tvShaixuanRequire.setText(cont);
                        // Resets to page 1 and stores the order in the filter before reloading,
                        // because loadData reads the order from requireEntity, not from sortType;
                        // the indicator is shown as on a first load.
                        page = 1;
                        requireEntity.setOrder(sortType);
                        loadData(true);
                    }
                }
            });
        }

    }


    /**
     * Sets sortType and the sort-bar label for an option index and colors the given view; an index
     * outside 0 to 5 leaves sortType unchanged and empties the label.
     */
    private void setShaixuanState(TextView textView, int finalI) {

        textView.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        String cont = "";
        switch (finalI) {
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
                cont = "男粉丝由高到低";
                break;
            case 5:
                sortType = orderList[5];
                cont = "女粉丝由高到低";
                break;
            default:
                break;
        }
        tvShaixuanRequire.setText(cont);
    }

    /**
     * Set to 1 when an account-added broadcast arrives.
     */
    private int hasChanged = 0;//是否添加过账号

    /**
     * Reached through the binder's debounced listeners on the two bound containers.
     */
    @OnClick({R.id.rl_shaixuan, R.id.rl_arc_mix})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_shaixuan:
                showSortWindow(view);
                break;
            case R.id.rl_arc_mix:
                // When this screen comes back, onResume re-reads the badge count.
                Intent intent = new Intent(this, SelectedMediaAccountsActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored count each time the screen returns, so accounts added or removed
        // elsewhere appear in the badge.
        showAcountNums();
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An added account refreshes the badge and redraws the rows through the adapter.
            if ("ADD_MEDIA_ACCOUNT".equals(intent.getAction())) {
                hasChanged = 1;
                showAcountNums();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // The second action finishes this activity.
            if ("SURE_SELECT_ACCOUNT".equals(intent.getAction())) {
                finish();
            }
        }
    }

    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(mBroadcastReceiver);
    }
}
