/*
 * Backs an expandable account list whose groups and children are rows of string maps, and tracks
 * one selection as a group index plus a child index. The selection starts from each child's
 * "is_checked" flag, where "1" means checked. It moves to a checked child whenever that child's
 * row is drawn. The two setter methods also change it, and they rewrite the flags in the shared
 * child maps before redrawing. A child index of -1 marks a whole group as the selection.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

import java.util.HashMap;
import java.util.List;

public class AccountExpandableAdapter extends BaseExpandableListAdapter {

    Context mContext;
    // 父节点集合
    List<HashMap<String, String>> groupData;
    // 子节点集合
    List<List<HashMap<String, String>>> childData;
    /**
     * Both indexes stay at 0 when no child carries the checked flag; a child index of -1 means a
     * group itself is selected.
     */
    private int checkedGroupPosition = 0;
    private int checkedChildPosition = 0;

    public AccountExpandableAdapter(Context context, List<List<HashMap<String, String>>> cData, List<HashMap<String, String>> gData) {
        super();
        mContext = context;
        childData = cData;
        groupData = gData;
        // Scans every child of every group, and a later match overwrites an earlier one, so with
        // several checked children the last in order wins. Each child map must hold "is_checked",
        // because its value is dereferenced with toString. childData needs at least as many lists
        // as gData has groups.
        for (int i = 0; i < gData.size();  i++) {
            for (int j = 0; j < cData.get(i).size(); j++) {
                if (cData.get(i).get(j).get("is_checked").toString().equals("1")) {
                    checkedGroupPosition = i;
                    checkedChildPosition = j;
                }
            }

        }
    }

    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        ViewHolder viewHolder;
        // Reuses the recycled row when one is given, and the holder stored as its tag avoids
        // repeating the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = View.inflate(mContext, R.layout.material_account_group, null);
            viewHolder.group_name = (TextView) convertView.findViewById(R.id.tv_account_group);
            viewHolder.group_num = (TextView) convertView.findViewById(R.id.tv_group_num);
            viewHolder.ivExpan = (ImageView) convertView.findViewById(R.id.iv_expand);
            viewHolder.ivGroupCheck = (ImageView) convertView.findViewById(R.id.is_group_checked);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> row = groupData.get(groupPosition);

        viewHolder.group_name.setText(row.get("name"));
        // The count is wrapped in full-width parentheses, so a "num" of "5" shows as （5）.
        viewHolder.group_num.setText("（"+row.get("num")+"）");

        // 设置指示器图片
        if (isExpanded) {
            viewHolder.ivExpan.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_exp_down));
        } else {
            viewHolder.ivExpan.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_exp_up));
        }

        //默认选中的group
        if (checkedGroupPosition == groupPosition && checkedChildPosition == -1) {
            viewHolder.ivGroupCheck.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivGroupCheck.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        //如果convertView为空，就加载子项布局
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.material_account_item, null);
            viewHolder.child_name = (TextView) convertView.findViewById(R.id.account_name);
            viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.is_checked);
            //绑定ViewHolder对象
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        List<HashMap<String, String>> list = childData.get(groupPosition);
        HashMap<String, String> row = list.get(childPosition);
        String id = row.get("id");
        String is_checked = row.get("is_checked");

        viewHolder.child_name.setText(row.get("name"));

        //绑定ViewHolder对象
        convertView.setTag(viewHolder);

        //选中的子项显示勾选图标
        if (is_checked.equals("1")) {
            viewHolder.ivCheck.setVisibility(View.VISIBLE);
            checkedGroupPosition = groupPosition;
            checkedChildPosition = childPosition;
        } else {
            viewHolder.ivCheck.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces both lists without recomputing the stored selection, so the checked indexes keep
     * pointing at positions in the old data until a checked child is drawn or a setter runs.
     */
    public void setData(List<HashMap<String, String>> gData, List<List<HashMap<String, String>>> cData) {
        childData = cData;
        groupData = gData;
        notifyDataSetChanged();
    }

    /**
     * Parses the row's "id" with Integer.valueOf, so a missing or non-numeric id throws instead of
     * returning a value.
     */
    public long getItemId(int groupPos, int childPos) {
        return Integer.valueOf(getItem(groupPos, childPos).get("id"));
    }

    public long getItemGroupId(int groupPos) {
        return Integer.valueOf(getGruoupItem(groupPos).get("id"));
    }

    public HashMap<String, String> getItem(int groupPos, int childPos) {
        return childData.get(groupPos).get(childPos);
    }

    public HashMap<String, String> getGruoupItem(int groupPos) {
        return groupData.get(groupPos);
    }

    static class ViewHolder {
        //ExpandableListView父节点的UI
        private TextView group_name;
        private TextView group_num;
        private ImageView ivExpan;
        private ImageView ivGroupCheck;

        //ExpandableListView子节点的UI
        private TextView child_name;
        private ImageView ivCheck;
    }

    /**
     * Clears the flag on the previously stored child when both stored indexes are non-negative,
     * then flags the new child and stores its indexes. Example: moving from (0,2) to (1,0) sets
     * child (0,2) to "0" and child (1,0) to "1" before the redraw.
     */
    public void setCheckedPosition(int groupPosition, int childPosition) {
        if (checkedChildPosition >= 0 && checkedGroupPosition >= 0) {
            childData.get(checkedGroupPosition).get(checkedChildPosition).put("is_checked", "0");
        }
        if (groupPosition != (-1) || childPosition != (-1)) {
            childData.get(groupPosition).get(childPosition).put("is_checked", "1");
        }
        checkedGroupPosition = groupPosition;
        checkedChildPosition = childPosition;
        notifyDataSetChanged();
    }


    /**
     * Selects a group by clearing any stored child's flag and setting the child index to -1.
     * Passing -1 still clears that flag but leaves both stored indexes unchanged.
     */
    public void setCheckedGroupPosition(int groupPosition) {
        if (checkedChildPosition >= 0 && checkedGroupPosition >= 0) {
            childData.get(checkedGroupPosition).get(checkedChildPosition).put("is_checked", "0");
        }
        if (groupPosition != -1) {
            checkedGroupPosition = groupPosition;
            checkedChildPosition = -1;
        }
        notifyDataSetChanged();
    }

    public int getCheckedGroupPosition() { return checkedGroupPosition; }
    public int getCheckedChildPosition() { return checkedChildPosition; }
}
