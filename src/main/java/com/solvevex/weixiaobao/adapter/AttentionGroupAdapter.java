/*
 * Feeds an expandable list in which groupData holds one map per group (name, num, id) and
 * childData holds the matching list of account maps (name, avatar, id) at the same index. Tapping
 * a child broadcasts "CHOOSE_ATTENTION_ACCOUNT" with the child and group ids, then returns the
 * group position as the hosting Activity's result and finishes it. A long press is passed to an
 * optional listener. Every row view is tagged with its group position, and with its child position
 * or -1 for a group row.
 */
package com.solvevex.weixiaobao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttentionGroupAdapter extends BaseExpandableListAdapter {

    /**
     * Only child rows bound after this call get the long-press handler. Rows bound earlier keep
     * whatever they had.
     */
    public void setOnItemLongClickLinstener(AttentionGroupAdapter.OnItemLongClickLinstener onItemLongClickLinstener) {
        this.onItemLongClickLinstener = onItemLongClickLinstener;
    }

    //子条目item长按事件
    public interface OnItemLongClickLinstener {
        void onItemLongClick(View view, int groupPos, int childPos);
    }

    private OnItemLongClickLinstener onItemLongClickLinstener;
    Context mContext;
    /**
     * Index-aligned with groupData: entry i holds the children of group i, and getChildrenCount
     * reads it directly. The two lists must keep the same length.
     */
    ArrayList<List<HashMap<String, String>>> childData;
    ArrayList<HashMap<String, String>> groupData;

    public AttentionGroupAdapter(Context mContext,
                                 ArrayList<List<HashMap<String, String>>> childData,
                                 ArrayList<HashMap<String, String>> groupData) {
        super();
        this.mContext = mContext;
        this.childData = childData;
        this.groupData = groupData;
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
        // Child ids repeat across groups, so hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_account_manage,
                    null);
            holder.group_name = (TextView) convertView
                    .findViewById(R.id.tv_account_group);
            holder.group_num = (TextView) convertView
                    .findViewById(R.id.tv_group_num);
            holder.ivExpan = (ImageView) convertView.findViewById(R.id.iv_expand);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> row = groupData.get(groupPosition);
        String name = row.get("name");
        holder.group_name.setText(name);
        holder.group_num.setText(row.get("num") + "个公众号");
        // The drawable follows the expanded state on each bind, so a recycled group view never
        // keeps a stale arrow.
        if (isExpanded) {
            holder.ivExpan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_exp_down));
        } else {
            holder.ivExpan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_exp_up));
        }
        // A child position of -1 marks a group row. A handler reading these tags can tell group
        // rows from child rows and find the matching data.
        convertView.setTag(R.id.account_key, groupPosition);
        convertView.setTag(R.id.account, -1);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_child_manage, null);
            holder.child_name = (TextView) convertView.findViewById(R.id.account_name);
            holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_child_head);
            holder.itemChild = (LinearLayout) convertView.findViewById(R.id.item_child);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row is captured as a final variable, so the click handler reports the ids of the row
        // bound here.
        List<HashMap<String, String>> list = childData.get(groupPosition);
        final HashMap<String, String> row = list.get(childPosition);
        String pic = row.get("avatar");
        holder.child_name.setText(row.get("name"));
        WebchatComponent.displayImage(mContext, holder.ivCheck, pic, R.mipmap.gzh_avatar, R.mipmap.gzh_avatar);
        convertView.setTag(R.id.account_key, groupPosition);
        convertView.setTag(R.id.account, childPosition);
        holder.itemChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String child_id = row.get("id");
                // The group id is read when the click happens, from the groupData current at that
                // moment.
                String group_id = groupData.get(groupPosition).get("id");
                Intent intent = new Intent();
                intent.putExtra("child_id", child_id);
                intent.putExtra("group_id", group_id);
                intent.setAction("CHOOSE_ATTENTION_ACCOUNT");
                mContext.sendBroadcast(intent);
                //关闭页面
                Intent intentPos = new Intent();
                // mContext must be an Activity, or the casts below throw ClassCastException. The
                // result carries only the group position, while the ids go out in the broadcast.
                intentPos.putExtra("pos", groupPosition);
                ((Activity) mContext).setResult(Activity.RESULT_OK, intentPos);
                ((Activity) mContext).finish();
            }
        });
        //添加长按事件
        if (onItemLongClickLinstener != null) {
            // Returning true consumes the long press, so no click follows it.
            holder.itemChild.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickLinstener.onItemLongClick(v, groupPosition, childPosition);
                    return true;
                }
            });
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public long getItemId(int groupPos, int childPos) {
        // The id string is parsed with Integer.valueOf, so a non-numeric id throws
        // NumberFormatException. The int is then widened to long.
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

    /**
     * Both lists are replaced together, then one notify follows, so the group and child lists stay
     * aligned.
     */
    public void setData(ArrayList<List<HashMap<String, String>>> childData,
                        ArrayList<HashMap<String, String>> groupData) {
        this.childData = childData;
        this.groupData = groupData;
        notifyDataSetChanged();
    }

    /**
     * One holder type serves both row kinds. Group rows fill group_name, ivExpan and group_num,
     * while child rows fill child_name, ivCheck and itemChild.
     */
    static class ViewHolder {
        private TextView group_name;
        private ImageView ivExpan;
        private TextView group_num;
        private TextView child_name;
        private ImageView ivCheck;
        LinearLayout itemChild;
    }

}
