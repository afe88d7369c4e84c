/*
 * One ad category of the WeChat in-article ad agreement (an item of category_list), parsed with
 * Gson, so the field names are the reply's keys.
 */
package com.solvevex.weixiaobao.entity;

public class AdsCategory {

    private int category_id;
    private String name;

    public int getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }
}
