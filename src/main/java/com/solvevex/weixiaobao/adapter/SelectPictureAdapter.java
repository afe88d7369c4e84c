/*
 * Shows the images in one folder, where each item is a file name joined to mDirPath. Selected
 * images are kept as full paths in a static list that every instance shares and that each
 * constructor resets. Selection is capped at nine, and the count is broadcast as
 * "SELECT_IMAGE_COUNT" after every tap.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册图片
 */
public class SelectPictureAdapter extends CommonAdapter<String> {
    /**
     * Static, so other classes can reach it as SelectPictureAdapter.mSelectedImage. Building a new
     * adapter replaces it with an empty list.
     */
    public static List<String> mSelectedImage;

    /**
     * 文件夹路径
     */
    private String mDirPath;

    public SelectPictureAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath) {
        super(context, mDatas, itemLayoutId);
        this.mDirPath = dirPath;
        mSelectedImage = new ArrayList<>();
    }

    @Override
    public void convert(final ViewHolder helper, final String item) {
        //设置默认的背景
        helper.setImageResource(R.id.id_item_image, R.mipmap.article_default);
        // Puts the placeholder and the unselected icon back before loading; the check at the end
        // of convert re-marks selected items.
        helper.setImageResource(R.id.id_item_select, R.mipmap.mass_voice_not_selected);
        //设置图片
        helper.setImageByUrl(R.id.id_item_image, mDirPath + "/"
                + item);

        final ImageView mImageView = helper
                .getView(R.id.id_item_image);
        final ImageView mSelect = helper.getView(
                R.id.id_item_select);

        mImageView.setColorFilter(null);
        //设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            //选择，则将图片变暗，反之则反之
            @Override
            public void onClick(View v) {
                // 已经选择过该图片

                if (mSelectedImage.contains(mDirPath + "/" + item)) {
                    // The key is mDirPath + "/" + item; for example, "/sdcard/DCIM" and "a.jpg"
                    // give "/sdcard/DCIM/a.jpg".
                    mSelectedImage.remove(mDirPath + "/" + item);
                    mSelect.setImageResource(R.mipmap.mass_voice_not_selected);
                    mImageView.setColorFilter(null);
                } else { // 未选择该图片
                    // A tenth pick is refused with a toast, and the list is left unchanged.
                    if (mSelectedImage.size() < 9) {
                        mSelectedImage.add(mDirPath + "/" + item);
                        mSelect.setImageResource(R.mipmap.mass_voice_selected);
                        mImageView.setColorFilter(Color.parseColor("#77000000"));
                    } else {
                        ToastUtils.showToast(mContext, "一次最多上传9张图片");
                    }
                }

                // 通知选中图片数量改变
                Intent intent = new Intent("SELECT_IMAGE_COUNT");
                // The count is sent after every tap, whether it added, removed or was refused.
                intent.putExtra("count", mSelectedImage.size());
                mContext.sendBroadcast(intent);
            }
        });
        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (mSelectedImage.contains(mDirPath + "/"
                + item)) {
            mSelect.setImageResource(R.mipmap.mass_voice_selected);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }

    }

    public List<String> getSelectedImages() {
        // Returns the static list itself, not a copy.
        return mSelectedImage;
    }

}
