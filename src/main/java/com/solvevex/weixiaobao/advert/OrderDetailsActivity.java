/*
 * Shows one advertising order's details. onCreate reads the order id, role type and status from
 * the launching Intent and wires the views, then loadData fetches the order on a worker thread and
 * posts the results to the main thread. The posted runnable fills the shared header, push-time and
 * income or read rows for the current status. It then hands off to setDocOrders, which fills
 * either the targeting panel for "doc" ads or, through setAccountList, a list of per-account
 * orders. A second request then refreshes the actual read count. The fields status and type are
 * set once from the Intent and steer every branch, the analytics page names and the complaint menu
 * item.
 */
package com.solvevex.weixiaobao.advert;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.LayoutReportAdsActivity;
import com.solvevex.weixiaobao.adapter.OrderRankAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.EntityUtils;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.RoundImageView;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity {

    /**
     * Filled by initView with findViewById. These are the header, status and income or read rows
     * that the loadData runnable rewrites for each status.
     */
    private TextView tvType, tvId, tvName, tvLookArticle, tvPID, tvTime, tvPos,
            tvTiptime, tvPushTime, tvTipread, tvTipGet, tvRead, tvGet, tvStatus;
    private RelativeLayout rlRead, rlGet;
    private RoundImageView ivHead;
    private ListView listView;
    OrderRankAdapter mAdapter;
    private View divRead, divGet;
    /**
     * Order id from the Intent extra "id". It is sent with both requests, the complaint screen and
     * the article screen.
     */
    private String id;
    /**
     * Intent extra "status", default 0. The case labels below use -10 for cancelled, 0 for
     * awaiting push, 10 and 15 for pushed or awaiting acceptance, and 20 for finished.
     */
    private int status;
    /**
     * Intent extra "type", default 0. Later code compares it with these constants.
     */
    private int type;
    private int MEDIA_TYPE = 0;
    private int EXPAND_TYPE = 1;
    @Bind(R.id.iv_zhitou)
    TextView ivZhitou;
    @Bind(R.id.tv_area)
    TextView tvArea;
    @Bind(R.id.tv_industry)
    TextView tvIndustry;
    @Bind(R.id.tv_fans_sex)
    TextView tvFansSex;
    @Bind(R.id.ll_account)
    LinearLayout llAccount;
    @Bind(R.id.ll_doc)
    LinearLayout llDoc;
    @Bind(R.id.tv_single_price)
    TextView tvSinglePrice;
    @Bind(R.id.tv_forcast_pay)
    TextView tvForcastPay;
    @Bind(R.id.tv_forcast_paytips)
    TextView tvForcastPayTips;
    @Bind(R.id.tv_push_times)
    TextView tvPushTimes1;
    @Bind(R.id.tv_push_times_2)
    TextView tvPushTimes2;
    @Bind(R.id.tv_single_price_2)
    TextView tvSinglePrice2;
    @Bind(R.id.ll_doc_media)
    LinearLayout llDocMedia;
    @Bind(R.id.ll_tip)
    LinearLayout llTip;
    @Bind(R.id.tv_tui_times_2)
    TextView tvTuiTimes2;
    @Bind(R.id.tv_tui_times_1)
    TextView tvTuiTimes1;
    @Bind(R.id.tvTips)
    TextView tvtips;
    /**
     * Header label above the panel built by setDocOrders. It is set to the promotion-info text for
     * doc ads, or to the official-account or personal-account text otherwise.
     */
    private TextView tvType1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: setContentView must run before ButterKnife.bind and initView, and
        // both must run before loadData, which writes straight into the views.
        setContentView(R.layout.activity_order_details);
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On API 21 and later this removes the action bar shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        initView();
        Intent intent = getIntent();
        // The extras must be read before loadData, because the worker thread and its click
        // listeners capture id, type and status.
        id = intent.getStringExtra("id");
        type = intent.getIntExtra("type", 0);
        status = intent.getIntExtra("status", 0);
        setTitle("订单详情");
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both roles get a page-start event and a MobclickAgent.onResume call. Other users also
        // have the tip row hidden on every resume.
        if (type == MEDIA_TYPE) {
            MobclickAgent.onPageStart("CarryUser_OrderDetailPage");
        } else {
            llTip.setVisibility(View.INVISIBLE);
            MobclickAgent.onPageStart("IncreasingUser_OrderDetailPage");
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (type == MEDIA_TYPE) {
            MobclickAgent.onPageEnd("CarryUser_OrderDetailPage");
        } else {
            MobclickAgent.onPageEnd("IncreasingUser_OrderDetailPage");
        }
        // onPause is called for both roles, matching the onResume call above.
        MobclickAgent.onPause(this);

    }

    @SuppressWarnings("deprecation")
    private void loadData() {
        // The status label is shown at once from the list screen's "status_name" extra, before any
        // network reply, and is colored by status.
        String statusName = getIntent().getStringExtra("status_name");
        tvType.setText(statusName);
        switch (status) {
            case -10://  取消
                tvType.setTextColor(getResources().getColor(R.color.history_voice_length));
                ViewToolUtils.showTextViewDrawable(this, tvType, R.mipmap.ic_warning, 0);
                break;
            case 0:
                tvType.setTextColor(getResources().getColor(R.color.view_func_user_3));
                break;
            case 10:
                tvType.setTextColor(getResources().getColor(R.color.view_func_user_3));

                break;
            // For 15 the passed-in name is replaced with the fixed awaiting-acceptance text.
            case 15:// 待验收
                tvType.setText("待验收");
                tvType.setTextColor(getResources().getColor(R.color.view_func_user_3));
                break;
            case 20:// 完成
                tvType.setTextColor(getResources().getColor(R.color.gobal_color));
                break;
            default:
                break;
        }
        // The dialog stays on screen until one of the posted main-thread runnables calls
        // hideIndicator.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("正在加载...");
        //获取订单详情
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking HTTP call, so it runs on this new thread. Any exception thrown up
                    // to the catch at the end of run ends the whole worker, and the refresh
                    // request is then skipped as well.
                    JSONObject json = WxbHttpComponent.getInstance().getOrderDetails(id);
                    if (json.getInt("errcode") == 0) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        final JSONObject plan = jsonObject
                                .getJSONObject("plan");
                        final JSONArray orders = jsonObject.getJSONArray("orders");
                        // Views may only be touched on the main thread, so every UI update here is
                        // posted to the main looper's queue.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The article link is wired only when the plan has
                                    // media_article_url. The listener reads the status field each
                                    // time it is clicked.
                                    if (plan.has("media_article_url")) {
                                        final String url = plan
                                                .getString("media_article_url");
                                        final String weixin_id = plan
                                                .getString("media_alias");
                                        final String origin_id = plan
                                                .getString("raw_id");
                                        tvLookArticle
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            View arg0) {
                                                        // Orders still awaiting push open
                                                        // LookPushArticleActivity with the order id, raw_id
                                                        // and alias, plus doc=1 for doc ads. A JSONException
                                                        // on ads_type only drops that flag.
                                                        if (status == 0) {
                                                            Intent intent = new Intent(
                                                                    OrderDetailsActivity.this,
                                                                    LookPushArticleActivity.class);
                                                            try {
                                                                String adType = plan.getString("ads_type");
                                                                if ("doc".equals(adType)) {
                                                                    intent.putExtra("doc", 1);
                                                                }

                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            intent.putExtra("id",
                                                                    id);
                                                            intent.putExtra(
                                                                    "origin_id",
                                                                    origin_id);
                                                            intent.putExtra(
                                                                    "weixin_id",
                                                                    weixin_id);
                                                            startActivity(intent);
                                                        } else {
                                                            // Every other status opens the article URL in
                                                            // WebActivity with a fixed title and the mixed
                                                            // button turned off.
                                                            Intent intent = new Intent(
                                                                    OrderDetailsActivity.this,
                                                                    WebActivity.class);
                                                            intent.putExtra(
                                                                    "title",
                                                                    "查看文章");
                                                            intent.putExtra(
                                                                    "isShowMixedBtn",
                                                                    "false");
                                                            intent.putExtra(
                                                                    "url",
                                                                    url);
                                                            startActivity(intent);
                                                        }
                                                    }
                                                });
                                    }
                                    tvPID.setText("订单："
                                            + jsonObject.getString("id"));
                                    tvTime.setText(plan.getString("create_time"));

                                    // Maps slot numbers 1 to 8 to Chinese numerals for the
                                    // multi-article position label. Any other value leaves pos
                                    // empty, so the label is shown with no numeral.
                                    int position = plan.getInt("position");
                                    String pos = "";
                                    switch (position) {
                                        case 1:
                                            pos = "一";
                                            break;
                                        case 2:
                                            pos = "二";
                                            break;
                                        case 3:
                                            pos = "三";
                                            break;
                                        case 4:
                                            pos = "四";
                                            break;
                                        case 5:
                                            pos = "五";
                                            break;
                                        case 6:
                                            pos = "六";
                                            break;
                                        case 7:
                                            pos = "七";
                                            break;
                                        case 8:
                                            pos = "八";
                                            break;
                                        default:
                                            break;
                                    }
                                    tvPos.setText("多图文第" + pos + "条");
                                    // The header image is fetched from a URL built from raw_id.
                                    // The bitmap is scaled to 430×430 and made round before it is
                                    // shown in ivHead.
                                    String hraseUrl = "http://open.weixin.qq.com/qr/code/?username="
                                            + plan.getString("raw_id");
                                    ImageLoader.getInstance().loadImage(
                                            hraseUrl, EntityUtils.IMAGE_LOADER,
                                            new SimpleImageLoadingListener() {
                                                @Override
                                                public void onLoadingComplete(
                                                        String imageUri,
                                                        View view,
                                                        Bitmap loadedImage) {
                                                    super.onLoadingComplete(
                                                            imageUri, view,
                                                            loadedImage);
                                                    // A failed or empty load gives null here, and the
                                                    // header image is then left as the layout sets it.
                                                    if (loadedImage != null) {
                                                        Bitmap bt = ToolUtil
                                                                .zoomImage(
                                                                        loadedImage,
                                                                        430, 430);
                                                        Bitmap bitmap = ToolUtil
                                                                .toRoundBitmap(bt);
                                                        ivHead.setImageBitmap(bitmap);
                                                    }
                                                }
                                            });
                                    tvName.setText(plan
                                            .getString("media_name"));
                                    tvId.setText(plan
                                            .getString("media_alias"));

                                    // 推送时间
                                    switch (status) {
                                        // Each status picks the time label, its value and the
                                        // income or read row. type 0 (media) always shows money,
                                        // and other users swap the money row for a read-count row.
                                        case -10:// 取消
                                            if (plan.getString("cancel_time") != null) {
                                                tvPushTime.setText(plan
                                                        .getString("cancel_time"));
                                            }
                                            tvTiptime.setText("取消时间：");
                                            tvLookArticle.setVisibility(View.GONE);
                                            if (type == MEDIA_TYPE) {// 如果是媒体
                                                tvTipGet.setText("预估收入：");
                                                tvGet.setText("--");
                                                tvStatus.setText("预估收入(元)");
                                            } else {
                                                tvTipGet.setText("预估阅读：");
                                                tvGet.setText("--");
                                                tvStatus.setText("预估支出(元)");

                                            }
                                            // The cancellation reason is shown only when remark is
                                            // not empty. Tapping the status label then opens a
                                            // notice dialog whose callback does nothing.
                                            final String remark = plan.getString("remark");
                                            if (remark != null && !"".equals(remark)) {
                                                tvType.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        //广告主账号取消原因
                                                        ShowTipsDialog.showNotice(OrderDetailsActivity.this, "取消原因：", remark, new ShowTipsDialog.Callback() {
                                                            @Override
                                                            public void exec() throws IOException {
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                            break;
                                        case 0:// 待推送
                                            // Awaiting push: media users see the forecast income
                                            // range "min~max" in green, and advertisers see the
                                            // forecast read range. For example, min 100 and max
                                            // 300 show as "100~300".
                                            tvPushTime.setText(plan
                                                    .getString("push_date"));
                                            tvTiptime.setText("预计推送：");
                                            if (type == MEDIA_TYPE) {
                                                tvTipGet.setText("预估收入：");
                                                JSONObject gain = plan
                                                        .getJSONObject("forecast_gain_money");
                                                tvGet.setText(Html
                                                        .fromHtml("<font color=#46c68b>"
                                                                + gain.getString("min")
                                                                + "~"
                                                                + gain.getString("max")
                                                                + "</font> 元"));
                                                tvLookArticle.setVisibility(View.VISIBLE);
                                                tvStatus.setText("预估收入(元)");

                                            } else {
                                                // Shows the read row and hides the money row. Both
                                                // the row and its divider are toggled together so no
                                                // stray divider is left.
                                                rlRead.setVisibility(View.VISIBLE);
                                                divRead.setVisibility(View.VISIBLE);
                                                rlGet.setVisibility(View.GONE);
                                                divGet.setVisibility(View.GONE);
                                                tvTipread.setText("预估阅读：");
                                                JSONObject read = plan
                                                        .getJSONObject("forecast_read_num");
                                                tvRead.setText(read.getString("min") + "~" + read.getString("max"));
                                                tvStatus.setText("预估支出(元)");

                                            }

                                            break;
                                        case 10:
                                        case 15:
                                            // real_push_time is read from the data object, not the
                                            // plan. An empty string shows "--", otherwise it must
                                            // parse as a long or the catch below skips the rest of
                                            // this update.
                                            String real_push_time = jsonObject
                                                    .getString("real_push_time");
                                            if ("".equals(real_push_time)) {
                                                tvPushTime.setText("--");
                                            } else {
                                                tvPushTime
                                                        .setText(DateUtils.formatDataTime(Long.parseLong(real_push_time), "yyyy-MM-dd HH:mm:ss"));
                                            }
                                            tvTiptime.setText("推送时间：");
                                            tvLookArticle.setVisibility(View.VISIBLE);
                                            if (type == MEDIA_TYPE) {
                                                JSONObject gain = plan
                                                        .getJSONObject("forecast_gain_money");
                                                tvTipGet.setText("预估收入：");
                                                tvGet.setText(Html
                                                        .fromHtml("<font color=#46c68b>"
                                                                + gain.getString("min")
                                                                + "~"
                                                                + gain.getString("max")
                                                                + "</font> 元"));
                                                tvStatus.setText("预估收入(元)");
                                            } else {
                                                rlGet.setVisibility(View.GONE);
                                                divGet.setVisibility(View.GONE);
                                                rlRead.setVisibility(View.VISIBLE);
                                                divRead.setVisibility(View.VISIBLE);
                                                tvTipread.setText("预估阅读：");
                                                JSONObject read = plan
                                                        .getJSONObject("forecast_read_num");
                                                tvRead.setText(read.getString("min") + "~" + read.getString("max"));
                                                tvStatus.setText("预估支出(元)");
                                            }

                                            break;
                                        case 20:// 完成
                                            if (plan.getString("finished_time") != null) {
                                                tvPushTime.setText(plan
                                                        .getString("finished_time"));
                                            }
                                            // Finished orders show the settlement time. Media
                                            // users see actual income from gain_money, and
                                            // advertisers see the actual read count.
                                            tvTiptime.setText("结算时间：");
                                            tvLookArticle.setVisibility(View.VISIBLE);
                                            if (type == MEDIA_TYPE) {//如果是媒体
                                                tvTipGet.setText("实际收入：");
                                                tvGet.setText(Html
                                                        .fromHtml("<font color=#46c68b>"
                                                                + plan.getString("gain_money") + "</font> 元"));
                                                tvStatus.setText("实际收入(元)");
                                            } else {
                                                rlGet.setVisibility(View.GONE);
                                                divGet.setVisibility(View.GONE);
                                                rlRead.setVisibility(View.VISIBLE);
                                                divRead.setVisibility(View.VISIBLE);
                                                // This first value may be replaced by the refresh
                                                // step below, which only acts while the tip reads
                                                // the actual-read text set on the next line.
                                                tvRead.setText(jsonObject
                                                        .getString("real_read_num"));
                                                tvTipread.setText("实际阅读：");
                                                tvStatus.setText("实际支出(元)");

                                            }
                                            break;
                                    }
                                    // This local String named type hides the int field type for
                                    // the rest of this runnable, but setDocOrders still reads the
                                    // field.
                                    String type = plan.getString("ads_type");
                                    // The first element of orders, not the plan, is passed as
                                    // setDocOrders' plan argument, so every targeting field there
                                    // is read from that order.
                                    JSONObject jsonObject1 = orders.length() > 0 ? orders.getJSONObject(0) : new JSONObject();
                                    setDocOrders(type, jsonObject1, orders);
                                    // Hidden after every view above has been filled, or in the
                                    // catch below when an exception stops this block.
                                    dialog.hideIndicator();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    dialog.hideIndicator();
                                }
                            }
                        });

                    } else {
                        // A non-zero errcode only hides the dialog. The views keep their layout
                        // defaults, and the refresh request below still runs.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                            }
                        });

                    }
                    //刷新数据
                    JSONObject json1 = WxbHttpComponent.getInstance().getRefreshArticle(id);

                    // The refresh step adds nothing unless data.ext.appmsgstat is present. Its
                    // reply is used only to update the read count.
                    if (json1.getInt("errcode") == 0) {
                        if (json1.has("data")) {
                            JSONObject dataJson = json1.getJSONObject("data");
                            if (dataJson.has("ext")) {
                                JSONObject extJson = dataJson.getJSONObject("ext");
                                if (extJson.has("appmsgstat")) {
                                    JSONObject stats = extJson.getJSONObject("appmsgstat");
                                    final int read_num = stats.getInt("read_num");
                                    final int real_read_num = stats.getInt("real_read_num");
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        public void run() {
                                            // This runnable was queued after the details runnable
                                            // on the same main looper, so the tip text is already
                                            // set when it runs. It only matches for finished
                                            // non-media orders.
                                            if ("实际阅读：".equals(tvTipread.getText().toString())) {
                                                // Shows the larger of the two counts. For example,
                                                // read_num 120 and real_read_num 150 show "150".
                                                int n = read_num >= real_read_num ? read_num : real_read_num;
                                                tvRead.setText(n + "");
                                            }
                                        }
                                    });
                                }
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                        }
                    });
                }
            }
        }).start();


    }

    /**
     * 根据广告类型初始化订单信息view
     */
    private void setDocOrders(String adsType, JSONObject plan, JSONArray orders) throws JSONException {
        // For doc ads the account list is hidden and the targeting panel is filled from plan.
        // Users of type EXPAND_TYPE get llDoc, and everyone else gets llDocMedia. Any other ad
        // type goes to setAccountList.
        if ("doc".equals(adsType)) {
            llAccount.setVisibility(View.GONE);
            String is_select = "0";
            // is_select defaults to "0" when the key is absent. Only "1" shows the ivZhitou
            // marker.
            if (plan.has("is_select")) {
                is_select = plan.getString("is_select");
            }
            if ("1".equals(is_select)) {
                ivZhitou.setVisibility(View.VISIBLE);
            }
            tvType1.setText("推广信息");
            String s_date = plan.getString("s_date");
            String e_date = plan.getString("e_date");
            String s_time = plan.getString("s_time");
            String e_time = plan.getString("e_time");
            String is_workday = plan.getString("is_workday");
            // These date and time values are read before the branch because both panels show the
            // run window.
            if (type == EXPAND_TYPE) {
                llDoc.setVisibility(View.VISIBLE);
                tvSinglePrice.setText(plan.getString("single_price") + " 元");
                // Spend text: finished orders show consume_money, cancelled ones show "--", and
                // others show a forecast range only when forecast_consume_money exists. If it does
                // not, the layout text is kept.
                if (status == 20) {//如果是已完成订单
                    tvForcastPayTips.setText("实际支出：");
                    tvForcastPay.setText(Html
                            .fromHtml("<font color=#f73d3d>"
                                    + plan.getString("consume_money")
                                    + "</font>元"));

                } else if (status == -10) {
                    tvForcastPay.setText("--");
                } else {
                    if (plan.has("forecast_consume_money")) {
                        JSONObject consumeJson = plan.getJSONObject("forecast_consume_money");
                        String forast = consumeJson.getString("min") + "~" + consumeJson.getString("max");
                        tvForcastPay.setText(Html
                                .fromHtml("<font color=#f73d3d>"
                                        + forast
                                        + "</font>元"));

                    }

                }
                String sex_man = plan.getString("ads_sex_male");
                String sex_woman = plan.getString("ads_sex_female");
                // Both values empty means no limit. Otherwise the male share wins if it is not "",
                // "0" or "null", then the female share. For example, "60" shows "男性≥60%".
                if ("".equals(sex_man) && "".equals(sex_woman)) {
                    tvFansSex.setText("不限");
                } else {
                    if (!("".equals(sex_man) || "0".equals(sex_man) || "null".equals(sex_man))) {
                        tvFansSex.setText("男性≥" + sex_man + "%");
                    } else if (!("".equals(sex_woman) || "0".equals(sex_woman) || "null".equals(sex_woman))) {
                        tvFansSex.setText("女性≥" + sex_woman + "%");
                    } else {
                        tvFansSex.setText("不限");
                    }
                }
                //展开行业、地域
                final Drawable drawable = ViewToolUtils.getResourcesDrawable(OrderDetailsActivity.this, R.mipmap.icon_next_activity);
                // setCompoundDrawables draws a drawable within its own bounds, so the bounds are
                // set to its natural size here, or the arrow would not show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                JSONArray area_id = plan.getJSONArray("area_id");
                // An empty area list shows the no-limit text with no arrow. Otherwise the ids are
                // turned into city names by ToolUtil.showCityById, and a tap opens the full text
                // in ShowLongStrActivity.
                if (area_id == null || area_id.length() == 0) {
                    tvArea.setText("不限");
                    tvArea.setCompoundDrawables(null, null, null, null);
                } else {
                    List<String> ids = new ArrayList<String>();
                    for (int i = 0; i < area_id.length(); i++) {
                        ids.add(area_id.getString(i));
                    }
                    final StringBuilder stringBuilder = ToolUtil.showCityById(OrderDetailsActivity.this, ids);
                    tvArea.setText(stringBuilder.toString());
                    tvArea.setCompoundDrawables(null, null, drawable, null);
                    tvArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //显示全部地域
                            Intent intent = new Intent(OrderDetailsActivity.this, ShowLongStrActivity.class);
                            intent.putExtra("content", stringBuilder.toString());
                            startActivity(intent);
                        }
                    });
                }

                JSONArray category_list_name = plan.getJSONArray("category_list_name");
                StringBuilder sb = new StringBuilder();
                if (category_list_name == null || category_list_name.length() == 0) {
                    tvIndustry.setText("不限");
                    tvIndustry.setCompoundDrawables(null, null, null, null);
                } else {
                    for (int i = 0; i < category_list_name.length(); i++) {
                        String cateStr = category_list_name.getString(i);
                        sb.append(cateStr + "、");
                    }
                    // Drops the trailing "、" added in the loop. For example, ["a","b"] builds
                    // "a、b、" and becomes "a、b". The list is not empty in this branch, so length-1
                    // is at least 0.
                    final String industryNames = sb.substring(0, sb.length() - 1);
                    tvIndustry.setText(industryNames);
                    tvIndustry.setCompoundDrawables(null, null, drawable, null);
                    tvIndustry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //显示全部行业
                            Intent intent = new Intent(OrderDetailsActivity.this, ShowLongStrActivity.class);
                            intent.putExtra("content", industryNames);
                            startActivity(intent);
                        }
                    });

                }
                // Any missing, empty or "null" time means no limit. org.json gives JSON null back
                // as the text "null", which is why that string is also checked.
                if (s_time == null || e_time == null || "".equals(s_time) || "".equals(e_time) || "null".equals(s_time) || "null".equals(e_time)) {
                    tvTuiTimes1.setText("不限");
                } else {
                    // Cuts both times to their first five characters only when both are longer
                    // than five. For example, "08:00:00" and "22:30:00" show "08:00至22:30".
                    // Otherwise both are shown whole.
                    if (s_time.length() > 5 && e_time.length() > 5) {
                        tvTuiTimes1.setText(s_time.substring(0, 5) + "至" + e_time.substring(0, 5));
                    } else {
                        tvTuiTimes1.setText(s_time + "至" + e_time);
                    }
                }
                // A workday flag of "1" adds the Monday-to-Friday note to the date range.
                if ("1".equals(is_workday)) {
                    tvPushTimes1.setText(s_date + "至" + e_date + "（周一至周五）");
                } else {
                    tvPushTimes1.setText(s_date + "至" + e_date);
                }
            } else {
                // For everyone other than EXPAND_TYPE, llDocMedia shows a scaled price and the
                // same time and date fields as above.
                llDocMedia.setVisibility(View.VISIBLE);
                String single_price = plan.getString("single_price");
                try {
                    double price = Double.parseDouble(single_price);
                    if (price > 0) {
                        // Shows single_price times 0.75 with up to three decimals. For example,
                        // "2" shows "1.5元" and "1.5" shows "1.125元". A price of zero or less, or
                        // one that does not parse, leaves the layout text unchanged because the
                        // exception is swallowed.
                        double pirce = price * 0.75;
                        DecimalFormat df = new DecimalFormat("#.###");
                        tvSinglePrice2.setText(df.format(pirce) + "元");
                    }
                } catch (Exception e) {

                }
                if (s_time == null || e_time == null || "".equals(s_time) || "".equals(e_time) || "null".equals(s_time) || "null".equals(e_time)) {
                    tvTuiTimes2.setText("不限");
                } else {
                    if (s_time.length() > 5 && e_time.length() > 5) {
                        tvTuiTimes2.setText(s_time.substring(0, 5) + "至" + e_time.substring(0, 5));
                    } else {
                        tvTuiTimes2.setText(s_time + "至" + e_time);
                    }
                }
                if ("1".equals(is_workday)) {
                    tvPushTimes2.setText(s_date + "至" + e_date + "（周一至周五）");
                } else {
                    tvPushTimes2.setText(s_date + "至" + e_date);
                }
            }
        } else {
            // Every ad type other than "doc" is shown as a list of accounts.
            setAccountList(adsType, orders);
        }
    }

    /**
     * 添加公众号信息
     */
    private void setAccountList(String adsType, final JSONArray orders) throws JSONException {
        // Shows the account list and hides llDoc. "gzh" gets the official-account heading, and any
        // other type gets the personal-account heading.
        llAccount.setVisibility(View.VISIBLE);
        llDoc.setVisibility(View.GONE);
        if ("gzh".equals(adsType)) {
            tvType1.setText("涨粉公众号");
        } else {
            tvType1.setText("涨粉个人号");
        }

        // Builds one map per order for OrderRankAdapter. Keys are wx_name, expand_user_id when
        // ads_user_id exists, qrcode_url, and either consume_coin or min and max.
        final ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject jsonObject = orders.getJSONObject(i);
            // Both forecast objects are read for every order, even when status is 20 and they are
            // not used, so a missing one throws JSONException out to the caller.
            JSONObject current_price = jsonObject.getJSONObject("forecast_consume_money");
            JSONObject media_amount = jsonObject.getJSONObject("forecast_gain_money");
            HashMap<String, String> map = new HashMap<>();
            map.put("wx_name", jsonObject.getString("ads_account_name"));
            if (jsonObject.has("ads_user_id")) {
                map.put("expand_user_id", jsonObject.getString("ads_user_id"));
            }
            map.put("qrcode_url", jsonObject.getString("qrcode_url"));
            // Finished orders show one settled amount: gain_money for media and consume_money for
            // others. Unfinished orders show a min and max range from the matching forecast.
            if (status == 20) {
                if (type == MEDIA_TYPE) {
                    map.put("consume_coin", jsonObject.getString("gain_money"));
                } else {
                    map.put("consume_coin", jsonObject.getString("consume_money"));
                }

            } else {
                if (type == MEDIA_TYPE) {//订单中媒体
                    map.put("min", media_amount.getString("min"));
                    map.put("max", media_amount.getString("max"));
                } else {//订单中广告主
                    map.put("min", current_price.getString("min"));
                    map.put("max", current_price.getString("max"));
                }
            }
            list.add(map);
        }
        // Already on the main thread when reached from loadData. Posting defers setting the
        // adapter until the current runnable finishes. With no orders the list keeps no adapter.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (orders.length() > 0) {
                    mAdapter = new OrderRankAdapter(list,
                            OrderDetailsActivity.this, status);
                    listView.setAdapter(mAdapter);
                }
            }
        });
    }

    private void initView() {
        // Runs after setContentView, so findViewById can find these ids, and before loadData
        // writes to them.
        tvType1 = (TextView) findViewById(R.id.tv_type_tip);
        tvType = (TextView) findViewById(R.id.tv_accoutn_status);
        tvId = (TextView) findViewById(R.id.tv_account_id);
        tvName = (TextView) findViewById(R.id.tv_account_name);
        tvLookArticle = (TextView) findViewById(R.id.tv_statu_look);
        tvPID = (TextView) findViewById(R.id.tv_accoutn_pid);
        tvTime = (TextView) findViewById(R.id.tv_accoutn_time);
        tvPushTime = (TextView) findViewById(R.id.tv_statu_time);
        tvPos = (TextView) findViewById(R.id.tv_statu_pos);
        tvTiptime = (TextView) findViewById(R.id.tv_statu_timetip);
        tvTipread = (TextView) findViewById(R.id.tv_statu_readtip);
        tvTipGet = (TextView) findViewById(R.id.tv_statu_getip);
        tvGet = (TextView) findViewById(R.id.tv_statu_get);
        tvRead = (TextView) findViewById(R.id.tv_statu_read);
        tvStatus = (TextView) findViewById(R.id.tv_order_status);
        ivHead = (RoundImageView) findViewById(R.id.iv_account_name);
        listView = (ListView) findViewById(R.id.lv_order_details);
        divRead = findViewById(R.id.view_order_read);
        divGet = findViewById(R.id.view_order_get);
        rlRead = (RelativeLayout) findViewById(R.id.rl_order_read);
        rlGet = (RelativeLayout) findViewById(R.id.rl_order_get);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // & and | evaluate both sides on booleans but give the same result here. The complaint
        // item is added only for EXPAND_TYPE orders with status 10 or 15.
        if (type == EXPAND_TYPE & (status == 10
                | status == 15)) {
            MenuItem item = menu.add(0, 10, 0, "投诉");
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Item id 10 is the one added in onCreateOptionsMenu, and the two must stay equal. It
            // opens the report screen for this order id. true is returned for every item, so all
            // selections are treated as handled.
            case 10:
                Intent intent = new Intent(this,
                        LayoutReportAdsActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
        }
        return true;
    }

}
