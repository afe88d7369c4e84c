/*
 * Renders notices from a JSONArray whose objects carry title, content, type, is_read and ctime.
 * Each row shows a type-based icon, the title in bold when unread, the content and a formatted
 * time. getView reuses convertView only when it already carries a holder. add appends entries that
 * are not blank to the same array, and clear replaces the array.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.ToolUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * The constructor keeps the caller's array, so add puts entries into that array too; clear
     * detaches it.
     */
    private JSONArray data;

    /**
     * Types 1, 2 and 3 pick their own icons; 4, 9 and any other value fall back to the market
     * icon.
     */
    public static final int typeUpdate = 1;
    public static final int typeTimerOk = 2;
    public static final int typeTimerFail = 3;
    public static final int typeMsg = 4;
    public static final int typeOther = 9;


    public NoticeAdapter(Context context, JSONArray data) {
        this.data = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        return data.length();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Any missing field throws, and the catch below returns the view, inflating one if none
            // was given.
            JSONObject row = data.getJSONObject(position);

            String title = row.getString("title");
            String content = row.getString("content");
            int type = row.getInt("type");
            int isRead = row.getInt("is_read");
            // ctime is read as an int and formatted as "MM-dd HH:mm".
            String createTime = ToolUtil.formatDataTime(row.getInt("ctime"), "MM-dd HH:mm");


            NoticeAdapter.ViewHolder holder = null;

            // A view without a tag is inflated anew: one returned from the catch below has no
            // holder, so reusing it would fail.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_notice_item, parent, false);
                holder = new NoticeAdapter.ViewHolder();

                holder.ivIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                holder.tvContent = (TextView) convertView.findViewById(R.id.content);
                holder.tvCreateTime = (TextView) convertView.findViewById(R.id.create_time);
            } else {
                holder = (NoticeAdapter.ViewHolder) convertView.getTag();
            }

            holder.hmData = row;

            convertView.setTag(holder);

            holder.tvTitle.setText(title);

            // is_read 0 bolds the title, and any other value unbolds it; both branches are needed
            // because rows are recycled.
            if (isRead == 0) {
                holder.tvTitle.getPaint().setFakeBoldText(true); // 应用粗体
            } else {
                holder.tvTitle.getPaint().setFakeBoldText(false); // 不用粗体
            }

            // 注：加粗也可以用paint.setTypeface()方法

            int image = R.mipmap.icon_notice_market;

            // Any type without a case keeps the market icon set above.
            switch (type) {
                case typeUpdate: image = R.mipmap.icon_notice_default; break;
                case typeTimerOk: image = R.mipmap.icon_notice_success; break;
                case typeTimerFail: image = R.mipmap.icon_notice_fail; break;
            }

            holder.ivIcon.setImageResource(image);
            holder.tvContent.setText(content);
            holder.tvCreateTime.setText(createTime);
        } catch (Exception e) {
            e.printStackTrace();
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_notice_item, parent, false);
            }
        }

        return convertView;
    }

    /**
     * 添加列表数据
     */
    public boolean add(JSONArray data) {
        try {
            if (data.length() > 0) {
                // An entry is skipped only when both title and content are empty; a missing title
                // or content throws and ends the loop.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject row2 = data.getJSONObject(i);
                    String title = row2.getString("title");
                    String content = row2.getString("content");

                    if ("".equals(title) && "".equals(content)) {
                        continue;
                    }

                    // Appends to the adapter's own array, the one passed to the constructor unless
                    // clear has replaced it.
                    this.data.put(row2);
                }

                notifyDataSetChanged();
            }

            // Returns true even when data is empty; a malformed entry stops the loop and returns
            // false, keeping entries already appended and refreshing the list.
            return true;
        } catch (JSONException e) {
            notifyDataSetChanged();
        }

        return false;
    }

    /**
     * 清空数据
     */
    public boolean clear() {
        // Replaces rather than empties the array, so the array the caller passed in keeps its
        // entries.
        data = new JSONArray();
        notifyDataSetChanged();
        return true;
    }

    public class ViewHolder implements Cloneable {
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvCreateTime;

        /**
         * The notice object last bound to this row.
         */
        public JSONObject hmData;
    }
}
