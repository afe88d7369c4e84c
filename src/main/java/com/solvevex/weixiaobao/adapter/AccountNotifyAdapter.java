package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Notification;
import com.solvevex.weixiaobao.func.RoundRectImageView;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.InputStream;
import java.util.List;

/**
 * Lists accounts with their notifications. Each row shows the title and time of the first stored
 * notification and a count badge.
 */
public class AccountNotifyAdapter extends BaseAdapter {

    public List<Account> mData;
    private Context mContext;
    public int selectedPosition = -1;// 默认都没选中

    public AccountNotifyAdapter(List<Account> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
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
        // A new view is inflated per row. A missing logo file keeps the default logo; other
        // exceptions, such as a database error, leave the row partly filled.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_notify_account, parent, false);
        try {
            RoundRectImageView itemLogo = (RoundRectImageView) view.findViewById(R.id.item_swap_logo);
            TextView itemAccount = (TextView) view.findViewById(R.id.item_swap_account);
            TextView itemName = (TextView) view.findViewById(R.id.item_swap_name);
            TextView tvSelect = (TextView) view.findViewById(R.id.tv_item_swap_id);
            TextView tvCount = (TextView) view.findViewById(R.id.tv_notify_counts);
            final Account row = mData.get(position);

            if (row.getFakeId() != null) {
                try {
                    InputStream in = MyApplication.getMyContext().openFileInput("logo_" + row.getFakeId());
                    byte[] buffer = new byte[in.available()];
                    in.read(buffer);
                    in.close();
                    itemLogo.setImageBitmap(
                            BitmapFactory.decodeByteArray(buffer, 0,
                                    buffer.length));

                    // The account id is stored as the row's tag only when a logo was loaded.
                    view.setTag(row.getAccountId());
                } catch (Exception e) {
                    // Logo not saved yet; keep the default image.
                }
            }

            itemAccount.setText(row.getNickName());

            // Notifications are matched by their fake_id column against the account's original
            // username, not against its fakeId.
            List<Notification> data = DBHelper.getHelper(MyApplication.getMyContext()).getNotificationDao().queryBuilder()
                    .where().eq("fake_id", row.getOriginalUsername()).query();

            // The first row of the query, in database order, supplies the title and time that are
            // shown.
            if (data != null && data.size() > 0) {
                String dateStr = ToolUtil.formatDataTime(data.get(0).getDateTime(), "yyyy-MM-dd HH:mm");

                itemName.setText(data.get(0).getTitle());
                tvSelect.setText(dateStr);

                int number = 0;
                for (int i = 0; i < data.size(); i++) {
                    // Counts notifications whose getNewNumber() is 0. If the count is 0, the badge
                    // is hidden.
                    if (data.get(i).getNewNumber() == 0) {
                        number++;
                    }
                }
                if (number <= 0) {
                    tvCount.setVisibility(View.GONE);
                } else {
                    tvCount.setVisibility(View.VISIBLE);
                    tvCount.setText(number + "");
                }
            }


        } catch (Exception e) {

        }
        return view;
    }

    public void setAccountExit() {
        notifyDataSetChanged();
    }

}
