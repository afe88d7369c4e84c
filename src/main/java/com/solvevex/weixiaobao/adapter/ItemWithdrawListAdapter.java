/*
 * Shows withdrawal records as list rows and opens a detail screen for the tapped record. Records
 * only build up through setData, which appends non-empty batches, while clean swaps in an empty
 * list; both refresh the list. getView reuses a row's holder through the view tag. initializeViews
 * fills in the time, amount, status label and fee, then sets a click that passes the record to
 * TixianRecordDetailActivity.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.TixianRecordDetailActivity;
import com.solvevex.weixiaobao.entity.WithdrawRecordData;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class ItemWithdrawListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Starts empty and no list is passed in from outside, so setData and clean are the only ways
     * to change what is shown.
     */
    private List<WithdrawRecordData> objects = new ArrayList<>();

    public ItemWithdrawListAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public WithdrawRecordData getItem(int position) {
        return this.objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_withdraw_list, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(final WithdrawRecordData object, final ViewHolder holder) {

        holder.tvTime.setText(object.getCreate_time());
        // The status arrives as a string and is parsed to a number to pick the label below.
        int mStatus = Integer.parseInt(object.getStatus());
        // Color and text are reset on every bind because a recycled row may still carry the paid
        // styling from case 30.
        holder.tvMoney.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_text));
        holder.tvMoney.setText("" + object.getMoney());
        // The codes map to these labels: 0 awaiting review, 10 awaiting payout, 20 request
        // rejected, 25 payout failed, and 30 paid. Any other code leaves whatever label the
        // recycled row last showed.
        switch (mStatus) {
            case 0:
                holder.tvName.setText("等待审核");
                break;
            case 10:
                holder.tvName.setText("等待打款");
                break;
            case 20:
                holder.tvName.setText("申请被拒绝");
                break;
            case 25:
                holder.tvName.setText("打款失败");
                break;
            case 30:
                holder.tvName.setText("已打款");
                holder.tvMoney.setTextColor(ToolUtil.getResourceColors(R.color.gobal_color));
                // Only paid records get the highlight color and a leading plus sign; for example,
                // an amount of 50 shows as +50.
                holder.tvMoney.setText("+" + object.getMoney());
                break;
        }
        holder.tvPay.setText("手续费：" + object.getFee());
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TixianRecordDetailActivity.class);
                // The whole record goes to the detail screen under the "data" extra.
                intent.putExtra("data", object);
                context.startActivity(intent);
            }
        });
    }

    static class ViewHolder {
        @Bind(R.id.iv_status)
        ImageView ivStatus;
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.tv_time)
        TextView tvTime;
        @Bind(R.id.tv_money)
        TextView tvMoney;
        @Bind(R.id.tv_pay)
        TextView tvPay;
        @Bind(R.id.item)
        RelativeLayout item;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public void setData(List<WithdrawRecordData> data) {
        // Null or empty batches are ignored and cause no refresh. Non-empty batches are added
        // after the existing records, so two pages of 20 give 40 rows.
        if (data != null && data.size() > 0) {
            objects.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void clean() {
        // Swapping in a new empty list drops every record, and the next setData starts from zero.
        objects = new ArrayList<>();
        notifyDataSetChanged();
    }

}
