/*
 * Binds a list of ExpandFans promotion orders into recycled list rows and wires each row's
 * controls to dialogs, server calls and other screens. getView inflates or reuses a row, then
 * initAdapterView fills it from the item's status, money figures and QR image, and setAdapterView
 * attaches the delete, detail, budget and cancel listeners. Pause, resume, delete and cancel each
 * show a LoadingDialog, call WxbHttpComponent, and on success send the DELETE_EXPAND_ACCOUNT
 * broadcast; the adapter's own list is left unchanged. Server callbacks reach the UI only through
 * posts to the main looper or through DealNetResponse.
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
import android.view.View.OnClickListener;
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.advert.AddAccountPreviewActivity;
import com.solvevex.weixiaobao.advert.ExpandSettingActivity;
import com.solvevex.weixiaobao.advert.OrderListActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.entity.ExpandFans;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are recycled, so every bind must reset each visibility, text, colour and listener that
 * another item may have changed.
 */
public class ItemExpandFansAdapter extends BaseAdapter {
    private Context                context;
    private List<ExpandFans>       data;
    private LayoutInflater         layoutInflater;
    /**
     * Passed unchanged as the "type" extra to OrderListActivity and ExpandSettingActivity; the
     * adapter itself never branches on it.
     */
    int                            type;
    /**
     * The shared ImageLoader singleton, configured again each time an adapter is constructed.
     */
    ImageLoader                    imageLoader;
    DisplayImageOptions            options;

