/*
 * A Tencent Video video found by the video search, to be embedded in an article: its video id
 * (vid), title and cover image URL. Serializable so that the picked video can be returned to the
 * article editor in an intent.
 */
package com.solvevex.weixiaobao.entity;

import java.io.Serializable;

public class TechatVideoData implements Serializable {

    public String vid;
    public String title;
    public String cover;

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }
}
