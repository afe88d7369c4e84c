/*
 * Backs a list of fan-growth orders, one row per ExpandFans entry, and wires each row's buttons to
 * actions. getView reuses or inflates a row, initAdapterView fills its text, image and button
 * visibility from the order's numeric status, and setAdapterView attaches click handlers. The
 * handlers open other screens with intent extras, or confirm through dialogUtil and call
 * WxbHttpComponent. Server replies are parsed as JSON and all UI work is posted back to the main
 * looper. The backing list is shared with the click handlers and replaced or extended through
 * clear and addAllData.
 */
package com.solvevex.weixiaobao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.RoundImageView;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row's click handlers capture the ExpandFans object rather than only its index, so later
 * list changes do not retarget them.
 */
public class ExpandAccountAdapter extends BaseAdapter {
    /**
     * Backing list that getCount, getItem and getView all read. Until clear runs, it is the list
     * the caller passed in, so the delete handler and addAllData change the caller's list too.
     */
    private List<ExpandFans> data;
    /**
     * Used for inflating, resources, toasts and starting activities; the handlers cast it to an
     * activity type, so it must be an activity.
     */
    private Context mContext;
    /**
     * Shared image-loader singleton, and the display settings used for every head image this
     * adapter loads.
     */
    ImageLoader imageLoader;
    DisplayImageOptions options;

