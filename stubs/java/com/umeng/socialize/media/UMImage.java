// Stand-in for Umeng social UMImage: a share thumbnail given by URL or by drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mImageUrl;
    private final int mResId;

    public UMImage(Context context, String imageUrl) {
        mImageUrl = imageUrl;
        mResId = 0;
    }

    public UMImage(Context context, int resId) {
        mImageUrl = null;
        mResId = resId;
    }

    @Override
    public String toString() {
        return mImageUrl != null ? mImageUrl : "res:" + mResId;
    }
}
