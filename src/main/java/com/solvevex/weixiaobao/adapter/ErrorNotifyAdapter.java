/*
 * Rows of NotifyStateActivity: the nicknames of the accounts whose WeChat system notices could not
 * be fetched (no notice stored for them), one per row.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

public class ErrorNotifyAdapter extends BaseAdapter {

    private String[] names;
    private Context context;

    public ErrorNotifyAdapter(String[] names, Context context) {
        this.names = names;
        this.context = context;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public String getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_error_notify, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_error_notify_name)).setText(names[position]);
        return convertView;
    }
}
