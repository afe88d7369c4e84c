/*
 * Grid of the evidence pictures of an order complaint (activity.LayoutReportAdsActivity): each
 * entry is the URL of an uploaded screenshot; the empty entry "" is the add tile, which the screen
 * keeps last and opens the camera/gallery choice from.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;

import java.util.List;

public class AdsReportItemAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> data;

    public AdsReportItemAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    /** The picture URL at position ("" for the add tile). */
    public String getData(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Inserts an uploaded picture's URL at position and redraws the grid. */
    public void add(int position, String url) {
        data.add(position, url);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ads_item_report_pic, parent, false);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_report_pic);
        String url = data.get(position);
        if ("".equals(url)) {
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setImageResource(R.mipmap.icon_arc_add);
        } else {
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            WebchatComponent.displayImage(context, iv, url, R.mipmap.article_default, R.mipmap.article_default);
        }
        return convertView;
    }
}
