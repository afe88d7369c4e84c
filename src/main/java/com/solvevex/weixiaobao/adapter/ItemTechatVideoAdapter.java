/*
 * Displays TechatVideoData entries as selectable rows with a cover image, title and play marker.
 * getView inflates and binds a holder only when no view is handed back for reuse, and
 * initializeViews paints each row as selected or not by comparing its vid with selectData. Tapping
 * a different row stores it in selectData and redraws the whole list, so one vid shows as selected
 * at a time. setData resets the list to one item, addItems appends, and getSelectData returns the
 * current choice.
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
import com.solvevex.weixiaobao.entity.TechatVideoData;

import java.util.ArrayList;
import java.util.List;

public class ItemTechatVideoAdapter extends BaseAdapter {
    private List<TechatVideoData> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Null until position 0 is first drawn or a row is tapped; setData does not reset it, so it
     * can refer to an item no longer in the list.
     */
    TechatVideoData selectData = null;

    public ItemTechatVideoAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public TechatVideoData getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_appmsg_video, null);
            view.setTag(new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        initializeViews(getItem(position), holder, position);
        return view;
    }

    private void initializeViews(final TechatVideoData object, final ViewHolder holder, final int position) {

        // The cover comes from the public cover field rather than a getter, with video_defualt
        // shown while loading and on failure.
        WebchatComponent.displayImage(context,holder.videoCover,object.cover,
                R.mipmap.video_defualt,
                R.mipmap.video_defualt);
        holder.videoTitle.setText(object.getTitle());
        // The time text is cleared on every bind, so a reused row never shows an earlier value.
        holder.videoTime.setText("");

        // The first item is selected by default
        if (selectData == null) {
            if (position == 0) {
                selectData = object;
            }
        }

        // Matching is by vid, so items sharing a vid all render as selected; both branches set the
        // background and the marker so a reused row drops any earlier highlight.
        if (selectData != null && selectData.getVid().equals(object.getVid())) {
            holder.massVideoPlay.setVisibility(View.VISIBLE);
            holder.item.setBackgroundResource(R.color.select_video);
        } else {
            holder.item.setBackgroundResource(R.color.select_video_white);
            holder.massVideoPlay.setVisibility(View.GONE);
        }
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets a tap select a row even when no default was taken; tapping
                // the row already selected skips the redraw.
                if (selectData == null || !selectData.getVid().equals(object.getVid())) {
                    selectData = object;
                    notifyDataSetChanged();
                }
            }
        });
    }


    static class ViewHolder {
        @Bind(R.id.video_cover)
        ImageView videoCover;
        @Bind(R.id.item)
        RelativeLayout item;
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

    public void setData(TechatVideoData items) {
        // Replaces the list with just this item; for example setData(a) then addItems(b) leaves
        // the list holding a and then b.
        objects = new ArrayList<>();
        objects.add(items);
        notifyDataSetChanged();
    }

    public void addItems(TechatVideoData items) {
        // Appends one item and redraws; the current selection is kept.
        objects.add(items);
        notifyDataSetChanged();
    }

    public TechatVideoData getSelectData() {
        return selectData;
    }
}
