/*
 * Lists history records, each a map of strings, showing mobile, c_time and status_name in a row
 * and coloring the status text by its status code. setData appends and redraws, and clear swaps in
 * an empty list and redraws, so replacing the contents takes clear followed by setData.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemRecommendHistoryAdapter extends BaseAdapter {
    /**
     * Owned by the adapter; setData adds the caller's maps to it, and the caller's list is not
     * kept.
     */
    private List<HashMap<String, String>> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public ItemRecommendHistoryAdapter(Context context) {
        super();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 视图缓存器
     */
    static class ViewHolder {
        @Bind(R.id.id)
        TextView id;
        @Bind(R.id.type)
        TextView type;
        @Bind(R.id.time)
        TextView time;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_recommend_history, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each call rebinds all three texts, since a recycled row may have shown another record.
        initializeViews(getItem(position), holder);
        return convertView;
    }

    /**
     * 初始化Views
     */
    private void initializeViews(final HashMap<String, String> object, final ViewHolder holder) {
        holder.id.setText(object.get("mobile"));
        holder.time.setText(object.get("c_time"));
        holder.type.setText(object.get("status_name"));
        // A switch on a String calls hashCode on it, so a record without 'status' throws
        // NullPointerException. Codes 0 and 10 share one color. Any other code leaves the color
        // unchanged, so a recycled row keeps the previous record's color.
        switch (object.get("status")) {
            case "0":
            case "10":
                holder.type.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_text));
                break;
            case "20":
                holder.type.setTextColor(ToolUtil.getResourceColors(R.color.red_cancle));
                break;
            case "30":
                holder.type.setTextColor(ToolUtil.getResourceColors(R.color.history_voice_length));
                break;
            case "40":
                holder.type.setTextColor(ToolUtil.getResourceColors(R.color.gobal_color));
                break;
        }
    }

    /**
     * Appends to the existing records rather than replacing them.
     */
    public void setData(ArrayList<HashMap<String, String>> groupData) {
        objects.addAll(groupData);
        notifyDataSetChanged();
    }

    public void clear() {
        objects = new ArrayList<HashMap<String, String>>();
        notifyDataSetChanged();
    }
}
