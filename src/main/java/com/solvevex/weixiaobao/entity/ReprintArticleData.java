/*
 * An original article found by the reprint search (an item of list in the WeChat copyright
 * search reply), parsed with Gson, so the field names are the reply's keys; the reprint editor
 * also builds one by hand from a stored article. chooseype is the user's choice: 1 reprint the
 * article into the account, 0 share it (readers jump to the original). Serializable so that the
 * picked article can be returned to the editor in an intent.
 */
package com.solvevex.weixiaobao.entity;

import java.io.Serializable;

public class ReprintArticleData implements Serializable {

    public String title;
    public String url;
    public String cover_url;
    /** Name of the account that published the original. */
    public String nickname;
    public String head_img_url;
    public String author;
    public String content;
    /** The original's article category. */
    public String article_type;
    /** Whether the original may be reprinted; see SearchReprintArticleActivity.reprint_type. */
    public String source_reprint_status;
    /** Whether the original accepts rewards. */
    public String source_can_reward;
    /** 1 reprint, 0 share. */
    public int chooseype;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHead_img_url(String head_img_url) {
        this.head_img_url = head_img_url;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setArticle_type(String article_type) {
        this.article_type = article_type;
    }

    public String getSource_reprint_status() {
        return source_reprint_status;
    }

    public String getSource_can_reward() {
        return source_can_reward;
    }
}