    /**
     * The type argument is accepted but never stored. Constructing the adapter also configures the
     * global ImageLoader before any row loads an image.
     */
    public ExpandAccountAdapter(Context context, List<ExpandFans> data1, int type) {
        this.data = data1;
        this.mContext = context;
        imageLoader = ImageLoader.getInstance();
        // The memory cache is limited to 2 * 1024 * 1024 = 2,097,152 bytes and evicts least
        // recently used bitmaps first.
        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(
                MyApplication.getMyContext())
                .memoryCache(
                        new LRULimitedMemoryCache(2 * 1024
                                * 1024)).defaultDisplayImageOptions(
                        DisplayImageOptions.createSimple()).build();
        imageLoader.init(imageLoaderConfig);
        // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
        // pixel instead of four. The displayer value is 500 milliseconds of fade-in.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across removals.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(mContext,
                    R.layout.expand_fans_account, null);
            viewHolder.account = (TextView) view
                    .findViewById(R.id.tv_expand_account);
            viewHolder.accountId = (TextView) view
                    .findViewById(R.id.tv_expand_id);
            viewHolder.state = (TextView) view
                    .findViewById(R.id.tv_expand_state);
            viewHolder.all_preview = (TextView) view
                    .findViewById(R.id.tv_all_preview);
            viewHolder.remain_preview = (TextView) view
                    .findViewById(R.id.tv_remain_preview);
            viewHolder.all_pay = (TextView) view
                    .findViewById(R.id.tv_all_pay);
            viewHolder.real_pay = (TextView) view
                    .findViewById(R.id.tv_real_pay);
            viewHolder.btnLook = (TextView) view
                    .findViewById(R.id.tv_look_order);
            viewHolder.btnDel = (TextView) view
                    .findViewById(R.id.tv_del_order);
            viewHolder.btnAdd = (TextView) view
                    .findViewById(R.id.tv_add_preview);
            viewHolder.btnSet = (TextView) view
                    .findViewById(R.id.tv_add_setting);
            viewHolder.btnCancle = (TextView) view
                    .findViewById(R.id.tv_cancle_order);
            viewHolder.tvShenheStatu = (TextView) view
                    .findViewById(R.id.tv_expand_fans);
            viewHolder.ivHead = (RoundImageView) view
                    .findViewById(R.id.iv_expand_head);
            viewHolder.item = (LinearLayout) view
                    .findViewById(R.id.ll_expand_item);
            // Storing the holder in the tag lets the next recycle skip every findViewById call.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Content is filled before listeners are attached. Both steps run on every call, so a
        // recycled view always ends up with the current order's values and handlers.
        final ExpandFans expandFans = data.get(i);
        initAdapterView(viewHolder, expandFans);
        setAdapterView(viewHolder, expandFans, i);
        return view;
    }

    /**
     * Replaces all five button listeners on each bind. The listeners close over expandFans, so a
     * tap acts on the order currently shown, not on whatever that recycled view showed earlier.
     */
    private void setAdapterView(final ViewHolder viewHolder, final ExpandFans expandFans, final int position) {
        viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion runs inside the callback handed to showNotice. The context must be an
                // Activity here, or the cast throws ClassCastException.
                dialogUtil
                        .showNotice((Activity) mContext, "提示", "确定要删除该订单吗？",
                                new dialogUtil.Callback() {
                                    @Override
                                    public void exec()
                                            throws IOException {
                                        MobclickAgent.onEvent(mContext, "IncreasingUserDelete");
                                        // The indicator is created before the request, and every
                                        // reply path below hides it again.
                                        final LoadingDialog dialog = new LoadingDialog(mContext);
                                        dialog.showIndicator("正在删除...");
                                        // Only the order's id is sent; the row stays on screen
                                        // until a success reply arrives.
                                        WxbHttpComponent.getInstance().delExpandAccount(expandFans.getId(), new WxbHttpComponent.HttpCallback() {
                                            @Override
                                            public void exec(Response response) throws IOException {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                                    // Success requires an errcode key whose value is 0.
                                                    // A missing key or any non-zero code takes the else
                                                    // branch, which only hides the indicator with no
                                                    // message.
                                                    if (jsonObject.has("errcode") && jsonObject.getInt("errcode") == 0) {
                                                        // The reply arrives in the HTTP callback, so the
                                                        // list and UI changes are posted to the main looper
                                                        // rather than done in place.
                                                        Handler handler = new Handler(Looper.getMainLooper());
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dialog.hideIndicator();
                                                                Toast.makeText(mContext, "删除订单成功", Toast.LENGTH_SHORT).show();
                                                                // Removes this row's own entry, whatever its position
                                                                // is when the reply arrives.
                                                                data.remove(expandFans);
                                                                // Tells the ListView to redraw now that the list has
                                                                // shrunk by one.
                                                                notifyDataSetChanged();
                                                            }
                                                        });
                                                    } else {
                                                        Handler handler = new Handler(Looper.getMainLooper());
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dialog.hideIndicator();
                                                            }
                                                        });
                                                    }
                                                } catch (JSONException e) {
                                                    // If the body is not valid JSON, the loading indicator
                                                    // is still hidden on the main thread.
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
        viewHolder.btnLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the order list for this account, passing its id and display name.
                Intent intent = new Intent(mContext, OrderListActivity.class);
                intent.putExtra("id", expandFans.getId());
                intent.putExtra("account", expandFans.getAds_name());
                // The type extra is the constant 0 for every row.
                intent.putExtra("type", 0);
                mContext.startActivity(intent);
            }
        });
        viewHolder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mContext, "IncreaseBudget");
                Intent intent = new Intent(mContext, AddAccountPreviewActivity.class);
                // The remaining budget is passed as a string, built by concatenating it with an
                // empty string.
                intent.putExtra("preview", expandFans.getLeft_money() + "");
                intent.putExtra("id", expandFans.getId());
                mContext.startActivity(intent);
            }
        });
        viewHolder.btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String show = "确定要取消涨粉？";
                // Status is parsed as an integer. A non-numeric status throws
                // NumberFormatException before the dialog opens. Status 20 swaps in a longer
                // warning and logs a different analytics event.
                if (Integer.parseInt(expandFans.getStatus()) == 20) {
                    MobclickAgent.onEvent(mContext, "RemainBudgetCancel");
                    show = "取消后，剩余的涨粉预算将解冻到您的账户中，已经在带粉中的预算无法取消";
                } else {
                    MobclickAgent.onEvent(mContext, "IncreasingUserCancel");
                }
                // Unlike the delete handler, this cast needs an AppCompatActivity.
                dialogUtil.showNotice((AppCompatActivity) mContext, "提示",
                        show, new dialogUtil.Callback() {
                            @Override
                            public void exec() throws IOException {
                                final LoadingDialog dialog = new LoadingDialog(mContext);
                                dialog.showIndicator("请稍等...");
                                // Cancels through the server using only the order id.
                                WxbHttpComponent.getInstance().cancleExpandCoin(expandFans.getId(), new WxbHttpComponent.HttpCallback() {
                                    @Override
                                    public void exec(Response response) throws IOException {
                                        try {
                                            // Declared final so the failure Runnable can read
                                            // errcode after this method returns.
                                            final JSONObject jsonObject = new JSONObject(response.body().string());
                                            if (jsonObject.has("errcode") && jsonObject.getInt("errcode") == 0) {
                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialog.hideIndicator();
                                                        Toast.makeText(mContext, "取消成功", Toast.LENGTH_SHORT).show();
                                                        // On success the adapter does not edit its own list;
                                                        // it only broadcasts DELETE_EXPAND_ACCOUNT, so the
                                                        // row refreshes only if a receiver reloads the data.
                                                        mContext.sendBroadcast(new Intent("DELETE_EXPAND_ACCOUNT"));
                                                    }
                                                });
                                            } else {
                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            dialog.hideIndicator();
                                                            // The failure toast appends the server's errcode,
                                                            // for example 1 gives 取消失败1. get throws
                                                            // JSONException only if the key is absent;
                                                            // hideIndicator after the catch still runs in that
                                                            // case.
                                                            Toast.makeText(mContext, "取消失败" + jsonObject.get("errcode"), Toast.LENGTH_SHORT).show();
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
                                                    Toast.makeText(mContext, "取消失败", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
            }
        });
        viewHolder.btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mContext, "IncreasingUserSet");
                Intent intent = new Intent(mContext, ExpandSettingActivity.class);
                Bundle bundle = new Bundle();
                // The whole order object is passed as a Serializable under the key data, so
                // ExpandFans must stay serializable.
                bundle.putSerializable("data", expandFans);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                // A second analytics event is logged after the activity starts, using the
                // application context.
                MobclickAgent.onEvent(MyApplication.getMyContext(), "ZFZHSZ_yusuan");
            }
        });
    }

    private void initAdapterView(final ViewHolder viewHolder, final ExpandFans expandFans) {
        // The image is loaded without being bound to a view, so the head view is cleared and
        // tagged with its order; the listener only writes the image if the tag still matches.
        viewHolder.ivHead.setImageDrawable(null);
        viewHolder.ivHead.setTag(expandFans);
        // loadImage fetches by URL without binding to a view, so the listener must decide itself
        // whether the result still belongs to this row.
        imageLoader.loadImage(expandFans.getQrcode_url(),
                options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // The check uses identity comparison, so only the exact ExpandFans object
                        // set as the tag for this bind accepts the bitmap. A null bitmap is
                        // ignored and the view stays empty.
                        if (loadedImage != null && viewHolder.ivHead.getTag() == expandFans) {
                            // The loaded image is scaled to 430 by 430 and then cut to a circle
                            // before display.
                            Bitmap bt = ToolUtil.zoomImage(loadedImage, 430, 430);
                            Bitmap bitmap = ToolUtil.toRoundBitmap(bt);

                            viewHolder.ivHead.setImageBitmap(bitmap);
                        }
                    }
                });
        viewHolder.tvShenheStatu.setVisibility(View.VISIBLE);
        viewHolder.tvShenheStatu.setText(expandFans.getReview_status_name());
        viewHolder.account.setText(expandFans.getAds_name());
        viewHolder.accountId.setText(expandFans.getAds_alias());
        // Total budget is set directly, while the remaining and consumed amounts are concatenated
        // with an empty string before setText.
        viewHolder.all_preview.setText(expandFans.getTotal_money());
        viewHolder.remain_preview.setText("" + expandFans.getLeft_money());
        viewHolder.all_pay.setText("" + expandFans.getConsume_money());
        // Parsed separately from the display name; a non-numeric status throws here and the row is
        // never finished.
        int state = Integer.parseInt(expandFans.getStatus());
        viewHolder.state.setText(expandFans.getStatus_name());
        // Reset these four to VISIBLE first, because a recycled row may have had them hidden by a
        // previous order's status.
        viewHolder.btnAdd.setVisibility(View.VISIBLE);
        viewHolder.btnDel.setVisibility(View.VISIBLE);
        viewHolder.btnLook.setVisibility(View.VISIBLE);
        viewHolder.btnCancle.setVisibility(View.VISIBLE);
        // Status rules: 0 and 30 hide add and cancel; 10 and 20 hide delete and relabel cancel.
        // Any other value keeps the text colour left by the previous binding.
        switch (state) {
            case 0:
                viewHolder.btnAdd.setVisibility(View.GONE);
                viewHolder.btnCancle.setVisibility(View.GONE);
                viewHolder.state.setTextColor(mContext.getResources().getColor(
                        R.color.view_func_user_3));
                break;
            case 10:
                viewHolder.state.setTextColor(mContext.getResources().getColor(
                        R.color.view_func_user_3));
                // The label is stored in the button's tag and then read back for its text, so tag
                // and text always match after a bind.
                viewHolder.btnCancle.setTag("取消涨粉");
                viewHolder.btnCancle.setText((String) viewHolder.btnCancle
                        .getTag());
                viewHolder.btnDel.setVisibility(View.GONE);
                break;
            case 20:
                viewHolder.state.setTextColor(mContext.getResources().getColor(
                        R.color.view_func_user_3));
                viewHolder.btnCancle.setTag("取消剩余预算");
                viewHolder.btnCancle.setText((String) viewHolder.btnCancle
                        .getTag());
                // Status 20 keeps add and cancel visible but hides delete, the same as status 10.
                viewHolder.btnDel.setVisibility(View.GONE);
                break;
            case 30:
                viewHolder.btnAdd.setVisibility(View.GONE);
                viewHolder.btnCancle.setVisibility(View.GONE);
                viewHolder.state.setTextColor(mContext.getResources().getColor(
                        R.color.history_voice_length));
                break;
        }
    }

    /**
     * Swaps in a fresh empty list instead of clearing the old one, so a list the caller still
     * holds keeps its entries. After this call, addAllData appends to the new list.
     */
    public void clear() {
        this.data = new ArrayList<ExpandFans>();
        this.notifyDataSetChanged();
    }

    /**
     * Appends after the current entries and always notifies, even when nothing was added. Returns
     * the result of addAll, so an empty argument gives false. The argument shadows the field, so
     * the field must be reached through this.
     */
    public boolean addAllData(List<ExpandFans> data) {
        boolean res = this.data.addAll(data);
        this.notifyDataSetChanged();
        return res;
    }

    /**
     * Caches the row's child views once per inflated row. The delete button, edit-settings button
     * and the remaining-budget, status and head views are all reached through it on every bind.
     */
    static class ViewHolder {
        private TextView account;
        private TextView accountId;
        private TextView state;
        private TextView all_preview;
        private TextView remain_preview;
        private TextView all_pay;
        private TextView real_pay;
        private TextView btnAdd;
        private TextView btnCancle;
        private TextView btnDel;
        private TextView btnLook;
        private TextView btnSet;
        private RoundImageView ivHead;
        private TextView tvShenheStatu;
        private LinearLayout item;
        RelativeLayout rlNo;
    }
}
