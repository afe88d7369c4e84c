/*
 * List adapter of the "choose a follow group" dialog (SearchAccountActivity, AttentionManageActivity):
 * one row per group map ("name", "id", "num") with a check mark on the chosen row. chooseId marks
 * the group with that id at the start ("" marks none); getSelcted() is -1 until a row is chosen.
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

import java.util.HashMap;
import java.util.List;

public class ItemDialogRoupAdapter extends BaseAdapter {
    private final Context context;
    private final List<HashMap<String, String>> data;
    private int selected = -1;

    public ItemDialogRoupAdapter(Context context, List<HashMap<String, String>> data, String chooseId) {
        this.context = context;
        this.data = data;
        for (int i = 0; data != null && chooseId != null && i < data.size(); i++) {
            if (chooseId.equals(data.get(i).get("id"))) {
                selected = i;
            }
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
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
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_fans_group, parent, false);
        HashMap<String, String> map = data.get(position);
        ((TextView) view.findViewById(R.id.item_fans_group)).setText(map.get("name"));
        String num = map.get("num");
        ((TextView) view.findViewById(R.id.item_fans_group_num)).setText(num == null ? "" : "（" + num + "）");
        ((ImageView) view.findViewById(R.id.iv_item_fans_check)).setImageResource(
                position == selected ? R.mipmap.mass_voice_selected : R.mipmap.mass_voice_not_selected);
        return view;
    }

    /** Marks row position as the chosen group. */
    public void setSelect(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    /** The chosen row, -1 when none is chosen. */
    public int getSelcted() {
        return selected;
    }
}
