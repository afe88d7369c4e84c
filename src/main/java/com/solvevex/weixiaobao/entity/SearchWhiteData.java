/*
 * An official account found by the WeChat search for accounts to put on the reprint white list
 * (an item of search_list), parsed with Gson, so the field names are the reply's keys.
 */
package com.solvevex.weixiaobao.entity;

public class SearchWhiteData {

    public String nickname;
    /** The account's id for the white list. */
    public String openid;
}
