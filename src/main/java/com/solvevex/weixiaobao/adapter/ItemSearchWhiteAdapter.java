/*
 * Rows of the account search of the reprint white list (SearchReprintAccountActivity): one row per
 * found official account, showing its nickname and its white-list id. setData replaces the rows
 * of the last search.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.entity.SearchWhiteData;

import java.util.ArrayList;
import java.util.List;

public class ItemSearchWhiteAdapter extends BaseAdapter {

    private Context context;
    private List<SearchWhiteData> datas = new ArrayList<SearchWhiteData>();

    public ItemSearchWhiteAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SearchWhiteData> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public SearchWhiteData getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_white, parent, false);
        }
        SearchWhiteData data = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_search_white_name)).setText(data.nickname);
        ((TextView) convertView.findViewById(R.id.tv_search_white_id)).setText(data.openid);
        return convertView;
    }
}
