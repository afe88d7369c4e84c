/*
 * Lists rows that show either a name (tag 0) or a keyword (any other tag), with a check mark only
 * when the row's is_checked value is "1". Single choice is kept by setCheckedPosition. It clears
 * the row at checkedPosition before marking the new one, so it relies on checkedPosition naming
 * the last marked row. The list is the caller's and is changed in place.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowedAccountAdapter extends BaseAdapter {
    private static class ViewHolder {
        private TextView child_name;
        private ImageView ivCheck;
    }

    private List<HashMap<String, String>> data;
    private Context mContext;
    /**
     * Starts at row 0, so the first setCheckedPosition call clears row 0 even if it was never
     * marked; the list must therefore hold at least one row.
     */
    private int checkedPosition = 0;
    private int tag;

    public FollowedAccountAdapter(ArrayList<HashMap<String, String>> in_groupDatalist, Context context,int tag) {
        this.tag=tag;
        data = in_groupDatalist;
        mContext = context;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the holder stored in the view's tag, so only the text and the check
        // visibility are reset below.
        if ((convertView == null)) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_keyword_list, null);
            holder.child_name = (TextView) convertView.findViewById(R.id.account_name);
            holder.ivCheck = (ImageView) convertView.findViewById(R.id.is_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> row = data.get(position);
        String isChecked = row.get("is_checked");
        if (tag==0){
            holder.child_name.setText(row.get("name"));
        }else {
            holder.child_name.setText(row.get("keyword"));
        }
        convertView.setTag(holder);
        // Every row needs an is_checked entry; addData always sets one to "0".
        if (isChecked.equals("1")) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }
        return convertView;
    }
    public void setCheckedPosition(int position) {
        data.get(checkedPosition).put("is_checked", "0");
        // Passing -1 only clears the current mark and leaves checkedPosition unchanged, so a later
        // call clears that same row again.
        if(position!=-1){
            data.get(position).put("is_checked", "1");
            checkedPosition=position;
        }
        notifyDataSetChanged();
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public int getItemIds(int pos) {
        // Parses the row's id entry as an int; an entry that is not a decimal integer throws
        // NumberFormatException.
        return Integer.valueOf(((HashMap) getItem(pos)).get("id").toString());
    }
    public String getItemKeyword(int pos) {
        String key="";
        // Only keyword-mode lists (tag 1) return a keyword; tag 0 and any other tag give "".
        if (tag==1){
            key=data.get(pos).get("keyword");
        }

        return key;
    }
    public void addData(String keyword) {
        HashMap<String, String> map=new HashMap<>();
        map.put("keyword",keyword);
        map.put("is_checked","0");
        data.add(map);
        notifyDataSetChanged();
    }
}
