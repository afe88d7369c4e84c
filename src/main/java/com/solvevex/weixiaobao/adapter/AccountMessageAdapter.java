/*
 * Fills one row per stored Account in a message list, showing the saved logo, verification badge,
 * names, and the latest message time with a new-message marker. ToolUtil formats the message time
 * as "MM-dd HH:mm". showDifferDayTime then shortens it to the clock time for today, a fixed label
 * for yesterday, or the month-day otherwise. getView also records in selectedPosition the row of
 * the current account from WebchatComponent, though that row gets no highlight here.
 * setAccountExit redraws after the caller changes mData.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.RoundRectImageView;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AccountMessageAdapter extends BaseAdapter {

    /**
     * Kept by reference; callers change it and then call setAccountExit to redraw.
     */
    public List<Account> mData;
    private Context mContext;
    private ArrayList<JSONObject> useTag;
    public int tag;
    /**
     * Set during getView to the current account's row; it changes only when that row is drawn.
     */
    public int selectedPosition = -1;// 默认都没选中

    public AccountMessageAdapter(List<Account> mData, Context mContext, ArrayList<JSONObject> useTag, int tag) {
        this.mData = mData;
        this.mContext = mContext;
        this.useTag = useTag;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        // A new view is inflated per row and convertView is not reused. A missing logo file keeps
        // the default logo; any other exception leaves the row partly filled.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_author_account, parent, false);
        try {
            RoundRectImageView itemLogo = (RoundRectImageView) view.findViewById(R.id.item_swap_logo);
            ImageView ivRenzhen = (ImageView) view.findViewById(R.id.iv_has_renzhen);
            TextView itemAccount = (TextView) view.findViewById(R.id.item_swap_account);
            TextView itemName = (TextView) view.findViewById(R.id.item_swap_name);
            TextView tvSelect = (TextView) view.findViewById(R.id.tv_item_swap_id);
            TextView gzhType = (TextView) view.findViewById(R.id.item_gzh_type);
            TextView tvNewsTime = (TextView) view.findViewById(R.id.tv_item_time);
            TextView tvNewsMsg = (TextView) view.findViewById(R.id.new_number);
            final Account row = mData.get(position);
            gzhType.setVisibility(View.GONE);
            // The status label is hidden and the time view shown on every row, even when no
            // message time is set.
            tvSelect.setVisibility(View.GONE);
            tvNewsTime.setVisibility(View.VISIBLE);
            // Rows without a fakeId get no logo lookup and no badge change, and they hide the user
            // name line.
            if (row.getFakeId() != null) {
                final Account CurAccount = WebchatComponent
                        .getCurrentAccountInfo();
                if (CurAccount != null) {
                    if (CurAccount.getAccountId() == row.getAccountId()) {
                        selectedPosition = position;
                    }
                }
                // The logo file name is "logo_" plus the fakeId, so an empty fakeId skips the
                // lookup.
                if (row.getFakeId() != null && !"".equals(row.getFakeId())) {
                    try {
                        InputStream in = MyApplication.getMyContext().openFileInput("logo_" + row.getFakeId());
                        byte[] buffer = new byte[in.available()];
                        in.read(buffer);
                        in.close();
                        itemLogo.setImageBitmap(
                                BitmapFactory.decodeByteArray(buffer, 0,
                                        buffer.length));
                    } catch (Exception e) {
                        // Logo not saved yet; keep the default image.
                    }
                }
                if (row.getIsWxVerify() == 1) {
                    ivRenzhen.setVisibility(View.VISIBLE);
                } else {
                    ivRenzhen.setVisibility(View.GONE);
                }

            } else {
                itemName.setVisibility(View.GONE);
            }
            itemAccount.setText(row.getNickName());
            itemName.setText(row.getUserName());

            // A msgNewTime of 0 means no message: the marker is hidden and the time view keeps its
            // layout text. Otherwise the marker shows only when hasNewMsg is 1.
            if (row.getMsgNewTime() != 0) {
                String s = ToolUtil.formatDataTime(row.getMsgNewTime(), "MM-dd HH:mm");
                showDifferDayTime(s, tvNewsTime);

                if (row.getHasNewMsg() == 1) {
                    tvNewsMsg.setVisibility(View.VISIBLE);
                } else {
                    tvNewsMsg.setVisibility(View.GONE);
                }
            } else {
                tvNewsMsg.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }
        return view;
    }

    /**
     * Expects "MM-dd HH:mm" and looks for the part before the space inside yesterday's and today's
     * "yyyy-MM-dd" strings. Yesterday is checked first and gets a fixed label. A match with today
     * shows the part after the space, such as "14:20", and anything else shows the "MM-dd" part. A
     * string with no space leaves the text unchanged.
     */
    private void showDifferDayTime(String dateTime, TextView details) {
        if (dateTime.contains(" ")) {
            String month = dateTime.split(" ")[0];
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            Date yesterday = cal.getTime();
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String yesterdayString = format.format(yesterday);
            Calendar cal2 = Calendar.getInstance();
            cal2.add(Calendar.DATE, 0);
            Date today = cal2.getTime();
            String todayString = format.format(today);
            if (yesterdayString.contains(month)) {
                details.setText("昨天");
            } else {
                if (todayString.contains(month)) {
                    details.setText(dateTime.split(" ")[1]);
                } else {
                    details.setText(dateTime.split(" ")[0]);
                }
            }
        }
    }


    /**
     * Only triggers a redraw, so rows reread mData, the current account and message state.
     */
    public void setAccountExit() {
        notifyDataSetChanged();
    }

}
