/*
 * One video material of the account's video library on the WeChat platform (an item of
 * app_msg_info.item in the video_mgr reply), parsed with Gson, so the field names are the reply's
 * keys. The video itself is the first entry of multi_item.
 */
package com.solvevex.weixiaobao.entity;

import java.io.Serializable;
import java.util.List;

public class AppmsgVideoData {

    private List<MultiItemBean> multi_item;

    public List<MultiItemBean> getMulti_item() {
        return multi_item;
    }

    /**
     * The video's data. Serializable so that the picked video can be returned to the article
     * editor in an intent.
     */
    public static class MultiItemBean implements Serializable {

        private String title;
        private String cover;
        /** Play length as shown, e.g. "03:25". */
        private String duration;
        /** The video's id, which an article uses to embed it. */
        private String content;

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getDuration() {
            return duration;
        }

        public String getContent() {
            return content;
        }
    }
}
