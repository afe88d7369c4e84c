/*
 * Backs a single-choice list of accounts, each row a map with id, name and is_checked set to "1"
 * or "0", and the chosen row shows a check image. checkedPosition tracks the chosen index. The
 * constructor and setData set it from the data, getView updates it when it binds a checked row,
 * and checked moves the "1" flag from the old row's map to the new one before redrawing.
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

public class MaterialAccountAdapter extends BaseAdapter {
    private Context mContext;
    private List<HashMap<String, String>> data;
    private LayoutInflater mInflater;
    /**
     * -1 means no row is checked.
     */
    private int checkedPosition = -1;

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id string is parsed as an integer, so a non-numeric id throws NumberFormatException.
        return Integer.valueOf(getItem(position).get("id"));
    }

    public MaterialAccountAdapter(Context mContext,
                                  List<HashMap<String, String>> data) {
        this.mContext = mContext;
        this.data = data;
        // If several rows have "1", the last one wins; with rows 1 and 3 checked, checkedPosition
        // ends at 3.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).get("is_checked").toString().equals("1")) {
                checkedPosition = i;
            }
        }

        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HashMap<String, String> row = data.get(position);

        final String id = row.get("id").toString();
        final String accountName = row.get("name").toString();
        final String isChecked = row.get("is_checked").toString();

        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.material_account_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvAccountName = (TextView) convertView.findViewById(R.id.account_name);
            viewHolder.ivIsChecked = (ImageView) convertView.findViewById(R.id.is_checked);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.id = id;
        convertView.setTag(viewHolder);
        // Binding a checked row also sets checkedPosition, so its value can follow the most
        // recently drawn checked row.
        if (isChecked.equals("1")) {
            viewHolder.ivIsChecked.setVisibility(View.VISIBLE);
            checkedPosition = position;
        } else {
            viewHolder.ivIsChecked.setVisibility(View.GONE);
        }
        viewHolder.tvAccountName.setText(accountName);
        return convertView;
    }

    public static class ViewHolder {
        public String id;
        public TextView tvAccountName;
        public ImageView ivIsChecked;
    }

    /**
     * With checkedPosition at -1 there is no prior choice to clear, and only the new row is
     * marked.
     */
    public void checked(int postion) {
        if (checkedPosition >= 0) {
            // Clearing the old row's flag in its map is what hides that row's check on the next
            // redraw.
            data.get(checkedPosition).put("is_checked", "0");
        }
        // An index outside the list throws here, after the old row's flag has already been
        // cleared.
        data.get(postion).put("is_checked", "1");
        checkedPosition = postion;
        MaterialAccountAdapter.this.notifyDataSetChanged();
    }

    /**
     * checkedPosition is reset here, so if the new data has no checked row, it becomes -1.
     * This method does not refresh the view.
     */
    public void setData(List<HashMap<String, String>> data) {
        // The list is kept by reference, so checked later writes is_checked into the caller's
        // maps.
        this.data = data;
        checkedPosition = -1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).get("is_checked").toString().equals("1")) {
                checkedPosition = i;
            }
        }
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }
}
