/*
 * List adapter of the help screens: one row per help category (activity.HelpActivity) or per help
 * article of a category (activity.HelpNextActivity). Each item is a map with at least a "title";
 * setData appends one more loaded page to the rows already shown.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HelpCategoryAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> data;
    private Context mContext;

    public HelpCategoryAdapter(ArrayList<HashMap<String, String>> data, Context context) {
        this.data = data != null ? data : new ArrayList<HashMap<String, String>>();
        this.mContext = context;
    }

    /**
     * Adds a page of items after the ones already in the list (callers pass only the newly loaded
     * page) and refreshes the list.
     */
    public void setData(ArrayList<HashMap<String, String>> page) {
        if (page != null) {
            data.addAll(page);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_help_category, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_help_category_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String title = data.get(position).get("title");
        holder.tvTitle.setText(title != null ? title : "");
        return convertView;
    }

    static class ViewHolder {
        TextView tvTitle;
    }
}
