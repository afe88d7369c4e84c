/*
 * An official account found by the WeChat account search used to pick an article link (an item of
 * the search reply's list), parsed with Gson, so the field names are the reply's keys. The link
 * screen also builds one for the current account. Serializable so that it can be passed to the
 * screen that lists the account's articles.
 */
package com.solvevex.weixiaobao.entity;

import java.io.Serializable;

public class SearchLinkAccount implements Serializable {

    /** The account's id on the WeChat platform; empty means the current account. */
    private String fakeid;
    private String nickname;
    /** The account's WeChat id. */
    private String alias;
    private String round_head_img;
    /** 2 for a service account, otherwise a subscription account. */
    private int service_type;

    public String getFakeid() {
        return fakeid;
    }

    public void setFakeid(String fakeid) {
        this.fakeid = fakeid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAlias() {
        return alias;
    }

    public String getRound_head_img() {
        return round_head_img;
    }

    public int getService_type() {
        return service_type;
    }
}
