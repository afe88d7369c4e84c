/*
 * Shows a list of groups, each row a map with group_name, group_num and group_id keys, plus a
 * check image whose meaning depends on tag. With tag 0 the check follows the row position held in
 * choosePosition. With tag 1 it follows the group id passed in as chooseId, and any other tag
 * hides the image. setChoosePosition switches the adapter into position mode, so a tag-1 list
 * becomes position-driven after its first call. The backing list is the caller's own, and the
 * mutators change it in place before refreshing.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.util.Log;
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

public class FollowGroupAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> data;
    private Context mContext;
    private String chooseId;
    private int choosePosition = 0;
    private int tag;

    public FollowGroupAdapter(ArrayList<HashMap<String, String>> data, String chooseId, Context mContext,int tag) {
        super();
        this.chooseId = chooseId;
        this.data = data;
        this.mContext = mContext;
        this.tag = tag;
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
        // A new row is inflated on every call and convertView is never reused, so no state from an
        // earlier row can carry into this one.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fans_group, parent, false);
        try {
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_fans_item);
            TextView tvName = (TextView) view.findViewById(R.id.item_fans_group);
            TextView tvNum = (TextView) view.findViewById(R.id.item_fans_group_num);
            ImageView ivTag = (ImageView) view.findViewById(R.id.iv_item_fans_check);
            Map<String, String> map = data.get(position);
            tvName.setText(map.get("group_name"));
            // The count is wrapped in full-width parentheses, so a group_num of "12" shows as
            // "（12）".
            tvNum.setText("（" + map.get("group_num") + "）");
            String groupId = map.get("group_id");
            // Any exception while filling the row is logged and the row is still returned.
            if (tag == 0) {
                if (choosePosition == position) {
                    ivTag.setImageResource(R.mipmap.mass_voice_selected);
                } else {
                    ivTag.setImageResource(R.mipmap.mass_voice_not_selected);
                }
            } else if(tag==1){
                // A row with no group_id is shown as not selected.
                if (groupId != null && groupId.equals(chooseId)) {
                    ivTag.setImageResource(R.mipmap.mass_voice_selected);
                } else {
                    ivTag.setImageResource(R.mipmap.mass_voice_not_selected);
                }
            } else {
                ivTag.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Log.e("FollowGroupAdapter", "failed to fill row " + position, e);
        }
        return view;
    }

    /**
     * Appends to the existing list rather than replacing it, so calling it twice with the same
     * groups shows them twice.
     */
    public void setData(ArrayList<HashMap<String, String>> groupData) {
        data.addAll(groupData);
        notifyDataSetChanged();
    }

    public void addData(HashMap<String, String> adata,int position) {
        data.add(adata);
        notifyDataSetChanged();
    }
    public void removeData(int position){
        // The selection falls back to the first row, because the removed index may have been the
        // chosen one or may have shifted the rows after it.
        choosePosition=0;
        data.remove(position);
        notifyDataSetChanged();
    }

    public void setChoosePosition(int position) {
        // Forcing tag to 0 makes getView use choosePosition from now on and ignore chooseId.
        tag=0;
        choosePosition = position;
        notifyDataSetChanged();
    }

    public int getChoosePosition() {
        return choosePosition;
    }
}
