/*
 * Lists provinces from a JSON array, each with "title", "tid" and a "citys" array, and opens
 * ChooseCitiesActivity for the tapped one. The click passes that province's cities as a JSON
 * string, along with its tid and the currently selected city ids, so the city screen starts from
 * the existing selection. setCityData swaps in the selection list that later clicks send.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.advert.ChooseCitiesActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseProviceAdapter extends BaseAdapter {
    private JSONArray data;
    private Context mContext;
    private List<String> cityData; //已经选中的城市

    public ChooseProviceAdapter(JSONArray data, Context context, List<String> cityData) {
        this.data = data;
        this.mContext = context;
        this.cityData = cityData;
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
            // Out-of-range positions or non-object elements give an empty string.
            obj = "";
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_fans_group, parent, false);
        TextView tvName;
        ImageView ivDel;
        final LinearLayout item; //item布局
        ImageView ivCheck; //对勾
        try {
            tvName = (TextView) v.findViewById(R.id.item_fans_group);
            ivCheck = (ImageView) v.findViewById(R.id.iv_item_fans_check);
            ivDel = (ImageView) v.findViewById(R.id.iv_item_fans_next);
            item = (LinearLayout) v.findViewById(R.id.ll_fans_item);
            //对勾后面不需要下一级符号
            ivCheck.setVisibility(View.GONE);
            ivDel.setVisibility(View.VISIBLE);
            //获取item的数据
            final JSONObject object = data.getJSONObject(position);
            tvName.setText(object.getString("title"));
            final String tid = object.getString("tid");
            // The cities array is turned into a string because it travels in the Bundle as text.
            final String citys = object.getJSONArray("citys").toString();
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ChooseCitiesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("citys", citys);
                    bundle.putString("tid", tid);
                    // The cast requires cityData to be an ArrayList when the row is tapped. The
                    // field is read at click time, so a later setCityData call takes effect
                    // without rebinding.
                    bundle.putStringArrayList("city", (ArrayList<String>) cityData);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        } catch (Exception e) {
        }
        return v;
    }


    /**
     * Replaces the reference only; no redraw follows, since rows show no selection.
     */
    public void setCityData(List<String> cityData) {
        this.cityData = cityData;
    }
}
