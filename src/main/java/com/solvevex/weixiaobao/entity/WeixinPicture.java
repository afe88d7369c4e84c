/*
 * One image of the account's image library on the WeChat platform (file_item of the filepage
 * reply), parsed with Gson, so the field names are the reply's keys.
 */
package com.solvevex.weixiaobao.entity;

public class WeixinPicture {

    /** The image's file id in the library. */
    private String file_id;
    /** URL of the image on the WeChat CDN. */
    private String cdn_url;

    public String getFile_id() {
        return file_id;
    }

    public String getCdn_url() {
        return cdn_url;
    }
}
