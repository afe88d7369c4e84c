/*
 * Backs a single-choice list of categories, each row a map with id, name and is_checked set to "1"
 * or "0", and the chosen row gets a highlighted background. checkedPosition holds the chosen
 * index. It is set from the data in the constructor and setData, updated by getView when a checked
 * row is bound, and moved by checked, which rewrites the is_checked flags in the maps and redraws.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

import java.util.HashMap;
import java.util.List;

public class MaterialCategoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<HashMap<String, String>> data;
    private LayoutInflater mInflater;
    /**
     * -1 means no category is checked.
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

    public MaterialCategoryAdapter(Context mContext,
                                   List<HashMap<String, String>> data) {
        this.mContext = mContext;
        this.data = data;
        // The last row with "1" wins; with rows 0 and 2 checked, checkedPosition becomes 2.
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
        final String categoryName = row.get("name").toString();
        final String isChecked = row.get("is_checked").toString();

        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.category_item, null);
            viewHolder = new ViewHolder();
            viewHolder.rlCategoryItem = (RelativeLayout) convertView.findViewById(R.id.category_item);
            viewHolder.tvCategoryName = (TextView) convertView.findViewById(R.id.category_name);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.id = id;
        convertView.setTag(viewHolder);
        // Both backgrounds are set explicitly because a recycled view keeps whatever background it
        // had before.
        if (isChecked.equals("1")) {
            viewHolder.rlCategoryItem.setBackgroundResource(R.drawable.category_choose_ok_back_first);
            // Binding a checked row also updates checkedPosition.
            checkedPosition = position;
        } else {
            viewHolder.rlCategoryItem.setBackgroundResource(R.drawable.category_item_box);
        }
        viewHolder.tvCategoryName.setText(categoryName);
        return convertView;
    }

    public static class ViewHolder {
        public String id;
        public RelativeLayout rlCategoryItem;
        public TextView tvCategoryName;
    }

    /**
     * If no row was ever checked (index -1), it only marks the new row. Otherwise it moves the mark
     * from the old row to the new one and redraws.
     */
    public void checked(int postion) {
        if (checkedPosition >= 0) {
            // Setting the old row's flag to "0" is what removes its highlight on the redraw below.
            data.get(checkedPosition).put("is_checked", "0");
        }
        // An index outside the list throws here, after the previous row's flag has already been
        // cleared.
        data.get(postion).put("is_checked", "1");
        checkedPosition = postion;
        MaterialCategoryAdapter.this.notifyDataSetChanged();
    }

    /**
     * A new list with no checked row resets checkedPosition to -1.
     */
    public void setData(List<HashMap<String, String>> data) {
        // The list is kept by reference, so checked writes flags back into the caller's maps.
        this.data = data;
        checkedPosition = -1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).get("is_checked").toString().equals("1")) {
                checkedPosition = i;
            }
        }
        // Unlike the account adapter's setData, this one redraws right away.
        this.notifyDataSetChanged();
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }
}
