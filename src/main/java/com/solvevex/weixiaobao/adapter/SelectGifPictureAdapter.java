/*
 * Shows a grid of GIF sources loaded through AlxGifHelper with a progress wheel and text, and lets
 * the user pick up to nine. Selection lives in two lists filled together: selectPos holds position
 * strings and selectImgs the item strings. Every tap on an image broadcasts "SELECT_IMAGE_COUNT"
 * with the current count. addData appends items and refreshes; removeAllItem resets the items and
 * both selections.
 */
package com.solvevex.weixiaobao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.AlxGifHelper;
import com.solvevex.weixiaobao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class SelectGifPictureAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Item strings, each passed to AlxGifHelper.displayImage as the source to load.
     */
    private List<String> objects = new ArrayList<String>();
    public List<String> selectPos = new ArrayList<String>();
    public List<String> selectImgs = new ArrayList<String>();

    public SelectGifPictureAdapter(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public String getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated with no parent. The new holder binds its fields through ButterKnife and is
            // stored as the view's tag.
            view = layoutInflater.inflate(R.layout.gif_grid_item, null);
            view.setTag(new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        initializeViews(getItem(position), holder, position);
        return view;
    }

    static class ViewHolder {
        @Bind(R.id.id_item_image)
        GifImageView idItemImage;
        @Bind(R.id.id_item_select)
        ImageButton idItemSelect;
        @Bind(R.id.progress_wheel)
        ProgressWheel progressWheel;
        @Bind(R.id.tv_progress)
        TextView progress;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private void initializeViews(final String object, final ViewHolder holder, final int position) {
        // mContext must be an Activity for this cast to work. A quarter of the screen width goes
        // to the loader, e.g. 1080 px gives 270.
        int width = getScreenWidth((Activity) mContext);

        new AlxGifHelper();

        // The tag is set to the item and read back as the source string for displayImage.
        holder.idItemImage.setTag(object);
        AlxGifHelper.displayImage((String) holder.idItemImage.getTag(), holder.idItemImage, holder.progressWheel, holder.progress, width / 4);

        // Resets the cell to the unselected look first; the check at the end restores the selected
        // look for positions in selectPos.
        holder.idItemSelect.setImageResource(R.mipmap.mass_voice_not_selected);
        holder.idItemImage.setColorFilter(null);

        holder.idItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 已经选择过该图片
                if (selectPos.contains("" + position)) {
                    selectPos.remove("" + position);
                    // Removes by value, meaning the first entry equal to this item string.
                    selectImgs.remove(object);
                    holder.idItemSelect.setImageResource(R.mipmap.mass_voice_not_selected);
                    holder.idItemImage.setColorFilter(null);
                } else { // 未选择该图片
                    // Caps the selection at nine. With nine picked, a tenth tap only shows a
                    // toast, and the unchanged count is still broadcast.
                    if (selectPos.size() < 9) {
                        selectPos.add("" + position);
                        selectImgs.add(object);
                        holder.idItemSelect.setImageResource(R.mipmap.mass_voice_selected);
                        holder.idItemImage.setColorFilter(Color.parseColor("#77000000"));
                    } else {
                        ToastUtils.showToast(mContext, "一次最多上传9张图片");
                    }
                }
                // 通知选中图片数量改变
                Intent intent = new Intent("SELECT_IMAGE_COUNT");
                // The broadcast goes out on every tap, rejected ones included.
                intent.putExtra("count", selectPos.size());
                mContext.sendBroadcast(intent);
            }
        });

        if (selectPos.contains("" + position)) {
            holder.idItemSelect.setImageResource(R.mipmap.mass_voice_selected);
            holder.idItemImage.setColorFilter(Color.parseColor("#77000000"));
        }
    }

    /**
     * Reads the default display's width in pixels through the Activity's WindowManager.
     */
    public int getScreenWidth(Activity ct) {
        DisplayMetrics metric = new DisplayMetrics();
        ct.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    public List<String> getSelectImgs() {
        return selectImgs;
    }

    public void addData(List<String> list) {
        objects.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the grid refreshes only when the caller triggers it,
     * for example through addData.
     */
    public void removeAllItem(){
        objects = new ArrayList<String>();
        selectPos = new ArrayList<String>();
        selectImgs = new ArrayList<String>();
    }
}
