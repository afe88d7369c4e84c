/*
 * Lists matched ad items as cards, one per AdsmediaMatchData, showing price, forecast income, push
 * time or account count, and the chosen ad slot. One card can be selected at a time. The first
 * selection sends a local "SELECT_MATCH_DOC" broadcast with visible 1, while binding any row with
 * nothing selected sends visible 0. Each card's slot, push_pos, is edited through a wheel dialog.
 * setAdsForecast falls back to a later slot when the chosen one has no forecast and writes that
 * slot back into the item. addData and changeData replace the backing list, and the addMore
 * methods extend it.
 */
package com.solvevex.weixiaobao.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.HelpDetailsActivity;
import com.solvevex.weixiaobao.advert.ChooseModelActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.entity.AdsmediaMatchData;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsmediaMatchAdapter extends BaseAdapter {

    private Context context;
    private List<AdsmediaMatchData> objects;
    private LayoutInflater layoutInflater;
    private int selectedPos = -1; //当前选择的条目序号
    /**
     * Passed unchanged to ChooseModelActivity when the details of a non-doc item are opened.
     */
    String raw_id;

    public AdsmediaMatchAdapter(Context context, List<AdsmediaMatchData> objects, String raw_id) {
        this.objects = objects;
        this.context = context;
        this.raw_id = raw_id;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public AdsmediaMatchData getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are recycled: the holder is created once per inflated view, so each bind must
        // reset every field it changes.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adsmedia_match, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        // initializeViews fills in the content first; setView then attaches listeners and sets the
        // selection markers.
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        setView(getItem(position), (ViewHolder) convertView.getTag(), position);
        return convertView;
    }

    private void setView(final AdsmediaMatchData item, final ViewHolder holder, final int position) {
        // A tap shows the markers on this row at once. notifyDataSetChanged then redraws all rows,
        // so the previously selected row hides its markers.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.viewArticleSelect.setVisibility(View.VISIBLE);
                holder.ivManageMaterial.setVisibility(View.VISIBLE);
                // The broadcast goes out only for the first selection after creation or after
                // addData clears the selection.
                if (selectedPos == -1) {
                    Intent intent = new Intent("SELECT_MATCH_DOC");
                    intent.putExtra("visible", 1);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                selectedPos = position;
                //每次都更新页面
                notifyDataSetChanged();
            }
        });
        holder.tvLookDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items of type "doc" open a help page by id. Any other type opens the model
                // chooser with the item, its position and raw_id.
                if (item.getExpand_type().equals("doc")) {
                    Intent intent = new Intent(context, HelpDetailsActivity.class);
                    intent.putExtra("title", "派单文案");
                    intent.putExtra("id", item.getId());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, ChooseModelActivity.class);
                    intent.putExtra("pos", position);
                    intent.putExtra("data", item);
                    intent.putExtra("raw_id", raw_id);
                    context.startActivity(intent);
                }

            }
        });
        holder.tvChooseAdsPos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAdsPosition(context, item, holder);
            }
        });
        // Markers follow selectedPos, so rows redrawn by scrolling or a data refresh show only the
        // current choice.
        if (selectedPos == position) {
            holder.viewArticleSelect.setVisibility(View.VISIBLE);
            holder.ivManageMaterial.setVisibility(View.VISIBLE);
        } else {
            holder.viewArticleSelect.setVisibility(View.GONE);
            holder.ivManageMaterial.setVisibility(View.GONE);
        }
    }

    private void initializeViews(AdsmediaMatchData object, ViewHolder holder) {
        holder.tvSinglePrice.setText("阅读单价：" + object.getSingle_price() + "元");
        setAdsForecast(object, holder, false);
        holder.articleTitle.setText(object.getTitle());
        // The image URL is kept in the view's tag, so a recycled view that already shows this URL
        // skips reloading it.
        if (!object.getThumb_image().equals(holder.articleCoverImage.getTag())) {
            WebchatComponent.displayImage(context, holder.articleCoverImage, object.getThumb_image(), R.mipmap.article_default_big, R.mipmap.article_default_big);
            holder.articleCoverImage.setTag(object.getThumb_image());
        }
        // This is sent on every bind while nothing is selected, not just once.
        if (selectedPos == -1) {
            Intent intent = new Intent("SELECT_MATCH_DOC");
            intent.putExtra("visible", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        holder.tvPushTime.setVisibility(View.VISIBLE);

        if (("1").equals(object.getIs_select())) {
            holder.ivZhitou.setVisibility(View.VISIBLE);
        } else {
            holder.ivZhitou.setVisibility(View.GONE);
        }

        String timeStr = "";
        // The null check covers s_time and e_time, the two values the text uses.
        if (object.getS_time() == null || object.getE_time() == null) {
            timeStr = "不限";
        } else {
            timeStr = object.getS_time() + " - " + object.getE_time();
        }
        holder.tvPushTime.setText(Html.fromHtml("推送时段：" + timeStr));

        String type = object.getExpand_type();
        String weekText = "";
        // The workday note is added as red HTML, which is why the date text goes through
        // Html.fromHtml.
        if (("1").equals(object.getIs_workday())) {
            weekText = "<font color=#f73d3d>（周一至周五）</font>" + weekText;
        }
        holder.ivHighCoin.setVisibility(View.GONE);
        if (type.equals("doc")) {
            holder.tvPushTime.setVisibility(View.VISIBLE);
            // Only e_date is checked; when it is set, s_date is printed as it is.
            if (object.getE_date() == null) {
                holder.tvPushDate.setText("推送日期：不限");
            } else {
                holder.tvPushDate.setText(Html.fromHtml("推送日期：" + object.getS_date() + " ~ " + object.getE_date() + weekText));
            }
        } else { //广告直投
            //隐藏推送时段，显示匹配账号个数
            holder.tvPushTime.setVisibility(View.GONE);
            // Non-doc items hide the push time and use the date line for the matched account
            // count.
            holder.tvPushDate.setText("匹配账号数：" + object.getAccount_num());
            if (!object.isSafeAds) {
            }
        }
    }

    //设置预估收入
    private void setAdsForecast(AdsmediaMatchData object, ViewHolder holder, boolean isChoose) {
        // Kept so the fallback below can be detected by comparing the slot before and after.
        int originalPushPos = object.push_pos;
        AdsmediaMatchData.PosForecastGainBean forecastGainBean = object.getPos_forecast_gain();
        if (forecastGainBean != null) {
            AdsmediaMatchData.ForecastGainMoneyEntity money;
            // Falls forward to the next slot that has a forecast and records it in push_pos.
            // Example: push_pos 1 with no _$1 but a _$2 uses _$2 and sets push_pos to 2. With
            // neither, push_pos becomes 3 and _$3 is used even if it is null.
            if (object.push_pos == 1) {
                money = forecastGainBean.get_$1();
                if (money == null) {
                    money = forecastGainBean.get_$2();
                    object.setPush_pos(2);
                    if (money == null) {
                        money = forecastGainBean.get_$3();
                        object.setPush_pos(3);
                    }
                }
            } else if (object.push_pos == 2) {
                money = forecastGainBean.get_$2();
                if (money == null) {
                    money = forecastGainBean.get_$3();
                    object.setPush_pos(3);
                }
            } else {
                // Every other value, including 3 and slots 4 to 8 from the wheel, reads _$3
                // without changing push_pos.
                money = forecastGainBean.get_$3();
            }
            // If the forecast or either bound is missing, "--" is shown instead of a range.
            if (money == null || money.getMax() == null || money.getMin() == null) {
                holder.tvForcastMoney.setText("--");
            } else {
                holder.tvForcastMoney.setText(money.getMin() + " ~ " + money.getMax() + "元");
            }
            // Slot numbers are 1-based, so push_pos 2 gives label index 1. A push_pos of 1 or
            // below is clamped to the first label.
            int pos = object.push_pos - 1 > 0 ? object.push_pos - 1 : 0;
            holder.tvChooseAdsPos.setText(articleTypes[pos]);
            // The toast appears only for a choice made in the wheel dialog, never during ordinary
            // binding.
            if (originalPushPos != object.push_pos && isChoose) {
                ToastUtils.showToast(context, "该条广告位暂无预估收入");
            }
        }
    }

    public void addData(List<AdsmediaMatchData> list, boolean clearSelection) {
        // Copies into a new list so later appends do not change the caller's list. A true
        // clearSelection also clears the selection.
        objects = new ArrayList<>();
        objects.addAll(list);
        if (clearSelection) {
            selectedPos = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends in place and keeps the current selection.
     */
    public void addMoreData(List<AdsmediaMatchData> list) {
        objects.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Moves the current last item behind the new page and also adds it to the caller's list.
     * Example: objects [A,B,C] and list [D,E] give list [D,E,C] and objects [A,B,D,E,C]. At least
     * one item must be loaded, since get(size - 1) throws on an empty list. Returns the adapter's
     * own list.
     */
    public List<AdsmediaMatchData> addMoreDataHasAccount(List<AdsmediaMatchData> list) {
        AdsmediaMatchData item = objects.get(objects.size() - 1);
        objects.remove(item);
        list.add(item);
        objects.addAll(list);
        notifyDataSetChanged();
        return objects;
    }

    /**
     * Like the method above but moves the last two items, last one first, so their order flips.
     * Example: objects [A,B,C,D] and list [E] give objects [A,B,E,D,C]. At least two items must be
     * loaded.
     */
    public List<AdsmediaMatchData> addMoreDataHasAccount2(List<AdsmediaMatchData> list) {
        AdsmediaMatchData item = objects.get(objects.size() - 1);
        AdsmediaMatchData item2 = objects.get(objects.size() - 2);
        // Removing index size - 1 twice takes the last item and then the new last one, because the
        // size shrinks after each call.
        objects.remove(objects.size() - 1);
        objects.remove(objects.size() - 1);
        list.add(item);
        list.add(item2);
        objects.addAll(list);
        notifyDataSetChanged();
        return objects;
    }

    /**
     * Replaces the list with a copy but leaves selectedPos unchanged, so it may now point at a
     * different item.
     */
    public void changeData(List<AdsmediaMatchData> list) {
        objects = new ArrayList<>();
        objects.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the on-screen child for a visible position; otherwise it returns a new view built by
     * getView.
     */
    public View getViewByPosition(int pos, ListView lv) {
        final int firstListItemPosition = lv.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition
                + lv.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return getView(pos, null, lv);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return lv.getChildAt(childIndex);
        }
    }

    //当前点击条目-1为未选中
    public int getSelectPos() {
        return selectedPos;
    }

    /**
     * Caches the row's subviews so findViewById runs once per inflated view.
     */
    protected class ViewHolder {
        //文章数据
        private RelativeLayout articleLayout, item;
        private ImageView articleCoverImage;
        private TextView articleTitle;
        private TextView tvSinglePrice;//单价
        private TextView tvForcastMoney; //收入计算
        private TextView tvForcastTip; //收入计算
        private TextView tvPushTime; //推送时段
        private TextView tvPushDate; //推送日期
        private TextView tvLookDoc; //点击查看详情
        private TextView tvChooseAdsPos; //选择广告位
        private TextView viewArticleSelect; //选中图标
        private ImageView ivManageMaterial;
        private ImageView ivZhitou; //是否是智投文案
        private ImageView ivHighCoin;

        public ViewHolder(View view) {
            articleLayout = (RelativeLayout) view.findViewById(R.id.article_layout);
            item = (RelativeLayout) view.findViewById(R.id.rl_item);
            articleCoverImage = (ImageView) view.findViewById(R.id.article_cover_image);
            articleTitle = (TextView) view.findViewById(R.id.article_title);
            tvPushTime = (TextView) view.findViewById(R.id.tv_push_time);
            tvPushDate = (TextView) view.findViewById(R.id.tv_push_date);
            tvSinglePrice = (TextView) view.findViewById(R.id.tv_single_price);
            tvForcastTip = (TextView) view.findViewById(R.id.tv_forcast_tip);
            tvLookDoc = (TextView) view.findViewById(R.id.tv_look_doc);
            tvChooseAdsPos = (TextView) view.findViewById(R.id.tv_ads_pos);
            tvForcastMoney = (TextView) view.findViewById(R.id.tv_forcast_money);
            viewArticleSelect = (TextView) view.findViewById(R.id.view_article_select);
            ivManageMaterial = (ImageView) view.findViewById(R.id.iv_manage_material);
            ivZhitou = (ImageView) view.findViewById(R.id.iv_zhitou);
            ivHighCoin = (ImageView) view.findViewById(R.id.iv_high_coin);
        }
    }


    /**
     * Wheel labels for eight slots; index i stands for push_pos i + 1.
     */
    private String[] articleTypes = new String[]{"多图文第一条", "多图文第二条", "多图文第三条", "多图文第四条",
            "多图文第五条", "多图文第六条", "多图文第七条", "多图文第八条"
    };

    //选择广告位
    public void selectAdsPosition(Context mContext, final AdsmediaMatchData item, final ViewHolder holder) {
        // Opens a wheel of the slot labels, preset to the item's current slot after the same
        // clamping as setAdsForecast.
        View outerView = LayoutInflater.from(mContext).inflate(R.layout.wheel_view, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        wv.setItems(Arrays.asList(articleTypes));
        int setPos = item.push_pos - 1 > 0 ? item.push_pos - 1 : 0;
        wv.setSeletion(setPos);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });
        new AlertDialog.Builder(mContext)
                .setTitle("选择广告位")
                .setView(outerView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The wheel index is 0-based and push_pos is 1-based. setAdsForecast then
                        // refreshes the row and may move the slot on if the chosen one has no
                        // forecast.
                        int pushPos = wv.getSeletedIndex() + 1;
                        item.setPush_pos(pushPos);
                        setAdsForecast(item, holder, true);
                    }
                })
                .show();
    }
}
