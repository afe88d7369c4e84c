/*
 * Binds a list of document-promotion records to rows of item_expand_doc and wires each row's order
 * actions. getView reuses a ViewHolder, then initAdapterView fills text, visibility and a pie
 * chart from one DocExpandData, and setAdapterView attaches the click handlers for delete, detail,
 * budget, cancel and the two settings screens. Pause/resume and cancel send requests through
 * WxbHttpComponent and broadcast DELETE_EXPAND_ACCOUNT on success, while delete removes the item
 * from the adapter's own list. The delete and cancel callbacks post their UI work to the main
 * looper. The context must be an Activity for the delete dialog and an AppCompatActivity for the
 * cancel dialog.
 */
package com.solvevex.weixiaobao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.advert.AddAccountPreviewActivity;
import com.solvevex.weixiaobao.advert.ExpandDocSettingActivity;
import com.solvevex.weixiaobao.advert.OrderListActivity;
import com.solvevex.weixiaobao.advert.SetDocArticleActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.MediaAccountEntity;
import com.solvevex.weixiaobao.entity.DocExpandData;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.RoundImageView;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.ConfirmAlertDialog;
import com.solvevex.weixiaobao.view.CustomEditTextDialog;
import com.solvevex.weixiaobao.view.ShowTipsDialog;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemExpandDocAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Until clear() swaps in a new ArrayList, this is the list the caller passed in, so addAllData
     * and a successful delete change the caller's list too.
     */
    private List<DocExpandData> data;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Not read by the adapter itself; it is only forwarded as the "type" extra to the detail,
     * settings and article screens.
     */
    int type;

    public ItemExpandDocAdapter(Context context, List<DocExpandData> data, int type) {
        super();
        this.context = context;
        this.data = data;
        this.type = type;
        layoutInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes and is built from the
        // application context, not from the adapter's context. It is initialised on the shared
        // ImageLoader singleton each time an adapter is constructed.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(MyApplication.getMyContext()).memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024)).defaultDisplayImageOptions//
                (DisplayImageOptions.createSimple()).build();
        imageLoader.init(configuration);

        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, so a 100x100 image takes
        // 20,000 bytes rather than 40,000. Images fade in over 500 ms and are cached in both
        // memory and on disk.
        options = new DisplayImageOptions.Builder()

                .cacheInMemory(true)//
                .cacheOnDisk(true)//
                .bitmapConfig(Bitmap.Config.RGB_565)//
                .resetViewBeforeLoading(true)//
                .displayer(new FadeInBitmapDisplayer(500))//
                .build();
    }

    @Override
    public int getCount() {
        // Reads the current list on every call, so after clear() the count is 0 until addAllData
        // adds rows.
        return data.size();
    }

    @Override
    public DocExpandData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable: after a delete, every later row's id
        // shifts down by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a holder is built only for a freshly inflated view. Every bind below
        // must therefore reset each visibility, text and listener it touches, or values from an
        // earlier row would leak into this one.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_expand_doc, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        initializeViews((DocExpandData) getItem(position), (ViewHolder) convertView.getTag());
        // Display state is bound first, then the action listeners. Both read the same item, and
        // both replace the listeners each time so they capture this row's data object.
        setAdapterView((ViewHolder) convertView.getTag(), getItem(position), position);

        return convertView;
    }

    private void initializeViews(DocExpandData object, ViewHolder holder) {

        initAdapterView(holder, object);

    }


    /**
     * Status "0" is treated as "no promotion set": the money panel is hidden and the not-set tag
     * is shown. Any other status fills the amounts and the chart.
     */
    private void initAdapterView(final ViewHolder holder, final DocExpandData docExpandData) {
        if ("0".equals(docExpandData.getStatus())) {
            holder.rlNumber.setVisibility(View.GONE);
            holder.ivNoSetting.setVisibility(View.VISIBLE);
        } else {
            holder.rlNumber.setVisibility(View.VISIBLE);
            holder.ivNoSetting.setVisibility(View.GONE);
            String max = docExpandData.forecast_real_consume;//预计封顶价
            String consume_money = docExpandData.getConsume_money();//已消耗
            String enable_money = docExpandData.getEnable_money();//剩余金额
            // The order matters: getPieData reads index 0 as consumed, 1 as forecast cap and 2 as
            // remaining, and pairs each one with a fixed colour by that index.
            String[] datas = {consume_money, max, enable_money};
            holder.piechart.setNoDataText("暂无数据");
            PieData pieData = getPieData(datas);
            setPieChart(holder.piechart, pieData);

            holder.tvForecastConsume.setText(max);
            holder.tvConsumeMoney.setText("" + docExpandData.getConsume_money());
            holder.tvEnableMoney.setText(docExpandData.getEnable_money());
            holder.tvTotalMoney.setText(docExpandData.getTotal_money());
            // The single price is shown with the yuan suffix; the other amounts are shown as the
            // raw strings.
            holder.tvReadMoney.setText(docExpandData.getSingle_price() + "元");
        }

        holder.tvExpandFans.setText(docExpandData.getReview_status_name());
        holder.tvExpandAccount.setText(docExpandData.getPlan_name());

        String s_date = docExpandData.getS_date();
        String e_date = docExpandData.getE_date();

        // The time-of-day range is appended only when both times are non-null and non-empty. For
        // example, dates S and E with times 09:00 and 18:00 give "S至E   09:00至18:00"; if either
        // time is missing the text is just "S至E".
        if (docExpandData.getS_time() == null || docExpandData.getE_time() == null || "".equals(docExpandData.getS_time()) || "".equals(docExpandData.getE_time())) {
            holder.tvExpandId.setText(s_date + "至" + e_date);
        } else {
            String s_time = docExpandData.getS_time();
            String e_time = docExpandData.getE_time();
            holder.tvExpandId.setText(s_date + "至" + e_date + "   " + s_time + "至" + e_time);
        }

        String is_select = docExpandData.getIs_select();
        // Only the exact string "1" shows the tag; null or any other value hides it.
        if ("1".equals(is_select)) {
            holder.ivZhitou.setVisibility(View.VISIBLE);
        } else {
            holder.ivZhitou.setVisibility(View.GONE);
        }

        String review_status = docExpandData.getReview_status();
        // Cleared first because a recycled view may still carry the notice listener from a row
        // whose review status was "20". Only that status installs a new one below.
        holder.tvExpandFans.setOnClickListener(null);
        if ("0".equals(review_status)) {
            holder.tvExpandFans.setTextColor(ToolUtil.getResourceColor(context, R.color.history_voice_text));
            holder.tvExpandFans.setCompoundDrawables(null, null, null, null);
        }
        // The three review checks are independent ifs on exact strings. A status that matches none
        // of them keeps the text colour and drawable from whatever row last used this view.
        if ("10".equals(review_status)) {
            holder.tvExpandFans.setTextColor(ToolUtil.getResourceColor(context, R.color.history_voice_length));
            holder.tvExpandFans.setCompoundDrawables(null, null, null, null);
        }
        if ("20".equals(review_status)) {
            holder.tvExpandFans.setTextColor(ToolUtil.getResourceColor(context, R.color.red_cancle));
            Drawable drawable = ViewToolUtils.getResourcesDrawable(context, R.mipmap.ic_warning);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the icon is
            // sized to its own minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tvExpandFans.setCompoundDrawables(drawable, null, null, null);
            holder.tvExpandFans.setCompoundDrawablePadding(2);
            holder.tvExpandFans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowTipsDialog.showNotice(context, "未通过原因：", docExpandData.getRemark(), new ShowTipsDialog.Callback() {
                        @Override
                        public void exec() throws IOException {

                        }
                    });
                }
            });
        }

        // The numeric status drives the switch and the two click guards below. The expired label
        // depends only on the status name and is set separately, so it can appear together with
        // any state.
        int tvExpandState = Integer.parseInt(docExpandData.getStatus());
        if ("已过期".equals(docExpandData.getStatus_name())) {
            holder.tvTimeOld.setVisibility(View.VISIBLE);
        } else {
            holder.tvTimeOld.setVisibility(View.GONE);
        }
        // Defaults for every bind. The switch then hides only what each state does not allow, so a
        // recycled row never keeps buttons hidden by its previous item.
        holder.tvDelOrder.setVisibility(View.VISIBLE);
        holder.tvAddPreview.setVisibility(View.VISIBLE);
        holder.tvCancleOrder.setVisibility(View.VISIBLE);
        final String pause_status = docExpandData.pause_status;
        // pause_status "10" marks a paused order, so the button offers to resume; any other value
        // offers to pause.
        if ("10".equals(pause_status)) {
            holder.tvPause.setText("继续推广");
        } else {
            holder.tvPause.setText("暂停推广");
        }
        // Hidden by default and shown only in states 10 and 20, which are also the only states
        // whose click handlers act.
        holder.tvPause.setVisibility(View.GONE);

        // State 0 keeps delete but hides budget and cancel. States 10 and 20 hide delete, show
        // pause and add a paused suffix when pause_status is "10". State 30 hides budget and
        // cancel. Any other value sets no state text and leaves delete, budget and cancel visible
        // with pause hidden.
        switch (tvExpandState) {
            case 0:
                holder.tvExpandState.setText("未设置推广");
                holder.tvAddPreview.setVisibility(View.GONE);
                holder.tvCancleOrder.setVisibility(View.GONE);
                break;
            case 10:
                holder.tvExpandState.setText("待推广");
                holder.tvDelOrder.setVisibility(View.GONE);
                if (pause_status.equals("10")) {
                    holder.tvExpandState.setText("待推广（已暂停）");
                }
                holder.tvPause.setVisibility(View.VISIBLE);
                break;
            case 20:
                holder.tvExpandState.setText("推广中");
                holder.tvDelOrder.setVisibility(View.GONE);
                if (pause_status.equals("10")) {
                    holder.tvExpandState.setText("推广中（已暂停）");
                }
                holder.tvPause.setVisibility(View.VISIBLE);
                break;
            case 30:
                holder.tvExpandState.setText("推广中（已取消后续推广）");
                holder.tvAddPreview.setVisibility(View.GONE);
                holder.tvCancleOrder.setVisibility(View.GONE);
                break;

        }

        // A listener is always attached, but it only opens the remark2 notice for a paused order
        // in state 10 or 20. In every other case the click does nothing.
        holder.tvExpandState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("10".equals(pause_status) && (tvExpandState == 10 || tvExpandState == 20)) {
                    ShowTipsDialog.showNotice(context, "备注", docExpandData.remark2, new ShowTipsDialog.Callback() {
                        @Override
                        public void exec() throws IOException {

                        }
                    });
                }
            }
        });

        //点击暂停定单
        holder.tvPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvExpandState == 10 || tvExpandState == 20) {//待推广和推广中
                    pauseOrderStatus(holder, docExpandData, pause_status);
                }
            }
        });

    }

    /**
     * The request toggles the pause flag. If the order is paused ("10"), a confirmation sends "0"
     * with an empty remark. Otherwise an input dialog collects a remark and sends "10" with the
     * entered text.
     */
    private void pauseOrderStatus(final ViewHolder holder, final DocExpandData docExpandData, final String pause_status) {
        if ("10".equals(pause_status)) {
            ConfirmAlertDialog.showNotice(context, "提示", "确定要继续推广吗？", "确定", "取消", new ConfirmAlertDialog.SureCallback() {
                @Override
                public void exec() throws Exception {
                    pauseOrder("", docExpandData, "0");
                }
            }, new ConfirmAlertDialog.CancleCallback() {
                @Override
                public void exec() throws Exception {

                }
            });
        } else {
            CustomEditTextDialog.showDialog(context, "备注", "请填入备注", "", 200, "暂停推广后不再生成新的订单，预算金额不会解冻，可随时继续推广", new CustomEditTextDialog.Callback() {
                @Override
                public void exec(String content) throws IOException {
                    pauseOrder(content, docExpandData, "10");
                }
            });
        }
    }


    /**
     * Sends the pause or resume request. The loading dialog is hidden in both the success and
     * failure callbacks. On success the DELETE_EXPAND_ACCOUNT broadcast asks the list owner to
     * reload. If the body is not JSON, the loading dialog is hidden and a short failure message is
     * shown.
     */
    private void pauseOrder(final String content, final DocExpandData docExpandData, final String finalStatus) {
        // The loading dialog is created and shown on the calling UI thread before the request
        // starts. Every outcome of pauseOrder hides this same instance.
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.showIndicator("请稍等...");
        // The callback receives the raw response. The body is read once as a string and parsed as
        // JSON, and dealWxbResponse is given the success text plus the two callbacks that close
        // the dialog.
        WxbHttpComponent.getInstance().adsPauseAction("/adsdoc/pause", docExpandData.getId(), finalStatus, content, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(final Response response) throws IOException {

                try {
                    DealNetResponse.dealWxbResponse(context, new JSONObject(response.body().string()), "操作成功", new DealNetResponse.SucceedCallback() {
                                @Override
                                public void exec() throws JSONException {
                                    dialog.hideIndicator();
                                    context.sendBroadcast(new Intent("DELETE_EXPAND_ACCOUNT"));
                                }
                            },
                            new DealNetResponse.FailureCallback() {
                                @Override
                                public void exec() {
                                    dialog.hideIndicator();
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The parse-failure path posts to the main looper before touching the dialog
                    // and showing the toast.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                            Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    //设置饼图
    private void setPieChart(PieChart pieChart, PieData pieData) {
        // Drawing the hole is turned off and both radii are set to 0, so the chart is a solid pie.
        // Slice labels and the legend are turned off as well, leaving only the value text on each
        // slice.
        pieChart.setHoleColorTransparent(true);//设置孔的颜色透明
        pieChart.setTransparentCircleRadius(0);//设置中间透明圆环的半径
        pieChart.setHoleRadius(0f);//这是中间的孔的半径
        pieChart.setRotationAngle(90);//饼开始的旋转角度
        pieChart.setDrawHoleEnabled(false);  //不画中间的孔
        pieChart.setDescription("");//设置饼状图的描述
        pieChart.setDrawCenterText(false);//饼中间不要字
        pieChart.setRotationAngle(90);//设置旋转角度
        pieChart.setRotationEnabled(false);//禁止饼状图旋转
        pieChart.setDrawSliceText(false);
        // With percent values on, each slice value reaches the formatter in getPieData as a 0–100
        // percentage rather than the raw amount.
        pieChart.setUsePercentValues(true);//设置显示成百分比
        pieChart.setData(pieData);
        Legend mLegend = pieChart.getLegend();// 设置比例图
        mLegend.setEnabled(false);//不要图标的说明
        // Each render animates both axes over 800 ms. Because getView rebinds rows, the animation
        // runs again whenever a row is rebound.
        pieChart.animateXY(800, 800);
    }

    /**
     * Builds one slice per amount greater than zero and skips any zero or negative amount. For
     * example, {"30", "0", "70"} gives slices 30 and 70 with colours 1 and 3, shown as 30.0% and
     * 70.0%. Each amount must parse as a float.
     */
    private PieData getPieData(String[] datas) {
        // All slice labels are empty strings, so the slices carry no x-axis text.
        String[] comes = {"", "", ""};
        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<Entry> yValues = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        // The colours are added by the same numeric comparison as the slices, so slice k always
        // gets the k-th added colour.
        if (Float.parseFloat(datas[0]) > 0) {//已消耗
            colors.add(ToolUtil.getResourceColors(R.color.doc_pieData_1));
        }
        if (Float.parseFloat(datas[1]) > 0) {//预计封顶
            colors.add(ToolUtil.getResourceColors(R.color.doc_pieData_2));
        }
        if (Float.parseFloat(datas[2]) > 0) {//剩余金额
            colors.add(ToolUtil.getResourceColors(R.color.doc_pieData_3));
        }

        for (int k = 0; k < datas.length; k++) {
            float count = Float.parseFloat(datas[k]);
            if (count > 0) {
                yValues.add(new Entry(count, k));
                xValues.add(comes[k]);
            }
        }
        PieDataSet pieDataSet = new PieDataSet(yValues, "");//不显示图例
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setColors(colors);
        pieDataSet.setValueTextSize(10f);
        pieDataSet.setValueTextColor(Color.WHITE);
        pieDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                DecimalFormat df = new DecimalFormat("#.0%");
                // The chart passes percentages such as 25.0, and the "%" pattern multiplies by
                // 100, so the value is divided by 100 first: 25.0 becomes 0.25, which formats as
                // "25.0%".
                return df.format(v / 100) + "";

            }
        });
        return new PieData(xValues, pieDataSet);
    }

    /**
     * Every bind replaces all six action listeners, so each one captures this row's data object
     * and never a stale one from a recycled view.
     */
    private void setAdapterView(final ViewHolder holder, final DocExpandData docExpandData, final int position) {
        //删除定单
        holder.tvDelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity here, so the adapter must be created with an
                // Activity context for delete to work.
                dialogUtil.showNotice((Activity) context, "提示", "确定要删除该文案吗？", new dialogUtil.Callback() {
                    @Override
                    public void exec() throws IOException {
                        MobclickAgent.onEvent(context, "IncreasingUserDelete");
                        final LoadingDialog dialog = new LoadingDialog(context);
                        dialog.showIndicator("正在删除...");
                        WxbHttpComponent.getInstance().deleteAdsdocAction(docExpandData.getId(), new WxbHttpComponent.HttpCallback() {
                            @Override
                            public void exec(Response response) throws IOException {
                                try {
                                    final JSONObject jsonObject = new JSONObject(response.body().string());
                                    // A response counts as success only when errcode is present
                                    // and equals 0. A missing errcode or any other value simply
                                    // closes the dialog and shows no message.
                                    if (jsonObject.has("errcode") && jsonObject.getInt("errcode") == 0) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.hideIndicator();
                                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                                // The item removed is this row's data object, so a
                                                // list that changed meanwhile loses no other row.
                                                // After removal, notifyDataSetChanged rebinds the
                                                // rows so later rows get their new positions.
                                                data.remove(docExpandData);
                                                notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.hideIndicator();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.hideIndicator();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });

            }
        });
        //点击条目进入详情
        holder.llExpandItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the record id, the plan name under "account", and the
                // adapter's type.
                Intent intent = new Intent(context, OrderListActivity.class);
                intent.putExtra("id", docExpandData.getId());
                intent.putExtra("account", docExpandData.getPlan_name());
                intent.putExtra("type", type);
                context.startActivity(intent);
            }
        });

        //增加预算
        holder.tvAddPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "IncreaseBudget");
                Intent intent = new Intent(context, AddAccountPreviewActivity.class);
                // The left money is turned into a string by concatenation, so it is passed as text
                // whatever its type.
                intent.putExtra("preview", "" + docExpandData.getLeft_money());
                intent.putExtra("id", docExpandData.getId());
                intent.putExtra("doc", "0");
                context.startActivity(intent);
            }
        });

        //取消定单
        holder.tvCancleOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 20 and any other status show the same prompt. They differ only in the
                // analytics event that is logged.
                int tvExpandState = Integer.parseInt(docExpandData.getStatus());
                String tip;
                if (tvExpandState == 20) {
                    MobclickAgent.onEvent(context, "RemainBudgetCancel");
                    tip = "是否确认取消推广？";
                } else {
                    MobclickAgent.onEvent(context, "IncreasingUserCancel");
                    tip = "是否确认取消推广？";
                }
                // This path casts the context to AppCompatActivity, which is stricter than the
                // Activity cast used by delete.
                dialogUtil.showNotice((AppCompatActivity) context, "提示", tip, new dialogUtil.Callback() {
                    @Override
                    public void exec() throws IOException {
                        final LoadingDialog dialog = new LoadingDialog(context);
                        dialog.showIndicator("请稍等...");
                        WxbHttpComponent.getInstance().cancelAdsdocAction(docExpandData.getId(), new WxbHttpComponent.HttpCallback() {
                            @Override
                            public void exec(Response response) throws IOException {
                                try {
                                    final JSONObject jsonObject = new JSONObject(response.body().string());
                                    // On success the row is not changed locally. The list is
                                    // refreshed only through whoever receives the
                                    // DELETE_EXPAND_ACCOUNT broadcast.
                                    if (jsonObject.has("errcode") && jsonObject.getInt("errcode") == 0) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.hideIndicator();
                                                Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
                                                context.sendBroadcast(new Intent("DELETE_EXPAND_ACCOUNT"));
                                            }
                                        });
                                    } else {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    dialog.hideIndicator();
                                                    // jsonObject.get throws if errcode is absent. The
                                                    // hideIndicator call after the catch still closes
                                                    // the dialog in that case.
                                                    Toast.makeText(context, "取消失败" + jsonObject.get("errcode"), Toast.LENGTH_SHORT).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                dialog.hideIndicator();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.hideIndicator();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });

            }
        });

        //添加投放设置
        holder.tvAddSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // All locally stored media account rows are deleted before the settings screen
                    // opens. A SQLException is only logged, and the screen opens anyway.
                    List<MediaAccountEntity> list = DBHelper.getHelper(context).getMediaAccountEntityDao().queryForAll();
                    if (list != null && list.size() > 0) {
                        DBHelper.getHelper(context).getMediaAccountEntityDao().delete(list);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                MobclickAgent.onEvent(context, "IncreasingUserSet");
                Intent intent = new Intent(context, ExpandDocSettingActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("type", type);
                // Passed as a Serializable through a Bundle, so DocExpandData must stay
                // Serializable for this extra to compile.
                bundle.putSerializable("data", docExpandData);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        //修改文案设置
        holder.tvDocSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SetDocArticleActivity.class);
                intent.putExtra("type", type);
                // Unlike the settings screen, the record is put directly as an extra, together
                // with the adapter's type.
                intent.putExtra("data", docExpandData);
                context.startActivity(intent);
            }
        });
    }

    public void clear() {
        // Replaces the list reference instead of clearing it. The caller's original list keeps its
        // items, and later addAllData calls append to this new list.
        data = new ArrayList<>();
        notifyDataSetChanged();
    }

    public boolean addAllData(List<DocExpandData> list) {
        // Returns the result of List.addAll, which is true only if the list changed, so an empty
        // input returns false. The view is refreshed either way.
        boolean res = data.addAll(list);
        notifyDataSetChanged();
        return res;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated, so rebinding a
     * recycled row does not search the view tree again.
     */
    protected class ViewHolder {

        private RoundImageView ivExpandHead;
        private LinearLayout llExpandItem;
        private TextView tvExpandFans;
        private TextView tvExpandAccount;
        private TextView tvReadMoney;//文案单价
        private TextView tvExpandId;
        private TextView tvExpandState;
        private TextView tvPause;//暂停推广
        private ImageView ivNoSetting;//未设置推广的标签
        private TextView ivZhitou;//置投
        private TextView tvTimeOld;//订单时间过期
        private LinearLayout rlNumber;
        private PieChart piechart;
        private RelativeLayout rlConsumeMoney;
        private TextView tvConsumeMoney;
        private RelativeLayout rlForecastConsume;
        private TextView tvForecastConsume;
        private RelativeLayout rlEnableMoney;
        private TextView tvEnableMoney;
        private TextView tvTotalMoney;
        private TextView tvTotalMoney0;
        //订单管理
        private TextView tvDelOrder;
        private TextView tvCancleOrder;
        private TextView tvAddPreview;
        private TextView tvAddSetting;
        private TextView tvDocSetting;
        private TextView tvLookOrder;

        /**
         * Each id is looked up in the inflated item_expand_doc view, and the cast types must match
         * the view types declared in that layout.
         */
        public ViewHolder(View view) {

            tvExpandState = (TextView) view.findViewById(R.id.tv_expand_state);
            tvPause = (TextView) view.findViewById(R.id.tv_pause_order);
            tvTimeOld = (TextView) view.findViewById(R.id.tv_time_old);
            llExpandItem = (LinearLayout) view.findViewById(R.id.ll_expand_item);
            tvExpandAccount = (TextView) view.findViewById(R.id.tv_expand_account);
            tvReadMoney = (TextView) view.findViewById(R.id.tv_read_money);
            tvExpandId = (TextView) view.findViewById(R.id.tv_expand_id);
            tvExpandFans = (TextView) view.findViewById(R.id.tv_expand_fans);

            rlNumber = (LinearLayout) view.findViewById(R.id.rl_number);
            piechart = (PieChart) view.findViewById(R.id.piechart);
            rlConsumeMoney = (RelativeLayout) view.findViewById(R.id.rl_consume_money);
            tvConsumeMoney = (TextView) view.findViewById(R.id.tv_consume_money);
            rlForecastConsume = (RelativeLayout) view.findViewById(R.id.rl_forecast_consume);
            tvForecastConsume = (TextView) view.findViewById(R.id.tv_forecast_consume);
            rlEnableMoney = (RelativeLayout) view.findViewById(R.id.rl_enable_money);
            tvEnableMoney = (TextView) view.findViewById(R.id.tv_enable_money);
            tvTotalMoney = (TextView) view.findViewById(R.id.tv_total_money);
            tvTotalMoney0 = (TextView) view.findViewById(R.id.tv_total_money0);

            //订单管理
            tvDelOrder = (TextView) view.findViewById(R.id.tv_del_order);
            tvCancleOrder = (TextView) view.findViewById(R.id.tv_cancle_order);
            tvAddPreview = (TextView) view.findViewById(R.id.tv_add_preview);
            tvAddSetting = (TextView) view.findViewById(R.id.tv_add_setting);
            tvDocSetting = (TextView) view.findViewById(R.id.tv_doc_setting);
            tvLookOrder = (TextView) view.findViewById(R.id.tv_look_order);
            ivNoSetting = (ImageView) view.findViewById(R.id.iv_no_setting);
            ivZhitou = (TextView) view.findViewById(R.id.iv_zhitou);

        }
    }

}
