/*
 * Lists groups from maps with "id" and "tag_name" and tracks the chosen ids in checks, where "-1"
 * marks the unrestricted choice. Row 0 is that choice: tapping it resets the selection to just
 * "-1". Tapping any other row toggles that row's id and drops "-1". getChecks returns whichever
 * list is current, so it should be read after the taps, because row 0 swaps in a new list.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 此适配器可用于群发组别选择
 */

public class ChooseIndustryAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> data;
    private Context mContext;
    /**
     * Public, and replaced on a row-0 tap, so the list passed to the constructor stops receiving
     * updates after that.
     */
    public ArrayList<String> checks; //群发组别

    public ChooseIndustryAdapter(ArrayList<HashMap<String, String>> data, Context context, ArrayList<String> checks) {
        this.data = data;
        this.mContext = context;
        this.checks = checks;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_fans_group, parent, false);
        final TextView tvName; //组名
        final ImageView ivChoose; //对勾标志
        ImageView ivTag; //下一级符号
        final LinearLayout item; //item布局
        try {
            tvName = (TextView) v.findViewById(R.id.item_fans_group);
            ivTag = (ImageView) v.findViewById(R.id.iv_item_fans_check);
            ivChoose = (ImageView) v.findViewById(R.id.iv_choose_sex);
            item = (LinearLayout) v.findViewById(R.id.ll_fans_item);
            //对勾隐藏
            ivTag.setVisibility(View.GONE);
            ivChoose.setVisibility(View.VISIBLE);
            //获取item的数据
            final Map<String, String> map = data.get(position);
            final String id = map.get("id");
            tvName.setText(map.get("tag_name"));
            // Each row's mark, row 0 included, depends only on whether its own id is in checks.
            if (checks.contains(id)) {
                ivChoose.setVisibility(View.VISIBLE);
            } else {
                ivChoose.setVisibility(View.GONE);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果选的是不限组
                    if (position == 0) {
                        // A fresh list replaces the old one instead of clearing it.
                        checks = new ArrayList<>();
                        checks.add("-1");
                        //更新界面
                        notifyDataSetChanged();
                    } else {
                        // Toggles a normal row; removing its id can leave checks empty.
                        if (checks.contains(id)) {
                            ivChoose.setVisibility(View.GONE);
                            checks.remove(id);
                        } else {
                            checks.add(id);
                            // When "-1" was set, adding a real id cancels it, and a full refresh
                            // redraws every row from checks; otherwise only this row's checkmark
                            // is switched on.
                            if (checks.contains("-1")) {
                                checks.remove("-1");
                                notifyDataSetChanged();
                            } else {
                                ivChoose.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
        return v;
    }

    /**
     * Appends to the current rows instead of replacing them, so repeated calls add up.
     */
    public void setData(ArrayList<HashMap<String, String>> groupData) {
        data.addAll(groupData);
        notifyDataSetChanged();
    }

    public ArrayList<String> getChecks() {
        return this.checks;
    }
}
