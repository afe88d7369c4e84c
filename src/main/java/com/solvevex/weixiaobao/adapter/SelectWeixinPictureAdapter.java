/*
 * Shows WeixinPicture items loaded from their CDN URLs, with selection kept in two static lists
 * filled together: file ids, which decide whether a cell is selected, and the matching CDN URLs.
 * In single mode a new pick replaces the previous one; otherwise up to nine can be picked. Every
 * tap broadcasts "SELECT_IMAGE_COUNT" with the number of file ids.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.entity.WeixinPicture;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择微信相册
 */
public class SelectWeixinPictureAdapter extends CommonAdapter<WeixinPicture> {
    /**
     * Static and reset by each constructor. It holds CDN URLs in the same order as mFielIds.
     */
    public static List<String> mSelectedImages;
    /**
     * Static file-id list that decides a cell's selected look and the broadcast count.
     */
    public static List<String> mFielIds;
    //一次只选择一张，是否是替换
    boolean single;

    /**
     * Keeps the constructor's list; addData and removeAllItem change that list in place.
     */
    List<WeixinPicture> mDatas;

    public SelectWeixinPictureAdapter(Context context, List<WeixinPicture> mDatas, int itemLayoutId,boolean single) {
        super(context, mDatas, itemLayoutId);
        mSelectedImages = new ArrayList<>();
        mFielIds = new ArrayList<>();
        this.mDatas = mDatas;
        this.single = single;
    }

    @Override
    public void convert(final ViewHolder helper, final WeixinPicture item) {
        //设置默认的背景
        helper.setImageResource(R.id.id_item_image, R.mipmap.article_default);
        helper.setImageResource(R.id.id_item_select,
                R.mipmap.mass_voice_not_selected);
        //设置图片
        final ImageView mImageView = helper
                .getView(R.id.id_item_image);
        final ImageView mSelect = helper.getView(
                R.id.id_item_select);

        mImageView.setColorFilter(null);

        // Loads the item's CDN URL into the image cell.
        helper.setImageNetUrl(mContext, R.id.id_item_image, item.getCdn_url());

        mImageView.setColorFilter(null);

        //设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            //选择，则将图片变暗，反之则反之
            @Override
            public void onClick(View v) {
                // 已经选择过该图片
                if (mFielIds.contains(item.getFile_id())) {
                    // The file id is removed from one list and the CDN URL from the other, each by
                    // value.
                    mFielIds.remove(item.getFile_id());
                    mSelectedImages.remove(item.getCdn_url());
                    mSelect.setImageResource(R.mipmap.mass_voice_not_selected);
                    mImageView.setColorFilter(null);
                } else { // 未选择该图片
                    if (single) {
                        // In single mode with a pick already made, both lists are replaced by new
                        // empty ones, and the grid is redrawn so the old cell loses its mark. For
                        // example, with A picked, tapping B leaves only B.
                        if(mFielIds.size() >= 1) {
                            mFielIds = new ArrayList<>();
                            mSelectedImages = new ArrayList<>();
                            notifyDataSetChanged();
                        }
                        mFielIds.add(item.getFile_id());
                        mSelectedImages.add(item.getCdn_url());
                        mSelect.setImageResource(R.mipmap.mass_voice_selected);
                        mImageView.setColorFilter(Color
                                .parseColor("#77000000"));
                    } else {
                        // In multi mode a tenth pick is refused with a toast.
                        if (mFielIds.size() < 9) {
                            mFielIds.add(item.getFile_id());
                            mSelectedImages.add(item.getCdn_url());
                            mSelect.setImageResource(R.mipmap.mass_voice_selected);
                            mImageView.setColorFilter(Color
                                    .parseColor("#77000000"));
                        } else {
                            ToastUtils.showToast(mContext, "一次最多上传9张图片");
                        }
                    }
                }

                // 通知选中图片数量改变
                Intent intent = new Intent("SELECT_IMAGE_COUNT");
                // The count is the size of the file-id list.
                intent.putExtra("count", mFielIds.size());
                mContext.sendBroadcast(intent);
            }
        });
        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (mFielIds.contains(item.getFile_id())) {
            mSelect.setImageResource(R.mipmap.mass_voice_selected);
            mImageView.setColorFilter(Color
                    .parseColor("#77000000"));
        }

    }

    public List<String> getSelectedImages() {
        return mSelectedImages;
    }

    /**
     * Returns the current static list. After a single-mode replacement, a list fetched earlier is
     * no longer the one being updated.
     */
    public List<String> getFileIds() {
        return mFielIds;
    }

    public void addData(List<WeixinPicture> list) {
        // Appends to the item list and redraws the grid.
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    public void removeAllItem(){
        // Empties the items without redrawing the grid, and leaves both selection lists as they
        // are.
        mDatas.clear();
    }
}