    /**
     * The caller's list is kept by reference, so later changes to it show up here after
     * notifyDataSetChanged until clear swaps in a fresh list.
     */
    public ItemExpandFansAdapter(Context context, List<ExpandFans> data, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
        layoutInflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        // Uses the application context rather than the passed one, with a 2 MB LRU memory cache
        // for decoded images.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(MyApplication.getMyContext())
                .memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024)).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        this.imageLoader.init(configuration);

        // RGB_565 halves bitmap memory against ARGB_8888; resetViewBeforeLoading and the 500 ms
        // fade apply to each load made with these options.
        this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(
                true).displayer(new FadeInBitmapDisplayer(500)).build();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ExpandFans getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow the list order and are not stable
        // across reloads.
        return position;
    }

    /**
     * Both binding steps run on every call, for new and recycled rows alike, which is why they
     * overwrite every piece of row state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the root's layout params from the XML are not
            // applied against the ListView.
            convertView = layoutInflater.inflate(R.layout.item_expand_fans, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        // initializeViews sets content and visibility and must run first, since setAdapterView
        // only attaches listeners to the views it leaves in place.
        initializeViews((ExpandFans) getItem(position), (ViewHolder) convertView.getTag());
        setAdapterView((ViewHolder) convertView.getTag(), getItem(position), position);
        return convertView;
    }

    private void initializeViews(ExpandFans object, final ViewHolder holder) {
        initAdapterView(holder, object);
    }

    /**
     * Status "0" is the unbudgeted state: the money block is hidden and the no-setting image
     * shown; any other status draws the pie chart and the four money texts. Status must parse as
     * an int further down.
     */
    private void initAdapterView(final ViewHolder holder, final ExpandFans expandFans) {
        // 预算
        if ("0".equals(expandFans.getStatus())) {
            holder.rlNumber.setVisibility(View.GONE);
            holder.ivNoSetting.setVisibility(View.VISIBLE);
        } else {
            holder.rlNumber.setVisibility(View.VISIBLE);
            holder.ivNoSetting.setVisibility(View.GONE);
            // The forecast object must be non-null outside status "0", and all three strings must
            // parse as floats because getPieData parses them.
            String max = expandFans.getForecast_consume_money().getMax();
            String consume_money = expandFans.getConsume_money();
            String enable_money = expandFans.getEnable_money();
            // 图表
            String[] Data = new String[] { consume_money, max, enable_money };
            holder.piechart.setNoDataText("暂无数据");
            // Slice order is consumed, forecast max, enabled; getPieData relies on this index
            // order for colours.
            PieData pieData = getPieData(Data);
            setPieChart(holder.piechart, pieData);

            holder.tvForecastConsume.setText(expandFans.getForecast_consume_money().getMax());
            holder.tvConsumeMoney.setText(expandFans.getConsume_money() + "");
            holder.tvEnableMoney.setText(expandFans.getEnable_money());
            holder.tvTotalMoney.setText(expandFans.getTotal_money());

        }
        // The URL is stored as a tag under the view's id so the async callback can tell whether
        // this ImageView has since been rebound to another item.
        holder.ivExpandHead.setTag(R.id.iv_expand_head, expandFans.getQrcode_url());
        imageLoader.loadImage(expandFans.getQrcode_url(), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // If the row was recycled while the image loaded, the tag now holds a different
                // URL and the stale bitmap is dropped instead of flashing the wrong QR code.
                if (loadedImage != null && imageUri.equals(holder.ivExpandHead.getTag(R.id.iv_expand_head))) {
                    // The bitmap is scaled to 430 by 430 and then rounded before display.
                    Bitmap bt = ToolUtil.zoomImage(loadedImage, 430, 430);
                    Bitmap bitmap = ToolUtil.toRoundBitmap(bt);
                    holder.ivExpandHead.setImageBitmap(bitmap);
                }
            }
        });
        holder.tvExpandFans.setText(expandFans.getReview_status_name());
        holder.tvExpandAccount.setText(expandFans.getAds_name());
        holder.tvExpandId.setText(expandFans.getAds_alias());

        String review_status = expandFans.getReview_status();
        // Cleared first so a recycled row that once showed a rejected item does not keep its
        // reason dialog; only status "20" sets a new listener.
        holder.tvExpandFans.setOnClickListener(null);
        if ("0".equals(review_status)) {
            holder.tvExpandFans.setTextColor(ToolUtil.getResourceColor(context, R.color.history_voice_text));
            holder.tvExpandFans.setCompoundDrawables(null, null, null, null);
        }
        if ("10".equals(review_status)) {
            holder.tvExpandFans.setTextColor(ToolUtil.getResourceColor(context, R.color.history_voice_length));
            holder.tvExpandFans.setCompoundDrawables(null, null, null, null);
        }
        // Review status "20" adds a warning icon sized to its minimum bounds (setCompoundDrawables
        // needs explicit bounds) and makes the text open the remark as the reason.
        if ("20".equals(review_status)) {
            holder.tvExpandFans.setTextColor(ToolUtil.getResourceColor(context, R.color.red_cancle));
            Drawable drawable = ViewToolUtils.getResourcesDrawable(context, R.mipmap.ic_warning);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tvExpandFans.setCompoundDrawables(drawable, null, null, null);
            holder.tvExpandFans.setCompoundDrawablePadding(2);
            holder.tvExpandFans.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowTipsDialog.showNotice(context, "未通过原因：", expandFans.getRemark(), new ShowTipsDialog.Callback() {
                        @Override
                        public void exec() throws IOException {
                        }
                    });
                }
            });
        }

        // A non-numeric status throws NumberFormatException here and stops the bind.
        final int tvExpandState = Integer.parseInt(expandFans.getStatus());
        holder.tvExpandState.setText(expandFans.getStatus_name());
        // All three buttons are made visible before the switch so the switch only has to hide;
        // without this a recycled row would keep buttons hidden by an earlier item.
        holder.tvDelOrder.setVisibility(View.VISIBLE);
        holder.tvAddPreview.setVisibility(View.VISIBLE);
        holder.tvCancleOrder.setVisibility(View.VISIBLE);

        // Captured at bind time; the click handlers below use this snapshot, and "10" means the
        // order is currently paused.
        final String pause_status = expandFans.pause_status;
        if ("10".equals(pause_status)) {
            holder.tvPause.setText("继续推广");
        } else {
            holder.tvPause.setText("暂停推广");
        }
        holder.tvPause.setVisibility(View.GONE);
        // Status 0 leaves only delete; 10 and 20 hide delete, show pause/resume and may relabel
        // the state as paused; 30 leaves only delete; any other status keeps all three buttons and
        // hides pause.
        switch (tvExpandState) {
        case 0:
            holder.tvAddPreview.setVisibility(View.GONE);
            holder.tvCancleOrder.setVisibility(View.GONE);
            break;
        case 20:
            holder.tvDelOrder.setVisibility(View.GONE);
            if (expandFans.pause_status.equals("10")) {
                holder.tvExpandState.setText("待推广（已暂停）");
            }
            holder.tvPause.setVisibility(View.VISIBLE);
            break;
        case 10:
            holder.tvDelOrder.setVisibility(View.GONE);
            if (expandFans.pause_status.equals("10")) {
                holder.tvExpandState.setText("待推广（已暂停）");
            }
            holder.tvPause.setVisibility(View.VISIBLE);
            break;
        case 30:
            holder.tvAddPreview.setVisibility(View.GONE);
            holder.tvCancleOrder.setVisibility(View.GONE);
            break;
        default:
            break;
        }
        // 查看备注
        holder.tvExpandState.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note is only offered for a paused order in status 10 or 20; in any other
                // case the click does nothing, though the listener is still replaced on each bind.
                if ("10".equals(pause_status) && (tvExpandState == 10 || tvExpandState == 20)) {
                    ShowTipsDialog.showNotice(context, "备注", expandFans.remark2, new ShowTipsDialog.Callback() {
                        @Override
                        public void exec() throws IOException {
                        }
                    });
                }
            }
        });

        holder.tvPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the status check even though the button is only visible in states 10 and
                // 20.
                if (tvExpandState == 10 || tvExpandState == 20) {
                    pauseOrderStatus(holder, expandFans, pause_status);
                }
            }
        });
    }

    /**
     * Paused orders ("10") go straight to a confirm dialog and resume with an empty note; running
     * orders ask for a note first and are paused with it.
     */
    private void pauseOrderStatus(final ViewHolder holder, final ExpandFans docExpandData, String pause_status) {
        if ("10".equals(pause_status)) {
            ConfirmAlertDialog.showNotice(context, "提示", "确定要继续推广吗？", "确定", "取消", new ConfirmAlertDialog.SureCallback() {
                public void exec() throws Exception {
                    // "0" is the status sent to resume, matching the check that treats "10" as
                    // paused.
                    pauseOrder("", docExpandData, "0");
                }
            }, new ConfirmAlertDialog.CancleCallback() {
                public void exec() throws Exception {

                }
            });
        } else {
            // The typed text becomes the content argument of pauseOrder, which sends it to the
            // server with status "10".
            CustomEditTextDialog.showDialog(context, "备注", "请填入备注", "", 200, "暂停推广后不再生成新的订单，预算金额不会解冻，可随时继续推广", new CustomEditTextDialog.Callback() {
                @Override
                public void exec(String content) throws IOException {
                    pauseOrder(content, docExpandData, "10");
                }
            });
        }
    }

    /**
     * Shows a blocking indicator until the server answers. On success it broadcasts
     * DELETE_EXPAND_ACCOUNT, the same signal used after delete and cancel, so the list owner
     * reloads the data. When the body is not JSON, the indicator is hidden and a failure message is shown.
     */
    private void pauseOrder(String content, final ExpandFans docExpandData, String finalStatus) {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.showIndicator("请稍等...");
        // Posts to "/adsdoc/pause" with the order id, the target pause status and the note.
        WxbHttpComponent.getInstance().adsPauseAction("/adsdoc/pause", docExpandData.getId(), finalStatus, content, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    // DealNetResponse decides success or failure from the parsed body and runs the
                    // matching callback, both of which hide the indicator.
                    DealNetResponse.dealWxbResponse(context, new JSONObject(response.body().string()), "操作成功", new DealNetResponse.SucceedCallback() {
                        @Override
                        public void exec() throws JSONException {
                            dialog.hideIndicator();
                            context.sendBroadcast(new Intent("DELETE_EXPAND_ACCOUNT"));
                        }
                    }, new DealNetResponse.FailureCallback() {
                        @Override
                        public void exec() {
                            dialog.hideIndicator();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON lands here; the helper posts to the main looper so
                    // the dialog and toast are touched on the UI thread.
                    hideWithFailureOnMainThread(dialog);
                }
            }
        });
    }

    /**
     * Posting to the main looper lets any network callback hide the indicator and show the failure
     * toast, whatever thread it runs on.
     */
    private void hideWithFailureOnMainThread(final LoadingDialog dialog) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dialog.hideIndicator();
                Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hole, centre text, slice labels, rotation and legend are all turned off, leaving bare slices
     * with percent values; the chart animates over 800 ms on each bind.
     */
    private void setPieChart(PieChart pieChart, PieData pieData) {
        pieChart.setHoleColorTransparent(true);
        pieChart.setTransparentCircleRadius(0f);
        pieChart.setHoleRadius(0f);
        pieChart.setRotationAngle(90);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setDescription("");
        pieChart.setDrawCenterText(false);
        pieChart.setRotationAngle(90);
        pieChart.setRotationEnabled(false);
        pieChart.setDrawSliceText(false);
        // With percent values on, the formatter in getPieData receives each slice's share of the
        // total on a 0 to 100 scale rather than the raw amount.
        pieChart.setUsePercentValues(true);
        pieChart.setData(pieData);
        Legend mLegend = pieChart.getLegend();
        mLegend.setEnabled(false);
        pieChart.animateXY(800, 800);
    }

    /**
     * Builds the slices from three money strings in the order consumed, forecast max, enabled. A
     * value not above zero gets neither a colour nor a slice, so the colour list and the entry
     * list stay the same length. Each string must parse as a float.
     */
    private PieData getPieData(String[] Data) {
        // Empty labels keep the x list the same length as the entries while drawing no slice text.
        String[] comes = { "", "", "" };
        ArrayList<String> xValues = new ArrayList<String>();
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        ArrayList<Integer> colors = new ArrayList<>();
        // Colours are added only for positive values, in index order, so the n-th colour lines up
        // with the n-th kept entry. Example: "0", "50", "150" gives colours 2 and 3 only.
        if (Float.parseFloat(Data[0]) > 0) {
            colors.add(ToolUtil.getResourceColors(R.color.doc_pieData_1));
        }

        if (Float.parseFloat(Data[1]) > 0) {
            colors.add(ToolUtil.getResourceColors(R.color.doc_pieData_2));
        }

        if (Float.parseFloat(Data[2]) > 0) {
            colors.add(ToolUtil.getResourceColors(R.color.doc_pieData_3));
        }

        // Same example: entries (50, index 1) and (150, index 2), shown as 25.0% and 75.0%. Zero
        // or negative values make no slice; if all three are, the data set is empty.
        for (int k = 0; k < Data.length; k++) {
            float count = Float.parseFloat(Data[k]);
            if (count > 0) {
                // The entry keeps its original index k even when an earlier value was skipped, so
                // indices can start at 1 or 2.
                yValues.add(new Entry(count, k));
                xValues.add(comes[k]);
            }
        }

        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setColors(colors);
        pieDataSet.setValueTextSize(10f);
        pieDataSet.setValueTextColor(Color.WHITE);
        pieDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // The value arrives as a percent, so dividing by 100 before the % pattern avoids a
                // hundredfold result: 25 becomes 0.25 and formats as "25.0%". The # allows no
                // leading digit, so 0.5 becomes ".5%".
                DecimalFormat df = new DecimalFormat("#.0%");
                return "" + df.format(value / 100);
            }
        });
        return new PieData(xValues, pieDataSet);
    }

    /**
     * The position argument is not read; listeners capture this row's item and replace any
     * listener from a previous bind.
     */
    private void setAdapterView(final ViewHolder holder, final ExpandFans expandFans, int position) {
        // 删除账号
        holder.tvDelOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the adapter to be built with an Activity context; any other
                // context throws ClassCastException on click.
                dialogUtil.showNotice((Activity) context, "提示", "确定要删除该账号吗？", new dialogUtil.Callback() {
                    @Override
                    public void exec() throws IOException {
                        MobclickAgent.onEvent(context, "IncreasingUserDelete");
                        final LoadingDialog dialog = new LoadingDialog(context);
                        dialog.showIndicator("正在删除...");
                        // On errcode 0 the indicator is hidden, the reload broadcast sent and a
                        // toast shown on the main thread; any other errcode, or none, only hides
                        // the indicator without a message.
                        WxbHttpComponent.getInstance().delExpandAccount(expandFans.getId(), new WxbHttpComponent.HttpCallback() {
                            @Override
                            public void exec(Response response) throws IOException {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    if (jsonObject.has("errcode") && jsonObject.getInt("errcode") == 0) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.hideIndicator();
                                                context.sendBroadcast(new Intent("DELETE_EXPAND_ACCOUNT"));
                                                Toast.makeText(context, "删除账号成功", Toast.LENGTH_SHORT).show();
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
                                    hideWithFailureOnMainThread(dialog);
                                }
                            }
                        });
                    }
                });
            }
        });

        // Clicking the row opens the order list for this item, passing its id, account name and
        // the adapter's type.
        holder.llExpandItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderListActivity.class);
                intent.putExtra("id", expandFans.getId());
                intent.putExtra("account", expandFans.getAds_name());
                intent.putExtra("type", type);
                context.startActivity(intent);
            }
        });
        // 增加预算
        holder.tvAddPreview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "IncreaseBudget");
                Intent intent = new Intent(context, AddAccountPreviewActivity.class);
                // Appending "" turns the left money into a string extra whatever type the getter
                // returns.
                intent.putExtra("preview", expandFans.getLeft_money() + "");
                intent.putExtra("id", expandFans.getId());
                context.startActivity(intent);
            }
        });
        // 取消推广
        holder.tvCancleOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status is read again at click time; 20 and all other states show the same text
                // and differ only in the analytics event they log.
                int status = Integer.parseInt(expandFans.getStatus());
                String show;
                if (status == 20) {
                    MobclickAgent.onEvent(context, "RemainBudgetCancel");
                    show = "是否确认取消推广？";
                } else {
                    MobclickAgent.onEvent(context, "IncreasingUserCancel");
                    show = "是否确认取消推广？";
                }
                // This cast is narrower than the one for delete: the context must be an
                // AppCompatActivity.
                dialogUtil.showNotice((AppCompatActivity) context, "提示", show, new dialogUtil.Callback() {
                    public void exec() throws IOException {
                        final LoadingDialog dialog = new LoadingDialog(context);
                        dialog.showIndicator("请稍等...");
                        WxbHttpComponent.getInstance().cancleExpandCoin(expandFans.getId(), new WxbHttpComponent.HttpCallback() {
                            public void exec(Response response) throws IOException {
                                try {
                                    // Declared final because the failure runnable reads errcode
                                    // from it for the toast.
                                    final JSONObject jsonObject = new JSONObject(response.body().string());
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
                                                    // The toast shows the raw errcode; get() is declared
                                                    // to throw JSONException, so it is caught inside the
                                                    // runnable. The indicator is hidden both here and
                                                    // after the try.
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
                                    hideWithFailureOnMainThread(dialog);
                                }
                            }
                        });
                    }
                });
            }
        });
        // 设预算
        holder.tvAddSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "IncreasingUserSet");
                Intent intent = new Intent(context, ExpandSettingActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("type", type);
                // The whole item goes as a Serializable extra, so ExpandFans and every object it
                // holds must be serializable or starting the activity fails.
                bundle.putSerializable("data", expandFans);
                intent.putExtras(bundle);
                context.startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getMyContext(), "ZFZHSZ_yusuan");
            }
        });
    }

    /**
     * Swaps in a new empty list rather than emptying the current one, so the caller's list is left
     * intact and later addAllData calls fill the new list.
     */
    public void clear() {
        data = new ArrayList<ExpandFans>();
        notifyDataSetChanged();
    }

    /**
     * Returns what List.addAll reports, which for an ArrayList is false only when the given list
     * is empty; the view is refreshed either way.
     */
    public boolean addAllData(List<ExpandFans> list) {
        boolean res = data.addAll(list);
        notifyDataSetChanged();
        return res;
    }

    /**
     * Holds each row's view lookups, made once when the row is inflated and reused on every later
     * bind through the view's tag.
     */
    protected class ViewHolder {
        private TextView tvExpandState;
        private TextView tvPause;
        private LinearLayout llExpandItem;
        private RoundImageView ivExpandHead;
        private TextView tvExpandAccount;
        private TextView tvExpandId;
        private TextView tvExpandFans;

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

        private TextView tvDelOrder;
        private TextView tvCancleOrder;

        private TextView tvAddPreview;
        private TextView tvAddSetting;
        private TextView tvLookOrder;
        private ImageView ivNoSetting;

        /**
         * Every id must exist in item_expand_fans with the matching widget class, or the cast here
         * fails when the row is first inflated.
         */
        public ViewHolder(View view) {
            this.tvExpandState = (TextView) view.findViewById(R.id.tv_expand_state);
            this.tvPause = (TextView) view.findViewById(R.id.tv_pause_order);
            this.llExpandItem = (LinearLayout) view.findViewById(R.id.ll_expand_item);
            this.ivExpandHead = (RoundImageView) view.findViewById(R.id.iv_expand_head);
            this.tvExpandAccount = (TextView) view.findViewById(R.id.tv_expand_account);
            this.tvExpandId = (TextView) view.findViewById(R.id.tv_expand_id);
            this.tvExpandFans = (TextView) view.findViewById(R.id.tv_expand_fans);

            this.rlNumber = (LinearLayout) view.findViewById(R.id.rl_number);
            this.piechart = (PieChart) view.findViewById(R.id.piechart);
            this.rlConsumeMoney = (RelativeLayout) view.findViewById(R.id.rl_consume_money);
            this.tvConsumeMoney = (TextView) view.findViewById(R.id.tv_consume_money);
            this.rlForecastConsume = (RelativeLayout) view.findViewById(R.id.rl_forecast_consume);
            this.tvForecastConsume = (TextView) view.findViewById(R.id.tv_forecast_consume);
            this.rlEnableMoney = (RelativeLayout) view.findViewById(R.id.rl_enable_money);
            this.tvEnableMoney = (TextView) view.findViewById(R.id.tv_enable_money);
            this.tvTotalMoney = (TextView) view.findViewById(R.id.tv_total_money);
            this.tvTotalMoney0 = (TextView) view.findViewById(R.id.tv_total_money0);

            this.tvDelOrder = (TextView) view.findViewById(R.id.tv_del_order);
            this.tvCancleOrder = (TextView) view.findViewById(R.id.tv_cancle_order);
            this.tvAddPreview = (TextView) view.findViewById(R.id.tv_add_preview);
            this.tvAddSetting = (TextView) view.findViewById(R.id.tv_add_setting);

            this.tvLookOrder = (TextView) view.findViewById(R.id.tv_look_order);
            this.ivNoSetting = (ImageView) view.findViewById(R.id.iv_no_setting);
        }
    }
}
