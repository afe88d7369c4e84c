/*
 * Lets the user pick images from the current account's WeChat media library and hands their CDN
 * URLs and file ids back to the caller. Pages of 24 images are fetched for the selected group and
 * appended to a grid adapter on the main thread, and scrolling to the last cell requests the next
 * page. The group list is taken from the first successful response and fills the group-picker
 * dialog, where choosing a group restarts paging at page 1. A "SELECT_IMAGE_COUNT" broadcast
 * updates the confirm label, and the launching intent is reused as the result intent.
 */
package com.solvevex.weixiaobao.func.mass;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.SelectWeixinPictureAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.WeixinPicture;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微信图片活动
 *
 *
 */
public class WechatImageActivity extends BaseActivity {
    private GridView gridView;
    private Intent it;
    /**
     * Page size, also used for the offset: page 3 starts at begin = (3 - 1) * 24 = 48.
     */
    private int count = 24;
    /**
     * Updated by onScroll and compared with the adapter's last position when scrolling stops.
     */
    private int lastItemIndex;
    private SelectWeixinPictureAdapter mAdapter;
    private List<WeixinPicture> data;
    /**
     * One-based; resetData sets it back to 1 before loading.
     */
    private int page; // 请求页数
    private boolean loading;
    private boolean noMore;
    private Gson gson;
    private TextView mChooseDir;
    private TextView mImageCount;
    /**
     * Only assigned while null, so it holds the groups from the first successful response and is
     * never refreshed after that.
     */
    private JSONArray groupList;
    /**
     * Sent as group_id on every page request, and compared with each group's id to pre-check its
     * radio button.
     */
    private String selectedGroupId = "1";
    /**
     * True whenever the launching intent has a "single" extra, whatever its value; it is passed to
     * each new adapter.
     */
    private boolean single = false;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        // The listeners attached here use mAdapter, which is first created when onResume calls
        // resetData and loadImages asks for page 1.
        initView();
        setView();

