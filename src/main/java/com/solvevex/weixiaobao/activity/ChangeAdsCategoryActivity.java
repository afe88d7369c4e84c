/*
 * Lets the user pick which ad categories are allowed and how ads are inserted, then returns the
 * choice to the caller or saves it for the account. loadPage fetches the offered categories, and
 * only once they are shown does setSelectedAds fetch the saved mode and ids and mark them in the
 * adapter. The mode is kept in insert_ad_mode and changed from a bottom popup. The confirm item
 * packs the adapter's choice into a result Intent. It finishes at once for manual or no ads, or
 * first saves the choice through sureAdsSet for smart mode.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ChangeCopyrightAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.AdsCategory;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAdsCategoryActivity extends BaseActivity {


    /**
     * Looked up with findViewById in onCreate before loadPage runs, since the adapter is attached
     * to it later.
     */
    private ListView listView;
    /**
     * Every category the account offers, filled by loadPage's callback. setSelectedAds compares
     * its size with chooseAdsList to decide the select-all state.
     */
    private ArrayList<AdsCategory> list;
    private ChangeCopyrightAdapter mAdapter;
    /**
     * Category ids as strings. First filled from the saved settings, then replaced by the
     * adapter's selection when confirm is pressed.
     */
    private ArrayList<String> chooseAdsList = new ArrayList<>();
    @Bind(R.id.tv_ads_mode)
    TextView tvAdsMode;
    @Bind(R.id.ll_all_ads)
    LinearLayout llAllAds;
    @Bind(R.id.iv_item_fans_check)
    ImageView ivItemFansCheck;
    /**
     * Set in loadPage. setSelectedAds and sureAdsSet reuse its cookie and token, so loadPage must
     * run first.
     */
    private Account curAccount;

    /**
     * 0 means no ads, 1 manual insertion and 2 smart insertion, matching the labels in
     * setSelectedAds and in the popup.
     */
    private int insert_ad_mode;

    PopupWindow window;

    /**
     * Empty unless the caller passes a one_list extra. A non-empty value forces manual mode when
     * the settings load and requires a confirmation before saving smart mode.
     */
    private String one_list = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_copyright_stat);
        ButterKnife.bind(this);
        listView = (ListView) findViewById(R.id.lv_help);
        loadPage();
        // This is read after loadPage starts but is still in time: the code that uses it is posted
        // to the main thread and cannot run until onCreate returns.
        if (getIntent().hasExtra("one_list")) {
            one_list = getIntent().getStringExtra("one_list");
        }
        // Registered here and unregistered in onDestroy. The receiver uses ivItemFansCheck, so it
        // relies on the binding done above.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CHOOSE_ADS");
        registerReceiver(mBroadcastReceiver, filter);
    }

    private void loadPage() {
        curAccount = WebchatComponent.getCurrentAccountInfo();
        final Gson gson = new Gson();
        // The callback turns each element of category_list into an AdsCategory with Gson, then
        // switches to the main thread to show the list.
        MPWeixinUtil.getAgreetmentAdAction(curAccount.getCookie(), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // Without category_list nothing more happens: list stays unset and no adapter
                    // is created.
                    if (jsonObject.has("category_list")) {
                        JSONArray array = jsonObject.getJSONArray("category_list");
                        list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            AdsCategory category = gson.fromJson(obj.toString(), AdsCategory.class);
                            list.add(category);
                        }
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // With at least one category, the saved selection is loaded next.
                                // With none, a notice says the account has no ad slots, and its
                                // callback finishes the activity.
                                if (list.size() > 0) {
                                    mAdapter = new ChangeCopyrightAdapter(list, ChangeAdsCategoryActivity.this);
                                    listView.setAdapter(mAdapter);
                                    // Called only after mAdapter exists, because its callback
                                    // calls mAdapter.setChoosed.
                                    setSelectedAds(curAccount);
                                } else {
                                    ShowTipsDialog.showNotice(ChangeAdsCategoryActivity.this, "提示", "该公众号暂未开通广告位", new ShowTipsDialog.Callback() {
                                        @Override
                                        public void exec() throws IOException {
                                            finish();
                                        }
                                    });
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void setSelectedAds(Account curAccount) {
        MPWeixinUtil.getAdsSettingAction(curAccount.getCookie(), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.has("advert_setting")) {
                        JSONObject object = jsonObject.getJSONObject("advert_setting");
                        // A missing insert_ad_mode counts as 0, no ads.
                        insert_ad_mode = object.has("insert_ad_mode") ? object.getInt("insert_ad_mode") : 0;
                        if (object.has("categories_list")) {
                            JSONArray array = object.getJSONArray("categories_list");
                            for (int i = 0; i < array.length(); i++) {
                                // Ids arrive as ints and are stored as strings to match the
                                // adapter's choices; for example [3, 7] adds "3" and "7".
                                chooseAdsList.add("" + array.getInt(i));
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Without one_list, the saved mode picks the label: 0 gives no
                                // ads, 1 gives manual, and any other value gives smart. With
                                // one_list, the mode is forced to 1 whatever was saved.
                                if ("".equals(one_list)) {
                                    if (insert_ad_mode == 0) {
                                        tvAdsMode.setText("不插入广告");
                                    } else if (insert_ad_mode == 1) {
                                        tvAdsMode.setText("手动插入");
                                    } else {
                                        tvAdsMode.setText("智能插入");
                                    }
                                } else {
                                    insert_ad_mode = 1;
                                    tvAdsMode.setText("手动插入");
                                }

                                // This is only a size check. With 5 categories offered and 5
                                // saved, the select-all icon is shown as checked.
                                if (list.size() == chooseAdsList.size()) {
                                    isSelectAll = true;
                                    ivItemFansCheck.setImageResource(R.mipmap.mass_voice_selected);
                                }
                                mAdapter.setChoosed(chooseAdsList);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the confirm item with id 10. onOptionsItemSelected treats every id other than home
        // as this confirm action.
        menu.add(0, 10, 0, "确定").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS
        );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Return value: true for home, false when nothing is chosen, otherwise the superclass
        // result.
        boolean flag = true;
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {//确定
            // Without an adapter, because the categories have not loaded, the choice is empty and
            // the toast below asks the user to pick a category.
            chooseAdsList = mAdapter == null ? new ArrayList<String>() : mAdapter.getChoosed();
            if (chooseAdsList.size() == 0) {
                ToastUtils.showToast(this, "请选择广告类目");
                flag = false;
            } else {
                // Builds two forms of the same ids: a pipe-joined string for manual mode and a
                // JSON array for the server and the result. For example, "3" and "7" give 3|7 and
                // ["3","7"].
                StringBuilder shippingValues = new StringBuilder();
                final JSONArray array = new JSONArray();
                for (String shippingValue : chooseAdsList) {
                    shippingValues.append(shippingValue).append("|");
                    array.put(shippingValue);
                }
                final Intent intent = new Intent();
                // The list is not empty here, so the builder always ends with a pipe, and
                // substring drops it.
                String content = shippingValues.length() == 0 ? "" : shippingValues.substring(0, shippingValues.length() - 1);
                intent.putExtra("categories_list", array.toString());
                intent.putExtra("insert_ad_mode", insert_ad_mode);
                // Smart mode saves the setting through sureAdsSet, which finishes only on success.
                // The result is set before the request so it is already in place at that point.
                if (insert_ad_mode == 2) {
                    // When the caller passed one_list, the user must confirm that switching clears
                    // the other inserted ads. Cancelling keeps the screen open and sends nothing.
                    if (!"".equals(one_list)) {
                        ConfirmAlertDialog.showNotice(this, "提示",
                                "切换将会清空已插入的其他广告，确定修改？", "确定", "取消", new ConfirmAlertDialog.SureCallback() {
                                    @Override
                                    public void exec() throws Exception {
                                        intent.putExtra("clear", 0);
                                        setResult(Activity.RESULT_OK, intent);
                                        sureAdsSet(array.toString());
                                    }
                                }, new ConfirmAlertDialog.CancleCallback() {
                                    @Override
                                    public void exec() throws Exception {

                                    }
                                });
                    } else {
                        setResult(Activity.RESULT_OK, intent);
                        sureAdsSet(array.toString());
                    }


                } else if (insert_ad_mode == 1) {//手动插入
                    // A two_ad extra from the caller blocks manual mode with a toast saying each
                    // article can hold only two ad cards, and the screen stays open.
                    if (getIntent().hasExtra("two_ad")) {
                        ToastUtils.showToast(this, "每篇图文只可插入两个广告卡片");
                        return false;
                    }
                    // Manual mode makes no server call. The caller gets the pipe-joined ids and
                    // its own one_list back.
                    intent.putExtra("list", content);
                    intent.putExtra("one_list", one_list);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {//不插入广告
                    // Mode 0 returns a clear flag together with the ids and the mode, without a
                    // server call.
                    intent.putExtra("clear", 0);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                flag = super.onOptionsItemSelected(item);
            }
        }
        return flag;
    }

    /**
     * Sends the mode and the JSON id array. The loading view is hidden on success, on failure
     * and on a JSON parse error.
     */
    private void sureAdsSet(String values) {
        showLoading(this);
        // The mode is sent as a decimal string, and values is the JSON array text built in
        // onOptionsItemSelected.
        MPWeixinUtil.setAdsAction(curAccount.getCookie(), curAccount.getToken(), "" + insert_ad_mode, values, new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    DealNetResponse.dealWeixinResponse(ChangeAdsCategoryActivity.this, jsonObject, "", new DealNetResponse.SucceedCallback() {
                        @Override
                        public void exec() throws JSONException {
                            // Finishing only here means that after a failure the screen stays
                            // open, and the result set earlier is not delivered until it does
                            // finish.
                            hideLoading();
                            finish();
                        }
                    }, new DealNetResponse.FailureCallback() {
                        @Override
                        public void exec() {
                            hideLoading();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            }
        });
    }


    @OnClick({R.id.tv_ads_mode, R.id.ll_all_ads})
    public void onClick(View view) {
        // The mode label opens the bottom popup. The select-all row flips isSelectAll, swaps the
        // check icon, and tells the adapter to clear or choose every item. The row does nothing
        // until the categories have loaded and mAdapter exists.
        switch (view.getId()) {
            case R.id.tv_ads_mode:
                shareView(initShareView());
                break;
            case R.id.ll_all_ads:
                if (mAdapter != null) {
                    if (isSelectAll) {
                        isSelectAll = false;
                        ivItemFansCheck.setImageResource(R.mipmap.mass_voice_not_selected);
                        mAdapter.clearAll();
                    } else {
                        isSelectAll = true;
                        ivItemFansCheck.setImageResource(R.mipmap.mass_voice_selected);
                        mAdapter.choosedAll();
                    }
                }

                break;
        }
    }

    private void shareView(View view) {
        // The popup is full width with content height and sits at the bottom of the window that
        // holds sv_me.
        window = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setAnimationStyle(R.style.popwindow_anim_style);
        // 设置菜单显示的位置
        // Location.
        window.showAtLocation((View) findViewById(R.id.sv_me),
                Gravity.BOTTOM, 0, 0);
        final WindowManager.LayoutParams params;
        params = getWindow().getAttributes();
        // params is the window's own attributes object. The same instance is set to 0.8 here and
        // to 1.0 on dismiss, and each delayed setAttributes applies whatever alpha it holds when
        // it runs.
        params.alpha = 0.8f;

        // Dim the background after a short delay.
        Handler handler = new Handler();
        // Runs after 500 ms. If the popup was dismissed sooner, alpha is already back to 1.0, so
        // the screen is not left dimmed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().setAttributes(params);
            }
        }, 500);
        // When the PopupWindow closes, the changes to the background
        // are restored.

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1.0f;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setAttributes(params);
                    }
                }, 200);
            }
        });
    }

    /**
     * Inflates the mode picker. Each of the three options sets insert_ad_mode (2 smart, 1 manual,
     * 0 none) and the label, but dismisses only when the mode actually changes, so tapping the
     * current mode leaves the popup open. The listeners use the window field, which shareView
     * assigns right after this returns and before any tap can arrive.
     */
    private View initShareView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View shareView = inflater.inflate(R.layout.pop_ads, null);
        shareView.findViewById(R.id.tv_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (insert_ad_mode != 2) {
                    insert_ad_mode = 2;
                    tvAdsMode.setText("智能插入");
                    window.dismiss();
                }

            }
        });
        shareView.findViewById(R.id.tv_reprint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (insert_ad_mode != 1) {
                    insert_ad_mode = 1;
                    tvAdsMode.setText("手动插入");
                    window.dismiss();
                }
            }
        });
        shareView.findViewById(R.id.tv_no_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (insert_ad_mode != 0) {
                    insert_ad_mode = 0;
                    tvAdsMode.setText("不插入广告");
                    window.dismiss();
                }
            }
        });
        shareView.findViewById(R.id.tv_share_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        return shareView;
    }

    MyBroadcastReceiver mBroadcastReceiver;
    /**
     * Flipped by the select-all row, set by setSelectedAds when the saved count equals the offered
     * count, and cleared by the CHOOSE_ADS broadcast.
     */
    boolean isSelectAll = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Any broadcast with action CHOOSE_ADS clears the select-all flag and icon, but leaves the
     * adapter's choices as they are.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CHOOSE_ADS".equals(action)) {
                isSelectAll = false;
                ivItemFansCheck.setImageResource(R.mipmap.mass_voice_not_selected);
            }
        }
    }
}
