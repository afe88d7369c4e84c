/*
 * Shows one province's cities from a JSON array and keeps the caller's list of selected ids in
 * step with taps. Each element must carry "city" as its label and "cid" as its id. cityList holds
 * the selected ids and may also hold tid, which stands for the whole province being selected.
 * getView draws checkmarks from cityList, clicks edit it, and setCheckAll folds every city id into
 * tid; getCheck returns that same list so the caller can read the result.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityAdapter extends BaseAdapter {
    private JSONArray data;
    private Context mContext;
    /**
     * When this id is in cityList, every city in this list counts as selected.
     */
    String tid;
    public ArrayList<String> cityList;

    public ChooseCityAdapter(JSONArray data, Context context, ArrayList<String> cityList, String tid) {
        this.data = data;
        this.mContext = context;
        this.cityList = cityList;
        this.tid = tid;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        Object obj;
        try {
            obj = data.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
            // A bad index or a non-object element gives an empty string instead of throwing.
            obj = "";
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_fans_group, parent, false);
        final TextView tvName;
        final ImageView ivCheck; //对勾标志
        ImageView ivTag; //下一级符号
        final LinearLayout item; //item布局
        try {
            tvName = (TextView) v.findViewById(R.id.item_fans_group);
            ivTag = (ImageView) v.findViewById(R.id.iv_item_fans_check);
            ivCheck = (ImageView) v.findViewById(R.id.iv_choose_sex);
            item = (LinearLayout) v.findViewById(R.id.ll_fans_item);
            //对勾隐藏
            ivTag.setVisibility(View.GONE);
            //获取item的数据
            final JSONObject object = data.getJSONObject(position);
            tvName.setText(object.getString("city"));
            //cid就是city id
            final String id = object.getString("cid");
            if (cityList.contains(id)) {
                ivCheck.setVisibility(View.VISIBLE);
            } else {
                ivCheck.setVisibility(View.GONE);
            }
            // tid in cityList overrides each city's own state, so every row shows checked.
            if (cityList.contains(tid)) {
                //如果省已经全选
                ivCheck.setVisibility(View.VISIBLE);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //销毁省选中
                    if (cityList.contains(tid)) {
                        // Turns the whole-province mark into explicit ids: tid is dropped and the
                        // cid of every other city is added, leaving out the tapped one. E.g.
                        // cities c1, c2, c3 with list [tid]: tapping c2 leaves [c1, c3].
                        cityList.remove(tid);
                        for (int i = 0; i < data.length(); i++) {
                            try {
                                String cid = data.getJSONObject(i).getString("cid");
                                if (!cid.equals(id)) {
                                    cityList.add(cid);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Drops the tapped id if it was already listed, so that city ends up
                        // unselected.
                        if (cityList.contains(id)) {
                            cityList.remove(id);
                        }
                        // A full refresh is needed because every row's checkmark changes, not just
                        // the tapped one.
                        notifyDataSetChanged();
                    } else {
                        //选中
                        if (!cityList.contains(id)) {
                            cityList.add(id);
                            // Only this row changes, so its checkmark is updated directly without
                            // a refresh.
                            ivCheck.setVisibility(View.VISIBLE);
                        } else { //取消选择
                            cityList.remove(id);
                            ivCheck.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
        return v;
    }

    public ArrayList<String> getCheck() {
        return cityList;
    }

    /**
     * Removes each city id of this list and adds tid once, then redraws so every row shows
     * checked. Ids in the shared list that are not cities of this array are left alone.
     */
    public void setCheckAll() {
        for (int i = 0; i < data.length(); i++) {
            try {
                String id = data.getJSONObject(i).getString("cid");
                if (cityList.contains(id)) {
                    cityList.remove(id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!cityList.contains(tid)) {
            cityList.add(tid);
        }
        notifyDataSetChanged();
    }
}
