/*
 * The custom fan tags of the tag screen (func.FansManageActivity): each row shows the tag's name
 * and, as the screen's fixed rows do, its fan count in brackets ("（3）"). The rows are the maps
 * the screen builds from the MP tag list: group_id, group_name, group_cnt; a tap is handled by
 * the screen, which reads the same list by position.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.List;
import java.util.Map;

public class FansManageAdapter extends BaseAdapter {

    private final List<Map<String, String>> groups;
    private final LayoutInflater inflater;

    public FansManageAdapter(List<Map<String, String>> groups, Context context) {
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_fans_manage, parent, false);
        Map<String, String> group = groups.get(position);
        ((TextView) view.findViewById(R.id.tv_fans_manage_name))
                .setText(ToolUtil.htmlspecialcharsDecode(String.valueOf(group.get("group_name"))));
        ((TextView) view.findViewById(R.id.tv_fans_manage_num)).setText("（" + group.get("group_cnt") + "）");
        return view;
    }
}
