/*
 * Binds a list of Notification rows to list items that show a title, a formatted time and
 * plain-text content, reusing inflated rows through a ViewHolder kept in each view's tag. The list
 * passed in is held by reference, so add appends into the caller's list directly, while clear and
 * setData swap in another list and leave the old one untouched. add and clear call
 * notifyDataSetChanged; setData does not, so the view refreshes only when that is called.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.db.Notification;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    public List<com.solvevex.weixiaobao.db.Notification> messageData;
    private List<String> fansIds = new ArrayList<String>();
    private Context mContext;

    public class ViewHolder implements Cloneable {
        public com.solvevex.weixiaobao.db.Notification hmData;
        public TextView tvMessageContent;
        public TextView tvMessageTime;
        public TextView tvTitle;

    }

    public NotificationAdapter(List<com.solvevex.weixiaobao.db.Notification> messageData, Context mContext)
    {
        this.messageData = messageData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return messageData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding is printed and swallowed, leaving whatever text the view
        // already held, and convertView is returned as it stands.
        try {
            ViewHolder viewHolder;
            // A recycled view already carries its ViewHolder in the tag, so the findViewById
            // lookups run only on first inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_notify, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvMessageContent = (TextView) convertView.findViewById(R.id.tv_notify_content);
                viewHolder.tvMessageTime = (TextView) convertView.findViewById(R.id.tv_notify_time);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_notify_title);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            com.solvevex.weixiaobao.db.Notification row = messageData.get(position);


            // The row's timestamp is formatted by ToolUtil as year-month-day hours:minutes.
            String dateTime = ToolUtil.formatDataTime(row.getDateTime(), "yyyy-MM-dd HH:mm");
            String content = row.getContent();

            // A null or empty content hides the content view.
            if (content != null && !"".equals(content)) {
                // Entities are turned to spaces before the HTML-to-text conversion, e.g.
                // "a&nbsp;b" shows as "a b".
                content = content.replace("&nbsp;", " ");
                viewHolder.tvMessageContent.setVisibility(View.VISIBLE);
                viewHolder.tvMessageContent.setText(ToolUtil.Html2Text(content));
            } else {
                viewHolder.tvMessageContent.setVisibility(View.GONE);
            }

            viewHolder.tvTitle.setText(row.getTitle());
            viewHolder.tvMessageTime.setText(dateTime);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public boolean add(List<com.solvevex.weixiaobao.db.Notification> data) {
        // Copies one element at a time into messageData and notifies once after the loop; true is
        // returned in every case.
        for (int i=0;i<data.size();i++){
            messageData.add(data.get(i));
        }
        notifyDataSetChanged();
        return true;
    }

    public boolean clear() {
        // A new empty list replaces the field instead of clearing in place, so the caller's
        // original list keeps its elements; fansIds is emptied as well.
        messageData = new ArrayList<com.solvevex.weixiaobao.db.Notification>();
        fansIds.clear();
        notifyDataSetChanged();
        return true;
    }

    public void setData(List<com.solvevex.weixiaobao.db.Notification> data){
        // Only swaps the reference; no notifyDataSetChanged is called here.
        messageData = data;
    }
}
