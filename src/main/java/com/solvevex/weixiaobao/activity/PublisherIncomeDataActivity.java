/*
 * Shows a publisher's income figures or, when the launching intent carries a "settle" extra,
 * settlement figures, as two summary amounts plus a paged table of dated rows. onCreate picks the
 * mode and the first window of day offsets, then showData requests that window through
 * MPWeixinUtil. The callback parses the response and posts every view change to the main looper.
 * The first successful response fills the summary, and each non-empty page goes to showTable.
 * Tapping the load text slides the window further back and requests again, gated by the isLoading
 * and hasMore flags that the callbacks and resetLoad maintain.
 */
package com.solvevex.weixiaobao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.ArithUtils;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收入数据页面
 */
public class PublisherIncomeDataActivity extends BaseActivity {

    @Bind(R.id.ll_all_data)
    LinearLayout llAllData;
    @Bind(R.id.tv_data_tip0)
    TextView tvDataTip0;
    @Bind(R.id.tv_add)
    TextView tvAdd;
    @Bind(R.id.tv_all)
    TextView tvAll;
    @Bind(R.id.tv_data_3)
    TextView tvData3;
    @Bind(R.id.tv_data_4)
    TextView tvData4;
    @Bind(R.id.tv_data_tip)
    TextView tvDataTip;
    @Bind(R.id.ll_select_article)
    LinearLayout llSelectArticle;
    @Bind(R.id.tv_data_1)
    TextView tvData1;
    @Bind(R.id.tv_data_2)
    TextView tvData2;
    @Bind(R.id.detail_table)
    TableLayout detailTable;
    @Bind(R.id.tv_load)
    TextView tvLoad;
    /**
     * Current account; its cookie and token are passed with every request in showData.
     */
    private Account account;
    /**
     * begin and end are offsets handed negated to ToolUtil.getOtherDateTime, with begin the larger
     * one. Income mode starts at 15..1 and steps both by 15, so the second page asks for 30..16,
     * with no gap or overlap with the first.
     */
    int begin = 15;
    int end = 1;
    /**
     * Request type passed to MPWeixinUtil: 0 in income mode, 1 in settlement mode.
     */
    int cont_type = 0;
    boolean isIncomeData = true;//true收入数据  false结算数据
    /**
     * Cleared once the first successful response reaches the UI, so the summary amounts and
     * hideLoading are handled only on that pass.
     */
    boolean isFirst = true;
    boolean hasMore = true;//是否有更多数据
    /**
     * True while a page request is pending; taps on the load text are ignored until it settles.
     */
    boolean isLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publisher_income_data);
        ButterKnife.bind(this);
        account = WebchatComponent.getCurrentAccountInfo();
        // Settlement mode relabels the headings, switches cont_type to 1 and widens the first
        // window to 180..1. Later pages step by 180, giving 360..181, then 540..361.
        if(getIntent().hasExtra("settle")){
            isIncomeData = false;
            tvData2.setText("结算金额（元）");
            tvData3.setText("未结算金额");
            tvData4.setText("已结算金额");
            tvDataTip0.setText("结算概况");
            tvDataTip.setText("结算记录");
            cont_type = 1;
            begin = 180;
            setTitle("结算数据");
        }

        // isLoading is already true from its initializer, so taps on the load text are ignored
        // until this first request settles.
        showLoading(this);

        showData(begin, end);

    }

    private void showData(int begin, int end) {
        String begin_date = ToolUtil.getOtherDateTime(-begin);
        String end_date = ToolUtil.getOtherDateTime(-end);
        MPWeixinUtil.isPublisherincomeData(
                account.getCookie(), account.getToken(),
                begin_date, end_date,
                cont_type,
                new MPWeixinUtil.MPWeixinCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        try {
                            final JSONObject ret = new JSONObject(response.body().string());
                            // A non-zero base_resp.ret counts as failure. resetLoad(false) then
                            // only clears isLoading and leaves the loading indicator and load text
                            // as they were.
                            if (ret.getJSONObject("base_resp").getInt("ret") == 0) {
                                final JSONArray income_list;
                                // A missing income_list becomes an empty array, which the UI step
                                // treats as the end of the data.
                                if (ret.has("income_list")) {
                                    income_list = ret.getJSONArray("income_list");
                                } else {
                                    income_list = new JSONArray();
                                }
                                // ret and income_list are final so this runnable can read them on
                                // the main thread after parsing finishes in the callback.
                                new Handler(Looper.getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                isLoading = false;
                                                try {
                                                    if(isFirst) {
                                                        hideLoading();
                                                        int income_all;
                                                        if (ret.has("income_all")) {
                                                            income_all = ret.getInt("income_all");
                                                        } else {
                                                            income_all = 0;
                                                        }
                                                        if (isIncomeData) {
                                                            // Amounts arrive as integers and are passed to
                                                            // ArithUtils.div with divisor 100.0 and scale 2
                                                            // before display; missing keys count as 0.
                                                            tvAll.setText(ArithUtils.div(income_all, 100.0, 2) + "");
                                                            int i;
                                                            if (ret.has("income_yesterday")) {
                                                                i = ret.getInt("income_yesterday");
                                                            } else {
                                                                i = 0;
                                                            }
                                                            tvAdd.setText(ArithUtils.div(i, 100.0, 2) + "");
                                                        } else {
                                                            int withdraw_all = 0;
                                                            if (ret.has("withdraw_all")) {
                                                                withdraw_all = ret.getInt("withdraw_all");
                                                            }
                                                            tvAll.setText(ArithUtils.div(withdraw_all, 100.0, 2) + "");
                                                            // In settlement mode the second figure is derived,
                                                            // not read: income_all 5000 and withdraw_all 3000
                                                            // give 2000 before scaling.
                                                            int i =  income_all - withdraw_all;
                                                            tvAdd.setText(ArithUtils.div(i, 100.0, 2) + "");
                                                        }
                                                    }
                                                    isFirst = false;
                                                    // An empty page ends paging for good: hasMore stays
                                                    // false, and onViewClicked does nothing from then
                                                    // on.
                                                    if (income_list.length() > 0) {
                                                        showTable(income_list);
                                                        tvLoad.setText("点击加载更多数据...");
                                                    } else {
                                                        hasMore = false;
                                                        tvLoad.setText("没有更多数据了~");
                                                    }

                                                } catch (JSONException e) {
                                                    // A bad field here is only logged. isLoading was
                                                    // already cleared at the top of run, so the user can
                                                    // still tap again.
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            } else {
                                resetLoad(false);
                            }
                        } catch (JSONException e) {
                            // An unparseable body or a missing base_resp ends up here and is
                            // handled like a failed request. An IOException from reading the body
                            // is not caught and leaves exec.
                            e.printStackTrace();
                            resetLoad(true);
                        }
                    }
                }, new MPWeixinUtil.MPWeixinNowebCallback() {
                    @Override
                    public void exec() {
                        // A failed request must free the load text too, or later taps stay ignored.
                        resetLoad(true);
                    }
                });
    }

    /**
     * Runs on the main looper and always frees isLoading. Only when failed is true does it also
     * hide the loading indicator and restore the tap-to-load text.
     */
    private void resetLoad(final boolean failed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
                if (failed) {
                    hideLoading();
                    tvLoad.setText("点击加载更多数据...");
                }
            }
        });
    }

    /**
     * Each JSON row becomes a two-cell list, the date and then the income or withdraw amount,
     * handed to ViewToolUtils.showDataForm with its index i within this page. A missing date shows
     * as empty and a missing amount as a scaled 0. Any exception abandons the rest of the page
     * without a message.
     */
    private void showTable(JSONArray income_list) {
        try {
            for (int i = 0; i < income_list.length(); i++) {
                JSONObject row = income_list.getJSONObject(i);
                List<String> dataList = new ArrayList<>();
                dataList.add(row.has("date") ? row.getString("date") : "");
                if (isIncomeData) {
                    dataList.add(row.has("income") ? ArithUtils.div(row.getInt("income"),100.0,2)+"" : ArithUtils.div(0,100.0,2)+"");
                } else {
                    dataList.add(row.has("withdraw") ? ArithUtils.div(row.getInt("withdraw"),100.0,2)+"" : ArithUtils.div(0,100.0,2)+"");
                }
                ViewToolUtils.showDataForm(this, detailTable, i, dataList, true);
            }
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.tv_load)
    public void onViewClicked() {
        // Both flags must allow the request: isLoading blocks overlapping requests, and hasMore
        // blocks requests after an empty page.
        if(hasMore && !isLoading) {
            isLoading = true;
            tvLoad.setText("正在加载...");
            if (isIncomeData) {
                // Both edges move by the same step, so each window keeps the width of the first
                // one.
                begin += 15;
                end += 15;
            } else {
                begin += 180;
                end += 180;
            }
            showData(begin, end);
        }
    }
}
