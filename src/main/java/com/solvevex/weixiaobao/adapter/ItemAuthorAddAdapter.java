/*
 * The author names used before (fragment.AddOriginateAuthorFragment's history grid), one cell each.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

import java.util.List;

/**
 * The names list is read directly, without a copy, so changes the fragment makes to it appear once
 * notifyDataSetChanged is called.
 */
public class ItemAuthorAddAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<String> names;

    public ItemAuthorAddAdapter(Context context, List<String> names) {
        this.inflater = LayoutInflater.from(context);
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each cell shows one previously used author name; a recycled cell is reused as it is, and
     * only its text is replaced.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_author_add, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_author_name)).setText(getItem(position));
        return convertView;
    }
}
