/*
 * Lists video messages for single selection; each row shows the cover, title and duration of the
 * first entry in the item's multi_item list. The chosen entry is kept in selectData and compared
 * by its content value. A tap on a row replaces it and redraws the list, so only matching rows
 * show the play icon and the select_video background. Items only accumulate through addItems.
 * getSelectData returns null until row 0 has been drawn or a row tapped.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.entity.AppmsgVideoData;

import java.util.ArrayList;
import java.util.List;

public class ItemAppmsgVideoAdapter extends BaseAdapter {
    private List<AppmsgVideoData> objects = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    public ItemAppmsgVideoAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public AppmsgVideoData getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_appmsg_video, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        initializeViews(getItem(position),(ViewHolder) convertView.getTag(),position);
        return convertView;
    }

    /**
     * Shared by all rows and read by getSelectData; null means no video has been chosen yet.
     */
    AppmsgVideoData.MultiItemBean selectData=null;
    private void initializeViews(AppmsgVideoData object, ViewHolder holder, int position) {
        List<AppmsgVideoData.MultiItemBean> multi_item = object.getMulti_item();
        // Only the first multi_item entry is used, so every item must hold at least one.
        final AppmsgVideoData.MultiItemBean bean = multi_item.get(0);
        WebchatComponent.displayImage(context, holder.videoCover, bean.getCover(), R.mipmap.video_defualt, R.mipmap.video_defualt);
        holder.videoTitle.setText(bean.getTitle());
        holder.videoTime.setText(bean.getDuration());
        // The first video is selected by default
        if (selectData==null && position == 0) {
            selectData=bean;
        }
        // Matching by content rather than by object means rows whose entries share a content value
        // are highlighted together.
        if (selectData != null && selectData.getContent().equals(bean.getContent())) {
            holder.massVideoPlay.setVisibility(View.VISIBLE);
            holder.item.setBackgroundResource(R.color.select_video);
        } else {
            // Both branches set both the background and the play icon, because a recycled row may
            // carry the other state.
            holder.item.setBackgroundResource(R.color.select_video_white);
            holder.massVideoPlay.setVisibility(View.GONE);
        }
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected skips the redraw.
                if (selectData==null||!selectData.getContent().equals(bean.getContent())){
                    selectData=bean;
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void addItems(List<AppmsgVideoData> items) {
        objects.addAll(items);
        notifyDataSetChanged();
    }

    public AppmsgVideoData.MultiItemBean getSelectData() {
        return selectData;
    }

    static class ViewHolder {
        @Bind(R.id.item)
        RelativeLayout item;
        @Bind(R.id.video_cover)
        ImageView videoCover;
        @Bind(R.id.mass_video_play)
        ImageView massVideoPlay;
        @Bind(R.id.mass_video_info)
        RelativeLayout massVideoInfo;
        @Bind(R.id.video_title)
        TextView videoTitle;
        @Bind(R.id.video_time)
        TextView videoTime;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
