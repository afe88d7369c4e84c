/*
 * Shares a web link with a title, description and thumbnail to one chosen platform through the
 * Umeng share SDK; MyShareListener receives the result, and any exception is only printed.
 */
package com.solvevex.weixiaobao.utils;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareWindow {
    public static void customShare(Context context,String title, String imgurl,int imgId, String content,String linkUrl,SHARE_MEDIA platform) {
        try {
            UMImage image;
            // Only the exact empty string selects the drawable resource imgId; any other imgurl,
            // including null, is used as the image URL.
            if (!"".equals(imgurl)) {
                image = new UMImage(context, imgurl);
            } else {
                image = new UMImage(context, imgId);
            }
            UMWeb web = new UMWeb(linkUrl);
            web.setTitle(title);//设置分享的标题
            web.setThumb(image);  //设置缩略图
            web.setDescription(content);//描述

            // context must be an Activity because ShareAction is built from the cast; any other
            // Context throws a ClassCastException, which the catch below prints.
            new ShareAction((Activity) context).setPlatform(platform)
                    .withMedia(web)
                    .setCallback(new MyShareListener())
                    .share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
