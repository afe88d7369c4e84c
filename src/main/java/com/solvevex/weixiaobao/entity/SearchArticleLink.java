/*
 * One published article of an official account, as listed by the WeChat article search used to
 * pick a link (an item of app_msg_list), parsed with Gson, so the field names are the reply's
 * keys.
 */
package com.solvevex.weixiaobao.entity;

public class SearchArticleLink {

    private String title;
    /** URL of the article. */
    private String link;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
