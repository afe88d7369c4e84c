/*
 * Backs the statistics list with a growing JSONArray of article rows, one row view per element.
 * ImgTxtActivity appends each fetched page with addItems, clears it with removeAllItem on refresh,
 * and calls notifyDataSetChanged itself. getView fills the counts and read rates and stores the
 * row's JSON string as the view tag for the click handler.
 */
package com.solvevex.weixiaobao.func;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImgTxtAdapter extends BaseAdapter {
    /**
     * The constructor overwrites this initial array; if it is given null, getCount reports 0.
     */
    private JSONArray mData = new JSONArray();
    private Context mContext;

    public ImgTxtAdapter(Context context, JSONArray data) {
        mData = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null when the position holds no JSON object; getView then throws inside its try,
        // leaving that row's fields unfilled.
        JSONObject object = null;
        try {
            object = mData.getJSONObject(position);
        } catch (Exception e) {
        }
        return object;
    }

    public void addItems(JSONArray list) {
        try {
            // Elements are copied one at a time; a non-object element stops the loop, but the
            // elements before it stay added.
            for (int i = 0, length = list.length(); i < length; i++) {
                mData.put(list.getJSONObject(i));
            }
        } catch (Exception e) {
        }
    }

    //全部删掉，刷新时用
    public void removeAllItem() {
        // Replaces the array instead of emptying it; the list redraws only at the next
        // notifyDataSetChanged, which loadData calls when rows arrive.
        mData = new JSONArray();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater _LayoutInflater = LayoutInflater.from(mContext);
        // A new row is inflated on every call and the passed-in convertView is not reused.
        convertView = _LayoutInflater.inflate(R.layout.imgtxt_item, parent, false);

        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView tv_send_man = (TextView) convertView.findViewById(R.id.tv_send_man);
        TextView tv_read_man = (TextView) convertView.findViewById(R.id.tv_read_man);
        TextView tv_read_num = (TextView) convertView.findViewById(R.id.tv_read_num);
        TextView tv_read_total = (TextView) convertView.findViewById(R.id.tv_read_total);
        TextView tv_read_orignal_man = (TextView) convertView.findViewById(R.id.tv_read_orignal_man);
        TextView tv_read_orignal_num = (TextView) convertView.findViewById(R.id.tv_read_orignal_num);
        TextView tv_read_orignal_total = (TextView) convertView.findViewById(R.id.tv_read_orignal_total);
        TextView tv_reSend_num = (TextView) convertView.findViewById(R.id.tv_reSend_num);
        TextView tv_remain_num = (TextView) convertView.findViewById(R.id.tv_remain_num);

        JSONObject object;
        try {
            object = getItem(position);

            title.setText(object.getString("title"));
            date.setText(object.getString("publish_date"));

            // getInt accepts numbers or plain numeric text; text containing thousands separators
            // throws, and the catch leaves the remaining fields empty.
            int targetUser = object.getInt("target_user");
            int IntPageReadUser = object.getInt("int_page_read_user");

            tv_send_man.setText(targetUser + "");

            tv_read_man.setText(IntPageReadUser + "");
            tv_read_num.setText(object.getInt("int_page_read_count") + "");
            // The read rate is readers over target users as a percentage with two decimals: 150 of
            // 600 gives "25.00%". A target of 0 shows "0.00%".
            tv_read_total.setText(String.format("%.2f", targetUser == 0 ? 0d : ((double) IntPageReadUser / (double) targetUser) * 100) + "%");

            int oriPageReadUser = object.getInt("ori_page_read_user");
            tv_read_orignal_man.setText(oriPageReadUser + "");
            tv_read_orignal_num.setText(object.getInt("ori_page_read_count") + "");
            tv_read_orignal_total.setText(String.format("%.2f", targetUser == 0 ? 0d : ((double) oriPageReadUser / (double) targetUser) * 100) + "%");

            tv_reSend_num.setText(object.getInt("share_count") + "");
            tv_remain_num.setText(object.getInt("add_to_fav_count") + "");


            // The tag is set last, so only a row whose fields all parsed passes its JSON on when
            // clicked.
            convertView.setTag(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }
}
