// EntityUtils: shared constants of the article/advert screens - the category tables of the article
// ranking and "blasting" (hot article) tabs, and the Universal-Image-Loader options used to fetch
// account QR/avatars. A category's index in its table is its id (saved tab orders store indices).
package com.solvevex.weixiaobao.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solvevex.weixiaobao.component.WxbHttpComponent;

public class EntityUtils {

    private EntityUtils() {
    }

    /** Hot-article categories: the index is the category_id the server's getHotArticles takes. */
    public static final String[] blast_categories = WxbHttpComponent.getCategories();

    /**
     * Ranking categories: the name is sent as the ranking's category (baidu_cat) and its hot tags
     * are looked up by it. "全部" is first and stays first.
     */
    public static final String[] rank_categories = {"全部", "时事", "社会", "财经", "科技", "娱乐", "体育", "汽车",
            "房产", "教育", "健康", "美食", "旅游", "时尚", "母婴", "情感", "历史", "军事", "文化", "搞笑", "游戏", "职场",
            "生活"};

    /** Options for one-off loads (ImageLoader.loadImage): cached in memory and on disk. */
    public static final DisplayImageOptions IMAGE_LOADER = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
}