        it = getIntent();
        // Read before onResume runs, so the first adapter already gets the right flag.
        single = it.hasExtra("single");
        gson = new Gson();

        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SELECT_IMAGE_COUNT");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        gridView = (GridView) findViewById(R.id.id_gridView);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImageCount = (TextView) findViewById(R.id.id_total_count);
        // Placeholder label until a group is picked in showGroups.
        mChooseDir.setText("未分组");
    }

    /**
     * 设置事件
     */
    private void setView() {
        // The count label also serves as the confirm button.
        mImageCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确定
                if (mAdapter != null && mAdapter.getSelectedImages().size() > 0) {
                    List<String> cdnurls = mAdapter.getSelectedImages();
                    List<String> fileIds = mAdapter.getFileIds();
                    // The casts require the adapter to return ArrayList instances; otherwise a
                    // ClassCastException is thrown. The original extras of the launching intent go
                    // back along with "cdn_url" and "file_id".
                    it.putStringArrayListExtra("cdn_url", (ArrayList<String>) cdnurls);
                    it.putStringArrayListExtra("file_id", (ArrayList<String>) fileIds);
                    setResult(RESULT_OK, it);
                    finish();
                } else {
                    // With nothing selected the activity stays open and only shows a toast.
                    ToastUtils.showToast(WechatImageActivity.this, "请选择要添加的图片~");
                }
            }
        });
        mChooseDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroups();
            }
        });
        /**
         * 添加滚动事件，用于滚动到底部自动加载更多
         */
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when scrolling stops with the last item in view. Example:
                // with 24 items (positions 0 to 23), first visible 16 plus 8 visible gives
                // lastItemIndex 23 = getCount() - 1, so page becomes 2 and the request uses begin
                // 24.
                if (scrollState == SCROLL_STATE_IDLE && lastItemIndex == mAdapter.getCount() - 1 && !loading && !noMore) {
                    page++;
                    loadImages(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position of the last visible cell, derived from the first visible position and
                // the number of visible cells.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    private void showGroups() {
        // The dialog cannot open until a successful page request has filled groupList.
        if (groupList == null || groupList.length() == 0)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View noticeView = getLayoutInflater().inflate(R.layout.dialog_image_groups, null);
        RadioGroup radioGroup = (RadioGroup) noticeView.findViewById(R.id.radioGroup);
        // A JSON error stops the loop; buttons added before it stay in the dialog.
        try {
            for (int i = 0; i < groupList.length(); i++) {
                JSONObject groupRow = groupList.getJSONObject(i);
                RadioButton groupButton = new RadioButton(WechatImageActivity.this);
                groupButton.setPadding(80, 0, 0, 0);
                groupButton.setText(groupRow.getString("name"));
                String id = groupRow.getString("id");
                // The tag carries the group id, which the change listener reads back.
                groupButton.setTag(id);
                if (id.equals(selectedGroupId)) {
                    // This runs before the change listener is attached, so pre-checking the
                    // current group does not trigger a reload.
                    groupButton.setChecked(true);
                }
                groupButton.setTextSize(18.0f);
                radioGroup.addView(groupButton, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception ex) {
        }
        builder.setView(noticeView);
        // The dialog is built before the listener is set so that the listener can dismiss it.
        final AlertDialog alertDialog = builder.create();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking a group shows its name, stores its id, closes the dialog and reloads
                // from page 1 with the new group_id.
                RadioButton checkedButton = (RadioButton) group.findViewById(checkedId);
                mChooseDir.setText(checkedButton.getText().toString());
                selectedGroupId = (String)checkedButton.getTag();
                alertDialog.dismiss();
                resetData();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs on first start and on every return to the foreground, so the grid is rebuilt and
        // any earlier selection is lost.
        resetData();
        // Page tracking paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("FM_CWXSCKXZ");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd("FM_CWXSCKXZ");
        MobclickAgent.onPause(this);
    }

    /**
     * 重置数据
     */
    public void resetData() {
        // Restarts at page 1, detaches the grid's adapter and shows the confirm label in its
        // disabled color; loadImages then installs a new empty adapter.
        page = 1;
        noMore = false;
        gridView.setAdapter(null);
        mImageCount.setTextColor(ToolUtil.getResourceColor(this, R.color.color_button_not));
        mImageCount.setText("确定");
        loadImages(page);
    }

    /**
     * 加载图库
     */
    private void loadImages(final int page) {
        // With no current account nothing is requested and the grid stays as it is.
        final Account account = WebchatComponent.getCurrentAccountInfo();
        if (account != null) {
            loading = true;
            final LoadingDialog dialog = new LoadingDialog(WechatImageActivity.this);
            // Only page 1 shows the indicator and replaces the adapter; later pages append to the
            // existing one.
            if (page == 1) {
                dialog.showIndicator();
                mAdapter = new SelectWeixinPictureAdapter(WechatImageActivity.this, new ArrayList<WeixinPicture>(), R.layout.grid_item, single);
                gridView.setAdapter(mAdapter);
            }
            final SelectWeixinPictureAdapter adapter = mAdapter;
            WechatRequest wechatRequest = new WechatRequest(
                    "https://mp.weixin.qq.com/cgi-bin/filepage?type=2&t=media/img_list&lang=zh_CN", account);
            // Offset in items, not pages: page 2 gives begin 24 with count 24.
            wechatRequest.setQuery("begin", String.valueOf((page - 1) * count));
            wechatRequest.setQuery("count", String.valueOf(count));
            wechatRequest.setQuery("group_id", selectedGroupId);
            wechatRequest.setQuery("token", account.getToken());
            wechatRequest.setQuery("f", "json");
            // The response is parsed here, and all grid changes are posted to the main looper.
            WechatRequestComponent.call(WechatImageActivity.this, wechatRequest, new WechatRequestComponent.Callback() {

                @Override
                public void exec(String reponseStr) throws IOException {
                    try {
                        JSONObject resp = new JSONObject(reponseStr);
                        // Only a ret of 0 is processed; any other response leaves the grid
                        // unchanged.
                        if (resp.getJSONObject("base_resp").getInt("ret") == 0) {
                            JSONObject pageInfo = resp.getJSONObject("page_info");
                            final JSONArray items = pageInfo.getJSONArray("file_item");
                            if (groupList == null) {
                                // Cached on the first success; later responses, even for other
                                // groups, do not replace it.
                                groupList = pageInfo.getJSONObject("file_group_list").getJSONArray("file_group");
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    try {
                                        // An empty page appends nothing to the adapter.
                                        if (items.length() == 0) {
                                            if (page == 1) {
                                                dialog.hideIndicator();
                                            }
                                            if (adapter == mAdapter) {
                                                loading = false;
                                                noMore = true;
                                            }
                                        } else {
                                            if (page == 1) {
                                                dialog.hideIndicator();
                                            }
                                            if (adapter != mAdapter) {
                                                return;
                                            }
                                            loading = false;
                                            // Each item's JSON is mapped to a WeixinPicture with
                                            // Gson, and the whole batch is appended in one call.
                                            data = new ArrayList<WeixinPicture>();
                                            for (int i = 0; i < items.length(); i++) {
                                                WeixinPicture weixinPicture = gson.fromJson(items.getJSONObject(i).toString(),
                                                        WeixinPicture.class);
                                                data.add(weixinPicture);
                                            }
                                            mAdapter.addData(data);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    if (page == 1) {
                                        dialog.hideIndicator();
                                    }
                                    if (adapter == mAdapter) {
                                        loading = false;
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the activity without setting a result.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        // Every item counts as handled, including unknown ids.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Turns the selection count from the broadcast into the confirm label. A count of 3 gives
     * "（3）确定" in the highlight color; 0 or a missing extra gives the plain label in the disabled
     * color.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SELECT_IMAGE_COUNT".equals(intent.getAction())) {
                // A missing "count" extra defaults to 0, which counts as nothing selected.
                int count = intent.getIntExtra("count", 0);
                if (count > 0) {
                    mImageCount.setTextColor(ToolUtil.getResourceColor(WechatImageActivity.this, R.color.gobal_color));
                    mImageCount.setText("（" + count + "）确定");
                } else {
                    mImageCount.setTextColor(ToolUtil.getResourceColor(WechatImageActivity.this, R.color.color_button_not));
                    mImageCount.setText("确定");
                }
            }
        }
    }
}
